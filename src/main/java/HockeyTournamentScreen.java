/*
 * Runs a hockey match and a four-group tournament on one canvas. Menus are MIDP Lists, and every
 * other state is drawn by paintScreen and advanced by tick. Screen changes go through changeState,
 * which parks screenState at 1 so that tick can build the next List or screen, or, for a match,
 * load images step by step first. During play, updateMatch moves the puck, steps the skaters and
 * guards, and runs the clock, goals and face-offs; the puck's state lives in this class's own
 * fields in 1/16-pixel units. Groups, points and round sit in teamOf, teamRating and round, and
 * are saved to a record store.
 */
import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;
import javax.microedition.rms.RecordStore;

public class HockeyTournamentScreen extends BaseScreen {
   /**
    * Cast from the config object in initialize. It supplies every size in pixels, the flag images
    * and the frame counts used when drawing players, markers and arrows.
    */
   private TournamentData dataSource;
   /**
    * done and exiting are read through isDone and isExiting. onShow sets exiting and clears done,
    * and each path that leaves the screen from a key or menu sets done and clears exiting.
    */
   private boolean done = false;
   private boolean exiting;
   /**
    * Milliseconds gathered by tick since the last update. Work runs only once 10 or more have
    * built up, and the whole sum is then passed on as elapsed.
    */
   private int frameTime = 0;
   /**
    * The away side, indexed like skaters: slot 0 is drawn as a goalie and slots 1 to 3 as skaters.
    * initialize fills both arrays and placePlayers gives each slot its start.
    */
   private Racer[] guards;
   /**
    * The home side. Slot 0 is the goalie; switchSkater only ever hands control to slots 1 to 3.
    */
   private Racer[] skaters;
   private int playerWidth;
   private int playerHeight;
   private int goalWidth;
   private int goalHeight;
   private boolean scoresShown = false;
   /**
    * Index into skaters of the player under key control. beginFaceOff resets it to 3, switchSkater
    * cycles it over 1 to 3, and updateMatch sets it to the holder while the home side holds the
    * puck.
    */
   private int activeSkater;
   /**
    * Set when a face-off follows a goalie hold. updateScreen then turns playing on by itself once
    * matchTime passes 4000, instead of waiting for a key.
    */
   private boolean faceOffPending;
   /**
    * Period time in hundredths of a second. updateMatch takes elapsed / 10 from it only in live
    * play, so the start value 6000 lasts 60 seconds of play.
    */
   private int periodClock;
   /**
    * 1 to 3 for regular periods; higher values are overtime, which paintHud announces with text
    * 13.
    */
   private int periodNumber;
   /**
    * 0 none, 1 pass requested while the home side holds the puck, 2 pass confirmed.
    */
   private int passState;
   /**
    * Milliseconds since the last gameState change, capped at 10000. Goal, break, drop and end
    * delays compare against it.
    */
   private int stateTimer;
   /**
    * Counts ticks in screenState 1. Values 0 to 99 are load steps handed to loadLevel, and the
    * match starts once it passes 100.
    */
   private int menuTimer;
   private int bodyWidth;
   private int bodyHeight;
   private int homeTeam;
   private int awayTeam;
   /**
    * Grows by elapsed up to 10000 and is reset by beginFaceOff, so it measures time since the last
    * face-off.
    */
   private int matchTime;
   /**
    * 0 match, 1 loading or transition, 2 mode menu, 3 and 4 home and away team Lists, 5
    * paintStandings, 6 paintTeamSelect, 7 paintResults, 8 paintRanking, 9 new-or-continue menu, 10
    * paintTitle.
    */
   private int screenState;
   /**
    * Target of the running transition. tick copies it into screenState after building that screen;
    * 0 means load a match.
    */
   private int nextState;
   /**
    * 0 live play, 1 home goal, 2 away goal, 3 waiting for the drop, 4 puck dropped but not yet
    * picked up, 5 period break, 6 match over.
    */
   private int gameState;
   private int screenWidth;
   private int screenHeight;
   private int rinkWidth;
   private int rinkHeight;
   private int cellWidth;
   private int cellHeight;
   /**
    * Milliseconds since the last face-off or skater switch, capped at 10000. switchSkater picks by
    * distance only once it exceeds 1000.
    */
   private int switchTimer;
   private int homeScore;
   private int awayScore;
   /**
    * 0 to 1000, how far the info bars have slid in; paintHud scales the bar positions by hudAlpha
    * / 1000.
    */
   private int hudAlpha;
   private boolean hudVisible;
   private boolean playing;
   /**
    * 0 when no goal banner shows, otherwise the banner's animation time, which advances at half of
    * elapsed in updateScreen.
    */
   private int goalBannerTime;
   /**
    * Top-left of the referee sprite in rink pixels, set by beginFaceOff so its bottom-right corner
    * sits on the face-off spot; timerWidth and timerHeight are the referee size from the data
    * source.
    */
   private int timerX;
   private int timerY;
   private int timerHeight;
   private int timerWidth;
   /**
    * Counts down from 3000 outside the face-off wait. drawReferee keeps the referee shown,
    * blinking faster as it nears 0.
    */
   private int penaltyTimer;
   /**
    * Team index of the next opponent. The tournament steps fill it, and it is the opponent written
    * by serialize.
    */
   private int pickedTeam;
   private Image infoBar;
   private Image homeBodyImage;
   private Image awayBodyImage;
   private Image feetImage;
   private Image homeGoalieImage;
   private Image awayGoalieImage;
   private Image hockeyShadow;
   private Image numbersImage;
   private Image refereeImage;
   private Image iceImage;
   private Image goalImage;
   private Image winImage;
   private boolean winImageLoaded = false;
   /**
    * Two team indices saved with the tournament. After pickPlayoffPair they hold the second
    * pairing that paintResults shows.
    */
   private int[] pairSlots;
   private Image[] teamImages;
   private boolean started = false;
   private Image playerShadow;
   private Image starImage;
   private Image arrowImage;
   private Image tilesImage;
   private boolean homeFavored = false;
   /**
    * Per team, its group 0 to 3 from shuffleTeams. assignMatchup later reuses entries 0 to 3 as
    * the final places, each holding a team index, which paintRanking reads.
    */
   private int[] teamOf;
   /**
    * Tournament points per team: 2 for a win and 1 each for a draw. advanceTurn also stores 100 or
    * 6 in the home team's entry, and commandAction reads 100 back as homeFavored.
    */
   private int[] teamRating;
   /**
    * Group matches played so far, 0 to 3. Round 3 leads to pickPlayoffPair, round 4 is the
    * deciding match, and 5 marks a finished tournament.
    */
   private int round;
   /**
    * Colour kinds 0 to 3 for home (entry 0) and away (entry 1) from getPositionKind; loadLevel
    * picks body and goalie images by bodyTypes.
    */
   private int[] bodyTypes;
   private int[] faceTypes;
   /**
    * True for the tournament and false for a single match; set by the mode menu in commandAction.
    */
   private boolean playoffMode = false;
   /**
    * Set by loadProgress from the stored in-progress flag; it decides whether the continue item is
    * offered and whether the mode menu opens the continue menu.
    */
   private boolean hasSave = false;
   /**
    * Whether the tournament goes on after this match. advanceTurn saves it as the in-progress
    * flag, so false makes the next loadProgress report no save.
    */
   private boolean roundDone = false;
   /**
    * Static, so all instances share it; each initialize reseeds it from the clock.
    */
   private static Random random;
   private List menuList = null;
   public static Command backCommand;
   /**
    * Top-left of the view in rink pixels, kept between camMin and camMax by centerCamera and
    * followCamera.
    */
   private int cameraX;
   private int cameraY;
   private int camMinX;
   private int camMinY;
   private int camMaxX;
   private int camMaxY;
   private int columns;
   private int rows;
   /**
    * Y of each painted line in rink pixels, set in configureRink and read by drawLines.
    */
   private int[] blueLines;
   private int redLine;
   private int[] goalLines;
   /**
    * Transform codes for drawCellRaw: rotations in degrees, and 1 and 2 for mirroring across and
    * down.
    */
   private final int quarterTurn;
   private final int halfTurn;
   private final int threeQuarterTurn;
   private final int mirrorX;
   private final int mirrorY;
   /**
    * Puck velocity; update scales it by kickPower, so the effective speed fades as kickPower
    * falls.
    */
   private int velocityX;
   private int velocityY;
   /**
    * Puck position in 1/16 pixel; getX and getY shift it right by 4 to get pixels.
    */
   private int posX;
   private int posY;
   /**
    * How high the puck is drawn above the ice, 400 units per pixel in drawShadow.
    */
   private int slideOffset;
   /**
    * Position at the end of the last update. checkCollisions walks the path from here, and
    * bounceOffWalls puts the puck back here on a corner hit.
    */
   private int savedX;
   private int savedY;
   /**
    * Position at the start of this update, compared by canAct and returned in pixels by
    * getPrevLeft and getPrevTop.
    */
   private int prevX;
   private int prevY;
   /**
    * Set when the puck bounced off a net frame in this update, so update plays the bounce sound
    * once.
    */
   private boolean bounced;
   /**
    * Position drawShadow draws from; moveTo can set it apart from the physics position.
    */
   private int renderX;
   private int renderY;
   /**
    * Flag passed to kick and read back through wasKicked.
    */
   private boolean kickedFlag;
   /**
    * The index of the player who holds the puck (0 to 5 home, 6 to 11 away), or 100 for no
    * holder.
    */
   private int holder;
   /**
    * Side, in 1/16 pixel, of each square corner region whose curved boards bounceOffWalls and
    * pushOutOfCorner handle.
    */
   private int cornerSize;
   /**
    * Speed scale from 4096 right after a kick down to 0. update lowers it by 1.2 per millisecond,
    * so a puck stops about 3.4 seconds after a kick.
    */
   private int kickPower;
   /**
    * Bounds of the puck's position in 1/16 pixel, set by configure and enforced by clampPuck.
    */
   private int rightBound;
   private int bottomLimit;
   private int leftBound;
   private int topBound;
   /**
    * Depth in pixels of the goal-mouth box used by the overlap tests, half a cell.
    */
   private int halfRows;
   /**
    * Width in pixels of both goal mouths, two cells starting at goalMouthX.
    */
   private int goalSpan;
   private int goalMouthX;
   /**
    * Rise speed chosen by kick: 0, 32 or 64.
    */
   private int slideRate;
   /**
    * Set by disable and cleared by kick and clearHolder; isEnabled returns its inverse.
    */
   private boolean blocked;
   /**
    * 0 none, 1 inside the top net, 2 inside the bottom net, 3 just bounced off a net frame;
    * checkCollisions sets it.
    */
   private int collisionKind;
   /**
    * Millisecond countdowns that update and moveTo run down to 0. canAct needs the chosen one at 0
    * unless told to ignore timers.
    */
   private int staminaTimer;
   private int recoverTimer;

   /**
    * Sets the puck's rink bounds. Pixel values are shifted left by 4 into position units, and
    * since << binds looser than + and -, each whole sum is shifted. With 12-by-12 cells and a
    * 6-pixel puck, leftBound is 192, topBound 30 << 4 = 480, rightBound (216 - 12 - 6 - 1) << 4 =
    * 3152 and bottomLimit (408 - 6 - 1) << 4 = 6416.
    */
   public void configure(int cellW, int cellH, int bodyWidth, int bodyHeight, int screenWidth, int screenHeight) {
      // The right and bottom edges in pixels take the rink as 18 cells wide and 34 tall.
      int rinkRight = 18 * cellW;
      int rinkBottom = 34 * cellH;
      this.bodyWidth = bodyWidth;
      this.bodyHeight = bodyHeight;
      this.velocityX = 0;
      this.velocityY = 0;
      this.kickPower = 0;
      this.halfRows = cellH / 2;
      this.goalSpan = cellW * 2;
      this.goalMouthX = 8 * cellW;
      // holder 100 means no player holds the puck.
      this.holder = 100;
      // Corner regions are four cells tall: with cellH 12 that is 48 pixels, 768 units.
      this.cornerSize = 4 * cellH << 4;
      this.screenWidth = screenWidth;
      this.screenHeight = screenHeight;
      this.leftBound = cellW << 4;
      this.topBound = 5 * cellH / 2 << 4;
      this.collisionKind = 0;
      this.rightBound = rinkRight - cellW - this.bodyWidth - 1 << 4;
      this.bottomLimit = rinkBottom - this.bodyHeight - 1 << 4;
   }

   /**
    * Centres the puck on (x, y) in pixels and clears motion, lift, timers and collision state.
    * Saved, previous and render positions all equal the new one, so the next checkCollisions walk
    * starts here. holder is left as it is.
    */
   public void resetPosition(int x, int y) {
      this.posX = x - this.bodyWidth / 2 << 4;
      this.posY = y - this.bodyHeight / 2 << 4;
      this.savedX = this.posX;
      this.savedY = this.posY;
      this.bounced = false;
      this.prevX = this.posX;
      this.prevY = this.posY;
      this.kickedFlag = false;
      this.blocked = false;
      this.staminaTimer = 0;
      this.recoverTimer = 0;
      this.slideRate = 0;
      this.slideOffset = 0;
      this.renderX = this.posX;
      this.renderY = this.posY;
      this.velocityX = 0;
      this.velocityY = 0;
      this.collisionKind = 0;
   }

   /**
    * Keeps the puck inside the rectangle and reverses a velocity component only if it still points
    * outward, so a puck already moving back in keeps its direction.
    */
   public void clampPuck() {
      if (this.posX < this.leftBound) {
         this.posX = this.leftBound;
         if (this.velocityX < 0) {
            this.velocityX = -this.velocityX;
         }
      } else if (this.posX > this.rightBound) {
         this.posX = this.rightBound;
         if (this.velocityX > 0) {
            this.velocityX = -this.velocityX;
         }
      }

      if (this.posY < this.topBound) {
         this.posY = this.topBound;
         if (this.velocityY < 0) {
            this.velocityY = -this.velocityY;
         }
      } else if (this.posY > this.bottomLimit) {
         this.posY = this.bottomLimit;
         if (this.velocityY > 0) {
            this.velocityY = -this.velocityY;
         }
      }

   }

   /**
    * Releases the puck only if the given player holds it; blocked is cleared in either case.
    */
   public void clearHolder(int player) {
      this.blocked = false;
      if (this.holder == player) {
         this.holder = 100;
      }

   }

   // Deflects the puck off the rounded rink corners.
   public void bounceOffWalls() {
      // Clamping first leaves only the curved corner regions to handle. Inside each corner square
      // the boards follow a parabola: the puck is past them when its distance from the side bound
      // is below (cornerSize - d)^2 / cornerSize, d being its distance from the end bound. With
      // cornerSize 768 and d 384, anything closer than 192 to the side is out.
      this.clampPuck();
      if (this.posX < this.leftBound + this.cornerSize) {
         if (this.posY < this.topBound + this.cornerSize) {
            int dx = this.posX - this.leftBound;
            int dy = this.posY - this.topBound;
            if (dx < (this.cornerSize - dy) * (this.cornerSize - dy) / this.cornerSize) {
               // A puck heading diagonally into the corner, neither component more than about
               // twice the other, has its components swapped and negated, sending it back out.
               // Otherwise the inward component is dropped and part of the sideways one is turned
               // along the boards, factor 3 deep in the corner and 1 near its open end. Example:
               // vx -400, vy 0, d 500 against cornerSize 768 gives factor 3, so vy becomes 300 and
               // vx -100.
               if (this.velocityX < 0 && this.velocityY < 0 && this.velocityX / this.velocityY < 2 && this.velocityY / this.velocityX < 2) {
                  int temp = this.velocityX;
                  this.velocityX = -this.velocityY;
                  this.velocityY = -temp;
               } else if (this.velocityX < 0) {
                  int factor = dy < this.cornerSize / 2 ? 1 : 3;
                  if (this.velocityY < 0) {
                     this.velocityY = 0;
                  }

                  this.velocityY += -factor * this.velocityX / 4;
                  this.velocityX += -factor * this.velocityX / 4;
               } else if (this.velocityY < 0) {
                  int factor = dy < this.cornerSize / 2 ? 3 : 1;
                  if (this.velocityX < 0) {
                     this.velocityX = 0;
                  }

                  this.velocityX += -factor * this.velocityY / 4;
                  this.velocityY += -factor * this.velocityY / 4;
               }

               // The puck returns to where the last update left it, outside the boards, and the
               // new velocity carries it on; update retries the move when this happens.
               this.posY = this.savedY;
               this.posX = this.savedX;
            }
         } else if (this.posY > this.bottomLimit - this.cornerSize) {
            int dx = this.posX - this.leftBound;
            int dy = this.bottomLimit - this.posY;
            if (dx < (this.cornerSize - dy) * (this.cornerSize - dy) / this.cornerSize) {
               if (this.velocityX < 0 && this.velocityY > 0 && this.velocityX / -this.velocityY < 2 && this.velocityY / -this.velocityX < 2) {
                  int temp = this.velocityX;
                  this.velocityX = this.velocityY;
                  this.velocityY = temp;
               } else if (this.velocityX < 0) {
                  int factor = dy < this.cornerSize / 2 ? 1 : 3;
                  if (this.velocityY > 0) {
                     this.velocityY = 0;
                  }

                  this.velocityY += factor * this.velocityX / 4;
                  this.velocityX += -factor * this.velocityX / 4;
               } else if (this.velocityY > 0) {
                  int factor = dy < this.cornerSize / 2 ? 3 : 1;
                  if (this.velocityX < 0) {
                     this.velocityX = 0;
                  }

                  this.velocityX += factor * this.velocityY / 4;
                  this.velocityY += -factor * this.velocityY / 4;
               }

               this.posY = this.savedY;
               this.posX = this.savedX;
            }
         }
      } else if (this.posX > this.rightBound - this.cornerSize) {
         if (this.posY < this.topBound + this.cornerSize) {
            int dx = this.rightBound - this.posX;
            int dy = this.posY - this.topBound;
            if (dx < (this.cornerSize - dy) * (this.cornerSize - dy) / this.cornerSize) {
               if (this.velocityX > 0 && this.velocityY < 0 && this.velocityX / -this.velocityY < 2 && this.velocityY / -this.velocityX < 2) {
                  int temp = this.velocityX;
                  this.velocityX = this.velocityY;
                  this.velocityY = temp;
               } else if (this.velocityX > 0) {
                  int factor = dy < this.cornerSize / 2 ? 1 : 3;
                  if (this.velocityY < 0) {
                     this.velocityY = 0;
                  }

                  this.velocityY += factor * this.velocityX / 4;
                  this.velocityX += -factor * this.velocityX / 4;
               } else if (this.velocityY < 0) {
                  int factor = dy < this.cornerSize / 2 ? 3 : 1;
                  if (this.velocityX > 0) {
                     this.velocityX = 0;
                  }

                  this.velocityX += factor * this.velocityY / 4;
                  this.velocityY += -factor * this.velocityY / 4;
               }

               this.posY = this.savedY;
               this.posX = this.savedX;
            }
         } else if (this.posY > this.bottomLimit - this.cornerSize) {
            int dx = this.rightBound - this.posX;
            int dy = this.bottomLimit - this.posY;
            if (dx < (this.cornerSize - dy) * (this.cornerSize - dy) / this.cornerSize) {
               if (this.velocityX > 0 && this.velocityY > 0 && this.velocityX / this.velocityY < 2 && this.velocityY / this.velocityX < 2) {
                  int temp = this.velocityX;
                  this.velocityX = -this.velocityY;
                  this.velocityY = -temp;
               } else if (this.velocityX > 0) {
                  int factor = dy < this.cornerSize / 2 ? 1 : 3;
                  if (this.velocityY > 0) {
                     this.velocityY = 0;
                  }

                  this.velocityY += -factor * this.velocityX / 4;
                  this.velocityX += -factor * this.velocityX / 4;
               } else if (this.velocityY > 0) {
                  int factor = dy < this.cornerSize / 2 ? 3 : 1;
                  if (this.velocityX > 0) {
                     this.velocityX = 0;
                  }

                  this.velocityX += -factor * this.velocityY / 4;
                  this.velocityY += -factor * this.velocityY / 4;
               }

               this.posY = this.savedY;
               this.posX = this.savedX;
            }
         }
      }
   }

