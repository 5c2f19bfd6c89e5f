/*
 * Models one player: a position kept in 1/16 pixels, an AI that chooses which of eight direction
 * flags to press, physics that turns those flags into velocity and motion, ball possession,
 * passing and shooting, and sprite drawing. updateAi runs think for role 0, or act for the other
 * roles, once delay has counted down to 0; these steer through moveTo, faceDirection and
 * resetFlags and may call setBoost or passToNearest, and moveTo refills delay. step is the
 * per-frame driver: it counts timers down, calls updatePhysics, builds and fires the shot charge,
 * and picks up a ball that lies within isInLane reach. updatePhysics saves startX/startY before it
 * moves, so the bound, tether, goal and collision checks can each undo one axis. The static rng is
 * shared by every instance and is created by init for team 0, so that init must run before
 * randomInt is used.
 */
import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;

import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Each instance is one player, identified by team, a per-player index in which 0..5 are the left
 * team and 6..11 the right. The Racer arrays passed in are groups of four; most loops read indices
 * 1 to 3, while handleCollisions reads 0 to 3.
 */
public class Racer {
	
	private int xPos, yPos, startX, startY;		// Position in 1/16 pixels and position before the last move
	private int targetVelX, targetVelY;		// Target velocity
	private int velX, velY;			// Current velocity
	private boolean upPressed;			// Up input
	private boolean downPressed;			// Down input
	private boolean leftPressed;			// Left input
	private boolean rightPressed;			// Right input
	private boolean upRightPressed;			// Up-right input
	private boolean upLeftPressed;			// Up-left input
	private boolean downRightPressed;		// Down-right input
	private boolean downLeftPressed;		// Down-left input
	private int team;		// Player index; below 6 is the left team
	private int dir, targetDir, turnAccum;		// Facing direction (0-7), wanted direction and turn accumulator
	/**
	 * 1 while knocked down. knockDown sets it and step clears it once fallTimer passes 2000; while
	 * it is 1, updatePhysics zeroes the target velocity and skips turning.
	 */
	private int fallen;
	/**
	 * Counts up by frameSkip to a cap of 20000 and restarts at 0 on a fall. Under 300,
	 * getAnimFrame still shows the direction frame; after that it shows the down frames 34/35.
	 */
	private int fallTimer;
	private int role;		// 0 goalie, 1 defender, 2 forward
	private int charge, cooldown;			// Shot power and kick cooldown
	/**
	 * charging is true while a shot is being held and is cleared by setBoost(false) or launch.
	 * passing is armed by setPassing when it is pressed with the ball, and releasing it passes.
	 */
	private boolean charging, passing;
	/**
	 * init lowers maxDelay to 200 for role 0, and step recomputes it from getSpeedSkill for every
	 * other role on each call.
	 */
	private int delay, maxDelay = 300;		// AI decision delay and its reset value
	private int sprintTimer, holdTime;		// Sprint timer and time spent holding the ball
	private int blink;		// Running animation counter
	/**
	 * sideState 0..3 is set by faceOpponent from the ball's side and whether it is lifted, and 4
	 * is neutral; step returns it to 4 once sideTimer passes 500. It drives the role 0 frames.
	 */
	private int sideState, sideTimer;
	private int screenW, screenH;
	/**
	 * Pixel sizes of a goal, set by init: goalDepth is half a cell high and goalWidth is two cells
	 * wide.
	 */
	private int goalDepth, goalWidth;
	private int width, height;		// Player width and height
	/**
	 * Home spot in pixels, set by setStart. reset places role 0 exactly here and the other roles
	 * at home plus an offset; recoverX/recoverY tether role 0 to it.
	 */
	private int homeX, homeY;
	private int startDir;		// Player start direction
	private int minX, minY, maxX, maxY;		// Field bounds in 1/16 pixels
	/**
	 * Grows by frameSkip up to 10000 and is zeroed by reset; the celebration frames in
	 * getAnimFrame read it.
	 */
	private int idleTime;
	/**
	 * Set by forceShot. While the player holds the ball, the next step fires a full-charge shot;
	 * step clears the flag either way.
	 */
	private boolean forcedShot;
	/**
	 * Four cells of height in 1/16 pixels, the size of the corner zone that keepInRink rounds off.
	 */
	private int margin;
	/**
	 * Left pixel edge shared by both goals, eight cells in from the field edge.
	 */
	private int goalLeft;
	/**
	 * Pixel y of the two goals. The left team attacks topGoalY and the right team bottomGoalY, as
	 * isFacingGoal, distanceToGoal and attackOrDefend show.
	 */
	private int topGoalY, bottomGoalY;
	private boolean sprinting;
	/**
	 * Set when pass is pressed without the ball; resetCounters clears it.
	 */
	private boolean passQueued;
	/**
	 * Flipped by toggleControl.
	 */
	private boolean selected;
	private static Random rng;		// Shared random source, seeded by the init of player 0

	/**
	 * Goalie decision, made when delay reaches 0. dirIndex is the facing that points up the field:
	 * 0 (up) for the left team, whose goal is near the bottom, and 4 (down) for the right team.
	 * Every branch either releases inputs or calls moveTo, which refills delay whenever it presses
	 * something.
	 */
	public void think(Racer[] teamA, Racer[] teamB, HockeyTournamentScreen ball) {
		int ballX = ball.getLeft();
		int ballY = ball.getTop();
		int playerX = getCenterX();
		int playerY = getCenterY();
		int goalX = homeX + width / 2;
		int goalY = homeY + height / 2;
		int dirIndex = 0;
		if (!isLeftTeam()) {
			dirIndex = 4;
		}
		// With the ball, the goalie stops. A right-team goalie also passes, with about a 1 in 3
		// chance, when hasTargetWithin finds a player of another team index in teamA inside the
		// dirIndex sector with a score under 2000 that is nearer than any such player in teamB.
		if (hasPuck(ball)) {
			resetFlags();
			if (!isLeftTeam() && hasTargetWithin(teamA, teamB, dirIndex, 2000) && randomInt(3) == 0) {
				passToNearest(ball, teamA);
			}
		} else if (ball.isCollidingTop() || ball.isCollidingSide()) {
			resetFlags();
		} else if (isInSector(ballX, ballY, dirIndex)) {
			moveTo(goalX, goalY);
		} else {
			// Otherwise the player shadows the ball's side, within goalWidth/3 of home.
			if (ballX < playerX && playerX > goalX - goalWidth / 3) {
				moveTo(goalX - goalWidth / 3, goalY);
			}
			if (ballX > playerX && playerX < goalX + goalWidth / 3) {
				moveTo(goalX + goalWidth / 3, goalY);
			}
		}
	}

	/**
	 * gameState is the screen's match state. 3 and 5 release all inputs, 4 may sprint, and 6 may
	 * wander near the ball. 1 and 2 set leftAhead or rightAhead, with the meaning swapped between
	 * teams.
	 */
	public void act(Racer[] teamA, Racer[] teamB, HockeyTournamentScreen ball, int gameState, boolean leading) {
		// dist is the distanceScore to the goal this team attacks. ahead needs the player on the
		// field side of that goal line and the goal inside the sector of targetDir.
		int dist = distanceToGoal();
		boolean ahead = isFacingGoal();
		int boost = 0;
		int leftAhead = 0;
		int rightAhead = 0;
		// boost is 1 while this player's own side holds the ball (isHeldByHome for the left team,
		// isHeldByAway for the right); only the repositioning branch further down reads it.
		if ((ball.isHeldByHome() && isLeftTeam()) || (ball.isHeldByAway() && isRightTeam())) {
			boost = 1;
		}
		if (isLeftTeam()) {
			if (gameState == 1) {
				leftAhead = 1;
			} else if (gameState == 2) {
				rightAhead = 1;
			}
		} else {
			if (gameState == 2) {
				leftAhead = 1;
			} else if (gameState == 1) {
				rightAhead = 1;
			}
		}
		if (gameState == 6) {
			if (leading && randomInt(3) == 0) {
				moveTo(ball.getX() + randomInt(20), ball.getY() + randomInt(20));
			} else {
				resetFlags();
			}
		} else if (gameState == 3 || gameState == 5) {
			resetFlags();
		} else if (gameState == 4) {
			if (isClosestToPlayer(teamA, ball) && randomInt(3) > 0) {
				startChase(ball);
			}
		} else if (rightAhead == 0 && (leftAhead == 0 || role != 1)) {
			if (leftAhead != 0) {
				if (randomInt(3) == 0) {
					moveTo(ball.getX() + randomInt(20), ball.getY() + randomInt(20));
				} else {
					resetFlags();
				}
			} else if (isLeftTeam() && !ball.isHeadingTowards(getCenterX(), getCenterY()) && isClosestToPlayer(teamA, ball) && !ball.isHeld()) {
				moveTowardPlayer(ball, teamA, teamB);
			} else if (hasPuck(ball)) {
				// With the ball, the player first steers toward the attacked goal, then the
				// charge, shot and pass choices below may change what it does.
				attackOrDefend(teamA, teamB);
				if (charging) {
					// Releasing the charge sets charging to false; step then sees charge above 0
					// without charging and fires. The release comes near the goal above 48,
					// usually above 51, and at the full 64 in every case.
					if ((dist < 500 && charge > 48) || (randomInt(2) >= 0 && charge > 51) || charge == 64) {
						setBoost(false, ball);
					}
				} else if (ahead && dist < 3000 && (randomInt(dist / 150) == 0 || dist < 700)) {
					setBoost(true, ball);
				} else if ((hasTargetWithin(teamA, teamB, targetDir, 3000) && randomInt(3) == 0) || randomInt(1000) == 0) {
					passToNearest(ball, teamA);
				} else if (dist < 200) {
					if (randomInt(2) >= 0) {
						passToNearest(ball, teamA);
					} else {
						// + binds tighter than >>, so (maxX + minX) is shifted down to pixels
						// first and then halved, giving the pixel centre of the field.
						moveTo((maxX + minX >> 4) / 2, (maxY + minY >> 4) / 2);
					}
				}
			} else if ((!isLeftTeam() && isClosestToPlayer(teamA, ball)) || randomInt(4) == 0) {
				if (isOpponentInPossession(ball)) {
					moveTowardPlayer(ball, teamA, teamB);
					if (isBlockedByAlly(teamB, ball) && randomInt(2) == 0) {
						startChase(ball);
					}
				} else {
					moveTowardPlayer(ball, teamA, teamB);
				}
			} else if ((boost == 0 && (ball.isHeld() || !ball.isHeadingTowards(getCenterX(), getCenterY()))) || role != 2 || dist <= 400) {
				seekRandomSpot();
			} else if (randomInt(5) != 0) {
				if (isLeftTeam()) {
					// For the left team, a player at or above 20 px below topGoalY moves to a
					// point about 40 px below the top goal line; one further down just presses up.
					if (topGoalY + 20 >= getCenterY()) {
						moveTo(goalLeft + goalWidth / 2 + randomInt(20), topGoalY + 40 + randomInt(20));
					} else {
						faceDirection(0);
					}
				} else if (bottomGoalY - 20 <= getCenterY()) {
					moveTo(goalLeft + goalWidth / 2 + randomInt(20), bottomGoalY - 40 + randomInt(20));
				} else {
					faceDirection(4);
				}
			} else {
				attackOrDefend(teamA, teamB);
			}
		} else {
			resetFlags();
		}
	}

