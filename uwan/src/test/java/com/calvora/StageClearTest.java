/*
 * Plays stage 0 through its boss: with hitSuppressed set and a fast scroll it waits for a Seeker
 * and then the Boulder, slows the scroll, and cuts the boss's hp to 1 once it is in phase 1
 * outside state 981465. It then expects scenes 5, 6 and 999 in that order, stageIndex 1, and the
 * colour 0x5a5a5a at (120, 160).
 */
package com.calvora;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.calvora.config.StageScreen;
import com.calvora.host.Phone;
import com.calvora.sprite.Boulder;
import com.calvora.sprite.Seeker;
import com.calvora.sprite.Sprite;

import org.junit.Test;

public class StageClearTest {
	static Sprite boss() {
		return find(Boulder.class);
	}

	/**
	 * Returns the first sprite of the given kind in slot order, or null when none is on the stage.
	 */
	static Sprite find(Class<?> kind) {
		for (Sprite sprite : StageScreen.sprites) {
			if (kind.isInstance(sprite)) {
				return sprite;
			}
		}
		return null;
	}

	@Test
	public void theBossIsBeatenAndTheTallyLeadsToTheTrialScreen() throws Exception {
		Phone phone = Uwan.play();
		StageScreen.hitSuppressed = true;
		// 1000 brings the boss on quickly; 100 is set once the boss exists.
		StageScreen.scrollSpeed = 1000;
		// the Seekers come before the boss
		assertTrue(Phone.waitUntil(10000, () -> find(Seeker.class) != null));
		assertTrue(Phone.waitUntil(10000, () -> boss() != null));
		StageScreen.scrollSpeed = 100;
		Sprite boss = boss();
		assertTrue(Phone.waitUntil(10000, () -> boss.phase == 1 && boss.state != 981465));
		// hp is cut only after the boss reaches phase 1 outside state 981465, which is why the
		// wait above comes first.
		boss.hp = 1;
		assertTrue(Phone.waitUntil(5000, () -> GameScene.sceneId == 5));
		assertTrue(Phone.waitUntil(10000, () -> GameScene.sceneId == 6));
		assertTrue(Phone.waitUntil(10000, () -> GameScene.sceneId == 999));
		// Scene 999 is reached with stageIndex already moved on from 0 to 1.
		assertEquals(1, StageScreen.stageIndex);
		// the trial stays in force: only its image is shown
		assertTrue(Phone.waitUntil(2000, () -> phone.pixel(120, 160) == 0x5a5a5a));
	}
}