   /**
    * Nudges the puck one pixel (16 units) at a time toward the rink's middle until it is no longer
    * past a curved corner. Only x moves, velocity is left alone, and the loop ends as soon as the
    * puck clears the curve or leaves the corner squares.
    */
   public void pushOutOfCorner() {
      boolean settled = false;
      this.clampPuck();

      while(!settled) {
         settled = true;
         if (this.posX < this.leftBound + this.cornerSize) {
            if (this.posY < this.topBound + this.cornerSize) {
               int dx = this.posX - this.leftBound;
               int dy = this.posY - this.topBound;
               if (dx < (this.cornerSize - dy) * (this.cornerSize - dy) / this.cornerSize) {
                  this.posX += 16;
                  settled = false;
               }
            } else if (this.posY > this.bottomLimit - this.cornerSize) {
               int dx = this.posX - this.leftBound;
               int dy = this.bottomLimit - this.posY;
               if (dx < (this.cornerSize - dy) * (this.cornerSize - dy) / this.cornerSize) {
                  this.posX += 16;
                  settled = false;
               }
            }
         } else if (this.posX > this.rightBound - this.cornerSize) {
            if (this.posY < this.topBound + this.cornerSize) {
               int dx = this.rightBound - this.posX;
               int dy = this.posY - this.topBound;
               if (dx < (this.cornerSize - dy) * (this.cornerSize - dy) / this.cornerSize) {
                  this.posX -= 16;
                  settled = false;
               }
            } else if (this.posY > this.bottomLimit - this.cornerSize) {
               int dx = this.rightBound - this.posX;
               int dy = this.bottomLimit - this.posY;
               if (dx < (this.cornerSize - dy) * (this.cornerSize - dy) / this.cornerSize) {
                  this.posX -= 16;
                  settled = false;
               }
            }
         }
      }

   }

   /**
    * Places the puck at given physics (x, y) and drawing (drawX, drawY) positions, each offset by
    * half the puck size without a shift by 4. Lift is cleared and corners resolved, and a puck
    * lying in a net (kind 1 or 2) loses its holder. The result becomes the saved position, so the
    * next path check starts here.
    */
   public void moveTo(int elapsed, int x, int y, int drawX, int drawY) {
      this.prevX = this.posX;
      this.prevY = this.posY;
      this.staminaTimer -= elapsed;
      if (this.staminaTimer < 0) {
         this.staminaTimer = 0;
      }

      this.recoverTimer -= elapsed;
      if (this.recoverTimer < 0) {
         this.recoverTimer = 0;
      }

      this.posX = x - this.bodyWidth / 2;
      this.posY = y - this.bodyHeight / 2;
      this.slideOffset = 0;
      this.slideRate = 0;
      this.renderX = drawX - this.bodyWidth / 2;
      this.renderY = drawY - this.bodyHeight / 2;
      this.pushOutOfCorner();
      if (this.collisionKind != 0 && this.collisionKind != 3) {
         this.holder = 100;
      }

      this.savedX = this.posX;
      this.savedY = this.posY;
   }

   private boolean overlapsRinkTop(HockeyTournamentScreen screen, int x, int y) {
      int goalTop = screen.getTopGoalLineY() - this.halfRows;
      int halfWidth = this.bodyWidth / 2 << 4;
      int halfHeight = this.bodyHeight / 2 << 4;
      // Tests the puck center against the goal mouth. x runs from goalMouthX to goalMouthX +
      // goalSpan pixels, and y lies in a band halfRows tall ending at getTopGoalLineY(). Pixel
      // bounds are shifted by 4 to match the position units. With cellH 12, getTopGoalLineY() is
      // 60 - 2 = 58 and halfRows is 6, so the band spans 52 to 58.
      return x + halfWidth > this.goalMouthX << 4 && x + halfWidth < (this.goalMouthX + this.goalSpan << 4) && y + halfHeight > goalTop << 4 && y + halfHeight < (goalTop + this.halfRows << 4);
   }

   /**
    * Same box test as overlapsRinkTop for the net at getBottomGoalLineY, with the band running
    * halfRows pixels down from that line: with cellH 12 the line is 384 - 4 = 380 and the band 380
    * to 386.
    */
   private boolean overlapsRinkSide(HockeyTournamentScreen screen, int x, int y) {
      int goalTop = screen.getBottomGoalLineY();
      int halfWidth = this.bodyWidth / 2 << 4;
      int halfHeight = this.bodyHeight / 2 << 4;
      return x + halfWidth > this.goalMouthX << 4 && x + halfWidth < (this.goalMouthX + this.goalSpan << 4) && y + halfHeight > goalTop << 4 && y + halfHeight < (goalTop + this.halfRows << 4);
   }

   /**
    * The top box shrunk by 3 pixels at its left, right and top edges, leaving the edge that faces
    * the rink; a puck inside it counts as in the net rather than touching its frame.
    */
   private boolean insideTop(HockeyTournamentScreen screen, int x, int y) {
      int goalTop = screen.getTopGoalLineY() - this.halfRows;
      int halfWidth = this.bodyWidth / 2 << 4;
      int halfHeight = this.bodyHeight / 2 << 4;
      return x + halfWidth > this.goalMouthX + 3 << 4 && x + halfWidth < (this.goalMouthX + this.goalSpan - 3 << 4) && y + halfHeight > goalTop + 3 << 4 && y + halfHeight < (goalTop + this.halfRows << 4);
   }

   /**
    * Bottom counterpart of insideTop: 3 pixels come off the left, right and bottom edges, the side
    * away from the rink.
    */
   private boolean insideSide(HockeyTournamentScreen screen, int x, int y) {
      int goalTop = screen.getBottomGoalLineY();
      int halfWidth = this.bodyWidth / 2 << 4;
      int halfHeight = this.bodyHeight / 2 << 4;
      return x + halfWidth > this.goalMouthX + 3 << 4 && x + halfWidth < (this.goalMouthX + this.goalSpan - 3 << 4) && y + halfHeight > goalTop << 4 && y + halfHeight < (goalTop + this.halfRows - 3 << 4);
   }

   /**
    * Backs the puck along its path one sample per pass, at most four samples behind the saved
    * position, until it no longer overlaps the net box, and stores that sample. Past step 0 the
    * interpolation lands behind the saved position.
    */
   private void slideOutTop(HockeyTournamentScreen screen, int x, int y, int step, int steps) {
      boolean gaveUp = false;
      while (this.overlapsRinkTop(screen, x, y) && !gaveUp) {
         x = this.interpolateX(step, steps);
         y = this.interpolateY(step, steps);
         if (--step < -4) {
            gaveUp = true;
         }
      }

      this.posX = x;
      this.posY = y;
   }

   /**
    * Bottom-net counterpart of slideOutTop.
    */
   private void slideOutSide(HockeyTournamentScreen screen, int x, int y, int step, int steps) {
      boolean gaveUp = false;
      while (this.overlapsRinkSide(screen, x, y) && !gaveUp) {
         x = this.interpolateX(step, steps);
         y = this.interpolateY(step, steps);
         if (--step < -4) {
            gaveUp = true;
         }
      }

      this.posX = x;
      this.posY = y;
   }

   /**
    * Steps back while the puck is outside the net box. checkCollisions only calls it with a sample
    * that already overlaps, so the loop ends at once and the puck stays at that sample.
    */
   private void slideInTop(HockeyTournamentScreen screen, int x, int y, int step, int steps) {
      boolean gaveUp = false;
      while (!this.overlapsRinkTop(screen, x, y) && !gaveUp) {
         x = this.interpolateX(step, steps);
         y = this.interpolateY(step, steps);
         if (--step < -1) {
            gaveUp = true;
         }
      }

      this.posX = x;
      this.posY = y;
   }

   /**
    * Bottom-net counterpart of slideInTop.
    */
   private void slideInSide(HockeyTournamentScreen screen, int x, int y, int step, int steps) {
      boolean gaveUp = false;
      while (!this.overlapsRinkSide(screen, x, y) && !gaveUp) {
         x = this.interpolateX(step, steps);
         y = this.interpolateY(step, steps);
         if (--step <= -1) {
            gaveUp = true;
         }
      }

      this.posX = x;
      this.posY = y;
   }

   /**
    * Position one sample before step on the line from savedX (step 0) to posX (step steps); a
    * negative step lands behind savedX. Example: savedX 100, posX 200, steps 4 and step 3 give (2
    * * 100 + 2 * 200) / 4 = 150. While the puck is held it returns savedX.
    */
   public int interpolateX(int step, int steps) {
      if (step > 0) {
         --step;
      }

      return this.isHeld() ? this.savedX : ((steps - step) * this.savedX + step * this.posX) / steps;
   }

   /**
    * Y counterpart of interpolateX.
    */
   public int interpolateY(int step, int steps) {
      if (step > 0) {
         --step;
      }

      return this.isHeld() ? this.savedY : ((steps - step) * this.savedY + step * this.posY) / steps;
   }

   // Walks the path from the saved to the current position and resolves goal-net contacts.
   public void checkCollisions(HockeyTournamentScreen screen) {
      // Skipped only for a puck at rest in a net (kind 1 or 2 with no velocity), so a scored puck
      // stays counted there.
      if (this.collisionKind != 1 && this.collisionKind != 2 || this.velocityX != 0 || this.velocityY != 0) {
         int distX = this.posX - this.savedX;
         int distY = this.posY - this.savedY;
         boolean stopped = false;
         // A bounce lasts one update: kind 3 is cleared before the new walk so a fresh net contact
         // can be read.
         if (this.collisionKind == 3) {
            this.collisionKind = 0;
         }

         if (distX < 0) {
            distX = -distX;
         }

         if (distY < 0) {
            distY = -distY;
         }

         // One sample per pixel of travel on the longer axis. Example: moving 40 units across and
         // 10 down gives 40 / 16 = 2, plus 1 makes 3 samples at 0, 1/3 and 2/3 of the way; the end
         // point itself is not sampled.
         int steps;
         if (distX > distY) {
            steps = distX / 16;
         } else {
            steps = distY / 16;
         }

         ++steps;

         for(int step = 0; step < steps && !stopped; ++step) {
            int x = ((steps - step) * this.savedX + step * this.posX) / steps;
            int y = ((steps - step) * this.savedY + step * this.posY) / steps;
            // Deep inside the box marks a goal and the walk goes on. Touching the box edge after
            // already being inside means the net's back or side stopped the puck. Touching it from
            // outside is a hit on the frame, which reverses the puck and backs it out.
            if (this.overlapsRinkTop(screen, x, y)) {
               if (this.insideTop(screen, x, y)) {
                  this.collisionKind = 1;
               } else if (this.collisionKind == 1) {
                  this.velocityX = 0;
                  this.velocityY = 0;
                  this.slideInTop(screen, x, y, step, steps);
                  stopped = true;
               } else {
                  this.collisionKind = 3;
                  this.velocityX = -this.velocityX;
                  this.velocityY = -this.velocityY;
                  this.bounced = true;
                  this.slideOutTop(screen, x, y, step, steps);
                  stopped = true;
               }
            }
         }

         // This sweep runs only if the first one did not stop. It tests the net at
         // getBottomGoalLineY(), and kind 2 counts as an away goal.
         for(int step = 0; step < steps && !stopped; ++step) {
            int x = ((steps - step) * this.savedX + step * this.posX) / steps;
            int y = ((steps - step) * this.savedY + step * this.posY) / steps;
            if (this.overlapsRinkSide(screen, x, y)) {
               if (this.insideSide(screen, x, y)) {
                  this.collisionKind = 2;
               } else if (this.collisionKind == 2) {
                  this.velocityX = 0;
                  this.velocityY = 0;
                  this.slideInSide(screen, x, y, step, steps);
                  stopped = true;
               } else {
                  this.collisionKind = 3;
                  this.velocityX = -this.velocityX;
                  this.velocityY = -this.velocityY;
                  this.bounced = true;
                  this.slideOutSide(screen, x, y, step, steps);
                  stopped = true;
               }
            }
         }

      }
   }

   /**
    * Moves a loose puck one frame: advance by velocity, resolve the boards, update lift and decay,
    * walk the path for net contact, then save the result as the start of the next path.
    * Displacement is velocity * elapsed * kickPower / 480 >> 12; velocity 1024, elapsed 40 and
    * full power 4096 give 853 units, about 53 pixels.
    */
   public void update(int elapsed, HockeyTournamentScreen screen) {
      this.bounced = false;
      this.prevX = this.posX;
      this.prevY = this.posY;
      this.staminaTimer -= elapsed;
      if (this.staminaTimer < 0) {
         this.staminaTimer = 0;
      }

      this.recoverTimer -= elapsed;
      if (this.recoverTimer < 0) {
         this.recoverTimer = 0;
      }

      this.posX += this.velocityX * elapsed * this.kickPower / 480 >> 12;
      this.posY += this.velocityY * elapsed * this.kickPower / 480 >> 12;
      this.bounceOffWalls();
      // bounceOffWalls puts the puck back on a corner hit, so up to two more moves with the new
      // velocity keep a moving puck from standing still for the frame.
      if (this.posX == this.savedX && this.posY == this.savedY && (this.velocityX != 0 || this.velocityY != 0)) {
         this.posX += this.velocityX * elapsed * this.kickPower / 480 >> 12;
         this.posY += this.velocityY * elapsed * this.kickPower / 480 >> 12;
         this.bounceOffWalls();
         if (this.posX == this.savedX && this.posY == this.savedY && (this.velocityX != 0 || this.velocityY != 0)) {
            this.posX += this.velocityX * elapsed * this.kickPower / 480 >> 12;
            this.posY += this.velocityY * elapsed * this.kickPower / 480 >> 12;
            this.bounceOffWalls();
         }
      }

      // lift is 128 at full power and stays above 90 while kickPower is at least 3149, so a raised
      // puck climbs for roughly the first 0.8 seconds after a kick and then sinks back to the ice.
      if (this.kickPower > 0) {
         this.kickPower -= 48 * elapsed / 40;
         int lift = 160 * this.kickPower >> 12;
         lift -= 32;
         if (lift < 0) {
            lift = 0;
         }

         if (lift > 90) {
            this.slideOffset += this.slideRate * elapsed / 12;
         } else {
            this.slideOffset -= this.slideRate * elapsed / 12;
            if (this.slideOffset < 0) {
               this.slideOffset = 0;
            }
         }

         // Once the power runs out the velocity is zeroed too, so a stopped puck keeps no
         // direction for isHeadingTowards or checkCollisions.
         if (this.kickPower <= 0) {
            this.kickPower = 0;
            this.velocityX = 0;
            this.velocityY = 0;
         }
      } else {
         this.slideOffset = 0;
      }

      // The net walk runs after the boards so goals use the corrected path, and the saved position
      // may only be updated afterward, because checkCollisions walks from it.
      this.checkCollisions(screen);
      this.savedX = this.posX;
      this.savedY = this.posY;
      if (this.bounced) {
         Sfx.playBounce();
      }

      this.renderX = this.posX;
      this.renderY = this.posY;
   }

   /**
    * Releases the puck with velocity (vx, vy) at full power. The largest component sets the rise:
    * within 1024 the puck stays on the ice and any lift is cleared, within 1600 it rises at 32,
    * beyond that at 64. Example: (1200, -300) rises at 32.
    */
   public void kick(int vx, int vy, boolean kicked) {
      this.holder = 100;
      this.blocked = false;
      this.kickedFlag = kicked;
      if (vx <= 1024 && vx >= -1024 && vy >= -1024 && vy <= 1024) {
         this.slideRate = 0;
         this.slideOffset = 0;
      } else if (vx <= 1600 && vx >= -1600 && vy >= -1600 && vy <= 1600) {
         this.slideRate = 32;
      } else {
         this.slideRate = 64;
      }

      this.velocityX = vx;
      this.velocityY = vy;
      this.kickPower = 4096;
   }

   public void setHolder(int player, boolean force) {
      // While the puck sits in a net or has just bounced off a rim, a new holder is refused unless
      // force is set. An accepted holder clears the collision kind.
      if (this.collisionKind == 0 || force) {
         this.collisionKind = 0;
         this.holder = player;
      }

   }

   public boolean isHeld() {
      return this.holder != 100;
   }

   public boolean isHeldByHome() {
      // Holders below 6 are also read as a skater index in updateMatch. 6 to 11 is the away
      // range, and 100 means none.
      return this.holder < 6;
   }

   /**
    * Holders 6 to 11 are the away range, the same range in which isHeldByGoalie treats 6 as slot
    * 0.
    */
   public boolean isHeldByAway() {
      return this.holder >= 6 && this.holder < 12;
   }

   public boolean isCollidingTop() {
      return this.collisionKind == 1;
   }

   public boolean isCollidingSide() {
      return this.collisionKind == 2;
   }

   public int getHolder() {
      return this.holder;
   }

   /**
    * Pixel coordinates of the stored position; getLeft and getTop subtract half the puck size from
    * these again.
    */
   public int getX() {
      return this.posX >> 4;
   }

   public int getY() {
      return this.posY >> 4;
   }

   /**
    * Drawn y in pixels, which paintGame uses to depth-sort the loose puck.
    */
   public int getPrevScreenY() {
      return this.renderY >> 4;
   }

   public int getLeft() {
      return (this.posX >> 4) - this.bodyWidth / 2;
   }

   public int getTop() {
      return (this.posY >> 4) - this.bodyHeight / 2;
   }

   public int getPrevLeft() {
      return (this.prevX >> 4) - this.bodyWidth / 2;
   }

   public int getPrevTop() {
      return (this.prevY >> 4) - this.bodyHeight / 2;
   }

