/*
 * Drives the golfer sprite in FrameSprite slot 0 and an overlay in slot 1 through numbered states,
 * and picks the computer's shot when computerPlaying is set. tickState runs once per frame with a
 * key code. It moves the state machine, calls render to draw, and acts when render reports that
 * the current clip has finished. advanceAnimation is a separate idle loop that forces club type 3
 * and cycles random idle clips. playHazardEffect and drawOverlay share effectActive and effectDone
 * to run a two-phase overlay and then set the ball's state. Every decision is written into fields
 * of the GameCanvas, its powerGauge, board and ball.
 */
import java.util.Random;

import javax.microedition.lcdui.Graphics;

/*
 * Opponent golfer sprite: its animation states and the computer's shot selection.
 */
public class Menu {
    // Animation state IDs
    public byte state = 1;
    /**
     * Set when the swing clip finishes. While it is set and the ball is in state 9, tickState
     * skips drawing the golfer. Only reset clears it.
     */
    public boolean ballStruck = false;
    /**
     * Set when tickState lets the computer pick a shot. Only reset clears it again.
     */
    public boolean shotChosen = false;
    /**
     * The default x is 88. reset restores this spot, and advanceAnimation overwrites posX and posY
     * with its arguments.
     */
    public int posX = (98 - 10);
    public int posY = 180;

    /**
     * render sets this from playAnimation's return value, and it is cleared whenever a new golfer
     * clip is chosen. tickState reads it to step from swing to follow-through to recovery.
     */
    boolean golferAnimDone = false;
    /**
     * Shared by render, drawOverlay and playHazardEffect for the slot-1 overlay. It is true once
     * that overlay clip has finished.
     */
    boolean effectDone = false;
    /**
     * Current slot-0 clip. A value of -1, which golferAnimFor returns for an unknown club type,
     * makes tickState skip drawing and the finish checks.
     */
    public int golferAnim = 0;

    private GameCanvas game;
    private long startTime = 0L;
    private long lastTimeMs = 0L;
    private int effectAnim = 0;
    private boolean showingEffect = false;
    /**
     * True from the first playHazardEffect call until the call that sees the overlay finish.
     */
    private boolean effectActive = false;
    private int stepCount = 0;
    private boolean goodShot = false;
    private boolean badShot = false;
    private int idleTicks = 0;
    /**
     * Added to the golfer's y in render. It holds board.shiftY while the board is shifted and 0
     * otherwise.
     */
    private int heightOffset;
    /**
     * Static, so one flag covers every instance. While it is true, tickState starts swings itself
     * and arrow keys no longer move state 1 to 9.
     */
    public static boolean computerPlaying = false;
    public static boolean logging = true;
    private int frameCounter = 0;
    private String debugLog = "";
    /**
     * While above zero, render draws no golfer. tickState lowers it by one per call.
     */
    public byte cooldown = 0;
    private Random random = new Random();
    /**
     * playHazardEffect sets this to 1 for hazard kind 1 and to 2 for any other kind.
     */
    int moveIndex = 0;

    Menu(GameCanvas canvas) {
        game = canvas;
    }

    /**
     * The first call starts the overlay animation. Later calls do nothing until it finishes, then
     * pass the result to the ball and clear effectActive so the next call starts over.
     */
    public void playHazardEffect(int hazardKind, Graphics g) {
        // Kind 1 selects overlay clip 2. Any other kind plays sound 2 and selects clip 0.
        if (!effectActive) {
            if (hazardKind == 1) {
                effectAnim = 2;
                moveIndex = 1;
            } else {
                game.playSound(2, 1);
                effectAnim = 0;
                moveIndex = 2;
            }
            FrameSprite.sprites[1].setAnimation((short) effectAnim, false);
            effectDone = false;
            effectActive = true;
        } else if (effectDone) {
            // The finish tests kind 0 while the start tests kind 1. For example, kind 2 plays
            // sound 2 at the start, then sound 1 and ball state 11 at the end.
            if (hazardKind == 0) {
                game.ball.state = 12;
                game.ball.backtrackToSafe();
            } else {
                game.playSound(1, 1);
                game.ball.state = 11;
            }
            // Clearing effectActive makes the next call start a new sequence, and drawOverlay
            // stops drawing until then.
            effectAnim = -1;
            effectActive = false;
        }
        drawOverlay(g);
    }

