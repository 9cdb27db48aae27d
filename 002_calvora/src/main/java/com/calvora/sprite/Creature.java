/*
 * Runs a boss's behaviour as a tick-driven state machine in onStep, keyed on the inherited
 * nextState and stateTicks, while paint draws a central body plus a left and right side sprite
 * from the same position fields. States 1, 3 and 2 form the opening phase: slow to a stop, sway
 * with steerTowardCenter while locking frames, then fire mirrored projectile fans at fixed tick
 * marks. tryEscape, checked at the start of every tick in states 3 and 2, hands control to state
 * 4, which freezes the side sprites at savedX/savedY, sinks and spreads them, then installs
 * phaseTwoFrames. States 5 to 9 then chain by random choice, with state 8 taking over whenever
 * health is below 125000.
 */
package com.calvora.sprite;

import com.calvora.config.Game;
import com.calvora.config.Settings;
import com.calvora.utility.MathUtil;
import javax.microedition.lcdui.Graphics;

/**
 * Boss enemy that fires fans of projectiles from both sides and switches to a
 * second frame set once its health drops below 375000.
 */
public class Creature extends AnimatedSprite {

	// Vertical shift applied on smaller screens.
	private static final int yOffset = Settings.width < 176 ? (Settings.height <= 128 ? (Settings.height <= 116 ? 3000 : 2000) : 1500) : 0;
	/**
	 * Adds 150 to the fourth value of the last six phaseSchedule rows when the screen is narrower
	 * than 176, and 0 otherwise.
	 */
	private static final int lowScreenOffset = Settings.width >= 176 ? 0 : 150;

	/**
	 * Parallel to durations: fireLeft and fireRight pair angles[i] with durations[i], so both
	 * arrays must keep the same length, 13 here. For example, index 7 fires at 90 + 7 = 97 with
	 * duration 400.
	 */
	private static final int[] angles = {80, 60, 20, 0, -20, -60, -80, 7, -7, 14, -14, 5, -5};
	private static final int[] durations = {200, 200, 200, 200, 200, 200, 200, 400, 400, 400, 400, 600, 600};

	private static final int[][] headOffsets = {{0, -24}, {-15, -30}, {-28, -20}, {-50, -40}, {-71, -7}, {-55, 28}, {-26, 18}, {0, 39}, {28, 18}, {55, 28}, {71, -8}, {50, -40}, {29, -21}, {16, -30}};
	/**
	 * Handed to the superclass constructor; state 4 later replaces hitboxes with tailOffsets.
	 */
	private static final int[][] legOffsets = {{-1, -12}, {-10, -22}, {-23, -15}, {-41, -29}, {-57, -4}, {-47, 23}, {-21, 17}, {0, 31}, {21, 16}, {48, 22}, {57, -4}, {39, -29}, {24, -15}, {9, -21}};
	private static final int[][] armOffsets = {{-49, -21}, {-54, -8}, {-50, 5}, {-36, 21}, {-9, 26}, {0, 41}, {8, 26}, {35, 22}, {50, 5}, {54, -9}, {48, -22}, {0, -11}};
	/**
	 * Becomes the hitbox table on the first tick of state 4.
	 */
	private static final int[][] tailOffsets = {{-1, -9}, {-11, -20}, {-18, -9}, {-37, -10}, {-39, -15}, {-43, -11}, {-44, -4}, {-29, 18}, {-7, 21}, {0, 32}, {8, 21}, {28, 18}, {43, -4}, {43, -11}, {39, -15}, {37, -10}, {17, -10}, {10, -20}};

