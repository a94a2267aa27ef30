public final class StateAdvancer {
   private static int state = 0;

   public static final void advanceState() {
      if (state == 2) {
         state = 4;
         Platform.release();
         Platform.setOption(15, 0);
         Platform.setOption(13, 0);
      }
   }
}
