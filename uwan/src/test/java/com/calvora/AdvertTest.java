/*
 * Starts the uwan build through the stub ExtendTorpedoMidlet, which is loaded by name. The grey
 * stub advert must show at the centre while the engine is at scene 1 and the game canvas is not
 * current. A fire key then leads to scene 2 with GameCanvas2 current. After pauseApp and startApp
 * the canvas stays current and one loop is still running.
 */
package com.calvora;

import static org.junit.Assert.assertTrue;

import com.calvora.host.Phone;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import org.junit.Test;

public class AdvertTest {
	@Test
	public void theAdvertComesFirstAndAKeyLeadsToTheGame() throws Exception {
		Phone phone = Phone.create("uwan/device.xml", "../stubs/uwan/uwan.jad");
		@SuppressWarnings("unchecked")
		MIDlet midlet = phone.start((Class<? extends MIDlet>) Class.forName("ExtendTorpedoMidlet"));
		assertTrue(Phone.waitUntil(2000, () -> phone.pixel(120, 160) == 0x808080));
		// The advert covers the start, so the engine stays at scene 1 while another screen is
		// current.
		assertTrue(UwanMIDlet.engine.getSceneId() == 1 && Display.getDisplay(midlet).getCurrent() != GameCanvas2.getInstance());
		phone.press(Uwan.FIRE);
		assertTrue(Phone.waitUntil(20000, () -> GameScene.sceneId == 2));
		assertTrue(Display.getDisplay(midlet).getCurrent() == GameCanvas2.getInstance());
		// a resume brings back the game, on the same loop
		phone.access().pauseApp();
		phone.access().startApp();
		assertTrue(Display.getDisplay(midlet).getCurrent() == GameCanvas2.getInstance());
		assertTrue(PauseTest.loops() == 1);
	}
}
