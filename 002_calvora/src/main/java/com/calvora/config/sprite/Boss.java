/*
 * Runs a two-part boss enemy as a tick-driven state machine in onStep, with paint drawing its
 * upper and lower pieces from the same fields. States 1 to 4 slow the entry, fire aimed volleys
 * and alternate two shielded phases, while steer sways the boss around the screen centre. Once
 * checkEnrage sees health below 225000, the lower piece is pinned at lockX/lockY, sinks and is
 * hidden, and states 6 and 7 then alternate indefinitely. The flags shielded, frozen and hidden,
 * plus lockX and lockY, are written by onStep and read by paint.
 */
package com.calvora.config.sprite;

import com.calvora.config.Game;
import com.calvora.config.Settings;
import com.calvora.sprite.AnimatedSprite;
import com.calvora.sprite.Spinner;
import com.calvora.utility.MathUtil;
import javax.microedition.lcdui.Graphics;

public class Boss extends AnimatedSprite {
	/**
	 * Each hitbox array is a list of x,y offset pairs; hitboxesMain is handed to the superclass at
	 * construction, and hitboxesCompact replaces it when state 5 begins.
	 */
	private static final int[][] hitboxesBody = {{-1, -26}, {-28, -19}, {-66, -25}, {-69, -13}, {-58, 2}, {0, 30}, {54, 4}, {69, -13}, {66, -25}, {31, -20}};
	private static final int[][] hitboxesMain = {{0, -20}, {-5, -24}, {-21, -17}, {-53, -21}, {-55, -7}, {0, 24}, {52, -4}, {53, -20}, {18, -18}, {5, -24}};
	private static final int[][] hitboxesWide = {{0, -28}, {-23, -22}, {-52, -24}, {-51, -12}, {-40, 1}, {-12, 7}, {0, 18}, {15, 7}, {38, 1}, {49, -9}, {51, -23}, {23, -22}};
	private static final int[][] hitboxesCompact = {{0, -24}, {-5, -27}, {-19, -19}, {-42, -21}, {-41, -11}, {-27, 0}, {-10, 4}, {1, 12}, {12, 2}, {26, 0}, {41, -11}, {41, -21}, {18, -20}, {5, -27}};
	/**
	 * Shifts every spawn row's second value on narrow screens, for example width 128 and height
	 * 128 gives 1000 and height 100 gives 2000; widths of 176 or more get 0.
	 */
	private static final int screenYOffset = (Settings.width < 176) ? ((Settings.height > 116) ? 1000 : 2000) : 0;
	/**
	 * Every row subtracts screenYOffset from its second value, and most rows come in pairs that
	 * differ only by the sign of their first value.
	 */
	private static final int[][][] spawnTable = {
		{{3800, -800 - screenYOffset, 0  , 450, 0, 0, 3,  2, 1}, {30, 0, -30}},
		{{-3800, -800 - screenYOffset, 0 , 450, 0, 0, 3,  2, 1}, {30, 0, -30}},
		{{5700, -1600 - screenYOffset, 0 , 470, 0, 0, 3,  3, 1}, {30, 0, -30}},
		{{-5700, -1600 - screenYOffset, 0, 470, 0, 0, 3,  3, 1}, {30, 0, -30}},
		{{5600, -2200 - screenYOffset, 30, 430, 0, 0, 1,  1, 1}, {0, 30, 60, 90, 120, 150, 180, 210, 240, 270, 300, 330}},
		{{-5600, -2200 - screenYOffset, 30, 430, 0, 0, 1,  1, 1}, {0, 30, 60, 90, 120, 150, 180, 210, 240, 270, 300, 330}},
		{{3900, -1400 - screenYOffset, 30, 450, 0, 0, 1,  1, 0}, {0, 30, 60, 90, 120, 150, 180, 210, 240, 270, 300, 330}},
		{{-3900, -1400 - screenYOffset, 30, 450, 0, 0, 1, 1, 0}, {0, 30, 60, 90, 120, 150, 180, 210, 240, 270, 300, 330}},
		{{5600, -1600 - screenYOffset, 30, 470, 0, 0, 1,  1, 1}, {0, 30, 60, 90, 120, 150, 180, 210, 240, 270, 300, 330}},
		{{-5600, -1600 - screenYOffset, 30, 470, 0, 0, 1, 1, 1}, {0, 30, 60, 90, 120, 150, 180, 210, 240, 270, 300, 330}},
		{{3900, -800 - screenYOffset, 30, 490, 0, 0, 1,  1, 0}, {0, 30, 60, 90, 120, 150, 180, 210, 240, 270, 300, 330}},
		{{-3900, -800 - screenYOffset, 30, 490, 0, 0, 1, 1, 0}, {0, 30, 60, 90, 120, 150, 180, 210, 240, 270, 300, 330}},
		{{2400, 900 - screenYOffset, 25, 450, 0, 0, 3, 7, 0}, {50, 25}},
		{{-2400, 900 - screenYOffset, -25, 450, 0, 0, 3, 7, 0}, {130, 155}},
		{{3600, 300 - screenYOffset, 15, 400, 0, 0, 12,  8, 0}, {-30, 60, 120, 180, 240, 300}},
		{{-3600, 300 - screenYOffset, -15, 400, 0, 0, 12, 8, 0}, {-30, 60, 120, 180, 240, 300}},
		{{0, 0 - screenYOffset, 30, 600, 0, 1, 1, 1, 1}, {0, 30, 60, 90, 120, 150, 180, 210, 240, 270, 300, 330}},
		{{0, 0 - screenYOffset, 30, 600, 0, 1, 1, 1, 1}, {15, 45, 75, 105, 135, 165, 195, 225, 255, 285, 315, 345}}
	};
	private static final int[][][] frameTable = {
		{{-29, -15, 208, 300, 0}, {-48, -9, 191, 300, 0}, {-34, -2, 184, 300, 0}, {-37, -10, 0, 0, 2}},
		{ }, { }, { }, { }, { }, { }, { }, { },
		{{17, -9, 333, 300, 0}, {7, 7, 46, 300, 0}, {25, -1, 358, 300, 0}, {15, 1, 0, 0, 2}},
		{ }, { }, { }, { }, { }, { }, { }, { },
		{{-24, -2, 185, 300, 0}, {-34, 8, 167, 300, 0}, {-17, 13, 143, 300, 0}, {-22, 4, 0, 0, 2}},
		{ }, { }, { }, { }, { }, { }, { }, { }, { }, { },
		{{38, -15, 339, 300, 0}, {51, -9, 350, 300, 0}, {52, -22, 338, 300, 0}, {47, -18, 0, 0, 2}},
		{ }, { }, { }, { }, { }, { },
		{{-5, -18, 255, 300, 0}, {-12, -7, 211, 300, 0}, {5, -5, 316, 300, 0}, {0, -12, 0, 0, 2}},
		{ }, { }, { }, { }, { }, { }, { }, { },
		{{-46, -6, 188, 300, 0}, {-36, 5, 173, 300, 0}, {-34, -4, 187, 300, 0}, {-38, -3, 0, 0, 2}},
		{ }, { }, {{30, 0, 0, 300, 0}, {20, 9, 25, 300, 0}, {14, 1, 5, 300, 0}, {21, 2, 0, 0, 2}}, { }, { },
		{{-21, -14, 214, 300, 0}, {-34, -5, 189, 300, 0}, {-34, -16, 206, 300, 0}, {-28, -11, 0, 0, 2}},
		{ }, { },
		{{1, -12, 275, 300, 0}, {16, -3, 350, 300, 0}, {-3, -3, 226, 300, 0}, {9, -11, 0, 0, 2}},
		{ }, { }, {{-9, 0, 180, 300, 0}, {-23, 13, 151, 300, 0}, {-22, -1, 183, 300, 0}, {-15, 2, 0, 0, 2}}, { }, { },
		{{30, -9, 344, 300, 0}, {38, -1, 359, 300, 0}, {44, -13, 344, 300, 0}, {36, -10, 0, 0, 2}},
		{ }, { },
		{{-39, -14, 200, 300, 0}, {-52, -9, 190, 300, 0}, {-38, -1, 182, 300, 0}, {-44, -10, 0, 0, 2}},
		{ }, { }, {{18, 0, 0, 0, 0}, {28, 11, 0, 0, 0}, {8, 10, 0, 0, 0}, {17, 7, 0, 0, 2}}, { }, { }, { },
		{{18, 3, 0, 0, 2}, {10, -3, 344, 300, 0}, {28, 4, 9, 300, 0}, {18, 12, 34, 300, 0}}, { }, { },
		{{-15, -17, 0, 0, 2}, {-10, -17, 240, 300, 0}, {-25, -10, 202, 300, 0}}, { }, { },
		{{-12, 7, 0, 0, 2}, {-19, 4, 169, 300, 0}, {-10, 16, 123, 300, 0}}, { }, { },
		{{38, -6, 0, 0, 2}, {35, -12, 342, 300, 0}, {47, -4, 356, 300, 0}}, { }, { },
		{{-47, -14, 0, 0, 2}, {-44, -18, 203, 300, 0}, {-59, -8, 188, 300, 0}}
	};
	/**
	 * Installed as spriteFrames on entering state 6, together with activeFrames 84 and lifeFrames
	 * 120.
	 */
	private static final int[][][] lateFrames = {
		{{-34, -7, 0, 0, 2}}, { }, { }, { }, { }, { }, {{22, 2, 0, 0, 2}}, { }, { }, { }, { }, { },
		{{-13, 3, 0, 0, 2}}, { }, { }, { }, { }, { }, {{17, -6, 0, 0, 2}}, { }, { }, { }, { }, { },
		{{-23, -10, 0, 0, 2}}, { }, { }, { }, { }, { }, {{30, -1, 0, 0, 2}}, { }, { }, { }, { }, { },
		{{-14, 6, 0, 0, 2}}, { }, { }, { }, { }, { }, {{-33, -5, 0, 0, 2}}, { }, { }, { }, { }, { },
		{{7, -9, 0, 0, 2}}, { }, { }, { }, { }, { }, {{28, 4, 0, 0, 2}}, { }, { }, { }, { }, { },
		{{-17, 5, 0, 0, 2}}, { }, { }, { }, { }, { },
		{ }, { }, { }, { }, { }, { }, { }, { }, { }, { }, { },
		{{-1, -19, 267, 900, 0}, {-13, -15, 230, 900, 0}, {-21, -9, 204, 900, 0}, {-24, -2, 185, 900, 0}, {-19, 4, 169, 900, 0}, {-17, 10, 150, 900, 0}, {-5, 15, 109, 900, 0}, {6, 14, 67, 900, 0}, {16, 6, 21, 900, 0}, {22, -5, 348, 900, 0}, {16, -14, 319, 900, 0}, {6, -20, 287, 900, 0}},
		{ }, { }, {{4, -5, 309, 300, 2}}, { }, { }, {{-7, 4, 117, 500, 2}}, { }, { }, {{7, 0, 53, 400, 2}}, { }, { }, {{-4, 0, 180, 300, 2}}, { }, { }, {{3, -14, 283, 300, 2}}, { }, { }, {{16, -6, 351, 500, 2}}, { }, { }, {{-16, -6, 193, 500, 2}}
	};
	
