/*
 * Steps through an array of frames, each an array of short-array elements, showing each frame for
 * two advance() calls. If maxLoops is 0x1234, the sequence is endless and starts at once. Any
 * other value leaves frameIndex at -1 until reset() is called, and such a sequence then holds on
 * its last frame. measureWidth and measureHeight compute a frame's extent from each element's
 * offset and size fields. currentX and currentY interpolate between stored start and end points as
 * tick grows.
 */
package com.calvora.utility;

public class FrameSequence {
    private int startX;
    private int startY;

    private int tick;
    private short frames[][][];
    private int frameIndex;
    private int maxLoops;
    private int loopCount;

    public int getFrameIndex() {
        return frameIndex;
    }

    /**
     * The width runs from the smallest index-7 offset to the furthest right edge. Elements whose
     * index 5 is 0 to 3 add their index 4 as width, and the others add index 3, so the two size
     * fields swap roles. A null frame gives 0.
     */
    public int measureWidth(int frameNum) {
        short element[][] = getFrame(frameNum);
        if (element == null)
            return 0;
        int min = 0x7fffffff;
        int max = 0x80000000;
        for (int j = 0; j < element.length; j++) {
            if (Painter.flag)
                return element[j][7] - min;
            if (element[j][7] < min)
                min = element[j][7];
            switch (element[j][5]) {
                case 0: // '\0'
                case 1: // '\001'
                case 2: // '\002'
                case 3: // '\003'
                    if (element[j][7] + element[j][4] > max)
                        max = element[j][7] + element[j][4];
                    break;

                default:
                    if (element[j][7] + element[j][3] > max)
                        max = element[j][7] + element[j][3];
                    break;
            }
            if (Painter.flag)
                break;
        }

        return max - min;
    }

    /**
     * Mirrors measureWidth on the vertical axis, using index 6 as the offset and the opposite size
     * field.
     */
    public int measureHeight(int frameNum) {
        short element[][] = getFrame(frameNum);
        if (element == null)
            return 0;
        int min = 0x7fffffff;
        int max = 0x80000000;
        for (int j = 0; j < element.length; j++) {
            if (Painter.flag)
                return element[j][6] - min;
            if (element[j][6] < min)
                min = element[j][6];
            switch (element[j][5]) {
                case 0: // '\0'
                case 1: // '\001'
                case 2: // '\002'
                case 3: // '\003'
                    if (element[j][6] + element[j][3] > max)
                        max = element[j][6] + element[j][3];
                    break;

                default:
                    if (element[j][6] + element[j][4] > max)
                        max = element[j][6] + element[j][4];
                    break;
            }
            if (Painter.flag)
                break;
        }

        return max - min;
    }

    public FrameSequence(short frames[][][], int maxLoops) {
        frameIndex = -1;
        this.frames = frames;
        this.maxLoops = maxLoops;
        if (maxLoops == 0x1234)
            reset();
    }

    public int getFrameCount() {
        return frames.length;
    }

    public int currentX() {
        // Linear interpolation whose divisor is twice the frame count minus one. With 3 frames the
        // divisor is 5, so tick 5 reaches endX.
        return startX + ((endX - startX) * tick) / (getFrameCount() * 2 - 1);
    }

    public int currentY() {
        return startY + ((endY - startY) * tick) / (getFrameCount() * 2 - 1);
    }

    public short[][] getFrame(int frameNum) {
        return frames[frameNum];
    }

    public void reset() {
        loopCount = 0;
        frameIndex = 0;
        tick = 0;
        endY = endX = startY = startX = 0;
    }

    /**
     * A stopped sequence restarts here only when it is endless. A finite one stops advancing once
     * it is on its last frame.
     */
    public void advance() {
        if (frameIndex == -1) {
            if (maxLoops == 0x1234)
                reset();
            return;
        }
        if (maxLoops != 0x1234 && frameIndex + 1 == frames.length)
            return;
        // frameIndex moves only on odd ticks. After reset(), the first advance() keeps frame 0 and
        // the second moves to frame 1.
        if (tick % 2 == 1) {
            frameIndex++;
            // Reaching the end counts one loop. An endless sequence wraps to 0; otherwise -1 marks
            // the sequence as stopped.
            if (frameIndex == frames.length) {
                loopCount++;
                if (maxLoops == 0x1234 || loopCount < maxLoops)
                    frameIndex = 0;
                else
                    frameIndex = -1;
                if (Painter.flag)
                    frameIndex = -1;
            }
        }
        tick++;
    }

    private int endX;
    private int endY;
}
