import com.nokia.mid.ui.DirectUtils;
import com.nokia.mid.ui.FullCanvas;
import java.util.Random;

import javax.microedition.lcdui.Graphics;

/**
 * Screen geometry is fixed at 176 by 208 pixels: centring uses 176 and every clip is reset to 0,
 * 0, 176, 208.
 */
public class GameCanvas extends FullCanvas implements Runnable {

  public int nextScreen;
  public int lastPick;
  public boolean ballStopped = false;
  public boolean playing = false;

  public int mode = 0;

  public int selectedIndex;
  Random random = new Random();


  MenuScreen textRenderer;
  HoleView boardView;
  Ball board;
  SkyBackground background;
  Menu actors;
  Ball2 cursor;
  PowerGauge ballLayer;


  public boolean gameOver = false;
  public boolean busy2;
  public boolean tied = false;
  public boolean dirty = false;
  public int currentLevel = 1;
  public int cursorPos = 0;
  public String playerName = "";
  public int animFrame = 0;
  public int courseHalf = 0;
  public boolean isNewGame = false;
  public boolean hintShown = false;
  /**
   * Par for holes 1 to 18, indexed by hole - 1. Mode 1 compares the score on the last hole of the
   * chosen range against it.
   */
  public static final byte[] holePars = {
    4,5,4,3,5,4,3,4,4,
    4,4,4,4,3,5,4,3,4};
  // Score card: 18 holes per player.
  public byte[] cardData = new byte[72];
  public int menuChoice = 0;
  /**
   * Five four-value presets. Row 4 is the one paired with the "VIJAY" name in loadPlayerPreset.
   */
  public int[][] clubTable = {{5,2,2,4},{2,5,3,5},{3,4,5,2},{4,3,4,3},{4,5,4,5}};
  public int[] deckOrder = new int[30];
  public int currentRow;
  public String defaultName = "A     ";
  public int[] defaultHeights = {4,2,5,3};
  public int savedLevel = 0;
  public int holeCount = 10;
  public int currentPlayer = 0;
  public String displayName = defaultName;
  public int[] activePreset = defaultHeights;
  public int shotCount = 0;
  public int playerCount = 1;
  public int[] playerShots = new int[2];
  public int[][] moveHistory = new int[2][2];
  public int[] counts = new int[2];
  public int[] groupIdx = new int[2];
  public boolean[] flagged = new boolean[2];
  public boolean[] doneFlags = new boolean[2];
  public int chosenIndex = 0;
  public int animPhase = 1;
  public static boolean soundEnabled = false;
  public boolean confirmDialog = false;
  public boolean extraThree = false;
  public boolean bonusRound = false;
  public int inputDelay = 0;
  public int keyAction = 0;
  public int lastKey = -1;

  public int blinkTick = 0;
  public boolean finished2 = false;
  public int sliderValue = 0;
  private boolean firstMove = true;
  private static final int[] colorTableA = {
    0, -2164998, -7024932, -9718069, -10639163, -12021318, -13334356, -13926493,
    -14520170, -14520172, -13994095, -14124911, -13073252, -10640968, -9719363, -14133156, 0
    };
  private static final int[] barColors = {
    0, -1968391, -6106661, -10378820, -11429967, -11891035, -12352358, -12221291,
    -11563109, -8537922, -12490392, 0
    };
  public String[] strings = null;




  /**
   * Rebuilds every layer for a fresh hole and clears per-hole input and animation state.
   */
  private void resetRound(Graphics g) {
    busy2 = false;
    lastPick = 201;
    board.clear();
    cursor.clear();
    // cursor.init() must run before the loop below, which seeds each player's last position from
    // the cursor.
    cursor.init();
    background.rebuild(true);
    ballLayer.reset();
    ballLayer.lastShot = 0;
    actors.reset();
    boardView.reset(true);
    board.init();
    animFrame = 0;
    // Per-player distances and counts are only tracked with more than one player.
    if (playerCount > 1) {
      for (int i = 0; i < playerCount; ++i) {
        flagged[i] = false;
        moveHistory[i][0] = cursor.posX;
        moveHistory[i][1] = cursor.posY;
        counts[i] = 0;
      }
    }
    inputDelay = 0;
    lastPick = 201;
    selectedIndex = -1;
    lastKey = 103;
    sliderValue = 0;
    blinkTick = 0;
    finished2 = false;
    nextScreen = 112;
    firstMove = true;
  }




