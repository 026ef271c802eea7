import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The course, not the ball (the ball's flight is Ball2). Ball holds the current hole: its map
 * and terrain, its tee, pin and par. It also holds where the ball lies, the aim, the camera, and
 * it draws the ground of every play view: the ground ahead behind the golfer (201, 206), the
 * landing spot (205), the top-down map (202, 203, 204) and the green (208, 209).
 *
 * Units are board units, 2 to the yard. Angles are degrees, 0 up (-y), clockwise. A hole map is
 * a grid of 8x8-unit cells, each holding a tile index; the tile gives the terrain code (tile.o
 * chunk 0) and the height used for the putting slope (tile.o chunk 1).
 */
public class Ball {
    private GameCanvas game;

    /**
     * The top-down view is the whole screen at one board unit per pixel.
     */
    static final int viewWidth = 176, viewHeight = 208;

    /**
     * Four rows per hole: tee 0 (black, back), tee 1 (blue), tee 2 (white), then the pin. Read by
     * the hole-select screen before any hole is loaded.
     */
    static int[][] pointTable = {
        {128, 896}, {128, 816}, {128, 736}, {128, 96},
        {128, 1096}, {128, 996}, {128, 896}, {152, 96},
        {128, 946}, {128, 861}, {128, 776}, {104, 96},
        {128, 496}, {128, 456}, {128, 416}, {144, 96},
        {128, 1196}, {128, 1086}, {128, 976}, {96, 96},
        {128, 896}, {128, 816}, {128, 736}, {160, 96},
        {128, 496}, {128, 456}, {128, 416}, {128, 96},
        {128, 956}, {128, 870}, {128, 784}, {112, 96},
        {128, 896}, {128, 816}, {128, 736}, {152, 96},
        {128, 956}, {128, 870}, {128, 784}, {104, 96},
        {128, 956}, {128, 870}, {128, 784}, {128, 96},
        {128, 956}, {128, 870}, {128, 784}, {160, 96},
        {128, 826}, {128, 753}, {128, 680}, {96, 96},
        {128, 496}, {128, 456}, {128, 416}, {144, 96},
        {128, 1196}, {128, 1086}, {128, 976}, {112, 96},
        {128, 896}, {128, 816}, {128, 736}, {152, 96},
        {128, 496}, {128, 456}, {128, 416}, {128, 96},
        {128, 956}, {128, 870}, {128, 784}, {104, 96}
    };

    /**
     * The aim is being turned or moved right now (the mini-map draws it red and blinking).
     */
    static boolean aiming;
    /**
     * The aim lies beyond the allowed range, so FIRE shows the out-of-range prompt instead.
     */
    static boolean aimOutOfRange;

    // hole geometry
    int mapWidth, mapHeight, viewX, viewY;
    int holeX, holeY;
    int teeX, teeY;
    int par;

    // ball, aim and lie
    int ballX, ballY;
    int currentTerrain;
    /**
     * Power kept from the lie, in percent (100 = no loss).
     */
    int liePercent = 100;
    /**
     * Board coordinates of the aim point, except on the green (208): there they are the putt aim
     * as a screen offset from the cup, aimY across and aimX down (Ball2 reads them that way).
     */
    int aimX, aimY;
    int aimDistance;
    /**
     * Bearing of the shot and of the camera, in 5 degree steps.
     */
    int heading;
    int aimAngle;
    int pinDistance;
    /**
     * Where the ball was placed last; with restX/restY (the shot origin) it is the shot trace
     * drawn on the map.
     */
    int targetX, targetY;
    int restX, restY;
    /**
     * Non-zero while the horizon is still turning toward the heading; FIRE waits for it.
     */
    int blocked;
    /**
     * Raised by Ball2 while a high shot climbs: the scene moves down by shiftY + 2 pixels.
     */
    boolean shifted;
    int shiftY;

    // putting view (208): a screen grid 16 columns wide, 11 px each, column 6 centred on x 88,
    // and 13 rows 10 px high, row 0 just above the ball (y 168..177), row 12 at the top (48..57)
    int screenHoleX, screenHoleY;
    int[][] tileHeights = new int[GRID_ROWS][16];
    /**
     * Distance from the ball of each grid cell, growing with the row; row 13 is a sentinel.
     */
    int[][] distanceTable = new int[GRID_ROWS + 1][16];
    boolean needsRedraw, shotDone, cancelled, resultShown, grabbed;

    private static final int GRID_ROWS = 13;

    /**
     * Plain colour of each terrain code: out, tee, cup (drawn as green), rough, bunker, green,
     * other, water, fairway, trees.
     */
    private static final int[] terrainColours = {
        0x667A55, 0xA6E486, 0x7CD862, 0x3D8A2B, 0xE6D49A, 0x7CD862, 0x62B44A, 0x3A78D8, 0x55BC3C, 0x1E541C
    };
    /**
     * Lie percentage by terrain code; only rough and bunker cost power.
     */
    private static final int[] liePercents = {100, 100, 100, 80, 60, 100, 100, 100, 100, 100};

    // Screen row -> distance ahead of the camera (in 1/16 units), interpolated between knots.
    // Ground views (horizon 128) follow Ball2.yToScale; the camera stands 5 units behind the
    // ball, which sits at y 177.
    private static final int[] groundRows = {208, 196, 176, 164, 157, 152, 149, 146, 143, 141, 140, 139, 138,
        137, 136, 135, 134, 133, 132, 131, 130, 129, 128};
    private static final int[] groundDepths = {54, 64, 80, 96, 112, 128, 144, 160, 176, 192, 208, 224, 240,
        256, 272, 304, 352, 400, 448, 528, 640, 800, 1344};
    private static final int GROUND_SPREAD = 30;
    private static final int GROUND_BACK = 5;
    // The green (horizon 48) follows Ball2.perspectiveScale: a row with scale p shows 2 * (p - 1)
    // units beyond the ball, so a putt of power P reaching scale P / 2 meets the cup at distance P.
    // The camera stands 6 units behind the ball.
    private static final int[] greenRows = {208, 177, 148, 134, 123, 112, 103, 95, 88, 82, 77, 72, 68, 65, 62,
        59, 57, 56, 55, 54, 53, 52, 51, 50, 49, 48};
    private static final int[] greenDepths = {32, 96, 128, 160, 192, 224, 256, 288, 320, 352, 384, 416, 448,
        480, 512, 544, 576, 608, 672, 736, 832, 960, 1120, 1312, 1664, 2304};
    private static final int GREEN_SPREAD = 60;
    private static final int GREEN_BACK = 6;

    private Image tileSheet;
    private Image spriteSheet;
    private byte[] tileTerrain = new byte[150];
    private byte[] tileHeight = new byte[150];
    private byte[] cells;
    private int cols;

    /**
     * One back buffer serves the view on screen; it is rebuilt when its camera changes.
     */
    private Image buffer;
    private int bufferKind = -1, bufferX, bufferY, bufferHeading;
    private static final int MAP_VIEW = 0, GROUND_VIEW = 1, LANDING_VIEW = 2, GREEN_VIEW = 3;

    private int camX, camY;
    private int projX, projY, projDepth;
    private int skyHeading;
    private boolean traceShown;
    private boolean puttAim;
    private boolean greenReady;
    private int holdFrames;
    private int anchorPlayer = -1;

    Ball(GameCanvas game) {
        this.game = game;
    }

    /**
     * Keeps png.o 3 (the top-down tile sheet) and 10 (the course sprites). The views are drawn
     * with plain terrain colours.
     */
    void loadImage(byte[] data, int index) {
        try {
            if (index == 3) {
                tileSheet = Image.createImage(data, 0, data.length);
            } else if (index == 10) {
                spriteSheet = Image.createImage(data, 0, data.length);
            }
        } catch (Exception e) {
            System.out.println("load img err (board): " + e);
        }
    }

    /**
     * tile.o chunk 0: the terrain code 0..9 of each of the 150 tiles.
     */
    void loadTileTerrain(byte[] data) {
        try {
            System.arraycopy(data, 0, tileTerrain, 0, Math.min(data.length, tileTerrain.length));
        } catch (Exception e) {
            System.out.println("load tile err (board): " + e);
        }
    }

    /**
     * tile.o chunk 1: the signed height of each of the 150 tiles (the slope of the greens).
     */
    void loadTileHeights(byte[] data) {
        try {
            System.arraycopy(data, 0, tileHeight, 0, Math.min(data.length, tileHeight.length));
        } catch (Exception e) {
            System.out.println("load tile err (board): " + e);
        }
    }

    void finishLoading() {
        try {
            buffer = Image.createImage(176, 208);
        } catch (Throwable e) {
            System.out.println("board buffer err: " + e);
        }
    }

    /**
     * Loads hole game.currentHole: the even map.o chunk, then the tee, pin and par, and puts the
     * ball on the tee aiming at the pin. Never throws.
     */
    void loadMap() {
        try {
            byte[] data = game.decompressMapChunk((game.currentHole - 1) * 2);
            // Width and height are 16-bit big-endian at the start of the chunk. The cells follow
            // from byte 4, one per 8x8 cell, row by row.
            mapWidth = ((data[0] & 0xFF) << 8) | (data[1] & 0xFF);
            mapHeight = ((data[2] & 0xFF) << 8) | (data[3] & 0xFF);
            cols = mapWidth / 8;
            cells = new byte[cols * (mapHeight / 8)];
            // A chunk shorter than the grid leaves the remaining cells 0.
            System.arraycopy(data, 4, cells, 0, Math.min(cells.length, data.length - 4));
        } catch (Throwable e) {
            System.out.println("load map err (board): " + e);
        }
        // A separate try: a map chunk that fails to load still leaves the tee, pin and par set.
        try {
            int row = (game.currentHole - 1) * 4;
            // Difficulty 0 plays from tee 2 (white), and 2 from tee 0 (back). Other values are
            // clamped into 0..2.
            int tee = 2 - game.difficultyLevel;
            if (tee < 0) {
                tee = 0;
            } else if (tee > 2) {
                tee = 2;
            }
            teeX = pointTable[row + tee][0];
            teeY = pointTable[row + tee][1];
            holeX = pointTable[row + 3][0];
            holeY = pointTable[row + 3][1];
            par = GameCanvas.holePars[game.currentHole - 1];
            anchor(teeX, teeY, true);
        } catch (Throwable e) {
            System.out.println("load hole err (board): " + e);
        }
    }

    /**
     * Last step of a new hole, once the club is chosen: lays out the tee shot.
     */
    void resetHole() {
        try {
            resetAim();
            keepAimInRange();
            shotDone = cancelled = resultShown = grabbed = false;
            aiming = false;
            centreView(ballX, ballY);
            needsRedraw = true;
        } catch (Throwable e) {
            System.out.println("reset hole err (board): " + e);
        }
    }

    /**
     * Terrain code at a board point; 0 outside the map, 2 on the cup around the pin.
     */
    int terrainAt(int x, int y) {
        if (x < 0 || y < 0 || x >= mapWidth || y >= mapHeight) {
            return 0;
        }
        // The cup is the 3x3 unit square centred on the pin. It wins over the tile beneath it.
        if (Math.abs(x - holeX) <= 1 && Math.abs(y - holeY) <= 1) {
            return 2;
        }
        return cellTerrain(x >> 3, y >> 3);
    }

    int toScreenX(int x) {
        return x - viewX;
    }

    int toScreenY(int y) {
        return y - viewY;
    }

    /**
     * Putting grid cell under a screen point, as row * 16 + column.
     */
    int tileIndexAt(int x, int y) {
        // Column left edges are 17 + col * 11, so column 6 spans 83..93. Columns are clamped to
        // 0..14.
        int col = (x - 17) / 11;
        if (x < 17) {
            col = 0;
        } else if (col > 14) {
            col = 14;
        }
        // Rows count upward from y 177: y 168..177 is row 0, and anything below 177 is also row 0.
        int row = (177 - y) / 10;
        if (y > 177) {
            row = 0;
        } else if (row > GRID_ROWS - 1) {
            row = GRID_ROWS - 1;
        }
        return row * 16 + col;
    }

    /**
     * Ball2's on-screen putt length for a putt of this power: 31 plus the roll steps that take
     * the ball from y 177 up to the row where the green view shows that distance.
     */
    static int rangeForPower(int power) {
        int target = 177;
        // Walks up from the ball's row until the row shows the putt's power in units beyond the
        // ball. Row 177 shows 96, which is GREEN_BACK * 16, the ball itself. Power 10 needs 256,
        // so the target is row 103.
        while (target > 48 && depth(target, greenRows, greenDepths) < (power + GREEN_BACK) * 16) {
            target--;
        }
        // Ball2's roll: 1.5 px a step at first (more for strong putts), slowing by 0.007 to
        // 0.011 px a step depending on the height on screen.
        int speed = 15000;
        if (power > 40) {
            speed = 25000;
        } else if (power > 30) {
            speed = 20000;
        }
        // The roll runs in 1/10000 px. The speed drops by more near the bottom of the screen, so a
        // row high up costs more steps than its height alone. The loop also ends if the speed runs
        // out before the target.
        int y = 177 * 10000;
        int steps = 0;
        while (y > target * 10000 && speed > 0) {
            int row = y / 10000;
            if (row > 170) {
                speed -= 110;
            } else if (row > 120) {
                speed -= 90;
            } else if (row > 70) {
                speed -= 80;
            } else {
                speed -= 70;
            }
            y -= speed;
            steps++;
        }
        // The 31 is added to every result, so even power 0 (target 177, no steps) gives 31.
        return 31 + steps;
    }

    // ------------------------------------------------------------------------------------------
    // the stroke

    /**
     * Re-anchors the board on the ball that plays next: its lie, the heading at the pin, the aim
     * at the pin, and the green view when putting. Harmless to repeat at rest.
     */
    void anchorOnBall() {
        int x = game.ball.posX;
        int y = game.ball.posY;
        if (game.playerCount > 1) {
            x = game.ballPositions[game.currentPlayer][0];
            y = game.ballPositions[game.currentPlayer][1];
        }
        // A club change at rest keeps the heading the player turned to.
        boolean moved = x != ballX || y != ballY || anchorPlayer != game.currentPlayer;
        anchor(x, y, moved || game.playScreen == 208);
    }

    /**
     * Keeps the aim within reach of the club in hand and updates the out-of-range flag.
     */
    void keepAimInRange() {
        if (game.playScreen == 208) {
            // On the green, the aim distance is the pin distance and the putt is never out of
            // range.
            aimDistance = pinDistance;
            aimOutOfRange = false;
            return;
        }
        int range = clubRange();
        if (aimDistance > range) {
            placeAim(range);
        }
        aimOutOfRange = outOfRange();
    }

    /**
     * Lays the aim out again for a new club: at the pin when it is in reach, otherwise as far as
     * the club goes along the heading.
     */
    void resetAim() {
        int distance = pinDistance;
        int range = clubRange();
        if (distance > range) {
            distance = range;
        }
        placeAim(distance);
    }

    /**
     * The flight is over (201 to 205/206, or 203 to 205): the landing view takes over.
     */
    void finishShot() {
        shifted = false;
        shiftY = 0;
        aiming = false;
        // restX/restY keep the shot origin. ballX/ballY are not moved here; only anchor moves
        // them.
        restX = ballX;
        restY = ballY;
        targetX = game.ball.posX;
        targetY = game.ball.posY;
        setLie(game.ball.posX, game.ball.posY);
        stopSky();
        needsRedraw = true;
    }

    /**
     * 201 to the map view (202): the map opens on the aim.
     */
    void openMapView() {
        aiming = false;
        // While puttAim is set, aimX/aimY hold a screen offset from the cup, not board
        // coordinates. The aim has to be laid out again before the map centres on it.
        if (puttAim) {
            resetAim();
        }
        centreView(aimX, aimY);
        needsRedraw = true;
    }

    /**
     * The right soft key on the green: the map view, as from 201. Back on the green the putt is
     * aimed at the cup again.
     */
    void openMapFromGreen() {
        cancelled = true;
        shotDone = true;
        game.playScreen = 202;
        // Clearing greenReady makes drawGreen rebuild the grid and the cup position when the green
        // shows again. puttAim is still set here, so openMapView rebuilds the aim.
        greenReady = false;
        openMapView();
    }

    /**
     * The computer's turn was skipped: its simulated ball lands where ballPositions says.
     */
    void showSkippedShot() {
        restX = game.ball.savedPos[0];
        restY = game.ball.savedPos[1];
        targetX = game.ballPositions[game.currentPlayer][0];
        targetY = game.ballPositions[game.currentPlayer][1];
        traceShown = true;
        needsRedraw = true;
    }

    /**
     * The shot does not count (out of bounds, water, mulligan): its trace is erased.
     */
    void clearPath() {
        traceShown = false;
    }

    /**
     * The ball has come to rest (or was put back): it does not move it, it records it.
     */
    void applyRestPosition() {
        shifted = false;
        shiftY = 0;
        // Only the landing point and lie are recorded. ballX/ballY stay at the shot origin until
        // the next anchor.
        targetX = game.ball.posX;
        targetY = game.ball.posY;
        setLie(targetX, targetY);
    }

    // ------------------------------------------------------------------------------------------
    // the views

    /**
     * 201: the ground ahead of the ball. Left and right turn the heading while the player may
     * still aim; the horizon follows one step a frame.
     */
    void processAim(int key, Graphics g) {
        aiming = false;
        stopSky();
        if ((key == 3 || key == 4) && canAim() && repeat(key)) {
            heading = TrigUtil.normalizeAngle(heading + (key == 4 ? 5 : -5));
            placeAim(aimDistance);
            aimAngle = heading;
            aiming = true;
        }
        if (skyHeading != heading && game.background != null) {
            int turn = TrigUtil.normalizeAngle(heading - skyHeading);
            // The horizon turns the shorter way. A turn of exactly 180 goes clockwise.
            game.background.direction = turn <= 180 ? 1 : -1;
            game.background.dirty = true;
            // One 5 degree step a frame, so a 90 degree turn takes 18 frames.
            skyHeading = TrigUtil.normalizeAngle(skyHeading + game.background.direction * 5);
        }
        // Cleared only once the horizon has caught up with the heading.
        blocked = skyHeading != heading ? 1 : 0;
        // The scene slides down 3 px a frame and stops at 48.
        if (shifted && shiftY < 48) {
            shiftY += 3;
        }
        int top = 128;
        // In ball states 8 and 12 the scene is drawn unshifted, even while shifted is set.
        if (shifted && game.ball.state != 8 && game.ball.state != 12) {
            top += shiftY + 2;
        }
        drawGround(g, GROUND_VIEW, ballX, ballY, top);
        drawPinAhead(g, top);
    }

    /**
     * 202 (map view, with keys) and 204 (no keys): the top-down map. Left and right turn the aim
     * around the ball, up and down move it farther or nearer; the view follows it.
     */
    void renderView(int key, Graphics g) {
        aiming = false;
        if (game.playScreen == 202 && key >= 1 && key <= 4 && !Menu.computerPlaying) {
            if (key == 1 || key == 2) {
                // Up and down move on every frame. The call is made only to count held frames for
                // the step.
                repeat(key);
                // The step grows with hold time: 2 units at first, 4 after 8 frames, up to 16
                // after 56.
                int step = 2 + holdFrames / 4;
                if (step > 16) {
                    step = 16;
                }
                aimDistance += key == 1 ? step : -step;
                // The aim may be pushed 20 units past the driver's reach. outOfRange then reports
                // it, and it is not clamped.
                int limit = 20 + 2 * clubYards(1);
                if (aimDistance > limit) {
                    aimDistance = limit;
                } else if (aimDistance < 2) {
                    aimDistance = 2;
                }
            } else if (repeat(key)) {
                heading = TrigUtil.normalizeAngle(heading + (key == 4 ? 5 : -5));
            }
            placeAim(aimDistance);
            aimAngle = heading;
            aimOutOfRange = outOfRange();
            aiming = true;
            followAim();
        }
        drawMap(g);
    }

    /**
     * 203: the top-down map following the ball in flight, with the trace of the shot.
     */
    void renderShot(int x, int y, boolean first, Graphics g) {
        if (first) {
            shifted = false;
            shiftY = 0;
            restX = ballX;
            restY = ballY;
            traceShown = true;
            needsRedraw = true;
        }
        targetX = x;
        targetY = y;
        centreView(x, y);
        drawMap(g);
    }

    /**
     * 205: the ground around the bouncing ball, seen from just behind it.
     */
    void drawLandingView(Graphics g) {
        int x = game.ball.posX;
        int y = game.ball.posY;
        setLie(x, y);
        drawGround(g, LANDING_VIEW, x, y, 128);
        if (!project(holeX, holeY, groundRows, groundDepths, GROUND_SPREAD)) {
            drawHorizonPin(g, 128);
        }
    }

    /**
     * 205 on the green or the cup: the pin and its cup on the ground.
     */
    void drawLandingPin(Graphics g) {
        if (project(holeX, holeY, groundRows, groundDepths, GROUND_SPREAD)) {
            drawFlag(g, projX, projY, projDepth);
        }
    }

    /**
     * 206: after the shot, the ground ahead of the golfer again, with the ball where it stopped.
     */
    void drawAfterShot(int key, Graphics g) {
        aiming = false;
        stopSky();
        drawGround(g, GROUND_VIEW, ballX, ballY, 128);
        drawPinAhead(g, 128);
        if (project(game.ball.posX, game.ball.posY, groundRows, groundDepths, GROUND_SPREAD)) {
            g.setColor(0xFFFFFF);
            g.fillRect(projX - 1, projY - 1, 3, 3);
        }
    }

    /**
     * 208 and 209: the green in perspective from behind the ball, shaded by height, with ticks
     * that show which way each grid cell breaks, the pin and cup, and the putt aim. Left and right
     * move the aim across before the putt.
     */
    void drawGreen(int key, Graphics g) {
        blocked = 0;
        aiming = false;
        // The first green frame after placeAim turns the board aim into a cup offset of 0, 0.
        if (!puttAim) {
            aimX = 0;
            aimY = 0;
            puttAim = true;
        }
        if (!greenReady) {
            setupGreen();
        }
        if (game.playScreen == 208 && (key == 3 || key == 4) && game.ball.state == -1 && canAim()) {
            aimY += key == 4 ? 1 : -1;
            if (aimY > 60) {
                aimY = 60;
            } else if (aimY < -60) {
                aimY = -60;
            }
            aiming = true;
        }
        camera(ballX, ballY, GREEN_BACK);
        // The buffer is reused only while the view kind, the camera and the heading are all
        // unchanged. Any change, or needsRedraw, rebuilds it.
        if (needsRedraw || bufferKind != GREEN_VIEW || bufferX != camX || bufferY != camY || bufferHeading != heading) {
            render(GREEN_VIEW, 48, greenRows, greenDepths, GREEN_SPREAD);
        }
        g.setClip(0, 48, 176, 160);
        g.drawImage(buffer, 0, 48, Graphics.TOP | Graphics.LEFT);
        g.setClip(0, 0, 176, 208);
        // break ticks: from the cell centre toward its lower side
        g.setColor(0x2E6B22);
        for (int row = 0; row < GRID_ROWS; row++) {
            int cy = 172 - row * 10;
            for (int col = 0; col < 15; col++) {
                // A cell is compared with its right-hand neighbour. This is why the loop stops at
                // column 14 while the grid has 16 columns.
                int diff = tileHeights[row][col] - tileHeights[row][col + 1];
                if (diff != 0) {
                    int cx = 22 + col * 11;
                    // The tick is 2 to 4 px long each way from the centre. It points right when
                    // the left cell is higher: diff 1 gives 2, diff -5 gives -4.
                    int len = Math.min(4, Math.abs(diff) + 1) * (diff > 0 ? 1 : -1);
                    g.drawLine(cx - len, cy, cx + len, cy);
                    // The short stroke makes the head at the lower end.
                    g.drawLine(cx + len, cy, cx + len - (len > 0 ? 1 : -1), cy - 1);
                }
            }
        }
        drawFlag(g, screenHoleX, screenHoleY, projectDepth(holeX, holeY));
        if (game.playScreen == 208 && game.ball.state == -1) {
            // On the green, aimY is the offset across and aimX the offset down from the cup (see
            // the field).
            int ax = screenHoleX + aimY;
            int ay = screenHoleY + aimX;
            g.setColor(0xFFFF00);
            g.drawLine(88, 177, ax, ay);
            g.drawLine(ax - 3, ay, ax + 3, ay);
            g.drawLine(ax, ay - 3, ax, ay + 3);
        }
    }

    // ------------------------------------------------------------------------------------------
    // helpers

    /**
     * Puts the board on a ball at (x, y): the lie, the pin distance, the heading (at the pin if
     * asked), the aim at the pin, and a clean stroke.
     */
    private void anchor(int x, int y, boolean facePin) {
        ballX = x;
        ballY = y;
        anchorPlayer = game.currentPlayer;
        setLie(x, y);
        pinDistance = TrigUtil.ceilDistance(x, y, holeX, holeY);
        if (facePin) {
            // The canvas rebuilds the sky from the new heading next; a club change at rest
            // (facePin false) leaves a horizon still turning alone.
            if (x != holeX || y != holeY) {
                // Reached only when the ball is off the pin; on the pin the previous heading
                // stands.
                heading = TrigUtil.angleBetween(x, y, holeX, holeY);
            }
            skyHeading = heading;
            stopSky();
            blocked = 0;
        }
        aimAngle = heading;
        targetX = restX = x;
        targetY = restY = y;
        traceShown = false;
        shifted = false;
        shiftY = 0;
        aiming = false;
        shotDone = cancelled = resultShown = grabbed = false;
        puttAim = false;
        greenReady = false;
        // Must follow pinDistance and heading: placeAim compares against both to decide whether to
        // snap onto the pin.
        placeAim(pinDistance);
        // placeAim wrote board coordinates and cleared puttAim. On the green, the aim is switched
        // back to a cup offset and the grid is built right away.
        if (game.playScreen == 208) {
            aimX = 0;
            aimY = 0;
            puttAim = true;
            setupGreen();
        }
        centreView(x, y);
        needsRedraw = true;
    }

    private void setLie(int x, int y) {
        currentTerrain = terrainAt(x, y);
        liePercent = liePercents[currentTerrain];
    }

    /**
     * Puts the aim the given distance along the heading, or exactly on the pin when the heading
     * points at it and the distance reaches it. The aim may lie off the map (out of bounds).
     */
    private void placeAim(int distance) {
        int x = holeX;
        int y = holeY;
        // Aiming straight at the pin at its full distance puts the aim exactly on the pin, not on
        // a rounded offset from it.
        if (distance != pinDistance || heading != TrigUtil.angleBetween(ballX, ballY, holeX, holeY)) {
            int[] p = TrigUtil.offsetByAngle(ballX, ballY, heading, distance);
            x = p[0];
            y = p[1];
        }
        aimX = x;
        aimY = y;
        aimDistance = distance;
        puttAim = false;
    }

    private int clubYards(int level) {
        if (level < 1) {
            level = 1;
        } else if (level > 15) {
            level = 15;
        }
        // Each preset row holds 15 clubs, so level 1 is the first entry of the row. The index is
        // clamped into the table.
        int i = (5 - game.activePreset[0]) * 15 + level - 1;
        if (i < 0) {
            i = 0;
        } else if (i >= PowerGauge.clubRanges.length) {
            i = PowerGauge.clubRanges.length - 1;
        }
        return PowerGauge.clubRanges[i];
    }

    private int clubRange() {
        return 2 * clubYards(game.powerGauge.club);
    }

    /**
     * HoleView's rule: beyond the driver's reach, or beyond the club's at the hardest level.
     */
    private boolean outOfRange() {
        int club = game.difficultyLevel == 2 ? game.powerGauge.club : 1;
        // One unit of slack over the club's reach in units. With 250 yards, aims up to 501 pass.
        return aimDistance > 1 + 2 * clubYards(club);
    }

    private boolean canAim() {
        return game.ball.state == -1 && game.powerGauge.state == 0 && !Menu.computerPlaying;
    }

    /**
     * True on the first frame of a key press, then every other frame once held for a while.
     */
    private boolean repeat(int key) {
        if (game.previousAction != key) {
            holdFrames = 0;
            return true;
        }
        holdFrames++;
        // Holding a key fires on the first frame, then on frames 8, 10, 12 and so on.
        return holdFrames > 6 && holdFrames % 2 == 0;
    }

    private void stopSky() {
        if (game.background != null) {
            game.background.direction = 0;
        }
    }

    private void centreView(int x, int y) {
        viewX = x - viewWidth / 2;
        viewY = y - viewHeight / 2;
        clampView();
    }

    /**
     * Keeps the aim 30 px inside the screen edges.
     */
    private void followAim() {
        if (aimX - viewX < 30) {
            viewX = aimX - 30;
        } else if (aimX - viewX > viewWidth - 30) {
            viewX = aimX - viewWidth + 30;
        }
        if (aimY - viewY < 30) {
            viewY = aimY - 30;
        } else if (aimY - viewY > viewHeight - 30) {
            viewY = aimY - viewHeight + 30;
        }
        clampView();
    }

    private void clampView() {
        if (viewX < 0) {
            viewX = 0;
        }
        if (viewY < 0) {
            viewY = 0;
        }
        if (viewX > mapWidth - viewWidth) {
            viewX = mapWidth - viewWidth;
        }
        if (viewY > mapHeight - viewHeight) {
            viewY = mapHeight - viewHeight;
        }
    }

    private int cellTerrain(int col, int row) {
        int i = row * cols + col;
        if (cells == null || col < 0 || row < 0 || col >= cols || i >= cells.length) {
            return 0;
        }
        int tile = cells[i] & 0xFF;
        if (tile >= tileTerrain.length) {
            return 0;
        }
        int terrain = tileTerrain[tile];
        // Codes outside 0..9 read as 0, so the result always indexes the ten-entry colour and lie
        // tables.
        return terrain < 0 || terrain > 9 ? 0 : terrain;
    }

    private int heightAt(int x, int y) {
        if (cells == null || x < 0 || y < 0 || x >= mapWidth || y >= mapHeight) {
            return 0;
        }
        int i = (y >> 3) * cols + (x >> 3);
        // Beyond the cell data, tile 0xFF is past the 150 tiles and reads height 0.
        int tile = i < cells.length ? cells[i] & 0xFF : 0xFF;
        return tile < tileHeight.length ? tileHeight[tile] : 0;
    }

    /**
     * The putting view from behind the ball along the heading: where the cup shows, and the
     * height and distance of each grid cell.
     */
    private void setupGreen() {
        greenReady = true;
        pinDistance = TrigUtil.ceilDistance(ballX, ballY, holeX, holeY);
        camera(ballX, ballY, GREEN_BACK);
        if (project(holeX, holeY, greenRows, greenDepths, GREEN_SPREAD)) {
            screenHoleX = projX;
            screenHoleY = projY;
        } else {
            // When the cup cannot be projected, it is placed at the centre of the green's horizon.
            screenHoleX = 88;
            screenHoleY = 48;
        }
        int s = TrigUtil.sin(heading);
        int c = TrigUtil.cos(heading);
        for (int row = 0; row < GRID_ROWS; row++) {
            // Each grid cell is sampled at its screen centre: column centre 22 + col * 11, row
            // centre 172 - row * 10.
            int d = depth(172 - row * 10, greenRows, greenDepths);
            for (int col = 0; col < 16; col++) {
                int l = (22 + col * 11 - 88) * d / GREEN_SPREAD;
                int x = camX + (d * s + l * c) / 160000;
                int y = camY + (l * s - d * c) / 160000;
                tileHeights[row][col] = heightAt(x, y);
                distanceTable[row][col] = TrigUtil.ceilDistance(ballX, ballY, x, y);
            }
        }
        for (int col = 0; col < 16; col++) {
            // Row 13 is the sentinel: a walk up the rows always stops there.
            distanceTable[GRID_ROWS][col] = Integer.MAX_VALUE;
        }
        needsRedraw = true;
    }

    private void camera(int x, int y, int back) {
        int[] p = TrigUtil.offsetByAngle(x, y, heading, -back);
        camX = p[0];
        camY = p[1];
    }

    /**
     * Distance ahead (1/16 units) shown on screen row y, interpolated between the knots.
     */
    private static int depth(int y, int[] rows, int[] depths) {
        if (y >= rows[0]) {
            return depths[0];
        }
        for (int i = 1; i < rows.length; i++) {
            if (y >= rows[i]) {
                // Linear between the two knots around y. On the ground, row 202 lies between 208
                // (54) and 196 (64): 54 + 10 * 6 / 12 = 59.
                return depths[i - 1] + (depths[i] - depths[i - 1]) * (rows[i - 1] - y) / (rows[i - 1] - rows[i]);
            }
        }
        return depths[depths.length - 1];
    }

    /**
     * Projects a board point into a perspective view from the current camera. Sets projX,
     * projY and projDepth; false when it is behind the camera, too near or past the horizon.
     */
    private boolean project(int x, int y, int[] rows, int[] depths, int spread) {
        int s = TrigUtil.sin(heading);
        int c = TrigUtil.cos(heading);
        int dx = x - camX;
        int dy = y - camY;
        // f is the distance ahead along the heading and l the offset to the right, both in 1/16
        // units. Dividing by 625 is the inverse of render's division by 160000: one scale is 16 *
        // 10000, the other 10000 / 16. With heading 0, a point 10 units up (dy -10) gives f 160.
        int f = (dx * s - dy * c) / 625;
        int l = (dx * c + dy * s) / 625;
        // Points outside the knot range are not drawn. This includes anything behind the camera (f
        // negative) and anything past the horizon depth.
        if (f < depths[0] || f > depths[depths.length - 1]) {
            return false;
        }
        int sy = rows[0];
        // Searches from the bottom row upward, so projY is the lowest row whose depth reaches f.
        while (sy > rows[rows.length - 1] && depth(sy, rows, depths) < f) {
            sy--;
        }
        // This is the inverse of render's l = (x - 88) * d / spread. On the ground (spread 30), a
        // point 8 units right at depth 240 lands at 88 + 128 * 30 / 240 = 104.
        projX = 88 + l * spread / f;
        projY = sy;
        projDepth = f;
        return true;
    }

    private int projectDepth(int x, int y) {
        return project(x, y, greenRows, greenDepths, GREEN_SPREAD) ? projDepth : greenDepths[greenDepths.length - 1];
    }

    /**
     * Ground view from behind the point (x, y) along the heading, drawn from screen row top down.
     */
    private void drawGround(Graphics g, int kind, int x, int y, int top) {
        // The landing view stands one unit farther back than the view behind the golfer.
        camera(x, y, kind == LANDING_VIEW ? GROUND_BACK + 1 : GROUND_BACK);
        if (needsRedraw || bufferKind != kind || bufferX != camX || bufferY != camY || bufferHeading != heading) {
            render(kind, 128, groundRows, groundDepths, GROUND_SPREAD);
        }
        // When the scene is shifted off the bottom, no clip of zero or negative height is set.
        if (top < 208) {
            g.setClip(0, top, 176, 208 - top);
            g.drawImage(buffer, 0, top, Graphics.TOP | Graphics.LEFT);
        }
        g.setClip(0, 0, 176, 208);
    }

    /**
     * Fills the back buffer with the perspective ground from row top to the screen bottom, in
     * 4 px wide samples merged into runs of one colour. The green view is shaded by height.
     */
    private void render(int kind, int top, int[] rows, int[] depths, int spread) {
        Graphics bg = bufferGraphics();
        if (bg == null) {
            return;
        }
        int s = TrigUtil.sin(heading);
        int c = TrigUtil.cos(heading);
        for (int y = top; y < 208; y++) {
            int d = depth(y, rows, depths);
            int start = 0;
            int last = -1;
            // x = 176 is one step past the screen. It yields colour -1, which flushes the last
            // run; no terrain colour equals -1.
            for (int x = 0; x <= 176; x += 4) {
                int colour = -1;
                if (x < 176) {
                    // Each sample reads the terrain under the centre of its 4 px strip (x + 2). At
                    // depth d, one screen pixel spans d / spread sixteenths of a unit to the side.
                    int l = (x + 2 - 88) * d / spread;
                    int px = camX + (d * s + l * c) / 160000;
                    int py = camY + (l * s - d * c) / 160000;
                    colour = terrainColours[terrainAt(px, py)];
                    if (kind == GREEN_VIEW) {
                        colour = shade(colour, heightAt(px, py));
                    }
                }
                if (colour != last) {
                    if (last != -1) {
                        bg.setColor(last);
                        // Buffer row 0 holds screen row top. Callers draw the buffer at top, so a
                        // scene shifted down (processAim) moves as a whole.
                        bg.fillRect(start, y - top, x - start, 1);
                    }
                    start = x;
                    last = colour;
                }
            }
        }
        bufferKind = kind;
        bufferX = camX;
        bufferY = camY;
        bufferHeading = heading;
        needsRedraw = false;
    }

    private static int shade(int colour, int height) {
        // Each height step brightens every channel by 8, clamped to 0..255. Height -2 darkens by
        // 16.
        int r = Math.max(0, Math.min(255, ((colour >> 16) & 0xFF) + height * 8));
        int g = Math.max(0, Math.min(255, ((colour >> 8) & 0xFF) + height * 8));
        int b = Math.max(0, Math.min(255, (colour & 0xFF) + height * 8));
        return (r << 16) | (g << 8) | b;
    }

    private Graphics bufferGraphics() {
        try {
            if (buffer == null) {
                buffer = Image.createImage(176, 208);
            }
            Graphics bg = buffer.getGraphics();
            bg.setClip(0, 0, 176, 208);
            return bg;
        } catch (Throwable e) {
            System.out.println("board buffer err: " + e);
            return null;
        }
    }

    /**
     * The top-down map at viewX/viewY, one cell fill per 8x8 units, with the cup and the trace
     * of the last shot. HoleView and Ball2 draw the flag, the aim and the ball on top.
     */
    private void drawMap(Graphics g) {
        if (needsRedraw || bufferKind != MAP_VIEW || bufferX != viewX || bufferY != viewY) {
            Graphics bg = bufferGraphics();
            if (bg != null) {
                int firstCol = viewX >> 3;
                int lastCol = (viewX + viewWidth - 1) >> 3;
                for (int row = viewY >> 3; row <= (viewY + viewHeight - 1) >> 3; row++) {
                    int start = firstCol;
                    int last = terrainColours[cellTerrain(firstCol, row)];
                    // lastCol + 1 is a sentinel column with colour -1, so the final run of each
                    // row is filled.
                    for (int col = firstCol + 1; col <= lastCol + 1; col++) {
                        int colour = col <= lastCol ? terrainColours[cellTerrain(col, row)] : -1;
                        if (colour != last) {
                            bg.setColor(last);
                            bg.fillRect((start << 3) - viewX, (row << 3) - viewY, (col - start) << 3, 8);
                            start = col;
                            last = colour;
                        }
                    }
                }
                bufferKind = MAP_VIEW;
                bufferX = viewX;
                bufferY = viewY;
                needsRedraw = false;
            }
        }
        g.setClip(0, 0, 176, 208);
        if (buffer != null) {
            g.drawImage(buffer, 0, 0, Graphics.TOP | Graphics.LEFT);
        }
        g.setColor(0);
        // The cup is marked as a 3x3 black square centred on the pin.
        g.fillRect(toScreenX(holeX) - 1, toScreenY(holeY) - 1, 3, 3);
        if (traceShown) {
            g.setColor(0xFFFFFF);
            g.drawLine(toScreenX(restX), toScreenY(restY), toScreenX(targetX), toScreenY(targetY));
        }
    }

    /**
     * The pin in the ground view behind the golfer: on the ground when near, else at the horizon.
     */
    private void drawPinAhead(Graphics g, int top) {
        if (project(holeX, holeY, groundRows, groundDepths, GROUND_SPREAD)) {
            // The projection is computed for horizon 128, so it moves with the shifted scene.
            drawFlag(g, projX, projY + top - 128, projDepth);
        } else {
            drawHorizonPin(g, top);
        }
    }

    /**
     * A small flag on the horizon at the pin's bearing (6 px per 5 degrees, as the sky scrolls).
     */
    private void drawHorizonPin(Graphics g, int top) {
        int turn = TrigUtil.normalizeAngle(TrigUtil.angleBetween(camX, camY, holeX, holeY) - heading);
        if (turn > 180) {
            turn -= 360;
        }
        if (turn >= -70 && turn <= 70) {
            // Within ±70 degrees: 70 * 6 / 5 = 84, so x stays within 4..172.
            int x = 88 + turn * 6 / 5;
            g.setColor(0xFFFFFF);
            g.drawLine(x, top - 10, x, top);
            g.setColor(0xE02020);
            g.fillRect(x + 1, top - 10, 4, 3);
        }
    }

    /**
     * Cup, pole and flag at a screen point, sized by its distance (1/16 units).
     */
    private void drawFlag(Graphics g, int x, int y, int depth) {
        // The pole shrinks with distance: depth 128 gives 40 px, and depth 1024 gives 5, raised to
        // 6. Math.max keeps the divisor at 1 or more.
        int pole = 5120 / Math.max(depth, 1);
        if (pole > 40) {
            pole = 40;
        } else if (pole < 6) {
            pole = 6;
        }
        int cup = Math.max(3, pole / 4);
        g.setClip(0, 0, 176, 208);
        g.setColor(0x101010);
        g.fillArc(x - cup / 2, y - cup / 6, cup, cup / 3 + 1, 0, 360);
        g.setColor(0xFFFFFF);
        g.drawLine(x, y, x, y - pole);
        g.setColor(0xE02020);
        int size = Math.max(2, pole / 5);
        g.fillTriangle(x + 1, y - pole, x + 1, y - pole + size * 2, x + 1 + size * 2, y - pole + size);
    }
}
