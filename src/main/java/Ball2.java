/*
 * Moves and draws the golf ball for several play views, picked by game.playScreen: 201 for the
 * flight arc, 203 for the board path, 208 for putting and the cup close-up, 205 for the landing
 * bounces, and 202 and 204 for a still ball on the board. Each frame calls updateBall, which
 * advances the state machine for the current view and then calls draw, except where a branch
 * returns early. A stroke on 201 computes the board landing point in targetPos and a screen arc in
 * waypoints. On 203 the ball then walks pathPoints, built by buildPath, and each landing calls
 * applyTerrainPower to shorten the next hop. The views share state, waypoints, pathPoints,
 * posX/posY and targetPos, so reset or prepareStroke must run before a new stroke, and needsInit
 * asks the next tick to rebuild the current path.
 */
import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Ball movement and drawing for several views chosen by game.playScreen (201, 203, 205, 208 and
 * others). updateBall advances one animation step per call, then draws.
 */
public class Ball2 {
    /**
     * Canvas that owns the board, power gauge, golfer, background and sound. The ball reads these
     * and also writes some of their fields, such as board.shifted, golfer.state and
     * powerGauge.state.
     */
    private GameCanvas game;
    /**
     * Ball position in board units. It starts at the tee or at board.ballX/ballY, is stepped
     * through pathPoints on 203 and is set directly when a hop or roll ends.
     */
    public int posX;
    public int posY;
    /**
     * Ball position in screen pixels on the 176x208 screen. (88, 177) is the launch anchor that
     * the flight arc, the roll track and headingOffset all measure from.
     */
    public int ballScreenX;
    public int ballScreenY;
    /**
     * Up to 800 points. On 203 it holds the board-space ground path filled by buildPath. On 208
     * phase 0 the same array is reused for the screen-space roll track, so it must be rebuilt
     * before 203 reads it again.
     */
    public short[][] pathPoints = new short[800][2];
    /**
     * Number of valid entries in pathPoints. pathLength - 1 is the last index the 203 walk and
     * backtrackToSafe read.
     */
    public short pathLength = 0;
    /**
     * Scratch table of up to 130 points whose meaning depends on the view: the flight arc on 201,
     * the hop track on 205, keyframes and panel points on 208, or arc offsets for approachModes 3
     * and 5.
     */
    private int[][] waypoints = new int[130][2];
    /**
     * Count of valid waypoints, or on 208 phase 0 the index of the last roll point that plays
     * back.
     */
    private short waypointCount = 0;
    /**
     * Cursor into pathPoints on 203. On 208 it is also reused as a hold counter for keyframes, as
     * the approach kind (0 to 4) during panel setup, and as the number of remaining panel moves.
     */
    int pathIndex;
    /**
     * Cursor into waypoints for the view that is running. draw on 201 and 205 also reads it to
     * choose the sprite and the trail.
     */
    private int waypointIndex;
    /**
     * Board position where the current shot started. It is put back when the ball lands on terrain
     * 0, 9 or any other out-of-play result that sets state 8.
     */
    public int[] savedPos = new int[2];
    /**
     * Board end point of the current flight or hop. It is often replaced outright by the array
     * returned from TrigUtil.offsetByAngle rather than written in place.
     */
    public int[] targetPos = new int[2];
    /**
     * On 201 the screen apex of the flight arc. On 208 the hole's screen position, copied into
     * ballScreenX/Y when the state 9 sequence ends.
     */
    public int[] screenPos = new int[2];
    /**
     * Arc height in pixels chosen at the strike: 30, 90 or 120. Above 30 it makes 203 draw the
     * lifted ball, and 90 or more draws the 201 trail.
     */
    public int elevation = 0;
    private Random random = new Random();
    /**
     * Spin frame 0, 1 or 2. drawBall advances it on every call and it picks one of three sprite
     * rows 7 pixels apart.
     */
    private int animFrame = 0;
    /**
     * State of the ball animation. Values used here: -1 waiting for the strike, 1 flying, 2
     * segment done, 4 to 7 hops or roll, 8 out and restored, 9 near-hole sequence, 10 hazard
     * effect, 11 settling, 12 water, 13 rolled onto terrain 2.
     */
    public int state;
    /**
     * Effect kind passed to golfer.playHazardEffect: 0 after a water result (state 12), 1 after
     * landing on terrain 4.
     */
    int hazardKind;
    /**
     * Slope sign of the last tile sampled while building the 208 roll, -1, 0 or 1. It chooses the
     * curled cup entry, approachMode 3 or 5.
     */
    public int curveDir;
    /**
     * Half the putt power taken at the strike on 208. Subtracting perspectiveScale at the hole
     * gives rollPower.
     */
    private int halfPower;
    /**
     * Putt strength left when the ball reaches the hole. It decides straight or curled entry, the
     * panel step size spd and whether the ball can drop.
     */
    int rollPower;
    /**
     * Sub-phase of state 7 on 208: 0 while the ball rolls on the main screen, 2 once the cup panel
     * takes over.
     */
    public int phase;
    /**
     * Set when the current state must build its path on its next tick. Each branch clears it after
     * building, and draw on 208 shows nothing while it is set.
     */
    public boolean needsInit = false;
    /**
     * Gauge aim offset taken at the first hop on 205. Later hops reuse it to pick their sideShift,
     * and applyTerrainPower refreshes it.
     */
    private int aimOffset = 0;
    /**
     * Sideways pixel drift added up over the 205 hops, so each hop starts where the previous one
     * ended.
     */
    private int driftX = 0;
    /**
     * Shot strength in board units of travel. applyTerrainPower cuts it at each landing, and under
     * 2 the ball settles.
     */
    private int power;
    /**
     * Travel direction in degrees. The strike on 201 keeps it within 0 to 359, and
     * applyTerrainPower adds headingOffset for later hops.
     */
    private int heading;
    /**
     * Ticks spent in state 11; past 20 the state becomes 0. On 205 the ball keeps spinning for the
     * first 12 ticks.
     */
    int idleTicks = 0;
    /**
     * Top-left corner of the 5x3 shadow sprite on 205, kept up to date by the hop states and by
     * draw.
     */
    int shadowX = 0;
    int shadowY = 0;
    /**
     * Trail cut-off heights for elevation 90, one per waypoint index (15 values for its 15
     * waypoints). Trail segments lower than this many pixels above y 177 are not drawn.
     */
    int[] trailLevelsNear = {3, 8, 12, 16, 21, 28, 37, 47, 58, 69, 77, 81, 85, 88, 89};
    /**
     * Same cut-off heights for elevation 120, with 16 values for its 16 waypoints.
     */
    int[] trailLevelsFar = {5, 8, 12, 16, 21, 28, 37, 47, 58, 69, 81, 89, 99, 107, 112, 118};
    /**
     * Screen origin of the cup panel: (30, 115) for the state 9 sequence and (28, 66) after
     * renewHoleEntry.
     */
    private int panelX;
    private int panelY;
    /**
     * Offset of the 36x36 cup sprite inside the panel. The capture tests use 43 and 79, which are
     * cupDx and cupDx + 36.
     */
    private final int cupDx = 43;
    private final int cupDy = 22;
    /**
     * Ball sprite position inside the cup panel, in panel pixels. (176, 208) parks it off the
     * panel, and panelBallY 99 marks the ball as holed in approachMode 7.
     */
    private int panelBallX;
    private int panelBallY;
    /**
     * Toggles between 0 and 1 to switch between two ball sprite columns, which animates the roll
     * in the panel.
     */
    private int rollFrame;
    private int wobbleY;
    /**
     * Panel entry style on 208: 0 straight, 3 and 5 curled arcs, 7 dropping into the cup, -1 once
     * holed.
     */
    private int approachMode;
    /**
     * Panel offset of the curled arc in approachModes 3 and 5. During state 9 it is the panel
     * position of the extra 39x7 sprite.
     */
    private int curveX;
    private int curveY;
    /**
     * True when gauge power is under 100. It draws the ball smaller late in the flight and hides
     * the 201 trail.
     */
    public boolean lowTrajectory = false;
    /**
     * Landings counted since prepareStroke. It gates the thud sound, sets the minimum power in
     * applyTerrainPower and chooses sprite sizes on 203.
     */
    public int bounceCount = 0;
    /**
     * Per-step screen velocity of the putt roll, scaled by 10000, so 10000 means one pixel per
     * step.
     */
    int rollSpeedX;
    int rollSpeedY;
    /**
     * Sprite sheet for every ball, shadow and cup image. Each draw clips to one cell and offsets
     * the sheet so only that cell shows. Only loadImage sets it.
     */
    public Image ballImage = null;
    private final int baseOffset = 53;
    /**
     * Unit moves for one quarter of the loop around the cup rim, filled in during approachMode 0
     * setup.
     */
    int[][] rimSteps = new int[15][2];
    /**
     * Board position at the start of the stroke, set by prepareStroke except on screen 209.
     */
    public int startPosX;
    public int startPosY;
    /**
     * Probe point found by isNearWater; only valid right after it returned true.
     */
    int waterX;
    int waterY;

    /**
     * Only resource id 8 is taken as the ball sheet; other ids are ignored. A decode failure is
     * printed and ballImage keeps its previous value.
     */
    public void loadImage(byte[] data, int id) {
        try {
            if (id == 8) {
                ballImage = Image.createImage(data, 0, data.length);
            }
        } catch (Exception ex) {
            System.out.println("load img err (ball): " + ex);
        }
    }

    Ball2(GameCanvas game) {
        // reset reads game.board, so the canvas must already hold its board when the ball is
        // built.
        this.game = game;
        reset();
    }

    /**
     * Puts the ball on the tee, with its screen anchor at (88, 177) on the 176x208 screen. State
     * -1 waits for game.golfer.ballStruck.
     */
    public void reset() {
        posX = game.board.teeX;
        posY = game.board.teeY;
        // Launch anchor: horizontal centre 88 and 31 pixels above the bottom edge, y 177.
        ballScreenX = 176 / 2;
        ballScreenY = 208 - 31;
        pathIndex = 0;
        waypointIndex = 0;
        state = -1;
    }

