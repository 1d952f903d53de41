package com.velletra;

import static org.junit.Assert.assertFalse;

import org.junit.Test;

public class SettingsTest {

    @Test
    public void vibrationOffIsKeptInTheRecordStore() {
        Phone.toMainMenu();
        Phone.key(Phone.DOWN);
        Phone.key(Phone.DOWN);
        Phone.key(Phone.FIRE);
        Phone.waitFor("settings", () -> Phone.menuId() == Menu.SETTINGS);
        Phone.key(Phone.DOWN);
        Phone.key(Phone.FIRE);
        assertFalse(Saver.getVibra());
        Saver.vibraOn = true;
        Saver.init();
        assertFalse(Saver.getVibra());
    }
}
