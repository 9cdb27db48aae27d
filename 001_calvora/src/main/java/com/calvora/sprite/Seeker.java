/*
 * Seeker enemy that descends, swings its heading toward the player and attacks once its aim holds.
 * The constructor picks hp, mode and a travel distance from the id range. update turns the heading
 * through aimAtPlayer, and after more than three locked updates in state 2 it branches on mode:
 * mode 2 leads to paired aimed shots (state 5), mode 1 to a single shot (state 3), and mode 3 to a
 * spinning spread (state 8). The attacks lead on to states 6 and 7, and heading, shotCount and
 * turnRight carry across states.
 */
package com.calvora.sprite;

import com.calvora.config.StageScreen;
import com.calvora.utility.Animation;
import com.calvora.utility.ImageHelper;
import com.calvora.utility.TrigMath;

import javax.microedition.lcdui.Graphics;

public class Seeker extends Sprite {
	public static Animation headFrames, bodyFrames;
	public static int[][] tileMap;
	/**
	 * Offsets in multiples of height, indexed by id minus a base: 832 for A, 896 for B and 960 for
	 * C, so the id must land inside the table used.
	 */
	private static final int[] turnTableA = { 0, 1, 2, 3, 4, 5, -1, -2, -3, -4, -5 };
	private static final int[] turnTableB = { 0, -1, -2, -3, -4 };
	private static final int[] turnTableC = { 0, -1, -2, -3, -4 };
	private int targetHeading;
	private boolean turnRight;
	private int lockCount;
	private int heading;
	private int animTick;
	private int shotCount = 0;
	/**
	 * Acceleration computed in the constructor, restored when the seeker leaves an attack in
	 * states 6 and 7.
	 */
	private int restJ;
	private int mode;
	
