/*
 * Keeps the overlay state for one hole view on a 176x208 canvas and draws the overlays each frame.
 * The map exists only after reset(true), which runs buildMap: it reads the hole's map chunk from
 * GameCanvas, turns each 8x8 map tile into a 2x2 block of ARGB4444 pixels through tileData and
 * MAP_PALETTES, and sets slideTarget from the result, so loadTiles belongs before it. updateState
 * copies wind, strokes, par and club from the game and steps the mini map slide. drawScreen then
 * uses game.playScreen, powerGauge.state and messageStage to choose soft keys, result and hint
 * panels, the wind box, stats, club panel, tips and the mini map. prepareHint fills the static
 * hintText that drawScreen shows at message stage 1.
 */
import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// In-play HUD: course mini map, aim marker, wind and club panels, shot messages and hints
public class HoleView
{
	// Two 8-colour ARGB4444 palettes for the mini map; the second one is used when useAltPalette is set
	private static final short[] MAP_PALETTES = {-3527, -3937, -3965, -3113, -2896, -2080, -22, 0, -4096, -3801, -4031, -3485, -3248, -2703, -1913, 0};
	/**
	 * Pixels that slideOffset moves per updateState call, toward slideTarget while the overlay is
	 * shown and toward 0 while it is hidden.
	 */
	private static final int ANIMATION_STEP = 6;
	/**
	 * Length of the aim blink cycle in drawMiniMap, counted in drawMiniMap calls.
	 */
	private static final int BLINK_PERIOD = 12;
	
    /**
     * One tile index per 8x8 map block, stored row-major as y * tileCols + x. The 2010 slots cap
     * tileCols * tileRows; a larger map throws inside buildMap's first try, and that catch prints
     * the trace.
     */
    private int[] tileIndices = new int[20*100+10];
    /**
     * Pixel size of the hole map, read by buildMap from the first four bytes of the map chunk.
     */
    public int mapWidth, mapHeight;
    /**
     * mapWidth / 8 and mapHeight / 8, so a remainder under 8 pixels is dropped. Each tile becomes
     * 2x2 mini map pixels.
     */
    private int tileCols, tileRows;
    public int resultPage = 0;
    public boolean overviewMode = false;
    /**
     * Mini map pixels for drawPixels, with scanline length tileRows * 2 and height tileCols * 2.
     */
    private short[] mapPixels;
    public int windDirection = 0;
    public int windSpeed = 0;
    public int strokes = 0;
    public int par = 0;
    public int club = 1;
    public int clubDistance;
    /**
     * Written by startClubSlide; drawClubPanel reads only index 2.
     */
    public boolean[] clubSlideFlags = new boolean[3];
	int[] pendingCounts = new int[3];
	int[] pendingValues = new int[3];
	/**
	 * Lets the penalty stroke for ball states 8 and 12 be added once per shot; reset sets it true
	 * again.
	 */
	public boolean penaltyPending = true;
	public boolean showOverlay = true;
	/**
	 * Pixels of the mini map slid in from the right edge, from 0 up to slideTarget, which reset
	 * sets to the map's pixel width tileRows * 2.
	 */
	private int slideOffset = 0;
	private int slideTarget = 0;
	/**
	 * Set on every drawAimLine call. drawScreen reads it on screen 202 to draw only the tip.
	 */
	public boolean outOfRange = false;
	DirectGraphics directGraphics;
	/**
	 * Terrain id under the aim point from the last in-range drawAimLine call; drawAimLine picks
	 * the bracket colour from it.
	 */
	int terrainType = -1;
	/**
	 * Cycles 0..7 in drawAimLine, giving four pulse sizes of two frames each.
	 */
	private int targetPulseFrame = 0;
	/**
	 * Left inset for panel text. Most text is drawn at margin + 1 or margin - 7.
	 */
	private final int margin = 12;
	/**
	 * Top of the message panel's text area; drawPanel starts its box 4 pixels above this.
	 */
	private final int baseY = 50;
    
	/**
	 * Tile sheet of palette indices, 12 per row. Tile t covers the 2x2 cell at column (t % 6) * 2
	 * and row (t / 6) * 2. Values are added to the palette offset, so they must stay in 0..7.
	 */
	byte[] tileData = new byte[600];
	private GameCanvas game;
	/**
	 * Filled by loadImage from image ids 9, 6, 7, 12, 13 and 14; markerImage and swingImage are
	 * sprite sheets that callers crop with setClip.
	 */
	public Image swingImage = null, shotImage = null, loadingImage = null, markerImage = null, panelImage = null, altPanelImage = null;
	public boolean useAltPalette = false;
	public int rankingTopRow = -99;
	/**
	 * messageStage steps 0, 1, 2 through the turn intro in drawScreen. markerBobFrame and
	 * blinkCounter drive the aim marker bob and the mini map blink.
	 */
	int tick = 0, messageStage = 0, markerBobFrame = 0, blinkCounter = 0;

	// Text ids of the entries of each in-game menu
	public static int[][] tipStringIds = {{134, 135, 136, 137, 138, 139, 140, 141, 142, 143},
			{144, 145, 146, 147, 148, 149, 150, 151, 152}, {144, 153, 154, 155, 156, 157, 158, 150, 151, 152},
			{144, 153, 154, 155, 156, 157, 158, 150, 151, 152, 159}, {134, 135, 136, 137, 138, 139, 140},
			{134, 160, 161, 162, 163, 164, 165, 166}};
	
	
    /**
     * Copies the first 600 bytes of tiles. A shorter array throws partway through: earlier bytes
     * stay copied, later ones keep their old values, and the error is only printed.
     */
    public void loadTiles(byte[] tiles)
    {
        try
        {
            for (int i = 0; i < tileData.length; i++)
                this.tileData[i] = tiles[i];
        }
        catch (Exception error)
            { System.out.println("loading mini tile wrong: " + error); }
        return;
    }
    
	/**
	 * Decodes one image into the field for its id; other ids are ignored. A decode failure leaves
	 * that field unchanged and is only printed.
	 */
	public void loadImage(byte[] imgData, int id)
	{
		try
		{
			if (id == 9) swingImage = Image.createImage(imgData, 0, imgData.length);
			else if (id == 6)
				this.shotImage = Image.createImage(imgData, 0, imgData.length);
			else if (id == 7)
				this.loadingImage = Image.createImage(imgData, 0, imgData.length);
			else if (id == 12)
				markerImage = Image.createImage(imgData, 0, imgData.length);
			else if (id == 13)
				panelImage = Image.createImage(imgData, 0, imgData.length);
			else if (id == 14) altPanelImage = Image.createImage(imgData, 0, imgData.length);
		}
		catch (Exception error)
		{
			System.out.println("load img err (info): " + error);
		}

		return;
	}
	
    HoleView(GameCanvas game)
    {
        this.game = game;
    }
    
