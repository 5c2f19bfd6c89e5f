/*
 * Stand-in for the Nokia UI API (com.nokia.mid.ui), which no registry serves. Only the member the
 * game calls is here: drawImage with a manipulation, drawn through MIDP 2.0 Graphics.drawRegion.
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public class DirectGraphics {
   private final Graphics graphics;

   DirectGraphics(Graphics graphics) {
      this.graphics = graphics;
   }

   /**
    * manipulation is 0 (plain), 8192 (mirror left-right), 16384 (mirror top-bottom), or a
    * counter-clockwise rotation of 90, 180 or 270 degrees. MIDP's rotations turn clockwise, so a
    * quarter turn one way is three quarters the other.
    */
   public void drawImage(Image image, int x, int y, int anchor, int manipulation) {
      int transform;
      switch (manipulation) {
         case 8192:
            transform = Sprite.TRANS_MIRROR;
            break;
         case 16384:
            transform = Sprite.TRANS_MIRROR_ROT180;
            break;
         case 90:
            transform = Sprite.TRANS_ROT270;
            break;
         case 180:
            transform = Sprite.TRANS_ROT180;
            break;
         case 270:
            transform = Sprite.TRANS_ROT90;
            break;
         default:
            transform = Sprite.TRANS_NONE;
      }
      this.graphics.drawRegion(image, 0, 0, image.getWidth(), image.getHeight(), transform, x, y, anchor);
   }
}
