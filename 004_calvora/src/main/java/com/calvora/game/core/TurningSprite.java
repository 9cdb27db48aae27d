/*
 * Runs an enemy that first drains its strength, then turns toward the middle of the field and
 * starts its walk tracks in timed pairs. step switches on frameSet once per tick: set 1 counts
 * strength down, set 2 runs twice over 130 ticks each and starts tracks 0 and 1 and then 2 and 3,
 * and set 3 starts tracks 2 and 3 once more. facingRight and angle are both set from posX against
 * half the field width, so the sprite always faces the field centre.
 */
package com.calvora.game.core;

import com.calvora.tables.Game;
import com.calvora.tables.Limits;
import com.calvora.utility.MathUtil;

import javax.microedition.lcdui.Graphics;

public class TurningSprite extends Sprite {
	private static final int[][][] emptyFrameSets = new int[0][][];
	private static final int ammoLimit = Limits.screenHeight <= 128 ? 15 : 10;
	private static final int[][] noParts = new int[0][];
	private static final int[][][] walkTracks = {new int[][]{new int[]{-16, -5, 0, 0, 2}}, new int[0][], new int[0][], new int[0][], new int[0][], new int[0][], new int[][]{new int[]{17, -2, 0, 0, 2}}, new int[0][], new int[0][], new int[0][], new int[0][], new int[0][], new int[][]{new int[]{-11, 3, 0, 0, 2}}, new int[0][], new int[0][], new int[0][], new int[0][], new int[0][], new int[][]{new int[]{11, -8, 0, 0, 2}}, new int[0][], new int[0][], new int[0][], new int[0][], new int[0][], new int[][]{new int[]{-21, -5, 0, 0, 2}}, new int[0][], new int[0][], new int[0][], new int[0][], new int[0][], new int[][]{new int[]{8, -1, 0, 0, 2}}, new int[0][], new int[0][], new int[0][], new int[0][], new int[0][], new int[0][], new int[0][], new int[0][], new int[0][], new int[0][], new int[0][], new int[0][], new int[0][], new int[0][], new int[][]{new int[]{-8, -1, 207, 300, 1}}, new int[0][], new int[0][], new int[0][]};
	private boolean facingRight;
	/**
	 * Counts completed runs of frame set 2; the second one moves the sprite to set 3.
	 */
	private int cycles = 0;

	public TurningSprite(int id, int strength, int groundY) {
		super(id, 2, 2000, strength, groundY, 90, 200, 68, 34, 50, 66, 45, 6000, noParts, emptyFrameSets, walkTracks, true, true);
		// Strength starts at 300 plus the random value modulo 50, and on screens narrower than 176
		// it is cut to 160/220 of that.
		this.strength = (MathUtil.random(Game.randomSeed) % 50) + 300;
		setFrameSet(1);
		if (Limits.screenWidth < 176) { this.strength = ((this.strength * 160) / 220); }
		// One time in five the sprite gets effectId 2, otherwise 3.
		if (MathUtil.random(Game.randomSeed) % 5 == 0) {
			this.effectId = 2;
		} else {
			this.effectId = 3;
		}
	}

	public void paint(Graphics graphics) {
		drawWithImage(graphics, Game.spriteSheet);
	}

	public void step() {
		switch (this.frameSet) {
			case 1:
				// Strength falls by 5 each tick; once below zero the sprite enters set 2, and
				// break leaves the switch so set 2 is not run in the same tick.
				this.strength -= 5;
				if (this.strength < 0) {
					this.strength = 0;
					setFrameSet(2);
					// posX is in hundredths, so half of fieldWidth times 100 is the field centre;
					// a sprite right of it faces left at angle 180.
					if (this.posX > (Limits.fieldWidth / 2) * 100) {
						this.angle = 180;
						this.facingRight = false;
						break;
					} else {
						this.angle = 0;
						this.facingRight = true;
						break;
					}
				} else {
					return;
				}
			case 2:
				// Strength rises for the first 65 ticks and falls after that.
				if (this.frameTick < 65) {
					this.strength++;
				} else {
					this.strength--;
				}
				if (this.frameTick == 0) {
					tryStartTrack(0);
					tryStartTrack(1);
				}
				if (this.frameTick == 65) {
					tryStartTrack(2);
					tryStartTrack(3);
				}
				// At tick 130 the facing is worked out again from the current position; the first
				// finish sets cycles to 1 and restarts set 2, and the second sets it to 2 and
				// moves on to set 3.
				if (this.frameTick == 130) {
					this.cycles++;
					if (this.posX > (Limits.fieldWidth / 2) * 100) {
						this.facingRight = false;
					} else {
						this.facingRight = true;
					}
					if (this.facingRight) {
						this.angle = 0;
					} else {
						this.angle = 180;
					}
					if (this.cycles > 1) {
						setFrameSet(3);
						break;
					} else {
						setFrameSet(2);
						break;
					}
				} else {
					return;
				}
			case 3:
				// Strength rises by 5 each tick while tracks 2 and 3 start once more at tick 30.
				this.strength += 5;
				if (this.frameTick == 30) {
					tryStartTrack(2);
					tryStartTrack(3);
					return;
				} else {
					return;
				}
			default:
		}
	}
}
