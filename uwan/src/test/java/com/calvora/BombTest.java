/*
 * Puts one enemy bullet 2000 below the camera's Y, presses and releases the right soft key, and
 * checks that the ship's jumpState goes above 0, its ammo falls by one and every row of the
 * private bullet table holds -1 at index 4.
 */
package com.calvora;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.calvora.config.StageScreen;
import com.calvora.host.Phone;

import java.lang.reflect.Field;

import org.junit.Test;

public class BombTest {
	@Test
	public void theRightSoftKeyDropsABombThatClearsTheEnemyBullets() throws Exception {
		Phone phone = Uwan.play();
		Field field = StageScreen.class.getDeclaredField("bulletData");
		field.setAccessible(true);
		// bulletData is static, so get takes null; the array returned is the game's own table, so
		// the loop at the end reads its state after the bomb.
		int[][] bullets = (int[][]) field.get(null);
		StageScreen.addBullet(12000, StageScreen.getCameraY() + 2000, 0, 10, 0, 0, 0, 0);
		// Ammo is read before the key press so the check below proves exactly one unit was spent.
		int ammo = Uwan.player().ammo;
		phone.press(Uwan.RIGHT_SOFT);
		phone.release(Uwan.RIGHT_SOFT);
		assertTrue(Phone.waitUntil(2000, () -> Uwan.player().jumpState > 0));
		assertEquals(ammo - 1, Uwan.player().ammo);
		for (int[] bullet : bullets) {
			assertEquals(-1, bullet[4]);
		}
	}
}
