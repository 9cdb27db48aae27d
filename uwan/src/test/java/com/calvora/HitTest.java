/*
 * Two checks on stage 0: a hit on the ship costs one reserve and ends back in phase 1, and a
 * sprite created with one fixed set of arguments never reaches state 99993 on its first update.
 */
package com.calvora;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.calvora.config.StageScreen;
import com.calvora.host.Phone;
import com.calvora.sprite.Sprite;

import org.junit.Test;

public class HitTest {
	@Test
	public void aHitCostsALifeAndTheShipComesBack() throws Exception {
		Uwan.play();
		int reserves = Uwan.player().reserves;
		Uwan.shootPlayer();
		// Phase 4 must come first, then phase 1, the phase play waits for before handing over
		// control; the longer timeout covers the return.
		assertTrue(Phone.waitUntil(3000, () -> Uwan.player().phase == 4));
		assertTrue(Phone.waitUntil(8000, () -> Uwan.player().phase == 1));
		assertEquals(reserves - 1, Uwan.player().reserves);
	}

	@Test
	public void aBomberBelowItsDiveDepthFiresBeforeItDives() throws Exception {
		Uwan.play();
		for (int i = 0; i < 20; i++) {
			// Each sprite is created 10000 below the camera's Y with the same arguments, and
			// twenty repeats check its first update more than once.
			Sprite bomber = Sprite.create(12000, StageScreen.getCameraY() + 10000, 8 * 64, 0);
			bomber.update();
			assertNotEquals(99993, bomber.state);
		}
	}
}
