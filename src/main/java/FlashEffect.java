/*
 * Drives a full-screen flash through static state. reset arms it, update recomputes currentColor
 * by interpolation over two halves of duration and counts timer down by delta, and render fills
 * the screen while timer is positive.
 */
import javax.microedition.lcdui.Graphics;

public final class FlashEffect {
   private static int duration;
   private static int timer;
   private static int flashColor;
   private static int peakAlpha;
   private static int currentColor;

   public static void reset() {
      duration = 350;
      timer = 175;
      flashColor = 16711680;
      peakAlpha = 255;
      currentColor = 0;
   }

   public static void stop() {
      timer = 0;
   }

   public static void update(int delta) {
      if (timer > 0) {
         // With reset's values, timer starts at 175, which equals duration >> 1, so only the first
         // update takes the else branch (offset 0). With delta 20, timer then drops to 155 and
         // later frames use this branch.
         if (timer < duration >> 1) {
            currentColor = ImageUtil.interpolate(0, peakAlpha, timer, duration >> 1);
         } else {
            currentColor = ImageUtil.interpolate(
               peakAlpha, 0, timer - (duration >> 1), duration >> 1
            );
         }

         timer -= delta;
      } else {
         duration = 0;
         timer = 0;
      }
   }

   public static void render(Graphics g) {
      if (timer <= 0) {
         return;
      } else {
         renderFlash(g, currentColor);
      }
   }

   public static void renderFlash(Graphics g, int alpha) {
      // The fill is all or nothing: only values of 128 or more paint, so no partial transparency
      // is drawn.
      if (alpha >= 128) {
         // A pending ScoreScreen.isPainted flag is consumed here, turning exactly one flash frame
         // black instead of flashColor.
         if (ScoreScreen.isPainted) {
            g.setColor(0);
            ScoreScreen.isPainted = false;
         } else {
            g.setColor(flashColor);
         }

         g.fillRect(0, 0, Platform.getWidth(), Platform.getHeight());
      }
   }
}