	public Seeker(int id, int x, int y, int angle) {
		super(id, 2, x, y, angle, 90, 200, 26, 26, 250, false, false, 3);
		this.heading = 90;
	    int j = 120;
	    int t = (height / 2 + 160) * 100;
	    setup: {
	      if (id / 64 == 15) {
	        maxHp = 2000;
	        hp = maxHp;
	        mode = 3;
	        t += turnTableC[id - 960] * height * 100;
	        j = 90;
	        if (Stage.tickCount == 0) break setup;
	      }
	      if (id / 64 == 14) {
	        maxHp = 1000;
	        hp = maxHp;
	        mode = 2;
	        t += turnTableB[id - 896] * height * 100;
	        j = 90;
	        if (Stage.tickCount != 0) {
	          mode = 1;
	          t += turnTableA[id - 832] * height * 100;
	        }
	      } else {
	        mode = 1;
	        t += turnTableA[id - 832] * height * 100;
	      }
	    }
	    // With height 26 and id 834: t = 17300 + 2*2600 = 22500, speed = 4500000/120 = 37500, and
	    // acceleration = 2*(2250000 - 4500000)/14400 = -312.
	    speed = 2 * t * 100 / j;
	    acceleration = 2 * (t * 100 - speed * j) / (j * j);
	    restJ = acceleration;
	    setState(981465);
	}
	public int[][] getCollisionBoxes() {
		return tileMap;
	}
	public int[][][] getSequences() {
		return null;
	}
	public void draw(Graphics g) {
		// Heading is bucketed into 36 head frames of 10 degrees; adding 36 before the modulo keeps
		// negative headings, which aimAtPlayer allows down to -55, inside 0..35.
		int i = (TrigMath.divideRoundUp(heading % 360 - 5, 10) + 36) % 36;
		ImageHelper.drawFrame(g, StageScreen.frameImages, headFrames, StageScreen.toScreenX(posX), StageScreen.toScreenY(posY), i);
	    ImageHelper.drawFrame(g, StageScreen.frameImages, bodyFrames, StageScreen.toScreenX(posX), StageScreen.toScreenY(posY), animTick / 2 % bodyFrames.getFrameCount());
	}
	public void update() {
		int i, j;
	    posY -= StageScreen.scrollSpeed;
	    animTick ++;
	    // states continue into the next case only while Stage.tickCount is non-zero
	    switch (state) {
	    case 981465:
	      if (speed < 0) {
	        speed = 0;
	        acceleration = 0;
	        setState(2);
	      }
	      if (animTimer <= 10) break;
	      aimAtPlayer();
	      if (Stage.tickCount == 0) break;
	      // falls through
	    case 2:
	      // lockCount counts consecutive updates within 3 degrees and restarts at each timer
	      // reset, so four in a row are needed before the mode branch.
	      if (animTimer == 0) {
	        lockCount = 0;
	      }
	      if (aimAtPlayer()) {
	        lockCount++; 
	        if (Stage.tickCount != 0) lockCount = 0; 
	      } else {
	        lockCount = 0;
	      }
	      if (lockCount <= 3) break;
	      if (mode == 2) {
	        // Acceleration grows with distance from screen x 120: at screen x 60, j = 6000 and
	        // acceleration = 1200000/14400 = 83.
	        j = TrigMath.abs(StageScreen.toScreenX(posX) - 120) * 100;i = 120;
	        acceleration = 2 * (j * 100) / (i * i);
	        setState(5);
	        if (Stage.tickCount == 0) break;
	      }
	      if (mode == 1) {
	        setState(3);
	        if (Stage.tickCount == 0) break;
	      }
	      if (mode != 3) break;
	      j = TrigMath.abs(StageScreen.toScreenX(posX) - 120) * 100;i = 120;
	      acceleration = 2 * (j * 100) / (i * i);
	      setState(8);
	      if (Stage.tickCount == 0) break;
	      // falls through
	    case 5:
	      // Once shots have started, angle stays 90 degrees off the direction to the player, on
	      // the side chosen by turnRight.
	      if (shotCount > 0) {i = angleToPlayer();
	        if (turnRight) {
	          angle = i + 90;
	          if (Stage.tickCount != 0) angle = i - 90; 
	        } else {
	          angle = i - 90;
	        }
	      }
	      aimAtPlayer();
	      // At each timer reset, two shots leave 200 units either side of the aim line and 1200
	      // ahead (TrigMath values are scaled by 10000). They are fired only while posX is within
	      // 24000 of the camera x, and the first volley sets turnRight from whether angleToPlayer
	      // exceeds 90.
	      if (animTimer == 0) {i = angleToPlayer();targetHeading = i;
	        if ((posX > StageScreen.getCameraX()) && 
	          (posX < StageScreen.getCameraX() + 24000)) {
	          fireShot(
	            posX - 200 * TrigMath.sin(i) / 10000 + 1200 * TrigMath.cos(targetHeading) / 10000, 
	            posY + 200 * TrigMath.cos(i) / 10000 + 1200 * TrigMath.sin(targetHeading) / 10000, 
	            i, 550, 0, 0);

	          fireShot(
	            posX + 200 * TrigMath.sin(i) / 10000 + 1200 * TrigMath.cos(targetHeading) / 10000, 
	            posY - 200 * TrigMath.cos(i) / 10000 + 1200 * TrigMath.sin(targetHeading) / 10000, 
	            i, 550, 0, 0);
	        }if (shotCount == 0) {if (angleToPlayer() > 90) {
	            turnRight = true; if (Stage.tickCount != 0) turnRight = false; 
	          } else {
	            turnRight = false;
	          }
	        }
	        shotCount++; 
	        if (Stage.tickCount == 0) break;
	      } 
	      if (animTimer != 50) break;
	      // After five volleys the seeker leaves through state 6; otherwise state 5 is set again
	      // at timer 50.
	      if (shotCount == 5) {
	        setState(6);
	        if (Stage.tickCount == 0) break;
	      }setState(5);
	      if (Stage.tickCount == 0) break;
	      // falls through
	    case 8:
	      // Heading spins 17 degrees per update while speed climbs in steps of 500 until it
	      // reaches 10000.
	      heading += 17; heading %= 360;
	      if (speed < 10000) speed += 500; 
	      if (shotCount > 0) {
	        i = angleToPlayer();
	        if (turnRight) {
	          angle = i + 90;
	          if (Stage.tickCount != 0) angle = i - 90; 
	        } else {
	          angle = i - 90;
	        }
	      }
	      if (animTimer == 0) {
	        if ((posX > StageScreen.getCameraX()) && 
	          (posX < StageScreen.getCameraX() + 24000)) {
	          fireShot(posX, posY, (heading + 30 + 360) % 360, 500, 1, 0);
	          fireShot(posX, posY, (heading - 30 + 360) % 360, 500, 1, 0);
	          fireShot(posX, posY, heading, 500, 1, 0);
	        }
	        if (shotCount == 0) {
	          if (angleToPlayer() > 90) {
	            turnRight = true; if (Stage.tickCount != 0) turnRight = false; 
	          } else {
	            turnRight = false;
	          }
	        }
	        shotCount++; 
	        if (Stage.tickCount == 0) break;
	      }
	      if (animTimer != 5) break;
	      // Leaves the spin after more than 20 volleys, and only while heading lies between 30 and
	      // 150.
	      if ((shotCount > 20) && (heading > 30) && (heading < 150)) {
	        setState(6);
	        if (Stage.tickCount == 0) break;
	      }
	      setState(8);
	      if (Stage.tickCount == 0) break;
	      // falls through
	    case 3:
	      if (animTimer == 25) {
	        fireShot(posX, posY, angleToPlayer(), 500, 1, 0);
	        if (Stage.tickCount == 0) break;
	      }
	      if (animTimer != 55) break;
	      setState(4);
	      if (Stage.tickCount == 0) break;
	      // falls through
	    case 4:
	      setState(StageScreen.randomInt() % 2 == 0 ? 7 : 6);
	      if (Stage.tickCount == 0) break;
	      // falls through
	    case 6:
	      if (animTimer != 0) break;
	      i = angleToPlayer();
	      if (i > 90) {
	        angle = i + 90;
	        if (Stage.tickCount != 0) angle = i - 90; 
	      } else {
	        angle = i - 90;
	      } acceleration = restJ;
	      if (Stage.tickCount == 0) break;
	      // falls through
	    case 7:
	      if (animTimer == 0) {
	        angle = heading;
	        speed = 0;
	        acceleration = restJ;
	      }
	      break;
	    }
	}
	protected short[][][] getScript() {
		return null;
	}
	/**
	 * Compares heading with the direction to the player, normalised to 0..359. A difference under
	 * 3 counts as locked; otherwise heading turns 2 degrees the short way, so heading 90 with
	 * target 100 gives 350 and heading becomes 92. Passing -55 or 235 abandons the aim through
	 * state 4.
	 */
	private boolean aimAtPlayer() {
		int i = angleToPlayer();
	    int j = ((heading - i) % 360 + 360) % 360;
	    if (j < 3) { return true;
	    }if (j < 180) {
	      heading -= 2;
	      if (heading < -55) {
	        setState(4);
	      }
	      return false;
	    }
	    heading += 2;
	    if (heading > 235) {
	      setState(4);
	    }
	    return false;
	}
}
