/*
 * Checks three ways of pausing. The left soft key draws the overlay (black at the centre, white at
 * x 40) and stops Game.getTick until fire resumes play. The MIDlet's pauseApp sets
 * UltraPhoenix.running, and startApp adds no second loop thread. Showing another screen sets
 * running until the canvas is current again. The last part checks that the overlay is still drawn
 * with a Turret on screen.
 */
package com.calvora;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.calvora.config.Game;
import com.calvora.host.Phone;
import com.calvora.sprite.AnimatedSprite;
import com.calvora.sprite.Turret;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;

import org.junit.Test;

public class PauseTest {
    @Test
    public void softKeyPauseAppAndHideNotifyPauseAndPlayResumes() throws Exception {
        final Phone phone = Run.start();
        assertTrue(Run.waitFor(() -> GameCore.state == 3 && Run.shipX(phone) > 0, 8000));
        phone.press(Run.LEFT_SOFT);
        assertTrue(Run.waitFor(() -> Run.pixel(phone, 120, 150) == 0 && Run.pixel(phone, 40, 150) == Run.WHITE, 2000));
        final int tick = Game.getTick();
        // An unchanged tick after 300 ms shows that the loop makes no game updates while the
        // overlay is up.
        Thread.sleep(300);
        assertEquals(tick, Game.getTick());
        phone.press(Run.FIRE);
        phone.release(Run.FIRE);
        // The tick must pass tick + 3, so one stray update cannot satisfy the check, and the pixel
        // at x 40 must stop being white.
        assertTrue(Run.waitFor(() -> Game.getTick() > tick + 3 && Run.pixel(phone, 40, 150) != Run.WHITE, 2000));

        // the phone pauses the MIDlet; starting it again adds no second loop
        phone.access().pauseApp();
        assertTrue(UltraPhoenix.running);
        phone.access().startApp();
        // Run.loopThreads counts the stack frames in UltraPhoenix.run across all threads, so 1
        // means startApp after pauseApp left a single loop.
        assertEquals(1, Run.loopThreads());
        phone.press(Run.LEFT_SOFT);
        assertTrue(Run.waitFor(() -> !UltraPhoenix.running, 2000));

        // another screen hides the canvas
        Display display = Display.getDisplay(UltraPhoenix.instance);
        display.setCurrent(new Form(""));
        assertTrue(Run.waitFor(() -> UltraPhoenix.running, 2000));
        display.setCurrent(UltraPhoenix.canvas);
        phone.press(Run.FIRE);
        final int later = Game.getTick();
        assertTrue(Run.waitFor(() -> Game.getTick() > later + 3 && Run.pixel(phone, 40, 150) != Run.WHITE, 2000));
        assertEquals(1, Run.loopThreads());

        // with a turret in view the overlay is still drawn
        assertTrue(Run.waitFor(() -> {
            for (AnimatedSprite sprite : Game.sprites) {
                // The turret is tested with a 22 by 22 box at its posX and posY, and the wait
                // allows up to 15 s for it to scroll into view.
                if (sprite instanceof Turret && Game.isOnScreen(sprite.posX, sprite.posY, 22, 22)) {
                    return true;
                }
            }
            return false;
        }, 15000));
        phone.press(Run.LEFT_SOFT);
        assertTrue(Run.waitFor(() -> Run.pixel(phone, 120, 150) == 0 && Run.pixel(phone, 40, 150) == Run.WHITE, 2000));
    }
}
