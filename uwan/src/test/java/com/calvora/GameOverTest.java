/*
 * Runs the last life out to the continue scene 3, lets its countdown run down instead of
 * continuing, and checks that scene 4 follows, the program begins destroying itself and the home
 * page is requested.
 */
package com.calvora;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.calvora.host.Phone;

import org.junit.Test;

public class GameOverTest {
	@Test
	public void decliningTheContinueEndsTheGameAndTheProgram() throws Exception {
		Phone phone = Uwan.play();
		Uwan.player().reserves = 0;
		Uwan.shootPlayer();
		assertTrue(Phone.waitUntil(5000, () -> GameScene.sceneId == 3));
		// each direction key skips a step of the countdown
		while (GameScene.sceneId == 3) {
			phone.press(Uwan.DOWN);
			phone.release(Uwan.DOWN);
			// The pause gives the loop time to take each press; the loop ends as soon as sceneId
			// leaves 3, so the assert below proves the next scene is 4.
			Thread.sleep(150);
		}
		assertEquals(4, GameScene.sceneId);
		// Nothing in the test calls destroyApp here, so the destroying flag has to come from the
		// game itself.
		assertTrue(Phone.waitUntil(5000, () -> UwanMIDlet.destroying));
		assertEquals(0, UwanMIDlet.engine.getSceneId());
		assertTrue(phone.requests.contains(UwanMIDlet.homePageUrl));
	}
}
