// Stand-in for the Nokia UI API interface com.nokia.mid.ui.DirectGraphics, which no registry
// serves: only the members and constants the game calls. DirectUtils gives the implementation.
package com.nokia.mid.ui;

import javax.microedition.lcdui.Image;

/**
 * This lacks the real interface's pixel-reading, polygon and triangle calls.
 */
public interface DirectGraphics {
    int FLIP_HORIZONTAL = 0x2000;
    int FLIP_VERTICAL = 0x4000;
    int ROTATE_270 = 270;
    int TYPE_USHORT_4444_ARGB = 4444;

    /** Draws img with the flips and the counter-clockwise rotation given in manipulation. */
    void drawImage(Image img, int x, int y, int anchor, int manipulation);

    /** Draws 16-bit 4444 ARGB pixels; with transparency false the alpha is ignored. */
    void drawPixels(short[] pixels, boolean transparency, int offset, int scanlength, int x, int y,
            int width, int height, int manipulation, int format);
}
