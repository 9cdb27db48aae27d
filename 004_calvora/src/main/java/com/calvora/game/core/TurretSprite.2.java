/*
 * Runs a turret that turns its angle toward a target bearing 3 degrees per tick and fires once it
 * has held that bearing. Kinds 0 and 1 aim at getScreenPos() in frame set 1; after six steady
 * ticks kind 0 fires side-by-side part pairs in set 2 and kind 1 starts track 0 in set 3. Kind 2
 * swings 67 degrees in set 5 and fires in four directions in set 4, alternating between the two
 * without end. paint draws one ring, or four for kind 2, with frames taken from the same angle,
 * and inRange gates both firing paths on the turret's vertical position.
 */
package com.calvora.game.core;

import com.calvora.tables.Game;
import com.calvora.tables.Limits;
import com.calvora.utility.MathUtil;

import javax.microedition.lcdui.Graphics;

public class TurretSprite extends Sprite {
	private static final int[][][] emptyFrameSets = new int[0][][];
	private static final int[][] noParts = new int[0][];
	private static final int[][][] turretTracks = {new int[0][], new int[0][], new int[0][], new int[0][]};
	private static final int[][] circleFrames = new int[0][];
	/**
	 * Chosen at random for kind 2 and sets whether each swing in set 5 turns by +67 or -67
	 * degrees.
	 */
	private boolean mirrored;
	private int alignTicks;
	/**
	 * Random extra wait after the shot, which makes the length of sets 2 and 3 vary.
	 */
	private int jitter;
	private int savedAngle;
	private int targetAngle;
	private int kind;

	public TurretSprite(int id, int strength, int groundY, int kind) {
		// Kind 2 starts in the swing set 5 and the other kinds start aiming in set 1.
		super(id, 1, (kind + 2) * 250, strength, groundY, 90, 0, 22, 22, 0, 24, 10, 750, noParts, emptyFrameSets, turretTracks, true, false);
		this.kind = kind;
		if (kind == 2) {
			setFrameSet(5);
			if (MathUtil.random(Game.randomSeed) % 2 == 0) {
				this.mirrored = true;
			} else {
				this.mirrored = false;
			}
		} else {
			setFrameSet(1);
		}
	}

	public void paint(Graphics graphics) {
		int count;
		// In state 5 only the explosion frame is drawn, with no base or rings.
		if (this.state == 5) {
			Game.drawFrame(graphics, Game.explodeSheet, this.posX, this.posY, 0, 50, 25, 24);
			return;
		}
		if (this.kind == 1) {
			Game.drawFrame(graphics, Game.baseSheet, this.posX, this.posY, 88, 0, this.frameWidth, this.dampingX);
		} else {
			Game.drawFrame(graphics, Game.baseSheet, this.posX, this.posY, 110, 0, this.frameWidth, this.dampingX);
		}
		if (this.kind == 2) {
			count = 4;
		} else {
			count = 1;
		}
		int ring = 0;
		while (ring < count) {
			// Each ring is a quarter turn apart; 16 frames of 22.5 degrees.
			int frame = ((((this.angle * 100) + 1125) + (9000 * ring)) % 36000) / 2250;
			// The index above adds half a sector (1125) so angles round to the nearest frame:
			// angle 12 gives (1200+1125)/2250 = 1.
			Game.drawRotated(graphics, Game.ringSheet, this.posX, this.posY, circleFrames[frame][0], circleFrames[frame][1], circleFrames[frame][2], circleFrames[frame][3], circleFrames[frame][4], circleFrames[frame][5]);
			ring++;
			// When RotatingSprite.debugFlag is set only the first ring is drawn.
			if (RotatingSprite.debugFlag) {
				break;
			}
		}
	}

