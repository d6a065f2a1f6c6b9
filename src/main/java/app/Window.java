/*
 * Base of every screen: a window owns an off-screen image the size of its bounds, a message queue
 * and a runner thread that feeds the queue to handleMessage. Building one pushes it on the canvas
 * stack as the active window, still hidden; close shows it and builds its image, and wakeUp pops
 * and destroys it and releases any thread in closeAndWait. GameCanvas.init must have run first.
 */
package app;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import jlyz.gameapi.basic.Rect;
import jlyz.gameapi.util.CursorList;

public abstract class Window {
   Rect bounds;
   Rect viewport;
   Image buffer;
   protected Graphics graphics;

   CursorList messageQueue;
   boolean visible;
   boolean needsRedraw;
   boolean destroyed;

   WindowRunner runner;

////////////////////////////////////////////////////////////////////////////////

   public Window(Rect rect) {
      if (rect == null) {
         bounds = new Rect(GameCanvas.screenRect);
      } else {
         bounds = new Rect(rect);
      }
      messageQueue = new CursorList();
      buffer = Image.createImage(bounds.getSize().getWidth(),
         bounds.getSize().getHeight());
      graphics = buffer.getGraphics();
      destroyed = false;
      visible = false;
      GameCanvas.pushWindow(this);
      runner = new WindowRunner(this);
      (new Thread(runner)).start();
   }

   public Window() {
      this(GameCanvas.screenRect);
   }

////////////////////////////////////////////////////////////////////////////////

   public final synchronized void close() {
      if (destroyed) {
         System.out.println(">>>>>Window is already destroyed.");
      } else {
         visible = true;
         invalidate();
      }
   }

   public final synchronized int closeAndWait() {
      if (destroyed) {
         System.out.println(">>>>>Window is already destroyed.");
         return 0;
      }
      close();
      synchronized (this) {
         // wait releases this window's lock, so wakeUp can enter and notify; the result is 0 in
         // every case.
         try { wait(); } catch (Exception e) { }
      }
      return 0;
   }

   public final boolean isDestroyed() {
      return destroyed;
   }

   protected final void invalidate() {
      updateViewport(new Rect(0, 0, bounds.getSize().getWidth(),
         bounds.getSize().getHeight()));
   }

   protected final void updateViewport(Rect region) {
      // The image is rebuilt before the region is set and the canvas is told, so the repaint
      // copies the new content.
      buildScreen();
      viewport = new Rect(region);
      needsRedraw = true;
      GameCanvas.refreshWindows(this);
   }

   final void handleSystemMessage(Message msg) {
      switch (msg.type) {
         case Message.MSG_SYS_WND_DESTROY:
            GameCanvas.popWindow(this);
            break;
      }
      // Every message reaching this handler is marked handled so the runner removes it.
      msg.handled = true;
   }

   protected final void wakeUp() {
      GameCanvas.popWindow(this);
      synchronized (this) {
         notify();
      }
   }

////////////////////////////////////////////////////////////////////////////////

   protected abstract void buildScreen();

   protected abstract boolean handleMessage(Message msg);
}