    /**
     * Runs one tick of the view picked by game.playScreen and then draws. Several 208 and 203
     * branches return early, and those ticks skip draw(g). Screen 202 and views not listed only
     * draw. State, the cursors and needsInit carry over between calls, so the order of ticks is
     * what moves the animation along.
     */
    public void updateBall(Graphics g) {
        if (game.playScreen == 201) {
            if (state == 1) {
                // Each tick shows the next arc point; the arc was built by setWaypoints at the
                // strike.
                ballScreenX = waypoints[waypointIndex][0];
                ballScreenY = waypoints[waypointIndex][1];
                // waypointCount - 1 is the last arc point. State 2 leaves the ball resting there
                // for the next view.
                if (waypointIndex >= waypointCount - 1) {
                    state = 2;
                } else {
                    waypointIndex++;
                    // On arcs higher than 30, board.shifted is raised from the fifth waypoint on.
                    if (elevation > 30 && waypointIndex > 3) {
                        game.board.shifted = true;
                    }
                }
            } else if (state == -1 && game.golfer.ballStruck) {
                // The strike, detected once from golfer.ballStruck while waiting in state -1,
                // computes everything the flight and the following board walk need.
                state = 1;
                power = game.powerGauge.computeShotPower();
                heading = game.board.heading;
                // The gauge aim offset is added in degrees and wrapped once into 0 to 359.
                // Example: heading 355 with offset 10 gives 365, then 5.
                heading += game.powerGauge.getAimOffset();
                if (heading >= 360) {
                    heading -= 360;
                }

                if (heading < 0) {
                    heading += 360;
                }

                // In gauge zone 2 or above a mistimed stroke loses a random 1 to 5 power. The
                // non-short-circuit & still tests both sides; neither has side effects.
                if (game.powerGauge.zone >= 2 & power > 0) {
                    power -= Math.abs(random.nextInt()) % 5 + 1;
                }

                // Scales power to eight ninths, for example 180 becomes 160.
                power = power * 8 / 9;
                // The start of the shot is remembered so an out-of-play landing can put the ball
                // back here.
                savedPos[0] = posX;
                savedPos[1] = posY;
                // Landing point is power board units from the ball along heading, before wind and
                // scatter are applied.
                targetPos = TrigUtil.offsetByAngle(posX, posY, heading, power);
                int windAngle = game.background.getWindAngle();
                int windSpeed = game.background.getWindSpeed();
                // Wind drift only for a positive wind angle, power over 60 and the player's own shot.
                // The +5000 / 10000 rounds the 10000-scaled TrigUtil products to whole board
                // units.
                if (windAngle > 0 && power > 60 && !Menu.computerPlaying) {
                    // Headings on a multiple of 45, or equal to the wind angle, get the simpler
                    // push straight along the wind angle.
                    if (heading % 45 != 0 && heading != windAngle) {
                        targetPos[0] += (TrigUtil.cos(90 - heading) + 5000) / 10000 * (TrigUtil.sin(heading - windAngle) * windSpeed + 5000) / 10000;
                        targetPos[1] -= (TrigUtil.sin(90 - heading) + 5000) / 10000 * (TrigUtil.cos(heading - windAngle) * windSpeed + 5000) / 10000;
                    } else {
                        targetPos[0] += (TrigUtil.sin(windAngle) * windSpeed + 5000) / 10000;
                        targetPos[1] -= (TrigUtil.cos(windAngle) * windSpeed + 5000) / 10000;
                    }
                }

                if (game.powerGauge.zone >= 2 & power > 0) {
                    // Mistimed strokes also scatter the landing point by -1, 0 or 1 in x and 0 or
                    // 1 in y.
                    targetPos[0] += random.nextInt() % 2;
                    targetPos[1] += Math.abs(random.nextInt()) % 2;
                }

                if (game.dropHintShown) {
                    // With the drop hint shown, the landing is forced to the board aim point and
                    // replaces the power, wind and scatter results.
                    targetPos[0] = game.board.aimX;
                    targetPos[1] = game.board.aimY;
                }

                // Arc apex x follows the aim offset, so the screen arc bends the same way as the
                // heading change.
                screenPos[0] = ballScreenX + game.powerGauge.getAimOffset();
                // Gauge power is read again here, so the arc height uses the raw gauge value
                // rather than the reduced power.
                int shotPower = game.powerGauge.computeShotPower();
                lowTrajectory = false;
                // Over 180 gives the 120-pixel arc, under 30 the 30-pixel arc, and anything else
                // 90. Under 100 also marks the flight as low. Example: 150 gives 90 with a normal
                // trajectory.
                if (shotPower > 180) {
                    screenPos[1] = ballScreenY - 120;
                    elevation = 120;
                } else if (shotPower < 30) {
                    screenPos[1] = ballScreenY - 30;
                    elevation = 30;
                    lowTrajectory = true;
                } else {
                    screenPos[1] = ballScreenY - 90;
                    elevation = 90;
                    if (shotPower < 100) {
                        lowTrajectory = true;
                    }
                }

                if (isNearWater(targetPos[0], targetPos[1])) {
                    // A landing within one probe of water is moved onto the water, so the board
                    // walk ends on terrain 7 and the water result follows.
                    targetPos[0] = waterX;
                    targetPos[1] = waterY;
                }

                // Builds the board walk that screen 203 plays after the flight.
                buildPath(posX, posY, targetPos[0], targetPos[1]);
                if (elevation != 0) {
                    // Screen arc from the anchor up to the apex, with the shape set by elevation.
                    setWaypoints(ballScreenX, ballScreenY, screenPos[0], screenPos[1], elevation);
                } else {
                    waypointCount = 1;
                    waypoints[0][0] = ballScreenX;
                    waypoints[0][1] = ballScreenY;
                }

                // Both cursors restart so the flight and the board walk begin at their first
                // points.
                pathIndex = 0;
                waypointIndex = 0;
            }
        } else if (game.playScreen == 203) {
            // Board view: each tick places the ball at the current path point and steps forward.
            posX = pathPoints[pathIndex][0];
            posY = pathPoints[pathIndex][1];
            int surface = game.board.terrainAt(posX, posY);
            // Terrain 0 is out of play: the ball returns to the shot start with state 8.
            if (surface == 0) {
                state = 8;
                posX = savedPos[0];
                posY = savedPos[1];
            } else {
                // Longer paths take bigger steps so every walk takes a similar number of ticks.
                // Example: pathLength 200 uses 8 per tick, about 25 ticks; 30 or fewer points use
                // 2.
                int stepSize = 2;
                if (pathLength > 360) {
                    stepSize = 12;
                } else if (pathLength > 300) {
                    stepSize = 11;
                } else if (pathLength > 250) {
                    stepSize = 10;
                } else if (pathLength > 230) {
                    stepSize = 9;
                } else if (pathLength > 190) {
                    stepSize = 8;
                } else if (pathLength > 150) {
                    stepSize = 7;
                } else if (pathLength > 90) {
                    stepSize = 6;
                } else if (pathLength > 30) {
                    stepSize = 4;
                }

                // The final step is clamped to the last point, and terrain is read again there so
                // the landing test uses the true end of the path.
                if (pathIndex + stepSize < pathLength - 1) {
                    pathIndex += stepSize;
                } else {
                    pathIndex = pathLength - 1;
                    posX = pathPoints[pathIndex][0];
                    posY = pathPoints[pathIndex][1];
                    surface = game.board.terrainAt(posX, posY);
                }

                // At the end of the path, terrains 4, 7 and 2 hand over to state 4 with setup
                // pending. Any other surface bounces here on the board.
                if (pathIndex >= pathLength - 1) {
                    if (surface != 4 && surface != 7 && surface != 2) {
                        // The thud plays only on the first two landings, while bounceCount is 0 or
                        // 1.
                        if (bounceCount <= 1) {
                            game.playSound(1, 1);
                        }

                        if (game.dropHintShown) {
                            // With the drop hint shown the ball settles at once. The return skips
                            // drawing for this tick.
                            idleTicks = 0;
                            state = 11;
                            ++bounceCount;
                            return;
                        }

                        // On 203 applyTerrainPower reduces power and sets targetPos but leaves
                        // posX/posY, so the next path runs from the landing point.
                        applyTerrainPower();
                        // Too weak to bounce again: the ball settles at the computed target and
                        // the walk stops.
                        if (power < 2) {
                            state = 11;
                            ++bounceCount;
                            posX = targetPos[0];
                            posY = targetPos[1];
                        } else {
                            if (isNearWater(targetPos[0], targetPos[1])) {
                                targetPos[0] = waterX;
                                targetPos[1] = waterY;
                            }

                            // Otherwise a new path is built toward the bounce target and walked
                            // from its first point.
                            buildPath(posX, posY, targetPos[0], targetPos[1]);
                            ++bounceCount;
                            pathIndex = 0;
                        }
                    } else {
                        state = 4;
                        needsInit = true;
                    }
                }
            }
        } else if (game.playScreen != 202) {
            // Putting view: state 9 scripted sequence near the hole, state 7 roll and cup panel,
            // or the strike setup.
            if (game.playScreen == 208) {
                // State 9 plays 22 scripted keyframes. Each value is turned into panelBallY and curveY
                // as 72 minus the value, 72 being the panel height.
                if (state == 9) {
                    // Loads the keyframes once, then plays them on later ticks.
                    if (needsInit) {
                        needsInit = false;
                        waypointCount = 22;
                        waypoints[0][0] = 18;
                        waypoints[0][1] = 3;
                        waypoints[1][0] = 18;
                        waypoints[1][1] = 3;
                        waypoints[2][0] = 18;
                        waypoints[2][1] = 2;
                        waypoints[3][0] = 18;
                        waypoints[3][1] = 2;
                        waypoints[4][0] = 18;
                        waypoints[4][1] = 1;
                        waypoints[5][0] = 18;
                        waypoints[5][1] = 2;
                        waypoints[6][0] = 18;
                        waypoints[6][1] = 3;
                        waypoints[7][0] = 21;
                        waypoints[7][1] = 6;
                        waypoints[8][0] = 25;
                        waypoints[8][1] = 9;
                        waypoints[9][0] = 30;
                        waypoints[9][1] = 9;
                        waypoints[10][0] = 35;
                        waypoints[10][1] = 10;
                        waypoints[11][0] = 38;
                        waypoints[11][1] = 10;
                        waypoints[12][0] = 41;
                        waypoints[12][1] = 10;
                        waypoints[13][0] = 43;
                        waypoints[13][1] = 8;
                        waypoints[14][0] = 45;
                        waypoints[14][1] = 7;
                        waypoints[15][0] = 42;
                        waypoints[15][1] = 7;
                        waypoints[16][0] = 40;
                        waypoints[16][1] = 6;
                        waypoints[17][0] = 37;
                        waypoints[17][1] = 6;
                        waypoints[18][0] = 34;
                        waypoints[18][1] = 5;
                        waypoints[19][0] = 99;
                        waypoints[19][1] = 5;
                        waypoints[20][0] = 99;
                        waypoints[20][1] = 5;
                        waypoints[21][0] = 99;
                        waypoints[21][1] = 5;
                        waypointIndex = 0;
                        pathIndex = 0;
                        // x positions stay fixed through the sequence; only the y values come from
                        // the keyframes.
                        panelBallX = 52;
                        curveX = 40;
                    } else if (pathIndex == 0) {
                        // pathIndex works as a hold counter here. At zero the next keyframe is
                        // applied, with longer holds after keyframes 0 (15 ticks), 4 (5 ticks plus
                        // sound), 14 (1 tick) and 21 (65 ticks plus sound). Other keyframes
                        // advance one per tick.
                        if (waypointIndex == 0) {
                            pathIndex = 15;
                        } else if (waypointIndex == 4) {
                            pathIndex = 5;
                            game.playSound(4, 1);
                            game.handlePointer(9, 1);
                        } else if (waypointIndex == 14) {
                            pathIndex = 1;
                        } else if (waypointIndex == 21) {
                            game.playSound(3, 1);
                            game.handlePointer(9, 1);
                            pathIndex = 65;
                        } else if (waypointIndex > 21) {
                            // After the last hold the ball is put at the hole's screen and board
                            // positions, which were stored when state 9 began. The return skips
                            // drawing for this tick.
                            ballScreenX = screenPos[0];
                            ballScreenY = screenPos[1];
                            state = 2;
                            posX = targetPos[0];
                            posY = targetPos[1];
                            return;
                        }

                        // Example: keyframe 7 holds (21, 6), so panelBallY becomes 51 and curveY
                        // 66.
                        panelBallY = 72 - waypoints[waypointIndex][0];
                        curveY = 72 - waypoints[waypointIndex][1];
                        ++waypointIndex;
                    } else if (pathIndex > 0) {
                        // Counts the hold down one per tick.
                        --pathIndex;
                    }
                } else if (state == 7) {
                    // Phase 0 builds the on-screen roll once, then plays one point per tick until
                    // the ball either comes near the hole or runs out.
                    if (phase == 0) {
                        if (needsInit) {
                            // Upper limit on roll points, from the shared range table. A value of
                            // 0 or less builds nothing.
                            int steps = Ball.rangeForPower(power) - 31;
                            needsInit = false;
                            // Direction from the launch anchor toward the aim point on screen.
                            int ang = TrigUtil.angleBetween(176 / 2, 208 - 31, game.board.aimY + game.board.screenHoleX, game.board.aimX + game.board.screenHoleY);
                            // rollSpeedY comes from rollSpeedX divided by TrigUtil.tan(ang).
                            // Angles 0 and 90 are set directly, so tan(0) is never used as a
                            // divisor.
                            rollSpeedX = TrigUtil.sin(ang);
                            if (ang == 0) {
                                rollSpeedY = 10000;
                            } else if (ang == 90) {
                                rollSpeedY = 0;
                            } else {
                                rollSpeedY = rollSpeedX * 10000 / TrigUtil.tan(ang);
                            }

                            // The speed along y is raised by putt power: 2.5x over 40, 2x over 30,
                            // otherwise 1.5x. Example: 10000 at power 35 becomes 20000, two pixels
                            // per step.
                            if (power > 40) {
                                rollSpeedY = rollSpeedY * 5 / 2;
                            } else if (power > 30) {
                                rollSpeedY *= 2;
                            } else {
                                rollSpeedY = rollSpeedY * 3 / 2;
                            }

                            waypointCount = 0;
                            waypointIndex = 0;
                            // fixed-point coordinates scaled by 10000
                            long x10000 = ballScreenX * 10000;
                            // Fractions of a pixel build up across steps instead of being lost to
                            // rounding each step.
                            long y10000 = ballScreenY * 10000;
                            int xOff10000 = 0;
                            int yOff10000 = 0;

                            try {
                                // Each step slows the roll by 110, 90, 80 or 70 (in 1/10000 px),
                                // depending on the screen y band the slot holds, with the biggest
                                // loss in the lowest band. The speed never goes below 0.
                                while (waypointCount < steps) {
                                    ++waypointCount;
                                    if (rollSpeedY > 0) {
                                        if (pathPoints[waypointIndex][1] > 170) {
                                            rollSpeedY -= 110;
                                        } else if (pathPoints[waypointIndex][1] > 120) {
                                            rollSpeedY -= 90;
                                        } else if (pathPoints[waypointIndex][1] > 70) {
                                            rollSpeedY -= 80;
                                        } else {
                                            rollSpeedY -= 70;
                                        }

                                        // Side drift from slopes is cleared once the roll is slow
                                        // or near the top band, so a nearly stopped ball does not
                                        // slide sideways.
                                        if (rollSpeedY < 1000 || pathPoints[waypointIndex][1] < 53) {
                                            xOff10000 = 0;
                                        }

                                        if (rollSpeedY < 0) {
                                            rollSpeedY = 0;
                                        }
                                    }

                                    // Each unit of slope drift adds 100/10000 px per step to x.
                                    // Example: after three downhill tiles x moves 0.03 px more per
                                    // step.
                                    x10000 += rollSpeedX + xOff10000 * 10000 / 100;
                                    y10000 -= rollSpeedY + yOff10000 * 10000 / 16;
                                    // Converts back to whole pixels and keeps x within 0 to 176,
                                    // the screen width.
                                    pathPoints[waypointIndex][0] = (short) ((int) x10000 / 10000);
                                    pathPoints[waypointIndex][1] = (short) ((int) y10000 / 10000);
                                    if (pathPoints[waypointIndex][0] < 0) {
                                        pathPoints[waypointIndex][0] = 0;
                                    } else if (pathPoints[waypointIndex][0] > 176) {
                                        pathPoints[waypointIndex][0] = 176;
                                    }

                                    // Above y 53 the roll ends early by forcing the counter to its
                                    // limit.
                                    if (pathPoints[waypointIndex][1] < 53) {
                                        waypointCount = (short) steps;
                                    }

                                    // Slope is the height difference between the tile under the
                                    // point and its right neighbour, with 16 tiles per row. If the
                                    // lookup is out of range the error is printed and the slope
                                    // counts as flat.
                                    int tileIndex = game.board.tileIndexAt(pathPoints[waypointIndex][0], pathPoints[waypointIndex][1]);
                                    int tileCol = tileIndex % 16;
                                    int tileRow = tileIndex / 16;
                                    int diff = 0;

                                    try {
                                        diff = game.board.tileHeights[tileRow][tileCol] - game.board.tileHeights[tileRow][tileCol + 1];
                                    } catch (Exception ex) {
                                        System.out.println("Ball :: diff " + ex + ", top = " + tileRow + ", left = " + tileCol);
                                        System.out.println("x = " + pathPoints[waypointIndex][0] + ", y = " + pathPoints[waypointIndex][1] + ", posLU = " + tileIndex);
                                    }

                                    // The slope adds one drift unit per step toward the lower side
                                    // and records curveDir for the cup entry.
                                    if (diff < 0) {
                                        curveDir = -1;
                                        --xOff10000;
                                    } else if (diff > 0) {
                                        curveDir = 1;
                                        ++xOff10000;
                                    } else {
                                        curveDir = 0;
                                    }

                                    ++waypointIndex;
                                }
                            } catch (Exception ex) {
                                // Any failure while building, such as running past the array, ends
                                // the build and keeps the points already made.
                                System.out.println("Ball :: while(yOff10000 > 0) = " + ex);
                            }

                            // Playback pre-increments before reading, so it shows indices 1 to
                            // waypointCount. Example: 30 steps built give waypointCount 29.
                            waypointCount = (short) (waypointIndex - 1);
                            waypointIndex = 0;
                        } else {
                            // When the screen roll runs out, the ball continues on the board along
                            // heading plus headingOffset, for perspectiveScale(screen y) + 6 units
                            // from where it was.
                            if (waypointIndex >= waypointCount) {
                                waypointIndex = 0;
                                state = 2;
                                heading = game.board.heading + headingOffset(ballScreenY, ballScreenX - 88);
                                targetPos = TrigUtil.offsetByAngle(posX, posY, heading, perspectiveScale(ballScreenY) + 6);
                                savedPos[0] = posX;
                                savedPos[1] = posY;
                                // A roll that would stop exactly on the hole position is moved two
                                // units off it.
                                if (targetPos[0] == game.board.holeX && targetPos[1] == game.board.holeY) {
                                    targetPos[0] += 2;
                                    targetPos[1] += 2;
                                    System.out.println("i2DPosX = " + targetPos[0] + ", i2DPosY = " + targetPos[1]);
                                    System.out.println("iPosHoleX = " + game.board.holeX + ", iPosHoleY = " + game.board.holeY);
                                }

                                posX = targetPos[0];
                                posY = targetPos[1];
                                return;
                            }

                            // One roll point per tick.
                            ++waypointIndex;
                            ballScreenX = pathPoints[waypointIndex][0];
                            ballScreenY = pathPoints[waypointIndex][1];
                            // Capture window: within 10 px across and 5 px down of the hole, after
                            // shifting for the sprite anchor. Example: ballScreenX 84 against
                            // screenHoleX 90 gives |84 + 4 - 90| = 2.
                            if (Math.abs(ballScreenX + 4 - game.board.screenHoleX) < 10 && Math.abs(ballScreenY - 5 - game.board.screenHoleY) < 5) {
                                // Putt strength left at the hole is half the power minus the
                                // distance scale at that height. Example: power 20 at y 120 gives
                                // 10 - 4 = 6.
                                rollPower = halfPower - perspectiveScale(ballScreenY);
                                // renewHoleEntry sets approachMode to 0, so the side selection below
                                // must come after this call or it would be lost.
                                renewHoleEntry();
                                // A ball off the centre line by a pixel or more curls in from the
                                // side its last slope pointed to.
                                if (Math.abs(ballScreenX - 88) >= 1) {
                                    if (curveDir < 0) {
                                        approachMode = 3;
                                    } else if (curveDir > 0) {
                                        approachMode = 5;
                                    } else {
                                        approachMode = 0;
                                    }
                                } else {
                                    approachMode = 0;
                                }

                                // A ball arriving with rollPower over 2 always comes in straight.
                                if (rollPower > 2) {
                                    approachMode = 0;
                                }

                                curveY = 0;
                                curveX = 0;
                            }
                        }
                    } else if (phase == 2) {
                        // Straight entry: setup builds the panel track on the first tick, and
                        // later ticks play it.
                        if (approachMode == 0) {
                            if (needsInit) {
                                needsInit = false;
                                // Picks the entry kind, kept in pathIndex: 2 for a soft, nearly
                                // centred ball, 3 from the left, 4 from the right, and 0 or 1 at
                                // random for an exactly centred ball with more strength.
                                if (rollPower <= 2 && Math.abs(ballScreenX - 88) <= 2) {
                                    // A negative rollPower starts the ball low in the panel (y 45
                                    // to 49); 0 to 2 starts it at 26.
                                    if (rollPower <= -1) {
                                        pathIndex = 2;
                                        panelBallX = 52;
                                        panelBallY = 45 + Math.abs(random.nextInt()) % 5;
                                    } else {
                                        pathIndex = 2;
                                        panelBallX = 52;
                                        panelBallY = 26;
                                    }
                                } else if (ballScreenX < 88) {
                                    pathIndex = 3;
                                    // Side entries start above the panel at y -20, shifted by the
                                    // ball's distance from centre. Example: ballScreenX 80 gives
                                    // panelBallX 22.
                                    panelBallX = 30 + (ballScreenX - 88);
                                    panelBallY = -20;
                                } else if (ballScreenX > 88) {
                                    pathIndex = 4;
                                    panelBallX = 80 + (ballScreenX - 88);
                                    panelBallY = -20;
                                } else {
                                    pathIndex = Math.abs(random.nextInt()) % 2;
                                    if (pathIndex == 0) {
                                        panelBallX = 51;
                                        panelBallY = 32;
                                    } else if (pathIndex == 1) {
                                        panelBallX = 60;
                                        panelBallY = 32;
                                    }
                                }

                                if (rollPower < 0) {
                                    rollPower = 0;
                                }

                                // Panel speed is rollPower / 2 + 1, capped at 8. Example:
                                // rollPower 6 gives 4; 0 gives 1.
                                int spd = rollPower / 2 + 1;
                                if (spd > 8) {
                                    spd = 8;
                                }

                                rimSteps[0][0] = 0;
                                rimSteps[0][1] = 0;
                                rimSteps[1][0] = -1;
                                rimSteps[1][1] = 0;
                                rimSteps[2][0] = -1;
                                rimSteps[2][1] = 0;
                                rimSteps[3][0] = -1;
                                rimSteps[3][1] = 0;
                                rimSteps[4][0] = -1;
                                rimSteps[4][1] = 0;
                                rimSteps[5][0] = -1;
                                rimSteps[5][1] = 0;
                                rimSteps[6][0] = -1;
                                rimSteps[6][1] = -1;
                                rimSteps[7][0] = -1;
                                rimSteps[7][1] = 0;
                                rimSteps[8][0] = -1;
                                rimSteps[8][1] = 0;
                                rimSteps[9][0] = -1;
                                rimSteps[9][1] = -1;
                                rimSteps[10][0] = -1;
                                rimSteps[10][1] = 0;
                                rimSteps[11][0] = -1;
                                rimSteps[11][1] = -1;
                                rimSteps[12][0] = -1;
                                rimSteps[12][1] = -1;
                                rimSteps[13][0] = -1;
                                rimSteps[13][1] = -1;
                                rimSteps[14][0] = 0;
                                rimSteps[14][1] = -1;
                                // The approach starts 40 px below panelBallY, or 80 + rollPower below
                                // for kinds 3 and 4, and climbs spd px per waypoint until it
                                // reaches panelBallY. Example: 40 px at spd 5 gives 8 points.
                                waypointCount = 99;
                                // The climb stops once y reaches or passes panelBallY, so the last
                                // point can overshoot by up to spd - 1.
                                waypoints[0][0] = panelBallX;
                                waypoints[0][1] = panelBallY + 40;
                                if (pathIndex >= 3) {
                                    System.out.println("iRollPowerLeft = " + rollPower);
                                    waypoints[0][1] = panelBallY + 80 + rollPower;
                                }

                                waypointIndex = 0;

                                try {
                                    while (waypoints[waypointIndex][1] > panelBallY) {
                                        ++waypointIndex;
                                        waypoints[waypointIndex][0] = waypoints[waypointIndex - 1][0];
                                        waypoints[waypointIndex][1] = waypoints[waypointIndex - 1][1] - spd;
                                    }
                                } catch (Exception ex) {
                                    System.out.println("Ball :: NEAR_STRAIGHTTOHOLE = " + ex);
                                    System.out.println("pTrack3D = " + waypointIndex);
                                    System.out.println("spd = " + spd + ", iRollPowerLeft = " + rollPower);
                                }

                                // Kinds 0 and 1 loop around the rim 30 to 32 rounds; kind 1 starts
                                // 3 to 5 steps into the table and runs mirrored.
                                if (pathIndex < 2) {
                                    int rounds = Math.abs(random.nextInt()) % 3 + 30;
                                    int firstRound = 0;
                                    if (pathIndex == 1) {
                                        firstRound = 3 + Math.abs(random.nextInt()) % 3;
                                    }

                                    // circle around the cup rim using the quarter-turn offset table
                                    for (int round = firstRound; round < rounds; round++) {
                                        // rimSteps holds one quarter of the loop. Rounds 15 to
                                        // 27 replay it backwards with x negated, and 28 to 41
                                        // replay it with both negated. rounds never exceeds 32, so
                                        // the last branch is not reached.
                                        int stepX;
                                        int stepY;
                                        if (round < 15) {
                                            stepX = rimSteps[round][0];
                                            stepY = rimSteps[round][1];
                                        } else if (round < 28) {
                                            stepX = -rimSteps[28 - round][0];
                                            stepY = rimSteps[28 - round][1];
                                        } else if (round < 42) {
                                            stepX = -rimSteps[round - 28][0];
                                            stepY = -rimSteps[round - 28][1];
                                        } else {
                                            stepX = -rimSteps[56 - round][0];
                                            stepY = -rimSteps[56 - round][1];
                                        }

                                        if (pathIndex == 1) {
                                            stepX = -stepX;
                                        }

                                        // spd rounds are merged into one waypoint, so a faster
                                        // ball takes bigger steps. Example: spd 3 starts new
                                        // points at rounds 0, 3, 6 and adds the other rounds into
                                        // the current one.
                                        if (round % spd == 0) {
                                            ++waypointIndex;
                                            waypoints[waypointIndex][0] = waypoints[waypointIndex - 1][0] + stepX;
                                            waypoints[waypointIndex][1] = waypoints[waypointIndex - 1][1] + stepY;
                                        } else {
                                            waypoints[waypointIndex][0] = waypoints[waypointIndex][0] + stepX;
                                            waypoints[waypointIndex][1] = waypoints[waypointIndex][1] + stepY;
                                        }
                                    }

                                    if (pathIndex == 1) {
                                        // The exit then runs the mirrored way for kind 1.
                                        spd = -spd;
                                    }

                                    // Exit track: 5 points that drift spd / 4 and climb rollPower
                                    // / 6 + 1, then 4 points of spd / 2 and 1 up. Example: spd 4
                                    // and rollPower 6 give steps of +1 x and -2 y at first.
                                    for (int turns = 0; turns < 5; turns++) {
                                        ++waypointIndex;
                                        waypoints[waypointIndex][0] = waypoints[waypointIndex - 1][0] + spd / 4;
                                        waypoints[waypointIndex][1] = waypoints[waypointIndex - 1][1] - rollPower / 6 - 1;
                                    }

                                    for (int turns = 0; turns < 4; turns++) {
                                        ++waypointIndex;
                                        waypoints[waypointIndex][0] = waypoints[waypointIndex - 1][0] + spd / 2;
                                        waypoints[waypointIndex][1] = waypoints[waypointIndex - 1][1] - 1;
                                    }

                                    // Three more points that alternate between a half-speed
                                    // sideways step and none, each climbing one pixel.
                                    for (int turns = 0; turns < 3; turns++) {
                                        ++waypointIndex;
                                        waypoints[waypointIndex][0] = waypoints[waypointIndex - 1][0] + (turns % 2 == 0 ? spd / 2 : 0);
                                        waypoints[waypointIndex][1] = waypoints[waypointIndex - 1][1] - 1;
                                    }

                                    // Four repeated points hold the ball still for four ticks
                                    // before the last one-pixel move back.
                                    for (int turns = 0; turns < 4; turns++) {
                                        ++waypointIndex;
                                        waypoints[waypointIndex][0] = waypoints[waypointIndex - 1][0];
                                        waypoints[waypointIndex][1] = waypoints[waypointIndex - 1][1];
                                    }

                                    ++waypointIndex;
                                    waypoints[waypointIndex][0] = waypoints[waypointIndex - 1][0] - (spd > 0 ? 1 : -1);
                                    waypoints[waypointIndex][1] = waypoints[waypointIndex - 1][1];
                                }

                                // pathIndex now holds the number of moves left; playback counts it
                                // down while waypointIndex counts up from 0.
                                pathIndex = waypointIndex;
                                waypointIndex = 0;
                                panelBallX = waypoints[waypointIndex][0];
                                panelBallY = waypoints[waypointIndex][1];
                            } else {
                                // When the track ends without a drop, the ball stops a short
                                // distance past the hole along the board heading: rollPower itself
                                // over 8, otherwise 5, 4, 3 or 2. Example: rollPower 10 gives 10
                                // units. The return skips drawing.
                                if (pathIndex <= 0) {
                                    waypointIndex = 0;
                                    pathIndex = 0;
                                    state = 2;
                                    int rollDistance;
                                    if (rollPower > 8) {
                                        rollDistance = rollPower;
                                    } else if (rollPower > 6) {
                                        rollDistance = 5;
                                    } else if (rollPower > 4) {
                                        rollDistance = 4;
                                    } else if (rollPower > 2) {
                                        rollDistance = 3;
                                    } else {
                                        rollDistance = 2;
                                    }

                                    targetPos = TrigUtil.offsetByAngle(game.board.holeX, game.board.holeY, game.board.heading, rollDistance);
                                    posX = targetPos[0];
                                    posY = targetPos[1];
                                    return;
                                }

                                --pathIndex;
                                ++waypointIndex;
                                // Switches sprite column each tick so the ball looks like it
                                // rolls.
                                rollFrame = (rollFrame + 1) % 2;
                                wobbleY = (wobbleY + 1) % 2;
                                panelBallX = waypoints[waypointIndex][0];
                                panelBallY = waypoints[waypointIndex][1];
                                // Drops in when the ball sprite is over the cup opening (x between
                                // cupDx and cupDx + 36) and rollPower is under 3.
                                if (panelBallX + 5 > 43 && panelBallX + 12 <= 79 && panelBallY + 16 >= 31 && panelBallY + 16 <= 45 && rollPower < 3) {
                                    approachMode = 7;
                                }
                            }
                        } else if (approachMode == 5) {
                            // Curled entry from one side: setup loads a 48-point arc (indices 0 to
                            // 47) and fits it to the panel, and later ticks play it in reverse.
                            if (needsInit) {
                                needsInit = false;
                                waypointCount = 71;
                                waypoints[47][0] = -2;
                                waypoints[47][1] = 32;
                                waypoints[46][0] = -3;
                                waypoints[46][1] = 31;
                                waypoints[45][0] = -3;
                                waypoints[45][1] = 30;
                                waypoints[44][0] = -4;
                                waypoints[44][1] = 29;
                                waypoints[43][0] = -4;
                                waypoints[43][1] = 28;
                                waypoints[42][0] = -5;
                                waypoints[42][1] = 27;
                                waypoints[41][0] = -5;
                                waypoints[41][1] = 26;
                                waypoints[40][0] = -6;
                                waypoints[40][1] = 25;
                                waypoints[39][0] = -6;
                                waypoints[39][1] = 24;
                                waypoints[38][0] = -7;
                                waypoints[38][1] = 23;
                                waypoints[37][0] = -7;
                                waypoints[37][1] = 22;
                                waypoints[36][0] = -8;
                                waypoints[36][1] = 21;
                                waypoints[35][0] = -8;
                                waypoints[35][1] = 20;
                                waypoints[34][0] = -8;
                                waypoints[34][1] = 19;
                                waypoints[33][0] = -9;
                                waypoints[33][1] = 18;
                                waypoints[32][0] = -9;
                                waypoints[32][1] = 17;
                                waypoints[31][0] = -9;
                                waypoints[31][1] = 16;
                                waypoints[30][0] = -9;
                                waypoints[30][1] = 15;
                                waypoints[29][0] = -9;
                                waypoints[29][1] = 14;
                                waypoints[28][0] = -10;
                                waypoints[28][1] = 13;
                                waypoints[27][0] = -10;
                                waypoints[27][1] = 12;
                                waypoints[26][0] = -10;
                                waypoints[26][1] = 11;
                                waypoints[25][0] = -10;
                                waypoints[25][1] = 10;
                                waypoints[24][0] = -10;
                                waypoints[24][1] = 9;
                                waypoints[23][0] = -10;
                                waypoints[23][1] = 8;
                                waypoints[22][0] = -10;
                                waypoints[22][1] = 7;
                                waypoints[21][0] = -10;
                                waypoints[21][1] = 6;
                                waypoints[20][0] = -10;
                                waypoints[20][1] = 5;
                                waypoints[19][0] = -10;
                                waypoints[19][1] = 4;
                                waypoints[18][0] = -10;
                                waypoints[18][1] = 3;
                                waypoints[17][0] = -10;
                                waypoints[17][1] = 2;
                                waypoints[16][0] = -10;
                                waypoints[16][1] = 1;
                                waypoints[15][0] = -9;
                                waypoints[15][1] = 0;
                                waypoints[14][0] = -9;
                                waypoints[14][1] = -1;
                                waypoints[13][0] = -9;
                                waypoints[13][1] = -2;
                                waypoints[12][0] = -9;
                                waypoints[12][1] = -3;
                                waypoints[11][0] = -9;
                                waypoints[11][1] = -4;
                                waypoints[10][0] = -9;
                                waypoints[10][1] = -5;
                                waypoints[9][0] = -9;
                                waypoints[9][1] = -6;
                                waypoints[8][0] = -8;
                                waypoints[8][1] = -7;
                                waypoints[7][0] = -8;
                                waypoints[7][1] = -8;
                                waypoints[6][0] = -8;
                                waypoints[6][1] = -9;
                                waypoints[5][0] = -8;
                                waypoints[5][1] = -10;
                                waypoints[4][0] = -7;
                                waypoints[4][1] = -11;
                                waypoints[3][0] = -7;
                                waypoints[3][1] = -12;
                                waypoints[2][0] = -7;
                                waypoints[2][1] = -13;
                                waypoints[1][0] = -6;
                                waypoints[1][1] = -14;
                                waypoints[0][0] = -6;
                                waypoints[0][1] = -15;
                                // The arc's panel offset depends on where the ball reached the
                                // hole, plus random -9 to 9. Example: ballScreenX 100 gives curveX
                                // 11 to 29.
                                if (ballScreenX > 95) {
                                    curveX = 20 + random.nextInt() % 10;
                                } else if (ballScreenX > 88) {
                                    curveX = 10 + random.nextInt() % 10;
                                } else if (ballScreenX < 80) {
                                    curveX = -20 + random.nextInt() % 10;
                                } else {
                                    curveX = -10 + random.nextInt() % 10;
                                }

                                // Vertical offset is random, -9 to 9.
                                curveY = 0 + random.nextInt() % 10;
                                waypointIndex = 47;
                                // Starting from the last arc point, steps back while the sprite
                                // would pass the panel's right edge (120) or bottom (72). Once
                                // inside, it adds points one pixel lower until the sprite touches
                                // an edge. The loop stops at index 0 or 70.
                                while (waypointIndex > 0 && waypointIndex < 70) {
                                    if (curveX + 50 + waypoints[waypointIndex][0] + 6 > 120 || curveY + 25 + waypoints[waypointIndex][1] + 15 > 72) {
                                        --waypointIndex;
                                        continue;
                                    }

                                    if (curveX + 50 + waypoints[waypointIndex][0] + 6 >= 120 || curveY + 25 + waypoints[waypointIndex][1] + 15 >= 72) {
                                        break;
                                    }

                                    ++waypointIndex;
                                    waypoints[waypointIndex][0] = waypoints[waypointIndex - 1][0];
                                    waypoints[waypointIndex][1] = waypoints[waypointIndex - 1][1] + 1;
                                }

                                // Starts at the point before the stopping index. Playback walks
                                // down to index 0, so the ball runs the arc upward. Example:
                                // curveX 20 with offset -10 gives panelBallX 66.
                                panelBallX = curveX + 50 + waypoints[waypointIndex - 1][0] + 6;
                                panelBallY = curveY + 25 + waypoints[waypointIndex - 1][1] + 15;
                            } else {
                                // Arc finished without a drop: the ball stops 2 units past the
                                // hole along the board heading. The return skips drawing.
                                if (waypointIndex <= 0) {
                                    state = 2;
                                    targetPos = TrigUtil.offsetByAngle(game.board.holeX, game.board.holeY, game.board.heading, 2);
                                    posX = targetPos[0];
                                    posY = targetPos[1];
                                    return;
                                }

                                --waypointIndex;
                                rollFrame = (rollFrame + 1) % 2;
                                wobbleY = (wobbleY + 1) % 2;
                                panelBallX = curveX + 50 + waypoints[waypointIndex][0] + 6;
                                panelBallY = curveY + 25 + waypoints[waypointIndex][1] + 15;
                                // Same cup-opening test as the straight entry, without the
                                // rollPower limit.
                                if (panelBallX + 5 > 43 && panelBallX + 12 <= 79 && panelBallY + 16 >= 31 && panelBallY + 16 <= 45) {
                                    approachMode = 7;
                                }
                            }
                        } else if (approachMode == 3) {
                            // Same scheme as approachMode 5 with a 44-point arc (indices 0 to 43) and
                            // sprite offsets 25 and 9 instead of 6 and 15.
                            if (needsInit) {
                                needsInit = false;
                                waypointCount = 71;
                                waypoints[43][0] = -7;
                                waypoints[43][1] = 34;
                                waypoints[42][0] = -7;
                                waypoints[42][1] = 33;
                                waypoints[41][0] = -7;
                                waypoints[41][1] = 32;
                                waypoints[40][0] = -8;
                                waypoints[40][1] = 31;
                                waypoints[39][0] = -8;
                                waypoints[39][1] = 30;
                                waypoints[38][0] = -8;
                                waypoints[38][1] = 29;
                                waypoints[37][0] = -9;
                                waypoints[37][1] = 28;
                                waypoints[36][0] = -9;
                                waypoints[36][1] = 27;
                                waypoints[35][0] = -9;
                                waypoints[35][1] = 26;
                                waypoints[34][0] = -10;
                                waypoints[34][1] = 25;
                                waypoints[33][0] = -10;
                                waypoints[33][1] = 24;
                                waypoints[32][0] = -10;
                                waypoints[32][1] = 23;
                                waypoints[31][0] = -11;
                                waypoints[31][1] = 22;
                                waypoints[30][0] = -11;
                                waypoints[30][1] = 21;
                                waypoints[29][0] = -11;
                                waypoints[29][1] = 20;
                                waypoints[28][0] = -12;
                                waypoints[28][1] = 19;
                                waypoints[27][0] = -12;
                                waypoints[27][1] = 18;
                                waypoints[26][0] = -12;
                                waypoints[26][1] = 17;
                                waypoints[25][0] = -13;
                                waypoints[25][1] = 16;
                                waypoints[24][0] = -13;
                                waypoints[24][1] = 15;
                                waypoints[23][0] = -14;
                                waypoints[23][1] = 14;
                                waypoints[22][0] = -14;
                                waypoints[22][1] = 13;
                                waypoints[21][0] = -15;
                                waypoints[21][1] = 12;
                                waypoints[20][0] = -15;
                                waypoints[20][1] = 11;
                                waypoints[19][0] = -16;
                                waypoints[19][1] = 10;
                                waypoints[18][0] = -16;
                                waypoints[18][1] = 9;
                                waypoints[17][0] = -17;
                                waypoints[17][1] = 8;
                                waypoints[16][0] = -17;
                                waypoints[16][1] = 7;
                                waypoints[15][0] = -18;
                                waypoints[15][1] = 6;
                                waypoints[14][0] = -18;
                                waypoints[14][1] = 5;
                                waypoints[13][0] = -19;
                                waypoints[13][1] = 4;
                                waypoints[12][0] = -19;
                                waypoints[12][1] = 3;
                                waypoints[11][0] = -20;
                                waypoints[11][1] = 2;
                                waypoints[10][0] = -20;
                                waypoints[10][1] = 1;
                                waypoints[9][0] = -21;
                                waypoints[9][1] = 0;
                                waypoints[8][0] = -21;
                                waypoints[8][1] = -1;
                                waypoints[7][0] = -22;
                                waypoints[7][1] = -2;
                                waypoints[6][0] = -22;
                                waypoints[6][1] = -3;
                                waypoints[5][0] = -23;
                                waypoints[5][1] = -4;
                                waypoints[4][0] = -23;
                                waypoints[4][1] = -5;
                                waypoints[3][0] = -24;
                                waypoints[3][1] = -6;
                                waypoints[2][0] = -24;
                                waypoints[2][1] = -7;
                                waypoints[1][0] = -25;
                                waypoints[1][1] = -8;
                                waypoints[0][0] = -25;
                                waypoints[0][1] = -9;
                                // Base offsets are 25, 15, -15 and -5 here instead of 20, 10, -20
                                // and -10, with the same random -9 to 9.
                                if (ballScreenX > 95) {
                                    curveX = 25 + random.nextInt() % 10;
                                } else if (ballScreenX > 88) {
                                    curveX = 15 + random.nextInt() % 10;
                                } else if (ballScreenX < 80) {
                                    curveX = -15 + random.nextInt() % 10;
                                } else {
                                    curveX = -5 + random.nextInt() % 10;
                                }

                                curveY = 0 + random.nextInt() % 10;
                                waypointIndex = 43;
                                while (waypointIndex > 0 && waypointIndex < 70) {
                                    if (curveX + 50 + waypoints[waypointIndex][0] + 25 > 120 || curveY + 25 + waypoints[waypointIndex][1] + 9 > 72) {
                                        --waypointIndex;
                                        continue;
                                    }

                                    if (curveX + 50 + waypoints[waypointIndex][0] + 25 >= 120 || curveY + 25 + waypoints[waypointIndex][1] + 9 >= 72) {
                                        break;
                                    }

                                    ++waypointIndex;
                                    waypoints[waypointIndex][0] = waypoints[waypointIndex - 1][0];
                                    waypoints[waypointIndex][1] = waypoints[waypointIndex - 1][1] + 1;
                                }

                                panelBallX = curveX + 50 + waypoints[waypointIndex - 1][0] + 25;
                                panelBallY = curveY + 25 + waypoints[waypointIndex - 1][1] + 9;
                            } else {
                                // Arc finished without a drop: same stop 2 units past the hole.
                                if (waypointIndex <= 0) {
                                    state = 2;
                                    targetPos = TrigUtil.offsetByAngle(game.board.holeX, game.board.holeY, game.board.heading, 2);
                                    posX = targetPos[0];
                                    posY = targetPos[1];
                                    return;
                                }

                                --waypointIndex;
                                rollFrame = (rollFrame + 1) % 2;
                                wobbleY = (wobbleY + 1) % 2;
                                panelBallX = curveX + 50 + waypoints[waypointIndex][0] + 25;
                                panelBallY = curveY + 25 + waypoints[waypointIndex][1] + 9;
                                if (panelBallX + 5 > 43 && panelBallX + 12 <= 79 && panelBallY + 16 >= 31 && panelBallY + 16 <= 45) {
                                    approachMode = 7;
                                }
                            }
                        } else if (approachMode == 7) {
                            // Dropping in: above y 36 the ball is steered to the cup centre, 2 px
                            // sideways and 1 down per tick, and once centred it falls 2 px per
                            // tick.
                            if (panelBallY < 36) {
                                if (panelBallX < 48) {
                                    panelBallX += 2;
                                    ++panelBallY;
                                } else if (panelBallX + 16 > 74) {
                                    panelBallX -= 2;
                                    ++panelBallY;
                                } else {
                                    wobbleY = 2;
                                    rollFrame = (rollFrame + 1) % 2;
                                    panelBallY += 2;
                                }
                            } else {
                                // Holed: panelBallY 99 takes the ball off the panel. The sound
                                // plays on the first tick, and after more than 50 ticks the ball
                                // is placed on the hole and the putt ends. Every such tick returns
                                // before drawing.
                                if (panelBallY == 99) {
                                    if (pathIndex == 0) {
                                        game.playSound(3, 1);
                                        game.handlePointer(9, 1);
                                    } else if (pathIndex > 50) {
                                        state = 2;
                                        approachMode = -1;
                                        posX = game.board.holeX;
                                        posY = game.board.holeY;
                                    }

                                    ++pathIndex;
                                    return;
                                }

                                // Marks the ball as holed and restarts the tick counter.
                                panelBallY = 99;
                                pathIndex = 0;
                            }
                        }
                    }
                } else if (TrigUtil.ceilDistance(game.board.ballX, game.board.ballY, game.board.holeX, game.board.holeY) <= 4) {
                    // panelX and panelY are the screen origin of the 120x72 panel drawn by
                    // drawHoleArea, not a board position.
                    panelX = 30;
                    panelY = 115;
                    // Near the hole by ceilDistance 4 or less, checked before the strike test: the
                    // scripted close-up runs, and golfer and gauge are switched to states 4 and 8
                    // for it.
                    state = 9;
                    game.golfer.state = 4;
                    game.powerGauge.state = 8;
                    screenPos[0] = game.board.screenHoleX;
                    screenPos[1] = game.board.screenHoleY;
                    targetPos[0] = game.board.holeX;
                    targetPos[1] = game.board.holeY;
                    needsInit = true;
                } else if (state == -1 && game.golfer.ballStruck) {
                    // Putt strike: power is kept at 1 or more so halfPower and the roll have a
                    // base. The roll track is built on the next tick in phase 0.
                    needsInit = true;
                    power = game.powerGauge.computeShotPower();
                    if (power < 1) {
                        power = 1;
                    }

                    halfPower = power / 2;
                    // heading here is only the angle change toward the aim point plus the gauge
                    // offset, not an absolute board heading.
                    heading = headingOffset(game.board.aimX + game.board.screenHoleY, game.board.aimY + game.board.screenHoleX - 88) + game.powerGauge.getAimOffset();
                    state = 7;
                    phase = 0;
                }
            } else if (game.playScreen == 205) {
                // Landing view: scripted hops 4, 5, 6 and then the roll 7, each built on its first
                // tick and advanced one waypoint per tick.
                try {
                    switch (state) {
                        case 4:
                            // First hop: the ball falls from the top of the screen toward the
                            // bottom.
                            if (needsInit) {
                                waypointIndex = 0;
                                waypointCount = 8;
                                int sideShift = 0;
                                aimOffset = game.powerGauge.getAimOffset();
                                // Aim offsets of ±5, ±10 and ±15 give a start shift of ∓16, ∓32
                                // and ∓48; any other offset gives none.
                                switch (aimOffset) {
                                    case -15:
                                        sideShift = 48;
                                        break;
                                    case -10:
                                        sideShift = 32;
                                        break;
                                    case -5:
                                        sideShift = 16;
                                        break;
                                    case 5:
                                        sideShift = -16;
                                        break;
                                    case 10:
                                        sideShift = -32;
                                        break;
                                    case 15:
                                        sideShift = -48;
                                        break;
                                    default:
                                        break;
                                }

                                // x eases toward centre from 88 + sideShift. Example: sideShift 48
                                // gives 136, 130, 124 and so on to 94.
                                for (int i = 0; i < 8; i++) {
                                    waypoints[i][0] = 88 + sideShift * (8 - i) / 8;
                                }

                                // y runs from 19 down the screen to 181.
                                waypoints[0][1] = 19;
                                waypoints[1][1] = 41;
                                waypoints[2][1] = 65;
                                waypoints[3][1] = 89;
                                waypoints[4][1] = 113;
                                waypoints[5][1] = 137;
                                waypoints[6][1] = 161;
                                waypoints[7][1] = 181;
                                needsInit = false;
                                driftX = 0;
                                // The shadow climbs from the bottom edge 3 px per waypoint, from
                                // 208 to 187.
                                shadowX = waypoints[waypointIndex][0] - 3;
                                shadowY = 208 - 3 * waypointIndex;
                                break;
                            }

                            // One waypoint per tick; the break still lets draw run.
                            if (waypointIndex < waypointCount - 1) {
                                ++waypointIndex;
                                shadowX = waypoints[waypointIndex][0] - 3;
                                shadowY = 208 - 3 * waypointIndex;
                                break;
                            }

                            shadowX = waypoints[waypointIndex][0] - 3;
                            shadowY = 208 - 3 * waypointIndex;
                            // Set here so whichever hop comes next builds its own track.
                            needsInit = true;
                            // Without the drop hint, applyTerrainPower moves the ball on the board
                            // and can set state 12 or 8. With it, only water is checked.
                            if (!game.dropHintShown) {
                                applyTerrainPower();
                            } else if (game.board.terrainAt(posX, posY) == 7) {
                                state = 12;
                            }

                            // Water shows hazard effect 0 instead of hopping.
                            if (state == 12) {
                                state = 10;
                                hazardKind = 0;
                                break;
                            }

                            // After an out-of-play result (state 8) the hop sequence stops.
                            // Terrain 4 shows hazard effect 1.
                            if (state != 0 && state != 11 && state != 8) {
                                int surface = game.board.terrainAt(posX, posY);
                                if (surface == 4) {
                                    state = 10;
                                    hazardKind = 1;
                                    break;
                                }

                                // Terrains 3, 8 and 5 play the landing sound.
                                if (surface == 3 || surface == 8 || surface == 5) {
                                    game.playSound(1, 1);
                                }

                                // Under 2 power the ball settles; otherwise the second hop
                                // follows, unless terrain 2 sends it straight to the roll.
                                if (power < 2) {
                                    idleTicks = 0;
                                    state = 11;
                                    ++bounceCount;
                                } else {
                                    state = 5;
                                    ++bounceCount;
                                }

                                if (surface == 2) {
                                    state = 7;
                                }
                            }
                            break;
                        case 5:
                            // Second hop: a small bounce near the bottom whose sideways drift runs
                            // the opposite way from the first hop's shift.
                            if (needsInit) {
                                waypointIndex = 0;
                                waypointCount = 6;
                                int sideShift = 0;
                                // Offsets ±5, ±10, ±15 give ±3, ±6, ±10.
                                switch (aimOffset) {
                                    case -15:
                                        sideShift = -10;
                                        break;
                                    case -10:
                                        sideShift = -6;
                                        break;
                                    case -5:
                                        sideShift = -3;
                                        break;
                                    case 5:
                                        sideShift = 3;
                                        break;
                                    case 10:
                                        sideShift = 6;
                                        break;
                                    case 15:
                                        sideShift = 10;
                                        break;
                                    default:
                                        break;
                                }

                                // driftX carries the sideways drift from bounce to bounce, so
                                // each hop starts where the last one ended.
                                for (int i = 0; i < 6; i++) {
                                    // Example: sideShift 6 with driftX 0 gives x 88, 89, 90, 91,
                                    // 92, 93.
                                    waypoints[i][0] = 88 + i * sideShift / 6 + driftX;
                                }

                                // y rises from 169 to 152 and falls back to 170, a small bounce.
                                waypoints[0][1] = 169;
                                waypoints[1][1] = 158;
                                waypoints[2][1] = 152;
                                waypoints[3][1] = 156;
                                waypoints[4][1] = 161;
                                waypoints[5][1] = 170;
                                needsInit = false;
                                driftX += sideShift;
                                shadowX = waypoints[waypointIndex][0] - 3;
                                // The shadow moves up one pixel per waypoint from 183.
                                shadowY = 181 - 1 * waypointIndex + 2;
                                break;
                            }

                            // Advances until the last index, waypointCount - 1.
                            if (waypointIndex <= waypointCount - 2) {
                                ++waypointIndex;
                                shadowX = waypoints[waypointIndex][0] - 3;
                                shadowY = 181 - 1 * waypointIndex + 2;
                                break;
                            }

                            if (!game.dropHintShown) {
                                applyTerrainPower();
                            }

                            // A water or out-of-play result from applyTerrainPower ends the
                            // sequence in state 11 instead of showing an effect.
                            if (state != 8 && state != 12) {
                                if (state != 0 && state != 11 && state != 8) {
                                    // Terrain 4 and power under 2 both settle the ball here.
                                    if (game.board.terrainAt(posX, posY) == 4) {
                                        idleTicks = 0;
                                        state = 11;
                                        ++bounceCount;
                                        break;
                                    }

                                    if (power < 2) {
                                        idleTicks = 0;
                                        state = 11;
                                        ++bounceCount;
                                        break;
                                    }

                                    // Otherwise the third hop follows, or the roll when the ball
                                    // is on terrain 2.
                                    state = 6;
                                    shadowX = waypoints[waypointIndex][0] - 3;
                                    shadowY = 181 - 1 * waypointIndex + 2;
                                    needsInit = true;
                                    ++bounceCount;
                                    if (game.board.terrainAt(posX, posY) == 2) {
                                        state = 7;
                                    }
                                }
                                break;
                            }

                            idleTicks = 0;
                            state = 11;
                            break;
                        case 6:
                            // Third hop: a smaller bounce, with y 166, 162, 158, 159, 160 and a
                            // sideways shift of ±2, ±4 or ±6.
                            if (needsInit) {
                                waypointIndex = 0;
                                waypointCount = 5;
                                int sideShift = 0;
                                switch (aimOffset) {
                                    case -15:
                                        sideShift = -6;
                                        break;
                                    case -10:
                                        sideShift = -4;
                                        break;
                                    case -5:
                                        sideShift = -2;
                                        break;
                                    case 5:
                                        sideShift = 2;
                                        break;
                                    case 10:
                                        sideShift = 4;
                                        break;
                                    case 15:
                                        sideShift = 6;
                                        break;
                                    default:
                                        break;
                                }

                                for (int i = 0; i < 5; i++) {
                                    waypoints[i][0] = 88 + i * sideShift / 5 + driftX;
                                }

                                waypoints[0][1] = 166;
                                waypoints[1][1] = 162;
                                waypoints[2][1] = 158;
                                waypoints[3][1] = 159;
                                waypoints[4][1] = 160;
                                needsInit = false;
                                driftX += sideShift;
                                shadowX = waypoints[waypointIndex][0] - 3;
                                // The shadow moves up two pixels per waypoint from 172.
                                shadowY = 170 - 2 * waypointIndex + 2;
                                break;
                            }

                            if (waypointIndex <= waypointCount - 2) {
                                ++waypointIndex;
                                shadowX = waypoints[waypointIndex][0] - 3;
                                shadowY = 170 - 2 * waypointIndex + 2;
                                break;
                            }

                            shadowX = waypoints[waypointIndex][0] - 3;
                            shadowY = 170 - 2 * waypointIndex + 2;
                            // Same landing checks as the first hop, ending in the roll (state 7)
                            // when power is left.
                            if (!game.dropHintShown) {
                                applyTerrainPower();
                            }

                            if (state == 12) {
                                state = 10;
                                hazardKind = 0;
                                break;
                            }

                            if (state != 0 && state != 11 && state != 8) {
                                int surface = game.board.terrainAt(posX, posY);
                                if (surface == 4) {
                                    idleTicks = 0;
                                    state = 11;
                                    ++bounceCount;
                                    break;
                                }

                                if (power < 2) {
                                    if (surface == 3 || surface == 8 || surface == 5) {
                                        game.playSound(1, 1);
                                    }

                                    idleTicks = 0;
                                    state = 11;
                                    ++bounceCount;
                                    break;
                                }

                                if (surface == 3 || surface == 8 || surface == 5) {
                                    game.playSound(1, 1);
                                }

                                state = 7;
                                ++bounceCount;
                                needsInit = true;
                            }
                            break;
                        case 7:
                            // Final roll: 4 points that move 1 px up each from 159 and shift
                            // sideways by up to 3 px, then a short hold and a 1 px settle back.
                            if (needsInit) {
                                waypointIndex = 0;
                                waypointCount = 9;
                                int sideShift = 0;
                                switch (aimOffset) {
                                    case -15:
                                        sideShift = -3;
                                        break;
                                    case -10:
                                        sideShift = -2;
                                        break;
                                    case -5:
                                        sideShift = -1;
                                        break;
                                    case 5:
                                        sideShift = 1;
                                        break;
                                    case 10:
                                        sideShift = 2;
                                        break;
                                    case 15:
                                        sideShift = 3;
                                        break;
                                    default:
                                        break;
                                }

                                for (int i = 0; i < 4; i++) {
                                    waypoints[i][0] = 88 + i * sideShift / 4 + driftX;
                                    waypoints[i][1] = 160 - i - 1;
                                }

                                // Points 4 and 5 repeat point 3, and points 6 to 8 sit 1 px lower,
                                // so the ball pauses and then drops back.
                                waypoints[4][0] = waypoints[3][0];
                                waypoints[5][0] = waypoints[3][0];
                                waypoints[6][0] = waypoints[3][0];
                                waypoints[7][0] = waypoints[3][0];
                                waypoints[8][0] = waypoints[3][0];
                                waypoints[4][1] = waypoints[3][1];
                                waypoints[5][1] = waypoints[3][1];
                                waypoints[6][1] = waypoints[3][1] + 1;
                                waypoints[7][1] = waypoints[3][1] + 1;
                                waypoints[8][1] = waypoints[3][1] + 1;
                                needsInit = false;
                                driftX += sideShift;
                                break;
                            }

                            if (waypointIndex <= waypointCount - 2) {
                                ++waypointIndex;
                                break;
                            }

                            // The roll ends in state 11 to settle, or state 13 when the ball rests
                            // on terrain 2.
                            idleTicks = 0;
                            state = 11;
                            if (game.board.terrainAt(posX, posY) == 2) {
                                state = 13;
                            }
                            break;
                        case 10:
                            // Runs the golfer's hazard effect every tick. For kind 1 the ball is
                            // drawn as well.
                            game.golfer.playHazardEffect(hazardKind, g);
                            if (hazardKind == 1) {
                                drawBall(ballScreenX - 1, ballScreenY - 1, 3, g);
                            }
                            break;
                        case 11:
                            // Settles for 21 ticks, then state 0 ends the animation.
                            ++idleTicks;
                            if (idleTicks > 20) {
                                state = 0;
                            }
                            break;
                        default:
                            break;
                    }
                } catch (Exception ex) {
                    // Any error in the hop logic is printed, and the frame is still drawn.
                    System.out.println("3d drop err");
                    ex.printStackTrace();
                }
            }
        }

        draw(g);
    }