    public void drawOverlay(Graphics g) {
        if (effectActive) {
            // The overlay is drawn at posX, posY without heightOffset, unlike the golfer in
            // render.
            effectDone = FrameSprite.sprites[1].playAnimation(g, posX, posY);
        }
        // Restores the clip to the full 176 by 208 screen after the sprite draw.
        g.setClip(0, 0, 176, 208);
    }

    /**
     * An idle loop at the given position. State 1 waits for the current clip to finish. State 99
     * counts 20 finishes reported by playAnimation before it switches clip. State 5 goes back to
     * 99 with clip 2.
     */
    public void advanceAnimation(Graphics g, int x, int y) {
        posX = x;
        posY = y;
        // clubType 3 makes golferAnimFor use base frame 0 here.
        game.powerGauge.clubType = 3;
        // Any other state, such as one left behind by tickState, is reset to 1 with the counter
        // cleared.
        if (state != 1 && state != 99 && state != 5) {
            frameCounter = 0;
            state = 1;
        }

        // A variant is drawn on every call, but it is only used when the state-99 counter runs
        // out.
        int idleVariant = 1;
        switch (Math.abs(random.nextInt()) % 3) {
            case 0:
                idleVariant = 1;
                break;
            case 1:
                idleVariant = 4;
                break;
            case 2:
                idleVariant = 5;
                break;
        }

        // Clips only change when playAnimation reports that the current one has finished.
        if (FrameSprite.sprites[0].playAnimation(g, posX, posY)) {
            switch (state) {
                case 1:
                    state = 99;
                    break;
                case 5:
                    state = 99;
                    golferAnim = golferAnimFor(game.powerGauge.clubType, 2);
                    FrameSprite.sprites[0].setAnimation((short) golferAnim, false);
                    golferAnimDone = false;
                    break;
                case 99:
                    if (frameCounter < 20) {
                        frameCounter++;
                    } else {
                        frameCounter = 0;
                        // With club type 3, golferAnimFor returns the variant itself, so the new
                        // clip is 1, 4 or 5.
                        int chosenIdle = idleVariant;
                        // Variant 1 also enters state 5, so once clip 1 finishes, the state-5
                        // branch plays clip 2 and returns to 99.
                        if (idleVariant == 1 || idleVariant == 2) {
                            chosenIdle = 1;
                            state = 5;
                        }
                        golferAnim = golferAnimFor(game.powerGauge.clubType, chosenIdle);
                        FrameSprite.sprites[0].setAnimation((short) golferAnim, false);
                        golferAnimDone = false;
                    }
                    break;
            }
        }
    }

