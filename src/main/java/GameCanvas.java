/*
 * Runs a full-screen golf game on a 176 by 208 MIDP canvas. A background thread repaints, waits
 * for the paint to finish, turns the held key into a logical action and then sleeps about 30 ms,
 * so each screen's logic runs inside paint once per frame. paint dispatches on nextScreen (101 to
 * 120) and, for game screen 103, on playScreen (201 to 210). Each handler draws, reacts to
 * keyAction and sets the next codes, often through transition screen 112 and returnScreen. The
 * helper objects built in the constructor each receive this canvas, and this class reads and
 * writes their fields directly while its own fields hold the hole, round, versus match and
 * 30-entry tournament state. Options, progress and the high-score table go into one record of
 * store "P", and startup loads sprites, text, images, sounds and LZMA-compressed map and tile
 * chunks one step per frame.
 */
import com.nokia.mid.sound.Sound;
import com.nokia.mid.ui.FullCanvas;
import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;
import java.util.Hashtable;
import java.util.Random;
import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

public class GameCanvas extends FullCanvas implements Runnable {
    static long buildId = 23713794L;
    /**
     * Decides which part of the wide score sheet paintScoreScreen shows: true draws the sheet at
     * offset 0 and false shifts it 47 pixels left. Finishing a hole sets it from the hole number,
     * and keys 3 and 4 on the score screen change it.
     */
    boolean cardLeftShown = true;
    /**
     * Filled by setImage from chunk 7 of png.o and drawn at the top-left of the hole-selection and
     * tour-intro screens.
     */
    private Image iconImage = null;
    /**
     * Filled from chunk 2 and drawn only by paintSplash. paintSplash sets it to null when a key
     * leaves the splash, so the splash cannot be drawn with its picture again.
     */
    private Image backgroundImage = null;
    /**
     * Filled from chunk 6 and drawn on the tour-intro screen.
     */
    private Image tourImage = null;
    /**
     * Chunk count of the packed file loaded last by loadResource. getResourceChunk returns null
     * for any index outside 0 to resourceCount - 1.
     */
    private int resourceCount;

    /**
     * Index 2 is the background, 6 is tourImage, 7 is the icon, and 15..17 are the sprite images.
     * Other indices are ignored. A failed decode leaves the slot unchanged.
     */
    public void setImage(byte[] imageBytes, int resourceIndex) {
        try {
            // runLoadStep offers every chunk index of png.o to this method and then to each
            // helper's loader in turn. Each loader keeps only the indices it recognises and
            // ignores the rest.
            if (resourceIndex == 2)
                this.backgroundImage = Image.createImage(imageBytes, 0, imageBytes.length);
            else if (resourceIndex == 6)
                this.tourImage = Image.createImage(imageBytes, 0, imageBytes.length);

	    else if (resourceIndex == 7)
                this.iconImage = Image.createImage(imageBytes, 0, imageBytes.length);

            else if (resourceIndex == 15)
                FrameSprite.images[0] = Image.createImage(imageBytes, 0, imageBytes.length);
            else if (resourceIndex == 16)
                FrameSprite.images[1] = Image.createImage(imageBytes, 0, imageBytes.length);
            else if (resourceIndex == 17)
                FrameSprite.images[2] = Image.createImage(imageBytes, 0, imageBytes.length);
        } catch (Exception e) {
        }
    }
    /**
     * Each slot keeps one chunk still compressed, and decompressMapChunk expands a slot on
     * request, so only the packed form stays in memory.
     */
    private byte[][] mapData = new byte[36][];   //Split map.o into 36 parts.
    /**
     * Single random source for shot scatter, putt drops, rival choice, the tournament field and
     * the play-off shuffle. Math.abs(nextInt()) % n is used throughout to get values 0 to n - 1.
     */
    Random random = new Random();
    /**
     * While set, paint shows a skip soft key over the play screens and resolves the computer's
     * whole shot through simulateShot when key 5 or 7 is pressed. It is set only through
     * computerTurnPending.
     */
    public boolean computerTurn = false;
    /**
     * Set by loadPlayerPreset when side 1 takes the turn. paintCurrentScreen turns it into
     * computerTurn at the start of the next frame, so the switch never happens halfway through a
     * paint.
     */
    public boolean computerTurnPending = false;
    /**
     * When set, paint writes a fixed hint line at the top of game screen 103.
     */
    public boolean dropHintShown = false;
    // -----------------------------
    // MENU STATE
    // -----------------------------
    public int nextScreen;
    /**
     * The seven helper objects below are created in the constructor with this canvas as their
     * argument. runLoadStep hands them their image chunks, and paint and the screen handlers drive
     * them every frame.
     */
    MenuScreen menuScreen;
    HoleView boardView;
    Ball board;
    SkyBackground background;
    Menu golfer;
    Ball2 ball;
    PowerGauge powerGauge;
    /**
     * Game type, taken from the menu action. Mode 1 moves hole by hole while each hole is at or
     * under par, 3 plays rounds against a simulated 30-entry field, 5 compares stroke totals and 6
     * counts holes won. evaluateRound, finishHole, drawScores and the save layout all branch on
     * it.
     */
    public int mode = 0;
    public int tipIndex = -1; // -1 if no selection
    /**
     * Cleared at each menu selection, so every new game shows the tips again.
     */
    public int tipsSeen = 0;   // bit-flags for completed items
    public int tipScroll; // animation counter for selection
    /**
     * Stored as saveBuffer[0] and restored by loadState. If it is set when a new game is
     * confirmed, dialog 4 asks before the old game is overwritten.
     */
    public boolean hasSavedGame = false;
    /**
     * Set each time the score screen switches to result page 3, so that page draws its text and
     * plays its tune on the first paint only.
     */
    public boolean resultFirstPaint;
    /**
     * Set when the landing view hands the ball to the green in state 13. It is cleared at the
     * start of each hole and when finishHole passes the turn on.
     */
    public boolean ballDropping;
    /**
     * Set by evaluateRound when the result is a tie. The result page then offers an extra game,
     * and the next confirm starts or continues a play-off.
     */
    public boolean drawGame = false;
    /**
     * While set, courseHalf is 3, currentHole comes from playOffHoles and nothing is saved. Every
     * finished hole goes straight to the result page.
     */
    public boolean playOff = false;
    /**
     * Set when a final tournament round closes on hole 18 from the green. The next confirm on the
     * score sheet then returns to play at menuScreen.resumeScreen instead of going to the menu.
     */
    public boolean resumeAfterCard = false;
    /**
     * Sub-screen of game screen 103. paintCurrentScreen sends 201 to aiming, 202 to the map view,
     * 203 to ball flight, 204 to placement after a skipped shot, 205 to the landing view, 206 to
     * the after-shot wait, 208 to the green, 209 to hole completion and 210 to the score screens.
     * Other values draw nothing.
     */
    public int playScreen;
    // hole selected
    public int currentHole = 1;
    public int cursorPos = 0;
    /**
     * Built from nameChars when a name is confirmed. The local ranking screen also rebuilds it
     * before storing a high-score name.
     */
    public String enteredName = "A     ";
    /**
     * Index into opponentNames of the rival in a bonus versus game. It is saved at byte 100 when
     * levelChoice is 5, the byte a player name would otherwise start at.
     */
    public int rivalIndex;
    /**
     * Name shown for the rival side. loadPlayerPreset and drawScores use it only when bonusRound
     * is set.
     */
    public String rivalName = "";
    /**
     * The start value is index 0 followed by five copies of the last index, which matches
     * playerName "A     ".
     */
    // Player info
    // letter indices of the name being entered
    public int[] nameChars = {0, lastCharIndex, lastCharIndex, lastCharIndex, lastCharIndex, lastCharIndex};
    /**
     * Slot 0 to 5 being edited on the name-entry screen. Left stops at 0 and right stops at 5,
     * with no wrapping.
     */
    public int nameCursor = 0;
    /**
     * Shared cursor: a row 0 to 4 on player select and a letter slot 0 to 5 when a ranking name is
     * edited. It is reset to 0 before each score screen.
     */
    public int cursorIndex = 0;
    /**
     * Course range: 0 is holes 1 to 9, 1 is holes 10 to 18, 2 is all 18 and 3 is the play-off list
     * in playOffHoles. paintScoreScreen derives the last hole from it, and evaluateRound,
     * isLeadDecided and computeTotals derive their hole ranges from it.
     */
    public int courseHalf = 0;
    /**
     * When false, finishHole writes each hole's strokes to card row 0 only and skips the per-side
     * bookkeeping. Mode 1 sets it false.
     */
    public boolean perPlayerCard = false;
    public boolean evenRound = false;
    /**
     * 1-based round number in mode 3. Card row tourRound - 1 holds that round and drawScores lists
     * tourRound rows. The series ends after round 1, 2 or 4 for difficultyLevel 0, 1 or 2.
     */
    public int tourRound = 0;
    /**
     * There are 18 holes: 36 par on the first nine and 35 on the second, 71 in total.
     * Par for each of the 18 holes, indexed by hole number minus one.
     * 18 values, one per hole, summing to 71 (36 + 35).
     * Par for each of the 18 holes, indexed by currentHole - 1, so currentHole must be 1..18.
     * Par for holes 1 to 18, indexed by hole - 1. The two halves sum to 36 and 35, giving 71 in
     * all.
     * Par for holes 1 to 18, indexed by hole - 1. Mode 1 compares the score on the last hole of the
     * chosen range against it.
     * Front nine pars sum to 36 and back nine pars to 35, 71 in all.
     */
    public static final byte[] holePars = {4, 5, 4, 3, 5, 4, 3, 4, 4, 4, 4, 4, 4, 3, 5, 4, 3, 4};   // Hole pars
    /**
     * Side that played first on the previous versus hole; on a tied hole that side keeps the
     * honour. Saved at byte 335, and a stored 1 swaps turnOrder on resume.
     */
    public int lastSide = 0;
    /**
     * The array holds four card rows of 18 bytes each.
     * Four rows of 18 bytes, addressed as row * 18 + currentHole - 1. A slot holds a stroke count
     * until match results overwrite it with -1, 0 or 1.
     * 4 players x 18 holes, indexed player * 18 + hole - 1.
     */
    // Score card: 18 holes per player.
    // strokes per hole, 18 entries per player or round
    public byte[] cardData = new byte[72];
    /**
     * Picks paintDialog's text and key handling. 0 exits the application after saving, 1 returns
     * to the menu after saving, 2 switches sound on or off before the splash, 3 announces a newly
     * opened hole and 4 confirms overwriting a saved game.
     */
    public int dialogId = 0;
    /**
     * In guide mode the hole screen shows per-hole text, locked holes are shown and left and right
     * do nothing. OK returns to the menu without starting play.
     */
    public boolean holeGuide = false;
    /**
     * There are five presets of four values each. levelChoice 1..5 selects a row, and column 3
     * sets the putt-drop odds in simulateShot.
     * Five rows of four values. Row 4 is the one used when a hole is confirmed outside the hole guide.
     * Five four-value presets. Row 4 is the one paired with the "VIJAY" name in loadPlayerPreset.
     */
    public int[][] skillPresets = {new int[]{5, 2, 2, 4}, new int[]{2, 5, 3, 5}, new int[]{3, 4, 5, 2}, new int[]{4, 3, 4, 3}, new int[]{4, 5, 4, 5}};
    int lastIndex = 0;
    int lastRow = -1;
    /**
     * Thirty rival names. rivalIndex and every entrantIds value except the player's 99 index this
     * array, so they must stay within 0 to 29.
     */
    public String[] opponentNames = {"DALTON", "FERRIS", "BERNARD", "WEBER", "MARTIN", "JAMES", "MURPHY", "GARCIA", "WILLIAMS",
            "LERO", "KELLY", "WALSH", "JACKSON", "LYNCH", "ANDERSEN", "IVANOV", "MULLER", "SMITH", "DAVIS", "YOUNG",
            "BECKER", "JONES", "SCHULZ", "MILLER", "WILSON", "MOORE", "TAYLOR", "HARRIS", "THOMPSON", "DUPONT"};
   /**
    * Number of valid entries in playOffHoles; a play-off sets it to 18.
    */
   public int playOffHoleCount = 0;
   // hole numbers (1-based) shown in the selected-holes view
   public int[] playOffHoles = new int[18];
    public boolean[] holePlayed = new boolean[18];
	/**
	 * Index into playOffHoles of the hole in play.
	 */
	public int playOffIndex = 0;
    /**
     * Parallel arrays over a field of 30 entries; sorting swaps totals, holesThru and entrantIds
     * together.
     * These four arrays form the 30-row ranking list, and row i of each belongs to the same entry.
     */
    public int[] places = new int[30];
    /**
     * Holes completed per entry, at most 18. The ranking list shows it, and the sort uses it to
     * break equal totals.
     */
    public int[] holesThru = new int[30];
    /**
     * The rival each row stands for, 0 to 29, or 99 for the player's own row.
     */
    public int[] entrantIds = new int[30];
    /**
     * Running total against par for each entry; a negative value is under par. Saved as two bytes,
     * high byte first.
     */
    public int[] totals = new int[30];
    /**
     * Row of the player's entry in the ranking arrays. finishHole finds it again by the 99 marker
     * after every sort.
     */
    public int currentRow;
    /**
     * Mulligan prompt state: 0 means no prompt, 1 waits for a choice after a shot, 2 keeps the
     * shot and 3 takes it back. paintAfterShot sets 2 and 3 back to 1 once they have been applied.
     */
    public int mulliganState = 0;
    // saved names
    String[] highNames = new String[10];
    // saved scores
    /**
     * These two arrays and highNames share the same 10 ranks, kept in ascending score order.
     */
    int[] highScores = new int[10];
    /**
     * Level played (levelChoice) for each table row, shown in the level column.
     */
    int[] highLevels = new int[10];
    /**
     * Set when a new score enters the table. The ranking screen then highlights row editIndex and
     * lets the player edit its name.
     */
    boolean promptOpen = false;
    /**
     * Fixed figures drawn in the first column of the world table; the constructor fills them with
     * 1020 to 1029.
     */
    int[] ranks = new int[10];
    /**
     * -1 means no table row is awaiting a name.
     * -1 means the last finished round made no high-score entry.
     */
    int editIndex = -1;
    /**
     * Name of the human player. The resume path rebuilds it from the six saved alphabet indices.
     */
    public String playerName = "A     ";
    /**
     * Skill values of the human player's side. Choosing a row in player select points this at that
     * skillPresets row. activePreset points here whenever the human side plays with its own
     * preset.
     */
    public int[] playerPreset = {4, 2, 5, 3};
    /**
     * Sprite version restored for the human side when it is not using the bonus preset.
     */
    public int playerSpriteVersion = 0;
    /**
     * Current sprite version, passed to FrameSprite.setVersion whenever it changes and to
     * selectPalette during loading. Version 14 goes with the bonus preset row.
     */
    public int spriteVersion = 10;
    /**
     * Player-select row plus one, so 1 to 5, where 5 is the bonus row. Saved at byte 99 and used
     * on resume to pick the preset row.
     */
    public int levelChoice = 1;
    /**
     * Side, 0 or 1, whose shot is in play. loadPlayerPreset sets it to turnOrder[0] in modes 5 and
     * 6, and it indexes every per-player array.
     */
    public int currentPlayer = 0;
    int pendingIndex = -1;
    /**
     * Field initializers run in declaration order, so playerName must stay declared above this
     * line. If it moved below, displayName would start as null.
     */
    public String displayName = playerName;
    /**
     * This shares the playerPreset array rather than copying it, so a write through either name
     * is seen by both.
     */
    public int[] activePreset = playerPreset;
    /**
     * Highest hole opened in mode 1; holes above it are locked on the hole screen. It is raised
     * and saved when a hole at or under par takes play past it, and stored at byte 8.
     */
    public byte bestLevel = 1;
	/**
	 * Hole chosen to start a mode 1 run. computeTotals and drawScores begin their sums at
	 * startHole - 1.
	 */
	public byte startHole = 1;
    /**
     * Copied from playerShots for the side taking the turn.
     */
    public int shotCount = 0;
    /**
     * Number of sides in play, 1 or 2. evaluateRound can lower it to the number of tied sides.
     */
    public int playerCount = 1;
    public int[] playerShots = new int[2];
    /**
     * One x,y pair per player.
     * Per-player arrays have room for two players, so currentPlayer and every turnOrder value used
     * to index them must be 0 or 1.
     */
    public int[][] ballPositions = new int[2][2];
    /**
     * Each of these two-entry arrays is indexed by a side number from turnOrder, 0 or 1.
     */
    public int[] strokeCounts = new int[2];
    /**
     * Play order, where turnOrder[0] is the side to play now. updatePlayerOrder and
     * sortPlayersByScore reorder it, and the per-player arrays are reached through it.
     */
    public int[] turnOrder = new int[2];
    /**
     * Whether each side's ball lies on the green. It drives play order and the choice between the
     * green and fairway screens.
     */
    public boolean[] onGreen = new boolean[2];
    /**
     * Whether each side has finished the hole. The hole ends when every side listed in turnOrder
     * is done.
     */
    public boolean[] doneFlags = new boolean[2];
    /**
     * Selects the key layout. 3650 and 3660 use a fixed key table, and 3650 also gets its own
     * controls text. Any other value, including the 7650 set by the constructor, maps keys through
     * getGameAction.
     */
    public int phoneModel = -1;
    /**
     * Choice 0 to 2 from the difficulty menu. In mode 3 it sets the field's score weights and
     * which round is last; in a bonus versus game it picks the band of rivals.
     */
    public int difficultyLevel = 0;
    /**
     * 1-based selected item of the course-half and difficulty menus. moveMainHighlight decides
     * whether up and down move this or altHighlight.
     */
    public int highlight = 1;
    public int altHighlight = 1;
    public boolean helpShown = false;
    public boolean moveMainHighlight = true;
    /**
     * Set when a reveal finishes on the play or green screen. While it is set, those screens count
     * timer up to a limit, swallow input and may then start a tip. Any key ends the wait early.
     */
    public boolean pending = false;
    /**
     * Gates playMusic, stopMusic and playSound. Saved at byte 1 and set by dialog 2 at startup.
     */
    public static boolean soundEnabled = false;
    /**
     * Enables the one-time tips shown through tipIndex; saved at byte 3.
     */
    public boolean tipsEnabled = false;
    /**
     * When set, mode 1 starts with mulliganState 1, so each shot is followed by a keep-or-retake
     * prompt. Saved at byte 2.
     */
    public boolean mulligansEnabled = false;
    /**
     * Saved at byte 4 of the record.
     */
    public int swingControl = 0;
/**
 * Six WAV effects filled in loading stage 5. playSound plays them by index, and stopAllSounds
 * stops any that are playing.
 */
static Sound[] sfx = new Sound[6];
/**
 * Index of the last effect started. playSound does not start another while this one is still
 * playing.
 */
static int currentSfx = 0;
/**
 * Eight tone tunes from loading stage 7, keyed by their index as a decimal string, "0" to "7".
 */
private Hashtable soundCache = new Hashtable();
/**
 * Tune playing now, so that playMusic and stopMusic can stop it. During loading it is replaced by
 * each new tone sound in turn.
 */
private Sound currentSound = new Sound(0, 1L);
   /**
    * Set only once the tour, match and stroke flags are all set. Once it is true, paintScoreScreen
    * sets no further flags and player select always offers the fifth row.
    */
   public boolean allBonusUnlocked = false;
    /**
     * One unlock flag per mode (3, 6 and 5), set by a won result and saved at bytes 5 to 7. Each
     * flag opens the fifth row of player select for its own mode.
     */
    public boolean tourBonusUnlocked = false;
    public boolean matchBonusUnlocked = false;
    public boolean strokeBonusUnlocked = false;
    /**
     * Set when the fifth preset row is played. It swaps which side carries the fixed name and
     * preset, and makes the rival side show rivalName.
     */
    public boolean bonusRound = false;
    /**
     * Chunk index within the current loading stage; each looping stage resets it to 0 when it
     * finishes.
     */
    private int loadIndex;
    /**
     * Current step of runLoadStep, taken in the order 0, 1, 2, 25, 3, 4, 5, 7, 8. Stage 8 leaves
     * the loading screen.
     */
    private int loadStage;
    /**
     * Count of chunks loaded in stages 4, 5 and 7: 18 images, 6 effects and 8 tunes, 32 in all.
     * paint places the loading highlight at loadProgress * 176 / 32, so it crosses the full width.
     */
    private int loadProgress;
    /**
     * Drawn centred on the loading screen until the font image is available; released at the end
     * of loading.
     */
    private Image logoImage = null;
    /**
     * Image of the single save record; saveState lays out its fixed offsets. loadState replaces
     * the array with the stored record.
     */
    static byte[] saveBuffer = new byte[350];
    static boolean resumable = false;
    /**
     * Set by hideNotify and cleared by showNotify. While it is set, the run loop stops painting
     * and no music or effects start.
     */
    boolean hidden = false;
    /**
     * Raw code of the key held now. Screens set it to 0 after acting so a held key acts once;
     * otherwise mapKeyToAction repeats its action every frame.
     */
    public int heldKey = 0;
    /**
     * Logical action for this frame, from mapKeyToAction. Values 1 to 7 follow the list in the
     * screen handlers, and 8 to 15 come from the number, star and pound keys.
     */
    public int keyAction = 0;
    /**
     * keyAction of the previous frame. The hole screen steps only when an arrow differs from it,
     * so holding the key does not keep stepping.
     */
    public int previousAction = 0;
    /**
     * Last nonzero raw key code, as text.
     */
    String keyLog = "";
    /**
     * Screen that paintTransition switches to when its bars have finished.
     */
    public int returnScreen = -1;
    /**
     * Frame counter shared by the transition bars, the reveal bands and the name-entry blink. Each
     * user resets it before starting.
     */
    public int blinkTick = 0;
    /**
     * Set when a transition ends. paint then draws opening bands over the new screen until they
     * finish.
     */
    public boolean revealing = false;
    /**
     * 0 uses bands meeting in the middle; any other value uses bands at the top and bottom edges.
     * The reveal sets it back to 0 when done.
     */
    public int transitionStyle = 0;
    /**
     * Splash counter running 0 to 15 for the prompt blink.
     */
    int frameTick = 0;
    private boolean firstPaint = true;
    /**
     * The alphabet has 44 characters, so this is 43, the trailing space. {0, 43, 43, 43, 43, 43}
     * therefore spells "A" followed by five spaces, matching the default names.
     * This is the highest index into the name alphabet used by nameChars.
     */
    // -----------------------------
    // NAME ENTRY
    // -----------------------------
    static final int lastCharIndex = "ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789-+!?/._ ".length() - 1;
    // -----------------------------
    // CREDITS
    // -----------------------------
    int creditPage = 0;
    int startTime = 0;
    int elapsed = 0;
    int lastTime = 0;
    public boolean redraw = true;
    /**
     * Frames waited in the pending pause before a play or green screen reacts to keys.
     */
    public int timer = 0;
   /**
    * Extra frames a ball in state 11 waits on the flight screen, up to 12, before it counts as at
    * rest.
    */
   int restTicks = 0;
    /**
     * Number of frames a screen waits before moving on; fire sets it to 0 on several screens.
     * finishHole also tests for exactly 60 to run its start-of-wait work once.
     */
    public int countdown;
   /**
    * Message step threshold for paintAfterShot: 1 after a normal shot and 2 once a hint has been
    * armed.
    */
   public static int stage = 1;
	/**
	 * Par and per-side or per-round stroke sums for the front and back nine. computeTotals fills
	 * them and drawScores draws them.
	 */
	int frontPar = 0;
	int backPar = 0;
	int[] frontScores = { 0, 0, 0, 0 };
	int[] backScores = { 0, 0, 0, 0 };
   /**
    * True only on the first flight frame after a launch, so board.renderShot can set up its view
    * once.
    */
   private boolean firstFlightFrame = true;
    /**
     * One colour per title-bar row, used top to bottom by drawTitleBar; softKeyBarColors serves
     * drawSoftKeyBar the same way.
     */
    private static final int[] titleBarColors = {0, -2164998, -7024932, -9718069, -10639163, -12021318, -13334356, -13926493,
            -14520170, -14520172, -13994095, -14124911, -13073252, -10640968, -9719363, -14133156, 0};
    private static final int[] softKeyBarColors = {0, -1968391, -6106661, -10378820, -11429967, -11891035, -12352358, -12221291,
            -11563109, -8537922, -12490392, 0};
    /**
     * Text table read from anim.o. Screens index it by fixed numbers, so the order of the table is
     * part of the screen layout.
     */
    public String[] strings = null;
    /**
     * Body of the packed file loaded last; released after each loading stage.
     */
    private byte[] resourceBytes;
/**
 * Start offset within resourceBytes and length for each chunk.
 */
private int[][] chunkTable;
/**
 * Range decoder state shared by the static LZMA methods, so only one stream can be decoded at a
 * time.
 */
static byte [] lzInput;
static int    lzInputLen;
static long   lzRange;
static long   lzCode;
static int    lzEof;
/**
 * Output buffer of decompress. Callers take the reference and then set this field back to null.
 */
static byte[] decoded;
    static int lzInputPos;
/**
 * Adaptive bit probabilities, each 0 to 2048, where 1024 means even odds.
 */
private static short[] lzProbs;
/**
 * Big-endian table of chunk end offsets from the file opened last by openChunkStream.
 */
static byte[]    chunkEnds;
static int       chunkCount = 0;

    public GameCanvas() {
        // Starts on the loading screen at stage 0 with an empty progress bar.
        phoneModel = 7650;
        nextScreen = 101;
        loadProgress = 0;
        loadStage = 0;
        loadIndex = 0;
        // Each helper gets a reference to this canvas. Their images arrive later, during loading
        // stage 4.
        boardView = new HoleView(this);
        board = new Ball(this);
        background = new SkyBackground(this);
        powerGauge = new PowerGauge(this);
        golfer = new Menu(this);
        ball = new Ball2(this);
        menuScreen = new MenuScreen(this);
        // Ten default table rows: name A followed by spaces, level 1 and score 0. loadState
        // replaces them if a record exists.
        for (int i = 0; i < 10; i++) {
            highNames[i] = "A     ";
            highLevels[i] = 1;
            highScores[i] = 0;
            ranks[i] = 1020 + i;
        }
        try {
            // The logo is loaded directly so the loading screen has something to show before png.o
            // is read. If the image is missing, logoImage stays null.
            logoImage = Image.createImage("/Logo.png");
        } catch (Exception e) {
        }
        // Starts the frame loop in run, which drives loading and every screen through paint.
        new Thread(this).start();
    }

    // Writes options, high scores and (when duringGame) the running game into record store "P"
    void saveState(boolean duringGame) {
        // The store is created on first use. Any exception abandons the save before the record is
        // written; a table name holding a character outside the alphabet is one such case.
        try {
            RecordStore rs = RecordStore.openRecordStore("P", true);


            // Bytes 0 to 8 hold the game-in-progress flag, four option bytes, three unlock flags
            // and bestLevel.
            saveBuffer[0] = (byte) (duringGame ? 1 : 0);
            saveBuffer[1] = (byte) (soundEnabled ? 1 : 0);
            saveBuffer[2] = (byte) (mulligansEnabled ? 1 : 0);
            saveBuffer[3] = (byte) (tipsEnabled ? 1 : 0);
            saveBuffer[4] = (byte) swingControl;
            saveBuffer[5] = (byte) (tourBonusUnlocked ? 1 : 0);
            saveBuffer[6] = (byte) (matchBonusUnlocked ? 1 : 0);
            saveBuffer[7] = (byte) (strokeBonusUnlocked ? 1 : 0);
            saveBuffer[8] = bestLevel;

            // Bytes 9 to 98 hold ten table rows of 9 bytes each: six alphabet indices, the level,
            // then the score as high and low byte. Row 2, for example, starts at 9 + 2 * 9 = 27.
            for (int e = 0; e < 10; e++) {

                for (int ch = 0; ch < 6; ch++) {
                    // Finds the character's alphabet index by counting up from 0 until the
                    // characters match, so 'C' stores 2 and a space stores 43.
                    saveBuffer[9 + ch + e * 9] = 0;
                    while (highNames[e].charAt(ch) != "ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789-+!?/._ ".charAt(saveBuffer[9 + ch + e * 9]))
                        saveBuffer[9 + ch + e * 9]++;
                }
                saveBuffer[15 + e * 9] = (byte) highLevels[e];
                // A score of -3 is stored as 0xFF followed by 0xFD; loadState puts it back
                // together.
                saveBuffer[16 + e * 9] = (byte) (highScores[e] >> 8);
                saveBuffer[17 + e * 9] = (byte) (highScores[e] & 0xff);
            }


            // The game section, bytes 99 to 335, is written only while a game is in progress.
            // Otherwise those bytes keep whatever the buffer already held.
            if (saveBuffer[0] == 1) {


                saveBuffer[99] = (byte) levelChoice;
                saveBuffer[106] = (byte) mode;
                saveBuffer[107] = (byte) difficultyLevel;
                saveBuffer[108] = (byte) currentHole;
                saveBuffer[182] = (byte) background.windDirection;
                saveBuffer[183] = (byte) background.windSpeed;

                // Versus modes store their two card rows at bytes 109 to 144.
                if (saveBuffer[106] == 6 || saveBuffer[106] == 5) {

                    for (int i = 0; i < 2; i++)
                        for (int j = 0; j < 18; j++)
                            saveBuffer[109 + j + i * 18] = cardData[j + i * 18];
                    saveBuffer[181] = (byte) courseHalf;

                    // In a bonus game only byte 100 is written, and it holds the rival index
                    // instead of a name.
                    if (levelChoice == 5)
                        saveBuffer[100] = (byte) rivalIndex;
                    else
                        try {
                            for (int i = 0; i < 6; i++) {
                                saveBuffer[100 + i] = 0;
                                while (playerName.charAt(i) != "ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789-+!?/._ ".charAt(saveBuffer[100 + i]))
                                    saveBuffer[100 + i]++;
                            }
                        } catch (Exception e) {
                        }
                } else if (saveBuffer[106] == 3) {
                    // The tournament stores all four round rows at bytes 109 to 180.
                    for (int i = 0; i < 4; i++)
                        for (int j = 0; j < 18; j++)
                            saveBuffer[109 + j + i * 18] = cardData[j + i * 18];
                    // Byte 181 is shared: it holds courseHalf in modes 5 and 6 and tourRound in
                    // mode 3.
                    saveBuffer[181] = (byte) tourRound;
                    // Five arrays of 30 bytes each from byte 184: places, holesThru and
                    // entrantIds, then totals split into high bytes at 274 and low bytes at 304.
                    for (int i = 0; i < 30; i++) {
                        saveBuffer[184 + i] = (byte) (places[i]);
                        saveBuffer[214 + i] = (byte) (holesThru[i]);
                        saveBuffer[244 + i] = (byte) (entrantIds[i]);
                        saveBuffer[274 + i] = (byte) (totals[i] >> 8);
                        saveBuffer[304 + i] = (byte) (totals[i] & 0xff);
                    }
                    saveBuffer[334] = (byte) currentRow;
                    try {
                        for (int i = 0; i < 6; i++) {
                            saveBuffer[100 + i] = 0;
                            while (playerName.charAt(i) != "ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789-+!?/._ ".charAt(saveBuffer[100 + i]))
                                saveBuffer[100 + i]++;
                        }
                    } catch (Exception ex) {
                    }
                }

                // Byte 335 is written in every mode while a game is in progress.
                saveBuffer[335] = (byte) lastSide;
            }
            // The store keeps one record. It is created at id 1 on the first save and overwritten
            // in place afterwards.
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


            // With no record, the defaults set by the constructor stay in place.
            if (rs.getNumRecords() == 0) {
                rs.closeRecordStore();
                return;
            }

            // Replacing the static buffer also gives the resume path in paintMenuAndSelect its
            // saved game bytes.
            saveBuffer = rs.getRecord(1);
            rs.closeRecordStore();
            hasSavedGame = saveBuffer[0] == 1;
            soundEnabled = saveBuffer[1] == 1;
            mulligansEnabled = saveBuffer[2] == 1;
            mulligansEnabled = false;
            tipsEnabled = saveBuffer[3] == 1;
            swingControl = saveBuffer[4];
            swingControl = 0;
            tourBonusUnlocked = saveBuffer[5] == 1;
            matchBonusUnlocked = saveBuffer[6] == 1;
            strokeBonusUnlocked = saveBuffer[7] == 1;
            bestLevel = saveBuffer[8];

            for (int e = 0; e < 10; e++) {
                highNames[e] = "";
                for (int ch = 0; ch < 6; ch++) {
                    // nameChars is used as scratch here, so afterwards it holds the last table
                    // name.
                    nameChars[ch] = saveBuffer[9 + ch + e * 9];
                    highNames[e] = new StringBuffer().append(highNames[e]).append("ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789-+!?/._ ".charAt(nameChars[ch])).toString();
                }
                highLevels[e] = saveBuffer[15 + e * 9];
                // The signed high byte times 256 plus the unsigned low byte restores negative
                // scores: 0xFF, 0xFD gives -256 + 253 = -3.
                highScores[e] = (saveBuffer[16 + e * 9] << 8) + (saveBuffer[17 + e * 9] & 0xFF);
            }
        } catch (Exception ex) {
        }
    }

