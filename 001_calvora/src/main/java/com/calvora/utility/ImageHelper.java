package com.calvora.utility;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The painter: images, regions, part tables and texts. A part table (from .ung data, or one frame
 * of an Animation from .uif data) holds rows of eight shorts: image index into the Image array
 * (negative ids mark positions that are not drawn), source x, source y, width, height, MIDP
 * transform, x and y. A table is drawn with the middle of its bounding box on the given point.
 * Texts are kept as glyph tables filled by Device.loadLanguage; a glyph is the character code and
 * is drawn with the phone's font.
 */
public class ImageHelper {
   public static int guard;
   /**
    * The language files are "/" + code + ".lang.dat".
    */
   public static String[] languageCodes = new String[]{"en"};
   private static ImageHelper instance;
   public byte language;
   public int[][] headerGlyphs = new int[languageCodes.length][];
   public int[][][] textGlyphs = new int[languageCodes.length][][];
   public int[][][] infoGlyphs = new int[languageCodes.length][][];

   private ImageHelper() {
   }

   public static ImageHelper getInstance() {
      if (instance == null) {
         instance = new ImageHelper();
      }

      return instance;
   }

   public int glyphIndex(char c) {
      return c;
   }

   /**
    * A copy of the image whose opaque pixels get the given opacity in percent. The only caller
    * passes false for both flags, and they change nothing here.
    */
   public static Image applyAlpha(Image image, int percent, boolean flagA, boolean flagB) {
      if (image == null) {
         return null;
      }

      int[] pixels = new int[image.getWidth() * image.getHeight()];
      image.getRGB(pixels, 0, image.getWidth(), 0, 0, image.getWidth(), image.getHeight());
      for (int i = 0; i < pixels.length; ++i) {
         int alpha = (pixels[i] >>> 24) * percent / 100;
         pixels[i] = alpha << 24 | pixels[i] & 0xffffff;
      }

      return Image.createRGBImage(pixels, image.getWidth(), image.getHeight(), true);
   }

   /**
    * A null image draws nothing.
    */
   public static void drawImage(Graphics g, Image image, int x, int y, int anchor) {
      if (image != null) {
         g.drawImage(image, x, y, anchor);
      }
   }

   /**
    * The last argument is always true at the call sites and changes nothing.
    */
   public static void drawRegion(Graphics g, Image image, int srcX, int srcY, int width, int height, int transform, int x, int y, boolean flag) {
      if (image != null) {
         g.drawRegion(image, srcX, srcY, width, height, transform, x, y, Graphics.TOP | Graphics.LEFT);
      }
   }

   /**
    * Draws the width x height area of the image at (srcX, srcY) with its anchor on (x, y).
    */
   public static void drawClipped(Graphics g, Image image, int x, int y, int width, int height, int srcX, int srcY, int anchor) {
      if (image != null) {
         g.drawRegion(image, srcX, srcY, width, height, 0, x, y, anchor);
      }
   }

   public static void fillArea(Graphics g, int x, int y, int width, int height) {
      g.setClip(x, y, width, height);
   }

   /**
    * Step 0 of steps is white; the colour fades toward the given RGB colour as step rises.
    */
   public static void setFadeColor(Graphics g, int color, int step, int steps) {
      step = step < 0 ? 0 : (step > steps ? steps : step);
      int r = 255 - (255 - (color >> 16 & 255)) * step / steps;
      int gr = 255 - (255 - (color >> 8 & 255)) * step / steps;
      int b = 255 - (255 - (color & 255)) * step / steps;
      g.setColor(r, gr, b);
   }

   public static void drawFrame(Graphics g, Image[] images, Animation animation, int x, int y, int frame) {
      if (animation != null) {
         drawFrame(g, images, animation.getFrame(frame), x, y);
      }
   }

   /**
    * Draws the animation's current frame; a stopped animation draws nothing.
    */
   public static void draw(Graphics g, Image[] images, Animation animation, int x, int y) {
      if (animation != null) {
         drawFrame(g, images, animation.getFrame(animation.getFrameIndex()), x, y);
      }
   }

   public static void drawFrame(Graphics g, Image[] images, short[][] parts, int x, int y) {
      if (parts == null) {
         return;
      }

      int minX = bound(parts, 6, 3, 4, false);
      int minY = bound(parts, 7, 4, 3, false);
      int left = x - (bound(parts, 6, 3, 4, true) - minX) / 2 - minX;
      int top = y - (bound(parts, 7, 4, 3, true) - minY) / 2 - minY;
      for (int i = 0; i < parts.length; ++i) {
         short[] part = parts[i];
         if (part[0] >= 0 && part[0] < images.length && images[part[0]] != null) {
            g.drawRegion(images[part[0]], part[1], part[2], part[3], part[4], part[5], left + part[6], top + part[7], Graphics.TOP | Graphics.LEFT);
         }
      }
   }

   public static int getWidth(short[][] parts) {
      return bound(parts, 6, 3, 4, true) - bound(parts, 6, 3, 4, false);
   }

   public static int getHeight(short[][] parts) {
      return bound(parts, 7, 4, 3, true) - bound(parts, 7, 4, 3, false);
   }

   public static short[] findPart(short[][] parts, int id) {
      for (int i = 0; i < parts.length; ++i) {
         if (parts[i][0] == id) {
            return parts[i];
         }
      }

      return null;
   }

   /**
    * The middle of a part, in the coordinates of its table.
    */
   public static int getPartX(short[] part) {
      return part[6] + part[3] / 2;
   }

   public static int getPartY(short[] part) {
      return part[7] + part[4] / 2;
   }

   /**
    * Draws the value in a field of digits digit cells that starts at (x, y), so the number ends at
    * the field's right edge.
    */
   public void drawNumber(Graphics g, int value, int digits, int x, int y) {
      Font font = g.getFont();
      g.setColor(255, 255, 255);
      g.drawString(String.valueOf(value), x + digits * font.charWidth('0'), y, Graphics.TOP | Graphics.RIGHT);
   }

   public void drawText(Graphics g, int textId, int x, int y, int anchor) {
      int[] glyphs = textGlyphs[language] == null || textId >= textGlyphs[language].length ? null : textGlyphs[language][textId];
      if (glyphs != null) {
         char[] chars = new char[glyphs.length];
         for (int i = 0; i < chars.length; ++i) {
            chars[i] = (char) glyphs[i];
         }

         drawString(g, new String(chars), x, y, anchor);
      }
   }

   /**
    * A vertical-centre anchor, which the phone's drawString refuses, is turned into a top anchor
    * half a line higher.
    */
   public void drawString(Graphics g, String text, int x, int y, int anchor) {
      if ((anchor & Graphics.VCENTER) != 0) {
         y -= g.getFont().getHeight() / 2;
         anchor = anchor & ~Graphics.VCENTER | Graphics.TOP;
      }

      g.setColor(255, 255, 255);
      g.drawString(text, x, y, anchor);
   }

   /**
    * The least (or, with max, the greatest) of column pos plus extent over all parts; the extent
    * is column size for transforms 0 to 3 and column rotated for the turning ones.
    */
   private static int bound(short[][] parts, int pos, int size, int rotated, boolean max) {
      int result = max ? Integer.MIN_VALUE : Integer.MAX_VALUE;
      for (int i = 0; i < parts.length; ++i) {
         int value = max ? parts[i][pos] + (parts[i][5] < 4 ? parts[i][size] : parts[i][rotated]) : parts[i][pos];
         result = max ? Math.max(result, value) : Math.min(result, value);
      }

      return parts.length == 0 ? 0 : result;
   }
}