    /**
     * Key 5 from states 1, 9 or 3, and keys 8 or 9 from states 1 or 3 off screen 208, put the
     * golfer at address (state 4). Key 0 swings (state 5) only while the gauge is in state 8.
     */
    public void tickState(int key, Graphics g) {
        if (cooldown > 0) {
            cooldown--;
        }

        // While computerPlaying, the sprite waits 30 ticks in state 1, then picks a shot and starts the
        // swing (state 5).
        if (!game.revealing && computerPlaying && state == 1) {
            if (frameCounter < 30) {
                frameCounter++;
            } else {
                // game.pending is cleared before the shot is chosen and the swing clip is set.
                game.pending = false;
                frameCounter = 0;
                chooseNextMove();
                shotChosen = true;
                state = 5;
                golferAnim = golferAnimFor(game.powerGauge.clubType, 1);
                FrameSprite.sprites[0].setAnimation((short) golferAnim, false);
                golferAnimDone = false;
            }
        }

        if (game.board.shifted) {
            heightOffset = game.board.shiftY;
        } else {
            heightOffset = 0;
        }

        // The state != 8 guard makes this reaction run once per arrival on screen 206. Ball state
        // 8 or 12, terrain 4 under the ball, or 12 or more strokes each mark a bad shot.
        if (game.playScreen == 206 && state != 8) {
            state = 8;
            showingEffect = false;
            // badShot is cleared only in reset(), so once set it carries over to later passes
            // through here.
            if (game.ball.state == 8 || game.ball.state == 12) {
                badShot = true;
            }
            if (game.board.terrainAt(game.ball.posX, game.ball.posY) == 4) {
                badShot = true;
            }
            if (game.powerGauge.strokes >= 12) {
                badShot = true;
            }
            // For example, zone 1, terrain 5 under the ball and displayPower 70 give a good shot,
            // unless badShot is already set.
            if (!badShot && game.powerGauge.zone == 1
                    && (game.board.terrainAt(game.ball.posX, game.ball.posY) == 8
                            || game.board.terrainAt(game.ball.posX, game.ball.posY) == 5)
                    && game.powerGauge.displayPower > 64) {
                goodShot = true;
            }
            // holePars is indexed from currentHole - 1, so currentHole counts from 1. Reaching
            // par cancels goodShot.
            if (game.powerGauge.strokes >= game.holePars[game.currentHole - 1]) {
                goodShot = false;
            }
            // goodShot outranks badShot when both are set.
            if (goodShot) {
                golferAnim = golferAnimFor(game.powerGauge.clubType, 4);
                FrameSprite.sprites[0].setAnimation((short) golferAnim, false);
                golferAnimDone = false;
            } else if (badShot) {
                golferAnim = golferAnimFor(game.powerGauge.clubType, 6);
                FrameSprite.sprites[0].setAnimation((short) golferAnim, false);
                golferAnimDone = false;
            } else {
                golferAnim = golferAnimFor(game.powerGauge.clubType, 5);
                FrameSprite.sprites[0].setAnimation((short) golferAnim, false);
                golferAnimDone = false;
            }
        }

        // When the gauge drops back to state 0 while the golfer is at address, the golfer returns
        // to standing with the variant-0 clip.
        if (state == 4 && game.powerGauge.state == 0) {
            state = 1;
            golferAnim = golferAnimFor(game.powerGauge.clubType, 0);
            FrameSprite.sprites[0].setAnimation((short) golferAnim, false);
            golferAnimDone = false;
        }

        switch (key) {
            case 0:
                if (state == 4 && game.powerGauge.state == 8) {
                    state = 5;
                    golferAnim = golferAnimFor(game.powerGauge.clubType, 1);
                    FrameSprite.sprites[0].setAnimation((short) golferAnim, false);
                    golferAnimDone = false;
                }
                break;
            case 5:
                if ((state == 1 || state == 9 || state == 3)) {
                    state = 4;
                    golferAnim = golferAnimFor(game.powerGauge.clubType, 0);
                    FrameSprite.sprites[0].setAnimation((short) golferAnim, false);
                    golferAnimDone = false;
                }
                break;
            case 1:
            case 2:
            case 3:
            case 4:
                // Screen 208 ignores these keys. Elsewhere they move a standing, human-controlled
                // golfer to state 9, from which key 5 returns it to address.
                if (game.playScreen != 208) {
                    if (state == 1 && !computerPlaying) {
                        state = 9;
                    }
                }
                break;
            case 8:
                if (game.playScreen != 208 && (state == 1 || state == 3)) {
                    state = 4;
                    golferAnim = golferAnimFor(game.powerGauge.clubType, 0);
                    FrameSprite.sprites[0].setAnimation((short) golferAnim, false);
                    golferAnimDone = false;
                }
                break;
            case 9:
                if (game.playScreen != 208 && (state == 1 || state == 3)) {
                    state = 4;
                    golferAnim = golferAnimFor(game.powerGauge.clubType, 0);
                    FrameSprite.sprites[0].setAnimation((short) golferAnim, false);
                    golferAnimDone = false;
                }
                break;
        }

        // Drawing and finish handling are both skipped while no valid clip is set.
        if (golferAnim != -1) {
            // In state 3, drawing stops once more than 5000 ms have passed since lastTimeMs. The
            // sprite is also hidden after the hit while the ball is in state 9.
            boolean skipRender = state == 3 && System.currentTimeMillis() - lastTimeMs > 5000L;
            skipRender |= game.ball.state == 9 && ballStruck;
            if (!skipRender) {
                render(g);
            }

            // golferAnimDone was just refreshed by render, so a finished clip is handled in the
            // same frame it ends.
            if (golferAnimDone) {
                switch (state) {
                    // The swing has finished: play the hit sound, move to follow-through (state 6)
                    // and count one more stroke.
                    case 5:
                        // Zone 1 plays sound 5 unless the club type is 4. Otherwise club types 1
                        // to 3 play sound 5, and club type 4 plays sound 4 and calls
                        // handlePointer(9, 1) unless the ball is in state 9. Any other club type
                        // plays no sound.
                        if (game.powerGauge.zone == 1 && game.powerGauge.clubType != 4) {
                            game.playSound(5, 1);
                        } else {
                            switch (game.powerGauge.clubType) {
                                case 1:
                                case 2:
                                case 3:
                                    game.playSound(5, 1);
                                    break;
                                case 4:
                                    if (game.ball.state != 9) {
                                        game.playSound(4, 1);
                                        game.handlePointer(9, 1);
                                    }
                                    break;
                            }
                        }
                        state = 6;
                        golferAnim = golferAnimFor(game.powerGauge.clubType, 2);
                        golferAnimDone = false;
                        FrameSprite.sprites[0].setAnimation((short) golferAnim, false);
                        ballStruck = true;
                        game.powerGauge.strokes++;

                        // Terrain 4 under the ball starts the second overlay, animation 1, which
                        // render draws on top.
                        if (game.board.terrainAt(game.ball.posX, game.ball.posY) == 4) {
                            showingEffect = true;
                            effectAnim = 1;
                            FrameSprite.sprites[1].setAnimation((short) effectAnim, false);
                            effectDone = false;
                        } else {
                            showingEffect = false;
                        }
                        break;
                    // Follow-through has finished, so the recovery clip (variant 3) plays in state
                    // 7. Within tickState only the screen-206 reaction leaves state 7, while reset
                    // and advanceAnimation also replace it.
                    case 6:
                        state = 7;
                        golferAnim = golferAnimFor(game.powerGauge.clubType, 3);
                        FrameSprite.sprites[0].setAnimation((short) golferAnim, false);
                        golferAnimDone = false;
                        break;
                }
            }
        }
    }