    public void run() {
        // One frame per pass. serviceRepaints blocks until paint has run and keys are mapped after
        // it, so paint always acts on the action mapped in the previous pass.
        while (true) {
            if (!this.hidden) {
                try {
                    repaint();
                    serviceRepaints();
                    mapKeyToAction();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Collects garbage and sleeps about 30 ms, which sets the frame rate.
                pauseAndCollect();
            } else
                Thread.yield();
        }
    }

    protected void paint(Graphics g) {
		// A selected item is revealed over 20 frames per id in its tipStringIds entry; three ids
		// take 60 frames. Any key jumps to the end. On finishing, bit tipIndex is set in
		// tipsSeen and the selection is cleared.
		if (this.tipIndex > -1) {
            if (this.keyAction != 0) {
                this.keyAction = 0;
                this.tipScroll = 20 * HoleView.tipStringIds[this.tipIndex].length; // 快进到显示完成
            }
            this.tipScroll++;
            if (this.tipScroll > 20 * HoleView.tipStringIds[this.tipIndex].length) {
                this.tipsSeen |= (1 << this.tipIndex);
                this.tipIndex = -1;
                this.tipScroll = 0;
            }
        }
        // Screen logic and drawing run first. Everything below is drawn over that screen, which is
        // why the overlays follow this call.
        paintCurrentScreen(g);


        // Loading screen: once loadIndex reaches 4 and the font image exists, text and a moving
        // highlight replace the logo.
        if (nextScreen == 101) {
            if (loadIndex >= 4 && menuScreen.greenFontImage != null) {
                g.setColor(0);
                g.fillRect(0, 0, 176, 208);
                menuScreen.drawText(strings[251], (176 - textWidth(strings[251], 2)) / 2,
                        97, 3, g);
                // Two rules above and below the loading text at y 97.
                int topLine = 94;
                int botLine = 106;

                g.setColor(0x8ECB5A);
                g.drawLine(0, topLine, 176, topLine);
                g.drawLine(0, botLine, 176, botLine);

                // moving highlight on the loading lines
                int highlightX = loadProgress * 176 / 32;

                // The highlight is 29 pixels wide, drawn as mirrored bands in four colours running
                // from both ends to the middle. With loadProgress 16 it starts at x 88.
                g.setColor(0x84DF35);
                g.drawLine(highlightX, topLine, highlightX + 2, topLine);
                g.drawLine(highlightX, botLine, highlightX + 2, botLine);
                g.drawLine(highlightX + 26, topLine, highlightX + 28, topLine);
                g.drawLine(highlightX + 26, botLine, highlightX + 28, botLine);

                g.setColor(0x7BF710);
                g.drawLine(highlightX + 3, topLine, highlightX + 5, topLine);
                g.drawLine(highlightX + 3, botLine, highlightX + 5, botLine);
                g.drawLine(highlightX + 23, topLine, highlightX + 25, topLine);
                g.drawLine(highlightX + 23, botLine, highlightX + 25, botLine);

                g.setColor(0x9CFF00);
                g.drawLine(highlightX + 6, topLine, highlightX + 8, topLine);
                g.drawLine(highlightX + 6, botLine, highlightX + 8, botLine);
                g.drawLine(highlightX + 20, topLine, highlightX + 22, topLine);
                g.drawLine(highlightX + 20, botLine, highlightX + 22, botLine);

                g.setColor(0xC0FF00);
                g.drawLine(highlightX + 9, topLine, highlightX + 19, topLine);
                g.drawLine(highlightX + 9, botLine, highlightX + 19, botLine);
            } else {
                g.setColor(0);
                g.fillRect(0, 0, 176, 208);
                g.drawImage(logoImage, 88, 104, Graphics.HCENTER | Graphics.VCENTER);
            }
        }

        // Overlays drawn over game screen 103, chosen by its sub-screen and the golfer's state.
        if (nextScreen == 103 && playScreen == 203)
            boardView.drawWind(g);
        if (nextScreen == 103 && playScreen == 201 && (golfer.state == 3 || golfer.state == 9))
            boardView.drawMiniMap(g);

        // The hole view is skipped on the landing view and the score screens, which draw their own
        // full screen.
        if (nextScreen == 103 && playScreen != 205 && playScreen != 210)
            boardView.drawScreen(g);
        if (nextScreen == 103 && (playScreen == 201 || playScreen == 208)) {
            if (golfer.state != 5 && golfer.state != 6 && golfer.state != 7)
                powerGauge.paint(g);
        }
        // The mulligan choice is drawn over the after-shot screen while mulliganState is 1.
        if (playScreen == 206 && mulliganState == 1) {
            menuScreen.drawText("MULLIGAN?", 55, 178, 0, g);
            menuScreen.paintSoftKeys(strings[102], strings[103], g);
        }


        if (playScreen == 202)
            menuScreen.paintSoftKeys(strings[107], "", g);


        // The controls screen is drawn entirely here; handleControlsScreen only reads its keys.
        if (nextScreen == 105) {
            drawCenteredText(strings[89], false, g);
            menuScreen.drawText(strings[92], 10, 75, 3, g);
            menuScreen.drawText(strings[93], 25, 90, 1, g);
            menuScreen.drawText(strings[94], 10, 105, 3, g);
            menuScreen.drawText(strings[95], 25, 120, 1, g);
            // Model 3650 shows fixed key labels instead of four of the text entries.
            if (phoneModel != 3650) {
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


        if (revealing) {

            // transitionStyle 0 opens black bands from the middle outward, by 15 per frame over the
            // 208-pixel height. It ends once blinkTick passes 100, after 8 frames.
            if (transitionStyle == 0) {
                g.setColor(0);
                g.fillRect(0, blinkTick, 176, 104 - blinkTick);
                g.fillRect(0, 104, 176, 104 - blinkTick);
                blinkTick += 15;
                if (blinkTick > 100) {
                    revealing = false;
                    transitionStyle = 0;
                    // A reveal that lands on a play screen starts the pending pause, with timer at
                    // 0.
                    if (playScreen == 201 || playScreen == 208) {
                        pending = true;
                        timer = 0;
                    }
                }
            } else {
                // Style 1 draws two black bands at the top and bottom that shrink by 5 pixels a
                // frame from 35. It ends after 8 frames, once blinkTick passes 35.
                blinkTick += 5;
                g.setColor(0);
                g.fillRect(0, 0, 176, 40 - blinkTick);
                g.fillRect(0, 168 + blinkTick, 176, 40 - blinkTick);
                if (blinkTick > 35) {
                    revealing = false;
                    transitionStyle = 0;
                    if (playScreen == 201) {
                        pending = true;
                        timer = 0;
                    }
                }

            }
        }


        // Skip control during the computer's turn. It is kept off the menu and off the transition
        // screen.
        if (computerTurn && !menuScreen.playSuspended && nextScreen != 112 && nextScreen != 102) {
            if (playScreen == 201 || playScreen == 203 || playScreen == 205 || playScreen == 208) {
                menuScreen.paintSoftKeys("", strings[104], g);
                // Fire or the right soft key resolves the whole computer shot at once instead of
                // animating it.
                if (keyAction == 7 || keyAction == 5) {
                    heldKey = 0;
                    // The ball position is kept before simulateShot can move it.
                    ball.savedPos[0] = ball.posX;
                    ball.savedPos[1] = ball.posY;
                    simulateShot();


                    // The ball is not holed when this player's recorded position lies more than 2
                    // units from the cup, unless the ball is in state 9.
                    boolean notHoled = (TrigUtil.ceilDistance(ballPositions[currentPlayer][0], ballPositions[currentPlayer][1], board.holeX, board.holeY) > 2) && (ball.state != 9);
                    if (notHoled) {

                        // Not holed: the ball moves to the board's target and screen 204 stores
                        // the new lie after a 32-frame wait.
                        pending = false;
                        board.grabbed = true;
                        board.showSkippedShot();
                        ball.posX = board.targetX;
                        ball.posY = board.targetY;
                        // Centres the view on the ball, then clamps it so the view never leaves
                        // the map.
                        board.viewX = ball.posX - Ball.viewWidth / 2;
                        board.viewY = ball.posY - Ball.viewHeight / 2;

                        if (board.viewX < 0)
                            board.viewX = 0;
                        if (board.viewY < 0)
                            board.viewY = 0;
                        if (board.viewX > board.mapWidth - Ball.viewWidth)
                            board.viewX = board.mapWidth - Ball.viewWidth;
                        if (board.viewY > board.mapHeight - Ball.viewHeight)
                            board.viewY = board.mapHeight - Ball.viewHeight;
                        // When the ball is not holed, screen 112 runs a 32-step countdown and then
                        // returns to screen 103.
                        playScreen = 204;
                        countdown = 32;
                        returnScreen = 103;
                        blinkTick = 0;
                        revealing = false;
                        nextScreen = 112;
                        heldKey = 0;
                    } else {

                        // Holed: screen 209 waits 60 frames and then records the hole.
                        countdown = 60;
                        playScreen = 209;
                        board.targetX = ball.posX = board.holeX;
                        board.targetY = ball.posY = board.holeY;
                        doneFlags[currentPlayer] = true;
                        onGreen[currentPlayer] = true;
                        // The holed ball's position is the cup.
                        ballPositions[currentPlayer][0] = board.holeX;
                        ballPositions[currentPlayer][1] = board.holeY;
                        // The hole's stroke count is taken from the gauge before the ball state is
                        // cleared.
                        strokeCounts[currentPlayer] = powerGauge.strokes;
                        if (ball.state == 9)
                            board.drawGreen(0, g);
                        ball.state = 0;
                        nextScreen = 103;
                    }
                }
            }
        }


        if (nextScreen == 103 && dropHintShown)
            menuScreen.drawText("drop to target", 40, 2, 0, g);

    }

    private void simulateShot() {
        // The start spot is saved here before the shot can overwrite ballPositions, because the
        // terrain-5 check below needs it.
        int oldX = this.ballPositions[this.currentPlayer][0];
        int oldY = this.ballPositions[this.currentPlayer][1];
        // chooseNextMove runs only while golfer.shotChosen is unset; later calls reuse the choice.
        if (!this.golfer.shotChosen) {
            this.golfer.chooseNextMove();
        }
        // The stroke is counted only while the ball has not yet been struck.
        if (!this.golfer.ballStruck) {
            this.powerGauge.strokes++;
        }
        // While the ball is still travelling it follows its path and no new shot is taken.
        if (this.ball.pathLength - 1 - this.ball.pathIndex > 0) {
            this.ball.posX = this.ball.pathPoints[this.ball.pathIndex][0];
            this.ball.posY = this.ball.pathPoints[this.ball.pathIndex][1];
            int terrain = this.board.terrainAt(this.ball.posX, this.ball.posY);
            if (terrain != 0 && terrain != 7 && terrain != 9) {
                this.ballPositions[this.currentPlayer][0] = this.ball.targetPos[0];
                this.ballPositions[this.currentPlayer][1] = this.ball.targetPos[1];
            }
            return;
        }
        // A new shot starts from the side's stored lie, not from the ball's drawn position.
        int startX = this.ballPositions[this.currentPlayer][0];
        int startY = this.ballPositions[this.currentPlayer][1];
        // Power comes from the gauge, and the aim is the board angle plus the gauge's offset,
        // wrapped into 0 to 359.
        int power = this.powerGauge.computeShotPower();
        int angle = this.board.aimAngle + this.powerGauge.getAimOffset();
        if (angle >= 360) {
            angle -= 360;
        }
        if (angle < 0) {
            angle += 360;
        }
        // Outside the gauge's first two zones a shot loses 1 to 5 power points at random.
        if (this.powerGauge.zone >= 2 && power > 0) {
            power -= Math.abs(this.random.nextInt()) % 5 + 1;
        }
        // Carry distance is power scaled by 10/11 with integer division, so power 55 gives 50 and
        // power 10 gives 9.
        int distance = power * 10 / 11;
        this.ball.targetPos = TrigUtil.offsetByAngle(startX, startY, angle, distance);
        int windDirection = this.background.getWindAngle();
        int windForce = this.background.getWindSpeed() / 2;
        // Wind drift on the landing point (trig values are scaled by 10000)
        if (windDirection >= 0 && distance > 0) {
            // Shots off the 45-degree directions take a drift scaled by the wind's angle to the
            // shot; shots on those directions, or along the wind, drift straight with it. Adding
            // 5000 before dividing by 10000 rounds a positive scaled value to the nearest unit: a
            // cosine of 10000 with windForce 3 gives (30000 + 5000) / 10000 = 3.
            if (angle % 45 != 0 && angle != windDirection) {
                this.ball.targetPos[0] += (TrigUtil.sin(90 - angle) + 5000) / 10000 * (TrigUtil.cos(angle - windDirection) * windForce + 5000) / 10000;
                this.ball.targetPos[1] -= (TrigUtil.cos(90 - angle) + 5000) / 10000 * (TrigUtil.sin(angle - windDirection) * windForce + 5000) / 10000;
            } else {
                this.ball.targetPos[0] += (TrigUtil.cos(windDirection) * windForce + 5000) / 10000;
                this.ball.targetPos[1] -= (TrigUtil.sin(windDirection) * windForce + 5000) / 10000;
            }
        }
        // Outside the first two zones the landing point also shifts by up to one unit: x by -1, 0
        // or 1 and y by 0 or 1.
        if (this.powerGauge.zone >= 2 && distance > 0) {
            this.ball.targetPos[0] += this.random.nextInt() % 2;
            this.ball.targetPos[1] += Math.abs(this.random.nextInt()) % 2;
        }
        // The stored lie follows the landing point unless it falls on terrain 0, 7 or 9, where the
        // previous lie is kept.
        int terrain = this.board.terrainAt(this.ball.targetPos[0], this.ball.targetPos[1]);
        if (terrain != 0 && terrain != 7 && terrain != 9) {
            this.ballPositions[this.currentPlayer][0] = this.ball.targetPos[0];
            this.ballPositions[this.currentPlayer][1] = this.ball.targetPos[1];
        }
        // Putting from terrain 5: the ball may drop into the hole by chance
        if (this.board.terrainAt(oldX, oldY) == 5) {
            int roll = Math.abs(this.random.nextInt()) % 100 + 1;
            int nearThreshold = 0;
            int farThreshold = 0;
            // Column 3 of the active preset sets the odds. A putt drops when the 1 to 100 roll
            // exceeds the threshold, so a threshold of 20 gives 80 chances in 100 and 50 gives 50.
            // A value outside 2 to 5 leaves both thresholds at 0, and the putt then always drops.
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
            int holeDistance = TrigUtil.ceilDistance(oldX, oldY, this.board.holeX, this.board.holeY);
            boolean holed = false;
            // The near threshold applies when the putt starts within 10 units of the hole.
            if (holeDistance < 10) {
                if (roll > nearThreshold) {
                    holed = true;
                }
            } else if (roll > farThreshold) {
                holed = true;
            }
            // A dropped putt puts the stored lie on the hole, which paint then finds within 2
            // units and treats as holed.
            if (holed) {
                this.ballPositions[this.currentPlayer][0] = this.board.holeX;
                this.ballPositions[this.currentPlayer][1] = this.board.holeY;
            }
        }
    }

    void leaveCurrentScreen() {
        // All sound stops and input is cleared, so nothing keeps playing or acting while the
        // application is in the background.
        pauseMusic();
        stopAllSounds();
        stopMusic();
        clearInput();
        // Only game screen 103 on a play sub-screen from 201 to 208 is rerouted to menu 4.
        // resumeScreen records which sub-screen was left.
        if (this.nextScreen == 103 && this.playScreen >= 201 && this.playScreen <= 208) {
            this.heldKey = 0;
            // Suspending play and opening menu 4 makes the pause menu appear when painting
            // resumes.
            this.menuScreen.playSuspended = true;
            this.menuScreen.inputLocked = false;
            this.menuScreen.selectMenu(4, -1);
            this.nextScreen = 102;
            this.menuScreen.resumeScreen = this.playScreen;
        }
    }

    protected void hideNotify() {
        // Stops the frame loop from painting before the current screen is left.
        this.hidden = true;
        leaveCurrentScreen();
    }

    protected void showNotify() {
        this.hidden = false;
        // board.needsRedraw is set so the board draws again after the canvas was hidden.
        this.board.needsRedraw = true;
        // No music is resumed while still loading.
        if (this.nextScreen == 101) {
            return;
        }
        if (resumable) {
            updateMusic();
        }
    }

    public void clearInput() {
        // Clears the held key and both actions, so no key acts in the next frame.
        this.heldKey = 0;
        this.keyAction = 0;
        this.previousAction = 0;
    }

    /**
     * heldKey holds the code of the one key being held. A second key pressed meanwhile is
     * ignored.
     */
    protected void keyPressed(int keyCode) {
        if (this.heldKey == 0) {
            this.heldKey = keyCode;
        }
    }

    protected void keyReleased(int keyCode) {
        // Only releasing the key being held clears it; releasing a second key that was ignored
        // changes nothing.
        if (this.heldKey == keyCode) {
            this.heldKey = 0;
        }
    }

    private void mapKeyToAction() {
        // The previous frame's action is kept first, so screens can tell a new press from a held
        // one.
        this.previousAction = this.keyAction;
        if (this.heldKey != 0) {
            this.keyLog = new StringBuffer().append("").append(this.heldKey).toString();
        }
        // These two codes clear both the action and the held key.
        if (this.heldKey == 63499 || this.heldKey == -10) {
            this.keyAction = 0;
            this.heldKey = 0;
        } else if (this.phoneModel == 3650 || this.phoneModel == 3660) {
            switch (this.heldKey) {
                case -50:
                    this.keyAction = 0;
                    this.heldKey = 0;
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
                    this.keyAction = this.phoneModel == 3660 ? 14 : 5;
                    return;
                case KEY_STAR:
                    this.keyAction = this.phoneModel == 3660 ? 13 : 15;
                    return;
                case KEY_NUM0:
                    this.keyAction = 12;
                    return;
                case KEY_NUM1:
                    this.keyAction = 8;
                    return;
                case KEY_NUM2:
                    this.keyAction = this.phoneModel == 3660 ? 1 : 0;
                    return;
                case KEY_NUM3:
                    this.keyAction = 9;
                    return;
                case KEY_NUM4:
                    this.keyAction = this.phoneModel == 3660 ? 3 : 0;
                    return;
                case KEY_NUM5:
                    this.keyAction = 5;
                    return;
                case KEY_NUM6:
                    this.keyAction = this.phoneModel == 3660 ? 4 : 0;
                    return;
                case KEY_NUM7:
                    this.keyAction = 10;
                    return;
                case KEY_NUM8:
                    this.keyAction = this.phoneModel == 3660 ? 2 : 0;
                    return;
                case KEY_NUM9:
                    this.keyAction = 11;
                    return;
                default:
                    this.keyAction = 0;
                    return;
            }
        } else {
            // Other models first try the standard game actions: UP, DOWN, LEFT, RIGHT and FIRE
            // become 1, 2, 3, 4 and 5. Keys with no game action fall through to the raw-code table
            // below.
            if (this.heldKey != 0) {
                switch (getGameAction(this.heldKey)) {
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
            // Raw codes: the soft keys give 6 and 7, and the number pad gives directions on 2, 4,
            // 6 and 8, fire on 5 and 8 to 14 on the others. With no key held this yields 0.
            switch (this.heldKey) {
                case -50:
                    this.keyAction = 0;
                    this.heldKey = 0;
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

    private void paintCurrentScreen(Graphics g) {
        // A pending computer turn becomes computerTurn for exactly one pass, before the screen
        // handler runs.
        if (this.computerTurnPending) {
            this.computerTurn = true;
            this.computerTurnPending = false;
        }
        // Top-level screen codes; 103 is the game screen and dispatches again on playScreen. Codes
        // without a case, such as 109 and 111, draw nothing.
        switch (this.nextScreen) {
            case 101:
                runLoadStep(g);
                return;
            case 102:
                paintMenuAndSelect(g);
                return;
            case 103:
                switch (this.playScreen) {
                    case 201:
                        updatePlayScreen(g);
                        return;
                    case 202:
                        paintMapView(g);
                        return;
                    case 203:
                        paintBallFlight(g);
                        return;
                    case 204:
                        processPlacement(g);
                        return;
                    case 205:
                        paintLandingView(g);
                        return;
                    case 206:
                        paintAfterShot(g);
                        return;
                    case 208:
                        paintGreen(g);
                        return;
                    case 209:
                        finishHole(g);
                        return;
                    case 210:
                        paintScoreScreen(g);
                        return;
                    default:
                        return;
                }
            case 104:
                drawHoleScreen(g);
                return;
            case 105:
                handleControlsScreen(g);
                return;
            case 106:
                drawCredits(g);
                return;
            case 107:
                drawNameEntry(g);
                return;
            case 108:
                drawPlayerSelect(g);
                return;
            case 110:
                drawDifficultyMenu(g);
                return;
            case 112:
                paintTransition(g);
                return;
            case 113:
                prepareHole(g);
                return;
            case 114:
                paintDialog(g);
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
                drawTourIntro(g);
                return;
            case 119:
                drawCourseHalfMenu(g);
                return;
            case 120:
                drawBlank(g);
                return;
            default:
                return;
        }
    }

    private void paintTransition(Graphics g) {
        // With transitionStyle 0, two black bars grow outward from y=103 by 10 pixels a frame. After
        // 13 frames (130 > 120) the screen switches to returnScreen. Otherwise the bars close in from
        // the top and bottom edges by 3 a frame and finish after 14 frames (42 > 40).
        if (this.transitionStyle == 0) {
            this.blinkTick += 10;
            g.setColor(0);
            g.fillRect(0, 103 - this.blinkTick, 176, this.blinkTick);
            g.fillRect(0, 103, 176, this.blinkTick);
            if (this.blinkTick > 120) {
                this.nextScreen = this.returnScreen;
                this.revealing = true;
                // Entering the score screen restarts its ticker from the right edge.
                if (this.playScreen == 210) {
                    this.menuScreen.tickerX = 176;
                }
                this.blinkTick = 0;
                // Collecting garbage and pausing briefly at each switch gives the new screen free
                // memory before it starts.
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
            this.nextScreen = this.returnScreen;
            this.revealing = true;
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
        // frameTick runs 0 to 15. The prompt shows on frames 0 to 12 and is hidden on the rest,
        // which makes it blink.
        if (this.frameTick > 15) {
            this.frameTick = 0;
        }
        g.setClip(0, 0, 176, 208);
        g.drawImage(this.backgroundImage, 0, 0, 0);
        if (this.frameTick < 13) {
            g.setColor(16777215);
            this.menuScreen.drawText(this.strings[252], (176 - textWidth(this.strings[252], 0)) / 2, 190, 0, g);
        }
        // Any key leaves for the main menu and releases the splash picture to free memory.
        if (this.keyAction != 0) {
            pauseMusic();
            this.nextScreen = 102;
            this.heldKey = 0;
            this.backgroundImage = null;
            System.gc();
            try {
                Thread.sleep(30);
                Thread.yield();
            } catch (Exception e) {
            }
            this.menuScreen.selectMenu(0, -1);
        }
        this.frameTick++;
    }

    private void paintMenuAndSelect(Graphics g) {
        // The menu draws itself and updates its state from the key; this method acts only on a
        // locked selection.
        this.menuScreen.handleKey(this.keyAction, g);
        // While play is suspended, nothing is selected on this pass.
        if (this.menuScreen.playSuspended) {
            return;
        }
        if (this.menuScreen.inputLocked) {
            // A resumeScreen left by leaveCurrentScreen is cleared by the first locked selection,
            // which does nothing else. The choice only takes effect on a later pass.
            if (this.menuScreen.resumeScreen > 0) {
                this.menuScreen.resumeScreen = 0;
                return;
            }
            this.menuScreen.resumeScreen = 0;
            this.currentPlayer = 0;
            Menu.computerPlaying = false;
            this.computerTurnPending = false;
            this.computerTurn = false;
            this.displayName = this.playerName;
            this.activePreset = this.playerPreset;
            // Every menu action starts from the default name, the default preset and the
            // player's sprite version.
            this.spriteVersion = this.playerSpriteVersion;
            this.mode = this.menuScreen.selectedAction;
            this.tipsSeen = 0;
            int i;
            switch (this.menuScreen.selectedAction) {
                // Action 0 resumes the saved game from saveBuffer.
                case 0:
                    this.heldKey = 0;
                    this.mulliganState = 0;
                    this.hasSavedGame = false;
                    this.drawGame = false;
                    this.perPlayerCard = true;
                    this.playOff = false;
                    this.turnOrder[0] = 0;
                    this.turnOrder[1] = 1;
                    // Resume reads this saveBuffer layout: byte 99 level, bytes 100..105 name
                    // indices, 106 mode, 107 difficultyLevel, 108 current level, card rows of 18 bytes
                    // from 109, 181 courseHalf or tourRound, 182..183 wind, 184..333 mode-3 leaderboard
                    // arrays, 334 currentRow and 335 lastSide.
                    this.levelChoice = saveBuffer[99];
                    // levelChoice must be from 1 to 5. Level 5 takes preset row 4 and sprite version 14;
                    // any other level takes row levelChoice-1.
                    if (this.levelChoice == 5) {
                        this.bonusRound = true;
                        this.spriteVersion = 14;
                        FrameSprite.setVersion(this.spriteVersion);
                        this.activePreset = this.skillPresets[4];
                        this.playerPreset = this.activePreset;
                    } else {
                        this.bonusRound = false;
                        this.activePreset = this.skillPresets[this.levelChoice - 1];
                        this.playerPreset = this.activePreset;
                    }
                    // The name is rebuilt from its six stored alphabet indices.
                    this.playerName = "";
                    for (i = 0; i < 6; i++) {
                        this.nameChars[i] = saveBuffer[100 + i];
                        this.playerName = new StringBuffer().append(this.playerName).append("ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789-+!?/._ ".charAt(this.nameChars[i])).toString();
                    }
                    this.displayName = this.playerName;
                    this.mode = saveBuffer[106];
                    this.difficultyLevel = saveBuffer[107];
                    this.currentHole = saveBuffer[108];
                    this.background.windDirection = saveBuffer[182];
                    this.background.windSpeed = saveBuffer[183];
                    // Versus games restore both card rows and clear each side's hole state.
                    if (this.mode == 6 || this.mode == 5) {
                        this.playerCount = 2;
                        for (i = 0; i < 2; i++) {
                            for (int j = 0; j < 18; j++) {
                                this.cardData[(i * 18) + j] = saveBuffer[(j + 109) + (i * 18)];
                            }
                        }
                        for (i = 0; i < this.playerCount; i++) {
                            this.onGreen[this.turnOrder[i]] = false;
                            this.doneFlags[this.turnOrder[i]] = false;
                            this.strokeCounts[this.turnOrder[i]] = 0;
                        }
                        this.courseHalf = saveBuffer[181];
                        if (this.levelChoice == 5) {
                            this.rivalIndex = saveBuffer[100];
                            this.rivalName = this.opponentNames[this.rivalIndex];
                            if (this.rivalName == "VIJAY") {
                                this.rivalName = "JUAN";
                            }
                        }
                    } else if (this.mode == 3) {
                        this.playerCount = 1;
                        this.courseHalf = 2;
                        // Mode 3 restores four card rows from bytes 109..180. It then reads byte
                        // 181 as tourRound instead of courseHalf.
                        for (i = 0; i < 4; i++) {
                            for (int j = 0; j < 18; j++) {
                                this.cardData[(i * 18) + j] = saveBuffer[(j + 109) + (i * 18)];
                            }
                        }
                        this.tourRound = saveBuffer[181];
                        // An even tourRound sets evenRound.
                        this.evenRound = this.tourRound % 2 == 0;
                        for (i = 0; i < 30; i++) {
                            this.places[i] = saveBuffer[184 + i];
                            this.holesThru[i] = saveBuffer[214 + i];
                            this.entrantIds[i] = saveBuffer[244 + i];
                            this.totals[i] = (saveBuffer[(i + 274)] << 8) + (saveBuffer[(i + 304)] & 255);
                        }
                        this.currentRow = saveBuffer[334];
                    }
                    this.lastSide = saveBuffer[335];
                    if (this.lastSide == 1) {
                        // turnOrder was just set to 0,1, so lastSide 1 swaps it to 1,0.
                        this.turnOrder[0] = this.turnOrder[1];
                        this.turnOrder[1] = 1 - this.turnOrder[0];
                        // Side 1 moves first, so its sprite version and preset are loaded now.
                        // Without the bonus row that is version 14 and row 4; with it, version 0
                        // and row levelChoice - 1.
                        if (this.levelChoice != 5) {
                            this.spriteVersion = 14;
                            FrameSprite.setVersion(this.spriteVersion);
                            this.activePreset = this.skillPresets[4];
                        } else {
                            this.spriteVersion = 0;
                            FrameSprite.setVersion(this.spriteVersion);
                            this.activePreset = this.skillPresets[this.levelChoice - 1];
                        }
                    }
                    // beginHole starts the saved hole and saves the state again.
                    beginHole();
                    return;
                case 1:
                    // Action 1, the hole challenge, clears all four card rows and the running
                    // sums. It then opens the hole screen at hole 1 over the full course.
                    for (i = 0; i < 4; i++) {
                        for (int j = 0; j < 18; j++) {
                            this.cardData[(i * 18) + j] = 0;
                        }
                    }
                    this.frontPar = 0;
                    this.backPar = 0;
                    for (i = 0; i < 4; i++) {
                        this.frontScores[i] = 0;
                        this.backScores[i] = 0;
                    }
                    this.drawGame = false;
                    this.perPlayerCard = false;
                    this.playOff = false;
                    this.courseHalf = 2;
                    this.boardView.overviewMode = true;
                    this.currentHole = 1;
                    this.boardView.useAltPalette = false;
                    this.boardView.reset(true);
                    this.menuScreen.tickerX = 176;
                    this.holeGuide = false;
                    this.turnOrder[0] = 0;
                    // The mulligan prompt is armed only when that option is on.
                    if (this.mulligansEnabled) {
                        this.mulliganState = 1;
                    } else {
                        this.mulliganState = 0;
                    }
                    this.nextScreen = 104;
                    this.heldKey = 0;
                    return;
                case 3:
                case 5:
                case 6:
                    // Actions 3, 5 and 6 start a tournament or a versus game with no mulligans and
                    // an empty card.
                    this.mulliganState = 0;
                    for (i = 0; i < 4; i++) {
                        for (int j = 0; j < 18; j++) {
                            this.cardData[(i * 18) + j] = 0;
                        }
                    }
                    this.frontPar = 0;
                    this.backPar = 0;
                    for (i = 0; i < 4; i++) {
                        this.frontScores[i] = 0;
                        this.backScores[i] = 0;
                    }
                    if (this.menuScreen.selectedAction == 3) {
                        this.drawGame = false;
                        this.currentHole = 1;
                        this.perPlayerCard = true;
                        this.playOff = false;
                        this.playerCount = 1;
                        this.turnOrder[0] = 0;
                        // The field starts even: every entry in place 1 with no holes played and a
                        // total of 0.
                        for (i = 0; i < 30; i++) {
                            this.entrantIds[i] = i;
                            this.places[i] = 1;
                            this.holesThru[i] = 0;
                            this.totals[i] = 0;
                        }
                        // A row from 10 to 19 is picked and marked with 99 in entrantIds. All other
                        // entries stay in identity order.
                        this.currentRow = (Math.abs(this.random.nextInt()) % 10) + 10;
                        this.entrantIds[this.currentRow] = 99;
                        this.evenRound = false;
                        this.courseHalf = 2;
                    }
                    if (this.menuScreen.selectedAction == 6 || this.menuScreen.selectedAction == 5) {
                        this.drawGame = false;
                        this.perPlayerCard = true;
                        this.playOff = false;
                        this.lastSide = 0;
                        // playerCount is not changed here; drawCourseHalfMenu sets it to 2 later.
                        for (i = 0; i < this.playerCount; i++) {
                            this.onGreen[this.turnOrder[i]] = false;
                            this.doneFlags[this.turnOrder[i]] = false;
                            this.strokeCounts[this.turnOrder[i]] = 0;
                        }
                    }
                    if (this.menuScreen.selectedAction == 3) {
                        this.menuScreen.previousMenu = 1;
                    } else if (this.menuScreen.selectedAction == 6 || this.menuScreen.selectedAction == 5) {
                        this.menuScreen.previousMenu = 2;
                    }
                    // A tournament asks for a name first, while a versus game goes straight to
                    // player select.
                    this.nextScreen = this.menuScreen.selectedAction == 3 ? 107 : 108;
                    if (this.menuScreen.selectedAction == 3) {
                        // The name editor starts from A followed by five spaces.
                        this.nameChars[0] = 0;
                        for (i = 1; i < 6; i++) {
                            this.nameChars[i] = lastCharIndex;
                        }
                    }
                    this.menuScreen.tickerX = 176;
                    this.cursorIndex = 0;
                    this.heldKey = 0;
                    return;
                // 11 and 12 open the local and world tables, 13 the controls screen and 14 the
                // credits.
                case 11:
                    this.nextScreen = 116;
                    this.heldKey = 0;
                    return;
                case 12:
                    this.nextScreen = 117;
                    this.heldKey = 0;
                    return;
                case 13:
                    this.nextScreen = 105;
                    this.heldKey = 0;
                    return;
                case 14:
                    this.creditPage = 0;
                    this.nextScreen = 106;
                    this.heldKey = 0;
                    return;
                default:
                    return;
            }
        }
    }
	public boolean stateFlag = false;

	// ==========================================
	// HOLE SELECTION SCREEN
	// ==========================================

	private void drawHoleScreen(Graphics g){
		// -1 is mapped to hole 1 so the array reads below have a valid index.
		if (currentHole == -1) currentHole = 1;

		if (holeGuide == true) {
			drawCenteredText(strings[37], true, g);
		}
		else {
			drawCenteredText(strings[48], true, g);
		}

		// Stats panel: a flat fill with light top and left edges and dark bottom and right edges.
		g.setColor(0x5BAF3F);
		g.fillRect(34, 66, 80, 98);
		g.setColor(0x7EFF00);
		g.drawLine(33, 65, 33 + 80, 65);
		g.drawLine(33, 65, 33, 65 + 98);
		g.setColor(0x000000);
		g.drawLine(33 + 80, 65, 33 + 80, 65 + 98);
		g.drawLine(33, 65 + 98, 33 + 80, 65 + 98);

		// stats of the current hole selected
		int width;
		// Holes beyond bestLevel are locked outside the hole guide. They show a message instead of
		// stats and cannot be confirmed.
		if (currentHole > bestLevel && holeGuide == false) {
			width = menuScreen.drawText(strings[262], 0, 0, 0, null);
			menuScreen.drawText(strings[262], 34 + (80 - width) / 2, 108, 0, g);
		} else {
			menuScreen.drawText(strings[120], 42, 75, 0, g);
			// Two-digit hole numbers start 5 pixels further left so they end in the same column as
			// one-digit numbers.
			if (currentHole < 10) {
				menuScreen.drawText(("" + currentHole), 102, 75, 0, g);
			} else {
				menuScreen.drawText(("" + currentHole), 97, 75, 0, g);
			}
			menuScreen.drawText(strings[121], 42, 93, 0, g);
			// currentHole must stay within 1 to 18 here, because both holePars and the pointTable
			// rows are indexed from currentHole - 1.
			menuScreen.drawText(("" + holePars[currentHole - 1]), 102, 93, 0, g);
			// distances from each of the first three points of the hole to the fourth
			int d = TrigUtil.ceilDistance(Ball.pointTable[(currentHole-1)*4 +0][0], Ball.pointTable[(currentHole-1)*4 +0][1],
													Ball.pointTable[(currentHole-1)*4 +3][0], Ball.pointTable[(currentHole-1)*4 +3][1]);
			menuScreen.drawText(strings[258] + " ", 42, 112,0, g);
			// The distance is shown halved, so d = 300 is drawn as 150.
			menuScreen.drawText(("" + d / 2), 88, 112,0, g);
			d = TrigUtil.ceilDistance(Ball.pointTable[(currentHole-1)*4 +1][0], Ball.pointTable[(currentHole-1)*4 +1][1],
													Ball.pointTable[(currentHole-1)*4 +3][0], Ball.pointTable[(currentHole-1)*4 +3][1]);

			menuScreen.drawText(strings[260] + " ", 42, 130, 0, g);
			menuScreen.drawText(("" + d / 2), 88, 130, 0, g);
			d = TrigUtil.ceilDistance(Ball.pointTable[(currentHole-1)*4 +2][0], Ball.pointTable[(currentHole-1)*4 +2][1],
													Ball.pointTable[(currentHole-1)*4 +3][0], Ball.pointTable[(currentHole-1)*4 +3][1]);
			menuScreen.drawText(strings[259] + " ", 42, 147, 0, g);
			menuScreen.drawText(("" + d / 2), 88, 147, 0, g);
		}

		// The mini map is drawn in its overview form on this screen.
		boardView.showOverlay = true;
		boardView.overviewMode = true;
		boardView.drawMiniMap(g);

		if (holeGuide == false) {
			// A locked hole gets its own ticker text. The side arrows show that left and right
			// change the hole.
			if (currentHole > bestLevel) menuScreen.paintTicker(strings[43], g);
			else menuScreen.paintTicker(strings[11], g);

			drawIcon(3, 26, 108, g);
			drawIcon(4, 115, 108, g);
		} else {
			// Guide mode shows one text per hole, strings 232 to 249 for holes 1 to 18.
			menuScreen.paintTicker(strings[currentHole - 1 + 232], g);
		}

		if (holeGuide == true) {
			menuScreen.paintSoftKeys("", "OK", g);
		} else menuScreen.paintSoftKeys(strings[107], strings[108], g);

		g.drawImage(iconImage, 3, 26, Graphics.TOP | Graphics.LEFT);
		g.setColor(0x7EFF00);
		g.drawLine(22, 66, 22, 165);
		g.drawLine(41, 46, 155, 46);
		g.setColor(0xD4FAE6);
		menuScreen.drawText("Harbour Town", 88, 36, 3, g);
		menuScreen.drawText("Golf Links", 68, 52, 3, g);

		// Keys are handled after drawing, so any change shows on the next frame.
		switch (keyAction) {
			case 3:
				if (holeGuide == true) {
					break;
				}
				// The level steps only when this key differs from previousAction, so holding it does not
				// skip through holes. The view reset below runs on every frame regardless.
				if (previousAction != 3) {
					currentHole--;
					// Holes wrap around: left from hole 1 goes to 18, and right from 18 goes to 1.
					if (currentHole <= 0) currentHole = 18;
					menuScreen.tickerX = 176;
					// boardView.useAltPalette is set for locked holes and cleared for open ones.
					if (currentHole > bestLevel) {
						boardView.useAltPalette = true;
					} else {
						boardView.useAltPalette = false;
					}
					playMusic(0, 1);
				}
				boardView.reset(true);
				break;      

			case 4:
				if (holeGuide == true) {
					break;
				}
				if (previousAction != 4) {
					currentHole++;
					if (currentHole > 18) currentHole = 1;
					menuScreen.tickerX = 176;
					if (currentHole > bestLevel) {
						boardView.useAltPalette = true;
					} else {
						boardView.useAltPalette = false;
					}
					playMusic(0, 1);
				}
				boardView.reset(true);
				break;              

			case 5:
			case 7:
				// Confirming a locked hole does nothing but clear heldKey.
				if (currentHole > bestLevel && holeGuide == false) {
					heldKey = 0;
					break;
				}

				// Confirming an open hole outside guide mode starts a one-side game with the bonus
				// preset, sprite version 14 and a fixed display name, and records the hole as
				// startHole in mode 1. In guide mode, confirm returns to the menu.
				handlePointer(9, 1);
				playMusic(2, 1);
				heldKey = 0;
				boardView.overviewMode = false;

				if (holeGuide == false) {
					if (mode == 1) startHole = (byte) currentHole;
					difficultyLevel = 1;
					playerCount = 1;
					bonusRound = true;
					displayName = "ROBIN";
					activePreset = skillPresets[4];
					spriteVersion = 14;
					// spriteVersion must already be 14 before it is passed on here.
					FrameSprite.setVersion(spriteVersion);
					nextScreen = 113;
				} else {
					boardView.useAltPalette = false;
					nextScreen = 102;
				}

				break;

			// The left soft key returns to the main menu at hole 1; it does nothing in guide mode.
			case 6:
				heldKey = 0;
				if (holeGuide == false) {
					playMusic(1, 1);
					menuScreen.selectMenu(0, menuScreen.menuCursor);
					menuScreen.inputLocked = false;
					boardView.overviewMode = false;
					boardView.useAltPalette = false;
					menuScreen.tickerX = 176;
					nextScreen = 102;
					currentHole = 1;
				}
				break;                  
		}
	}

	// ==========================================
	// PLAYER NAME ENTRY SCREEN
	// ==========================================

	private void drawNameEntry(Graphics g)
	{
		drawCenteredText(strings[50], true, g);

		g.setColor(0x5BAF3F);
		g.fillRect(39, 100, 100, 14);
		g.setColor(0x7EFF00);
		g.drawLine(38, 99, 38 + 100, 99);
		g.drawLine(38, 99, 38, 99 + 14);
		g.setColor(0x000000);
		g.drawLine(38, 99 + 14, 38 + 100, 99 + 14);
		g.drawLine(38 + 100, 99, 38 + 100, 99 + 14);
		// Letters sit 10 pixels apart from x 60. Each is lifted by half its glyph height so that
		// it centres on y 105.
		for (int slot = 0; slot < 6; slot++) {
			if (slot != nameCursor) {
				menuScreen.drawText(("" + "ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789-+!?/._ ".charAt(nameChars[slot])),
						60 + slot * 10,
						105 - MenuScreen.charRows[nameChars[slot]] / 2,
						0,
						g);
			} else {
				drawIcon(2, 60 + slot * 10, 117, g); // cursor arrow below
				drawIcon(1, 60 + slot * 10, 92, g);  // cursor arrow above
				// Blinking effect for selected cursor
				if (blinkTick % 8 < 4) { 
					menuScreen.drawText(("" + "ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789-+!?/._ ".charAt(nameChars[slot])),
						60 + slot * 10,
						105 - MenuScreen.charRows[nameChars[slot]] / 2,
						0,
						g);
				}                      
			}
		}                                  

		// blinkTick runs 0 to 8, so the letter under the cursor shows on ticks 0 to 3 and 8, five
		// frames in nine.
		blinkTick++;
		if (blinkTick > 8) blinkTick = 0;

		menuScreen.paintTicker(strings[23], g);
		menuScreen.paintSoftKeys(strings[107], strings[108], g);                

		switch (keyAction) {
			case 1:
				// Up steps the letter back in the alphabet and down steps it forward.
				nameChars[nameCursor]--;
					if (nameChars[nameCursor] < 0) {
						nameChars[nameCursor] = lastCharIndex; // Wrap to last character
					}
				heldKey = 0;
				break;

			case 2:
				nameChars[nameCursor]++;
				if (nameChars[nameCursor] > lastCharIndex) {
					nameChars[nameCursor] = 0; // Wrap to first character ("A")
				}
				heldKey = 0;
				break;

			case 3:
				nameCursor--;
				if (nameCursor < 0) nameCursor = 0;
				heldKey = 0;
				break;

			case 4:
			case 5:
				// Right or fire moves on one slot, and a slot still holding a space becomes an A.
				nameCursor++;
				if (nameCursor > 5) {
					nameCursor = 5;
				}

				if (nameChars[nameCursor]== lastCharIndex) {
					nameChars[nameCursor] = 0; // Reset unused characters to "A"
				}
				heldKey = 0;
				break;

			// Back returns to menu group 1, copies playerName into enteredName and resets the
			// level, sprite version and golfer.
			case 6:
				playMusic(1, 1);
				enteredName = playerName;
				menuScreen.inputLocked = false;
				menuScreen.selectMenu(1, menuScreen.groupCursor);
				nextScreen = 102;
				nameCursor = 0;
				cursorPos = 0;
				spriteVersion = 10;
				levelChoice = 1;
				golfer.reset();
				heldKey = 0;
				break;

			// Confirm builds the six-character name. A name of only spaces is refused and the
			// screen stays.
			case 7:
				enteredName = "";
				
				for (int i = 0; i < 6; i++) {
					enteredName = enteredName + "ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789-+!?/._ ".charAt(nameChars[i]);
				}

				if (enteredName.trim().length() == 0) {
					break;
				}

				handlePointer(9, 1);
				playMusic(2, 1);
				// The accepted name becomes playerName, and player select opens next.
				playerName = enteredName;
				cursorPos = 1;
				menuScreen.tickerX = 176;
				nameCursor = 0;
				heldKey = 0;
				nextScreen = 108;
				break;
			}
		}               

	// ==========================================
	// CREDITS SCREEN
	// ==========================================

	private void drawCredits(Graphics g)
	{

		// Keys are read before drawing, so a new page appears in the same frame.
		switch (keyAction) {
					case 5:
					case 7:
						creditPage++;
						if (creditPage > 5) creditPage = 0;
						heldKey = 0;
						break;

					case 6:
						playMusic(1, 1);
						menuScreen.inputLocked = false;
						menuScreen.selectMenu(0, menuScreen.menuCursor);
						nextScreen = 102;
						heldKey = 0;
						break;
				}

		// Each page centres its lines with textWidth, using font type 3 for headings and type 1
		// for entries.
		if (creditPage == 0) {
			drawCenteredText(strings[71], false, g);
			
			menuScreen.drawText(strings[72], (176 - textWidth(strings[72], 1)) / 2, 55, 1, g);
			menuScreen.drawText(strings[73], (176 - textWidth(strings[73], 1)) / 2, 70, 1, g);
			menuScreen.drawText(strings[74], (176 - textWidth(strings[74], 1)) / 2, 85, 1, g);
			menuScreen.drawText(strings[75] + " " + "1.8.2", (176 - textWidth(strings[75] + " " + "1.8.2", 1)) / 2, 100, 1, g);
			menuScreen.drawText(strings[76], (176 - textWidth(strings[76], 1)) / 2, 115, 1, g);

			menuScreen.paintSoftKeys(strings[105], strings[108], g);
		} else if (creditPage == 1) {
			drawCenteredText(strings[77], false, g);
			menuScreen.drawText(strings[78], (176 - textWidth(strings[78], 1)) / 2, 40, 3, g);
			menuScreen.drawText("Alan Brook", (176 - textWidth("Alan Brook", 1)) / 2, 55, 1, g);
			menuScreen.drawText(strings[79], (176 - textWidth(strings[79], 1)) / 2, 75, 3, g);
			menuScreen.drawText("Dana Frost", (176 - textWidth("Dana Frost", 1)) / 2, 90, 1, g);
			menuScreen.drawText(strings[80], (176 - textWidth(strings[80], 1)) / 2, 120, 3, g);
			menuScreen.drawText("Owen Pike", (176 - textWidth("Owen Pike", 1)) / 2, 135, 1, g);
			menuScreen.drawText(strings[81], (176 - textWidth(strings[81], 1)) / 2, 155, 3, g);
			menuScreen.drawText("Nora Vale", (176 - textWidth("Nora Vale", 1)) / 2, 170, 1, g);
			menuScreen.paintSoftKeys(strings[105], strings[108], g);
		} else if (creditPage == 2) {
			drawCenteredText(strings[77], false, g);
			menuScreen.drawText(strings[82], (176 - textWidth(strings[82], 1)) / 2, 35, 3, g);
			menuScreen.drawText("Leo Marsh", (176 - textWidth("Leo Marsh", 1)) / 2, 50, 1, g);
			menuScreen.drawText(strings[83], (176 - textWidth(strings[83], 1)) / 2, 70, 3, g);
			menuScreen.drawText("Ivy Stone", (176 - textWidth("Ivy Stone", 1)) / 2, 85, 1, g);
			menuScreen.drawText("Carl Reed", (176 - textWidth("Carl Reed", 1)) / 2, 97, 1, g);
			menuScreen.drawText("Tina Moss", (176 - textWidth("Tina Moss", 1)) / 2, 109, 1, g);
			menuScreen.drawText("Hank Lane", (176 - textWidth("Hank Lane", 1)) / 2, 121, 1, g);
			menuScreen.drawText("Rita Cole", (176 - textWidth("Rita Cole", 1)) / 2, 133, 1, g);
			menuScreen.drawText(strings[84], (176 - textWidth(strings[84], 1)) / 2, 153, 3, g);
			menuScreen.drawText("Paul Hart", (176 - textWidth("Paul Hart", 1)) / 2, 168, 1, g);
			menuScreen.paintSoftKeys(strings[105], strings[108], g);
		} else if (creditPage == 3) {
			drawCenteredText(strings[77], false, g);
			menuScreen.drawText(strings[85], (176 - textWidth(strings[85], 1)) / 2, 55, 3, g);
			menuScreen.drawText("Emma Wood", (176 - textWidth("Emma Wood", 1)) / 2, 70, 1, g);
			menuScreen.drawText("Sam Ford", (176 - textWidth("Sam Ford", 1)) / 2, 84, 1, g);
			menuScreen.drawText("Kate Bell", (176 - textWidth("Kate Bell", 1)) / 2, 98, 1, g);
			menuScreen.drawText("Tom Gray", (176 - textWidth("Tom Gray", 1)) / 2, 112, 1, g);
			menuScreen.drawText("Lucy Hill", (176 - textWidth("Lucy Hill", 1)) / 2, 126, 1, g);
			menuScreen.drawText("Mark Dale", (176 - textWidth("Mark Dale", 1)) / 2, 140, 1, g);
			menuScreen.paintSoftKeys(strings[105], strings[108], g);
		} else if (creditPage == 4) {
			drawCenteredText(strings[77], false, g);
			menuScreen.drawText(strings[86], (176 - textWidth(strings[86], 1)) / 2, 40, 3, g);
			menuScreen.drawText("Anna West", (176 - textWidth("Anna West", 1)) / 2, 55, 1, g);
			menuScreen.drawText(strings[87], (176 - textWidth(strings[87], 1)) / 2, 75, 3, g);
			menuScreen.drawText("Joel Park", (176 - textWidth("Joel Park", 1)) / 2, 90, 1, g);
			menuScreen.drawText("Iris Cook", (176 - textWidth("Iris Cook", 1)) / 2, 102, 1, g);
			menuScreen.drawText(strings[88], (176 - textWidth(strings[88], 1)) / 2, 122, 3, g);
			menuScreen.drawText("Neil Shaw", (176 - textWidth("Neil Shaw", 1)) / 2, 137, 1, g);
			menuScreen.drawText("Ruth Pope", (176 - textWidth("Ruth Pope", 1)) / 2, 149, 1, g);
			menuScreen.drawText("Glen Ward", (176 - textWidth("Glen Ward", 1)) / 2, 161, 1, g);
			menuScreen.drawText("Amy Lowe", (176 - textWidth("Amy Lowe", 1)) / 2, 173, 1, g);
			menuScreen.paintSoftKeys(strings[105], strings[108], g);
		} else if (creditPage == 5) {
			drawCenteredText(strings[77], false, g);
			menuScreen.drawText(strings[88], (176 - textWidth(strings[88], 1)) / 2, 40, 3, g);
			menuScreen.drawText("Dean Fox", (176 - textWidth("Dean Fox", 1)) / 2, 55, 1, g);
			menuScreen.drawText("Beth Rowe", (176 - textWidth("Beth Rowe", 1)) / 2, 67, 1, g);
			menuScreen.drawText("Kurt Hale", (176 - textWidth("Kurt Hale", 1)) / 2, 79, 1, g);
			menuScreen.drawText("Lisa Penn", (176 - textWidth("Lisa Penn", 1)) / 2, 91, 1, g);
			menuScreen.drawText("Max Duke", (176 - textWidth("Max Duke", 1)) / 2, 103, 1, g);
			menuScreen.drawText("Zoe Clark", (176 - textWidth("Zoe Clark", 1)) / 2, 115, 1, g);
			menuScreen.drawText("Ray Quinn", (176 - textWidth("Ray Quinn", 1)) / 2, 130, 1, g);
			menuScreen.drawText("Jill Snow", (176 - textWidth("Jill Snow", 1)) / 2, 142, 1, g);
			menuScreen.drawText("Adam Kerr", (176 - textWidth("Adam Kerr", 1)) / 2, 154, 1, g);
			menuScreen.drawText("Cleo Webb", (176 - textWidth("Cleo Webb", 1)) / 2, 166, 1, g);
			menuScreen.paintSoftKeys(strings[105], strings[108], g);
		}
	}

	private void drawBlank(Graphics g){
	}
    int tickerLine = 0;
    int tickerOffset = 0;

    private void drawTourIntro(Graphics g) {
        // Same bands and checkerboard as drawMenuBackground, without the title bar.
        g.setColor(0x5baf3f);
        g.fillRect(0, 0, 176, 208);
        // horizontal colour bands
        g.setColor(37, 98, 61); g.fillRect(0, 0, 176, 21);
        g.setColor(35, 92, 58); g.fillRect(0, 21, 176, 21);
        g.setColor(33, 87, 54); g.fillRect(0, 42, 176, 16);
        g.setColor(31, 82, 51); g.fillRect(0, 58, 176, 15);
        g.setColor(29, 78, 49); g.fillRect(0, 73, 176, 14);
        g.setColor(28, 74, 46); g.fillRect(0, 87, 176, 13);
        g.setColor(25, 67, 42); g.fillRect(0, 100, 176, 35);
        g.setColor(22, 58, 36); g.fillRect(0, 135, 176, 20);
        g.setColor(20, 53, 33); g.fillRect(0, 155, 176, 27);
        g.setColor(17, 45, 28); g.fillRect(0, 182, 176, 26);
        // tiled overlay
        fillTiled(g, 0, 0, 176, 208, 16, 16, 0);
        g.setClip(0, 0, 176, 208);
        // shaded trapezoid behind the logo
        for (int i = 0; i < 70; i++) {
            // Row i goes from (28, 55, 38) at the top towards (50, 117, 77), while the line widens
            // from 63..128 to about 31..161.
            g.setColor(50 + ( -22 * ( 70 - i ) / 70 ), 117 + ( -62 * ( 70 - i ) / 70 ), 77 + ( -39 * ( 70 - i ) / 70 )  );
            g.drawLine(63 - 33 * i / 70, 50 + i, 128 + 34 * i / 70, 50 + i);
        }

        menuScreen.drawText("Harbour Town", 45, 12, 3, g);
        menuScreen.drawText("Golf Links", 111, 28, 3, g);
        g.setColor(0x7eff00);
        g.drawLine(15, 43, 15, 124);
        g.drawLine(17, 43, 17, 102);
        g.drawLine(43, 24, 166, 24);
        g.drawLine(43, 26, 127, 26);
        g.setColor(0x7eff00);
        g.drawLine(12, 138, 168, 138);
        g.drawLine(12, 139, 168, 139);
        g.drawLine(12, 187, 168, 187);
        g.drawLine(12, 188, 168, 188);

        g.drawImage(iconImage, 5, 5, Graphics.TOP | Graphics.LEFT);
        
        g.drawImage(tourImage, 48, 52, Graphics.TOP | Graphics.LEFT);    
        g.setColor(0xd4fae6);

        // scrolling text lines, clipped to the box between y 139 and 188
        int rowY = 0;
        for (int row = 0; row < 6; row++) {
            if (tickerLine == 0) {
                rowY = 143 + row * 9 - (tickerOffset <= 20 ? 0 : (tickerOffset - 20) / 2);
            } else if (tickerLine + row < 22) {
                rowY = 143 + row * 9 - tickerOffset / 2;
            }
            int clipY;
            int clipHeight=0;
            // Lines crossing the box edges are clipped to the part inside: a line at y 136 draws
            // only its lowest 3 rows, from y 139.
            if (rowY < 139) {
                clipY = 139;
                clipHeight = 6 - (139 - rowY);
            } else if (rowY + 6 > 188) {
                clipY = rowY;
                clipHeight = 188 - rowY;
            } else {
                clipY = rowY;
                clipHeight = 6;
            }
            if (tickerLine + row < 22) {
                menuScreen.drawText(strings[tickerLine + row + 210], 14, rowY, clipY, clipHeight, 3, g);
            }
        }

        tickerOffset++;
        if (tickerLine == 0 && tickerOffset > 38 || tickerLine != 0 && tickerOffset > 18) {
            if (tickerLine < 22) {
                tickerLine++;
            } else {
                tickerLine = 0;
            }
            tickerOffset = 0;
        }
        menuScreen.paintSoftKeys("", strings[104], g);
        // 1 = up
        // 2 = down
        // 3 = left
        // 4 = right
        // 5 = fire
        // 6 = left soft
        // 7 = right soft
        switch (keyAction) {
        case 5:
        case 7:
            // Confirm starts round 1 at hole 1 through prepareHole.
            tourRound = 1;
            currentHole = 1;
            nextScreen = 113;
            tickerLine = 0;
            tickerOffset = 0;
            heldKey = 0;
            break;
        default:
            break;
        }
    }

    private void drawRankingScreen(int tableId, Graphics g) {
        int rank = 0;
        // Table 11 is the local table with name entry, and any other value draws the world table.
        if (tableId == 11) {
            drawCenteredText(strings[5], false, g);
            g.setColor(0x11291b);
            g.fillRect(6, 28, 18, 13);
            g.fillRect(25, 28, 56, 13);
            g.fillRect(82, 28, 32, 13);
            g.fillRect(115, 28, 55, 13);
            // Row backgrounds; the row being named is highlighted while the prompt is open.
            for (int k = 0; k < 10; k++) {
                if (promptOpen && k == editIndex) {
                    g.setColor(0x33bbcb);
                } else {
                    g.setColor(0x5baf3f);
                }
                g.fillRect(6, 28 + 15 + k * 14, 18, 13);
                g.fillRect(25, 28 + 15 + k * 14, 56, 13);
                g.setColor(0x51cd6a);
                g.fillRect(82, 28 + 15 + k * 14, 32, 13);
                g.fillRect(115, 28 + 15 + k * 14, 55, 13);
            }

            menuScreen.drawText(strings[50], 28, 31, 3, g);
            menuScreen.drawText(strings[111], 85, 31, 3, g);
            int width = textWidth(strings[263], 3);
            menuScreen.drawText(strings[263], (6 + 139) - width / 2, 31, 3, g);
            rank = 1;
            // Rank rises by one only when the next score is higher, so equal scores share a
            // number: -5, -5, -3 are ranked 1, 1, 2.
            for (int k = 0; k < 10; k++) {
                if (promptOpen && k == editIndex) {
                    g.setColor(0xe7b43f);
                    // cursorIndex serves as the letter slot, from 0 to 5, within the six-letter
                    // name.
                    g.fillRect(22 + 6 + cursorIndex * 6, 28 + 16 + editIndex * 14, 6, 10);
                    for (int slot = 0; slot < 6; slot++) {
                        // nameChars entries index this 44-character alphabet, so each must stay
                        // within 0..43.
                        menuScreen.drawText((new StringBuffer()).append("").append("ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789-+!?/._ ".charAt(nameChars[slot])).toString(), 22 + 6 + slot * 6 + 2, 28 + 16 + k * 14 + 2, 2, g);
                    }

                } else {
                    menuScreen.drawText(highNames[k], 25 + 6, 28 + 16 + k * 14 + 2, 2, g);
                }
                menuScreen.drawText((new StringBuffer()).append("").append(rank).toString(), 6 + 4, 28 + 16 + k * 14 + 2, 2, g);
                if (k != 9 && highScores[k] < highScores[k + 1]) {
                    rank++;
                }
                menuScreen.drawText((new StringBuffer()).append("").append(highLevels[k]).toString(), 6 + 90, 28 + 16 + k * 14 + 2, 2, g);
                menuScreen.drawText((new StringBuffer()).append("").append(highScores[k]).toString(), 6 + 133, 28 + 16 + k * 14 + 2, 2, g);
            }

        } else {
            drawCenteredText("WORLD RANKING", false, g);
            g.setColor(0x11291b);
            g.fillRect(6, 28, 40, 13);
            g.fillRect(47, 28, 50, 13);
            g.fillRect(98, 28, 30, 13);
            g.fillRect(129, 28, 40, 13);
            for (int k = 0; k < 10; k++) {
                g.setColor(0x5baf3f);
                g.fillRect(6, 28 + 15 + k * 14, 40, 13);
                g.fillRect(47, 28 + 15 + k * 14, 50, 13);
                g.setColor(0x51cd6a);
                g.fillRect(98, 28 + 15 + k * 14, 30, 13);
                g.fillRect(129, 28 + 15 + k * 14, 40, 13);
            }

            menuScreen.drawText(strings[50], 6 + 44, 28 + 3, 3, g);
            menuScreen.drawText("TYPE", 6 + 95, 28 + 3, 3, g);
            menuScreen.drawText("SCORE", 6 + 126, 28 + 3, 3, g);
            for (int k = 0; k < 10; k++) {
                // The world table shows the fixed ranks figures beside the same names, levels and
                // scores as the local table.
                menuScreen.drawText((new StringBuffer()).append("").append(ranks[k]).toString(), 10, 44 + k * 14 + 2, 2, g);
                menuScreen.drawText(highNames[k], 6 + 44, 28 + 16 + k * 14 + 2, 2, g);
                menuScreen.drawText((new StringBuffer()).append("").append(highLevels[k]).toString(), 6 + 95, 28 + 16 + k * 14 + 2, 2, g);
                menuScreen.drawText((new StringBuffer()).append("").append(highScores[k]).toString(), 6 + 126, 28 + 16 + k * 14 + 2, 2, g);
            }

        }
        if (tableId == 11) {
            if (promptOpen) {
                menuScreen.paintSoftKeys("", strings[108], g);
            } else {
                menuScreen.paintSoftKeys("", "OK", g);
            }
        } else {
            menuScreen.paintSoftKeys(strings[107], "REFRESH", g);
        }
        boolean leave = false;
        // 1 = up
        // 2 = down
        // 3 = left
        // 4 = right
        // 5 = fire
        // 6 = left soft
        // 7 = right soft
        switch (keyAction) {
        // Up and down change the letter under the cursor, wrapping across the 44 characters. Only
        // the local table with an open prompt reacts.
        case 1:
        case 2:
            if (!promptOpen || tableId == 12) {
                return;
            }
            if (keyAction == 1) {
                nameChars[cursorIndex]--;
            }
            if (keyAction == 2) {
                nameChars[cursorIndex]++;
            }
            if (nameChars[cursorIndex] > lastCharIndex) {
                nameChars[cursorIndex] = 0;
            }
            if (nameChars[cursorIndex] < 0) {
                nameChars[cursorIndex] = lastCharIndex;
            }
            heldKey = 0;
            break;

        // Left and right move the cursor over the six slots, wrapping at both ends.
        case 3:
        case 4:
            if (!promptOpen || tableId == 12) {
                return;
            }
            heldKey = 0;
            if (keyAction == 3) {
                cursorIndex--;
            }
            if (keyAction == 4) {
                cursorIndex++;
            }
            if (cursorIndex > 5) {
                cursorIndex = 0;
            }
            if (cursorIndex < 0) {
                cursorIndex = 5;
            }
            break;
        // Confirm leaves the local table; on the world table it calls refreshRanking instead.
        case 5:
        case 7:
            handlePointer(9, 1);
            playMusic(2, 1);
            if (tableId == 11) {
                leave = true;
            } else {
                refreshRanking();
            }
            heldKey = 0;
            break;
        // The left soft key leaves only the world table.
        case 6:
            if (tableId == 12) {
                playMusic(1, 1);
                leave = true;
            }
            heldKey = 0;
            break;
        }
        if (leave) {
            menuScreen.inputLocked = false;
            menuScreen.selectMenu(0, menuScreen.menuCursor);
            nextScreen = 102;
            // With the prompt open, the edited name is written into its row and the prompt is
            // closed before returning to the menu.
            if (promptOpen) {
                enteredName = "";
                for (int k = 0; k < 6; k++) {
                    enteredName = (new StringBuffer()).append(enteredName).append("ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789-+!?/._ ".charAt(nameChars[k])).toString();
                }

                // editIndex must be a row from 0 to 9 whenever promptOpen is set.
                highNames[editIndex] = enteredName;
                editIndex = -1;
                promptOpen = false;
            }
        }
    }

    private void refreshRanking() {}

    private void drawCourseHalfMenu(Graphics g) {

        int length = 3;
        drawCenteredText(strings[48], true, g);
        int yStart = 55;

        // Three items drawn 14 pixels apart. The flag passed is true for every item except the
        // highlighted one.
        menuScreen.paintItem(874, yStart+0 + 5, highlight - 1 != 0, g);
        menuScreen.paintItem(875, yStart+14 + 5, highlight - 1 != 1, g);
        menuScreen.paintItem(876, yStart+28 + 5, highlight - 1 != 2, g);

        menuScreen.paintTicker(strings[27], g);
        menuScreen.paintSoftKeys(strings[107], strings[108], g);

        // 1 = up
        // 2 = down
        // 3 = left
        // 4 = right
        // 5 = fire
        // 6 = left soft
        // 7 = right soft
        switch (keyAction) {
        default:
            break;

        case 1: // up
            playMusic(0, 1);
            heldKey = 0;
            // Up and down move the highlight within 1 to 3, wrapping at both ends.
            if (moveMainHighlight) {
                highlight--;
                if (highlight < 1) {
                    highlight = length;
                }
            } else {
                altHighlight--;
                if (altHighlight < 1) {
                    altHighlight = length;
                }
            }
            break;
        case 2: // down
            playMusic(0, 1);
            heldKey = 0;
            if (moveMainHighlight) {
                highlight++;
                if (highlight > length) {
                    highlight = 1;
                }
            } else {
                altHighlight++;
                if (altHighlight > length) {
                    altHighlight = 1;
                }
            }
            break;
        case 3: // left
        case 4: // right
            playMusic(0, 1);
            heldKey = 0;
            break;
        case 5: // fire
        case 7: // right soft
            handlePointer(9, 1);
            playMusic(2, 1);
            // Item 1 is the front nine, item 2 the back nine starting at hole 10, and item 3 the
            // full course.
            courseHalf = highlight - 1;
            heldKey = 0;
            highlight = 1;
            altHighlight = 1;
            if (courseHalf == 1) {
                currentHole = 10;
            } else {
                currentHole = 1;
            }
            // A versus game has two sides in default order. The difficulty menu opens with its
            // middle item selected.
            playerCount = 2;
            turnOrder[0] = 0;
            turnOrder[1] = 1;
            highlight = 2;
            nextScreen = 110;

            break;
        case 6: // left soft
            playMusic(1, 1);
            heldKey = 0;
            // Back returns to player select.
            nextScreen = 108;

            break;
        }
    }

    private void drawDifficultyMenu(Graphics g) {

        int length = 3;
        int yStart = 55;

        drawCenteredText(strings[47], true, g);

        // Items 877 to 879 give difficultyLevel 0 to 2 through the highlight.
        menuScreen.paintItem(877, yStart+0 + 5, highlight - 1 != 0, g);
        menuScreen.paintItem(878, yStart+14 + 5, highlight - 1 != 1, g);
        menuScreen.paintItem(879, yStart+28 + 5, highlight - 1 != 2, g);

        if (mode == 3) {
            menuScreen.paintTicker(strings[24], g);
        } else {
            menuScreen.paintTicker(strings[28], g);
        }
        menuScreen.paintSoftKeys(strings[107], strings[108], g);

        // 1 = up
        // 2 = down
        // 3 = left
        // 4 = right
        // 5 = fire
        // 6 = left soft
        // 7 = right soft
        switch (keyAction) {
        default:
            break;

        case 1: // up
            playMusic(0, 1);
            heldKey = 0;
            if (moveMainHighlight) {
                highlight--;
                if (highlight < 1) {
                    highlight = length;
                }
            } else {
                altHighlight--;
                if (altHighlight < 1) {
                    altHighlight = length;
                }
            }
            break;
        case 2: // down
            playMusic(0, 1);
            heldKey = 0;
            if (moveMainHighlight) {
                highlight++;
                if (highlight > length) {
                    highlight = 1;
                }
            } else {
                altHighlight++;
                if (altHighlight > length) {
                    altHighlight = 1;
                }
            }
            break;
        case 3: // left
        case 4: // right
            playMusic(0, 1);
            heldKey = 0;
            break;
        case 5: // fire
        case 7: // right soft
            handlePointer(9, 1);
            playMusic(2, 1);
            difficultyLevel = highlight - 1;
            // For a tournament (selected action 3) the difficulty is stored without resetting
            // players or picking an opponent.
            if (menuScreen.selectedAction == 3)
            {
                if (hasSavedGame) {
                    dialogId = 4;
                    nextScreen = 114;
                } else {
                    nextScreen = 118;
                }
                heldKey = 0;
            } else {
                heldKey = 0;
                highlight = 1;
                altHighlight = 1;
                // Play starts at hole 10 for the back nine and at hole 1 otherwise.
                if (courseHalf == 1) {
                    currentHole = 10;
                } else {
                    currentHole = 1;
                }
                playerCount = 2;
                // pick a random opponent from the band of ten for the chosen level
                if (bonusRound) {
                    // Picks a random slot within a band of ten opponents chosen by level. The top
                    // item (difficultyLevel 0) draws from 20..29, the middle from 10..19 and the
                    // bottom from 0..9. For example, a random value of 37 with difficultyLevel 1
                    // gives 7 + 10 = 17.
                    rivalIndex = Math.abs(random.nextInt()) % 10 + (2 - difficultyLevel) * 10;
                    rivalName = opponentNames[rivalIndex];
                    if (rivalName == "VIJAY") {
                        rivalName = "JUAN";
                    }
                }
                turnOrder[0] = 0;
                turnOrder[1] = 1;
                // A saved game brings up dialog 4, which asks before overwriting it; otherwise the
                // hole is prepared at once.
                if (hasSavedGame == true) {
                    dialogId = 4;
                    nextScreen = 114;
                } else {
                    nextScreen = 113;
                }
            }
            break;
        case 6: // left soft
            playMusic(1, 1);
            heldKey = 0;
            // Back returns to player select in a tournament, or to the course-half menu with the
            // previous choice highlighted.
            if (mode == 3) {
                nextScreen = 108;
            } else {
                nextScreen = 119;
                highlight = courseHalf + 1;
            }
            break;
        }
    }

   private void drawPlayerSelect(Graphics graphics) {
      int bonusSlot = 0;
      int top = 0;
      // && binds tighter than ||, so the fifth row appears when allBonusUnlocked is set or when any
      // one of the three action/flag pairs matches.
      if(this.allBonusUnlocked || this.menuScreen.selectedAction == 3 && this.tourBonusUnlocked || this.menuScreen.selectedAction == 6 && this.matchBonusUnlocked || this.menuScreen.selectedAction == 5 && this.strokeBonusUnlocked) {
         bonusSlot = 1;
      }

      this.drawCenteredText(this.strings[46], true, graphics);
      // With the fifth row, the list starts 15 pixels higher and the down arrow sits below five
      // rows.
      if(bonusSlot != 0) {
         top = 50;
         graphics.setColor(6008639);

         int row;
         for(row = 0; row < 5; ++row) {
            graphics.fillRect(17, top + row * 20 + 1, 54, 12);
         }

         this.drawIcon(1, 40, top - 10, graphics);
         this.drawIcon(2, 40, top + 100, graphics);
      } else {
         top = 65;
         graphics.setColor(6008639);

         int row;
         for(row = 0; row < 4; ++row) {
            graphics.fillRect(17, top + row * 20 + 1, 54, 12);
         }

         this.drawIcon(1, 40, top - 10, graphics);
         this.drawIcon(2, 40, top + 80, graphics);
      }

      // The selected row is redrawn raised: a brighter fill, light top and left edges and dark
      // bottom and right edges.
      graphics.setColor(37 << 16 | 127 << 8 | 67);
      graphics.fillRect(17, top + this.cursorIndex * 20, 54, 12);
      graphics.setColor(10612322);
      graphics.drawLine(17, top + this.cursorIndex * 20, 17, top + this.cursorIndex * 20 + 12);
      graphics.drawLine(17, top + this.cursorIndex * 20, 71, top + this.cursorIndex * 20);
      graphics.setColor(0 << 16 | 0 << 8 | 0);
      graphics.drawLine(71, top + this.cursorIndex * 20, 71, top + this.cursorIndex * 20 + 12);
      graphics.drawLine(17, top + this.cursorIndex * 20 + 12, 71, top + this.cursorIndex * 20 + 12);
      graphics.setColor(255 << 16 | 255 << 8 | 255);
      // All labels share the left x that would centre the label ending in 8 within the 54-pixel
      // row.
      int textX = 17 + (54 - this.menuScreen.drawText(this.strings[111] + " 8", 0, 0, 0, null)) / 2;

      // The selected label sits 2 pixels higher than the others.
      for(int entry = 0; entry < 4; ++entry) {
         if(entry == this.cursorIndex) {
            this.menuScreen.drawText(this.strings[111] + " " + Integer.toString(entry + 1), textX, top + entry * 20 + 2, 0, graphics);
         } else {
            this.menuScreen.drawText(this.strings[111] + " " + Integer.toString(entry + 1), textX, top + entry * 20 + 4, 0, graphics);
         }
      }

      if(bonusSlot != 0) {
         this.menuScreen.drawText("VIJAY", 28, top + 82, 0, graphics);
      }

      // Preview panel holding a green trapezoid, the animated golfer and four skill bars.
      graphics.setColor(6008639);
      graphics.fillRect(86, 30, 80, 140);
      graphics.setColor(10612322);
      graphics.drawLine(86, 30, 166, 30);
      graphics.drawLine(86, 30, 86, 170);
      graphics.setColor(0 << 16 | 0 << 8 | 0);
      graphics.drawLine(86, 170, 166, 170);
      graphics.drawLine(166, 30, 166, 170);
      graphics.setColor(36 << 16 | 112 << 8 | 46);

      int i;
      for(i = 0; i < 20; ++i) {
         // Each row widens the line by one pixel on each side, from 111..133 to 92..152, forming
         // the trapezoid.
         graphics.drawLine(111 - i, 103 + i, 133 + i, 103 + i);
      }

      graphics.setColor(27 << 16 | 61 << 8 | 37);
      graphics.drawLine(111, 103, 133, 103);
      graphics.drawLine(111, 103, 91, 123);
      graphics.drawLine(91, 123, 153, 123);
      graphics.drawLine(153, 123, 133, 103);
      this.golfer.advanceAnimation(graphics, 160, 115);
      graphics.setColor(255 << 16 | 255 << 8 | 255);
      this.menuScreen.drawText(this.strings[253], 90, 126, 0, graphics);
      this.menuScreen.drawText(this.strings[254], 90, 137, 0, graphics);
      this.menuScreen.drawText(this.strings[255], 90, 148, 0, graphics);
      this.menuScreen.drawText(this.strings[256], 90, 159, 0, graphics);

      for(i = 0; i < 4; ++i) {
         // cursorIndex stays within 0..4, the rows of skillPresets. Its values 2..5 give 1..4 bar
         // segments.
         this.drawBar(113, 128 + i * 11, this.skillPresets[this.cursorIndex][i], graphics);
      }

      this.menuScreen.paintTicker(this.strings[22], graphics);
      this.menuScreen.paintSoftKeys(this.strings[107], this.strings[108], graphics);
      switch(this.keyAction) {
      // Up and down move over four rows, or five when the bonus row is offered, wrapping at both
      // ends.
      case 1:
      case 2:
         this.playMusic(0, 1);
         if(this.keyAction == 1) {
            --this.cursorIndex;
         }

         if(this.keyAction == 2) {
            ++this.cursorIndex;
         }

         if(bonusSlot != 0) {
            if(this.cursorIndex > 4) {
               this.cursorIndex = 0;
            }
         } else if(this.cursorIndex > 3) {
            this.cursorIndex = 0;
         }

         if(this.cursorIndex < 0) {
            this.cursorIndex = bonusSlot != 0?4:3;
         }

         // Rows 0..3 restore playerSpriteVersion and the fifth row uses 14. FrameSprite.setVersion
         // is kept in step with spriteVersion.
         if(this.cursorIndex < 4) {
            this.spriteVersion = this.playerSpriteVersion;
         } else {
            this.spriteVersion = 14;
         }

         FrameSprite.setVersion(this.spriteVersion);
         this.heldKey = 0;
         break;
      case 5:
      case 7:
         // Confirm stores the row as levelChoice, 1 to 5, and moves on.
         this.handlePointer(9, 1);
         this.playMusic(2, 1);
         this.levelChoice = this.cursorIndex + 1;
         this.menuScreen.tickerX = 176;
         this.moveMainHighlight = true;
         // This stores a reference to the chosen skillPresets row, not a copy. Later writes through
         // playerPreset or activePreset change skillPresets itself.
         this.playerPreset = this.skillPresets[this.cursorIndex];
         if(this.menuScreen.selectedAction != 6 && this.menuScreen.selectedAction != 5) {
            this.highlight = 2;
            this.nextScreen = 110;
         } else {
            this.highlight = 2;
            this.nextScreen = 119;
         }

         // the fifth entry is the bonus preset
         if(this.cursorIndex == 4) {
            this.bonusRound = true;
            // In mode 3 the fifth entry keeps playerName instead of the fixed name.
            if(this.mode == 3) {
               this.displayName = this.playerName;
            } else {
               this.displayName = "VIJAY";
            }

            this.activePreset = this.skillPresets[4];
            this.spriteVersion = 14;
         } else {
            this.bonusRound = false;
            this.displayName = this.playerName;
            this.activePreset = this.playerPreset;
            this.spriteVersion = 0;
         }

         this.heldKey = 0;
         break;
      case 6:
         // Back goes to name entry in a tournament, or returns to the menu the game was started
         // from.
         this.playMusic(1, 1);
         this.heldKey = 0;
         if(this.mode == 3) {
            this.nextScreen = 107;
         } else {
            this.menuScreen.currentMenu = this.menuScreen.previousMenu;
            this.menuScreen.selectMenu(this.menuScreen.currentMenu, this.menuScreen.listCursor);
            this.menuScreen.inputLocked = false;
            this.nextScreen = 102;
         }

         // Leaving always clears the bonus choice and sets spriteVersion back to 0.
         this.bonusRound = false;
         this.spriteVersion = 0;
         FrameSprite.setVersion(this.spriteVersion);
         break;
      default:
         break;
      }

   }

   private void drawBar(int x, int y, int level, Graphics graphics) {
      // A level of n draws n - 1 segments of 12 by 4 pixels in brightening colours, so level 4
      // fills 36 pixels. Level 1 draws only a zero-width outline.
      int segments = level - 1;
      if(segments >= 1) {
         graphics.setColor(15965850);
         graphics.fillRect(x, y, 12, 4);
      }

      if(segments >= 2) {
         graphics.setColor(16236935);
         graphics.fillRect(x + 12, y, 12, 4);
      }

      if(segments >= 3) {
         graphics.setColor(16505977);
         graphics.fillRect(x + 24, y, 12, 4);
      }

      if(segments >= 4) {
         graphics.setColor(16777062);
         graphics.fillRect(x + 36, y, 12, 4);
      }

      // The clip is reset before the outline is drawn around the filled segments.
      graphics.setClip(0, 0, 176, 208);
      graphics.setColor(0 << 16 | 0 << 8 | 0);
      graphics.drawRect(x, y, segments * 12, 4);
   }

   public void drawIcon(int icon, int x, int y, Graphics graphics) {
      // Each icon is a small window of powerGauge.image: the clip limits drawing to the icon's
      // box, and the image is offset so the wanted part lands at x, y. Icons 1 and 2 are 7 by 5
      // and sit above and below a cursor; 3 and 4 are 5 by 7 and sit to the left and right. Any
      // value other than 1 to 3 draws the fourth icon.
      if(icon == 1) {
         graphics.setClip(x, y, 7, 5);
         graphics.drawImage(this.powerGauge.image, x - 106, y - 8, Graphics.TOP | Graphics.LEFT);
      } else if(icon == 2) {
         graphics.setClip(x, y, 7, 5);
         graphics.drawImage(this.powerGauge.image, x - 106, y - 13, Graphics.TOP | Graphics.LEFT);
      } else if(icon == 3) {
         graphics.setClip(x, y, 5, 7);
         graphics.drawImage(this.powerGauge.image, x - 114, y - 5, Graphics.TOP | Graphics.LEFT);
      } else {
         graphics.setClip(x, y, 5, 7);
         graphics.drawImage(this.powerGauge.image, x - 116, y - 11, Graphics.TOP | Graphics.LEFT);
      }

      // The full-screen clip is restored so later drawing is not cut.
      graphics.setClip(0, 0, 176, 208);
   }

   private void handleControlsScreen(Graphics graphics) {
      // Fire or the right soft key returns to the main menu.
      switch(this.keyAction) {
      case 5:
      case 7:
         this.handlePointer(9, 1);
         this.playMusic(2, 1);
         this.menuScreen.inputLocked = false;
         this.menuScreen.selectMenu(0, this.menuScreen.menuCursor);
         this.nextScreen = 102;
         this.heldKey = 0;
         break;
      default:
         break;
      }
   }

   private void updatePlayScreen(Graphics graphics) {
      // The pending pause lasts up to 50 frames, and any key ends it early.
      if(this.pending) {
         if(this.timer < 50) {
            ++this.timer;
            if(this.keyAction != 0) {
               this.heldKey = 0;
               this.keyAction = 0;
               this.timer = 50;
            }
         } else {
            this.pending = false;
            // Bit 1 of tipsSeen is tested here and bit 16 at the cancel key. A clear bit with
            // tipIndex -1 sets index 0 or 4 respectively.
            if(this.tipsEnabled && this.tipIndex == -1 && (this.tipsSeen & 1) == 0) {
               this.tipIndex = 0;
               this.tipScroll = 0;
            }
         }

         // Input is swallowed on every frame of the pause.
         this.keyAction = 0;
      }

      // While tipIndex is 0 all input is suppressed; paintMapView does the same for index 4.
      if(this.tipIndex == 0) {
         this.keyAction = 0;
      }

      // Fixed update order each frame: background, aim, ball, gauge, golfer, then the view.
      this.background.render(this.keyAction, graphics);
      this.board.processAim(this.keyAction, graphics);
      this.ball.updateBall(graphics);
      this.powerGauge.handleInput(this.keyAction, graphics);
      this.golfer.tickState(this.keyAction, graphics);
      this.boardView.updateState(graphics);
      // Ball state 2 marks a launched shot.
      if(this.ball.state == 2) {
         // Makes only the next paintBallFlight call pass true for its first render.
         this.firstFlightFrame = true;
         // With ball.lowTrajectory set, the flight screen is skipped and the ball lands on its
         // target at once. It goes to the after-shot screen when its elevation is under 30, or to
         // the landing view otherwise.
         if(this.ball.lowTrajectory) {
            this.ball.posX = this.ball.targetPos[0];
            this.ball.posY = this.ball.targetPos[1];
            this.ball.state = 4;
            this.ball.needsInit = true;
            this.board.finishShot();
            if(this.ball.elevation < 30) {
               stage = 1;
               this.playScreen = 206;
            } else {
               this.playScreen = 205;
            }
         } else {
            // Otherwise flight screen 203 follows the ball.
            this.board.shotDone = true;
            this.playScreen = 203;
         }
      }

      // && binds tighter than ||, so actor state 9 accepts the key even while computerTurn is set.
      // State 1 needs the lock clear.
      if(this.keyAction == 7 && (!this.computerTurn && this.golfer.state == 1 || this.golfer.state == 9)) {
         // The right soft key opens the map view and may start tip 4.
         this.heldKey = 0;
         this.handlePointer(9, 1);
         this.playMusic(2, 1);
         this.board.cancelled = true;
         this.board.shotDone = true;
         this.playScreen = 202;
         this.board.openMapView();
         if(this.tipsEnabled && this.tipIndex == -1 && (this.tipsSeen & 16) == 0) {
            this.tipIndex = 4;
            this.tipScroll = 0;
         }
      }

      // Same rule as the cancel key above: state 9 ignores computerTurn.
      if(this.keyAction == 6 && (!this.computerTurn && this.golfer.state == 1 || this.golfer.state == 9)) {
         // The left soft key suspends play and opens the pause menu, which can resume at 201.
         this.heldKey = 0;
         this.handlePointer(9, 1);
         this.playMusic(2, 1);
         this.menuScreen.playSuspended = true;
         this.menuScreen.inputLocked = false;
         this.menuScreen.selectMenu(4, this.menuScreen.groupCursor);
         this.menuScreen.resumeScreen = 201;
         this.nextScreen = 102;
      }

   }

   private void paintMapView(Graphics graphics) {
      if(this.tipIndex == 4) {
         this.keyAction = 0;
      }

      // The board draws the map and moves it with the arrow keys.
      this.board.resultShown = true;
      this.board.renderView(this.keyAction, graphics);
      this.boardView.updateState(graphics);
      this.ball.updateBall(graphics);
      // Fire or the left soft key closes the map. Play returns to the green screen if the ball
      // lies on terrain 5, and to the aiming screen otherwise.
      if(this.keyAction == 6 || this.keyAction == 5) {
         this.handlePointer(9, 1);
         this.playMusic(2, 1);
         this.heldKey = 0;
         if(this.board.terrainAt(this.ball.posX, this.ball.posY) == 5) {
            this.playScreen = 208;
         } else {
            this.playScreen = 201;
         }

         this.boardView.showOverlay = true;
      }

   }

   private void paintBallFlight(Graphics graphics) {
      // firstFlightFrame is true only on the first call after a launch.
      this.board.renderShot(this.ball.posX, this.ball.posY, this.firstFlightFrame, graphics);
      this.firstFlightFrame = false;
      this.ball.updateBall(graphics);
      // States 4 and 13 end the flight and switch to the landing view.
      if(this.ball.state == 4) {
         this.board.finishShot();
         this.playScreen = 205;
      }

      if(this.ball.state == 13) {
         this.board.finishShot();
         this.playScreen = 205;
      } else if(this.ball.state == 11) {
         if(this.restTicks < 12) {
            ++this.restTicks;
         } else {
            this.ball.state = 0;
         }
      }

      // States 0 and 8 set the rest position back to the ball's saved start point and show the
      // after-shot screen for 20 frames.
      if(this.ball.state == 0 || this.ball.state == 8) {
         this.restTicks = 0;
         this.countdown = 20;
         this.board.restX = this.ball.savedPos[0];
         this.board.restY = this.ball.savedPos[1];
         this.board.applyRestPosition();
         stage = 1;
         this.playScreen = 206;
      }

   }

   private void processPlacement(Graphics graphics) {
      // When the countdown runs out, the side's lie and stroke count are stored and the next
      // stroke or side is set up, followed by a transition back to screen 103.
      if(this.countdown == 0) {
         this.heldKey = 0;
         this.ballPositions[this.currentPlayer][0] = this.ball.posX;
         this.ballPositions[this.currentPlayer][1] = this.ball.posY;
         this.strokeCounts[this.currentPlayer] = this.powerGauge.strokes;
         // Terrain 2 completes the hole for this side. On any other terrain play continues, and
         // terrain 5 marks the ball as on the green.
         if(this.board.terrainAt(this.ball.posX, this.ball.posY) != 2) {
            if(this.board.terrainAt(this.ball.posX, this.ball.posY) == 5) {
               this.onGreen[this.currentPlayer] = true;
            }

            this.updatePlayerOrder();
            this.loadPlayerPreset();
            // After reordering, currentPlayer may differ, so the terrain is taken at that player's
            // stored position rather than the ball's.
            if(this.board.terrainAt(this.ballPositions[this.currentPlayer][0], this.ballPositions[this.currentPlayer][1]) == 5) {
               this.playScreen = 208;
            } else {
               this.playScreen = 201;
            }

            // Each layer is reset for the next stroke in this order.
            this.board.anchorOnBall();
            this.background.rebuild(false);
            this.ball.prepareStroke();
            this.boardView.reset(false);
            this.powerGauge.reset();
            this.golfer.reset();
            this.board.keepAimInRange();
            this.boardView.resultPage = 0;
         } else if(this.board.terrainAt(this.ball.posX, this.ball.posY) == 2) {
            this.onGreen[this.currentPlayer] = true;
            this.doneFlags[this.currentPlayer] = true;
            boolean everyoneDone = true;
            // Only in mode 6 can this finish the hole for a side that is still playing.
            this.closeOutHole();

            // turnOrder maps a turn position to a player index. The per-player arrays hold two entries, so
            // playerCount must not exceed 2.
            for(int player = 0; player < this.playerCount; ++player) {
               if(!this.doneFlags[this.turnOrder[player]]) {
                  everyoneDone = false;
                  break;
               }
            }

            this.updatePlayerOrder();
            this.loadPlayerPreset();
            if(everyoneDone) {
               if(this.mode == 6) {
                  // settle the hole between the two cards: halved, lost or won
                  int firstCard = 0 + this.currentHole - 1;
                  // The two cards are 18 bytes apart and currentHole is 1-based, so hole 1 uses
                  // slots 0 and 18.
                  int secondCard = 18 + this.currentHole - 1;
                  if(this.cardData[firstCard] == this.cardData[secondCard]) {
                     this.cardData[firstCard] = 0;
                     this.cardData[secondCard] = 0;
                  } else if(this.cardData[firstCard] > this.cardData[secondCard]) {
                     this.cardData[firstCard] = -1;
                     this.cardData[secondCard] = 1;
                  } else {
                     this.cardData[firstCard] = 1;
                     this.cardData[secondCard] = -1;
                  }
               }

               this.cursorIndex = 0;
               this.computeTotals(this.currentHole);
               this.playScreen = 210;
               this.boardView.resultPage = 1;
               // Holes 6..9 and 15..18 clear cardLeftShown; every other hole sets it.
               if(this.currentHole >= 6 && this.currentHole <= 9 || this.currentHole >= 15 && this.currentHole <= 18) {
                  this.cardLeftShown = false;
               } else {
                  this.cardLeftShown = true;
               }

               this.menuScreen.tickerX = 176;
            } else {
               // The next player plays on from the lie stored for it.
               this.ball.posX = this.ballPositions[this.currentPlayer][0];
               this.ball.posY = this.ballPositions[this.currentPlayer][1];
               if(this.board.terrainAt(this.ball.posX, this.ball.posY) == 5) {
                  this.playScreen = 208;
               } else {
                  this.playScreen = 201;
               }

               this.board.anchorOnBall();
               this.background.rebuild(false);
               this.ball.prepareStroke();
               this.boardView.reset(false);
               this.powerGauge.reset();
               this.golfer.reset();
               this.board.keepAimInRange();
            }
         }

         // Every branch ends with a transition back to screen 103.
         this.returnScreen = 103;
         this.blinkTick = 0;
         this.revealing = false;
         this.nextScreen = 112;
      } else if(this.keyAction == 5) {
         this.countdown = 0;
         if(this.revealing) {
            this.blinkTick = 100;
         }
      } else {
         // While waiting, the board, ball and view are drawn with no input.
         this.board.renderView(0, graphics);
         this.ball.updateBall(graphics);
         this.boardView.updateState(graphics);
      }

      if(this.countdown > 0) {
         --this.countdown;
      }

   }

   private void paintLandingView(Graphics graphics) {
      this.background.render(this.keyAction, graphics);
      this.board.drawLandingView(graphics);
      this.ball.updateBall(graphics);
      // The pin is drawn when the ball has landed on terrain 5 or 2.
      if(this.board.currentTerrain == 5 || this.board.currentTerrain == 2) {
         this.board.drawLandingPin(graphics);
      }

      // States 0, 8 and 12 restore the rest position and start the countdown. State 13 sets
      // playScreen to 208 and puts the ball at x=88, half the 176-pixel width.
      if(this.ball.state != 0 && this.ball.state != 8 && this.ball.state != 12) {
         if(this.ball.state == 13) {
            this.playScreen = 208;
            this.board.anchorOnBall();
            this.board.drawGreen(this.keyAction, graphics);
            this.ball.ballScreenX = 88;
            this.ball.rollPower = 0;
            this.ball.renewHoleEntry();
            this.ballDropping = true;
         }
      } else {
         this.countdown = 20;
         this.board.applyRestPosition();
         stage = 1;
         this.playScreen = 206;
      }

   }

    private void paintGreen(Graphics g) {
        // Past 12 strokes the hole is ended: the ball is placed on the hole position and the count
        // is pinned at 12, which keeps it within the byte slots of cardData. paintAfterShot applies
        // the same cap from 12 on.
        if (this.powerGauge.strokes > 12) {
            // finishHole runs its one-time terrain and sound check only while countdown is exactly
            // 60.
            this.countdown = 60;
            this.playScreen = 209;
            this.board.targetX = this.ball.posX = this.board.holeX;
            this.board.targetY = this.ball.posY = this.board.holeY;
            this.doneFlags[this.currentPlayer] = true;
            this.onGreen[this.currentPlayer] = true;
            this.ballPositions[this.currentPlayer][0] = this.board.holeX;
            this.ballPositions[this.currentPlayer][1] = this.board.holeY;
            this.strokeCounts[this.currentPlayer] = 12;
            this.powerGauge.strokes = 12;
        }
        if (this.pending) {
            if (this.timer <= 30) {
                this.timer++;
                if (this.keyAction != 0) {
                    this.heldKey = 0;
                    this.keyAction = 0;
                    this.timer = 30;
                }
            } else {
                this.pending = false;
                // After the wait, tipIndex 5 is chosen only if nothing is selected,
                // ball.state is not 9 and bit 32 of tipsSeen is clear.
                if (this.tipsEnabled && this.tipIndex == -1 && ball.state != 9 && (this.tipsSeen & 32) == 0) {
                    this.tipIndex = 5;
                    this.tipScroll = 0;
                }
            }
            this.keyAction = 0;
        }
        if (ball.state == 7) {
            // In state 7 with phases 1 to 3, only the board and ball are drawn; background,
            // golfer, gauge and view are skipped.
            if (ball.phase == 1) {
                board.drawGreen(keyAction, g);
                ball.updateBall(g);
            } else if (ball.phase == 3) {
                board.drawGreen(keyAction, g);
                ball.updateBall(g);
            } else if (ball.phase == 2) {
                board.drawGreen(keyAction, g);
                ball.updateBall(g);
            } else {
                background.render(keyAction, g);
                board.drawGreen(keyAction, g);
                ball.updateBall(g);
                this.golfer.tickState(keyAction, g);
                powerGauge.handleInput(keyAction, g);
                boardView.updateState(g);
            }
        } else {
            background.render(keyAction, g);
            board.drawGreen(keyAction, g);
            ball.updateBall(g);
            this.golfer.tickState(keyAction, g);
            powerGauge.handleInput(keyAction, g);
            boardView.updateState(g);
        }
        // Ball state 2 means the putt has come to rest, and the terrain under the ball decides
        // what follows.
        if (ball.state == 2) {
            // The ball has left the green.
            if (board.terrainAt(ball.posX, ball.posY) != 5 && board.terrainAt(ball.posX, ball.posY) != 2) {
                if (board.terrainAt(ball.posX, ball.posY) == 7) {
                    // On terrain 7 the path from the putt's start to the ball is rebuilt as a
                    // straight pixel line, so backtrackToSafe can step back along it.
                    int[][] linePoints = TrigUtil.linePixels(ball.savedPos[0], ball.savedPos[1], ball.posX, ball.posY);
                    int iLen = linePoints.length;
                    ball.pathLength = (short) iLen;
                    for (int iPos = 0; iPos < iLen; iPos++) {
                        ball.pathPoints[iPos][0] = (short) linePoints[iPos][0];
                        ball.pathPoints[iPos][1] = (short) linePoints[iPos][1];
                    }

                    ball.backtrackToSafe();
                }
                // In match play the hole may already be decided against the other side.
                if (mode == 6) {
                    strokeCounts[currentPlayer] = powerGauge.strokes;
                    if (closeOutHole()) {
                        sortPlayersByScore();
                        loadPlayerPreset();
                        board.anchorOnBall();

                        // The lower count wins the hole: the winner's slot becomes 1 and the
                        // loser's -1, and a halved hole gives 0 to both.
                        if (cardData[0 + currentHole - 1] == cardData[18 + currentHole - 1]) {
                            cardData[0 + currentHole - 1] = 0;
                            cardData[18 + currentHole - 1] = 0;
                        } else if (cardData[0 + currentHole - 1] > cardData[18 + currentHole - 1]) {
                            cardData[0 + currentHole - 1] = -1;
                            cardData[18 + currentHole - 1] = 1;
                        } else {
                            cardData[0 + currentHole - 1] = 1;
                            cardData[18 + currentHole - 1] = -1;
                        }

                        cursorIndex = 0;
                        computeTotals(currentHole);
                        playScreen = 210;
                        boardView.resultPage = 1;
                        // cardLeftShown is false on holes 6-9 and 15-18 and true elsewhere.
                        if ((currentHole >= 6 && currentHole <= 9) || (currentHole >= 15 && currentHole <= 18)) {
                            cardLeftShown = false;
                        } else {
                            cardLeftShown = true;
                        }
                        this.menuScreen.tickerX = 176;
                        return;
                    }
                }
                // Back on the green the next putt follows; off it, play returns to the aiming
                // screen. With two sides, the lie is stored and the order updated.
                if (board.terrainAt(ball.posX, ball.posY) == 5) {
                    playScreen = 208;
                    if (playerCount > 1) {
                        onGreen[currentPlayer] = true;
                        ballPositions[currentPlayer][0] = ball.posX;
                        ballPositions[currentPlayer][1] = ball.posY;
                        strokeCounts[currentPlayer] = powerGauge.strokes;

                        updatePlayerOrder();
                        loadPlayerPreset();
                    }
                } else {
                    playScreen = 201;
                    if (playerCount > 1) {
                        onGreen[currentPlayer] = false;
                        ballPositions[currentPlayer][0] = ball.posX;
                        ballPositions[currentPlayer][1] = ball.posY;
                        strokeCounts[currentPlayer] = powerGauge.strokes;
                        loadPlayerPreset();
                    }
                }
            } else if (board.terrainAt(ball.posX, ball.posY) == 5) {
                if (mode == 6) {
                    strokeCounts[currentPlayer] = powerGauge.strokes;
                    if (closeOutHole()) {
                        sortPlayersByScore();
                        loadPlayerPreset();
                        board.anchorOnBall();

                        if (cardData[0 + currentHole - 1] == cardData[18 + currentHole - 1]) {
                            cardData[0 + currentHole - 1] = 0;
                            cardData[18 + currentHole - 1] = 0;
                        } else if (cardData[0 + currentHole - 1] > cardData[18 + currentHole - 1]) {
                            cardData[0 + currentHole - 1] = -1;
                            cardData[18 + currentHole - 1] = 1;
                        } else {
                            cardData[0 + currentHole - 1] = 1;
                            cardData[18 + currentHole - 1] = -1;
                        }

                        cursorIndex = 0;
                        computeTotals(currentHole);
                        playScreen = 210;
                        boardView.resultPage = 1;

                        if ((currentHole >= 6 && currentHole <= 9) || (currentHole >= 15 && currentHole <= 18)) {
                            cardLeftShown = false;
                        } else {
                            cardLeftShown = true;
                        }
                        this.menuScreen.tickerX = 176;

                        return;
                    }
                }
                playScreen = 208;
                if (playerCount > 1) {
                    this.onGreen[currentPlayer] = true;
                    this.ballPositions[currentPlayer][0] = this.ball.posX;
                    this.ballPositions[currentPlayer][1] = this.ball.posY;
                    this.strokeCounts[currentPlayer] = this.powerGauge.strokes;
                    this.updatePlayerOrder();
                    this.loadPlayerPreset();
                }
            } else if (board.terrainAt(ball.posX, ball.posY) == 2) {
                if (playerCount > 1) {
                    onGreen[currentPlayer] = true;
                    doneFlags[currentPlayer] = true;
                    ballPositions[currentPlayer][0] = ball.posX;
                    ballPositions[currentPlayer][1] = ball.posY;
                    strokeCounts[currentPlayer] = powerGauge.strokes;
                    countdown = 60;
                    playScreen = 209;
                } else {
                    countdown = 60;
                    playScreen = 209;
                }
            }
            // 209 marks a finished hole. Skipping the reset leaves the ball and layers in place
            // for finishHole.
            if (playScreen != 209) {
                board.anchorOnBall();
                background.rebuild(false);
                ball.prepareStroke();
                boardView.reset(false);
                powerGauge.reset();
                this.golfer.reset();
                board.keepAimInRange();
                // nextScreen 112 stops finishHole's countdown handling until it changes again.
                this.returnScreen = 103;
                this.blinkTick = 0;
                this.revealing = false;
                this.nextScreen = 112;
            }
        } else if (this.ball.state == 8 || this.ball.state == 12) {
            this.countdown = 20;
            this.board.clearPath();
            this.board.targetX = this.ball.posX = this.ball.savedPos[0];
            this.board.targetY = this.ball.posY = this.ball.savedPos[1];
            stage = 1;
            this.playScreen = 206;
        }

        // The right soft key opens the map from the green, but only while the ball is in state -1.
        if (this.keyAction == 7) {
            this.heldKey = 0;
            if (this.ball.state == -1) {
                this.handlePointer(9, 1);
                this.playMusic(2, 1);
                this.board.openMapFromGreen();
            }
        }

        if (this.keyAction == 6) {
            this.heldKey = 0;
            // The left soft key pauses, set to resume on the green, but only while the golfer is
            // in state 1.
            if (this.golfer.state == 1) {
                this.playMusic(1, 1);
                this.menuScreen.playSuspended = true;
                this.menuScreen.inputLocked = false;
                this.menuScreen.selectMenu(4, -1);
                this.menuScreen.resumeScreen = 208;
                this.nextScreen = 102;
            }
        }

    }

    private void paintAfterShot(Graphics g) {
        // When a hint becomes available, this frame is spent arming it: messageStage moves to 1 and a
        // 20-frame countdown starts, with nothing drawn.
        if (this.boardView.messageStage == 0 && this.countdown == 0 && this.boardView.prepareHint()) {
            stage = 2;
            this.boardView.messageStage = 1;
            this.countdown = 20;
            // Hint type 1 plays an effect and type 2 plays a tune.
            if (HoleView.hintType == 1) {
                this.playSound(0, 1);
            } else if (HoleView.hintType == 2) {
                this.handlePointer(9, 1);
                this.playMusic(4, 1);
            }
        } else {

            // A normal frame draws the scene and checks the stroke limit.
            this.background.render(this.keyAction, g);
            this.board.drawAfterShot(this.keyAction, g);
            this.golfer.tickState(this.keyAction, g);
            this.boardView.updateState(g);
            // The ball is hidden while it has idle ticks.
            if (this.ball.idleTicks == 0) {
                this.ball.draw(g);
            }

            if (this.powerGauge.strokes >= 12) {
                this.countdown = 60;
                this.playScreen = 209;
                this.board.targetX = this.ball.posX = this.board.holeX;
                this.board.targetY = this.ball.posY = this.board.holeY;
                this.doneFlags[this.currentPlayer] = true;
                this.onGreen[this.currentPlayer] = true;
                this.ballPositions[this.currentPlayer][0] = this.board.holeX;
                this.ballPositions[this.currentPlayer][1] = this.board.holeY;
                this.strokeCounts[this.currentPlayer] = 12;
                this.powerGauge.strokes = 12;
            }

            // Proceeds only once the countdown has run out, boardView.messageStage has reached stage -
            // 1, and mulliganState is not 1. Flag 1 waits for a key below.
            if (this.countdown <= 0 && this.boardView.messageStage >= stage - 1 && (this.mulliganState == 0 || this.mulliganState > 1)) {
                // Flag 3 puts the ball back at savedPos and takes one stroke off. Flag 2 adds a
                // stroke only when boardView.penaltyPending is set. Either way the flag returns to
                // 1 afterwards.
                if (this.mulliganState == 3) {
                    this.board.clearPath();
                    this.board.targetX = this.ball.posX = this.ball.savedPos[0];
                    this.board.targetY = this.ball.posY = this.ball.savedPos[1];
                    --this.powerGauge.strokes;
                } else if (this.mulliganState == 2) {
                    if (this.boardView.penaltyPending) {
                        ++this.powerGauge.strokes;
                    }

                    this.boardView.penaltyPending = false;
                }

                if (this.mulliganState > 1) {
                    this.mulliganState = 1;
                }

                // In match play the hole may be closed out before anyone holes. The side order is
                // then sorted by this hole's strokes.
                if (this.mode == 6) {
                    this.strokeCounts[this.currentPlayer] = this.powerGauge.strokes;
                    if (this.closeOutHole()) {
                        this.sortPlayersByScore();
                        this.loadPlayerPreset();
                        this.board.anchorOnBall();
                        // Whether anyone matches turnOrder[0]'s score is decided in a separate
                        // pass, before the second loop overwrites the slots with -1, 0 or 1.
                        boolean anyTied = false;
                        byte firstScore = this.cardData[this.turnOrder[0] * 18 + this.currentHole - 1];
                        for (int idx = 1; idx < this.playerCount; idx++) {
                            if (this.cardData[this.turnOrder[idx] * 18 + this.currentHole - 1] == firstScore) {
                                anyTied = true;
                                break;
                            }
                        }

                        // turnOrder[0] gets 1 only when no other player matches it. Any tie with it
                        // gives every player 0; otherwise the others get -1.
                        for (int idx = 0; idx < this.playerCount; idx++) {
                            if (!anyTied && idx == 0) {
                                this.cardData[this.turnOrder[0] * 18 + this.currentHole - 1] = 1;
                            } else if (anyTied) {
                                this.cardData[this.turnOrder[idx] * 18 + this.currentHole - 1] = 0;
                            } else {
                                this.cardData[this.turnOrder[idx] * 18 + this.currentHole - 1] = -1;
                            }
                        }

                        this.cursorIndex = 0;
                        this.computeTotals(this.currentHole);
                        this.playScreen = 210;
                        this.boardView.resultPage = 1;
                        if (this.currentHole >= 6 && this.currentHole <= 9 || this.currentHole >= 15 && this.currentHole <= 18) {
                            cardLeftShown = false;
                        } else {
                            cardLeftShown = true;
                        }

                        this.menuScreen.tickerX = 176;
                        return;
                    }
                }

                // On the green the next screen is the green itself, reached through a transition.
                if (this.board.terrainAt(this.ball.posX, this.ball.posY) == 5) {
                    this.playScreen = 208;
                    this.returnScreen = 103;
                    this.blinkTick = 0;
                    this.revealing = false;
                    this.nextScreen = 112;
                    // In mode 3 on hole 18 with a matching difficultyLevel/tourRound pair, the round
                    // closes at once with resumeAfterCard set.
                    if (this.mode == 3 && this.currentHole == 18 && (this.difficultyLevel == 0 && this.tourRound == 1 || this.difficultyLevel == 1 && this.tourRound == 2 || this.difficultyLevel == 2 && this.tourRound == 4)) {
                        this.playScreen = 208;
                        this.board.anchorOnBall();
                        this.background.rebuild(false);
                        this.ball.prepareStroke();
                        this.boardView.reset(false);
                        this.powerGauge.reset();
                        this.golfer.reset();
                        this.board.keepAimInRange();
                        this.heldKey = 0;
                        this.cursorIndex = 0;
                        this.computeTotals(this.currentHole);
                        this.playScreen = 210;
                        this.boardView.resultPage = 0;
                        this.resumeAfterCard = true;
                        this.menuScreen.playSuspended = true;
                        this.menuScreen.resumeScreen = 208;
                        this.returnScreen = 103;
                        this.blinkTick = 0;
                        this.revealing = false;
                        this.nextScreen = 112;
                        return;
                    }
                    // With two sides, the lie and strokes are stored and the order is updated
                    // before the presets are loaded.
                    if (this.playerCount > 1) {
                        this.onGreen[this.currentPlayer] = true;
                        this.ballPositions[this.currentPlayer][0] = this.ball.posX;
                        this.ballPositions[this.currentPlayer][1] = this.ball.posY;
                        this.strokeCounts[this.currentPlayer] = this.powerGauge.strokes;
                        // More than 4 away from the hole, playScreen is 208 only when every player
                        // is on the green; within 4 it is always 208.
                        if (TrigUtil.ceilDistance(this.ball.posX, this.ball.posY, this.board.holeX, this.board.holeY) > 4) {
                            boolean allFlagged = true;
                            for (int idx = 0; idx < this.playerCount; ++idx) {
                                if (!this.onGreen[this.turnOrder[idx]]) {
                                    allFlagged = false;
                                    break;
                                }
                            }
                            if (allFlagged) {
                                this.playScreen = 208;
                            } else {
                                this.playScreen = 201;
                            }
                        } else {
                            this.playScreen = 208;
                        }

                        this.updatePlayerOrder();
                        this.loadPlayerPreset();
                        this.board.anchorOnBall();
                        this.background.rebuild(false);
                        this.boardView.reset(false);
                        this.powerGauge.reset();
                        this.golfer.reset();
                        this.board.keepAimInRange();
                        this.heldKey = 0;
                        this.returnScreen = 103;
                        this.blinkTick = 0;
                        this.revealing = false;
                        this.nextScreen = 112;
                    }
                } else {
                    // Off the green, play returns to the aiming screen.
                    this.playScreen = 201;
                    if (this.playerCount > 1) {
                        this.ballPositions[this.currentPlayer][0] = this.ball.posX;
                        this.ballPositions[this.currentPlayer][1] = this.ball.posY;
                        this.strokeCounts[this.currentPlayer] = this.powerGauge.strokes;
                        this.updatePlayerOrder();
                        this.loadPlayerPreset();
                    }

                    this.returnScreen = 103;
                    this.blinkTick = 0;
                    this.revealing = false;
                    this.nextScreen = 112;
                }

                // Every branch that continues play resets the layers for the next stroke.
                this.board.anchorOnBall();
                this.background.rebuild(false);
                this.ball.prepareStroke();
                this.boardView.reset(false);
                this.powerGauge.reset();
                this.golfer.reset();
                this.board.keepAimInRange();
                this.heldKey = 0;
            } else {
                // Mulligan choice: the right soft key or fire keeps the shot, and the left soft
                // key takes it back.
                if (this.keyAction == 7) {
                    if (this.mulliganState == 1) {
                        this.mulliganState = 2;
                        this.handlePointer(9, 1);
                        this.playMusic(2, 1);
                    }
                } else if (this.keyAction == 6 && this.mulliganState == 1) {
                    this.mulliganState = 3;
                    this.playMusic(1, 1);
                }

                if (this.keyAction == 5) {
                    if (this.mulliganState == 1) {
                        this.mulliganState = 2;
                        this.handlePointer(9, 1);
                        this.playMusic(2, 1);
                    } else {
                        if (this.revealing) {
                            this.blinkTick = 100;
                        }

                        // With no choice pending, key 5 skips the rest of the countdown, and sets
                        // blinkTick to 100 when revealing is set.
                        this.countdown = 0;
                    }
                } else {
                    // Without fire, the golfer keeps animating while the screen waits.
                    this.golfer.tickState(this.keyAction, g);
                }

                if (this.countdown > 0) {
                    --this.countdown;
                }

            }
        }
    }

    private void finishHole(Graphics g) {
        // Runs once, on the first frame of the 60-frame wait outside a transition. A ball on
        // terrain 2 redraws the green, and a score under par plays a tune, for example 3 strokes
        // on a par 4.
        if (this.nextScreen != 112 && !this.revealing && this.countdown == 60) {
            if (this.board.terrainAt(this.ball.posX, this.ball.posY) == 2) {
                this.board.drawGreen(0, g);
            }
            this.playScreen = 209;
            if (this.powerGauge.strokes - this.board.par <= -1) {
                this.handlePointer(9, 1);
                this.playMusic(3, 1);
            }
        }

        // When the wait is over the hole is recorded; mode 3 also updates the whole field.
        if (this.countdown == 0) {
            if (this.mode == 3) {
                // percentage weights of score offsets -2..+2, five per row
                byte[] offsetWeights = new byte[]{5, 8, 72, 10, 5, 4, 7, 72, 11, 6, 3, 6, 72, 12, 7, 4, 7, 72, 11, 6, 3, 6, 72, 12, 7, 2, 5, 72, 13, 8, 3, 6, 72, 12, 7, 2, 5, 72, 13, 8, 1, 4, 72, 14, 9};
                // Stores the player's strokes in row tourRound-1, so tourRound must be 1..4 to stay
                // inside the 72 bytes.
                this.cardData[(this.tourRound - 1) * 18 + this.currentHole - 1] = (byte) this.powerGauge.strokes;
                boolean decremented = false;
                boolean lastHoleRace = false;
                // Set only on hole 18 of the last round that the field strength plays.
                if (this.currentHole == 18 && (this.difficultyLevel == 0 && this.tourRound == 1 || this.difficultyLevel == 1 && this.tourRound == 2 || this.difficultyLevel == 2 && this.tourRound == 4)) {
                    lastHoleRace = true;
                }

                this.holesThru[this.currentRow] = this.currentHole;
                // The player's total changes by strokes minus par, so 5 on a par 4 adds 1.
                this.totals[this.currentRow] += this.powerGauge.strokes - holePars[this.currentHole - 1];

                // advance and score the other entries of the field
                for (int entry = 0; entry < 30; ++entry) {
                    if (entry != this.currentRow) {
                        // Every other entry advances one hole, or two when the 0 to 9 roll is 6 or
                        // more, 40 times in 100. An entry that would pass 18 is held at 18 and
                        // gets no new score.
                        this.holesThru[entry] += Math.abs(this.random.nextInt()) % 10 > 5 ? 2 : 1;
                        if (this.holesThru[entry] > 18) {
                            this.holesThru[entry] = 18;
                        } else {
                            int roll = Math.abs(this.random.nextInt()) % 100;
                            int weightRow;
                            // difficultyLevel 0 selects the third row of each group, which puts the
                            // least weight on -2 and the most on +2. difficultyLevel 2 or above
                            // selects the first row.
                            if (this.difficultyLevel <= 0) {
                                weightRow = 2;
                            } else if (this.difficultyLevel <= 1) {
                                weightRow = 1;
                            } else {
                                weightRow = 0;
                            }

                            // Each band of ten entrantIds values picks one 15-byte group, and
                            // difficulty picks a 5-byte row inside it. So entrantIds must stay
                            // within 0..29 for every entry except the player's. The player's 99
                            // would index past the 45 bytes; it is passed over only while
                            // currentRow points at it, which the search after sorting keeps true.
                            int weightIdx = this.entrantIds[entry] / 10 * 15 + weightRow * 5;
                            int cumulative = offsetWeights[weightIdx];
                            // An entry whose entrantIds value is 0 gets three extra points on its first slot,
                            // making a -2 result more likely, e.g. 8 instead of 5 in the first
                            // row.
                            if (this.entrantIds[entry] == 0) {
                                cumulative += 3;
                            }
                            // Adds the row's weights in turn until the running sum reaches the 0
                            // to 99 roll; the slot reached, 0 to 4, gives an offset of -2 to +2.
                            // With first weights 5 and 8, a roll of 10 stops at the second slot
                            // and gives -1.
                            for (; cumulative < roll; cumulative += offsetWeights[weightIdx]) {
                                weightIdx++;
                            }

                            int offset = weightIdx % 5 - 2;
                            this.totals[entry] += offset;
                            // On the deciding hole, an entry that ties the player is moved. It
                            // gets one stroke added when the player's hole 18 beat its par;
                            // otherwise the first such entry has one stroke taken off.
                            if (lastHoleRace && this.totals[entry] == this.totals[this.currentRow]) {
                                // Reads the player's hole-18 strokes, written to row tourRound-1
                                // above.
                                if (this.cardData[(this.tourRound - 1) * 18 + 17] < holePars[17]) {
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
                // holes in holesThru. totals, holesThru and entrantIds are swapped together so they
                // stay aligned; places is rebuilt afterwards.
                for (int outer = 1; outer < 30; ++outer) {
                    for (int inner = 0; inner < outer; ++inner) {
                        if (this.totals[outer] < this.totals[inner] || this.totals[outer] == this.totals[inner] && this.holesThru[outer] < this.holesThru[inner]) {
                            int swap = this.totals[outer];
                            this.totals[outer] = this.totals[inner];
                            this.totals[inner] = swap;
                            swap = this.holesThru[outer];
                            this.holesThru[outer] = this.holesThru[inner];
                            this.holesThru[inner] = swap;
                            swap = this.entrantIds[outer];
                            this.entrantIds[outer] = this.entrantIds[inner];
                            this.entrantIds[inner] = swap;
                        }
                    }
                }

                // Equal totals share a place, and the next total skips the shared places: totals
                // -3, -3, -1 get places 1, 1, 3. places[0] is not rewritten here and keeps the 1
                // set at the start.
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

                        this.places[pos] = rank;
                    }

                    // The player's entry carries entrantIds 99, and currentRow must be found again
                    // after the sort has moved it.
                    if (this.entrantIds[pos] == 99) {
                        this.currentRow = pos;
                    }
                }

                // The ranking list is shown first, through a transition.
                this.cursorIndex = 0;
                this.computeTotals(this.currentHole);
                this.playScreen = 210;
                this.boardView.resultPage = 0;
                this.returnScreen = 103;
                this.blinkTick = 0;
                this.revealing = false;
                this.nextScreen = 112;
                return;
            }
            boolean allDone;
            int idx;
            // When perPlayerCard is false, strokes go to row 0. Otherwise they go to row turnOrder[0],
            // and with two players each player's own count is written to their row.
            if (!this.perPlayerCard) {
                // Single card: the strokes go to row 0 and the score sheet follows.
                this.cardData[this.currentHole - 1] = (byte) this.powerGauge.strokes;
                this.cursorIndex = 0;
                this.computeTotals(this.currentHole);
                this.playScreen = 210;
                this.boardView.resultPage = 1;
                if (this.currentHole >= 6 && this.currentHole <= 9 || this.currentHole >= 15 && this.currentHole <= 18) {
                    cardLeftShown = false;
                } else {
                    cardLeftShown = true;
                }

                this.returnScreen = 103;
                this.blinkTick = 0;
                this.revealing = false;
                this.nextScreen = 112;
                this.heldKey = 0;
                return;
            } else {
                // The first side's count is written first. With two sides, each side's own count
                // is then written to its row.
                this.cardData[this.turnOrder[0] * 18 + this.currentHole - 1] = (byte) this.powerGauge.strokes;
                if (this.playerCount > 1) {
                    for (idx = 0; idx < this.playerCount; ++idx) {
                        this.cardData[this.turnOrder[idx] * 18 + this.currentHole - 1] = (byte) this.strokeCounts[this.turnOrder[idx]];
                    }

                    allDone = true;
                    // In match play this can end the hole for a side that is still playing.
                    this.closeOutHole();

                    for (idx = 0; idx < this.playerCount; ++idx) {
                        if (!this.doneFlags[this.turnOrder[idx]]) {
                            allDone = false;
                            break;
                        }
                    }

                    // When every side is done, the order is sorted by this hole's strokes. In
                    // match play the two slots then become the hole result.
                    if (allDone) {
                        this.sortPlayersByScore();
                        this.loadPlayerPreset();
                        this.board.anchorOnBall();
                        if (this.mode == 6) {
                            if (this.cardData[0 + this.currentHole - 1] == this.cardData[18 + this.currentHole - 1]) {
                                this.cardData[0 + this.currentHole - 1] = 0;
                                this.cardData[18 + this.currentHole - 1] = 0;
                            } else if (this.cardData[0 + this.currentHole - 1] > this.cardData[18 + this.currentHole - 1]) {
                                this.cardData[0 + this.currentHole - 1] = -1;
                                this.cardData[18 + this.currentHole - 1] = 1;
                            } else {
                                this.cardData[0 + this.currentHole - 1] = 1;
                                this.cardData[18 + this.currentHole - 1] = -1;
                            }
                        }

                        this.cursorIndex = 0;
                        this.computeTotals(this.currentHole);
                        this.playScreen = 210;
                        this.boardView.resultPage = 1;
                        if (this.currentHole >= 6 && this.currentHole <= 9 || this.currentHole >= 15 && this.currentHole <= 18) {
                            this.cardLeftShown = false;
                        } else {
                            this.cardLeftShown = true;
                        }

                        this.menuScreen.tickerX = 176;
                    } else {
                        // Otherwise the next side plays from its own lie, on the green screen if
                        // it is already on the green.
                        this.updatePlayerOrder();
                        this.loadPlayerPreset();
                        if (this.onGreen[this.turnOrder[0]]) {
                            this.playScreen = 208;
                        } else {
                            this.playScreen = 201;
                        }

                        this.ballDropping = false;
                        this.board.anchorOnBall();
                        this.background.rebuild(false);
                        this.ball.prepareStroke();
                        this.boardView.reset(false);
                        this.powerGauge.reset();
                        this.golfer.reset();
                        this.board.keepAimInRange();
                    }

                    this.returnScreen = 103;
                    this.blinkTick = 0;
                    this.revealing = false;
                    this.nextScreen = 112;
                } else {
                    this.cursorIndex = 0;
                    this.computeTotals(this.currentHole);
                    this.playScreen = 210;
                    this.boardView.resultPage = 1;
                    if (this.currentHole >= 6 && this.currentHole <= 9 || this.currentHole >= 15 && this.currentHole <= 18) {
                        this.cardLeftShown = false;
                    } else {
                        this.cardLeftShown = true;
                    }

                    this.returnScreen = 103;
                    this.blinkTick = 0;
                    this.revealing = false;
                    this.nextScreen = 112;
                }
            }
        }

        // The wait counts down only outside a transition, and fire cuts it short.
        if (this.nextScreen != 112 && !this.revealing) {
            if (this.keyAction == 5) {
                this.countdown = 0;
            }

            if (this.countdown > 0) {
                --this.countdown;
            }

        }
    }
   /**
    * Paints the screen chosen by boardView.resultPage (0 ranking list, 1 score sheet, 3 result)
    * and then acts on keyAction, so a key press changes state within the same call.
    */
   private void paintScoreScreen(Graphics g) {
      int returnToMenu = 0;
      boolean roundWon = false;
      // With courseHalf 3 the last hole is the last entry of playOffHoles, so playOffHoleCount must
      // be at least 1. Otherwise the course ends at hole 9 (courseHalf 0) or hole 18.
      int lastHole;
      if(this.courseHalf == 3) {
         lastHole = this.playOffHoles[this.playOffHoleCount - 1];
      } else if(this.courseHalf == 0) {
         lastHole = 9;
      } else {
         lastHole = 18;
      }

      // Page 0 is the tournament list, page 1 the score sheet and page 3 the result. The keys
      // below act on whichever page is shown.
      switch(this.boardView.resultPage) {
      case 0:
         this.drawCenteredText(this.strings[51], true, g);
         // Header cells, then ten rows 13 pixels apart, with the player's row in its own colour.
         g.setColor(1124635);
         g.fillRect(17, 28, 31, 12);
         g.fillRect(49, 28, 61, 12);
         g.fillRect(111, 28, 24, 12);
         g.fillRect(136, 28, 24, 12);

         for(int row = 0; row < 10; ++row) {
            // Highlights the player's own row: rankingTopRow is the 1-based list position shown at
            // the top.
            if(this.boardView.rankingTopRow + row == this.currentRow + 1) {
               g.setColor(8322816);
               g.fillRect(17, 41 + row * 13, 31, 12);
               g.fillRect(49, 41 + row * 13, 61, 12);
               g.fillRect(111, 41 + row * 13, 24, 12);
               g.fillRect(136, 41 + row * 13, 24, 12);
            } else {
               g.setColor(6008639);
               g.fillRect(17, 41 + row * 13, 31, 12);
               g.fillRect(49, 41 + row * 13, 61, 12);
               g.setColor(5361002);
               g.fillRect(111, 41 + row * 13, 24, 12);
               g.fillRect(136, 41 + row * 13, 24, 12);
            }
         }

         this.menuScreen.drawText("PO", 20, 31, 3, g);
         this.menuScreen.drawText(this.strings[50], 54, 31, 3, g);
         this.menuScreen.drawText("PA", 120, 31, 3, g);
         this.menuScreen.drawText("TH", 140, 31, 3, g);
         // -99 asks for the list to be scrolled to the player's own row
         if(this.boardView.rankingTopRow == -99) {
            // The list shows 10 rows starting at index rankingTopRow - 1 of 30-entry arrays, so 21 is
            // the highest top row, covering indices 20 to 29. For example, currentRow 10 puts the
            // player at row 11, and the top row becomes 8, which shows the player fourth on
            // screen.
            if(this.currentRow + 1 > 20) {
               this.boardView.rankingTopRow = 21;
            } else {
               this.boardView.rankingTopRow = this.currentRow + 1 - 3;
               if(this.boardView.rankingTopRow < 1) {
                  this.boardView.rankingTopRow = 1;
               }
            }
         }

         // Reads indices rankingTopRow - 1 up to rankingTopRow + 8, so rankingTopRow must stay
         // within 1..21 or the 30-entry arrays overflow.
         for(int row = 0; row < 10; ++row) {
            this.menuScreen.drawText(new StringBuffer().append("").append(this.places[this.boardView.rankingTopRow - 1 + row]).toString(), 20, 44 + row * 13, 2, g);
            if(this.boardView.rankingTopRow + row == this.currentRow + 1) {
               this.menuScreen.drawText(this.displayName, 54, 44 + row * 13, 2, g);
            } else if(this.bonusRound && this.opponentNames[this.entrantIds[this.boardView.rankingTopRow + row - 1]] == "VIJAY") {
               this.menuScreen.drawText("JUAN", 54, 44 + row * 13, 2, g);
            } else {
               this.menuScreen.drawText(this.opponentNames[this.entrantIds[this.boardView.rankingTopRow + row - 1]], 54, 44 + row * 13, 2, g);
            }

            // Totals are right-aligned so that they end at x 133.
            int scoreX = 133 - this.textWidth(new StringBuffer().append("").append(this.totals[this.boardView.rankingTopRow - 1 + row]).toString(), 2);
            this.menuScreen.drawText(new StringBuffer().append("").append(this.totals[this.boardView.rankingTopRow - 1 + row]).toString(), scoreX, 44 + row * 13, 2, g);
            this.menuScreen.drawText(new StringBuffer().append("").append(this.holesThru[this.boardView.rankingTopRow - 1 + row]).toString(), 140, 44 + row * 13, 2, g);
            this.menuScreen.drawText("H", 151, 44 + row * 13, 2, g);
         }

         this.menuScreen.paintTicker(this.strings[25], g);
         // The arrows show whether the list can scroll further up or down.
         if(this.boardView.rankingTopRow != 1) {
            this.drawIcon(1, 168, 30, g);
         }

         if(this.boardView.rankingTopRow != 21) {
            this.drawIcon(2, 0, 164, g);
         }

         this.menuScreen.paintSoftKeys("", this.strings[108], g);
         break;
      case 1:
         int sheetOffset;
         // Without cardLeftShown, the score sheet is drawn shifted 47 pixels left. keyAction 3 and 4
         // switch between the two positions.
         if(this.cardLeftShown) {
            sheetOffset = 0;
         } else {
            sheetOffset = -47;
         }

         // The sheet title depends on the mode.
         if(this.mode == 3) {
            this.drawCenteredText(this.strings[44], true, g);
         } else if(this.mode == 6) {
            this.drawCenteredText(this.strings[60], true, g);
         } else if(this.mode == 1) {
            this.drawCenteredText(this.strings[3], true, g);
         } else {
            this.drawCenteredText(this.strings[58], true, g);
         }

         this.drawScoreCard(sheetOffset, g);
         this.drawScores(sheetOffset, g);
         this.menuScreen.paintTicker(this.strings[26], g);
         if(this.cardLeftShown) {
            this.drawIcon(4, 170, 164, g);
         } else {
            this.drawIcon(3, 0, 164, g);
         }

         // Mode 1 and a sheet opened from the pause menu always show OK. Other modes show OK only
         // when confirming ends the round or the series.
         if(this.menuScreen.playSuspended) {
            this.menuScreen.paintSoftKeys("", "OK", g);
         } else {
            switch(this.mode) {
            case 1:
               this.menuScreen.paintSoftKeys("", "OK", g);
               break;
            case 3:
               // In mode 3, OK appears only in the last round of the series.
               if((this.difficultyLevel != 0 || this.tourRound != 1) && (this.difficultyLevel != 1 || this.tourRound != 2) && (this.difficultyLevel != 2 || this.tourRound != 4)) {
                  this.menuScreen.paintSoftKeys("", this.strings[108], g);
               } else {
                  this.menuScreen.paintSoftKeys("", "OK", g);
               }
               break;
            case 5:
            case 6:
               // In versus, OK appears during a play-off or on the last hole.
               if(this.playOff || !this.menuScreen.playSuspended && this.currentHole >= lastHole) {
                  this.menuScreen.paintSoftKeys("", "OK", g);
               } else {
                  this.menuScreen.paintSoftKeys("", this.strings[108], g);
               }
               break;
            default:
               this.menuScreen.paintSoftKeys("", this.strings[108], g);
            }
         }
         break;
      case 3:
         // evaluateRound runs on every paint, but the resultFirstPaint flag makes the title, sound
         // and text draw only on the first paint after it is set.
         roundWon = this.evaluateRound();
         if(this.resultFirstPaint) {
            this.resultFirstPaint = false;
            this.drawTitle(this.strings[1], g);
            if(roundWon) {
               if(!this.drawGame) {
                  this.handlePointer(9, 1);
                  this.playMusic(7, 1);
               }
            } else {
               this.handlePointer(9, 1);
               this.playMusic(5, 1);
            }

            // The message lines depend on the mode. Unlock hints show only while that mode's flag
            // is still unset.
            g.setColor(6008639);
            if(roundWon) {
               if(this.drawGame) {
                  this.menuScreen.drawText("You have a draw game.", (176 - this.textWidth("You have a draw game.", 1)) / 2, 70, 1, g);
                  this.menuScreen.drawText("Do you want an extra game?", (176 - this.textWidth("Do you want an extra game?", 1)) / 2, 90, 1, g);
               } else if(this.mode == 3) {
                  this.menuScreen.drawText(this.strings[41], (176 - this.textWidth(this.strings[41], 1)) / 2, 70, 1, g);
                  this.menuScreen.drawText(this.strings[52], (176 - this.textWidth(this.strings[52], 1)) / 2, 90, 1, g);
                  this.menuScreen.drawText(this.strings[53], (176 - this.textWidth(this.strings[53], 1)) / 2, 110, 1, g);
                  if(!this.tourBonusUnlocked) {
                     this.menuScreen.drawText(this.strings[54], (176 - this.textWidth(this.strings[54], 1)) / 2, 140, 1, g);
                     this.menuScreen.drawText(this.strings[55], (176 - this.textWidth(this.strings[55], 1)) / 2, 156, 1, g);
                     this.menuScreen.drawText(this.strings[56], (176 - this.textWidth(this.strings[56], 1)) / 2, 172, 1, g);
                  }
               } else if(this.mode == 6) {
                  this.menuScreen.drawText(this.strings[41], (176 - this.textWidth(this.strings[41], 1)) / 2, 70, 1, g);
                  this.menuScreen.drawText(this.strings[52], (176 - this.textWidth(this.strings[52], 1)) / 2, 90, 1, g);
                  this.menuScreen.drawText(this.strings[62], (176 - this.textWidth(this.strings[62], 1)) / 2, 110, 1, g);
                  if(!this.matchBonusUnlocked) {
                     this.menuScreen.drawText(this.strings[63], (176 - this.textWidth(this.strings[63], 1)) / 2, 140, 1, g);
                     this.menuScreen.drawText(this.strings[64], (176 - this.textWidth(this.strings[64], 1)) / 2, 160, 1, g);
                  }
               } else {
                  this.menuScreen.drawText(this.strings[41], (176 - this.textWidth(this.strings[41], 1)) / 2, 70, 1, g);
                  this.menuScreen.drawText(this.strings[52], (176 - this.textWidth(this.strings[52], 1)) / 2, 90, 1, g);
                  this.menuScreen.drawText(this.strings[61], (176 - this.textWidth(this.strings[61], 1)) / 2, 110, 1, g);
                  if(!this.strokeBonusUnlocked) {
                     this.menuScreen.drawText(this.strings[63], (176 - this.textWidth(this.strings[63], 1)) / 2, 140, 1, g);
                     this.menuScreen.drawText(this.strings[64], (176 - this.textWidth(this.strings[64], 1)) / 2, 160, 1, g);
                  }
               }
            } else if(this.mode == 3) {
               // A lost tournament shows the finishing place as an ordinal.
               String place = Integer.toString(this.places[this.currentRow]);
               int lastDigit = this.places[this.currentRow] % 10;
               // 11th, 12th and 13th always take "TH"
               if(this.places[this.currentRow] % 100 / 10 == 1) {
                  lastDigit = 0;
               }
               String ordinal;
               // The last digit picks the suffix: 1 gives ST, 22 gives ND, 3 gives RD and 12 gives
               // TH.
               if(lastDigit == 1) {
                  ordinal = new StringBuffer().append(place).append("ST").toString();
               } else if(lastDigit == 2) {
                  ordinal = new StringBuffer().append(place).append("ND").toString();
               } else if(lastDigit == 3) {
                  ordinal = new StringBuffer().append(place).append("RD").toString();
               } else {
                  ordinal = new StringBuffer().append(place).append("TH").toString();
               }

               this.menuScreen.drawText(this.strings[57], (176 - this.textWidth(this.strings[57], 1)) / 2, 70, 1, g);
               this.menuScreen.drawText(new StringBuffer().append(ordinal).append(".").toString(), (176 - this.textWidth(new StringBuffer().append(ordinal).append(".").toString(), 1)) / 2, 90, 1, g);
            } else if(this.mode == 1) {
               this.menuScreen.drawText(this.strings[39], (176 - this.textWidth(this.strings[39], 1)) / 2, 70, 1, g);
               this.menuScreen.drawText(this.strings[40], (176 - this.textWidth(this.strings[40], 1)) / 2, 90, 1, g);
            } else {
               this.menuScreen.drawText(this.strings[65], (176 - this.textWidth(this.strings[65], 1)) / 2, 70, 1, g);
            }

            // A draw offers a yes/no choice, and a lost mode 1 run offers retry or leave;
            // everything else reads OK.
            if(this.drawGame) {
               this.menuScreen.paintSoftKeys(this.strings[102], this.strings[103], g);
            } else if(!roundWon && this.mode == 1) {
               this.menuScreen.paintSoftKeys(this.strings[103], this.strings[102], g);
            } else {
               this.menuScreen.paintSoftKeys("", "OK", g);
            }
         }
      }

      switch(this.keyAction) {
      // Up and down scroll the tournament list within rows 1 to 21.
      case 1:
         this.heldKey = 0;
         switch(this.mode) {
         case 3:
            if(this.boardView.resultPage == 0) {
               --this.boardView.rankingTopRow;
               if(this.boardView.rankingTopRow < 1) {
                  this.boardView.rankingTopRow = 1;
               }
            }
         }
         break;
      case 2:
         this.heldKey = 0;
         switch(this.mode) {
         case 3:
            if(this.boardView.resultPage == 0) {
               ++this.boardView.rankingTopRow;
               if(this.boardView.rankingTopRow > 21) {
                  this.boardView.rankingTopRow = 21;
               }
            }
         }
         break;
      // Left shows the sheet's left part and right shifts it, on any page.
      case 3:
         this.heldKey = 0;
         this.cardLeftShown = true;
         break;
      case 4:
         this.cardLeftShown = false;
         this.heldKey = 0;
         break;
      case 5:
      case 7:
         this.heldKey = 0;
         this.handlePointer(9, 1);
         this.playMusic(2, 1);
         // A sheet opened from the pause menu returns to the menu, or resumes play when
         // resumeAfterCard is set.
         if(this.menuScreen.playSuspended && this.boardView.resultPage == 1) {
            this.nextScreen = 102;
            if(this.resumeAfterCard) {
               this.playScreen = this.menuScreen.resumeScreen;
               this.nextScreen = 103;
               this.boardView.rankingTopRow = -99;
               this.boardView.resultPage = 0;
               this.resumeAfterCard = false;
               this.menuScreen.playSuspended = false;
            }
            return;
         }

         switch(this.mode) {
         case 1:
            this.heldKey = 0;
            switch(this.boardView.resultPage) {
            case 1:
               // cardData[currentHole - 1] is player 0's score on this hole and holePars is
               // indexed the same way. A score at or under par advances; anything over goes to the
               // result screen.
               if(this.cardData[this.currentHole - 1] <= holePars[this.currentHole - 1]) {
                  ++this.currentHole;
                  // Passing bestLevel opens a new hole. It is saved without game data, and dialog
                  // 3 announces it before the next hole.
                  if(this.currentHole > this.bestLevel && this.currentHole <= 18) {
                     this.bestLevel = (byte)this.currentHole;
                     this.dialogId = 3;
                     this.nextScreen = 114;
                     this.saveState(false);
                     return;
                  }

                  // Past the last hole the run ends; otherwise the next hole is prepared.
                  if(this.currentHole > lastHole) {
                     returnToMenu = 1;
                  } else {
                     this.nextScreen = 113;
                  }
               } else {
                  this.boardView.resultPage = 3;
                  this.resultFirstPaint = true;
                  this.revealing = false;
               }
               break;
            case 3:
               // On the mode 1 result page, confirm retries the same hole with its card slot
               // cleared, or leaves if the course is finished.
               if(this.currentHole <= lastHole) {
                  this.nextScreen = 113;
                  this.cardData[this.currentHole - 1] = 0;
               } else {
                  returnToMenu = 1;
               }

               this.pauseMusic();
            }
            break;
         case 3:
            switch(this.boardView.resultPage) {
            // Confirm on the list opens the score sheet, and confirm on the sheet plays the next
            // hole.
            case 0:
               this.heldKey = 0;
               this.boardView.rankingTopRow = -99;
               this.boardView.resultPage = 1;
               break;
            case 1:
               this.boardView.rankingTopRow = -99;
               ++this.currentHole;
               if(this.currentHole > lastHole) {
                  // These difficultyLevel/tourRound pairs end the series with the result screen. The
                  // same pairs in the score sheet's soft-key check decide whether it reads OK.
                  if((this.difficultyLevel == 0 && this.tourRound == 1) || (this.difficultyLevel == 1 && this.tourRound == 2) || (this.difficultyLevel == 2 && this.tourRound == 4)) {
                     this.boardView.resultPage = 3;
                     this.resultFirstPaint = true;
                     return;
                  }

                  // Otherwise tourRound counts one more round, evenRound follows its parity, and
                  // play restarts at hole 1 with holesThru cleared for every one of the 30
                  // entries.
                  ++this.tourRound;
                  if(this.tourRound % 2 == 0) {
                     this.evenRound = true;
                  } else {
                     this.evenRound = false;
                  }

                  this.currentHole = 1;

                  for(int slot = 0; slot < 30; ++slot) {
                     this.holesThru[slot] = 0;
                  }
               }

               // The next hole starts with each side's per-hole state cleared.
               if(this.currentHole <= lastHole) {
                  this.perPlayerCard = true;
                  this.menuScreen.playSuspended = false;
                  // Per-player resets go through turnOrder, so they apply to whichever side slots
                  // are in play, and only when there is more than one player.
                  if(this.playerCount > 1) {
                     for(int player = 0; player < this.playerCount; ++player) {
                        this.onGreen[this.turnOrder[player]] = false;
                        this.doneFlags[this.turnOrder[player]] = false;
                        this.strokeCounts[this.turnOrder[player]] = 0;
                     }
                  }

                  this.beginHole();
               }
               break;
            case 3:
               // The finished game is saved as not in progress, and a win sets the mode's unlock
               // flag.
               this.hasSavedGame = false;
               this.saveState(this.hasSavedGame);
               // One flag is kept per mode (tourBonusUnlocked for 3, matchBonusUnlocked for 6,
               // strokeBonusUnlocked for 5). allBonusUnlocked becomes true only once all three are set.
               if(roundWon && !this.allBonusUnlocked && !this.tourBonusUnlocked) {
                  this.tourBonusUnlocked = true;
                  if(this.tourBonusUnlocked && this.matchBonusUnlocked && this.strokeBonusUnlocked) {
                     this.allBonusUnlocked = true;
                  }
               }

               int score = this.totals[this.currentRow];
               // Only difficultyLevel 2 rounds under par (score below 0) can enter the table.
               // editIndex stays -1 when every stored score is lower.
               if(this.difficultyLevel == 2 && score < 0) {
                  this.editIndex = -1;

                  // Finds the first row whose score is equal or higher, so a new score goes above
                  // an equal one. With stored scores -8, -5 and 0, a new -5 takes row 1.
                  for(int rank = 0; rank < 10; ++rank) {
                     if(this.highScores[rank] >= score) {
                        this.editIndex = rank;
                        break;
                     }
                  }

                  if(this.editIndex >= 0) {
                     // shift lower entries down to make room for the new score
                     for(int rank = 8; rank >= this.editIndex; --rank) {
                        this.highScores[rank + 1] = this.highScores[rank];
                        this.highNames[rank + 1] = this.highNames[rank];
                        this.highLevels[rank + 1] = this.highLevels[rank];
                     }

                     // The new row starts with the display name, and the local table opens so the
                     // name can be edited.
                     this.highScores[this.editIndex] = score;
                     this.highNames[this.editIndex] = this.displayName;
                     this.highLevels[this.editIndex] = this.levelChoice;
                     this.promptOpen = true;
                     this.nextScreen = 116;
                     return;
                  }

                  returnToMenu = 1;
               } else {
                  returnToMenu = 1;
               }
            }
            break;
         case 5:
            switch(this.boardView.resultPage) {
            case 1:
               // playOff is set when a play-off begins, and in that state any finished hole goes
               // straight to the result screen.
               if(this.playOff) {
                  this.boardView.resultPage = 3;
                  this.resultFirstPaint = true;
                  return;
               }

               // Otherwise the next hole of the range is played.
               ++this.currentHole;
               if(this.currentHole > lastHole) {
                  if(this.evaluateRound() && this.drawGame) {
                     this.drawGame = false;
                     // A play-off moves to the next shuffled hole while fewer than 18 have been
                     // used; otherwise a new play-off is set up.
                     if(this.playOff && this.playOffIndex + 1 < 18) {
                        ++this.playOffIndex;
                     } else {
                        // Starting a play-off: courseHalf 3 makes lastHole the last of
                        // playOffHoles, playOffHoleCount 18 covers all of them, and all 4 x 18 card entries
                        // are cleared.
                        this.playOff = true;
                        this.hasSavedGame = false;
                        this.courseHalf = 3;
                        this.playOffHoleCount = 18;

                        for(int hole = 0; hole < 18; ++hole) {
                           this.playOffHoles[hole] = hole + 1;

                           for(int player = 0; player < 4; ++player) {
                              this.cardData[player * 18 + hole] = 0;
                           }
                        }

                        // shuffle the play-off holes
                        for(int swap = 0; swap < 30; ++swap) {
                           // Thirty swaps, each exchanging a random position 0 to 16 with its
                           // neighbour.
                           int swapAt = Math.abs(this.random.nextInt()) % 17;
                           int temp = this.playOffHoles[swapAt];
                           this.playOffHoles[swapAt] = this.playOffHoles[swapAt + 1];
                           this.playOffHoles[swapAt + 1] = temp;
                        }

                        this.playOffIndex = 0;
                     }

                     // playOffHoles holds 1-based hole numbers, so this sets currentHole
                     // directly to the next play-off hole.
                     this.currentHole = this.playOffHoles[this.playOffIndex];
                     this.perPlayerCard = true;
                     this.menuScreen.playSuspended = false;
                     if(this.playerCount > 1) {
                        for(int player = 0; player < this.playerCount; ++player) {
                           this.onGreen[this.turnOrder[player]] = false;
                           this.doneFlags[this.turnOrder[player]] = false;
                           this.strokeCounts[this.turnOrder[player]] = 0;
                        }
                     }

                     this.beginHole();
                  } else {
                     this.boardView.resultPage = 3;
                     this.resultFirstPaint = true;
                  }
               } else {
                  this.perPlayerCard = true;
                  this.playOff = false;
                  this.menuScreen.playSuspended = false;
                  this.firstFlightFrame = true;
                  // on a tied hole the previous leader keeps the honour
                  if(this.cardData[this.turnOrder[0] * 18 + this.currentHole - 2] == this.cardData[this.turnOrder[1] * 18 + this.currentHole - 2] && this.turnOrder[0] != this.lastSide) {
                     // turnOrder only ever holds 0 and 1, so 1 - turnOrder[0] always names the other
                     // side.
                     this.turnOrder[0] = this.turnOrder[1];
                     this.turnOrder[1] = 1 - this.turnOrder[0];
                  }

                  // The side playing first on this hole is remembered for the next tie.
                  this.lastSide = this.turnOrder[0];
                  if(this.playerCount > 1) {
                     for(int player = 0; player < this.playerCount; ++player) {
                        this.onGreen[this.turnOrder[player]] = false;
                        this.doneFlags[this.turnOrder[player]] = false;
                        this.strokeCounts[this.turnOrder[player]] = 0;
                     }
                  }

                  this.beginHole();
               }
               break;
            case 3:
               // Same ending as the tournament, but setting strokeBonusUnlocked.
               this.hasSavedGame = false;
               this.saveState(this.hasSavedGame);
               if(roundWon && !this.allBonusUnlocked && !this.strokeBonusUnlocked) {
                  this.strokeBonusUnlocked = true;
                  if(this.tourBonusUnlocked && this.matchBonusUnlocked && this.strokeBonusUnlocked) {
                     this.allBonusUnlocked = true;
                  }
               }

               returnToMenu = 1;
            }
            break;
         case 6:
            switch(this.boardView.resultPage) {
            case 1:
               if(this.playOff) {
                  this.boardView.resultPage = 3;
                  this.resultFirstPaint = true;
                  return;
               }

               // A decided match jumps straight past the last hole.
               if(this.isLeadDecided()) {
                  this.currentHole = lastHole + 1;
               } else {
                  ++this.currentHole;
               }

               if(this.currentHole > lastHole) {
                  if(this.evaluateRound() && this.drawGame) {
                     this.drawGame = false;
                     if(this.playOff && this.playOffIndex + 1 < 18) {
                        ++this.playOffIndex;
                     } else {
                        this.playOff = true;
                        this.hasSavedGame = false;
                        this.courseHalf = 3;
                        this.playOffHoleCount = 18;

                        for(int hole = 0; hole < 18; ++hole) {
                           this.playOffHoles[hole] = hole + 1;

                           for(int player = 0; player < 4; ++player) {
                              this.cardData[player * 18 + hole] = 0;
                           }
                        }

                        // shuffle the play-off holes
                        for(int swap = 0; swap < 30; ++swap) {
                           int swapAt = Math.abs(this.random.nextInt()) % 17;
                           int temp = this.playOffHoles[swapAt];
                           this.playOffHoles[swapAt] = this.playOffHoles[swapAt + 1];
                           this.playOffHoles[swapAt + 1] = temp;
                        }

                        this.playOffIndex = 0;
                     }

                     this.currentHole = this.playOffHoles[this.playOffIndex];
                     this.perPlayerCard = true;
                     this.menuScreen.playSuspended = false;
                     if(this.playerCount > 1) {
                        for(int player = 0; player < this.playerCount; ++player) {
                           this.onGreen[this.turnOrder[player]] = false;
                           this.doneFlags[this.turnOrder[player]] = false;
                           this.strokeCounts[this.turnOrder[player]] = 0;
                        }
                     }

                     this.beginHole();
                  } else {
                     this.boardView.resultPage = 3;
                     this.resultFirstPaint = true;
                  }
               } else {
                  this.perPlayerCard = true;
                  this.menuScreen.playSuspended = false;
                  this.firstFlightFrame = true;
                  // on a tied hole the previous leader keeps the honour
                  if(this.cardData[this.turnOrder[0] * 18 + this.currentHole - 2] == this.cardData[this.turnOrder[1] * 18 + this.currentHole - 2] && this.turnOrder[0] != this.lastSide) {
                     this.turnOrder[0] = this.turnOrder[1];
                     this.turnOrder[1] = 1 - this.turnOrder[0];
                  }

                  this.lastSide = this.turnOrder[0];
                  if(this.playerCount > 1) {
                     for(int player = 0; player < this.playerCount; ++player) {
                        this.onGreen[this.turnOrder[player]] = false;
                        this.doneFlags[this.turnOrder[player]] = false;
                        this.strokeCounts[this.turnOrder[player]] = 0;
                     }
                  }

                  this.beginHole();
               }
               break;
            case 3:
               // Same ending as the tournament, but setting matchBonusUnlocked.
               this.hasSavedGame = false;
               this.saveState(this.hasSavedGame);
               if(roundWon && !this.allBonusUnlocked && !this.matchBonusUnlocked) {
                  this.matchBonusUnlocked = true;
                  if(this.tourBonusUnlocked && this.matchBonusUnlocked && this.strokeBonusUnlocked) {
                     this.allBonusUnlocked = true;
                  }
               }

               returnToMenu = 1;
            }
         }
         break;
      case 6:
         this.heldKey = 0;
         // The left soft key acts only on the result page, and in mode 1 it leaves the run.
         if(this.boardView.resultPage != 3) {
            return;
         }

         this.playMusic(1, 1);
         if(this.mode == 1) {
            returnToMenu = 1;
         }
      }

      // Common exit: restores spriteVersion from playerSpriteVersion and passes it to
      // FrameSprite.setVersion, then leaves resultPage at 1 and clears bonusRound so the next
      // game starts from a known state.
      if(returnToMenu != 0) {
         this.pauseMusic();
         this.currentHole = 1;
         this.spriteVersion = this.playerSpriteVersion;
         FrameSprite.setVersion(this.spriteVersion);
         this.menuScreen.reset();
         this.boardView.resultPage = 1;
         this.returnScreen = 102;
         this.blinkTick = 0;
         this.revealing = false;
         this.nextScreen = 112;
         this.bonusRound = false;
      }

   }




  private void prepareHole(Graphics g) {
    ballDropping = false;
    playScreen = 201;
    // Loads the current hole's map and resets the ball before any position is read from it.
    board.loadMap();
    ball.reset();
    // ball.prepareStroke() must run before the loop below, which seeds each player's last position from
    // the ball.
    ball.prepareStroke();
    background.rebuild(true);
    powerGauge.reset();
    powerGauge.strokes = 0;
    golfer.reset();
    boardView.reset(true);
    board.resetHole();
    cursorIndex = 0;
    // With two sides, each starts from the ball's tee position, off the green and with no strokes.
    if (playerCount > 1) {
      for (int i = 0; i < playerCount; ++i) {
        onGreen[i] = false;
        ballPositions[i][0] = ball.posX;
        ballPositions[i][1] = ball.posY;
        strokeCounts[i] = 0;
      }
    }
    heldKey = 0;
    playScreen = 201;
    // Clears any open tip and goes to play through a transition.
    tipIndex = -1;
    returnScreen = 103;
    transitionStyle = 0;
    blinkTick = 0;
    revealing = false;
    nextScreen = 112;
    firstFlightFrame = true;
  }




  private void paintDialog(Graphics g) {
    drawTitle(strings[1], g);
    g.setColor(0xFFFFFF);

    // Each dialog draws two or three centred lines and its soft keys; key handling follows.
    if (dialogId == 0) {
      menuScreen.drawText(strings[132], (176 - textWidth(strings[132], 0)) / 2, 70, 0, g);
      menuScreen.drawText(strings[133], (176 - textWidth(strings[133], 0)) / 2, 90, 0, g);
      menuScreen.paintSoftKeys(strings[103], strings[102], g);

    } else if (dialogId == 1) {
      menuScreen.drawText(strings[32], (176 - textWidth(strings[32], 0)) / 2, 70, 0, g);
      menuScreen.drawText(strings[131], (176 - textWidth(strings[131], 0)) / 2, 90, 0, g);
      menuScreen.paintSoftKeys(strings[103], strings[102], g);

    } else if (dialogId == 2) {
      menuScreen.drawText(strings[128], (176 - textWidth(strings[128], 0)) / 2, 80, 0, g);
      menuScreen.drawText(strings[118], (176 - textWidth(strings[118], 0)) / 2, 96, 0, g);
      menuScreen.paintSoftKeys(strings[103], strings[102], g);

    } else if (dialogId == 3) {
      menuScreen.drawText(strings[41], (176 - textWidth(strings[41], 0)) / 2, 72, 0, g);
      menuScreen.drawText(strings[42] + currentHole + ".", (176 - textWidth(strings[42] + currentHole + ".", 0)) / 2, 84, 0, g);
      menuScreen.paintSoftKeys("", "OK", g);

    } else if (dialogId == 4) {
      menuScreen.drawText(strings[129], (176 - textWidth(strings[129], 0)) / 2, 72, 0, g);
      menuScreen.drawText(strings[130], (176 - textWidth(strings[130], 0)) / 2, 88, 0, g);
      menuScreen.drawText(strings[131], (176 - textWidth(strings[131], 0)) / 2, 104, 0, g);
      menuScreen.paintSoftKeys(strings[103], strings[102], g);
    }

    switch (keyAction) {
    default:
      break;
    case 5:
    case 7:
      heldKey = 0;
      if (dialogId == 0) {
        // Nothing is saved in mode 1 or when playOff is set. Modes 3, 5 and 6 save with hasSavedGame
        // true.
        if (mode != 1 && !playOff) {
          if (menuScreen.playSuspended && (mode == 3 || mode == 6 || mode == 5)) {
            hasSavedGame = true;
          } else {
            hasSavedGame = false;
          }
          saveState(hasSavedGame);
        }
        // Dialog 0 then exits the application.
        GolfMIDlet.exit();
      }
      // Dialog 1 saves the same way, then returns to the main menu and resets the name, preset and
      // sprite version to the human defaults.
      if (dialogId == 1) {
        if (mode != 1 && !playOff) {
          if (mode == 3 || mode == 6 || mode == 5) {
            hasSavedGame = true;
          } else {
            hasSavedGame = false;
          }
          saveState(hasSavedGame);
        }
        menuScreen.selectMenu(0, menuScreen.menuCursor);
        menuScreen.playSuspended = false;
        nextScreen = 102;
        bonusRound = false;
        difficultyLevel = 0;
        displayName = "A     ";
        activePreset = playerPreset;
        spriteVersion = 0;
        FrameSprite.setVersion(spriteVersion);
      }
      // Dialog 2 switches sound on and plays tune 6 before the splash; back switches sound off.
      if (dialogId == 2) {
        nextScreen = 115;
        soundEnabled = true;
        handlePointer(9, 1);
        playMusic(6, 1);
      }
      // Dialog 3 prepares the next hole.
      if (dialogId == 3) {
        nextScreen = 113;
      }
      // Dialog 4 starts the new game: a tournament through its intro, a versus game by preparing
      // its first hole.
      if (dialogId == 4) {
        if (menuScreen.selectedAction == 3) {
          nextScreen = 118;
          break;
        }
        nextScreen = 113;
      }
      break;
    case 6:
      // Back from dialogs 0 and 1 returns to the menu. Back from dialog 4 reopens the difficulty
      // menu with the current choice highlighted.
      heldKey = 0;
      playMusic(1, 1);
      if (dialogId == 0) {
        nextScreen = 102;
      }
      if (dialogId == 1) {
        playMusic(1, 1);
        nextScreen = 102;
      }
      if (dialogId == 2) {
        nextScreen = 115;
        soundEnabled = false;
      }
      if (dialogId == 4) {
        highlight = difficultyLevel + 1;
        nextScreen = 110;
        break;
      }
      break;
    }
  }
  private void pauseAndCollect() {
    // Called once per frame by run, and the 30 ms sleep sets the frame pace.
    System.gc();
    try {
      Thread.sleep(30);
      Thread.yield();
    } catch (Exception ex) {
    }
  }

  /**
   * Measures text in the menu font after upper-casing, so lower-case letters use the A to Z
   * widths. With a nonzero type each glyph is 2 narrower and then gains 1, so it is 1 narrower
   * net. A space is 5 either way (4 + 1 or 5). Text is expected to hold only spaces, letters,
   * digits and the symbols listed here.
   */
  public int textWidth(String text, int type) {
    int width = 0;
    String upper = text.toUpperCase();
    // pad narrows each glyph for any nonzero type.
    int pad = type != 0 ? 2 : 0;
    for (int idx = 0; idx < upper.length(); ++idx) {
      switch (upper.charAt(idx)) {
      case 0x20:
        width += type == 0 ? 5 : 4;
        break;
      case 0x2c:
        // Punctuation maps to fixed glyph slots after the letters and digits.
        width += MenuScreen.charColumns[42] - pad;
        break;
      case 0x2e:
        width += MenuScreen.charColumns[41] - pad;
        break;
      case 0x2f:
        width += MenuScreen.charColumns[45] - pad;
        break;
      case 0x3d:
        width += MenuScreen.charColumns[37] - pad;
        break;
      case 0x3f:
        width += MenuScreen.charColumns[39] - pad;
        break;
      case 0x5b:
        width += MenuScreen.charColumns[49] - pad;
        break;
      case 0x5d:
        width += MenuScreen.charColumns[51] - pad;
        break;
      case 0x5f:
        width += MenuScreen.charColumns[40] - pad;
        break;
      case 0x21:
        width += MenuScreen.charColumns[40] - pad;
        break;
      case 0x23:
        width += MenuScreen.charColumns[52] - pad;
        break;
      case 0x25:
        width += MenuScreen.charColumns[43] - pad;
        break;
      case 0x27:
        width += MenuScreen.charColumns[46] - pad;
        break;
      case 0x28:
        width += MenuScreen.charColumns[54] - pad;
        break;
      case 0x29:
        width += MenuScreen.charColumns[56] - pad;
        break;
      case 0x2a:
        width += MenuScreen.charColumns[57] - pad;
        break;
      case 0x2b:
        width += MenuScreen.charColumns[38] - pad;
        break;
      case 0x2d:
        width += MenuScreen.charColumns[36] - pad;
        break;
      case 0x40:
        width += MenuScreen.charColumns[44] - pad;
        break;
      case 0x5e:
        width += MenuScreen.charColumns[48] - pad;
        break;
      case 0x60:
        width += MenuScreen.charColumns[50] - pad;
        break;
      case 0x7c:
        width += MenuScreen.charColumns[55] - pad;
        break;
      case 0x7e:
        width += MenuScreen.charColumns[47] - pad;
        break;
      default:
        // Letters use slots 0 to 25, so 'C' uses charColumns[2].
        if (upper.charAt(idx) >= 0x41 && upper.charAt(idx) <= 0x5a) {
          width += MenuScreen.charColumns[upper.charAt(idx) - 0x41] - pad;
        } else {
          // Digits follow the 26 letters in the glyph table.
          width += MenuScreen.charColumns[upper.charAt(idx) - 0x30 + 26] - pad;
        }
        }

      // Nonzero types add 1 pixel per character for spacing.
      if (type != 0) {
        ++width;
      }
    }
    return width;
  }

  /**
   * Only modes 5 and 6 use this. The active player is whoever is first in turnOrder. The bonus
   * round swaps which slot gets the "VIJAY" preset and which gets the player's own name.
   */
  public void loadPlayerPreset() {
    if (mode == 6 || mode == 5) {
      // Only the side at turnOrder[0] is loaded.
      currentPlayer = turnOrder[0];
      if (currentPlayer == 0) {

        // Side 0 is the human side, so the computer flags are cleared.
        Menu.computerPlaying = false;
        computerTurn = false;
        computerTurnPending = false;
        if (bonusRound) {
          displayName = "VIJAY";
          activePreset = skillPresets[4];
          spriteVersion = 14;
        } else {
          displayName = playerName;
          activePreset = playerPreset;
          spriteVersion = playerSpriteVersion;
        }
      } else {

        // Side 1 is played by the computer, which starts on the next frame through
        // computerTurnPending.
        Menu.computerPlaying = true;
        computerTurnPending = true;
        if (bonusRound) {

          displayName = rivalName;
          activePreset = playerPreset;
          spriteVersion = playerSpriteVersion;
        } else {
          displayName = "VIJAY";
          activePreset = skillPresets[4];
          spriteVersion = 14;
        }
      }
      // Restores that player's stroke state before the sprites for the new spriteVersion are loaded.
      powerGauge.strokes = strokeCounts[currentPlayer];
      shotCount = playerShots[currentPlayer];
      FrameSprite.setVersion(spriteVersion);
    }
  }

  // Moves the current player back in the turn order by distance to the target.
  public void updatePlayerOrder() {
    // currentPlayer must equal turnOrder[0], because the shift below overwrites slot 0.
    if (onGreen[currentPlayer] || !onGreen[turnOrder[1]]) {
      // Reached only when the current side is on the green or the next side is not. dist is the
      // current side's distance to the hole.
      int dist = TrigUtil.ceilDistance(ballPositions[currentPlayer][0], ballPositions[currentPlayer][1], board.holeX, board.holeY);
      // An unfinished player on the green within distance 4 of the target keeps its place.
      if (!doneFlags[currentPlayer] && onGreen[currentPlayer] && dist <= 4) {
      } else {
        int insertAt;
        // A finished side goes before the first finished side with more strokes, or last if there
        // is none.
        if (doneFlags[currentPlayer]) {
          insertAt = playerCount - 1;
          for (int j = 1; j < playerCount; ++j) {
            if (doneFlags[turnOrder[j]] && strokeCounts[turnOrder[j]] > strokeCounts[currentPlayer]) {
              insertAt = j - 1;
              break;
            }
          }
        } else if (onGreen[currentPlayer]) {
          // Among players on the green, the one farther from the target goes first.
          insertAt = playerCount - 1;
          for (int j = 1; j < playerCount; ++j) {
            int other = turnOrder[j];
            if (onGreen[other] && dist > TrigUtil.ceilDistance(ballPositions[other][0], ballPositions[other][1], board.holeX, board.holeY)) {
              insertAt = j - 1;
              break;
            }
          }
        } else {
          // A player off the green stays ahead of every player on it and ahead of anyone closer to
          // the target.
          insertAt = playerCount - 1;
          for (int j = 1; j < playerCount; ++j) {
            int other = turnOrder[j];
            if (onGreen[other]) {
              insertAt = j - 1;
              break;
            }
            if (dist > TrigUtil.ceilDistance(ballPositions[other][0], ballPositions[other][1], board.holeX, board.holeY)) {
              insertAt = j - 1;
              break;
            }
          }
        }
        // Shifts the sides ahead of insertAt up one place and puts the current side at insertAt,
        // so order [0, 1] with insertAt 1 becomes [1, 0].
        for (int j = 1; j <= insertAt; ++j) {
          turnOrder[j - 1] = turnOrder[j];
        }
        turnOrder[insertAt] = currentPlayer;
      }
    }
  }

  /**
   * Orders turnOrder by the current hole's card score, lowest first.
   */
  public void sortPlayersByScore() {
    for (int i = 0; i < playerCount; ++i) {
      for (int j = i + 1; j < playerCount; ++j) {
        // Pairwise swap: with two sides, the side with the lower count on this hole moves first,
        // and a tie keeps the order.
        if (cardData[turnOrder[i] * 18 + currentHole - 1] > cardData[turnOrder[j] * 18 + currentHole - 1]) {
          int tmp = turnOrder[i];
          turnOrder[i] = turnOrder[j];
          turnOrder[j] = tmp;
        }
      }
    }
  }

  public boolean evaluateRound() {
    boolean result = true;
    int[] sums = {0, 0};
    // Also sets drawGame. In mode 5 it can shrink playerCount and rewrite turnOrder to the tied
    // sides.
    drawGame = false;
    int startIdx = 0;
    int endIdx = 18;
    // The range of 0-based holes is 9 to 17 for the back nine, 0 to 8 for the front nine and 0 to
    // 17 otherwise.
    if (courseHalf == 1) {
      startIdx = 9;
    }
    if (courseHalf == 0) {
      endIdx = 9;
    }
    switch (mode) {
    case 1:
      // Mode 1 wins only when play has passed the last hole and that hole was at or under par.
      if (currentHole > endIdx && cardData[endIdx - 1] <= holePars[endIdx - 1]) {
        result = true;
      } else {
        result = false;
      }
      drawGame = false;
      break;
    case 3:
      drawGame = false;
      // Mode 3 wins only from the first row of the sorted field.
      if (currentRow == 0) {
        result = true;
      } else {
        result = false;
      }
      break;
    case 5:
      // playOff switches from totals over the whole range to the current hole alone.
      if (!playOff) {
        // Stroke play sums each side's strokes over the range, and side 0 wins when its total
        // equals the lowest.
        for (int hole = startIdx; hole < endIdx; ++hole) {
          for (int pl = 0; pl < playerCount; ++pl) {
            sums[pl] += cardData[pl * 18 + hole];
          }
        }
        int best = 1000;
        int tiedCount = 0;
        int[] tiedIdx = {0, 0};
        result = false;
        for (int pl = 0; pl < playerCount; ++pl) {
          if (sums[pl] < best) {
            best = sums[pl];
          }
        }
        for (int pl = 0; pl < playerCount; ++pl) {
          if (sums[pl] == best) {
            tiedIdx[tiedCount] = pl;
            ++tiedCount;
            if (pl == 0) {
              result = true;
            }
          }
        }
        // A win shared by more than one side is a draw, and only the tied sides stay in play.
        if (result && tiedCount > 1) {
          drawGame = true;
          playerCount = tiedCount;
          for (int pl = 0; pl < tiedCount; ++pl) {
            turnOrder[pl] = tiedIdx[pl];
          }
        } else {
          drawGame = false;
        }
      } else {
        // In a stroke play-off the current hole alone decides, and equal counts also mark a draw.
        if (cardData[0 + currentHole - 1] <= cardData[18 + currentHole - 1]) {
          result = true;
        } else {
          result = false;
        }
        if (cardData[0 + currentHole - 1] == cardData[18 + currentHole - 1]) {
          drawGame = true;
        }
      }
      break;
    case 6:
      if (!playOff) {
        // Match play counts holes won: a row-0 slot above the row-1 slot (1 against -1) is a hole
        // for side 0.
        for (int hole = startIdx; hole < endIdx; ++hole) {
          if (cardData[0 + hole] > cardData[18 + hole]) {
            ++sums[0];
          } else if (cardData[0 + hole] < cardData[18 + hole]) {
            ++sums[1];
          }
        }
        if (sums[0] > sums[1]) {
          result = true;
        } else if (sums[0] < sums[1]) {
          result = false;
        } else {
          // Equal hole counts are a draw, with both sides kept.
          result = true;
          drawGame = true;
          playerCount = 2;
        }
      } else {
        // With playOff set, the current hole's row-0 byte alone decides: zero or above is a win, and
        // exactly zero is also a tie.
        if (cardData[0 + currentHole - 1] >= 0) {
          result = true;
        } else {
          result = false;
        }
        if (cardData[0 + currentHole - 1] == 0) {
          drawGame = true;
        }
      }
      break;
    default:
      break;
    }
    return result;
  }

  boolean isLeadDecided() {
    boolean result = false;
    int firstIdx;
    int lastIdx;
    int window;
    // window is the number of holes that must be played before an early finish is checked: 5 for a
    // nine and 10 for eighteen.
    if (courseHalf == 0) {
      firstIdx = 1;
      lastIdx = 9;
      window = 5;
    } else if (courseHalf == 1) {
      firstIdx = 10;
      lastIdx = 18;
      window = 5;
    } else {
      firstIdx = 1;
      lastIdx = 18;
      window = 10;
    }
    if (currentHole != lastIdx) {
      if (currentHole - firstIdx + 1 < window) {
        result = false;
      } else {
        int leftWins = 0;
        int rightWins = 0;
        int draws = 0;
        // slack is the number of holes left, and the match is decided when either side's wins
        // exceed the other's plus slack. At hole 12 of 18 slack is 6, so 9 wins against 2 ends it
        // because 9 > 8.
        int slack = lastIdx - firstIdx + 1 - (currentHole - firstIdx + 1);
        for (int k = firstIdx; k <= currentHole; ++k) {
          if (cardData[0 + k - 1] > cardData[18 + k - 1]) {
            ++leftWins;
          } else if (cardData[0 + k - 1] < cardData[18 + k - 1]) {
            ++rightWins;
          } else {
            ++draws;
          }
        }
        if (leftWins > rightWins + slack) {
          result = true;
        } else if (rightWins > slack + leftWins) {
          result = true;
        }
      }
    } else {
      // The last hole of the range always counts as decided.
      result = true;
    }
    return result;
  }

  boolean closeOutHole() {
    // Finds the lowest stroke count, starting from a value above any real count. On equal counts a
    // finished side is preferred.
    int best = 874;
    int bestIdx = -1;
    if (mode == 6) {
      for (int i = 0; i < playerCount; ++i) {
        if (strokeCounts[i] < best) {
          best = strokeCounts[i];
          bestIdx = i;
        } else if (strokeCounts[i] == best) {
          if (!doneFlags[bestIdx] && doneFlags[i]) {
            bestIdx = i;
          }
        }
      }
      if (bestIdx != -1) {
        // Nothing is closed while the side with the fewest strokes has not finished.
        if (!doneFlags[bestIdx]) {
          return false;
        }
        boolean holeDecided = true;
        for (int i = 0; i < playerCount; ++i) {
          if (!doneFlags[i] && strokeCounts[i] < best) {
            holeDecided = false;
            break;
          }
        }
        if (holeDecided) {
          // Every unfinished side is marked done with 2 strokes added, unless it is the best side,
          // and its count is written to the card. With side 0 holed in 4 and side 1 unfinished at
          // 5, side 1 is recorded as 7.
          for (int i = 0; i < playerCount; ++i) {
            if (!doneFlags[i]) {
              doneFlags[i] = true;
              onGreen[i] = true;
              if (i != bestIdx) {
                strokeCounts[i] += 2;
              }
              cardData[i * 18 + currentHole - 1] = (byte) strokeCounts[i];
            }
          }
        }
        return holeDecided;
      }
      return false;
    }
    return false;
  }

  /**
   * The bar is 17 rows of titleBarColors between 6-pixel end caps, so width must be at least 12. The
   * left cap is drawn flipped horizontally. The clip is reset after each cap
   * so later drawing is not cut.
   */
  public void drawTitleBar(Graphics g, int x, int y, int width) {
    // Left cap: the clip limits drawing to a 6 by 15 box.
    g.setClip(x, y + 1, 6, 15);
    g.clipRect(x, y + 1, 6, 15);
    DirectUtils.getDirectGraphics(g).drawImage(powerGauge.image, x - 18, y + 1 - 3, 0, DirectGraphics.FLIP_HORIZONTAL);
    g.setClip(0, 0, 176, 208);
    // One line per row between the caps.
    for (int row = 0; row < 17; ++row) {
      g.setColor(titleBarColors[row]);
      g.drawLine(x + 6, y + row, x + (width - 6), y + row);
    }
    g.setClip(x + width - 6, y + 1, 6, 15);
    g.drawImage(powerGauge.image, x + width - 6 - 100, y + 1 - 3, 0);
    g.setClip(0, 0, 176, 208);
  }

  /**
   * Same layout as drawTitleBar with 12 rows and 3-pixel caps. Here the right cap is flipped,
   * anchored LEFT | TOP.
   */
  public void drawSoftKeyBar(Graphics g, int x, int y, int width) {
    g.setClip(x, y + 1, 3, 10);
    g.drawImage(powerGauge.image, x - 97, y + 1 - 3, 0);
    g.setClip(0, 0, 176, 208);
    // One line per row, using softKeyBarColors from top to bottom.
    for (int row = 0; row < 12; ++row) {
      g.setColor(softKeyBarColors[row]);
      g.drawLine(x + 3, y + row, x + (width - 3), y + row);
    }
    g.setClip(x + width - 3, y + 1, 3, 10);
    g.clipRect(x + width - 3, y + 1, 3, 10);
    DirectUtils.getDirectGraphics(g).drawImage(powerGauge.image, x + width - 3 - 24, y + 1 - 3, Graphics.LEFT | Graphics.TOP, DirectGraphics.FLIP_HORIZONTAL);
    g.setClip(0, 0, 176, 208);
    g.clipRect(0, 0, 176, 208);
  }

  public void drawMenuBackground(Graphics g) {
    // Ten horizontal bands that darken towards the bottom.
    g.setColor(37, 98, 61);
    g.fillRect(0, 0, 176, 21);
    g.setColor(35, 92, 58);
    g.fillRect(0, 21, 176, 21);
    g.setColor(33, 87, 54);
    g.fillRect(0, 42, 176, 16);
    g.setColor(31, 82, 51);
    g.fillRect(0, 58, 176, 15);
    g.setColor(29, 78, 49);
    g.fillRect(0, 73, 176, 14);
    g.setColor(28, 74, 46);
    g.fillRect(0, 87, 176, 13);
    g.setColor(25, 67, 42);
    g.fillRect(0, 100, 176, 35);
    g.setColor(22, 58, 36);
    g.fillRect(0, 135, 176, 20);
    g.setColor(20, 53, 33);
    g.fillRect(0, 155, 176, 27);
    g.setColor(17, 45, 28);
    g.fillRect(0, 182, 176, 26);
    // A black checkerboard of 16-pixel cells over the bands, then the title bar across the top.
    fillTiled(g, 0, 0, 176, 208, 16, 16, 0);
    drawTitleBar(g, 3, 6, 170);
    g.setClip(0, 0, 176, 208);
  }

  // Fills every other cell of a grid, offsetting alternate rows (checkerboard).
  static void fillTiled(Graphics g, int x, int y, int width, int height, int cellW, int cellH, int color) {
    // Cells needed to cover the area, rounded up: 176 / 16 gives 11 columns and 208 / 16 gives 13
    // rows.
    int cols = (width + cellW - 1) / cellW;
    int rows = (height + cellH - 1) / cellH;
    g.setColor(color);
    int px = x;
    int py = y;
    for (int row = 0; row < rows; ++row) {
      for (int col = 0; col < cols; ++col) {
        g.fillRect(px, py, cellW, cellH);
        // Skips one cell each time, and the row start alternates between x + cellW and x, so
        // filled cells never touch side by side.
        px += cellW + cellW;
      }
      px = x + ((row & 1) == 0 ? cellW : 0);
      py += cellH;
    }
  }

	static void drawPanel(Graphics graphics, int x, int y, int width, int height, boolean raised) {
		// Raised panels get a light top and left edge and a dark bottom and right edge; flat
		// panels are a single fill.
		if (raised) {
			graphics.setColor(37, 127, 67);
			graphics.fillRect(x, y, width, height);
			graphics.setColor(10612322);
			graphics.drawLine(x, y, x + width - 1, y);
			graphics.drawLine(x, y, x, y + height - 1);
			graphics.setColor(0);
			graphics.drawLine(x + width - 1, y, x + width - 1, y + height - 1);
			graphics.drawLine(x, y + height - 1, x + width - 1, y + height - 1);
		} else {
			graphics.setColor(5942844);
			graphics.fillRect(x, y, width, height);
		}
	}

	public void drawCenteredText(String text, boolean flag, Graphics graphics) {
		drawMenuBackground(graphics);
		graphics.setColor(16777215);
		// drawText with a null Graphics is used here only for its returned width, which centres
		// the text on the 176-pixel screen.
		int width = this.menuScreen.drawText(text, 0, 0, 0, null);
		this.menuScreen.drawText(text, (176 - width) / 2, 10, 0, graphics);
	}

	void drawTitle(String text, Graphics graphics) {
		// Resets the clip first, so a clip left by earlier drawing does not cut the background.
		graphics.setClip(0, 0, 176, 208);
		drawMenuBackground(graphics);
		graphics.setColor(16777215);
		int width = this.menuScreen.drawText(text, 0, 0, 0, null);
		this.menuScreen.drawText(text, (176 - width) / 2, 10, 0, graphics);
	}

	void drawScoreCard(int x, Graphics graphics) {
		graphics.setClip(0, 0, 176, 208);
		// Label cells for the front nine. The front nine starts at x + 48 with 16-pixel columns,
		// and its total column ends at x + 216, 40 pixels past the screen edge, which is why
		// paintScoreScreen can shift the sheet 47 pixels left.
		graphics.setColor(1124635);
		graphics.fillRect(x, 30, 46, 10);
		graphics.fillRect(x, 41, 46, 10);
		graphics.setColor(6008639);
		graphics.fillRect(x, 52, 46, 10);
		graphics.fillRect(x, 63, 46, 10);
		graphics.fillRect(x, 74, 46, 10);
		graphics.fillRect(x, 85, 46, 10);
		graphics.fillRect(0, 98, 176, 2);
		graphics.fillRect(0, 169, 176, 2);
		// front nine
		for (int hole = 0; hole < 9; hole++) {
			graphics.setColor(1124635);
			graphics.fillRect(x + 48 + hole * 16, 30, 15, 10);
			graphics.fillRect(x + 48 + hole * 16, 41, 15, 10);
			graphics.setColor(5361002);
			graphics.fillRect(x + 48 + hole * 16, 52, 15, 10);
			graphics.fillRect(x + 48 + hole * 16, 63, 15, 10);
			graphics.fillRect(x + 48 + hole * 16, 74, 15, 10);
			graphics.fillRect(x + 48 + hole * 16, 85, 15, 10);
		}
		graphics.setColor(1124635);
		graphics.fillRect(x + 48 + 144, 30, 24, 10);
		graphics.fillRect(x + 48 + 144, 41, 24, 10);
		graphics.setColor(5361002);
		graphics.fillRect(x + 48 + 144, 52, 24, 10);
		graphics.fillRect(x + 48 + 144, 63, 24, 10);
		graphics.fillRect(x + 48 + 144, 74, 24, 10);
		graphics.fillRect(x + 48 + 144, 85, 24, 10);
		// back nine
		for (int hole = 0; hole < 9; hole++) {
			// The back nine sits below, starting at x, with its total at x + 144 and the overall
			// column at x + 169.
			graphics.setColor(1124635);
			graphics.fillRect(x + hole * 16, 101, 15, 10);
			graphics.fillRect(x + hole * 16, 112, 15, 10);
			graphics.setColor(5361002);
			graphics.fillRect(x + hole * 16, 123, 15, 10);
			graphics.fillRect(x + hole * 16, 134, 15, 10);
			graphics.fillRect(x + hole * 16, 145, 15, 10);
			graphics.fillRect(x + hole * 16, 156, 15, 10);
		}
		graphics.setColor(1124635);
		graphics.fillRect(x + 144, 101, 24, 10);
		graphics.fillRect(x + 144, 112, 24, 10);
		graphics.setColor(5361002);
		graphics.fillRect(x + 144, 123, 24, 10);
		graphics.fillRect(x + 144, 134, 24, 10);
		graphics.fillRect(x + 144, 145, 24, 10);
		graphics.fillRect(x + 144, 156, 24, 10);
		graphics.setColor(1124635);
		graphics.fillRect(x + 144 + 25, 101, 46, 10);
		graphics.fillRect(x + 144 + 25, 112, 46, 10);
		graphics.setColor(5361002);
		graphics.fillRect(x + 144 + 25, 123, 46, 10);
		graphics.fillRect(x + 144 + 25, 134, 46, 10);
		graphics.fillRect(x + 144 + 25, 145, 46, 10);
		graphics.fillRect(x + 144 + 25, 156, 46, 10);
		menuScreen.drawText(strings[120], x + 3, 32, 3, graphics);
		menuScreen.drawText(strings[121], x + 3, 43, 3, graphics);
		// Hole numbers and pars for both nines.
		for (int hole = 0; hole < 9; hole++) {
			menuScreen.drawText(new StringBuffer().append("").append(hole + 1).toString(), x + 48 + 3 + hole * 16 + 2, 32, 3, graphics);
			menuScreen.drawText(new StringBuffer().append("").append(hole + 10).toString(), x + 1 + hole * 16 + 2, 103, 3, graphics);
			menuScreen.drawText(new StringBuffer().append("").append(holePars[hole]).toString(), x + 48 + 3 + hole * 16 + 2, 43, 3, graphics);
			menuScreen.drawText(new StringBuffer().append("").append(holePars[hole + 9]).toString(), x + 1 + hole * 16 + 4, 114, 3, graphics);
		}
		menuScreen.drawText(strings[112], x + 48 + 3 + 144, 32, 3, graphics);
		menuScreen.drawText(strings[113], x + 4 + 144 + 2, 103, 3, graphics);
		menuScreen.drawText(strings[257], x + 3 + 144 + 25 + 2, 103, 3, graphics);
	}

	/**
	 * Sums par and strokes from the first played hole up to, but not including, index hole, so
	 * hole is the 1-based current hole. Indices 0-8 are the front nine and 9-17 the back nine.
	 * When menuScreen.playSuspended is set, hole must be at least 1 because holePars[hole - 1] is read.
	 */
	void computeTotals(int hole) {
		int firstHole = 0;
		// courseHalf 1 starts at index 9. In mode 1 startHole overrides that, e.g. startHole 5
		// gives index 4.
		if (courseHalf == 1) {
			firstHole = 9;
		}
		if (mode == 1) {
			firstHole = startHole - 1;
		}
		frontPar = 0;
		backPar = 0;
		// Mode 3 sums one row per round. Earlier rounds count all 18 holes and the last round
		// counts only up to hole, while par counts only the last round.
		if (mode == 3) {
			for (int round = 0; round < tourRound; round++) {
				frontScores[round] = 0;
				backScores[round] = 0;
			}
			for (int round = 0; round < tourRound; round++) {
				int lastHole = round == tourRound - 1 ? hole : 18;
				for (int h = firstHole; h < lastHole; h++) {
					if (h < 9) {
						if (round == tourRound - 1) {
							frontPar += holePars[h];
						}
						frontScores[round] += cardData[round * 18 + h];
					} else {
						if (round == tourRound - 1) {
							backPar += holePars[h];
						}
						backScores[round] += cardData[round * 18 + h];
					}
				}
			}
			// the hole still being entered does not count towards par
			if (menuScreen.playSuspended) {
				if (hole < 10) {
					frontPar -= holePars[hole - 1];
				} else {
					backPar -= holePars[hole - 1];
				}
			}
			return;
		}
		// Scores are indexed by the slot from turnOrder, which also picks the 18-entry row in
		// cardData.
		for (int player = 0; player < playerCount; player++) {
			frontScores[player] = 0;
			backScores[player] = 0;
		}
		for (int h = firstHole; h < hole; h++) {
			if (h < 9) {
				frontPar += holePars[h];
				for (int player = 0; player < playerCount; player++) {
					// In match play only slots holding 1 count, so the sums are holes won.
					if (mode == 6) {
						if (cardData[turnOrder[player] * 18 + h] == 1) {
							frontScores[turnOrder[player]] += cardData[turnOrder[player] * 18 + h];
						}
					} else {
						frontScores[turnOrder[player]] += cardData[turnOrder[player] * 18 + h];
					}
				}
			} else {
				backPar += holePars[h];
				for (int player = 0; player < playerCount; player++) {
					if (mode == 6) {
						if (cardData[turnOrder[player] * 18 + h] == 1) {
							backScores[turnOrder[player]] += cardData[turnOrder[player] * 18 + h];
						}
					} else {
						backScores[turnOrder[player]] += cardData[turnOrder[player] * 18 + h];
					}
				}
			}
		}
		if (menuScreen.playSuspended) {
			if (hole < 10) {
				frontPar -= holePars[hole - 1];
			} else {
				backPar -= holePars[hole - 1];
			}
		}
	}

	void drawScores(int x, Graphics graphics) {
		// Nothing is drawn while a transition runs.
		if (nextScreen == 112) {
			return;
		}
		int firstHole = 0;
		if (courseHalf == 1) {
			firstHole = 9;
		}
		if (mode == 1) {
			firstHole = startHole - 1;
		}
		// Mode 3 labels one row per round with a Roman numeral; other modes label one row per
		// side.
		if (mode == 3) {
			for (int round = 0; round < tourRound; round++) {
				String label = strings[261];
				if (round == 0) {
					label = new StringBuffer().append(label).append(" I").toString();
				}
				if (round == 1) {
					label = new StringBuffer().append(label).append(" II").toString();
				}
				if (round == 2) {
					label = new StringBuffer().append(label).append(" III").toString();
				}
				if (round == 3) {
					label = new StringBuffer().append(label).append(" IV").toString();
				}
				this.menuScreen.drawText(label, x + 2, 54 + round * 11, 1, graphics);
			}
		} else {
			for (int player = 0; player < playerCount; player++) {
				String label;
				// The fixed name takes slot 1, or slot 0 when bonusRound is set. The other slot
				// shows playerName or rivalName.
				if (turnOrder[player] == 0) {
					label = bonusRound ? "VIJAY" : playerName;
				} else {
					label = bonusRound ? rivalName : "VIJAY";
				}
				this.menuScreen.drawText(label, x + 2, 54 + player * 11, 1, graphics);
			}
		}
		graphics.setColor(0, 36, 118);
		// Regular play draws every played hole, while a play-off draws only the play-off holes so
		// far.
		if (!playOff) {
			int hole = currentHole;
			if (mode == 3) {
				for (int round = 0; round < tourRound; round++) {
					int lastHole = round == tourRound - 1 ? hole : 18;
					for (int h = firstHole; h < lastHole; h++) {
						int color = 5361002;
						String text = new StringBuffer().append("").append(cardData[round * 18 + h]).toString();
						// Cells under and over par get their own colors. The hole still being
						// entered shows the live count from boardView in a third color.
						if (cardData[round * 18 + h] < holePars[h]) {
							color = 8322816;
						} else if (cardData[round * 18 + h] > holePars[h]) {
							color = 16777062;
						}
						if (round == tourRound - 1 && h == currentHole - 1 && this.menuScreen.playSuspended) {
							text = new StringBuffer().append("").append(boardView.strokes).toString();
							color = 65280;
						}
						if (h < 9) {
							graphics.setColor(color);
							graphics.fillRect(x + 48 + h * 16, 52 + round * 11, 15, 10);
							this.menuScreen.drawText(text, x + 48 + h * 16 + (15 - textWidth(text, 2)) / 2, 53 + round * 11 + 1, 2, graphics);
						} else {
							graphics.setColor(color);
							graphics.fillRect(x + (h - 9) * 16, 123 + round * 11, 15, 10);
							this.menuScreen.drawText(text, x + (h - 9) * 16 + (15 - textWidth(text, 2)) / 2, 124 + round * 11 + 1, 2, graphics);
						}
						// After the first round the par cells show 36 and 35.
						if (tourRound > 1) {
							this.menuScreen.drawText("36", x + 48 + 144 + 2, 42, 3, graphics);
							this.menuScreen.drawText("35", x + 144 + 2, 113, 3, graphics);
						} else {
							this.menuScreen.drawText(new StringBuffer().append("").append(frontPar).toString(), x + 48 + 144 + 2, 42, 3,
									graphics);
							if (hole >= 10) {
								this.menuScreen.drawText(new StringBuffer().append("").append(backPar).toString(), x + 144 + 2, 113, 3,
										graphics);
							}
						}
						this.menuScreen.drawText(new StringBuffer().append("").append(frontScores[round]).toString(), x + 48 + 144 + 2,
								53 + round * 11 + 1, 2, graphics);
						if (lastHole >= 10) {
							this.menuScreen.drawText(new StringBuffer().append("").append(backScores[round]).toString(), x + 144 + 2,
									124 + round * 11 + 1, 2, graphics);
						}
						int diff;
						// Earlier rounds are compared with 36 + 35, and the current round with the
						// par of the holes played.
						if (round < tourRound - 1) {
							diff = frontScores[round] - 36 + backScores[round] - 35;
						} else if (lastHole < 10) {
							diff = frontScores[round] - frontPar;
						} else {
							diff = frontScores[round] - frontPar + backScores[round] - backPar;
						}
						this.menuScreen.drawText(new StringBuffer().append(diff > 0 ? "+" : "").append(diff).toString(),
								x + 144 + 25 + 2, 124 + 11 * round + 1, 2, graphics);
					}
				}
				return;
			}
			for (int player = 0; player < playerCount; player++) {
				for (int h = firstHole; h < hole; h++) {
					int color = 5361002;
					String text;
					// Match play shows results as - for halved, X for lost and O for won. Stroke
					// modes show counts coloured by par.
					if (mode != 5 && mode != 1) {
						if (cardData[turnOrder[player] * 18 + h] == 0) {
							text = "-";
						} else if (cardData[turnOrder[player] * 18 + h] == -1) {
							text = "X";
							color = 16777062;
						} else {
							text = "O";
							color = 8322816;
						}
						if (h == currentHole - 1 && this.menuScreen.playSuspended) {
							text = "-";
							color = 65280;
						}
					} else {
						text = new StringBuffer().append("").append(cardData[turnOrder[player] * 18 + h]).toString();
						if (cardData[turnOrder[player] * 18 + h] < holePars[h]) {
							color = 8322816;
						} else if (cardData[turnOrder[player] * 18 + h] > holePars[h]) {
							color = 16777062;
						}
						if (h == currentHole - 1 && this.menuScreen.playSuspended) {
							text = new StringBuffer().append("").append(strokeCounts[turnOrder[player]]).toString();
							color = 65280;
						}
					}
					if (h < 9) {
						graphics.setColor(color);
						graphics.fillRect(x + 48 + h * 16, 52 + player * 11, 15, 10);
						this.menuScreen.drawText(text, x + 48 + 3 + h * 16 + 2, 53 + player * 11 + 1, 2, graphics);
					} else {
						graphics.setColor(color);
						graphics.fillRect(x + (h - 9) * 16, 123 + player * 11, 15, 10);
						this.menuScreen.drawText(text, x + (h - 9) * 16 + 4, 124 + player * 11 + 1, 2, graphics);
					}
				}
			}
			this.menuScreen.drawText(new StringBuffer().append("").append(frontPar).toString(), x + 48 + 144 + 2, 43, 3, graphics);
			if (hole >= 10) {
				this.menuScreen.drawText(new StringBuffer().append("").append(backPar).toString(), x + 144 + 2, 114, 3, graphics);
			}
			for (int player = 0; player < playerCount; player++) {
				this.menuScreen.drawText(new StringBuffer().append("").append(frontScores[turnOrder[player]]).toString(), x + 48 + 144 + 2,
						53 + player * 11 + 1, 2, graphics);
				if (hole >= 10) {
					this.menuScreen.drawText(new StringBuffer().append("").append(backScores[turnOrder[player]]).toString(), x + 144 + 2,
							124 + player * 11 + 1, 2, graphics);
				}
				// Match play shows holes won; the other modes show strokes against par.
				if (mode == 6) {
					int total;
					if (courseHalf == 1) {
						total = backScores[turnOrder[player]];
					} else if (hole < 10) {
						total = frontScores[turnOrder[player]];
					} else {
						total = frontScores[turnOrder[player]] + backScores[turnOrder[player]];
					}
					this.menuScreen.drawText(new StringBuffer().append("").append(total).toString(), x + 144 + 25 + 2,
							124 + 11 * player + 1, 2, graphics);
				} else {
					int diff;
					if (courseHalf == 1) {
						diff = backScores[turnOrder[player]] - backPar;
					} else if (hole < 10) {
						diff = frontScores[turnOrder[player]] - frontPar;
					} else {
						diff = frontScores[turnOrder[player]] - frontPar + backScores[turnOrder[player]] - backPar;
					}
					if (mode == 3) {
						diff = totals[currentRow];
					}
					this.menuScreen.drawText(new StringBuffer().append(diff > 0 ? "+" : "").append(diff).toString(), x + 144 + 25 + 2,
							124 + 11 * player + 1, 2, graphics);
				}
			}
		} else {
			for (int player = 0; player < playerCount; player++) {
				// playOffIndex is inclusive, and playOffHoles holds 1-based hole numbers,
				// hence the -1 when indexing cardData.
				for (int index = 0; index <= playOffIndex; index++) {
					String text;
					// A stroke play-off shows the counts, and a match play-off shows the result
					// symbols.
					if (mode == 5) {
						text = new StringBuffer().append("").append(cardData[turnOrder[player] * 18 + playOffHoles[index] - 1]).toString();
					} else if (cardData[turnOrder[player] * 18 + playOffHoles[index] - 1] == 0) {
						text = "-";
					} else if (cardData[turnOrder[player] * 18 + playOffHoles[index] - 1] == -1) {
						text = "X";
					} else {
						text = "O";
					}
					if (index == currentHole - 1 && this.menuScreen.playSuspended) {
						text = "-";
					}
					if (playOffHoles[index] - 1 < 9) {
						this.menuScreen.drawText(text, x + 48 + 3 + (playOffHoles[index] - 1) * 16 + 2, 53 + player * 11 + 1, 2, graphics);
					} else {
						this.menuScreen.drawText(text, x + (playOffHoles[index] - 1 - 9) * 16 + 2, 124 + player * 11 + 1, 2, graphics);
					}
				}
			}
			this.menuScreen.drawText(new StringBuffer().append("").append(frontPar).toString(), x + 48 + 144 + 2, 42, 3, graphics);
			if (playOffHoles[playOffIndex] >= 10) {
				this.menuScreen.drawText(new StringBuffer().append("").append(backPar).toString(), x + 144 + 2, 113, 3, graphics);
			}
			for (int player = 0; player < playerCount; player++) {
				this.menuScreen.drawText(new StringBuffer().append("").append(frontScores[turnOrder[player]]).toString(), x + 48 + 144 + 2,
						53 + player * 11 + 1, 2, graphics);
				if (playOffHoles[playOffIndex] >= 10) {
					this.menuScreen.drawText(new StringBuffer().append("").append(backScores[turnOrder[player]]).toString(), x + 144 + 2,
							124 + player * 11 + 1, 2, graphics);
				}
				if (mode == 6) {
					int total;
					if (currentHole < 10) {
						total = frontScores[turnOrder[player]];
					} else {
						total = frontScores[turnOrder[player]] + backScores[turnOrder[player]];
					}
					this.menuScreen.drawText(new StringBuffer().append("").append(total).toString(), x + 144 + 25 + 2,
							124 + 11 * player + 1, 2, graphics);
				} else {
					int diff;
					if (currentHole < 10) {
						diff = frontScores[turnOrder[player]] - frontPar;
					} else {
						diff = frontScores[turnOrder[player]] - frontPar + backScores[turnOrder[player]] - backPar;
					}
					if (mode == 3) {
						diff = totals[currentRow];
					}
					this.menuScreen.drawText(new StringBuffer().append(diff > 0 ? "+" : "").append(diff).toString(), x + 144 + 25 + 2,
							124 + 11 * player + 1, 2, graphics);
				}
			}
		}
	}

public void handlePointer(int px, int py)
{
}

void beginHole() {
	ballDropping = false;
	handlePointer(0, 0);
	playScreen = 201;
	// In versus the side holding the honour plays first, under its own name, clubs and sprite.
	loadPlayerPreset();
	// Loads the hole and puts the ball on the tee before the positions are copied from it.
	board.loadMap();
	ball.reset();
	ball.prepareStroke();
	// Every player of the hole starts from the tee.
	if (playerCount > 1) {
		for (int i = 0; i < playerCount; ++i) {
			ballPositions[i][0] = ball.posX;
			ballPositions[i][1] = ball.posY;
		}
	}
	// Rebuilds every layer for the first stroke, then reaches the hole through a transition.
	background.rebuild(true);
	powerGauge.reset();
	powerGauge.strokes = 0;
	golfer.reset();
	boardView.reset(true);
	board.resetHole();
	returnScreen = 103;
	blinkTick=0;
	revealing = false;
	nextScreen = 112;
	// Nothing is saved in mode 1 or in a play-off. Otherwise hasSavedGame is set for modes 3, 5 and 6 and
	// saved with the state.
	if(mode!=1 && !playOff){
		hasSavedGame = (mode==3 || mode==6 || mode==5);
		saveState(hasSavedGame);
	}
	
}

public void pauseMusic() {
	stopMusic();
}

public void playMusic(int tune, int loops) {
	if (soundEnabled&&!hidden) {
		try {
			// Tunes 0 to 7 come from soundCache, and a tune already playing is stopped before the
			// new one starts. Any exception, such as a missing tune, is ignored.
			if (tune < 8 && tune >= 0) {
				if(currentSound.getState() != Sound.SOUND_PLAYING) {
					currentSound = (Sound) soundCache.get(tune+"");
					currentSound.play(loops);
				} else {
					currentSound.stop();
					currentSound = (Sound) soundCache.get(tune+"");
					currentSound.play(loops);
				}
			}
		} catch (Exception e) {
		}
	}
	
}

public void stopMusic() {
	if (soundEnabled) {
		try {		
			// Stopping is skipped while sound is off.
			currentSound.stop();
		} catch (Exception e) {}
	}
	
}

private void updateMusic()
{
	if(!soundEnabled||hidden)
		return;
}

// Reads a packed resource file: a "g0" signature, the total size, the chunk count and
// each chunk's size, followed by the chunk data.
private void loadResource(String pResName) {
	DataInputStream dis = null;
	int magic;
	int i = 0;
	int offset = 0;

	try {
		resourceBytes = null; 
		System.gc();
		dis = new DataInputStream(getClass().getResourceAsStream(pResName));
		
		// The first two bytes must be 'g' and '0'; otherwise the application exits.
		magic = dis.read();
		if (magic != 'g')
			GolfMIDlet.exit();

		magic = dis.read();
		if (magic != '0')
			GolfMIDlet.exit();

		// The body size is a big-endian int, followed by the chunk count as an unsigned 16-bit
		// value.
		resourceBytes = new byte[dis.readInt()];
		resourceCount = dis.readChar();

		// chunkTable[i] holds {offset, size}, so sizes 100 and 50 give offsets 0 and 100. Sizes
		// come from readChar, which caps a chunk at 65535 bytes.
		chunkTable = new int[resourceCount][2];
		for (i = 0; i < resourceCount; i++) {
			chunkTable[i][0] = offset;
			chunkTable[i][1] = dis.readChar();
			offset += chunkTable[i][1];
		}

		// The body is read one byte at a time into resourceBytes.
		for (i = 0; i < resourceBytes.length; i++) {
			resourceBytes[i] = (byte) (dis.read());
		}

	} catch (Exception e) {
	} finally {
		try {
			if (dis != null)
				dis.close();
		} catch (Exception e) { 
		}
	}

	dis = null;
	
	System.gc();
}

private byte[] getResourceChunk(int pIndex) {

	byte[] chunk = null;

	// Returns a fresh copy of the chunk, or null for an index out of range.
	if ((0 <= pIndex) && (pIndex < resourceCount)) {
		chunk = new byte[chunkTable[pIndex][1]];
		System.arraycopy( resourceBytes, chunkTable[pIndex][0], chunk, 0, chunk.length);
	}

	return chunk;
}

private void runLoadStep(Graphics g)
{
	//Load graphic resources
	if(loadStage==4){
			System.gc();
			// Stage 4 reads png.o on its first step, then hands one chunk to every loader per
			// frame, 18 chunks in all.
			if(loadIndex==0){
				loadResource("png.o");
				
				// The sprite image array must exist before chunks 15 to 17 reach setImage.
				FrameSprite.images = new Image[3];
				loadProgress = 0;
			}
			
			try
			{
				byte chunk[] = getResourceChunk(loadIndex);
				setImage(chunk, loadIndex);
				boardView.loadImage(chunk, loadIndex);
				board.loadImage(chunk, loadIndex);
				menuScreen.loadImages(chunk, loadIndex);
				powerGauge.loadImage(chunk, loadIndex);
				background.loadImage(chunk, loadIndex);
				ball.loadImage(chunk, loadIndex);
			}
			catch (Exception e)
			{
				// A failed chunk is logged, and loading goes on with the next one.
				System.out.println("img[" + loadIndex + "] err" + e);
			}
			loadIndex++;
			loadProgress++;
			// After the 18th chunk the packed data is released and stage 5 begins.
			if(loadIndex==18){
				loadIndex = 0;
				loadStage = 5;
				resourceBytes = null;
				System.gc();
				try
				{
					Thread.sleep(30L);
					Thread.yield();
				}
				catch (Exception e)
				{
				}
			}
			return;
	}else if(loadStage == 5){
		System.gc();
		// Stage 5 builds one WAV sound per chunk of wav.o, one per frame.
		if(loadIndex==0){
			loadResource("wav.o");
		}
		
		try
		{
			byte chunk[] = getResourceChunk(loadIndex);
			sfx[loadIndex] = new Sound(chunk, Sound.FORMAT_WAV);
			sfx[loadIndex].setGain(100);
		}
		catch (Exception e)
		{
			System.out.println("wav[" + loadIndex + "] err" + e);
		}
		loadIndex++;
		loadProgress++;
		if(loadIndex==sfx.length){
			loadIndex = 0;
			loadStage = 7;
			resourceBytes = null;
			System.gc();
			try
			{
				Thread.sleep(30L);
				Thread.yield();
			}
			catch (Exception e)
			{
			}
		}
		return;
	}else if(loadStage == 7){
		//For music
		System.gc();
		// Stage 7 builds eight tone sounds from ott.o and stores each under its index.
		if(loadIndex==0){
			loadResource("ott.o");
		}
		
		try
		{
			byte chunk[] = getResourceChunk(loadIndex);
			currentSound = new Sound(chunk, Sound.FORMAT_TONE);
			currentSound.setGain(150);
			soundCache.put(loadIndex+"", currentSound);
		}
		catch (Exception e)
		{
			System.out.println("ott[" + loadIndex + "] err" + e);
		}
		loadIndex++;
		loadProgress++;
		if(loadIndex==8){
			loadIndex = 0;
			loadStage = 8;
			resourceBytes = null;
			System.gc();
			try
			{
				Thread.sleep(30L);
				Thread.yield();
			}
			catch (Exception e)
			{
			}
		}
		return;
	}else if(loadStage==0){
		//Load animation information.
			DataInputStream dataInputStream = null;
			int bytesRead = 0, entryCount = 0;
			byte[] entryTable;
			
			try {
				// Stage 0 reads anim.o: a count, 4 bytes per counted entry, the text table, then
				// the frame count and each frame's data.
				dataInputStream = new DataInputStream(getClass().getResourceAsStream("/anim.o"));
				
				// Read the header.
				entryCount = dataInputStream.readUnsignedShort();
				
				bytesRead += 2;
				entryTable = new byte[entryCount * 4];
				dataInputStream.readFully(entryTable, 0, entryTable.length);
				
				int c1 = bytesRead + entryTable.length;
				int c2 = 2 + entryCount * 4;
				if(strings==null){
					readStringTable(dataInputStream);
				}

				if(c1 + readInt32(entryTable, 0) != readInt32(entryTable, 0) + c2)
					System.out.println("error string size");
				int frameCount = dataInputStream.readUnsignedShort();

				FrameSprite.sprites = new FrameSprite[frameCount];
				
                for (int j = 0; j < frameCount; j++ )
					{
						// Each frame is preceded by an unsigned 16-bit value that is read and
						// dropped.
						dataInputStream.readUnsignedShort();
						
						FrameSprite.sprites[j] = new FrameSprite();
						FrameSprite.sprites[j].readFrameData(dataInputStream);
					}

				dataInputStream.close();
			} catch (Exception e) {
			}
			
		loadIndex=0;
		loadStage=1;
		System.gc();
		try
			{
				Thread.sleep(30L);
				Thread.yield();
			}
			catch (Exception e)
			{
			}
	}else if(loadStage==1){
		//Load the first frame's images from /P1.o.
		try{ 
			// Stage 1 loads the pixels of sprite 0 with the palette of the current sprite version.
			FrameSprite.sprites[0].loadResource("/P1.o");
			FrameSprite.sprites[0].selectPalette( spriteVersion );
			FrameSprite.sprites[0].decodePixels( 0, 33228 );
		} catch(Exception e){
		}
		loadIndex=0;
		loadStage=2;
		System.gc();
		try
			{
				Thread.sleep(30L);
				Thread.yield();
			}
			catch (Exception e)
			{
			}
	}else if(loadStage == 2){
		//Load map information.
		try{
			// Stage 2 reads the 36 compressed map chunks, and stage 25 reads the tile tables.
			loadMap();
		}catch(Exception e){
		}
		loadIndex=0;
		loadStage=25;
		System.gc();
		try
			{
				Thread.sleep(30L);
				Thread.yield();
			}
			catch (Exception e)
			{
			}
	}else if(loadStage == 25){
		try{
			loadTiles();
		}catch(Exception e){
		}
		loadIndex=0;
		loadStage=3;
		System.gc();
		try
			{
				Thread.sleep(30L);
				Thread.yield();
			}
			catch (Exception e)
			{
			}
	}else if(loadStage==3){
			// Stage 3 restores options, unlocks and the high-score table before the images load.
			loadState();
		loadIndex=0;
		loadStage=4;
		System.gc();
		try
			{
				Thread.sleep(30L);
				Thread.yield();
			}
			catch (Exception e)
			{
			}
	}else if(loadStage==8){

			// Stage 8 frees the logo and packed data, lets the board finish its setup and opens
			// the sound question of dialog 2.
			logoImage = null;
			resourceBytes = null;
			board.finishLoading();
			loadIndex=0;
			loadStage=0;
			System.gc();
			try
			{
				Thread.sleep(30L);
				Thread.yield();
			}
			catch (Exception e)
			{
			}
			heldKey = 0;
			dialogId = 2;
		nextScreen = 114;
	}
}


public int readStringTable(DataInputStream s) {
	int bytesRead = 0;
	try{
		// The layout is a count, then 4 bytes per string that are skipped, then the strings in
		// modified UTF-8.
		int stringCount = s.readUnsignedShort();
		bytesRead += 2;

		bytesRead += stringCount * 4;
		s.skip(stringCount*4);
		// The array is created only once.
		if(strings==null) strings = new String[stringCount];
		for (int ii =0; ii<stringCount; ii++) {
			strings[ii] = s.readUTF();
			bytesRead += 2 +strings[ii].length();
		}
		// The first string gets the application's version attribute appended.
		strings[0] = strings[0]+GolfMIDlet.instance.getAppProperty("MIDlet-Version");

		return bytesRead;
	}catch (Exception e){
	}
	return 0;
}

public static int readInt32(byte[] b, int p)
{
	// Big-endian read: bytes 0x00, 0x00, 0x01, 0x2C give 300.
	return ((b[p] & 0xFF) << 24 | (b[(p + 1)] & 0xFF) << 16 | (b[(p + 2)] & 0xFF) << 8 | b[(p + 3)] & 0xFF);
}

public void playSound(int effect, int loops) {
	try{
		if (soundEnabled&&!hidden) {
			// An effect still playing is not interrupted; the call returns without starting
			// anything.
			if ((effect < 0) || (effect >= sfx.length)) return;
			if (sfx[currentSfx] != null && sfx[currentSfx].getState() == Sound.SOUND_PLAYING) return;
			// Any other effect that is playing is stopped before this one starts.
			stopAllSounds();
			if (sfx[effect] == null) return;
			sfx[effect].play(loops);
			currentSfx = effect;
		}
	}catch (Exception e)
	{
	}
}

public void stopAllSounds()
{
	try {
		// Stops every effect that is playing; slots still null are passed over.
		for (int i = 0; i < sfx.length; i++) {
			if (sfx[i] != null && sfx[i].getState() == Sound.SOUND_PLAYING) {
				sfx[i].stop();
			}
		}
	} catch (Exception e) {}
}

static int nextLzByte()
{
	// Past the end it sets lzEof and returns 0xFF, so the decoder never reads outside the buffer.
	if( lzInputPos == lzInputLen )
	{
		lzEof = 1;
		return 0xFF;
	}

	return lzInput[lzInputPos++] & 0xFF;
}

static void initRangeDecoder( byte[] buf, int len )
{
	lzInput = buf; lzInputLen = len; lzInputPos = 0;
	lzEof = 0; lzCode = 0; lzRange = 0xFFFFFFFFL;
	// The code register is primed with the first five bytes, and the range starts at its 32-bit
	// maximum.
	for( int i = 0 ; i < 5 ; i++ ) lzCode = ( lzCode << 8 ) | nextLzByte();
}

static int decodeBit( int probIndex )
{
	int bit;
	// Splits the range by the 11-bit probability of a 0; with probability 1024 the bound is half
	// the range.
	long bound = ( lzRange >> 11 ) * lzProbs[ probIndex ];
	if( lzCode < bound )
	{
		bit = 0;
		lzRange = bound;
		// A decoded 0 moves the probability 1/32 of the way towards 2048, and a 1 moves it 1/32 of
		// the way towards 0.
		lzProbs[ probIndex ] += ( 2048 - lzProbs[ probIndex ] ) >> 5;
		// When the range drops below 2^24, one input byte is shifted in to keep 32 bits of
		// precision.
		if( lzRange < 0x1000000 ) { lzCode = ( lzCode << 8 ) | nextLzByte(); lzRange <<= 8; }
	}
	else
	{
		bit = 1;
		lzRange -= bound;
		lzCode -= bound;
		lzProbs[ probIndex ] -= lzProbs[ probIndex ] >> 5;
		if( lzRange < 0x1000000 ) { lzCode = ( lzCode << 8 ) | nextLzByte(); lzRange <<= 8; }
	}
	return( bit );
}

static int decodeMatchedLiteral( int base, byte matchByte )
{
	int ctx = 1;

	do
	{
		// Uses the bits of the byte at distance rep0 as context. While the decoded bits agree with
		// it, the probabilities at base + 256 or base + 512 are used; after the first difference
		// the plain tree finishes the byte.
		int matchBit = ( matchByte >> 7 ) & 1;
		matchByte <<= 1;
		int bit = decodeBit( base + ( ( 1 + matchBit ) << 8 ) + ctx );
		ctx = ( ctx << 1 ) | bit;
		if( matchBit != bit )
		{
			while( ctx < 256 )
			{
				bit = decodeBit( base + ctx );
				ctx = ( ctx << 1 ) | bit;
			}
			break;
		}
	}
	while( ctx < 256 );

	// Returns 256 plus the byte, so callers mask with 0xFF.
	return( ctx );
}

static int decodeBitTree( int base )
{
	int ctx = 1;
	// Decodes eight bits, most significant first, so ctx ends between 256 and 511.
	do
	{
		ctx = ( ctx << 1 ) | decodeBit( base + ctx );
	} while( ctx < 256 );
	return( ctx );
}

static int decodeBitTreeBits( int base, int bits )
{
	int ctx = 1;
	for( int i = bits ; i > 0 ; i-- )
	{
		ctx = ( ctx << 1 ) + decodeBit( base + ctx );
	}
	// Subtracting the leading 1 bit leaves a value from 0 to 2^bits - 1, so 3 bits give 0 to 7.
	return( ctx - ( 1 << bits ) );
}

static int decodeLength( int base, int posState )
{
	// Lengths 0 to 7 and 8 to 15 use per-position 3-bit trees; anything else is 16 plus an 8-bit
	// value, up to 271. The caller adds 2.
	if( decodeBit( base + 0 ) == 0 )
	{
		return( decodeBitTreeBits( base + 2 + ( posState << 3 ), 3 ) );
	}
	if( decodeBit( base + 1 ) == 0 )
	{
		return( 8 + decodeBitTreeBits( base + 2 + 128 + ( posState << 3 ), 3 ) );
	}
	return( 16 + decodeBitTreeBits( base + 2 + 256, 8 ) );
}

static int decodeReverseBits( int base, int bits )
{
	int ctx = 1, bitVal, dec = 0;
	for( int i = 0 ; i < bits ; i++ )
	{
		bitVal = decodeBit( base + ctx );
		ctx += ctx + bitVal;
		// Bits are placed least significant first.
		dec |= bitVal << i;
	}
	return( dec );
}

static int decodeDirectBits( int bits )
{
	long range = lzRange, code = lzCode;
	int  res = 0;

	for( int i = bits ; i > 0 ; i-- )
	{
		// Decodes bits with even odds by halving the range, with no probability involved.
		range >>= 1;
		res <<= 1;
		if( code >= range )
		{
			code -= range;
			res |= 1;
		}
		if( range < 0x1000000 ) { range <<= 8; code = ( code << 8 ) | nextLzByte(); }
	}

	lzRange = range;
	lzCode = code;
	return( res );
}

static void decompressLzma( int probBytes, int lc, int lp, int pb, byte[]inData, int unpackSize )
{
	// The probability count grows with lc + lp: lc 3 and lp 0 need 1846 + 6144 = 7990 entries.
	int numProbs = 1846 + ( 768 << (lc + lp) );
	int state = 0, i;
	int lastDecByte = 0;
	int nowPos = 0;
	boolean previousIsMatch = false;
	int rep0 = 1, rep1 = 1, rep2 = 1, rep3 = 1;
	int numBits, len, posState, posStateMask = (1<<pb)-1, litPosMask = (1<<lp)-1;

	// Does nothing when the probability array is too small.
	if( probBytes < numProbs*2 )
	{
		return;
	}

	// Every probability starts at 1024, even odds.
	for( i = 0 ; i < numProbs ; i++ ) lzProbs[i] = 1024;

	initRangeDecoder( inData, inData.length );

	while( nowPos < unpackSize )
	{
		posState = nowPos & posStateMask;
		// The first bit, chosen by state and position, is 0 for a literal byte and 1 for a copy.
		if( decodeBit( 0 + ( state << 4 ) + posState ) == 0 )
		{
			// Literal context: the low position bits and the top lc bits of the previous byte pick
			// a block of 768 probabilities.
			int probIdx = 1846 + 768 * ( ( ( nowPos & litPosMask ) << lc ) + ( (lastDecByte & 0xFF) >> (8 - lc) ) );
			// After a literal, the state falls back towards the literal states.
			if( state < 4 ) state = 0; else if( state < 10 ) state -= 3; else state -= 6;
			if( previousIsMatch )
			{
				lastDecByte = decodeMatchedLiteral( probIdx, decoded[ nowPos - rep0 ] ) & 0xFF;
				previousIsMatch = false;
			}
			else
			{
				lastDecByte = decodeBitTree( probIdx ) & 0xFF;
			}
			decoded[ nowPos++ ] = (byte) lastDecByte;
			continue;
		}

		previousIsMatch = true;

		// A 1 here reuses one of the last four distances, and a 0 reads a new distance.
		if( decodeBit( 192 + state ) == 1 )
		{
			if( decodeBit( 204 + state ) == 0 )
			{
				// Single byte repeated from the last distance.
				if( decodeBit( 240 + ( state << 4 ) + posState ) == 0 )
				{
					state = state < 7 ? 9 : 11;
					lastDecByte = decoded[ nowPos - rep0 ] & 0xFF;
					decoded[ nowPos++ ] = (byte) lastDecByte;
					continue;
				}
			}
			else
			{
				// Picks rep1, rep2 or rep3 and moves it to the front, shifting the others back.
				int distance;
				if( decodeBit( 216 + state ) == 0 )
				{
					distance = rep1;
				}
				else
				{
					if( decodeBit( 228 + state ) == 0 )
					{
						distance = rep2;
					}
					else
					{
						distance = rep3;
						rep3 = rep2;
					}
					rep2 = rep1;
				}
				rep1 = rep0;
				rep0 = distance;
			}
			// Repeated distances read their length from the second length model.
			len = decodeLength( 1332, posState );
			state = state < 7 ? 8 : 11;
		}
		else
		{
			// A new distance pushes the older ones back.
			rep3 = rep2;
			rep2 = rep1;
			rep1 = rep0;

			state = state < 7 ? 7 : 10;
			len = decodeLength( 818, posState );
			// The distance slot uses one of four trees, chosen by the length capped at 3.
			int posSlot = decodeBitTreeBits( 432 + ( ( len < 4 ? len : 3 ) << 6 ), 6 );
			// Slots 4 and up give a base of 2 or 3 shifted left by numBits, plus extra bits. Below
			// slot 14 these are reversed tree bits; from 14 on they are direct bits followed by 4
			// aligned bits.
			if( posSlot >= 4 )
			{
				numBits = (posSlot >> 1) - 1;
				int base = (2 | (posSlot & 1)) << numBits;
				if( posSlot < 14 ) rep0 = base + decodeReverseBits( 688 + base - posSlot - 1, numBits );
				else rep0 = base + ( decodeDirectBits( numBits - 4 ) << 4 ) + decodeReverseBits( 802, 4 );
			}
			else
			{
				// Slots 0 to 3 are the distance value itself.
				rep0 = posSlot;
			}
			// Stored distances are one less than the real one, so a decoded 0 becomes distance 1,
			// the previous byte.
			rep0++;
		}

		// The copy length is at least 2, and the copy stops early when the output is full.
		len += 2;
		do
		{
			lastDecByte = decoded[ nowPos - rep0 ] & 0xFF;
			decoded[ nowPos++ ] = (byte) lastDecByte;
		}
		while( --len > 0 && nowPos < unpackSize );
	}
}

// Decodes LZMA data with a 13-byte header (properties byte, then output size) into decoded.
public static void decompress(byte[] inData)
throws Exception
{
	// The first 13 bytes are the header, and the rest is the compressed stream.
	byte[] header = new byte[13], data = new byte[inData.length - 13];

	System.arraycopy( inData, 0, header, 0, 13 );
	System.arraycopy( inData, 13, data, 0, data.length );

	int[] lzmaProps = new int[5];
	int i;

	for( i = 0 ; i < 5 ; i++ ) lzmaProps[i] = header[i] & 0xFF;

	int outsize = 0;
	// The output size comes from header bytes 5 to 8, little-endian; bytes 1 to 4 and 9 to 12 are
	// not read.
	for( i = 0 ; i < 4 ; i++ ) outsize += (header[i+5] & 0xFF) << (i << 3);

	// The properties byte packs (pb * 5 + lp) * 9 + lc, so 93 gives pb 2, lp 0 and lc 3.
	i = lzmaProps[0];
	int pb = 0, lp = 0, lc = 0;
	while( i >= 9*5 ) { i -= 9*5; pb++; }
	while( i >= 9   ) { i -= 9;   lp++; }
	lc = i;

	int numProbs = 1846 + ( 768 << (lc + lp) );
	// The output and the probabilities are sized here and released after decoding.
	decoded = new byte[ outsize ];
	lzProbs = new short[ numProbs ];

	decompressLzma( numProbs*2, lc, lp, pb, data, outsize );
	lzProbs = null; lzInput = null; data = null; header = null; inData = null;
	System.gc();
}

/**
 * The header is an unsigned short count followed by count big-endian ints, each giving a chunk's
 * end offset after the table. With ends 120 and 300, chunk 1 starts at 120 and is 180 bytes long.
 * The table stays in chunkEnds for getChunkSize.
 */
DataInputStream openChunkStream(String pFile, int pIndex) throws Exception
{
	// The leading slash makes the path absolute, so the String class used for the lookup does not
	// matter.
	DataInputStream dis = new DataInputStream(pFile.getClass().getResourceAsStream(pFile));

	chunkCount = dis.readUnsignedShort();
	chunkEnds = new byte[chunkCount * 4];
	dis.readFully(chunkEnds, 0, chunkCount * 4);

	int skip = 0;
	if (pIndex > 0)
		skip = readIntAt(chunkEnds, (pIndex - 1) * 4); /* Skip to the chunk. */
	// Skips to the start of chunk pIndex; with index 0 nothing is skipped.
	dis.skip(skip);

	return dis;
}

static final int readIntAt(byte[] pData, int pPos)
{
	// Same big-endian read as readInt32.
	return (((pData[ pPos ] & 0xFF) << 24) + ((pData[pPos + 1] & 0xFF) << 16) + ((pData[pPos + 2] & 0xFF) << 8) + (pData[pPos + 3] & 0xFF));
}

/**
 * This is valid only while chunkEnds holds the table of the file opened last.
 */
int getChunkSize(int pIndex)
{
	int skip = 0;
	if(pIndex > 0) skip = readIntAt(chunkEnds, (pIndex - 1) * 4);

	// Chunk 0 has no predecessor, so its size is its own end offset.
	return readIntAt(chunkEnds, pIndex * 4) -  skip;
}

void loadMap() throws Exception
{
	DataInputStream dis = openChunkStream("/map.o",0);

	// The chunks follow each other in the file, so reading them in order needs no further skips.
	for(int i = 0; i < mapData.length; i++)
	{
		int len = getChunkSize(i);
		mapData[i] = new byte[len];
		dis.readFully(mapData[i]);
	}
	dis.close();

	dis = null;
	// The table is dropped once all the chunks are read.
	chunkEnds = null;
	System.gc();
}

// Returns the decompressed map chunk.
byte[] decompressMapChunk(int pNum) throws Exception
{
	// decoded is cleared after use, so the caller holds the only reference to the result.
	decompress( mapData[ pNum ] );
	byte[] m = decoded;
	decoded = null;
	return( m );
}

byte[] decompressBytes(byte[] pData) throws Exception
{
	decompress(pData);
	byte[] m = decoded;
	decoded = null;
	return(m);
}

void loadTiles() throws Exception
{
	DataInputStream dis = openChunkStream("/tile.o",0);
	
	// Three chunks in order go to board.loadTileTerrain, board.loadTileHeights and
	// boardView.loadTiles, each decompressed before it is passed on.
	byte[] compressedTile = new byte[getChunkSize(0)];
	dis.readFully(compressedTile);
	board.loadTileTerrain(decompressBytes(compressedTile));
	compressedTile = null;

	compressedTile = new byte[getChunkSize(1)];
	dis.readFully(compressedTile);
	board.loadTileHeights(decompressBytes(compressedTile));
	compressedTile = null;

	compressedTile = new byte[getChunkSize(2)];
	dis.readFully(compressedTile);
	boardView.loadTiles(decompressBytes(compressedTile));
	compressedTile = null;

	dis.close();

	dis = null;
	chunkEnds = null;
	System.gc();
}
}
