package com.velletra;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class PlayTest {

    @Test
    public void playReachesTheGameAndAWhackScores() {
        Game game = Phone.play();
        Phone.waitFor("a croc up", () -> Phone.crocoSpot(game) >= 0);
        Phone.key(Phone.SPOT_KEYS[Phone.crocoSpot(game)]);
        assertTrue(game.points > 0);
        assertTrue(Phone.noErrorForm());
    }
}