    /**
     * Maps a screen y on the landing view to a bounce distance that applyTerrainPower uses off
     * screen 203. Values grow toward the top because distant ground is squeezed. Example: y 150
     * gives 9 and y 177 gives 5. y outside 48 to 177 gives -1.
     */
    private int yToScale(int y) {
        if (y <= 208 - 31 && y >= 208 - 160) {
            if (y >= 208 - 24) {
                return 4;
            } else if (y >= 208 - 39) {
                return 5;
            } else if (y >= 208 - 47) {
                return 6;
            } else if (y >= 208 - 53) {
                return 7;
            } else if (y >= 208 - 57) {
                return 8;
            } else if (y >= 208 - 60) {
                return 9;
            } else if (y >= 208 - 63) {
                return 10;
            } else if (y >= 208 - 65) {
                return 11;
            } else if (y >= 208 - 67) {
                return 12;
            } else if (y >= 208 - 68) {
                return 13;
            } else if (y >= 208 - 69) {
                return 14;
            } else if (y >= 208 - 70) {
                return 15;
            } else if (y >= 208 - 71) {
                return 16;
            } else if (y >= 208 - 72) {
                return 17;
            } else if (y >= 208 - 73) {
                return 19;
            } else if (y >= 208 - 74) {
                return 22;
            } else if (y >= 208 - 75) {
                return 25;
            } else if (y >= 208 - 76) {
                return 28;
            } else if (y >= 208 - 77) {
                return 33;
            } else if (y >= 208 - 78) {
                return 40;
            } else if (y >= 208 - 79) {
                return 50;
            } else if (y >= 208 - 80) {
                return 84;
            } else {
                return y < 208 - 80 ? 84 : -1;
            }
        } else {
            return -1;
        }
    }

