import com.nokia.mid.ui.FullCanvas;
import java.util.Random;

import javax.microedition.lcdui.Graphics;

public class GameCanvas extends FullCanvas implements Runnable {

    public int nextScreen;
    public int lastPick;
    public boolean ballStopped = false;
    public boolean holeFinished = false;
    public int mode = 0;
    public int selectedIndex;
    public int flags = 0;
    public int animFrame3;
    Random random = new Random();
    MenuScreen textRenderer;
    HoleView boardView;
    Ball board;
    SkyBackground background;
    Menu actors;
    Ball2 cursor;
    PowerGauge ballLayer;
    public boolean busy2;
    public boolean dirty = false;
    public boolean confirmed = false;
    public int currentLevel = 1;
    public int cursorPos = 0;
    public String playerName2 = "A     ";
    public String playerName = "";
    public int animFrame = 0;
    public boolean isNewGame = false;
    public boolean alternate = false;
    public int checksum = 0;
    /**
     * Par for each of the 18 holes, indexed by currentLevel - 1, so currentLevel must be 1..18.
     */
    public static final byte[] holePars = {
        4, 5, 4, 3, 5, 4,
        3, 4, 4, 4, 4, 4,
        4, 3, 5, 4, 3, 4
    };
    /**
     * Four rows of 18 bytes, addressed as row * 18 + currentLevel - 1. A slot holds a stroke count
     * until match results overwrite it with -1, 0 or 1.
     */
    public byte[] cardData = new byte[72];
    boolean active = true;
    int lastIndex = 0;
    int lastRow = -1;
    /**
     * Parallel arrays over a field of 30 entries; sorting swaps totals, cardSuits and deckOrder
     * together.
     */
    public int[] cardValues = new int[30];
    public int[] cardSuits = new int[30];
    public int[] deckOrder = new int[30];
    public int[] totals = new int[30];
    public int currentRow;
    public int multiPlayerFlag = 0;
    public int currentPlayer = 0;
    public int playerCount = 1;
    /**
     * Per-player arrays have room for two players, so currentPlayer and every groupIdx value used
     * to index them must be 0 or 1.
     */
    public int[][] moveHistory = new int[2][2];
    public int[] counts = new int[2];
    public int[] groupIdx = new int[2];
    public boolean[] flagged = new boolean[2];
    public boolean[] doneFlags = new boolean[2];
    public int chosenIndex = 0;
    public boolean pending = false;
    public static boolean soundEnabled = false;
    public boolean finished = false;
    public boolean extraThree = false;
    private int boardRow;
    public int inputDelay = 0;
    public int keyAction = 0;
    public int lastKey = -1;
    public int blinkTick = 0;
    public boolean finished2 = false;
    public int timer = 0;
    public int countdown;
    public static int stage = 1;
    static int animFrame2;

