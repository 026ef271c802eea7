import com.nokia.mid.sound.Sound;
import com.nokia.mid.ui.FullCanvas;
import java.util.Hashtable;
import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

public class GameCanvas extends FullCanvas implements Runnable {
    static long buildId = 23713794L;
    boolean active = true;

    private Image iconImage = null;

    private Image backgroundImage = null;
    private Image imageSlot6 = null;
    private int resourceCount;

    /**
     * Index 2 is the background, 6 is imageSlot6, 7 is the icon, and 15..17 are the sprite images.
     * Other indices are ignored. A failed decode leaves the slot unchanged.
     */
    public void setImage(byte[] imageBytes, int resourceIndex) {
        try {
            if (resourceIndex == 2)
                this.backgroundImage = Image.createImage(imageBytes, 0, imageBytes.length);
            else if (resourceIndex == 6)
                this.imageSlot6 = Image.createImage(imageBytes, 0, imageBytes.length);

	    else if (resourceIndex == 7)
                this.iconImage = Image.createImage(imageBytes, 0, imageBytes.length);

            else if (resourceIndex == 15)
                Sprite.images[0] = Image.createImage(imageBytes, 0, imageBytes.length);
            else if (resourceIndex == 16)
                Sprite.images[1] = Image.createImage(imageBytes, 0, imageBytes.length);
            else if (resourceIndex == 17)
                Sprite.images[2] = Image.createImage(imageBytes, 0, imageBytes.length);
        } catch (Exception e) {
        }
    }

    private byte[][] mapData = new byte[36][];

    Random random = new Random();
    public boolean ballStopped = false;
    public boolean holeFinished = false;
    public boolean dropHintShown = false;
    public int nextScreen;

    MenuScreen menuScreen;
    HoleView boardView;
    Ball board;
    SkyBackground background;
    Menu actors;
    Ball2 cursor;
    PowerGauge ballLayer;
    public int mode = 0;
    public int selectedIndex; // -1 if no selection
    public int flags = 0;   // bit-flags for completed items
    public int animFrame3; // animation counter for selection
    public boolean gameOver = false;
    public boolean paused;
    public boolean busy2;
    public boolean drawGame = false;
    public boolean dirty = false;
    public boolean confirmed = false;
    public int lastPick;
    public int currentLevel = 1;
    public int cursorPos = 0;
    public String playerName2 = "A     ";
    public int lastValue;
    public String playerName = "";
    public int[] nameChars = {0, lastCharIndex, lastCharIndex, lastCharIndex, lastCharIndex, lastCharIndex};
    public int nameCursor = 0;
    public int animFrame = 0;
    public int courseHalf = 0;
    public boolean isNewGame = false;
    public boolean alternate = false;
    public int checksum = 0;

    /**
     * There are 18 holes: 36 par on the first nine and 35 on the second, 71 in total.
     */
    public static final byte[] holePars = {4, 5, 4, 3, 5, 4, 3, 4, 4, 4, 4, 4, 4, 3, 5, 4, 3, 4};   // Hole pars

    public int lastSide = 0;
    public byte[] cardData = new byte[72];
    public int menuChoice = 0;
    public boolean busy = false;
    public int[][] presets = {{5, 2, 2, 4}, {2, 5, 3, 5}, {3, 4, 5, 2}, {4, 3, 4, 3}, {4, 5, 4, 5}};

    int lastIndex = 0;
    int lastRow = -1;
    public String[] opponentNames = {"DALTON", "FERRIS", "BERNARD", "WEBER", "MARTIN", "JAMES", "MURPHY", "GARCIA", "WILLIAMS",
            "LERO", "KELLY", "WALSH", "JACKSON", "LYNCH", "ANDERSEN", "IVANOV", "MULLER", "SMITH", "DAVIS", "YOUNG",
            "BECKER", "JONES", "SCHULZ", "MILLER", "WILSON", "MOORE", "TAYLOR", "HARRIS", "THOMPSON", "DUPONT"};
    public int selectionRow = 0;
    public int[] holeScores = new int[18];
    public boolean[] holePlayed = new boolean[18];
    public int tourRound = 0;
    public int[] cardValues = new int[30];
    public int[] cardSuits = new int[30];
    public int[] deckOrder = new int[30];
    public int[] totals = new int[30];
    public int currentRow;
    public int multiPlayerFlag = 0;