    /**
     * Reads this hole's map dimensions and tile indices, then expands each tile into four mini map
     * pixels using the selected palette. Failures in either stage are caught and printed, so the
     * map can end up partly built.
     */
    public void buildMap()
    {
    	// Entries 8..15 of MAP_PALETTES form the second palette, so tile values index from offset
    	// 0 or 8.
    	int offset = (useAltPalette) ? 8 : 0;
    	try
    	{
    		// Hole n reads chunk 2n - 1; for example hole 3 reads chunk 5.
    		byte[] data = game.decompressMapChunk((game.currentHole - 1) * 2 + 1);
    		int dataIndex = 0;
    		// Big-endian 16-bit value; for example bytes 0x01 and 0x40 give 1 * 256 + 64 = 320.
    		mapWidth = (data[dataIndex++] & 0xFF) * 256 + (data[dataIndex++] & 0xFF);
    		mapHeight = (data[dataIndex++] & 0xFF) * 256 + (data[dataIndex++] & 0xFF);
    		tileCols = mapWidth / 8;
    		tileRows = mapHeight / 8;

    		// The chunk lists indices column by column (x outer, y inner), but they are stored
    		// row-major, so the data's order and tileIndices' order differ.
    		for (int x = 0; x < tileCols; x++)
    		{
    			for (int y = 0; y < tileRows; y++)
    			{
    				int idx = y * tileCols + x;
    				tileIndices[idx] = data[dataIndex++] & 0xFF;
    			}

    		}
    	}
    	catch (Exception e) { e.printStackTrace();}

        // Allocated after the parsing try, so it is sized from whatever tileCols and tileRows were
        // set even if parsing failed.
        this.mapPixels = new short[this.tileRows * this.tileCols * 4];
        int x;
        int y;
        int c;
        
        // Start at -1 so the error message can show that the loop failed before reaching any tile.
        x = -1; y = -1;

        try
        {
            for (c = 0; c < tileCols; c++)
            {
                for (int r = 0; r < tileRows; r++)
                {
                    // x takes the map row and y the map column, only for the error message.
                    x = r; y = c;
                    int tileIndex = this.tileIndices[r * this.tileCols + c];
                    // For example tile 8 gives srcX 4 and srcY 2, so its four pixels come from
                    // tileData 28, 29, 40 and 41.
                    int srcX = (tileIndex % 6) * 2, srcY = (tileIndex / 6) * 2;
                    // Index 0xFF gets palette entry 7 on all four pixels. That entry is 0 in both
                    // palettes, which in ARGB4444 has zero alpha.
                    if (tileIndex == 0xFF)
                    {
                        // Map row r becomes mini map columns r*2 and r*2+1, and map column c
                        // becomes mini map rows c*2 and c*2+1, so the mini map swaps the hole
                        // map's axes.
                        this.mapPixels[c * 2 * this.tileRows * 2 + r * 2] = MAP_PALETTES[offset + 7];
                        this.mapPixels[c * 2 * this.tileRows * 2 + r * 2 + 1] = MAP_PALETTES[offset + 7];
                        this.mapPixels[(c * 2 + 1) * this.tileRows * 2 + r * 2] = MAP_PALETTES[offset + 7];
                        this.mapPixels[(c * 2 + 1) * this.tileRows * 2 + r * 2 + 1] = MAP_PALETTES[offset + 7];
                    }
                    else
                    {
                        this.mapPixels[c * 2 * this.tileRows * 2 + r * 2] = MAP_PALETTES[offset + this.tileData[srcY * 12 + srcX]];
                        this.mapPixels[c * 2 * this.tileRows * 2 + r * 2 + 1] = MAP_PALETTES[offset + this.tileData[srcY * 12 + srcX + 1]];
                        this.mapPixels[(c * 2 + 1) * this.tileRows * 2 + r * 2] = MAP_PALETTES[offset + this.tileData[(srcY + 1) * 12 + srcX]];
                        this.mapPixels[(c * 2 + 1) * this.tileRows * 2 + r * 2 + 1] = MAP_PALETTES[offset + this.tileData[(srcY + 1) * 12 + srcX + 1]];
                    }

                }

            }

        }
        catch (Exception error)
            { System.out.println("tile wrong at " + x + ": " + y); }
        return;
    }
    
    /**
     * Per-frame bookkeeping. It hides or shows the mini map by screen, copies HUD values from the
     * game, steps the slide animation, and on screen 202 draws the aim line last, over what was
     * drawn before.
     */
    public void updateState(Graphics g)
    {
        int state = game.playScreen;
        // Screens 206 and 209 hide the mini map at once instead of sliding it out.
        if (state == 206 || state == 209)
        {
        	showOverlay = false;
        	slideOffset = 0;
        }
        if (state == 208 && game.ball.state == 9)
        {
        	drawSpecialMessage(g);
        }
        if (state == 202)
        {
        	// On screen 202 the mini map is hidden while the aim marker lies right of its left
        	// edge and within its vertical span, so the map never covers the marker.
        	int ax = game.board.toScreenX(game.board.aimX), ay = game.board.toScreenY(game.board.aimY);
        	if (ax >= overviewX && ay >= overviewY && ay <= overviewY + tileCols * 2) showOverlay = false;
        	else
        		showOverlay = true;
        }
        this.windDirection = game.background.windDirection;
        this.windSpeed = game.background.windSpeed;
        this.strokes = game.powerGauge.strokes;
        this.par = game.board.par;
        this.club = game.powerGauge.club;
        // clubRanges has 15 club entries per skill level, with level 5 first; e.g. skill 4,
        // club 3 reads entry (5-4)*15+2 = 17.
        this.clubDistance = PowerGauge.clubRanges[(5 - game.activePreset[0]) * 15 + this.club - 1];
    	// For example slideTarget 40 from 0 gives 6, 12, ..., 36 and then 40, where the last step
    	// is clamped.
    	if (showOverlay && slideOffset < slideTarget)
    	{
    		slideOffset += ANIMATION_STEP;
    		if (slideOffset > slideTarget) slideOffset = slideTarget;
    	}
    	else if (!showOverlay && slideOffset > 0)
    	{
    		slideOffset -= ANIMATION_STEP;
    		if (slideOffset < 0) slideOffset = 0;
    	}
        // Drawn after the slide update, so outOfRange is fresh when drawScreen reads it later.
        if (state == 202) drawAimLine(g);
    	return;
    }
    
    /**
     * Starts a new shot; with initMap it also starts a new hole. The three resets clear the
     * overlay, penalty and message state that drawScreen keeps across frames.
     */
    public void reset(boolean initMap)
    {
    	showOverlay = true;
    	penaltyPending = true;
    	messageStage = 0;
		if (initMap)
		{
			buildMap();
	    	// The target is the mini map's pixel width, and setting slideOffset equal to it shows
	    	// the map fully slid in at the start.
	    	slideTarget = tileRows * 2;
	    	slideOffset = slideTarget;
		}

    	return;
    }
    
    /**
     * Draws a square border of side size at (x, y). Each edge is two black lines with a 2-pixel
     * fill between them, inset 8 pixels from each corner; for example size 34 gives edges 18
     * pixels long. The corners come from the power gauge sheet.
     */
    public void drawFrame(Graphics g, int x, int y, int size)
    {
    	// Callers can leave a smaller clip set, so the full screen is restored before drawing the
    	// edges.
    	g.setClip(0, 0, 176, 208);
        g.setColor(0);
        g.drawLine(x + 8, y, x + 8 + (size - ((8 * 2))), y);
        g.drawLine(x + 8, y + 3, x + 8 + (size - ((8 * 2))), y + 3);
        g.drawLine(x + 8, y + (size - ((4))), x + 8 + (size - ((8 * 2))), y + (size - ((4))));
        g.drawLine(x + 8, y + (size - ((1))), x + 8 + (size - ((8 * 2))), y + (size - ((1))));
        g.drawLine(x, y + 8, x, y + 8 + (size - ((8 * 2))));
        g.drawLine(x + 3, y + 8, x + 3, y + 8 + (size - ((8 * 2))));
        g.drawLine(x + (size - ((4))), y + 8, x + (size - ((4))), y + 8 + (size - ((8 * 2))));
        g.drawLine(x + (size - ((1))), y + 8, x + (size - ((1))), y + 8 + (size - ((8 * 2))));
        g.setColor(2176913);
        g.fillRect(x + 8, y + 1, size - (8 * 2), 2);
        g.fillRect(x + 8, y + 1 + size - ((4)), size - (8 * 2), 2);
        g.fillRect(x + 1, y + 8, 2, size - (8 * 2));
        g.fillRect(x + 1 + (size - ((4))), y + 8, 2, size - (8 * 2));
        // One 8x8 corner piece at x offset 106 of powerGauge.image is reused for all four corners
        // through flips, so the artwork needs to hold only one corner.
        g.setClip(x, y, 8, 8);
        g.drawImage(game.powerGauge.image, x - 106, y, 0);
        // The flip flags mirror the single corner piece for the top-right, bottom-left and
        // bottom-right corners; each draw is clipped to its 8x8 cell.
        DirectGraphics dg = com.nokia.mid.ui.DirectUtils.getDirectGraphics(g);
        g.setClip(x + (size - ((8))), y, 8, 8);
        g.clipRect(x + (size - ((8))), y, 8, 8);
        dg.drawImage(game.powerGauge.image, x + (size - ((8))) - (8 + 2), y, Graphics.TOP | Graphics.LEFT, DirectGraphics.FLIP_HORIZONTAL);
        g.setClip(x, y + (size - ((8))), 8, 8);
        g.clipRect(x, y + (size - ((8))), 8, 8);
        dg.drawImage(game.powerGauge.image, x - 106, y + (size - ((8))) - (8 + 2), Graphics.TOP | Graphics.LEFT, DirectGraphics.FLIP_VERTICAL);
        g.setClip(x + (size - ((8))), y + (size - ((8))), 8, 8);
        g.clipRect(x + (size - ((8))), y + (size - ((8))), 8, 8);
        dg.drawImage(game.powerGauge.image, x + (size - ((8))) - (8 + 2), y + (size - ((8))) - (8 + 2), Graphics.TOP | Graphics.LEFT, DirectGraphics.FLIP_HORIZONTAL | DirectGraphics.FLIP_VERTICAL);
        // Leaves the full-screen clip for the next drawing call.
        g.setClip(0, 0, 176, 208);
    }
    
