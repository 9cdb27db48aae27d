/*
 * Actor is a Tower subclass that hands its entry, point and frame-index tables to the superclass
 * and fills in a handful of callbacks. Its behaviour hangs on the inherited jumpState counter:
 * onArrived moves it through a cycle, and onTrigger deals damage only while it is not -1.
 * getOnMove flags only frames 12 and 13. drawResults draws a frame from the shared static sprites
 * Animation at screen coordinates converted from world coordinates.
 */
package com.calvora.actor;

import com.calvora.config.StageScreen;
import com.calvora.sprite.Sprite;
import com.calvora.utility.Animation;
import com.calvora.utility.ImageHelper;

import javax.microedition.lcdui.Graphics;

public class Actor extends Tower {
   private static final int[] arrowOffsets = {
         -25, 0, 0, 25
   };

   /**
    * Holds fourteen rows of thirteen ints each, passed to the Tower constructor; the last column
    * of each row equals that row's index, 0 through 13.
    */
   private static final int[][] entryTable = {
         //0  1   2   3   4   5   6   7   8   9   10  11  12
         {
               0, -2270, 4, 21, 0, -1169, 3, 906002304, 158, 16, 20, 1, 0
         },
         {
               1416, -2270, 4, 30, 0, -1169, 3, 906002304, 100, 7, 20, 1, 1
         },
         {
               -1416, -2270, 4, 30, 0, -1169, 3, 906002304, 100, 7, 20, 1, 2
         },
         {
               -1944, -2270, 4, 30, -247, -1112, 3, 906002304, 50, 7, 26, 1, 3
         },
         {
               1944, -2270, 4, 30, 247, -1112, 3, 906002304, 50, 10, 20, 1, 4
         },
         {
               -1944, -2270, 4, 30, -247, -1112, 3, 906002304, 120, 19, 23, 1, 5
         },
         {
               1944, -2270, 4, 30, 247, -1112, 3, 906002304, 120, 19, 23, 1, 6
         },
         {
               -2494, -2022, 4, 30, -494, -1034, 3, 906002304, 100, 12, 20, 1, 7
         },
         {
               2494, -2022, 4, 30, 494, -1034, 3, 906002304, 100, 12, 20, 1, 8
         },
         {
               0, -2124, 3, 24, 0, -1169, 6, 906002304, 298, 18, 31, 1, 9
         },
         {
               -1416, -966, 3, 24, 0, -1169, 6, 906002304, 80, 7, 26, 1, 10
         },
         {
               1416, -966, 3, 24, 0, -1169, 6, 906002304, 80, 7, 26, 1, 11
         },
         {
               -1730, -281, 3, 24, -67, -775, 10, 1073774464, 500, 7, 35, 1, 12
         },
         {
               1730, -281, 3, 24, 67, -775, 10, 1073774464, 500, 7, 35, 1, 13
         }
   };

   /**
    * Holds eight rows of five index lists; the first list in every row is {0}, and some later
    * lists are empty.
    */
   private static final int[][][] frameIndexTable = {
         {{0},    {},    {},            {},                {}},
         {{0},    {9},   {9, 10, 11},   {9, 10, 11, 12},   {9, 10, 11, 12, 13}},
         {{0},    {4},   {5},           {6},               {5}},
         {{0},    {1},   {2},           {3},               {3}},
         {{0},    {7},   {8},           {},                {}},
         {{0},    {},    {},            {},                {}},
         {{0},    {7},   {8},           {},                {}},
         {{0},    {0, 1, 2}, {0, 1, 2, 3, 4}, {0, 1, 2, 5, 6}, {0, 1, 2, 5, 6, 7, 8}}
   };

   /**
    * Holds fourteen rows, as many as entryTable; each row is a list of four to six {x, y} pairs,
    * so code reading it cannot assume a fixed pair count.
    */
   private static final int[][][] pointTable = {
         {{0,-15},  {0,16},  {-9,-8},    {9,9},    {-6,4},   {5,-3}},
         {{-2,-13}, {3,13},  {-5,-4},    {5,7},    {-2,6},   {4,-3}},
         {{2,-13},  {-2,13}, {-5,6},     {5,-4},   {-3,-3},  {3,5}},
         {{0,-13},  {0,13},  {-3,-6},    {4,9},    {0,1}},
         {{0,-13},  {0,13},  {-3,-6},    {4,9},    {0,1}},
         {{-1,-14}, {0,14},  {-10,-7},   {10,8},   {-7,6},   {5,-4}},
         {{2,-14},  {2,14},  {-10,-8},   {10,9},   {-6,7},   {5,-4}},
         {{-4,-12}, {4,12},  {-6,-3},    {5,3},    {-2,4}},
         {{1,-12},  {-3,12}, {-6,5},     {6,-3},   {1,4}},
         {{0,-15},  {1,16},  {-9,-7},    {9,12},   {-1,2}},
         {{0,-12},  {0,13},  {-3,-5},    {3,6}},
         {{0,-12},  {0,13},  {-3,-5},    {3,6}},
         {{0,-17},  {0,8},   {-4,-7},    {4,3}},
         {{0,-17},  {0,8},   {-4,-7},    {4,3}}
   };

