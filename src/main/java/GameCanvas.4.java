import com.nokia.mid.ui.FullCanvas;
import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GameCanvas extends FullCanvas implements Runnable {

    public int screen;
    public int mode = 0;
    Random random = new Random();
    MenuScreen menu;
    Ball ball;
    public boolean gameOver = false;
    public boolean drawGame = false;
    public int whichHole = 1;
    public String oppName = "A     ";
    public int opponentIndex;
    public String oppString = "";
    // letter indices of the name being entered
    public int[] nameLetters = {0, DEFAULT_LETTER, DEFAULT_LETTER, DEFAULT_LETTER, DEFAULT_LETTER, DEFAULT_LETTER};
    /**
     * Also used as the cursor position in ranking name entry.
     */
    public int animFrameNum = 0;
    public int courseHalf = 0;
    public boolean toggled = false;
    public int startGame = 0;
    public int menuChoice = 0;
    // saved names
    String[] nameSaved = new String[10];
    // saved scores
    int[] scoreSaved = new int[10];
    int[] typeSaved = new int[10];
    boolean promptOpen = false;
    int[] rankSaved = new int[10];
    /**
     * -1 means no table row is awaiting a name.
     */
    int insertIndex = -1;
    public int[] activeTable = defaultTable;
    public int numPlayers = 1;
    public int[] playerOrder = new int[2];
    public int menuChangeWent = 0;
    public int highlight = 1;
    public int altHighlight = 1;
    public boolean moveMainHighlight = true;
    public boolean changeOpp = false;
    private Image imgCK = null;
    private Image logoImage = null;
    public int idleTicks = 0;
    public int lastKey = 0;
    int tickerLine = 0;
    int tickerOffset = 0;
    public String[] strings = null;

    private void drawBackground(Graphics g) {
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
        // Restores the full-screen clip before the remaining drawing.
        g.setClip(0, 0, 176, 208);
        // shaded trapezoid behind the logo
        for (int i = 0; i < 70; i++) {
            // Colour runs from (28, 55, 38) on the top row towards (50, 117, 77) at the bottom.
            g.setColor(50 + ( -22 * ( 70 - i ) / 70 ), 117 + ( -62 * ( 70 - i ) / 70 ), 77 + ( -39 * ( 70 - i ) / 70 )  );
            // Each row widens the span, from x 63..128 at y 50 to about x 31..161 at y 119.
            g.drawLine(63 - 33 * i / 70, 50 + i, 128 + 34 * i / 70, 50 + i);
        }

        menu.drawText("Harbour Town", 45, 12, 3, g);
        menu.drawText("Golf Links", 111, 28, 3, g);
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

        g.drawImage(logoImage, 5, 5, 20);
        
        g.drawImage(imgCK, 48, 52, 20);    
        g.setColor(0xd4fae6);

        // scrolling text lines, clipped to the box between y 139 and 188
        int i = 0;
        for (int i1 = 0; i1 < 6; i1++) {
            if (tickerLine == 0) {
                // While tickerLine is 0, the text stays put until tickerOffset passes 20 and then
                // rises half a pixel per tick. For example, an offset of 30 lifts every row by 5.
                i = 143 + i1 * 9 - (tickerOffset <= 20 ? 0 : (tickerOffset - 20) / 2);
            } else if (tickerLine + i1 < 22) {
                i = 143 + i1 * 9 - tickerOffset / 2;
            }
            int i3;
            int j3=0;
            // Clips each text row to the box from y 139 to y 188. A row at y 136 is cut to start
            // at 139 with height 3, and a row at y 185 keeps height 188 - 185 = 3.
            if (i < 139) {
                i3 = 139;
                j3 = 6 - (139 - i);
            } else if (i + 6 > 188) {
                i3 = i;
                j3 = 188 - i;
            } else {
                i3 = i;
                j3 = 6;
            }
            if (i < 139) {
                i3 = 139;
                j3 = 6 - (139 - i);
            } else if (i + 6 > 188) {
                i3 = i;
                j3 = 188 - i;
            } else {
                i3 = i;
                j3 = 6;
            }
            if (tickerLine + i1 < 22) {
                // Ticker text comes from strings 210 to 231. Rows past line 21 are skipped, so
                // tickerLine 22 shows an empty box before wrapping back to 0.
                menu.drawTextClipped(strings[tickerLine + i1 + 210], 14, i, i3, j3, 3, g);
            }
        }

        tickerOffset++;
        // The first line holds for 20 ticks and then scrolls 9 pixels over 18 ticks, 38 in all.
        // Later lines scroll 9 pixels in 18 ticks. Nine pixels is the row spacing, so moving to
        // the next line and zeroing the offset keeps the text seamless.
        if (tickerLine == 0 && tickerOffset > 38 || tickerLine != 0 && tickerOffset > 18) {
            if (tickerLine < 22) {
                tickerLine++;
            } else {
                tickerLine = 0;
            }
            tickerOffset = 0;
        }
        menu.paintSoftKeys("", strings[104], g);
        // 1 = up
        // 2 = down
        // 3 = left
        // 4 = right
        // 5 = fire
        // 6 = left soft
        // 7 = right soft
        switch (lastKey) {
        // Fire or right soft starts play at hole 1 and rewinds the ticker, so it begins from the
        // first line next time.
        case 5:
        case 7:
            startGame = 1;
            whichHole = 1;
            screen = 113;
            tickerLine = 0;
            tickerOffset = 0;
            idleTicks = 0;
            break;
        default:
            break;
        }
    }

    private void drawRankingScreen(int i, Graphics g) {
        int j1 = 0;
        // Screen 11 is the local table with name entry, and any other value draws the world table.
        if (i == 11) {
            drawCenteredText(strings[5], false, g);
            g.setColor(0x11291b);
            g.fillRect(6, 28, 18, 13);
            g.fillRect(25, 28, 56, 13);
            g.fillRect(82, 28, 32, 13);
            g.fillRect(115, 28, 55, 13);
            for (int k = 0; k < 10; k++) {
                if (promptOpen && k == insertIndex) {
                    g.setColor(0x33bbcb);
                } else {
                    g.setColor(0x5baf3f);
                }
                // Rows are 14 pixels apart starting at y 43, so the ten rows end at y 182.
                g.fillRect(6, 28 + 15 + k * 14, 18, 13);
                g.fillRect(25, 28 + 15 + k * 14, 56, 13);
                g.setColor(0x51cd6a);
                g.fillRect(82, 28 + 15 + k * 14, 32, 13);
                g.fillRect(115, 28 + 15 + k * 14, 55, 13);
            }

            menu.drawText(strings[50], 28, 31, 3, g);
            menu.drawText(strings[111], 85, 31, 3, g);
            int l2 = textWidth(strings[263], 3);
            menu.drawText(strings[263], (6 + 139) - l2 / 2, 31, 3, g);
            j1 = 1;
            for (int k = 0; k < 10; k++) {
                if (promptOpen && k == insertIndex) {
                    g.setColor(0xe7b43f);
                    // animFrameNum serves as the cursor slot, from 0 to 5, within the six-letter
                    // name.
                    g.fillRect(22 + 6 + animFrameNum * 6, 28 + 16 + insertIndex * 14, 6, 10);
                    for (int i1 = 0; i1 < 6; i1++) {
                        // nameLetters entries index this 44-character alphabet, so each must stay
                        // within 0..43.
                        menu.drawText((new StringBuffer()).append("").append("ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789-+!?/._ ".charAt(nameLetters[i1])).toString(), 22 + 6 + i1 * 6 + 2, 28 + 16 + k * 14 + 2, 2, g);
                    }

                } else {
                    menu.drawText(nameSaved[k], 25 + 6, 28 + 16 + k * 14 + 2, 2, g);
                }
                menu.drawText((new StringBuffer()).append("").append(j1).toString(), 6 + 4, 28 + 16 + k * 14 + 2, 2, g);
                // The rank number only rises when the next score is higher, so equal scores share
                // a rank and the next distinct score takes the next number. For example, scores
                // 70, 70, 72 show ranks 1, 1, 2. The number is drawn before this step.
                if (k != 9 && scoreSaved[k] < scoreSaved[k + 1]) {
                    j1++;
                }
                menu.drawText((new StringBuffer()).append("").append(typeSaved[k]).toString(), 6 + 90, 28 + 16 + k * 14 + 2, 2, g);
                menu.drawText((new StringBuffer()).append("").append(scoreSaved[k]).toString(), 6 + 133, 28 + 16 + k * 14 + 2, 2, g);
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

            menu.drawText(strings[50], 6 + 44, 28 + 3, 3, g);
            menu.drawText("TYPE", 6 + 95, 28 + 3, 3, g);
            menu.drawText("SCORE", 6 + 126, 28 + 3, 3, g);
            for (int k = 0; k < 10; k++) {
                menu.drawText((new StringBuffer()).append("").append(rankSaved[k]).toString(), 10, 44 + k * 14 + 2, 2, g);
                menu.drawText(nameSaved[k], 6 + 44, 28 + 16 + k * 14 + 2, 2, g);
                menu.drawText((new StringBuffer()).append("").append(typeSaved[k]).toString(), 6 + 95, 28 + 16 + k * 14 + 2, 2, g);
                menu.drawText((new StringBuffer()).append("").append(scoreSaved[k]).toString(), 6 + 126, 28 + 16 + k * 14 + 2, 2, g);
            }

        }
        if (i == 11) {
            if (promptOpen) {
                menu.paintSoftKeys("", strings[108], g);
            } else {
                menu.paintSoftKeys("", "OK", g);
            }
        } else {
            menu.paintSoftKeys(strings[107], "REFRESH", g);
        }
        boolean flag = false;
        // 1 = up
        // 2 = down
        // 3 = left
        // 4 = right
        // 5 = fire
        // 6 = left soft
        // 7 = right soft
        switch (lastKey) {
        case 1:
        case 2:
            // Arrows only edit the name while the prompt is open on the local table. Otherwise the
            // method returns before the leave handling runs.
            if (!promptOpen || i == 12) {
                return;
            }
            if (lastKey == 1) {
                nameLetters[animFrameNum]--;
            }
            if (lastKey == 2) {
                nameLetters[animFrameNum]++;
            }
            // Letters wrap around the alphabet in both directions, from 43 back to 0 and from -1
            // to 43.
            if (nameLetters[animFrameNum] > 43) {
                nameLetters[animFrameNum] = 0;
            }
            if (nameLetters[animFrameNum] < 0) {
                nameLetters[animFrameNum] = 43;
            }
            idleTicks = 0;
            break;

        case 3:
        case 4:
            if (!promptOpen || i == 12) {
                return;
            }
            idleTicks = 0;
            if (lastKey == 3) {
                animFrameNum--;
            }
            if (lastKey == 4) {
                animFrameNum++;
            }
            // The cursor wraps around the six name slots.
            if (animFrameNum > 5) {
                animFrameNum = 0;
            }
            if (animFrameNum < 0) {
                animFrameNum = 5;
            }
            break;
        case 5:
        case 7:
            postInputEvent(9, 1);
            playMusic(2, 1);
            if (i == 11) {
                flag = true;
            } else {
                refreshRanking();
            }
            idleTicks = 0;
            break;
        case 6:
            if (i == 12) {
                playMusic(1, 1);
                flag = true;
            }
            idleTicks = 0;
            break;
        }
        // Leaving returns to screen 102. If a name was being entered, it is built from the six
        // chosen letters and stored in the highlighted row.
        if (flag) {
            menu.active = false;
            menu.setState(0, menu.state);
            screen = 102;
            if (promptOpen) {
                oppName = "";
                for (int k = 0; k < 6; k++) {
                    oppName = (new StringBuffer()).append(oppName).append("ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789-+!?/._ ".charAt(nameLetters[k])).toString();
                }

                // insertIndex must be a row from 0 to 9 whenever promptOpen is set.
                nameSaved[insertIndex] = oppName;
                // -1 marks that no row is being entered, so no row is highlighted.
                insertIndex = -1;
                promptOpen = false;
            }
        }
    }

    private void refreshRanking() {}

    private void drawModeMenu(Graphics g) {

        int length = 3;
        int yStart = -48;
        drawCenteredText(strings[48], true, g);
        int xStart = 55;

        // highlight is 1-based, and the flag is true for every item except the highlighted one.
        menu.drawMenuItem(874, xStart+0 + 5, ((highlight - 1 != 0) ? true : false), g);
        menu.drawMenuItem(875, xStart+14 + 5, ((highlight - 1 != 1) ? true : false), g);
        menu.drawMenuItem(876, xStart+28 + 5, ((highlight - 1 != 2) ? true : false), g);

        menu.paintTicker(strings[27], g);
        menu.paintSoftKeys(strings[107], strings[108], g);

        // 1 = up
        // 2 = down
        // 3 = left
        // 4 = right
        // 5 = fire
        // 6 = left soft
        // 7 = right soft
        switch (lastKey) {
        default:
            break;

        case 1: // up
            playMusic(0, 1);
            idleTicks = 0;
            if (moveMainHighlight) {
                highlight--;
                if (highlight < 1) {
                    // Selection wraps between 1 and length in both directions.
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
            idleTicks = 0;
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
            idleTicks = 0;
            break;
        case 5: // fire
        case 7: // right soft
            postInputEvent(9, 1);
            playMusic(2, 1);
            // The chosen item maps to 0..2. Only 1 starts at hole 10, and the others start at hole
            // 1.
            courseHalf = highlight - 1;
            idleTicks = 0;
            highlight = 1;
            altHighlight = 1;
            if (courseHalf == 1) {
                whichHole = 10;
            } else {
                whichHole = 1;
            }
            numPlayers = 2;
            playerOrder[0] = 0;
            playerOrder[1] = 1;
            // The next screen opens with its second item highlighted.
            highlight = 2;
            screen = 110;

            break;
        case 6: // left soft
            playMusic(1, 1);
            idleTicks = 0;
            screen = 108;

            break;
        }
    }

    private void drawCourseMenu(Graphics g) {

        int length = 3;
        int yStart = 55;
        int xStart = -48;

        drawCenteredText(strings[47], true, g);

        menu.drawMenuItem(877, yStart+0 + 5, ((highlight - 1 != 0) ? true : false), g);
        menu.drawMenuItem(878, yStart+14 + 5, ((highlight - 1 != 1) ? true : false), g);
        menu.drawMenuItem(879, yStart+28 + 5, ((highlight - 1 != 2) ? true : false), g);

        if (mode == 3) {
            menu.paintTicker(strings[24], g);
        } else {
            menu.paintTicker(strings[28], g);
        }
        menu.paintSoftKeys(strings[107], strings[108], g);

        // 1 = up
        // 2 = down
        // 3 = left
        // 4 = right
        // 5 = fire
        // 6 = left soft
        // 7 = right soft
        switch (lastKey) {
        default:
            break;

        case 1: // up
            playMusic(0, 1);
            idleTicks = 0;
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
            idleTicks = 0;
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
            idleTicks = 0;
            break;
        case 5: // fire
        case 7: // right soft
            postInputEvent(9, 1);
            playMusic(2, 1);
            menuChangeWent = highlight - 1;
            // At stage 3 the level choice is stored without resetting players or picking an
            // opponent.
            if (menu.stage == 3)
            {
                if (gameOver) {
                    menuChoice = 4;
                    screen = 114;
                } else {
                    screen = 118;
                }
                idleTicks = 0;
            } else {
                idleTicks = 0;
                highlight = 1;
                altHighlight = 1;
                if (courseHalf == 1) {
                    whichHole = 10;
                } else {
                    whichHole = 1;
                }
                numPlayers = 2;
                // pick a random opponent from the band of ten for the chosen level
                if (changeOpp) {
                    // Picks a random slot within a band of ten opponents chosen by level. The top
                    // item (menuChangeWent 0) draws from 20..29, the middle from 10..19 and the
                    // bottom from 0..9. For example, a random value of 37 with menuChangeWent 1
                    // gives 7 + 10 = 17.
                    opponentIndex = Math.abs(random.nextInt()) % 10 + (2 - menuChangeWent) * 10;
                    oppString = vijayPlayer[opponentIndex];
                    if (oppString == "VIJAY") {
                        oppString = "JUAN";
                    }
                }
                playerOrder[0] = 0;
                playerOrder[1] = 1;
                if (gameOver == true) {
                    menuChoice = 4;
                    screen = 114;
                } else {
                    screen = 113;
                }
            }
            break;
        case 6: // left soft
            playMusic(1, 1);
            idleTicks = 0;
            // Back goes to screen 108 in mode 3. Otherwise it returns to screen 119 with that
            // menu's highlight restored to the chosen course half.
            if (mode == 3) {
                screen = 108;
            } else {
                screen = 119;
                highlight = courseHalf + 1;
            }
            break;
        }
    }

    
}
