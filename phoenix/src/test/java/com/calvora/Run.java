package com.calvora;

import com.calvora.host.Phone;

import java.awt.image.BufferedImage;

/** Starts phoenix on the test host's 240-wide phone and waits on what its screen shows. */
final class Run {
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, LEFT_SOFT = -21, RIGHT_SOFT = -22;
    static final int SHIP = 0xe6e6ff, SHOT = 0x50ffff, WHITE = 0xffffff;

    interface Check {
        boolean holds() throws Exception;
    }

    static Phone start() throws Exception {
        Phone phone = Phone.create("phoenix/device.xml", "../stubs/phoenix/phoenix.jad");
        phone.start(UltraPhoenix.class);
        return phone;
    }

    /** Polls every 20 ms; false when ms pass first. */
    static boolean waitFor(Check check, long ms) throws Exception {
        long end = System.currentTimeMillis() + ms;
        while (System.currentTimeMillis() < end) {
            if (check.holds()) {
                return true;
            }
            Thread.sleep(20);
        }
        return check.holds();
    }

    static int pixel(Phone phone, int x, int y) {
        BufferedImage screen = phone.screen();
        return screen == null ? -1 : screen.getRGB(x, y) & 0xffffff;
    }

    /** The ship's mean x on the screen, or -1 while it is not drawn (it blinks after each entry). */
    static int shipX(Phone phone) {
        BufferedImage screen = phone.screen();
        int sum = 0, count = 0;
        for (int y = 200; screen != null && y < 300; y++) {
            for (int x = 0; x < 240; x++) {
                if ((screen.getRGB(x, y) & 0xffffff) == SHIP) {
                    sum += x;
                    count++;
                }
            }
        }
        return count == 0 ? -1 : sum / count;
    }

    /** The threads that run the MIDlet's loop. */
    static int loopThreads() {
        int count = 0;
        for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
            for (StackTraceElement frame : stack) {
                count += frame.getClassName().equals(UltraPhoenix.class.getName()) && frame.getMethodName().equals("run") ? 1 : 0;
            }
        }
        return count;
    }

    /** The squares (ships left) or the discs (charges) in the strip below the view. */
    static int marks(Phone phone, int x0) {
        int count = 0;
        while (pixel(phone, x0 + 3 + count * 10, 309) == WHITE) {
            count++;
        }
        return count;
    }
}
