package com.calvora;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.calvora.host.Phone;

import org.junit.Test;

public class HitTest {
	@Test
	public void aHitCostsALifeAndTheShipComesBack() throws Exception {
		Uwan.play();
		int reserves = Uwan.player().reserves;
		Uwan.shootPlayer();
		assertTrue(Phone.waitUntil(3000, () -> Uwan.player().phase == 4));
		assertTrue(Phone.waitUntil(8000, () -> Uwan.player().phase == 1));
		assertEquals(reserves - 1, Uwan.player().reserves);
	}
}