   /**
    * True once the puck is drawn more than 4 pixels up, that is slideOffset 2000 or more.
    */
   public boolean isLifted() {
      return this.slideOffset / 400 > 4;
   }

   /**
    * Effective speed per axis is velocity * kickPower / 16 >> 12, and the puck is slow while the
    * squared sum is below 5000. Example: full power with velocity (1024, 0) gives 64, squared
    * 4096, so slow; (1024, 512) gives 4096 + 1024 = 5120, not slow.
    */
   public boolean isSlow() {
      int speedX = this.velocityX * this.kickPower / 16 >> 12;
      int speedY = this.velocityY * this.kickPower / 16 >> 12;
      return speedX * speedX + speedY * speedY < 5000;
   }

   /**
    * True for a loose puck with at least a quarter of kick power whose velocity on each axis does
    * not point away from (x, y); a zero component counts as toward.
    */
   public boolean isHeadingTowards(int x, int y) {
      int left = this.getLeft();
      int top = this.getTop();
      return !this.isHeld() && this.kickPower >= 1024 && (left <= x && this.velocityX >= 0 || left >= x && this.velocityX <= 0) && (top <= y && this.velocityY >= 0 || top >= y && this.velocityY <= 0);
   }

   /**
    * Holders 0 and 6 are slot 0 of each side's range, the slot drawn as a goalie.
    */
   public boolean isHeldByGoalie() {
      return this.holder == 0 || this.holder == 6;
   }

   /**
    * With ignoreTimers the puck is free unless it sat still this update while in a collision
    * state; without it, any collision state blocks. A bounce (kind 3) always counts as free.
    * useStamina picks which countdown must be 0, and ignoreTimers skips that check.
    */
   public boolean canAct(boolean useStamina, boolean ignoreTimers) {
      boolean free;
      if (ignoreTimers) {
         free = !(this.posX == this.prevX && this.posY == this.prevY && this.collisionKind != 0);
      } else {
         free = this.collisionKind == 0;
      }

      if (useStamina) {
         return (free || this.collisionKind == 3) && (this.staminaTimer == 0 || ignoreTimers);
      } else {
         return (free || this.collisionKind == 3) && (this.recoverTimer == 0 || ignoreTimers);
      }
   }

   public boolean isEnabled() {
      return !this.blocked;
   }

   public boolean wasKicked() {
      return this.kickedFlag;
   }

   /**
    * 0 right after a kick, rising to 1000 as kickPower runs out; at 2048 it is 500.
    */
   public int getFatigue() {
      return 1000 - (1000 * this.kickPower >> 12);
   }

   public void disable() {
      this.blocked = true;
   }

   public void setCooldown(int time) {
      this.recoverTimer = time;
   }

   public void setStamina(int time) {
      this.staminaTimer = time;
   }

   /**
    * The same scaled speed as isSlow, returned squared for callers to compare.
    */
   public int getSpeedSquared() {
      int speedX = this.velocityX * this.kickPower / 16 >> 12;
      int speedY = this.velocityY * this.kickPower / 16 >> 12;
      return speedX * speedX + speedY * speedY;
   }

   /**
    * Squared pixel distance from the getLeft/getTop point, each term divided by 8 to keep the
    * numbers small; dx 100 and dy 0 give 1250.
    */
   public int distanceSquaredTo(int x, int y) {
      int dx = this.getLeft() - x;
      int dy = this.getTop() - y;
      return dx * dx / 8 + dy * dy / 8;
   }

   /**
    * image holds two frames of puck width side by side. While the puck is in the air the first is
    * drawn on the ice one pixel down; the second is always drawn raised by slideOffset / 400
    * pixels. Nothing is drawn when the puck is off screen.
    */
   public void drawShadow(Graphics g, Image image, int camX, int camY) {
      int x = (this.renderX >> 4) - camX;
      int y = (this.renderY >> 4) - camY;
      if (x + this.bodyWidth > 0 && x < this.screenWidth && y + this.bodyHeight > 0 && y < this.screenHeight) {
         if (this.slideOffset > 0) {
            g.setClip(0, 0, this.screenWidth, this.screenHeight);
            g.clipRect(x, y + 1, this.bodyWidth, this.bodyHeight);
            g.drawImage(image, x, y + 1, 20);
         }

         int liftedY = y - this.slideOffset / 400;
         g.setClip(0, 0, this.screenWidth, this.screenHeight);
         g.clipRect(x, liftedY, this.bodyWidth, this.bodyHeight);
         g.drawImage(image, x - this.bodyWidth, liftedY, 20);
      }
   }

   /**
    * Sets the camera range and the line positions; it must run after the rink and cell sizes are
    * known. camMax keeps the view one pixel inside the rink's far edges.
    */
   public void configureRink(int rinkWidth, int rinkHeight, int screenWidth, int screenHeight, int cellWidth, int cellHeight) {
      this.cameraX = 0;
      this.cameraY = 0;
      this.camMinX = 0;
      this.camMinY = 0;
      this.camMaxX = rinkWidth - screenWidth - 1;
      this.camMaxY = rinkHeight - screenHeight - 1;
      this.rinkWidth = rinkWidth;
      this.rinkHeight = rinkHeight;
      this.cellWidth = cellWidth;
      this.cellHeight = cellHeight;
      this.screenWidth = screenWidth;
      this.screenHeight = screenHeight;
      this.columns = this.rinkWidth / this.cellWidth;
      this.rows = this.rinkHeight / this.cellHeight;
      this.goalLines = new int[2];
      this.blueLines = new int[2];
      // Line positions in rink pixels. blueLines sit in rows 13 and 23, and redLine ends at the
      // bottom of row 17 (18 * cellHeight - 4, drawn 4 pixels tall). drawRinkBorders uses
      // different border tiles in exactly those rows.
      this.goalLines[0] = 9 * this.cellHeight / 2;
      this.goalLines[1] = 31 * this.cellHeight + this.cellHeight / 2 + 1;
      this.blueLines[0] = 13 * this.cellHeight + 3;
      this.blueLines[1] = 23 * this.cellHeight + 3;
      this.redLine = 18 * this.cellHeight - 4;
   }

   /**
    * True if a rectangle in rink pixels touches the current view; the drawing helpers skip
    * anything outside it.
    */
   public boolean overlapsRect(int x, int y, int width, int height) {
      return y < this.cameraY + this.screenHeight && y + height > this.cameraY && x < this.cameraX + this.screenWidth && x + width > this.cameraX;
   }

   /**
    * Paints a block of cells black; drawCorners uses it for columns 0 and 17 in rows 32 and 33.
    */
   public void fillCell(Graphics g, int column, int row, int columnCount, int rowCount) {
      g.setClip(0, 0, this.screenWidth, this.screenHeight);
      int x = column * this.cellWidth;
      int y = row * this.cellHeight;
      int width = columnCount * this.cellWidth;
      int height = rowCount * this.cellHeight;
      if (this.overlapsRect(x, y, width, height)) {
         g.setClip(0, 0, this.screenWidth, this.screenHeight);
         int screenX = x - this.cameraX;
         int screenY = y - this.cameraY;
         g.setColor(0, 0, 0);
         g.fillRect(screenX, screenY, width, height);
      }

   }

   /**
    * Cell-based wrapper that turns the target column and row into rink pixels.
    */
   public void drawCell(Graphics g, DirectGraphics dg, Image image, int column, int row, int srcColumn, int srcRow, int columnCount, int rowCount, int transform) {
      this.drawCellRaw(g, dg, image, column * this.cellWidth, row * this.cellHeight, srcColumn, srcRow, columnCount, rowCount, transform);
   }

   /**
    * Draws a block of cells from a tile sheet at rink position (x, y), clipped to the block. With
    * a transform the whole sheet goes through DirectGraphics, so the block's place in the
    * transformed sheet must be found: mirrored across, a block at srcX 24 and 12 wide in a
    * 120-wide sheet lands at 120 - 24 - 12 = 84. Anchor 20 is TOP | LEFT.
    */
   public void drawCellRaw(Graphics g, DirectGraphics dg, Image image, int x, int y, int srcColumn, int srcRow, int columnCount, int rowCount, int transform) {
      int width = columnCount * this.cellWidth;
      int height = rowCount * this.cellHeight;
      int srcX = srcColumn * this.cellWidth;
      int srcY = srcRow * this.cellHeight;
      int offsetX = srcX;
      int offsetY = srcY;
      if (this.overlapsRect(x, y, width, height)) {
         int imageWidth = image.getWidth();
         int imageHeight = image.getHeight();
         int screenX = x - this.cameraX;
         int screenY = y - this.cameraY;
         g.setClip(0, 0, this.screenWidth, this.screenHeight);
         g.clipRect(screenX, screenY, width, height);
         if (transform == 0) {
            g.drawImage(image, screenX - srcX, screenY - srcY, 20);
         } else {
            switch(transform) {
            case 1:
               offsetX = imageWidth - srcX - width;
               offsetY = srcY;
               break;
            case 2:
               offsetX = srcX;
               offsetY = imageHeight - srcY - height;
               break;
            case 90:
               offsetX = srcY;
               offsetY = imageWidth - width - srcX;
               break;
            case 180:
               offsetX = imageWidth - srcX - width;
               offsetY = imageHeight - srcY - height;
               break;
            case 270:
               offsetX = imageHeight - srcY - height;
               offsetY = srcX;
            }

            // 16384 and 8192 are DirectGraphics FLIP_VERTICAL and FLIP_HORIZONTAL
            if (transform == 2) {
               transform = 16384;
            } else if (transform == 1) {
               transform = 8192;
            }

            dg.drawImage(image, screenX - offsetX, screenY - offsetY, 20, transform);
         }

      }
   }

   /**
    * Draws the top net two cells tall ending at the top goal line, the left half from tile (10, 6)
    * and the right half the same tile mirrored; both start at column 8, the same x as goalMouthX.
    */
   public void drawTopNet(Graphics g, Image tiles) {
      DirectGraphics dg = DirectUtils.getDirectGraphics(g);
      int x = 8 * this.cellWidth;
      int y = this.getTopGoalLineY() - 2 * this.cellHeight;
      this.drawCellRaw(g, dg, tiles, x, y, 10, 6, 1, 2, 0);
      this.drawCellRaw(g, dg, tiles, x + this.cellWidth, y, 10, 6, 1, 2, 1);
   }

   /**
    * Bottom counterpart from tile (9, 6), starting one cell above the bottom goal line so that it
    * reaches a cell below it.
    */
   public void drawBottomNet(Graphics g, Image tiles) {
      DirectGraphics dg = DirectUtils.getDirectGraphics(g);
      int x = 8 * this.cellWidth;
      int y = this.getBottomGoalLineY() - this.cellHeight;
      this.drawCellRaw(g, dg, tiles, x, y, 9, 6, 1, 2, 0);
      this.drawCellRaw(g, dg, tiles, x + this.cellWidth, y, 9, 6, 1, 2, 1);
   }

   /**
    * Draws the bottom corners' border pieces, each right piece the left one mirrored. paintPlay
    * calls it after paintGame, so these pieces cover players near the bottom corners.
    */
   public void drawCorners(Graphics g, Image tiles) {
      DirectGraphics dg = DirectUtils.getDirectGraphics(g);
      int column = 0;
      int row = 30;
      this.drawCell(g, dg, tiles, column, row, 6, 4, 2, 2, 0);
      this.drawCell(g, dg, tiles, 16, row, 6, 4, 2, 2, 1);
      column = 2;
      row = 31;
      this.drawCell(g, dg, tiles, column, row, 8, 6, 1, 1, 0);
      this.drawCell(g, dg, tiles, 15, row, 8, 6, 1, 1, 1);
      column = 1;
      row = 32;
      this.drawCell(g, dg, tiles, column, row, 0, 6, 7, 2, 0);
      this.drawCell(g, dg, tiles, 10, row, 0, 6, 7, 2, 1);
      column = 8;
      row = 33;
      this.drawCell(g, dg, tiles, column, row, 7, 7, 1, 1, 0);
      this.drawCell(g, dg, tiles, 9, row, 7, 7, 1, 1, 1);
      this.fillCell(g, 0, 32, 1, 2);
      this.fillCell(g, 17, 32, 1, 2);
   }

   /**
    * Side boards for rows 7 to 27 on columns 0 and 17, with other tiles in rows 13 and 23 (index 6
    * and 16) and row 17 (index 10); then the fixed top boards, mirrored on the right, and a few
    * bottom pieces.
    */
   public void drawRinkBorders(Graphics g, DirectGraphics dg, Image tiles) {
      int row;
      for(int index = 0; index < 21; ++index) {
         row = 7 + index;
         if (index != 6 && index != 16) {
            if (index == 10) {
               this.drawCell(g, dg, tiles, 0, row, 8, 5, 1, 1, 0);
            } else {
               this.drawCell(g, dg, tiles, 0, row, 0, 5, 1, 1, 0);
            }
         } else {
            this.drawCell(g, dg, tiles, 0, row, 8, 4, 1, 1, 0);
         }

         if (index != 6 && index != 16) {
            if (index == 10) {
               this.drawCell(g, dg, tiles, 17, row, 8, 5, 1, 1, 1);
            } else {
               this.drawCell(g, dg, tiles, 17, row, 0, 5, 1, 1, 1);
            }
         } else {
            this.drawCell(g, dg, tiles, 17, row, 8, 4, 1, 1, 1);
         }
      }

      this.drawCell(g, dg, tiles, 4, 0, 4, 0, 5, 1, 0);
      this.drawCell(g, dg, tiles, 9, 0, 4, 0, 5, 1, 1);
      this.drawCell(g, dg, tiles, 4, 1, 4, 1, 5, 3, 0);
      this.drawCell(g, dg, tiles, 9, 1, 4, 1, 5, 3, 1);

      for(int column = 0; column < 4; ++column) {
         row = 0;
         this.drawCell(g, dg, tiles, column, row, 8, 7, 1, 1, 0);
         this.drawCell(g, dg, tiles, 14 + column, row, 8, 7, 1, 1, 1);
      }

      for(int column = 0; column < 2; ++column) {
         row = 1;
         this.drawCell(g, dg, tiles, column, row, 8, 7, 1, 1, 0);
         this.drawCell(g, dg, tiles, 16 + column, row, 8, 7, 1, 1, 1);
      }

      this.drawCell(g, dg, tiles, 0, 2, 0, 0, 2, 5, 0);
      this.drawCell(g, dg, tiles, 16, 2, 0, 0, 2, 5, 1);
      this.drawCell(g, dg, tiles, 2, 1, 2, 0, 2, 4, 0);
      this.drawCell(g, dg, tiles, 14, 1, 2, 0, 2, 4, 1);
      this.drawCell(g, dg, tiles, 2, 5, 1, 5, 1, 1, 0);
      this.drawCell(g, dg, tiles, 15, 5, 1, 5, 1, 1, 1);
      this.drawCell(g, dg, tiles, 0, 28, 5, 4, 1, 2, 0);
      this.drawCell(g, dg, tiles, 17, 28, 5, 4, 1, 2, 1);
      this.drawCell(g, dg, tiles, 8, 32, 7, 6, 1, 1, 0);
      this.drawCell(g, dg, tiles, 9, 32, 7, 6, 1, 1, 1);
   }

   /**
    * Builds five symmetric 6-by-4-cell blocks from one 3-by-2 tile: as is, mirrored across, turned
    * 180 degrees and mirrored down. The blocks are centred on cells (5, 8), (13, 8), (5, 28), (13,
    * 28) and (9, 18); three of these are the points focusHome, focusAway and focusOther pass to
    * beginFaceOff.
    */
   public void drawGoalCorners(Graphics g, DirectGraphics dg, Image tiles) {
      for(int side = 0; side < 2; ++side) {
         for(int end = 0; end < 2; ++end) {
            int row;
            if (end == 0) {
               row = 6;
            } else {
               row = 26;
            }

            int column;
            if (side == 0) {
               column = 2;
            } else {
               column = 10;
            }

            this.drawCell(g, dg, tiles, column, row, 2, 4, 3, 2, 0);
            column += 3;
            this.drawCell(g, dg, tiles, column, row, 2, 4, 3, 2, 1);
            row += 2;
            this.drawCell(g, dg, tiles, column, row, 2, 4, 3, 2, 180);
            column -= 3;
            this.drawCell(g, dg, tiles, column, row, 2, 4, 3, 2, 2);
         }
      }

      int row = 16;
      int column = 6;
      this.drawCell(g, dg, tiles, column, row, 2, 4, 3, 2, 0);
      column += 3;
      this.drawCell(g, dg, tiles, column, row, 2, 4, 3, 2, 1);
      row += 2;
      this.drawCell(g, dg, tiles, column, row, 2, 4, 3, 2, 180);
      column -= 3;
      this.drawCell(g, dg, tiles, column, row, 2, 4, 3, 2, 2);
   }

   /**
    * The two 2-by-3-cell areas in front of the nets, at rows 4 and 29, each drawn as a left half
    * and its mirror.
    */
   public void drawGoalMouths(Graphics g, DirectGraphics dg, Image tiles) {
      int row = 4;
      int column = 7;
      this.drawCell(g, dg, tiles, column, row, 9, 0, 2, 3, 0);
      column += 2;
      this.drawCell(g, dg, tiles, column, row, 9, 0, 2, 3, 1);
      int bottomRow = 29;
      int bottomColumn = 7;
      this.drawCell(g, dg, tiles, bottomColumn, bottomRow, 9, 3, 2, 3, 0);
      bottomColumn += 2;
      this.drawCell(g, dg, tiles, bottomColumn, bottomRow, 9, 3, 2, 3, 1);
   }

   /**
    * Red centre and goal lines and the blue lines, each four pixels tall across the whole screen
    * width, drawn only when they fall in the view.
    */
   public void drawLines(Graphics g) {
      g.setClip(0, 0, this.screenWidth, this.screenHeight);
      int y;
      if (this.redLine + 3 > this.cameraY && this.redLine < this.cameraY + this.screenHeight) {
         y = this.redLine - this.cameraY;
         g.setColor(180, 111, 122);
         g.drawLine(0, y, this.screenWidth, y);
         g.drawLine(0, y + 1, this.screenWidth, y + 1);
         g.drawLine(0, y + 2, this.screenWidth, y + 2);
         g.drawLine(0, y + 3, this.screenWidth, y + 3);
      }

      for(int index = 0; index < 2; ++index) {
         if (this.goalLines[index] + 3 > this.cameraY && this.goalLines[index] < this.cameraY + this.screenHeight) {
            y = this.goalLines[index] - this.cameraY;
            g.setColor(180, 111, 122);
            g.drawLine(0, y, this.screenWidth, y);
            g.drawLine(0, y + 1, this.screenWidth, y + 1);
            g.drawLine(0, y + 2, this.screenWidth, y + 2);
            g.drawLine(0, y + 3, this.screenWidth, y + 3);
         }

         if (this.blueLines[index] + 3 > this.cameraY && this.blueLines[index] < this.cameraY + this.screenHeight) {
            y = this.blueLines[index] - this.cameraY;
            g.setColor(87, 135, 187);
            g.drawLine(0, y, this.screenWidth, y);
            g.drawLine(0, y + 1, this.screenWidth, y + 1);
            g.drawLine(0, y + 2, this.screenWidth, y + 2);
            g.drawLine(0, y + 3, this.screenWidth, y + 3);
         }
      }

   }

