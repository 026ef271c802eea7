/*
 * Draws the sky and a horizon strip of terrain tiles behind the play view, and holds the wind for
 * the current hole. loadImage must supply the sky and tile images before rebuild runs. rebuild
 * samples the terrain in 72 directions round the ball, turns the runs into tile blocks and paints
 * them into a 432-px ring buffer. render then scrolls that ring by direction and draws sky bands,
 * sky image strips and the buffer, wrapping at 432. rebuild also steps the wind through
 * updateWind, and getWindAngle and getWindSpeed read the result.
 */
import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
* 天空 + 地面背景
*/
public class SkyBackground
{
    private GameCanvas game;

    /**
     * Shared by every instance because it is static; render and rebuild overwrite it with 48 or
     * 128 depending on game.playScreen.
     */
    private static int horizonY = 128;
    private int baseY = -(144 - horizonY);      // 偏移起始Y座标(按horizonY计算)

    /**
     * Pixels per 5-degree column; 72 columns of 6 px make the 432-px ring that scrollX wraps in.
     */
    private final int scrollStep = 6;           // 天空地平线滚动速度
    /**
     * Left edge of the 176-px visible window inside the 432-px ring; render keeps it in 0..431
     * when it starts there.
     */
    private int scrollX;
    /**
     * rebuild sets it; render scrolls only while it is set and clears it after drawing, so each
     * scroll step needs it set again.
     */
    public boolean dirty = true;
    public int direction = 0;                   // 天空地平线滚动方向, 0=没有滚动, -1=向左, 1=向右

    // 0 = calm, 1..8 give the angle (windDirection - 1) * 45
    public int windDirection;
    /**
     * The direction that the one-step turn in updateWind starts from.
     */
    int lastWindDirection;

    public int windSpeed;                     // 0..40, or 41..80 with strongWind

    public boolean strongWind = false;
    private Random random = new Random();

    /**
     * Only index 4 (sky) and 5 (tile strip) are kept, and other indexes are ignored. A decode
     * failure is printed and leaves that image null.
     */
    public void loadImage(byte[] imgBytes, int index)
    {
        try
        {
            if (index == 4)
                skyImage = Image.createImage(imgBytes, 0, imgBytes.length);
            else if (index == 5)
                tileImage = Image.createImage(imgBytes, 0, imgBytes.length);
        }
        catch (Exception e)
        {
            System.out.println("load img err (sky): " + e);
        }
    }

    private Image skyImage = null;

    private Image tileImage = null;
    /**
     * A 432x24 strip holding the sky behind the horizon with the terrain tiles painted on it, one
     * 6-px column per 5 degrees.
     */
    private Image buffer = null;

    SkyBackground(GameCanvas gameCanvas)
    {
        game = gameCanvas;
        // Each 5-degree view step maps to one 6 px column, so 360 degrees span 72 columns = 432
        // px. Example: heading 90 gives 347 + 108 = 455, wrapped to 23.
        scrollX = 347 + gameCanvas.board.heading / 5 * scrollStep;
        if (scrollX >= 448 - 16)
            scrollX -= 448 - 16;
        buffer = Image.createImage(448 - 16, 24);
    }

	// 绘制天空背景.
    // 参数: 图形对象
    public void render(int key, Graphics g)
    {
        // No scrolling on screen 208, where only sky is shown. Example: scrollX 3 with direction
        // -1 becomes -3, which wraps to 429.
        if (game.playScreen != 208 && dirty)
        {
            if (direction == -1)        // 地面向左滚动
            {
                scrollX -= scrollStep;
                if (scrollX < 0)
                    scrollX += 448 - 16;
            }
            else if (direction == 1)    // 地面向右滚动
            {
                scrollX += scrollStep;
                if (scrollX >= 448 - 16)
                    scrollX -= 448 - 16;
            }
        }

        // 计算基准线位置 (地板与天空分界线) 的纵向坐标
        if (game.playScreen == 208 || game.playScreen == 209)
            horizonY = 208 - 160;
        else
            horizonY = 208 - 80;
        
        // horizonY has to be set first, because drawScene derives baseY from it.
        drawScene(g);
        dirty = false;
    }