    String[] labels = new String[10];
    int[] highScores = new int[10];
    int[] highLevels = new int[10];
    boolean inserted = false;
    int[] ranks = new int[10];
    int editIndex = -1;
    public String defaultName = "A     ";
    public int[] defaultHeights = {4, 2, 5, 3};
    public int selectedPreset = 0;
    public int roundLimit = 10;
    public int levelChoice = 1;
    public int currentPlayer = 0;
    int pendingIndex = -1;

    public String displayName = defaultName;
    public int[] activePreset = defaultHeights;


    public byte bestLevel = 1;
    public byte savedHole = 1;

    public int shotCount = 0;
    public int playerCount = 1;
    public int[] playerShots = new int[2];

    public int[][] moveHistory = new int[2][2];
    public int[] counts = new int[2];
    public int[] playerScores = new int[2];
    public boolean[] flagged = new boolean[2];

    public boolean placed[] = new boolean[2];
    public int gameMode = -1;
    public int chosenIndex = 0;
    public int animPhase = 1;

    public int altSelection = 1;
    public boolean helpShown = false;
    public boolean firstRun = true;
    public boolean pending = false;
    public static boolean soundEnabled = false;
    public boolean finished = false;
    public boolean vsComputer = false;
    public int difficulty = 0;
    static Sound[] sounds = new Sound[6];
    static int currentSound = 0;
    private Hashtable cache = new Hashtable();
    private Sound silence = new Sound(0, 1L);
    public boolean introShown = false;
    public boolean extraOne = false;
    public boolean confirmDialog = false;
    public boolean extraThree = false;
    public boolean exitRequested = false;
    private int loadIndex;
    private int boardRow;
    private int introOffset;
    private Image background2 = null;
    static byte[] saveBuffer = new byte[350];
    static boolean dataLoaded = false;
    boolean hidden = false;
    public int inputDelay = 0;
    public int keyAction = 0;
    public int menuOffset = 0;
    String message = "";
    public int returnScreen = -1;
    public int blinkTick = 0;
    public boolean finished2 = false;
    public int sliderValue = 0;
    int tick = 0;
    private boolean firstPaint = true;
    /**
     * The alphabet has 44 characters, so this is 43, the trailing space. {0, 43, 43, 43, 43, 43}
     * therefore spells "A" followed by five spaces, matching the default names.
     */
    static final int lastCharIndex = "ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789-+!?/._ ".length() - 1;
    int frameCount = 0;
    int startTime = 0;
    int elapsed = 0;
    int lastTime = 0;
    public boolean redraw = true;
    public int timer = 0;
    int stepCount = 0;
    public int countdown;
    public static int scale = 1;
    int offsetX = 0;
    int offsetY = 0;
    int[] clipRect = {0, 0, 0, 0};
    int[] oldClipRect = {0, 0, 0, 0};
    private boolean needsReset = true;


    private static final int[] colorTableA = {0, -2164998, -7024932, -9718069, -10639163, -12021318, -13334356, -13926493,
            -14520170, -14520172, -13994095, -14124911, -13073252, -10640968, -9719363, -14133156, 0};

    private static final int[] barColors = {0, -1968391, -6106661, -10378820, -11429967, -11891035, -12352358, -12221291,
            -11563109, -8537922, -12490392, 0};

    public String[] strings = null;
    private byte[] resourceBytes;
    private int[][] tileMap;
    static byte[] soundData;
    static int soundLength;
    static long lastFrameTime;
    static long frameStart;
    static int dataOffset;
    static byte[] packData;
    static int packSize;
    private static short[] offsets;
    static byte[] buffer;
    static int position = 0;

    public GameCanvas() {
        gameMode = 7650;
        nextScreen = 101;
        introOffset = 0;
        boardRow = 0;
        loadIndex = 0;
        boardView = new HoleView(this);
        board = new Ball(this);
        background = new SkyBackground(this);
        ballLayer = new PowerGauge(this);
        actors = new Menu(this);
        cursor = new Ball2(this);
        menuScreen = new MenuScreen(this);
        for (int i = 0; i < 10; i++) {
            labels[i] = "A     ";
            highLevels[i] = 1;
            highScores[i] = 0;
            // Default ranks are 1020..1029, one per high-score entry.
            ranks[i] = 1020 + i;
        }
        try {
            background2 = Image.createImage("/Logo.png");
        } catch (Exception e) {
        }
        // The loop thread starts from the constructor. Every field it uses must be assigned above
        // this line.
        new Thread(this).start();
    }

