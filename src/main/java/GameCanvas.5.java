import com.nokia.mid.ui.FullCanvas;
import java.util.Random;

import javax.microedition.lcdui.Graphics;

public class GameCanvas
   extends FullCanvas
   implements Runnable {

   public int nextScreen;
   public int lastPick;
   public boolean shotLocked = false;
   public int mode = 0;
   public int selectedIndex;
   public int flags = 0;
   public int animFrame3;
   Random random = new Random();
   TextRenderer textRenderer;
   BoardView boardView;
   Board board;
   Background background;
   Actors actors;
   Cursor cursor;
   BallLayer ballLayer;
   public boolean busy2;
   public boolean optionFlag = false;
   public int currentLevel = 1;
   public int menuIndex;
   public int[] slotValues = {0, SLOT_DEFAULT, SLOT_DEFAULT, SLOT_DEFAULT, SLOT_DEFAULT, SLOT_DEFAULT};
   public int animFrame = 0;
   /**
    * 18 values, one per hole, summing to 71 (36 + 35).
    */
   public static final byte[] holePars = {4, 5, 4, 3, 5, 4, 3, 4, 4, 4, 4, 4, 4, 3, 5, 4, 3, 4};
   public byte[] cardData = new byte[72];
   boolean active = true;
   public int[][] clubTable = {{5, 2, 2, 4}, {2, 5, 3, 5}, {3, 4, 5, 2}, {4, 3, 4, 3}, {4, 5, 4, 5}};
   int tickCount = 0;
   boolean dirty = false;
   public String defaultName = "A     ";
   public int[] defaultHeights = {4, 2, 5, 3};
   public int savedLevel = 0;
   public int holeCount = 10;
   public int levelChoice = 1;
   public int currentPlayer = 0;
   /**
    * Field initializers run in declaration order, so defaultName must stay declared above this
    * line. If it moved below, displayName would start as null.
    */
   public String displayName = this.defaultName;
   /**
    * This shares the defaultHeights array rather than copying it, so a write through either name
    * is seen by both.
    */
   public int[] activePreset = this.defaultHeights;
   public int playerCount = 1;
   /**
    * One x,y pair per player.
    */
   public int[][] moveHistory = new int[2][2];
   public int[] counts = new int[2];
   public int[] groupIdx = new int[2];
   public boolean[] flagged = new boolean[2];
   public boolean[] doneFlags = new boolean[2];
   public int animPhase = 1;
   public boolean redrawNeeded = true;
   public boolean pending = false;
   public boolean finished = false;
   public boolean allDone = false;
   public boolean extraOne = false;
   public boolean confirmDialog = false;
   public boolean extraThree = false;
   public boolean bonusRound = false;
   public int inputDelay = 0;
   public int keyAction = 0;
   public int lastKey = -1;
   public int blinkTick = 0;
   public boolean ballStopped = false;
   public int timer = 0;
   int blinkCounter = 0;
   public int countdown;
   /**
    * Static, so stage is shared by every GameCanvas instance.
    */
   public static int stage = 1;
   private boolean firstFrame = true;
   public String[] strings = null;
   private int[][] gridData;
   static int globalCounter;

   private void paintMenu(Graphics graphics) {
      int bonusSlot = 0;
      int top = 0;
      // && binds tighter than ||, so the fifth row appears when allDone is set or when any one of
      // the three action/flag pairs matches.
      if(this.allDone || this.textRenderer.selectedAction == 3 && this.extraOne || this.textRenderer.selectedAction == 6 && this.confirmDialog || this.textRenderer.selectedAction == 5 && this.extraThree) {
         bonusSlot = 1;
      }

      this.drawCenteredText(this.strings[46], true, graphics);
      if(bonusSlot != 0) {
         // Five rows 20 pixels apart span 100 pixels from y=50, while four rows start at y=65. The
         // icons sit 10 pixels above the first row and just below the last.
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

      // Shifts bind tighter than &, and & binds tighter than |, so the mask only touches the red
      // term. The result is RGB 37,127,67; the all-zero form used elsewhere gives black.
      graphics.setColor(16777215 & 37 << 16 | 127 << 8 | 67);
      graphics.fillRect(17, top + this.animFrame * 20, 54, 12);
      graphics.setColor(10612322);
      graphics.drawLine(17, top + this.animFrame * 20, 17, top + this.animFrame * 20 + 12);
      graphics.drawLine(17, top + this.animFrame * 20, 71, top + this.animFrame * 20);
      graphics.setColor(16777215 & 0 << 16 | 0 << 8 | 0);
      graphics.drawLine(71, top + this.animFrame * 20, 71, top + this.animFrame * 20 + 12);
      graphics.drawLine(17, top + this.animFrame * 20 + 12, 71, top + this.animFrame * 20 + 12);
      graphics.setColor(16777215 & 255 << 16 | 255 << 8 | 255);
      // Measures the label with a one-digit number and centres every entry in the 54-pixel bar
      // that starts at x=17. A measured width of 40 puts the text at x=24.
      int textX = 17 + (54 - this.textRenderer.drawText(this.strings[111] + " 8", 0, 0, 0, (Graphics)null)) / 2;

      // Only the four numbered entries are drawn here. When the fifth row is shown, it gets the
      // fixed name at that row's offset, top+82.
      for(int entry = 0; entry < 4; ++entry) {
         if(entry == this.animFrame) {
            // The highlighted entry is drawn 2 pixels higher than the others.
            this.textRenderer.drawText(this.strings[111] + " " + Integer.toString(entry + 1), textX, top + entry * 20 + 2, 0, graphics);
         } else {
            this.textRenderer.drawText(this.strings[111] + " " + Integer.toString(entry + 1), textX, top + entry * 20 + 4, 0, graphics);
         }
      }

      if(bonusSlot != 0) {
         this.textRenderer.drawText("VIJAY", 28, top + 82, 0, graphics);
      }

      graphics.setColor(6008639);
      graphics.fillRect(86, 30, 80, 140);
      graphics.setColor(10612322);
      graphics.drawLine(86, 30, 166, 30);
      graphics.drawLine(86, 30, 86, 170);
      graphics.setColor(16777215 & 0 << 16 | 0 << 8 | 0);
      graphics.drawLine(86, 170, 166, 170);
      graphics.drawLine(166, 30, 166, 170);
      graphics.setColor(16777215 & 36 << 16 | 112 << 8 | 46);

      int i;
      for(i = 0; i < 20; ++i) {
         graphics.drawLine(111 - i, 103 + i, 133 + i, 103 + i);
      }

      graphics.setColor(16777215 & 27 << 16 | 61 << 8 | 37);
      graphics.drawLine(111, 103, 133, 103);
      graphics.drawLine(111, 103, 91, 123);
      graphics.drawLine(91, 123, 153, 123);
      graphics.drawLine(153, 123, 133, 103);
      this.actors.advanceAnimation(graphics, 160, 115);
      // The char literal widens to the int 255, so this colour is white.
      graphics.setColor('\u00ff' << 16 | 255 << 8 | 255);
      this.textRenderer.drawText(this.strings[253], 90, 126, 0, graphics);
      this.textRenderer.drawText(this.strings[254], 90, 137, 0, graphics);
      this.textRenderer.drawText(this.strings[255], 90, 148, 0, graphics);
      this.textRenderer.drawText(this.strings[256], 90, 159, 0, graphics);

      for(i = 0; i < 4; ++i) {
         // animFrame stays within 0..4, the rows of clubTable. Its values 2..5 give 1..4 bar
         // segments.
         this.drawBar(113, 128 + i * 11, this.clubTable[this.animFrame][i], graphics);
      }

      this.textRenderer.paintTicker(this.strings[22], graphics);
      this.textRenderer.paintSoftKeys(this.strings[107], this.strings[108], graphics);
      switch(this.keyAction) {
      case 1:
      case 2:
         this.playMusic(0, 1);
         if(this.keyAction == 1) {
            --this.animFrame;
         }

         if(this.keyAction == 2) {
            ++this.animFrame;
         }

         // Wraps the selection. Going past the last row returns to 0, and stepping back from 0
         // goes to 3, or to 4 when the fifth row is shown.
         if(bonusSlot != 0) {
            if(this.animFrame > 4) {
               this.animFrame = 0;
            }
         } else if(this.animFrame > 3) {
            this.animFrame = 0;
         }

         if(this.animFrame < 0) {
            this.animFrame = bonusSlot != 0?4:3;
         }

         // Rows 0..3 restore savedLevel and the fifth row uses 14. FrameSprite.setVersion is kept
         // in step with holeCount.
         if(this.animFrame < 4) {
            this.holeCount = this.savedLevel;
         } else {
            this.holeCount = 14;
         }

         FrameSprite.setVersion(this.holeCount);
         this.inputDelay = 0;
         break;
      case 5:
      case 7:
         this.handlePointer(9, 1);
         this.playMusic(2, 1);
         this.levelChoice = this.animFrame + 1;
         this.textRenderer.tickerX = 176;
         this.redrawNeeded = true;
         // This stores a reference to the chosen clubTable row, not a copy. Later writes through
         // defaultHeights or activePreset change clubTable itself.
         this.defaultHeights = this.clubTable[this.animFrame];
         if(this.textRenderer.selectedAction != 6 && this.textRenderer.selectedAction != 5) {
            this.animPhase = 2;
            this.nextScreen = 110;
         } else {
            this.animPhase = 2;
            this.nextScreen = 119;
         }

         // the fifth entry is the bonus preset
         if(this.animFrame == 4) {
            this.bonusRound = true;
            // In mode 3 the fifth entry keeps defaultName instead of the fixed name.
            if(this.mode == 3) {
               this.displayName = this.defaultName;
            } else {
               this.displayName = "VIJAY";
            }

            this.activePreset = this.clubTable[4];
            this.holeCount = 14;
         } else {
            this.bonusRound = false;
            this.displayName = this.defaultName;
            this.activePreset = this.defaultHeights;
            this.holeCount = 0;
         }

         this.inputDelay = 0;
         break;
      case 6:
         this.playMusic(1, 1);
         this.inputDelay = 0;
         if(this.mode == 3) {
            this.nextScreen = 107;
         } else {
            this.textRenderer.currentMenu = this.textRenderer.previousMenu;
            this.textRenderer.selectMenu(this.textRenderer.currentMenu, this.textRenderer.listCursor);
            this.textRenderer.inputLocked = false;
            this.nextScreen = 102;
         }

         // Leaving always clears the bonus choice and sets holeCount back to 0.
         this.bonusRound = false;
         this.holeCount = 0;
         FrameSprite.setVersion(this.holeCount);
         break;
      default:
         break;
      }

   }

   /**
    * Draws level-1 segments of 12x4 pixels, each in a lighter colour. The outline is segments*12
    * wide, so level 1 gives a zero-width outline.
    */
   private void drawBar(int x, int y, int level, Graphics graphics) {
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

      // The clip is reset to the full 176x208 screen before the outline is drawn.
      graphics.setClip(0, 0, 176, 208);
      graphics.setColor(16777215 & 0 << 16 | 0 << 8 | 0);
      graphics.drawRect(x, y, segments * 12, 4);
   }

   /**
    * Clips to one cell of the sheet and draws the whole sheet shifted so that cell lands at x,y;
    * anchor 20 is TOP|LEFT. Icons 1 and 2 are 7x5 and the others 5x7. Any value other than 1, 2 or
    * 3 draws the last cell, and the clip is restored afterwards.
    */
   public void drawIcon(int icon, int x, int y, Graphics graphics) {
      if(icon == 1) {
         graphics.setClip(x, y, 7, 5);
         graphics.drawImage(this.ballLayer.image, x - 106, y - 8, 20);
      } else if(icon == 2) {
         graphics.setClip(x, y, 7, 5);
         graphics.drawImage(this.ballLayer.image, x - 106, y - 13, 20);
      } else if(icon == 3) {
         graphics.setClip(x, y, 5, 7);
         graphics.drawImage(this.ballLayer.image, x - 114, y - 5, 20);
      } else {
         graphics.setClip(x, y, 5, 7);
         graphics.drawImage(this.ballLayer.image, x - 116, y - 11, 20);
      }

      graphics.setClip(0, 0, 176, 208);
   }

   private void handleSelect(Graphics graphics) {
      switch(this.keyAction) {
      case 5:
      case 7:
         this.handlePointer(9, 1);
         this.playMusic(2, 1);
         this.textRenderer.inputLocked = false;
         this.textRenderer.selectMenu(0, this.textRenderer.menuCursor);
         this.nextScreen = 102;
         this.inputDelay = 0;
         break;
      default:
         break;
      }
   }

   private void updatePlayScreen(Graphics graphics) {
      // While pending, input is held for up to 50 ticks. Any key ends the wait at once by setting
      // timer to 50. keyAction is cleared so that key never reaches the components below.
      if(this.pending) {
         if(this.timer < 50) {
            ++this.timer;
            if(this.keyAction != 0) {
               this.inputDelay = 0;
               this.keyAction = 0;
               this.timer = 50;
            }
         } else {
            this.pending = false;
            // Bit 1 of flags is tested here and bit 16 at the cancel key. A clear bit with
            // selectedIndex -1 sets index 0 or 4 respectively.
            if(this.finished && this.selectedIndex == -1 && (this.flags & 1) == 0) {
               this.selectedIndex = 0;
               this.animFrame3 = 0;
            }
         }

         this.keyAction = 0;
      }

      // While selectedIndex is 0 all input is suppressed; paintResult does the same for index 4.
      if(this.selectedIndex == 0) {
         this.keyAction = 0;
      }

      this.background.render(this.keyAction, graphics);
      this.board.processAim(this.keyAction, graphics);
      this.cursor.updateBall(graphics);
      this.ballLayer.handleInput(this.keyAction, graphics);
      this.actors.tickState(this.keyAction, graphics);
      this.boardView.updateState(graphics);
      if(this.cursor.state == 2) {
         // Makes only the next paintPlaying call pass true for its first render.
         this.firstFrame = true;
         if(this.cursor.lowTrajectory) {
            this.cursor.posX = this.cursor.targetPos[0];
            this.cursor.posY = this.cursor.targetPos[1];
            this.cursor.state = 4;
            this.cursor.needsInit = true;
            this.board.finishShot();
            // Only a low-trajectory finish under elevation 30 resets stage to 1.
            if(this.cursor.elevation < 30) {
               stage = 1;
               this.lastPick = 206;
            } else {
               this.lastPick = 205;
            }
         } else {
            this.board.shotDone = true;
            this.lastPick = 203;
         }
      }

      // && binds tighter than ||, so actor state 9 accepts the key even while shotLocked is set.
      // State 1 needs the lock clear.
      if(this.keyAction == 7 && (!this.shotLocked && this.actors.state == 1 || this.actors.state == 9)) {
         this.inputDelay = 0;
         this.handlePointer(9, 1);
         this.playMusic(2, 1);
         this.board.cancelled = true;
         this.board.shotDone = true;
         this.lastPick = 202;
         this.board.cancelShot();
         if(this.finished && this.selectedIndex == -1 && (this.flags & 16) == 0) {
            this.selectedIndex = 4;
            this.animFrame3 = 0;
         }
      }

      // Same rule as the cancel key above: state 9 ignores shotLocked.
      if(this.keyAction == 6 && (!this.shotLocked && this.actors.state == 1 || this.actors.state == 9)) {
         this.inputDelay = 0;
         this.handlePointer(9, 1);
         this.playMusic(2, 1);
         this.textRenderer.pressed = true;
         this.textRenderer.inputLocked = false;
         this.textRenderer.selectMenu(4, this.textRenderer.groupCursor);
         this.textRenderer.pendingAction = 201;
         this.nextScreen = 102;
      }

   }

   private void paintResult(Graphics graphics) {
      if(this.selectedIndex == 4) {
         this.keyAction = 0;
      }

      this.board.resultShown = true;
      this.board.renderView(this.keyAction, graphics);
      this.boardView.updateState(graphics);
      this.cursor.updateBall(graphics);
      if(this.keyAction == 6 || this.keyAction == 5) {
         this.handlePointer(9, 1);
         this.playMusic(2, 1);
         this.inputDelay = 0;
         if(this.board.terrainAt(this.cursor.posX, this.cursor.posY) == 5) {
            this.lastPick = 208;
         } else {
            this.lastPick = 201;
         }

         this.boardView.showOverlay = true;
      }

   }

   private void paintPlaying(Graphics graphics) {
      this.board.renderShot(this.cursor.posX, this.cursor.posY, this.firstFrame, graphics);
      this.firstFrame = false;
      this.cursor.updateBall(graphics);
      if(this.cursor.state == 4) {
         this.board.finishShot();
         this.lastPick = 205;
      }

      if(this.cursor.state == 13) {
         this.board.finishShot();
         this.lastPick = 205;
      } else if(this.cursor.state == 11) {
         // State 11 holds for 12 frames and then drops to 0. The check below handles that in the
         // same call.
         if(this.blinkCounter < 12) {
            ++this.blinkCounter;
         } else {
            this.cursor.state = 0;
         }
      }

      // States 0 and 8 put the ball back at savedPos and start the 20-frame countdown that
      // processPlacement waits on.
      if(this.cursor.state == 0 || this.cursor.state == 8) {
         this.blinkCounter = 0;
         this.countdown = 20;
         this.board.restX = this.cursor.savedPos[0];
         this.board.restY = this.cursor.savedPos[1];
         this.board.applyRestPosition();
         stage = 1;
         this.lastPick = 206;
      }

   }

   private void processPlacement(Graphics graphics) {
      // Runs once countdown reaches 0, about 20 frames after it was set. Key 5 zeroes it so this
      // step happens on the next call.
      if(this.countdown == 0) {
         this.inputDelay = 0;
         // The position and count are stored under currentPlayer before updatePlayerOrder is
         // called.
         this.moveHistory[this.currentPlayer][0] = this.cursor.posX;
         this.moveHistory[this.currentPlayer][1] = this.cursor.posY;
         this.counts[this.currentPlayer] = this.ballLayer.lastShot;
         if(this.board.terrainAt(this.cursor.posX, this.cursor.posY) != 2) {
            if(this.board.terrainAt(this.cursor.posX, this.cursor.posY) == 5) {
               this.flagged[this.currentPlayer] = true;
            }

            this.updatePlayerOrder();
            this.loadPlayerPreset();
            // After reordering, currentPlayer may differ, so the terrain is taken at that player's
            // stored position rather than the cursor's.
            if(this.board.terrainAt(this.moveHistory[this.currentPlayer][0], this.moveHistory[this.currentPlayer][1]) == 5) {
               this.lastPick = 208;
            } else {
               this.lastPick = 201;
            }

            this.board.clearShot();
            this.background.rebuild(false);
            this.cursor.prepareStroke();
            this.boardView.reset(false);
            this.ballLayer.reset();
            this.actors.reset();
            this.board.resetState();
            this.boardView.pendingShot = 0;
         } else if(this.board.terrainAt(this.cursor.posX, this.cursor.posY) == 2) {
            this.flagged[this.currentPlayer] = true;
            this.doneFlags[this.currentPlayer] = true;
            boolean everyoneDone = true;
            this.settleRankings();

            // groupIdx maps turn order to player index. The per-player arrays hold two entries, so
            // playerCount must not exceed 2.
            for(int player = 0; player < this.playerCount; ++player) {
               if(!this.doneFlags[this.groupIdx[player]]) {
                  everyoneDone = false;
                  break;
               }
            }

            this.updatePlayerOrder();
            this.loadPlayerPreset();
            if(everyoneDone) {
               if(this.mode == 6) {
                  // settle the hole between the two cards: halved, lost or won
                  int firstCard = 0 + this.currentLevel - 1;
                  // The two cards are 18 bytes apart and currentLevel is 1-based, so hole 1 uses
                  // slots 0 and 18.
                  int secondCard = 18 + this.currentLevel - 1;
                  // The lower count wins. With 5 on the first card and 4 on the second, the first
                  // becomes -1 and the second 1. The counts are overwritten by the result, so this
                  // must run only once per hole.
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

               this.animFrame = 0;
               this.computeTotals(this.currentLevel);
               this.lastPick = 210;
               this.boardView.pendingShot = 1;
               // Holes 6..9 and 15..18 clear active; every other hole sets it.
               if(this.currentLevel >= 6 && this.currentLevel <= 9 || this.currentLevel >= 15 && this.currentLevel <= 18) {
                  this.active = false;
               } else {
                  this.active = true;
               }

               this.textRenderer.tickerX = 176;
            } else {
               this.moveHistory[this.currentPlayer][0] = this.cursor.posX;
               this.moveHistory[this.currentPlayer][1] = this.cursor.posY;
               if(this.board.terrainAt(this.cursor.posX, this.cursor.posY) == 5) {
                  this.lastPick = 208;
               } else {
                  this.lastPick = 201;
               }

               this.board.clearShot();
               this.background.rebuild(false);
               this.cursor.prepareStroke();
               this.boardView.reset(false);
               this.ballLayer.reset();
               this.actors.reset();
               this.board.resetState();
            }
         }

         this.lastKey = 103;
         this.blinkTick = 0;
         this.ballStopped = false;
         this.nextScreen = 112;
      } else if(this.keyAction == 5) {
         this.countdown = 0;
         if(this.ballStopped) {
            this.blinkTick = 100;
         }
      } else {
         this.board.renderView(0, graphics);
         this.cursor.updateBall(graphics);
         this.boardView.updateState(graphics);
      }

      if(this.countdown > 0) {
         --this.countdown;
      }

   }

   private void updateCursor(Graphics graphics) {
      this.background.render(this.keyAction, graphics);
      this.board.drawCourse(graphics);
      this.cursor.updateBall(graphics);
      if(this.board.currentTerrain == 5 || this.board.currentTerrain == 2) {
         this.board.drawTerrainEffect(graphics);
      }

      // States 0, 8 and 12 restore the rest position and start the countdown. State 13 sets
      // lastPick to 208 and puts the ball at x=88, half the 176-pixel width.
      if(this.cursor.state != 0 && this.cursor.state != 8 && this.cursor.state != 12) {
         if(this.cursor.state == 13) {
            this.lastPick = 208;
            this.board.clearShot();
            this.board.renderOverlay(this.keyAction, graphics);
            this.cursor.ballScreenX = 88;
            this.cursor.rollPower = 0;
            this.cursor.renewHoleEntry();
            this.busy2 = true;
         }
      } else {
         this.countdown = 20;
         this.board.applyRestPosition();
         stage = 1;
         this.lastPick = 206;
      }

   }
}
