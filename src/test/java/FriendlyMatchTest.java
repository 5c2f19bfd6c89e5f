import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.microemu.MIDletBridge;

/**
 * Job 2: a friendly match from the team lists to the result; a key after 3 s ends it. The period
 * clock is wound down to shorten each period.
 */
public class FriendlyMatchTest {
   @Test
   public void friendlyMatchIsPlayedToTheEnd() throws Exception {
      GameMIDlet midlet = Host.start();
      Host.choose(35, 0);
      Host.back(14);
      Host.choose(35, 0);
      Host.choose(14, 3);
      // The opponent list leaves out the home team, so item 3 is team 4.
      Host.choose(15, 3);
      HockeyTournamentScreen screen = Host.screen();
      Host.waitForState(0);
      assertEquals(3, Host.get(screen, "homeTeam"));
      assertEquals(4, Host.get(screen, "awayTeam"));
      assertEquals(1, Host.get(screen, "periodNumber"));

      // The period title waits for any key.
      Host.waitForGameState(3);
      Thread.sleep(300);
      assertEquals(false, Host.get(screen, "playing"));
      assertEquals(6000, Host.get(screen, "periodClock"));

      // The key starts the face-off; while it waits, 4 switches the starred skater.
      Host.press('5');
      Host.waitFor("the face-off", () -> (Boolean) Host.get(screen, "playing"));
      int starred = (Integer) Host.get(screen, "activeSkater");
      Host.press('4');
      Host.waitFor("another skater", () -> starred != (Integer) Host.get(screen, "activeSkater"));

      boolean intermission = false;
      boolean puckPlayed = false;
      long end = System.currentTimeMillis() + 120000;
      int gameState;
      while ((gameState = (Integer) Host.get(screen, "gameState")) != 6) {
         assertTrue("the match ends in time", System.currentTimeMillis() < end);
         if (gameState == 3 && !(Boolean) Host.get(screen, "playing")) {
            Host.press('5');
         } else if (gameState == 0) {
            puckPlayed = true;
            if ((Integer) Host.get(screen, "periodClock") > 100) {
               Host.set(screen, "periodClock", 100);
            }
         } else if (gameState == 5) {
            intermission = true;
         }
         Thread.sleep(20);
      }

      assertTrue(puckPlayed);
      assertTrue(intermission);
      int periods = (Integer) Host.get(screen, "periodNumber");
      int home = (Integer) Host.get(screen, "homeScore");
      int away = (Integer) Host.get(screen, "awayScore");
      // A tie after the third period gets one overtime period, which ends the match.
      if (periods == 3) {
         assertNotEquals(home, away);
      } else {
         assertEquals(4, periods);
      }

      // Keys are ignored for 3 seconds after the result.
      Host.press('5');
      Thread.sleep(200);
      assertSame(midlet, MIDletBridge.getCurrentMIDlet());
      Host.waitFor("3 seconds", () -> (Integer) Host.get(screen, "stateTimer") > 3000);
      Host.press('5');
      Host.waitFor("the game to end", () -> MIDletBridge.getCurrentMIDlet() != midlet);
   }
}