    // Writes options, high scores and (when duringGame) the running game into record store "P"
    void saveState(boolean duringGame) {
        try {
            RecordStore rs = RecordStore.openRecordStore("P", true);


            // Record layout, 350 bytes: 0..8 are flags and options. 9..98 hold ten 9-byte
            // high-score entries. 99..335 hold the running game and are only written when
            // duringGame is true.
            saveBuffer[0] = (byte) (duringGame ? 1 : 0);
            saveBuffer[1] = (byte) (soundEnabled ? 1 : 0);
            saveBuffer[2] = (byte) (vsComputer ? 1 : 0);
            saveBuffer[3] = (byte) (finished ? 1 : 0);
            saveBuffer[4] = (byte) difficulty;
            saveBuffer[5] = (byte) (extraOne ? 1 : 0);
            saveBuffer[6] = (byte) (confirmDialog ? 1 : 0);
            saveBuffer[7] = (byte) (extraThree ? 1 : 0);
            saveBuffer[8] = (byte) bestLevel;

            for (int e = 0; e < 10; e++) {

                for (int ch = 0; ch < 6; ch++) {
                    saveBuffer[9 + ch + e * 9] = 0;
                    // Each name character is stored as its index in the alphabet string, found by
                    // counting up from 0. For "B" the stored byte is 1. A label shorter than 6
                    // characters, or one holding a character outside the alphabet, throws. The
                    // outer catch then drops the whole save, and no record is written.
                    while (labels[e].charAt(ch) != "ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789-+!?/._ ".charAt(saveBuffer[9 + ch + e * 9]))
                        saveBuffer[9 + ch + e * 9]++;
                }
                saveBuffer[15 + e * 9] = (byte) highLevels[e];
                // Scores are split into a high byte and a low byte. For example, 300 is stored as
                // 1 and 44. The load side sign-extends the high byte, so only 0..32767 read back
                // unchanged.
                saveBuffer[16 + e * 9] = (byte) (highScores[e] >> 8);
                saveBuffer[17 + e * 9] = (byte) (highScores[e] & 0xff);
            }


            // When duringGame is false, bytes 99 onward are not touched. They still hold whatever
            // the static buffer last held, but byte 0 is 0, so they are marked as not in use.
            if (saveBuffer[0] == 1) {


                saveBuffer[99] = (byte) levelChoice;
                saveBuffer[106] = (byte) mode;
                saveBuffer[107] = (byte) chosenIndex;
                saveBuffer[108] = (byte) currentLevel;
                saveBuffer[182] = (byte) background.cloudStyle;
                saveBuffer[183] = (byte) background.cloudHeight;

                if (saveBuffer[106] == 6 || saveBuffer[106] == 5) {

                    // For modes 5 and 6, two 18-hole rows are stored at 109..144. Mode 3 stores
                    // four rows, which reach 180.
                    for (int i = 0; i < 2; i++)
                        for (int j = 0; j < 18; j++)
                            saveBuffer[109 + j + i * 18] = (byte) (cardData[j + i * 18]);
                    saveBuffer[181] = (byte) courseHalf;

                    if (levelChoice == 5)
                        saveBuffer[100] = (byte) lastValue;
                    else
                        try {
                            // This inner catch keeps a bad name from cancelling the save. The name
                            // bytes may be left partly written.
                            for (int i = 0; i < 6; i++) {
                                saveBuffer[100 + i] = 0;
                                while (defaultName.charAt(i) != "ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789-+!?/._ ".charAt(saveBuffer[100 + i]))
                                    saveBuffer[100 + i]++;
                            }
                        } catch (Exception e) {
                        }
                } else if (saveBuffer[106] == 3) {
                    for (int i = 0; i < 4; i++)
                        for (int j = 0; j < 18; j++)
                            saveBuffer[109 + j + i * 18] = (byte) (cardData[j + i * 18]);
                    // Byte 181 is shared: it holds courseHalf in modes 5 and 6 and checksum in
                    // mode 3.
                    saveBuffer[181] = (byte) checksum;
                    // Five 30-entry arrays are packed one after another from 184. totals takes two
                    // bytes per entry, high byte at 274+i and low byte at 304+i. Each value is cut
                    // to 8 or 16 bits.
                    for (int i = 0; i < 30; i++) {
                        saveBuffer[184 + i] = (byte) (cardValues[i]);
                        saveBuffer[214 + i] = (byte) (cardSuits[i]);
                        saveBuffer[244 + i] = (byte) (deckOrder[i]);
                        saveBuffer[274 + i] = (byte) (totals[i] >> 8);
                        saveBuffer[304 + i] = (byte) (totals[i] & 0xff);
                    }
                    saveBuffer[334] = (byte) currentRow;
                    try {
                        for (int i = 0; i < 6; i++) {
                            saveBuffer[100 + i] = 0;
                            while (defaultName.charAt(i) != "ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789-+!?/._ ".charAt(saveBuffer[100 + i]))
                                saveBuffer[100 + i]++;
                        }
                    } catch (Exception ex) {
                    }
                }

                saveBuffer[335] = (byte) lastSide;
            }
            // The first addRecord gets record id 1, so later saves overwrite that same record.
            if (rs.getNumRecords() == 0)
                rs.addRecord(saveBuffer, 0, saveBuffer.length);
            else
                rs.setRecord(1, saveBuffer, 0, saveBuffer.length);
            rs.closeRecordStore();


        } catch (Exception e) {
        }
    }

