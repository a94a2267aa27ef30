/**
 * Moves a static state from 2 to 4, releasing Platform and zeroing soft keys 15 and 13; other
 * states do nothing.
 */
public final class StateAdvancer {
   private static int state = 0;

   public static final void advanceState() {
      if (state == 2) {
         state = 4;
         Platform.release();
         Platform.setSoftKey(15, 0);
         Platform.setSoftKey(13, 0);
      }
   }
}
