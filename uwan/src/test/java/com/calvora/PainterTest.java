/*
 * Draws on off-screen images and reads pixels back to check ImageHelper: a frame table drawn
 * around a point, lookup of a table row by its id, and a number placed at the right end of a
 * field. The class-level setup creates a phone from the device description only, with no MIDlet.
 */
package com.calvora;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.calvora.host.Phone;
import com.calvora.utility.ImageHelper;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

public class PainterTest {
	@BeforeClass
	public static void phone() throws Exception {
		// null stands in the JAD path; no MIDlet is started, the tests only draw.
		Phone.create("uwan/device.xml", null);
	}

	static int pixel(Image image, int x, int y) {
		int[] rgb = new int[1];
		image.getRGB(rgb, 0, 1, x, y, 1, 1);
		// The mask drops the alpha byte so results compare with plain 0xRRGGBB colours.
		return rgb[0] & 0xffffff;
	}

	@Test
	public void aTableIsDrawnAroundItsMiddleAndItsPartsAreFoundById() throws Exception {
		// A sheet filled red, so any part cut from it paints red.
		Image sheet = Image.createImage(20, 20);
		Graphics paint = sheet.getGraphics();
		paint.setColor(0xff0000);
		paint.fillRect(0, 0, 20, 20);
		Image screen = Image.createImage(100, 100);
		// a 10x10 part at (0, 0) and a marker at (30, 20): the table is 34 wide and 24 high
		short[][] table = {{0, 0, 0, 10, 10, 0, 0, 0}, {-1, 0, 0, 4, 4, 0, 30, 20}};
		// Drawn around (50, 50): left edge 50 - 34/2 = 33 and top 50 - 24/2 = 38, so the part
		// covers x 33 to 42 and y 38 to 47; a new mutable image starts white, which the two pixels
		// just outside still read.
		ImageHelper.drawFrame(screen.getGraphics(), new Image[]{sheet}, table, 50, 50);
		assertEquals(0xff0000, pixel(screen, 33, 38));
		assertEquals(0xff0000, pixel(screen, 42, 47));
		assertEquals(0xffffff, pixel(screen, 43, 38));
		assertEquals(0xffffff, pixel(screen, 32, 38));
		assertArrayEquals(table[1], ImageHelper.findPart(table, -1));
		// The marker's centre: 30 + 4/2 = 32 and 20 + 4/2 = 22.
		assertEquals(32, ImageHelper.getPartX(ImageHelper.findPart(table, -1)));
		assertEquals(22, ImageHelper.getPartY(ImageHelper.findPart(table, -1)));
	}

	@Test
	public void aNumberEndsAtTheRightOfItsField() throws Exception {
		Image screen = Image.createImage(100, 30);
		Graphics g = screen.getGraphics();
		// A black ground, so any non-zero pixel afterwards was painted by drawNumber.
		g.setColor(0);
		g.fillRect(0, 0, 100, 30);
		ImageHelper.getInstance().drawNumber(g, 7, 8, 0, 0);
		// cell is one digit's width: 7 in a field of 8 from x 0 must light the eighth cell, x from
		// 7*cell up to 8*cell, and nothing left of 6*cell or from 8*cell on; with cell 6 that is x
		// 42 to 47.
		int cell = g.getFont().charWidth('0');
		boolean right = false;
		boolean left = false;
		for (int x = 0; x < 100; ++x) {
			for (int y = 0; y < 30; ++y) {
				boolean lit = pixel(screen, x, y) != 0;
				right |= lit && x >= 7 * cell && x < 8 * cell;
				left |= lit && (x < 6 * cell || x >= 8 * cell);
			}
		}
		assertTrue(right && !left);
	}
}