  private void drawMenu(Graphics g) {
    drawTitle(strings[1], g);
    g.setColor(0xFFFFFF);

    if (menuChoice == 0) {
      // Each line is centred on the 176-pixel screen: x = (176 - textWidth) / 2.
      textRenderer.drawText(strings[132], (176 - textWidth(strings[132], 0)) / 2, 70, 0, g);
      textRenderer.drawText(strings[133], (176 - textWidth(strings[133], 0)) / 2, 90, 0, g);
      textRenderer.paintSoftKeys(strings[103], strings[102], g);

    } else if (menuChoice == 1) {
      textRenderer.drawText(strings[32], (176 - textWidth(strings[32], 0)) / 2, 70, 0, g);
      textRenderer.drawText(strings[131], (176 - textWidth(strings[131], 0)) / 2, 90, 0, g);
      textRenderer.paintSoftKeys(strings[103], strings[102], g);

    } else if (menuChoice == 2) {
      textRenderer.drawText(strings[128], (176 - textWidth(strings[128], 0)) / 2, 80, 0, g);
      textRenderer.drawText(strings[118], (176 - textWidth(strings[118], 0)) / 2, 96, 0, g);
      textRenderer.paintSoftKeys(strings[103], strings[102], g);

    } else if (menuChoice == 3) {
      textRenderer.drawText(strings[41], (176 - textWidth(strings[41], 0)) / 2, 72, 0, g);
      textRenderer.drawText(strings[42] + currentLevel + ".", (176 - textWidth(strings[42] + currentLevel + ".", 0)) / 2, 84, 0, g);
      textRenderer.paintSoftKeys("", "OK", g);

    } else if (menuChoice == 4) {
      textRenderer.drawText(strings[129], (176 - textWidth(strings[129], 0)) / 2, 72, 0, g);
      textRenderer.drawText(strings[130], (176 - textWidth(strings[130], 0)) / 2, 88, 0, g);
      textRenderer.drawText(strings[131], (176 - textWidth(strings[131], 0)) / 2, 104, 0, g);
      textRenderer.paintSoftKeys(strings[103], strings[102], g);
    }

    // Key actions 5 and 7 take the same branch; 6 takes the other.
    switch (keyAction) {
    default:
      break;
    case 5:
    case 7:
      inputDelay = 0;
      if (menuChoice == 0) {
        // Nothing is saved in mode 1 or when dirty is set. Modes 3, 5 and 6 save with gameOver
        // true.
        if (mode != 1 && !dirty) {
          if (textRenderer.pressed && (mode == 3 || mode == 6 || mode == 5)) {
            gameOver = true;
          } else {
            gameOver = false;
          }
          saveState(gameOver);
        }
        GolfMIDlet.exit();
      }
      if (menuChoice == 1) {
        if (mode != 1 && !dirty) {
          if (mode == 3 || mode == 6 || mode == 5) {
            gameOver = true;
          } else {
            gameOver = false;
          }
          saveState(gameOver);
        }
        textRenderer.selectMenu(0, textRenderer.menuCursor);
        textRenderer.pressed = false;
        nextScreen = 102;
        bonusRound = false;
        chosenIndex = 0;
        displayName = "A     ";
        activePreset = defaultHeights;
        holeCount = 0;
        GolferSprites.load(holeCount);
      }
      if (menuChoice == 2) {
        nextScreen = 115;
        soundEnabled = true;
        handlePointer(9, 1);
        playMusic(6, 1);
      }
      if (menuChoice == 3) {
        nextScreen = 113;
      }
      if (menuChoice == 4) {
        if (textRenderer.selectedAction == 3) {
          nextScreen = 118;
          break;
        }
        nextScreen = 113;
      }
      break;
    case 6:
      inputDelay = 0;
      playMusic(1, 1);
      if (menuChoice == 0) {
        nextScreen = 102;
      }
      if (menuChoice == 1) {
        playMusic(1, 1);
        nextScreen = 102;
      }
      if (menuChoice == 2) {
        nextScreen = 115;
        soundEnabled = false;
      }
      if (menuChoice == 4) {
        animPhase = chosenIndex + 1;
        nextScreen = 110;
        break;
      }
      break;
    }
  }
  private void pauseAndCollect() {
    int delay = 50;
    System.gc();
    int sleepMs = 30;
    // Gives the collector a short pause. An interrupted sleep is ignored.
    try {
      Thread.sleep(sleepMs);
      Thread.yield();
    } catch (Exception ex) {
    }
  }