    private void drawGame(Graphics g) {
        // Past 12 strokes the hole is ended: the ball is placed on the hole position and the count
        // is pinned at 12, which keeps it within the byte slots of cardData. updateAndDraw applies
        // the same cap from 12 on.
        if (this.ballLayer.lastShot > 12) {
            // drawResult runs its one-time terrain and sound check only while countdown is exactly
            // 60.
            this.countdown = 60;
            this.lastPick = 209;
            this.board.targetCol = this.cursor.posX = this.board.col;
            this.board.targetRow = this.cursor.posY = this.board.row;
            this.doneFlags[this.currentPlayer] = true;
            this.flagged[this.currentPlayer] = true;
            this.moveHistory[this.currentPlayer][0] = this.board.col;
            this.moveHistory[this.currentPlayer][1] = this.board.row;
            this.counts[this.currentPlayer] = 12;
            this.ballLayer.lastShot = 12;
        }
        // While pending, input is swallowed, because keyAction is cleared each frame before the
        // layers below read it. A key press sets timer to 30, so the wait ends two frames later
        // instead of after the full count.
        if (this.pending) {
            if (this.timer <= 30) {
                this.timer++;
                if (this.keyAction != 0) {
                    this.inputDelay = 0;
                    this.keyAction = 0;
                    this.timer = 30;
                }
            } else {
                this.pending = false;
                // After the wait, selectedIndex 5 is chosen only if nothing is selected,
                // cursor.state is not 9 and bit 32 of flags is clear.
                if (this.finished && this.selectedIndex == -1 && cursor.state != 9 && (this.flags & 32) == 0) {
                    this.selectedIndex = 5;
                    this.animFrame3 = 0;
                }
            }
            this.keyAction = 0;
        }
        if (cursor.state == 7) {
            // In state 7 with phases 1 to 3, only the board and ball are drawn; background,
            // actors, gauge and view are skipped.
            if (cursor.phase == 1) {
                board.drawLayer(keyAction, g);
                cursor.updateBall(g);
            } else if (cursor.phase == 3) {
                board.drawLayer(keyAction, g);
                cursor.updateBall(g);
            } else if (cursor.phase == 2) {
                board.drawLayer(keyAction, g);
                cursor.updateBall(g);
            } else {
                background.render(keyAction, g);
                board.drawLayer(keyAction, g);
                cursor.updateBall(g);
                this.actors.tickState(keyAction, g);
                ballLayer.handleInput(keyAction, g);
                boardView.updateState(g);
            }
        } else {
            background.render(keyAction, g);
            board.drawLayer(keyAction, g);
            cursor.updateBall(g);
            this.actors.tickState(keyAction, g);
            ballLayer.handleInput(keyAction, g);
            boardView.updateState(g);
        }
        if (cursor.state == 2) {
            // Terrain codes 5 and 2 have their own branches below; this branch covers every other
            // code.
            if (board.terrainAt(cursor.posX, cursor.posY) != 5 && board.terrainAt(cursor.posX, cursor.posY) != 2) {
                if (board.terrainAt(cursor.posX, cursor.posY) == 7) {
                    int[][] pixelPts = (int[][]) null;
                    // Rebuilds the ball path as the pixel line from savedPos to the current spot
                    // before backtrackToSafe. pathPoints must hold at least as many points as the
                    // line has.
                    int[][] pixelDims = TrigUtil.linePixels(cursor.savedPos[0], cursor.savedPos[1], cursor.posX, cursor.posY);
                    int iLen = pixelDims.length;
                    cursor.pathLength = (short) iLen;
                    for (int iPos = 0; iPos < iLen; iPos++) {
                        cursor.pathPoints[iPos][0] = (short) pixelDims[iPos][0];
                        cursor.pathPoints[iPos][1] = (short) pixelDims[iPos][1];
                    }

                    cursor.backtrackToSafe();
                }
                if (mode == 6) {
                    counts[currentPlayer] = ballLayer.lastShot;
                    if (settleRankings()) {
                        sortPlayersByScore();
                        loadPlayerPreset();
                        board.markDone();

                        // Two-card result: the lower stroke count wins. The loser's slot becomes
                        // -1 and the winner's 1, and a tie sets both to 0. Both counts are
                        // compared before either slot is overwritten.
                        if (cardData[0 + currentLevel - 1] == cardData[18 + currentLevel - 1]) {
                            cardData[0 + currentLevel - 1] = 0;
                            cardData[18 + currentLevel - 1] = 0;
                        } else if (cardData[0 + currentLevel - 1] > cardData[18 + currentLevel - 1]) {
                            cardData[0 + currentLevel - 1] = -1;
                            cardData[18 + currentLevel - 1] = 1;
                        } else {
                            cardData[0 + currentLevel - 1] = 1;
                            cardData[18 + currentLevel - 1] = -1;
                        }

                        animFrame = 0;
                        computeTotals(currentLevel);
                        lastPick = 210;
                        boardView.pendingShot = 1;
                        // active is false on holes 6-9 and 15-18 and true elsewhere.
                        if ((currentLevel >= 6 && currentLevel <= 9) || (currentLevel >= 15 && currentLevel <= 18)) {
                            active = false;
                        } else {
                            active = true;
                        }
                        this.textRenderer.tickerX = 176;
                        return;
                    }
                }
                if (board.terrainAt(cursor.posX, cursor.posY) == 5) {
                    lastPick = 208;
                    if (playerCount > 1) {
                        flagged[currentPlayer] = true;
                        moveHistory[currentPlayer][0] = cursor.posX;
                        moveHistory[currentPlayer][1] = cursor.posY;
                        counts[currentPlayer] = ballLayer.lastShot;

                        updatePlayerOrder();
                        loadPlayerPreset();
                    }
                } else {
                    lastPick = 201;
                    if (playerCount > 1) {
                        flagged[currentPlayer] = false;
                        moveHistory[currentPlayer][0] = cursor.posX;
                        moveHistory[currentPlayer][1] = cursor.posY;
                        counts[currentPlayer] = ballLayer.lastShot;
                        loadPlayerPreset();
                    }
                }
            } else if (board.terrainAt(cursor.posX, cursor.posY) == 5) {
                if (mode == 6) {
                    counts[currentPlayer] = ballLayer.lastShot;
                    if (settleRankings()) {
                        sortPlayersByScore();
                        loadPlayerPreset();
                        board.markDone();

                        if (cardData[0 + currentLevel - 1] == cardData[18 + currentLevel - 1]) {
                            cardData[0 + currentLevel - 1] = 0;
                            cardData[18 + currentLevel - 1] = 0;
                        } else if (cardData[0 + currentLevel - 1] > cardData[18 + currentLevel - 1]) {
                            cardData[0 + currentLevel - 1] = -1;
                            cardData[18 + currentLevel - 1] = 1;
                        } else {
                            cardData[0 + currentLevel - 1] = 1;
                            cardData[18 + currentLevel - 1] = -1;
                        }

                        animFrame = 0;
                        computeTotals(currentLevel);
                        lastPick = 210;
                        boardView.pendingShot = 1;

                        if ((currentLevel >= 6 && currentLevel <= 9) || (currentLevel >= 15 && currentLevel <= 18)) {
                            active = false;
                        } else {
                            active = true;
                        }
                        this.textRenderer.tickerX = 176;

                        return;
                    }
                }
                lastPick = 208;
                if (playerCount > 1) {
                    this.flagged[currentPlayer] = true;
                    this.moveHistory[currentPlayer][0] = this.cursor.posX;
                    this.moveHistory[currentPlayer][1] = this.cursor.posY;
                    this.counts[currentPlayer] = this.ballLayer.lastShot;
                    this.updatePlayerOrder();
                    this.loadPlayerPreset();
                }
            } else if (board.terrainAt(cursor.posX, cursor.posY) == 2) {
                if (playerCount > 1) {
                    flagged[currentPlayer] = true;
                    doneFlags[currentPlayer] = true;
                    moveHistory[currentPlayer][0] = cursor.posX;
                    moveHistory[currentPlayer][1] = cursor.posY;
                    counts[currentPlayer] = ballLayer.lastShot;
                    countdown = 60;
                    lastPick = 209;
                } else {
                    countdown = 60;
                    lastPick = 209;
                }
            }
            // 209 marks a finished hole. Skipping the reset leaves the ball and layers in place
            // for drawResult.
            if (lastPick != 209) {
                board.markDone();
                background.rebuild(false);
                cursor.prepareStroke();
                boardView.reset(false);
                ballLayer.reset();
                this.actors.reset();
                board.refresh();
                // nextScreen 112 stops drawResult's countdown handling until it changes again.
                this.lastKey = 103;
                this.blinkTick = 0;
                this.finished2 = false;
                this.nextScreen = 112;
            }
        } else if (this.cursor.state == 8 || this.cursor.state == 12) {
            this.countdown = 20;
            this.board.clearPath();
            // States 8 and 12 return the ball to savedPos and restart with a 20-frame countdown at
            // stage 1.
            this.board.targetCol = this.cursor.posX = this.cursor.savedPos[0];
            this.board.targetRow = this.cursor.posY = this.cursor.savedPos[1];
            stage = 1;
            this.lastPick = 206;
        }

        if (this.keyAction == 7) {
            this.inputDelay = 0;
            if (this.cursor.state == -1) {
                this.handlePointer(9, 1);
                this.playMusic(2, 1);
                this.board.dropBall();
            }
        }

        if (this.keyAction == 6) {
            this.inputDelay = 0;
            byte actorState = this.actors.state;
            if (actorState == 1) {
                this.playMusic(1, 1);
                this.textRenderer.pressed = true;
                this.textRenderer.inputLocked = false;
                this.textRenderer.selectMenu(4, -1);
                this.textRenderer.pendingAction = 208;
                this.nextScreen = 102;
            }
        }

    }

