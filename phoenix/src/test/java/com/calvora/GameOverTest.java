/*
 * Checks game over. With retries set to zero, pressing up leads to Game.state 4 with no ship
 * squares left in the strip at x 4. The engine then leaves state 3 and comes back with Game.state
 * 2 and five squares, and the player is a BattleScene.
 */
package com.calvora;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.calvora.a.monster.BattleScene;
import com.calvora.config.Game;
import com.calvora.host.Phone;

import org.junit.Test;

public class GameOverTest {
    @Test
    public void losingTheLastShipEndsTheGameAndANewOneIsLoaded() throws Exception {
        final Phone phone = Run.start();
        assertTrue(Run.waitFor(() -> GameCore.state == 3 && Game.getPlayer().isInPlay(), 8000));
        // the sixth and last entry
        Game.getPlayer().retries = 0;
        phone.press(Run.UP);
        assertTrue(Run.waitFor(() -> Game.state == 4, 20000));
        assertEquals(0, Run.marks(phone, 4));
        assertTrue(Run.waitFor(() -> GameCore.state != 3, 5000));
        assertTrue(Run.waitFor(() -> GameCore.state == 3 && Game.state == 2 && Run.marks(phone, 4) == 5, 5000));
        // the next game flies the next ship
        assertTrue(Game.getPlayer() instanceof BattleScene);
    }
}