    /**
     * Board units per screen step at height y in the putting view, larger nearer the top. Example:
     * y 120 gives 4 and y 48 gives 70; below 48 it gives -1.
     */
    public int perspectiveScale(int y) {
        if (y >= 157) {
            return 1;
        } else if (y >= 141) {
            return 2;
        } else if (y >= 129) {
            return 3;
        } else if (y >= 118) {
            return 4;
        } else if (y >= 108) {
            return 5;
        } else if (y >= 99) {
            return 6;
        } else if (y >= 92) {
            return 7;
        } else if (y >= 85) {
            return 8;
        } else if (y >= 80) {
            return 9;
        } else if (y >= 75) {
            return 10;
        } else if (y >= 71) {
            return 11;
        } else if (y >= 67) {
            return 12;
        } else if (y >= 64) {
            return 13;
        } else if (y >= 61) {
            return 14;
        } else if (y >= 58) {
            return 15;
        } else if (y >= 57) {
            return 16;
        } else if (y >= 56) {
            return 17;
        } else if (y >= 55) {
            return 19;
        } else if (y >= 54) {
            return 21;
        } else if (y >= 53) {
            return 24;
        } else if (y >= 52) {
            return 28;
        } else if (y >= 51) {
            return 33;
        } else if (y >= 50) {
            return 39;
        } else if (y >= 49) {
            return 50;
        } else {
            return y >= 48 ? 70 : -1;
        }
    }