    private void updateAndDraw(Graphics g) {
        // When a hint becomes available, this frame is spent arming it: subState moves to 1 and a
        // 20-frame countdown starts, with nothing drawn.
        if (this.boardView.subState == 0 && this.countdown == 0 && this.boardView.hasHint()) {
            stage = 2;
            this.boardView.subState = 1;
            this.countdown = 20;
            if (HoleView.hintType == 1) {
                this.playSound(0, 1);
            } else if (HoleView.hintType == 2) {
                this.handlePointer(9, 1);
                this.playMusic(4, 1);
            }
        } else {

            this.background.render(this.keyAction, g);
            this.board.drawBoard(this.keyAction, g);
            this.actors.tickState(this.keyAction, g);
            this.boardView.updateState(g);
            if (this.cursor.idleTicks == 0) {
                this.cursor.draw(g);
            }

            if (this.ballLayer.lastShot >= 12) {
                this.countdown = 60;
                this.lastPick = 209;
                this.board.targetCol = this.cursor.posX = this.board.col;
                this.board.targetRow = this.cursor.posY = this.board.row;
                this.doneFlags[this.currentPlayer] = true;
                this.flagged[this.currentPlayer] = true;
                this.moveHistory[this.currentPlayer][0] = this.board.col;
                this.moveHistory[this.currentPlayer][1] = this.board.row;
                this.counts[this.currentPlayer] = 12;
                this.ballLayer.lastShot = 12;
            }

            // Proceeds only once the countdown has run out, boardView.subState has reached stage -
            // 1, and multiPlayerFlag is not 1. Flag 1 waits for a key below.
            if (this.countdown <= 0 && this.boardView.subState >= stage - 1 && (this.multiPlayerFlag == 0 || this.multiPlayerFlag > 1)) {
                // Flag 3 puts the ball back at savedPos and takes one stroke off. Flag 2 adds a
                // stroke only when boardView.strokeCounted is set. Either way the flag returns to
                // 1 afterwards.
                if (this.multiPlayerFlag == 3) {
                    this.board.clearPath();
                    this.board.targetCol = this.cursor.posX = this.cursor.savedPos[0];
                    this.board.targetRow = this.cursor.posY = this.cursor.savedPos[1];
                    --this.ballLayer.lastShot;
                } else if (this.multiPlayerFlag == 2) {
                    if (this.boardView.strokeCounted) {
                        ++this.ballLayer.lastShot;
                    }

                    this.boardView.strokeCounted = false;
                }

                if (this.multiPlayerFlag > 1) {
                    this.multiPlayerFlag = 1;
                }

                if (this.mode == 6) {
                    this.counts[this.currentPlayer] = this.ballLayer.lastShot;
                    if (this.settleRankings()) {
                        this.sortPlayersByScore();
                        this.loadPlayerPreset();
                        this.board.markDone();
                        // Whether anyone matches groupIdx[0]'s score is decided in a separate
                        // pass, before the second loop overwrites the slots with -1, 0 or 1.
                        boolean anyTied = false;
                        byte firstScore = this.cardData[this.groupIdx[0] * 18 + this.currentLevel - 1];
                        for (int idx = 1; idx < this.playerCount; idx++) {
                            if (this.cardData[this.groupIdx[idx] * 18 + this.currentLevel - 1] == firstScore) {
                                anyTied = true;
                                break;
                            }
                        }

                        // groupIdx[0] gets 1 only when no other player matches it. Any tie with it
                        // gives every player 0; otherwise the others get -1.
                        for (int idx = 0; idx < this.playerCount; idx++) {
                            if (!anyTied && idx == 0) {
                                this.cardData[this.groupIdx[0] * 18 + this.currentLevel - 1] = 1;
                            } else if (anyTied) {
                                this.cardData[this.groupIdx[idx] * 18 + this.currentLevel - 1] = 0;
                            } else {
                                this.cardData[this.groupIdx[idx] * 18 + this.currentLevel - 1] = -1;
                            }
                        }

                        this.animFrame = 0;
                        this.computeTotals(this.currentLevel);
                        this.lastPick = 210;
                        this.boardView.pendingShot = 1;
                        if (this.currentLevel >= 6 && this.currentLevel <= 9 || this.currentLevel >= 15 && this.currentLevel <= 18) {
                            active = false;
                        } else {
                            active = true;
                        }

                        this.textRenderer.tickerX = 176;
                        return;
                    }
                }

                if (this.board.terrainAt(this.cursor.posX, this.cursor.posY) == 5) {
                    this.lastPick = 208;
                    this.lastKey = 103;
                    this.blinkTick = 0;
                    this.finished2 = false;
                    this.nextScreen = 112;
                    // In mode 3 on hole 18 with a matching chosenIndex/checksum pair, the round
                    // closes at once with confirmed set.
                    if (this.mode == 3 && this.currentLevel == 18 && (this.chosenIndex == 0 && this.checksum == 1 || this.chosenIndex == 1 && this.checksum == 2 || this.chosenIndex == 2 && this.checksum == 4)) {
                        this.lastPick = 208;
                        this.board.markDone();
                        this.background.rebuild(false);
                        this.cursor.prepareStroke();
                        this.boardView.reset(false);
                        this.ballLayer.reset();
                        this.actors.reset();
                        this.board.refresh();
                        this.inputDelay = 0;
                        this.animFrame = 0;
                        this.computeTotals(this.currentLevel);
                        this.lastPick = 210;
                        this.boardView.pendingShot = 0;
                        this.confirmed = true;
                        this.textRenderer.pressed = true;
                        this.textRenderer.pendingAction = 208;
                        this.lastKey = 103;
                        this.blinkTick = 0;
                        this.finished2 = false;
                        this.nextScreen = 112;
                        return;
                    }
                    if (this.playerCount > 1) {
                        this.flagged[this.currentPlayer] = true;
                        this.moveHistory[this.currentPlayer][0] = this.cursor.posX;
                        this.moveHistory[this.currentPlayer][1] = this.cursor.posY;
                        this.counts[this.currentPlayer] = this.ballLayer.lastShot;
                        // More than 4 away from the hole, lastPick is 208 only when every player
                        // is flagged; within 4 it is always 208.
                        if (TrigUtil.ceilDistance(this.cursor.posX, this.cursor.posY, this.board.col, this.board.row) > 4) {
                            boolean allFlagged = true;
                            for (int idx = 0; idx < this.playerCount; ++idx) {
                                if (!this.flagged[this.groupIdx[idx]]) {
                                    allFlagged = false;
                                    break;
                                }
                            }
                            if (allFlagged) {
                                this.lastPick = 208;
                            } else {
                                this.lastPick = 201;
                            }
                        } else {
                            this.lastPick = 208;
                        }

                        this.updatePlayerOrder();
                        this.loadPlayerPreset();
                        this.board.markDone();
                        this.background.rebuild(false);
                        this.boardView.reset(false);
                        this.ballLayer.reset();
                        this.actors.reset();
                        this.board.refresh();
                        this.inputDelay = 0;
                        this.lastKey = 103;
                        this.blinkTick = 0;
                        this.finished2 = false;
                        this.nextScreen = 112;
                    }
                } else {
                    this.lastPick = 201;
                    if (this.playerCount > 1) {
                        this.moveHistory[this.currentPlayer][0] = this.cursor.posX;
                        this.moveHistory[this.currentPlayer][1] = this.cursor.posY;
                        this.counts[this.currentPlayer] = this.ballLayer.lastShot;
                        this.updatePlayerOrder();
                        this.loadPlayerPreset();
                    }

                    this.lastKey = 103;
                    this.blinkTick = 0;
                    this.finished2 = false;
                    this.nextScreen = 112;
                }

                this.board.markDone();
                this.background.rebuild(false);
                this.cursor.prepareStroke();
                this.boardView.reset(false);
                this.ballLayer.reset();
                this.actors.reset();
                this.board.refresh();
                this.inputDelay = 0;
            } else {
                // Keys 7 and 5 move the flag from 1 to 2, and key 6 moves it to 3. The choice is
                // applied once the condition above is met.
                if (this.keyAction == 7) {
                    if (this.multiPlayerFlag == 1) {
                        this.multiPlayerFlag = 2;
                        this.handlePointer(9, 1);
                        this.playMusic(2, 1);
                    }
                } else if (this.keyAction == 6 && this.multiPlayerFlag == 1) {
                    this.multiPlayerFlag = 3;
                    this.playMusic(1, 1);
                }

                if (this.keyAction == 5) {
                    if (this.multiPlayerFlag == 1) {
                        this.multiPlayerFlag = 2;
                        this.handlePointer(9, 1);
                        this.playMusic(2, 1);
                    } else {
                        if (this.finished2) {
                            this.blinkTick = 100;
                        }

                        // With no choice pending, key 5 skips the rest of the countdown, and sets
                        // blinkTick to 100 when finished2 is set.
                        this.countdown = 0;
                    }
                } else {
                    this.actors.tickState(this.keyAction, g);
                }

                if (this.countdown > 0) {
                    --this.countdown;
                }

            }
        }
    }