	// Lays out the wind and the tiles above the horizon again
    public void rebuild(boolean newHole)
    {
        dirty = true;

        // Same mapping as the constructor, so the strip lines up with the current heading again.
        scrollX = 347 + game.board.heading / 5 * scrollStep;
        if (scrollX >= 448 - 16)
            scrollX -= 448 - 16;

        // a new wind on a new hole, otherwise a step of the last one
        updateWind(newHole);

		// 绘制新的天空
        Graphics g = buffer.getGraphics();

        // Four 108-px copies cover the 432-px buffer. The -57 offset puts image rows 57..80 in the
        // strip, the same rows drawSky shows just above the horizon, so the tiles sit on a
        // matching background.
        for (int i = 0; i < 4; i++)
            g.drawImage(skyImage, i * 108, -57, Graphics.LEFT | Graphics.TOP);

        if (game.playScreen == 208 || game.playScreen == 209)
            horizonY = 208 - 160;
        else
            horizonY = 208 - 80;
        // Example: horizonY 128 gives baseY -16, so the sky's 144 rows end exactly at the horizon;
        // horizonY 48 gives -96.
        baseY = -(144 - horizonY);

        if (game.playScreen == 208 || game.playScreen == 209)
            return; // 天空以内不用生成草皮与地面

        // 生成草皮与地面
        generateTiles();

        drawTiles(g);
    }

    private void drawScene(Graphics g)
    {
        // While the board is shifted, and the ball state is neither 8 nor 12, the whole scene
        // moves down by shiftY + 2 and the tiles are painted into the buffer again.
        if (game.board.shifted && game.ball.state != 8 && game.ball.state != 12)
        {
            baseY = -(144 - horizonY) + game.board.shiftY + 2;
            Image invImage = buffer;
            Graphics invG = invImage.getGraphics();
            drawTiles(invG);
        }
        else
            baseY = -(144 - horizonY);

        if (game.playScreen == 208 || game.playScreen == 209)
        {
            drawSky(g);
            return;
        }

        drawSky(g);

        // The strip's bottom row lands on baseY + 143, the last sky row. The second copy fills the
        // wrap: scrollX 300 ends the first copy at x 132 and draws the second from 132 to 176.
        g.drawImage(buffer, -scrollX, 120 + baseY, Graphics.LEFT | Graphics.TOP);
        if (432 - scrollX < 176)
            g.drawImage(buffer, 432 - scrollX, 120 + baseY, Graphics.LEFT | Graphics.TOP);
    }

	// 绘制天空
    private void drawSky(Graphics g)
    {
        // 填充上方色带
        g.setClip(0, 0, 176, 208);
        g.setColor(0x3F80DC);
        g.fillRect(0, baseY, 176, 34);

        // 填充下方色带
        g.setClip(0, 0, 176, 208);
        g.setColor(0xA0BFF6);
        g.fillRect(0, baseY + 86, 176, 31);

        // Six 108-px strips reach past x 176 for any scrollX under 432; strips wholly left of the
        // screen or starting right of it are skipped.
        for (int i = 0; i < 6; i++)
        {
            int x = -scrollX + i * 108;
            if ((x < -108) || (x > 176))
                continue;   // 不能绘制
            
            // 绘制上半部分
            g.setClip(x, baseY + 33, 108, 54);
            // Image rows 0..53 fill baseY+33..baseY+86, covering the last row of the top band.
            g.drawImage(skyImage, x, baseY + 33, Graphics.TOP | Graphics.LEFT);

            // 绘制下半部分
            g.setClip(x, baseY + 116, 108, 28);
            // Image rows 53..80 fill baseY+116..baseY+143, with the lower color band between the
            // two parts.
            g.drawImage(skyImage, x, baseY + 116 - 53, Graphics.TOP | Graphics.LEFT);
        }
        g.setClip(0, 0, 176, 208);
    }

	// Draws a new wind for a new hole, otherwise steps the last one.
    public void updateWind(boolean newHole)
    {
        if (newHole)
        {
            // 0 means calm; 1..8 select the eight 45-degree directions.
            windDirection = Math.abs(random.nextInt()) % 9;
            lastWindDirection = windDirection;
            if (windDirection != 0)
                windSpeed = Math.abs(random.nextInt()) % 40 + 1;
            else
                windSpeed = 0;
        }
        else
        {
			// 80% 可能停留在原来的角度, 20% 可能变化角度
            if (Math.abs(random.nextInt()) % 10 + 1 > 8)
            {
                // From calm any of the 8 directions can be picked; otherwise it turns one
                // 45-degree step either way, wrapping 8 to 1 and 1 to 8.
                if (lastWindDirection != 0)
                {
                    int offset = (Math.abs(random.nextInt()) % 2 == 0) ? 1 : -1;
                    windDirection = lastWindDirection + offset;
                    if (windDirection > 8)
                        windDirection = 1;
                    if (windDirection < 1)
                        windDirection = 8;
                    lastWindDirection = windDirection;
                }
                else
                {
                    windDirection = Math.abs(random.nextInt()) % 8 + 1;
                    lastWindDirection = windDirection;
                }
            }

            if (windDirection != 0)
            {
                // A strong wind steps from its normal speed, in 1..40.
                if (windSpeed > 40)
                    windSpeed -= 40;
                // Steps by 1..5 either way. Example: 3 with a step of -4 gives -1, which is raised
                // to 5; 38 + 5 is capped at 40.
                windSpeed += (Math.abs(random.nextInt()) % 5 + 1) * ((Math.abs(random.nextInt()) % 2 == 0) ? 1 : -1);
                if (windSpeed <= 0)
                    windSpeed = 5;
                if (windSpeed > 40)
                    windSpeed = 40;
            }
            else
                windSpeed = 0;
        }

        // Strong winds sit in 41..80 and the others in 0..40. Example: 12 becomes 52 with
        // strongWind set, and 52 becomes 12 without it.
        if (strongWind && (windSpeed <= 40))
            windSpeed += 40;
        if (!strongWind && (windSpeed > 40))
            windSpeed -= 40;
    }

