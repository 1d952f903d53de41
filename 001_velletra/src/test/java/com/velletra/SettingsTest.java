/*
 * Turns vibration off in settings, then sets the in-memory flag to true and reloads through
 * Saver.init, which must read the stored "off" back.
 */
package com.velletra;

import static org.junit.Assert.assertFalse;

import org.junit.Test;

public class SettingsTest {

    @Test
    public void vibrationOffIsKeptInTheRecordStore() {
        Phone.toMainMenu();
        Phone.open(2, Menu.SETTINGS);
        Phone.key(Phone.DOWN);
        Phone.key(Phone.FIRE);
        assertFalse(Saver.getVibra());
        Saver.vibraOn = true;
        Saver.init();
        assertFalse(Saver.getVibra());
    }
}
