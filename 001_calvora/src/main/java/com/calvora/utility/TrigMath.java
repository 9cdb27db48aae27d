/*
 * Integer trigonometry on whole degrees with results scaled by 10000: sin and cos fold any angle
 * into the 0..90 table, and angleBetween searches degree by degree for a direction by comparing
 * the two. isPointInPolygon tests containment by counting edge crossings, and the remaining
 * helpers cover rounding division along with min, max and abs.
 */
package com.calvora.utility;

public class TrigMath {
   // sine of 0..90 degrees, scaled by 10000
   public static final int[] SINE_TABLE = new int[]{0, 174, 348, 523, 697, 871, 1045, 1218, 1391, 1564, 1736, 1908, 2079, 2249, 2419, 2588, 2756, 2923, 3090, 3255, 3420, 3583, 3746, 3907, 4067, 4226, 4383, 4539, 4694, 4848, 4999, 5150, 5299, 5446, 5591, 5735, 5877, 6018, 6156, 6293, 6427, 6560, 6691, 6819, 6946, 7071, 7193, 7313, 7431, 7547, 7660, 7771, 7880, 7986, 8090, 8191, 8290, 8386, 8480, 8571, 8660, 8746, 8829, 8910, 8987, 9063, 9135, 9205, 9271, 9335, 9396, 9455, 9510, 9563, 9612, 9659, 9702, 9743, 9781, 9816, 9848, 9876, 9902, 9925, 9945, 9961, 9975, 9986, 9993, 9998, 10000};

   public static final int abs(int value) {
      return value < 0?-value:value;
   }

   /**
    * Ceiling division: 7 / 2 gives 4, while -7 / 2 gives -3 because Java's truncation already
    * rounds negatives up; a zero value or divisor yields 0.
    */
   public static final int divideRoundUp(int value, int divisor) {
      return divisor != 0 && value != 0?(value % divisor == 0?value / divisor:(value > 0?value / divisor + 1:value / divisor)):0;
   }

   public static final int cos(int angle) {
      // Each pass lifts the angle by one turn, so two passes map anything down to -720 into
      // 0..359, e.g. -400 becomes -40 and then 320.
      angle = (angle + 360) % 360;
      angle = (angle + 360) % 360;
      // Each quadrant reuses the table by symmetry, e.g. cos(100) is -SINE_TABLE[10] = -1736.
      return angle < 90?SINE_TABLE[90 - angle]:(angle < 180?-SINE_TABLE[angle - 90]:(angle < 270?-SINE_TABLE[270 - angle]:SINE_TABLE[angle - 270]));
   }

   /**
    * Returns the direction from the first point to the second in degrees, with 0 toward +x and 90
    * toward +y; equal points give 0 and points on an axis get exact answers.
    */
   public static final int angleBetween(int fromX, int fromY, int toX, int toY) {
      int guard = ImageHelper.guard;
      int dx = toX - fromX;
      int dy = toY - fromY;
      if(dx == 0 && dy == 0) {
         return 0;
      } else if(dx == 0) {
         return dy > 0?90:270;
      } else if(dy == 0) {
         return dx > 0?0:180;
      } else {
         // Off the axes, each quadrant scans its 90 degrees for the first angle where dy * cos /
         // dx crosses sin, that is, where the tangent passes dy / dx. For dx = dy = 10, angle 45
         // gives 7071 against sin 7071, which is not below it, and 46 gives 6946 below 7193, so
         // the result is 46; -1 means no degree matched.
         int angle;
         if(dx > 0 && dy > 0) {
            angle = 1;

            while(angle <= 90) {
               int scaled = dy * cos(angle) / dx;
               if(guard != 0) {
                  return scaled;
               }

               if(scaled < sin(angle)) {
                  return angle;
               }

               ++angle;
               if(guard != 0) {
                  break;
               }
            }

            if(guard == 0) {
               return -1;
            }
         }

         if(dx < 0 && dy > 0) {
            angle = 91;

            while(angle <= 180) {
               int scaled = dy * cos(angle) / dx;
               if(guard != 0) {
                  return scaled;
               }

               if(scaled > sin(angle)) {
                  return angle;
               }

               ++angle;
               if(guard != 0) {
                  break;
               }
            }

            if(guard == 0) {
               return -1;
            }
         }

         if(dx < 0 && dy < 0) {
            angle = 181;

            while(angle <= 270) {
               int scaled = dy * cos(angle) / dx;
               if(guard != 0) {
                  return scaled;
               }

               if(scaled > sin(angle)) {
                  return angle;
               }

               ++angle;
               if(guard != 0) {
                  break;
               }
            }

            if(guard == 0) {
               return -1;
            }
         }

         if(dx > 0 && dy < 0) {
            angle = 271;

            while(angle <= 360) {
               int scaled = dy * cos(angle) / dx;
               if(guard != 0) {
                  return scaled;
               }

               if(scaled < sin(angle)) {
                  return angle;
               }

               ++angle;
               if(guard != 0) {
                  break;
               }
            }
         }

         return -1;
      }
   }