  /**
   * Measures text in the menu font after upper-casing, so lower-case letters use the A to Z
   * widths. With a nonzero flag each glyph is 2 narrower and then gains 1, so it is 1 narrower
   * net. A space is 5 either way (4 + 1 or 5). Text is expected to hold only spaces, letters,
   * digits and the symbols listed here.
   */
  public int textWidth(String text, int flag) {
    int width = 0;
    String upper = text.toUpperCase();
    int pad = flag != 0 ? 2 : 0;
    for (int idx = 0; idx < upper.length(); ++idx) {
      switch (upper.charAt(idx)) {
      case 0x20:
        width += flag == 0 ? 5 : 4;
        break;
      case 0x2c:
        width += MenuScreen.glyphWidths[42] - pad;
        break;
      case 0x2e:
        width += MenuScreen.glyphWidths[41] - pad;
        break;
      case 0x2f:
        width += MenuScreen.glyphWidths[45] - pad;
        break;
      case 0x3d:
        width += MenuScreen.glyphWidths[37] - pad;
        break;
      case 0x3f:
        width += MenuScreen.glyphWidths[39] - pad;
        break;
      case 0x5b:
        width += MenuScreen.glyphWidths[49] - pad;
        break;
      case 0x5d:
        width += MenuScreen.glyphWidths[51] - pad;
        break;
      case 0x5f:
        width += MenuScreen.glyphWidths[40] - pad;
        break;
      case 0x21:
        width += MenuScreen.glyphWidths[40] - pad;
        break;
      case 0x23:
        width += MenuScreen.glyphWidths[52] - pad;
        break;
      case 0x25:
        width += MenuScreen.glyphWidths[43] - pad;
        break;
      case 0x27:
        width += MenuScreen.glyphWidths[46] - pad;
        break;
      case 0x28:
        width += MenuScreen.glyphWidths[54] - pad;
        break;
      case 0x29:
        width += MenuScreen.glyphWidths[56] - pad;
        break;
      case 0x2a:
        width += MenuScreen.glyphWidths[57] - pad;
        break;
      case 0x2b:
        width += MenuScreen.glyphWidths[38] - pad;
        break;
      case 0x2d:
        width += MenuScreen.glyphWidths[36] - pad;
        break;
      case 0x40:
        width += MenuScreen.glyphWidths[44] - pad;
        break;
      case 0x5e:
        width += MenuScreen.glyphWidths[48] - pad;
        break;
      case 0x60:
        width += MenuScreen.glyphWidths[50] - pad;
        break;
      case 0x7c:
        width += MenuScreen.glyphWidths[55] - pad;
        break;
      case 0x7e:
        width += MenuScreen.glyphWidths[47] - pad;
        break;
      default:
        if (upper.charAt(idx) >= 0x41 && upper.charAt(idx) <= 0x5a) {
          width += MenuScreen.glyphWidths[upper.charAt(idx) - 0x41] - pad;
        } else {
          // Digits follow the 26 letters in the glyph table.
          width += MenuScreen.glyphWidths[upper.charAt(idx) - 0x30 + 26] - pad;
        }
        }

      if (flag != 0) {
        ++width;
      }
    }
    return width;
  }

