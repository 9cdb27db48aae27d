/*
 * Integer fixed-point math helpers for angles, polygon hit tests and rounding division. Both trig
 * functions read one quarter-wave table whose values are scaled by 10000, and each folds any angle
 * into 0..359 first. angleTo scans whole degrees and compares the results of those two functions
 * to find the direction between two points. containsPoint counts edge crossings using min and max.
 * The static flag is read once by angleTo, containsPoint and sqrt, and when set each of them
 * returns from the first pass of its loop.
 */
package com.calvora.utility;

public class TrigMath {
   // Sine of 0..90 degrees, scaled by 10000.
   public static final int[] sinTable = new int[]{0, 174, 348, 523, 697, 871, 1045, 1218, 1391, 1564, 1736, 1908, 2079, 2249, 2419, 2588, 2756, 2923, 3090, 3255, 3420, 3583, 3746, 3907, 4067, 4226, 4383, 4539, 4694, 4848, 4999, 5150, 5299, 5446, 5591, 5735, 5877, 6018, 6156, 6293, 6427, 6560, 6691, 6819, 6946, 7071, 7193, 7313, 7431, 7547, 7660, 7771, 7880, 7986, 8090, 8191, 8290, 8386, 8480, 8571, 8660, 8746, 8829, 8910, 8987, 9063, 9135, 9205, 9271, 9335, 9396, 9455, 9510, 9563, 9612, 9659, 9702, 9743, 9781, 9816, 9848, 9876, 9902, 9925, 9945, 9961, 9975, 9986, 9993, 9998, 10000};
   /**
    * Read only through lookup, which wraps any index into range.
    */
   public static final int[] valueTable = new int[]{4327, 4421, 4507, 4591, 4663, 4759, 4861, 4943, 5009, 5099, 5189, 5281, 5393, 5449, 5527, 5641, 5701, 5801, 5861, 5953, 6067, 6143, 6229, 6311, 6373, 6481, 6577, 6679, 6763, 6841, 6947, 7001, 7109, 7211, 7307, 7417, 7507, 7573, 7649};
   /**
    * Each method that reads it copies it to a local on entry, so a change during a call has no
    * effect on that call.
    */
   public static boolean flag;

   public TrigMath() {
   }

   public static final int abs(int value) {
      // Negating Integer.MIN_VALUE overflows back to itself, so that input stays negative.
      return value < 0 ? -value : value;
   }

   public static final int ceilDiv(int dividend, int divisor) {
      // A zero divisor returns 0 instead of throwing ArithmeticException.
      if (divisor == 0) {
         return 0;
      } else {
         // Any remainder adds one to the truncated quotient, so 7,2 gives 4 and 6,2 gives 3.
         return dividend % divisor == 0 ? dividend / divisor : dividend / divisor + 1;
      }
   }

   public static final int sin(int degrees) {
      // The first pass leaves a value in -359..359 and the second brings it into 0..359, so -400
      // becomes -40 and then 320.
      degrees = (degrees + 360) % 360;
      degrees = (degrees + 360) % 360;
      if (degrees < 90) {
         // Reads the entry for 90 minus the angle, so sin(0) gives 10000 and sin(30) gives
         // sinTable[60], which is 8660.
         return sinTable[90 - degrees];
      } else if (degrees < 180) {
         // For example, sin(120) gives -sinTable[30], which is -4999.
         return -sinTable[degrees - 90];
      } else {
         return degrees < 270 ? -sinTable[270 - degrees] : sinTable[degrees - 270];
      }
   }

   // Angle in whole degrees from (fromX, fromY) to (toX, toY), found by scanning the matching quadrant.
   public static final int angleTo(int fromX, int fromY, int toX, int toY) {
      boolean flagSet = flag;
      int dx = toX - fromX;
      int dy = toY - fromY;
      int angle;
      if (dx == 0 && dy == 0) {
         return 0;
      } else if (dx == 0) {
         return dy > 0 ? 90 : 270;
      } else if (dy == 0) {
         return dx > 0 ? 0 : 180;
      } else {
         if (dx > 0 && dy > 0) {
            angle = 1;

            while(angle <= 90) {
               // Returns the first degree where dy·sin(a)/dx falls below cos(a). For dx = dy = 1,
               // angle 45 gives 7071 against 7071, and angle 46 gives 6946 against 7193, so the
               // result is 46.
               int ratio = dy * sin(angle) / dx;
               if (flagSet) {
                  return ratio;
               }

               if (ratio < cos(angle)) {
                  return angle;
               }

               ++angle;
               if (flagSet) {
                  break;
               }
            }

            // Reached only if no degree in 1..90 met the test.
            if (!flagSet) {
               return -1;
            }
         }

         int ratio;
         // Here dx is negative, so the division flips the sign of the ratio and the comparison
         // becomes greater-than.
         if (dx < 0 && dy > 0) {
            for(angle = 91; angle <= 180; ++angle) {
               ratio = dy * sin(angle) / dx;
               if (flagSet) {
                  return ratio;
               }

               if (ratio > cos(angle)) {
                  return angle;
               }

               if (flagSet) {
                  break;
               }
            }

            if (!flagSet) {
               return -1;
            }
         }

         if (dx < 0 && dy < 0) {
            for(angle = 181; angle <= 270; ++angle) {
               ratio = dy * sin(angle) / dx;
               if (flagSet) {
                  return ratio;
               }

               if (ratio > cos(angle)) {
                  return angle;
               }

               if (flagSet) {
                  break;
               }
            }

            if (!flagSet) {
               return -1;
            }
         }

         // With dx positive again, the comparison returns to less-than, as in the first quadrant.
         if (dx > 0 && dy < 0) {
            for(angle = 271; angle <= 360; ++angle) {
               ratio = dy * sin(angle) / dx;
               if (flagSet) {
                  return ratio;
               }

               if (ratio < cos(angle)) {
                  return angle;
               }
            }
         }

         // This is the result when the fourth-quadrant scan finds no matching degree.
         return -1;
      }
   }

