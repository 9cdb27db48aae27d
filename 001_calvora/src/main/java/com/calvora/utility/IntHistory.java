/*
 * Holds a fixed-size int array whose slots all start at Integer.MIN_VALUE instead of 0.
 */
package com.calvora.utility;

public class IntHistory {
   int[] values;

   private IntHistory() {
   }

   public IntHistory(int size) {
      this.values = new int[size];

      for(int i = 0; i < this.values.length; ++i) {
         this.values[i] = Integer.MIN_VALUE;
      }

   }
}
