import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

/**
 * A player's rules: the input flags turned into a direction, collisions and the velocity clamp,
 * tackles, and whom the AI passes to. Players are 16 by 20 pixels on the game's rink.
 */
public class PlayerTest {
   private HockeyTournamentScreen puck;

   @Before
   public void setUp() throws Exception {
      puck = Host.idleScreen();
   }

   /**
    * A skater (role 2, a forward) of the given team with its top-left corner at x, y, facing dir.
    */
   private static Racer skater(int team, int x, int y, int dir) {
      Racer racer = new Racer();
      racer.init(2, team, 16, 20, 12, 12, 176, 220);
      racer.setStart(0, 0, dir);
      racer.reset(x, y);
      return racer;
   }

   @Test
   public void inputFlagsGiveTheDirection() throws Exception {
      Racer racer = skater(1, 100, 200, 0);
      racer.setUpPressed(true);
      racer.setRightPressed(true);
      for (int call = 0; call < 12; ++call) {
         racer.updatePhysics(40, false, 6);
      }
      // Up and right: the diagonal at the straight speed's 1 / sqrt(2).
      assertEquals(182, racer.getVelX());
      assertEquals(-182, racer.getVelY());
      assertTrue(racer.getScreenX() > 100 && racer.getScreenY() < 200);

      // With the keys released the skater glides on.
      racer.clearFlags();
      racer.updatePhysics(40, false, 6);
      assertEquals(182, racer.getVelX());

      // Up and down cancel, leaving right.
      racer = skater(1, 100, 200, 0);
      racer.setUpPressed(true);
      racer.setDownPressed(true);
      racer.setRightPressed(true);
      for (int call = 0; call < 14; ++call) {
         racer.updatePhysics(40, false, 6);
      }
      assertEquals(256, racer.getVelX());
      assertEquals(0, racer.getVelY());
   }

   @Test
   public void collisionPushesApartClampsAndUndoesTheMove() throws Exception {
      Racer a = skater(1, 100, 200, 2);
      Racer b = skater(7, 122, 200, 6);
      Host.set(a, "velX", 256);
      Host.set(a, "targetVelX", 256);
      Host.set(b, "velX", -256);
      Host.set(b, "targetVelX", -256);
      a.updatePhysics(400, false, 6);
      b.updatePhysics(400, false, 6);
      Racer[] left = {a, skater(2, 20, 40, 0), skater(3, 180, 40, 0), skater(4, 20, 360, 0)};
      Racer[] right = {b, skater(8, 180, 360, 0), skater(9, 60, 60, 0), skater(10, 150, 300, 0)};
      a.handleCollisions(left, right, puck, 40);
      assertEquals(-216, a.getVelX());
      assertEquals(256, b.getVelX());
      assertEquals(100, a.getScreenX());
      assertEquals(122, b.getScreenX());
   }

   @Test
   public void sprintingTackleTakesThePuckUnlessAGoalieHoldsIt() throws Exception {
      Racer[] others = {skater(6, 20, 40, 0), skater(7, 180, 40, 0), skater(8, 20, 360, 0), skater(9, 180, 360, 0)};
      Racer tackler = skater(1, 100, 200, 2);
      tackler.setBoost(true, puck);
      // The reach point is half a width ahead of the centre.
      puck.resetPosition(118, 212);
      tackler.tryTackle(others, puck);
      assertEquals(1, puck.getHolder());

      puck.setHolder(6, true);
      tackler.tryTackle(others, puck);
      assertEquals(6, puck.getHolder());

      puck.setHolder(8, true);
      tackler.tryTackle(others, puck);
      assertEquals(1, puck.getHolder());
   }

   @Test
   public void passGoesAheadFirstThenToTheNearest() throws Exception {
      // Ahead, up and to the right, skating up: the pass leads it upward, so it goes out steeper
      // than the line to where the receiver is now.
      Racer passer = skater(1, 100, 200, 0);
      Racer ahead = skater(2, 130, 150, 0);
      Host.set(ahead, "velY", -200);
      Racer behind = skater(3, 100, 230, 0);
      Racer goalie = skater(0, 98, 357, 0);
      Racer[] team = {goalie, ahead, behind, passer};
      puck.setHolder(1, true);
      passer.passToNearest(puck, team);
      assertEquals(100, puck.getHolder());
      assertEquals(448, Host.get(puck, "velocityX"));
      assertEquals(-1024, Host.get(puck, "velocityY"));

      // Nobody ahead: the nearest, behind.
      team[1] = skater(2, 152, 250, 0);
      puck.setHolder(1, true);
      passer.passToNearest(puck, team);
      assertEquals(0, Host.get(puck, "velocityX"));
      assertEquals(1024, Host.get(puck, "velocityY"));

      // Nobody near: straight on, facing right.
      passer = skater(1, 20, 40, 2);
      team = new Racer[]{goalie, skater(2, 180, 380, 0), skater(3, 170, 390, 0), passer};
      puck.setHolder(1, true);
      passer.passToNearest(puck, team);
      assertEquals(1024, Host.get(puck, "velocityX"));
      assertEquals(0, Host.get(puck, "velocityY"));
   }
}
