import static org.junit.Assert.assertArrayEquals;

import org.junit.Test;
import org.microemu.MIDletBridge;

/**
 * Job 1: the host starts the game, the game-mode menu shows, and Back leaves the game.
 */
public class StartTest {
   @Test
   public void startShowsGameModeMenuAndBackLeaves() throws Exception {
      GameMIDlet midlet = Host.start();
      assertArrayEquals(new String[]{"Friendly match", "Tournament"}, Host.items(Host.list(35)));
      Host.back(35);
      Host.waitFor("the game to end", () -> MIDletBridge.getCurrentMIDlet() != midlet);
   }
}