	/**
	 * Picks a resting spot and waits there for a long time. x starts at the pixel centre of the
	 * field and, for roles other than 1, is moved four widths left when homeX is negative and four
	 * widths right otherwise. y puts role 1 near its own goal (left team near bottomGoalY, right
	 * team near topGoalY) and other roles three heights from midfield toward their own side.
	 */
	public void seekRandomSpot() {
		int targetX = (minX + maxX >> 4) / 2;
		if (role != 1) {
			if (homeX < 0) {
				targetX -= width << 2;
			} else {
				targetX += width << 2;
			}
		}
		int targetY = 0;
		if (isLeftTeam()) {
			if (role == 1) {
				targetY = bottomGoalY - 5 * height / 2;
			} else {
				targetY = (bottomGoalY + topGoalY) / 2;
				targetY += height * 3;
			}
		} else if (role == 1) {
			targetY = topGoalY + height * 3;
		} else {
			targetY = (topGoalY + bottomGoalY) / 2;
			targetY -= height * 3;
		}
		// offset ranges -39..39. In role 1, offsets above 10 become negative for the left
		// team and offsets below -10 become positive for the right.
		int offset = randomInt(40);
		if (role == 1) {
			if (isLeftTeam()) {
				if (offset > 10) {
					offset = -offset;
				}
			} else if (offset < -10) {
				offset = -offset;
			}
		}
		// randomInt(40) spreads x by -39..39 pixels.
		moveTo(targetX + randomInt(40), targetY + offset);
		// Set after moveTo, so it replaces the maxDelay that moveTo may have stored. With maxDelay
		// 300 this is 900 plus randomInt(2), so 899 to 901.
		delay = maxDelay * 3 + randomInt(2);
	}

	/**
	 * Delegates to setBoost, which charges a shot when holding the ball and starts a sprint when
	 * not.
	 */
	public void startChase(HockeyTournamentScreen ball) {
		setBoost(true, ball);
	}

	/**
	 * The AI runs only after step has counted delay down to 0. moveTo and seekRandomSpot refill
	 * it.
	 */
	public void updateAi(Racer[] teamA, Racer[] teamB, HockeyTournamentScreen ball, int gameState, int ownScore, int otherScore) {
		// Nothing runs while delay is above 0. A role 0 player uses think; the others use act,
		// with leading true only when ownScore is strictly above otherScore.
		if (delay == 0) {
			if (role == 0) {
				think(teamA, teamB, ball);
			} else {
				act(teamA, teamB, ball, gameState, ownScore > otherScore);
			}
		}
	}

	/**
	 * Clears the same eight flags as clearFlags.
	 */
	public void resetFlags() {
		leftPressed = false;
		rightPressed = false;
		upPressed = false;
		downPressed = false;
		upLeftPressed = false;
		upRightPressed = false;
		downLeftPressed = false;
		downRightPressed = false;
	}

	/**
	 * Targets the ball's getLeft/getTop point; the result does not depend on the team arrays.
	 */
	public void moveTowardPlayer(HockeyTournamentScreen ball, Racer[] teamA, Racer[] teamB) {
		moveTo(ball.getLeft(), ball.getTop());
	}

	/**
	 * Aims at a point 6 px inside the attacked goal line at the goal's centre x. About 1 in 4
	 * times it then tries a sidestep, which may replace the press that moveTo just set.
	 */
	public void attackOrDefend(Racer[] teamA, Racer[] teamB) {
		if (isLeftTeam()) {
			moveTo(goalLeft + goalWidth / 2, topGoalY + 6);
		} else {
			moveTo(goalLeft + goalWidth / 2, bottomGoalY - 6);
		}
		if (randomInt(4) == 0) {
			dodgeIfNear(teamA, teamB, true, true);
		}
	}

	/**
	 * When a player of another team index is within a score of 100 in the targetDir sector, the
	 * player tries to turn one step clockwise and then one step counter-clockwise. Each
	 * faceDirection resets all flags, so when both sides are free the counter-clockwise press
	 * wins.
	 */
	public void dodgeIfNear(Racer[] teamA, Racer[] teamB, boolean useTeamA, boolean useTeamB) {
		if ((useTeamB && hasTargetWithin(teamB, targetDir, 100)) || (useTeamA && hasTargetWithin(teamA, targetDir, 100))) {
			int clockwise = (targetDir + 1) % 8;
			if ((useTeamB && !hasTargetWithin(teamB, clockwise, 100)) || (useTeamA && !hasTargetWithin(teamA, clockwise, 100))) {
				faceDirection(clockwise);
			}
			int counterClockwise = (targetDir + 7) % 8;
			if ((useTeamB && !hasTargetWithin(teamB, counterClockwise, 100)) || (useTeamA && !hasTargetWithin(teamA, counterClockwise, 100))) {
				faceDirection(counterClockwise);
			}
		}
	}

	/**
	 * Presses the flag for one of the eight directions, but only when the player's pixel position
	 * is more than two widths or two heights from the field bound that the case tests. When there
	 * is no room the existing flags stay unchanged.
	 */
	public void faceDirection(int index) {
		int minXBlock = minX >> 4;
		int minYBlock = minY >> 4;
		int maxXBlock = maxX >> 4;
		int maxYBlock = maxY >> 4;
		int blockW = width << 1;
		int blockH = height << 1;
		switch (index) {
			case 0:
				if (getScreenY() - minYBlock > blockH) {
					resetFlags();
					setUpPressed(true);
				}
				break;
			case 1:
				if (getScreenX() - minXBlock > blockW && getScreenY() - minYBlock > blockH) {
					resetFlags();
					setUpRightPressed(true);
				}
				break;
			case 2:
				if (getScreenX() - minXBlock > blockW) {
					resetFlags();
					setRightPressed(true);
				}
				break;
			case 3:
				if (getScreenX() - minXBlock > blockW && maxYBlock - getScreenY() > blockH) {
					resetFlags();
					setDownRightPressed(true);
				}
				break;
			case 4:
				if (maxYBlock - getScreenY() > blockH) {
					resetFlags();
					setDownPressed(true);
				}
				break;
			case 5:
				if (maxXBlock - getScreenX() > blockW && maxYBlock - getScreenY() > blockH) {
					resetFlags();
					setDownLeftPressed(true);
				}
				break;
			case 6:
				if (maxXBlock - getScreenX() > blockW) {
					resetFlags();
					setLeftPressed(true);
				}
				break;
			case 7:
				if (getScreenX() - minXBlock > blockW && getScreenY() - minYBlock > blockH) {
					resetFlags();
					setUpLeftPressed(true);
				}
				break;
		}
	}

	/**
	 * Presses toward the target, with each axis treated on its own. The dead zone starts at 2 px
	 * and grows while already moving toward the target, so the player lets go early and glides:
	 * velX 256 gives 2 + 256/40*256/256 = 2 + 6 = 8 px. When both axes are inside the dead zone
	 * nothing is pressed and delay keeps its value, which is 0 when called from updateAi, so the
	 * AI decides again on the next step.
	 */
	public void moveTo(int targetX, int targetY) {
		int dx = targetX - getCenterX();
		int dy = targetY - getCenterY();
		int marginX = 2;
		int marginY = 2;
		// The margin grows only when the velocity sign matches the direction still to go; moving
		// away leaves it at 2.
		if ((velX > 0 && dx > 0) || (velX < 0 && dx < 0)) {
			marginX += velX / 40 * velX / 256;
		}
		if ((velY > 0 && dy > 0) || (velY < 0 && dy < 0)) {
			marginY += velY / 40 * velY / 256;
		}
		// All flags are cleared first, so a press left over from an earlier decision never
		// combines with these.
		resetFlags();
		if (targetX < getCenterX() - marginX) {
			setLeftPressed(true);
			delay = maxDelay;
		} else if (targetX > getCenterX() + marginX) {
			setRightPressed(true);
			delay = maxDelay;
		}
		if (targetY < getCenterY() - marginY) {
			setUpPressed(true);
			delay = maxDelay;
		} else if (targetY > getCenterY() + marginY) {
			setDownPressed(true);
			delay = maxDelay;
		}
		// When the target lies across topGoalY or bottomGoalY and the player is within the goal
		// span (10 px slack), the horizontal press is replaced by a move away from the field's
		// middle. The player then goes round the goal. minX, maxX and xPos are all in 1/16 pixels.
		if (role != 0 && ((targetY < topGoalY && getCenterY() > topGoalY) || (targetY > topGoalY && getCenterY() < topGoalY) || (targetY < bottomGoalY && getCenterY() > bottomGoalY) || (targetY > bottomGoalY && getCenterY() < bottomGoalY)) && getScreenX() + width + 10 > goalLeft && getScreenX() < goalLeft + 10 + goalWidth) {
			// xPos and the midpoint of minX and maxX are both in 1/16 pixels, so the comparison
			// needs no shift.
			if ((minX + maxX) / 2 > xPos) {
				setLeftPressed(true);
				setRightPressed(false);
			} else {
				setRightPressed(true);
				setLeftPressed(false);
			}
		}
	}

	/**
	 * True when teamA has a player of another team index in the sector within maxDist that is
	 * nearer than every such player in teamB. nearestDistance returns maxDist when it finds
	 * nobody, so an empty teamB loses to any hit in teamA.
	 */
	public boolean hasTargetWithin(Racer[] teamA, Racer[] teamB, int dirIndex, int maxDist) {
		boolean hasTarget = false;
		if (hasTargetWithin(teamA, dirIndex, maxDist) && nearestDistance(teamA, dirIndex, maxDist) < nearestDistance(teamB, dirIndex, maxDist)) {
			hasTarget = true;
		}
		return hasTarget;
	}

	/**
	 * Scans indices 1..3 and counts a player only if its team index differs from this one, it lies
	 * in the dirIndex sector and its distanceScore is below the best so far, which starts at
	 * maxDist. 100 marks that nothing was found.
	 */
	public boolean hasTargetWithin(Racer[] others, int dirIndex, int maxDist) {
		int nearestIndex = 100;
		int nearestDist = maxDist;
		for (int i = 1; i < 4; i++) {
			if (isInSector(others[i].getCenterX(), others[i].getCenterY(), dirIndex) && distanceScore(others[i].getCenterX(), others[i].getCenterY()) < nearestDist && others[i].getTeam() != team) {
				nearestIndex = i;
				nearestDist = distanceScore(others[i].getCenterX(), others[i].getCenterY());
			}
		}
		return nearestIndex != 100;
	}