    /**
     * Heading change in degrees, with its sign from the horizontal offset (sideOffset) and size
     * 2 * halfTurn. An offset of 20 or more gives 50, 15 or more gives 44; below 15 the size also
     * depends on y.
     * y outside 48 to 177 returns -1, which callers add as a plain -1 degree.
     */
    private int headingOffset(int y, int sideOffset) {
        if (y <= 208 - 31 && y >= 208 - 160) {
            if (sideOffset == 0) {
                return 0;
            } else {
                int dir = 1;
                int halfTurn = 0;
                if (sideOffset < 0) {
                    sideOffset *= -1;
                    dir = -1;
                }

                // Wide offsets give a fixed turn; narrower ones also scale with y, with bigger
                // turns lower on the screen. Example: sideOffset 12 at y 130 gives halfTurn 12, a
                // 24 degree turn.
                if (sideOffset >= 20) {
                    halfTurn = 25;
                } else if (sideOffset >= 15) {
                    halfTurn = 22;
                } else if (sideOffset >= 10) {
                    if (y >= 158) {
                        halfTurn = 20;
                    } else if (y >= 137) {
                        halfTurn = 15;
                    } else if (y >= 121) {
                        halfTurn = 12;
                    } else if (y >= 107) {
                        halfTurn = 10;
                    } else if (y >= 96) {
                        halfTurn = 8;
                    } else if (y >= 85) {
                        halfTurn = 6;
                    } else {
                        halfTurn = 5;
                    }
                } else if (sideOffset >= 5) {
                    if (y >= 158) {
                        halfTurn = 10;
                    } else if (y >= 137) {
                        halfTurn = 8;
                    } else if (y >= 121) {
                        halfTurn = 6;
                    } else if (y >= 107) {
                        halfTurn = 5;
                    } else if (y >= 96) {
                        halfTurn = 4;
                    } else if (y >= 85) {
                        halfTurn = 3;
                    } else {
                        halfTurn = 2;
                    }
                } else if (sideOffset < 5) {
                    if (y >= 158) {
                        halfTurn = 8;
                    } else if (y >= 137) {
                        halfTurn = 6;
                    } else if (y >= 121) {
                        halfTurn = 5;
                    } else if (y >= 107) {
                        halfTurn = 4;
                    } else if (y >= 96) {
                        halfTurn = 3;
                    } else if (y >= 85) {
                        halfTurn = 2;
                    } else {
                        halfTurn = 1;
                    }
                }

                // Example: sideOffset -17 gives -1 * 22 * 2 = -44.
                return dir * halfTurn * 2;
            }
        } else {
            return -1;
        }
    }

