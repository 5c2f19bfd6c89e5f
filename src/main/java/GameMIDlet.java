import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.Vector;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

/**
 * The start: creates the game's one screen and ends the game once the screen is done.
 */
public class GameMIDlet extends MIDlet {
   /**
    * The game's texts by id, one line each in /texts.txt.
    */
   private static String[] texts;
   private HockeyTournamentScreen screen;

   public static String getText(int id) {
      if (texts == null) {
         texts = loadTexts();
      }

      return texts[id];
   }

   private static String[] loadTexts() {
      Vector lines = new Vector();

      try {
         InputStream in = GameMIDlet.class.getResourceAsStream("/texts.txt");
         Reader reader = new InputStreamReader(in, "UTF-8");
         StringBuffer line = new StringBuffer();
         int c;
         while ((c = reader.read()) != -1) {
            if (c == '\n') {
               lines.addElement(line.toString());
               line.setLength(0);
            } else if (c != '\r') {
               line.append((char) c);
            }
         }

         if (line.length() > 0) {
            lines.addElement(line.toString());
         }

         reader.close();
      } catch (IOException ignored) {
      }

      String[] result = new String[lines.size()];
      lines.copyInto(result);
      return result;
   }

   /**
    * Only the first start creates the screen. After pauseApp, what was on the display comes back,
    * and the screen resumes when it is shown again.
    */
   protected void startApp() throws MIDletStateChangeException {
      if (this.screen == null) {
         Effects.display = Display.getDisplay(this);
         this.screen = new HockeyTournamentScreen();
         this.screen.midlet = this;

         try {
            this.screen.initialize(new TournamentData(this.screen));
         } catch (Exception e) {
            throw new MIDletStateChangeException(e.toString());
         }

         this.screen.onShow();
      }
   }

   /**
    * An interruption (a call, the emulator's window minimised) pauses the screen as if it were
    * hidden.
    */
   protected void pauseApp() {
      if (this.screen != null) {
         this.screen.hideNotify();
      }
   }

   /**
    * The host ends the game (it also does so before it starts the game again): the screen lets go
    * of what it holds, and its loop stops.
    */
   protected void destroyApp(boolean unconditional) {
      if (this.screen != null) {
         this.screen.onCleanup();
         this.screen.running = false;
      }
   }

   /**
    * Called by the screen's loop once the screen is done.
    */
   void finish() {
      this.screen.onDestroy();
      this.notifyDestroyed();
   }
}
