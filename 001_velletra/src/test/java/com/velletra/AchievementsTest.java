/*
 * Saves a best score, opens the trophies menu from the main menu, and checks that its first item
 * shows the score and that the error form is not on screen.
 */
package com.velletra;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class AchievementsTest {

    @Test
    public void showsTheSavedBestScore() {
        Phone.toMainMenu();
        Saver.setBestResult(4321);
        Phone.open(1, Menu.TROPHIES);
        Menu menu = (Menu) DispManager.getDisp();
        // Searches the text of the first item and of its nested elements for the saved number.
        assertTrue(Phone.shows(menu.getItem(0).formated, "4321"));
        assertTrue(Phone.noErrorForm());
    }
}