    /**
     * Prepares the ball for a new stroke: board and screen positions, cursors, spin frame, aim and
     * bounce count. The drop hint is cleared. On screen 209 the ball goes to the tee; elsewhere it
     * goes to board.ballX/Y, which is also stored as the start.
     */
    public void prepareStroke() {
        game.dropHintShown = false;
        if (game.playScreen == 209) {
            posX = game.board.teeX;
            posY = game.board.teeY;
        } else {
            posX = game.board.ballX;
            posY = game.board.ballY;
            startPosX = posX;
            startPosY = posY;
        }

        // Back to the launch anchor that the arc and the roll start from.
        ballScreenX = 176 / 2;
        ballScreenY = 208 - 31;
        pathIndex = 0;
        waypointIndex = 0;
        animFrame = 0;
        // While game.ballDropping is set the current state is kept, so a running animation is not cut
        // off.
        if (!game.ballDropping) {
            state = -1;
        }

        aimOffset = 0;
        // Clears bounceCount, which restarts the minimum-power and fifth-segment rules in
        // applyTerrainPower.
        bounceCount = 0;
    }

    /**
     * Enters phase 2 approachMode 0 with setup pending. The ball is parked at (176, 208), outside
     * the panel, until that setup places it. Callers may override approachMode afterwards.
     */
    public void renewHoleEntry() {
        System.out.println("Ball :: renewGoInHole");
        waypointIndex = 0;
        pathIndex = 0;
        // Panel origin for the approach view, higher on the screen than the (30, 115) used by the
        // state 9 close-up.
        panelX = 28;
        panelY = 66;
        rollFrame = 0;
        wobbleY = 0;
        panelBallX = 176;
        panelBallY = 208;
        state = 7;
        phase = 2;
        approachMode = 0;
        needsInit = true;
    }

    /**
     * Draws the 120x72 cup panel: 7 columns of 18 px, the last clipped to 12 (6 * 18 + 12 = 120),
     * by 4 rows of 18 (72). Each draw clips to one cell and offsets ballImage so only that sprite
     * shows.
     */
    private void drawHoleArea(Graphics g) {
        // Background: the same sheet region is tiled into every cell.
        for (int col = 0; col < 7; ++col) {
            for (int row = 0; row < 4; ++row) {
                if (col == 6) {
                    g.setClip(panelX + col * 18, panelY + row * 18, 12, 18);
                } else {
                    g.setClip(panelX + col * 18, panelY + row * 18, 18, 18);
                }

                g.drawImage(ballImage, panelX + col * 18 - 36, panelY + row * 18, Graphics.TOP | Graphics.LEFT);
            }
        }

        // Cup sprite at its fixed offset in the panel.
        g.setClip(panelX + cupDx, panelY + cupDy, 36, 36);
        g.drawImage(ballImage, panelX + cupDx, panelY + cupDy, Graphics.TOP | Graphics.LEFT);
        // The ball's shadow is drawn except while dropping in. The clip trims the 10x4 shadow at
        // the panel edges: off the left or top the width shrinks by the overhang, and past the
        // right or bottom only the part inside is kept. Example: panelBallX 2 gives x -2, so the
        // clip starts at 0 with width 8.
        if (approachMode != 7) {
            g.setClip(panelX + (panelBallX - 4 < 0 ? 0 : panelBallX - 4), panelY + (panelBallY + 12 < 0 ? 0 : panelBallY + 12), 120 - (panelBallX - 4 + 10) > 0 ? (panelBallX - 4 < 0 ? 10 + (panelBallX - 4) : 10) : 120 - (panelBallX - 4), 72 - (panelBallY + 12 + 4) > 0 ? (panelBallY + 12 < 0 ? 4 + (panelBallY + 12) : 4) : 72 - (panelBallY + 12));
            g.drawImage(ballImage, panelX + (panelBallX - 4) - rollFrame % 2 * 10 - 54, panelY + (panelBallY + 12) - 7, Graphics.TOP | Graphics.LEFT);
        }

        // Ball sprite, 16x16, clipped to the panel the same way. rollFrame picks one of two sprite
        // columns 16 px apart.
        g.setClip(panelX + (panelBallX < 0 ? 0 : panelBallX), panelY + (panelBallY < 0 ? 0 : panelBallY), 120 - (panelBallX + 16) > 0 ? (panelBallX < 0 ? 16 + panelBallX : 16) : 120 - panelBallX, 72 - (panelBallY + 16) > 0 ? (panelBallY < 0 ? 16 + panelBallY : 16) : 72 - panelBallY);
        g.drawImage(ballImage, panelX + panelBallX - rollFrame % 2 * 16, panelY + panelBallY - 47, Graphics.TOP | Graphics.LEFT);
        // The cup's front lip is drawn over the ball while it drops in, or late in the close-up
        // (past keyframe 14), so the ball appears inside the cup.
        if (approachMode == 7 || state == 9 && waypointIndex > 14) {
            g.setClip(panelX + cupDx, panelY + cupDy + 18, 36, 18);
            g.drawImage(ballImage, panelX + cupDx - 36, panelY + cupDy + 18 - 18, Graphics.TOP | Graphics.LEFT);
        }

        // Restores the full-screen clip and outlines the panel in white.
        g.setClip(0, 0, 176, 208);
        g.setColor(255, 255, 255);
        g.drawRect(panelX, panelY, 120, 72);
    }

