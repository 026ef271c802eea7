import com.nokia.mid.ui.FullCanvas;
import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GameCanvas extends FullCanvas implements Runnable {
    static long keyConstant = 23713794L;
    public int nextScreen;
    public int lastPick;
    public boolean ballStopped = false;
    public boolean holeFinished = false;
    public int mode = 0;
    public int selectedIndex;
    public int flags = 0;
    Random random = new Random();
    MenuScreen textRenderer;
    HoleView boardView;
    Ball board;
    SkyBackground background;
    Menu actors;
    Ball2 cursor;
    PowerGauge ballLayer;
    public boolean gameOver = false;
    public boolean paused;
    public boolean busy2;
    public boolean drawGame = false;
    public boolean dirty = false;
    public int currentLevel = 1;
    public int cursorPos = 0;
    public int lastValue;
    public String playerName = "";
    /**
     * The static lastCharIndex is read through a null cast. Java resolves static fields by type,
     * so this never throws a NullPointerException. The start value is index 0 followed by five
     * copies of the last index, which matches defaultName "A     ".
     */
    public int[] nameChars = {0, ((GameCanvas) null).lastCharIndex, ((GameCanvas) null).lastCharIndex, ((GameCanvas) null).lastCharIndex, ((GameCanvas) null).lastCharIndex, ((GameCanvas) null).lastCharIndex};
    public int animFrame = 0;
    public int courseHalf = 0;
    public boolean isNewGame = false;
    public boolean alternate = false;
    public int checksum = 0;
    public int lastSide = 0;
    /**
     * The array holds four card rows of 18 bytes each.
     */
    public byte[] cardData = new byte[72];
    boolean active = true;
    public boolean busy = false;
    /**
     * There are five presets of four values each. levelChoice 1..5 selects a row, and column 3
     * sets the putt-drop odds in hitHole.
     */
    public int[][] clubTable = {new int[]{5, 2, 2, 4}, new int[]{2, 5, 3, 5}, new int[]{3, 4, 5, 2}, new int[]{4, 3, 4, 3}, new int[]{4, 5, 4, 5}};
    int lastIndex = 0;
    public int[] cardValues = new int[30];
    public int[] cardSuits = new int[30];
    public int[] deckOrder = new int[30];
    public int[] totals = new int[30];
    public int currentRow;
    public int multiPlayerFlag = 0;
    boolean inserted = false;
    public String defaultName = "A     ";
    public int[] defaultHeights = {4, 2, 5, 3};
    public int savedLevel = 0;
    public int holeCount = 10;
    public int levelChoice = 1;
    public int currentPlayer = 0;
    public String displayName = this.defaultName;
    public int[] activePreset = this.defaultHeights;
    public byte savedHole = 1;
    public int playerCount = 1;
    public int[][] moveHistory = new int[2][2];
    public int[] counts = new int[2];
    public int[] groupIdx = new int[2];
    public boolean[] flagged = new boolean[2];
    public boolean[] doneFlags = new boolean[2];
    public int gameMode = -1;
    public int chosenIndex = 0;
    public static boolean soundEnabled = false;
    public boolean finished = false;
    public boolean vsComputer = false;
    public boolean confirmDialog = false;
    public boolean extraThree = false;
    public boolean bonusRound = false;
    private int boardRow;
    private Image backgroundImage = null;
    /**
     * The save image uses fixed offsets up to byte 335.
     */
    static byte[] saveBuffer = new byte[350];
    static boolean resumable = false;
    boolean hidden = false;
    public int inputDelay = 0;
    public int keyAction = 0;
    public int previousAction = 0;
    String keyLog = "";
    public int lastKey = -1;
    public int blinkTick = 0;
    public boolean finished2 = false;
    public int sliderValue = 0;
    int frameTick = 0;
    /**
     * This is the highest index into the name alphabet used by nameChars.
     */
    static final int lastCharIndex = "ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789-+!?/._ ".length() - 1;
    int creditPage = 0;
    int cardsDealt = 0;
    int pileCount = 0;
    int[] scoreTotals = {0, 0, 0, 0};
    int[] lowerTotals = {0, 0, 0, 0};
    public String[] strings = null;
    static int animFrame2;

    private void hitHole() {
        // The start spot is saved here before the shot can overwrite moveHistory, because the
        // terrain-5 check below needs it.
        int oldX = this.moveHistory[this.currentPlayer][0];
        int oldY = this.moveHistory[this.currentPlayer][1];
        if (!this.actors.ready) {
            this.actors.prepare();
        }
        if (!this.actors.selected) {
            this.ballLayer.frameCount++;
        }
        // While the ball is still travelling it follows its path and no new shot is taken. step
        // must be at least 1 here.
        if (this.cursor.remaining > 0) {
            this.cursor.x = this.cursor.path[this.cursor.step - 1][0];
            this.cursor.y = this.cursor.path[this.cursor.step - 1][1];
            int terrain = this.board.getTerrain(this.cursor.x, this.cursor.y);
            if (terrain != 0 && terrain != 7 && terrain != 9) {
                this.moveHistory[this.currentPlayer][0] = this.cursor.targetPos[0];
                this.moveHistory[this.currentPlayer][1] = this.cursor.targetPos[1];
            }
            return;
        }
        int startX = this.moveHistory[this.currentPlayer][0];
        int startY = this.moveHistory[this.currentPlayer][1];
        int power = this.ballLayer.getPower();
        int angle = this.board.aimAngle + this.ballLayer.getAngleOffset();
        // One correction brings the aim into 0..359, but only while the sum stays within
        // -360..719.
        if (angle >= 360) {
            angle -= 360;
        }
        if (angle < 0) {
            angle += 360;
        }
        if (this.ballLayer.errorLevel >= 2 && power > 0) {
            // Power drops by 1 to 5.
            power -= Math.abs(this.random.nextInt()) % 5 + 1;
        }
        // Distance is 10/11 of power, truncated: power 55 gives 50 and power 10 gives 9.
        int distance = power * 10 / 11;
        this.cursor.targetPos = Ball_STATIC.project(startX, startY, angle, distance);
        int windDirection = this.background.getWindDirection();
        int windForce = this.background.getWindSpeed() / 2;
        // Wind drift on the landing point (trig values are scaled by 10000)
        if (windDirection >= 0 && distance > 0) {
            // Shots along a multiple of 45 degrees, or straight along the wind, take the plain
            // wind vector instead.
            if (angle % 45 != 0 && angle != windDirection) {
                // Java evaluates left to right, so the first quotient becomes an integer before it
                // multiplies the wind term. With trig values in -10000..10000 that quotient is
                // only 0 or 1.
                this.cursor.targetPos[0] += (Ball_STATIC.sin(90 - angle) + 5000) / 10000 * (Ball_STATIC.cos(angle - windDirection) * windForce + 5000) / 10000;
                this.cursor.targetPos[1] -= (Ball_STATIC.cos(90 - angle) + 5000) / 10000 * (Ball_STATIC.sin(angle - windDirection) * windForce + 5000) / 10000;
            } else {
                // Adding 5000 before dividing by 10000 rounds the result. A cosine of 10000 with
                // force 3 gives (30000 + 5000) / 10000 = 3.
                this.cursor.targetPos[0] += (Ball_STATIC.cos(windDirection) * windForce + 5000) / 10000;
                this.cursor.targetPos[1] -= (Ball_STATIC.sin(windDirection) * windForce + 5000) / 10000;
            }
        }
        if (this.ballLayer.errorLevel >= 2 && distance > 0) {
            // nextInt() % 2 keeps the sign of nextInt, so x moves by -1, 0 or 1 while y moves by 0
            // or 1 only.
            this.cursor.targetPos[0] += this.random.nextInt() % 2;
            this.cursor.targetPos[1] += Math.abs(this.random.nextInt()) % 2;
        }
        int terrain = this.board.getTerrain(this.cursor.targetPos[0], this.cursor.targetPos[1]);
        // Landing on terrain 0, 7 or 9 leaves the stored ball position where it was.
        if (terrain != 0 && terrain != 7 && terrain != 9) {
            this.moveHistory[this.currentPlayer][0] = this.cursor.targetPos[0];
            this.moveHistory[this.currentPlayer][1] = this.cursor.targetPos[1];
        }
        // Putting from terrain 5: the ball may drop into the hole by chance
        if (this.board.getTerrain(oldX, oldY) == 5) {
            int roll = Math.abs(this.random.nextInt()) % 100 + 1;
            // Any activePreset[3] other than 2 to 5 leaves both thresholds at 0, so every roll
            // succeeds.
            int nearThreshold = 0;
            int farThreshold = 0;
            if (this.activePreset[3] == 2) {
                nearThreshold = 50;
                farThreshold = 80;
            } else if (this.activePreset[3] == 3) {
                nearThreshold = 30;
                farThreshold = 60;
            } else if (this.activePreset[3] == 4) {
                nearThreshold = 20;
                farThreshold = 50;
            } else if (this.activePreset[3] == 5) {
                nearThreshold = 20;
                farThreshold = 40;
            }
            int holeDistance = Ball_STATIC.ceilDistance(oldX, oldY, this.board.holeX, this.board.holeY);
            boolean holed = false;
            if (holeDistance < 10) {
                if (roll > nearThreshold) {
                    holed = true;
                }
            } else if (roll > farThreshold) {
                holed = true;
            }
            if (holed) {
                this.moveHistory[this.currentPlayer][0] = this.board.holeX;
                this.moveHistory[this.currentPlayer][1] = this.board.holeY;
            }
        }
    }

    void leaveCurrentScreen() {
        pauseMusic();
        stopAllSounds();
        stopMusic();
        clearInput();
        // Only game screen 103 on a play sub-screen from 201 to 208 is rerouted to menu 4.
        // pendingAction records which sub-screen was left.
        if (!(this.nextScreen != 103) && this.lastPick >= 201 && this.lastPick <= 208) {
            this.inputDelay = 0;
            this.textRenderer.pressed = true;
            this.textRenderer.inputLocked = false;
            this.textRenderer.selectMenu(4, -1);
            this.nextScreen = 102;
            this.textRenderer.pendingAction = this.lastPick;
        }
    }

    protected void hideNotify() {
        this.hidden = true;
        leaveCurrentScreen();
    }

    protected void showNotify() {
        this.hidden = false;
        this.board.needsRedraw = true;
        // Screen 101 returns before any music is resumed.
        if (!(this.nextScreen != 101)) {
            return;
        }
        if (resumable) {
            updateMusic();
        }
    }

    public void clearInput() {
        this.inputDelay = 0;
        this.keyAction = 0;
        this.previousAction = 0;
    }

    /**
     * inputDelay holds the code of the one key being held. A second key pressed meanwhile is
     * ignored.
     */
    protected void keyPressed(int i) {
        if (this.inputDelay == 0) {
            this.inputDelay = i;
        }
    }

    /**
     * Releasing any key other than the held one leaves the held key in place.
     */
    protected void keyReleased(int i) {
        if (this.inputDelay == i) {
            this.inputDelay = 0;
        }
    }

    private void mapKeyToAction() {
        // keyAction is rebuilt on every pass from the held key, and previousAction keeps the value
        // from the pass before.
        this.previousAction = this.keyAction;
        if (this.inputDelay != 0) {
            this.keyLog = new StringBuffer().append("").append(this.inputDelay).toString();
        }
        // Codes 63499 and -10 yield no action and also release the held key.
        if (this.inputDelay == 63499 || this.inputDelay == -10) {
            this.keyAction = 0;
            this.inputDelay = 0;
        } else if (this.gameMode == 3650 || this.gameMode == 3660) {
            switch (this.inputDelay) {
                case -50:
                    this.keyAction = 0;
                    this.inputDelay = 0;
                    return;
                case -7:
                    this.keyAction = 7;
                    return;
                case -6:
                    this.keyAction = 6;
                    return;
                case -5:
                    this.keyAction = 5;
                    return;
                case -4:
                    this.keyAction = 4;
                    return;
                case -3:
                    this.keyAction = 3;
                    return;
                case -2:
                    this.keyAction = 2;
                    return;
                case -1:
                    this.keyAction = 1;
                    return;
                case KEY_POUND:
                    this.keyAction = this.gameMode == 3660 ? 14 : 5;
                    return;
                case KEY_STAR:
                    this.keyAction = this.gameMode == 3660 ? 13 : 15;
                    return;
                case KEY_NUM0:
                    this.keyAction = 12;
                    return;
                case KEY_NUM1:
                    this.keyAction = 8;
                    return;
                case KEY_NUM2:
                    this.keyAction = this.gameMode == 3660 ? 1 : 0;
                    return;
                case KEY_NUM3:
                    this.keyAction = 9;
                    return;
                case KEY_NUM4:
                    this.keyAction = this.gameMode == 3660 ? 3 : 0;
                    return;
                case KEY_NUM5:
                    this.keyAction = 5;
                    return;
                case KEY_NUM6:
                    this.keyAction = this.gameMode == 3660 ? 4 : 0;
                    return;
                case KEY_NUM7:
                    this.keyAction = 10;
                    return;
                case KEY_NUM8:
                    this.keyAction = this.gameMode == 3660 ? 2 : 0;
                    return;
                case KEY_NUM9:
                    this.keyAction = 11;
                    return;
                default:
                    this.keyAction = 0;
                    return;
            }
        } else {
            // Standard game actions are checked first: UP gives 1, DOWN 2, LEFT 3, RIGHT 4 and
            // FIRE 5. Keys without one of these fall through to the raw table below.
            if (this.inputDelay != 0) {
                switch (getGameAction(this.inputDelay)) {
                    case 1:
                        this.keyAction = 1;
                        return;
                    case 2:
                        this.keyAction = 3;
                        return;
                    case 5:
                        this.keyAction = 4;
                        return;
                    case 6:
                        this.keyAction = 2;
                        return;
                    case 8:
                        this.keyAction = 5;
                        return;
                    default:
                        break;
                }
            }
            switch (this.inputDelay) {
                // Code -50 also releases the held key.
                case -50:
                    this.keyAction = 0;
                    this.inputDelay = 0;
                    return;
                case -7:
                    this.keyAction = 7;
                    return;
                case -6:
                    this.keyAction = 6;
                    return;
                case KEY_POUND:
                    this.keyAction = 14;
                    return;
                case KEY_STAR:
                    this.keyAction = 13;
                    return;
                case KEY_NUM0:
                    this.keyAction = 12;
                    return;
                case KEY_NUM1:
                    this.keyAction = 8;
                    return;
                case KEY_NUM2:
                    this.keyAction = 1;
                    return;
                case KEY_NUM3:
                    this.keyAction = 9;
                    return;
                case KEY_NUM4:
                    this.keyAction = 3;
                    return;
                case KEY_NUM5:
                    this.keyAction = 5;
                    return;
                case KEY_NUM6:
                    this.keyAction = 4;
                    return;
                case KEY_NUM7:
                    this.keyAction = 10;
                    return;
                case KEY_NUM8:
                    this.keyAction = 2;
                    return;
                case KEY_NUM9:
                    this.keyAction = 11;
                    return;
                default:
                    this.keyAction = 0;
                    return;
            }
        }
    }

    private void paintScreen2(Graphics g) {
        // A finished hole becomes ballStopped for exactly one pass, before the screen handler
        // runs.
        if (this.holeFinished) {
            this.ballStopped = true;
            this.holeFinished = false;
        }
        switch (this.nextScreen) {
            case 101:
                runLoadStep(g);
                return;
            case 102:
                paintMenuAndSelect(g);
                return;
            case 103:
                // Sub-screen 207 has no handler and draws nothing.
                switch (this.lastPick) {
                    case 201:
                        updatePlayScreen(g);
                        return;
                    case 202:
                        paintResult(g);
                        return;
                    case 203:
                        paintPlaying(g);
                        return;
                    case 204:
                        processPlacement(g);
                        return;
                    case 205:
                        updateCursor(g);
                        return;
                    case 206:
                        updateAndDraw(g);
                        return;
                    case 208:
                        paintGameScreen(g);
                        return;
                    case 209:
                        drawResult(g);
                        return;
                    case 210:
                        paintScreen(g);
                        return;
                    default:
                        return;
                }
            case 104:
                drawHoleScreen(g);
                return;
            case 105:
                handleSelect(g);
                return;
            case 106:
                drawCredits(g);
                return;
            case 107:
                drawNameEntry(g);
                return;
            case 108:
                paintMenu(g);
                return;
            case 110:
                drawCourseMenu(g);
                return;
            case 112:
                paintTransition(g);
                return;
            case 113:
                resetRound(g);
                return;
            case 114:
                drawMenu(g);
                return;
            case 115:
                paintSplash(g);
                return;
            case 116:
                drawRankingScreen(11, g);
                return;
            case 117:
                drawRankingScreen(12, g);
                return;
            case 118:
                drawBackground(g);
                return;
            case 119:
                drawModeMenu(g);
                return;
            case 120:
                drawBlank(g);
                return;
            default:
                return;
        }
    }

    private void paintTransition(Graphics g) {
        // With sliderValue 0, two black bars grow outward from y=103 by 10 pixels a frame. After
        // 13 frames (130 > 120) the screen switches to lastKey. Otherwise the bars close in from
        // the top and bottom edges by 3 a frame and finish after 14 frames (42 > 40).
        if (this.sliderValue == 0) {
            this.blinkTick += 10;
            g.setColor(0);
            g.fillRect(0, 103 - this.blinkTick, 176, this.blinkTick);
            g.fillRect(0, 103, 176, this.blinkTick);
            if (this.blinkTick > 120) {
                this.nextScreen = this.lastKey;
                this.finished2 = true;
                if (this.lastPick == 210) {
                    this.textRenderer.tickerX = 176;
                }
                this.blinkTick = 0;
                // The screen switch calls the garbage collector and pauses briefly.
                System.gc();
                try {
                    Thread.sleep(30);
                    Thread.yield();
                } catch (Exception e) {
                }
            }
            return;
        }
        this.blinkTick += 3;
        g.setColor(0);
        g.fillRect(0, 0, 176, this.blinkTick);
        g.fillRect(0, 208 - this.blinkTick, 176, this.blinkTick);
        if (this.blinkTick > 40) {
            this.nextScreen = this.lastKey;
            this.finished2 = true;
            this.blinkTick = 0;
            System.gc();
            try {
                Thread.sleep(30);
                Thread.yield();
            } catch (Exception e2) {
            }
        }
    }

    private void paintSplash(Graphics g) {
        // frameTick runs from 0 to 15. The prompt shows on ticks 0..12 and is hidden on 13..15, so
        // it blinks.
        if (this.frameTick > 15) {
            this.frameTick = 0;
        }
        g.setClip(0, 0, 176, 208);
        g.drawImage(this.backgroundImage, 0, 0, 0);
        if (this.frameTick < 13) {
            g.setColor(16777215);
            // The prompt is centred across the 176-pixel width.
            this.textRenderer.drawText(this.strings[252], (176 - textWidth(this.strings[252], 0)) / 2, 190, 0, g);
        }
        if (this.keyAction != 0) {
            pauseMusic();
            this.nextScreen = 102;
            this.inputDelay = 0;
            // The splash image reference is dropped before gc so the image can be collected.
            this.backgroundImage = null;
            System.gc();
            try {
                Thread.sleep(30);
                Thread.yield();
            } catch (Exception e) {
            }
            this.textRenderer.selectMenu(0, -1);
        }
        this.frameTick++;
    }

    private void paintMenuAndSelect(Graphics g) {
        this.textRenderer.handleKey(this.keyAction, g);
        // While the menu reports pressed, nothing is selected on this pass.
        if (this.textRenderer.pressed) {
            return;
        }
        if (this.textRenderer.inputLocked) {
            // A pendingAction left by leaveCurrentScreen is cleared by the first locked selection,
            // which does nothing else. The choice only takes effect on a later pass.
            if (this.textRenderer.pendingAction > 0) {
                this.textRenderer.pendingAction = 0;
                return;
            }
            this.textRenderer.pendingAction = 0;
            this.currentPlayer = 0;
            Menu.enabled = false;
            this.holeFinished = false;
            this.ballStopped = false;
            this.displayName = this.defaultName;
            this.activePreset = this.defaultHeights;
            // Every menu action starts from the default name, the default preset and the
            // savedLevel hole count.
            this.holeCount = this.savedLevel;
            this.mode = this.textRenderer.selectedAction;
            this.flags = 0;
            int i;
            switch (this.textRenderer.selectedAction) {
                case 0:
                    this.inputDelay = 0;
                    this.multiPlayerFlag = 0;
                    this.gameOver = false;
                    this.drawGame = false;
                    this.isNewGame = true;
                    this.dirty = false;
                    this.groupIdx[0] = 0;
                    this.groupIdx[1] = 1;
                    // Resume reads this saveBuffer layout: byte 99 level, bytes 100..105 name
                    // indices, 106 mode, 107 chosenIndex, 108 current level, card rows of 18 bytes
                    // from 109, 181 courseHalf or checksum, 182..183 wind, 184..333 mode-3 deck
                    // arrays, 334 currentRow and 335 lastSide.
                    this.levelChoice = saveBuffer[99];
                    // levelChoice must be from 1 to 5. Level 5 takes preset row 4 and 14 holes;
                    // any other level takes row levelChoice-1.
                    if (this.levelChoice == 5) {
                        this.bonusRound = true;
                        this.holeCount = 14;
                        FrameSprite.setVersion(this.holeCount);
                        this.activePreset = this.clubTable[4];
                        this.defaultHeights = this.activePreset;
                    } else {
                        this.bonusRound = false;
                        this.activePreset = this.clubTable[this.levelChoice - 1];
                        this.defaultHeights = this.activePreset;
                    }
                    this.defaultName = "";
                    for (i = 0; i < 6; i++) {
                        // Each stored index must lie in 0..lastCharIndex to pick a character of
                        // the name alphabet.
                        this.nameChars[i] = saveBuffer[100 + i];
                        this.defaultName = new StringBuffer().append(this.defaultName).append("ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789-+!?/._ ".charAt(this.nameChars[i])).toString();
                    }
                    this.displayName = this.defaultName;
                    this.mode = saveBuffer[106];
                    this.chosenIndex = saveBuffer[107];
                    this.currentLevel = saveBuffer[108];
                    this.background.windDirection = saveBuffer[182];
                    this.background.windSpeed = saveBuffer[183];
                    if (this.mode == 6 || this.mode == 5) {
                        this.playerCount = 2;
                        // Modes 5 and 6 restore two card rows, from bytes 109..144.
                        for (i = 0; i < 2; i++) {
                            for (int i2 = 0; i2 < 18; i2++) {
                                this.cardData[(i * 18) + i2] = saveBuffer[(i2 + 109) + (i * 18)];
                            }
                        }
                        for (i = 0; i < this.playerCount; i++) {
                            this.flagged[this.groupIdx[i]] = false;
                            this.doneFlags[this.groupIdx[i]] = false;
                            this.counts[this.groupIdx[i]] = 0;
                        }
                        this.courseHalf = saveBuffer[181];
                        if (this.levelChoice == 5) {
                            this.lastValue = saveBuffer[100];
                            this.playerName = this.opponentNames[this.lastValue];
                            if (this.playerName == "VIJAY") {
                                this.playerName = "JUAN";
                            }
                        }
                    } else if (this.mode == 3) {
                        this.playerCount = 1;
                        this.courseHalf = 2;
                        // Mode 3 restores four card rows from bytes 109..180. It then reads byte
                        // 181 as checksum instead of courseHalf.
                        for (i = 0; i < 4; i++) {
                            for (int i3 = 0; i3 < 18; i3++) {
                                this.cardData[(i * 18) + i3] = saveBuffer[(i3 + 109) + (i * 18)];
                            }
                        }
                        this.checksum = saveBuffer[181];
                        // An even checksum sets alternate.
                        this.alternate = this.checksum % 2 == 0;
                        for (i = 0; i < 30; i++) {
                            this.cardValues[i] = saveBuffer[184 + i];
                            this.cardSuits[i] = saveBuffer[214 + i];
                            this.deckOrder[i] = saveBuffer[244 + i];
                            // Each total is stored as a high byte at 274+i and a low byte at
                            // 304+i. The high byte keeps its sign and the low byte is masked to
                            // 0..255. Example: high 1 and low byte -56 give 256 + 200 = 456.
                            this.totals[i] = (saveBuffer[(i + 274)] << 8) + (saveBuffer[(i + 304)] & 255);
                        }
                        this.currentRow = saveBuffer[334];
                    }
                    this.lastSide = saveBuffer[335];
                    if (this.lastSide == 1) {
                        // groupIdx was just set to 0,1, so lastSide 1 swaps it to 1,0.
                        this.groupIdx[0] = this.groupIdx[1];
                        this.groupIdx[1] = 1 - this.groupIdx[0];
                        if (this.levelChoice != 5) {
                            this.holeCount = 14;
                            FrameSprite.setVersion(this.holeCount);
                            this.activePreset = this.clubTable[4];
                        } else {
                            this.holeCount = 0;
                            FrameSprite.setVersion(this.holeCount);
                            this.activePreset = this.clubTable[this.levelChoice];
                        }
                    }
                    restartGame();
                    return;
                case 1:
                    // All four 18-byte card rows are cleared.
                    for (i = 0; i < 4; i++) {
                        for (int i4 = 0; i4 < 18; i4++) {
                            this.cardData[(i * 18) + i4] = (byte) 0;
                        }
                    }
                    this.cardsDealt = 0;
                    this.pileCount = 0;
                    for (i = 0; i < 4; i++) {
                        this.scoreTotals[i] = 0;
                        this.lowerTotals[i] = 0;
                    }
                    this.drawGame = false;
                    this.isNewGame = false;
                    this.dirty = false;
                    this.courseHalf = 2;
                    this.boardView.overviewMode = true;
                    this.currentLevel = 1;
                    this.boardView.useAltPalette = false;
                    this.boardView.reset();
                    this.textRenderer.tickerX = 176;
                    this.busy = false;
                    this.groupIdx[0] = 0;
                    if (this.vsComputer) {
                        this.multiPlayerFlag = 1;
                    } else {
                        this.multiPlayerFlag = 0;
                    }
                    this.inputDelay = 0;
                    this.nextScreen = 104;
                    this.inputDelay = 0;
                    return;
                case 3:
                case 5:
                case 6:
                    this.multiPlayerFlag = 0;
                    for (i = 0; i < 4; i++) {
                        for (int i5 = 0; i5 < 18; i5++) {
                            this.cardData[(i * 18) + i5] = (byte) 0;
                        }
                    }
                    this.cardsDealt = 0;
                    this.pileCount = 0;
                    for (i = 0; i < 4; i++) {
                        this.scoreTotals[i] = 0;
                        this.lowerTotals[i] = 0;
                    }
                    if (this.textRenderer.selectedAction == 3) {
                        this.drawGame = false;
                        this.currentLevel = 1;
                        this.isNewGame = true;
                        this.dirty = false;
                        this.playerCount = 1;
                        this.groupIdx[0] = 0;
                        for (i = 0; i < 30; i++) {
                            this.deckOrder[i] = i;
                            this.cardValues[i] = 1;
                            this.cardSuits[i] = 0;
                            this.totals[i] = 0;
                        }
                        // A row from 10 to 19 is picked and marked with 99 in deckOrder. All other
                        // entries stay in identity order.
                        this.currentRow = (Math.abs(this.random.nextInt()) % 10) + 10;
                        this.deckOrder[this.currentRow] = 99;
                        this.alternate = false;
                        this.courseHalf = 2;
                    }
                    if (this.textRenderer.selectedAction == 6 || this.textRenderer.selectedAction == 5) {
                        this.drawGame = false;
                        this.isNewGame = true;
                        this.dirty = false;
                        this.lastSide = 0;
                        for (i = 0; i < this.playerCount; i++) {
                            this.flagged[this.groupIdx[i]] = false;
                            this.doneFlags[this.groupIdx[i]] = false;
                            this.counts[this.groupIdx[i]] = 0;
                        }
                    }
                    if (this.textRenderer.selectedAction == 3) {
                        this.textRenderer.previousMenu = 1;
                    } else if (this.textRenderer.selectedAction == 6 || this.textRenderer.selectedAction == 5) {
                        this.textRenderer.previousMenu = 2;
                    }
                    // Mode 3 goes to name entry, with the name reset to "A     " below. Modes 5
                    // and 6 go to screen 108.
                    this.nextScreen = this.textRenderer.selectedAction == 3 ? 107 : 108;
                    if (this.textRenderer.selectedAction == 3) {
                        this.nameChars[0] = 0;
                        for (i = 1; i < 6; i++) {
                            this.nameChars[i] = lastCharIndex;
                        }
                    }
                    this.textRenderer.tickerX = 176;
                    this.animFrame = 0;
                    this.inputDelay = 0;
                    return;
                case 11:
                    this.nextScreen = 116;
                    this.inputDelay = 0;
                    return;
                case 12:
                    this.nextScreen = 117;
                    this.inputDelay = 0;
                    return;
                case 13:
                    this.nextScreen = 105;
                    this.inputDelay = 0;
                    return;
                case 14:
                    this.creditPage = 0;
                    this.nextScreen = 106;
                    this.inputDelay = 0;
                    return;
                default:
                    return;
            }
        }
    }
}
