/*
 * Calls destroyApp on a running game and checks that both exit flags are set, the engine drops to
 * scene 0, no thread is left in gameLoop and the home page is the only platform request.
 */
package com.calvora;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.calvora.host.Phone;

import java.util.Collections;

import org.junit.Test;

public class ExitTest {
	@Test
	public void destroyAppEndsTheLoopAndOpensTheHomePage() throws Exception {
		Phone phone = Uwan.play();
		phone.access().destroyApp(true);
		assertTrue(UwanMIDlet.destroyed && UwanMIDlet.destroying);
		assertEquals(0, UwanMIDlet.engine.getSceneId());
		// loops counts gameLoop frames across all thread stacks, so 0 means the loop thread has
		// returned.
		assertTrue(Phone.waitUntil(2000, () -> PauseTest.loops() == 0));
		assertEquals(Collections.singletonList(UwanMIDlet.homePageUrl), phone.requests);
	}
}