    private void drawResult(Graphics g) {
        if (this.nextScreen != 112 && !this.finished2 && this.countdown == 60) {
            if (this.board.terrainAt(this.cursor.posX, this.cursor.posY) == 2) {
                this.board.drawLayer(0, g);
            }
            this.lastPick = 209;
            // An under-par finish, e.g. 3 strokes on a par 4, plays the extra sound.
            if (this.ballLayer.lastShot - this.board.par <= -1) {
                this.handlePointer(9, 1);
                this.playMusic(3, 1);
            }
        }

        if (this.countdown == 0) {
            if (this.mode == 3) {
                // percentage weights of score offsets -2..+2, five per row
                byte[] offsetWeights = new byte[]{5, 8, 72, 10, 5, 4, 7, 72, 11, 6, 3, 6, 72, 12, 7, 4, 7, 72, 11, 6, 3, 6, 72, 12, 7, 2, 5, 72, 13, 8, 3, 6, 72, 12, 7, 2, 5, 72, 13, 8, 1, 4, 72, 14, 9};
                // Stores the player's strokes in row checksum-1, so checksum must be 1..4 to stay
                // inside the 72 bytes.
                this.cardData[(this.checksum - 1) * 18 + this.currentLevel - 1] = (byte) this.ballLayer.lastShot;
                boolean decremented = false;
                boolean lastHoleRace = false;
                // && binds tighter than ||, so the hole-18 test belongs only to the chosenIndex 2
                // pairing. The other two pairings set the flag on any hole.
                if (this.chosenIndex == 0 && this.checksum == 1 || this.chosenIndex == 1 && this.checksum == 2 || this.chosenIndex == 2 && this.checksum == 4 && this.currentLevel == 18) {
                    lastHoleRace = true;
                }

                this.cardSuits[this.currentRow] = this.currentLevel;
                // totals hold strokes relative to par; e.g. 5 strokes on a par-4 hole adds +1.
                this.totals[this.currentRow] += this.ballLayer.lastShot - holePars[this.currentLevel - 1];

                // advance and score the other entries of the field
                for (int entry = 0; entry < 30; ++entry) {
                    if (entry != this.currentRow) {
                        // Other entries advance one hole, or two with probability 4 in 10
                        // (remainders 6..9).
                        this.cardSuits[entry] += Math.abs(this.random.nextInt()) % 10 > 5 ? 2 : 1;
                        // An advance beyond 18 is clamped to 18 and adds no score that turn.
                        if (this.cardSuits[entry] > 18) {
                            this.cardSuits[entry] = 18;
                        } else {
                            int roll = Math.abs(this.random.nextInt()) % 100;
                            int difficulty;
                            // chosenIndex 0 selects the third row of each group, which puts the
                            // least weight on -2 and the most on +2. chosenIndex 2 or above
                            // selects the first row.
                            if (this.chosenIndex <= 0) {
                                difficulty = 2;
                            } else if (this.chosenIndex <= 1) {
                                difficulty = 1;
                            } else {
                                difficulty = 0;
                            }

                            // Each band of ten deckOrder values picks one 15-byte group, and
                            // difficulty picks a 5-byte row inside it. So deckOrder must stay
                            // within 0..29 for every entry except the player's. The player's 99
                            // would index past the 45 bytes; it is passed over only while
                            // currentRow points at it, which the search after sorting keeps true.
                            int weightIdx = this.deckOrder[entry] / 10 * 15 + difficulty * 5;
                            int cumulative = offsetWeights[weightIdx];
                            // An entry with deckOrder 0 gets three extra points on its first slot,
                            // making a -2 result more likely, e.g. 8 instead of 5 in the first
                            // row.
                            if (this.deckOrder[entry] == 0) {
                                cumulative += 3;
                            }
                            // Walks the row's cumulative weights until they reach the 0..99 roll.
                            // Each row sums to 100, so the walk never leaves its row. Example with
                            // row 5,8,72,10,5 and roll 50: the sums run 5, 13, 85 and stop on the
                            // third slot, giving offset 0.
                            for (; cumulative < roll; cumulative += offsetWeights[weightIdx]) {
                                weightIdx++;
                            }

                            // Slot 0..4 maps to an offset of -2..+2 against par. The modulo works
                            // because every row starts at a multiple of five.
                            int offset = weightIdx % 5 - 2;
                            this.totals[entry] += offset;
                            // With the flag set, an entry that ties the player's running total is
                            // nudged. If the player's hole-18 score is under par, the entry gets
                            // +1 and falls behind, since lower totals rank first. Otherwise only
                            // the first such entry gets -1, so at most one entry passes the player
                            // this way.
                            if (lastHoleRace && this.totals[entry] == this.totals[this.currentRow]) {
                                // Reads the player's stored hole-18 strokes from row checksum-1.
                                // That slot is written this frame only when currentLevel is 18.
                                if (this.cardData[(this.checksum - 1) * 18 + 17] < holePars[17]) {
                                    this.totals[entry]++;
                                } else if (!decremented) {
                                    this.totals[entry]--;
                                    decremented = true;
                                }
                            }
                        }
                    }
                }

                // Exchange sort into ascending total, with ties going to the entry with fewer
                // holes in cardSuits. totals, cardSuits and deckOrder are swapped together so they
                // stay aligned; cardValues is rebuilt afterwards.
                for (int outer = 1; outer < 30; ++outer) {
                    for (int inner = 0; inner < outer; ++inner) {
                        if (this.totals[outer] < this.totals[inner] || this.totals[outer] == this.totals[inner] && this.cardSuits[outer] < this.cardSuits[inner]) {
                            int swap = this.totals[outer];
                            this.totals[outer] = this.totals[inner];
                            this.totals[inner] = swap;
                            swap = this.cardSuits[outer];
                            this.cardSuits[outer] = this.cardSuits[inner];
                            this.cardSuits[inner] = swap;
                            swap = this.deckOrder[outer];
                            this.deckOrder[outer] = this.deckOrder[inner];
                            this.deckOrder[inner] = swap;
                        }
                    }
                }

                // Assigns competition ranks to positions 1..29: equal totals share a rank and the
                // next distinct total skips ahead. Example: totals -3,-1,-1,2 give ranks 1,2,2,4.
                // Position 0's rank is not written here.
                int rank = 1;
                int tiedCount = 1;
                for (int pos = 0; pos < 30; ++pos) {
                    if (pos > 0) {
                        if (this.totals[pos] > this.totals[pos - 1]) {
                            rank += tiedCount;
                            tiedCount = 1;
                        } else {
                            ++tiedCount;
                        }

                        this.cardValues[pos] = rank;
                    }

                    // The player's entry carries deckOrder 99, and currentRow must be found again
                    // after the sort has moved it.
                    if (this.deckOrder[pos] == 99) {
                        this.currentRow = pos;
                    }
                }

                this.animFrame = 0;
                this.computeTotals(this.currentLevel);
                this.lastPick = 210;
                this.boardView.pendingShot = 0;
                this.lastKey = 103;
                this.blinkTick = 0;
                this.finished2 = false;
                this.nextScreen = 112;
                return;
            }
            boolean allDone;
            int idx;
            // When isNewGame is false, strokes go to row 0. Otherwise they go to row groupIdx[0],
            // and with two players each player's own count is written to their row.
            if (!this.isNewGame) {
                this.cardData[this.currentLevel - 1] = (byte) this.ballLayer.lastShot;
                this.animFrame = 0;
                this.computeTotals(this.currentLevel);
                this.lastPick = 210;
                this.boardView.pendingShot = 1;
                if (this.currentLevel >= 6 && this.currentLevel <= 9 || this.currentLevel >= 15 && this.currentLevel <= 18) {
                    active = false;
                } else {
                    active = true;
                }

                this.lastKey = 103;
                this.blinkTick = 0;
                this.finished2 = false;
                this.nextScreen = 112;
                this.inputDelay = 0;
                return;
            } else {
                this.cardData[this.groupIdx[0] * 18 + this.currentLevel - 1] = (byte) this.ballLayer.lastShot;
                if (this.playerCount > 1) {
                    for (idx = 0; idx < this.playerCount; ++idx) {
                        this.cardData[this.groupIdx[idx] * 18 + this.currentLevel - 1] = (byte) this.counts[this.groupIdx[idx]];
                    }

                    allDone = true;
                    this.settleRankings();

                    for (idx = 0; idx < this.playerCount; ++idx) {
                        if (!this.doneFlags[this.groupIdx[idx]]) {
                            allDone = false;
                            break;
                        }
                    }

                    // The hole ends only when every player is done. Otherwise updatePlayerOrder
                    // runs and the layers are reset for the next shot.
                    if (allDone) {
                        this.sortPlayersByScore();
                        this.loadPlayerPreset();
                        this.board.markDone();
                        if (this.mode == 6) {
                            if (this.cardData[0 + this.currentLevel - 1] == this.cardData[18 + this.currentLevel - 1]) {
                                this.cardData[0 + this.currentLevel - 1] = 0;
                                this.cardData[18 + this.currentLevel - 1] = 0;
                            } else if (this.cardData[0 + this.currentLevel - 1] > this.cardData[18 + this.currentLevel - 1]) {
                                this.cardData[0 + this.currentLevel - 1] = -1;
                                this.cardData[18 + this.currentLevel - 1] = 1;
                            } else {
                                this.cardData[0 + this.currentLevel - 1] = 1;
                                this.cardData[18 + this.currentLevel - 1] = -1;
                            }
                        }

                        this.animFrame = 0;
                        this.computeTotals(this.currentLevel);
                        this.lastPick = 210;
                        this.boardView.pendingShot = 1;
                        if (this.currentLevel >= 6 && this.currentLevel <= 9 || this.currentLevel >= 15 && this.currentLevel <= 18) {
                            this.active = false;
                        } else {
                            this.active = true;
                        }

                        this.textRenderer.tickerX = 176;
                    } else {
                        this.updatePlayerOrder();
                        this.loadPlayerPreset();
                        if (this.flagged[this.groupIdx[0]]) {
                            this.lastPick = 208;
                        } else {
                            this.lastPick = 201;
                        }

                        this.busy2 = false;
                        this.board.markDone();
                        this.background.rebuild(false);
                        this.cursor.prepareStroke();
                        this.boardView.reset(false);
                        this.ballLayer.reset();
                        this.actors.reset();
                        this.board.refresh();
                    }

                    this.lastKey = 103;
                    this.blinkTick = 0;
                    this.finished2 = false;
                    this.nextScreen = 112;
                } else {
                    this.animFrame = 0;
                    this.computeTotals(this.currentLevel);
                    this.lastPick = 210;
                    this.boardView.pendingShot = 1;
                    if (this.currentLevel >= 6 && this.currentLevel <= 9 || this.currentLevel >= 15 && this.currentLevel <= 18) {
                        this.active = false;
                    } else {
                        this.active = true;
                    }

                    this.lastKey = 103;
                    this.blinkTick = 0;
                    this.finished2 = false;
                    this.nextScreen = 112;
                }
            }
        }

        if (this.nextScreen != 112 && !this.finished2) {
            // Key 5 cuts the result display short.
            if (this.keyAction == 5) {
                this.countdown = 0;
            }

            if (this.countdown > 0) {
                --this.countdown;
            }

        }
    }


}