   /**
    * Draws one of four equal frames laid out across image at the cell (column, row).
    */
   public void drawSprite(Graphics g, int column, int row, Image image, int frame) {
      int frameWidth = image.getWidth() / 4;
      int height = image.getHeight();
      int x = column * this.cellWidth;
      int y = row * this.cellHeight;
      if (this.overlapsRect(x, y, frameWidth, height)) {
         int screenX = x - this.cameraX;
         int screenY = y - this.cameraY;
         g.setClip(0, 0, this.screenWidth, this.screenHeight);
         g.clipRect(screenX, screenY, frameWidth, height);
         g.drawImage(image, screenX - frame * frameWidth, screenY, 20);
      }

   }

   /**
    * Fixed ice marks; each call places frame 0 to 3 of the ice image at one cell.
    */
   public void drawDecor(Graphics g, Image ice) {
      this.drawSprite(g, 3, 25, ice, 1);
      this.drawSprite(g, 4, 7, ice, 0);
      this.drawSprite(g, 5, 20, ice, 1);
      this.drawSprite(g, 7, 31, ice, 3);
      this.drawSprite(g, 9, 15, ice, 1);
      this.drawSprite(g, 11, 17, ice, 1);
      this.drawSprite(g, 13, 27, ice, 1);
      this.drawSprite(g, 14, 20, ice, 1);
      this.drawSprite(g, 3, 16, ice, 2);
      this.drawSprite(g, 5, 24, ice, 2);
      this.drawSprite(g, 6, 17, ice, 1);
      this.drawSprite(g, 8, 3, ice, 1);
      this.drawSprite(g, 10, 8, ice, 2);
      this.drawSprite(g, 13, 10, ice, 0);
      this.drawSprite(g, 14, 4, ice, 2);
      this.drawSprite(g, 14, 30, ice, 3);
      this.drawSprite(g, 15, 6, ice, 3);
   }

   /**
    * Paints the ice: colour fill, marks, lines, the drawGoalCorners blocks, goal areas and boards.
    * Nets and players come later from paintGame, and the bottom corners from drawCorners, all on
    * top.
    */
   public void drawRink(Graphics g, Image tiles, Image ice) {
      DirectGraphics dg = DirectUtils.getDirectGraphics(g);
      g.setClip(0, 0, this.screenWidth, this.screenHeight);
      g.setColor(146, 239, 253);
      g.fillRect(0, 0, this.screenWidth, this.screenHeight);
      this.drawDecor(g, ice);
      this.drawLines(g);
      this.drawGoalCorners(g, dg, tiles);
      this.drawGoalMouths(g, dg, tiles);
      this.drawRinkBorders(g, dg, tiles);
   }

   /**
    * Snaps the view so (x, y) is its centre, then clamps it to the rink.
    */
   public void centerCamera(int x, int y) {
      this.cameraX = x - this.screenWidth / 2;
      this.cameraY = y - this.screenHeight / 2;
      if (this.cameraX > this.camMaxX) {
         this.cameraX = this.camMaxX;
      }

      if (this.cameraY > this.camMaxY) {
         this.cameraY = this.camMaxY;
      }

      if (this.cameraX < this.camMinX) {
         this.cameraX = 0;
      }

      if (this.cameraY < this.camMinY) {
         this.cameraY = 0;
      }

   }

   /**
    * Moves the view toward centring (x, y). Farther than a third of the screen away, an axis moves
    * by the excess over that third, at least 3; closer, by 4; with fixedSpeed both move 5. It
    * never overshoots. Example: screen width 128 and a distance of 60 give 60 - 42 = 18 pixels
    * this call.
    */
   public void followCamera(int x, int y, boolean fixedSpeed) {
      int targetX = x - this.screenWidth / 2;
      int targetY = y - this.screenHeight / 2;
      int distX = targetX - this.cameraX;
      int distY = targetY - this.cameraY;
      if (distX < 0) {
         distX = -distX;
      }

      if (distY < 0) {
         distY = -distY;
      }

      int speedX;
      if (distX > this.screenWidth / 3) {
         speedX = distX - this.screenWidth / 3;
         if (speedX < 3) {
            speedX = 3;
         }
      } else {
         speedX = 4;
      }

      int speedY;
      if (distY > this.screenHeight / 3) {
         speedY = distY - this.screenHeight / 3;
         if (speedY < 3) {
            speedY = 3;
         }
      } else {
         speedY = 4;
      }

      if (fixedSpeed) {
         speedX = 5;
         speedY = 5;
      }

      if (this.cameraX < targetX) {
         this.cameraX += speedX;
         if (this.cameraX > targetX) {
            this.cameraX = targetX;
         }
      } else if (this.cameraX > targetX) {
         this.cameraX -= speedX;
         if (this.cameraX < targetX) {
            this.cameraX = targetX;
         }
      }

      if (this.cameraY < targetY) {
         this.cameraY += speedY;
         if (this.cameraY > targetY) {
            this.cameraY = targetY;
         }
      } else if (this.cameraY > targetY) {
         this.cameraY -= speedY;
         if (this.cameraY < targetY) {
            this.cameraY = targetY;
         }
      }

      if (this.cameraX > this.camMaxX) {
         this.cameraX = this.camMaxX;
      }

      if (this.cameraY > this.camMaxY) {
         this.cameraY = this.camMaxY;
      }

      if (this.cameraX < this.camMinX) {
         this.cameraX = 0;
      }

      if (this.cameraY < this.camMinY) {
         this.cameraY = 0;
      }

   }

   /**
    * Net line y in pixels; with cellH 12 it is 58 for the top and 380 for the bottom.
    */
   public int getTopGoalLineY() {
      return 5 * this.cellHeight - this.cellHeight / 6;
   }

   public int getBottomGoalLineY() {
      return 32 * this.cellHeight - this.cellHeight / 3;
   }

   public int getCameraX() {
      return this.cameraX;
   }

   public int getCameraY() {
      return this.cameraY;
   }

   public HockeyTournamentScreen() {
      this.quarterTurn = 90;
      this.halfTurn = 180;
      this.threeQuarterTurn = 270;
      this.mirrorX = 1;
      this.mirrorY = 2;
      this.staminaTimer = 0;
      this.recoverTimer = 0;
   }

   /**
    * Must run before anything else: creates four skaters and four guards, reads sizes, places the
    * players, sets the camera range, then the puck's size and bounds. placePlayers needs the
    * player sizes and configure the puck size, hence this order.
    */
   public void initialize(Object config) throws Exception {
      super.initialize(config);
      this.dataSource = (TournamentData)config;
      this.guards = new Racer[4];
      this.skaters = new Racer[4];

      for(int index = 0; index < 4; ++index) {
         this.guards[index] = new Racer();
         this.skaters[index] = new Racer();
      }

      this.screenWidth = this.dataSource.getScreenWidth();
      this.screenHeight = this.dataSource.getScreenHeight();
      this.rinkWidth = this.dataSource.getRinkWidth();
      this.rinkHeight = this.dataSource.getRinkHeight();
      this.cellWidth = this.dataSource.getCellWidth();
      this.cellHeight = this.dataSource.getCellHeight();
      this.timerWidth = this.dataSource.getRefereeWidth();
      this.timerHeight = this.dataSource.getRefereeHeight();
      this.playerWidth = this.dataSource.getPlayerWidth();
      this.playerHeight = this.dataSource.getPlayerHeight();
      this.goalWidth = this.dataSource.getGoalieWidth();
      this.goalHeight = this.dataSource.getGoalieHeight();
      this.placePlayers();
      this.configureRink(this.rinkWidth, this.rinkHeight, this.screenWidth, this.screenHeight, this.cellWidth, this.cellHeight);
      this.bodyWidth = this.dataSource.getPuckWidth();
      this.bodyHeight = this.dataSource.getPuckHeight();
      random = new Random(System.currentTimeMillis());
      // backCommand is static and replaced by each initialize; every List built here gets it.
      backCommand = new Command(GameMIDlet.getText(12), Command.BACK, 2);
      this.configure(this.cellWidth, this.cellHeight, this.bodyWidth, this.bodyHeight, this.screenWidth, this.screenHeight);
   }

   public void handleKeyPressed(int keyCode, int action) {
      switch(this.screenState) {
      case 0:
         // Before the first drop of a period, any key starts the match, because tick runs
         // updateMatch only while playing is true.
         if (this.gameState == 3 && !this.playing) {
            this.playing = true;
            this.faceOffPending = false;
            this.matchTime = 0;
         } else if (this.gameState != 1 && this.gameState != 2) {
            // After the match ends keys do nothing for 3 seconds. A single match then finishes the
            // screen; a tournament goes to the standings before round 4, the pairing screen at
            // round 4, or the ranking from round 5.
            if (this.gameState == 6) {
               if (this.stateTimer > 3000) {
                  this.unloadImages();
                  if (!this.playoffMode) {
                     this.exiting = false;
                     this.done = true;
                  } else {
                     this.unloadImages();
                     if (this.round < 4) {
                        this.changeState(5);
                     } else if (this.round >= 5) {
                        this.changeState(8);
                     } else {
                        this.changeState(7);
                     }
                  }
               }
            } else if (keyCode == Canvas.KEY_NUM1) {
               this.skaters[this.activeSkater].setUpLeftPressed(true);
            } else if (keyCode == Canvas.KEY_NUM0) {
               this.skaters[this.activeSkater].setUpRightPressed(true);
            } else if (keyCode == Canvas.KEY_NUM2) {
               this.skaters[this.activeSkater].setDownLeftPressed(true);
            } else if (keyCode == Canvas.KEY_NUM9) {
               this.skaters[this.activeSkater].setDownRightPressed(true);
            } else if (keyCode == Canvas.KEY_NUM3 || action == Canvas.FIRE) {
               // passState 1 records a '4' press made while the home side holds the puck. A later
               // '3' or FIRE, once it no longer does, moves it to 2, which updateGame checks. A '3'
               // or FIRE while it still does clears it.
               if (this.isHeldByHome()) {
                  this.passState = 0;
               }

               this.skaters[this.activeSkater].setBoost(true, this);
               if (this.passState == 1) {
                  this.passState = 2;
               }
            } else {
               // Any other key clears passState. '4' switches the controlled skater while the home
               // side does not hold the puck.
               this.passState = 0;
               if (keyCode == Canvas.KEY_NUM4) {
                  if (!this.isHeldByHome()) {
                     this.switchSkater();
                  } else {
                     this.skaters[this.activeSkater].setPassing(true, this, this.skaters);
                     this.passState = 1;
                  }
               }

               if (action == Canvas.UP) {
                  this.skaters[this.activeSkater].setUpPressed(true);
               }

               if (action == Canvas.DOWN) {
                  this.skaters[this.activeSkater].setDownPressed(true);
               }

               if (action == Canvas.RIGHT) {
                  this.skaters[this.activeSkater].setRightPressed(true);
               }

               if (action == Canvas.LEFT) {
                  this.skaters[this.activeSkater].setLeftPressed(true);
               }
            }
         } else if (this.stateTimer > 2000) {
            if (this.periodNumber > 3) {
               if (this.playoffMode) {
                  this.advanceTurn();
               }

               this.gameState = 6;
               this.stateTimer = 0;
            } else {
               this.focusHome();
            }
         }
         break;
      // After the standings: from round 3 on, the home team goes on only if it leads its group and
      // the tournament otherwise ends; before that the next match loads.
      case 5:
         if (this.round >= 3) {
            if (this.isTopRanked()) {
               this.changeState(6);
            } else {
               this.exiting = false;
               this.done = true;
            }
         } else {
            this.changeState(0);
         }
         break;
      case 6:
         this.changeState(0);
         break;
      case 7:
         this.changeState(0);
         break;
      case 8:
         this.exiting = false;
         this.done = true;
         break;
      // From the win screen straight to the ranking, with no transition, so assignMatchup does not
      // run again.
      case 10:
         this.screenState = 8;
      }

   }

   /**
    * Any release clears every direction, boost and pass flag on the controlled skater, not only
    * those of the released key.
    */
   public void handleKeyReleased(int keyCode, int action) {
      switch(this.screenState) {
      case 0:
         this.skaters[this.activeSkater].setUpPressed(false);
         this.skaters[this.activeSkater].setDownPressed(false);
         this.skaters[this.activeSkater].setRightPressed(false);
         this.skaters[this.activeSkater].setLeftPressed(false);
         this.skaters[this.activeSkater].setUpLeftPressed(false);
         this.skaters[this.activeSkater].setUpRightPressed(false);
         this.skaters[this.activeSkater].setDownLeftPressed(false);
         this.skaters[this.activeSkater].setDownRightPressed(false);
         this.skaters[this.activeSkater].setBoost(false, this);
         this.skaters[this.activeSkater].setPassing(false, this, this.skaters);
      }

   }

   public synchronized void commandAction(Command command, Displayable displayable) {
      super.commandAction(command, displayable);
      Display display = Display.getDisplay(this.midlet);
      if (displayable == this.menuList) {
         List current;
         // In state 9, item 0 starts a new tournament and item 1 continues the save. Item 1 exists
         // only when loadProgress found one. backCommand goes back.
         if (this.screenState == 9) {
            current = (List)display.getCurrent();
            if (command == backCommand) {
               this.changeState(2);
            } else {
               switch(current.getSelectedIndex()) {
               case 0:
                  this.changeState(3);
                  break;
               // Continuing reloads the save and opens the screen matching its round, as
               // handleKeyPressed does after a match; at round 4 a home rating of 100 stands for
               // homeFavored.
               case 1:
                  try {
                     this.loadProgress();
                  } catch (Exception ignored) {
                  }

                  if (this.round < 4) {
                     this.changeState(5);
                  } else if (this.round >= 5) {
                     this.changeState(8);
                  } else {
                     if (this.teamRating[this.homeTeam] == 100) {
                        this.homeFavored = true;
                     } else {
                        this.homeFavored = false;
                     }

                     this.changeState(7);
                  }

                  display.setCurrent(this);
               }
            }
         } else if (this.screenState == 2) {
            current = (List)display.getCurrent();
            if (command == backCommand) {
               display.setCurrent(this);
               this.done = true;
               this.exiting = false;
            } else {
               switch(current.getSelectedIndex()) {
               case 0:
                  this.playoffMode = false;
                  this.changeState(3);
                  break;
               case 1:
                  this.playoffMode = true;
                  if (this.hasSave) {
                     this.changeState(9);
                  } else {
                     this.changeState(3);
                  }
               }
            }
         } else if (this.screenState == 3 || this.screenState == 4) {
            current = (List)display.getCurrent();
            if (command == backCommand) {
               if (this.screenState == 3) {
                  this.changeState(2);
               } else {
                  this.changeState(3);
               }
            } else {
               // The away list leaves out the home team, so indices at or above it shift up by
               // one: with home 5, index 5 is team 6.
               if (this.screenState == 3) {
                  this.homeTeam = current.getSelectedIndex();
               } else {
                  this.awayTeam = current.getSelectedIndex();
                  this.pickedTeam = this.awayTeam;
                  if (this.awayTeam >= this.homeTeam) {
                     ++this.awayTeam;
                  }
               }

               // A tournament needs only the home team. awayTeam -1 marks a new start, and the
               // standings transition then runs resumeRound, which shuffles the groups.
               if (this.playoffMode) {
                  display.setCurrent(this);
                  this.awayTeam = -1;
                  this.pickedTeam = this.awayTeam;
                  this.changeState(5);
               } else if (this.screenState == 3) {
                  this.changeState(4);
               } else {
                  this.scoresShown = false;
                  this.playoffMode = false;
                  display.setCurrent(this);
                  this.changeState(0);
               }
            }
         }
      }

   }

   private void buildTeamList(boolean homeSelection) {
      if (homeSelection) {
         // Team names are text ids 19 to 34.
         this.menuList = new List(GameMIDlet.getText(14), List.IMPLICIT);
      } else {
         this.menuList = new List(GameMIDlet.getText(15), List.IMPLICIT);
      }

      // Flag images are fetched only for the home list; the away list reuses them and skips the
      // home team. An exception while appending leaves the List with the items added so far.
      try {
         if (homeSelection) {
            this.teamImages = null;
            this.teamImages = this.dataSource.getTeamFlags();
         }

         for(int team = 0; team < 16; ++team) {
            if (homeSelection || this.homeTeam != team) {
               this.menuList.append(GameMIDlet.getText(19 + team), Image.createImage(this.teamImages[team]));
            }
         }
      } catch (Exception ignored) {
      }

      this.menuList.addCommand(backCommand);
      this.menuList.setCommandListener(this);
      Display.getDisplay(this.midlet).setCurrent(this.menuList);
   }

   /**
    * Empties and drops the List so its items and images can be reclaimed.
    */
   private void clearList() {
      if (this.menuList != null) {
         while(this.menuList.size() > 0) {
            this.menuList.delete(0);
         }
      }

      this.menuList = null;
   }

   /**
    * True when no team in the home team's group has more points; a tie counts as top.
    */
   private boolean isTopRanked() {
      boolean top = true;

      for(int team = 0; team < 16; ++team) {
         if (this.teamOf[team] == this.teamOf[this.homeTeam] && this.teamRating[team] > this.teamRating[this.homeTeam]) {
            top = false;
         }
      }

      return top;
   }

   /**
    * Draws a random member of group 1 by counting its members in index order (setting team to 16
    * ends the scan) and redraws unless that team passes isSpecialSlot or a 1-in-20 roll succeeds,
    * so a team outside isSpecialSlot is accepted far less often.
    */
   private void pickOpponents() {
      boolean found = false;
      while (!found) {
         int count = 0;
         this.pickedTeam = this.nextRandom(4);

         for(int team = 0; team < 16; ++team) {
            if (this.teamOf[team] == 1) {
               if (count == this.pickedTeam) {
                  this.pickedTeam = team;
                  team = 16;
               }

               ++count;
            }
         }

         if (this.nextRandom(20) == 0 || this.isSpecialSlot(this.pickedTeam)) {
            found = true;
         }
      }

   }

   /**
    * Makes the chosen team the opponent and reloads the flags for the next screen; a loading
    * failure leaves teamImages null.
    */
   private void selectOpponent() {
      this.teamImages = null;
      this.awayTeam = this.pickedTeam;

      try {
         this.teamImages = this.dataSource.getTeamFlags();
      } catch (Exception ignored) {
      }

   }

   /**
    * Same as selectOpponent, but a loading failure keeps the previous teamImages.
    */
   private void reloadTeam() {
      try {
         this.teamImages = this.dataSource.getTeamFlags();
      } catch (Exception ignored) {
      }

      this.awayTeam = this.pickedTeam;
   }