	/**
	 * Built once when the class loads, together with yOffset, so Settings.width and
	 * Settings.height must already hold the screen size by then. Each row pairs a parameter list
	 * with a list of angles. With width 128 and height 128, yOffset is 2000, so the first row's
	 * second value is -1300 - 2000 = -3300, and the 2200 rows subtract it twice, giving -1800.
	 */
	private static final int[][][] phaseSchedule = {
			{{4700, -1300 - yOffset, 20, 420, 0, 0, 7, 10, 1}, {0, 60, 120, 180, 240, 300}},
			{{-4700, -1300 - yOffset, -20, 420, 0, 0, 7, 10, 1}, {0, 60, 120, 180, 240, 300}},
			{{2300, 900 - yOffset, 20, 250, 1, 0, 2, 6, 0}, {60}},
			{{2300, 900 - yOffset, -20, 300, 1, 0, 2, 7, 0}, {140}},
			{{2300, 900 - yOffset, 20, 350, 1, 0, 2, 8, 0}, {40}},
			{{2300, 900 - yOffset, -20, 400, 1, 0, 2, 8, 0}, {160}},
			{{-2300, 900 - yOffset, 20, 250, 1, 0, 2, 6, 0}, {60}},
			{{-2300, 900 - yOffset, -20, 300, 1, 0, 2, 7, 0}, {140}},
			{{-2300, 900 - yOffset, 20, 350, 1, 0, 2, 8, 0}, {40}},
			{{-2300, 900 - yOffset, -20, 400, 1, 0, 2, 8, 0}, {160}},
			{{0, 2200 - (yOffset * 2), 30, 320, 2, 0, 4, 6, 0, 0, 200}, {-30, 0, 30}},
			{{0, 2200 - (yOffset * 2), -30, 320, 2, 0, 4, 7, 0, 0, 200}, {165, 195, 225}},
			{{0, 0 - yOffset, 60, 450, 0, 0, 3, 6, 0}, {-20, -10, 10, 20, 40, 50, 70, 80}},
			{{0, 0 - yOffset, -60, 450, 0, 0, 3, 6, 0}, {215, 205, 185, 175, 155, 145, 125, 115}},
			{{1300, 3200 - yOffset, 0, 650 + lowScreenOffset, 0, 0, 1, 1, 0, 0, -450}, {70, 80, 90, 100, 110}},
			{{1300, 3200 - yOffset, 0, 650 + lowScreenOffset, 0, 0, 1, 1, 0, 0, -450}, {75, 85, 95, 105}},
			{{1300, 3200 - yOffset, 0, 650 + lowScreenOffset, 0, 0, 1, 1, 0, 0, -450}, {80, 90, 100}},
			{{-1300, 3200 - yOffset, 0, 650 + lowScreenOffset, 0, 0, 1, 1, 0, 0, -450}, {70, 80, 90, 100, 110}},
			{{-1300, 3200 - yOffset, 0, 650 + lowScreenOffset, 0, 0, 1, 1, 0, 0, -450}, {75, 85, 95, 105}},
			{{-1300, 3200 - yOffset, 0, 650 + lowScreenOffset, 0, 0, 1, 1, 0, 0, -450}, {80, 90, 100}},
	};
	/**
	 * Passed to the superclass as the opening frame table; state 4 swaps it for phaseTwoFrames.
	 */
	private static final int[][][] phaseOneFrames = {
			{{-54, -5, 0, 0, 2}}, {}, {}, {}, {}, {},
			{{33, 7, 0, 0, 2}}, {}, {}, {}, {}, {},
			{{-31, 12, 0, 0, 2}, {-31, -15, 206, 300, 0}, {-49, 0, 180, 300, 0}, {-26, 17, 147, 300, 0}}, {}, {}, {}, {}, {},
			{{48, -11, 0, 0, 2}}, {}, {}, {}, {}, {},
			{{-34, -11, 0, 0, 2}}, {}, {}, {}, {}, {},
			{{46, 10, 0, 0, 2}, {46, -13, 345, 300, 0}, {24, 5, 12, 300, 0}, {54, 15, 16, 300, 0}}, {}, {}, {}, {}, {},
			{{-66, -10, 0, 0, 2}}, {}, {}, {}, {}, {},
			{{61, -1, 0, 0, 2}}, {}, {}, {}, {}, {},
			{{-34, 2, 0, 0, 2}, {-51, -13, 195, 300, 0}, {-36, 14, 159, 300, 0}, {-17, -8, 206, 300, 0}}, {}, {}, {}, {}, {},
			{{21, -1, 0, 0, 2}}, {}, {}, {}, {}, {},
			{{-51, 14, 0, 0, 2}, {26, -6, 348, 300, 0}, {49, -13, 346, 300, 0}, {63, 9, 9, 300, 0}, {41, 19, 25, 300, 0}}, {}, {}, {}, {}, {},
			{{41, 9, 0, 0, 2}}, {}, {}, {}, {}, {},
			{{-41, -10, 0, 0, 2}, {-42, -15, 200, 300, 0}, {-54, -3, 184, 300, 0}, {-31, 7, 168, 300, 0}}, {}, {}, {}, {}, {},
			{{26, -11, 0, 0, 2}, {44, -13, 344, 300, 0}, {14, -18, 308, 300, 0}, {31, 7, 13, 300, 0}}, {}, {}, {}, {}, {},
			{{-27, 10, 0, 0, 2}, {-21, -8, 201, 300, 0}, {-41, 9, 168, 300, 0}, {-24, 24, 136, 300, 0}}, {}, {}, {{14, 7, 27, 300, 0}, {61, 19, 18, 300, 0}, {39, -20, 333, 300, 0}}, {}, {},
			{{56, 7, 0, 0, 2}, {39, -15, 339, 300, 0}, {68, -1, 360, 300, 0}, {49, 17, 20, 300, 0}}, {}, {}, {{-49, -15, 198, 300, 0}, {-59, 19, 163, 300, 0}, {-19, -5, 195, 300, 0}}, {}, {},
			{{-49, 4, 0, 0, 2}, {-46, -13, 196, 300, 0}, {-69, -1, 181, 300, 0}, {-44, 29, 147, 300, 0}}, {}, {}, {{24, -10, 338, 300, 0}, {41, 19, 25, 300, 0}, {49, 0, 0, 0, 2}}, {}, {},
			{{26, -8, 0, 0, 2}, {16, -13, 321, 300, 0}, {51, -6, 354, 300, 0}, {31, 9, 17, 300, 0}}, {}, {}, {{-22, -8, 200, 300, 0}, {-59, -8, 188, 300, 0}, {-29, 12, 158, 300, 0}, {-39, 0, 0, 0, 2}}, {}, {},
			{{-29, -8, 0, 0, 2}, {-29, -23, 219, 300, 0}, {-44, 5, 174, 300, 0}, {-12, 19, 123, 300, 0}}, {}, {}, {{-49, -18, 201, 300, 0}, {-19, -3, 189, 300, 0}, {-51, 20, 159, 300, 0}, {-37, -1, 0, 0, 2}}, {}, {},
			{{31, 5, 0, 0, 2}, {16, 2, 8, 300, 0}, {51, 17, 19, 300, 0}, {41, -20, 335, 300, 0}}, {}, {}, {{21, -23, 313, 300, 0}, {56, -8, 352, 300, 0}, {31, 19, 32, 300, 0}, {41, -1, 0, 0, 2}}, {}, {},
			{{-51, -23, 205, 720, 0}, {-71, -6, 185, 660, 0}, {-42, 17, 158, 700, 0}, {-24, -13, 209, 700, 0}, {-64, 15, 167, 650, 0}, {-22, 17, 143, 700, 0}, {39, -23, 330, 700, 0}, {71, -6, 356, 700, 0}, {44, 17, 22, 700, 0}, {24, -20, 321, 650, 0}, {21, 2, 6, 700, 0}, {68, 17, 15, 650, 0}, {56, -25, 336, 700, 0}, {21, 17, 39, 650, 0}, {11, -11, 316, 700, 0}, {-19, -3, 189, 700, 0}, {-59, -8, 0, 0, 2}, {54, -8, 0, 0, 2}, {-42, -15, 200, 600, 2}, {-34, 10, 164, 600, 2}, {34, -18, 333, 600, 2}, {29, 12, 23, 600, 2}, {58, 7, 7, 600, 2}}, {}, {}, {{-61, -3, 183, 300, 2}, {24, -10, 338, 300, 2}, {44, 4, 6, 300, 2}, {-49, -20, 203, 300, 2}}, {}, {}, {{-51, 12, 167, 300, 2}, {46, -25, 332, 300, 2}, {58, 0, 0, 300, 2}},
			{}, {}, {}, {}, {}, {}, {}, {}, {}, {}, {}, {}
	};
	/**
	 * Installed at the end of state 4, at the same time as activeFrames 83 and lifeFrames 99.
	 */
	private static final int[][][] phaseTwoFrames = {
			{{-19, -3, 0, 0, 2}}, {}, {}, {}, {}, {},
			{{23, 4, 0, 0, 2}}, {}, {}, {}, {}, {},
			{{-34, 2, 0, 0, 2}}, {}, {}, {}, {}, {},
			{{21, -15, 0, 0, 2}}, {}, {}, {}, {}, {},
			{{-24, 10, 0, 0, 2}}, {}, {}, {}, {}, {},
			{{-7, -15, 0, 0, 2}}, {}, {}, {{23, 5, 0, 0, 2}}, {}, {},
			{{28, 0, 0, 0, 2}}, {}, {}, {{-27, -8, 0, 0, 2}}, {}, {},
			{{-27, -3, 0, 0, 2}}, {}, {}, {}, {}, {},
			{{-4, 5, 0, 0, 2}}, {}, {}, {{25, -10, 0, 0, 2}}, {}, {},
			{}, {}, {}, {}, {}, {}, {}, {}, {}, {}, {}, {}, {}, {},
			{{-27, -23, 221, 300, 0}, {-47, -5, 187, 300, 0}, {-20, -12, 211, 300, 0}, {-29, -13, 0, 0, 2}}, {}, {},
			{{5, 0, 0, 300, 0}, {-12, 10, 141, 300, 0}, {15, 27, 61, 300, 0}, {3, 10, 0, 0, 2}}, {{0, -23, 270, 300, 1}, {-19, -13, 215, 300, 1}, {-22, 5, 168, 300, 1}, {-2, 15, 98, 300, 1}, {18, -20, 312, 300, 1}, {18, 2, 7, 300, 1}, {1, -5, 282, 300, 1}}, {},
			{{-2, -30, 267, 900, 0}, {-28, -18, 210, 880, 0}, {-34, 0, 174, 850, 0}, {-24, 15, 134, 870, 0}, {2, 24, 75, 860, 0}, {26, 12, 25, 900, 0}, {33, -5, 352, 890, 0}, {23, -25, 313, 900, 0}, {16, -17, 314, 300, 0}, {50, -15, 344, 300, 0}, {31, -5, 351, 300, 0}, {31, -15, 0, 0, 2}}, {}, {}, {},
			{{1, -22, 273, 300, 2}, {-19, -13, 215, 300, 2}, {-12, 3, 166, 300, 2}, {5, 13, 69, 300, 2}, {20, -7, 341, 300, 2}, {0, -3, 270, 300, 2}}, {}, {}, {}, {}
	};