	/**
	 * Draws the entries of tipStringIds[index] inside the message panel, 12 pixels apart. Once
	 * game.tipScroll passes 20 the list moves up by tipScroll/2, and rows outside the panel band
	 * are skipped or cut.
	 */
	private void drawTip(Graphics g, int index)
	{
		int len = tipStringIds[index].length;
		drawPanel(g);
		for (int i = 0; i < len; i++)
		{
			int dy;
			// The +10 cancels tipScroll/2 at tipScroll 21, where 21/2 is 10, so the list does not
			// jump when scrolling starts.
			if (game.tipScroll > 20) dy = (baseY + 5) + i * 12 - (game.tipScroll / 2) + 10;
			else
				dy = (baseY + 5) + i * 12;
			// Only entries overlapping the 6-pixel-tall band from baseY to baseY+52 are drawn;
			// clipHeight is the visible height when a row is cut at the top or bottom edge.
			if (dy > baseY - 6 && dy < baseY + 52)
			{
				// For example tipScroll 40 and row 0 give dy 55 - 20 + 10 = 45, which is above
				// baseY, so clipY is 50 and clipHeight is 45 + 6 - 50 = 1. A fully visible row
				// keeps clipHeight -1.
				int clipY = dy, clipHeight = -1;
				if (dy < baseY) {clipY = baseY; clipHeight = dy + 6 - baseY;}
				else if (dy + 6 > baseY + 52) {clipY = dy; clipHeight = baseY + 52 - dy;}
                game.menuScreen.drawText(game.strings[tipStringIds[index][i]], margin - 1, dy, clipY, clipHeight, 2, g);
			}

		}

		return;
	}
	
    /**
     * Draws the left stats column: name, hole, par and the number of the shot being played. Modes
     * 6 and 5 add a running match line at y 80, and offset pushes the lines below it down 9
     * pixels.
     */
    public void drawStats(Graphics g)
    {
    	int score = 0, offset = 0;
		if (game.mode == 6)
		{
            game.menuScreen.drawText("MATCH", margin - 7, 80, 0, g);
			// Mode 6 adds one for each past hole whose card entry for turnOrder[0] is 1 and
			// subtracts one for each -1; for example entries 1, 1, -1, 0 show +1.
			for (int i = 0; i < game.currentHole - 1; i++)
				if (game.cardData[game.turnOrder[0] * 18 + i] == 1) score++;
				else if (game.cardData[game.turnOrder[0] * 18 + i] == -1) score--;
            if (score != 0) game.menuScreen.drawText((score > 0 ? "+" : "") + score, 47, 80, 0, g);
            else game.menuScreen.drawText("-", 47, 80, 0, g);
            offset = 9;
        }
        else if (game.mode == 5)
        {
            game.menuScreen.drawText(game.strings[59], margin - 7, 80, 0, g);
            // cardData holds 18 entries per player. Mode 5 sums the per-hole difference between
            // turnOrder[0] and turnOrder[1] over finished holes.
            for (int i = 0; i < game.currentHole - 1; i++)
                score += (game.cardData[game.turnOrder[0] * 18 + i] - game.cardData[game.turnOrder[1] * 18 + i]);
            if (score != 0) game.menuScreen.drawText((score > 0 ? "+" : "") + score, 47, 80, 0, g);
            else game.menuScreen.drawText("-", 47, 80, 0, g);
            offset = 9;
        }
		game.menuScreen.drawText(game.displayName, margin - 7, 67, 0, g);
		game.menuScreen.drawText(game.strings[120], margin - 7, 80 + offset, 0, g);
		game.menuScreen.drawText("" + game.currentHole, 40, 80 + offset, 0, g);
		game.menuScreen.drawText(game.strings[121], margin - 7, 89 + offset, 0, g);
		game.menuScreen.drawText("" + par, 40, 89 + offset, 0, g);
		game.menuScreen.drawText(game.strings[122], margin - 7, 98 + offset, 0, g);
		int width = game.textWidth(game.strings[122], 1);
		// strokes + 1 is the shot about to be played. The value is placed 10 pixels past the
		// label's measured width.
		game.menuScreen.drawText("" + (strokes + 1), margin - 7 + width + 10, 98 + offset, 0, g);
		return;
    }
    
