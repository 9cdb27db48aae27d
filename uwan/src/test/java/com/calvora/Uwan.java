package com.calvora;

import static org.junit.Assert.assertTrue;

import com.calvora.actor.Tower;
import com.calvora.config.StageScreen;
import com.calvora.host.Phone;

/** Starts uwan on the test host's Nokia and waits until the ship is under control in stage 0. */
final class Uwan {
	static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, LEFT_SOFT = -6, RIGHT_SOFT = -7;

	static Phone play() throws Exception {
		Phone phone = Phone.create("uwan/device.xml", "../stubs/uwan/uwan.jad");
		phone.start(UwanMIDlet.class);
		assertTrue(Phone.waitUntil(20000, () -> GameScene.sceneId == 2 && player() != null && player().phase == 1 && !player().stunned));
		return phone;
	}

	static Tower player() {
		return StageScreen.getPlayer();
	}

	/** An enemy bullet dropped onto the ship, as an enemy would fire it. */
	static void shootPlayer() {
		StageScreen.addBullet(player().posX, player().posY - 1500, 0, 300, 0, 0, 0, 0);
	}
}