   public static final int divideFloor(int value, int divisor) {
      // Floor division: -7 / 2 gives -4 and -6 / 2 gives -3; non-negative values use plain
      // division, and a zero divisor throws ArithmeticException.
      return value >= 0?value / divisor:(value % divisor == 0?-abs(value / divisor):-(abs(value / divisor) + 1));
   }

   // counts polygon edge crossings on both sides of the point; points are offset by the origin and scaled by 100
   public static final boolean isPointInPolygon(int px, int py, int originX, int originY, int[][] points) {
      int guard = ImageHelper.guard;
      if(points == null) {
         return false;
      } else {
         int crossingsRight = 0;
         int crossingsLeft = 0;
         int i = 0;
         int checkA;
         int checkB;

         while(true) {
            if(i < points.length) {
               int next = (i + 1) % points.length;
               int x1 = originX + points[i][0] * 100;
               int y1 = originY + points[i][1] * 100;
               int x2 = originX + points[next][0] * 100;
               int y2 = originY + points[next][1] * 100;
               checkA = y1;
               checkB = y2;
               if(guard != 0) {
                  break;
               }

               // Horizontal edges and edges that do not span the point's row are skipped; a
               // remaining edge counts toward the side on which it crosses the row.
               if((y1 != y2 || guard != 0) && py >= min(y1, y2) && py <= max(y1, y2)) {
                  if(px < max(x1, x2)) {
                     int crossX = (py - y1) * (x2 - x1) / (y2 - y1) + x1;
                     if(x1 == x2 || px < crossX) {
                        // A crossing at an edge's end vertex is not counted, so a vertex shared by
                        // two edges counts once.
                        if(crossX != x2 || py != y2 || guard != 0) {
                           ++crossingsRight;
                        }
                     }
                  }

                  if(px > min(x1, x2)) {
                     int crossX = (py - y1) * (x2 - x1) / (y2 - y1) + x1;
                     if(x1 == x2 || px > crossX) {
                        if(crossX != x2 || py != y2 || guard != 0) {
                           ++crossingsLeft;
                        }
                     }
                  }
               }

               ++i;
               if(guard == 0) {
                  continue;
               }
            }

            checkA = crossingsLeft % 2;
            checkB = 1;
            break;
         }

         // Inside only when both the left and right counts are odd. E.g. a unit square scaled to
         // 0..100 with point (50, 50): the edge at x 100 counts right, the edge at x 0 counts
         // left, and the horizontal edges are skipped, so 1 and 1 give true.
         if(checkA == checkB && crossingsRight % 2 == 1) {
            return true;
         }

         return false;
      }
   }

   public static final int max(int a, int b) {
      return a > b?a:b;
   }

   public static final int min(int a, int b) {
      return a < b?a:b;
   }

   public static final int sin(int angle) {
      angle = (angle + 360) % 360;
      angle = (angle + 360) % 360;
      // Mirroring around 180 lets one quarter table serve every angle, e.g. sin(200) is
      // -SINE_TABLE[20] = -3420.
      return angle < 90?SINE_TABLE[angle]:(angle < 180?SINE_TABLE[180 - angle]:(angle < 270?-SINE_TABLE[angle - 180]:-SINE_TABLE[360 - angle]));
   }
}
