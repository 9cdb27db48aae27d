/*
 * Drives a timed state machine for an orbiting enemy whose ring angle is steered toward
 * getScreenPos() by turnToward. step runs once per tick and switches on frameSet: set 1 drains
 * strength and then starts aiming, set 2 waits for a steady lock and then branches on variant, and
 * sets 3 to 7 fire parts, make passes or leave. ringAngle is the shared state: turnToward moves
 * it, getFrameBounds and paint turn it into a clamped table index, and sets 6 and 7 take their
 * travel angle from it.
 */
package com.calvora.game.core;

import com.calvora.tables.Game;
import com.calvora.tables.Limits;
import com.calvora.utility.MathUtil;

import javax.microedition.lcdui.Graphics;

public class OrbitSprite extends Sprite {
	private static final int[][][] boundsTable = new int[0][][];
	private static final int[][][] emptyTracks = new int[0][][];
	private static final int[][] sourceRects = new int[0][];
	private static final int[][][] orbitTracks = {new int[][]{new int[]{0, 0, 0, 0, 1}}};
	/**
	 * Counts consecutive aligned steps in frame set 2 and is reset at its first tick, so one
	 * missed step restarts the count.
	 */
	private int alignedTicks;
	/**
	 * Kept in degrees but not wrapped: turnToward moves it in steps of 2 and ends the sprite's
	 * aiming once it goes below -55 or above 235.
	 */
	private int ringAngle;
	/**
	 * Counts how often frame set 5 has started; the first pass returns to set 1 and the second
	 * goes on to set 6.
	 */
	private int passCount = 0;
	private int variant;

	public OrbitSprite(int id, int strength, int groundY, int variant) {
		super(id, 3, 250, strength, groundY, 90, 200, 26, 26, 43, 18, 11, 250, (int[][]) null, emptyTracks, orbitTracks, false, true);
		this.variant = variant;
		// On screens narrower than 176 the sprite lives half as long and its strength is cut to 80
		// percent.
		if (Limits.screenWidth < 176) { this.lifeSpan /= 2; }
		this.ringAngle = 90;
		// Strength starts at the random value modulo 200 plus 180.
		this.strength = (MathUtil.random(Game.randomSeed) % 200) + 180;
		if (Limits.screenWidth < 176) { this.strength = ((this.strength * 80) / 100); }
		setFrameSet(1);
	}

	public int[][] getFrameBounds() {
		// Maps the ring angle to one of 13 slots of 22 degrees; the start angle of 90 gives
		// (90+56)/22 = 6, and 235 gives 13, which the clamp lowers to 12.
		int index = (this.ringAngle + 56) / 22;
		if (index < 0) {
			index = 0;
		}
		if (index > 12) {
			index = 12;
		}
		return boundsTable[index];
	}

	public void paint(Graphics graphics) {
		int index = (this.ringAngle + 56) / 22;
		if (index < 0) {
			index = 0;
		}
		if (index > 12) {
			index = 12;
		}
		Game.drawFrame(graphics, Game.bodySheet, this.posX, this.posY, sourceRects[index][0], sourceRects[index][1], sourceRects[index][2], sourceRects[index][3]);
		// The icon frame is picked by Game.nextRandom() % 3 on every paint.
		Game.drawIcon(graphics, Game.iconSheet, this.posX, this.posY, 3, Game.nextRandom() % 3, 0, 32, 32);
	}

	public void step() {
		switch (this.frameSet) {
			case 1:
				// Strength falls by 3 each tick; when it drops below zero it is held at zero and
				// the sprite goes to set 2.
				this.strength -= 3;
				if (this.strength < 0) {
					this.strength = 0;
					setFrameSet(2);
				}
				if (this.frameTick > 10) {
					turnToward();
					return;
				} else {
					return;
				}
			case 2:
				if (this.frameTick == 0) {
					this.alignedTicks = 0;
				}
				if (turnToward()) {
					this.alignedTicks++;
				} else {
					this.alignedTicks = 0;
				}
				// More than 3 means four aligned steps in a row; variant 2 goes to the pass set 5,
				// variant 1 to the firing set 3, and any other variant keeps aiming.
				if (this.alignedTicks > 3) {
					if (this.variant == 2) {
						setFrameSet(5);
					}
					if (this.variant == 1) {
						setFrameSet(3);
						return;
					}
					return;
				}
				return;
			case 3:
				// Fires one part at tick 25 and leaves through set 4 at tick 55.
				if (this.frameTick == 25) {
					Sprite.drawPart(this.posX, this.posY, getScreenPos(), 500, 1, 0);
				}
				if (this.frameTick == 55) {
					setFrameSet(4);
					return;
				}
				return;
			case 4:
				// Picks one of the two exits at random: set 7 or set 6.
				switch (MathUtil.random(Game.randomSeed) % 2) {
					case 0:
						setFrameSet(7);
						break;
					case 1:
						setFrameSet(6);
						break;
				}
				return;
			case 5:
				// Strength climbs by 5 while under 100, so it can end at up to 104.
				if (this.strength < 100) {
					this.strength += 5;
				}
				turnToward();
				if (this.frameTick == 0) {
					// Positions are in hundredths, so the part is fired only while posX lies
					// within one screen width to the right of the player.
					if (this.posX > Game.playerX() && this.posX < Game.playerX() + (Limits.screenWidth * 100)) {
						Sprite.drawPart(this.posX, this.posY, getScreenPos(), 500, 1, 0);
					}
					int screenPos = getScreenPos();
					// The travel angle is set 90 degrees off the target bearing, for example a
					// bearing of 120 gives 30 and a bearing of 40 gives 130.
					if (screenPos > 90) {
						this.angle = screenPos - 90;
					} else {
						this.angle = screenPos + 90;
					}
					this.passCount++;
				}
				if (this.frameTick == 50) {
					if (this.passCount == 1) {
						setFrameSet(1);
					}
					if (this.passCount < 2) {
						return;
					} else {
						setFrameSet(6);
						return;
					}
				}
				return;
			case 6:
				// At the start of this exit the travel angle is set 90 degrees off the ring angle,
				// with the side chosen by whether the ring is below 90.
				this.strength += 3;
				if (this.frameTick != 0) {
					return;
				}
				if (this.ringAngle < 90) {
					this.angle = this.ringAngle + 90;
					return;
				} else {
					this.angle = this.ringAngle - 90;
					return;
				}
			case 7:
				if (this.frameTick == 0) {
					// At the start the sprite heads along the ring angle with strength reset, then
					// strength falls by 3 each tick and goes below zero.
					this.angle = this.ringAngle;
					this.strength = 0;
				}
				this.strength -= 3;
				return;
			default:
		}
	}

	// Turns the ring two degrees toward the target; true once within three degrees.
	private boolean turnToward() {
		int screenPos = getScreenPos();
		// Adding 360 before the second modulo keeps diff in 0..359 for negative angles; ring 90
		// and target 100 give 350, so the ring turns upward.
		int diff = ((this.ringAngle - screenPos) % 360 + 360) % 360;
		if (diff < 3) {
			return true;
		}
		if (diff < 180) {
			this.ringAngle -= 2;
			// Going past either end ends the aiming and sends the sprite to the exit choice in set
			// 4.
			if (this.ringAngle < -55) {
				setFrameSet(4);
			}
		} else {
			this.ringAngle += 2;
			if (this.ringAngle > 235) {
				setFrameSet(4);
			}
		}
		return false;
	}
}