  /**
   * Only modes 5 and 6 use this. The active player is whoever is first in groupIdx. The bonus
   * round swaps which slot gets the "VIJAY" preset and which gets the player's own name.
   */
  public void loadPlayerPreset() {
    if (mode == 6 || mode == 5) {
      currentPlayer = groupIdx[0];
      if (currentPlayer == 0) {

        Menu.enabled = false;
        ballStopped = false;
        playing = false;
        if (bonusRound) {
          displayName = "VIJAY";
          activePreset = clubTable[4];
          holeCount = 14;
        } else {
          displayName = defaultName;
          activePreset = defaultHeights;
          holeCount = savedLevel;
        }
      } else {

        Menu.enabled = true;
        playing = true;
        if (bonusRound) {

          displayName = playerName;
          activePreset = defaultHeights;
          holeCount = savedLevel;
        } else {
          displayName = "VIJAY";
          activePreset = clubTable[4];
          holeCount = 14;
        }
      }
      // Restores that player's stroke state before the sprites for the new holeCount are loaded.
      ballLayer.lastShot = counts[currentPlayer];
      shotCount = playerShots[currentPlayer];
      GolferSprites.load(holeCount);
    }
  }

  // Moves the current player back in the turn order by distance to the target.
  public void updatePlayerOrder() {
    // currentPlayer must equal groupIdx[0], because the shift below overwrites slot 0.
    if (flagged[currentPlayer] || !flagged[groupIdx[1]]) {
      int last = playerCount - 1;
      int dist = TrigUtil.ceilDistance(moveHistory[currentPlayer][0], moveHistory[currentPlayer][1], board.targetX, board.targetY);
      // A flagged, unfinished player within distance 4 of the target keeps its place.
      if (!doneFlags[currentPlayer] && flagged[currentPlayer] && dist <= 4) {
      } else {
        int insertAt;
        if (doneFlags[currentPlayer]) {
          // A finished player goes ahead of the first finished player with a higher count.
          insertAt = playerCount - 1;
          for (int j = 1; j < playerCount; ++j) {
            if (doneFlags[groupIdx[j]] && counts[groupIdx[j]] > counts[currentPlayer]) {
              insertAt = j - 1;
              break;
            }
          }
        } else if (flagged[currentPlayer]) {
          // Among flagged players, the one farther from the target goes first.
          insertAt = playerCount - 1;
          for (int j = 1; j < playerCount; ++j) {
            int other = groupIdx[j];
            if (flagged[other] && dist > TrigUtil.ceilDistance(moveHistory[other][0], moveHistory[other][1], board.targetX, board.targetY)) {
              insertAt = j - 1;
              break;
            }
          }
        } else {
          // An unflagged player stays ahead of every flagged player and ahead of anyone closer to
          // the target.
          insertAt = playerCount - 1;
          for (int j = 1; j < playerCount; ++j) {
            int other = groupIdx[j];
            if (flagged[other]) {
              insertAt = j - 1;
              break;
            }
            if (dist > TrigUtil.ceilDistance(moveHistory[other][0], moveHistory[other][1], board.targetX, board.targetY)) {
              insertAt = j - 1;
              break;
            }
          }
        }
        // Slides entries 1 to insertAt forward one slot, then drops the current player into the
        // gap. Example: {0, 1} with insertAt 1 becomes {1, 0}.
        for (int j = 1; j <= insertAt; ++j) {
          groupIdx[j - 1] = groupIdx[j];
        }
        groupIdx[insertAt] = currentPlayer;
      }
    }
  }

  /**
   * Orders groupIdx by the current hole's card score, lowest first.
   */
  public void sortPlayersByScore() {
    for (int i = 0; i < playerCount; ++i) {
      for (int j = i + 1; j < playerCount; ++j) {
        if (cardData[groupIdx[i] * 18 + currentLevel - 1] > cardData[groupIdx[j] * 18 + currentLevel - 1]) {
          int tmp = groupIdx[i];
          groupIdx[i] = groupIdx[j];
          groupIdx[j] = tmp;
        }
      }
    }
  }