    public int getWindAngle()
    {
        if (windDirection == 0)
            return -1;

        // Returns -1 for calm, otherwise 0..315 in steps of 45.
        return (windDirection - 1) * 45;
    }

    public int getWindSpeed()
    {
        return windSpeed;
    }

	// 对下列连续地形区域进行填充:
	// 1. 类型为 7 的区域与间隔小于8的后续同类区域合并, 整段标记为 10
	// 2. 其他长度小于8的区域标记为 10
	// 3. 其他长度大于或等于8的区域两端放置边界块, 中间随机填充
    private void generateTiles()
    {
        tileTypes = new int[74];        /// 地形块数据
        terrainCodes = new int[74];          /// 地形代码

        // Column i samples the terrain 79 units from the ball at angle (i-1)*5, so columns 1..72
        // go once round it; points off the map are clamped to its edge.
        for (int i = 1; i <= 72; i++)
        {
			// 取 5 的倍数
            int[] point = TrigUtil.offsetByAngle(game.board.ballX, game.board.ballY, (i - 1) * 5, 79);
            int x1 = point[0], y1 = point[1];

            int x = x1, y = y1;
            if (x < 0)
                x = 0;
            if (x >= game.board.mapWidth)
                x = game.board.mapWidth - 1;
            if (y < 0)
                y = 0;
            if (y >= game.board.mapHeight)
                y = game.board.mapHeight - 1;

            terrainCodes[i] = game.board.terrainAt(x, y);

            tileTypes[i] = -1;
        }

        // Indexes 0 and 73 copy the opposite ends so the ring wraps; findRun itself only scans
        // 1..72.
        terrainCodes[0] = terrainCodes[72];
        terrainCodes[73] = terrainCodes[1];
        tileTypes[0] = -1;
        tileTypes[73] = -1;

        for (int i = 1; i <= 72;)
        {
            int type = terrainCodes[i];

            // Runs of code 7 keep growing while the gap to the next run is under 8 columns, and
            // the gaps join the merged range. Example: 7s at 10..12 and 18..20 give next 18 minus
            // end 12 = 6, so 10..20 all become 10.
            if (type == 7)
            {
                int end;
                int next;
                for (end = i; end < 72; end = next)
                {
                    int run = findRun(terrainCodes, end, 7, false);
                    if (run == -1)
                        end = 72;
                    else
                        end = run - 1;

					// 找下一个连续地形区域
                    next = findRun(terrainCodes, end + 1, 7, true);

					// 没有下一个区域或间隔不小于8就跳出
                    if (next == -1 || next - end >= 8)
                        break;
                }

				// 合并后的区域全部标记为 10
                for (int j = i; j <= end; j++)
                    tileTypes[j] = 10;

                i = end + 1;
            }
            else
            {
                int begin = i;              // 指向新发现连续地形区域起点
                int end = begin;            // 当前最大连续地形区域终点
                // i jumps to the next code-7 column; -1 means none is left, so end becomes 72 and
                // i = 73 ends the outer loop.
                i = findRun(terrainCodes, begin, 7, true);
                if (i == -1)
                    end = 72;
                else
                    end = i - 1;

				// 长度小于8的连续地形全部标记为 10
                if (end - begin + 1 < 8)
                {
                    for (int j = begin; j <= end; j++)
                        tileTypes[j] = 10;
                }
                else
                {
                    // A 72-column run means the whole ring has no code 7, so no border blocks are
                    // placed.
                    if (end - begin + 1 == 72)
                    {
						// 全部填充
                        fillTiles(terrainCodes, tileTypes, begin, end);
                    }
                    else
                    {
						// 两端放置边界块, 中间随机填充
                        tileTypes[begin] = 4;
                        // Type 5 spans 4 columns, so starting it at end - 3 makes it finish on
                        // end.
                        tileTypes[end - 3] = 5;
                        // Each border block covers 4 columns; between them a region of 8
                        // columns leaves an empty range, which fillTiles returns on.
                        fillTiles(terrainCodes, tileTypes, begin + 4, end - 4);
                    }
                }

                i = end + 1;
            }
        }
    }

