/*
 * The first screen must ask whether to play sound, and answering no with the right soft key must
 * lead to the splash and store sound 0.
 */
package com.velletra;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class StartTest {

    @Test
    public void asksForSoundThenNoLeadsToSplash() {
        Phone.start();
        assertEquals(Menu.DO_YOU_WANT_SOUND, Phone.menuId());
        Phone.key(Phone.RIGHT_SOFT);
        Phone.waitFor("splash", () -> Phone.menuId() == Menu.SPLASH);
        assertEquals(0, Saver.getSound());
    }
}
