/*
 * Pauses a running game and checks that game time, points and misses stay frozen, even when spot
 * keys are pressed. It then opens the quit question from the pause menu, declines it back to the
 * frozen game, asks again and confirms, which leads to the main menu.
 */
package com.velletra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class PauseTest {

    @Test
    public void pauseStopsTimeAndExitAsksBeforeLeaving() {
        Game game = Phone.play();
        Phone.key(Phone.RIGHT_SOFT);
        int time = game.gameTime;
        // Several update steps pass, yet gameTime must not move while paused.
        Phone.settle();
        assertEquals(time, game.gameTime);
        int points = game.points, misses = game.misses;
        Phone.key(Phone.SPOT_KEYS[0]);
        assertEquals(points, game.points);
        assertEquals(misses, game.misses);

        // Two downs and fire pick the pause menu's quit entry.
        Phone.key(Phone.DOWN);
        Phone.key(Phone.DOWN);
        Phone.key(Phone.FIRE);
        assertTrue(game.doYouWantToQuit);
        Phone.key(Phone.SPOT_KEYS[0]);
        assertEquals(misses, game.misses);
        // Declining leaves the same game on screen, still paused with its time frozen.
        Phone.key(Phone.RIGHT_SOFT);
        assertFalse(game.doYouWantToQuit);
        assertSame(game, DispManager.getDisp());
        assertEquals(time, game.gameTime);

        // Fire alone asks again, so the quit entry stays selected after declining.
        Phone.key(Phone.FIRE);
        assertTrue(game.doYouWantToQuit);
        Phone.key(Phone.LEFT_SOFT);
        Phone.waitFor("main menu", () -> Phone.menuId() == Menu.MAIN_MENU);
    }
}