	public void step() {
		switch (this.frameSet) {
			case 1:
				if (this.frameTick == 0) {
					this.alignTicks = 0;
				}
				int screenPos = getScreenPos();
				// The angle is kept in 0..359 by the modulo steps below, so adding 360 keeps diff
				// from going negative when the target is larger.
				int diff = ((this.angle + 360) - screenPos) % 360;
				if (diff < 4) {
					this.alignTicks++;
				} else if (diff < 180) {
					this.angle = ((this.angle + 360) - 3) % 360;
					this.alignTicks = 0;
				} else {
					this.angle = (this.angle + 3) % 360;
					this.alignTicks = 0;
				}
				// Firing starts only once alignTicks passes 5, that is six steady ticks in a row.
				if (this.alignTicks <= 5) {
					return;
				}
				if (this.kind == 0) {
					setFrameSet(2);
				}
				if (this.kind == 1) {
					setFrameSet(3);
					return;
				}
				return;
			case 2:
				if (this.frameTick == 0) {
					this.savedAngle = getScreenPos();
				}
				if (this.frameTick == 30) {
					// At tick 30 the shot fires only if the turret is in range and Game.randomSeed
					// % 3 is nonzero, otherwise the turret goes back to aiming.
					if (inRange() && Game.randomSeed % 3 > 0) {
						spawnPair(this.savedAngle);
					} else {
						setFrameSet(1);
					}
					this.jitter = MathUtil.random(Game.randomSeed) % 30;
				}
				// Set 2 ends once the tick reaches jitter + 65.
				if (this.frameTick < this.jitter + 65) {
					return;
				} else {
					setFrameSet(1);
					return;
				}
			case 3:
				if (this.frameTick == 0) {
					// The bearing taken at tick 0 is stored in spawnType before track 0 starts at
					// tick 30.
					this.spawnType = getScreenPos();
				}
				if (this.frameTick == 30) {
					if (inRange() && Game.randomSeed % 3 > 0) {
						tryStartTrack(0);
					} else {
						setFrameSet(1);
					}
					this.jitter = MathUtil.random(Game.randomSeed) % 40;
				}
				// Unlike set 2, this set ends only when the tick equals jitter + 70 exactly.
				if (this.frameTick != this.jitter + 70) {
					return;
				} else {
					setFrameSet(1);
					return;
				}
			case 4:
				if (this.frameTick == 10) {
					// Four pairs 90 degrees apart, one along each ring.
					spawnPair(this.angle);
					spawnPair(this.angle + 90);
					spawnPair(this.angle + 180);
					spawnPair(this.angle + 270);
				}
				if (this.frameTick != 80) {
					return;
				} else {
					setFrameSet(5);
					return;
				}
			case 5:
				if (this.frameTick == 0) {
					this.alignTicks = 0;
					if (this.mirrored) {
						// The target can fall outside 0..359: angle 10 without mirroring gives
						// -57, and targetDiff = (370+57)%360 = 67, so the turret turns down toward
						// it.
						this.targetAngle = this.angle + 67;
					} else {
						this.targetAngle = this.angle - 67;
					}
				}
				int targetDiff = ((this.angle + 360) - this.targetAngle) % 360;
				if (targetDiff < 4) {
					this.alignTicks++;
				} else if (targetDiff < 180) {
					this.angle = ((this.angle + 360) - 3) % 360;
					this.alignTicks = 0;
				} else {
					this.angle = (this.angle + 3) % 360;
					this.alignTicks = 0;
				}
				if (this.alignTicks <= 5) {
					return;
				}
				setFrameSet(4);
				return;
			default:
		}
	}

	private boolean inRange() {
		// Range is vertical only: from half the frame height below Game.baseY() down to three
		// fifths of the screen height, scaled by 100.
		if (this.posY < Game.baseY() + (this.dampingX * 100 / 2) || this.posY > Game.baseY() + (((Limits.screenHeight * 3) / 5) * 100)) {
			return false;
		}
		return true;
	}

	private void spawnPair(int heading) {
		if (!inRange()) {
			return;
		}
		// The two parts start on opposite sides of the turret, at heading-90 and heading+90, with
		// cos and sin scaled by 500/10000, and both travel along heading.
		int leftX = this.posX + ((MathUtil.cos(heading - 90) * 500) / 10000);
		int leftY = this.posY + ((MathUtil.sin(heading - 90) * 500) / 10000);
		int rightX = this.posX + ((MathUtil.cos(heading + 90) * 500) / 10000);
		int rightY = this.posY + ((MathUtil.sin(heading + 90) * 500) / 10000);
		Sprite.drawPart(leftX, leftY, heading, 500, 3, 1);
		Sprite.drawPart(rightX, rightY, heading, 500, 3, 1);
	}
}
