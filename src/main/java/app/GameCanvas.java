/*
 * Owns the single canvas, the stack of windows drawn on it and the thread that repaints it.
 * Windows push themselves when built, and the newest one is the active window that gets each key
 * press, repeat and release as a queued message for its own runner thread. When a window changes,
 * refreshWindows flags it and those above it for redrawing and wakes the repaint thread, whose
 * paint call copies each flagged window's image to the screen from bottom to top. init must run
 * before any window is built.
 */
package app;

import com.nokia.mid.ui.FullCanvas;

import javax.microedition.lcdui.Graphics;

import jlyz.gameapi.basic.Point;
import jlyz.gameapi.basic.Rect;
import jlyz.gameapi.device.DeviceKeys;
import jlyz.gameapi.device.ScreenSizes;
import jlyz.gameapi.util.CursorList;

public final class GameCanvas extends FullCanvas implements Runnable {
   public static boolean paused = false;

   private static GameCanvas instance;
   private Framework framework;

   /**
    * The first element is the top window; drawing walks the array from the end so lower windows
    * are drawn first.
    */
   private CursorList windowStack = new CursorList();
   private Window activeWindow;

////////////////////////////////////////////////////////////////////////////////

   public final void hideNotify() {
      paused = true;
   }

   public final void showNotify() {
      paused = false;
   }

////////////////////////////////////////////////////////////////////////////////

   static final void init(boolean fullscreen) {
      if (instance == null) {
         instance = new GameCanvas(fullscreen);
         (new Window() {
            public final void buildScreen() {
               graphics.setColor(255, 255, 255);
               graphics.fillRect(0, 0, GameCanvas.getCanvas().getWidth(),
                  GameCanvas.getCanvas().getHeight());
            }

            public final boolean handleMessage(Message msg) {
               return false;
            }
         }).close();
         new Thread(instance).start();
      }
   }

   public static final void setFramework(Framework fw) {
      instance.framework = fw;
   }

   public static final GameCanvas getInstance() {
      return instance;
   }

   public static final Rect getActiveBounds() {
      return instance.activeWindow.bounds;
   }

   public static final void invalidateActive() {
      synchronized (instance.activeWindow) {
         instance.activeWindow.invalidate();
      }
   }

   public static final void quit() {
      instance.framework.notifyDestroyed();
      // After quit the singleton is null, so later static calls here would fail.
      instance = null;
   }

////////////////////////////////////////////////////////////////////////////////

   public static final synchronized void postMessage(Window w, Message msg) {
      // Locks are taken window first, then runner, as in the key handlers; the notify wakes a
      // runner waiting for its empty queue to fill.
      synchronized (w) {
         w.messageQueue.addLast(msg);
         synchronized (w.runner) {
            w.runner.notify();
         }
      }
   }

   static final void pushWindow(Window w) {
      synchronized (instance) {
         instance.windowStack.addFirst(w);
         instance.activeWindow = w;
      }
   }

   static final void popWindow(Window w) {
      synchronized (instance) {
         w.visible = false;
         w.buffer = null;
         // Clearing the queue and setting destroyed tells the key handlers and the window's runner
         // to stop using this window.
         w.messageQueue = null;
         w.destroyed = true;
         instance.windowStack.remove(w);
         if (instance.activeWindow == w) {
            // The window below becomes active and is rebuilt so its image covers the area the
            // popped window used.
            instance.activeWindow = (Window) instance.windowStack.first();
            instance.activeWindow.invalidate();
         }
      }
   }

   static final void refreshWindows(Window changed) {
      synchronized (instance) {
         boolean found = false;
         Window w;

         Object[] stack = instance.windowStack.toArray();
         // Walking up from the bottom, every window above the changed one gets the changed region
         // to redraw, so overlapping windows stay on top. With a dialog over the menu over the
         // base and the menu changed, only the dialog is flagged.
         for (int i = stack.length - 1; i >= 0; i--) {
            w = (Window) stack[i];
            if (found) {
               w.needsRedraw = true;
               w.viewport = new Rect(changed.viewport);
            } else if (w == changed) {
               found = true;
            }
         }
         notifyLoop();
      }
   }

////////////////////////////////////////////////////////////////////////////////

   private GameCanvas(boolean fullscreen) {
      if (fullscreen) {
         screenRect = new Rect(new Point(0, 0), ScreenSizes.screenSize);
      } else {
         screenRect = new Rect(0, 0, getWidth(), getHeight());
      }
   }

////////////////////////////////////////////////////////////////////////////////

   protected final void paint(Graphics g) {
      Window w = null;
      Object[] stack = instance.windowStack.toArray();
      for (int i = stack.length - 1; i >= 0; i--) {
         w = (Window) stack[i];
         // Clipping to the viewport limits the copy to the region that changed, measured from the
         // window's top-left corner.
         if (w.visible && w.needsRedraw) {
            Point origin = w.bounds.getTopLeft();
            int viewport[] = w.viewport.toArray();
            g.setClip(origin.getX() + viewport[0],
                      origin.getY() + viewport[1],
                      viewport[2], viewport[3]);
            g.drawImage(w.buffer, origin.getX(), origin.getY(),
                        Graphics.LEFT | Graphics.TOP);
            w.needsRedraw = false;
         }
      }
   }

   protected final void keyReleased(int keyCode) {
      keyCode = DeviceKeys.translateKey(keyCode);
      synchronized (activeWindow) {
         if (!activeWindow.destroyed) {
            // Releases are queued with type 4, which none of the named message constants uses.
            activeWindow.messageQueue.addLast(new
               Message(4, keyCode, null));
            synchronized (activeWindow.runner) {
               activeWindow.runner.notify();
            }
         }
      }
   }

   protected final void keyRepeated(int keyCode) {
      keyCode = DeviceKeys.translateKey(keyCode);
      synchronized (activeWindow) {
         if (!activeWindow.destroyed) {
            activeWindow.messageQueue.addLast(new
               Message(Message.MSG_SYS_KEYREPEAED, keyCode, null));
            synchronized (activeWindow.runner) {
               activeWindow.runner.notify();
            }
         }
      }
   }

   protected final void keyPressed(int keyCode) {
      keyCode = DeviceKeys.translateKey(keyCode);
      synchronized (activeWindow) {
         if (!activeWindow.destroyed) {
            activeWindow.messageQueue.addLast(new
               Message(Message.MSG_SYS_KEYPRESSED, keyCode, null));
            synchronized (activeWindow.runner) {
               activeWindow.runner.notify();
            }
         }
      }
   }

   protected static final void notifyLoop() {
      synchronized (instance) {
         instance.notify();
      }
   }

   public final void run() {
      while (true) {
         repaint();
         synchronized (this) {
            try {
               // Each notifyLoop call wakes this loop for one more repaint; exceptions from wait
               // are ignored.
               wait();
            } catch (Exception e) { }
         }
      }
   }

   static final GameCanvas getCanvas() {
      return instance;
   }

   static Rect screenRect;
}
