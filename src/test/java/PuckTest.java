import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

/**
 * The puck's rules (the screen is the puck): walls and rounded corners, the net sweep that scores
 * or bounces off the rim, and the decay of a kick. Positions are pixel centres on the rink of 18
 * by 34 cells of 12 pixels; the top net's mouth spans x 96 to 120 above y 58.
 */
public class PuckTest {
   private HockeyTournamentScreen puck;

   @Before
   public void setUp() throws Exception {
      puck = Host.idleScreen();
   }

   private int velocityX() throws Exception {
      return (Integer) Host.get(puck, "velocityX");
   }

   private int velocityY() throws Exception {
      return (Integer) Host.get(puck, "velocityY");
   }

   @Test
   public void sideWallReflectsThePuck() throws Exception {
      puck.resetPosition(20, 200);
      puck.kick(-1024, 0, false);
      puck.update(40, puck);
      assertEquals(12, puck.getX());
      assertEquals(1024, velocityX());
      puck.update(40, puck);
      assertEquals(17, puck.getX());
   }

   @Test
   public void roundedCornerTurnsThePuck() throws Exception {
      // Diagonally into the top-left curve: it leaves along the diagonal, from where it was.
      puck.resetPosition(40, 50);
      puck.kick(-1024, -1024, false);
      puck.update(40, puck);
      assertEquals(1024, velocityX());
      assertEquals(1024, velocityY());
      assertTrue(puck.getX() > 37 && puck.getY() > 47);

      // Mostly across, close to the top wall: part of the speed turns downward, until the
      // retried moves leave the curve.
      puck.resetPosition(40, 40);
      puck.kick(-1024, -256, false);
      puck.update(40, puck);
      assertEquals(-432, velocityX());
      assertEquals(592, velocityY());
   }

   @Test
   public void netSweepScoresOrBouncesOffTheRim() throws Exception {
      puck.resetPosition(108, 80);
      puck.kick(0, -1024, false);
      for (int update = 0; update < 20 && !puck.isCollidingTop(); ++update) {
         puck.update(40, puck);
      }
      assertTrue(puck.isCollidingTop());

      puck.resetPosition(108, 330);
      puck.kick(0, 1024, false);
      for (int update = 0; update < 20 && !puck.isCollidingSide(); ++update) {
         puck.update(40, puck);
      }
      assertTrue(puck.isCollidingSide());

      // Two pixels inside the post: the rim sends it back.
      puck.resetPosition(97, 80);
      puck.kick(0, -1024, false);
      for (int update = 0; update < 20 && velocityY() < 0; ++update) {
         puck.update(40, puck);
      }
      assertEquals(1024, velocityY());
      assertFalse(puck.isCollidingTop());
      int bounceY = puck.getY();
      puck.update(40, puck);
      assertTrue(puck.getY() > bounceY);
   }

   @Test
   public void kickStrengthDecaysUntilThePuckStops() throws Exception {
      puck.resetPosition(108, 204);
      puck.kick(1024, 0, false);
      assertEquals(0, puck.getFatigue());
      puck.update(40, puck);
      assertEquals(12, puck.getFatigue());
      for (int update = 0; update < 84; ++update) {
         puck.update(40, puck);
      }
      assertTrue(puck.getFatigue() < 1000);
      puck.update(40, puck);
      assertEquals(1000, puck.getFatigue());
      assertEquals(0, puck.getSpeedSquared());
      int x = puck.getX();
      puck.update(40, puck);
      assertEquals(x, puck.getX());
   }
}