	/**
	 * Picked once per volley at tick 0 of state 2 and reused at ticks 35, 70 and 105, so the
	 * single-side shots alternate right-left-right-left or the reverse.
	 */
	private boolean facingRight;
	/**
	 * Direction latch for steerTowardCenter; it persists across calls and across state changes.
	 */
	private boolean retreating = false;
	/**
	 * Only tryEscape sets this, and nothing here clears it, so paint keeps the frozen side sprites
	 * from then on.
	 */
	private boolean hidden = false;
	/**
	 * Set when state 4 reaches activeFrames; after that paint stops drawing the side sprites.
	 */
	private boolean finished = false;
	/**
	 * Snapshot of posX/posY taken by tryEscape; state 4 adds 30 to savedY each tick so the side
	 * sprites sink while the body keeps moving.
	 */
	private int savedX;
	private int savedY;

	/**
	 * After super sets speed, it is rescaled by screen width with truncating integer maths. For
	 * example, a speed of 300 becomes 360 at width 240, 240 at width 116 and 270 at width 150. The
	 * sprite then starts in state 1.
	 */
	public Creature(int id, int x, int y) {
		super(id, 2, 150000, x, y, 90, 180, 102, 59, 90, 147, 125, 525000, legOffsets, phaseSchedule, phaseOneFrames, true, false);

		if (Settings.width == 240) {	
			speed = (120 * speed) / 100;
		} else if (Settings.width <= 116) {		
			speed = (80 * speed) / 100;
		} else if (Settings.width < 176) {		
			speed = (90 * speed) / 100;
		}

		setNextState(1);
	}

