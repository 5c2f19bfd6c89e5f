import static org.junit.Assert.assertEquals;

import org.junit.Before;
import org.junit.Test;

/**
 * The match's rules, run through the screen's tick and updateMatch: the period clock, intermissions, overtime, the
 * play-off rule that a tie never ends the match, and goals.
 */
public class MatchTest {
   private HockeyTournamentScreen screen;

   @Before
   public void setUp() throws Exception {
      screen = Host.idleScreen();
      screen.focusHome();
      Host.set(screen, "playing", true);
      Host.set(screen, "periodNumber", 1);
      Host.set(screen, "periodClock", 6000);
      Host.set(screen, "screenState", 0);
   }

   /**
    * Open play in the given period and score, with the clock about to run out.
    */
   private void lastSecond(int period, int home, int away) throws Exception {
      Host.set(screen, "gameState", 0);
      Host.set(screen, "periodNumber", period);
      Host.set(screen, "homeScore", home);
      Host.set(screen, "awayScore", away);
      Host.set(screen, "periodClock", 5);
      screen.updateMatch(60);
   }

   private Object gameState() throws Exception {
      return Host.get(screen, "gameState");
   }

   private void play(int milliseconds) throws Exception {
      for (int time = 0; time < milliseconds; time += 250) {
         screen.tick(250, 0);
      }
   }

   @Test
   public void periodEndsInAnIntermissionAndTheNextPeriodFollows() throws Exception {
      Host.set(screen, "gameState", 0);
      screen.updateMatch(1000);
      assertEquals(5900, Host.get(screen, "periodClock"));

      lastSecond(1, 0, 0);
      assertEquals(5, gameState());
      play(2750);
      assertEquals(5, gameState());
      play(500);
      assertEquals(2, Host.get(screen, "periodNumber"));
      assertEquals(6000, Host.get(screen, "periodClock"));
      assertEquals(3, gameState());
      assertEquals(false, Host.get(screen, "playing"));
   }

   @Test
   public void tieAfterTheThirdGetsOneOvertimePeriod() throws Exception {
      lastSecond(3, 2, 1);
      assertEquals(6, gameState());

      lastSecond(3, 1, 1);
      assertEquals(5, gameState());
      play(3250);
      assertEquals(4, Host.get(screen, "periodNumber"));

      lastSecond(4, 1, 1);
      assertEquals(6, gameState());
   }

   @Test
   public void playoffTieNeverEndsTheMatch() throws Exception {
      Host.set(screen, "playoffMode", true);
      Host.set(screen, "round", 3);
      lastSecond(3, 1, 1);
      assertEquals(5, gameState());
      lastSecond(5, 2, 2);
      assertEquals(5, gameState());
   }

   @Test
   public void puckInTheTopNetScoresForHome() throws Exception {
      // The away goalie is moved off its net so that it cannot take the puck.
      Racer[] guards = (Racer[]) Host.get(screen, "guards");
      Host.set(guards[0], "xPos", 20 << 4);
      Host.set(screen, "gameState", 0);
      screen.resetPosition(108, 57);
      screen.updateMatch(40);
      assertEquals(1, Host.get(screen, "homeScore"));
      assertEquals(0, Host.get(screen, "awayScore"));
      assertEquals(1, gameState());

      // The celebration lasts 8 seconds; then a face-off starts play again.
      play(7750);
      assertEquals(1, gameState());
      play(500);
      assertEquals(3, gameState());
      assertEquals(1, Host.get(screen, "homeScore"));
   }
}
