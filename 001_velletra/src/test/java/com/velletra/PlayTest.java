/*
 * Starts a game and scores twice, once by pressing the key of a live croc's spot and once by
 * tapping that croc on the touch screen, with no error form appearing.
 */
package com.velletra;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class PlayTest {

    @Test
    public void playReachesTheGameAndWhacksByKeyAndTouchScore() {
        Game game = Phone.play();
        Phone.waitFor("a croc up", () -> Phone.crocoSpot(game) >= 0);
        Phone.key(Phone.SPOT_KEYS[Phone.crocoSpot(game)]);
        assertTrue(game.points > 0);

        Phone.waitFor("a croc up", () -> Phone.crocoSpot(game) >= 0);
        int points = game.points;
        Point spot = game.crocosPos[Phone.crocoSpot(game)];
        Paintable croc = Paintable.createFromResMan(31);
        // The size of image 31 is used for the croc, and the tap lands at its centre, which puts
        // the spot point at the image's bottom-left.
        Phone.tap(spot.x + croc.getWidth() / 2, spot.y - croc.getHeight() / 2);
        assertTrue(game.points > points);
        assertTrue(Phone.noErrorForm());
    }
}