	/**
	 * Same filter as hasTargetWithin, but returns the smallest score found, or maxDist when
	 * nothing qualifies.
	 */
	public int nearestDistance(Racer[] others, int dirIndex, int maxDist) {
		int nearestDist = maxDist;
		for (int i = 1; i < 4; i++) {
			if (isInSector(others[i].getCenterX(), others[i].getCenterY(), dirIndex) && distanceScore(others[i].getCenterX(), others[i].getCenterY()) < nearestDist && others[i].getTeam() != team) {
				nearestDist = distanceScore(others[i].getCenterX(), others[i].getCenterY());
			}
		}
		return nearestDist;
	}

	/**
	 * The comparison is strict, so a tie, or this player itself being in the array, keeps the
	 * result true. Only indices 1..3 are checked.
	 */
	public boolean isClosestToPlayer(Racer[] others, HockeyTournamentScreen ball) {
		boolean closest = true;
		int ownDist = distanceScore(ball.getLeft(), ball.getTop());
		for (int i = 1; i < 4 && closest; i++) {
			if (others[i].distanceScore(ball.getLeft(), ball.getTop()) < ownDist) {
				closest = false;
			}
		}
		return closest;
	}

	/**
	 * width, height, cellW, cellH, screenW and screenH are pixels; the field is 18 cells by 34
	 * cells. Bounds are stored in 1/16 pixels because << binds looser than + and -, so each whole
	 * expression is shifted: cellW 12 gives minX = 6 << 4 = 96.
	 */
	public void init(int role, int team, int width, int height, int cellW, int cellH, int screenW, int screenH) {
		int fieldW = 18 * cellW;
		int fieldH = 34 * cellH;
		// Only the call for team 0 reseeds the shared generator; the other players reuse it.
		if (team == 0) {
			rng = new Random(System.currentTimeMillis());
		}
		this.role = role;
		this.team = team;
		if (this.role == 0) {
			maxDelay = 200;
		}
		this.width = width;
		this.height = height;
		this.screenW = screenW;
		this.screenH = screenH;
		// << applies to the product, so cellH 12 gives 48 << 4 = 768 sixteenths, that is 48 px.
		margin = 4 * cellH << 4;
		velX = 0;
		velY = 0;
		charge = 0;
		goalDepth = cellH / 2;
		goalWidth = cellW * 2;
		goalLeft = 8 * cellW;
		topGoalY = 5 * cellH - cellH / 6;
		bottomGoalY = 32 * cellH - cellH / 3;
		turnAccum = 0;
		cooldown = 0;
		resetCounters();
		blink = 0;
		minX = cellW / 2 << 4;
		minY = 5 * cellH / 2 - 2 * height / 3 << 4;
		maxX = fieldW - cellW / 2 - width - 1 << 4;
		maxY = fieldH - height - 3 - 1 << 4;
		selected = false;
	}

	/**
	 * Sets the home spot and start facing, and clears fall, side and velocity state; the position
	 * itself is placed later by reset.
	 */
	public void setStart(int homeX, int homeY, int startDir) {
		this.homeX = homeX;
		this.homeY = homeY;
		this.startDir = startDir;
		fallen = 0;
		sideState = 4;
		sideTimer = 0;
		fallTimer = 0;
		velX = 0;
		velY = 0;
		charge = 0;
	}

	/**
	 * Places the player for a restart. The first AI delay is staggered by team index, maxDelay *
	 * team / 12, so team 6 with maxDelay 300 waits 150. For roles other than 0 the offset is added
	 * before the shift, so it is in pixels.
	 */
	public void reset(int offsetX, int offsetY) {
		idleTime = 0;
		velX = 0;
		velY = 0;
		targetVelX = 0;
		forcedShot = false;
		targetVelY = 0;
		delay = maxDelay * team / 12;
		cooldown = 0;
		sprintTimer = 0;
		holdTime = 0;
		if (role == 0) {
			xPos = homeX << 4;
			yPos = homeY << 4;
		} else {
			xPos = offsetX + homeX << 4;
			yPos = offsetY + homeY << 4;
		}
		// startX/startY equal the new position, so an undo right after reset keeps the player on
		// this spot.
		startX = xPos;
		startY = yPos;
		resetCounters();
		dir = startDir;
		targetDir = startDir;
		fallen = 0;
		sideState = 4;
		sideTimer = 0;
	}

	// Undoes a horizontal move that takes the player too far from its home column
	public void recoverX(int frameSkip) {
		int offset = getScreenX() - homeX;
		if (offset < 0) {
			offset = -offset;
		}
		// Role 0 only. The top-left pixel is compared with homeX, and beyond goalWidth/3
		// this update's move is cancelled rather than clamped.
		if (offset > goalWidth / 3) {
			xPos = startX;
		}
	}

	// Undoes a vertical move that takes the player too far from its home row
	public void recoverY(int frameSkip) {
		int offset = getScreenY() - homeY;
		if (offset < 0) {
			offset = -offset;
		}
		// The vertical tether is tighter than the horizontal one: goalWidth 24 allows 6 px up or
		// down from homeY against 8 px sideways.
		if (offset > goalWidth / 4) {
			yPos = startY;
		}
	}

	// Clamps the position to the field and slides the player along its rounded corners
	public void keepInRink(int frameSkip, boolean horizontal) {
		// Runs twice per update, once after the x move and once after the y move. It clamps the
		// current axis, then checks whether the player is inside a corner zone, within margin of
		// both an x bound and a y bound, where the corner is rounded off.
		int cornerDx = 0;
		int cornerDy = 0;
		int push = 0;
		boolean inCorner = false;
		if (horizontal) {
			if (xPos < minX) {
				xPos = minX;
			}
			if (xPos > maxX) {
				xPos = maxX;
			}
		} else {
			if (yPos < minY) {
				yPos = minY;
			}
			if (yPos > maxY) {
				yPos = maxY;
			}
		}
		if (xPos < minX + margin) {
			inCorner = true;
			cornerDx = xPos - minX;
			// push is taken from the other axis's bound: on the vertical pass it is +1 near minX
			// and -1 near maxX, and on the horizontal pass +1 near minY and -1 near maxY, so the
			// nudge points away from that wall.
			if (!horizontal) {
				push = 1;
			}
		} else if (xPos > maxX - margin) {
			inCorner = true;
			cornerDx = maxX - xPos;
			if (!horizontal) {
				push = -1;
			}
		}
		if (inCorner) {
			if (yPos < minY + margin) {
				cornerDy = yPos - minY;
				if (horizontal) {
					push = 1;
				}
			} else if (yPos > maxY - margin) {
				cornerDy = maxY - yPos;
				if (horizontal) {
					push = -1;
				}
			} else {
				inCorner = false;
			}
		}
		if (inCorner) {
			if (cornerDx < 0) {
				cornerDx = -cornerDx;
			}
			if (cornerDy < 0) {
				cornerDy = -cornerDy;
			}
			// The point is beyond the curved corner edge when cornerDx < (margin - cornerDy)^2 /
			// margin. With margin 768: cornerDy 0 gives a limit of 768, so the whole zone is
			// blocked; cornerDy 384 gives 384*384/768 = 192.
			if (cornerDx < (margin - cornerDy) * (margin - cornerDy) / margin) {
				// Outside the curve the move on this axis is undone. If the player has no velocity
				// on the other axis, it is nudged along that axis by push*4*frameSkip/40
				// sixteenths so it slides off the corner.
				if (horizontal) {
					if (velY == 0) {
						yPos += push * 4 * frameSkip / 40;
					}
					xPos = startX;
				} else {
					if (velX == 0) {
						xPos += push * 4 * frameSkip / 40;
					}
					yPos = startY;
				}
			}
		}
	}

	// Keeps the player from moving through the goal frames
	public void checkGoalCollision(HockeyTournamentScreen ball) {
		// The player's box is the lower body: half its width, centred, and a quarter of its height
		// starting a quarter height below the centre. The top goal box starts goalDepth above
		// getTopGoalLineY, and the bottom one starts at getBottomGoalLineY; both reach goalDepth
		// deep.
		int top = getCenterY() + height / 4;
		int prevCenterX = getStartCenterX();
		int prevTop = getStartCenterY() + height / 4;
		int quarterH = height / 4;
		int left = getScreenX() + width / 4;
		int bodyW = width - width / 2;
		int goalStart = this.goalLeft;
		int goalTop = ball.getTopGoalLineY() - goalDepth;
		boolean overlapX = goalStart <= left + bodyW && goalStart + goalWidth >= left;
		boolean overlapY = goalTop <= top + quarterH && goalTop + goalDepth >= top;
		boolean prevOverlapX = goalStart <= prevCenterX + bodyW && goalStart + goalWidth >= prevCenterX;
		boolean prevOverlapY = goalTop <= prevTop + quarterH && goalTop + goalDepth >= prevTop;
		// Only an axis that did not overlap before the move is undone, so a player already level
		// with the frame on one axis can still slide along it on the other.
		if (overlapX && overlapY) {
			if (!prevOverlapX) {
				xPos = startX;
			}
			if (!prevOverlapY) {
				yPos = startY;
			}
		} else {
			int goalLine = ball.getBottomGoalLineY();
			boolean overlapLineY = goalLine <= top + quarterH && goalLine + goalDepth >= top;
			boolean prevOverlapLineY = goalLine <= prevTop + quarterH && goalLine + goalDepth >= prevTop;
			if (overlapX && overlapLineY) {
				if (!prevOverlapX) {
					xPos = startX;
				}
				if (!prevOverlapLineY) {
					yPos = startY;
				}
			}
		}
	}