	/**
	 * Set when state 2 hands off to state 3 or 4, and cleared later in those states; paint draws
	 * sparks while it is true.
	 */
	private boolean shielded = false;
	/**
	 * Sway direction flag for steer, seeded at random when state 1 ends.
	 */
	private boolean retreating;
	/**
	 * Set once by checkEnrage; from then on paint draws the lower piece at lockX/lockY instead of
	 * posX/posY.
	 */
	private boolean frozen = false;
	/**
	 * Set when state 5 has run activeFrames ticks, after which paint skips the lower piece.
	 */
	private boolean hidden = false;
	/**
	 * Position captured at enrage; lockY then grows during state 5.
	 */
	private int lockX;
	private int lockY;
	
	public Boss(int stage, int posX, int posY) {
		super(stage, 2, 100000, posX, posY, 90, 200, 114, 46, 90, 109, 80, 405000, hitboxesMain, spawnTable, frameTable, true, false);
		// Integer scaling of the inherited speed, for example 100 becomes 110 at width 240 and 80
		// below width 176, with remainders truncated.
		if (Settings.width == 240) {
			this.speed = (this.speed * 110 / 100);
		} else if (Settings.width < 176) {
			// Relax the speed for small screens
			this.speed = (this.speed * 80 / 100);
		}
		// Starts in state 1, where speed decays to zero before attacks begin.
		setNextState(1);
	}

