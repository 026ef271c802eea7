import com.nokia.mid.ui.FullCanvas;
import java.util.Random;

import javax.microedition.lcdui.Graphics;

public class GameCanvas extends FullCanvas implements Runnable {
   public int nextScreen;
   public int lastPick;
   public int mode = 0;
   Random random = new Random();
   MenuScreen textRenderer;
   HoleView boardView;
   public boolean gameOver = false;
   public boolean paused;
   public boolean busy2;
   public boolean drawGame = false;
   public boolean dirty = false;
   public boolean confirmed = false;
   public int currentLevel = 1;
   public int lastValue;
   public int courseHalf = 0;
   public boolean isNewGame = false;
   public boolean alternate = false;
   public int checksum = 0;
   /**
    * Par for holes 1 to 18, indexed by hole - 1. The two halves sum to 36 and 35, giving 71 in
    * all.
    */
   public static final byte[] holePars = new byte[]{4, 5, 4, 3, 5, 4, 3, 4, 4, 4, 4, 4, 4, 3, 5, 4, 3, 4};
   public int lastSide = 0;
   /**
    * 4 players x 18 holes, indexed player * 18 + hole - 1.
    */
   public byte[] cardData = new byte[72];
   boolean active = true;
   public int menuChoice = 0;
   public int count = 0;
   public int[] selectedCells = new int[18];
   public int index = 0;
   /**
    * These four arrays form the 30-row ranking list, and row i of each belongs to the same entry.
    */
   public int[] cardValues = new int[30];
   public int[] cardSuits = new int[30];
   public int[] deckOrder = new int[30];
   public int[] totals = new int[30];
   public int currentRow;
   String[] labels = new String[10];
   /**
    * These two arrays and labels share the same 10 ranks, kept in ascending score order.
    */
   int[] highScores = new int[10];
   int[] highLevels = new int[10];
   boolean inserted = false;
   /**
    * -1 means the last finished round made no high-score entry.
    */
   int editIndex = -1;
   public int savedLevel = 0;
   public int holeCount = 10;
   public int levelChoice = 1;
   public String displayName = defaultName;
   public byte bestLevel = 1;
   public int playerCount = 1;
   /**
    * Each of these two-entry arrays is indexed by a side number from groupIdx, 0 or 1.
    */
   public int[] counts = new int[2];
   public int[] groupIdx = new int[2];
   public boolean[] flagged = new boolean[2];
   public boolean[] doneFlags = new boolean[2];
   public int chosenIndex;
   public boolean allDone;
   public boolean extraOne;
   public boolean confirmDialog;
   public boolean extraThree;
   public boolean bonusRound;
   public int inputDelay;
   public int keyAction;
   public int lastKey = -1;
   public int blinkTick;
   public boolean finished2;
   private boolean firstMove = true;
   public String[] strings;
   /**
    * Paints the screen chosen by boardView.pendingShot (0 ranking list, 1 score sheet, 3 result)
    * and then acts on keyAction, so a key press changes state within the same call.
    */
   private void paintScreen(Graphics g) {
      int returnToMenu = 0;
      boolean holeWon = false;
      int startX = 0;
      // With courseHalf 3 the last hole is the last entry of selectedCells, so count must be at
      // least 1. Otherwise the course ends at hole 9 (courseHalf 0) or hole 18.
      int lastHole;
      if(this.courseHalf == 3) {
         lastHole = this.selectedCells[this.count - 1];
      } else if(this.courseHalf == 0) {
         lastHole = 9;
      } else {
         lastHole = 18;
      }

      int startY = 0;
      switch(this.boardView.pendingShot) {
      case 0:
         this.drawCenteredText(this.strings[51], true, g);
         g.setColor(1124635);
         g.fillRect(17, 28, 31, 12);
         g.fillRect(49, 28, 61, 12);
         g.fillRect(111, 28, 24, 12);
         g.fillRect(136, 28, 24, 12);

         for(int row = 0; row < 10; ++row) {
            // Highlights the player's own row: lastState is the 1-based list position shown at the
            // top.
            if(this.boardView.lastState + row == this.currentRow + 1) {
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

         this.textRenderer.drawText("PO", 20, 31, 3, g);
         this.textRenderer.drawText(this.strings[50], 54, 31, 3, g);
         this.textRenderer.drawText("PA", 120, 31, 3, g);
         this.textRenderer.drawText("TH", 140, 31, 3, g);
         // -99 asks for the list to be scrolled to the player's own row
         if(this.boardView.lastState == -99) {
            // The list shows 10 rows starting at index lastState - 1 of 30-entry arrays, so 21 is
            // the highest top row, covering indices 20 to 29. For example, currentRow 10 puts the
            // player at row 11, and the top row becomes 8, which shows the player fourth on
            // screen.
            if(this.currentRow + 1 > 20) {
               this.boardView.lastState = 21;
            } else {
               this.boardView.lastState = this.currentRow + 1 - 3;
               if(this.boardView.lastState < 1) {
                  this.boardView.lastState = 1;
               }
            }
         }

         // Reads indices lastState - 1 up to lastState + 8, so lastState must stay within 1..21 or
         // the 30-entry arrays overflow.
         for(int row = 0; row < 10; ++row) {
            this.textRenderer.drawText(new StringBuffer().append("").append(this.cardValues[this.boardView.lastState - 1 + row]).toString(), 20, 44 + row * 13, 2, g);
            if(this.boardView.lastState + row == this.currentRow + 1) {
               this.textRenderer.drawText(this.displayName, 54, 44 + row * 13, 2, g);
            } else if(this.bonusRound && this.playerNames[this.deckOrder[this.boardView.lastState + row - 1]] == "VIJAY") {
               this.textRenderer.drawText("JUAN", 54, 44 + row * 13, 2, g);
            } else {
               this.textRenderer.drawText(this.playerNames[this.deckOrder[this.boardView.lastState + row - 1]], 54, 44 + row * 13, 2, g);
            }

            int nameX = 0;
            // Right-aligns each total so that it ends at x 133.
            int scoreX = 133 - this.textWidth(new StringBuffer().append("").append(this.totals[this.boardView.lastState - 1 + row]).toString(), 2);
            this.textRenderer.drawText(new StringBuffer().append("").append(this.totals[this.boardView.lastState - 1 + row]).toString(), scoreX, 44 + row * 13, 2, g);
            this.textRenderer.drawText(new StringBuffer().append("").append(this.cardSuits[this.boardView.lastState - 1 + row]).toString(), 140, 44 + row * 13, 2, g);
            this.textRenderer.drawText("H", 151, 44 + row * 13, 2, g);
         }

         this.textRenderer.paintTicker(this.strings[25], g);
         // The arrows appear only when more rows lie above or below the window.
         if(this.boardView.lastState != 1) {
            this.drawIcon(1, 168, 30, g);
         }

         if(this.boardView.lastState != 21) {
            this.drawIcon(2, 0, 164, g);
         }

         this.textRenderer.paintSoftKeys("", this.strings[108], g);
         break;
      case 1:
         int sheetOffset;
         // When inactive, the score sheet is drawn shifted 47 pixels left. keyAction 3 and 4
         // switch between the two positions.
         if(this.active) {
            sheetOffset = 0;
         } else {
            sheetOffset = -47;
         }

         if(this.mode == 3) {
            this.drawCenteredText(this.strings[44], true, g);
         } else if(this.mode == 6) {
            this.drawCenteredText(this.strings[60], true, g);
         } else if(this.mode == 1) {
            this.drawCenteredText(this.strings[3], true, g);
         } else {
            this.drawCenteredText(this.strings[58], true, g);
         }

         this.drawScoreSheet(sheetOffset, g);
         this.drawScores(sheetOffset, g);
         this.textRenderer.paintTicker(this.strings[26], g);
         if(this.active) {
            this.drawIcon(4, 170, 164, g);
         } else {
            this.drawIcon(3, 0, 164, g);
         }

         if(this.textRenderer.pressed) {
            this.textRenderer.paintSoftKeys("", "OK", g);
         } else {
            switch(this.mode) {
            case 1:
               this.textRenderer.paintSoftKeys("", "OK", g);
               break;
            case 3:
               if((this.chosenIndex != 0 || this.checksum != 1) && (this.chosenIndex != 1 || this.checksum != 2) && (this.chosenIndex != 2 || this.checksum != 4)) {
                  this.textRenderer.paintSoftKeys("", this.strings[108], g);
               } else {
                  this.textRenderer.paintSoftKeys("", "OK", g);
               }
               break;
            case 5:
            case 6:
               // OK appears once the last hole has been reached, or during a play-off when every
               // finished hole leads to the result.
               if(this.dirty || !this.textRenderer.pressed && this.currentLevel >= lastHole) {
                  this.textRenderer.paintSoftKeys("", "OK", g);
               } else {
                  this.textRenderer.paintSoftKeys("", this.strings[108], g);
               }
               break;
            default:
               this.textRenderer.paintSoftKeys("", this.strings[108], g);
            }
         }
         break;
      case 3:
         // evaluateHole runs on every paint, but the paused flag makes the title, sound and text
         // draw only on the first paint after it is set.
         holeWon = this.evaluateHole();
         if(this.paused) {
            this.paused = false;
            this.drawTitle(this.strings[1], g);
            if(holeWon) {
               if(!this.drawGame) {
                  this.handlePointer(9, 1);
                  this.playMusic(7, 1);
               }
            } else {
               this.handlePointer(9, 1);
               this.playMusic(5, 1);
            }

            g.setColor(6008639);
            if(holeWon) {
               if(this.drawGame) {
                  this.textRenderer.drawText("You have a draw game.", (176 - this.textWidth("You have a draw game.", 1)) / 2, 70, 1, g);
                  this.textRenderer.drawText("Do you want an extra game?", (176 - this.textWidth("Do you want an extra game?", 1)) / 2, 90, 1, g);
               } else if(this.mode == 3) {
                  this.textRenderer.drawText(this.strings[41], (176 - this.textWidth(this.strings[41], 1)) / 2, 70, 1, g);
                  this.textRenderer.drawText(this.strings[52], (176 - this.textWidth(this.strings[52], 1)) / 2, 90, 1, g);
                  this.textRenderer.drawText(this.strings[53], (176 - this.textWidth(this.strings[53], 1)) / 2, 110, 1, g);
                  if(!this.extraOne) {
                     this.textRenderer.drawText(this.strings[54], (176 - this.textWidth(this.strings[54], 1)) / 2, 140, 1, g);
                     this.textRenderer.drawText(this.strings[55], (176 - this.textWidth(this.strings[55], 1)) / 2, 156, 1, g);
                     this.textRenderer.drawText(this.strings[56], (176 - this.textWidth(this.strings[56], 1)) / 2, 172, 1, g);
                  }
               } else if(this.mode == 6) {
                  this.textRenderer.drawText(this.strings[41], (176 - this.textWidth(this.strings[41], 1)) / 2, 70, 1, g);
                  this.textRenderer.drawText(this.strings[52], (176 - this.textWidth(this.strings[52], 1)) / 2, 90, 1, g);
                  this.textRenderer.drawText(this.strings[62], (176 - this.textWidth(this.strings[62], 1)) / 2, 110, 1, g);
                  if(!this.confirmDialog) {
                     this.textRenderer.drawText(this.strings[63], (176 - this.textWidth(this.strings[63], 1)) / 2, 140, 1, g);
                     this.textRenderer.drawText(this.strings[64], (176 - this.textWidth(this.strings[64], 1)) / 2, 160, 1, g);
                  }
               } else {
                  this.textRenderer.drawText(this.strings[41], (176 - this.textWidth(this.strings[41], 1)) / 2, 70, 1, g);
                  this.textRenderer.drawText(this.strings[52], (176 - this.textWidth(this.strings[52], 1)) / 2, 90, 1, g);
                  this.textRenderer.drawText(this.strings[61], (176 - this.textWidth(this.strings[61], 1)) / 2, 110, 1, g);
                  if(!this.extraThree) {
                     this.textRenderer.drawText(this.strings[63], (176 - this.textWidth(this.strings[63], 1)) / 2, 140, 1, g);
                     this.textRenderer.drawText(this.strings[64], (176 - this.textWidth(this.strings[64], 1)) / 2, 160, 1, g);
                  }
               }
            } else if(this.mode == 3) {
               String place = Integer.toString(this.cardValues[this.currentRow]);
               // For example, 21 gives "21ST", 112 gives "112TH" and 103 gives "103RD".
               int lastDigit = this.cardValues[this.currentRow] % 10;
               // 11th, 12th and 13th always take "TH"
               if(this.cardValues[this.currentRow] % 100 / 10 == 1) {
                  lastDigit = 0;
               }
               String ordinal;
               if(lastDigit == 1) {
                  ordinal = new StringBuffer().append(place).append("ST").toString();
               } else if(lastDigit == 2) {
                  ordinal = new StringBuffer().append(place).append("ND").toString();
               } else if(lastDigit == 3) {
                  ordinal = new StringBuffer().append(place).append("RD").toString();
               } else {
                  ordinal = new StringBuffer().append(place).append("TH").toString();
               }

               this.textRenderer.drawText(this.strings[57], (176 - this.textWidth(this.strings[57], 1)) / 2, 70, 1, g);
               this.textRenderer.drawText(new StringBuffer().append(ordinal).append(".").toString(), (176 - this.textWidth(new StringBuffer().append(ordinal).append(".").toString(), 1)) / 2, 90, 1, g);
            } else if(this.mode == 1) {
               this.textRenderer.drawText(this.strings[39], (176 - this.textWidth(this.strings[39], 1)) / 2, 70, 1, g);
               this.textRenderer.drawText(this.strings[40], (176 - this.textWidth(this.strings[40], 1)) / 2, 90, 1, g);
            } else {
               this.textRenderer.drawText(this.strings[65], (176 - this.textWidth(this.strings[65], 1)) / 2, 70, 1, g);
            }

            // A draw offers a choice. A loss in mode 1 shows the same two labels in the opposite
            // order.
            if(this.drawGame) {
               this.textRenderer.paintSoftKeys(this.strings[102], this.strings[103], g);
            } else if(!holeWon && this.mode == 1) {
               this.textRenderer.paintSoftKeys(this.strings[103], this.strings[102], g);
            } else {
               this.textRenderer.paintSoftKeys("", "OK", g);
            }
         }
      }

      switch(this.keyAction) {
      case 1:
         this.inputDelay = 0;
         switch(this.mode) {
         case 3:
            if(this.boardView.pendingShot == 0) {
               // Scrolling clamps to the same 1..21 window used when the list is first positioned.
               --this.boardView.lastState;
               if(this.boardView.lastState < 1) {
                  this.boardView.lastState = 1;
               }
            }
         }
         break;
      case 2:
         this.inputDelay = 0;
         switch(this.mode) {
         case 3:
            if(this.boardView.pendingShot == 0) {
               ++this.boardView.lastState;
               if(this.boardView.lastState > 21) {
                  this.boardView.lastState = 21;
               }
            }
         }
         break;
      case 3:
         this.inputDelay = 0;
         this.active = true;
         break;
      case 4:
         this.active = false;
         this.inputDelay = 0;
         break;
      case 5:
      case 7:
         this.inputDelay = 0;
         this.handlePointer(9, 1);
         this.playMusic(2, 1);
         // Once the sheet has been confirmed, screen 103 opens and the ranking list is reset to
         // scroll to the player's row. Returning skips the return-to-menu block.
         if(this.textRenderer.pressed && this.boardView.pendingShot == 1) {
            this.nextScreen = 102;
            if(this.confirmed) {
               this.lastPick = this.textRenderer.pendingAction;
               this.nextScreen = 103;
               this.boardView.lastState = -99;
               this.boardView.pendingShot = 0;
               this.confirmed = false;
               this.textRenderer.pressed = false;
            }
            return;
         }

         switch(this.mode) {
         case 1:
            this.inputDelay = 0;
            switch(this.boardView.pendingShot) {
            case 1:
               // cardData[currentLevel - 1] is player 0's score on this hole and holePars is
               // indexed the same way. A score at or under par advances; anything over goes to the
               // result screen.
               if(this.cardData[this.currentLevel - 1] <= holePars[this.currentLevel - 1]) {
                  ++this.currentLevel;
                  // Capped at 18 because there are 18 holes and bestLevel is a byte. Returning
                  // here makes screen 114 win over the lastHole check below.
                  if(this.currentLevel > this.bestLevel && this.currentLevel <= 18) {
                     this.bestLevel = (byte)this.currentLevel;
                     this.menuChoice = 3;
                     this.nextScreen = 114;
                     this.saveState(false);
                     return;
                  }

                  if(this.currentLevel > lastHole) {
                     returnToMenu = 1;
                  } else {
                     this.nextScreen = 113;
                  }
               } else {
                  this.boardView.pendingShot = 3;
                  this.paused = true;
                  this.finished2 = false;
               }
               break;
            case 3:
               if(this.currentLevel <= lastHole) {
                  this.nextScreen = 113;
                  // Clears this hole's score before it is replayed.
                  this.cardData[this.currentLevel - 1] = 0;
               } else {
                  returnToMenu = 1;
               }

               this.pauseMusic();
            }
            break;
         case 3:
            switch(this.boardView.pendingShot) {
            case 0:
               this.inputDelay = 0;
               this.boardView.lastState = -99;
               this.boardView.pendingShot = 1;
               break;
            case 1:
               this.boardView.lastState = -99;
               ++this.currentLevel;
               if(this.currentLevel > lastHole) {
                  // These chosenIndex/checksum pairs end the series with the result screen. The
                  // same pairs at 186 decide whether the soft key reads OK.
                  if((this.chosenIndex == 0 && this.checksum == 1) || (this.chosenIndex == 1 && this.checksum == 2) || (this.chosenIndex == 2 && this.checksum == 4)) {
                     this.boardView.pendingShot = 3;
                     this.paused = true;
                     return;
                  }

                  // Otherwise checksum counts one more round, alternate follows its parity, and
                  // play restarts at hole 1 with cardSuits cleared for every one of the 30
                  // entries.
                  ++this.checksum;
                  if(this.checksum % 2 == 0) {
                     this.alternate = true;
                  } else {
                     this.alternate = false;
                  }

                  this.currentLevel = 1;

                  for(int slot = 0; slot < 30; ++slot) {
                     this.cardSuits[slot] = 0;
                  }
               }

               if(this.currentLevel <= lastHole) {
                  this.isNewGame = true;
                  this.textRenderer.pressed = false;
                  // Per-player resets go through groupIdx, so they apply to whichever side slots
                  // are in play, and only when there is more than one player.
                  if(this.playerCount > 1) {
                     for(int player = 0; player < this.playerCount; ++player) {
                        this.flagged[this.groupIdx[player]] = false;
                        this.doneFlags[this.groupIdx[player]] = false;
                        this.counts[this.groupIdx[player]] = 0;
                     }
                  }

                  this.restartGame();
               }
               break;
            case 3:
               this.gameOver = false;
               this.saveState(this.gameOver);
               // One flag is kept per mode (extraOne for 3, confirmDialog for 6, extraThree for
               // 5). allDone becomes true only once all three are set.
               if(holeWon && !this.allDone && !this.extraOne) {
                  this.extraOne = true;
                  if(this.extraOne && this.confirmDialog && this.extraThree) {
                     this.allDone = true;
                  }
               }

               int score = this.totals[this.currentRow];
               // Only chosenIndex 2 rounds under par (score below 0) can enter the table.
               // editIndex stays -1 when every stored score is lower.
               if(this.chosenIndex == 2 && score < 0) {
                  this.editIndex = -1;

                  for(int rank = 0; rank < 10; ++rank) {
                     // The table is ordered lowest score first. The new score goes above the first
                     // entry that is equal or higher, so it ranks ahead of a tie: with -10, -5, -3
                     // stored, a new -5 lands at rank 1 and the old -5 moves to rank 2.
                     if(this.highScores[rank] >= score) {
                        this.editIndex = rank;
                        break;
                     }
                  }

                  if(this.editIndex >= 0) {
                     // shift lower entries down to make room for the new score
                     for(int rank = 8; rank >= this.editIndex; --rank) {
                        this.highScores[rank + 1] = this.highScores[rank];
                        this.labels[rank + 1] = this.labels[rank];
                        this.highLevels[rank + 1] = this.highLevels[rank];
                     }

                     this.highScores[this.editIndex] = score;
                     this.labels[this.editIndex] = this.displayName;
                     this.highLevels[this.editIndex] = this.levelChoice;
                     this.inserted = false;
                     this.nextScreen = 116;
                     // Returning here skips the return-to-menu block, so screen 116 is not
                     // replaced by 112.
                     return;
                  }

                  returnToMenu = 1;
               } else {
                  returnToMenu = 1;
               }
            }
            break;
         case 5:
            switch(this.boardView.pendingShot) {
            case 1:
               // dirty is set when a play-off begins, and in that state any finished hole goes
               // straight to the result screen.
               if(this.dirty) {
                  this.boardView.pendingShot = 3;
                  this.paused = true;
                  return;
               }

               ++this.currentLevel;
               if(this.currentLevel > lastHole) {
                  if(this.evaluateHole() && this.drawGame) {
                     this.drawGame = false;
                     if(this.dirty && this.index + 1 < 18) {
                        ++this.index;
                     } else {
                        // Starting a play-off: courseHalf 3 makes lastHole the last of
                        // selectedCells, count 18 covers all of them, and all 4 x 18 card entries
                        // are cleared.
                        this.dirty = true;
                        this.gameOver = false;
                        this.courseHalf = 3;
                        this.count = 18;

                        for(int hole = 0; hole < 18; ++hole) {
                           this.selectedCells[hole] = hole + 1;

                           for(int player = 0; player < 4; ++player) {
                              this.cardData[player * 18 + hole] = 0;
                           }
                        }

                        // shuffle the play-off holes
                        for(int hole = 0; hole < 30; ++hole) {
                           // Only neighbouring holes are swapped, 30 times over. Indices 0..16 are
                           // drawn so that swapAt + 1 falls within the 18 entries.
                           int swapAt = Math.abs(this.random.nextInt()) % 17;
                           int temp = this.selectedCells[swapAt];
                           this.selectedCells[swapAt] = this.selectedCells[swapAt + 1];
                           this.selectedCells[swapAt + 1] = temp;
                        }

                        this.index = 0;
                     }

                     // selectedCells holds 1-based hole numbers, so this sets currentLevel
                     // directly to the next play-off hole.
                     this.currentLevel = this.selectedCells[this.index];
                     this.isNewGame = true;
                     this.textRenderer.pressed = false;
                     if(this.playerCount > 1) {
                        for(int player = 0; player < this.playerCount; ++player) {
                           this.flagged[this.groupIdx[player]] = false;
                           this.doneFlags[this.groupIdx[player]] = false;
                           this.counts[this.groupIdx[player]] = 0;
                        }
                     }

                     this.restartGame();
                  } else {
                     this.boardView.pendingShot = 3;
                     this.paused = true;
                  }
               } else {
                  this.isNewGame = true;
                  this.dirty = false;
                  this.textRenderer.pressed = false;
                  this.firstMove = true;
                  // on a tied hole the previous leader keeps the honour
                  if(this.cardData[this.groupIdx[0] * 18 + this.currentLevel - 2] == this.cardData[this.groupIdx[1] * 18 + this.currentLevel - 2] && this.groupIdx[0] != this.lastSide) {
                     // groupIdx only ever holds 0 and 1, so 1 - groupIdx[0] always names the other
                     // side.
                     this.groupIdx[0] = this.groupIdx[1];
                     this.groupIdx[1] = 1 - this.groupIdx[0];
                  }

                  // lastSide records who held the honour, so the next tied hole can tell whether
                  // the order has to be swapped back.
                  this.lastSide = this.groupIdx[0];
                  if(this.playerCount > 1) {
                     for(int player = 0; player < this.playerCount; ++player) {
                        this.flagged[this.groupIdx[player]] = false;
                        this.doneFlags[this.groupIdx[player]] = false;
                        this.counts[this.groupIdx[player]] = 0;
                     }
                  }

                  this.restartGame();
               }
               break;
            case 3:
               this.gameOver = false;
               this.saveState(this.gameOver);
               if(holeWon && !this.allDone && !this.extraThree) {
                  this.extraThree = true;
                  if(this.extraOne && this.confirmDialog && this.extraThree) {
                     this.allDone = true;
                  }
               }

               returnToMenu = 1;
            }
            break;
         case 6:
            switch(this.boardView.pendingShot) {
            case 1:
               if(this.dirty) {
                  this.boardView.pendingShot = 3;
                  this.paused = true;
                  return;
               }

               // When isLeadDecided is true, jumping past lastHole ends the round without playing
               // the remaining holes.
               if(this.isLeadDecided()) {
                  this.currentLevel = lastHole + 1;
               } else {
                  ++this.currentLevel;
               }

               if(this.currentLevel > lastHole) {
                  if(this.evaluateHole() && this.drawGame) {
                     this.drawGame = false;
                     if(this.dirty && this.index + 1 < 18) {
                        ++this.index;
                     } else {
                        this.dirty = true;
                        this.gameOver = false;
                        this.courseHalf = 3;
                        this.count = 18;

                        for(int hole = 0; hole < 18; ++hole) {
                           this.selectedCells[hole] = hole + 1;

                           for(int player = 0; player < 4; ++player) {
                              this.cardData[player * 18 + hole] = 0;
                           }
                        }

                        // shuffle the play-off holes
                        for(int hole = 0; hole < 30; ++hole) {
                           int swapAt = Math.abs(this.random.nextInt()) % 17;
                           int temp = this.selectedCells[swapAt];
                           this.selectedCells[swapAt] = this.selectedCells[swapAt + 1];
                           this.selectedCells[swapAt + 1] = temp;
                        }

                        this.index = 0;
                     }

                     this.currentLevel = this.selectedCells[this.index];
                     this.isNewGame = true;
                     this.textRenderer.pressed = false;
                     if(this.playerCount > 1) {
                        for(int player = 0; player < this.playerCount; ++player) {
                           this.flagged[this.groupIdx[player]] = false;
                           this.doneFlags[this.groupIdx[player]] = false;
                           this.counts[this.groupIdx[player]] = 0;
                        }
                     }

                     this.restartGame();
                  } else {
                     this.boardView.pendingShot = 3;
                     this.paused = true;
                  }
               } else {
                  this.isNewGame = true;
                  this.textRenderer.pressed = false;
                  this.firstMove = true;
                  // on a tied hole the previous leader keeps the honour
                  if(this.cardData[this.groupIdx[0] * 18 + this.currentLevel - 2] == this.cardData[this.groupIdx[1] * 18 + this.currentLevel - 2] && this.groupIdx[0] != this.lastSide) {
                     this.groupIdx[0] = this.groupIdx[1];
                     this.groupIdx[1] = 1 - this.groupIdx[0];
                  }

                  this.lastSide = this.groupIdx[0];
                  if(this.playerCount > 1) {
                     for(int player = 0; player < this.playerCount; ++player) {
                        this.flagged[this.groupIdx[player]] = false;
                        this.doneFlags[this.groupIdx[player]] = false;
                        this.counts[this.groupIdx[player]] = 0;
                     }
                  }

                  this.restartGame();
               }
               break;
            case 3:
               this.gameOver = false;
               this.saveState(this.gameOver);
               if(holeWon && !this.allDone && !this.confirmDialog) {
                  this.confirmDialog = true;
                  if(this.extraOne && this.confirmDialog && this.extraThree) {
                     this.allDone = true;
                  }
               }

               returnToMenu = 1;
            }
         }
         break;
      case 6:
         this.inputDelay = 0;
         // This key does nothing unless the result screen is showing.
         if(this.boardView.pendingShot != 3) {
            return;
         }

         this.playMusic(1, 1);
         if(this.mode == 1) {
            returnToMenu = 1;
         }
      }

      // Common exit: restores holeCount from savedLevel and passes it to Settings, then leaves
      // pendingShot at 1 and clears bonusRound so the next game starts from a known state.
      if(returnToMenu != 0) {
         this.pauseMusic();
         this.currentLevel = 1;
         this.holeCount = this.savedLevel;
         Settings.setVersion(this.holeCount);
         this.textRenderer.reset();
         this.boardView.pendingShot = 1;
         this.lastKey = 102;
         this.blinkTick = 0;
         this.finished2 = false;
         this.nextScreen = 112;
         this.bonusRound = false;
      }

   }

}