	// While sprinting without the ball, knocks down nearby players and tries to take the ball
	public void tryTackle(Racer[] others, HockeyTournamentScreen ball) {
		// Works only while sprinting without the ball and sprintTimer is still 600 or more.
		if (sprintTimer >= 600 && sprinting && !hasPuck(ball)) {
			// The reach point lies half a size ahead for straight facings and a third of a size
			// ahead on both axes for diagonals.
			int reachX = getCenterX();
			int reachY = getCenterY();
			switch (dir) {
				case 0:
					reachY -= height / 2;
					break;
				case 1:
					reachY -= height / 3;
					reachX += width / 3;
					break;
				case 2:
					reachX += width / 2;
					break;
				case 3:
					reachX += width / 3;
					reachY += height / 3;
					break;
				case 4:
					reachY += height / 2;
					break;
				case 5:
					reachX -= width / 3;
					reachY += height / 3;
					break;
				case 6:
					reachX -= width / 2;
					break;
				case 7:
					reachX -= width / 3;
					reachY -= height / 3;
					break;
			}
			// Indices 1..3 are checked with no team test; anyone whose centre is within a third of
			// a size of the reach point goes down about 1 in 2 times.
			for (int i = 1; i < 4; i++) {
				int dx = reachX - others[i].getCenterX();
				int dy = reachY - others[i].getCenterY();
				if (dx < 0) {
					dx = -dx;
				}
				if (dy < 0) {
					dy = -dy;
				}
				if (dx < width / 3 && dy < height / 3 && randomInt(2) == 0) {
					others[i].knockDown(ball);
				}
			}
			int dx = reachX - ball.getLeft();
			int dy = reachY - ball.getTop();
			if (dx < 0) {
				dx = -dx;
			}
			if (dy < 0) {
				dy = -dy;
			}
			// The grab box is 2/divisor of the player's size around the reach point: 2/3 for the
			// left team and 1/3 for the right.
			int divisor = 6;
			if (isLeftTeam()) {
				divisor = 3;
			}
			// A held ball is taken at once by the left team and about 1 in 2 times by the right; a
			// loose ball needs ball.canAct. A ball held by a goalie is never taken here.
			if ((ball.isHeld() && (randomInt(2) == 0 || isLeftTeam()) || !ball.isHeld() && ball.canAct(isLeftTeam(), false)) && dx <= 2 * width / divisor
					&& dy <= 2 * height / divisor && !ball.isHeldByGoalie()) {
				ball.setHolder(team, role == 0);
				// A left-team grab sets the ball's stamina to 2000 and returns; a right-team grab
				// sets the ball's cooldown to 500 instead.
				if (isLeftTeam()) {
					ball.setStamina(2000);
					return;
				}
				ball.setCooldown(500);
			}
		}
	}

	/**
	 * fallen 1 zeroes the target velocity, and step clears it once fallTimer passes 2000. A
	 * holder kicks the ball on with its own velocity.
	 */
	public void knockDown(HockeyTournamentScreen ball) {
		Sfx.playFall();
		fallen = 1;
		fallTimer = 0;
		if (hasPuck(ball)) {
			// The ball keeps this player's current velocity, so a moving carrier knocks it on in
			// the direction of travel.
			ball.kick(velX, velY, false);
		}
	}

	/**
	 * Resolves body contact with every player in both arrays whose team index differs from this
	 * one. The boxes are half a width by a quarter height around the lower body. Two overlapping
	 * players both get the average of their velocities; an axis is passed as true only when the
	 * previous positions did not overlap on it, so only the newly overlapping axis is pushed and
	 * undone. Each player calls this, so a pair can be resolved from both sides in one frame.
	 */
	public void handleCollisions(Racer[] team2, Racer[] team3, HockeyTournamentScreen ball, int frameSkip) {
		int left = getCenterX();
		int top = getCenterY() + height / 4;
		int right = getStartCenterX();
		int bottom = getStartCenterY() + height / 4;
		int halfWidth = width / 2;
		int quarterHeight = height / 4;
		for (int i = 0; i < 4; i++) {
			if (team != team2[i].getTeam()) {
				int otherLeft = team2[i].getCenterX();
				int otherTop = team2[i].getCenterY() + height / 4;
				int otherRight = team2[i].getStartCenterX();
				int otherBottom = team2[i].getStartCenterY() + height / 4;
				boolean overlapX = otherLeft < left + halfWidth && otherLeft + halfWidth > left;
				boolean overlapY = otherTop < top + quarterHeight && otherTop + quarterHeight > top;
				boolean overlapLeftRight = otherRight < right + halfWidth && otherRight + halfWidth > right;
				boolean overlapTopBottom = otherBottom < bottom + quarterHeight && otherBottom + quarterHeight > bottom;
				if (overlapX && overlapY) {
					// Example: velX 200 and -100 average to 50, so applyForce adds 2*(50-200) =
					// -300, plus or minus 40, to this player's velX before clamping.
					int mergedVelX = (velX + team2[i].getVelX()) / 2;
					int mergedVelY = (velY + team2[i].getVelY()) / 2;
					applyForce(mergedVelX, mergedVelY, team2[i].getCenterX(), team2[i].getCenterY(), !overlapLeftRight, !overlapTopBottom);
					team2[i].applyForce(mergedVelX, mergedVelY, getCenterX(), getCenterY(), !overlapLeftRight, !overlapTopBottom);
				}
			}
			if (team != team3[i].getTeam()) {
				int otherLeft = team3[i].getCenterX();
				int otherTop = team3[i].getCenterY() + height / 4;
				int otherRight = team3[i].getStartCenterX();
				int otherBottom = team3[i].getStartCenterY() + height / 4;
				boolean overlapX = otherLeft < left + halfWidth && otherLeft + halfWidth > left;
				boolean overlapY = otherTop < top + quarterHeight && otherTop + quarterHeight > top;
				boolean overlapLeftRight = otherRight < right + halfWidth && otherRight + halfWidth > right;
				boolean overlapTopBottom = otherBottom < bottom + quarterHeight && otherBottom + quarterHeight > bottom;
				if (overlapX && overlapY) {
					int mergedVelX = (velX + team3[i].getVelX()) / 2;
					int mergedVelY = (velY + team3[i].getVelY()) / 2;
					applyForce(mergedVelX, mergedVelY, team3[i].getCenterX(), team3[i].getCenterY(), !overlapLeftRight, !overlapTopBottom);
					team3[i].applyForce(mergedVelX, mergedVelY, getCenterX(), getCenterY(), !overlapLeftRight, !overlapTopBottom);
				}
			}
		}
		// The holder carries the ball. Role 0 holds it a third of a height above the centre
		// (left team) or below it (right team); otherwise it sits toward getFrontX/getFrontY.
		// Coordinates go out in 1/16 pixels.
		if (hasPuck(ball)) {
			if (role == 0) {
				if (isLeftTeam()) {
					ball.moveTo(frameSkip, getCenterX() << 4, -height / 3 + getCenterY() << 4, getCenterX() << 4, -height / 3 + getCenterY() << 4);
				} else {
					ball.moveTo(frameSkip, getCenterX() << 4, height / 3 + getCenterY() << 4, getCenterX() << 4, height / 3 + getCenterY() << 4);
				}
			} else {
				ball.moveTo(frameSkip, getCenterX() << 4, getCenterY() << 4, getFrontX() << 4, getFrontY() << 4);
			}
			// The ball counts as carried around a point height/5 below the centre; once its
			// getLeft/getTop is more than a width or a height from that point, the holder is
			// cleared.
			int dx = getCenterX() - ball.getLeft();
			int dy = getCenterY() + height / 5 - ball.getTop();
			if (dx < 0) {
				dx = -dx;
			}
			if (dy < 0) {
				dy = -dy;
			}
			if (dx > width || dy > height) {
				ball.clearHolder(team);
			}
		}
	}

	public void updatePhysics(int frameSkip, boolean speedBonus, int teamIndex) {
		boolean goUp = false;
		boolean goDown = false;
		boolean goLeft = false;
		boolean goRight = false;
		// The pre-move position is saved first. keepInRink, recoverX/recoverY, applyForce and the
		// goal checks undo an axis by restoring startX/startY.
		startX = xPos;
		startY = yPos;
		if (upPressed || upRightPressed || upLeftPressed) {
			goUp = true;
		}
		if (downPressed || downRightPressed || downLeftPressed) {
			goDown = true;
		}
		if (leftPressed || upLeftPressed || downLeftPressed) {
			goLeft = true;
		}
		if (rightPressed || upRightPressed || downRightPressed) {
			goRight = true;
		}
		// Opposite presses cancel on each axis. For example, up-right (up and +x) with down-right (down
		// and +x) leaves only +x.
		if (goUp && goDown) {
			goUp = false;
			goDown = false;
		}
		if (goLeft && goRight) {
			goLeft = false;
			goRight = false;
		}
		if (goUp) {
			if (goRight) {
				targetDir = 1;
			} else if (goLeft) {
				targetDir = 7;
			} else {
				targetDir = 0;
			}
		} else if (goDown) {
			if (goRight) {
				targetDir = 3;
			} else if (goLeft) {
				targetDir = 5;
			} else {
				targetDir = 4;
			}
		} else if (goRight) {
			targetDir = 2;
		} else if (goLeft) {
			targetDir = 6;
		}
		// Turning goes the short way round the eight directions: a gap beyond 4 turns the other
		// way. Example: dir 7 with targetDir 0 gives -7, which is below -4, so turnAccum grows and
		// dir steps 7 to 0. frameSkip 40 adds 1280/30 = 42 per update, so one step of 256 takes 7
		// updates.
		if (targetDir - dir < 0) {
			if (targetDir - dir < -4) {
				turnAccum += frameSkip * 32 / 30;
			} else {
				turnAccum -= frameSkip * 32 / 30;
			}
		} else if (dir - targetDir < 0) {
			if (dir - targetDir < -4) {
				turnAccum -= frameSkip * 32 / 30;
			} else {
				turnAccum += frameSkip * 32 / 30;
			}
		} else {
			turnAccum = 0;
		}
		// The target velocity changes only while a direction is held. With no input the previous
		// target stays, so the player keeps gliding except in role 0, which clears it below.
		if (goUp || goDown || goRight || goLeft) {
			// Straight moves target 256 on one axis; diagonals use 182 on each, about 256 divided
			// by the square root of 2, so the speed is close to the same.
			switch (targetDir) {
				case 0:
					targetVelX = 0;
					targetVelY = -256;
					break;
				case 1:
					targetVelX = 182;
					targetVelY = -182;
					break;
				case 2:
					targetVelX = 256;
					targetVelY = 0;
					break;
				case 3:
					targetVelX = 182;
					targetVelY = 182;
					break;
				case 4:
					targetVelX = 0;
					targetVelY = 256;
					break;
				case 5:
					targetVelX = -182;
					targetVelY = 182;
					break;
				case 6:
					targetVelX = -256;
					targetVelY = 0;
					break;
				case 7:
					targetVelX = -182;
					targetVelY = -182;
					break;
				default:
					targetVelX = 0;
					targetVelY = 0;
					break;
			}
		}
		if (fallen == 1) {
			targetVelX = 0;
			targetVelY = 0;
		}
		// getSpeedSkill values 5..9 give 85..105, plus 10 while sprinting or when speedBonus is true.
		// Scaling only raises speed. Below 100 the clamps cut top speed instead, e.g. 85 caps each
		// axis at 217.
		int speedScale = 100 + (getSpeedSkill(teamIndex) - 8) * 5;
		if (speedBonus || this.sprinting) {
			speedScale += 10;
		}
		if (speedScale >= 100) {
			targetVelX = speedScale * targetVelX / 100;
			targetVelY = speedScale * targetVelY / 100;
		}
		if (targetVelX > speedScale * 256 / 100) {
			targetVelX = speedScale * 256 / 100;
		}
		if (targetVelX < -speedScale * 256 / 100) {
			targetVelX = -speedScale * 256 / 100;
		}
		if (targetVelY > speedScale * 256 / 100) {
			targetVelY = speedScale * 256 / 100;
		}
		if (targetVelY < -speedScale * 256 / 100) {
			targetVelY = -speedScale * 256 / 100;
		}
		// Role 0 with no net input stops its target at once, while the other roles keep gliding
		// toward the last target.
		if (role == 0 && goLeft == goRight && goUp == goDown) {
			targetVelX = 0;
			targetVelY = 0;
		}
		// Each axis eases toward its target by frameSkip/2 per update without overshooting:
		// frameSkip 40 adds 20, so 0 to 256 takes 13 updates.
		if (velX < targetVelX) {
			velX += frameSkip * 20 / 40;
			if (velX > targetVelX) {
				velX = targetVelX;
			}
		} else if (velX > targetVelX) {
			velX -= frameSkip * 20 / 40;
			if (velX < targetVelX) {
				velX = targetVelX;
			}
		}
		if (velY < targetVelY) {
			velY += frameSkip * 20 / 40;
			if (velY > targetVelY) {
				velY = targetVelY;
			}
		} else if (velY > targetVelY) {
			velY -= frameSkip * 20 / 40;
			if (velY < targetVelY) {
				velY = targetVelY;
			}
		}
		// Velocity 256 with frameSkip 40 moves 256*40/480 = 21 sixteenths, about 1.3 px. x is
		// moved and checked before y, so the undo on each axis restores only that axis.
		xPos += velX * frameSkip / 480;
		if (role == 0) {
			recoverX(frameSkip);
		} else {
			keepInRink(frameSkip, true);
		}
		yPos += velY * frameSkip / 480;
		if (role == 0) {
			recoverY(frameSkip);
		} else {
			keepInRink(frameSkip, false);
		}
		// When turnAccum crosses 256 and dir already equals targetDir, targetDir is moved by the
		// same step, so the two stay equal and the turn does not continue.
		if (fallen != 1) {
			if (turnAccum >= 256) {
				if (dir == targetDir) {
					targetDir = dir + 1;
					targetDir %= 8;
				}
				dir++;
				dir %= 8;
				turnAccum -= 256;
			}
			if (turnAccum <= -256) {
				if (dir == targetDir) {
					targetDir = dir + 7;
					targetDir %= 8;
				}
				dir += 7;
				dir %= 8;
				turnAccum += 256;
			}
		}
	}

