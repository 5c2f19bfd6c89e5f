/*
 * Each test drives a fresh HockeyTournamentScreen by setting its fields by name through Host, then
 * calling the tournament rules directly and reading the fields back. groups() builds a fixed draw
 * with known ratings, so the points, ranking and standings checks know which teams share group 0.
 * save() writes the in-progress record only after a load has created it. Recorder captures the
 * strings that painting draws inside the clip, so the standings and pairing screens can be checked
 * by text alone. continueAt reuses one screen across calls, setting the group, round and save
 * again each time.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;
import javax.microedition.rms.RecordStore;

import org.junit.Before;
import org.junit.Test;

/**
 * The tournament's rules: the group draw, points, the top of the group, the standings order, the
 * save and its loading, and where Continue and the standings lead.
 */
public class TournamentRulesTest {
   /**
    * Replaced before every test by setUp, so fields set in one test never leak into the next.
    */
   private HockeyTournamentScreen screen;

   @Before
   public void setUp() throws Exception {
      screen = Host.idleScreen();
   }

   /**
    * Group 0 holds the home team 0 and teams 5, 9 and 12; the others fill groups 1 to 3.
    */
   private void groups(int... ratingOf0_5_9_12) throws Exception {
      // A new int array is all zero, so teams 0, 5, 9 and 12 stay in group 0 without being
      // assigned.
      int[] groupOf = new int[16];
      int next = 0;
      for (int team = 0; team < 16; ++team) {
         if (team != 0 && team != 5 && team != 9 && team != 12) {
            // The other twelve teams are counted in team order and split four to a group: team 1
            // has next 0 and goes to group 1, team 6 has next 4 and goes to group 2, and team 15
            // has next 11 and goes to group 1 + 11 / 4 = 3.
            groupOf[team] = 1 + next++ / 4;
         }
      }
      // Teams outside group 0 keep rating 0; the varargs must hold at least four values, or the
      // indexing below throws.
      int[] rating = new int[16];
      rating[0] = ratingOf0_5_9_12[0];
      rating[5] = ratingOf0_5_9_12[1];
      rating[9] = ratingOf0_5_9_12[2];
      rating[12] = ratingOf0_5_9_12[3];
      Host.set(screen, "homeTeam", 0);
      Host.set(screen, "teamOf", groupOf);
      Host.set(screen, "teamRating", rating);
   }

   /**
    * Saves with the in-progress flag. The game has always loaded the store first, which writes
    * the record that a save overwrites.
    */
   private void save() throws Exception {
      // A separate idle screen does the load, so the save comes from screen with its own fields
      // unchanged.
      Host.idleScreen().loadProgress();
      screen.saveProgress(true);
   }

   private int[] rating() throws Exception {
      return (int[]) Host.get(screen, "teamRating");
   }

   @Test
   public void drawMakesGroupsOfFourWithTheHomeTeamInGroupZero() throws Exception {
      // Runs the draw for every possible home team, checking each time that the groups have four
      // members, that home is in group 0 and that all ratings are back to zero.
      for (int home = 0; home < 16; ++home) {
         Host.set(screen, "homeTeam", home);
         Host.call(screen, "shuffleTeams");
         int[] groupOf = (int[]) Host.get(screen, "teamOf");
         int[] sizes = new int[4];
         for (int team = 0; team < 16; ++team) {
            ++sizes[groupOf[team]];
         }
         assertArrayEquals(new int[]{4, 4, 4, 4}, sizes);
         assertEquals(0, groupOf[home]);
         assertArrayEquals(new int[16], rating());
      }
   }

   @Test
   public void winGivesTwoPointsAndDrawOneEach() throws Exception {
      // Scores are home then away, and the points are home then away: a win gives 2 and 0, a draw
      // 1 each, a loss 0 and 2.
      int[][] scores = {{3, 1}, {2, 2}, {0, 1}};
      int[][] expected = {{2, 0}, {1, 1}, {0, 2}};
      for (int result = 0; result < 3; ++result) {
         // The draw is rebuilt every pass because advanceRound adds points to the ratings.
         groups(0, 0, 0, 0);
         Host.set(screen, "round", 0);
         Host.set(screen, "awayTeam", 5);
         Host.set(screen, "homeScore", scores[result][0]);
         Host.set(screen, "awayScore", scores[result][1]);
         Host.call(screen, "advanceRound");
         assertEquals(expected[result][0], rating()[0]);
         assertEquals(expected[result][1], rating()[5]);
         // The other pair of the group plays too: 2 points in all.
         assertEquals(2, rating()[9] + rating()[12]);
         assertEquals(1, Host.get(screen, "round"));
         // The next opponent is the second group mate in team order.
         assertEquals(9, Host.get(screen, "pickedTeam"));
      }
   }