   /**
    * A fixed set of seven team indices that get different odds in the draws and simulated results.
    */
   private boolean isSpecialSlot(int team) {
      return team < 2 || team == 3 || team == 6 || team == 9 || team == 13 || team == 14;
   }

   /**
    * Sets up round 4. homeFavored records whether the home team won or drew its last match. Group
    * 2 and group 3 each supply one team by the same draw as pickOpponents. The current opponent
    * then takes pairSlots[0] and the group 2 team becomes the next opponent, so pairSlots holds
    * the other pairing.
    */
   private void pickPlayoffPair() {
      this.round = 4;
      if (this.homeScore >= this.awayScore) {
         this.homeFavored = true;
      } else {
         this.homeFavored = false;
      }

      this.pairSlots = null;
      this.pairSlots = new int[2];

      boolean found = false;
      while (!found) {
         int count = 0;
         this.pairSlots[0] = this.nextRandom(4);

         for(int team = 0; team < 16; ++team) {
            if (this.teamOf[team] == 2) {
               if (count == this.pairSlots[0]) {
                  this.pairSlots[0] = team;
                  team = 16;
               }

               ++count;
            }
         }

         if (this.nextRandom(20) == 0 || this.isSpecialSlot(this.pairSlots[0])) {
            found = true;
         }
      }

      found = false;
      while (!found) {
         this.pairSlots[1] = this.nextRandom(4);
         int count = 0;

         for(int team = 0; team < 16; ++team) {
            if (this.teamOf[team] == 3) {
               if (count == this.pairSlots[1]) {
                  this.pairSlots[1] = team;
                  team = 16;
               }

               ++count;
            }
         }

         if (this.nextRandom(20) == 0 || this.isSpecialSlot(this.pairSlots[1])) {
            found = true;
         }
      }

      int opponent = this.pairSlots[0];
      this.pairSlots[0] = this.awayTeam;
      this.pickedTeam = opponent;
   }

   /**
    * Writes the final places into teamOf[0] to teamOf[3]. If homeFavored, the home match decides
    * places 1 and 2 and the other pair takes 3 and 4 at random, otherwise the reverse; a draw goes
    * to the home team. Finishing first plays a cheer and opens the win screen.
    */
   private void assignMatchup() {
      if (this.homeFavored) {
         if (this.homeScore >= this.awayScore) {
            this.teamOf[0] = this.homeTeam;
            this.teamOf[1] = this.awayTeam;
         } else {
            this.teamOf[1] = this.homeTeam;
            this.teamOf[0] = this.awayTeam;
         }

         if (this.nextRandom(2) == 0) {
            this.teamOf[2] = this.pairSlots[0];
            this.teamOf[3] = this.pairSlots[1];
         } else {
            this.teamOf[3] = this.pairSlots[0];
            this.teamOf[2] = this.pairSlots[1];
         }
      } else {
         if (this.homeScore >= this.awayScore) {
            this.teamOf[2] = this.homeTeam;
            this.teamOf[3] = this.awayTeam;
         } else {
            this.teamOf[3] = this.homeTeam;
            this.teamOf[2] = this.awayTeam;
         }

         if (this.nextRandom(2) == 0) {
            this.teamOf[0] = this.pairSlots[0];
            this.teamOf[1] = this.pairSlots[1];
         } else {
            this.teamOf[1] = this.pairSlots[0];
            this.teamOf[0] = this.pairSlots[1];
         }
      }

      if (this.teamOf[0] == this.homeTeam) {
         Sfx.playCheer();
         this.loadWinImage();
         this.changeState(10);
      }

   }

   /**
    * winImageLoaded is set before loading and cleared on failure, so paintTitle draws only an
    * image that loaded.
    */
   private void loadWinImage() {
      this.winImage = null;
      this.winImageLoaded = true;

      try {
         this.winImage = Image.createImage("/win.png");
      } catch (Exception e) {
         this.winImageLoaded = false;
      }

   }

   /**
    * Records a group match and picks the next opponent; with awayTeam -1 it starts a new
    * tournament instead.
    */
   private void advanceRound() {
      int[] others = new int[]{0, 0};
      if (this.awayTeam == -1) {
         this.shuffleTeams();
      } else {
         ++this.round;
         if (this.homeScore > this.awayScore) {
            this.teamRating[this.homeTeam] += 2;
         } else if (this.homeScore < this.awayScore) {
            this.teamRating[this.awayTeam] += 2;
         } else {
            ++this.teamRating[this.homeTeam];
            ++this.teamRating[this.awayTeam];
         }

         // The other two teams of group 0, the home group, play a simulated match. If both or
         // neither pass isSpecialSlot: a draw one time in three, else a coin flip. Otherwise a
         // draw one time in five; of the rest, others[1] wins whenever others[0] fails
         // isSpecialSlot, and others[0] wins five times in six otherwise.
         int found = 0;

         for(int team = 0; team < 16 && found < 2; ++team) {
            if (this.teamOf[team] == 0 && this.awayTeam != team && this.homeTeam != team) {
               others[found] = team;
               ++found;
            }
         }

         if (this.isSpecialSlot(others[0]) == this.isSpecialSlot(others[1])) {
            if (this.nextRandom(3) == 0) {
               ++this.teamRating[others[0]];
               ++this.teamRating[others[1]];
            } else if (this.nextRandom(2) == 0) {
               this.teamRating[others[0]] += 2;
            } else {
               this.teamRating[others[1]] += 2;
            }
         } else if (this.nextRandom(5) == 0) {
            ++this.teamRating[others[0]];
            ++this.teamRating[others[1]];
         } else if (this.nextRandom(6) > 0 && this.isSpecialSlot(others[0])) {
            this.teamRating[others[0]] += 2;
         } else {
            this.teamRating[others[1]] += 2;
         }
      }

      // The next opponent is the round-th other member of the home group in index order; at round
      // 3 none matches, so pickedTeam is left unchanged.
      int count = 0;

      for(int team = 0; team < 16; ++team) {
         if (team != this.homeTeam && this.teamOf[team] == this.teamOf[this.homeTeam]) {
            if (count == this.round) {
               this.pickedTeam = team;
            }

            ++count;
         }
      }

   }

   /**
    * For a new tournament, shuffles the groups, takes the first group opponent, clears pairSlots
    * and saves at once so the tournament can be continued; in every case the opponent becomes
    * pickedTeam.
    */
   private void resumeRound() {
      if (this.awayTeam == -1) {
         this.shuffleTeams();
         int count = 0;

         for(int team = 0; team < 16; ++team) {
            if (team != this.homeTeam && this.teamOf[team] == this.teamOf[this.homeTeam]) {
               if (count == this.round) {
                  this.pickedTeam = team;
               }

               ++count;
            }
         }

         this.pairSlots = null;
         this.pairSlots = new int[2];
         this.pairSlots[0] = 0;
         this.pairSlots[1] = 0;

         try {
            this.saveProgress(true);
         } catch (Exception ignored) {
         }
      }

      this.awayTeam = this.pickedTeam;
   }

   // Spreads the teams over four groups of four, keeping special teams apart where possible.
   private void shuffleTeams() {
      int[] groupSize = new int[4];
      this.teamRating = new int[16];
      this.teamOf = new int[16];
      boolean[] hasSpecial = new boolean[4];

      for(int group = 0; group < 4; ++group) {
         groupSize[group] = 0;
         hasSpecial[group] = false;
      }

      // The home team starts group 0, and that group counts as already holding a special team, so
      // special teams try to land elsewhere, with up to four redraws away from a group that has
      // one. Full groups are always redrawn, and since 16 teams fill four groups of four exactly,
      // every group ends with four.
      hasSpecial[0] = true;
      groupSize[0] = 1;
      this.round = 0;
      this.teamRating[this.homeTeam] = 0;
      this.teamOf[this.homeTeam] = 0;

      for(int team = 0; team < 16; ++team) {
         if (team != this.homeTeam) {
            int group = this.nextRandom(4);
            if (this.isSpecialSlot(team)) {
               if (hasSpecial[group]) {
                  group = this.nextRandom(4);
               }

               if (hasSpecial[group]) {
                  group = this.nextRandom(4);
               }

               if (hasSpecial[group]) {
                  group = this.nextRandom(4);
               }

               if (hasSpecial[group]) {
                  group = this.nextRandom(4);
               }
            }

            this.teamRating[team] = 0;

            while(groupSize[group] >= 4) {
               group = this.nextRandom(4);
               if (this.isSpecialSlot(team)) {
                  if (hasSpecial[group]) {
                     group = this.nextRandom(4);
                  }

                  if (hasSpecial[group]) {
                     group = this.nextRandom(4);
                  }

                  if (hasSpecial[group]) {
                     group = this.nextRandom(4);
                  }

                  if (hasSpecial[group]) {
                     group = this.nextRandom(4);
                  }
               }
            }

            if (this.isSpecialSlot(team)) {
               hasSpecial[group] = true;
            }

            ++groupSize[group];
            this.teamOf[team] = group;
         }
      }

   }

   /**
    * Drops the tournament arrays and the win image.
    */
   private void releaseResources() {
      this.teamRating = null;
      this.teamOf = null;
      this.winImage = null;
      this.winImageLoaded = false;
   }

   /**
    * State 9 menu. loadProgress runs first to set hasSave; an exception there leaves the List
    * without items.
    */
   private void showMainMenu() {
      this.menuList = null;
      this.menuList = new List(GameMIDlet.getText(17), List.IMPLICIT);

      try {
         this.loadProgress();
         this.menuList.append(GameMIDlet.getText(36), null);
         if (this.hasSave) {
            this.menuList.append(GameMIDlet.getText(37), null);
         }
      } catch (Exception ignored) {
      }

      this.menuList.addCommand(backCommand);
      this.menuList.setCommandListener(this);
      Display.getDisplay(this.midlet).setCurrent(this.menuList);
   }

   /**
    * State 2 mode menu with texts 16 and 17. loadProgress runs first, so hasSave is current when
    * item 1 is chosen.
    */
   private void showOptionsMenu() {
      this.menuList = null;
      this.menuList = new List(GameMIDlet.getText(35), List.IMPLICIT);

      try {
         this.loadProgress();
         this.menuList.append(GameMIDlet.getText(16), null);
         this.menuList.append(GameMIDlet.getText(17), null);
      } catch (Exception ignored) {
      }

      this.menuList.addCommand(backCommand);
      this.menuList.setCommandListener(this);
      Display.getDisplay(this.midlet).setCurrent(this.menuList);
   }

   /**
    * More than a second after the last switch, control goes to whichever of skaters 1 to 3 is
    * nearest the puck, below 40000 in distanceSquaredTo units; if that is the current one, or
    * within the second, it moves to the next index. 4 wraps to 1, so the goalie is never picked.
    * Skater 2's mode depends on whether skater 1 is controlled.
    */
   public void switchSkater() {
      this.skaters[this.activeSkater].toggleControl();
      if (this.switchTimer > 1000) {
         int bestDistance = 40000;
         int best = this.activeSkater;

         for(int index = 1; index < 4; ++index) {
            if (this.distanceSquaredTo(this.skaters[index].getCenterX(), this.skaters[index].getCenterY()) < bestDistance) {
               best = index;
               bestDistance = this.distanceSquaredTo(this.skaters[index].getCenterX(), this.skaters[index].getCenterY());
            }
         }

         if (best != this.activeSkater) {
            this.activeSkater = best;
         } else {
            ++this.activeSkater;
         }
      } else {
         ++this.activeSkater;
      }

      if (this.activeSkater >= 4) {
         this.activeSkater = 1;
      }

      this.switchTimer = 0;
      this.skaters[this.activeSkater].toggleControl();
      if (this.activeSkater == 1) {
         this.skaters[2].setMode(1);
      } else {
         this.skaters[2].setMode(2);
      }

   }

   /**
    * Starts a transition through state 1: tick waits one tick (started) so the loading screen
    * paints once, then builds nextState. Sounds stop, and the canvas is made current in case a
    * List was showing.
    */
   public void changeState(int state) {
      Sfx.stopAll();
      this.started = false;
      this.nextState = state;
      this.screenState = 1;
      this.menuTimer = 0;
      Display.getDisplay(this.midlet).setCurrent(this);
   }

   /**
    * Gives each slot its role and size. Slot 0 of each side uses the goalie size and an absolute
    * start near its net; the other slots get offsets of a fraction of a player or a few cells.
    */
   public void placePlayers() {
      this.activeSkater = 3;
      this.skaters[0].init(0, 0, this.goalWidth, this.goalHeight, this.cellWidth, this.cellHeight, this.screenWidth, this.screenHeight);
      this.guards[0].init(0, 6, this.goalWidth, this.goalHeight, this.cellWidth, this.cellHeight, this.screenWidth, this.screenHeight);
      this.skaters[3].init(2, 3, this.playerWidth, this.playerHeight, this.cellWidth, this.cellHeight, this.screenWidth, this.screenHeight);
      this.guards[3].init(2, 9, this.playerWidth, this.playerHeight, this.cellWidth, this.cellHeight, this.screenWidth, this.screenHeight);
      this.skaters[1].init(1, 1, this.playerWidth, this.playerHeight, this.cellWidth, this.cellHeight, this.screenWidth, this.screenHeight);
      this.guards[1].init(1, 7, this.playerWidth, this.playerHeight, this.cellWidth, this.cellHeight, this.screenWidth, this.screenHeight);
      this.skaters[2].init(2, 2, this.playerWidth, this.playerHeight, this.cellWidth, this.cellHeight, this.screenWidth, this.screenHeight);
      this.guards[2].init(2, 8, this.playerWidth, this.playerHeight, this.cellWidth, this.cellHeight, this.screenWidth, this.screenHeight);
      this.skaters[0].setStart(9 * this.cellWidth - this.goalWidth / 2, 31 * this.cellHeight - 2 * this.goalHeight / 3 - 1, 0);
      this.guards[0].setStart(9 * this.cellWidth - this.goalWidth / 2, 5 * this.cellHeight - 4 * this.goalHeight / 5 + 1, 4);
      this.skaters[3].setStart(-3 * this.playerWidth / 4, -1 * this.playerHeight / 4, 1);
      this.guards[3].setStart(-1 * this.playerWidth / 4, -this.playerHeight, 5);
      this.skaters[1].setStart(-this.playerWidth / 2 - 5 * this.cellWidth / 2, -this.playerHeight / 2 + 2 * this.cellHeight, 1);
      this.guards[1].setStart(-this.playerWidth / 2 - 5 * this.cellWidth / 2, -this.playerHeight / 2 - 2 * this.cellHeight, 3);
      this.skaters[2].setStart(-this.playerWidth / 2 + 5 * this.cellWidth / 2, -this.playerHeight / 2 + 2 * this.cellHeight, 7);
      this.guards[2].setStart(-this.playerWidth / 2 + 5 * this.cellWidth / 2, -this.playerHeight / 2 - 2 * this.cellHeight, 5);
   }

   /**
    * Face-off at the centre spot, cells (9, 18). playing is left as it is, so after a goal the
    * drop follows on its own, while after a period break handleKeyPressed waits for a key.
    */
   public void focusHome() {
      this.faceOffPending = false;
      this.beginFaceOff(9 * this.cellWidth, 18 * this.cellHeight);
      this.centerCamera(this.getLeft(), this.getTop() + this.screenHeight / 2);
   }

   /**
    * Face-off at cells (5, 8) after an away goalie hold. Play stops and restarts by itself through
    * faceOffPending once matchTime passes 4000; the camera centre is offset half a screen before
    * clamping.
    */
   public void focusAway() {
      this.playing = false;
      this.faceOffPending = true;
      this.beginFaceOff(5 * this.cellWidth, 8 * this.cellHeight);
      this.centerCamera(this.getLeft() + this.screenWidth / 2, this.getTop() - this.screenHeight / 2);
   }

   /**
    * Face-off at cells (13, 28) after a home goalie hold, restarting like focusAway.
    */
   public void focusOther() {
      this.playing = false;
      this.faceOffPending = true;
      this.beginFaceOff(13 * this.cellWidth, 28 * this.cellHeight);
      this.centerCamera(this.getLeft() - this.screenWidth / 2, this.getTop() + this.screenHeight / 2);
   }

   /**
    * Resets play for a drop at (x, y) in pixels: state 3, timers, pass state and control, every
    * player reset to the spot, and the puck centred there with no holder. penaltyTimer 3000 keeps
    * the referee drawn.
    */
   public void beginFaceOff(int x, int y) {
      this.switchTimer = 0;
      this.gameState = 3;
      this.matchTime = 0;
      Sfx.playFaceOff();
      this.passState = 0;
      this.stateTimer = 0;
      this.activeSkater = 3;
      this.penaltyTimer = 3000;
      this.setHolder(100, false);
      this.timerX = x - this.timerWidth;
      this.timerY = y - this.timerHeight;

      for(int index = 0; index < 4; ++index) {
         this.skaters[index].reset(x, y);
         this.guards[index].reset(x, y);
      }

      this.resetPosition(x, y);
   }

