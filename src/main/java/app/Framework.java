/*
 * Base MIDlet that wires the platform display, the key mapping and the game canvas, then hands
 * control to a subclass through three hooks. The constructor sets up the canvas; startApp shows it
 * and calls initGame only on the first start, since a resumed MIDlet receives startApp again.
 */
package app;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import jlyz.gameapi.device.DeviceKeys;

public abstract class Framework extends MIDlet {
   private Display display;
   private boolean started = false;

////////////////////////////////////////////////////////////////////////////////

   public Framework() {
      display = Display.getDisplay(this);
      DeviceKeys.initKeyMap(getPlatform());
      GameCanvas.init(isFullScreen());
      GameCanvas.setFramework(this);
   }

////////////////////////////////////////////////////////////////////////////////

   protected abstract int getPlatform();

   protected abstract boolean isFullScreen();

   protected abstract void initGame();

////////////////////////////////////////////////////////////////////////////////

   protected final void startApp() {
      display.setCurrent(GameCanvas.getInstance());
      GameCanvas.paused = false;
      if (!started) {
         initGame();
         started = true;
      }
   }

   protected final void pauseApp() {
      GameCanvas.paused = true;
   }

   protected final void destroyApp(boolean unconditional) {
   }
}