	/**
	 * Java's % keeps the sign of rng.nextInt(), so the result lies between -(max-1) and max-1.
	 * Worked odds: randomInt(n) == 0 is about 1 in n, randomInt(2) >= 0 about 3 in 4, randomInt(3)
	 * > 0 about 1 in 3. A max of zero or less returns 0, so randomInt(dist / 150) == 0 always
	 * holds for dist below 150. rng exists only after init has run for team 0.
	 */
	public int randomInt(int max) {
		if (max <= 0) {
			return 0;
		}
		return rng.nextInt() % max;
	}

	/**
	 * Uses targetDir, the direction being pressed, rather than the current dir.
	 */
	public boolean isFacingGoal() {
		boolean ahead = true;
		int goalX = goalLeft + goalWidth / 2;
		int goalY = 0;
		if (isLeftTeam()) {
			goalY = topGoalY;
			if (getScreenY() < goalY) {
				ahead = false;
			}
		} else {
			goalY = bottomGoalY;
			if (getScreenY() + height > goalY) {
				ahead = false;
			}
		}
		return ahead && isInSector(goalX, goalY, targetDir);
	}

	public int distanceToGoal() {
		int goalX = goalLeft + goalWidth / 2;
		int goalY = isLeftTeam() ? topGoalY : bottomGoalY;
		return distanceScore(goalX, goalY);
	}

	/**
	 * Scaled squared distance in pixels: each axis gap is multiplied by 3/4, squared and divided
	 * by 8. Gaps of 40 px on both axes give 30*30/8 = 112 each, so 224 in total.
	 */
	public int distanceScore(int x, int y) {
		int dx = (getCenterX() - x) * 12 / 16;
		int dy = (getCenterY() - y) * 12 / 16;
		return dx * dx / 8 + dy * dy / 8;
	}

	/**
	 * The straight sectors test |dy| >= |dx| or |dx| >= |dy| through integer division, which is at
	 * least 1 exactly when the numerator is not smaller. The diagonal sectors are whole quadrants,
	 * so sectors overlap, and a point at the player's own centre lies in every sector.
	 */
	public boolean isInSector(int x, int y, int dirIndex) {
		boolean inSector = false;
		int dx = x - getCenterX();
		int dy = y - getCenterY();
		int adx = dx;
		int ady = dy;
		if (adx < 0) {
			adx = -adx;
		}
		if (ady < 0) {
			ady = -ady;
		}
		switch (dirIndex) {
			case 0:
				if (dy <= 0 && (adx == 0 || ady / adx >= 1)) {
					inSector = true;
				}
				break;
			case 1:
				if (dy <= 0 && dx >= 0) {
					inSector = true;
				}
				break;
			case 2:
				if (dx >= 0 && (ady == 0 || adx / ady >= 1)) {
					inSector = true;
				}
				break;
			case 3:
				if (dy >= 0 && dx >= 0) {
					inSector = true;
				}
				break;
			case 4:
				if (dy >= 0 && (adx == 0 || ady / adx >= 1)) {
					inSector = true;
				}
				break;
			case 5:
				if (dy >= 0 && dx <= 0) {
					inSector = true;
				}
				break;
			case 6:
				if (dx <= 0 && (ady == 0 || adx / ady >= 1)) {
					inSector = true;
				}
				break;
			case 7:
				if (dy <= 0 && dx <= 0) {
					inSector = true;
				}
				break;
		}
		return inSector;
	}

	public void aimAtGoal(HockeyTournamentScreen ball, HockeyTournamentScreen rink) {
		// power grows from the charge above 32: 64 gives 16, and 32 or less gives 1. The random
		// spread on the axis across the shot grows with power and with the distance along the
		// other axis.
		int power = (16 * (charge - 32)) / 32;
		if (power <= 0) {
			power = 1;
		}
		int targetX = goalLeft + goalWidth / 2;
		int targetY = isLeftTeam() ? rink.getTopGoalLineY() : rink.getBottomGoalLineY();
		int dx = getCenterX() - targetX;
		int dy = getCenterY() - targetY;
		if (dx < 0) {
			dx = -dx;
		}
		if (dy < 0) {
			dy = -dy;
		}
		int jitterX = 1;
		int jitterY = 1;
		// Example: charge 64 with dy 180 and dx 30 gives jitterX = 16*180/90 = 32, so the aim
		// point moves by (-31..31)*goalWidth/24 pixels in x.
		if (dy > dx) {
			jitterX = (power * dy) / 90;
			if (jitterX == 0) {
				jitterX = 1;
			}
		} else {
			jitterY = (power * dx) / 50;
			if (jitterY == 0) {
				jitterY = 1;
			}
		}
		launch(ball,
			targetX + (rng.nextInt() % jitterX) * goalWidth / 24,
			targetY + (rng.nextInt() % jitterY) * goalDepth / 24,
			charge);
	}

	/**
	 * Both components start at power*32, and the smaller axis is cut in steps of 64 until the
	 * ratio of the larger to the smaller exceeds the ratio of the distances to the target.
	 * Example: power 32 with adx 100 and ady 50 gives a target ratio of 32; velY goes down from
	 * 1024 until 16384/velY > 32, ending at 448, so the kick is (1024, 448). The smaller component
	 * stops at 1 and the signs are applied last.
	 */
	public void launch(HockeyTournamentScreen ball, int targetX, int targetY, int power) {
		boolean limited = false;
		int dx = targetX - getCenterX();
		int dy = targetY - getCenterY();
		int adx = dx;
		int ady = dy;
		if (adx < 0) {
			adx = -adx;
		}
		if (ady < 0) {
			ady = -ady;
		}
		int velX = power * 32;
		int velY = power * 32;
		if (adx > ady) {
			if (ady == 0) {
				velY = 0;
			} else {
				while (velY != 0 && (velX * 16) / velY <= (adx * 16) / ady && !limited) {
					velY -= 64;
					if (velY < 1) {
						velY = 1;
						limited = true;
					}
				}
			}
		} else if (adx == 0) {
			velX = 0;
		} else {
			while (velX != 0 && (velY * 16) / velX <= (ady * 16) / adx && !limited) {
				velX -= 64;
				if (velX < 1) {
					velX = 1;
					limited = true;
				}
			}
		}
		if (dx < 0) {
			velX = -velX;
		}
		if (dy < 0) {
			velY = -velY;
		}
		ball.kick(velX, velY, forcedShot);
		// cooldown 4 stops this player from regaining the ball, since the grab in step needs
		// cooldown <= 0; step reduces it only while the ball is out of reach.
		cooldown = 4;
		charging = false;
		charge = 0;
	}

	/**
	 * Sets the ball's stamina and cooldown to 600, and makes a role 0 shooter face up the field
	 * (up for the left team, down for the right) before the charge is scaled and aimed.
	 */
	public void launch(HockeyTournamentScreen ball, HockeyTournamentScreen rink, int teamIndex) {
		ball.setStamina(600);
		ball.setCooldown(600);
		if (role == 0) {
			if (isLeftTeam()) {
				targetDir = 0;
			} else {
				targetDir = 4;
			}
		}
		// forceShot gives the full 64 charge; otherwise at least 32. It is then scaled by
		// getShotSkill/8, so skill 9 turns 64 into 72.
		if (forcedShot) {
			charge = 64;
		} else if (charge < 32) {
			charge = 32;
		}
		charge = charge * getShotSkill(teamIndex) / 8;
		Sfx.playLaunch();
		aimAtGoal(ball, rink);
	}

	/**
	 * Kicks straight along targetDir: 32*power on one axis for straight facings and 24*power on
	 * both for diagonals. power 32 gives 1024, the same size as launch's starting power*32.
	 */
	public void pushInDirection(HockeyTournamentScreen ball, int power) {
		int velX = 0;
		int velY = 0;
		switch (targetDir) {
			case 0:
				velX = 0;
				velY = -32 * power;
				break;
			case 1:
				velX = 24 * power;
				velY = -24 * power;
				break;
			case 2:
				velX = 32 * power;
				velY = 0;
				break;
			case 3:
				velX = 24 * power;
				velY = 24 * power;
				break;
			case 4:
				velX = 0;
				velY = 32 * power;
				break;
			case 5:
				velX = -24 * power;
				velY = 24 * power;
				break;
			case 6:
				velX = -32 * power;
				velY = 0;
				break;
			case 7:
				velX = -24 * power;
				velY = -24 * power;
				break;
		}
		ball.kick(velX, velY, false);
		cooldown = 4;
		charge = 0;
	}