   /**
    * Called once per tick with menuTimer 0 to 99, so loading spreads over many ticks and the
    * progress bar moves; only the listed steps load an image and the rest do nothing. Step 0
    * resets the match state and chooses the colours.
    */
   public void loadLevel(int step) {
      if (step == 0) {
         this.clearList();
         this.goalBannerTime = 0;
         this.faceOffPending = false;
         this.matchTime = 0;
         this.playing = false;
         this.periodNumber = 1;
         this.hudAlpha = 0;
         this.periodClock = 6000;
         this.hudVisible = false;
         this.homeScore = 0;
         this.awayScore = 0;
         this.hudAlpha = 1000;
         this.bodyTypes = null;
         this.faceTypes = null;
         this.bodyTypes = new int[2];
         this.faceTypes = new int[2];
         this.assignSkillKinds();
         this.teamImages = null;

         try {
            this.teamImages = this.dataSource.getTeamFlags();
         } catch (Exception ignored) {
         }

         this.scoresShown = true;
         // Team indices are clamped to 0 to 15 because awayTeam can hold -1 here.
         if (this.homeTeam < 0) {
            this.homeTeam = 0;
         }

         if (this.awayTeam < 0) {
            this.awayTeam = 0;
            this.pickedTeam = this.awayTeam;
         }

         if (this.homeTeam > 15) {
            this.homeTeam = 15;
         }

         if (this.awayTeam > 15) {
            this.awayTeam = 15;
            this.pickedTeam = this.awayTeam;
         }

         // Flags other than the two playing teams are dropped to free memory.
         for(int team = 0; team < 16; ++team) {
            if (this.homeTeam != team && this.awayTeam != team) {
               this.teamImages[team] = null;
            }
         }
      }

      try {
         // A failed load is ignored and leaves that image null.
         switch(step) {
         case 6:
            this.numbersImage = Image.createImage("/numbers.png");
            break;
         case 8:
            this.infoBar = Image.createImage("/infobar.png");
            break;
         case 10:
            if (this.bodyTypes[0] == 2) {
               this.homeBodyImage = Image.createImage("/player_body_blue.png");
            } else if (this.bodyTypes[0] == 3) {
               this.homeBodyImage = Image.createImage("/player_body_white.png");
            } else if (this.bodyTypes[0] == 1) {
               this.homeBodyImage = Image.createImage("/player_body_yellow.png");
            } else {
               this.homeBodyImage = Image.createImage("/player_body_red.png");
            }
            break;
         case 12:
            if (this.bodyTypes[1] == 2) {
               this.awayBodyImage = Image.createImage("/player_body_blue.png");
            } else if (this.bodyTypes[1] == 3) {
               this.awayBodyImage = Image.createImage("/player_body_white.png");
            } else if (this.bodyTypes[1] == 1) {
               this.awayBodyImage = Image.createImage("/player_body_yellow.png");
            } else {
               this.awayBodyImage = Image.createImage("/player_body_red.png");
            }
            break;
         case 30:
            this.feetImage = Image.createImage("/feet1.png");
            break;
         case 42:
            if (this.bodyTypes[0] == 2) {
               this.homeGoalieImage = Image.createImage("/goalkeeper_blue_all.png");
            } else if (this.bodyTypes[0] == 1) {
               this.homeGoalieImage = Image.createImage("/goalkeeper_yellow_all.png");
            } else if (this.bodyTypes[0] == 0) {
               this.homeGoalieImage = Image.createImage("/goalkeeper_red_all.png");
            } else {
               this.homeGoalieImage = Image.createImage("/goalkeeper_white_all.png");
            }
            break;
         case 60:
            if (this.bodyTypes[1] == 2) {
               this.awayGoalieImage = Image.createImage("/goalkeeper_blue_all.png");
            } else if (this.bodyTypes[1] == 1) {
               this.awayGoalieImage = Image.createImage("/goalkeeper_yellow_all.png");
            } else if (this.bodyTypes[1] == 0) {
               this.awayGoalieImage = Image.createImage("/goalkeeper_red_all.png");
            } else {
               this.awayGoalieImage = Image.createImage("/goalkeeper_white_all.png");
            }
            break;
         case 76:
            this.hockeyShadow = Image.createImage("/hockey_shadow.png");
            break;
         case 78:
            this.tilesImage = Image.createImage("/tiles.png");
            break;
         case 84:
            this.playerShadow = Image.createImage("/player_shadow.png");
            break;
         case 86:
            this.arrowImage = Image.createImage("/arrow.png");
            break;
         case 88:
            this.starImage = Image.createImage("/star.png");
            break;
         case 92:
            this.refereeImage = Image.createImage("/referee.png");
            break;
         case 96:
            this.iceImage = Image.createImage("/ice.png");
            break;
         case 98:
            this.goalImage = Image.createImage("/goal.png");
         }
      } catch (Exception ignored) {
      }

   }

   /**
    * Colour kind 0 to 3 for a team's primary or secondary colours; loadLevel maps 0 to red, 1
    * yellow, 2 blue and 3 white images.
    */
   public int getPositionKind(int team, boolean primary) {
      int kind = 0;
      if (!primary) {
         if (team != 6 && team != 7) {
            if (team == 13) {
               kind = 2;
            } else if (team != 5 && team != 2 && team != 3 && (team < 8 || team > 14)) {
               if (team == 0) {
                  kind = 2;
               } else if (team == 1) {
                  kind = 1;
               }
            } else {
               kind = 3;
            }
         } else {
            kind = 2;
         }
      } else if (team == 13) {
         kind = 2;
      } else if (team != 1 && team != 5) {
         if (team == 0 || team == 4 || team == 15) {
            kind = 3;
         }
      } else {
         kind = 1;
      }

      return kind;
   }

   /**
    * Gives both teams their primary colours. On a clash the away team takes its secondary, and if
    * that still clashes the home team does too. Example: team 1 at home and team 5 away both have
    * primary 1; team 5's secondary is 3, so they differ.
    */
   public void assignSkillKinds() {
      boolean homePrimary = true;
      boolean awayPrimary = true;
      this.bodyTypes[0] = this.getPositionKind(this.homeTeam, homePrimary);
      this.faceTypes[0] = this.getPositionKind(this.homeTeam, homePrimary);
      this.bodyTypes[1] = this.getPositionKind(this.awayTeam, awayPrimary);
      this.faceTypes[1] = this.getPositionKind(this.awayTeam, awayPrimary);
      if (this.bodyTypes[0] == this.bodyTypes[1]) {
         awayPrimary = false;
         this.bodyTypes[1] = this.getPositionKind(this.awayTeam, awayPrimary);
         this.faceTypes[1] = this.getPositionKind(this.awayTeam, awayPrimary);
         if (this.bodyTypes[0] == this.bodyTypes[1]) {
            homePrimary = false;
            this.bodyTypes[0] = this.getPositionKind(this.homeTeam, homePrimary);
            this.faceTypes[0] = this.getPositionKind(this.homeTeam, homePrimary);
         }
      }

   }

   public void unloadImages() {
      // Drops every match image; loadLevel loads them again before the next match.
      try {
         // Without the flags, the loading screen shows none until loadLevel loads them again.
         this.scoresShown = false;
         this.teamImages = null;
         this.numbersImage = null;
         this.infoBar = null;
         this.homeBodyImage = null;
         this.awayBodyImage = null;
         this.feetImage = null;
         this.homeGoalieImage = null;
         this.awayGoalieImage = null;
         this.hockeyShadow = null;
         this.tilesImage = null;
         this.playerShadow = null;
         this.arrowImage = null;
         this.starImage = null;
         this.refereeImage = null;
         this.iceImage = null;
         this.goalImage = null;
      } catch (Exception ignored) {
      }

   }

   /**
    * One step for all eight players, in phases that each finish for every player before the next:
    * movement, goal checks, contacts and tackles, then decisions for every player not under key
    * control. Later phases see the positions the earlier ones produced.
    */
   public void updateGame(int elapsed) {
      // An away hold cancels any pending pass, and a confirmed pass (passState 2) fires as a
      // forced shot once the controlled skater has the puck.
      if (this.isHeldByAway()) {
         this.passState = 0;
      }

      if (this.passState == 2 && this.skaters[this.activeSkater].hasPuck(this)) {
         this.skaters[this.activeSkater].forceShot();
         this.passState = 0;
         this.skaters[this.activeSkater].setBoost(false, this);
      }

      for(int index = 0; index < 4; ++index) {
         this.skaters[index].step(elapsed, this, this.skaters, this.guards, this, index == this.activeSkater, this.gameState, this.homeTeam);
         this.guards[index].step(elapsed, this, this.skaters, this.guards, this, false, this.gameState, this.awayTeam);
      }

      for(int index = 0; index < 4; ++index) {
         this.skaters[index].checkGoalCollision(this);
         this.guards[index].checkGoalCollision(this);
      }

      for(int index = 0; index < 4; ++index) {
         this.skaters[index].handleCollisions(this.skaters, this.guards, this, elapsed);
         this.guards[index].handleCollisions(this.skaters, this.guards, this, elapsed);
         // tryTackle is skipped for index 0 and during the face-off wait.
         if (this.gameState != 3 && index != 0) {
            this.skaters[index].tryTackle(this.guards, this);
            this.guards[index].tryTackle(this.skaters, this);
         }
      }

      for(int index = 0; index < 4; ++index) {
         if (index == 0) {
            if (this.activeSkater != index) {
               this.skaters[index].updateAi(this.skaters, this.guards, this, this.gameState, this.homeScore, this.awayScore);
            }

            this.guards[index].updateAi(this.guards, this.skaters, this, this.gameState, this.awayScore, this.homeScore);
         } else {
            if (this.activeSkater != index) {
               this.skaters[index].updateAi(this.skaters, this.guards, this, this.gameState, this.homeScore, this.awayScore);
            }

            this.guards[index].updateAi(this.guards, this.skaters, this, this.gameState, this.awayScore, this.homeScore);
         }
      }

      // In live play a goalie holding the puck over 4 seconds forces a face-off: the away goalie
      // at focusAway's spot, the home goalie at focusOther's.
      if (this.gameState == 0) {
         if (this.guards[0].getHoldTime() > 4000) {
            this.focusAway();
         } else if (this.skaters[0].getHoldTime() > 4000) {
            this.focusOther();
         }
      }

   }

   /**
    * Presentation timers that run even while play is stopped: the info bars slide in whenever play
    * is not live, and the goal banner advances.
    */
   public void updateScreen(int elapsed) {
      if (this.gameState == 0) {
         this.hudVisible = false;
      } else {
         this.hudVisible = true;
      }

      if (this.matchTime < 10000) {
         this.matchTime += elapsed;
      }

      if (this.hudVisible) {
         this.hudAlpha += elapsed;
         if (this.hudAlpha > 1000) {
            this.hudAlpha = 1000;
         }
      } else {
         this.hudAlpha -= elapsed;
         if (this.hudAlpha < 0) {
            this.hudAlpha = 0;
         }
      }

      // During a goal the banner advances to 1000 and holds; after the goal state ends it runs on
      // to 2000 and resets, which plays the letters out.
      if (this.gameState != 1 && this.gameState != 2) {
         if (this.goalBannerTime != 0) {
            this.goalBannerTime += elapsed / 2;
            if (this.goalBannerTime > 2000) {
               this.goalBannerTime = 0;
            }
         }
      } else {
         this.goalBannerTime += elapsed / 2;
         if (this.goalBannerTime > 1000) {
            this.goalBannerTime = 1000;
         }
      }

      if (this.faceOffPending && this.matchTime > 4000) {
         this.faceOffPending = false;
         this.playing = true;
      }

      // A goal state ends by itself after 8 seconds: past the third period the match ends,
      // recording the result in a tournament, else a centre face-off follows.
      if ((this.gameState == 1 || this.gameState == 2) && this.stateTimer > 8000) {
         if (this.periodNumber > 3) {
            if (this.playoffMode) {
               this.advanceTurn();
            }

            this.gameState = 6;
            this.stateTimer = 0;
         } else {
            this.focusHome();
         }
      }

   }

   /**
    * Random.nextInt() % bound can be negative, so draws repeat until the remainder is 0 or more,
    * giving 0 to bound - 1; bound must be positive.
    */
   public int nextRandom(int bound) {
      int value;
      for(value = -1; value < 0; value = random.nextInt() % bound) {
      }

      return value;
   }

   /**
    * Records a finished tournament match and saves. Rounds 0 to 2 are group matches; on reaching
    * round 3 roundDone is cleared unless the home team leads its group, and an opponent is drawn
    * from group 1. At round 3 pickPlayoffPair runs and the home rating 100 or 6 stores
    * homeFavored. After round 4 round becomes 5, the end.
    */
   public void advanceTurn() {
      if (this.playoffMode) {
         this.roundDone = true;
         if (this.round < 3) {
            this.advanceRound();
            if (this.round == 3) {
               if (!this.isTopRanked()) {
                  this.roundDone = false;
               }

               this.pickOpponents();
            }

            this.pairSlots = null;
            this.pairSlots = new int[2];
            this.pairSlots[0] = 0;
            this.pairSlots[1] = 0;
         } else if (this.round == 3) {
            this.pickPlayoffPair();
            if (this.homeFavored) {
               this.teamRating[this.homeTeam] = 100;
            } else {
               this.teamRating[this.homeTeam] = 6;
            }
         } else {
            this.round = 5;
            this.roundDone = false;
         }

         try {
            this.saveProgress(this.roundDone);
         } catch (Exception ignored) {
         }
      }

   }

   /**
    * One match step. The puck is moved here only while loose; a held puck is not moved by this
    * method.
    */
   public void updateMatch(int elapsed) {
      if (!this.isHeld()) {
         this.update(elapsed, this);
      }

      this.updateGame(elapsed);
      if (this.gameState != 3) {
         this.penaltyTimer -= elapsed;
         if (this.penaltyTimer < 0) {
            this.penaltyTimer = 0;
         }
      }

      if (this.switchTimer < 10000) {
         this.switchTimer += elapsed;
      }

      if (this.stateTimer < 10000) {
         this.stateTimer += elapsed;
      }

      // Time runs only in live play; each 10 ms take one clock unit.
      if (this.gameState == 0 && this.periodClock > 0) {
         this.periodClock -= elapsed / 10;
      }

      // At the end of a period: in tournament round 3 and later the match ends only after period 3
      // with a lead, otherwise a break and another period follow. Elsewhere it ends after period 3
      // with a lead, or after any overtime period whatever the score.
      if (this.periodClock <= 0 && this.gameState != 5 && this.gameState != 6) {
         this.periodClock = 0;
         Sfx.playWhistle();
         if (this.playoffMode && this.round > 2) {
            if (this.periodNumber >= 3 && this.homeScore != this.awayScore) {
               if (this.playoffMode) {
                  this.advanceTurn();
               }

               this.gameState = 6;
            } else {
               this.gameState = 5;
            }
         } else if (this.periodNumber == 3 && this.awayScore != this.homeScore || this.periodNumber > 3) {
            if (this.playoffMode) {
               this.advanceTurn();
            }

            this.gameState = 6;
         } else {
            this.gameState = 5;
         }

         this.stateTimer = 0;
      }

      // A puck inside the top net scores for home, inside the bottom net for away.
      if (this.gameState == 0) {
         Effects.update();
         if (this.isCollidingTop()) {
            ++this.homeScore;
            this.gameState = 1;
            this.stateTimer = 0;
            Sfx.playCheer();
         } else if (this.isCollidingSide()) {
            Sfx.playCheer();
            ++this.awayScore;
            this.gameState = 2;
            this.stateTimer = 0;
         }
      }

      // The drop comes at random after 3 seconds, each tick having about a one-in-six chance; once
      // anyone holds the dropped puck, play goes live.
      if (this.gameState == 3 && this.stateTimer > 3000 && random.nextInt() % 6 == 0) {
         this.gameState = 4;
         this.stateTimer = 0;
         Sfx.stopAll();
      }

      if (this.isHeld() && this.gameState == 4) {
         Sfx.stopAll();
         this.gameState = 0;
         this.penaltyTimer = 3000;
         this.stateTimer = 0;
      }

      // While the home side holds the puck, control moves to the holder.
      if (this.isHeldByHome() && this.getHolder() != this.activeSkater) {
         this.skaters[this.activeSkater].toggleControl();
         this.activeSkater = this.getHolder();
         this.skaters[this.activeSkater].toggleControl();
         if (this.activeSkater == 1) {
            this.skaters[2].setMode(1);
         } else {
            this.skaters[2].setMode(2);
         }
      }

      this.followCamera(this.getLeft(), this.getTop(), this.isHeld());
      // After a 3-second break the next period starts with a fresh clock, waiting for a key at the
      // centre face-off.
      if (this.gameState == 5 && this.stateTimer > 3000) {
         ++this.periodNumber;
         this.periodClock = 6000;
         this.playing = false;
         this.focusHome();
      }

   }

   /**
    * Each showing starts at the mode menu with exiting set; the back command there clears it.
    */
   public void onShow() {
      Sfx.stopAll();
      this.done = false;
      this.exiting = true;
      this.changeState(2);
      super.onShow();
   }

   /**
    * The tile sheet is dropped while paused; onResume reloads it only in match state.
    */
   public void onPause() {
      this.tilesImage = null;
      Sfx.stopAll();
      super.onPause();
   }

   public void onResume() {
      if (this.screenState == 0) {
         try {
            this.tilesImage = Image.createImage("/tiles.png");
         } catch (Exception ignored) {
         }
      }

      super.onResume();
   }

   /**
    * Stops sound and releases images, List and tournament data before the base class shuts down.
    */
   public void onDestroy() {
      Sfx.stopAll();
      this.unloadImages();
      this.clearList();
      this.releaseResources();
      super.onDestroy();
   }

   public void onCleanup() {
      Sfx.stopAll();
      this.clearList();
      this.unloadImages();
      this.releaseResources();
   }

   /**
    * Advances the current state at most once per 10 ms of elapsed time, passing the whole gathered
    * time on.
    */
   public void tick(int elapsed, int unused) {
      this.frameTime += elapsed;
      if (this.frameTime >= 10) {
         int time = this.frameTime;
         this.frameTime = 0;
         switch(this.screenState) {
         case 0:
            if (this.playing) {
               this.updateMatch(time);
            }

            this.updateScreen(time);
            break;
         case 1:
            // The first tick after changeState only sets started, so the loading screen gets
            // painted before the work below.
            if (!this.started) {
               this.started = true;
               break;
            }

            // A non-match target builds its List or data, then becomes the current state; 10 needs
            // no preparation, and 5 falls through to resumeRound.
            if (this.nextState != 0) {
               if (this.nextState == 2) {
                  this.showOptionsMenu();
               } else if (this.nextState == 9) {
                  this.showMainMenu();
               } else if (this.nextState == 3) {
                  this.buildTeamList(true);
               } else if (this.nextState == 4) {
                  this.buildTeamList(false);
               } else if (this.nextState == 6) {
                  this.selectOpponent();
               } else if (this.nextState == 7) {
                  this.reloadTeam();
               } else if (this.nextState == 8) {
                  this.assignMatchup();
               } else if (this.nextState != 10) {
                  this.resumeRound();
               }

               this.screenState = this.nextState;
            } else if (this.menuTimer < 100) {
               this.loadLevel(this.menuTimer);
               ++this.menuTimer;
            } else {
               if (this.menuTimer > 100) {
                  this.screenState = 0;
                  this.focusHome();
               }

               ++this.menuTimer;
            }
         }

      }
   }