    void loadState() {
        try {
            RecordStore rs = RecordStore.openRecordStore("P", true);


            if (rs.getNumRecords() == 0)
                return;

            // The static buffer is replaced by the stored record. Game-state bytes stay in it for
            // later reads, and later saves rewrite them as they are.
            saveBuffer = rs.getRecord(1);
            rs.closeRecordStore();
            gameOver = saveBuffer[0] == 1;
            vsComputer = saveBuffer[2] == 1;
            vsComputer = false;
            finished = saveBuffer[3] == 1;
            difficulty = (int) saveBuffer[4];
            difficulty = 0;
            extraOne = saveBuffer[5] == 1;
            confirmDialog = saveBuffer[6] == 1;
            extraThree = saveBuffer[7] == 1;
            bestLevel = saveBuffer[8];

            for (int e = 0; e < 10; e++) {
                labels[e] = "";
                for (int ch = 0; ch < 6; ch++) {
                    // nameChars is reused as scratch here. After loading, it holds the characters
                    // of the last high-score entry.
                    nameChars[ch] = saveBuffer[9 + ch + e * 9];
                    StringBuffer sb = new StringBuffer();
                    labels[e] = sb.append(labels[e]).append("ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789-+!?/._ ".charAt(nameChars[ch])).toString();
                }
                highLevels[e] = saveBuffer[15 + e * 9];
                // The mask on the low byte keeps values of 128..255 from going negative. The high
                // byte is not masked.
                highScores[e] = (saveBuffer[16 + e * 9] << 8) + (saveBuffer[17 + e * 9] & 0xFF);
            }
        } catch (Exception ex) {
        }
    }