	/**
	 * Draws the HUD for the current play screen in a fixed order: soft keys, shot result, the hole
	 * and player markers, message panels, wind, stats, hole title and club panel, the turn intro,
	 * then tip, prompt and mini map. Several early returns end the frame once a full-panel state
	 * applies.
	 */
	public void drawScreen(Graphics g)
	{
    	if (game.nextScreen == 112 || game.revealing) return;
    	// Soft keys are drawn only on a human turn. Screen 208 shows string 110 on the right key
    	// in both gauge states.
    	if (game.playScreen == 201 || game.playScreen == 208)
    	{
    		if (Menu.computerPlaying == false)
    		{
    			if (game.playScreen != 208)
    			{
    				if (game.powerGauge.state == 2) game.menuScreen.paintSoftKeys(game.strings[107], "", g);
    				else if (game.powerGauge.state == 0) game.menuScreen.paintSoftKeys(game.strings[105], game.strings[106], g);
    			}
    			else
    			{
    				if (game.powerGauge.state == 2) game.menuScreen.paintSoftKeys(game.strings[107], game.strings[110], g);
    				else if (game.powerGauge.state == 0) game.menuScreen.paintSoftKeys(game.strings[105], game.strings[110], g);
    			}
        	}
    	}
    	// During the swing (gauge state 2 or more on screens 201 and 208), or when the aim is out
    	// of range on 202, only the tip is drawn and the rest of the HUD is skipped.
    	if (((game.playScreen == 201 || game.playScreen == 208) && game.powerGauge.state >= 2) || (game.playScreen == 202 && outOfRange)) {if (game.tipIndex > -1) drawTip(g, game.tipIndex); return;}
		int x = game.board.toScreenX(game.board.aimX), y = game.board.toScreenY(game.board.aimY);
        if (game.playScreen == 209) drawShotResult(g);
    	// Outside the pending intro, messageStage goes back to 0 except on screen 206. Screen 204
    	// resets it as well.
    	if (!game.pending && game.playScreen != 204 && game.playScreen != 206) messageStage = 0;
    	if (game.playScreen == 204) messageStage = 0;
        if (game.playScreen == 202 || game.playScreen == 204)
        {
        	// The hole marker is a 7x17 cell of markerImage drawn above the hole's screen point.
        	int sx = game.board.toScreenX(game.board.holeX), sy = game.board.toScreenY(game.board.holeY);
        	g.setClip(sx - 1, sy - 15, 7, 17);
        	g.drawImage(markerImage, sx - 1 - 7, sy - 15 - (1 * 17), 0);
        	g.setClip(0, 0, 176, 208);
        	// Other players get a marker unless they are the current player, marked done, or still
        	// on the tee.
        	if (game.playerCount > 1)
				for (int i = 0; i < game.playerCount; i++)
					if (game.turnOrder[i] != game.currentPlayer && game.doneFlags[game.turnOrder[i]] == false && (game.ballPositions[game.turnOrder[i]][0] != game.board.teeX || game.ballPositions[game.turnOrder[i]][1] != game.board.teeY))
					{
						sx = game.board.toScreenX(game.ballPositions[game.turnOrder[i]][0]);
						sy = game.board.toScreenY(game.ballPositions[game.turnOrder[i]][1]);
						int id = 0, offset = 0;
						// Player 0 uses sprite 1 and the others sprite 2, swapped when bonusRound
						// is set. Sprite 1 is the cell 6 pixels to the right.
						if (game.turnOrder[i] == 0) id = (game.bonusRound) ? 2 : 1;
						else
							id = (game.bonusRound) ? 1 : 2;
						offset = (id == 1) ? 6 : 0;
						g.setClip(sx - 3, sy - 3, 6, 6);
						g.drawImage(markerImage, sx - 3 - offset, sy - 3 - (5 * 6 + 4), 0);
						g.setClip(0, 0, 176, 208);
						// The label follows the same player and bonusRound rule as the sprite.
						String name = (game.turnOrder[i] == 0) ? ((game.bonusRound) ? "VIJAY" : game.playerName) : ((game.bonusRound) ? game.rivalName : "VIJAY");
                        game.menuScreen.drawText(name, sx - 3, sy - 10, 1, g);
						g.setClip(0, 0, 176, 208);
					}
			g.setClip(0, 0, 176, 208);
        }
    	// The result panel shows on screen 204 once countdown drops to 20, on 206 at stage 0, or
    	// on any screen at stage 1 while countdown is still 10 or more.
    	if ((game.playScreen == 204 && game.countdown <= 20) || (game.playScreen == 206 && messageStage == 0) || (messageStage == 1 && game.countdown >= 10))
    	{
    		drawPanel(g);
    		if (messageStage == 0)
    		{
				// Ball states 8 and 12 show their own message and can add a penalty stroke. Any
				// other state reports the lie and the shot distance.
				if (game.ball.state == 8)
				{
                    game.menuScreen.drawText(game.strings[176], margin + 1, 71, 0, g);
                    // In mode 1 against the computer the penalty is left to the mulligan choice.
                    if ((game.mode != 1 || !game.mulligansEnabled))
                    {
						// penaltyPending makes the penalty stroke for these lies happen once, even
						// though this block runs every frame; reset sets it back to true.
						if (penaltyPending)
						{
							game.powerGauge.strokes++;
							penaltyPending = false;
						}
					}
				}
				else if (game.ball.state == 12)
				{
                    game.menuScreen.drawText(game.strings[175], margin + 1, 71, 0, g);
                    if ((game.mode != 1 || !game.mulligansEnabled))
                    {
						if (penaltyPending)
						{
							game.powerGauge.strokes++;
							penaltyPending = false;
						}
					}
				}
				else
				{
					// Clearing the flag here means no penalty can be added later in the same shot
					// until reset.
					penaltyPending = false;
					String str = "";
					// Terrain 5, which terrainName calls GREEN, uses string 177 instead of the
					// terrain name.
					if (game.board.terrainAt(game.ball.posX, game.ball.posY) == 5) str = game.strings[177];
					else
						str = terrainName(game.board.terrainAt(game.ball.posX, game.ball.posY));
                    game.menuScreen.drawText(str, margin + 1, 87, 0, g);
					// Lie distance is halved, matching the aimDistance/2 yard figure at the aim marker.
					int distance = TrigUtil.ceilDistance(game.ball.startPosX, game.ball.startPosY, game.ball.targetPos[0], game.ball.targetPos[1]) / 2;
                    game.menuScreen.drawText(distance + " " + game.strings[178], margin + 1, 65, 0, g);
				}
			}
    		else if (messageStage == 1)
    		{
                game.menuScreen.drawText(hintText, margin + 1, 71, 0, g);
			}
		}
    	// Only screens 201, 208 and 202 go on to the wind, stats and club panels.
    	if (game.playScreen != 201 && game.playScreen != 208 && game.playScreen != 202)
    	{
    		g.setClip(0, 0, 176, 208);
    		return;
    	}
		// Only screen 201 gets here, so the wind box and terrain/lie line are drawn only there.
		if (game.playScreen != 208 && game.playScreen != 202)
		{
			drawWind(g);
            game.menuScreen.drawText(terrainName(game.board.currentTerrain), 50, 198, 0, g);
            game.menuScreen.drawText("" + game.board.liePercent + "%", 103, 198, 0, g);
		}
		// On 202 the wind box is skipped while the aim marker lies inside its area, x 137..170 and
		// y 10..54.
		if (game.playScreen == 202 && (x < 137 || x > 170 || y < 10 || y > 54)) drawWind(g);
		// On the computer's turn the rest of the HUD waits until golfer.state is 1.
		if (Menu.computerPlaying && game.golfer.state != 1) return;
		if (game.playScreen != 202) drawStats(g);
		else if (x < (margin - 3) || x > (margin - 3) + 50 || y < 69 || y > 115) drawStats(g);
        g.setClip(margin, 18, 28, 8);
        // drawText is called with a null Graphics, and its return value is used as the width to
        // centre the title on x 88.
        int textWidth = game.menuScreen.drawText(game.strings[118] + game.currentHole + game.strings[119], 0, 0, 0, null);
        game.menuScreen.drawText(game.strings[118] + game.currentHole + game.strings[119], 88 - textWidth / 2, 15, 0, g);
		if (game.playScreen == 201 | game.playScreen == 208) drawClubPanel(g);
		// On 202 the club panel is skipped while the aim marker lies over it.
		if (game.playScreen == 202 && (x < 7 || x > 7 + 40 || y < 7 || y > 55)) drawClubPanel(g);
		// Turn intro while game.pending. Stage 0 shows whose turn it is, stage 1 the shot number,
		// distance to pin and terrain, and stage 2 the putt message.
		if ((game.playScreen == 201 || game.playScreen == 208) && game.pending)
		{
			drawPanel(g);
			// With one player the whose-turn stage is skipped.
			if (game.playerCount == 1 && messageStage == 0) messageStage = 1;
			// scoreToPar is strokes relative to par, counting the shot about to be played; after
			// lie type 9 the stroke is already counted, so no +1.
			int scoreToPar = strokes - par + 1;
			if (game.ball.state == 9) scoreToPar = strokes - par;
			if (messageStage == 0)
			{
				// Stage 0 lasts until game.timer passes 30, then moves to stage 1 with the timer
				// restarted.
				if (game.timer > 30)
                {
                    messageStage = 1; game.timer = 0;
                }
				game.menuScreen.drawText(game.strings[118] + game.displayName.trim() + game.strings[170], margin + 1, 71, 0, g);
			}
			else if (messageStage == 1)
			{
				// On screen 208 a human player at or under par moves to stage 2 after 30 ticks,
				// and the frame ends early.
				if (game.playScreen == 208 && scoreToPar <= 0 && game.timer > 30 && Menu.computerPlaying == false)
                {
                    messageStage = 2; game.timer = 0; return;
                }
				if (game.ball.state != 9)
				{
					if (strokes == 0) game.menuScreen.drawText(game.strings[169], margin + 1, 57, 0, g);
                    else game.menuScreen.drawText(game.strings[168] + " " + (strokes + 1), margin + 1, 57, 0, g);
				}
				else
					game.menuScreen.drawText(game.strings[168] + " " + strokes, margin + 1, 57, 0, g);
				// On the computer's turn the timer is held at 15, so the distance and terrain
				// lines appear at once.
				if (Menu.computerPlaying) game.timer = 15;
				if (game.timer > 3)
				{
					// The distance is halved as for the aim label and raised to at least 1. Screen
					// 208 shows it times 3 with string 193.
					int yardsToPin = TrigUtil.ceilDistance(game.board.ballX, game.board.ballY, game.board.holeX, game.board.holeY) / 2;
					if (yardsToPin <= 0) yardsToPin = 1;
					if (game.playScreen == 208)
						game.menuScreen.drawText((yardsToPin * 3) + " " + game.strings[193], margin + 1, 71, 0, g);
					else
                        game.menuScreen.drawText(game.strings[118] + yardsToPin + game.strings[167], margin + 1, 71, 0, g);
					String terrain = (game.board.terrainAt(game.ball.posX, game.ball.posY) == 5) ? game.strings[177] : terrainName(game.board.currentTerrain);
                    // The terrain line appears only after the timer passes 10, so it shows up
                    // after the distance line.
                    if (game.timer > 10) game.menuScreen.drawText(terrain, margin + 1, 85, 0, g);
                }
			}
			else
				drawPuttMessage(scoreToPar, g);
		}
    	if (game.tipIndex > -1) drawTip(g, game.tipIndex);
    	if (game.powerGauge.state == 11) drawPrompt(g);
    	// The mini map is drawn only when no intro or tip covers the screen.
    	if (!game.pending && game.tipIndex <= -1) drawMiniMap(g);
    	g.setClip(0, 0, 176, 208);

    	return;
    }
    
