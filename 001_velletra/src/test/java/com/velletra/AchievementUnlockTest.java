/*
 * Sets the score one point below Game.ACH_POINTS and whacks a croc to earn the first achievement.
 * It then checks that Saver stores the achievement and that the pop-up can be dismissed. Last, it
 * quits through the pause menu and checks that the trophies menu shows only the first trophy
 * image.
 */
package com.velletra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import org.junit.Test;

public class AchievementUnlockTest {

    @Test
    public void anUnlockIsSavedAndShownInColour() throws InterruptedException {
        Game game = Phone.play();
        game.points = Game.ACH_POINTS - 1;
        Phone.waitFor("a croc up", () -> Phone.crocoSpot(game) >= 0);
        Phone.key(Phone.SPOT_KEYS[Phone.crocoSpot(game)]);
        // The pop-up is up while achievementUnlocked holds index 0, and it goes back to -1 once
        // the '5' press dismisses it.
        Phone.waitFor("the pop-up", () -> game.achievementUnlocked == 0);
        assertTrue(Saver.achivments[0]);

        Thread.sleep(800);
        Phone.key('5');
        assertEquals(-1, game.achievementUnlocked);
        // As in PauseTest: the right soft key pauses, two downs and fire ask whether to quit, and
        // the left soft key confirms.
        Phone.key(Phone.RIGHT_SOFT);
        Phone.key(Phone.DOWN);
        Phone.key(Phone.DOWN);
        Phone.key(Phone.FIRE);
        Phone.key(Phone.LEFT_SOFT);
        Phone.waitFor("main menu", () -> Phone.menuId() == Menu.MAIN_MENU);
        Phone.open(1, Menu.TROPHIES);
        Vector shown = ((Menu) DispManager.getDisp()).getItem(0).formated.elements;
        assertTrue(shown.contains(Menu.trophyImgs[0]));
        assertFalse(shown.contains(Menu.trophyImgs[1]));
    }
}
