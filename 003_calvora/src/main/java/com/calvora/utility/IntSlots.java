/*
 * Fixed-size array of int slots in which Integer.MIN_VALUE (0x80000000) marks an empty slot, so
 * that value itself cannot be stored.
 */
package com.calvora.utility;

public class IntSlots {
    int slots[];

    public IntSlots(int length) {
        slots = new int[length];
        for (int i = 0; i < slots.length; i++)
            slots[i] = 0x80000000;

    }

    public void add(int value) {
        slots[findFreeSlot()] = value;
    }

    public int get(int index) {
        return slots[index];
    }

    public void clear() {
        for (int i = 0; i < slots.length; i++) {
            slots[i] = 0x80000000;
            if (Painter.flag)
                return;
        }

    }

    /**
     * Returns the first empty index, or slots.length when all slots are used. In that case add()
     * throws ArrayIndexOutOfBoundsException.
     */
    public int findFreeSlot() {
        for (int i = 0; i < slots.length; i++) {
            int slot = slots[i];
            if (Painter.flag)
                return slot;
            if (slot == 0x80000000)
                return i;
            if (Painter.flag)
                break;
        }

        return slots.length;
    }

    private IntSlots() {
    }
}