    /**
     * serviceRepaints waits until paint has finished, so input is mapped only after the frame is
     * drawn. While hidden, the loop only yields.
     */
    public void run() {
        while (true) {
            if (!this.hidden) {
                try {
                    repaint();
                    serviceRepaints();
                    mapKeyToAction();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                pauseAndCollect();
            } else
                Thread.yield();
        }
    }

    protected void paint(Graphics g) {
		// A selected item is revealed over 20 frames per id in its menuItemIds entry; three ids
		// take 60 frames. Any key jumps to the end. On finishing, bit selectedIndex is set in
		// flags and the selection is cleared.
		if (this.selectedIndex > -1) {
            if (this.keyAction != 0) {
                this.keyAction = 0;
                this.animFrame3 = 20 * HoleView.menuItemIds[this.selectedIndex].length; // 快进到显示完成
            }
            this.animFrame3++;
            if (this.animFrame3 > 20 * HoleView.menuItemIds[this.selectedIndex].length) {
                this.flags |= (1 << this.selectedIndex);
                this.selectedIndex = -1;
                this.animFrame3 = 0;
            }
        }
        paintScreen2(g);


        if (nextScreen == 101) {
            // The logo is shown until at least four resources are loaded and the small font
            // exists. After that the loading text is drawn.
            if (loadIndex >= 4 && menuScreen.fontImageSmallAlt != null) {
                g.setColor(0);
                g.fillRect(0, 0, 176, 208);
                // The text is centred on the 176-pixel screen width.
                menuScreen.drawText(strings[251], (176 - textWidth(strings[251], 2)) / 2,
                        97, 3, g);
                int topLine = 94;
                int botLine = 106;

                g.setColor(0x8ECB5A);
                g.drawLine(0, topLine, 176, topLine);
                g.drawLine(0, botLine, 176, botLine);

                int leftEnd = 0;
                // moving highlight on the loading lines
                int barLength = introOffset * 176 / 32;

                g.setColor(0x84DF35);
                g.drawLine(barLength, topLine, barLength + 2, topLine);
                g.drawLine(barLength, botLine, barLength + 2, botLine);
                g.drawLine(barLength + 26, topLine, barLength + 28, topLine);
                g.drawLine(barLength + 26, botLine, barLength + 28, botLine);

                g.setColor(0x7BF710);
                g.drawLine(barLength + 3, topLine, barLength + 5, topLine);
                g.drawLine(barLength + 3, botLine, barLength + 5, botLine);
                g.drawLine(barLength + 23, topLine, barLength + 25, topLine);
                g.drawLine(barLength + 23, botLine, barLength + 25, botLine);

                g.setColor(0x9CFF00);
                g.drawLine(barLength + 6, topLine, barLength + 8, topLine);
                g.drawLine(barLength + 6, botLine, barLength + 8, botLine);
                g.drawLine(barLength + 20, topLine, barLength + 22, topLine);
                g.drawLine(barLength + 20, botLine, barLength + 22, botLine);

                g.setColor(0xC0FF00);
                g.drawLine(barLength + 9, topLine, barLength + 19, topLine);
                g.drawLine(barLength + 9, botLine, barLength + 19, botLine);
            } else {
                g.setColor(0);
                g.fillRect(0, 0, 176, 208);
                g.drawImage(background2, 88, 104, 3);
            }
        }

        if (nextScreen == 103 && lastPick == 203)
            boardView.drawWind(g);
        if (nextScreen == 103 && lastPick == 201 && (actors.state == 3 || actors.state == 9))
            boardView.drawMiniMap(g);

        if (nextScreen == 103 && lastPick != 205 && lastPick != 210)
            boardView.drawScreen(g);
        if (nextScreen == 103 && (lastPick == 201 || lastPick == 208)) {
            if (actors.state != 5 && actors.state != 6 && actors.state != 7)
                ballLayer.paint(g);
        }
        if (lastPick == 206 && multiPlayerFlag == 1) {
            menuScreen.drawText("MULLIGAN?", 55, 178, 0, g);
            menuScreen.paintSoftKeys(strings[102], strings[103], g);
        }


        if (lastPick == 202)
            menuScreen.paintSoftKeys(strings[107], "", g);


        if (nextScreen == 105) {
            drawCenteredText(strings[89], false, g);
            menuScreen.drawText(strings[92], 10, 75, 3, g);
            menuScreen.drawText(strings[93], 25, 90, 1, g);
            menuScreen.drawText(strings[94], 10, 105, 3, g);
            menuScreen.drawText(strings[95], 25, 120, 1, g);
            // Mode 3650 shows keypad-specific key labels instead of the string table entries. The
            // constructor starts in 7650.
            if (gameMode != 3650) {
                menuScreen.drawText(strings[98], 10, 150, 3, g);
                menuScreen.drawText(strings[99], 55, 150, 1, g);
                menuScreen.drawText(strings[90], 10, 45, 3, g);
                menuScreen.drawText(strings[91], 25, 60, 1, g);
                menuScreen.drawText(strings[96], 10, 135, 3, g);
                menuScreen.drawText(strings[97], 55, 135, 1, g);
                menuScreen.drawText(strings[101], 55, 165, 1, g);
                menuScreen.drawText(strings[100], 10, 165, 3, g);
            } else {
                menuScreen.drawText("Ok / POUND:", 10, 150, 3, g);
                menuScreen.drawText(strings[99], 75, 150, 1, g);
                menuScreen.drawText("PAD:", 10, 45, 3, g);
                menuScreen.drawText(strings[91], 25, 60, 1, g);
                menuScreen.drawText("1 and 0:", 10, 135, 3, g);
                menuScreen.drawText(strings[97], 55, 135, 1, g);
                menuScreen.drawText(strings[101], 55, 165, 1, g);
                menuScreen.drawText("STAR:", 10, 165, 3, g);
            }
            menuScreen.paintSoftKeys("", "OK", g);
        }


        if (finished2) {

            // sliderValue 0 opens black bands from the middle outward, by 15 per frame over the
            // 208-pixel height. It ends once blinkTick passes 100, after 8 frames.
            if (sliderValue == 0) {
                g.setColor(0);
                g.fillRect(0, blinkTick, 176, 104 - blinkTick);
                g.fillRect(0, 104, 176, 104 - blinkTick);
                blinkTick += 15;
                if (blinkTick > 100) {
                    finished2 = false;
                    sliderValue = 0;
                    if (lastPick == 201 || lastPick == 208) {
                        pending = true;
                        timer = 0;
                    }
                }
            } else {
                // The other transition shrinks 40-pixel black bars at the top and bottom by 5 per
                // frame. It ends after blinkTick passes 35.
                blinkTick += 5;
                g.setColor(0);
                g.fillRect(0, 0, 176, 40 - blinkTick);
                g.fillRect(0, 168 + blinkTick, 176, 40 - blinkTick);
                if (blinkTick > 35) {
                    finished2 = false;
                    sliderValue = 0;
                    if (lastPick == 201) {
                        pending = true;
                        timer = 0;
                    }
                }

            }
        }


        if (ballStopped && !menuScreen.pressed && nextScreen != 112 && nextScreen != 102) {
            if (lastPick == 201 || lastPick == 203 || lastPick == 205 || lastPick == 208) {
                menuScreen.paintSoftKeys("", strings[104], g);
                if (keyAction == 7 || keyAction == 5) {
                    inputDelay = 0;
                    // The cursor position is kept before updateMovingPiece can move it.
                    cursor.savedPos[0] = cursor.posX;
                    cursor.savedPos[1] = cursor.posY;
                    updateMovingPiece();


                    // The shot is refused when the ball lies more than 2 units from this player's
                    // recorded position, unless the cursor is in state 9.
                    boolean foul = (MathUtil.ceilDistance(moveHistory[currentPlayer][0], moveHistory[currentPlayer][1], board.cellX, board.cellY) > 2) && (cursor.state != 9);
                    if (foul) {

                        pending = false;
                        board.grabbed = true;
                        board.pickUp();
                        cursor.posX = board.targetX;
                        cursor.posY = board.targetY;
                        board.viewX = cursor.posX - Ball.viewWidth / 2;
                        board.viewY = cursor.posY - Ball.viewHeight / 2;

                        // The lower clamps run before the upper ones. If the map is smaller than
                        // the view, the upper clamp wins and the view can start below 0.
                        if (board.viewX < 0)
                            board.viewX = 0;
                        if (board.viewY < 0)
                            board.viewY = 0;
                        if (board.viewX > board.mapWidth - Ball.viewWidth)
                            board.viewX = board.mapWidth - Ball.viewWidth;
                        if (board.viewY > board.mapHeight - Ball.viewHeight)
                            board.viewY = board.mapHeight - Ball.viewHeight;
                        // On a refused shot, screen 112 runs a 32-step countdown and then returns
                        // to screen 103.
                        lastPick = 204;
                        countdown = 32;
                        returnScreen = 103;
                        blinkTick = 0;
                        finished2 = false;
                        nextScreen = 112;
                        inputDelay = 0;
                    } else {

                        countdown = 60;
                        lastPick = 209;
                        board.targetX = cursor.posX = board.cellX;
                        board.targetY = cursor.posY = board.cellY;
                        placed[currentPlayer] = true;
                        flagged[currentPlayer] = true;
                        // The accepted position becomes the reference for this player's next
                        // distance check.
                        moveHistory[currentPlayer][0] = board.cellX;
                        moveHistory[currentPlayer][1] = board.cellY;
                        counts[currentPlayer] = ballLayer.lastShot;
                        if (cursor.state == 9)
                            board.drawCursor(0, g);
                        cursor.state = 0;
                        nextScreen = 103;
                    }
                }
            }
        }


        if (nextScreen == 103 && dropHintShown)
            menuScreen.drawText("drop to target", 40, 2, 0, g);

    }

}