    /**
     * Draws the aim guide on screen 202: a straight line from ball to aim, white in range and red
     * out of range, a pink quarter-ellipse arc between the same two points, the yard and percent
     * labels, and either the out-of-range marker or the bobbing marker with pulsing corner
     * brackets.
     */
    private void drawAimLine(Graphics g)
    {
    	markerBobFrame++;
    	// markerBobFrame cycles 0..8, so markerBobFrame/3 lifts the aim marker by 0, 1 or 2 pixels.
    	if (markerBobFrame > 8) markerBobFrame = 0;
    	int ax = game.board.toScreenX(game.board.aimX), ay = game.board.toScreenY(game.board.aimY), bx = game.board.toScreenX(game.board.ballX), by = game.board.toScreenY(game.board.ballY);
    	g.setClip(0, 0, 176, 208);
    	if (!outOfRange) g.setColor(255, 255, 255);
    	else
    		g.setColor(255, 0, 0);
    	g.drawLine(bx, by, ax, ay);
    	// When ball and aim share a row or column none of the arc branches below apply, so the
    	// straight line is redrawn pink instead.
    	if (ay == by || ax == bx)
    	{
    		g.setColor(250, 150, 150);
    		g.drawLine(bx, by, ax, ay);
    	}
    	g.setColor(250, 150, 150);
    	// The arc is a quarter of an ellipse with radii equal to the offsets. For example ball
    	// (50,100) and aim (80,60) give drawArc(50, 60, 60, 80, 90, 90): centre (80,100) and
    	// angles 90..180, running from the aim point at the top to the ball at the left.
    	if (ay < by)
        {
    		if (ax > bx) g.drawArc(bx, ay, Math.abs(ax - bx) * 2, Math.abs(ay - by) * 2, 90, 90);
    		if (ax < bx) g.drawArc(ax - (bx - ax), ay, Math.abs(ax - bx) * 2, Math.abs(ay - by) * 2, 0, 90);
    	}
    	if (ay > by)
        {
    		if (ax > bx) g.drawArc(bx - (ax - bx), by, Math.abs(ax - bx) * 2, Math.abs(ay - by) * 2, 0, 90);
            if (ax < bx) g.drawArc(ax, by, Math.abs(ax - bx) * 2, Math.abs(ay - by) * 2, 90, 90);
    	}
        // aimDistance is halved for the yard figure, as with the other distances on screen.
        String label = "" + game.board.aimDistance / 2;
        label += "Y";
        game.menuScreen.drawText(label, ax + 7, ay - 6, 0, g);
        // Percent is aimDistance*50/threshold, which is aimDistance/2 over the club's yards; e.g. aimDistance 120
        // with a 100-yard club gives 60%, shown only up to 100%.
        if ((game.board.aimDistance / 2) <= PowerGauge.clubRanges[(5 - game.activePreset[0]) * 15 + game.powerGauge.club - 1])
        {
            int percent = (game.board.aimDistance * 50) / PowerGauge.clubRanges[(5 - game.activePreset[0]) * 15 + game.powerGauge.club - 1];
            label = "" + percent + "%";
            game.menuScreen.drawText(label, ax + 7, ay - 6 + 10, 0, g);
        }
		// Outside difficultyLevel 2 the limit always uses club 1's yards, not the chosen club; beyond
		// twice that plus one the shot is out of range.
		if (game.difficultyLevel != 2 && game.board.aimDistance > 1 + 2 * PowerGauge.clubRanges[(5 - game.activePreset[0]) * 15 + 1 - 1])
		{
			g.setClip(ax - 7, ay - 7, 15, 15);
			g.drawImage(markerImage, ax - 7 - 15, ay - 7, 0);
			outOfRange = true;
			drawPrompt(g);
		}
		else if (game.difficultyLevel == 2 && game.board.aimDistance > 1 + 2 * PowerGauge.clubRanges[(5 - game.activePreset[0]) * 15 + game.powerGauge.club - 1])
		{
			g.setClip(ax - 7, ay - 7, 15, 15);
			g.drawImage(markerImage, ax - 7 - 15, ay - 7, 0);
			outOfRange = true;
			drawPrompt(g);
		}
		else
		{
			// In range: a 5x3 shadow under the aim point, then the marker lifted 0..2 pixels by
			// markerBobFrame/3.
			g.setClip(ax - 2, ay - 1, 5, 3);
			g.drawImage(markerImage, ax - 2, ay - 1 - 12, 0);
			g.setClip(ax - 7, ay - 6 - 8 - markerBobFrame / 3, 15, 12);
			g.drawImage(markerImage, ax - 7, ay - 6 - 8 - markerBobFrame / 3, 0);
			outOfRange = false;
    		g.setClip(0, 0, 176, 208);
    		targetPulseFrame++;
    		if (targetPulseFrame > 7) targetPulseFrame = 0;
    		int size = 0;
    		// Half-gap size by clubType: 30, 20 or 14, and 0 for any other type.
    		if (game.powerGauge.clubType == 3) size = 30;
    		else if (game.powerGauge.clubType == 1) size = 20;
    		else if (game.powerGauge.clubType == 2) size = 14;
    		int delta;
    		// targetPulseFrame/2 runs 0..3, so for size 20 delta is 20, 22, 24, 22 and the
    		// half-gap delta/2 is 10, 11, 12, 11. Each side gets two segments from corner to gap,
    		// which leaves four corner brackets.
    		if (((targetPulseFrame / 2)) == 3) delta = size + 2;
    		else
    			delta = size + ((targetPulseFrame / 2)) * 2;
            size = delta / 2;
    		terrainType = game.board.terrainAt(game.board.aimX, game.board.aimY);
    		// Red on terrain 0, 4, 7 and 9 (terrainName gives WATER for 7 and TREE for 9); yellow
    		// on the others.
    		if (terrainType != 0 && terrainType != 4 && terrainType != 7 && terrainType != 9) g.setColor(255, 255, 0);
    		else
    			g.setColor(255, 0, 0);
    		g.drawLine(ax - delta, ay - delta, ax - size, ay - delta);
    		g.drawLine(ax + size, ay - delta, ax + delta, ay - delta);//draw top line

    		g.drawLine(ax - delta, ay - delta, ax - delta, ay - size);
    		g.drawLine(ax - delta, ay + size, ax - delta, ay + delta); //draw left line 

            g.drawLine(ax + delta, ay + delta, ax + delta, ay + size);
    		g.drawLine(ax + delta, ay - size, ax + delta, ay - delta);  //draw right line

            g.drawLine(ax + delta, ay + delta, ax + size, ay + delta);
    		g.drawLine(ax - size, ay + delta, ax - delta, ay + delta);  //draw bottom line
		}
    	g.setClip(0, 0, 176, 208);
    	return;
    }
    
    /**
     * Draws the string 171 panel for the out-of-range state, and soft keys only on screen 201.
     */
    public void drawPrompt(Graphics g)
    {
    	g.setClip(0, 0, 176, 208);
    	drawPanel(g);
        game.menuScreen.drawText(game.strings[171], margin + 1, 71, 0, g);
        if (game.playScreen == 201) game.menuScreen.paintSoftKeys(game.strings[105], game.strings[106], g);
    }
    
    public void drawSpecialMessage(Graphics g)
    {
    	drawPanel(g);
        game.menuScreen.drawText(game.strings[209], margin + 1, 71, 0, g);
    	return;
    }
    
	/**
	 * Picks one to three lines from strokes against par. The checks run in order and later ones
	 * overwrite earlier ones; for example one stroke on a par 3 first sets the -2 lines, then the
	 * strokes == 1 case replaces both.
	 */
	public void drawShotResult(Graphics g)
	{
		drawPanel(g);
		String line1 = "";
		String line3 = "";
		String line2 = "";
		strokes = game.powerGauge.strokes;
		int scoreToPar = strokes - par;

		if (scoreToPar == -1)
		{
            line1 = game.strings[194];
            line2 = game.strings[195];
		}
		if (scoreToPar == -2)
		{
            line1 = game.strings[196];
            line2 = game.strings[197];
		}
		if (scoreToPar == -3)
		{
            line1 = game.strings[198];
            line2 = game.strings[199];
		}
		if (scoreToPar == 0) line1 = game.strings[202];
		if (scoreToPar == 1)
		{
			line1 = game.strings[203];
            line2 = game.strings[204];
            line3 = game.strings[205];
		}
		if (scoreToPar == 2) line1 = game.strings[206];
		if (scoreToPar == 3) line1 = game.strings[207];
		if (scoreToPar > 3)
		{
            line1 = scoreToPar + " " + game.strings[208];
            line2 = game.strings[180];
		}
		if (strokes == 1)
		{
            line1 = game.strings[200];
            line2 = game.strings[201];
		}
		if (strokes == 0)
		{
            line1 = "-_-bbb!";
		}
		// One line is drawn at y 71, two at 66 and 76, three at 64, 74 and 84, keeping the block
		// centred in the panel.
		if (line2 == "") game.menuScreen.drawText(line1, margin + 1, 71, 0, g);
        else if (line3 == "") {game.menuScreen.drawText(line1, margin + 1, 66, 0, g); game.menuScreen.drawText(line2, margin + 1, 76, 0, g);}
		else
		{
		game.menuScreen.drawText(line1, margin + 1, 64, 0, g);
        game.menuScreen.drawText(line2, margin + 1, 74, 0, g);
        game.menuScreen.drawText(line3, margin + 1, 84, 0, g);
		}
        g.setClip(0, 0, 176, 208);
	}
    
    /**
     * Draws the club image slid upward into its panel. Each call lowers slideIn by 7 and clamps at
     * 0, so a restart at 33 draws offsets 26, 19, 12, 5 and then 0.
     */
    private void drawClubSlideIn(int type, int x, int y, Graphics g)
    {
    	if (!clubSlideFlags[type]) return;
    	if (slideIn > 0) slideIn -= 7;
        if (slideIn < 0) {slideIn = 0;}
    	switch (game.powerGauge.clubType)
    	{
    	case 1:
    	case 2:
    		g.setClip(13, 12, 27, 30);
    		g.drawImage(swingImage, -11, 12 + slideIn, 0);
    		break;
    	case 3:
    		g.setClip(13, 11, 24, 30);
    		g.drawImage(swingImage, 13, 11 + slideIn, 0);
    		break;
    	default:
    		break;
        }
        return;
    }
    
    /**
     * Static, so the slide position is shared by every HoleView.
     */
    static int slideIn = 33;
    
    /**
     * startClubSlide restarts the slide-in; state 0 and 1 both turn on flag 2, which is the one
     * drawClubPanel uses.
     */
    public void startClubSlide(int state)
    {
    	// The next drawClubSlideIn call draws the image 26 pixels below its resting place.
    	slideIn = 33;
        switch (state)
        {
            case 0:
                clubSlideFlags[0] = true;
                clubSlideFlags[1] = false;
                clubSlideFlags[2] = true;
                break;
            case 1:
                clubSlideFlags[0] = false;
                clubSlideFlags[1] = true;
                clubSlideFlags[2] = true;
                break;
            default:
                break;
        }
        return;
    }
    
