import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.rms.RecordStore;

import org.junit.Test;
import org.microemu.MIDletBridge;

/**
 * Job 3: a tournament won from the group draw to the final ranking. Each match is run down to
 * its result (Host.playMatch).
 */
public class TournamentTest {
   @Test
   public void tournamentIsWonFromTheDrawToTheRanking() throws Exception {
      GameMIDlet midlet = Host.start();
      // With no save, Tournament goes straight to the team list.
      Host.choose(35, 1);
      Host.choose(14, 2);
      HockeyTournamentScreen screen = Host.screen();
      Host.waitForState(5);
      int[] groupOf = ((int[]) Host.get(screen, "teamOf")).clone();
      int[] sizes = new int[4];
      for (int team = 0; team < 16; ++team) {
         ++sizes[groupOf[team]];
      }
      assertArrayEquals(new int[]{4, 4, 4, 4}, sizes);
      assertEquals(0, groupOf[2]);
      assertEquals(1, savedRecord()[0]);

      int[] opponents = new int[3];
      for (int match = 0; match < 3; ++match) {
         opponents[match] = (Integer) Host.get(screen, "awayTeam");
         assertEquals(0, groupOf[opponents[match]]);
         Host.press('5');
         Host.playMatch(3, 0);
         Host.waitForState(5);
         // The win gives the home team 2 points, and the other pair's match 2 more in all.
         int[] rating = (int[]) Host.get(screen, "teamRating");
         assertEquals(2 * (match + 1), rating[2]);
         int groupPoints = 0;
         for (int team = 0; team < 16; ++team) {
            groupPoints += groupOf[team] == 0 ? rating[team] : 0;
         }
         assertEquals(4 * (match + 1), groupPoints);
      }
      assertTrue(opponents[0] != opponents[1] && opponents[1] != opponents[2] && opponents[0] != opponents[2]);
      assertEquals(3, Host.get(screen, "round"));

      // Top of the group: the semi-final screen, against a group 1 team.
      Host.press('5');
      Host.waitForState(6);
      assertEquals(1, groupOf[(Integer) Host.get(screen, "awayTeam")]);
      Host.press('5');
      Host.playMatch(3, 0);
      // The semi-final won: the pairing screen for the final.
      Host.waitForState(7);
      assertEquals(true, Host.get(screen, "homeFavored"));
      assertEquals(4, Host.get(screen, "round"));
      Host.press('5');
      Host.playMatch(3, 0);
      // The final won: the winner screen first, then the ranking with the home team first.
      Host.waitForState(10);
      assertEquals(2, ((int[]) Host.get(screen, "teamOf"))[0]);
      assertEquals(0, savedRecord()[0]);
      Host.press('5');
      Host.waitForState(8);
      Host.press('5');
      Host.waitFor("the game to end", () -> MIDletBridge.getCurrentMIDlet() != midlet);
   }

   static byte[] savedRecord() throws Exception {
      RecordStore store = RecordStore.openRecordStore("TournamentSave", false);
      byte[] record = store.getRecord(1);
      store.closeRecordStore();
      return record;
   }
}