	/**
	 * Picks a receiver among others[1..3] with a different team index: first inside the targetDir
	 * sector with a score under 8000, then anywhere within 3000, and otherwise kicks straight
	 * ahead with pushInDirection. 200*200 starts the search above both caps, so the caps decide.
	 */
	public void passToNearest(HockeyTournamentScreen ball, Racer[] others) {
		int nearestIndex = 100;
		int nearestDist = 200 * 200;
		// The left team sets the ball's stamina to 1000; the right team sets its cooldown to 1000
		// instead.
		if (isLeftTeam()) {
			ball.setStamina(1000);
		} else {
			ball.setCooldown(1000);
		}
		if (role == 0) {
			if (isLeftTeam()) {
				targetDir = 0;
			} else {
				targetDir = 4;
			}
		}
		for (int i = 1; i < 4; i++) {
			if (others[i].getTeam() != team) {
				int dist = distanceScore(others[i].getCenterX(), others[i].getCenterY());
				if (isInSector(others[i].getCenterX(), others[i].getCenterY(), targetDir) && dist < nearestDist && dist < 8000) {
					nearestIndex = i;
					nearestDist = dist;
				}
			}
		}
		if (nearestIndex == 100) {
			for (int i = 1; i < 4; i++) {
				if (others[i].getTeam() != team) {
					int dist = distanceScore(others[i].getCenterX(), others[i].getCenterY());
					if (dist < nearestDist && dist < 3000) {
						nearestIndex = i;
						nearestDist = dist;
					}
				}
			}
		}
		if (nearestIndex == 100) {
			pushInDirection(ball, 32);
		} else {
			int dx = others[nearestIndex].getCenterX() - getCenterX();
			int dy = others[nearestIndex].getCenterY() - getCenterY();
			if (dx < 0) {
				dx = -dx;
			}
			if (dy < 0) {
				dy = -dy;
			}
			// scale is a cheap pixel distance, the larger gap plus a third of the smaller. The
			// pass leads the receiver by scale/5: gaps of 60 and 30 give 70, so lead is 14, and a
			// receiver with velX 200 is aimed 14*200/200 = 14 px ahead, clamped to the field.
			int scale;
			if (dx > dy) {
				scale = dx + dy / 3;
			} else {
				scale = dy + dx / 3;
			}
			int lead = scale / 5;
			launch(ball, others[nearestIndex].leadX(lead), others[nearestIndex].leadY(lead), 32);
		}
	}

	public boolean readyToAttack(HockeyTournamentScreen ball) {
		// A grab needs the ball to allow it, the ball within reach and no kick cooldown left.
		return ball.canAct(isLeftTeam(), role == 0) && isInLane(ball) && cooldown <= 0;
	}

	/**
	 * Finds the ball's closest approach to the player's centre during its last move, so a fast
	 * ball that passed through between frames still counts. The path from the previous to the
	 * current position is sampled every 4 px along the larger axis; on each axis an offset
	 * replaces the current one when it has the same sign and is nearer zero.
	 */
	public boolean isInLane(HockeyTournamentScreen ball) {
		int dx = ball.getLeft() - getCenterX();
		int dy = ball.getTop() - getCenterY();
		int mx = ball.getLeft() - ball.getPrevLeft();
		int my = ball.getTop() - ball.getPrevTop();
		if (mx < 0) {
			mx = -mx;
		}
		if (my < 0) {
			my = -my;
		}
		int steps;
		// Example: the ball moved 16 px in x and 4 in y, so steps is 4 and samples are taken at
		// the previous position and at 1/4, 2/4 and 3/4 of the way; the current position is the
		// starting value of dx and dy.
		if (my < mx) {
			steps = mx / 4;
		} else {
			steps = my / 4;
		}
		if (steps > 0) {
			for (int i = 0; i < steps; i++) {
				int valX = i * ball.getLeft() + (steps - i) * ball.getPrevLeft();
				int valY = i * ball.getTop() + (steps - i) * ball.getPrevTop();
				int rx = valX / steps - getCenterX();
				int ry = valY / steps - getCenterY();
				if (rx >= 0 && rx < dx) {
					dx = rx;
				} else if (rx <= 0 && rx > dx) {
					dx = rx;
				}
				if (ry >= 0 && ry < dy) {
					dy = ry;
				} else if (ry <= 0 && ry > dy) {
					dy = ry;
				}
			}
		}
		// In role 0, a ball more than 4 px on the wrong vertical side counts as out of
		// reach.
		if (role == 0) {
			if (!isLeftTeam() && dy < -4) {
				dy = 100;
			}
			if (isLeftTeam() && dy > 4) {
				dy = 100;
			}
		}
		if (dx < 0) {
			dx = -dx;
		}
		if (dy < 0) {
			dy = -dy;
		}
		// Role 0 reach is inclusive 2/3 width by 1/2 height; otherwise it is exclusive half
		// by half.
		if (role == 0) {
			return dx <= 2 * width / 3 && dy <= height / 2;
		}
		return dx < width / 2 && dy < height / 2;
	}

	public boolean isBlockedByAlly(Racer[] others, HockeyTournamentScreen ball) {
		// 1000 means nobody in others[1..3] holds the ball, which gives false; when several match,
		// the last one wins.
		int nearestX = 1000;
		int nearestY = 1000;
		for (int i = 1; i < 4; i++) {
			if (others[i].hasPuck(ball)) {
				nearestX = getCenterX() - others[i].getCenterX();
				nearestY = getCenterY() - others[i].getCenterY();
				if (nearestX < 0) {
					nearestX = -nearestX;
				}
				if (nearestY < 0) {
					nearestY = -nearestY;
				}
			}
		}
		return nearestX < width && nearestY < height;
	}

	/**
	 * blink is the running cycle: it gains 60*steps/40 while the velocity is still changing and
	 * 40*steps/40 at steady speed, wrapping at 1200. At steady speed with frameSkip 40 it gains 40
	 * per step, so each half of the cycle lasts 15 steps. Stopped with no target, it is held at
	 * 599.
	 */
	public void updateSpin(int steps) {
		if (velX != 0 || velY != 0) {
			int add = 60;
			if (targetVelX == velX && targetVelY == velY) {
				add = 40;
			}
			blink = blink + add * steps / 40;
			blink %= 1200;
		} else if (targetVelX == 0 && targetVelY == 0) {
			blink = 599;
		}
	}

	/**
	 * A ball exactly level in x leaves sideState as it was; the timer restarts only when the state
	 * actually changes.
	 */
	public void faceOpponent(HockeyTournamentScreen ball) {
		int prev = sideState;
		int dx = ball.getLeft() - getCenterX();
		int dy = ball.getTop() - getCenterY();
		if (dx > 0) {
			if (ball.isLifted()) {
				sideState = 2;
			} else {
				sideState = 3;
			}
		} else if (dx < 0) {
			if (ball.isLifted()) {
				sideState = 0;
			} else {
				sideState = 1;
			}
		}
		if (sideState != prev) {
			sideTimer = 0;
		}
	}

	/**
	 * Per-frame update; the timers advance before movement. During states 3 and 4 updatePhysics is
	 * skipped, so the player does not move.
	 */
	public void step(int frameSkip, HockeyTournamentScreen ball, Racer[] team2, Racer[] team3, HockeyTournamentScreen rink, boolean controlled, int gameState, int teamIndex) {
		if (role != 0) {
			// getSpeedSkill 5..9 gives maxDelay 600..200.
			maxDelay = 300 - (getSpeedSkill(teamIndex) - 8) * 100;
		}
		if (hasPuck(ball)) {
			holdTime += frameSkip;
		} else {
			holdTime = 0;
		}
		if (idleTime < 10000) {
			idleTime += frameSkip;
		}
		if (delay > 0) {
			delay -= frameSkip;
			if (delay < 0) {
				delay = 0;
			}
		}
		if (gameState != 3 && gameState != 4) {
			updatePhysics(frameSkip, controlled && hasPuck(ball), teamIndex);
		}
		if (sideTimer < 10000) {
			sideTimer += frameSkip;
		}
		if (sideTimer > 500) {
			sideState = 4;
		}
		if (fallTimer < 20000) {
			fallTimer += frameSkip;
		}
		if (fallen == 1 && fallTimer > 2000) {
			fallTimer = 0;
			fallen = 0;
		}
		// setBoost marks a new sprint with 1001. The next step turns it into 600 and later ones
		// count down, so tryTackle's sprintTimer >= 600 holds only until the first countdown step.
		// Below 0 the sprint ends.
		if (sprintTimer > 0) {
			if (sprintTimer > 1000) {
				sprintTimer = 600;
			} else {
				sprintTimer -= frameSkip;
			}
			if (sprintTimer < 0) {
				sprintTimer = 0;
				sprinting = false;
			}
		} else {
			sprinting = false;
		}
		if (velX != 0 || velY != 0) {
			updateSpin(frameSkip);
		}
		// Counts one per call rather than by frameSkip, and only while the ball is out of reach,
		// so a kicked ball must leave the player before it can be taken back.
		if (cooldown > 0 && !isInLane(ball)) {
			cooldown--;
		}
		if (!hasPuck(ball)) {
			charge = 0;
		}
		// The charge starts from 32 and rises by frameSkip band: frameSkip 50 adds 3 per step, so
		// 32 to 64 takes 11 steps. It stops at 64.
		if (charging && hasPuck(ball) && charge < 64) {
			if (charge < 32) {
				charge = 32;
			}
			if (frameSkip > 100) {
				charge += 6;
			} else if (frameSkip > 80) {
				charge += 5;
			} else if (frameSkip > 60) {
				charge += 4;
			} else if (frameSkip > 40) {
				charge += 3;
			} else if (frameSkip > 20) {
				charge += 2;
			} else {
				charge++;
			}
			if (charge > 64) {
				charge = 64;
			}
		}
		// A shot fires when the charge is released (charge above 0 with charging cleared) or
		// after forceShot. Role 0 caps it at 42.
		if (hasPuck(ball) && (forcedShot || (charge > 0 && !charging))) {
			if (role == 0 && charge > 42) {
				charge = 42;
			}
			launch(ball, rink, teamIndex);
			charge = 0;
			forcedShot = false;
		} else {
			forcedShot = false;
		}
		if (isInLane(ball)) {
			if (!ball.isHeld() && fallen != 1 && cooldown <= 0) {
				// Goalie save: ball.disable runs once on contact. hitChance starts as a random
				// magnitude below speed/80, gains 14 for a kicked ball, loses 10 for each
				// catch-skill point above 8, and loses 10 more for the left team. Under 65 the
				// goalie catches about 5 in 6 times. Example: speed 8000 gives randomInt(100), up
				// to 99 in magnitude.
				if (role == 0 && ball.isEnabled()) {
					ball.disable();
					int speed = ball.getSpeedSquared();
					if (sideTimer > 500) {
						faceOpponent(ball);
					}
					int hitChance = randomInt(speed / 80);
					if (ball.getFatigue() > 300 && randomInt(2) >= 0) {
						hitChance = 0;
					}
					if (hitChance < 0) {
						hitChance = -hitChance;
					}
					if (ball.wasKicked()) {
						hitChance += 14;
					}
					hitChance -= (getCatchSkill(teamIndex) - 8) * 10;
					if (isLeftTeam()) {
						hitChance -= 10;
					}
					if (hitChance < 65 && randomInt(6) != 0) {
						ball.setHolder(team, true);
						Sfx.playHit();
					}
				} else if (role != 0 && readyToAttack(ball) && (ball.isSlow() || randomInt(8) == 0) && gameState != 3 && gameState != 4) {
					if (!controlled && isLeftTeam()) {
						targetDir = 0;
						targetVelX = 0;
						targetVelY = -256;
					}
					ball.setHolder(team, role == 0);
				}
			}
		}
	}