   private static final int[] delayTable = {
         25, -25, 0, 0, 50, 50, 25, -25, 0, 0, 50, 50, 25, -25, 0, 0,
         50, 50, 25, -25, 0, 0, 50, 50, 25, -25, 0, 0, 50, 50, 25, -25,
         0, 0, 50, 50
   };
   /**
    * Holds the pattern 270, 210, 330, 0, 0, 0 seven times over, 42 entries; its length also sets
    * the sizes of units, frameBuffer, stepBuffer and angleBuffer.
    */
   private static final int[] angleTable = {
         270, 210, 330, 0, 0, 0, 270, 210, 330, 0, 0, 0, 270, 210,
         330, 0, 0, 0, 270, 210, 330, 0, 0, 0, 270, 210, 330, 0,
         0, 0, 270, 210, 330, 0, 0, 0, 270, 210, 330, 0, 0, 0
   };

   /**
    * Each tint table has seven {r, g, b} rows with every channel in 0..255.
    */
   private static final int[][] tintLight = {
         {191, 255, 233},
         {236, 255, 248},
         {255, 255, 255},
         {217, 255, 238},
         {173, 253, 228},
         {151, 237, 234},
         {127, 216, 244}
   };
   private static final int[][] tintMagenta = {
         {245, 225, 255},
         {234, 182, 255},
         {219, 131, 255},
         {205, 78, 255},
         {189, 20, 255},
         {255, 0, 255},
         {255, 0, 255}
   };
   private static final int[][] tintGreen = {
         {255, 255, 255},
         {180, 255, 160},
         {64, 255, 8},
         {42, 236, 0},
         {36, 205, 0},
         {36, 174, 0},
         {36, 153, 0}
   };
   /**
    * Holds the first four rows of tintGreen.
    */
   private static final int[][] tintGreenShort = {
         {255, 255, 255},
         {180, 255, 160},
         {64, 255, 8},
         {42, 236, 0}
   };
   /**
    * Refers to the same array as tintGreenShort, so its length of 4 gives stepBuffer and
    * angleBuffer three columns each.
    */
   private static final int[][] tintAlias = tintGreenShort;

   /**
    * Each offset table lists up, down, left, right and centre in that order; longOffsets uses
    * steps of 10 instead of 5.
    */
   private static final int[][] shortOffsets = {
         {0, -5}, {0, 5}, {-5, 0}, {5, 0}, {0, 0}
   };
   private static final int[][] longOffsets = {
         {0, -10}, {0, 10}, {-10, 0}, {10, 0}, {0, 0}
   };
   private static final int[][] mediumOffsets = {
         {0, -5}, {0, 5}, {-5, 0}, {5, 0}, {0, 0}
   };

   private static final int[][][] moveTable = {
         {
               {2, 0, -2, 0},
               {2, 1, -2, 1},
               {2, -1, -2, -1},
               {1, 2, -1, 2},
               {1, -2, -1, -2},
         },
         {
               {1, 1, -1, -1},
               {2, 1, -1, -2},
               {1, 2, -2, -1},
               {2, 0, 0, -2},
               {0, 2, -2, 0},
               {2, -1, 1, -2},
               {-1, 2, -2, 1},
         },
         {
               {0, 2, 0, -2},
               {1, 2, 1, -2},
               {-1, 2, -1, -2},
               {2, 1, 2, -1},
               {-2, 1, -2, -1},
         },
         {
               {-1, 1, 1, -1},
               {-2, 1, 1, -2},
               {-1, 2, 2, -1},
               {-2, 0, 0, -2},
               {0, 2, 2, 0},
               {-2, -1, -1, -2},
               {1, 2, 2, 1},
         },
   };

