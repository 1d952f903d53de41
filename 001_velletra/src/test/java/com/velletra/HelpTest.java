package com.velletra;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class HelpTest {

    @Test
    public void helpShowsItsTextAndBackReturnsToTheMenu() {
        Phone.toMainMenu();
        for (int i = 0; i < 3; i++) {
            Phone.key(Phone.DOWN);
        }
        Phone.key(Phone.FIRE);
        Phone.waitFor("help", () -> Phone.menuId() == Menu.TEXT_DISP);
        Menu menu = (Menu) DispManager.getDisp();
        assertTrue(Phone.shows(menu.getItem(0).formated, "Version: 1.0"));
        assertTrue(Phone.noErrorForm());
        Phone.key(Phone.RIGHT_SOFT);
        Phone.waitFor("main menu", () -> Phone.menuId() == Menu.MAIN_MENU);
    }
}
