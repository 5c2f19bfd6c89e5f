import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

/**
 * The layout of the game: the canvas size, the rink's cells and the sizes of the sprites and of
 * the frames in their sheets. The images in the resources are drawn to these sizes.
 */
public class TournamentData {
   private final Canvas canvas;

   /**
    * The canvas is measured when the screen asks, after it has gone full-screen.
    */
   public TournamentData(Canvas canvas) {
      this.canvas = canvas;
   }

   public int getScreenWidth() {
      return this.canvas.getWidth();
   }

   public int getScreenHeight() {
      return this.canvas.getHeight();
   }

   public int getCellWidth() {
      return 12;
   }

   public int getCellHeight() {
      return 12;
   }

   /**
    * The rink is 18 cells wide and 34 cells high.
    */
   public int getRinkWidth() {
      return 18 * this.getCellWidth();
   }

   public int getRinkHeight() {
      return 34 * this.getCellHeight();
   }

   public int getPlayerWidth() {
      return 16;
   }

   /**
    * A player is its body frame with its feet frame below.
    */
   public int getPlayerHeight() {
      return this.getBodyFrames() + this.getFeetFrames();
   }

   public int getGoalieWidth() {
      return 20;
   }

   public int getGoalieHeight() {
      return 22;
   }

   public int getPuckWidth() {
      return 6;
   }

   public int getPuckHeight() {
      return 6;
   }

   public int getRefereeWidth() {
      return 16;
   }

   public int getRefereeHeight() {
      return 24;
   }

   /**
    * The width of the marker under the starred skater; star.png holds three half-width columns.
    */
   public int getStarFrames() {
      return 20;
   }

   /**
    * The size of one of the two square frames in arrow.png.
    */
   public int getArrowFrames() {
      return 12;
   }

   /**
    * The height of one row of the player body sheets.
    */
   public int getBodyFrames() {
      return 14;
   }

   /**
    * The height of one row of feet1.png.
    */
   public int getFeetFrames() {
      return 6;
   }

   public Image[] getTeamFlags() throws Exception {
      Image[] flags = new Image[16];

      for(int team = 0; team < 16; ++team) {
         flags[team] = Image.createImage("/flag" + team + ".png");
      }

      return flags;
   }
}