   @Test
   public void tieForFirstStillCountsAsTop() throws Exception {
      // The home team's 4 equals team 5's 4, which still counts as top; then team 5's 5 beats it.
      groups(4, 4, 2, 0);
      assertTrue((Boolean) Host.call(screen, "isTopRanked"));
      groups(4, 5, 2, 0);
      assertFalse((Boolean) Host.call(screen, "isTopRanked"));
   }

   @Test
   public void standingsListByPointsWithTheHomeTeamAboveAnEqualTeam() throws Exception {
      // The home team and team 5 both have 4 points, and the home team is expected above; team
      // 12's 2 ranks third and team 9's 0 last.
      groups(4, 4, 0, 2);
      Host.set(screen, "round", 1);
      Recorder recorder = new Recorder();
      screen.paintStandings(recorder);
      assertArrayEquals(new String[]{"1. Finland", "2. Ukraine", "3. Belarus", "4. USA"}, recorder.places());
   }

   @Test
   public void saveIsLoadedBack() throws Exception {
      // The unequal ratings make a mismatch in any loaded rating easy to see; pickedTeam 13 is
      // expected to come back as awayTeam.
      groups(6, 2, 4, 0);
      Host.set(screen, "round", 3);
      Host.set(screen, "pickedTeam", 13);
      Host.set(screen, "pairSlots", new int[]{7, 11});
      save();

      HockeyTournamentScreen loaded = Host.idleScreen();
      loaded.loadProgress();
      assertEquals(true, Host.get(loaded, "hasSave"));
      assertEquals(13, Host.get(loaded, "awayTeam"));
      assertEquals(0, Host.get(loaded, "homeTeam"));
      assertEquals(3, Host.get(loaded, "round"));
      assertArrayEquals(new int[]{7, 11}, (int[]) Host.get(loaded, "pairSlots"));
      assertArrayEquals((int[]) Host.get(screen, "teamOf"), (int[]) Host.get(loaded, "teamOf"));
      assertArrayEquals(rating(), (int[]) Host.get(loaded, "teamRating"));
   }

   @Test
   public void damagedSaveIsDropped() throws Exception {
      groups(2, 0, 0, 0);
      Host.set(screen, "pairSlots", new int[]{0, 0});
      save();
      // Overwrites record 1 with three bytes that loadProgress must reject, so hasSave stays
      // false.
      RecordStore store = RecordStore.openRecordStore("TournamentSave", true);
      store.setRecord(1, new byte[]{1, 0, 0}, 0, 3);
      store.closeRecordStore();
      screen.loadProgress();
      assertEquals(false, Host.get(screen, "hasSave"));
      // The next load finds an empty store and writes a fresh record.
      screen.loadProgress();
      assertEquals(false, Host.get(screen, "hasSave"));
      assertEquals(-1, Host.get(screen, "pickedTeam"));

      // A negative round is dropped too.
      groups(2, 0, 0, 0);
      // The save itself succeeds; only the load rejects the negative round.
      Host.set(screen, "round", -1);
      save();
      screen.loadProgress();
      assertEquals(false, Host.get(screen, "hasSave"));
   }

   @Test
   public void standingsAfterTheGroupLeadOnOnlyFromTheTop() throws Exception {
      // State 5 with round 3 is the group standings after the last group match; '5' moves on from
      // there.
      Host.set(screen, "screenState", 5);
      Host.set(screen, "round", 3);
      groups(6, 4, 2, 0);
      // Home has 6 against team 5's 4, so it is top and the next state is 6.
      screen.handleKeyPressed('5', 0);
      assertEquals(6, Host.get(screen, "nextState"));
      assertFalse(screen.isDone());

      Host.set(screen, "screenState", 5);
      groups(4, 6, 2, 0);
      // Team 5's 6 now beats the home team's 4, so the key ends the game instead.
      screen.handleKeyPressed('5', 0);
      assertTrue(screen.isDone());
   }

