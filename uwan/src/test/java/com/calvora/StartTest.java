/*
 * Starts the MIDlet and follows it through loading until the engine is in scene 3 and the game in
 * scene 2, then checks the colour at (5, 200) and that stageIndex is 0; unlike Uwan.play it does
 * not wait for the ship.
 */
package com.calvora;

import static org.junit.Assert.assertTrue;

import com.calvora.config.StageScreen;
import com.calvora.host.Phone;

import org.junit.Test;

public class StartTest {
	@Test
	public void theLoadingScreenLeadsToStageZero() throws Exception {
		final Phone phone = Phone.create("uwan/device.xml", "../stubs/uwan/uwan.jad");
		phone.start(UwanMIDlet.class);
		// the loading animation paints on white
		assertTrue(Phone.waitUntil(3000, () -> phone.pixel(5, 5) == 0xffffff));
		// Both scene ids must match at the same time; fifteen seconds allows for loading.
		assertTrue(Phone.waitUntil(15000, () -> UwanMIDlet.engine.getSceneId() == 3 && GameScene.sceneId == 2));
		// stage 0's backdrop
		assertTrue(Phone.waitUntil(2000, () -> phone.pixel(5, 200) == 0x141e50));
		assertTrue(StageScreen.stageIndex == 0);
	}
}
