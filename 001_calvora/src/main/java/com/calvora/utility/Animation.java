package com.calvora.utility;

public class Animation {
   private int frameIndex = -1;
   private int endX;
   private int endY;
   private int loopCount;
   private int loopsDone;
   private int startX;
   private int startY;
   private int step;
   private short[][][] frames;

   public int getFrameIndex() {
      return this.frameIndex;
   }

   public int getFrameCount() {
      return this.frames.length;
   }

   public int getX() {
      // Linear interpolation across 2 * frames - 1 steps: with 3 frames the divisor is 5, so step
      // 5 lands exactly on endX.
      return this.startX + (this.endX - this.startX) * this.step / (this.getFrameCount() * 2 - 1);
   }

   public int getY() {
      return this.startY + (this.endY - this.startY) * this.step / (this.getFrameCount() * 2 - 1);
   }

   public short[][] getFrame(int index) {
      return index < this.frames.length && index >= 0?this.frames[index]:null;
   }

   public void reset() {
      this.loopsDone = 0;
      this.frameIndex = 0;
      this.step = 0;
      this.startX = 0;
      this.startY = 0;
      this.endX = 0;
      this.endY = 0;
   }

   public void next() {
      this.step(false);
   }

   /**
    * frameIndex moves only on odd steps, so each frame lasts two calls; with stopAtEnd, a finite
    * animation holds on its last frame instead of finishing.
    */
   public void step(boolean stopAtEnd) {
      if(this.frameIndex == -1) {
         if(this.loopCount == '\u1234') {
            this.reset();
         }

      } else {
         if(stopAtEnd && this.loopCount != '\u1234' && this.frameIndex + 1 == this.frames.length) {
            return;
         }

         if(this.step % 2 == 1) {
            ++this.frameIndex;
            if(this.frameIndex == this.frames.length) {
               ++this.loopsDone;
               // Past the last frame a pass is counted; endless animations and those with passes
               // left wrap to frame 0, the rest stop at -1.
               if(this.loopCount == '\u1234' || this.loopsDone < this.loopCount) {
                  this.frameIndex = 0;
                  if(ImageHelper.guard != 0) {
                     this.frameIndex = -1;
                  }
               } else {
                  this.frameIndex = -1;
               }
            }
         }

         ++this.step;
      }
   }

   public Animation(short[][][] frames, int loopCount) {
      this.frames = frames;
      this.loopCount = loopCount;
      this.frameIndex = -1;
      if(loopCount == '\u1234') {
         this.reset();
      }

   }
}
