/*
 * Stand-in for the Nokia UI API's com.nokia.mid.ui.FullCanvas, which a Nokia phone supplies and
 * MicroEmulator does not serve: a Canvas that takes the whole screen, with only what
 * app.GameCanvas uses.
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Canvas;

public abstract class FullCanvas extends Canvas {
   protected FullCanvas() {
      setFullScreenMode(true);
   }
}
