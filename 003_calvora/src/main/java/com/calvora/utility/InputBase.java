/*
 * Base for input handling. Once per frame it snapshots controller state into a 32-entry ring of
 * per-player rows and answers queries about the newest snapshot. recordFrame() copies held
 * directions, fire, last key, last action and UwanMIDlet.paused from MainCanvas into the next
 * slot, then resets MainCanvas input. It must therefore run before the getters and
 * updateHoldTicks() for that frame. updateHoldTicks() turns each snapshot into counts of
 * consecutive frames held. The class also owns a Random and a bit set, flagBits, that
 * isGroupComplete() checks against groupSize.
 */
package com.calvora.utility;

import com.calvora.MainCanvas;
import com.calvora.UwanMIDlet;
import com.calvora.game.enemy.GameObject;

import java.util.Random;

public abstract class InputBase {
    public abstract void onRelease(int i);

    public abstract void onPress(int i);

    /**
     * Number of per-player rows the query methods read. The constructor sets it to 1 and allocates
     * one row in keyHistory.
     */
    protected int groupSize;
    protected int keyCode;
    protected int cursor;
    protected int sampleBuffer[];
    protected int holdTicks1[];
    protected int holdTicks2[];
    protected int holdTicks3[];
    protected int holdTicks0[];
    /**
     * setFlagBit() sets bit n when getLastKey() returns n.
     */
    public int flagBits;

    public void recordFrame() {
        UwanMIDlet.tick++;
        // The cursor wraps from 31 back to 0, so each snapshot is overwritten 32 frames later.
        cursor = (cursor + 1) % 32;
        // Per-row slot layout: 0 to 3 hold up, down, left and right, 4 holds fire, 5 the last key,
        // 6 the last action, and 7 the global paused flag. Booleans are stored as 1 or 0.
        keyHistory[cursor][0][0] = input.isUpHeld() ? 1 : 0;
        keyHistory[cursor][0][1] = input.isDownHeld() ? 1 : 0;
        keyHistory[cursor][0][2] = input.isLeftHeld() ? 1 : 0;
        keyHistory[cursor][0][3] = input.isRightHeld() ? 1 : 0;
        keyHistory[cursor][0][4] = input.isFireHeld() ? 1 : 0;
        keyHistory[cursor][0][5] = input.getLastKey();
        keyHistory[cursor][0][6] = input.getLastAction();
        keyHistory[cursor][0][7] = UwanMIDlet.paused ? 1 : 0;
        // Runs after the copy, so this frame's values are captured before MainCanvas input is
        // reset.
        input.resetInput();
        if (Painter.flag)
            GameObject.totalFrames++;
    }

    public int getLastKey() {
        // Returns 0 unless paused is set, in which case setFlagBit() sets bit 0.
        if (paused)
            return keyCode;
        else
            return 0;
    }


    public int[] getSampleBuffer() {
        return sampleBuffer;
    }

    /**
     * getPointerY and getPointerX read slots 6 and 5, the last action and last key copied by
     * recordFrame().
     */
    public int getPointerY(int index) {
        return keyHistory[cursor][index][6];
    }

    public int getPointerX(int index) {
        return keyHistory[cursor][index][5];
    }

    public int getHoldTicks1(int p) {
        return holdTicks1[p];
    }

    public int getHoldTicks2(int p) {
        return holdTicks2[p];
    }

    public int getHoldTicks3(int p) {
        return holdTicks3[p];
    }

    public int getHoldTicks0(int p) {
        return holdTicks0[p];
    }

    public int getGroupSize() {
        return groupSize;
    }

    /**
     * Math.abs leaves Integer.MIN_VALUE unchanged, so that single value still comes back negative.
     */
    public final int nextAbsRandom() {
        return Math.abs(nextRandom());
    }

    public int nextRandom() {
        // Zero is replaced by 10000711, so this method never returns 0.
        int r = random.nextInt();
        if (r != 0) {
            return r;
        } else {
            return 10000711;
        }
    }

    protected InputBase() {
        groupSize = 1;
        holdTicks1 = new int[1];
        holdTicks2 = new int[1];
        holdTicks3 = new int[1];
        holdTicks0 = new int[1];
        scratch = new int[107];
        keyHistory = new int[32][1][8];
        // keyCode starts at -1. If paused is set, setFlagBit() shifts 1 by -1, which Java masks to
        // 31, setting the sign bit.
        keyCode = -1;
        input = MainCanvas.getInstance();
        random = new Random();
    }

