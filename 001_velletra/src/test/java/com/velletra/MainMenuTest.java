/*
 * Reaches settings by keys and then by touch, returns by the right soft key and by tapping Back,
 * and finally chooses the exit entry. The MIDlet has ended once MIDletBridge no longer reports
 * this MIDlet as current.
 */
package com.velletra;

import static org.junit.Assert.assertNotSame;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class MainMenuTest {

    @Test
    public void keysAndTouchOpenSettingsAndExitEndsTheMidlet() {
        Phone.toMainMenu();
        // Three downs and one up are a net two steps, the same as Phone.open(2, Menu.SETTINGS).
        for (int i = 0; i < 3; i++) {
            Phone.key(Phone.DOWN);
        }
        Phone.key(Phone.UP);
        Phone.key(Phone.FIRE);
        Phone.waitFor("settings", () -> Phone.menuId() == Menu.SETTINGS);
        Phone.key(Phone.RIGHT_SOFT);
        Phone.waitFor("main menu", () -> Phone.menuId() == Menu.MAIN_MENU);

        MenuItem settings = ((Menu) DispManager.getDisp()).getItem(3);
        // Subtracting half the height from y puts the tap at the item's centre, so y must be the
        // item's bottom edge.
        Phone.tap(settings.x + settings.getWidth() / 2, settings.y - settings.getHeight() / 2);
        Phone.waitFor("settings by touch", () -> Phone.menuId() == Menu.SETTINGS);
        Disp screen = DispManager.getDisp();
        // A point 5 px inside the bottom-right corner is where the test expects Back.
        Phone.tap(screen.getWidth() - 5, screen.getHeight() - 5);
        Phone.waitFor("main menu by touching Back", () -> Phone.menuId() == Menu.MAIN_MENU);
        for (int i = 0; i < 4; i++) {
            Phone.key(Phone.DOWN);
        }
        Phone.key(Phone.FIRE);
        Phone.waitFor("the MIDlet to end", () -> MIDletBridge.getCurrentMIDlet() != Main.getHandle());
        assertNotSame(Main.getHandle(), MIDletBridge.getCurrentMIDlet());
    }
}