	/**
	 * The body is drawn 700 below posY with frame cooldown / 3 in both branches. Once hidden, the
	 * side sprites stay at the saved point with frame 0 until finished is set, and effects are
	 * drawn only while still in state 4.
	 */
	public void paint(Graphics g) {

		if (!hidden) {
			Game.drawFrame(g, Game.spriteSheet, posX, posY + 700, 3, 0, cooldown / 3, 88, 54);
			drawSideSprites(g, posX, posY, cooldown / 3, 0);
		} else {
			Game.drawFrame(g, Game.spriteSheet, posX, posY + 700, 3, 0, cooldown / 3, 88, 54);
			if (!finished) {
				// elapsedTicks grows by one per state 4 tick, so after 10 ticks each side sprite
				// sits 200 further out.
				drawSideSprites(g, savedX, savedY, 0, elapsedTicks * 20);
			}
			if (nextState == 4) {
				drawEffects(g, savedX, savedY);
			}
		}
	}

	public void onStep() {
		switch (nextState) {
		case 1: 
			// Decelerates by 2 per tick and clamps at zero. For example, speed 9 goes 7, 5, 3, 1,
			// -1, then 0 on the fifth tick, and the sprite enters state 3 facing angle 0.
			speed = speed - 2;
			if (speed <= 0) {
				speed = 0;
				setNextState(3);
				angle = 0;
			}
			break;

		case 3:
			// Checked first so a health drop ends the tick at once, skipping steering and any
			// frame lock for this tick.
			if (tryEscape()) {
				return;
			}
			steerTowardCenter(10);
			// Frames lock at ticks 0 and 100, and the volley state 2 begins at tick 230.
			if (stateTicks == 0) {
				tryLockFrame(0);
			}
			if (stateTicks == 100) {
				tryLockFrame(1);
			}				
			if (stateTicks == 230) {
				setNextState(2);
			}
			break;

		case 2:
			if (tryEscape()) {
				return;
			}

			steerTowardCenter(5);

			if (stateTicks == 0) {	// fire projectile			
				// The side comes from the parity of abs(Game.randomValue); the fifth volley at
				// tick 140 fires both sides regardless.
				facingRight = (MathUtil.abs(Game.randomValue) % 2 == 0);

				if (facingRight) {
					fireRight();					
				} else {
					fireLeft();											
				}

			}

			if (stateTicks == 35) {	// fire projectile
				if (facingRight) {
					fireLeft();					
				} else {
					fireRight();											
				}
			}

			if (stateTicks == 70) {	// fire projectile
				if (facingRight) {
					fireRight();					
				} else {
					fireLeft();											
				}
			}

			if (stateTicks == 105) {	// fire projectile
				if (facingRight) {
					fireLeft();					
				} else {
					fireRight();											
				}				
			}

			if (stateTicks == 140) {	// fire projectile	
				fireRight();


				fireLeft();					

			}

			// The last volley is at 140, so the remaining ticks up to 220 are a pause before state
			// 3 resumes.
			if (stateTicks > 220) {
				setNextState(3);
			}
			break;

		case 4: // side parts sink, then the second frame set takes over
			centerOnScreen();
			elapsedTicks++;

			// The first tick swaps hitboxes and draw size. Ticks below activeFrames sink the side
			// sprites. At activeFrames they disappear, and at lifeFrames phase two starts. These
			// comparisons use the counters held on entry; the 83 and 99 written below only take
			// effect afterwards.
			if (stateTicks == 0) {
				hitboxes = tailOffsets;
				drawWidth = 88;
				drawHeight = 54;
			} else if (stateTicks < activeFrames) {
				savedY += 30;
			} else if (stateTicks == activeFrames) {
				finished = true;					
			} else if (stateTicks == lifeFrames) {
				if ((MathUtil.abs(Game.randomValue) % 2 == 0)) {   
					setNextState(5);
				} else {
					setNextState(6);
				}		
				elapsedTicks = 0;		
				// The frame table and counters are replaced after setNextState, so the chosen
				// state 5 or 6 already runs on phase-two values.
				spriteFrames = phaseTwoFrames;
				activeFrames = 83;
				lifeFrames = 99;
			}
			break;

		case 5:
			// Mirrors state 6 with frames 2 to 5 instead of 6 to 9. After 120 ticks it goes to 8
			// if health is below 125000, otherwise it goes to 7 or 9 at random.
			if (stateTicks == 0) {
				speed = 0;
				tryLockFrame(2);
			}
			if (stateTicks == 4) {
				tryLockFrame(3);
			}
			if (stateTicks == 12) {
				tryLockFrame(4);
			}
			if (stateTicks == 20) {
				tryLockFrame(5);
			}
			if (stateTicks >= 120) {
				if (health < 125000) {
					setNextState(8);
				} else {
					if ((MathUtil.abs(Game.randomValue) % 2 == 0)) {
						setNextState(7);
					} else {
						setNextState(9);
					}
				}
			}
			break;

		case 6:
			if (stateTicks == 0) {
				speed = 0;
				tryLockFrame(6);
			}
			if (stateTicks == 4) {
				tryLockFrame(7);
			}
			if (stateTicks == 12) {
				tryLockFrame(8);
			}
			if (stateTicks == 20) {
				tryLockFrame(9);
			}
			if (stateTicks >= 120) {
				if (health < 125000) {
					setNextState(8);
				} else {
					if ((MathUtil.abs(Game.randomValue) % 2 == 0)) {
						setNextState(7);
					} else {
						setNextState(9);
					}
				}
			}
			break;

		case 7:
			// Recentres each tick and alternates frames 10 and 11 twice, then returns to 5 or 6
			// unless health forces state 8.
			centerOnScreen();
			if (stateTicks == 0) {
				tryLockFrame(10);
			}
			if (stateTicks == 28) {
				tryLockFrame(11);
			}
			if (stateTicks == 60) {
				tryLockFrame(10);
			}
			if (stateTicks == 88) {
				tryLockFrame(11);
			}
			if (stateTicks >= 140) {
				if (health < 125000) {
					setNextState(8);
				} else {
					if ((MathUtil.abs(Game.randomValue) % 2 == 0)) {
						setNextState(5);
					} else {
						setNextState(6);
					}
				}
			}
			break;

		case 8:
			// Alternates frames 12 and 13 and always returns to 5 or 6, whatever the health; at
			// low health the boss therefore cycles between 5/6 and 8.
			centerOnScreen();
			if (stateTicks == 0) {
				tryLockFrame(12);
			}
			if (stateTicks == 18) {
				tryLockFrame(13);
			}
			if (stateTicks == 36) {
				tryLockFrame(12);
			}
			if (stateTicks == 54) {
				tryLockFrame(13);
			}
			if (stateTicks >= 100) {	
				if ((MathUtil.abs(Game.randomValue) % 2 == 0)) {
					setNextState(5);
				} else {
					setNextState(6);
				}
			}
			break;

		case 9:
			// Sways with steerTowardCenter instead of recentring, and steps through frames 14 to
			// 19 by tick 80.
			steerTowardCenter(10);
			if (stateTicks == 0) {
				tryLockFrame(14);
			}
			if (stateTicks == 15) {
				tryLockFrame(15);
			}
			if (stateTicks == 30) {
				tryLockFrame(16);
			}
			if (stateTicks == 50) {
				tryLockFrame(17);
			}
			if (stateTicks == 65) {
				tryLockFrame(18);
			}
			if (stateTicks == 80) {
				tryLockFrame(19);
			}
			if (stateTicks >= 130) {
				if (health < 125000) {
					setNextState(8);
				} else {					
					if ((MathUtil.abs(Game.randomValue) % 2 == 0)) {
						setNextState(5);
					} else {
						setNextState(6);
					}
				}
			}
			break;
		}
	}

