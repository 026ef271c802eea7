import com.nokia.mid.ui.FullCanvas;
import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GameCanvas extends FullCanvas implements Runnable {

	// -----------------------------
	// MENU STATE
	// -----------------------------

	public int nextScreen;
	public int mode = 0;
	Random random = new Random();
	TextRenderer textRenderer;
	HoleView boardView;
	Ball board;
	Menu actors;

	// hole selected
	public int currentLevel = 1;
	public int cursorPos = 0;

	public String playerName2 = "A     ";

	// Player info
	public int[] nameChars = {0, lastCharIndex, lastCharIndex, lastCharIndex, lastCharIndex, lastCharIndex};
	public int nameCursor = 0;

	public int courseHalf = 0;
	public boolean isNewGame = false;

	/**
	 * Par for each of the 18 holes, indexed by hole number minus one.
	 */
	public static final byte[] holePars = {4, 5, 4, 3, 5, 4, 3, 4, 4, 4, 4, 4, 4, 3, 5, 4, 3, 4};

	public boolean busy = false;
	/**
	 * Five rows of four values. Row 4 is the one used when a hole is confirmed outside busy mode.
	 */
	public int[][] clubTable = {{5, 2, 2, 4}, {2, 5, 3, 5}, {3, 4, 5, 2}, {4, 3, 4, 3}, {4, 5, 4, 5}};

	public String defaultName = "A     ";
	public int holeCount = 10;
	public int levelChoice = 1;
	public String displayName = defaultName;
	public int[] activePreset = defaultPreset;

	public byte bestLevel = 1;
	public byte savedHole = 1;

	public int playerCount = 1;
	public int chosenIndex = 0;

	public boolean stateFlag = false;
	public boolean bonusRound = false;

	private Image iconImage = null;

	public int inputDelay = 0;
	public int keyAction = 0;
	public int lastKey = 0;

	public int blinkTick = 0;

	// -----------------------------
	// NAME ENTRY
	// -----------------------------

	static final int lastCharIndex =
		("ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789-+!?/._ ").length() - 1;

	// -----------------------------
	// CREDITS
	// -----------------------------

	int creditPage = 0;

	public String[] strings = null;

	// ==========================================
	// HOLE SELECTION SCREEN
	// ==========================================

	private void drawHoleScreen(Graphics g){
		// A level of -1 is treated as no selection and shown as hole 1.
		if (currentLevel == -1) currentLevel = 1;

		if (busy == true) {
			drawCenteredText(strings[37], true, g);
		}
		else {
			drawCenteredText(strings[48], true, g);
		}

		// The fill and the lines drawn around it give a raised look: light edges at top and left,
		// black edges at bottom and right.
		g.setColor(0x5BAF3F);
		g.fillRect(34, 66, 80, 98);
		g.setColor(0x7EFF00);
		g.drawLine(33, 65, 33 + 80, 65);
		g.drawLine(33, 65, 33, 65 + 98);
		g.setColor(0x000000);
		g.drawLine(33 + 80, 65, 33 + 80, 65 + 98);
		g.drawLine(33, 65 + 98, 33 + 80, 65 + 98);

		// stats of the current hole selected
		int iv;
		// Holes beyond bestLevel are locked outside busy mode. They show a message instead of
		// stats and cannot be confirmed.
		if (currentLevel > bestLevel && busy == false) {
			// The call with a null Graphics is used only for its return value, taken as the text
			// width to centre it in the 80-pixel box.
			iv = textRenderer.drawText(strings[262], 0, 0, 0, null);
			textRenderer.drawText(strings[262], 34 + (80 - iv) / 2, 108, 0, g);
		} else {
			textRenderer.drawText(strings[120], 42, 75, 0, g);
			// Two-digit hole numbers start 5 pixels further left so both widths end near the same
			// edge.
			if (currentLevel < 10) {
				textRenderer.drawText(("" + currentLevel), 102, 75, 0, g);
			} else {
				textRenderer.drawText(("" + currentLevel), 97, 75, 0, g);
			}
			textRenderer.drawText(strings[121], 42, 93, 0, g);
			// currentLevel must stay within 1 to 18 here, because both holePars and the pointTable
			// rows are indexed from currentLevel - 1.
			textRenderer.drawText(("" + holePars[currentLevel - 1]), 102, 93, 0, g);
			// distances from each of the first three points of the hole to the fourth
			int d = TrigUtil.ceilDistance(Ball.pointTable[(currentLevel-1)*4 +0][0], Ball.pointTable[(currentLevel-1)*4 +0][1],
													Ball.pointTable[(currentLevel-1)*4 +3][0], Ball.pointTable[(currentLevel-1)*4 +3][1]);
			textRenderer.drawText(strings[258] + " ", 42, 112,0, g);
			textRenderer.drawText(("" + d / 2), 88, 112,0, g);
			d = TrigUtil.ceilDistance(Ball.pointTable[(currentLevel-1)*4 +1][0], Ball.pointTable[(currentLevel-1)*4 +1][1],
													Ball.pointTable[(currentLevel-1)*4 +3][0], Ball.pointTable[(currentLevel-1)*4 +3][1]);

			textRenderer.drawText(strings[260] + " ", 42, 130, 0, g);
			textRenderer.drawText(("" + d / 2), 88, 130, 0, g);
			d = TrigUtil.ceilDistance(Ball.pointTable[(currentLevel-1)*4 +2][0], Ball.pointTable[(currentLevel-1)*4 +2][1],
													Ball.pointTable[(currentLevel-1)*4 +3][0], Ball.pointTable[(currentLevel-1)*4 +3][1]);
			textRenderer.drawText(strings[259] + " ", 42, 147, 0, g);
			textRenderer.drawText(("" + d / 2), 88, 147, 0, g);
		}

		boardView.showOverlay = true;
		boardView.overviewMode = true;
		boardView.drawMiniMap(g);

		if (busy == false) {
			if (currentLevel > bestLevel) textRenderer.paintTicker(strings[43], g);
			else textRenderer.paintTicker(strings[11], g);

			drawIcon(3, 26, 108, g);
			drawIcon(4, 115, 108, g);
		} else {
			// Each hole has its own ticker text, strings[232] to strings[249] for holes 1 to 18.
			textRenderer.paintTicker(strings[currentLevel - 1 + 232], g);
		}

		if (busy == true) {
			textRenderer.paintSoftKeys("", "OK", g);
		} else textRenderer.paintSoftKeys(strings[107], strings[108], g);

		// Anchor 20 is Graphics.TOP | Graphics.LEFT.
		g.drawImage(iconImage, 3, 26, 20);
		g.setColor(0x7EFF00);
		g.drawLine(22, 66, 22, 165);
		g.drawLine(41, 46, 155, 46);
		g.setColor(0xD4FAE6);
		textRenderer.drawText("Harbour Town", 88, 36, 3, g);
		textRenderer.drawText("Golf Links", 68, 52, 3, g);

		switch (keyAction) {
			case 3:
				if (busy == true) {
					break;
				}
				// The level steps only when this key differs from lastKey, so holding it does not
				// skip through holes. The view reset below runs on every frame regardless.
				if (lastKey != 3) {
					currentLevel--;
					// Wraps from hole 1 back to hole 18.
					if (currentLevel <= 0) currentLevel = 18;
					// Moves the ticker back to x 176, the screen width used for centring, so the
					// new text starts from the right edge.
					textRenderer.tickerX = 176;
					// Locked holes are previewed with the alternate palette.
					if (currentLevel > bestLevel) {
						boardView.useAltPalette = true;
					} else {
						boardView.useAltPalette = false;
					}
					playMusic(0, 1);
				}
				boardView.reset(true);
				break;      

			case 4:
				if (busy == true) {
					break;
				}
				if (lastKey != 4) {
					currentLevel++;
					// Wraps from hole 18 to hole 1.
					if (currentLevel > 18) currentLevel = 1;
					textRenderer.tickerX = 176;
					if (currentLevel > bestLevel) {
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
				// Confirming a locked hole does nothing but clear inputDelay.
				if (currentLevel > bestLevel && busy == false) {
					inputDelay = 0;
					break;
				}

				handlePointer(9, 1);
				playMusic(2, 1);
				inputDelay = 0;
				boardView.overviewMode = false;

				if (busy == false) {
					// The chosen hole is remembered only in mode 1.
					if (mode == 1) savedHole = (byte) currentLevel;
					chosenIndex = 1;
					playerCount = 1;
					bonusRound = true;
					displayName = "ROBIN";
					activePreset = clubTable[4];
					holeCount = 14;
					// holeCount must already be 14 before it is passed on here.
					FrameSprite.setVersion(holeCount);
					nextScreen = 113;
				} else {
					boardView.useAltPalette = false;
					nextScreen = 102;
				}

				break;

			case 6:
				inputDelay = 0;
				if (busy == false) {
					playMusic(1, 1);
					textRenderer.selectMenu(0, textRenderer.menuCursor);
					textRenderer.inputLocked = false;
					boardView.overviewMode = false;
					boardView.useAltPalette = false;
					textRenderer.tickerX = 176;
					nextScreen = 102;
					// Leaving the screen resets the selection, so it reopens on hole 1.
					currentLevel = 1;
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
		for (int iv3 = 0; iv3 < 6; iv3++) {
			if (iv3 != nameCursor) {
				// Subtracting half of the glyph's charRows value centres each character vertically
				// on y 105, inside the box from 100 to 114.
				textRenderer.drawText(("" + "ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789-+!?/._ ".charAt(nameChars[iv3])),
						60 + iv3 * 10,
						105 - TextRenderer.charRows[nameChars[iv3]] / 2,
						0,
						g);
			} else {
				drawIcon(2, 60 + iv3 * 10, 117, g); // cursor arrow below
				drawIcon(1, 60 + iv3 * 10, 92, g);  // cursor arrow above
				// Blinking effect for selected cursor
				if (blinkTick % 8 < 4) { 
					textRenderer.drawText(("" + "ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789-+!?/._ ".charAt(nameChars[iv3])),
						60 + iv3 * 10,
						105 - TextRenderer.charRows[nameChars[iv3]] / 2,
						0,
						g);
				}                      
			}
		}                                  

		blinkTick++;
		if (blinkTick > 8) blinkTick = 0;

		textRenderer.paintTicker(strings[23], g);
		textRenderer.paintSoftKeys(strings[107], strings[108], g);                

		switch (keyAction) {
			case 1:
				// Up and down cycle through all 44 characters and wrap at both ends.
				nameChars[nameCursor]--;
					if (nameChars[nameCursor] < 0) {
						nameChars[nameCursor] = lastCharIndex; // Wrap to last character
					}
				inputDelay = 0;
				break;

			case 2:
				nameChars[nameCursor]++;
				if (nameChars[nameCursor] > lastCharIndex) {
					nameChars[nameCursor] = 0; // Wrap to first character ("A")
				}
				inputDelay = 0;
				break;

			case 3:
				nameCursor--;
				// The cursor is clamped to slots 0 to 5 and does not wrap.
				if (nameCursor < 0) nameCursor = 0;
				inputDelay = 0;
				break;

			case 4:
			case 5:
				nameCursor++;
				if (nameCursor > 5) {
					nameCursor = 5;
				}

				// Stepping onto a slot still holding a space turns it into "A". At slot 5 the
				// cursor stays clamped, but the space is still replaced.
				if (nameChars[nameCursor]== lastCharIndex) {
					nameChars[nameCursor] = 0; // Reset unused characters to "A"
				}
				inputDelay = 0;
				break;

			case 6:
				playMusic(1, 1);
				// Cancelling drops the edited name and restores the last accepted one.
				playerName2 = defaultName;
				textRenderer.inputLocked = false;
				textRenderer.selectMenu(1, textRenderer.groupCursor);
				nextScreen = 102;
				nameCursor = 0;
				cursorPos = 0;
				holeCount = 10;
				levelChoice = 1;
				actors.reset();
				inputDelay = 0;
				break;

			case 7:
				playerName2 = "";
				
				for (int i = 0; i < 6; i++) {
					playerName2 = playerName2 + "ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789-+!?/._ ".charAt(nameChars[i]);
				}

				// A name of six spaces is refused and the screen stays open. Any other name is
				// kept with its trailing spaces, always six characters.
				if (playerName2.trim().length() == 0) {
					break;
				}

				handlePointer(9, 1);
				playMusic(2, 1);
				// The accepted name becomes the default restored by a later cancel.
				defaultName = playerName2;
				cursorPos = 1;
				textRenderer.tickerX = 176;
				nameCursor = 0;
				inputDelay = 0;
				nextScreen = 108;
				break;
			}
		}               

	// ==========================================
	// CREDITS SCREEN
	// ==========================================

	private void drawCredits(Graphics g)
	{

		// Keys are handled before drawing, so a page change shows on the same frame. Pages cycle 0
		// to 5.
		switch (keyAction) {
					case 5:
					case 7:
						creditPage++;
						if (creditPage > 5) creditPage = 0;
						inputDelay = 0;
						break;

					case 6:
						playMusic(1, 1);
						textRenderer.inputLocked = false;
						textRenderer.selectMenu(0, textRenderer.menuCursor);
						nextScreen = 102;
						inputDelay = 0;
						break;
				}

		if (creditPage == 0) {
			drawCenteredText(strings[71], false, g);
			
			// Centring on a 176-pixel width: text 60 pixels wide starts at x 58.
			textRenderer.drawText(strings[72], (176 - textWidth(strings[72], 1)) / 2, 55, 1, g);
			textRenderer.drawText(strings[73], (176 - textWidth(strings[73], 1)) / 2, 70, 1, g);
			textRenderer.drawText(strings[74], (176 - textWidth(strings[74], 1)) / 2, 85, 1, g);
			textRenderer.drawText(strings[75] + " " + "1.8.2", (176 - textWidth(strings[75] + " " + "1.8.2", 1)) / 2, 100, 1, g);
			textRenderer.drawText(strings[76], (176 - textWidth(strings[76], 1)) / 2, 115, 1, g);

			textRenderer.paintSoftKeys(strings[105], strings[108], g);
		} else if (creditPage == 1) {
			drawCenteredText(strings[77], false, g);
			textRenderer.drawText(strings[78], (176 - textWidth(strings[78], 1)) / 2, 40, 3, g);
			textRenderer.drawText("Alan Brook", (176 - textWidth("Alan Brook", 1)) / 2, 55, 1, g);
			textRenderer.drawText(strings[79], (176 - textWidth(strings[79], 1)) / 2, 75, 3, g);
			textRenderer.drawText("Dana Frost", (176 - textWidth("Dana Frost", 1)) / 2, 90, 1, g);
			textRenderer.drawText(strings[80], (176 - textWidth(strings[80], 1)) / 2, 120, 3, g);
			textRenderer.drawText("Owen Pike", (176 - textWidth("Owen Pike", 1)) / 2, 135, 1, g);
			textRenderer.drawText(strings[81], (176 - textWidth(strings[81], 1)) / 2, 155, 3, g);
			textRenderer.drawText("Nora Vale", (176 - textWidth("Nora Vale", 1)) / 2, 170, 1, g);
			textRenderer.paintSoftKeys(strings[105], strings[108], g);
		} else if (creditPage == 2) {
			drawCenteredText(strings[77], false, g);
			textRenderer.drawText(strings[82], (176 - textWidth(strings[82], 1)) / 2, 35, 3, g);
			textRenderer.drawText("Leo Marsh", (176 - textWidth("Leo Marsh", 1)) / 2, 50, 1, g);
			textRenderer.drawText(strings[83], (176 - textWidth(strings[83], 1)) / 2, 70, 3, g);
			textRenderer.drawText("Ivy Stone", (176 - textWidth("Ivy Stone", 1)) / 2, 85, 1, g);
			textRenderer.drawText("Carl Reed", (176 - textWidth("Carl Reed", 1)) / 2, 97, 1, g);
			textRenderer.drawText("Tina Moss", (176 - textWidth("Tina Moss", 1)) / 2, 109, 1, g);
			textRenderer.drawText("Hank Lane", (176 - textWidth("Hank Lane", 1)) / 2, 121, 1, g);
			textRenderer.drawText("Rita Cole", (176 - textWidth("Rita Cole", 1)) / 2, 133, 1, g);
			textRenderer.drawText(strings[84], (176 - textWidth(strings[84], 1)) / 2, 153, 3, g);
			textRenderer.drawText("Paul Hart", (176 - textWidth("Paul Hart", 1)) / 2, 168, 1, g);
			textRenderer.paintSoftKeys(strings[105], strings[108], g);
		} else if (creditPage == 3) {
			drawCenteredText(strings[77], false, g);
			textRenderer.drawText(strings[85], (176 - textWidth(strings[85], 1)) / 2, 55, 3, g);
			textRenderer.drawText("Emma Wood", (176 - textWidth("Emma Wood", 1)) / 2, 70, 1, g);
			textRenderer.drawText("Sam Ford", (176 - textWidth("Sam Ford", 1)) / 2, 84, 1, g);
			textRenderer.drawText("Kate Bell", (176 - textWidth("Kate Bell", 1)) / 2, 98, 1, g);
			textRenderer.drawText("Tom Gray", (176 - textWidth("Tom Gray", 1)) / 2, 112, 1, g);
			textRenderer.drawText("Lucy Hill", (176 - textWidth("Lucy Hill", 1)) / 2, 126, 1, g);
			textRenderer.drawText("Mark Dale", (176 - textWidth("Mark Dale", 1)) / 2, 140, 1, g);
			textRenderer.paintSoftKeys(strings[105], strings[108], g);
		} else if (creditPage == 4) {
			drawCenteredText(strings[77], false, g);
			textRenderer.drawText(strings[86], (176 - textWidth(strings[86], 1)) / 2, 40, 3, g);
			textRenderer.drawText("Anna West", (176 - textWidth("Anna West", 1)) / 2, 55, 1, g);
			textRenderer.drawText(strings[87], (176 - textWidth(strings[87], 1)) / 2, 75, 3, g);
			textRenderer.drawText("Joel Park", (176 - textWidth("Joel Park", 1)) / 2, 90, 1, g);
			textRenderer.drawText("Iris Cook", (176 - textWidth("Iris Cook", 1)) / 2, 102, 1, g);
			textRenderer.drawText(strings[88], (176 - textWidth(strings[88], 1)) / 2, 122, 3, g);
			textRenderer.drawText("Neil Shaw", (176 - textWidth("Neil Shaw", 1)) / 2, 137, 1, g);
			textRenderer.drawText("Ruth Pope", (176 - textWidth("Ruth Pope", 1)) / 2, 149, 1, g);
			textRenderer.drawText("Glen Ward", (176 - textWidth("Glen Ward", 1)) / 2, 161, 1, g);
			textRenderer.drawText("Amy Lowe", (176 - textWidth("Amy Lowe", 1)) / 2, 173, 1, g);
			textRenderer.paintSoftKeys(strings[105], strings[108], g);
		} else if (creditPage == 5) {
			drawCenteredText(strings[77], false, g);
			textRenderer.drawText(strings[88], (176 - textWidth(strings[88], 1)) / 2, 40, 3, g);
			textRenderer.drawText("Dean Fox", (176 - textWidth("Dean Fox", 1)) / 2, 55, 1, g);
			textRenderer.drawText("Beth Rowe", (176 - textWidth("Beth Rowe", 1)) / 2, 67, 1, g);
			textRenderer.drawText("Kurt Hale", (176 - textWidth("Kurt Hale", 1)) / 2, 79, 1, g);
			textRenderer.drawText("Lisa Penn", (176 - textWidth("Lisa Penn", 1)) / 2, 91, 1, g);
			textRenderer.drawText("Max Duke", (176 - textWidth("Max Duke", 1)) / 2, 103, 1, g);
			textRenderer.drawText("Zoe Clark", (176 - textWidth("Zoe Clark", 1)) / 2, 115, 1, g);
			textRenderer.drawText("Ray Quinn", (176 - textWidth("Ray Quinn", 1)) / 2, 130, 1, g);
			textRenderer.drawText("Jill Snow", (176 - textWidth("Jill Snow", 1)) / 2, 142, 1, g);
			textRenderer.drawText("Adam Kerr", (176 - textWidth("Adam Kerr", 1)) / 2, 154, 1, g);
			textRenderer.drawText("Cleo Webb", (176 - textWidth("Cleo Webb", 1)) / 2, 166, 1, g);
			textRenderer.paintSoftKeys(strings[105], strings[108], g);
		}
	}

	private void drawBlank(Graphics g){
	}
}
