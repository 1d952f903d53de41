/*
 * Opens the text screen, three entries down the main menu, and checks that it shows "Version: 1.0"
 * without an error form and that the right soft key returns to the main menu.
 */
package com.velletra;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class HelpTest {

    @Test
    public void helpShowsItsTextAndBackReturnsToTheMenu() {
        Phone.toMainMenu();
        Phone.open(3, Menu.TEXT_DISP);
        Menu menu = (Menu) DispManager.getDisp();
        assertTrue(Phone.shows(menu.getItem(0).formated, "Version: 1.0"));
        assertTrue(Phone.noErrorForm());
        Phone.key(Phone.RIGHT_SOFT);
        Phone.waitFor("main menu", () -> Phone.menuId() == Menu.MAIN_MENU);
    }
}