	/**
	 * Catch skill by index: 8 by default, 6 or 7 for the listed indices and 9 for index 9; callers
	 * use the difference from 8.
	 */
	public int getCatchSkill(int index) {
		int frame = 8;
		switch (index) {
			case 2:
			case 4:
			case 8:
			case 12:
			case 15:
				frame = 6;
				break;
			case 5:
			case 7:
			case 11:
				frame = 7;
				break;
			case 9:
				frame = 9;
				break;
		}
		return frame;
	}

	/**
	 * Shot skill: indices below 2 and 9..11 give 8, index 2 gives 6, 3 and 13 give 9, and any
	 * other index gives 7.
	 */
	public int getShotSkill(int index) {
		int frame = 7;
		if (index >= 2 && index != 9 && index != 10 && index != 11) {
			if (index == 2) {
				frame = 6;
			} else if (index == 3 || index == 13) {
				frame = 9;
			}
		} else {
			frame = 8;
		}
		return frame;
	}

	/**
	 * Speed skill: indices below 2 and 3, 9 and 14 give 9, index 2 gives 5, 6, 7 and 13 give 8,
	 * and any other index gives 7.
	 */
	public int getSpeedSkill(int index) {
		int frame = 7;
		if (index >= 2 && index != 9 && index != 14 && index != 3) {
			if (index == 2) {
				frame = 5;
			} else if (index == 6 || index == 7 || index == 13) {
				frame = 8;
			}
		} else {
			frame = 9;
		}
		return frame;
	}

	/**
	 * Role 0 always uses frame set 0; other roles use set 1 for the first half of the blink cycle.
	 */
	public int getBlinkState() {
		if (role == 0) {
			return 0;
		}
		return blink < 600 ? 1 : 0;
	}

	public boolean isOpponentInPossession(HockeyTournamentScreen ball) {
		// The holder value is compared as a team index: the left team counts 6..11 as the
		// opponent, and the right team counts anything below 6.
		int action = ball.getHolder();
		return (isLeftTeam() && action >= 6 && action < 12)
			|| (!isLeftTeam() && action < 6);
	}

	/**
	 * Frames 0-7 are plain by direction, 8-15 the second set, 16-23 charging, 24-31 sprinting,
	 * 32/33 idle, and 34/35 down. Role 0 uses 0..2, plus 3 for the left team.
	 */
	public int getAnimFrame(boolean celebrating) {
		int frame = 0;
		if (role == 0) {
			if (sideState == 4) {
				frame = 1;
			} else if (sideState == 3 || sideState == 2) {
				frame = isLeftTeam() ? 2 : 0;
			} else if (sideState == 1 || sideState == 0) {
				frame = isLeftTeam() ? 0 : 2;
			}
			if (isLeftTeam()) {
				frame += 3;
			}
		} else {
			// While fallen, each call rewrites dir in place. Traced through the ifs, 0 and 6
			// become 7, 1 becomes 0 and reaches 7 on the next call, 4 and 5 become 3, and 2, 3 and
			// 7 stay. After 300 the frame is 35 for dir 0, 1, 6 or 7 and 34 otherwise.
			if (fallen == 1) {
				if (dir < 6 && dir > 4) {
					dir--;
				}
				if (dir < 4 && dir >= 2) {
					dir++;
				}
				if (dir >= 6 && dir < 7) {
					dir++;
				}
				if (dir <= 4 && dir >= 0) {
					dir--;
				}
				if (dir == -1) {
					dir = 7;
				}
				if (dir == 8) {
					dir = 0;
				}
				if (fallTimer < 300) {
					frame = dir;
				} else {
					int aim = 0;
					if (dir < 2 || dir >= 6) {
						aim = 1;
					}
					frame = 34 + aim;
				}
			} else if (celebrating) {
				frame = 33;
				if (idleTime > 2000) {
					frame = 32;
					if (randomInt(20) == 0 && idleTime > 2500) {
						idleTime = 0;
					}
				}
			} else if (charge > 0) {
				frame = 16 + dir;
			} else if (this.sprinting) {
				frame = 24 + dir;
			} else {
				frame = getBlinkState() * 8 + dir;
			}
		}
		return frame;
	}

	/**
	 * Draws a team marker in two halves. part picks a half-width column: 0 for a left-team holder,
	 * 1 for other left-team players, 2 for the rest. The left half is drawn from that column, and
	 * the right half draws the image flipped horizontally (8192 is
	 * DirectGraphics.FLIP_HORIZONTAL), offset so the same column lands in the second clip. Anchor
	 * 20 is Graphics.TOP | Graphics.LEFT.
	 */
	public void drawMarker(Graphics g, Image img, int w, int x, int y, HockeyTournamentScreen ball) {
		DirectGraphics dg = DirectUtils.getDirectGraphics(g);
		int left = (xPos >> 4) - x - (w - width) / 2;
		int imgH = img.getHeight();
		int top = (yPos >> 4) - y + height - imgH / 2;
		// Skips drawing when the marker box lies wholly off screen.
		if (left + width <= 0 || left >= screenW || top + imgH <= 0 || top >= screenH) {
			return;
		}
		int halfW = w / 2;
		int part = 2;
		if (hasPuck(ball) && isLeftTeam()) {
			part = 0;
		} else if (isLeftTeam()) {
			part = 1;
		}
		g.setClip(0, 0, screenW, screenH);
		g.clipRect(left, top, halfW, imgH);
		int drawX = left - part * halfW;
		g.drawImage(img, drawX, top, 20);
		int mirrorX = drawX + part * halfW + halfW;
		g.setClip(0, 0, screenW, screenH);
		g.clipRect(mirrorX, top, halfW, imgH);
		dg.drawImage(img, mirrorX - (2 - part) * halfW, top, 20, 8192);
	}

	/**
	 * Points at a player at or beyond the screen edge. The centre is clamped to a 1 px inset, and
	 * only a position that ended on a bound is drawn; pos 0..7 names the edge or corner, clockwise
	 * from the top, like the facing directions.
	 */
	public void drawEdgeIndicator(Graphics g, Image img, int w, int x, int y, HockeyTournamentScreen ball) {
		DirectGraphics dg = DirectUtils.getDirectGraphics(g);
		int left = (xPos >> 4) - x + width / 2;
		int top = (yPos >> 4) - y + (height * 2) / 3;
		int imgH = img.getHeight();
		int minX = 1;
		int minY = 1;
		int maxX = screenW - 2 - w;
		int maxY = screenH - 2 - imgH;
		int drawX = left - w / 2;
		int drawY = top - imgH / 2;
		if (drawX < minX) {
			drawX = minX;
		}
		if (drawX > maxX) {
			drawX = maxX;
		}
		if (drawY < minY) {
			drawY = minY;
		}
		if (drawY > maxY) {
			drawY = maxY;
		}
		if (drawY <= minY || drawY >= maxY || drawX <= minX || drawX >= maxX) {
			int pos = 0;
			if (drawX == minX) {
				if (drawY == minY) {
					pos = 7;
				} else if (drawY == maxY) {
					pos = 5;
				} else {
					pos = 6;
				}
			} else if (drawX == maxX) {
				if (drawY == minY) {
					pos = 1;
				} else if (drawY == maxY) {
					pos = 3;
				} else {
					pos = 2;
				}
			} else if (drawY == minY) {
				pos = 0;
			} else {
				pos = 4;
			}
			int clipX = drawX;
			int clipY = drawY;
			g.setClip(0, 0, screenW, screenH);
			// The clip is one w-by-w cell. Each case shifts the image by 0 or w and rotates it by
			// the DirectGraphics angle in degrees so that the wanted cell falls inside the clip.
			g.clipRect(clipX, clipY, w, w);
			switch (pos) {
				case 0:
					g.drawImage(img, clipX, clipY, 20);
					break;
				case 1:
					g.drawImage(img, clipX - w, clipY, 20);
					break;
				case 2:
					dg.drawImage(img, clipX, clipY, 20, 270);
					break;
				case 3:
					dg.drawImage(img, clipX, clipY - w, 20, 270);
					break;
				case 4:
					dg.drawImage(img, clipX - w, clipY, 20, 180);
					break;
				case 5:
					dg.drawImage(img, clipX, clipY, 20, 180);
					break;
				case 6:
					dg.drawImage(img, clipX, clipY - w, 20, 90);
					break;
				case 7:
					dg.drawImage(img, clipX, clipY, 20, 90);
					break;
			}
		}
	}