    /**
     * Draws the ball for the view in game.playScreen. Each branch sets clips per sprite and restores
     * the full-screen clip.
     */
    public void draw(Graphics g) {
        if (game.playScreen == 201) {
            // Normal flights use the 3x3 ball. A low flight past waypoint 14 uses the 2x2 one.
            if (!lowTrajectory) {
                g.setClip(ballScreenX - 1, ballScreenY - 1, 3, 3);
                g.drawImage(ballImage, ballScreenX - 1 - 39, ballScreenY - 1 - 37, Graphics.TOP | Graphics.LEFT);
            } else if (waypointIndex > 14) {
                g.setClip(ballScreenX, ballScreenY - 1, 2, 2);
                g.drawImage(ballImage, ballScreenX - 54, ballScreenY - 1 - 38, Graphics.TOP | Graphics.LEFT);
            } else {
                g.setClip(ballScreenX - 1, ballScreenY - 1, 3, 3);
                g.drawImage(ballImage, ballScreenX - 1 - 39, ballScreenY - 1 - 37, Graphics.TOP | Graphics.LEFT);
            }

            // High flights (90 or 120) also draw a second small sprite 2 px lower and the rising
            // trail from the anchor.
            if (elevation >= 90 && (state == 1 || state == 2) && !lowTrajectory) {
                g.setClip(ballScreenX, ballScreenY - 1 + 2, 2, 2);
                g.drawImage(ballImage, ballScreenX - 54, ballScreenY - 1 + 2 - 38, Graphics.TOP | Graphics.LEFT);
                g.setClip(0, 0, 176, 208);
                // Trail colour depends on gauge zone 1 or any other zone.
                if (game.powerGauge.zone == 1) {
                    g.setColor(15790080);
                } else {
                    g.setColor(14873594);
                }

                int trailStart;
                // The cut-off comes from the table for the current arc, indexed by how far the
                // flight has gone.
                if (elevation == 90) {
                    trailStart = trailLevelsNear[waypointIndex];
                } else {
                    trailStart = trailLevelsFar[waypointIndex];
                }

                // Example: elevation 90 at waypoint 0 gives cut-off 3, and the first point sits 26
                // px above 177, so the opening segment is drawn.
                if (trailStart < 177 - waypoints[0][1]) {
                    g.drawLine(88, 177, waypoints[0][0], waypoints[0][1]);
                }

                for (int i = 0; i <= waypointIndex - 1; ++i) {
                    // Only segments at least trailStart above the start are drawn. A segment crossing
                    // that level is cut by interpolation. It is only cut when its two ends differ
                    // in y, so the division below never has a zero divisor.
                    if (177 - waypoints[i + 1][1] >= trailStart) {
                        if (177 - waypoints[i][1] < trailStart) {
                            // Example: a segment from height 20 to 30 with cut-off 25 gives
                            // overshoot 5, so its lower end is moved back half of its x span.
                            int overshoot = 177 - waypoints[i + 1][1] - trailStart;
                            g.drawLine(waypoints[i + 1][0] - (waypoints[i + 1][0] - waypoints[i][0]) * overshoot / (waypoints[i + 1][1] - waypoints[i][1]), 177 - trailStart, waypoints[i + 1][0], waypoints[i + 1][1]);
                        } else {
                            g.drawLine(waypoints[i][0], waypoints[i][1], waypoints[i + 1][0], waypoints[i + 1][1]);
                        }
                    }
                }
            }

            g.setClip(0, 0, 176, 208);
        } else if (game.playScreen == 208) {
            // Nothing is drawn while a state still has its track to build, so the ball is never
            // drawn from leftover positions.
            if (!needsInit) {
                // Before the putt: the 3x3 ball at its screen spot.
                if (state == -1) {
                    g.setClip(ballScreenX - 1, ballScreenY - 1, 3, 3);
                    g.drawImage(ballImage, ballScreenX - 1 - 39, ballScreenY - 1 - 37, Graphics.TOP | Graphics.LEFT);
                } else if (state == 7) {
                    if (phase == 0) {
                        drawBall(ballScreenX - 1, ballScreenY - 1, 3, g);
                    } else if (phase == 2) {
                        drawHoleArea(g);
                    }
                } else if (state == 9) {
                    // After the strike, the close-up draws the panel and an extra 39x7 sprite at
                    // curveX/curveY, clipped to the panel. Before the strike, only the ball.
                    if (game.golfer.ballStruck) {
                        drawHoleArea(g);
                        g.setClip(panelX + (curveX < 0 ? 0 : curveX), panelY + (curveY < 0 ? 0 : curveY), 120 - (curveX + 39) > 0 ? (curveX < 0 ? 39 + curveX : 39) : 120 - curveX, 72 - (curveY + 7) > 0 ? (curveY < 0 ? 7 + curveY : 7) : 72 - curveY);
                        g.drawImage(ballImage, panelX + 3 + curveX, panelY + curveY - 36, Graphics.TOP | Graphics.LEFT);
                        g.setClip(0, 0, 176, 208);
                    } else {
                        drawBall(ballScreenX - 1, ballScreenY - 1, 3, g);
                    }
                } else {
                    drawBall(ballScreenX - 1, ballScreenY - 1, 3, g);
                }
            }
        } else if (game.playScreen == 203) {
            // Board view: converts the ball and hole to screen positions and draws the hole marker
            // first.
            int sx = game.board.toScreenX(posX);
            int sy = game.board.toScreenY(posY);
            int hsx = game.board.toScreenX(game.board.holeX);
            int hsy = game.board.toScreenY(game.board.holeY);
            g.setClip(hsx - 1, hsy - 15, 7, 17);
            g.drawImage(game.boardView.markerImage, hsx - 1 - 7, hsy - 15 - 17, 0);
            g.setClip(0, 0, 176, 208);
            // In multiplayer, marks every other player still in play who has left the tee, with a
            // marker and a name label.
            if (game.playerCount > 1) {
                for (int i = 0; i < game.playerCount; ++i) {
                    if (game.turnOrder[i] != game.currentPlayer && !game.doneFlags[game.turnOrder[i]] && (game.ballPositions[game.turnOrder[i]][0] != game.board.teeX || game.ballPositions[game.turnOrder[i]][1] != game.board.teeY)) {
                        int px = game.board.toScreenX(game.ballPositions[game.turnOrder[i]][0]);
                        int py = game.board.toScreenY(game.ballPositions[game.turnOrder[i]][1]);
                        int avatarType = 0;

                        // Marker style and label depend on the player's index and bonusRound;
                        // style 1 uses the marker cell 6 px to the right.
                        if (game.turnOrder[i] == 0) {
                            avatarType = game.bonusRound ? 2 : 1;
                        } else {
                            avatarType = game.bonusRound ? 1 : 2;
                        }

                        int markerOffsetX = avatarType == 1 ? 6 : 0;
                        g.setClip(px - 3, py - 3, 6, 6);
                        g.drawImage(game.boardView.markerImage, px - 3 - markerOffsetX, py - 3 - 34, 0);
                        g.setClip(0, 0, 176, 208);
                        String avatarName;
                        if (game.turnOrder[i] == 0) {
                            avatarName = game.bonusRound ? "VIJAY" : game.playerName;
                        } else {
                            avatarName = game.bonusRound ? game.rivalName : "VIJAY";
                        }

                        game.menuScreen.drawText(avatarName, px - 3, py - 10, 1, g);
                        g.setClip(0, 0, 176, 208);
                    }
                }
            }

            // Raised flights draw the ball lifted above a ground shadow, with the height and size
            // following progress along the path.
            if (elevation > 30) {
                int level = game.powerGauge.club;
                int last = pathLength - 1;
                // Lift is 8 px per band on the first flight and 1 px after the first landing.
                int lift = 8;
                if (bounceCount == 1) {
                    lift = 1;
                }

                // Short paths (under 48 points) and the second bounce only draw a one-pixel hop
                // over the middle third. The return skips the clip reset, which drawBall and
                // drawMarker do themselves.
                if (last < 48 || bounceCount == 2) {
                    if (pathIndex >= last / 3 && pathIndex <= last * 2 / 3) {
                        drawMarker(sx, sy, 3, g);
                        drawBall(sx, sy - 1, 3, g);
                    } else {
                        drawMarker(sx, sy - 1, 3, g);
                        drawBall(sx, sy, 3, g);
                    }
                    return;
                }

                // Club groups 1–3, 4–7, 8–11 and 12–13 each set where the ball rises, peaks and
                // falls. After the first landing the size is at most 4. The early return above
                // keeps last at 48 or more, so last / 12 is at least 4 and the divisions below
                // never divide by zero.
                int size = 3;
                switch (level) {
                    case 1:
                    case 2:
                    case 3:
                        if (pathIndex >= last / 6 && pathIndex != last) {
                            if (pathIndex >= last / 4 && pathIndex <= last * 11 / 12) {
                                if (pathIndex >= last / 3 && pathIndex <= last * 5 / 6) {
                                    if (pathIndex >= last / 2 && pathIndex <= last * 2 / 3) {
                                        if (bounceCount == 0) {
                                            size = 7;
                                        } else {
                                            size = 4;
                                        }

                                        // Example: last 120 and pathIndex 60 fall in 60 to 80, so
                                        // the ball is drawn 32 px up at size 7 on the first
                                        // flight.
                                        drawBall(sx, sy - 4 * lift, size, g);
                                        drawMarker(sx, sy, size, g);
                                    } else {
                                        if (bounceCount == 0) {
                                            size = 6;
                                        } else {
                                            size = 4;
                                        }

                                        if (pathIndex < last / 2) {
                                            // Rising ramp between bands. Example: last 120 and
                                            // pathIndex 50 give 24 + 8 * 10 / 20 = 28 px.
                                            drawBall(sx, sy - (3 * lift + lift * (pathIndex - last / 3) / (last / 6)), size, g);
                                        } else {
                                            drawBall(sx, sy - (4 * lift - lift * (pathIndex - last * 2 / 3) / (last / 6)), size, g);
                                        }

                                        drawMarker(sx, sy, size, g);
                                    }
                                } else {
                                    if (bounceCount == 0) {
                                        size = 5;
                                    } else {
                                        size = 4;
                                    }

                                    if (pathIndex < last / 3) {
                                        drawBall(sx, sy - (2 * lift + lift * (pathIndex - last / 4) / (last / 12)), size, g);
                                    } else {
                                        drawBall(sx, sy - (3 * lift - lift * (pathIndex - last * 5 / 6) / (last / 12)), size, g);
                                    }

                                    drawMarker(sx, sy, size, g);
                                }
                            } else {
                                if (pathIndex < last / 4) {
                                    drawBall(sx, sy - (lift + lift * (pathIndex - last / 6) / (last / 12)), 4, g);
                                } else {
                                    drawBall(sx, sy - (2 * lift - lift * (pathIndex - last * 11 / 12) / (last / 12)), 4, g);
                                }

                                drawMarker(sx, sy, 4, g);
                            }
                        } else {
                            if (pathIndex < last / 6) {
                                drawBall(sx, sy - lift * pathIndex / (last / 6), 3, g);
                            } else {
                                drawBall(sx, sy, 3, g);
                            }

                            drawMarker(sx, sy, 3, g);
                        }
                        break;
                    // Clubs 4 to 7 use fixed 6 px bands (6, 12, 18, 24) instead of lift, and peak
                    // later in the path.
                    case 4:
                    case 5:
                    case 6:
                    case 7:
                        if (pathIndex >= last / 12 && pathIndex != last) {
                            if (pathIndex >= last / 4 && pathIndex <= last * 11 / 12) {
                                if (pathIndex >= last * 5 / 12 && pathIndex <= last * 5 / 6) {
                                    if (pathIndex >= last * 7 / 12 && pathIndex <= last * 3 / 4) {
                                        if (bounceCount == 0) {
                                            size = 7;
                                        } else {
                                            size = 4;
                                        }

                                        drawBall(sx, sy - 24, size, g);
                                        drawMarker(sx, sy, size, g);
                                    } else {
                                        if (bounceCount == 0) {
                                            size = 6;
                                        } else {
                                            size = 4;
                                        }

                                        if (pathIndex < last * 7 / 12) {
                                            drawBall(sx, sy - (18 + 6 * (pathIndex - last * 7 / 12) / (last / 6)), size, g);
                                        } else {
                                            drawBall(sx, sy - (24 - 6 * (pathIndex - last * 3 / 4) / (last / 12)), size, g);
                                        }

                                        drawMarker(sx, sy, size, g);
                                    }
                                } else {
                                    if (bounceCount == 0) {
                                        size = 5;
                                    } else {
                                        size = 4;
                                    }

                                    if (pathIndex < last * 5 / 12) {
                                        drawBall(sx, sy - (12 + 6 * (pathIndex - last * 5 / 12) / (last / 6)), size, g);
                                    } else {
                                        drawBall(sx, sy - (18 - 6 * (pathIndex - last * 5 / 6) / (last / 12)), size, g);
                                    }

                                    drawMarker(sx, sy, size, g);
                                }
                            } else {
                                if (pathIndex < last / 4) {
                                    drawBall(sx, sy - (6 + 6 * (pathIndex - last / 4) / (last / 6)), 4, g);
                                } else {
                                    drawBall(sx, sy - (12 - 6 * (pathIndex - last * 11 / 12) / (last / 12)), 4, g);
                                }

                                drawMarker(sx, sy, 4, g);
                            }
                        } else {
                            if (pathIndex < last / 12) {
                                drawBall(sx, sy - 6 * pathIndex / (last / 12), 3, g);
                            } else {
                                drawBall(sx, sy, 3, g);
                            }

                            drawMarker(sx, sy, 3, g);
                        }
                        break;
                    // Clubs 8 to 11 use the same 6 px bands but peak between five twelfths and
                    // three quarters of the path.
                    case 8:
                    case 9:
                    case 10:
                    case 11:
                        if (pathIndex >= last / 12 && pathIndex != last) {
                            if (pathIndex >= last / 6 && pathIndex <= last * 11 / 12) {
                                if (pathIndex >= last / 4 && pathIndex <= last * 5 / 6) {
                                    if (pathIndex >= last * 5 / 12 && pathIndex <= last * 3 / 4) {
                                        if (bounceCount == 0) {
                                            size = 7;
                                        } else {
                                            size = 4;
                                        }

                                        drawBall(sx, sy - 24, size, g);
                                        drawMarker(sx, sy, size, g);
                                    } else {
                                        if (bounceCount == 0) {
                                            size = 6;
                                        } else {
                                            size = 4;
                                        }

                                        if (pathIndex < last * 5 / 12) {
                                            drawBall(sx, sy - (18 + 6 * (pathIndex - last * 5 / 12) / (last / 12)), size, g);
                                        } else {
                                            drawBall(sx, sy - (24 - 6 * (pathIndex - last * 3 / 4) / (last / 12)), size, g);
                                        }

                                        drawMarker(sx, sy, size, g);
                                    }
                                } else {
                                    if (bounceCount == 0) {
                                        size = 5;
                                    } else {
                                        size = 4;
                                    }

                                    if (pathIndex < last / 4) {
                                        drawBall(sx, sy - (12 + 6 * (pathIndex - last / 4) / (last / 12)), size, g);
                                    } else {
                                        drawBall(sx, sy - (18 - 6 * (pathIndex - last * 5 / 6) / (last / 12)), size, g);
                                    }

                                    drawMarker(sx, sy, size, g);
                                }
                            } else {
                                if (pathIndex < last / 6) {
                                    drawBall(sx, sy - (6 + 6 * (pathIndex - last / 6) / (last / 12)), 4, g);
                                } else {
                                    drawBall(sx, sy - (12 - 6 * (pathIndex - last * 11 / 12) / (last / 12)), 4, g);
                                }

                                drawMarker(sx, sy, 4, g);
                            }
                        } else {
                            if (pathIndex < last / 12) {
                                drawBall(sx, sy - 6 * pathIndex / (last / 12), 3, g);
                            } else {
                                drawBall(sx, sy, 3, g);
                            }

                            drawMarker(sx, sy, 3, g);
                        }
                        break;
                    // Clubs 12 and 13 rise from the first moving point and peak over the middle
                    // third.
                    case 12:
                    case 13:
                        if (pathIndex != 0 && pathIndex != last) {
                            if (pathIndex >= last / 12 && pathIndex <= last * 11 / 12) {
                                if (pathIndex >= last / 6 && pathIndex <= last * 5 / 6) {
                                    if (pathIndex >= last / 3 && pathIndex <= last * 2 / 3) {
                                        if (bounceCount == 0) {
                                            size = 7;
                                        } else {
                                            size = 4;
                                        }

                                        drawBall(sx, sy - 24, size, g);
                                        drawMarker(sx, sy, size, g);
                                    } else {
                                        if (bounceCount == 0) {
                                            size = 6;
                                        } else {
                                            size = 4;
                                        }

                                        if (pathIndex < last / 3) {
                                            drawBall(sx, sy - (18 + 6 * (pathIndex - last / 3) / (last / 6)), size, g);
                                        } else {
                                            drawBall(sx, sy - (24 - 6 * (pathIndex - last * 2 / 3) / (last / 6)), size, g);
                                        }

                                        drawMarker(sx, sy, size, g);
                                    }
                                } else {
                                    if (bounceCount == 0) {
                                        size = 5;
                                    } else {
                                        size = 4;
                                    }

                                    if (pathIndex < last / 6) {
                                        drawBall(sx, sy - (12 + 6 * (pathIndex - last / 6) / (last / 12)), size, g);
                                    } else {
                                        drawBall(sx, sy - (18 - 6 * (pathIndex - last * 5 / 6) / (last / 12)), size, g);
                                    }

                                    drawMarker(sx, sy, size, g);
                                }
                            } else {
                                if (pathIndex < last / 12) {
                                    drawBall(sx, sy - (6 + 6 * (pathIndex - last / 12) / (last / 12)), 4, g);
                                } else {
                                    drawBall(sx, sy - (12 - 6 * (pathIndex - last * 11 / 12) / (last / 12)), 4, g);
                                }

                                drawMarker(sx, sy, 4, g);
                            }
                        } else {
                            drawBall(sx, sy, 3, g);
                            drawMarker(sx, sy, 3, g);
                        }
                        break;
                    default:
                        break;
                }

                g.setClip(0, 0, 176, 208);
            } else {
                // Low flights (30 or less) are drawn on the ground.
                drawBall(sx, sy, 3, g);
            }
        } else if (game.playScreen != 202 && game.playScreen != 204) {
            if (game.playScreen == 205) {
                // The landing view draws the ball at the current hop waypoint; the shadow uses
                // shadowX/Y.
                int waypointX = waypoints[waypointIndex][0];
                int waypointY = waypoints[waypointIndex][1];
                switch (state) {
                    // Settled or settling: the shadow sits under the ball. For the first 12 ticks
                    // the ball spins through drawBall; after that the current frame is drawn
                    // without advancing animFrame, so the spin stops.
                    case 0:
                    case 11:
                        this.shadowX = waypointX - 2;
                        this.shadowY = waypointY;
                        g.setClip(this.shadowX, this.shadowY, 5, 3);
                        g.drawImage(ballImage, this.shadowX - 67, this.shadowY - 17 - 53, Graphics.TOP | Graphics.LEFT);
                        if (idleTicks < 12) {
                            drawBall(waypointX - 3, waypointY - 3, 5, g);
                            break;
                        }

                        g.setClip(waypointX - 3, waypointY - 3, 5, 5);
                        g.drawImage(ballImage, waypointX - 3 - 42, waypointY - 3 - 37 - animFrame * 7, Graphics.TOP | Graphics.LEFT);
                        break;
                    // First hop: ball, then the rising shadow.
                    case 4:
                        drawBall(waypointX - 3, waypointY - 3, 5, g);
                        g.setClip(this.shadowX, this.shadowY, 5, 3);
                        g.drawImage(ballImage, this.shadowX - 67, this.shadowY - 17 - 53, Graphics.TOP | Graphics.LEFT);
                        break;
                    case 5:
                        if (waypointIndex < 3) {
                            g.setClip(this.shadowX, this.shadowY, 5, 3);
                            g.drawImage(ballImage, this.shadowX - 67, this.shadowY - 17 - 53, Graphics.TOP | Graphics.LEFT);
                            drawBall(waypointX - 3, waypointY - 3, 5, g);
                            break;
                        }

                        g.setClip(this.shadowX, this.shadowY, 5, 3);
                        g.drawImage(ballImage, this.shadowX - 67, this.shadowY - 17 - 53, Graphics.TOP | Graphics.LEFT);
                        drawBall(waypointX - 3, waypointY - 3, 5, g);
                        break;
                    case 6:
                        if (waypointIndex < 3) {
                            g.setClip(this.shadowX, this.shadowY, 5, 3);
                            g.drawImage(ballImage, this.shadowX - 67, this.shadowY - 17 - 53, Graphics.TOP | Graphics.LEFT);
                            drawBall(waypointX - 3, waypointY - 3, 5, g);
                            break;
                        }

                        g.setClip(this.shadowX, this.shadowY, 5, 3);
                        g.drawImage(ballImage, this.shadowX - 67, this.shadowY - 17 - 53, Graphics.TOP | Graphics.LEFT);
                        drawBall(waypointX - 3, waypointY - 3, 5, g);
                        break;
                    case 7:
                        this.shadowX = waypointX - 2;
                        this.shadowY = waypointY;
                        g.setClip(this.shadowX, this.shadowY, 5, 3);
                        g.drawImage(ballImage, this.shadowX - 67, this.shadowY - 17 - 53, Graphics.TOP | Graphics.LEFT);
                        drawBall(waypointX - 3, waypointY - 3, 5, g);
                        break;
                    default:
                        break;
                }

                g.setClip(0, 0, 176, 208);
                // Keeps the screen position matched to the shown waypoint, since applyTerrainPower
                // reads it for yToScale and headingOffset, and the hazard draw reads it.
                ballScreenX = waypointX;
                ballScreenY = waypointY;
            }
        } else {
            // Screens 202 and 204: the 7x7 ball at its board position.
            int sx = game.board.toScreenX(posX);
            int sy = game.board.toScreenY(posY);
            g.setClip(sx - 3, sy - 3, 7, 7);
            g.drawImage(ballImage, sx - 3 - 47, sy - 3 - 36, Graphics.LEFT | Graphics.TOP);
            g.setClip(0, 0, 176, 208);
        }
    }