	/**
	 * Below 375000 health it enters state 4 and copies the current position into savedX/savedY
	 * before the frame locks are reset, so the side sprites freeze where they stood.
	 */
	private boolean tryEscape() {
		if (health < 375000) {
			setNextState(4);
			hidden = true;
			savedX = posX;
			savedY = posY;
			resetFrameLocks();
			return true;
		}
		return false;
	}

	/**
	 * The target is scaledWidth / 2 * 100, with a dead zone of ±30 and a step of 30 per call. With
	 * scaledWidth 176 the target is 8800, and posX 8900 steps to 8870, 8840 and 8810. It returns
	 * true only when the position is already inside the band.
	 */
	private boolean centerOnScreen() {
		speed = 0;
		if (posX > (((Settings.scaledWidth / 2)) * 100) + 30) {
			posX -= 30;
		} else if (posX < (((Settings.scaledWidth / 2)) * 100) - 30) {
			posX += 30;
		} else {
			return true;
		}
		return false;
	}

	/**
	 * Both halves sit 3200 + spread from x, and the two drawFrame calls differ only in the
	 * argument after 3 (0 left, 1 right).
	 */
	private void drawSideSprites(Graphics g, int x, int y, int frame, int spread) {
		final int offset = 2500 + spread;
		Game.drawFrame(g, Game.sideSheet, (x - 700 - offset), y, 3, 0, frame, 51, 59);
		Game.drawFrame(g, Game.sideSheet, (x + 700 + offset), y, 3, 1, frame, 51, 59);
	}

