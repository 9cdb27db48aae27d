/*
 * Drives a skier sprite through a tick-based state machine and draws it according to that state.
 * The constructor scales speed for the screen width and enters state 1. onStep then moves between
 * states 1, 2 and 3 until health drops below 450000. At that point checkFallen records the crash
 * point and hands control to the crash states 5 to 10. The helpers alignToCenter, decayVelocity
 * and applyDrag adjust speed or posX each step, and the flags crashed, finished and showFrames set
 * in onStep decide what paint draws.
 */
package com.calvora.sprite;

import com.calvora.config.Game;
import com.calvora.config.Settings;
import com.calvora.utility.MathUtil;
import javax.microedition.lcdui.Graphics;

/**
 * Works directly on base-class fields such as speed, posX, posY, health, stateTicks, nextState and
 * cooldown, so every method here shares that state with AnimatedSprite.
 */
public class Skier extends AnimatedSprite
{
	/**
	 * Subtracted from the vertical offset of most spriteSpecs rows on narrow screens; for example,
	 * -1100 becomes -4100 on a screen narrower than 176 and at most 128 high, and -3100 if it is
	 * taller.
	 */
	final static private int heightBase = Settings.width < 176 ? (Settings.height <= 128 ? 3000 : 2000) : 0;
	
	/**
	 * Pulls specs 15 and 16 inward on narrow screens: their x offsets of ±3500 become ±2800, and
	 * their y offset of 2200 becomes 1900.
	 */
	final static private int offsetX = Settings.width < 176 ? 700 : 0;
	final static private int offsetY = Settings.width < 176 ? 300 : 0;

public Skier(int cooldownIn, int x, int y)
{
	// Hands pathMid, spriteSpecs and poseTableA to the base class; after a crash, onStep replaces
	// hitboxes with pathFlat and spriteFrames with poseTableB.
	super(cooldownIn, 2, 200000, x, y, 90, 200, 110, 57, 90, 167, 120, 630000, pathMid, spriteSpecs, poseTableA,
	true, false);
	// Integer scaling truncates, so a speed of 50 becomes 55 here, or 40 on narrow screens; the
	// 240-wide case never also takes the narrow-screen branch, and every path ends in state 1.
	if (Settings.width == 240)
	{
		this.speed = speed * 110 / 100;	
		if (!Spinner.paused)
		{
			this.setNextState(1);
			return;
		}
	}
	if (Settings.width < 176)
		this.speed = speed * 80 / 100;

	this.setNextState(1);
}

/**
 * Point where the crash began; crashY then grows by 30 per step in state 5, and the loose ski and
 * the effects are drawn there.
 */
private int crashX;
private int crashY;

@Override
public void paint(Graphics g)
{
	// Read once so the whole paint pass uses the same value.
	final boolean b = Spinner.paused;
	// The frame argument is cooldown / 3, so the image changes only every three cooldown units;
	// for example, a cooldown of 7 gives frame 2.
	if (!crashed)
	{
		// draw sprite
		Game.drawFrame(g, Game.skierSprite, posX, posY, 3, 0, cooldown / 3, 66, 46);
		Game.drawFrame(g, Game.skiSprite, posX, posY, 3, 0, cooldown / 3, 110, 57);
		if (!b) return;
	}
	// Set once the crash animation reaches activeFrames; the body is then drawn as separate parts
	// from partsSprite at a fixed offset of -4900, -3200 from posX and posY.
	if (showFrames)
	{
		for (int i = 0; i < frameRectsB.length; i++)
		{
			Game.drawRegion(g, Game.partsSprite, posX - 4900, posY - 3200, frameRectsB[i][0], frameRectsB[i][1], 
					frameRectsB[i][2], frameRectsB[i][3], frameRectsB[i][4], frameRectsB[i][5]);
			if (b) break;
		}		
	}
	// the body is skipped when the parts loop stopped early
	if (!showFrames || !b)
		Game.drawFrame(g, Game.skierSprite, posX, posY, 3, 0, cooldown / 3, 66, 46);
	// Until finished is set, the loose ski is drawn at the crash point with frame 0, so it slides
	// as crashY grows.
	if (!finished)
	{
		Game.drawFrame(g, Game.skiSprite, crashX, crashY, 3, 0, 0, 110, 57);
	}
	// Effects are drawn only while the crash state itself is running.
	if (nextState == 5)
		drawEffects(g, crashX, crashY);
}

@Override
public void onStep()
{
	// Read once so every fall-through check in this step agrees.
	final boolean b = Spinner.paused;
	// each state may run on into the next one when the flag is set
	switch (nextState)
	{
		// Speed drops by 2 per step; starting from 7 it goes 5, 3, 1, then -1, which is clamped to
		// 0 and moves the skier into state 2 on the fourth step.
		case 1 :
			speed -= 2;
			if (speed <= 0)
			{
				speed = 0;
				setNextState(2);
				angle = 0;
				if (!b) return;
			}
			else
				return;
		case 2 :
			// Health is checked only at the top of states 2 and 3, so a crash can begin only from
			// those two states.
			if (checkFallen())
				return;
			applyDrag(10);
			if (stateTicks == 0)
			{
				// The parity of the random value picks between specs 15 and 16, whose x offsets
				// are mirror images; when paused, both are locked.
				if (MathUtil.abs(Game.randomValue) % 2 == 0)
				{
					tryLockFrame(15);
					if (!b) return;
				}
				tryLockFrame(16);
				if (!b) return;
			}
			// The skier stays in state 2 until stateTicks passes 60.
			if (stateTicks <= 60)
				return;
			this.setNextState(3);
			if (!b) return;
		case 3 :
			if (checkFallen())
				return;
			// While speed is still non-zero, stateTicks is set to -1, which matches none of the
			// timed checks below, so the frame locks wait until the skier has stopped.
			if (!decayVelocity())
			{
				stateTicks = -1;
				if (!b) return;
			}
			
			// Specs 22 and 23 differ only in their angle lists, offset by 15, so alternating them
			// every 10 ticks shifts the pattern back and forth.
			if (stateTicks == 0)
			{
				tryLockFrame(22);
				if (!b) return;
			}
			if (stateTicks == 10)
			{
				tryLockFrame(23);
				if (!b) return;
			}

			if (stateTicks == 20)
			{
				tryLockFrame(22);
				if (!b) return;
			}

			if (stateTicks == 30)
			{
				tryLockFrame(23);
				if (!b) return;
			}
			// At 120 ticks the skier returns to state 2, so states 2 and 3 alternate until
			// checkFallen fires.
			if (stateTicks < 120)
				return;
			this.setNextState(2);
			if (!b) return;
		case 5 :
			// Crash sequence; elapsedTicks counts its steps and is cleared when it ends.
			applyDrag(10);
			this.elapsedTicks++;
			if (stateTicks == 0)
			{
				// On entry, hitboxes switch to the flat point list and the draw size becomes 66 by
				// 46, the same size paint uses for the skier body.
				hitboxes = pathFlat;
				drawWidth = 66;
				drawHeight = 46;
				if (!b)
					return;
			}

			// The loose ski moves by 30 units per step until activeFrames is reached.
			if (stateTicks < activeFrames)
			{
				crashY += 30;
				if (!b)
					return;
			}
			// At activeFrames, the loose ski stops being drawn and paint starts drawing the
			// separate body parts.
			if (stateTicks == activeFrames)
			{
				finished = true;
				showFrames = true;
				if (!b)
					return;
			}

			// At lifeFrames, the skier moves to state 6 with poseTableB and new windows of 109 and
			// 139 that apply to the later states.
			if (stateTicks != lifeFrames)
				return;
			this.setNextState(6);
			elapsedTicks = 0;
			spriteFrames = poseTableB;
			activeFrames = 109;
			lifeFrames = 139;	
			if (!b) return;
		case 6 :
			// Until posX is within 30 of the center, stateTicks is held at -1, so the locks below
			// wait for alignment.
			if (!alignToCenter())
			{
				stateTicks = -1;
				if (!b) return;
			}
			if (stateTicks == 0)
			{
				// Specs 0 to 5 form three left and right pairs at ±3000 whose angle lists are
				// offset by 0, +5 and -5.
				tryLockFrame(0);
				tryLockFrame(1);
				tryLockFrame(2);
				tryLockFrame(3);
				tryLockFrame(4);
				tryLockFrame(5);
				speed = 0;
				if (!b) return;
			}

			// After 200 ticks, state 9 takes over.
			if (stateTicks <= 200)
				return;
			this.setNextState(9);
			if (!b) return;
		case 7 :
			applyDrag(10);
			if (stateTicks == 0)
			{
				// Specs 8 and 9 have angle lists offset by 18, half of the 36 step used by specs 6
				// and 7, so switching between the pairs every 30 ticks fills the gaps.
				tryLockFrame(6);
				tryLockFrame(7);
				speed = 0;
				if (!b) return;
			}

			if (stateTicks == 30)
			{
				tryLockFrame(8);
				tryLockFrame(9);
				if (!b) return;
			}
			if (stateTicks == 60)
			{
				tryLockFrame(6);
				tryLockFrame(7);
				if (!b) return;
			}

			// Only the exact tick 120 moves on to state 10.
			if (stateTicks != 120)
				return;
			this.setNextState(10);
			if (!b) return;
		case 10 :
			applyDrag(10);	
			if (stateTicks == 0)
			{
				// The first volley aims from the left point (-3000, -1100) and the one at tick 50
				// from the mirrored right point, the same x offsets used by specs 24 to 27.
				frameIndex = angleToPlayerFrom(-3000, -1100);
				speed = 0;
				tryLockFrame(24);
				if (!b) return;
			}

			if (stateTicks == 6)
			{
				tryLockFrame(25);
				if (!b) return;
			}

			if (stateTicks == 50)
			{
				frameIndex = angleToPlayerFrom(3000, -1100);
				tryLockFrame(26);
				if (!b) return;
			}

			if (stateTicks == 56)
			{
				tryLockFrame(27);
				if (!b) return;
			}

			if (stateTicks < 120)
				return;
			// Returning to state 6 closes the loop 6, 9, 7, 10, 6 that repeats after a crash.
			this.setNextState(6);
			if (!b) return;
		case 8 :
			// Stronger drag of 15; specs 10 to 14 are locked 20 ticks apart and differ only in
			// their last two values.
			applyDrag(15);
			if (stateTicks == 0)
			{
				tryLockFrame(10);
				if (!b) return;
			}

			if (stateTicks == 20)
			{
				tryLockFrame(11);
				if (!b) return;
			}
			if (stateTicks == 40)
			{
				tryLockFrame(12);
				if (!b) return;
			}
			if (stateTicks == 60)
			{
				tryLockFrame(13);
				if (!b) return;
			}
			if (stateTicks == 80)
			{
				tryLockFrame(14);
				if (!b) return;
			}

			if (stateTicks <= 160)
				return;
			this.setNextState(10);
			if (!b) return;
		case 9 :
			// Timeline at ticks 0, 5, 15 and 28; specs 20 and 21 are a mirrored pair at ±1200.
			if (stateTicks == 0)
			{
				tryLockFrame(17);
				speed = 0;
				if (!b) return;
			}

			if (stateTicks == 5)
			{
				tryLockFrame(18);
				if (!b) return;
			}

			if (stateTicks == 15)
			{
				tryLockFrame(19);
				if (!b) return;
			}

			if (stateTicks == 28)
			{
				tryLockFrame(20);
				tryLockFrame(21);
				if (!b) return;
			}

			// Last case, so this is the only path that ends with break instead of falling into
			// another state.
			if (stateTicks > 120)
				this.setNextState(7);
			break;
	}
}

private boolean crashed = false;
private boolean finished = false;

private boolean checkFallen()
{
	// Health must fall below 450000; for example, 449999 starts the crash on that step and 450000
	// does not.
	if (health < 450000)
	{
		setNextState(5);
		crashed = true;
		crashX = posX;
		crashY = posY;
		reset();
		return true;
	}
	return false;
}

/**
 * @return if aligned
 */
private boolean alignToCenter()
{
	speed = 0;
	// Positions are in hundredths, so on a 176-wide scaled screen the center is 8800; a posX of
	// 9000 moves to 8970 on the next step, and anything from 8770 to 8830 counts as aligned.
	if (posX > (Settings.scaledWidth / 2) * 100 + 30)
	{
		posX -= 30;
		return false;
	}
	if (posX < (Settings.scaledWidth / 2) * 100 - 30)
	{
		posX += 30;
		return false;
	}
	return true;
}

/**
 * @return if speed dropped to zero
 */
private boolean decayVelocity()
{
	// Moves speed one unit toward zero; from 3 the calls return false, false, then true once speed
	// is 1 and is cleared to 0.
	if (speed > 1)
	{
		speed--;
		return false;
	}
	if (speed < -1)
	{
		speed++;
		return false;
	}
	speed = 0;
	return true;
}

private void applyDrag(int w_half_delta)
{
	final boolean b = Spinner.paused;
	// The band scales with screen width; 10 at width 240 gives 2400 / 176 = 13 after integer
	// division.
	w_half_delta = w_half_delta * Settings.width / 176;
	// While turning, speed rises until posX passes center plus the band; for example, with scaled
	// width 176 and a band of 10 the limit is (88 + 10) * 100 = 9800.
	if (turning)
	{
		if (this.speed < 0)
		{
			this.speed+=4;
			if (b)
			{
				this.speed+=1;
			}
		} else
		{
			this.speed+=1;
		}
		if (posX <= (Settings.scaledWidth / 2 + w_half_delta) * 100)
			return;
		turning = false;
		if (!b) return;
	}
	// Otherwise speed falls, by 4 while positive and by 1 once it is zero or negative, until posX
	// drops below center minus the band (7800 in the same example), which sets turning again.
	if (this.speed > 0)
	{
		this.speed-=4;
		if (b)
		{
			this.speed-=1;
		}
	} else
	{
		this.speed-=1;
	}
	if (posX < (Settings.scaledWidth / 2 - w_half_delta)* 100)
	{
		turning = true;
	}
}


/**
 * Set when the crash animation reaches activeFrames; it makes paint draw the separate body parts.
 */
private boolean showFrames = false;
/**
 * Direction flag for applyDrag; it persists between steps so speed keeps swinging between the two
 * bounds.
 */
private boolean turning = false;

/**
 * Point list in the same pair form as pathMid and pathFlat.
 */
static private final int[][] pathUp = {
	{ -1, -17}, { -22, -24}, { -25, -33}, { -50, -33},
	{ -52, -27}, { -69, -12}, { -70, -1}, { -62, 7},
	{ -25, 9}, { -4, 35}, {6, 35}, {23, 10}, {61, 8},
	{69, 0}, {69, -10}, {54, -26}, {50, -32}, {24, -33},
	{21, -24}};

/**
 * Passed to the base class in the constructor.
 */
static private final int[][] pathMid = {
	{ -1, -17}, { -25, -28}, { -39, -26}, { -55, -9},
	{ -55, 0}, { -42, 6}, { -18, 7}, {0, 28}, {21, 6},
	{48, 5}, {53, 0}, {53, -8}, {34, -27}, {24, -28},};

static private final int[][] pathDown = {
	{ -1, -17}, { -19, -20}, { -24, -28}, { -32, -29},
	{ -40, -15}, { -40, -5}, { -6, 17}, {0, 28}, {7, 16},
	{39, -4}, {40, -17}, {32, -28}, {25, -27}, {20, -22},};

/**
 * Assigned to hitboxes on the first step of the crash state.
 */
static private final int[][] pathFlat = {
	{ -1, -10}, { -22, -22}, { -32, -14}, { -32, -4},
	{ -17, 10}, { -7, 12}, {1, 23}, {11, 11}, {18, 9},
	{32, -4}, {32, -13}, {22, -22}
};

/**
 * Rows are numbered 0 to 27, the same range as the tryLockFrame arguments in onStep. Each row
 * holds a parameter list that starts with x and y offsets, followed by a list of angle-like
 * values; most rows have a mirrored partner with the opposite x offset.
 */
static private final int[][][] spriteSpecs = {
		//0
		{{3000, -1100 - heightBase, 0, 370, 0, 0, 13, 12, 0},
		{30, 150, 270}},
		//1
		{{3000, -1100 - heightBase, 10, 370, 0, 0, 13, 12, 0},
		{35, 155, 275}},
		//2
		{{3000, -1100 - heightBase, -10, 370, 0, 0, 13, 12, 0},
		{25, 145, 265}},
		//3
		{{-3000, -1100 - heightBase, 0, 370, 0, 0, 13, 12, 0},
		{30, 150, 270}},
		//4
		{{-3000, -1100 - heightBase, 10, 370, 0, 0, 13, 12, 0},
		{35, 155, 275}},
		//5
		{{-3000, -1100 - heightBase, -10, 370, 0, 0, 13, 12, 0},
		{25, 145, 265}},
		//6
		{{3000, -1100 - heightBase, 0, 500, 1, 0, 4, 4, 1},
		{0, 36, 72, 108, 144, 180, 216, 252, 288, 324}},
		//7
		{{-3000, -1100 - heightBase, 0, 500, 1, 0, 4, 4, 1},
		{0, 36, 72, 108, 144, 180, 216, 252, 288, 324}},
		//8
		{{3000, -1100 - heightBase, 0, 500, 1, 0, 4, 4, 1},
		{18, 54, 90, 126, 162, 198, 234, 270, 306, 342}},
		//9
		{{-3000, -1100 - heightBase, 0, 500, 1, 0, 4, 4, 1},
		{18, 54, 90, 126, 162, 198, 234, 270, 306, 342}},
		//10
		{{0, -1000 - heightBase, 30, 210, 0, 1, 1, 1, 1, 300, 150},
		{0, 30, 60, 90, 120, 150, 180, 210, 240, 270, 300, 330}},
		//11
		{{0, -1000 - heightBase, 30, 210, 0, 1, 1, 1, 1, -300, 150},
		{0, 30, 60, 90, 120, 150, 180, 210, 240, 270, 300, 330}},
		//12
		{{0, -1000 - heightBase, 30, 210, 0, 1, 1, 1, 1, 100, 350},
		{0, 30, 60, 90, 120, 150, 180, 210, 240, 270, 300, 330}},
		//13
		{{0, -1000 - heightBase, 30, 210, 0, 1, 1, 1, 1, -100, 350},
		{0, 30, 60, 90, 120, 150, 180, 210, 240, 270, 300, 330}},
		//14
		{{0, -1000 - heightBase, 30, 210, 0, 1, 1, 1, 1, 0, 350},
		{0, 30, 60, 90, 120, 150, 180, 210, 240, 270, 300, 330}},
		//15
		{{3500 - offsetX, 2200 - offsetY, 0, 100, 1, 0, 3, 10, 0, 0, 600},
		{0, 60, 120, 180}},
		//16
		{{-(3500 - offsetX), 2200 - offsetY, 0, 100, 1, 0, 3, 10, 0, 0, 600},
		{0, 60, 120, 180}},
		//17
		{{0, -1000 - heightBase, 0, 300, 0, 0, 1, 1, 0, 0, 450},
		{0, 30, 60, 90, 120, 150, 180, 210, 240, 270, 300, 330}},
		//18
		{{0, -1000 - heightBase, 0, 350, 0, 0, 1, 1, 0, 0, 550},
		{0, 30, 60, 90, 120, 150, 180, 210, 240, 270, 300, 330}},
		//19
		{{0, -1000 - heightBase, 0, 400, 0, 0, 1, 1, 0, 0, 650},
		{0, 30, 60, 90, 120, 150, 180, 210, 240, 270, 300, 330}},
		//20
		{{1200, 2000 - heightBase, 0, 600, 0, 0, 2, 6, 0, 0, 0},
		{87, 90, 93}},
		//21
		{{-1200, 2000 - heightBase, 0, 600, 0, 0, 2, 6, 0, 0, 0},
		{87, 90, 93}},
		//22
		{{0, -1000 - heightBase, 30, 600, 0, 1, 1, 1, 1},
		{0, 30, 60, 90, 120, 150, 180, 210, 240, 270, 300, 330}},
		//23
		{{0, -1000 - heightBase, 30, 600, 0, 1, 1, 1, 1},
		{15, 45, 75, 105, 135, 165, 195, 225, 255, 285, 315, 345}},
		//24
		{{-3000, -1100 - heightBase, 0, 500, 0, 0, 12, 3, 1},
		{30, 0, -30}},
		//25
		{{-3000, -1100 - heightBase, 0, 500, 0, 0, 12, 2, 1},
		{15, -15}},
		//26
		{{3000, -1100 - heightBase, 0, 500, 0, 0, 12, 3, 1},
		{30, 0, -30}},
		//27
		{{3000, -1100 - heightBase, 0, 500, 0, 0, 12, 2, 1},
		{15, -15}},
};

/**
 * Same six-value layout as frameRectsB, with larger values.
 */
static private final int[][] frameRectsA = {
	{0, 0, 28, 20, 3, 0},
	{0, 20, 21, 15, 0, 24},
	{7, 32, 20, 28, 6, 35},
	{28, 0, 28, 20, 95, 0},
	{35, 20, 21, 15, 104, 24},
	{29, 32, 20, 28, 100, 35},
};

/**
 * Each row supplies the six values paint passes to Game.drawRegion after the anchor point.
 */
static private final int[][] frameRectsB = {
	{0, 0, 21, 16, 2, 0},
	{0, 16, 16, 12, 0, 19},
	{6, 25, 15, 20, 4, 29},
	{21, 0, 21, 16, 75, 0},
	{26, 16, 16, 12, 82, 19},
	{21, 25, 15, 20, 79, 29},
};

/**
 * Given to the base class at construction; each non-empty slot holds five-value rows, and in this
 * table every row ending in 2 has zeros in its middle pair.
 */
static private final int[][][] poseTableA = {
	// Frame 0
	{{-32, -8, 0, 0, 2}},
	{},
	{},
	{},
	{},
	{},
	// Frame 6
	{{33, -3, 0, 0, 2}},
	{},
	{},
	{},
	{},
	{},
	// Frame 12
	{{-15, 2, 0, 0, 2}},
	{},
	{},
	{},
	{},
	{},
	{},
	// Frame 19
	{{31, -33, 314, 300, 0}, {36, -15, 338, 300, 0},
		{13, -11, 320, 300, 0}, {26, -23, 0, 0, 2}},
	{},
	{},
	{},
	{},
	{},
	// Frame 25
	{{-39, -15, 0, 0, 2}},
	{},
	{},
	{},
	{},
	{},
	// Frame 31
	{{8, 9, 0, 0, 2}},
	{},
	{},
	{},
	{},
	{},
	// Frame 37
	{{48, -13, 0, 0, 2}},
	{},
	{},
	{},
	{},
	{},
	// Frame 43
	{{-27, -8, 197, 300, 0}, {-37, 9, 167, 300, 0},
		{-12, 7, 150, 300, 0}, {-22, 2, 0, 0, 2}},
	{},
	{},
	{},
	{},
	{},
	{},
	// Frame 50
	{{18, -11, 0, 0, 2}},
	{},
	{},
	{},
	{},
	{},
	// Frame 56
	{{-42, -13, 0, 0, 2}},
	{},
	{},
	{},
	{},
	{},
	// Frame 62
	{{-7, 7, 0, 0, 2}},
	{},
	{},
	{},
	{},
	{},
	// Frame 68
	{{36, -30, 321, 300, 0}, {53, -11, 349, 300, 0},
		{31, -13, 338, 300, 0}, {43, -18, 0, 0, 2}},
	{},
	{},
	{},
	{},
	{},
	// Frame 74
	{{-19, -15, 0, 0, 2}},
	{},
	{},
	{},
	{},
	{},
	// Frame 80
	{{21, -3, 352, 300, 0}, {-2, 9, 103, 300, 0},
		{18, 17, 44, 300, 0}, {16, 7, 0, 0, 2}},
	{},
	{},
	{},
	{},
	{},
	// Frame 86
	{{-50, -18, 200, 300, 0}, {-59, -1, 181, 300, 0},
		{-35, 2, 177, 300, 0}, {-47, -6, 0, 0, 2}},
	{},
	{},
	{},
	{},
	{},
	// Frame 92
	{{21, -33, 303, 300, 0}, {36, -25, 326, 300, 0},
		{13, -16, 310, 300, 0}, {23, -25, 0, 0, 2}},
	{},
	{},
	{},
	{},
	{},
	// Frame 98
	{{-39, 2, 178, 300, 0}, {-19, 9, 155, 300, 0},
		{-21, -13, 212, 300, 0}, {-24, -5, 0, 0, 2}},
	{},
	{},
	{},
	{},
	{},
	// Frame 104
	{{41, -1, 359, 300, 0}, {23, 17, 37, 300, 0},
		{16, -5, 343, 300, 0}, {30, 4, 0, 0, 2}},
	{},
	{},
	{},
	{},
	{},
	// Frame 110
	{{-64, -20, 198, 300, 0}, {-49, -35, 216, 300, 0},
		{-42, -8, 191, 300, 0}, {-44, -20, 0, 0, 2}},
	{},
	{},
	{},
	{},
	{},
	// Frame 116
	{{-16, 12, 144, 300, 0}, {9, 27, 72, 300, 0},
		{9, 0, 0, 300, 0}, {1, 10, 0, 0, 2},
		{36, -35, 316, 300, 0}, {58, -13, 348, 300, 0},
		{34, -3, 355, 300, 0}, {43, -20, 0, 0, 2},
		{-24, -18, 217, 300, 0}, {-49, -1, 182, 300, 0},
		{-19, 7, 160, 300, 0}, {-25, 0, 0, 0, 2}},
	{},
	{},
	{},
	{},
	{},
	{},
	{},
	{},
	{},
	{},
	{},
	{},
	{},
	{},
	{},
	{},
	{},
	// Frame 134
	{{28, 14, 27, 300, 0}, {9, -6, 327, 300, 0},
		{41, -13, 343, 300, 0}, {28, 0, 0, 0, 2}},
	{},
	{},
	{},
	{},
	{},
	// Frame 140
	{{-54, -25, 205, 300, 0}, {-34, -16, 206, 300, 0},
		{-59, 0, 180, 300, 0}, {-52, -10, 0, 0, 2}},
	{},
	{},
	{},
	{},
	{},
	// Frame 146
	{{51, -8, 0, 0, 2}},

};

/**
 * Assigned to spriteFrames when the crash state ends, together with activeFrames 109 and
 * lifeFrames 139.
 */
static private final int[][][] poseTableB = {
	// Frame 0
	{{-14, 1, 0, 0, 2}},
	{},
	{},
	{},
	{},
	{},
	// Frame 6
	{{11, 6, 0, 0, 2}},
	{{-19, -12, 0, 0, 2}},
	{},
	{{-4, 12, 0, 0, 2}},
	{},
	{},
	// Frame 12
	{{-32, -14, 204, 300, 0}, {-50, -2, 183, 300, 0},
		{-47, 13, 165, 300, 0}, {-32, 28, 139, 300, 0},
		{-15, 16, 134, 300, 0}, {-7, -6, 221, 300, 0},
		{-25, -4, 0, 0, 2}, {-39, 3, 0, 0, 2}, {-30, 16, 0, 0, 2},
		{-15, 4, 0, 0, 2}},
	{},
	{},
	{},
	// Frame 16
	{{1, -5, 0, 0, 2}},
	{},
	{},
	{{15, 4, 0, 0, 2}},
	{},
	{},
	{},
	{},
	// Frame 24
	{{-2, -6, 252, 300, 0}, {-12, 9, 144, 300, 0},
		{0, 28, 90, 300, 0}, {23, 24, 47, 300, 0},
		{30, 11, 21, 300, 0}, {21, -9, 337, 300, 0},
		{18, 8, 0, 0, 2}, {1, 11, 0, 0, 2}, {13, 24, 0, 0, 2},
		{11, -2, 0, 0, 2}},
	// Frame 25
	{{28, -21, 0, 0, 2}},
	{},
	{},
	{{-17, 10, 0, 0, 2}},
	{},
	{},
	// Frame 31
	{{-22, -5, 0, 0, 2}},
	{},
	{},
	{},
	{},
	// Frame 36
	{{-24, -39, 239, 300, 0}, {-44, -29, 214, 300, 0},
		{-47, -9, 191, 300, 0}, {-32, 9, 165, 300, 0},
		{-10, -4, 202, 300, 0}, {-5, -29, 261, 300, 0},
		{-14, -19, 0, 0, 2}, {-22, -29, 0, 0, 2},
		{-37, -19, 0, 0, 2}, {-27, -7, 0, 0, 2}},
	{},
	{},
	{},
	{},
	{},
	// Frame 42
	{{-16, -8, 0, 0, 2}},
	{},
	{},
	{{6, 1, 0, 0, 2}},
	{},
	{},
	// Frame 48
	{{16, -5, 0, 0, 2}},
	{},
	{},
	{},
	// Frame 52
	{{33, -29, 319, 300, 0}, {3, -21, 279, 300, 0},
		{-5, -2, 202, 300, 0}, {16, 18, 49, 300, 0},
		{38, 4, 7, 300, 0}, {43, -16, 340, 300, 0},
		{31, -14, 0, 0, 2}, {28, 1, 0, 0, 2}, {10, -4, 0, 0, 2},
		{15, -19, 0, 0, 2}},
	{},
	{},
	// Frame 55
	{{-24, -15, 0, 0, 2}},
	{},
	{},
	{{-27, -6, 0, 0, 2}},
	{},
	{},
	{},
	{},
	{},
	// Frame 64
	{{-17, -29, 240, 300, 0}, {-44, -17, 202, 300, 0},
		{-44, 6, 173, 300, 0}, {-25, 21, 140, 300, 0},
		{-2, 9, 103, 300, 0}, {0, -14, 270, 300, 0},
		{-14, -16, 0, 0, 2}, {-29, -9, 0, 0, 2}, {-22, 6, 0, 0, 2},
		{-10, -1, 0, 0, 2}},
	{},
	{},
	{},
	{},
	{},
	{},
	{},
	// Frame 72
	{{6, -5, 0, 0, 2}},
	{},
	{},
	{{18, 0, 0, 0, 2}},
	{},
	{},
	{},
	{},
	// Frame 80
	{{23, -21, 318, 400, 2}, {38, -19, 334, 450, 2},
		{38, -7, 350, 400, 2}, {18, -9, 334, 300, 2},
		{28, -34, 310, 620, 2}, {43, -29, 327, 600, 2},
		{53, -16, 344, 560, 2}, {-17, -56, 254, 1500, 0},
		{-29, -39, 234, 1300, 0}, {-29, -19, 214, 900, 0},
		{-24, 1, 178, 800, 0}, {-12, 18, 124, 900, 0},
		{10, 33, 74, 1300, 0}, {31, 39, 52, 1500, 0},
		{40, 21, 28, 1300, 0}, {40, -1, 359, 900, 0},
		{33, -24, 324, 800, 0}, {21, -44, 296, 800, 0},
		{3, -56, 274, 900, 0}, {-2, 26, 95, 900, 0}},
	// Frame 81
	{{-17, -17, 0, 0, 2}},
	{},
	{},
	{},
	{},
	{},
	// Frame 87
	{{-10, 10, 0, 0, 2}},
	{},
	{{-32, -26, 0, 0, 2}},
	{},
	// Frame 91
	{{-19, -9, 206, 300, 2}, {-22, -19, 221, 400, 2},
		{-34, -9, 195, 420, 2}, {-34, -34, 226, 600, 2},
		{-49, -24, 207, 580, 2}, {-22, -36, 239, 540, 2},
		{-44, -8, 195, 520, 2}, {16, -44, 290, 1500, 0},
		{23, -31, 307, 1300, 0}, {25, -12, 335, 1000, 0},
		{18, 6, 19, 900, 0}, {6, 21, 75, 900, 0},
		{-7, 31, 103, 1100, 0}, {-32, 36, 132, 1500, 0},
		{-39, 19, 155, 1400, 0}, {-37, -1, 182, 1100, 0},
		{-32, -19, 211, 900, 0}, {-20, -34, 240, 1000, 0},
		{-2, -44, 268, 1200, 0}, {-17, 33, 118, 1300, 0},
		{23, -6, 346, 1000, 0}, {11, 13, 50, 900, 0}},
	{},
	{{16, -14, 0, 0, 2}},
	{},
	{{1, -1, 0, 0, 2}},
	{},
	{},
	{},
	{},
	{},
	// Frame 101
	{{28, -16, 0, 0, 2}},
	// Frame 102
	{{1, -31, 272, 1500, 1}, {-19, -24, 232, 1300, 1},
		{-34, -14, 203, 1100, 1}, {-44, -2, 183, 1000, 1},
		{-37, 14, 160, 1100, 1}, {-17, 24, 126, 1300, 1},
		{1, 36, 89, 1500, 1}, {20, 23, 42, 1300, 1},
		{35, 11, 18, 1100, 1}, {45, -4, 355, 1000, 1},
		{36, -21, 330, 1100, 1}, {16, -29, 299, 1300, 1}},
	// Frame 103
	{{18, -6, 342, 300, 2}, {8, 13, 59, 300, 2},
		{-12, -16, 234, 300, 2}, {-12, 8, 147, 300, 2},
		{-29, -4, 188, 300, 2}, {33, -1, 359, 300, 2},
		{8, -29, 286, 300, 2}},
	{},
	{},
	// Frame 106
	{{23, -16, 0, 0, 2}, {26, -1, 0, 0, 2}, {8, 13, 0, 0, 2},
		{-29, 4, 0, 0, 2}, {-10, -26, 0, 0, 2},
		{-12, -2, 0, 0, 2}, {53, -12, 348, 300, 2},
		{-64, 1, 180, 300, 2}, {26, 29, 49, 300, 2},
		{23, -49, 296, 300, 2}, {-2, -51, 268, 2000, 0},
		{-22, -44, 244, 2000, 0}, {-37, -34, 223, 2000, 0},
		{-49, -19, 202, 2000, 0}, {-54, 1, 179, 2000, 0},
		{-45, 16, 161, 2000, 0}, {-32, 31, 136, 2000, 0},
		{-17, 41, 113, 2000, 0}, {0, 46, 90, 2000, 0},
		{20, 36, 61, 2000, 0}, {38, 21, 29, 2000, 0},
		{48, 4, 5, 2000, 0}, {51, -11, 348, 2000, 0},
		{31, -44, 306, 2000, 0}, {43, -34, 322, 2000, 0},
		{16, -48, 287, 2000, 0}},
	// Frame 107
	{},
	{{-34, -41, 231, 300, 2}},
	{{80, -19, 347, 300, 2}, {-105, 9, 176, 300, 2},
		{48, 51, 47, 300, 2}, {40, -62, 303, 300, 2}},
	{},
	// Frame 111
	{{-64, -71, 228, 300, 2}, {-17, 23, 127, 300, 2}},
	{{118, -19, 351, 300, 2}, {-150, 28, 170, 300, 2},
		{63, 78, 52, 300, 2}, {58, -71, 310, 300, 2}},
	{},
	// Frame 114
	{{-107, -91, 221, 300, 2}, {-54, 51, 137, 300, 2}},
	{{156, -6, 358, 300, 2}, {71, 118, 59, 300, 2},
		{83, -81, 316, 300, 2}},
	{},

	// Frame 117
	{{-164, -99, 212, 300, 2}, {-102, 94, 138, 300, 2}},
	{{196, 23, 7, 300, 2}},
};

}
