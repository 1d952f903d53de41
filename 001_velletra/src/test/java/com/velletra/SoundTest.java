/*
 * Answers yes to sound and checks that the music starts and keeps playing after the canvas is
 * hidden and shown again. Then it turns sound off in settings and checks that the player is closed
 * and cleared. Saver.init must restore sound 0 from the record store over an in-memory 7.
 */
package com.velletra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.media.Player;

import org.junit.Test;

public class SoundTest {

    @Test
    public void yesStartsTheMusicAndSettingsTurnsItOffForGood() {
        Phone.start();
        // The left soft key answers "Sound on?" with yes.
        Phone.key(Phone.LEFT_SOFT);
        Phone.waitFor("splash", () -> Phone.menuId() == Menu.SPLASH);
        assertTrue(Saver.getSound() > 0);
        assertEquals(Player.STARTED, DispManager.musicPlayer.getState());
        assertTrue(Phone.noErrorForm());

        // hidden by a call and shown again: the music plays on
        DispManager.getManager().hideNotify();
        DispManager.getManager().showNotify();
        // The player is kept here so its CLOSED state can still be checked after DispManager drops
        // it.
        Player player = DispManager.musicPlayer;
        assertEquals(Player.STARTED, player.getState());

        Phone.key('5');
        Phone.waitFor("main menu", () -> Phone.menuId() == Menu.MAIN_MENU);
        Phone.open(2, Menu.SETTINGS);
        // The first settings entry toggles sound off.
        Phone.key(Phone.FIRE);
        assertEquals(0, Saver.getSound());
        assertNull(DispManager.musicPlayer);
        assertEquals(Player.CLOSED, player.getState());

        Saver.sound = 7;
        Saver.init();
        assertEquals(0, Saver.getSound());
        assertTrue(Phone.noErrorForm());
    }
}
