import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.List;

/**
 * The game's Canvas. A thread of its own runs the screen: it measures the elapsed time, ticks the
 * screen unless paused and waits for each paint. Keys go on with their game actions, and an
 * interruption during play shows the pause menu.
 */
public abstract class BaseScreen extends Canvas implements CommandListener, Runnable {
   /**
    * The pause between two frames of the loop, in milliseconds.
    */
   private static final int FRAME_DELAY = 30;
   protected GameMIDlet midlet;
   /**
    * True while the loop runs.
    */
   protected volatile boolean running = false;
   private volatile boolean paused = false;
   private List pauseMenu;

   public void initialize(Object config) throws Exception {
      this.setFullScreenMode(true);
   }

   public void onShow() {
      this.running = true;
      new Thread(this).start();
   }

   public void run() {
      long last = System.currentTimeMillis();
      while (this.running) {
         long now = System.currentTimeMillis();
         synchronized (this) {
            if (!this.paused) {
               this.tick((int) (now - last), 0);
            }
         }

         last = now;
         // A finished screen has unloaded its images, so it is not painted again.
         if (this.isDone()) {
            this.running = false;
            this.midlet.finish();
            return;
         }

         this.repaint();
         this.serviceRepaints();

         try {
            Thread.sleep(FRAME_DELAY);
         } catch (InterruptedException ignored) {
         }
      }
   }

   protected void paint(Graphics g) {
      if (!this.isDone()) {
         this.paintScreen(g);
      }
   }

   protected synchronized void keyPressed(int keyCode) {
      this.handleKeyPressed(keyCode, this.getGameAction(keyCode));
   }

   protected synchronized void keyReleased(int keyCode) {
      this.handleKeyReleased(keyCode, this.getGameAction(keyCode));
   }

   /**
    * The game's menus are Lists that hide the canvas, which pauses it; showing the canvas again
    * resumes it.
    */
   protected void showNotify() {
      if (this.running && this.paused) {
         this.onResume();
      }
   }

   /**
    * MicroEmulator also hides the canvas when it is set current while already shown. That hide
    * leaves the canvas on the display, and it pauses nothing.
    */
   public void onPause() {
      if (!this.isShown()) {
         this.paused = true;
      }
   }

   public void onResume() {
      this.paused = false;
   }

   public boolean isPaused() {
      return this.paused;
   }

   public void onDestroy() {
      this.running = false;
   }

   /**
    * Play stays paused under this menu. Choosing its one item shows the canvas again, which resumes
    * play where it stood.
    */
   public void showPauseMenu() {
      this.paused = true;
      this.pauseMenu = new List(GameMIDlet.getText(18), List.IMPLICIT);
      this.pauseMenu.append(GameMIDlet.getText(9), null);
      this.pauseMenu.setCommandListener(this);
      Display.getDisplay(this.midlet).setCurrent(this.pauseMenu);
   }

   public void commandAction(Command command, Displayable displayable) {
      if (displayable == this.pauseMenu) {
         this.pauseMenu = null;
         Display.getDisplay(this.midlet).setCurrent(this);
      }
   }

   public abstract void tick(int elapsed, int unused);

   public abstract void paintScreen(Graphics g);

   public abstract void handleKeyPressed(int keyCode, int action);

   public abstract void handleKeyReleased(int keyCode, int action);

   public abstract boolean isDone();

   public abstract boolean isExiting();

   public abstract void onCleanup();
}
