import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class MenuScreen {

    private GameCanvas game;

    
    /**
     * Ticker x. 176 is the screen width, so the text starts at the right edge.
     */
    public int tickerX = 176;
    
    /**
     * Indexed by menu id, and each value is an index into game.strings.
     */
    private static final int[] menuTitleIds= {
        105,     // title strings for each menu (0..5)
         4,
        45,
         6,
       250,
         5};
    
    public boolean inputLocked = false; // while set, key input is ignored

    public int selectedAction;

    private int cursor;
     
    public int menuCursor;
     
    public int groupCursor;
     
    public int listCursor;
    
    public boolean playSuspended = false;
    
    public int resumeScreen;
    public int currentMenu = 0;    // id of menu currently displayed
    public int previousMenu = 0;   // id of the previously displayed menu

    public int firstIndex = 0;     // index of first selectable menu entry
    public int lastIndex = 0;      // index of last selectable menu entry

    /**
     * The row index is the menu id. Values are item ids shared by getTickerText, paintItem and the
     * select switch, and the same id may appear in several menus.
     */
    public static final int[][] menuItems= {

        {   0,
            1,
            2,
            7,
           11,
           13,
           14,
           15,
       },
       
       {    3,
            4,
       },
       
       {    5,
            6,
       },
       
       {    8,
            9,
       },
       
       {   16,
           17,
           18,
           19,
            7,
           15,
       },
       
       {   11,
       }
    };
    
    private int cheatStep = 0;
    private int comboCount = 0;
     
    /**
     * Text for the ticker line. Ids 10 and 11 share a string, and unknown ids give "".
     */
    private String getTickerText(int itemId)
    {
        String s= "";
        switch (itemId)
        {
        case 0:
          s = game.strings[10];
          break;
        case 1:
          s = game.strings[11];
          break;
        case 2:
          s = game.strings[12];
          break;
        case 3:
          s = game.strings[18];
          break;
        case 4:
          s = game.strings[19];
          break;
        case 5:
          s = game.strings[20];
          break;
        case 6:
          s = game.strings[21];
          break;
        case 8:
          s = game.strings[29];
          break;
        case 9:
          s = game.strings[30];
          break;
        case 10:
        case 11:
          s = game.strings[13];
          break;
        case 7:
          s = game.strings[14];
          break;
        case 13:
          s = game.strings[15];
          break;
        case 14:
          s = game.strings[16];
          break;
        case 15:
          s = game.strings[17];
          break;
        case 16:
          s = game.strings[31];
          break;
        case 17:
          s = game.strings[32];
          break;
        case 18:
          s = game.strings[33];
          break;
        case 19:
          s = game.strings[34];
        }

        return s;
    }

    
    
    /*
     * Font images.
     */
    public Image smallFontImage = null;
    public Image largeFontImage = null;
    public Image blueFontImage = null;
    public Image greenFontImage = null;

    /**
     * Advance widths per glyph slot, as indexed by drawChar: 0..25 letters, 26..35 digits, then
     * symbols from 36.
     */
    public static final byte[] charColumns= {
         7,  7,  7,  7,  7,  7,  7,  7,  4,  5,  7,  7,  8,  7,  7,  7,
         7,  7,  7,  7,  7,  7,  8,  8,  7,  7,  7,  5,  7,  7,  7,  7,
         7,  7,  7,  7,  6,  4,  7,  7,  4,  4,  4,  8,  8,  7,  3,  8,
         7,  4,  7,  7,  7,  8,  7,  7,  7,  7
    };

    /**
     * One entry per glyph slot, in the same order as charColumns.
     */
    public static final byte[] charRows= {
         8,  8,  8,  8,  8,  8,  8,  8,  8,  8,  8,  8,  8,  8,  8,  8,
         8,  8,  8,  8,  8,  8,  8,  8,  8,  8,  8,  8,  8,  8,  8,  8,
         8,  8,  8,  8,  8,  8,  8,  8,  8,  8,  8,  8,  8,  8,  6,  8,
         9,  9, 10,  8, 11,  6, 10, 10, 10,  8
     };

     /*
      * Load image data into the appropriate image fields.
      */
     public void loadImages(byte[] data, int type) {
         try {
             if (type == 0) {
                 // Load the original image.
                 smallFontImage= Image.createImage(data, 0, data.length);

                 // Recoloured copy: bytes 41..43 set to 0x003876.
                 data[41] = 0x00;
                 data[42] = 0x38;
                 data[43] = 0x76;
                 fixPaletteCrc(data);
                 blueFontImage= Image.createImage(data, 0, data.length);

                 // Recoloured copy: bytes 41..43 set to 0xA4EE65.
                 data[41] = (byte) 0xA4;
                 data[42] = (byte) 0xEE;
                 data[43] = 0x65;
                 fixPaletteCrc(data);
                 greenFontImage= Image.createImage(data, 0, data.length);
             } else
             if (type == 1) {
                 // Load the original image.
                 largeFontImage= Image.createImage(data, 0, data.length);
             }
         } catch (Exception e) {
             System.out.println("load img err (menu): "+e);
         }
     }

     // New PLTE CRC after a palette patch: CRC-32 of bytes 37..40+length (type and data).
     private static void fixPaletteCrc(byte[] data) {
         int end= 41+ GameCanvas.readInt32(data,33);
         int crc= -1;
         for (int i= 37; i< end; i++) {
             crc^= data[i]& 0xFF;
             for (int k= 0; k< 8; k++) {
                 crc= (crc>>> 1)^ (0xEDB88320& -(crc& 1));
             }
         }
         crc= ~crc;
         for (int i= 0; i< 4; i++) {
             data[end+ i]= (byte) (crc>>> (24- 8* i));
         }
     }
    
     MenuScreen(GameCanvas game) {
         this.game = game;
     }
     
     public void reset() {
         // This also records the old menu as previousMenu.
         selectMenu(0,-1);
         inputLocked = false;
         playSuspended = false;
     }

    public void handleKey(int key ,Graphics g) {
        // Everything is ignored while inputLocked is set, as is a key equal to game.previousAction.
        if (!inputLocked && key!= game.previousAction) {
            if (key!= 0) {
                // Keys 8, 9, 10 and 11 pressed in a row build the combo, because the count must
                // equal key minus 8. Any other non-zero key clears it. That includes an 8 pressed
                // mid-run, which then does not start a new run. Key 0 leaves the count alone.
                if (comboCount== key- 8) {
                    comboCount++;
                } else {
                    comboCount = 0;
                }
                
                if (comboCount== 4) {
                    comboCount = 0;
                    
                    game.allBonusUnlocked= true;
                    game.tourBonusUnlocked= true;
                    game.matchBonusUnlocked= true;
                    game.strokeBonusUnlocked= true;
                    
                    // The flags above are only set here, while strongWind flips on every completed
                    // run.
                    game.background.strongWind = !game.background.strongWind;
                }
            }
            
            switch (key) {  
            default:
                break;

            case 1:
                game.playMusic(0,1);
                
                cursor--;
                // Wrap within firstIndex..lastIndex. For example, on menu 0 before game over, up
                // from 1 goes to 7.
                if (cursor< firstIndex) {
                    cursor = lastIndex;
                }
                
                // Store the position in the slot for this menu's group so the back key can restore
                // it.
                if (currentMenu== 5 || currentMenu== 3 ||
                    currentMenu== 1 || currentMenu== 4) {
                    groupCursor = cursor;
                } else if (currentMenu== 2) {
                    listCursor = cursor;
                } else {
                    menuCursor = cursor;
                }
                
                selectedAction = menuItems[currentMenu][cursor];
                
                game.heldKey = 0;
                
                tickerX= 176;
                break;
            case 2:
                game.playMusic(0,1);
                
                cursor++;
                if (cursor> lastIndex) {
                    cursor = firstIndex;
                }
              
                if (currentMenu== 5 || currentMenu== 3 ||
                    currentMenu== 1 || currentMenu== 4) {
                    groupCursor = cursor;
                } else if (currentMenu== 2) {
                    listCursor = cursor;
                } else {
                    menuCursor = cursor;
                }
                
                selectedAction= menuItems[currentMenu][cursor];
                
                game.heldKey = 0;
                tickerX= 176;
                break;
            case 7:
            case 5:
                tickerX= 176;
              switch (selectedAction)
              {
                case 2:
                  selectMenu(1, -1);
                  break;
                case 7:
                  selectMenu(3, -1);
                  break;
                case 4:
                  selectMenu(2, -1);
                  break;
                case 0:
                  // Sets the lock to the game-over state, so this item locks input only once the
                  // game is over.
                  inputLocked = game.hasSavedGame;
                  break;
                case 18:
                  game.holeGuide = true;
                  game.nextScreen = 104;
                  game.heldKey = 0;
                  break;
                case 19:
                  game.computeTotals(game.currentHole);
                  game.playScreen = 210;
                  // Mode 3 sets resultPage to 0, and every other mode sets it to 1.
                  if (game.mode == 3)
                    game.boardView.resultPage = 0;
                  else {
                    game.boardView.resultPage = 1;
                  }
                  tickerX = 176;
                  game.nextScreen = 103;
                  game.heldKey = 0;
                  break;
                case 17:
                  game.dialogId = 1;
                  game.nextScreen = 114;
                  game.heldKey = 0;
                  break;
                case 16:
                  playSuspended = false;
                  game.playScreen = resumeScreen;
                  game.returnScreen = 103;
                  game.blinkTick = 0;
                  game.revealing = false;
                  game.nextScreen = 112;
                  game.heldKey = 0;
                  break;
                case 15:
                  game.dialogId = 0;
                  game.nextScreen = 114;
                  game.heldKey = 0;
                  break;
                case 9:
                  game.tipsEnabled = !game.tipsEnabled;
                  break;
                case 8:
                  GameCanvas.soundEnabled = !GameCanvas.soundEnabled;
                  break;
                case 10:
                  selectMenu(5, -1);
                  break;
                default:
                  // Any item without its own case locks further key input.
                  inputLocked = true;
              }

              game.handlePointer(9, 1);
              game.playMusic(2, 1);
              game.heldKey = 0;

              break;
            case 6:
                game.heldKey = 0;
              
                // With playSuspended set, back only works on menu 3, and menu 0 has no back action. Menu
                // 4 has no case below, so it is reselected in place.
                if (!playSuspended || currentMenu== 3)
                    if (currentMenu!= 0) {
                      game.playMusic(1,1);
                      tickerX= 176;
                      switch (currentMenu) {
                      case 1:
                        currentMenu = 0;
                        break;
                      case 3:
                        // Returning from menu 3 goes to the menu recorded as previousMenu when
                        // menu 3 was opened.
                        currentMenu = previousMenu;
                        break;
                      case 2:
                        currentMenu = 1;
                        break;
                      case 5:
                        currentMenu = 0;
                      }
                      
                      // Menus 1, 3, 4 and 5 share one saved cursor. Returning to any of them
                      // restores the position last used in whichever of them was moved most
                      // recently.
                      if (currentMenu== 5 || currentMenu== 3 ||
                            currentMenu== 1 || currentMenu== 4) {
                            selectMenu(currentMenu,groupCursor);
                        } else if (currentMenu== 2) {
                            selectMenu(currentMenu,listCursor);
                        } else {
                            selectMenu(currentMenu,menuCursor);
                        }
                    }
                
                break;
            }
        }
        // The screen repaints after every key, even when input is locked.
        paint(g);
    }
    
    public void paint(Graphics g) {
        int n= menuItems[currentMenu].length;
        // Centres n rows of 14 px in the 148 px band below y 24. With 8 items, (148-112)/2 = 18
        // gives y = 42; with 2 items y = 84.
        int y= 24+ ((148- 14* n)/2);
        
        /*
         * Menu title.
         */
        game.drawCenteredText(game.strings[menuTitleIds[currentMenu]],
                true,g);
        
        /*
         * Menu items.
         */
        paintTicker(getTickerText(menuItems[currentMenu][cursor]),g);
        
        // Items below firstIndex are not drawn, but rows keep their index positions, so a hidden
        // entry 0 leaves an empty slot at the top.
        for (int i= firstIndex; i< cursor; i++) {
            paintItem(menuItems[currentMenu][i],y+ i* 14+ 5,true,g);
        }
        paintItem(menuItems[currentMenu][cursor],y+ cursor* 14+ 5,false,g);
        for (int i= cursor+ 1; i< n; i++) {
            paintItem(menuItems[currentMenu][i],y+ i* 14+ 5,true,g);
        }
        
        /*
         * Softkeys.
         */
        if (game.nextScreen!= 112) {
            if (!playSuspended || currentMenu== 3) {
                if (currentMenu== 0) {
                    paintSoftKeys("",game.strings[108],g);
                } else {
                    paintSoftKeys(game.strings[107],game.strings[108],g);
                }
            } else {
                paintSoftKeys("",game.strings[108],g);
            }
        }
    }
    
    public void paintTicker(String text, Graphics g) {
        // A null Graphics only measures, giving the width for the wrap test.
        int w= drawText(text,0,0,3,null);
        
        // Scrolls 2 px per paint. Once the whole text width has left the screen, it restarts at
        // the right edge, x 176.
        tickerX-= 2;
        if (tickerX< -w) {
            tickerX= 176;
        }

        g.setColor(0x7EFF00);
        g.drawLine( 0,172,176,172);
        g.drawLine( 0,187,176,187);
        
        drawText(text,tickerX,177,3,g);
    }
    
    public void paintItem(int itemId, int y, boolean unselected, Graphics g) {
        String content= "";
        
        switch(itemId) {
        case 0:
            content= game.strings[2];
            break;
        case 1:
            content= game.strings[3];
            break;
        case 2:
            content= game.strings[4];
            break;
        case 3:
            content= game.strings[44];
            break;
        case 4:
            content= game.strings[45];
            break;
        case 5:
            content= game.strings[58];
            break;
        case 6:
            content= game.strings[60];
            break;
        case 7:
            content= game.strings[6];
            break;
        case 8:
            content= GameCanvas.soundEnabled ? 
                        game.strings[67] : game.strings[68];
            break;
        case 9:
            content= game.tipsEnabled ?
             game.strings[69] : game.strings[70];
            break;
        case 10:
            content= game.strings[5];
            break;
        case 11:
            content= game.strings[5];
            break;
        case 12:
            content=  "WORLD BOARD";
            break;
        case 13:
            content= game.strings[7];
            break;
        case 14:
            content= game.strings[8];
            break;
        case 15:
            content= game.strings[9];
            break;
        case 16:
            content= game.strings[35];
            break;
        case 17:
            content= game.strings[36];
            break;
        case 18:
            content= game.strings[37];
            break;
        case 19:
            content= game.strings[38];
            break;
        case 874:
            content= game.strings[112];
            break;
        case 875:
            content= game.strings[113];
            break;
        case 876:
            content= game.strings[114];
            break;
        case 877:
            content= game.strings[115];
            break;
        case 878:
            content= game.strings[116];
            break;
        case 879:
            content= game.strings[117];
            break;
        }

        // The cell spans x 38..137, and the selected item is the one drawn with the flag set.
        GameCanvas.drawPanel(g,38,y,100,13,!unselected);
        
        // The inner call only measures (g is null), and the text is then centred on the 176 px
        // screen. A width of 50 gives x = 63.
        drawText(content,(176- drawText(content,88,y+ 1,0,null))/ 2,y+ 2,0,g);
    }
    
    /**
     * Draws a string of text in upper case starting at (x, y).
     * @param text the text to draw
     * @param x the left edge of the leftmost character
     * @param y the top edge of the characters
     * @param type the font type (0 to 3)
     * @param g the graphics object to draw with, or null to only measure
     * @return the width that the text took up
     */
    public int drawText(String text, int x, int y, int type, Graphics g) {
        return drawText(text,x,y,y,-1,type,g);
    }
    
    /**
     * Draws a string of text in upper case starting at (x, y), clipping each
     * character to the given vertical range.
     * @param text the text to draw
     * @param x the left edge of the leftmost character
     * @param y the top edge of the characters
     * @param clipY the top of the clip area
     * @param clipHeight the height of the clip area, or -1 for the glyph height
     * @param type the font type (0 to 3)
     * @param g the graphics object to draw with, or null to only measure
     * @return the width that the text took up
     */
    public int drawText(String text, int x, int y, int clipY, int clipHeight,
            int type, Graphics g) {
        int length= text.length();
        
        // Empty text returns 0 without touching the clip.
        if (length> 0) {
            int startX= x;
            
            // The loop bound was taken before upper-casing, so it covers the original number of
            // characters.
            text= text.toUpperCase();
            for (int i= 0; i< length; i++) {
                x+= drawChar(text.charAt(i),x,y,clipY,clipHeight,type,g);
            }
            
            // drawChar leaves the clip set to the last glyph, but measuring sets no clip, so there
            // is nothing to restore.
            if (g== null) {
                return x- startX;
            }
            
            // Restore the full-screen clip.
            g.setClip(0,0,176,208);
            g.clipRect(0,0,176,208);
            
            return x- startX;
        }
        
        /* If there is no text to draw then we return a width of zero. */
        return 0;
    }
    
    public void paintSoftKeys(String left, String right, Graphics g) {
        int x= 0;
        int w= 0;
        
        // This compares references, not contents. paint passes the literal "" for a blank key.
        if (left!= "") {
            x= 0;
            
            int textW= game.textWidth(left,1);
            // Key width is the text width plus 10, with a minimum of 40. Text of 24 px gives 40,
            // and text of 50 px gives 60.
            w= 40> textW+ 10? 40: textW+ 10;
            
            game.drawSoftKeyBar(g,x,196,w);
            g.setClip(0,0,176,208);
            
            g.setColor(0xFFFFFF);
            drawText(left,x+ ((w- textW)/ 2)+ 1,198,1,g);
        }
        
        if (right!= "") {
            x= 0;
            
            int textW= game.textWidth(right,1);
            w= 40> textW+ 10? 40: textW+ 10;
            
            // The right key is aligned to the right screen edge.
            x= 176- w;
            
            game.drawSoftKeyBar(g,x,196,w);
            g.setClip(0,0,176,208);
            
            g.setColor(0xFFFFFF);
            drawText(right,x+ ((w- textW)/ 2)+ 1,198,1,g);
        }
    }
    
    
    public void selectMenu(int id, int startCursor) {
        if (id== 0 && !game.hasSavedGame) {
            // On menu 0 before game over, index 0 is excluded: the cursor starts at 1 and up/down
            // wrap between 1 and the last entry. An n of -1 picks the default start.
            cursor = ((startCursor== -1)? 1: startCursor);
            selectedAction = menuItems[id][cursor];
            
            firstIndex = 1;
            lastIndex = menuItems[id].length- 1;
        } else {
            cursor = ((startCursor== -1)? 0: startCursor);
            selectedAction = menuItems[id][cursor];
            
            firstIndex = 0;
            lastIndex = menuItems[id].length- 1;
        }
        
        // previousMenu is taken before currentMenu changes. When the back key has already
        // reassigned currentMenu, both end up holding the destination id.
        previousMenu= currentMenu;
        currentMenu= id;
        
        if (currentMenu== 5 || currentMenu== 3 ||
                currentMenu== 1 || currentMenu== 4) {
            groupCursor = cursor;
        } else if (currentMenu== 2) {
            listCursor = cursor;
        } else {
            menuCursor = cursor;
        }
    }
    
    /**
     * Renders a char at location (x,y) in the specified font.
     * @param c the character to render
     * @param x the x coordinate of the point to render at
     * @param y the y coordinate of the point to render at
     * @param type the font type (0 to 3)
     * @param g the graphics object to render to, or null to only measure
     * @return the number of columns to advance the next character by
     */
    public int drawChar(char c, int x, int y, int type, Graphics g) {
        return drawChar(c,x,y,y,-1,type,g);
    }
    
    /**
     * Renders a char at location (x,y) in the specified font, clipped to the
     * given vertical range.
     * @param c the character to render
     * @param x the x coordinate of the point to render at
     * @param y the y coordinate of the point to render at
     * @param clipY the top of the clip area
     * @param clipHeight the height of the clip area, or -1 for the glyph height
     * @param type the font type (0 to 3)
     * @param g the graphics object to render to, or null to only measure
     * @return the number of columns to advance the next character by
     */
    public int drawChar(char c, int x, int y, int clipY, int clipHeight,
            int type, Graphics g) {
        // The type as given selects the font image and the clipping rules.
        int imageType= type;
        
        // Any non-zero type uses the narrower glyph metrics.
        if (type!= 0) {
            // Non-zero types use the narrow metrics: 6 rows per glyph instead of 8 and 2 fewer
            // columns. imageType keeps the given value for the image and clip choice.
            type= 1;
        }
        
        int columns= 4;       
        int rows= (type== 1)? 6: 8;
        
        int xOffset= (type== 1)? 2: 0;
        
        /*
         * Glyphs are stacked vertically in the font image; y0 is where the
         * image has to be drawn so that the wanted glyph lands at y.
         */
        int y0;
        if (c>= 'A' && c<= 'Z') {
            columns= charColumns[c- 'A']- xOffset;
            
            // Glyph index times rows gives the glyph's offset in the strip. For example, 'C' in
            // type 0 is index 2, so y0 = y - 16.
            y0= y- ((c- 'A')* rows);
        } else if (c>= '0' && c<= '9') {
            // Digits follow the 26 letters, at indices 26..35.
            columns= charColumns[c- '0'+ 26]- xOffset;
            
            y0= y- ((c- '0')* rows)- (26* rows);
        } else if (c== '-') {
            columns= charColumns[36]- xOffset;
            
            y0= y- ((36)* rows);
        } else if (c== '_') {
            // '_' uses the same slot as '-' but is drawn 2 px lower with its bottom 2 rows cut
            // (see y0Offset).
            columns= charColumns[36]- xOffset;
            
            y0= y- ((36)* rows);
        } else if (c== ':') {
            columns= charColumns[37]- xOffset;
            
            y0= y- ((37)* rows);
        } else if (c== '+') {
            columns= charColumns[38]- xOffset;
            
            y0= y- ((38)* rows);
        } else if (c== '?') {
            columns= charColumns[39]- xOffset;
            
            y0= y- ((39)* rows);
        } else if (c== '!' ||
            c== '_') {
            columns= charColumns[40]- xOffset;
            
            y0= y- ((40)* rows);
        } else if (c== '.') {
            columns= charColumns[41]- xOffset;
            
            y0= y- ((41)* rows);
        } else if (c== ',') {
            columns= charColumns[42]- xOffset;
            
            y0= y- ((42)* rows);
        } else if (c== '%') {
            columns= charColumns[43]- xOffset;
            
            y0= y- ((43)* rows);
        } else if (c== '@') {
            columns= charColumns[44]- xOffset;
            
            y0= y- ((44)* rows);
        } else if (c== '/') {
            columns= charColumns[45]- xOffset;
            
            y0= y- ((45)* rows);
        } else if (c== '\'') {
            columns= charColumns[46]- xOffset;
            
            y0= y- ((46)* rows);

            // In type 0 only the top 4 rows of this glyph are shown.
            if (type== 0) {
                rows= 4;
            }
        } else if (c== '~') {
            columns= charColumns[47]- xOffset;
            
            y0= y- ((47)* rows);
        } else if (c== '^') {
            // '^' draws the apostrophe's glyph.
            columns= charColumns[46]- xOffset;
            
            y0= y- ((46)* rows);

            if (type== 0) {
                rows= 4;
            }
        } else if (c== '[') {
            // From here on, glyph heights vary, so each glyph has a fixed strip offset per metric
            // and its own row count.
            columns= charColumns[49]- xOffset;

            if (type== 0) {
                rows= 8;

                y0= y- 382;
            } else {
                rows= 6;

                y0= y- 296;
            }
        } else if (c== '`') {
            columns= charColumns[50]- xOffset;

            if (type== 0) {
                rows= 10;

                y0= y- 372;
            } else {
                rows= 8;

                y0= y- 288;
            }
        } else if (c== ']') {
            columns= charColumns[51]- xOffset;

            if (type== 0) {
                rows= 8;

                y0= y- 390;
            } else {
                rows= 6;

                y0= y- 302;
            }
        } else if (c== '#') {
            columns= charColumns[52]- xOffset;

            if (type== 0) {
                rows= 11;

                y0= y- 398;
            } else {
                rows= 9;

                // Glyphs placed higher move y and clipY together, so the clip window follows the
                // image.
                y-= 3;
                clipY-= 3;
                y0= y- 308;
            }
        } else if (c== '=') {
            columns= charColumns[53]- xOffset;

            if (type== 0) {
                rows= 7;

                y0= y- 409;
            } else {
                rows= 6;

                y0= y- 318;
            }
        } else if (c== '(') {
            columns= charColumns[54]- xOffset;

            if (type== 0) {
                rows= 10;

                y-= 2;
                clipY-= 2;
                y0= y- 436;
            } else {
                rows= 8;

                y-= 2;
                clipY-= 2;
                y0= y- 339;
            }
        } else if (c== '|') {
            columns= charColumns[55]- xOffset;

            if (type== 0) {
                rows= 10;

                y-= 2;
                clipY-= 2;
                y0= y- 416;
            } else {
                rows= 8;

                y-= 2;
                clipY-= 2;
                y0= y- 323;
            }
        } else if (c== ')') {
            columns= charColumns[56]- xOffset;

            if (type== 0) {
                rows= 10;

                y-= 2;
                clipY-= 2;
                y0= y- 426;
            } else {
                rows= 8;

                y-= 2;
                clipY-= 2;
                y0= y- 331;
            }
        } else if (c== '*') {
            columns= charColumns[57]- xOffset;

            if (type== 0) {
                rows= 8;

                y0= y- 446;
            } else {
                rows= 6;

                y0= y- 347;
            }
        } else {
            // Characters without a glyph only advance the position.
            return columns+ ((type!= 0)? 1: 0);
        }

        // A clipHeight of -1 shows the full glyph height. Otherwise types 3 and 2 clip to the
        // bands y 139..188 and 50..102. For example, type 3 at y 135 with 6 rows gives clipY 139
        // and height 2.
        if (clipHeight== -1) {
            clipHeight= rows;
        } else if (imageType== 3) {
            if (y< 139) {
               clipY= 139;
               clipHeight= rows- (139- y);
            } else if (clipY+ rows> 188) {
               clipHeight= 188- clipY;
            } else {
               clipHeight= rows;
            }
        } else if (imageType== 2) {
            if (y< 50) {
               clipY= 50;
               clipHeight= rows- (50- y);
            } else if (clipY+ rows> 102) {
               clipHeight= 102- clipY;
            } else {
               clipHeight= rows;
            }
        }

        // For '_', both image and clip start 2 px lower, and the clip is 2 px shorter.
        int y0Offset= (c== '_')? 2: 0;
        if (g!= null) {
            g.setClip(x,clipY+ y0Offset,columns,clipHeight- y0Offset);
                              
            if (imageType== 1) {
                // Anchor 0 is treated as top-left in MIDP. Type 1 uses smallFontImage, 0 uses
                // largeFontImage, and 2 and 3 use the recoloured copies.
                g.drawImage(smallFontImage,x,y0+ y0Offset,0);
            } else if (imageType== 0) {
                g.drawImage(largeFontImage,x,y0+ y0Offset,0);
            } else if (imageType== 2) {
                g.drawImage(blueFontImage,x,y0+ y0Offset,0);
            } else {
                g.drawImage(greenFontImage,x,y0+ y0Offset,0);
            }
        }
        
        // One column of spacing follows each glyph, except in type 0.
        return columns+ ((imageType!= 0)? 1: 0);
    }
}
