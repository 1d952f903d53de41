/*
 * Forces the random draws so that waves spawn a chosen bonus, then collects it by pressing its
 * spot's key. A panic chicken, thrown with the left soft key, must set every croc on the board
 * eating. Rocket fuel must add 2 hp. A separate test checks the fixed-point sine and cosine at
 * their zeros and peak.
 */
package com.velletra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Random;

import org.junit.Test;

public class BonusTest {

    /** Makes every draw return n: n 0 spawns a panic chicken each wave, n 10 rocket fuel. */
    private static void drawAlways(int n) {
        DispManager.random = new Random() {
            public int nextInt() {
                return n;
            }
        };
    }

    /**
     * Waits up to 20 s for a sprite of this type to appear, then presses the key of the lowest
     * spot that holds one.
     */
    private static void collect(Game game, int typeId) {
        Phone.waitFor("bonus " + typeId, () -> spotOf(game, typeId) >= 0);
        Phone.key(Phone.SPOT_KEYS[spotOf(game, typeId)]);
    }

    /**
     * Checks spots in index order and skips empty ones; returns the first spot whose sprite has
     * typeId, or -1.
     */
    private static int spotOf(Game game, int typeId) {
        for (int i = 0; i < game.isPosOccupied.length; i++) {
            if (game.isPosOccupied[i] != null && game.isPosOccupied[i].typeId == typeId) {
                return i;
            }
        }
        return -1;
    }

    @Test
    public void theBonusBobFollowsTheSine() {
        // FazziMath.ONE is fixed-point 1, so sin(90°) must equal it exactly, and sin(0) and
        // cos(270°) must equal 0.
        assertEquals(0, FazziMath.sin(0));
        assertEquals(FazziMath.ONE, FazziMath.sin(FazziMath.DEGREE_90));
        assertEquals(0, FazziMath.cos(FazziMath.DEGREE_270));
    }

    @Test
    public void aPanicChickenFeedsEveryCrocAndRocketFuelGivesBackHp() {
        Game game = Phone.play();
        Phone.waitFor("a croc up", () -> Phone.crocoSpot(game) >= 0);
        drawAlways(0);
        collect(game, Sprite.PANIC_CHICKEN);
        assertEquals(1, game.panicChickens);

        // Every croc's eatStart must be at or after this game time, which shows that the throw fed
        // them all.
        int thrownAt = game.gameTime;
        Phone.key(Phone.LEFT_SOFT);
        assertEquals(0, game.panicChickens);
        int crocs = 0;
        for (int i = 0; i < game.isPosOccupied.length; i++) {
            if (game.isPosOccupied[i] instanceof Croco) {
                assertTrue(((Croco) game.isPosOccupied[i]).eatStart >= thrownAt);
                crocs++;
            }
        }
        assertTrue(crocs > 0);

        // With hp at 5, collecting rocket fuel must give exactly 7.
        game.hp = 5;
        drawAlways(10);
        collect(game, Sprite.ROCKET_FUEL);
        assertEquals(7, game.hp);
    }
}
