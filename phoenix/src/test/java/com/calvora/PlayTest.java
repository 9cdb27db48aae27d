package com.calvora;

import static org.junit.Assert.assertTrue;

import com.calvora.config.Game;
import com.calvora.host.Phone;

import org.junit.Test;

public class PlayTest {
    @Test
    public void shipMovesFiresScoresBombsAndIsHit() throws Exception {
        final Phone phone = Run.start();
        // keys held while the ship enters are dropped when it is in place
        assertTrue(Run.waitFor(() -> GameCore.state == 3 && Game.getPlayer().isInPlay() && Run.shipX(phone) > 0, 8000));
        final int x = Run.shipX(phone);
        phone.press(Run.LEFT);
        assertTrue(Run.waitFor(() -> Run.shipX(phone) > 0 && Run.shipX(phone) < x - 20, 3000));
        phone.release(Run.LEFT);
        final int left = Run.shipX(phone);
        phone.press(Run.RIGHT);
        assertTrue(Run.waitFor(() -> Run.shipX(phone) > left + 20, 3000));
        phone.release(Run.RIGHT);
        // the ship's shots climb above it
        assertTrue(Run.waitFor(() -> count(phone, Run.SHOT) > 20, 2000));
        // a sprite of the stage is shot down
        assertTrue(Run.waitFor(() -> GameScene.score > 0, 10000));
        // the first one drops a stage item
        assertTrue(Run.waitFor(() -> count(phone, 0xff0000) > 20, 3000));
        // the right soft key sets off a charge: one disc fewer and the band of tiles
        phone.press(Run.RIGHT_SOFT);
        phone.release(Run.RIGHT_SOFT);
        assertTrue(Run.waitFor(() -> Run.marks(phone, 70) == 2 && count(phone, 0x78a0ff) > 1000, 3000));
        // up among the enemies a ship is lost
        phone.press(Run.UP);
        assertTrue(Run.waitFor(() -> Run.marks(phone, 4) == 4, 30000));
    }

    private static int count(Phone phone, int rgb) {
        int n = 0;
        for (int y = 0; y < 300; y++) {
            for (int x = 0; x < 240; x++) {
                n += Run.pixel(phone, x, y) == rgb ? 1 : 0;
            }
        }
        return n;
    }
}
