/*
 * An enemy with two kinds picked by id. Kind 640 sways sideways once on screen, is drawn from the
 * boss sheet and uses the wide hitboxes. Kind 641 is a narrow shape drawn from the shared
 * animators. think advances those animators and applies the sway.
 */
package com.calvora.game.enemy;

import com.calvora.a.GameScene;
import com.calvora.utility.FrameSequence;
import javax.microedition.lcdui.Graphics;

public class Swinger extends GameObject {

	public static FrameSequence[] animators = new FrameSequence[2];

	public static int[][] hitboxes;
	public static int[][] wideHitboxes;

	private int swingDir;
	private int swingStep;
	private int phase;

	public Swinger(int id, int xpos, int ypos, int delay) {
		super(id, 3, xpos, ypos, delay, 90, 0, 20, 20, 1500, false, false, 1);
		
		// Integer division comes first: 32000 / 450 is 71, so velocity is 7100.
		velocity = 32000 / 450 * 100;
		if (id == 640) {
			// swingStep starts at one extreme, with swingDir pointing back toward the other side.
			if(GameScene.nextRandom() % 2 == 0){
				swingStep = 50;
				swingDir = -1;
			}else{
				swingStep = -50;
				swingDir = 1;
			}
		}else if (id == 641) {
			width = 15;
			height = 33;
			phase = GameScene.nextRandom() % 97;
		}
	}

	public int[][] getHitBoxes() {
		return typeId == 640 ? wideHitboxes : hitboxes;
	}

	public void paint(Graphics g) {

		if (typeId == 640) {
			drawImage(g, GameScene.bossSheet);
		} else if (typeId == 641) {
			GameScene.imageUtil.drawSequence(g, GameScene.spriteSheets,
					animators[frameIndexes[frameState]],
					GameScene.toScreenX(posX), GameScene.toScreenY(posY));
		}
	}

	public void think() {
		for (int index = 0; index < animators.length; index++) {
			animators[index].advance();
		}
		if (typeId == 640 && GameScene.toScreenY(posY) > 0) {
			posX += swingStep;
			swingStep += swingDir;
			// Tracing from 50 with direction -1, the step runs 50, 49, ..., -50, -51, where the
			// direction flips and the step climbs back, so posX swings to and fro.
			if (swingStep > 50 || swingStep < -50) {
				swingDir = -swingDir;
			}
		}
	}

	protected short[][][] loadScript() {
		return null;
	}
}