   /**
    * Chooses Continue on the tournament menu with a save at the given round and home rating.
    */
   private void continueAt(int round, int homeRating) throws Exception {
      groups(homeRating, 0, 0, 0);
      Host.set(screen, "round", round);
      // Every call saves with the same pair slots, so only the round and the home rating change
      // the outcome.
      Host.set(screen, "pairSlots", new int[]{5, 9});
      save();
      // State 9 makes showMainMenu show the tournament menu; the test waits until that list is
      // current before selecting index 1.
      Host.set(screen, "screenState", 9);
      Host.call(screen, "showMainMenu");
      List menu = (List) Host.get(screen, "menuList");
      Host.waitFor("the tournament menu", () -> Host.current() == menu);
      menu.setSelectedIndex(1, true);
      screen.commandAction(List.SELECT_COMMAND, menu);
   }

   @Test
   public void continueReturnsToStandingsPairingOrRanking() throws Exception {
      // Round 2 returns to the standings, round 4 to the pairing screen and round 5 to the
      // ranking; at round 4 homeFavored follows the home rating, true with 100 and false with 6.
      continueAt(2, 4);
      assertEquals(5, Host.get(screen, "nextState"));
      continueAt(4, 100);
      assertEquals(7, Host.get(screen, "nextState"));
      assertEquals(true, Host.get(screen, "homeFavored"));
      continueAt(4, 6);
      assertEquals(7, Host.get(screen, "nextState"));
      assertEquals(false, Host.get(screen, "homeFavored"));
      continueAt(5, 6);
      assertEquals(8, Host.get(screen, "nextState"));
   }

   @Test
   public void pairingScreenShowsBothPairsWithTheirTitles() throws Exception {
      Host.set(screen, "homeFavored", true);
      Host.set(screen, "pairSlots", new int[]{5, 9});
      // reloadTeam rebuilds the pairing from homeFavored and pairSlots before painting.
      Host.call(screen, "reloadTeam");
      Recorder recorder = new Recorder();
      screen.paintResults(recorder);
      // Each text is drawn twice, its shadow and then itself.
      assertEquals(Arrays.asList("Final", "Final", "vs", "vs", "Match for 3rd place", "Match for 3rd place", "vs", "vs"), recorder.texts);
   }

   /**
    * Graphics that records the texts drawn inside its clip, for the standings' places and the pairing screen.
    */
   static class Recorder extends Graphics {
      /**
       * Keeps every drawn text in drawing order, duplicates included; places() removes the
       * duplicates.
       */
      private final ArrayList<String> texts = new ArrayList<>();
      private Font font = Font.getDefaultFont();
      /**
       * The clip starts unbounded, so text drawn before any setClip is still recorded.
       */
      private int clipX, clipY, clipWidth = Integer.MAX_VALUE, clipHeight = Integer.MAX_VALUE;

      String[] places() {
         ArrayList<String> places = new ArrayList<>();
         for (String text : texts) {
            // A place is one digit, a dot and a space, then the name; the shadow copy is skipped
            // and first-seen order is kept, so "1. Finland" drawn twice gives one entry.
            if (text.matches("\\d\\. .*") && !places.contains(text)) {
               places.add(text);
            }
         }
         return places.toArray(new String[0]);
      }

      public void drawString(String text, int x, int y, int anchor) {
         // Texts are drawn from their top left corner (anchor 20); one that misses the clip is not seen.
         if (x + font.stringWidth(text) > clipX && x < clipX + clipWidth && y + font.getHeight() > clipY && y < clipY + clipHeight) {
            texts.add(text);
         }
      }

      public void setFont(Font font) {
         this.font = font;
      }

      public Font getFont() {
         return font;
      }

      public void setClip(int x, int y, int width, int height) {
         clipX = x;
         clipY = y;
         clipWidth = width;
         clipHeight = height;
      }

      /**
       * Colours, fills, lines and images draw nothing and record nothing; only text matters to
       * these tests.
       */
      public void setColor(int red, int green, int blue) {
      }

      public void fillRect(int x, int y, int width, int height) {
      }

      public void drawLine(int x1, int y1, int x2, int y2) {
      }

      public void drawImage(Image image, int x, int y, int anchor) {
      }
   }
}
