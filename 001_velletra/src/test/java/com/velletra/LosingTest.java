/*
 * Plays until a croc is killed, then drops hp to 1 so that the next bite ends the game. It checks
 * that the points and kill count are saved, and that leaving with '5' works only once more than
 * 1000 ms of game time has passed.
 */
package com.velletra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class LosingTest {

    @Test
    public void theLastBiteEndsTheGameAndSavesItsResults() {
        Game game = Phone.play();
        // Keeps whacking the first live croc until one dies, so crocoKilled is nonzero when it is
        // compared with Saver.
        Phone.waitFor("a whacked croc", () -> {
            int spot = Phone.crocoSpot(game);
            if (spot >= 0) {
                Phone.key(Phone.SPOT_KEYS[spot]);
            }
            return game.crocoKilled > 0;
        });
        game.hp = 1;
        Phone.waitFor("the last bite", () -> game.hp <= 0);
        assertEquals(game.points, Saver.bestResult);
        assertEquals(game.crocoKilled, Saver.crocoKilled);

        int lostAt = game.gameTime;
        // A '5' press right after losing must leave the game on screen.
        Phone.key('5');
        assertTrue(DispManager.getDisp() == game);
        Phone.waitFor("a second after losing", () -> game.gameTime > lostAt + 1000);
        Phone.key('5');
        Phone.waitFor("main menu", () -> Phone.menuId() == Menu.MAIN_MENU);
    }
}