   // Orders puck, boards, players and referee by depth and draws them layer by layer.
   public void paintGame(Graphics g) {
      boolean held = this.isHeld();
      boolean inBottomGoal = this.isCollidingSide();
      // The loose puck's depth is its drawn y raised by two thirds of a player height; a held puck
      // uses its holder's y instead.
      int puckY = this.getPrevScreenY() - 2 * this.playerHeight / 3;
      int topBoardY = this.getTopGoalLineY() - this.playerHeight;
      int bottomBoardY = this.getBottomGoalLineY() - this.playerHeight;
      if (held) {
         for(int index = 0; index < 4; ++index) {
            if (this.skaters[index].hasPuck(this)) {
               puckY = this.skaters[index].getScreenY();
            }

            if (this.guards[index].hasPuck(this)) {
               puckY = this.guards[index].getScreenY();
            }
         }
      }

      // Layer slots: 0-3 skaters, 4-7 guards, 8 the loose puck, 9 the boards drawn by
      // drawTopNet, 10 those drawn by drawBottomNet. For each pair compared, the lower one
      // on screen is raised by one. Larger values draw later and in front, and equal values share
      // a layer. With the starting offsets every value stays within 0 to 10, the range of the draw
      // loop.
      int[] layerOf = new int[11];

      for(int index = 0; index < 11; ++index) {
         layerOf[index] = 0;
      }

      // Starting offsets: bottom boards 3, home goalie 2, away goalie 1.
      layerOf[10] += 3;
      layerOf[0] += 2;
      ++layerOf[4];
      if (topBoardY >= puckY) {
         ++layerOf[9];
      } else {
         ++layerOf[8];
      }

      if (bottomBoardY >= puckY) {
         ++layerOf[10];
      } else {
         ++layerOf[8];
      }

      // Goalies (index 0) are not compared with the boards.
      for(int index = 0; index < 4; ++index) {
         if (index != 0) {
            if (this.skaters[index].getScreenY() <= topBoardY) {
               ++layerOf[9];
            } else {
               ++layerOf[index];
            }

            if (this.guards[index].getScreenY() <= topBoardY) {
               ++layerOf[9];
            } else {
               ++layerOf[index + 4];
            }

            if (this.skaters[index].getScreenY() <= bottomBoardY) {
               ++layerOf[10];
            } else {
               ++layerOf[index];
            }

            if (this.guards[index].getScreenY() <= bottomBoardY) {
               ++layerOf[10];
            } else {
               ++layerOf[index + 4];
            }
         }

         // Each comparison raises whichever of the pair is lower on screen, so objects further
         // down draw later.
         if (this.skaters[index].getScreenY() >= puckY) {
            ++layerOf[index];
         } else {
            ++layerOf[8];
         }

         if (this.guards[index].getScreenY() >= puckY) {
            ++layerOf[index + 4];
         } else {
            ++layerOf[8];
         }

         // Only the pair index 0, other 0 is skipped, so the two goalies are not compared with
         // each other; every other player rises once for each player at or above its y.
         for(int other = 0; other < 4; ++other) {
            if (index != 0 || other != 0) {
               if (index != other && this.skaters[index].getScreenY() >= this.skaters[other].getScreenY()) {
                  ++layerOf[index];
               }

               if (this.skaters[index].getScreenY() >= this.guards[other].getScreenY()) {
                  ++layerOf[index];
               }

               if (index != other && this.guards[index].getScreenY() >= this.guards[other].getScreenY()) {
                  ++layerOf[index + 4];
               }

               if (this.guards[index].getScreenY() >= this.skaters[other].getScreenY()) {
                  ++layerOf[index + 4];
               }
            }
         }
      }

      boolean puckDrawn = false;
      // If skater 0 would draw at or after the drawBottomNet boards, the two values are swapped so
      // the boards come later.
      if (layerOf[0] >= layerOf[10]) {
         int temp = layerOf[0];
         layerOf[0] = layerOf[10];
         layerOf[10] = temp;
      }

      for(int layer = 0; layer < 11; ++layer) {
         // The loose puck draws at its own layer, or at the drawBottomNet layer while it lies in
         // the bottom net. puckDrawn limits it to one draw.
         if (!puckDrawn && (!held && layerOf[8] == layer || layerOf[10] == layer && inBottomGoal && !held)) {
            this.drawShadow(g, this.hockeyShadow, this.getCameraX(), this.getCameraY());
            puckDrawn = true;
         }

         if (layerOf[9] == layer) {
            this.drawTopNet(g, this.tilesImage);
         }

         for(int index = 0; index < 4; ++index) {
            if (layerOf[index] == layer) {
               if (this.skaters[index].isPuckBehind(this)) {
                  this.drawShadow(g, this.hockeyShadow, this.getCameraX(), this.getCameraY());
               }

               if (index == 0) {
                  if (this.activeSkater == 0) {
                     this.skaters[0].drawMarker(g, this.starImage, this.dataSource.getStarFrames(), this.getCameraX(), this.getCameraY(), this);
                  }

                  this.skaters[0].drawGoalie(g, this.homeGoalieImage, this.playerShadow, this.getCameraX(), this.getCameraY());
               } else {
                  if (this.activeSkater == index) {
                     this.skaters[index].drawMarker(g, this.starImage, this.dataSource.getStarFrames(), this.getCameraX(), this.getCameraY(), this);
                  }

                  this.skaters[index].drawSkater(g, this.homeBodyImage, this.feetImage, this.playerShadow, this.getCameraX(), this.getCameraY(), this.dataSource.getBodyFrames(), this.dataSource.getFeetFrames(), this.gameState == 1 || this.gameState == 6 && this.homeScore > this.awayScore);
               }

               if (this.skaters[index].isPuckInFront(this)) {
                  this.drawShadow(g, this.hockeyShadow, this.getCameraX(), this.getCameraY());
               }
            }

            if (layerOf[index + 4] == layer) {
               if (this.guards[index].isPuckBehind(this)) {
                  this.drawShadow(g, this.hockeyShadow, this.getCameraX(), this.getCameraY());
               }

               if (index == 0) {
                  if (this.guards[index].hasPuck(this)) {
                     this.guards[index].drawMarker(g, this.starImage, this.dataSource.getStarFrames(), this.getCameraX(), this.getCameraY(), this);
                  }

                  this.guards[0].drawGoalie(g, this.awayGoalieImage, this.playerShadow, this.getCameraX(), this.getCameraY());
               } else {
                  if (this.guards[index].hasPuck(this)) {
                     this.guards[index].drawMarker(g, this.starImage, this.dataSource.getStarFrames(), this.getCameraX(), this.getCameraY(), this);
                  }

                  this.guards[index].drawSkater(g, this.awayBodyImage, this.feetImage, this.playerShadow, this.getCameraX(), this.getCameraY(), this.dataSource.getBodyFrames(), this.dataSource.getFeetFrames(), this.gameState == 2 || this.gameState == 6 && this.homeScore < this.awayScore);
               }

               if (this.guards[index].isPuckInFront(this)) {
                  this.drawShadow(g, this.hockeyShadow, this.getCameraX(), this.getCameraY());
               }
            }
         }

         for(int index = 0; index < 4; ++index) {
            if (this.activeSkater == index) {
               this.skaters[index].drawEdgeIndicator(g, this.arrowImage, this.dataSource.getArrowFrames(), this.getCameraX(), this.getCameraY(), this);
            }
         }

         if (layerOf[10] == layer) {
            this.drawBottomNet(g, this.tilesImage);
         }

         // The referee shares guard 3's layer and shows during the drop and while penaltyTimer
         // runs.
         if (layerOf[7] == layer && (this.gameState == 3 || this.gameState == 4 || this.penaltyTimer > 0)) {
            this.drawReferee(g);
         }
      }

   }

   /**
    * Draws value right to left, one numbersImage frame per digit: 1 to 9 use frames 0 to 8, 0 uses
    * frame 9, and frames 10 and 11 are a colon and a dash placed in an extra leftmost place.
    * Example: 7 with a dash takes two places, 7 (frame 6) on the right and the dash to its left.
    */
   private void drawScore(Graphics g, int x, int y, int value, boolean withDash, boolean withColon) {
      int digitWidth = this.numbersImage.getWidth() / 12;
      int digits;
      if (value >= 10) {
         digits = 2;
      } else {
         digits = 1;
      }

      if (withDash || withColon) {
         ++digits;
      }

      int digitX = x + (digits - 1) * digitWidth;

      for(int index = 0; index < digits; ++index) {
         int frame = value % 10;
         value /= 10;
         if (frame > 0) {
            --frame;
         } else {
            frame = 9;
         }

         if (withDash && index == digits - 1) {
            frame = 11;
         } else if (withColon && index == digits - 1) {
            frame = 10;
         }

         g.setClip(0, 0, this.screenWidth, this.screenHeight);
         g.clipRect(digitX, y, digitWidth, this.numbersImage.getHeight());
         g.drawImage(this.numbersImage, digitX - frame * digitWidth, y, 20);
         digitX -= digitWidth;
      }

   }

   /**
    * Shows the period clock bottom-right as whole seconds rounded up: 5901 shows 60, and 1 shows
    * 1.
    */
   public void paintClock(Graphics g) {
      int digitWidth = this.numbersImage.getWidth() / 12;
      int height = this.numbersImage.getHeight();
      int seconds = (this.periodClock + 99) / 100;
      int width;
      if (seconds < 10) {
         width = digitWidth;
      } else {
         width = digitWidth * 2;
      }

      this.drawScore(g, this.screenWidth - 1 - width, this.screenHeight - 1 - height, seconds, false, false);
   }

   /**
    * Blinks faster as penaltyTimer nears 0, with intervals 300, 150 and 100 below 1500, 1000 and
    * 500; the sprite hides while the timer modulo the interval is 50 or less. It always shows
    * while waiting for the drop, using frame 0 there and frame 1 otherwise.
    */
   public void drawReferee(Graphics g) {
      int blinkInterval = 500;
      if (this.penaltyTimer < 500) {
         blinkInterval = 100;
      } else if (this.penaltyTimer < 1000) {
         blinkInterval = 150;
      } else if (this.penaltyTimer < 1500) {
         blinkInterval = 300;
      }

      if ((this.gameState == 0 || this.gameState == 4) && (this.penaltyTimer > 1500 || this.penaltyTimer % blinkInterval > 50) || this.gameState == 3) {
         int x = this.timerX - this.getCameraX();
         int y = this.timerY - this.getCameraY();
         int frame = 0;
         if (this.gameState != 3) {
            frame = 1;
         }

         g.setClip(0, 0, this.screenWidth, this.screenHeight);
         g.clipRect(x, y, this.timerWidth, this.timerHeight);
         g.drawImage(this.refereeImage, x - frame * this.timerWidth, y, 20);
      }

   }

   /**
    * Centres the home score, dash and away score on centerX: the width is one digit for the dash
    * plus one or two per score. Scores above 99 are clamped in the fields themselves.
    */
   public void drawScoreboard(Graphics g, int centerX, int y) {
      int digitWidth = this.numbersImage.getWidth() / 12;
      int width = digitWidth;
      if (this.homeScore > 99) {
         this.homeScore = 99;
      }

      if (this.awayScore > 99) {
         this.awayScore = 99;
      }

      int homeWidth;
      if (this.homeScore >= 10) {
         homeWidth = width + digitWidth * 2;
      } else {
         homeWidth = width + digitWidth;
      }

      int totalWidth;
      if (this.awayScore >= 10) {
         totalWidth = homeWidth + digitWidth * 2;
      } else {
         totalWidth = homeWidth + digitWidth;
      }

      int x = centerX - totalWidth / 2;
      this.drawScore(g, x, y, this.homeScore, false, false);
      int awayX;
      if (this.homeScore >= 10) {
         awayX = x + digitWidth * 2;
      } else {
         awayX = x + digitWidth;
      }

      this.drawScore(g, awayX, y, this.awayScore, true, false);
   }

   /**
    * The second setClip replaces the first, so each flag is clipped to 22 by 16 pixels and drawn 2
    * pixels up.
    */
   public void drawTeamFlag(Graphics g, int team, int x, int y) {
      g.setClip(x, y, 14, 10);
      g.setClip(x, y, 22, 16);
      g.drawImage(this.teamImages[team], x, y - 2, 20);
   }

   // Slides the four letters of the goal banner in and out of the screen.
   public void drawGoalAnimation(Graphics g) {
      int step = this.goalImage.getWidth() / 4 - 4;
      int frameWidth = this.goalImage.getWidth() / 4;
      int height = this.goalImage.getHeight();
      int y = (this.screenHeight - height) / 2;
      int left = (this.screenWidth - 4 * step) / 2;
      // The letters are frames 3 down to 0 and start 250 ms apart: each flies in from the left
      // over 250 ms to its slot at left + k * step, then from 1000, 1250, 1500 and 1750 flies out
      // to the right. step is a frame width less 4, so neighbours overlap by 4 pixels.
      if (this.goalBannerTime > 0 && this.goalBannerTime < 1250) {
         int phase;
         if (this.goalBannerTime <= 250) {
            phase = this.goalBannerTime;
         } else if (this.goalBannerTime > 1000 && this.goalBannerTime < 1250) {
            phase = this.goalBannerTime - 1000;
         } else {
            phase = 250;
         }

         int x;
         if (this.goalBannerTime <= 1000) {
            x = phase * (left + step * 4) / 250 - step;
         } else {
            x = left + step * 3 + phase * (this.screenWidth - left) / 250;
         }

         g.setClip(0, 0, this.screenWidth, this.screenHeight);
         g.clipRect(x, y, frameWidth, height);
         g.drawImage(this.goalImage, x - 3 * frameWidth, y, 20);
      }

      if (this.goalBannerTime > 250 && this.goalBannerTime < 1500) {
         int phase;
         if (this.goalBannerTime > 250 && this.goalBannerTime <= 500) {
            phase = this.goalBannerTime - 250;
         } else if (this.goalBannerTime > 1250 && this.goalBannerTime < 1500) {
            phase = this.goalBannerTime - 1250;
         } else {
            phase = 250;
         }

         int x;
         if (this.goalBannerTime <= 1250) {
            x = phase * (left + step * 3) / 250 - step;
         } else {
            x = left + step * 2 + phase * (this.screenWidth - left) / 250;
         }

         g.setClip(0, 0, this.screenWidth, this.screenHeight);
         g.clipRect(x, y, frameWidth, height);
         g.drawImage(this.goalImage, x - 2 * frameWidth, y, 20);
      }

      if (this.goalBannerTime > 500 && this.goalBannerTime < 1750) {
         int phase;
         if (this.goalBannerTime > 500 && this.goalBannerTime <= 750) {
            phase = this.goalBannerTime - 500;
         } else if (this.goalBannerTime > 1500 && this.goalBannerTime < 1750) {
            phase = this.goalBannerTime - 1500;
         } else {
            phase = 250;
         }

         int x;
         if (this.goalBannerTime <= 1500) {
            x = phase * (left + step * 2) / 250 - step;
         } else {
            x = left + step * 1 + phase * (this.screenWidth - left) / 250;
         }

         g.setClip(0, 0, this.screenWidth, this.screenHeight);
         g.clipRect(x, y, frameWidth, height);
         g.drawImage(this.goalImage, x - frameWidth, y, 20);
      }

      if (this.goalBannerTime > 750 && this.goalBannerTime < 2000) {
         int phase;
         if (this.goalBannerTime > 750 && this.goalBannerTime < 1000) {
            phase = this.goalBannerTime - 750;
         } else if (this.goalBannerTime >= 1750 && this.goalBannerTime < 2000) {
            phase = this.goalBannerTime - 1750;
         } else {
            phase = 250;
         }

         int x;
         if (this.goalBannerTime <= 1750) {
            x = phase * (left + step) / 250 - step;
         } else {
            x = left + phase * (this.screenWidth - left) / 250;
         }

         g.setClip(0, 0, this.screenWidth, this.screenHeight);
         g.clipRect(x, y, frameWidth, height);
         g.drawImage(this.goalImage, x, y, 20);
      }

   }

   private boolean isTextTooWide(Graphics g, String text) {
      return g.getFont().stringWidth(text) > this.screenWidth;
   }

   // Draws centered, shadowed text, splitting it into lines when it is wider than the screen.
   private void drawWrappedText(Graphics g, String text, int y, int red, int green, int blue) {
      int x = (this.screenWidth - g.getFont().stringWidth(text)) / 2;
      String[] lines = new String[5];
      int lineCount = 1;
      if (g.getFont().stringWidth(text) > this.screenWidth) {
         // Characters per line come from the width ratio: screen 128, text 256 wide and 40 long
         // give 100 * 128 / 256 = 50, then 50 * 40 / 100 = 20. Lines are cut at that count
         // regardless of words, and every line uses the first line's centring x.
         int charsPerLine = 100 * this.screenWidth / g.getFont().stringWidth(text) * text.length() / 100;
         int line;
         for(line = 0; (line + 1) * charsPerLine < text.length(); ++line) {
            lines[line] = text.substring(line * charsPerLine, (line + 1) * charsPerLine);
         }

         lines[line] = text.substring(line * charsPerLine);
         lineCount = line + 1;
         x = (this.screenWidth - g.getFont().stringWidth(lines[0])) / 2;
      } else {
         lines[0] = text;
      }

      for(int line = 0; line < lineCount; ++line) {
         g.setColor(0, 0, 0);
         g.drawString(lines[line], x + 1, y + 1, 20);
         g.setColor(red, green, blue);
         g.drawString(lines[line], x, y, 20);
         y += g.getFont().getHeight();
      }

   }

   /**
    * Black copy one pixel down and right, then the text in the given colour over it.
    */
   private void drawShadowText(Graphics g, String text, int x, int y, int red, int green, int blue) {
      g.setColor(0, 0, 0);
      g.drawString(text, x + 1, y + 1, 20);
      g.setColor(red, green, blue);
      g.drawString(text, x, y, 20);
   }

