package com.calvora.utility;

/** A class that contains commonly used utility functions */
public class MathUtil {

    public static int controlFlag;

    /** Calculate the ceiling division of two numbers */
    public static final int ceilDiv(int a, int b) {
        // A zero divisor yields 0 instead of throwing.
        if (b == 0) return 0;
        // Truncation then +1: ceilDiv(7, 2) = 3 + 1 = 4, and ceilDiv(-7, 2) = -3 + 1 = -2.
        if (a % b == 0) return a / b;
        return a / b + 1;
    }

    /** Calculate the floor division of two numbers, but if the division
     * result was an integer, then return one less than usual. For example,
     * floorDivExclusive(6, 2) would give 2, although floorDiv(6, 2) would
     * give 3 */
    public static final int floorDivExclusive(int a, int b) {
        if (b == 0) return 0;
        // For positive operands this is the largest n with n*b < a, so (7, 2) gives 3.
        if (a % b == 0) return a / b - 1;
        return a / b;
    }

    /** Calculate the floor division of two numbers; a negative dividend
     * always gets one subtracted from the truncated quotient */
    public static final int floorDiv(int a, int b) {
        // There is no zero-divisor guard here, so b == 0 throws. An exact negative quotient still
        // loses one: floorDiv(-6, 2) = -4.
        if (a >= 0) return (int) (a / b);
        else return -(abs(a / b) + 1);
    }
    
    /** Checks if a point is contained within a polygon using the
     * ray casting method */
    public static final boolean polygonContains(int x, int y, int polyx,
            int polyy, int[][] poly) {
        if (poly == null) return false;
        int intersections = 0;
        for (int i = 0; i < poly.length; i++) {
            int i2 = (i + 1) % poly.length;
            // Vertex offsets are scaled by 100 before being added to polyx and polyy.
            int x1 = polyx + poly[i][0]*100;
            int y1 = polyy + poly[i][1]*100;
            int x2 = polyx + poly[i2][0]*100;
            int y2 = polyy + poly[i2][1]*100;
            // The half-open y test skips horizontal edges, so y2 - y1 is never zero in the
            // division. An edge counts when it crosses the point's row at or right of x. An odd
            // count means inside, and an empty polygon gives false.
            if (y >= min(y1, y2) && y < max(y1, y2) &&
                x < max(x1, x2) && (x1==x2 || x <=
                (y - y1) * (x2 - x1) / (y2 - y1) + x1)) {
                intersections++;
            }
        }
        return intersections % 2 != 0;
    }

    // Table of sine values for integer degrees 0..90, scaled by 10000
    public static final int[] sinTable = {0, 174, 348, 523, 697, 871, 1045,
        1218, 1391, 1564, 1736, 1908, 2079, 2249, 2419, 2588, 2756, 2923,
        3090, 3255, 3420, 3583, 3746, 3907, 4067, 4226, 4383, 4539, 4694,
        4848, 4999, 5150, 5299, 5446, 5591, 5735, 5877, 6018, 6156, 6293,
        6427, 6560, 6691, 6819, 6946, 7071, 7193, 7313, 7431, 7547, 7660,
        7771, 7880, 7986, 8090, 8191, 8290, 8386, 8480, 8571, 8660, 8746,
        8829, 8910, 8987, 9063, 9135, 9205, 9271, 9335, 9396, 9455, 9510,
        9563, 9612, 9659, 9702, 9743, 9781, 9816, 9848, 9876, 9902, 9925,
        9945, 9961, 9975, 9986, 9993, 9998, 10000};

    /** Looks up the table value of a given angle in integer degrees shifted
     * by a quarter turn (the cosine, scaled by 10000) */
    public static final int sin(int deg) {
        // Two passes of % map any int into 0..359, even below -360: -750 becomes -390 % 360 = -30,
        // then 330.
        deg = (((deg + 360) % 360 + 360) % 360);
        if (deg < 90) return sinTable[90 - deg]; 
        else if (deg < 180) return -sinTable[deg - 90];
        else if (deg < 270) return -sinTable[270 - deg]; 
        else return sinTable[deg - 270];
    }

