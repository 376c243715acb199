// Stand-in for the Nokia UI API's full-screen canvas (a device library that no registry serves):
// a plain MIDP Canvas that puts itself in full-screen mode.
package com.nokia.mid.ui;

import javax.microedition.lcdui.Canvas;

public abstract class FullCanvas extends Canvas {

    /**
     * Commands can still be added to this canvas, unlike the Nokia FullCanvas, whose addCommand
     * throws IllegalStateException.
     */
    protected FullCanvas() {
        setFullScreenMode(true);
    }
}