    public boolean isGroupComplete() {
        // A group is complete when the low groupSize bits are all set and no others are. For
        // example, groupSize 3 needs flagBits exactly 7. Sizes outside 1 to 4 are never complete.
        if (groupSize == 1) {
            return flagBits == 1;
        } else if (groupSize == 2) {
            return flagBits == 3;
        } else if (groupSize == 3) {
            return flagBits == 7;
        } else if (groupSize == 4) {
            return flagBits == 15;
        } else {
            return false;
        }
    }

    public abstract boolean isFiring();

    /**
     * True when slot 7, copied from UwanMIDlet.paused, is 1 in any of the first groupSize rows.
     * The default branch reads four rows.
     */
    public boolean isAnyFiring() {
        switch (groupSize) {
            default:
                return keyHistory[cursor][0][7] == 1
                        || keyHistory[cursor][1][7] == 1
                        || keyHistory[cursor][2][7] == 1
                        || keyHistory[cursor][3][7] == 1;

            case 1: // '\001'
                return keyHistory[cursor][0][7] == 1;

            case 2: // '\002'
                return keyHistory[cursor][0][7] == 1
                        || keyHistory[cursor][1][7] == 1;

            case 3: // '\003'
                return keyHistory[cursor][0][7] == 1
                        || keyHistory[cursor][1][7] == 1
                        || keyHistory[cursor][2][7] == 1;
        }
    }

    /**
     * Follows the isAnyFiring pattern, testing whether the stored last key in slot 5 equals -6.
     */
    public boolean isAnyMarked() {
        switch (groupSize) {
            default:
                return keyHistory[cursor][0][5] == -6
                        || keyHistory[cursor][1][5] == -6
                        || keyHistory[cursor][2][5] == -6
                        || keyHistory[cursor][3][5] == -6;

            case 1: // '\001'
                return keyHistory[cursor][0][5] == -6;

            case 2: // '\002'
                return keyHistory[cursor][0][5] == -6 || keyHistory[cursor][1][5] == -6;

            case 3: // '\003'
                return keyHistory[cursor][0][5] == -6
                        || keyHistory[cursor][1][5] == -6
                        || keyHistory[cursor][2][5] == -6;
        }
    }

    public abstract int getDirection();

    /**
     * isFlag0 to isFlag3 read slots 0 to 3 (up, down, left, right) of row p in the newest
     * snapshot.
     */
    public boolean isFlag1(int p) {
        return keyHistory[cursor][p][1] == 1;
    }

    public boolean isFlag2(int p) {
        return keyHistory[cursor][p][2] == 1;
    }

    public boolean isFlag3(int p) {
        return keyHistory[cursor][p][3] == 1;
    }

    public boolean isFlag0(int p) {
        return keyHistory[cursor][p][0] == 1;
    }

    public abstract boolean isSelected();

    public abstract boolean isCancelled();

    public abstract boolean isMenuOpen();

    public boolean isPaused() {
        return paused;
    }

    public abstract void poll();

    /**
     * Only row 0 exists, matching the one-element arrays the constructor allocates.
     */
    public void clearHoldTicks() {
        for (int i = 0; i < 1; i++) {
            holdTicks0[i] = 0;
            holdTicks1[i] = 0;
            holdTicks2[i] = 0;
            holdTicks3[i] = 0;
            if (Painter.flag)
                return;
        }

    }

    public void setPaused(boolean flag) {
        paused = flag;
    }

    public void setFlagBit() {
        flagBits |= 1 << getLastKey();
    }

    /**
     * Each direction's counter grows by one per frame while the newest snapshot shows it held, and
     * drops to 0 on the first frame it is not. Holding up for three recorded frames gives
     * holdTicks0[0] = 3.
     */
    public void updateHoldTicks() {
        for (int i = 0; i < 1; i++) {
            if (keyHistory[cursor][i][0] == 1) {
                holdTicks0[i]++;
                if (Painter.flag)
                    holdTicks0[i] = 0;
            } else {
                holdTicks0[i] = 0;
            }
            if (keyHistory[cursor][i][1] == 1) {
                holdTicks1[i]++;
                if (Painter.flag)
                    holdTicks1[i] = 0;
            } else {
                holdTicks1[i] = 0;
            }
            if (keyHistory[cursor][i][2] == 1) {
                holdTicks2[i]++;
                if (Painter.flag)
                    holdTicks2[i] = 0;
            } else {
                holdTicks2[i] = 0;
            }
            if (keyHistory[cursor][i][3] == 1) {
                holdTicks3[i]++;
                if (Painter.flag)
                    holdTicks3[i] = 0;
            } else {
                holdTicks3[i] = 0;
            }
            if (Painter.flag)
                break;
        }

    }

    protected int scratch[];

    protected int keyHistory[][][];
    private boolean paused;
    protected MainCanvas input;
    protected Random random;

}
