// Stand-in for the Nokia UI API class com.nokia.mid.ui.FullCanvas, which no registry serves:
// a MIDP Canvas in full-screen mode, so the game draws on the whole 176x208 screen.
package com.nokia.mid.ui;

import javax.microedition.lcdui.Canvas;

/**
 * This lacks the real class's soft-key constants.
 */
public abstract class FullCanvas extends Canvas {

    protected FullCanvas() {
        setFullScreenMode(true);
    }
}
