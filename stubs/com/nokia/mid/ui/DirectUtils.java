// Stand-in for the Nokia UI API class com.nokia.mid.ui.DirectUtils, which no registry serves:
// getDirectGraphics wraps a MIDP 2 Graphics in a DirectGraphics that draws through drawRegion
// and drawRGB.
package com.nokia.mid.ui;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * The Nokia class also creates images, and this one only wraps Graphics.
 */
public class DirectUtils {

    // Sprite transforms for a counter-clockwise turn of 0, 90, 180, 270 degrees, without and
    // with a horizontal mirror applied first.
    private static final int[] TURNS = {Sprite.TRANS_NONE, Sprite.TRANS_ROT270, Sprite.TRANS_ROT180, Sprite.TRANS_ROT90};
    private static final int[] MIRRORED_TURNS = {Sprite.TRANS_MIRROR, Sprite.TRANS_MIRROR_ROT270,
            Sprite.TRANS_MIRROR_ROT180, Sprite.TRANS_MIRROR_ROT90};

    public static DirectGraphics getDirectGraphics(final Graphics g) {
        return new DirectGraphics() {
            public void drawImage(Image img, int x, int y, int anchor, int manipulation) {
                boolean mirror = (manipulation & FLIP_HORIZONTAL) != 0;
                int turn = (manipulation & 0x1ff) / 90;
                if ((manipulation & FLIP_VERTICAL) != 0) {
                    // A vertical flip is a horizontal one turned by 180 degrees.
                    mirror = !mirror;
                    turn += 2;
                }
                int transform = (mirror ? MIRRORED_TURNS : TURNS)[turn % 4];
                g.drawRegion(img, 0, 0, img.getWidth(), img.getHeight(), transform, x, y,
                        anchor == 0 ? Graphics.TOP | Graphics.LEFT : anchor);
            }

            public void drawPixels(short[] pixels, boolean transparency, int offset, int scanlength,
                    int x, int y, int width, int height, int manipulation, int format) {
                // manipulation and format are ignored, so pixels are always read as 4444 and drawn
                // unturned, while the Nokia class honours both.
                int[] rgb = new int[width * height];
                for (int row = 0; row < height; row++) {
                    for (int col = 0; col < width; col++) {
                        int p = pixels[offset + row * scanlength + col];
                        // Each 4-bit channel n becomes the 8-bit n * 17.
                        rgb[row * width + col] = ((p >> 12 & 15) * 17 << 24) | ((p >> 8 & 15) * 17 << 16)
                                | ((p >> 4 & 15) * 17 << 8) | (p & 15) * 17;
                    }
                }
                g.drawRGB(rgb, 0, width, x, y, width, height, transparency);
            }
        };
    }
}