	/**
	 * Draws Baltan in two pieces, with sparks while shielded. After the saucer entrance
	 * the lower piece stays where it was left.
	 */
	public void paint(Graphics g) {
		// Normal drawing: the upper piece is 700 units above the lower one, and both use cooldown
		// / 3 as the frame.
		if (!frozen) {
			Game.drawFrame(g, Game.bossUpperImage, this.posX, this.posY - 700, 3, 0, this.cooldown / 3, 84, 41);
			Game.drawFrame(g, Game.bossLowerImage, this.posX, this.posY, 3, 0, this.cooldown / 3, 114, 46);
			if (!shielded) return;
			paintSparks(g, this.posX, this.posY, this.cooldown / 3);
			if (!Spinner.paused) return;
		}
		// After enrage only the upper piece follows posX/posY, and the lower piece is drawn still
		// on frame 0 at its locked spot.
		Game.drawFrame(g, Game.bossUpperImage, this.posX, this.posY - 700, 3, 0, this.cooldown / 3, 84, 41);
		if (!hidden) {
			Game.drawFrame(g, Game.bossLowerImage, this.lockX, this.lockY, 3, 0, 0, 114, 46);
			if (shielded) {
				paintSparks(g, this.lockX, this.lockY, 0);
			}
		}
		// Extra effects are drawn at the locked spot only during the entrance state.
		if (nextState == 5) {
			drawEffects(g, this.lockX, this.lockY);
		}
	}

