/*
 * Holds the right arrow until the ship's X grows by more than 2000, then holds up until its Y
 * measured from the camera falls by more than 2000, each within three seconds.
 */
package com.calvora;

import static org.junit.Assert.assertTrue;

import com.calvora.config.StageScreen;
import com.calvora.host.Phone;

import org.junit.Test;

public class MoveTest {
	@Test
	public void theArrowsMoveTheShip() throws Exception {
		Phone phone = Uwan.play();
		int x = Uwan.player().posX;
		phone.press(Uwan.RIGHT);
		assertTrue(Phone.waitUntil(3000, () -> Uwan.player().posX > x + 2000));
		// Released before up is pressed, so only one direction is held at a time.
		phone.release(Uwan.RIGHT);
		// up is against the camera, which scrolls up too
		int above = Uwan.player().posY - StageScreen.getCameraY();
		phone.press(Uwan.UP);
		assertTrue(Phone.waitUntil(3000, () -> Uwan.player().posY - StageScreen.getCameraY() < above - 2000));
		phone.release(Uwan.UP);
	}
}