  /**
   * courseHalf 0 covers holes 1 to 9, 1 covers holes 10 to 18, and any other value covers all 18.
   * result reports whether player 0 won or passed.
   */
  public boolean evaluateHole() {
    boolean result = true;
    int unused = 0;
    int[] sums = {0, 0};
    int count = 0;
    tied = false;
    int startIdx = 0;
    int endIdx = 18;
    if (courseHalf == 1) {
      startIdx = 9;
    }
    if (courseHalf == 0) {
      endIdx = 9;
    }
    switch (mode) {
    case 1:
      // Mode 1 passes only after the range is finished and its last hole is at or under par.
      if (currentLevel > endIdx && cardData[endIdx - 1] <= holePars[endIdx - 1]) {
        result = true;
      } else {
        result = false;
      }
      tied = false;
      break;
    case 3:
      tied = false;
      if (currentRow == 0) {
        result = true;
      } else {
        result = false;
      }
      break;
    case 5:
      // dirty switches from totals over the whole range to the current hole alone.
      if (!dirty) {
        for (int row = startIdx; row < endIdx; ++row) {
          for (int pl = 0; pl < playerCount; ++pl) {
            sums[pl] += cardData[pl * 18 + row];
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
        // On a shared lowest total that includes player 0, the round narrows to the tied players.
        // tiedIdx has two slots, so at most two players can tie.
        if (result && tiedCount > 1) {
          tied = true;
          playerCount = tiedCount;
          for (int pl = 0; pl < tiedCount; ++pl) {
            groupIdx[pl] = tiedIdx[pl];
          }
        } else {
          tied = false;
        }
      } else {
        if (cardData[0 + currentLevel - 1] <= cardData[18 + currentLevel - 1]) {
          result = true;
        } else {
          result = false;
        }
        if (cardData[0 + currentLevel - 1] == cardData[18 + currentLevel - 1]) {
          tied = true;
        }
      }
      break;
    case 6:
      if (!dirty) {
        for (int row = startIdx; row < endIdx; ++row) {
          // A hole counts for player 0 when row 0's byte is larger than row 18's. Equal holes
          // count for nobody.
          if (cardData[0 + row] > cardData[18 + row]) {
            ++sums[0];
          } else if (cardData[0 + row] < cardData[18 + row]) {
            ++sums[1];
          }
        }
        if (sums[0] > sums[1]) {
          result = true;
        } else if (sums[0] < sums[1]) {
          result = false;
        } else {
          result = true;
          tied = true;
          playerCount = 2;
        }
      } else {
        // With dirty set, the current hole's row-0 byte alone decides: zero or above is a win, and
        // exactly zero is also a tie.
        if (cardData[0 + currentLevel - 1] >= 0) {
          result = true;
        } else {
          result = false;
        }
        if (cardData[0 + currentLevel - 1] == 0) {
          tied = true;
        }
      }
      break;
    default:
      break;
    }
    return result;
  }

  /**
   * Reports whether the match can end early. It is never decided before window holes are played,
   * and always decided on the range's last hole.
   */
  boolean isLeadDecided() {
    boolean result = false;
    int spare1 = 0;
    int spare2 = 0;
    int spare3 = 0;
    int firstIdx;
    int lastIdx;
    int window;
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
    if (currentLevel != lastIdx) {
      if (currentLevel - firstIdx + 1 < window) {
        result = false;
      } else {
        int leftWins = 0;
        int rightWins = 0;
        int draws = 0;
        int spare4 = 0;
        // Holes still to play. Example: front nine at hole 6 gives slack 3, so 5 wins to 1 is
        // decided because 5 > 1 + 3.
        int slack = lastIdx - firstIdx + 1 - (currentLevel - firstIdx + 1);
        for (int k = firstIdx; k <= currentLevel; ++k) {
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
      result = true;
    }
    return result;
  }

  /**
   * Mode 6 only. The lowest count wins, and on equal counts a finished player is preferred.
   */
  boolean settleRankings() {
    int best = 874;
    int bestIdx = -1;
    if (mode == 6) {
      for (int i = 0; i < playerCount; ++i) {
        if (counts[i] < best) {
          best = counts[i];
          bestIdx = i;
        } else if (counts[i] == best) {
          if (!doneFlags[bestIdx] && doneFlags[i]) {
            bestIdx = i;
          }
        }
      }
      if (bestIdx != -1) {
        if (!doneFlags[bestIdx]) {
          return false;
        }
        boolean allDone = true;
        for (int i = 0; i < playerCount; ++i) {
          if (!doneFlags[i] && counts[i] < best) {
            allDone = false;
            break;
          }
        }
        // Once the leader has finished, everyone still playing is closed out. Each is charged two
        // extra strokes and has the final count written to the card.
        if (allDone) {
          for (int i = 0; i < playerCount; ++i) {
            if (!doneFlags[i]) {
              doneFlags[i] = true;
              flagged[i] = true;
              if (i != bestIdx) {
                counts[i] += 2;
              }
              cardData[i * 18 + currentLevel - 1] = (byte) counts[i];
            }
          }
        }
        return allDone;
      }
      return false;
    }
    return false;
  }

  /**
   * The bar is 17 rows of colorTableA between 6-pixel end caps, so width must be at least 12. The
   * left cap is drawn flipped horizontally (DirectGraphics 8192). The clip is reset after each cap
   * so later drawing is not cut.
   */
  public void drawButton(Graphics g, int x, int y, int width) {
    g.setClip(x, y + 1, 6, 15);
    g.clipRect(x, y + 1, 6, 15);
    DirectUtils.getDirectGraphics(g).drawImage(ballLayer.image, x - 18, y + 1 - 3, 0, 8192);
    g.setClip(0, 0, 176, 208);
    for (int row = 0; row < 17; ++row) {
      g.setColor(colorTableA[row]);
      g.drawLine(x + 6, y + row, x + (width - 6), y + row);
    }
    g.setClip(x + width - 6, y + 1, 6, 15);
    g.drawImage(ballLayer.image, x + width - 6 - 100, y + 1 - 3, 0);
    g.setClip(0, 0, 176, 208);
  }

  /**
   * Same layout as drawButton with 12 rows and 3-pixel caps. Here the right cap is flipped,
   * anchored LEFT | TOP (4 | 16).
   */
  public void drawSlider(Graphics g, int x, int y, int width) {
    g.setClip(x, y + 1, 3, 10);
    g.drawImage(ballLayer.image, x - 97, y + 1 - 3, 0);
    g.setClip(0, 0, 176, 208);
    for (int row = 0; row < 12; ++row) {
      g.setColor(barColors[row]);
      g.drawLine(x + 3, y + row, x + (width - 3), y + row);
    }
    g.setClip(x + width - 3, y + 1, 3, 10);
    g.clipRect(x + width - 3, y + 1, 3, 10);
    DirectUtils.getDirectGraphics(g).drawImage(ballLayer.image, x + width - 3 - 24, y + 1 - 3, 4 | 16, 8192);
    g.setClip(0, 0, 176, 208);
    g.clipRect(0, 0, 176, 208);
  }

  /**
   * Ten green bands whose heights sum to the full 208 rows (21 + 21 + 16 + 15 + 14 + 13 + 35 + 20
   * + 27 + 26). A black 16-pixel checker and the title bar are drawn over them.
   */
  public void drawBackground2(Graphics g) {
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
    fillTiled(g, 0, 0, 176, 208, 16, 16, 0);
    drawButton(g, 3, 6, 170);
    g.setClip(0, 0, 176, 208);
  }

  // Fills every other cell of a grid, offsetting alternate rows (checkerboard).
  static void fillTiled(Graphics g, int x, int y, int width, int height, int cellW, int cellH, int color) {
    // Rounds up so partial cells at the edge are covered. For 176 by 208 with 16-pixel cells this
    // gives 11 columns and 13 rows.
    int cols = (width + cellW - 1) / cellW;
    int rows = (height + cellH - 1) / cellH;
    g.setColor(color);
    int px = x;
    int py = y;
    for (int row = 0; row < rows; ++row) {
      for (int col = 0; col < cols; ++col) {
        g.fillRect(px, py, cellW, cellH);
        px += cellW + cellW;
      }
      // Even rows start at x and odd rows start one cell to the right.
      px = x + ((row & 1) == 0 ? cellW : 0);
      py += cellH;
    }
  }

}