    /** Looks up the table value of a given angle in integer degrees
     * (the sine, scaled by 10000) */
    public static final int cos(int deg) {
        deg = (((deg + 360) % 360 + 360) % 360);
        if (deg < 90) return sinTable[deg]; 
        else if (deg < 180) return sinTable[180 - deg];
        else if (deg < 270) return -sinTable[deg - 180];
        else return -sinTable[360 - deg]; 
    }

    /** Calculate the square root of a number using the Babylonian method.
     * Performs 20 iterations of the process */
    public static final int sqrt(int a) {
           if (a <= 0) return 0;
        int x = 1;
        for (int t = 0; t < 20; t++) {
            x = (x + a / x) / 2;
               // Keeps the next a / x from dividing by zero.
               if (x < 1) break;
        }
        return x;
    }

    /** Returns the absolute value of an integer */
    public static final int abs(int i) {
        // -Integer.MIN_VALUE overflows to itself, so that input comes back negative.
        if (i < 0) return -i;
        return i;
    }

    /** Returns the bigger of two numbers */
    public static final int max(int i, int j) {
        if (i > j) return i;
        return j;
    }

    /** Returns the smaller of two numbers */
    public static final int min(int i, int j) {
        if (i < j) return i;
        return j;
    }

    /** Computes the angle in integer degrees from the first point to the
     * second, or -1 if no table angle matches */
    public static final int angleTo(int x1, int y1, int x2, int y2) {
        int zoompart;
           int dx = x2-x1;
        int dy = y2-y1;
        // Identical points give 0. Positive dy maps to 90, so angles grow from +x toward +y.
        if (dx == 0 && dy == 0) return 0;
        else if (dx == 0) {
            if (dy > 0) return 90;
            else return 270;
        }
        else if (dy == 0) {
            if (dx > 0) return 0;
            else return 180;
        }
        else if (dx > 0 && dy > 0) {
            // sin() returns the cosine and cos() the sine, so this finds the first whole degree
            // whose tangent exceeds dy/dx. For example, dx = dy gives 46, not 45. dy times 10000
            // must fit in an int.
            for (int deg = 1; deg <= 90; deg++) {
                zoompart = (dy*sin(deg)/dx);
                   if (zoompart < cos(deg)) return deg;
            }
        }
        else if (dx < 0 && dy > 0) {
            // dx is negative here, so dividing by it flips the comparison.
            for (int deg = 91; deg <= 180; deg++) {
                zoompart = (dy*sin(deg)/dx);
                   if (zoompart > cos(deg)) return deg;
            }
        }
        else if (dx < 0 && dy < 0) {
            for (int deg = 181; deg <= 270; deg++) {
                zoompart = (dy*sin(deg)/dx);
                   if (zoompart > cos(deg)) return deg;
            }
        }
        else if (dx > 0 && dy < 0) {
            for (int deg = 271; deg <= 360; deg++) {
                zoompart = (dy*sin(deg)/dx);
                   if (zoompart < cos(deg)) return deg;
            }
        }
        return -1;
    }

    /** Lookup table used by {@link #lookupSecond} */
    public static final int secondTable[] =
        {4327, 4421, 4507, 4591, 4663, 4759, 4861, 4943, 5009,
            5099, 5189, 5281, 5393, 5449, 5527, 5641, 5701,
            5801, 5861, 5953, 6067, 6143, 6229, 6311, 6373,
            6481, 6577, 6679, 6763, 6841, 6947, 7001, 7109,
            7211, 7307, 7417, 7507, 7573, 7649};

    /** Takes a number and shifts it into a portion of {@link #secondTable} */
    public static final int lookupSecond(int super_wee) {
        // The double % maps negatives into 0..38, so -1 gives 38.
        super_wee = ((super_wee % secondTable.length) + secondTable.length)
            % secondTable.length;
        return secondTable[super_wee];
    }
}
