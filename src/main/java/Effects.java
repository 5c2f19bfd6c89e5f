import javax.microedition.lcdui.Display;

/**
 * Device effects during a match: the phone's backlight is kept lit while play runs.
 */
public class Effects {
   /**
    * How long one flash keeps the backlight lit, and how often it is renewed, in milliseconds.
    */
   private static final int FLASH_TIME = 6000;
   private static final int FLASH_INTERVAL = 5000;
   /**
    * The MIDlet's display, set by GameMIDlet.
    */
   static Display display;
   private static long lastFlash = 0;

   public static void update() {
      long now = System.currentTimeMillis();
      if (display != null && now - lastFlash >= FLASH_INTERVAL) {
         lastFlash = now;
         display.flashBacklight(FLASH_TIME);
      }
   }
}
