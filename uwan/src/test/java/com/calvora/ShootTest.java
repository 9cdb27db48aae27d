/*
 * With StageScreen.hitSuppressed set, lets play run until the score rises above 0, then checks
 * that at least one sprite slot holds a sprite with hp of 0 or less.
 */
package com.calvora;

import static org.junit.Assert.assertTrue;

import com.calvora.config.StageScreen;
import com.calvora.host.Phone;
import com.calvora.sprite.Sprite;

import org.junit.Test;

public class ShootTest {
	@Test
	public void theShipsShotsDestroyAnEnemyAndScore() throws Exception {
		Uwan.play();
		StageScreen.hitSuppressed = true;
		assertTrue(Phone.waitUntil(30000, () -> GameScene.scoreBuffer[0] > 0));
		boolean destroyed = false;
		for (Sprite sprite : StageScreen.sprites) {
			// Null slots are empty and are skipped.
			destroyed |= sprite != null && sprite.hp <= 0;
		}
		assertTrue(destroyed);
	}
}