    /**
     * Scale per hole, indexed by currentHole - 1: a world coordinate maps to world * 100 / length
     * mini map pixels. For example on hole 1, x 400 becomes 400 * 100 / 800 = 50.
     */
    static final int[] holeLengths = {800, 1000, 850, 520, 1278, 800, 600, 1030, 800, 1120, 970, 980, 730, 530, 1250, 800, 510, 1030};
    
    /**
     * Draws the message box: a 169x59 fill from (3, baseY - 4) with a black outline, and an icon
     * at (139, baseY + 17) taken from altPanelImage when spriteVersion / 10 is 1.
     */
    void drawPanel(Graphics g)
    {
		g.setColor(14939135);
		g.fillRect(1 + 2, baseY - 4, 169, 59);
		g.setColor(0);
		g.drawLine(1 + 2, baseY - 4, 172, baseY - 4);
		g.drawLine(1 + 2, baseY - 4, 1 + 2, baseY - 4 + 59);
		g.drawLine(1 + 2, baseY - 4 + 59, 172, baseY - 4 + 59);
		g.drawLine(172, baseY - 4, 172, baseY - 4 + 59);
		g.drawImage((game.spriteVersion / 10 == 1) ? altPanelImage : panelImage, 139, baseY + 17, 0);
    	return;
    }
    
    /**
     * Top-left of the mini map on screen. drawMiniMap sets it and updateState reads it to hide the
     * map under the aim marker.
     */
    int overviewX;
    int overviewY;

    /**
     * Draws the mini map on the listed screen combinations. In overview mode it is centred with
     * tee and point dots; otherwise it slides in from the right edge, and once fully shown it adds
     * the ball-to-aim line, the aim marker, the ball and the hole.
     */
    public void drawMiniMap(Graphics g)
    {
        // Overview mode skips the slide and shows the whole map.
        if (overviewMode) slideOffset = slideTarget;
    	if (slideOffset > 0 || showOverlay)
    	if ((game.nextScreen == 103 && game.playScreen != 209 && game.playScreen != 208) || (game.nextScreen == 104 || game.nextScreen == 102))
        {
    		overviewX = 176 - slideTarget;
    		// mapWidth / 4 equals the map's drawn height tileCols * 2, so the map is centred in
    		// the band from y 60 to y 198. For example mapWidth 320 gives 60 + (138 - 80) / 2 =
    		// 89.
    		overviewY = 60 + (138 - mapWidth / 4) / 2;
    		g.setClip(0, 0, 176, 208);
			g.clipRect(0, 0, 176, 208);

  	    	directGraphics = com.nokia.mid.ui.DirectUtils.getDirectGraphics(g);
  	    	// Overview mode centres the map on (148, 110), since it is tileRows*2 wide and
  	    	// tileCols*2 tall; otherwise its left edge is at 176 - slideOffset.
  	    	if (overviewMode) directGraphics.drawPixels(mapPixels, true, 0, tileRows * 2, 148 - tileRows, 110 - tileCols, tileRows * 2, tileCols * 2, 0, DirectGraphics.TYPE_USHORT_4444_ARGB);
		    else directGraphics.drawPixels(mapPixels, true, 0, tileRows * 2, 176 - slideOffset, overviewY, tileRows * 2, tileCols * 2, 0, DirectGraphics.TYPE_USHORT_4444_ARGB);
		    // Markers are drawn only once the slide has finished.
		    if (showOverlay && slideOffset == slideTarget)
		    {
		    	if (overviewMode)
		    	{
		        	overviewX = 148 - tileRows;
		        	overviewY = 110 - tileCols;
		    	    // Ball.pointTable has four entries per hole. The first three are drawn as 3x3
		    	    // dots in three colours, and the return then skips the ball and aim markers.
		    	    int sx = overviewX + Ball.pointTable[(game.currentHole - 1) * 4][0] * 100 / holeLengths[game.currentHole - 1];
		    	    int sy = overviewY + Ball.pointTable[(game.currentHole - 1) * 4][1] * 100 / holeLengths[game.currentHole - 1];
		    		g.setClip(0, 0, 176, 208);
		    		g.setColor(0);
		    		g.fillRect(sx - 1, sy - 1, 3, 3);
		    	    sx = overviewX + Ball.pointTable[(game.currentHole - 1) * 4 + 1][0] * 100 / holeLengths[game.currentHole - 1];
		    	    sy = overviewY + Ball.pointTable[(game.currentHole - 1) * 4 + 1][1] * 100 / holeLengths[game.currentHole - 1];
		    		g.setColor(255);
		    		g.fillRect(sx - 1, sy - 1, 3, 3);
		    	    sx = overviewX + Ball.pointTable[(game.currentHole - 1) * 4 + 2][0] * 100 / holeLengths[game.currentHole - 1];
		    	    sy = overviewY + Ball.pointTable[(game.currentHole - 1) * 4 + 2][1] * 100 / holeLengths[game.currentHole - 1];
		    		g.setColor(16777215);
		    		g.fillRect(sx - 1, sy - 1, 3, 3);
		    		return;
		    	}
		        int sx = overviewX + game.board.ballX * 100 / holeLengths[game.currentHole - 1]; //ball 
		        int sy = overviewY + game.board.ballY * 100 / holeLengths[game.currentHole - 1];
		    	g.setClip(overviewX, overviewY, tileRows * 2, tileCols * 2);
		    	g.clipRect(overviewX, overviewY, tileRows * 2, tileCols * 2);
		    	if (Ball.aiming) g.setColor(255, 0, 0);
		    	else
		    		g.setColor(255, 255, 0);
		        int ax = overviewX + game.board.aimX * 100 / holeLengths[game.currentHole - 1];
		        int ay = overviewY + game.board.aimY * 100 / holeLengths[game.currentHole - 1];
		        // The aim point is clamped to the map rectangle so the line and marker stay on the
		        // map.
		        if (ax < overviewX) ax = overviewX; if (ax > overviewX + tileRows * 2) ax = overviewX + tileRows * 2;
		        if (ay < overviewY) ay = overviewY; if (ay > overviewY + tileCols * 2) ay = overviewY + tileCols * 2;
		    	g.drawLine(sx, sy, ax, ay);
		    	// The side lines that thicken the aim line are shifted along x or along y
		    	// depending on the angle range returned by angleBetween.
		    	int angle = TrigUtil.angleBetween(sx, sy, ax, ay);
		    	if ((angle < 45 && angle >= 0) || (angle > 135 && angle < 225) || angle > 315)
		    	{
		    		g.setColor(0,  0,  0);
		    		g.drawLine(sx - 1, sy, ax - 1, ay);
		    		g.drawLine(sx + 1, sy, ax + 1, ay);
		    	}
		    	else
		    	{
		    		g.setColor(0,  0,  0);
		    		g.drawLine(sx, sy - 1, ax, ay - 1);
		    		g.drawLine(sx, sy + 1, ax, ay + 1);
		    	}
		        if (Ball.aiming)
		        {
		        	// blinkCounter runs 0..12, and the marker shows while it is above 4, which is
		        	// 8 of every 13 calls.
		        	if (blinkCounter > BLINK_PERIOD / 3)
		        	{
		        		g.setClip(ax - 2, ay - 2, 5, 5);
		        		g.drawImage(markerImage, ax - 2 - 13, ay - 2 - 34, 0);
		        	}
		        	blinkCounter++;
		        	if (blinkCounter > BLINK_PERIOD)
		        	{
		        		blinkCounter = 0;
		        	}
		        }
		        else
		        {
		        	g.setClip(ax - 2, ay - 2, 5, 5);
		        	g.drawImage(markerImage, ax - 2 - (4 * 5), ay - 2 - 35, 0);
		        }
		    	g.setClip(0, 0, 176, 208);
		    	// The ball is a 7x7 cell of its sprite sheet centred on the ball point; the hole
		    	// marker is then drawn above the hole point.
		    	g.setClip(sx - 3, sy - 3, 7, 7);
		    	g.drawImage(game.ball.ballImage, sx - 3 - 47, sy - 3 - (5 * 6 + 6), Graphics.TOP | Graphics.LEFT);
		        sx = overviewX + game.board.holeX * 100 / holeLengths[game.currentHole - 1]; //hole
		        sy = overviewY + game.board.holeY * 100 / holeLengths[game.currentHole - 1];
		    	g.setClip(sx, sy - 7, 5, 7);
		    	g.drawImage(markerImage, sx - 1, sy - 7 - 26, Graphics.TOP | Graphics.LEFT);
		    }
        }
    	g.setClip(0, 0, 176, 208);
    	return;
    }
    