	/**
	 * Advances Baltan's attack pattern by one tick.
	 */
	public void onStep() {
		boolean paused = Spinner.paused;
		switch (nextState) {
			case 1:
				// Speed falls by 2 per tick, so a speed of 20 reaches 0 after 10 ticks and moves
				// to state 2.
				speed -= 2;
				if (speed <= 0) {
					speed = 0;
					setNextState(2);
					angle = 0;
					// The boss starts retreating only when the random value is exactly 0.
					if (MathUtil.abs(Game.randomValue) == 0) {
						retreating = true;
						if (!paused) return;
					}
					retreating = false;
					if (!paused) return;
				} else return;
			case 2:
				// States 2, 3 and 4 check for enrage first, so the entrance can interrupt any of
				// them.
				if (checkEnrage()) return;
				steer(50);
				// Fires at ticks 0, 20 and so on up to 120, which is seven volleys of four shots
				// from two mirrored offset pairs, each aimed at the player from its own origin.
				if (stateTicks % 20 == 0 && stateTicks <= 120) {
					AnimatedSprite.fireShot(posX + 3000, posY + 1200, angleToPlayerFrom(3000, 1200), 600, 0, 1);
					AnimatedSprite.fireShot(posX - 3000, posY + 1200, angleToPlayerFrom(-3000, 1200), 600, 0, 1);
					AnimatedSprite.fireShot(posX + 3500, posY + 1100, angleToPlayerFrom(3500, 1100), 600, 0, 1);
					AnimatedSprite.fireShot(posX - 3500, posY + 1100, angleToPlayerFrom(-3500, 1100), 600, 0, 1);
					if (!paused) return;
				}
				if (stateTicks <= 160) return;
				// After tick 160, the parity of the random value picks state 3 or state 4, and the
				// shield is raised for both.
				if (MathUtil.abs(Game.randomValue) % 2 == 0) {
					setNextState(3);
					if (paused)
						setNextState(4);
				} else setNextState(4);
				shielded = true;
				if (!paused) return;
			case 3:
				if (checkEnrage()) return;
				steer(10);
				// Locks frames 0 and 1 at tick 10, locks 2 and 3 at tick 35, drops the shield at
				// 70 and returns to state 2 at 100.
				if (stateTicks == 10) {
					tryLockFrame(0);
					tryLockFrame(1);
					if (!paused) return;
				}
				if (stateTicks == 35) {
					tryLockFrame(2);
					tryLockFrame(3);
					if (!paused) return;
				}
				if (stateTicks == 70) {
					shielded = false;
					if (!paused) return;
				}
				if (stateTicks != 100) return;
				setNextState(2);
				if (!paused) return;
			case 4:
				if (checkEnrage()) return;
				steer(10);
				if (stateTicks == 0) {
					tryLockFrame(4);
					if (!paused) return;
				}
				// Tick 0 is already taken by the branch above, so this branch covers ticks 13
				// through 91 and locks frames 5 to 11; 104 is excluded.
				if (stateTicks < 104 && stateTicks % 13 == 0) {
					tryLockFrame(stateTicks / 13 + 4);
					if (!paused) return;
				}
				if (stateTicks == 124) {
					shielded = false;
					if (!paused) return;
				}
				// The shield dropped at tick 124, and the phase ends 20 ticks later.
				if (stateTicks != 144) return;
				setNextState(2);
				if (!paused) return;
			case 5:
				steer(30);
				elapsedTicks++;
				if (stateTicks == 0) {
					// Switches to the compact hitboxes and to the 84 by 41 size that paint uses
					// for the upper piece.
					this.hitboxes = hitboxesCompact;
					drawWidth = 84;
					this.drawHeight = 41;
					if (!paused) return;
				}
				// The locked lower piece moves 30 units per tick, so 10 ticks move it 300 units,
				// which is 3 pixels at the hundredths scale steer compares against.
				if (stateTicks < activeFrames) {
					this.lockY += 30;
					if (!paused) return;
				}
				if (stateTicks == activeFrames) {
					this.hidden = true;
					if (!paused) return;
				}
				// At lifeFrames the counters reset and the late frame set and timings take over
				// before state 6.
				if (stateTicks != lifeFrames) return;
				setNextState(6);
				elapsedTicks = 0;
				spriteFrames = lateFrames;
				activeFrames = 84;
				lifeFrames = 120;
				if (!paused) return;
			case 6:
				steer(60);
				// Locks frames 14 and 15 at tick 20, then hands over to state 7 at tick 150.
				if (stateTicks == 20) {
					tryLockFrame(14);
					tryLockFrame(15);
					if (!paused) return;
				}
				if (stateTicks < 150) return;
				setNextState(7);
				if (!paused) return;
			case 7:
				steer(60);
				// Locks frames 12 and 13 at once, then 16 at tick 40 and 17 at tick 55; at tick
				// 120 it returns to state 6, so states 6 and 7 loop.
				if (stateTicks == 0) {
					tryLockFrame(12);
					tryLockFrame(13);
					if (!paused) return;
				}
				if (stateTicks == 40) {
					tryLockFrame(16);
					if (!paused) return;
				}
				if (stateTicks == 55) {
					tryLockFrame(17);
					if (!paused) return;
				}
				if (stateTicks != 120) return;
				setNextState(6);
				return;
		}
	}

