import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class PowerGauge {
    private GameCanvas game;
    public int zone;
    public static final int[] clubTypes = { 0, 3, 3, 3, 1, 1, 1, 1, 1, 1,
            1, 1, 2, 2, 4, 4 };
    public static final int[] clubRanges = { 270, 250, 220, 205, 195, 185,
            170, 165, 155, 140, 130, 120, 100, 34, 10, 260, 240, 210, 195, 185,
            175, 160, 155, 145, 135, 125, 115, 95, 34, 10, 250, 230, 200, 185,
            175, 165, 155, 150, 140, 130, 120, 110, 90, 34, 10, 230, 210, 190,
            170, 165, 155, 150, 140, 135, 120, 110, 105, 85, 34, 10 };
    public int club;
    public int clubType;
    private int pitchShot;
    public int holdTimer = 0;
    public int displayPower;
    public int accuracy;
    public int rawPower;
    public boolean rising = false;
    public boolean released = false;
    private final int maxPower = 80;
    private int holdCount = 0;
    public int strokes;
    public int pinYards;
    public int state;
    private int stepAmount = 4;
    Random random = new Random();
    public Image image;

    public void loadImage(byte[] data, int index) {
        try {
            if (index == 11) {
                this.image = Image.createImage(data, 0, data.length);
            }

        } catch (Exception e) {
            System.out.println("load img err (strike): " + e);

        }

    }

    PowerGauge(GameCanvas game) {
        this.game = game;
        club = 1;
        clubType = clubTypes[club];
        strokes = 0;
        accuracy = 0;
        displayPower = 0;
        rawPower = 0;
        computePinYards();
        state = 0;
        game.swingControl = 0;
    }

    public int computeShotPower() {
        // clubRanges holds four blocks of 15 entries, one per activePreset[0] value 2..5 (block
        // = 5 - activePreset[0]); club 1..14 picks the entry within a block, so club 0 or 15 would
        // read into the neighbouring block.
        int baseResult = (clubRanges[(5 - game.activePreset[0]) * 15 + club
                - 1] * 2 * displayPower) / maxPower;
        if (pitchShot == 1 && !Menu.computerPlaying) {
            // A pitch shot keeps 3/10 of the normal result, matching the 3/10 range shown in
            // paint: a range of 200 at displayPower 40 gives 60.
            baseResult = (clubRanges[(5 - game.activePreset[0]) * 15 + club
                    - 1]
                    * 2 * displayPower * 3)
                    / maxPower / 10;
        }
        if (!Menu.computerPlaying) {
            // liePercent acts as a percentage here; liePercent 100 leaves the result unchanged and
            // liePercent 50 halves it.
            baseResult = (baseResult * game.board.liePercent) / 100;
        }
        switch (zone) {
        default:
            break;

        case 3:

            // Zone 3 (accuracy off by 5..8) loses 10% of the result; zone 4 loses 20%.
            baseResult = (baseResult * 9) / 10;
            break;

        case 4:

            baseResult = (baseResult * 8) / 10;

            break;
        }

        return baseResult;
    }

    public int getAimOffset() {
        int modifier = 0;
        switch (zone) {
        default:
            break;

        case 1:

            modifier = 0;
            break;

        case 2:

            modifier = 0;
            break;

        case 3:

            // The sign follows the side of zero that accuracy landed on, so the offset always pushes
            // further in that direction.
            modifier = accuracy > 0 ? 5 : -5;
            break;

        case 4:

            modifier = accuracy > 0 ? 10 : -10;
            break;
        }
        return modifier;
    }

    public void handleInput(int keyCode, Graphics g) {
        if (Menu.computerPlaying) {
            return;
        }

        // With swingControl 1, key 5 while waiting or charging is treated as key 2, so both keys drive
        // the same charge path.
        if (game.swingControl == 1 && keyCode == 5
                && (state == 2 || state == 4)) {
            keyCode = 2;
        }
        switch (state) {
        case 0:
            if (keyCode == 5) {

                // An aim out of range turns key 5 into a move to state 11, where the next key
                // returns to state 0.
                if (Ball.aimOutOfRange) {
                    state = 11;
                    game.heldKey = 0;
                } else if (game.board.blocked != 0) {

                    game.heldKey = 0;

                }

                else {
                    // The fill speed per tick starts at 4 and is then set from activePreset: 5 at
                    // activePreset 2 or less, 3 at 5 or more. Terrain 5 or 2 under the aim position
                    // reads activePreset[2]; all other terrain reads activePreset[1].
                    stepAmount = 4;
                    if (game.playScreen != 208) {
                        if (game.board.terrainAt(game.board.aimX, game.board.aimY) == 5
                                || game.board.terrainAt(game.board.aimX, game.board.aimY) == 2) {
                            if (game.activePreset[2] <= 2)
                                stepAmount = 5;
                            else if (game.activePreset[2] >= 5)
                                stepAmount = 3;
                            else
                                stepAmount = 4;
                        } else {
                            if (game.activePreset[1] <= 2)
                                stepAmount = 5;
                            else if (game.activePreset[1] >= 5)
                                stepAmount = 3;
                            else
                                stepAmount = 4;
                        }

                        // Above the easiest level, terrain 3 adds 1 to the speed and terrain 4 adds
                        // 2, so the gauge is harder to stop.
                        if (game.difficultyLevel > 0) {
                            if (game.board.currentTerrain == 3)
                                stepAmount++;
                            else if (game.board.currentTerrain == 4) {
                                stepAmount += 2;
                            }
                        }
                    } else {
                        // In playScreen 208 only activePreset[3] values 2..5 set the speed; any other
                        // value keeps the default of 4.
                        if (game.activePreset[3] == 5)
                            stepAmount = 4;
                        else if (game.activePreset[3] == 4)
                            stepAmount = 5;
                        else if (game.activePreset[3] == 3)
                            stepAmount = 6;
                        else if (game.activePreset[3] == 2)
                            stepAmount = 7;
                    }

                    state = 2;
                    if (game.playScreen != 208) {
                        // The pitch shot starts on only at club 13 when 3/10 of that club's
                        // range still exceeds pinYards.
                        if (!(club == 13 && (clubRanges[(5 - game.activePreset[0])
                                * 15 + club - 1] * 3) / 10 > pinYards)) {
                            pitchShot = 0;
                        } else {
                            pitchShot = 1;
                        }
                    } else {
                        // In playScreen 208 the pitch shot is chosen by the ball-to-hole distance, with 20
                        // as the cut-off.
                        if (TrigUtil.ceilDistance(game.board.ballX,
                                game.board.ballY, game.board.holeX,
                                game.board.holeY) >= 20) {
                            pitchShot = 0;
                        } else {
                            pitchShot = 1;
                        }
                    }
                    // targetPercent depends on pitchShot, so it is recomputed after pitchShot is
                    // set.
                    updateTargetPercent();

                }

            }

            if (game.playScreen != 208) {
                // Key 9, or key 12 when game.phoneModel is 3650, steps the club down and wraps from
                // 1 to 13. A new press steps at once; a held key steps again every 20 repeats.
                if ((game.phoneModel != 3650 && keyCode == 9)
                        || (game.phoneModel == 3650 && keyCode == 12)) {
                    game.boardView.startClubSlide(0);
                    if (keyCode != game.previousAction) {
                        holdCount = 0;
                        if (club == 1)
                            club = 13;
                        else
                            club--;
                        // clubType must follow club every time the club changes, and the aim is
                        // laid out again for the new club.
                        clubType = clubTypes[club];
                        game.board.anchorOnBall();
                        game.board.resetAim();
                        game.board.keepAimInRange();

                    } else if (keyCode == game.previousAction) {
                        if (holdCount >= 20) {
                            holdCount = 0;
                            if (club == 1)
                                club = 13;
                            else
                                club--;
                            clubType = clubTypes[club];
                            game.board.anchorOnBall();
                            game.board.resetAim();
                            game.board.keepAimInRange();
                        } else {
                            if (holdCount < 20)
                                holdCount++;
                        }
                    }

                } else if (keyCode == 8) {
                    game.boardView.startClubSlide(1);

                    if (keyCode != game.previousAction) {
                        holdCount = 0;
                        if (club >= 13)
                            club = 1;
                        else
                            club++;
                        clubType = clubTypes[club];
                        game.board.anchorOnBall();
                        game.board.resetAim();
                        game.board.keepAimInRange();

                    } else if (keyCode == game.previousAction) {
                        if (holdCount >= 20) {
                            holdCount = 0;
                            if (club >= 13)
                                club = 1;
                            else
                                club++;
                            clubType = clubTypes[club];
                            game.board.anchorOnBall();
                            game.board.resetAim();
                            game.board.keepAimInRange();

                        } else {
                            if (holdCount < 20)
                                holdCount++;
                        }

                    }
                }
            }

            break;
        case 2:

            // While aiming with fire held, the first free button bit for the current difficultyLevel
            // (2, 4 or 8) picks tipIndex 1, 2 or 3.
            if (game.tipsEnabled && game.tipIndex == -1
                    && game.playScreen != 208) {
                if (game.difficultyLevel <= 0) {
                    if ((game.tipsSeen & 2) == 0) {
                        game.tipIndex = 1;
                        game.tipScroll = 0;
                    }
                } else {
                    if (game.difficultyLevel <= 1) {
                        if ((game.tipsSeen & 4) == 0) {
                            game.tipIndex = 2;
                            game.tipScroll = 0;
                        }
                    } else {
                        if ((game.tipsSeen & 8) == 0) {
                            game.tipIndex = 3;
                            game.tipScroll = 0;
                        }
                    }
                }
            }

            // Only at the easiest level can keys 3 and 4 nudge the value within -10..10; it becomes
            // both the accuracy and the displayed power.
            if (game.difficultyLevel == 0) {
                if (keyCode == 3) {
                    if (rawPower < 10) {
                        rawPower++;

                    }
                } else if (keyCode == 4) {
                    if (rawPower > -10)
                        rawPower--;
                }
                accuracy = rawPower;
                displayPower = accuracy;
            }
            rising = true;
            // The charge starts only on the edge of a press, not on a held key carried over from
            // the previous state.
            if ((game.swingControl == 0 && keyCode == 5 && game.previousAction != 5)
                    || (game.swingControl == 1 && keyCode == 2 && game.previousAction != 2))
                state = 4;
            // Key 6 cancels the shot: it clears power, keyAction and heldKey and returns to state
            // 0.
            if (keyCode == 6) {
                game.playMusic(1, 1);
                rawPower = 0;
                displayPower = 0;
                game.keyAction = 0;
                game.heldKey = 0;
                state = 0;
                game.redraw = true;
            }

            // Key 10, or key 15 when game.phoneModel is 3650, switches the pitch shot, and the gauge is
            // then recomputed.
            if ((game.phoneModel != 3650 && keyCode == 10)
                    || (game.phoneModel == 3650 && keyCode == 15)) {
                game.heldKey = 0;
                if (pitchShot == 0) {
                    pitchShot = 1;
                } else {
                    pitchShot = 0;
                }
                updateTargetPercent();
            }
            break;

        case 4:

            if ((game.swingControl == 1 && keyCode == 2)
                    || game.swingControl == 0) {
                // The charge climbs by stepAmount each tick from a floor of 8. Once it passes
                // maxPower it is clamped to 80 and the gauge starts falling in state 5.
                if (rawPower > maxPower) {

                    state = 5;
                    rising = false;
                    rawPower = maxPower;
                } else {
                    // Values under 8 jump straight to 8 so the bar shows at once.
                    if (rawPower < 8) {
                        rawPower = 8;
                    } else {
                        rawPower = rawPower + stepAmount;
                    }
                    displayPower = rawPower;
                }

            } else {
                state = 5;
                if (game.swingControl == 1)
                    released = true;
            }
            if (game.swingControl == 0 && keyCode == 5
                    && game.previousAction != 5)
                state = 5;

            break;
        case 5:

            // In swingControl 1, a key 2 still held after release is ignored here, so one press cannot
            // restart the charge.
            if (game.swingControl == 1 && keyCode == 2 && released)
                keyCode = 0;

            // If the gauge drains to 0 without a stop, it returns to state 2 and the player must
            // charge again.
            if ((rawPower <= 0)) {
                rawPower = 0;
                displayPower = rawPower;
                state = 2;
                rising = true;
                released = false;
            } else if (game.swingControl == 1 && keyCode == 2
                    && game.previousAction == 2) {

                // Holding key 2 in swingControl 1 bleeds the charge down one point per tick, but never
                // below 64.
                if (rawPower > 64)
                    rawPower--;
                displayPower = rawPower;
            } else if (!rising || game.swingControl == 1) {
                rawPower -= stepAmount;
                displayPower = rawPower;
            }

            if ((game.swingControl == 1 && keyCode == 1)
                    || (game.swingControl == 0 && game.previousAction == 5)) {
                // A stop at 8 or below becomes 9 so the shot never falls under the minimum charge.
                if (rawPower <= 8)
                    rawPower = 9;
                if (game.swingControl == 0 && keyCode == 5) {
                    game.keyAction = 0;
                    game.heldKey = 0;
                }
                if (game.swingControl == 1 && keyCode == 1) {

                    rising = false;
                    game.keyAction = 0;
                    game.heldKey = 0;
                }
                displayPower = rawPower;
                // The easiest level skips the second stop: accuracy was already set in state 2, so the
                // zone comes straight from it.
                if (game.difficultyLevel == 0) {
                    zone = zoneFor(accuracy);
                    state = 8;
                    break;
                }
                // The stopped value is kept in accuracy until state 6 sweeps the second marker
                // for accuracy.
                accuracy = displayPower;
                holdTimer = 10;
                state = 6;
            }
            break;

        case 6:

            if ((game.swingControl == 1 && keyCode == 1)
                    && game.previousAction != 1) {

                accuracy = rawPower;
                zone = zoneFor(accuracy);
                state = 8;

                // A second stop outside -10..10 counts as a miss, and the bar is cut to 8.
                if (accuracy > 10 || accuracy < -10) {
                    displayPower = 8;
                }
                holdTimer = 10;
                break;

            }
            holdTimer--;
            // The marker keeps moving until it is stopped: it rises to maxPower and then falls.
            // Falling past -10 ends the shot in zone 4.
            if ((game.swingControl == 1) || holdTimer > 0
                    || ((game.swingControl == 0) && keyCode != 5)) {
                if (rising) {
                    rawPower += stepAmount;
                    if (rawPower >= maxPower)
                        rising = false;
                } else {
                    rawPower -= stepAmount;

                }
                accuracy = rawPower;

                if (accuracy < -10) {
                    state = 8;
                    zone = 4;
                }

            } else {
                if ((game.swingControl == 0 && keyCode == 5
                        && game.previousAction != 5)
                        || (game.swingControl == 1)) {
                    accuracy = rawPower;
                    zone = zoneFor(accuracy);
                    state = 8;
                    // Here the miss rule uses an upper bound of 30 rather than 10 before the bar
                    // is cut to 8.
                    if (accuracy > 30 || accuracy < -10) {
                        displayPower = 8;
                    }

                    holdTimer = 10;

                }
            }

            break;

        case 11:
            game.boardView.drawPrompt(g);
            if (keyCode != 0) {
                state = 0;
                game.redraw = true;
                game.heldKey = 0;
            }
            break;
        }
    }

    public void reset() {
        Ball.aimOutOfRange = false;
        state = 0;
        accuracy = 0;
        displayPower = 0;
        rawPower = 0;
        zone = 0;
        computePinYards();

        if (game.playScreen == 208) {
            club = 14;
            clubType = clubTypes[club];
        } else {
            // Club 14 is kept only in playScreen 208. Elsewhere it is dropped before a club is
            // chosen, and terrain 4 forces club 13.
            if (club == 14)
                club = 1;
            if (game.board.currentTerrain == 4) {
                club = 13;
            } else
                selectClub(pinYards);
            clubType = clubTypes[club];

            game.board.keepAimInRange();
        }

    }

    public void computePinYards() {
        pinYards = TrigUtil.ceilDistance(game.board.ballX, game.board.ballY,
                game.board.holeX, game.board.holeY) / 2;
    }

    public int zoneFor(int accuracy) {
        int result = 0;
        // The zone is the distance of accuracy from zero: within 1 is zone 1, within 4 zone 2, within
        // 8 zone 3, and anything further zone 4.
        if (accuracy <= 1 && accuracy >= -1)
            result = 1;
        else if (accuracy <= 4 && accuracy >= -4)
            result = 2;
        else if (accuracy <= 8 && accuracy >= -8)
            result = 3;
        else
            result = 4;
        return result;
    }

    public void selectClub(int distance) {

        // Terrain 5 at the ball forces club 14. Otherwise the club is one below the first
        // entry shorter than distance, clamped to 1; if no entry is shorter, club 13 is used.
        club = 0;
        if (game.board.terrainAt(game.ball.posX, game.ball.posY) == 5) {

            club = 14;
            clubType = clubTypes[club];
            return;
        }
        for (int i = 1; i < 15; i++) {
            if (clubRanges[(5 - game.activePreset[0]) * 15 + i - 1] < distance) {
                if (i > 1)
                    club = i - 1;
                else
                    club = 1;
                break;
            }
        }
        if (club == 0)
            club = 13;

        clubType = clubTypes[club];

        game.board.keepAimInRange();

    }

    public void paint(Graphics g) {
        int gaugeX = 20;
        int gaugeY = 171;

        if (state >= 2) {
            if (state == 11)
                return;
            g.setClip(gaugeX, gaugeY, 97, 18);
            g.drawImage(image, gaugeX, gaugeY, 0);
        } else
            return;

        // The bar is clipped to fill from the right: displayPower 80 shows the full bar, and 0
        // shows none of it.
        g.setClip(gaugeX + 3 + maxPower - displayPower, gaugeY + 3,
                displayPower, 10);
        drawPowerBar(gaugeX + 3, gaugeY + 3, g);

        int markerValue = 0;
        if (state == 6 || state == 8) {
            markerValue = accuracy;
        } else
            markerValue = displayPower;
        if (markerValue > maxPower)
            markerValue = maxPower;

        // The marker shows accuracy once stopped and displayPower while charging, capped at 80 so it
        // stays on the bar.
        g.setClip(gaugeX + 3 + (maxPower - markerValue) - 3, gaugeY + 15, 7, 5);
        // The marker graphic sits 114 px to the right inside the same image, so the image is
        // shifted left under the clip.
        g.drawImage(image, gaugeX + 3 + (maxPower - markerValue) - 3 - 114, gaugeY + 15, 0);
        drawTargetTick(g, gaugeX, gaugeY, targetPercent);

        // After a stop at 10 or below, a green line 10 - accuracy long, at most 20, shows how far the
        // stop fell short.
        if (accuracy <= 10 && (state == 6 || state == 8) && !rising) {
            int shortfall = 10 - accuracy;
            if (shortfall > 20)
                shortfall = 20;

            g.setClip(0, 0, 176, 208);
            g.setColor(0, 255, 0);

            g.drawLine(gaugeX + 73, gaugeY + 11, gaugeX + 73 + shortfall, gaugeY
                    + 11);
            g.drawLine(gaugeX + 73, gaugeY + 12, gaugeX + 73 + shortfall, gaugeY
                    + 12);

            // tick mark

            g.setColor(0);
            g.drawLine(gaugeX + 83, gaugeY + 11, gaugeX + 83, gaugeY + 13);
        }
        // draw the club range
        int rangeYards = clubRanges[(5 - game.activePreset[0]) * 15
                + club - 1];
        if (pitchShot == 1 && !Menu.computerPlaying)

        {
            rangeYards = rangeYards * 3 / 10;
        }

        // This first call passes a null Graphics only to measure the label width, so the second
        // call can centre the text on gaugeX.
        int labelWidth = game.menuScreen.drawText("" + rangeYards + "Y", 0, 0, 0,
                null);
        game.menuScreen.drawText("" + rangeYards + "Y", gaugeX - labelWidth / 2,
                gaugeY - 12, 0, g);

        game.menuScreen.drawText("0", gaugeX + 80, gaugeY - 1, 0, g);
    }

    /**
     * These are the bar positions at which the target tick steps up in height; each one passed
     * lowers the tick from 10 toward 3.
     */
    static byte[] gaugeSteps = { 20, 40, 53, 61, 67, 70, 73 };
    int targetPercent;

    private void drawTargetTick(Graphics g, int gaugeX, int gaugeY,
            int percent) {
        if (game.difficultyLevel >= 2)
            return;
        if (game.board.liePercent > 0) {
            // targetPercent becomes a percentage of liePercent, capped at 100, then mapped onto the 80 px
            // bar: 50% gives 40 px, which passes 20 and 40 for a height step of 2.
            percent = 100 * percent / game.board.liePercent;
        }
        if(percent > 100)
        	percent = 100;
        int tickOffset = percent * maxPower / 100;
        int tickTop = 0;

        while (tickTop <= (gaugeSteps.length - 1)) {
            if (gaugeSteps[tickTop] > tickOffset)
                break;
            tickTop++;
        }
        tickTop = 10 - tickTop;

        int x = gaugeX + (maxPower - tickOffset - 2) + 3;
        int y = gaugeY + (tickTop - 6);

        g.setClip(x, y, 5, 6);
        g.drawImage(image, x - 119, y - 5, 0);
        g.setClip(0, 0, 176, 208);
        g.setColor(0);
        g.drawLine(x + 1, y + 6, x + 1, y + 6 + (13 - tickTop));
        g.drawLine(x + 3, y + 6, x + 3, y + 6 + (13 - tickTop));
        g.setColor(0, 0, 255);
        g.drawLine(x + 2, y + 6, x + 2, y + 6 + (13 - tickTop));

    }

    private void updateTargetPercent() {
        if (game.playScreen != 208) {
            if (pitchShot == 0)
                targetPercent = game.board.aimDistance * 50
                        / clubRanges[(5 - game.activePreset[0]) * 15 + club
                                - 1];
            else
                targetPercent = game.board.aimDistance * 500
                        / clubRanges[(5 - game.activePreset[0]) * 15 + club
                                - 1] / 3;
        } else {
            if (pitchShot == 0)
                targetPercent = pinYards * 100
                        / clubRanges[(5 - game.activePreset[0]) * 15 + club
                                - 1];
            else
                targetPercent = pinYards * 1000
                        / clubRanges[(5 - game.activePreset[0]) * 15 + club
                                - 1] / 3;
        }

    }

    /**
     * The bands narrow and brighten from the left edge toward the 80 px end; the clip in paint
     * shows only the part that is filled.
     */
    private void drawPowerBar(int gaugeX, int gaugeY, Graphics g) {
        g.setColor(0x7c0000);
        g.fillRect(gaugeX, gaugeY, 7, 10);
        g.setColor(0xa20000);
        g.fillRect(gaugeX + 7, gaugeY + 2, 3, 8);
        g.setColor(0xb70000);
        g.fillRect(gaugeX + 10, gaugeY + 3, 3, 7);
        g.setColor(0xcd0000);
        g.fillRect(gaugeX + 13, gaugeY + 4, 6, 6);
        g.setColor(0xe80300);
        g.fillRect(gaugeX + 19, gaugeY + 5, 8, 5);
        g.setColor(0xef0e00);
        g.fillRect(gaugeX + 27, gaugeY + 6, 4, 4);
        g.setColor(0xf61900);
        g.fillRect(gaugeX + 31, gaugeY + 6, 4, 4);
        g.setColor(0xff2500);
        g.fillRect(gaugeX + 35, gaugeY + 6, 5, 4);
        g.setColor(0xff4900);
        g.fillRect(gaugeX + 40, gaugeY + 7, 5, 3);
        g.setColor(0xff6d00);
        g.fillRect(gaugeX + 45, gaugeY + 7, 5, 3);
        g.setColor(0xff9100);
        g.fillRect(gaugeX + 50, gaugeY + 7, 5, 3);
        g.setColor(0xffb700);
        g.fillRect(gaugeX + 55, gaugeY + 7, 5, 3);
        g.setColor(0xffc700);
        g.fillRect(gaugeX + 60, gaugeY + 8, 5, 2);
        g.setColor(0xffd700);
        g.fillRect(gaugeX + 65, gaugeY + 8, 5, 2);
        g.setColor(0xffe700);
        g.fillRect(gaugeX + 70, gaugeY + 8, 5, 2);
        g.setColor(0xfff700);
        g.fillRect(gaugeX + 75, gaugeY + 8, 5, 2);

    }
}
