/*
 * Checks the ship's energy charge by driving the game through the test phone. Holding fire at the
 * starting stage leaves the energy bar empty. At stage 2 the bar grows past 40 pixels. Letting go
 * puts the ship in mode 2 and active, until the bar drains to zero and the ship is back in mode 1
 * and inactive.
 */
package com.calvora;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.calvora.a.monster.Monster;
import com.calvora.config.Game;
import com.calvora.host.Phone;

import org.junit.Test;

public class EnergyTest {
    @Test
    public void fireChargesFromStageTwoAndLettingGoSpendsTheEnergy() throws Exception {
        final Phone phone = Run.start();
        assertTrue(Run.waitFor(() -> GameCore.state == 3 && Game.getPlayer().isInPlay(), 8000));
        final Monster ship = Game.getPlayer();
        phone.press(Run.FIRE);
        Thread.sleep(500);
        assertEquals(0, bar(phone));
        phone.release(Run.FIRE);
        // as a stage item would
        ship.stage = 2;
        phone.press(Run.FIRE);
        assertTrue(Run.waitFor(() -> bar(phone) > 40, 3000));
        phone.release(Run.FIRE);
        assertTrue(Run.waitFor(() -> ship.mode == 2 && ship.active, 1000));
        assertTrue(Run.waitFor(() -> bar(phone) == 0 && ship.mode == 1 && !ship.active, 6000));
    }

    /** The energy bar's length in pixels. */
    private static int bar(Phone phone) {
        int length = 0;
        // The bar lies on row 309 from x 137 to 235, so bar returns a count of white pixels
        // between 0 and 99.
        for (int x = 137; x < 236; x++) {
            length += Run.pixel(phone, x, 309) == Run.WHITE ? 1 : 0;
        }
        return length;
    }
}