    /**
     * Club type 3 uses base 0, club 1 base 6, club 2 base 12 and club 4 base 18, so club 2 with
     * variant 3 gives clip 15, and other club types give -1. Variant 6 returns 22 for any club and
     * sets FrameSprite.altMapping to whether the club type is not 3. Every other variant also
     * resets idleTicks.
     */
    private int golferAnimFor(int clubType, int variant) {
        int anim = -1;
        if (variant == 6) {
            if (clubType != 3) {
                FrameSprite.altMapping = true;
            } else {
                FrameSprite.altMapping = false;
            }
            return 22;
        }
        idleTicks = 0;
        switch (clubType) {
            case 1:
                anim = 6 + variant;
                break;
            case 2:
                anim = 12 + variant;
                break;
            case 3:
                anim = 0 + variant;
                break;
            case 4:
                anim = 18 + variant;
                break;
        }
        return anim;
    }

    /**
     * Puts the golfer back to standing at the default spot with the variant-0 clip, and clears the
     * shot flags, ballStruck and cooldown.
     */
    public void reset() {
        posX = (98 - 10);
        posY = 180;
        shotChosen = false;
        state = 1;
        golferAnim = golferAnimFor(game.powerGauge.clubType, 0);
        FrameSprite.sprites[0].setAnimation((short) golferAnim, false);
        goodShot = false;
        badShot = false;
        ballStruck = false;
        cooldown = 0;
    }

    public void render(Graphics g) {
        // debugLog is drawn in red at (10, 50) before the clip is set. It stays empty until a
        // sprite draw throws.
        g.setColor(255, 0, 0);
        g.drawString(debugLog, 10, 50, 0);
        // 38 + 144 + 26 is 208, so the clip covers the full 176 by 208 screen.
        g.setClip(0, 0, 176, 38 + 144 + 26);
        try {
            // While cooldown is above zero, golferAnimDone keeps its last value, so no finish can
            // be handled.
            if (cooldown == 0) {
                golferAnimDone = FrameSprite.sprites[0].playAnimation(g, posX, posY + heightOffset);
            }
        } catch (Exception ex) {
            System.out.println("error");
            // The exception text is appended to debugLog, so it shows on screen from the next
            // render on.
            debugLog = debugLog + " " + ex;
        }
        g.setClip(0, 0, 176, 38 + 144 + 26);
        if (showingEffect) {
            effectDone = FrameSprite.sprites[1].playAnimation(g, posX, posY);
        }
        // A finish from either overlay path turns showingEffect off.
        if (effectDone) {
            showingEffect = false;
        }
        g.setClip(0, 0, 176, 38 + 144 + 26);
    }

