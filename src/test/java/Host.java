import java.lang.reflect.Field;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.Headless;

/**
 * Runs GameMIDlet in MicroEmulator's headless host, as a player runs it, and acts as the player:
 * list choices and key presses.
 */
class Host {
   static GameMIDlet midlet;

   /**
    * Starts the emulator with the game on the first call and a new game in the same emulator, with
    * the same record stores, on later calls.
    */
   static GameMIDlet start() throws Exception {
      if (midlet == null) {
         Headless.main(new String[]{"--appclassloader", "system", "GameMIDlet"});
      } else {
         ((Common) MIDletBridge.getMicroEmulator()).initMIDlet(true);
      }

      GameMIDlet previous = midlet;
      waitFor("the game starts", () -> MIDletBridge.getCurrentMIDlet() instanceof GameMIDlet && MIDletBridge.getCurrentMIDlet() != previous);
      midlet = (GameMIDlet) MIDletBridge.getCurrentMIDlet();
      return midlet;
   }

   /**
    * A screen set up as GameMIDlet sets up its own, in the running emulator, that no loop drives:
    * the tests call its rules directly.
    */
   static HockeyTournamentScreen idleScreen() throws Exception {
      if (midlet == null) {
         start();
         // The running game settles on its first menu before the tests take the display.
         list(35);
      }
      HockeyTournamentScreen screen = new HockeyTournamentScreen();
      screen.midlet = midlet;
      screen.initialize(new TournamentData(screen));
      return screen;
   }

   static HockeyTournamentScreen screen() throws Exception {
      return (HockeyTournamentScreen) get(midlet, "screen");
   }

   static Displayable current() {
      return Display.getDisplay(midlet).getCurrent();
   }

   static DisplayAccess access() {
      return MIDletBridge.getMIDletAccess(midlet).getDisplayAccess();
   }

   /**
    * Waits for a List titled with text id, and returns it.
    */
   static List list(int titleId) throws Exception {
      String title = GameMIDlet.getText(titleId);
      waitFor("the list " + title, () -> current() instanceof List && title.equals(current().getTitle()));
      return (List) current();
   }

   static String[] items(List list) {
      String[] items = new String[list.size()];
      for (int index = 0; index < items.length; ++index) {
         items[index] = list.getString(index);
      }
      return items;
   }

   static void choose(int titleId, int index) throws Exception {
      List list = list(titleId);
      list.setSelectedIndex(index, true);
      access().commandAction(List.SELECT_COMMAND, list);
   }

   static void back(int titleId) throws Exception {
      access().commandAction(HockeyTournamentScreen.backCommand, list(titleId));
   }

   /**
    * Presses and releases a key on the canvas once it is shown.
    */
   static void press(int keyCode) throws Exception {
      waitFor("the canvas", () -> current() instanceof Canvas);
      access().keyPressed(keyCode);
      access().keyReleased(keyCode);
   }

   /**
    * Waits for the screen to reach a state (HockeyTournamentScreen.screenState).
    */
   static void waitForState(int state) throws Exception {
      waitFor("screen state " + state, () -> state == (Integer) get(screen(), "screenState"));
   }

   static void waitForGameState(int state) throws Exception {
      waitFor("game state " + state, () -> state == (Integer) get(screen(), "gameState"));
   }

   /**
    * Plays the match that the screen is loading to the given result: any key starts it, and once
    * the puck is in play the clock of a third period is run down with that score. A key after the
    * result goes on to the next screen.
    */
   static void playMatch(int homeScore, int awayScore) throws Exception {
      HockeyTournamentScreen screen = screen();
      waitForState(0);
      waitForGameState(3);
      press('5');
      waitForGameState(0);
      synchronized (screen) {
         set(screen, "periodNumber", 3);
         set(screen, "homeScore", homeScore);
         set(screen, "awayScore", awayScore);
         set(screen, "periodClock", 1);
      }
      waitForGameState(6);
      waitFor("3 seconds", () -> (Integer) get(screen, "stateTimer") > 3000);
      press('5');
   }

   interface Condition {
      boolean holds() throws Exception;
   }

   static void waitFor(String what, Condition condition) throws Exception {
      long end = System.currentTimeMillis() + 30000;
      while (!condition.holds()) {
         if (System.currentTimeMillis() > end) {
            throw new AssertionError("timed out waiting for " + what);
         }
         Thread.sleep(20);
      }
   }

   static Object get(Object target, String name) throws Exception {
      return field(target, name).get(target);
   }

   static void set(Object target, String name, Object value) throws Exception {
      field(target, name).set(target, value);
   }

   /**
    * Calls a method that the screen keeps private, by name.
    */
   static Object call(Object target, String name, Object... arguments) throws Exception {
      for (java.lang.reflect.Method method : target.getClass().getDeclaredMethods()) {
         if (method.getName().equals(name) && method.getParameterCount() == arguments.length) {
            method.setAccessible(true);
            return method.invoke(target, arguments);
         }
      }
      throw new NoSuchMethodException(name);
   }

   private static Field field(Object target, String name) throws Exception {
      for (Class<?> type = target.getClass(); type != null; type = type.getSuperclass()) {
         try {
            Field field = type.getDeclaredField(name);
            field.setAccessible(true);
            return field;
         } catch (NoSuchFieldException ignored) {
         }
      }
      throw new NoSuchFieldException(name);
   }
}
