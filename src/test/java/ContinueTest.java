import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * Job 4: after a group match the game is started again, and Tournament offers Continue, which
 * returns to the standings where the save left off.
 */
public class ContinueTest {
   @Test
   public void continueReturnsToTheSavedStandings() throws Exception {
      Host.start();
      Host.choose(35, 1);
      Host.choose(14, 7);
      Host.waitForState(5);
      Host.press('5');
      Host.playMatch(0, 3);
      Host.waitForState(5);
      HockeyTournamentScreen first = Host.screen();
      int[] groupOf = ((int[]) Host.get(first, "teamOf")).clone();
      int[] rating = ((int[]) Host.get(first, "teamRating")).clone();
      int opponent = (Integer) Host.get(first, "awayTeam");

      // The host starts the game again (and ends the running one first).
      Host.start();
      Host.choose(35, 1);
      assertArrayEquals(new String[]{"New tournament", "Continue tournament"}, Host.items(Host.list(17)));
      Host.choose(17, 1);
      Host.waitForState(5);
      HockeyTournamentScreen screen = Host.screen();
      assertEquals(7, Host.get(screen, "homeTeam"));
      assertEquals(1, Host.get(screen, "round"));
      assertEquals(opponent, Host.get(screen, "awayTeam"));
      assertArrayEquals(groupOf, (int[]) Host.get(screen, "teamOf"));
      assertArrayEquals(rating, (int[]) Host.get(screen, "teamRating"));
   }
}
