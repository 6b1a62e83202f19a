/*
 * Connects the MIDlet lifecycle to the engine: the first start builds and starts the engine on a
 * new thread, later starts and pauses toggle its pause state, and destroy shuts it down.
 */
import javax.microedition.midlet.MIDlet;

public final class GiJoe extends MIDlet implements Runnable {

   private static GameEngine game;

   protected final void startApp() {
      if (null != game)
         GameEngine.setPaused(false);
      else
         new Thread(this).start();
   }

   protected final void pauseApp() {
      if (null != game)
         GameEngine.setPaused(true);
   }

   protected final void destroyApp(boolean unconditional) {
      if (null != game)
         GameEngine.shutdown();
   }

   public final void run() {
      try {
         // Runs on the background thread, so startApp returns before setup finishes; any exception
         // here is printed and not rethrown.
         game = new GameEngine(this);

         GameEngine.initialize();

         game.start();
      } catch (Exception e) {
         e.printStackTrace();
      }
   }

}
