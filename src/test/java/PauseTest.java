import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.List;

import org.junit.Test;
import org.microemu.MIDletBridge;

/**
 * Job 5: an interruption during a match (the host calls pauseApp, as MicroEmulator does when its
 * window is minimised) pauses it under a pause menu, and Continue resumes it where it stood.
 */
public class PauseTest {
   @Test
   public void interruptedMatchPausesAndContinues() throws Exception {
      Host.start();
      Host.choose(35, 0);
      Host.choose(14, 0);
      Host.choose(15, 0);
      HockeyTournamentScreen screen = Host.screen();
      Host.waitForState(0);
      Host.waitForGameState(3);
      Host.press('5');
      Host.waitForGameState(0);
      Host.waitFor("the clock to run", () -> (Integer) Host.get(screen, "periodClock") < 5900);

      MIDletBridge.getMIDletAccess(Host.midlet).pauseApp();
      List menu = Host.list(18);
      assertArrayEquals(new String[]{"Continue"}, Host.items(menu));
      int clock = (Integer) Host.get(screen, "periodClock");
      Thread.sleep(500);
      assertEquals(clock, Host.get(screen, "periodClock"));

      // The window comes back: the pause menu stays until Continue is chosen.
      MIDletBridge.getMIDletAccess(Host.midlet).startApp();
      Thread.sleep(300);
      assertSame(menu, Host.current());
      assertEquals(clock, Host.get(screen, "periodClock"));

      Host.choose(18, 0);
      Host.waitFor("the clock to run again", () -> (Integer) Host.get(screen, "periodClock") < clock);
      assertSame(screen, Host.current());
      assertEquals(0, Host.get(screen, "screenState"));
      assertEquals(1, Host.get(screen, "periodNumber"));
      assertTrue(clock - (Integer) Host.get(screen, "periodClock") < 200);
   }
}