	/**
	 * Fires all 13 angles from 4700 left of posX, at 3600 - yOffset below posY; the shifted angles
	 * span 10 to 170.
	 */
	private void fireLeft() {
		for (int i = 0; i < angles.length; i++) {
			AnimatedSprite.fireShot(posX - 4700, posY + 3600 - yOffset, 90 + angles[i], durations[i], 0, 1);
		}
	}

	private void fireRight() {
		for (int i = 0; i < angles.length; i++) {
			AnimatedSprite.fireShot(posX + 4700, posY + 3600 - yOffset, 90 + angles[i], durations[i], 0, 1);
		}
	}

	/**
	 * The swing bound scales with width. For example, range 10 at width 240 gives 2400 / 176 = 13,
	 * so the flips happen at (scaledWidth / 2 ± 13) * 100. Outside a retreat, speed drops by 4
	 * while positive and then by 1 per tick, until posX falls below the lower bound. During a
	 * retreat it rises by 4 while negative and then by 1, until posX passes the upper bound.
	 */
	private void steerTowardCenter(int range) {
		final int spread = (range * Settings.width) / 176;

		if (retreating) {
			if (speed < 0) {
				speed += 4;
			} else {
				speed++;
			}
			if (posX > ((((Settings.scaledWidth / 2) + spread)) * 100)) {
				retreating = false;
			}
			return;
		}	

		if (speed > 0) {
			speed -= 4;
		} else {
			speed--;
		}

		if (posX < (((Settings.scaledWidth / 2) - spread)) * 100) {
			retreating = true;
		}
	}
}