	/**
	 * Draws the wind box: a filled 28x28 square in a drawFrame border, an arrow for windDirection
	 * 1..8 (or a 0 for no direction), and the speed below. On screen 203 the arrow is still;
	 * otherwise scrollOffset moves it 4 pixels per call across the box and wraps after 28.
	 */
	public void drawWind(Graphics g)
	{
		int arrowStill = 0;
		if (game.playScreen == 203) arrowStill = 1;
    	scrollOffset += 4;
        if (scrollOffset > 28) scrollOffset = 0;
    	g.setColor(4218065);
        g.fillRect(136, 11, 28, 28);
    	drawFrame(g, 133, 8, 34);
        DirectGraphics dg = com.nokia.mid.ui.DirectUtils.getDirectGraphics(g);
        // arrowStill == 1 draws the arrow still; otherwise it scrolls through the box along the wind direction
        switch (windDirection)
        {
            case 0:
            {
            	game.menuScreen.drawChar('0', 148, 22, 1, g);
            	break;
            }
            case 1:
            {
            	if (arrowStill != 0) {g.setClip(144, 17, 13, 15); g.drawImage(swingImage, 70, 17, 0); break;}
            	// The clip keeps the moving arrow inside the box. For example scrollOffset 8 gives
            	// top 29, so clipY 29 and clipH 6; 20 gives top 17 and a full 15; 28 gives top 9,
            	// so clipY 15 and clipH 9.
            	int top = 37 - scrollOffset;
            	int clipY, clipH;
            	if (top < 15) {clipY = 15; clipH = 37 - scrollOffset;}
            	else if (top > 17) {clipY = 37 - scrollOffset; clipH = -2 + scrollOffset;}
            	else {clipY = 37 - scrollOffset; clipH = 15;}
            	g.setClip(144, clipY, 13, clipH);
            	g.drawImage(swingImage, 70, top, 0);
            	break;
            }
            case 2:
            {
            	if (arrowStill != 0)
            	{
            		g.setClip(143, 17, 13, 14);
            		g.clipRect(143, 17, 13, 14);
            		dg.drawImage(swingImage, 141, 2, 0, DirectGraphics.FLIP_HORIZONTAL);
            		break;
            	}
            	int top = 37 - scrollOffset;
            	int clipY, clipH;
            	if (top < 15) {clipY = 15; clipH = 37 - scrollOffset;}
            	else if (top > 17) {clipY = 37 - scrollOffset; clipH = -2 + scrollOffset;}
            	else {clipY = 37 - scrollOffset; clipH = 15;}
            	// Diagonal directions clip on both axes. The horizontal window runs from x 141 and
            	// is at most 13 wide here.
            	int left = 123 + scrollOffset;
            	int clipX, clipW;
            	if (left < 141) {clipX = 141; clipW = -5 + scrollOffset;}
            	else if (left > 145) {clipX = 123 + scrollOffset; clipW = 35 - scrollOffset;}
            	else {clipX = 123 + scrollOffset; clipW = 13;}
            	g.setClip(clipX, clipY, clipW, clipH);
            	g.clipRect(clipX, clipY, clipW, clipH);
            	dg.drawImage(swingImage, left - 2, top - 15, 0, DirectGraphics.FLIP_HORIZONTAL);
            	break;
            }
            case 3:
            {
            	if (arrowStill != 0)
            	{
            		g.setClip(143, 19, 15, 13);
            		g.clipRect(143, 19, 15, 13);
            		dg.drawImage(swingImage, 129, -55, Graphics.TOP | Graphics.LEFT, DirectGraphics.ROTATE_270);
            		break;
            	}
            	int left = 123 + scrollOffset;
            	int clipX, clipW;
            	if (left < 141) {clipX = 141; clipW = -3 + scrollOffset;}
            	else if (left > 145) {clipX = 123 + scrollOffset; clipW = 37 - scrollOffset;}
            	else {clipX = 123 + scrollOffset; clipW = 15;}
            	g.setClip(clipX, 19, clipW, 13);
            	g.clipRect(clipX, 19, clipW, 13);
            	dg.drawImage(swingImage, left - 14, -55, Graphics.TOP | Graphics.LEFT, DirectGraphics.ROTATE_270);
            	break;
            }
            case 4:
            {
            	if (arrowStill != 0)
            	{
            		g.setClip(143, 17, 13, 15);
            		g.clipRect(143, 17, 13, 15);
            		dg.drawImage(swingImage, 129, 2, 0, DirectGraphics.FLIP_HORIZONTAL);
            		break;
            	}
            	int left = 123 + scrollOffset;
            	int clipX, clipW;
            	if (left < 141) {clipX = 141; clipW = -5 + scrollOffset;}
            	else if (left > 145) {clipX = 123 + scrollOffset; clipW = 35 - scrollOffset;}
            	else {clipX = 123 + scrollOffset; clipW = 13;}
            	int top = -3 + scrollOffset;
            	int clipY, clipH;
            	if (top < 15) {clipY = 15; clipH = -3 + scrollOffset;}
            	else if (top > 17) {clipY = -3 + scrollOffset; clipH = 38 - scrollOffset;}
            	else {clipY = -3 + scrollOffset; clipH = 15;}
            	g.setClip(clipX, clipY, clipW, clipH);
            	g.clipRect(clipX, clipY, clipW, clipH);
            	dg.drawImage(swingImage, left - 14, top - 15, 0, DirectGraphics.FLIP_HORIZONTAL);
            	break;
            }
            case 5:
            {
            	if (arrowStill != 0) {g.setClip(144, 17, 14, 15); g.drawImage(swingImage, 57, 17, 0); break;}
            	int top = -3 + scrollOffset;
            	int clipY, clipH;
            	if (top < 15) {clipY = 15; clipH = -3 + scrollOffset;}
            	else if (top > 17) {clipY = -3 + scrollOffset; clipH = 38 - scrollOffset;}
            	else {clipY = -3 + scrollOffset; clipH = 15;}
            	g.setClip(144, clipY, 14, clipH);
            	g.drawImage(swingImage, 57, top, 0);
            	break;
            }
            case 6:
            {
            	if (arrowStill != 0) {g.setClip(143, 17, 12, 15); g.drawImage(swingImage, 69, 2, 0); break;}
            	int left = 163 - scrollOffset;
            	int clipX, clipW;
            	if (left < 141) {clipX = 141; clipW = 34 - scrollOffset;}
            	else if (left > 145) {clipX = 163 - scrollOffset; clipW = -6 + scrollOffset;}
            	else {clipX = 163 - scrollOffset; clipW = 12;}
            	int top = -3 + scrollOffset;
            	int clipY, clipH;
            	if (top < 15) {clipY = 15; clipH = -3 + scrollOffset;}
            	else if (top > 17) {clipY = -3 + scrollOffset; clipH = 38 - scrollOffset;}
            	else {clipY = -3 + scrollOffset; clipH = 15;}
            	g.setClip(clipX, clipY, clipW, clipH);
            	g.drawImage(swingImage, left - 74, top - 15, 0);
            	break;
            }
            case 7:
            {
            	if (arrowStill != 0)
            	{
            		g.setClip(143, 19, 15, 15);
            		g.clipRect(143, 19, 15, 15);
            		dg.drawImage(swingImage, 129, -67, Graphics.TOP | Graphics.LEFT, DirectGraphics.ROTATE_270);
            		break;
            	}
            	int left = 163 - scrollOffset;
            	int clipX, clipW;
            	if (left < 141) {clipX = 141; clipW = 37 - scrollOffset;}
            	else if (left > 145) {clipX = 163 - scrollOffset; clipW = -3 + scrollOffset;}
            	else {clipX = 163 - scrollOffset; clipW = 15;}
            	g.setClip(clipX, 19, clipW, 15);
            	g.clipRect(clipX, 19, clipW, 15);
            	dg.drawImage(swingImage, left - 14, -67, Graphics.TOP | Graphics.LEFT, DirectGraphics.ROTATE_270);
            	break;
            }
            case 8:
            {
            	if (arrowStill != 0) {g.setClip(143, 17, 15, 15); g.drawImage(swingImage, 57, 2, 0); break;}
            	int top = 37 - scrollOffset;
            	int clipY, clipH;
            	if (top < 15) {clipY = 15; clipH = 37 - scrollOffset;}
            	else if (top > 17) {clipY = 37 - scrollOffset; clipH = -2 + scrollOffset;}
            	else {clipY = 37 - scrollOffset; clipH = 15;}
            	int left = 163 - scrollOffset;
            	int clipX, clipW;
            	if (left < 141) {clipX = 141; clipW = 37 - scrollOffset;}
            	else if (left > 145) {clipX = 163 - scrollOffset; clipW = -3 + scrollOffset;}
            	else {clipX = 163 - scrollOffset; clipW = 15;}
            	g.setClip(clipX, clipY, clipW, clipH);
            	g.drawImage(swingImage, left - 86, top - 15, 0);
            	break;
            }
            default:
            	break;
        }
        // The speed text is drawn after the switch, so it also follows a still arrow.
        game.menuScreen.drawText("" + windSpeed + " MPH", 132, 46, 0, g);
        g.setClip(0, 0, 176, 208);
        g.clipRect(0, 0, 176, 208);
        return;
    }
    