    /**
     * Scans from i up to 72 and returns the first index whose value equals type (with invert) or
     * differs from it. It returns -1 when none does, or when i is outside 1..72.
     */
    private int findRun(int[] array, int i, int type, boolean invert)
    {
        if (array.length != 74)
            return -1;

        if ((i > 72) || (i < 1))
            return -1;

        if (invert)
        {
            for (;;)
            {
                if (array[i] == type)
                    break;

                i++;
                if (i > 72)
                    return -1;
            }

            return i;
        }

        for (;;)
        {
            if (array[i] != type)
                break;

            i++;
            if (i > 72)
                return -1;
        }

        return i;
    }

	// 对区间[begin, end]进行填充
    private void fillTiles(int[] terrain, int[] tileArray, int begin, int end)
    {
        if (begin > end)
            return;

        int lastChoice = -1;
        // Greedy fill, largest block first, where only a block's first column gets a type.
        // Example: 13 columns take an 8-column block of type 6..9, a 4-column 3 and a 1-column 0.
        for (int i = begin; i <= end;)
        {
            int left = end - i + 1;     /// 目前还剩多少没填充
            if (left >= 8)
            {
                int value;
                // Draws again until the choice differs from the previous large block, so two
                // neighbouring large blocks never repeat.
                do
                    value = 1 + Math.abs(random.nextInt()) % 4;
                while (lastChoice == value);
                lastChoice = value;

                switch (value)
                {
                case 1:
                    tileTypes[i] = 6;
                    break;

                case 2:
                    tileTypes[i] = 7;
                    break;

                case 3:
                    tileTypes[i] = 8;
                    break;

                case 4:
                    tileTypes[i] = 9;
                    break;
                }

                i += 8;

            }
            else if (left >= 4)
            {
                tileTypes[i] = 3;
                i += 4;
            }
            else if (left >= 2)
            {
                int value = 1 + Math.abs(random.nextInt()) % 2;
                switch (value)
                {
                case 1:
                    tileTypes[i] = 1;
                    break;

                case 2:
                    tileTypes[i] = 2;
                    break;
                }

                i += 2;
            }
            else if (left >= 1)
            {
                tileTypes[i] = 0;
                i += 1;
            }
        }
    }

	// 绘制各种地形预设块
    private void drawTiles(Graphics g)
    {
        // Widths follow the type: 0 and 10 cover one 6-px column, 1..2 cover two, 3..5 four and
        // 6..9 eight. Columns left at -1 inside a block are skipped.
        int clipW = 0;
        for (int i = 1; i <= 72; i++)
        {
            if ((tileTypes[i] < 0) || (tileTypes[i] > 10))
                continue;

            int x = (i - 1) * 6;

            if (tileTypes[i] <= 0)
                clipW = 6;
            else if (tileTypes[i] <= 2)
                clipW = 12;
            else if (tileTypes[i] <= 5)
                clipW = 24;
            else if (tileTypes[i] <= 9)
                clipW = 48;
            else if (tileTypes[i] <= 10)
                clipW = 6;

            if (tileTypes[i] == 10)
            {
				// 填充1像素高度的水平线
                g.setColor(0x00A0D6);
                // Type 10 is a single line on the strip's bottom row instead of an image.
                g.setClip(x, 0, clipW, 24);
                g.drawLine(x, 23, x + clipW, 23);
            }
            else
            {
				// 从图块图中截取绘制
                g.setClip(x, 0, clipW, 24);
                // Shifting the image left by the type's offset brings that tile to x, and the clip
                // keeps only its width.
                g.drawImage(tileImage, x - tileOffsets[tileTypes[i]], 0, Graphics.TOP | Graphics.LEFT);
            }
        }
    }

    /**
     * For columns 1..72, the tile type that starts there, or -1; indexes 0 and 73 pad the ring.
     */
    int[] tileTypes;
    int[] terrainCodes;
    /**
     * The x offset of each tile type in tileImage, equal to the sum of the earlier widths, for
     * example type 3 at 6+12+12 = 30. The last entry is never read, since type 10 draws a line.
     */
    private static int[] tileOffsets =
    {
        0, 6, 18, 30, 54, 78, 102, 150, 198, 246, 294
    };
}