	/**
	 * Draws the shadow, then the body, then the wheels. Frames are laid out across the sheets at
	 * width per frame and wrap by sheet width: width 16 on a 128-px sheet puts frame 10 at x 160 %
	 * 128 = 32 in row 1. The down frames above 33 move the body down by the shadow's height.
	 */
	public void drawSkater(Graphics g, Image body, Image wheels, Image shadow, int x, int y, int bodyH, int wheelsH, boolean celebrating) {
		int frame = getAnimFrame(celebrating);
		int left = (xPos >> 4) - x;
		int top = (yPos >> 4) - y;
		if (left + width <= 0 || left >= screenW || top + height <= 0 || top >= screenH) {
			return;
		}
		int shadowH = shadow.getHeight();
		int shadowX = (xPos >> 4) - x;
		int shadowY = (yPos >> 4) - y + (height * 3) / 4;
		g.setClip(0, 0, screenW, screenH);
		g.clipRect(shadowX - 4, shadowY, width, shadowH);
		g.drawImage(shadow, shadowX - 4, shadowY, 20);
		int bodyX = (xPos >> 4) - x;
		int bodyY = (yPos >> 4) - y;
		if (frame > 33) {
			bodyY += shadowH;
		}
		g.setClip(0, 0, screenW, screenH);
		g.clipRect(bodyX, bodyY, width, bodyH);
		g.drawImage(body, bodyX - (frame * width) % body.getWidth(), bodyY - (frame * width) / body.getWidth() * bodyH, 20);
		int wheelsX = (xPos >> 4) - x;
		int wheelsY = (yPos >> 4) - y + bodyH;
		g.setClip(0, 0, screenW, screenH);
		g.clipRect(wheelsX, wheelsY, width, wheelsH);
		g.drawImage(wheels, wheelsX - (frame * width) % wheels.getWidth(), wheelsY - (frame * width) / wheels.getWidth() * wheelsH, 20);
	}

	/**
	 * Draws the wheels first and the body over them, both 4 px to the left for the body, with the
	 * same sheet layout as drawSkater.
	 */
	public void drawGoalie(Graphics g, Image body, Image wheels, int x, int y) {
		int frame = getAnimFrame(false);
		int bodyH = body.getHeight();
		int wheelsH = wheels.getHeight();
		int left = (xPos >> 4) - x;
		int top = (yPos >> 4) - y;
		if (left + width <= 0 || left >= screenW || top + height <= 0 || top >= screenH) {
			return;
		}
		int wheelsX = (xPos >> 4) - x;
		int wheelsY = (yPos >> 4) - y + (height * 3) / 4;
		g.setClip(0, 0, screenW, screenH);
		g.clipRect(wheelsX, wheelsY, width, wheelsH);
		g.drawImage(wheels, wheelsX - (frame * width) % wheels.getWidth(), wheelsY - (frame * width) / wheels.getWidth() * wheelsH, 20);
		int bodyX = (xPos >> 4) - x;
		int bodyY = (yPos >> 4) - y;
		g.setClip(0, 0, screenW, screenH);
		g.clipRect(bodyX - 4, bodyY, width, bodyH);
		g.drawImage(body, bodyX - (frame * width) % body.getWidth() - 4, bodyY - (frame * width) / body.getWidth() * bodyH, 20);
	}

	public int getScreenX() {
		return xPos >> 4;
	}

	public int getScreenY() {
		return yPos >> 4;
	}

	/**
	 * Centre from the top-left pixel; the helpers below mix centre and top-left coordinates, so
	 * check which one a caller uses.
	 */
	public int getCenterX() {
		return (xPos >> 4) + width / 2;
	}

	public int getCenterY() {
		return (yPos >> 4) + height / 2;
	}

	public int getStartCenterX() {
		return (startX >> 4) + width / 2;
	}

	public int getStartCenterY() {
		return (startY >> 4) + height / 2;
	}

	/**
	 * Predicts the centre after amount*velX/200 pixels of travel and clamps it to the field bounds
	 * in pixels.
	 */
	public int leadX(int amount) {
		int tmp = getCenterX() + amount * velX / 200;
		if (minX >> 4 > tmp) {
			tmp = minX >> 4;
		}
		if (maxX >> 4 < tmp) {
			tmp = maxX >> 4;
		}
		return tmp;
	}

	public int leadY(int amount) {
		int tmp = getCenterY() + amount * velY / 200;
		if (minY >> 4 > tmp) {
			tmp = minY >> 4;
		}
		if (maxY >> 4 < tmp) {
			tmp = maxY >> 4;
		}
		return tmp;
	}

	/**
	 * Carry point for the ball: a quarter or third of a width toward the facing side, and slightly
	 * above or below the centre depending on dir.
	 */
	public int getFrontX() {
		int x = getCenterX();
		switch (dir) {
			case 0:
			case 1:
			case 3:
				x += width / 4;
				break;
			case 2:
				x += width / 3;
				break;
			case 4:
			case 5:
			case 7:
				x -= width / 4;
				break;
			case 6:
				x -= width / 3;
				break;
		}
		return x;
	}

	public int getFrontY() {
		int y = getCenterY();
		switch (dir) {
			case 0:
			case 1:
			case 7:
				y -= height / 8;
				break;
			case 2:
				y += height / 6;
				break;
			case 3:
			case 5:
			case 6:
				y += height / 5;
				break;
			case 4:
				y += height / 3;
				break;
		}
		return y;
	}

	/**
	 * Possession is the ball's holder equal to this player's team index.
	 */
	public boolean hasPuck(HockeyTournamentScreen ball) {
		return ball.getHolder() == team;
	}

	public int getVelX() {
		return velX;
	}

	public int getVelY() {
		return velY;
	}

	/**
	 * Pushes this player toward the shared velocity on the flagged axes: twice the gap, plus 40
	 * away from the other player's centre. Velocity is clamped to plus or minus 256, and the
	 * flagged axes go back to startX/startY, so the overlapping move is undone.
	 */
	public void applyForce(int targetVelX, int targetVelY, int centerX, int centerY, boolean horizontal, boolean vertical) {
		int newVelX = 2 * (targetVelX - velX);
		int newVelY = 2 * (targetVelY - velY);
		if (centerX < getCenterX()) {
			newVelX += 40;
		} else if (centerX > getCenterX()) {
			newVelX -= 40;
		}
		if (centerY < getCenterY()) {
			newVelY += 40;
		} else if (centerY > getCenterY()) {
			newVelY -= 40;
		}
		if (horizontal) {
			velX += newVelX;
		}
		if (vertical) {
			velY += newVelY;
		}
		if (velX < -256) {
			velX = -256;
		}
		if (velX > 256) {
			velX = 256;
		}
		if (velY < -256) {
			velY = -256;
		}
		if (velY > 256) {
			velY = 256;
		}
		if (horizontal) {
			xPos = startX;
		}
		if (vertical) {
			yPos = startY;
		}
	}

	public boolean isLeftTeam() {
		return team < 6;
	}

	/**
	 * Indices of 12 and above belong to neither side.
	 */
	public boolean isRightTeam() {
		return team >= 6 && team < 12;
	}

	public int getTeam() {
		return team;
	}

	/**
	 * Outfield players count facings 2..6 as ball in front and 7, 0 and 1 as behind. A role 0
	 * holder is in front for the right team and behind for the left.
	 */
	public boolean isPuckInFront(HockeyTournamentScreen ball) {
		if (hasPuck(ball) && role == 0) {
			return !isLeftTeam();
		}
		return hasPuck(ball) && dir < 7 && dir > 1;
	}

	public boolean isPuckBehind(HockeyTournamentScreen ball) {
		if (hasPuck(ball) && role == 0) {
			return isLeftTeam();
		}
		return hasPuck(ball) && (dir >= 7 || dir <= 1);
	}

	public void drawSpeedBar(Graphics g) {
		// At full charge the bar is half the screen high: screenH 208 with charge 48 gives 52.
		// Each 4-pixel band narrows and shifts from red toward yellow.
		int power = screenH * (charge - 32) / 2 / 32;
		int half = screenH / 2;
		if (power > 0) {
			for (int i = 0; i < power; i += 4) {
				// Width narrows from screenW/12 + 1 at the bottom toward 1 at half the screen
				// height; the green channel rises from 0 toward 255 up the bar.
				int w = screenW / 12 - screenW * i / half / 12;
				w += 1;
				int color = 255 * i / power;
				g.setClip(0, 0, screenW, screenH);
				g.setColor(255, color, 0);
				g.drawLine(1, screenH - 2 - i, 1 + w, screenH - 2 - i);
				g.drawLine(1, screenH - 3 - i, 1 + w, screenH - 3 - i);
				g.drawLine(1, screenH - 4 - i, 1 + w, screenH - 4 - i);
			}
		}
	}

	/**
	 * With the ball this turns charging on. Without it, a sprint starts only after the previous
	 * one has run out, marked by 1001 for step.
	 */
	public void setBoost(boolean isBoosting, HockeyTournamentScreen ball) {
		// Letting go, or being down, only stops charging; a sprint already running lasts until
		// sprintTimer runs out.
		if (!isBoosting || fallen == 1) {
			this.charging = false;
			return;
		}
		if (hasPuck(ball)) {
			this.charging = isBoosting;
		} else if (sprintTimer <= 0) {
			this.sprinting = isBoosting;
			this.charging = false;
			sprintTimer = 1001;
		}
	}

	public void forceShot() {
		forcedShot = true;
	}

	/**
	 * Pressing with the ball arms a pass and pressing without it queues one. Releasing passes only
	 * if one was armed and the ball is still held, and a release also ends sprinting.
	 */
	public void setPassing(boolean isPassing, HockeyTournamentScreen ball, Racer[] others) {
		if (!isPassing || fallen == 1) {
			if (this.passing && hasPuck(ball)) {
				passToNearest(ball, others);
			}
			this.passing = false;
			this.sprinting = false;
		} else if (hasPuck(ball)) {
			this.passing = isPassing;
		} else {
			this.passQueued = isPassing;
		}
	}

	public void setMode(int role) {
		this.role = role;
	}

	/**
	 * Called when control passes to or from this player.
	 */
	public void toggleControl() {
		selected = !selected;
	}

	public void clearFlags() {
		upPressed = false;
		downPressed = false;
		rightPressed = false;
		leftPressed = false;
		upRightPressed = false;
		upLeftPressed = false;
		downRightPressed = false;
		downLeftPressed = false;
	}

	/**
	 * Clears the action flags and every direction input, but not the timers or velocity.
	 */
	public void resetCounters() {
		this.sprinting = false;
		this.charging = false;
		this.passing = false;
		this.passQueued = false;
		clearFlags();
	}

	public void setUpPressed(boolean flag) {
		upPressed = flag;
	}

	public void setDownPressed(boolean flag) {
		downPressed = flag;
	}

	/**
	 * rightPressed is the flag updatePhysics turns into direction 2 (+x), so this is the move-right
	 * press used by moveTo and faceDirection.
	 */
	public void setRightPressed(boolean flag) {
		rightPressed = flag;
	}

	/**
	 * leftPressed is the flag updatePhysics turns into direction 6 (-x), so this is the move-left press.
	 */
	public void setLeftPressed(boolean flag) {
		leftPressed = flag;
	}

	public void setUpRightPressed(boolean flag) {
		upRightPressed = flag;
	}

	public int getHoldTime() {
		return holdTime;
	}

	public void setUpLeftPressed(boolean flag) {
		upLeftPressed = flag;
	}

	public void setDownRightPressed(boolean flag) {
		downRightPressed = flag;
	}

	public void setDownLeftPressed(boolean flag) {
		downLeftPressed = flag;
	}
}