    /**
     * Picks the computer's club, aim, power and accuracy, or for a putt on screen 208 its power
     * and curve. It finally sets powerGauge.zone from the accuracy.
     */
    public void chooseNextMove() {
        int pinDistance = game.powerGauge.pinYards;
        game.powerGauge.selectClub(pinDistance);
        game.board.aimAngle = TrigUtil.angleBetween(game.board.holeX, game.board.holeY, game.board.ballX, game.board.ballY);
        // clubRanges holds rows of 15, with row 5 - activePreset[0] and column club - 1. For
        // example, preset 3 and club 4 read index 33.
        int clubRange = game.powerGauge.clubRanges[(5 - game.activePreset[0]) * 15 + game.powerGauge.club - 1];
        int difficulty;
        int randomBias;
        // Outside a bonus round the difficulty is always 3. randomBias runs from -1 to 1 above
        // difficulty 1, and from -2 to 2 otherwise.
        if (game.bonusRound) {
            difficulty = game.difficultyLevel;
        } else {
            difficulty = 3;
        }
        if (difficulty > 1) {
            randomBias = Math.abs(random.nextInt()) % 3 - 1;
        } else {
            randomBias = Math.abs(random.nextInt()) % 5 - 2;
        }
        if (game.playScreen != 208) {
            // The limit is the row's level-11 entry, read the same way as clubRange.
            if (pinDistance < game.powerGauge.clubRanges[(5 - game.activePreset[0]) * 15 + 11 - 1]) {
                // Below the level-11 entry of the same row, power is scaled to 80 of clubRange.
                // For example, pinDistance 60 and clubRange 120 give 40, then the bias is added.
                game.powerGauge.displayPower = (80 * pinDistance) / clubRange + randomBias;
            } else {
                // Otherwise the aim turns in 5-degree steps in one random direction until a spot
                // is valid. The spot's terrain and the previous step's terrain must both avoid 0,
                // 7, 4, 9 and 3. Half the spot's distance to the ball plus 20 must not exceed
                // pinDistance, so a spot 100 away needs pinDistance of at least 70.
                int curAim = game.board.aimAngle;
                int turnStep = Math.abs(random.nextInt()) % 2 == 0 ? -5 : 5;
                boolean valid;
                do {
                    valid = true;
                    game.board.aimAngle += turnStep;
                    if (game.board.aimAngle < 0) {
                        game.board.aimAngle += 360;
                    } else if (game.board.aimAngle >= 360) {
                        game.board.aimAngle -= 360;
                    }
                    // The candidate spot lies 2 * clubRange from the hole along aimAngle, with
                    // trig values scaled by 10000. For example, clubRange 50 and a sine of 5000
                    // give an x offset of 50.
                    int spotX = game.board.holeX + (clubRange * 2 * TrigUtil.sin(game.board.aimAngle)) / 10000;
                    int spotY = game.board.holeY - (clubRange * 2 * TrigUtil.cos(game.board.aimAngle)) / 10000;
                    int spotTerrain = game.board.terrainAt(spotX, spotY);
                    if (spotTerrain == 0 || spotTerrain == 7 || spotTerrain == 4 || spotTerrain == 9 || spotTerrain == 3) {
                        valid = false;
                    } else if (TrigUtil.ceilDistance(spotX, spotY, game.board.ballX, game.board.ballY) / 2 + 20 > pinDistance) {
                        valid = false;
                    }
                    if (valid) {
                        int prevAngle = game.board.aimAngle - turnStep;
                        int prevX = game.board.holeX + (clubRange * 2 * TrigUtil.sin(prevAngle)) / 10000;
                        int prevY = game.board.holeY - (clubRange * 2 * TrigUtil.cos(prevAngle)) / 10000;
                        int prevTerr = game.board.terrainAt(prevX, prevY);
                        if (prevTerr == 0 || prevTerr == 7 || prevTerr == 4 || prevTerr == 9 || prevTerr == 3) {
                            valid = false;
                        }
                    }
                    // After 72 steps the angle is back at curAim. If the spot is still invalid,
                    // the next club and its range are tried. Once club passes 11 it is held at 11
                    // and the current angle is accepted.
                    if (game.board.aimAngle == curAim && !valid) {
                        game.powerGauge.club++;
                        clubRange = game.powerGauge.clubRanges[(5 - game.activePreset[0]) * 15 + game.powerGauge.club - 1];
                        if (game.powerGauge.club > 11) {
                            game.powerGauge.club = 11;
                            valid = true;
                        }
                    }
                } while (!valid);
                // Shots out of range of the level-11 entry always use power 80, with no bias.
                game.powerGauge.displayPower = 80;
            }

            // chance runs from 1 to 100 and is checked against the highest threshold first. At
            // difficulty 3, a roll of 97 to 100 gives accuracy 8 or -8, 95 or 96 gives 10 or -10,
            // and anything lower gives 0. At difficulty 1 the bands are 90 to 100 and 85 to 89.
            int chance = Math.abs(random.nextInt()) % 100 + 1;
            int strongHit = 0;
            int weakHit = 0;
            int noHit = 0;
            if (difficulty == 1) {
                strongHit = 90;
                weakHit = 95;
                noHit = 85;
            } else if (difficulty == 2) {
                strongHit = 95;
                weakHit = 100;
                noHit = 90;
            } else if (difficulty == 0) {
                strongHit = 85;
                weakHit = 90;
                noHit = 75;
            } else {
                strongHit = 97;
                weakHit = 100;
                noHit = 95;
            }
            if (chance >= strongHit) {
                game.powerGauge.accuracy = Math.abs(random.nextInt()) % 2 == 0 ? 8 : -8;
            } else if (chance >= weakHit) {
                game.powerGauge.displayPower = Math.abs(random.nextInt()) % 80 + 1;
                game.powerGauge.accuracy = Math.abs(random.nextInt()) % 20 - 10;
            } else if (chance >= noHit) {
                game.powerGauge.accuracy = Math.abs(random.nextInt()) % 2 == 0 ? 10 : -10;
            } else {
                game.powerGauge.accuracy = 0;
            }
        } else {
            int chance = Math.abs(random.nextInt()) % 100 + 1;
            int longPuttThresh = 0;
            int shortPuttThresh = 0;
            if (difficulty == 1) {
                shortPuttThresh = 30;
                longPuttThresh = 60;
            } else if (difficulty == 2) {
                shortPuttThresh = 20;
                longPuttThresh = 50;
            } else if (difficulty == 0) {
                shortPuttThresh = 50;
                longPuttThresh = 80;
            } else {
                shortPuttThresh = 20;
                longPuttThresh = 40;
            }

            // A roll above the threshold plays straight. Short shots (pinDistance under 10) use the
            // lower threshold, so at difficulty 3 they go straight 80% of the time against 60%
            // otherwise.
            boolean straight = false;
            if (pinDistance < 10) {
                if (chance > shortPuttThresh) {
                    straight = true;
                }
            } else if (chance > longPuttThresh) {
                straight = true;
            }

            // Putt power scales pinYards by 80/34 with integer division, so 17 yards give 40.
            game.powerGauge.displayPower = game.powerGauge.pinYards * 80 / 34;

            if (straight) {
                game.ball.curveDir = 0;
            } else {
                int distIdx;
                // This scan has no bound: some row's column 6 must reach pinDistance, or the
                // index runs past the table.
                for (distIdx = 0; game.board.pinDistance > game.board.distanceTable[distIdx][6]; distIdx++) {
                    // scan distance buckets
                }
                // Columns 5 and 7 of tileHeights are summed from row 12 down to distIdx. A larger
                // column-5 sum sets curveDir 1, a larger column-7 sum sets -1, and equal sums set
                // 0.
                int leftScore = 0;
                int rightScore = 0;
                for (int i = 12; i >= distIdx; i--) {
                    leftScore += game.board.tileHeights[i][5];
                    rightScore += game.board.tileHeights[i][7];
                }
                if (leftScore > rightScore) {
                    game.ball.curveDir = 1;
                } else if (leftScore < rightScore) {
                    game.ball.curveDir = -1;
                } else {
                    game.ball.curveDir = 0;
                }
            }
        }
        // Both branches reach this line. The putt branch leaves accuracy as it was, and tickState
        // later tests zone 1 for the hit sound and the good-shot check.
        game.powerGauge.zone = game.powerGauge.zoneFor(game.powerGauge.accuracy);
    }
}
