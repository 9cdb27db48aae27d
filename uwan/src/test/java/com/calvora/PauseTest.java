/*
 * Pauses a running game and checks that the canvas is marked hidden, the pause list is painted and
 * the timer holds, then resumes and checks that the timer runs again on a single game loop thread.
 * loops counts frames named gameLoop over the stacks of all live threads; ExitTest uses it too.
 */
package com.calvora;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.calvora.host.Phone;

import org.junit.Test;

public class PauseTest {
	static int loops() {
		int loops = 0;
		for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
			for (StackTraceElement frame : stack) {
				// Each gameLoop frame adds one, so one thread inside the loop gives 1.
				loops += frame.getMethodName().equals("gameLoop") ? 1 : 0;
			}
		}
		return loops;
	}

	@Test
	public void pauseShowsThePauseListAndAKeyResumesOnTheSameLoop() throws Exception {
		Phone phone = Uwan.play();
		phone.access().pauseApp();
		assertTrue(UwanMIDlet.canvasHidden);
		int timer = GameScene.timer;
		// the pause list: a black box framed in white over the stage
		assertTrue(Phone.waitUntil(2000, () -> phone.pixel(60, 130) == 0xffffff && phone.pixel(70, 140) == 0));
		// Compared once the box is painted: the timer has not moved since pauseApp.
		assertEquals(timer, GameScene.timer);
		// Both startApp and a fire press come before the timer is expected to move again.
		phone.access().startApp();
		phone.press(Uwan.FIRE);
		phone.release(Uwan.FIRE);
		assertTrue(Phone.waitUntil(2000, () -> !UwanMIDlet.canvasHidden && GameScene.timer > timer));
		assertEquals(1, loops());
		// Once play is back, the black inside of the box has been painted over.
		assertFalse(phone.pixel(70, 140) == 0);
	}
}