    /**
     * Fills pathPoints with the pixel line from the ball's board position to targetPos and then
     * bends long paths with the wind. pathLength is set to the number of pixels, which must fit in
     * the 800 slots.
     */
    private void buildPath(int startX, int startY, int endX, int endY) {
        int[][] pixels = TrigUtil.linePixels(posX, posY, targetPos[0], targetPos[1]);
        int count = pixels.length;
        pathLength = (short) count;

        for (int i = 0; i < count; ++i) {
            pathPoints[i][0] = (short) pixels[i][0];
            pathPoints[i][1] = (short) pixels[i][1];
        }

        // Only paths over 80 points bend, and only for a wind angle other than -1, 0 or 180 with
        // wind speed over 20. Angles over 180 push x positive, the others negative.
        int windSpeed = game.background.getWindSpeed();
        int windAngle = game.background.getWindAngle();
        // bend long paths sideways with the wind
        if (count > 80 && windAngle != -1 & windAngle != 0 & windAngle != 180 & windSpeed > 20) {
            int offset = 0;
            int direction;
            if (windAngle > 180) {
                direction = 1;
            } else {
                direction = -1;
            }

            // Club group sets where the sideways push peaks. The shift is a band step plus a ramp
            // of i / 15 up to the peak, a plateau of count / 30, then a ramp down of (count - i) /
            // 15. Example: count 120, club 1, i 90 gives 4 + 2 = 6 board units.
            switch (game.powerGauge.club) {
                case 1:
                case 2:
                case 3:
                    for (int i = 0; i < count; ++i) {
                        int stepSize;
                        if (i >= count / 6 && i != count) {
                            if (i >= count / 4 && i <= count * 11 / 12) {
                                if (i >= count / 3 && i <= count * 5 / 6) {
                                    if (i >= count / 2 && i <= count * 2 / 3) {
                                        stepSize = 2;
                                    } else {
                                        stepSize = 4;
                                    }
                                } else {
                                    stepSize = 3;
                                }
                            } else {
                                stepSize = 2;
                            }
                        } else {
                            stepSize = 0;
                        }

                        if (i <= count / 2) {
                            pathPoints[i][0] += (stepSize + i / 15) * direction;
                        } else if (i < count * 2 / 3) {
                            pathPoints[i][0] += (stepSize + count / 30) * direction;
                        } else {
                            pathPoints[i][0] += (stepSize + (count - i) / 15) * direction;
                        }
                    }
                    break;
                case 4:
                case 5:
                case 6:
                case 7:
                    for (int i = 0; i < count; ++i) {
                        int stepSize;
                        if (i >= count / 12 && i != count) {
                            if (i >= count / 4 && i <= count * 11 / 12) {
                                if (i >= count * 5 / 12 && i <= count * 5 / 6) {
                                    if (i >= count * 7 / 12 && i <= count * 3 / 4) {
                                        stepSize = 2;
                                    } else {
                                        stepSize = 4;
                                    }
                                } else {
                                    stepSize = 3;
                                }
                            } else {
                                stepSize = 2;
                            }
                        } else {
                            stepSize = 0;
                        }

                        if (i <= count * 2 / 3) {
                            pathPoints[i][0] += (stepSize + i / 15) * direction;
                        } else if (i < count * 3 / 4) {
                            pathPoints[i][0] += (stepSize + count / 30) * direction;
                        } else {
                            pathPoints[i][0] += (stepSize + (count - i) / 15) * direction;
                        }
                    }
                    break;
                case 8:
                case 9:
                case 10:
                case 11:
                    for (int i = 0; i < count; ++i) {
                        int stepSize;
                        if (i >= count / 12 && i != count) {
                            if (i >= count / 6 && i <= count * 11 / 12) {
                                if (i >= count / 4 && i <= count * 5 / 6) {
                                    if (i >= count * 5 / 12 && i <= count * 3 / 4) {
                                        stepSize = 2;
                                    } else {
                                        stepSize = 4;
                                    }
                                } else {
                                    stepSize = 3;
                                }
                            } else {
                                stepSize = 2;
                            }
                        } else {
                            stepSize = 0;
                        }

                        if (i <= count * 5 / 12) {
                            pathPoints[i][0] += (stepSize + i / 15) * direction;
                        } else if (i < count * 3 / 4) {
                            pathPoints[i][0] += (stepSize + count / 30) * direction;
                        } else {
                            pathPoints[i][0] += (stepSize + (count - i) / 15) * direction;
                        }
                    }
                    break;
                case 12:
                case 13:
                    for (int i = 0; i < count; ++i) {
                        int stepSize;
                        if (i != 0 && i != count) {
                            if (i >= count / 12 && i <= count * 11 / 12) {
                                if (i >= count / 6 && i <= count * 5 / 6) {
                                    if (i >= count / 3 && i <= count * 2 / 3) {
                                        stepSize = 2;
                                    } else {
                                        stepSize = 4;
                                    }
                                } else {
                                    stepSize = 3;
                                }
                            } else {
                                stepSize = 2;
                            }
                        } else {
                            stepSize = 0;
                        }

                        if (i <= count / 3) {
                            pathPoints[i][0] += (stepSize + i / 15) * direction;
                        } else if (i < count * 2 / 3) {
                            pathPoints[i][0] += (stepSize + count / 30) * direction;
                        } else {
                            pathPoints[i][0] += (stepSize + (count - i) / 15) * direction;
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Fills the flight arc for heights 30, 90 and 120 from fixed tables of y values. Any other
     * height leaves waypoints as they were.
     */
    private void setWaypoints(int startX, int startY, int endX, int endY, int height) {
        // Total sideways travel from the launch anchor to the apex, spread along the arc by how
        // high each point has risen.
        int dxTotal = endX - startX;
        switch (height) {
            case 30: {
                waypointCount = 8;
                waypoints[0][1] = startY - 12;
                waypoints[1][1] = startY - 20;
                waypoints[2][1] = startY - 24;
                waypoints[3][1] = startY - 26;
                waypoints[4][1] = startY - 28;
                waypoints[5][1] = startY - 29;
                waypoints[6][1] = startY - 30;
                waypoints[7][1] = startY - 30;
                for (int i = 0; i < 8; ++i) {
                    // 147 is 177 - 30, so with startY 177 the factor is the rise over 30. Example:
                    // a 20 px rise with dxTotal 15 gives startX + 10.
                    waypoints[i][0] = startX + dxTotal * (30 - waypoints[i][1] + 147) / 30;
                }
                break;
            }
            case 90:
                waypointCount = 15;
                waypoints[0][1] = startY - 26;
                waypoints[1][1] = startY - 46;
                waypoints[2][1] = startY - 59;
                waypoints[3][1] = startY - 68;
                waypoints[4][1] = startY - 74;
                waypoints[5][1] = startY - 78;
                waypoints[6][1] = startY - 81;
                waypoints[7][1] = startY - 84;
                waypoints[8][1] = startY - 86;
                waypoints[9][1] = startY - 88;
                waypoints[10][1] = startY - 89;
                waypoints[11][1] = startY - 90;
                waypoints[12][1] = startY - 90;
                waypoints[13][1] = startY - 90;
                waypoints[14][1] = startY - 90;
                for (int i = 0; i < 15; ++i) {
                    // 87 is 177 - 90. Example: waypoint 1 rises 46 px, so dxTotal 30 moves x by
                    // 15.
                    waypoints[i][0] = startX + dxTotal * (90 - waypoints[i][1] + 87) / 90;
                }
                break;
            case 120:
                waypointCount = 16;
                waypoints[0][1] = startY - 29;
                waypoints[1][1] = startY - 56;
                waypoints[2][1] = startY - 75;
                waypoints[3][1] = startY - 88;
                waypoints[4][1] = startY - 97;
                waypoints[5][1] = startY - 103;
                waypoints[6][1] = startY - 107;
                waypoints[7][1] = startY - 110;
                waypoints[8][1] = startY - 113;
                waypoints[9][1] = startY - 115;
                waypoints[10][1] = startY - 117;
                waypoints[11][1] = startY - 118;
                waypoints[12][1] = startY - 119;
                waypoints[13][1] = startY - 120;
                waypoints[14][1] = startY - 120;
                waypoints[15][1] = startY - 120;
                for (int i = 0; i < 16; ++i) {
                    // 57 is 177 - 120, giving the same rise over height fraction for the high arc.
                    waypoints[i][0] = startX + dxTotal * (120 - waypoints[i][1] + 57) / 120;
                }
                break;
            default:
                break;
        }
    }

    /**
     * Draws the ball of the given size at its top-left corner and advances the shared spin frame,
     * so every call, even for other views, moves the spin on. Sizes outside 1 to 7 draw nothing
     * but still advance the frame and reset the clip.
     */
    public void drawBall(int x, int y, int size, Graphics g) {
        ++animFrame;
        if (animFrame > 2) {
            animFrame = 0;
        }

        switch (size) {
            case 1:
                g.setClip(x, y, 1, 1);
                g.drawImage(ballImage, x - 37, y - 38 - animFrame * 7, Graphics.TOP | Graphics.LEFT);
                break;
            case 2:
                g.setClip(x, y, 2, 2);
                g.drawImage(ballImage, x - 54, y - 38 - animFrame * 7, Graphics.TOP | Graphics.LEFT);
                break;
            case 3:
                g.setClip(x, y, 3, 3);
                g.drawImage(ballImage, x - 39, y - 37 - animFrame * 7, Graphics.TOP | Graphics.LEFT);
                break;
            case 4:
                g.setClip(x, y, 4, 4);
                g.drawImage(ballImage, x - 57, y - 37 - animFrame * 7, Graphics.TOP | Graphics.LEFT);
                break;
            case 5:
                g.setClip(x, y, 5, 5);
                g.drawImage(ballImage, x - 42, y - 37 - animFrame * 7, Graphics.TOP | Graphics.LEFT);
                break;
            case 6:
                g.setClip(x, y, 6, 6);
                g.drawImage(ballImage, x - 61, y - 36 - animFrame * 7, Graphics.TOP | Graphics.LEFT);
                break;
            case 7:
                g.setClip(x, y, 7, 7);
                g.drawImage(ballImage, x - 47, y - 36 - animFrame * 7, Graphics.TOP | Graphics.LEFT);
                break;
            default:
                break;
        }

        g.setClip(0, 0, 176, 208);
    }

    /**
     * Draws the ground shadow under a ball of the given size, lower for bigger sizes (1, 3, 5, 7
     * or 9 px below) so it stays under the ball. Sizes other than 3 to 7 draw nothing.
     */
    public void drawMarker(int x, int y, int size, Graphics g) {
        switch (size) {
            case 3:
                g.setClip(x, y + 1, 3, 4);
                g.drawImage(ballImage, x - 68, y + 1 - 37, Graphics.TOP | Graphics.LEFT);
                break;
            case 4:
                g.setClip(x, y + 3, 3, 4);
                g.drawImage(ballImage, x - 68, y + 3 - 37, Graphics.TOP | Graphics.LEFT);
                break;
            case 5:
                g.setClip(x - 1, y + 5, 5, 5);
                g.drawImage(ballImage, x - 1 - 67, y + 5 - 41, Graphics.TOP | Graphics.LEFT);
                break;
            case 6:
                g.setClip(x - 1, y + 7, 5, 5);
                g.drawImage(ballImage, x - 1 - 67, y + 7 - 41, Graphics.TOP | Graphics.LEFT);
                break;
            case 7:
                g.setClip(x - 2, y + 9, 5, 5);
                g.drawImage(ballImage, x - 2 - 67, y + 9 - 41, Graphics.TOP | Graphics.LEFT);
                break;
            default:
                break;
        }

        g.setClip(0, 0, 176, 208);
    }

    /**
     * Handles one landing: sets the next hop's power and target from the terrain, or sends the
     * ball to water or back out of play.
     */
    private void applyTerrainPower() {
        int terrain = game.board.terrainAt(posX, posY);
        int club = game.powerGauge.club;
        int discountPct = 0;
        // Terrains 0, 7 and 9 do not bounce. Every other terrain cuts power by a percentage that
        // depends on terrain and club, and terrains not listed keep it all.
        if (terrain != 0 && terrain != 7 && terrain != 9) {
            if (terrain == 4) {
                discountPct = 100;
            } else if (terrain == 3) {
                if (club >= 6) {
                    discountPct = 100;
                } else {
                    discountPct = 50;
                }
            } else if (terrain == 8) {
                if (club >= 13) {
                    discountPct = 50;
                } else if (club >= 6) {
                    discountPct = 75;
                } else {
                    discountPct = 30;
                }
            } else if (terrain == 5) {
                if (club >= 13) {
                    discountPct = 30;
                } else if (club >= 6) {
                    discountPct = 80;
                } else {
                    discountPct = 20;
                }
            }

            // Keeps the remaining share and divides by 5. Example: terrain 3 with club 4 is 50%,
            // so power 100 becomes 10; with no discount it becomes 20.
            power = power * (100 - discountPct) / 100 / 5;
            // Callers count the landing only after this call, so bounceCount 1 and 2 mean the
            // second and third landings, which keep a minimum power. From the sixth landing on the
            // ball stops.
            if (power < 3 && bounceCount == 2) {
                power = 3;
            }

            if (power < 4 && bounceCount == 1) {
                power = 4;
            }

            if (bounceCount >= 5) {
                power = 0;
            }

            aimOffset = game.powerGauge.getAimOffset();
            // Off screen 203 the hop length comes from the ball's screen height. On 203 it is
            // power, reduced on terrain 5 by activePreset[2]: 5 halves it, 4 keeps 70% and 3 keeps
            // 90%. Example: power 10 with preset 4 gives 7.
            int scale = yToScale(ballScreenY);
            if (game.playScreen == 203) {
                scale = power;
                if (game.board.terrainAt(posX, posY) == 5) {
                    if (game.activePreset[2] == 5) {
                        scale /= 2;
                    }

                    if (game.activePreset[2] == 4) {
                        scale = scale * 7 / 10;
                    }

                    if (game.activePreset[2] == 3) {
                        scale = scale * 9 / 10;
                    }
                }
            }

            // The hop turns further by how far the ball sits from the screen centre.
            int direction = heading + headingOffset(ballScreenY, ballScreenX - 88);
            targetPos = TrigUtil.offsetByAngle(posX, posY, direction, scale);
            // On 203 the ball stays put so the caller can build the next path from the landing
            // point; elsewhere it jumps to the target at once.
            if (game.playScreen != 203) {
                posX = targetPos[0];
                posY = targetPos[1];
            }
            return;
        }

        if (terrain == 7) {
            // Water: the ball is moved back along the walked path to a dry spot.
            state = 12;
            backtrackToSafe();
        } else {
            // Terrain 0 or 9: the shot is replayed from its start.
            state = 8;
            posX = savedPos[0];
            posY = savedPos[1];
        }
    }

    /**
     * Probes the point itself, then 4 units along each axis, then the diagonals, and takes the
     * first hit of terrain 7. When nothing is found it returns false and waterX/waterY keep old
     * values.
     */
    public boolean isNearWater(int x, int y) {
        int step = 4;
        // Probes in order: centre, the four axis points, then the four diagonals, so a closer hit
        // wins.
        int[][] probes = new int[][]{{x, y}, {x - step, y}, {x, y - step}, {x + step, y}, {x, y + step}, {x - step, y - step}, {x - step, y + step}, {x + step, y - step}, {x + step, y + step}};

        for (int i = 0; i < 9; ++i) {
            if (game.board.terrainAt(probes[i][0], probes[i][1]) == 7) {
                waterX = probes[i][0];
                waterY = probes[i][1];
                return true;
            }
        }

        return false;
    }

    /**
     * Finds the last path point, other than index 0, whose terrain is not 7, 0, 9 or 2; with none,
     * lastSafeIndex stays 0.
     */
    public void backtrackToSafe() {
        int lastSafeIndex = 0;

        // Walks back from the end of the path; index 0 is never tested.
        for (int idx = pathLength - 1; idx > 0; --idx) {
            int terrain = game.board.terrainAt(pathPoints[idx][0], pathPoints[idx][1]);
            if (terrain != 7 && terrain != 0 && terrain != 9 && terrain != 2) {
                lastSafeIndex = idx;
                break;
            }
        }

        // Back-off starts at 8 points and grows by 4.
        int back = 8;
        boolean found = false;
        // step back along the path until a playable spot away from water is found
        while (!found) {
            // Steps back 8, 12, 16 and so on from that point until a spot is not near terrain 7
            // and not 0, 9 or 2. Example: lastSafeIndex 50 tries 42, 38, 34 and onward.
            if (lastSafeIndex - back > 0) {
                int terrain = game.board.terrainAt(pathPoints[lastSafeIndex - back][0], pathPoints[lastSafeIndex - back][1]);
                if (!isNearWater(pathPoints[lastSafeIndex - back][0], pathPoints[lastSafeIndex - back][1]) && terrain != 0 && terrain != 9 && terrain != 2) {
                    found = true;
                    continue;
                }

                back += 4;
                continue;
            }

            // If the back-off would reach or pass index 0, the ball goes to the path's first point
            // instead. Example: lastSafeIndex 10 tries index 2, then 12 is too far, so back
            // becomes 10 and the index is 0.
            back = lastSafeIndex;
            found = true;
        }

        // Final resting point, on the walked path, back from the last safe point.
        posX = pathPoints[lastSafeIndex - back][0];
        posY = pathPoints[lastSafeIndex - back][1];
    }
}