    /**
     * Terrain ids 0, 6 and any others not listed give an empty name.
     */
    public String terrainName(int terrain)
    {
        switch (terrain)
        {
            case 1:
                return "TEE";
            case 2:
                return "HOLE";
            case 3:
                return game.strings[173];
            case 4:
                return game.strings[174];
            case 5:
                return "GREEN";
            case 7:
                return "WATER";
            case 8:
                return game.strings[172];
            case 9:
                return "TREE";
            default:
                return "";
        }
    }
 
    /**
     * Fills the stage 2 putt message. At or under par the lines depend on scoreToPar; in modes 5
     * and 6 a player with fewer strokes than the opponent's count gets strings 185 and 187
     * instead, and in mode 6 string 186 when the match is settled.
     */
    private void drawPuttMessage(int scoreToPar, Graphics g)
    {
        String line1 = "";
        String line2 = "";
        if (scoreToPar <= 0)
        {
			if (scoreToPar == 0)
			{
                line1 = game.strings[188];
                line2 = game.strings[189];
			}
			if (scoreToPar == -1)
			{
                line1 = game.strings[188];
                line2 = game.strings[190];
			}
			if (scoreToPar == -2)
			{
                line1 = game.strings[188];
                line2 = game.strings[191];
			}
			if (scoreToPar < -2)
			{
                line1 = game.strings[188];
                line2 = game.strings[192];
			}
        }
		if (game.mode == 6 || game.mode == 5)
		{
			// Only index 1 of doneFlags and strokeCounts is checked. When doneFlags[1] is set the
			// limit is one stroke lower.
			if ((game.doneFlags[1] && strokes < game.strokeCounts[1] - 1) || (game.doneFlags[1] == false && strokes < game.strokeCounts[1]))
			{
                line1 = game.strings[185];
                line2 = game.strings[187];
				if (game.mode == 6)
				{
					int firstHole = 0, lastHole = 0, minHoles = 0;
					boolean matchDecided = false;
					// courseHalf 0 covers holes 1..9 and courseHalf 1 holes 10..18, each with
					// minHoles 5; any other value covers 1..18 with minHoles 10.
					if (game.courseHalf == 0)
					{
						firstHole = 1;
						lastHole = 9;
						minHoles = 5;
					}
					else if (game.courseHalf == 1)
					{
						firstHole = 10;
						lastHole = 18;
						minHoles = 5;
					}
					else
					{
						firstHole = 1;
						lastHole = 18;
						minHoles = 10;
					}
					if (game.currentHole != lastHole)
					{
						// Before minHoles holes of the range are reached, the match is treated as
						// open.
						if (game.currentHole - firstHole + 1 < minHoles) matchDecided = false;
						else
						{
							// holesLeft counts holes left after this one; the current hole is
							// added as a win before the check.
							int player1Win = 0, player2Win = 0, draw = 0, holesLeft = lastHole - firstHole + 1 - (game.currentHole - firstHole + 1);
							for (int i = firstHole; i < game.currentHole; i++)
							{
								// cardData 0..17 hold the first player's holes and 18..35 the
								// second's. A higher first value counts as a win for player 1
								// here.
								if (game.cardData[0 + i - 1] > game.cardData[18 + i - 1]) player1Win++;
								else if (game.cardData[0 + i - 1] < game.cardData[18 + i - 1]) player2Win++;
								else
									draw++;
							}
							player1Win++;
							System.out.println("win " + player1Win + " draw " + draw + " lose " + player2Win + " future " + holesLeft);
							// For example holes 1..9 at hole 6 with 4 wins and 1 loss before:
							// adding this hole gives 5 wins, and with holesLeft 3, 5 > 1 + 3 marks
							// the match decided.
							if (player1Win > player2Win + holesLeft) matchDecided = true;
                        }
					}
					else
						matchDecided = true;
					if (matchDecided)
					{
                        line1 = game.strings[185];
                        line2 = game.strings[186];
					}
				}
			}
		}
		game.menuScreen.drawText(line1, margin + 1, 67, 0, g);
		game.menuScreen.drawText(line2, margin + 1, 81, 0, g);
    }
    
    /**
     * Draws the top-left club panel: a 32x32 fill, the club image (sliding in for types 1..3 while
     * clubSlideFlags[2] is set, static for type 4), the club name with yards from updateState, and
     * a 40-pixel frame.
     */
    public void drawClubPanel(Graphics g)
    {
    	g.setClip(0, 0, 176, 208);
		g.setColor(4218065);
		g.fillRect(margin - 3, margin - 3, 8 * 4, 8 * 4);
		switch (game.powerGauge.clubType)
		{
		case 1:
		case 2:
			if (clubSlideFlags[2]) drawClubSlideIn(2, 4, 7, g);
			else
			{
	    		g.setClip(13, 12, 27, 30);
	    		g.drawImage(swingImage, -11, 12, 0);
	    	}
    		break;
    	case 3:
    		if (clubSlideFlags[2]) drawClubSlideIn(2, 4, 7, g);
    		else
    		{
    			g.setClip(13, 11, 24, 30);
                g.drawImage(swingImage, 13, 11, 0);
    		}
    		break;
    	case 4:
    		g.setClip(14, 11, 23, 30);
    		g.drawImage(swingImage, -37, 11, 0);
    		break;
    	default:
    		break;
		}
		game.menuScreen.drawText(clubName(club) + " " + clubDistance + "Y", margin - 7, 46, 0, g);
		drawFrame(g, 5, 5, 40);
		return;
	}
    /**
     * Step position of the wind arrow scroll, 0..28 in steps of 4.
     */
    byte scrollOffset = 0;
    
    /**
     * Clubs 1..3 use string 123 with 1, 3, 5; clubs 4..11 use string 124 with 2..9; 12 and 13 have
     * their own strings; 14 and 15 share string 127; any other value gives an empty name.
     */
    public String clubName(int club)
    {
        String name = "";
        switch (club)
        {
            case 1:
                name = game.strings[123] + "1";
                break;
            case 2:
                name = game.strings[123] + "3";
                break;
            case 3:
                name = game.strings[123] + "5";
                break;
            case 4:
                name = game.strings[124] + "2";
                break;
            case 5:
                name = game.strings[124] + "3";
                break;
            case 6:
                name = game.strings[124] + "4";
                break;
            case 7:
                name = game.strings[124] + "5";
                break;
            case 8:
                name = game.strings[124] + "6";
                break;
            case 9:
                name = game.strings[124] + "7";
                break;
            case 10:
                name = game.strings[124] + "8";
                break;
            case 11:
                name = game.strings[124] + "9";
                break;
            case 12:
                name = game.strings[125];
                break;
            case 13:
                name = game.strings[126];
                break;
            case 14:
            case 15:
                name = game.strings[127];
                break;
            default:
                break;
        }
        return name;
    }

	/**
	 * Static text set by prepareHint and shown by drawScreen at message stage 1.
	 */
	static String hintText;
	/**
	 * 0 for no hint, 1 for the terrain 5 distance hint, 2 for the power hint.
	 */
	static byte hintType;

	// Picks the hint for the current lie; returns whether one is shown
	public boolean prepareHint()
	{
		hintText = "";
		hintType = 0;
		int blocked = 0;
		int terrain = game.board.terrainAt(game.ball.posX, game.ball.posY);
		// Ball states 8 and 12, or terrain 4, give string 180 and block the power hint below.
		if (game.ball.state == 8 || game.ball.state == 12 || terrain == 4)
		{
			hintText = game.strings[180];
			blocked = 1;
		}
		if (terrain == 5)
		{
			// Terrain 5 replaces the earlier text by distance to the hole: under 3 gives string
			// 183, under 6 string 181, under 20 string 182. At 20 or more the earlier text stays.
			int distance = TrigUtil.ceilDistance(game.ball.posX, game.ball.posY, game.board.holeX, game.board.holeY);
			if (distance < 3) hintText = game.strings[183];
			else if (distance < 6) hintText = game.strings[181];
			else if (distance < 20) hintText = game.strings[182];
			hintType = 1;
		}
		else if (blocked == 0 && game.powerGauge.zone == 1 && terrain == 8)
		{
			// On terrain 8 in power zone 1, displayPower above 36 gives string 184 and anything
			// lower string 179.
			if (game.powerGauge.displayPower > 36) hintText = game.strings[184];
			else
				hintText = game.strings[179];
			hintType = 2;
		}
		// At or over the hole's par no hint is shown at all.
		if (game.powerGauge.strokes >= GameCanvas.holePars[game.currentHole - 1])
		{
			hintType = 0;
			hintText = "";
		}
		// True when a branch above left a hint string in place.
		return hintText != "";
	}

}