   /**
    * Draws the speed bar, the sliding info bars with flags and score, the clock, the goal banner
    * and any centred message. As hudAlpha goes from 0 to 1000 the side bars slide in from each
    * edge and the centre pair down from the top; the left and centre-right bars are mirrored
    * across with 8192.
    */
   public void paintHud(Graphics g) {
      int titleId = 100;
      int lineId = 100;
      int secondLineId = 100;
      int textY = 0;
      DirectGraphics dg = DirectUtils.getDirectGraphics(g);
      this.skaters[this.activeSkater].drawSpeedBar(g);
      if (this.hudAlpha > 0) {
         int leftX = this.infoBar.getWidth() * this.hudAlpha / 1000 - this.infoBar.getWidth();
         g.setClip(0, 0, this.screenWidth, this.screenHeight);
         dg.drawImage(this.infoBar, leftX, 3, 20, 8192);
         this.drawTeamFlag(g, this.homeTeam, leftX + 1, 1);
         g.setClip(0, 0, this.screenWidth, this.screenHeight);
         int rightX = this.screenWidth - this.infoBar.getWidth() * this.hudAlpha / 1000;
         g.drawImage(this.infoBar, rightX, 3, 20);
         this.drawTeamFlag(g, this.awayTeam, rightX + this.infoBar.getWidth() - 24 - 1, 1);
         g.setClip(0, 0, this.screenWidth, this.screenHeight);
         textY = this.infoBar.getHeight() * this.hudAlpha / 1000 - this.infoBar.getHeight();
         int centerLeftX = this.screenWidth / 2 - this.infoBar.getWidth();
         g.drawImage(this.infoBar, centerLeftX, textY, 20);
         int centerX = centerLeftX + this.infoBar.getWidth();
         dg.drawImage(this.infoBar, centerX, textY, 20, 8192);
         this.drawScoreboard(g, centerX, textY + 1);
      }

      this.paintClock(g);
      g.setClip(0, 0, this.screenWidth, this.screenHeight);
      g.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_MEDIUM));
      int height = g.getFont().getHeight();
      if (this.goalBannerTime != 0) {
         this.drawGoalAnimation(g);
      }

      g.setClip(0, 0, this.screenWidth, this.screenHeight);
      // Message choice: the period intro only before the first drop with a full clock, then the
      // face-off notice, the break and the result; 100 means no text.
      if (this.gameState == 3 && !this.playing && this.periodClock == 6000) {
         titleId = this.periodNumber;
         if (this.periodNumber > 3) {
            titleId = 13;
         }

         lineId = 4;
         secondLineId = 5;
         textY = (this.screenHeight - height) / 2 - height / 2;
      } else if (this.faceOffPending && this.gameState == 3) {
         textY = (this.screenHeight - height) / 2;
         titleId = 11;
      } else if (this.gameState == 5) {
         titleId = 6;
         textY = (this.screenHeight - height) / 2;
      } else if (this.gameState == 6) {
         if (this.homeScore > this.awayScore) {
            titleId = 7;
         } else if (this.homeScore < this.awayScore) {
            titleId = 8;
         } else {
            titleId = 10;
         }

         textY = (this.screenHeight - height) / 2 - height / 2;
      }

      if (titleId != 100) {
         this.drawWrappedText(g, GameMIDlet.getText(titleId), textY, 63, 127, 255);
         if (lineId != 100) {
            String line = GameMIDlet.getText(lineId);
            // When the second line is too wide it is joined with the third into one wrapped line.
            if (this.isTextTooWide(g, line) && secondLineId != 100) {
               this.drawWrappedText(g, line + ' ' + GameMIDlet.getText(secondLineId), textY + height, 63, 127, 255);
            } else {
               this.drawWrappedText(g, line, textY + height, 63, 127, 255);
               if (secondLineId != 100) {
                  this.drawWrappedText(g, GameMIDlet.getText(secondLineId), textY + 2 * height, 63, 127, 255);
               }
            }
         }
      }

   }

   /**
    * The call order is the layering: rink, depth-sorted players and nets, bottom corner boards,
    * then the HUD.
    */
   public void paintPlay(Graphics g) {
      this.drawRink(g, this.tilesImage, this.iceImage);
      this.paintGame(g);
      this.drawCorners(g, this.tilesImage);
      this.paintHud(g);
   }

   /**
    * Texts and both flags of the coming match on a white screen.
    */
   public void paintTeamSelect(Graphics g) {
      g.setClip(0, 0, this.screenWidth, this.screenHeight);
      g.setColor(255, 255, 255);
      g.fillRect(0, 0, this.screenWidth, this.screenHeight);
      g.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_SMALL));
      int height = g.getFont().getHeight();
      this.drawWrappedText(g, GameMIDlet.getText(38), 2, 64, 128, 255);
      String text = GameMIDlet.getText(39);
      int x = 2;
      int y = 4 + height;
      this.drawShadowText(g, text, x, y, 255, 64, 255);
      String secondText = GameMIDlet.getText(40);
      int textWidth = g.getFont().stringWidth(secondText);
      this.drawShadowText(g, secondText, this.screenWidth - 2 - textWidth, y, 64, 128, 255);
      String thirdText = GameMIDlet.getText(41);
      int thirdX = 2;
      int thirdY = 6 + 2 * height;
      this.drawShadowText(g, thirdText, thirdX, thirdY, 255, 64, 255);
      int thirdWidth = g.getFont().stringWidth(thirdText);
      this.drawShadowText(g, thirdText, this.screenWidth - 2 - thirdWidth, thirdY, 64, 128, 255);
      int flagY = 8 + 3 * height;
      this.drawWrappedText(g, GameMIDlet.getText(42), flagY, 64, 128, 255);
      this.drawTeamFlag(g, this.homeTeam, 2, flagY);
      int awayX = this.screenWidth - 14 - 2;
      this.drawTeamFlag(g, this.awayTeam, awayX, flagY);
   }

   /**
    * Lists the final places from teamOf[0] to teamOf[3] as written by assignMatchup, the home team
    * in its own colour.
    */
   public void paintRanking(Graphics g) {
      g.setClip(0, 0, this.screenWidth, this.screenHeight);
      g.setColor(255, 255, 255);
      g.fillRect(0, 0, this.screenWidth, this.screenHeight);
      g.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_SMALL));
      int height = g.getFont().getHeight();
      this.drawWrappedText(g, GameMIDlet.getText(43), 2, 64, 128, 255);

      for(int place = 0; place < 4; ++place) {
         String text = (place + 1) + ". " + GameMIDlet.getText(19 + this.teamOf[place]);
         int y = 4 + (1 + place) * (height + 2);
         int x = 2;
         g.setClip(0, 0, this.screenWidth - 20, this.screenHeight);
         if (this.teamOf[place] == this.homeTeam) {
            this.drawShadowText(g, text, x, y, 255, 64, 255);
         } else {
            this.drawShadowText(g, text, x, y, 64, 128, 255);
         }
      }

   }

   /**
    * Shows the home pairing and the pairing in pairSlots; homeFavored swaps which title goes with
    * each.
    */
   public void paintResults(Graphics g) {
      g.setClip(0, 0, this.screenWidth, this.screenHeight);
      g.setColor(255, 255, 255);
      g.fillRect(0, 0, this.screenWidth, this.screenHeight);
      g.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_SMALL));
      int height = g.getFont().getHeight();
      String title;
      if (this.homeFavored) {
         title = GameMIDlet.getText(44);
      } else {
         title = GameMIDlet.getText(45);
      }

      this.drawWrappedText(g, title, 2, 64, 128, 255);
      int x = 2;
      int y = 4 + height;
      this.drawWrappedText(g, GameMIDlet.getText(42), y, 64, 128, 255);
      this.drawTeamFlag(g, this.homeTeam, x, y);
      int awayX = this.screenWidth - 14 - 2;
      this.drawTeamFlag(g, this.awayTeam, awayX, y);
      g.setClip(0, 0, this.screenWidth, this.screenHeight);
      String secondTitle;
      if (this.homeFavored) {
         secondTitle = GameMIDlet.getText(45);
      } else {
         secondTitle = GameMIDlet.getText(44);
      }

      this.drawWrappedText(g, secondTitle, 8 + 2 * height, 64, 128, 255);
      int otherX = 2;
      int otherY = 10 + 3 * height;
      this.drawWrappedText(g, GameMIDlet.getText(42), otherY, 64, 128, 255);
      this.drawTeamFlag(g, this.pairSlots[0], otherX, otherY);
      int otherAwayX = this.screenWidth - 14 - 2;
      this.drawTeamFlag(g, this.pairSlots[1], otherAwayX, otherY);
   }

   /**
    * Group 0 is the home group, and shuffleTeams puts exactly four teams in it, so the scan finds
    * four.
    */
   public void paintStandings(Graphics g) {
      int team = 0;
      int[] group = new int[4];
      int found = 0;
      while (found < 4) {
         if (this.teamOf[team] == 0) {
            group[found] = team;
            ++found;
         }

         ++team;
      }

      // Fixed sequence of swaps that sorts the four teams by rating, the player's team winning ties.
      if (this.teamRating[group[0]] < this.teamRating[group[1]] || group[1] == this.homeTeam && this.teamRating[group[0]] == this.teamRating[group[1]]) {
         int temp = group[0];
         group[0] = group[1];
         group[1] = temp;
      }

      if (this.teamRating[group[2]] < this.teamRating[group[3]] || group[3] == this.homeTeam && this.teamRating[group[2]] == this.teamRating[group[3]]) {
         int temp = group[2];
         group[2] = group[3];
         group[3] = temp;
      }

      if (this.teamRating[group[1]] < this.teamRating[group[2]] || group[2] == this.homeTeam && this.teamRating[group[1]] == this.teamRating[group[2]]) {
         int temp = group[1];
         group[1] = group[2];
         group[2] = temp;
      }

      if (this.teamRating[group[0]] < this.teamRating[group[1]] || group[1] == this.homeTeam && this.teamRating[group[0]] == this.teamRating[group[1]]) {
         int temp = group[0];
         group[0] = group[1];
         group[1] = temp;
      }

      if (this.teamRating[group[2]] < this.teamRating[group[3]] || group[3] == this.homeTeam && this.teamRating[group[2]] == this.teamRating[group[3]]) {
         int temp = group[2];
         group[2] = group[3];
         group[3] = temp;
      }

      if (this.teamRating[group[1]] < this.teamRating[group[2]] || group[2] == this.homeTeam && this.teamRating[group[1]] == this.teamRating[group[2]]) {
         int temp = group[1];
         group[1] = group[2];
         group[2] = temp;
      }

      g.setClip(0, 0, this.screenWidth, this.screenHeight);
      g.setColor(255, 255, 255);
      g.fillRect(0, 0, this.screenWidth, this.screenHeight);
      g.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_SMALL));
      int height = g.getFont().getHeight();
      this.drawWrappedText(g, GameMIDlet.getText(39), 2, 64, 128, 255);

      for(int place = 0; place < 4; ++place) {
         String name = (place + 1) + ". " + GameMIDlet.getText(19 + group[place]);
         int y = 4 + (1 + place) * (height + 2);
         // A dashed line under first place marks the leader, the only place isTopRanked lets
         // through.
         if (place == 1) {
            for(int dashX = 0; dashX < this.screenWidth; dashX += 4) {
               g.setColor(64, 128, 255);
               g.drawLine(dashX, y, dashX + 2, y);
            }
         }

         if (place > 0) {
            y += 2;
         }

         int x = 2;
         g.setClip(0, 0, this.screenWidth - 18, this.screenHeight);
         if (group[place] == this.homeTeam) {
            this.drawShadowText(g, name, x, y, 255, 64, 255);
         } else {
            this.drawShadowText(g, name, x, y, 64, 128, 255);
         }

         String rating = " " + this.teamRating[group[place]];
         int ratingWidth = g.getFont().stringWidth(rating);
         g.setClip(0, 0, this.screenWidth, this.screenHeight);
         int ratingX = this.screenWidth - ratingWidth - 2;
         if (group[place] == this.homeTeam) {
            this.drawShadowText(g, rating, ratingX, y, 255, 64, 255);
         } else {
            this.drawShadowText(g, rating, ratingX, y, 64, 128, 255);
         }

         // At round 3 without the group lead, a notice is drawn over the top of the screen, once
         // per pass of this loop.
         if (!this.isTopRanked() && this.round == 3) {
            String notice = GameMIDlet.getText(46);
            g.setClip(0, 0, this.screenWidth, this.screenHeight);
            int noticeY = 2;
            int noticeWidth = g.getFont().stringWidth(notice);
            g.setClip(0, 0, this.screenWidth, this.screenHeight);
            g.setColor(0, 0, 0);
            g.fillRect((this.screenWidth - noticeWidth) / 2 - 1, noticeY - 1, noticeWidth + 2, height + 2);
            this.drawWrappedText(g, notice, noticeY, 255, 0, 0);
         }
      }

   }

   /**
    * Win screen: the image, when it loaded, above three lines of text.
    */
   public void paintTitle(Graphics g) {
      g.setClip(0, 0, this.screenWidth, this.screenHeight);
      g.setColor(255, 255, 255);
      g.fillRect(0, 0, this.screenWidth, this.screenHeight);
      if (this.winImageLoaded) {
         g.drawImage(this.winImage, (this.screenWidth - this.winImage.getWidth()) / 2, 1, 20);
      }

      g.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_MEDIUM));
      int height = g.getFont().getHeight();
      String text = GameMIDlet.getText(47);
      int y = 25;
      this.drawWrappedText(g, text, y, 64, 128, 255);
      String secondText = GameMIDlet.getText(48);
      int secondY = y + (height + 2);
      this.drawWrappedText(g, secondText, secondY, 64, 128, 255);
      this.drawWrappedText(g, GameMIDlet.getText(49), secondY + (height + 2), 64, 128, 255);
   }

   /**
    * While loading a match it repaints only on even steps. The flags appear once loadLevel step 0
    * has set scoresShown, and the bar fills barWidth * progress / 100 columns: a 64-pixel bar at
    * progress 50 gets 32.
    */
   public void paintLoading(Graphics g, int progress) {
      if (this.nextState != 0 || progress % 2 == 0) {
         int barWidth = this.screenWidth / 2;
         if (progress > 100) {
            progress = 100;
         }

         g.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_MEDIUM));
         int height = g.getFont().getHeight();
         g.setClip(0, 0, this.screenWidth, this.screenHeight);
         int textY = (this.screenHeight - height) / 2 - height / 2;
         g.setColor(255, 255, 255);
         g.fillRect(0, 0, this.screenWidth, this.screenHeight);
         if (this.nextState == 0 && this.scoresShown) {
            int homeX = this.screenWidth / 2 - 10 - 24;
            this.drawTeamFlag(g, this.homeTeam, homeX, 4);
            g.setClip(0, 0, this.screenWidth, this.screenHeight);
            this.drawWrappedText(g, GameMIDlet.getText(42), 4, 64, 128, 255);
            int awayX = this.screenWidth / 2 + 10;
            this.drawTeamFlag(g, this.awayTeam, awayX, 4);
         }

         String text = GameMIDlet.getText(0);
         g.setClip(0, 0, this.screenWidth, this.screenHeight);
         g.setColor(64, 128, 255);
         this.drawWrappedText(g, text, textY, 64, 128, 255);
         if (this.nextState == 0) {
            int barY = textY + height + 1;
            int barX = (this.screenWidth - barWidth) / 2;
            g.setColor(0, 0, 0);
            g.drawLine(barX + barWidth + 1, barY + 1, barX + barWidth + 1, barY + 7);
            g.drawLine(barX + 1, barY + 7, barX + barWidth + 1, barY + 7);
            g.setColor(64, 128, 255);
            g.drawLine(barX, barY, barX, barY + 6);
            g.drawLine(barX + barWidth, barY, barX + barWidth, barY + 6);
            g.drawLine(barX, barY, barX + barWidth, barY);
            g.drawLine(barX, barY + 6, barX + barWidth, barY + 6);
            if (progress > 0) {
               for(int offset = 0; offset < barWidth * progress / 100; ++offset) {
                  g.drawLine(barX + offset, barY, barX + offset, barY + 6);
               }
            }
         }
      }
   }

   /**
    * States 2, 3, 4 and 9 show a List instead of this canvas, so nothing is painted for them.
    */
   public void paintScreen(Graphics g) {
      switch(this.screenState) {
      case 0:
         this.paintPlay(g);
         break;
      case 1:
         this.paintLoading(g, this.menuTimer);
         break;
      case 5:
         this.paintStandings(g);
         break;
      case 6:
         this.paintTeamSelect(g);
         break;
      case 7:
         this.paintResults(g);
         break;
      case 8:
         this.paintRanking(g);
         break;
      case 10:
         this.paintTitle(g);
      }

   }

   public boolean isExiting() {
      return this.exiting;
   }

   public boolean isDone() {
      return this.done;
   }

   /**
    * Overwrites record 1, which loadProgress creates on first use. The record is 149 bytes: a flag
    * byte, five ints and sixteen pairs of ints.
    */
   public void saveProgress(boolean inProgress) throws Exception {
      RecordStore store = RecordStore.openRecordStore("TournamentSave", true);
      byte[] data = this.serialize(inProgress);
      store.setRecord(1, data, 0, data.length);
      store.closeRecordStore();
   }

   /**
    * Field order must match loadProgress: flag, opponent, home team, round, the two pair slots,
    * then group and points for each team.
    */
   private byte[] serialize(boolean inProgress) throws Exception {
      ByteArrayOutputStream bytes = null;

      try {
         bytes = new ByteArrayOutputStream();
         DataOutputStream out = new DataOutputStream(bytes);
         out.writeBoolean(inProgress);
         out.writeInt(this.pickedTeam);
         out.writeInt(this.homeTeam);
         out.writeInt(this.round);
         out.writeInt(this.pairSlots[0]);
         out.writeInt(this.pairSlots[1]);

         for(int team = 0; team < 16; ++team) {
            out.writeInt(this.teamOf[team]);
            out.writeInt(this.teamRating[team]);
         }

         return bytes.toByteArray();
      } catch (Exception e) {
         throw e;
      } finally {
         if (bytes != null) {
            bytes.close();
         }
      }
   }

   /**
    * Reads the save straight into the tournament fields. A store that cannot be opened is deleted
    * and recreated. A negative round or a read error deletes the store and leaves it empty; an
    * empty store gets default data written with the in-progress flag false.
    */
   public void loadProgress() throws Exception {
      String storeName = "TournamentSave";
      boolean recreated = false;
      this.hasSave = false;

      RecordStore store;
      try {
         store = RecordStore.openRecordStore(storeName, true);
      } catch (Exception e) {
         RecordStore.deleteRecordStore(storeName);
         store = RecordStore.openRecordStore(storeName, true);
         recreated = true;
      }

      // hasSave comes from the stored flag, so a finished tournament reads as no save even though
      // its data still loads.
      if (store.getNumRecords() != 0) {
         byte[] record = store.getRecord(1);
         DataInputStream in = null;

         try {
            this.pairSlots = new int[2];
            in = new DataInputStream(new ByteArrayInputStream(record));
            this.hasSave = in.readBoolean();
            this.awayTeam = in.readInt();
            this.pickedTeam = this.awayTeam;
            this.homeTeam = in.readInt();
            this.round = in.readInt();
            this.pairSlots[0] = in.readInt();
            this.pairSlots[1] = in.readInt();
            if (this.round >= 0) {
               this.teamOf = null;
               this.teamRating = null;
               this.teamOf = new int[16];
               this.teamRating = new int[16];

               for(int team = 0; team < 16; ++team) {
                  this.teamOf[team] = in.readInt();
                  this.teamRating[team] = in.readInt();
               }

               in.close();
               in = null;
            } else {
               in.close();
               this.hasSave = false;
               in = null;
               store.closeRecordStore();
               RecordStore.deleteRecordStore(storeName);
               store = RecordStore.openRecordStore(storeName, true);
            }
         } catch (Exception e) {
            this.hasSave = false;
            store.closeRecordStore();
            RecordStore.deleteRecordStore(storeName);
            store = RecordStore.openRecordStore(storeName, true);
         } finally {
            if (in != null) {
               in.close();
            }
         }
      } else if (store.getNumRecords() == 0 || recreated) {
         // Defaults: each team in a group equal to its index, no points, home team 0 and no
         // opponent (-1).
         this.teamOf = null;
         this.teamRating = null;
         this.teamOf = new int[16];
         this.teamRating = new int[16];
         this.pairSlots = new int[2];
         this.round = 0;
         this.homeTeam = 0;
         this.pickedTeam = -1;
         this.pairSlots[0] = 0;
         this.pairSlots[1] = 1;

         for(int team = 0; team < 16; ++team) {
            this.teamOf[team] = team;
            this.teamRating[team] = 0;
         }

         byte[] data = this.serialize(false);
         store.addRecord(data, 0, data.length);
      }

      store.closeRecordStore();
   }

   /**
    * showMenu is taken before onPause runs, so the pause menu shows only if the match was running
    * and unpaused beforehand.
    */
   public void hideNotify() {
      boolean showMenu = this.running && !this.isPaused() && this.screenState == 0;
      if (this.running && !this.isPaused()) {
         this.onPause();
      }

      if (showMenu) {
         this.showPauseMenu();
      }

   }
}
