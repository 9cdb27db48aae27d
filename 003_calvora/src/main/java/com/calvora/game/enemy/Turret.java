/*
 * An object built from sprite parts that carries one to four Spinner children. Its id picks a size
 * variant (id%64%4) and an orientation (id%64/4), which together index the size, part and
 * child-offset tables. Paint turns each part's rectangle into the bounding box for that
 * orientation. think zeroes velocity once every child is null or in state 5.
 */
package com.calvora.game.enemy;

import com.calvora.a.GameScene;
import com.calvora.utility.Painter;
import javax.microedition.lcdui.Graphics;

public class Turret extends GameObject {

	/**
	 * Art parts table. Each element is [w, h, srcX, srcY, offX, offY]
	 */
	private static final int[][][] partTable = { 
		{// 0(70px)
			{23,42,47,0,47,0}, 
			{20,58,27,0,27,4},
			{27,46,0,0,0,24}
		}, 
		{// 1(90px)
			{23,42,47,0,67,0},
			{20,58,27,0,47,4},
			{20,58,27,0,27,24},
			{27,46,0,0,0,44}
		}, 
		{// 2(110px)
			{23,42,47,0,87,0},
			{20,58,27,0,67,4},
			{20,58,27,0,47,24},
			{20,58,27,0,27,44},
			{27,46,0,0,0,64}
		}, 
		{// 3(130px)
			{23,42,47,0,107,0},
			{20,58,27,0,87,4},
			{20,58,27,0,67,24},
			{20,58,27,0,47,44},
			{20,58,27,0,27,64},
			{27,46,0,0,0,84}
		} 
	};
	// child offsets, indexed by orientation and variant
	static final private int[][][][] partOffsets = {
			{ //0
				{{4,-3}},
				{{-6,7},{14,-13}},
				{{4,-3},{24,-23},{-16,17}},
				{{-26,27},{-6,7},{14,-13},{34,-33}}
			},
			{ //1
				{{4,1}},
				{{-6,-9},{14,11}},
				{{4,1},{-16,-19},{24,21}},
				{{-26,-29},{-6,-9},{14,11},{34,31}}
			},
			{ //2
				{{0,1}},
				{{10,-9},{-10,11}},
				{{0,1},{-20,21},{20,-19}},
				{{30,-29},{10,-9},{-10,11},{-30,31}}
			},
			{ //3
				{{0,-3}},
				{{-10,-13},{10,7}},
				{{0,-3},{-20,-23},{20,17}},
				{{-30,-33},{-10,-13},{10,7},{30,27}}
			}
	 	};

	// sprite transform for each orientation
	private static final int[] drawModes = { 0, 5, 3, 6 };
	// size and velocity for each variant
	private static int[][] sizeTable = {
	//   w    h  vel
		{70, 70, 1928},
		{90, 90, 1928},	
		{110,110,1928},
		{130,130,1928}
	};
	
	
	/**
	 * Variant 0 to 3 selects the 70, 90, 110 or 130 pixel size and how many parts and children
	 * appear.
	 */
	private int variant;
	/**
	 * group2 is the orientation row for partOffsets, drawModes and paint's switch; only rows 0 to
	 * 3 exist, so id % 64 must stay below 16.
	 */
	private int group2;

	public Turret(int id, int xpos, int ypos, int delay) {
		super(id, 1, xpos, ypos, delay, 0, 0, 0, 0, 0, false, false, 0);

		variant = id % 64 % 4;
		group2 = id % 64 / 4;
		// Orientation 0 gives 135 degrees, 1 gives 225, 2 gives 315, and 3 wraps to 45.
		angle = (135 + group2 * 90) % 360;

		width = sizeTable[variant][0];
		height = sizeTable[variant][1];
		velocity = sizeTable[variant][2];

		// Variant v has v+1 child offsets, so variant 0 spawns one Spinner and variant 3 spawns
		// four.
		children = new GameObject[partOffsets[group2][variant].length];
		for (int i = 0; i < partOffsets[group2][variant].length; i++) {
			// spawn parts at position
			children[i] = new Spinner(320,
					xpos + partOffsets[group2][variant][i][0] * 100,
					ypos + partOffsets[group2][variant][i][1] * 100, 0, 500);
			children[i].parent = this;
			// The same table value times 100 sets both the spawn position and the stored offset,
			// so each child starts exactly at its offset from the turret.
			children[i].offsetX = partOffsets[group2][variant][i][0] * 100;
			children[i].offsetY = partOffsets[group2][variant][i][1] * 100;
		}
		setTrack(981465);
	}

	public int[][] getHitBoxes() {
		return null;
	}

	public void paint(Graphics g) {
		int offx = 0;
		int offy = 0;
		for (int i = 0; i < partTable[variant].length; i++) {
			// Each case maps the part's unrotated offset (entries 4 and 5) and size (entries 0 and
			// 1) into the rotated box; case 0 uses them as they are.
			switch (group2) {
			case 0:
				offx = partTable[variant][i][4];
				offy = partTable[variant][i][5];
				break;
			case 1:
				// Quarter turn: the part's y offset becomes its distance from the right edge, so
				// offx is width minus offY minus the part height, and offX becomes offy.
				offx = -partTable[variant][i][5] + width
						- partTable[variant][i][1];
				offy = partTable[variant][i][4];
				break;
			// Half turn: both offsets are measured from the opposite edges. For variant 0, part 0
			// {23,42,47,0,47,0} lands at offx 70-47-23 = 0 and offy 70-0-42 = 28.
			case 2:
				offx = -partTable[variant][i][4] + width
						- partTable[variant][i][0];
				offy = -partTable[variant][i][5] + height
						- partTable[variant][i][1];
				break;
			// Three-quarter turn: offY becomes the x offset, and offX is measured up from the
			// bottom edge using the part width.
			case 3:
				offx = partTable[variant][i][5];
				offy = -partTable[variant][i][4] + height
						- partTable[variant][i][0];
				break;
			}
			// drawModes holds 0, 5, 3 and 6, equal to MIDP's Sprite TRANS_NONE, TRANS_ROT90,
			// TRANS_ROT180 and TRANS_ROT270, in the order of the cases above. Subtracting half the
			// width and height centres the box on posX/posY.
			Painter.drawPart(g, GameScene.sheet, partTable[variant][i][2],
					partTable[variant][i][3], partTable[variant][i][0],
					partTable[variant][i][1], drawModes[group2],
					GameScene.toScreenX(posX) - width / 2 + offx, GameScene
							.toScreenY(posY)
							- height / 2 + offy);
		}
	}
	public void think() {
		// check children
		boolean done = true;
		// A null slot counts as finished, and a single child in any state other than 5 keeps the
		// turret moving.
		for (int index = 0; index < children.length; index++) {
			if (children[index] != null
					&& children[index].state != 5) {
				done = false;
				break;
			}
		}
		if (done) {
			velocity = 0; // stop once all parts are gone
		}
	}

	protected short[][][] loadScript() {
		return null;
	}
}