   /**
    * Forms a 3-by-5 grid: x takes 12, 0 or -12 and y takes 21, 10, 0, -10 or -21, filled row by
    * row.
    */
   private static final int[][] gridPositions = {
         {12, 21}, {0, 21}, {-12, 21},
         {12, 10}, {0, 10}, {-12, 10},
         {12, 0}, {0, 0}, {-12, 0},
         {12, -10}, {0, -10}, {-12, -10},
         {12, -21}, {0, -21}, {-12, -21}
   };

   /**
    * Actor never assigns these shared Animations, so sprites must already hold one before
    * drawResults runs.
    */
   public static Animation imagesA;
   public static Animation sprites;
   public static Animation imagesB;
   public static Animation imagesC;

   private static int baseWidth = 75;
   private static int baseHeight = 16;
   private static int maxDistance = 1700;

   /**
    * One period of a triangle wave over 32 entries: it climbs from 0 to 8, falls to -8 and climbs
    * back to -1, so a wrapping index gives a smooth swing of at most 8.
    */
   int[] waveOffsets = {
         0, 1, 2, 3, 4, 5, 6, 7, 8, 7, 6, 5, 4, 3, 2, 1,
         0, -1, -2, -3, -4, -5, -6, -7, -8, -7, -6, -5, -4, -3, -2, -1
   };

   int[][] spawnPoints = {
         {-500, 0},
         {-500, 0},
         {500, 0},
         {500, 0}
   };

   /**
    * Has one slot per angleTable entry, 42 in all.
    */
   private Sprite[] units = new Sprite[angleTable.length];

   /**
    * Each of these arrays has four slots, one per index 0..3.
    */
   private int[] lastX = new int[4];
   private int[] lastY = new int[4];
   private int[] lastFrame = new int[4];
   private int[] lastAngle = new int[4];
   private int[] lastState = new int[4];
   private int[] lastSpeed = new int[4];
   private int[] lastFlags = new int[4];

   private int[][] frameBuffer = new int[angleTable.length][19];
   private int[][] stepBuffer = new int[angleTable.length][tintAlias.length - 1];
   private int[][] angleBuffer = new int[angleTable.length][tintAlias.length - 1];
   private int[][] pointBuffer = new int[100][3];
   private int[][] smallBuffer = new int[10][3];
   private int[][] trailBuffer = new int[33][6];
   /**
    * Keeps four separate copies of the 33-by-6 layout that trailBuffer uses.
    */
   private int[][][] trailHistory = new int[4][33][6];

   public Actor() {
      super(0, 300, 17, 25, 0, 10, 10, 10,
            entryTable, pointTable, frameIndexTable);
      // reset runs after super returns, so it sees fields the Tower constructor has already set
      // up.
      reset();
      // Flips the global Sprite.debugMode rather than setting it, so each Actor built while sink
      // is non-zero reverses the previous state.
      if (sink != 0) {
         Sprite.debugMode = !Sprite.debugMode;
      }
   }

   /**
    * Ignores position, range and mask and takes a flat 200 from target.hp, for example 500 becomes
    * 300; nothing is taken while jumpState is -1.
    */
   public void onTrigger(Sprite target, int x, int y, int range, int mask) {
      if (jumpState != -1)
         target.hp -= 200;
   }

   protected int getOnMove(int frame) {
      // Frames 12 and 13 share one return through fall-through; every other frame, including
      // negative ones, returns 0.
      switch (frame) {
         case 12:
         case 13:
            return 1;
         default:
            return 0;
      }
   }

   protected void onArrived() {
      // Makes jumpState cycle through 30 values: from 28 it rises to 29, passes the limit and
      // becomes -1, and the next call brings it back to 0. While it is -1, onTrigger does no
      // damage.
      jumpState++;
      if (jumpState > 28) {
         jumpState = -1;
      }
   }

   /**
    * These hooks are left empty, so the Tower calls that reach them have no extra effect for
    * Actor.
    */
   protected void onAnimEnd() {
   }

   protected void onStateChange() {
   }

   protected void onUpdate(boolean isAI, boolean isRemote) {
   }

   protected void drawResults(Graphics g, int x, int y, int frame) {
      // x and y are world coordinates, so they pass through StageScreen.toScreenX and toScreenY
      // before the frame is drawn from StageScreen.frameImages and sprites.
      ImageHelper.drawFrame(g, StageScreen.frameImages, sprites, StageScreen.toScreenX(x), StageScreen.toScreenY(y), frame);
   }

   protected void drawOverlay(Graphics g) {
   }
}
