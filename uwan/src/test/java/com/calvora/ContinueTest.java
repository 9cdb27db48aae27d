/*
 * With a score of 60000 and no reserves, a hit leads to the continue scene 3; the left soft key
 * then takes the game back to scene 2, charges 50000 from the score and returns the ship to phase
 * 1.
 */
package com.calvora;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.calvora.host.Phone;

import org.junit.Test;

public class ContinueTest {
	@Test
	public void continuingAfterTheLastLifeCosts50000AndPlayGoesOn() throws Exception {
		Phone phone = Uwan.play();
		// 60000 leaves room for the 50000 charge; the score is read again once scene 3 is reached,
		// so the check uses whatever it holds then.
		GameScene.scoreBuffer[0] = 60000;
		Uwan.player().reserves = 0;
		Uwan.shootPlayer();
		assertTrue(Phone.waitUntil(5000, () -> GameScene.sceneId == 3));
		int score = GameScene.scoreBuffer[0];
		phone.press(Uwan.LEFT_SOFT);
		phone.release(Uwan.LEFT_SOFT);
		assertTrue(Phone.waitUntil(2000, () -> GameScene.sceneId == 2));
		assertEquals(score - 50000, GameScene.scoreBuffer[0]);
		assertTrue(Phone.waitUntil(5000, () -> Uwan.player().phase == 1));
	}
}