	/**
	 * Checks if Baltan's health dropped below 225000 and starts the saucer entrance.
	 * @return true if enrage state was activated this tick, false otherwise.
	 */
	private boolean checkEnrage() {
		// Pins the lower piece at the current position and resets the frame locks before the
		// entrance state runs.
		if (health < 225000) {
			setNextState(5);
			frozen = true;
			this.lockX = this.posX;
			this.lockY = this.posY;
			resetFrameLocks();
			return true;
		}
		return false;
	}

	/**
	 * Paints the four sparks surrounding Baltan.
	 * @param g Graphics instance to draw to
	 * @param posX Horizontal position of sprite
	 * @param posY Vertical position of sprite
	 * @param frame Frame number to draw
	 */
	private void paintSparks(Graphics g, int posX, int posY, int frame) {
		// The four sparks sit at fixed offsets from the given point, one per frame row from 0 to
		// 3, and all share the same frame column.
		Game.drawFrame(g, Game.sparkImage, posX - 4900, posY - 2500, 20, 0, frame, 8, 16);
		Game.drawFrame(g, Game.sparkImage, posX - 3500, posY - 2100, 20, 1, frame, 8, 16);
		Game.drawFrame(g, Game.sparkImage, posX + 2700, posY - 2100, 20, 2, frame, 8, 16);
		Game.drawFrame(g, Game.sparkImage, posX + 4100, posY - 2500, 20, 3, frame, 8, 16);
	}
	
	/**
	 * Sways Baltan left and right around the centre of the screen.
	 * @param limit Width of the sway, scaled to the screen width.
	 */
	private void steer(int limit) {
		boolean paused = Spinner.paused;
		// Integer steps in order, for example limit 50 at width 240 gives 50/3 = 16, then
		// 16*240/176 = 21 pixels either side of the centre.
		int scaledLimit = (limit / 3) * Settings.width / 176;
		// While retreating, speed is pushed upward, by 4 when it is negative and by 1 otherwise,
		// until posX passes the right bound in hundredths of a pixel.
		if (retreating) {
			if (speed < 0) {
				speed += 4;
				if (paused) {
					speed++;
				}
			} else {
				speed++;
			}
			if (this.posX > ((Settings.scaledWidth / 2) + scaledLimit) * 100) {
				retreating = false;
				if (!paused) return;
			} else return;
		}
		// Otherwise speed is pushed downward the same way until posX falls below the left bound,
		// which flips the flag back.
		if (speed > 0) {
			speed -= 4;
			if (paused) {
				speed--;
			}
		} else {
			speed--;
		}
		if (this.posX < ((Settings.scaledWidth / 2) - scaledLimit) * 100) {
			retreating = true;
		}
	}
}