   public static final int floorDivStrict(int dividend, int divisor) {
      if (divisor == 0) {
         return 0;
      } else {
         // An exact quotient is reduced by one, so 6,2 gives 2 and 7,2 gives 3.
         return dividend % divisor == 0 ? dividend / divisor - 1 : dividend / divisor;
      }
   }

   public static final int floorDiv(int dividend, int divisor) {
      // A negative dividend negates the truncated magnitude plus one, so -7,2 gives -4 and -6,2
      // also gives -4. A zero divisor throws ArithmeticException.
      return dividend >= 0 ? dividend / divisor : -(abs(dividend / divisor) + 1);
   }

   public static final int lookup(int index) {
      // The added length makes negative remainders positive, so -1 maps to the last entry and an
      // index equal to the length maps to the first.
      int wrapped = (index % valueTable.length + valueTable.length) % valueTable.length;
      return valueTable[wrapped];
   }

   // Even-odd ray casting test; polygon vertices are offsets from (originX, originY) in units of 100.
   public static final boolean containsPoint(int x, int y, int originX, int originY, int[][] polygon) {
      boolean flagSet = flag;
      if (polygon == null) {
         return false;
      } else {
         int crossings = 0;

         for(int i = 0; i < polygon.length; ++i) {
            // The modulo joins the last vertex back to the first, which closes the polygon.
            int next = (i + 1) % polygon.length;
            // A vertex (1, 2) with origin (500, 500) becomes the point (600, 700).
            int startX = originX + polygon[i][0] * 100;
            int startY = originY + polygon[i][1] * 100;
            int endX = originX + polygon[next][0] * 100;
            int endY = originY + polygon[next][1] * 100;
            if (flagSet) {
               return y % min(startY, endY) != 0;
            }

            // Half-open y bounds skip horizontal edges, so the division never sees endY == startY.
            // Vertical edges are tested by x alone.
            if (y >= min(startY, endY) && y < max(startY, endY) && x < max(startX, endX) && (startX == endX || x <= (y - startY) * (endX - startX) / (endY - startY) + startX)) {
               ++crossings;
            }
         }

         // An odd count means inside. An empty polygon has zero crossings and returns false.
         if (crossings % 2 == 0) {
            return false;
         } else {
            return true;
         }
      }
   }

   public static final int max(int first, int second) {
      return first > second ? first : second;
   }

   public static final int min(int first, int second) {
      return first < second ? first : second;
   }

   public static final int cos(int degrees) {
      degrees = (degrees + 360) % 360;
      degrees = (degrees + 360) % 360;
      if (degrees < 90) {
         // Reads the entry for the angle itself, so cos(30) gives 4999 and cos(90) reaches the
         // next branch and gives sinTable[90], which is 10000.
         return sinTable[degrees];
      } else if (degrees < 180) {
         return sinTable[180 - degrees];
      } else {
         return degrees < 270 ? -sinTable[degrees - 180] : -sinTable[360 - degrees];
      }
   }

   // Integer square root by Newton's method, at most 20 iterations.
   public static final int sqrt(int value) {
      boolean flagSet = flag;
      // Zero and negative inputs return 0.
      if (value <= 0) {
         return 0;
      } else {
         int estimate = 1;

         for(int iteration = 0; iteration < 20; ++iteration) {
            // Starting from 1, value 10 gives estimates 5, then 3, then 3 again.
            estimate = (estimate + value / estimate) / 2;
            if (flagSet) {
               return estimate;
            }

            // Stopping here keeps the next step from dividing by zero.
            if (estimate < 1) {
               break;
            }

            if (flagSet) {
               break;
            }
         }

         return estimate;
      }
   }
}
