package com.calvora;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.calvora.host.Phone;

import org.junit.Test;

public class StartTest {
    @Test
    public void loadingScreenThenTheGame() throws Exception {
        final Phone phone = Run.start();
        // the engine's curtain opens in its own loading-screen red over the top rows
        assertTrue(Run.waitFor(() -> GameCore.state != 3 && Run.pixel(phone, 120, 0) == 0x9f2424, 5000));
        assertTrue(Run.waitFor(() -> GameCore.state == 3 && Run.marks(phone, 4) == 5, 5000));
        assertEquals(3, Run.marks(phone, 70));
        assertTrue(Run.waitFor(() -> Run.shipX(phone) > 0, 5000));
    }
}
