/*
 * Runs one window's message loop on its own thread: it sleeps while the queue is empty, takes the
 * oldest message, lets the window handle it and falls back to the system handler. The loop ends
 * once the window is destroyed, and any exception ends the thread quietly.
 */
package app;

final class WindowRunner implements Runnable {
   Window window;

////////////////////////////////////////////////////////////////////////////////

   WindowRunner(Window win) {
      window = win;
   }

////////////////////////////////////////////////////////////////////////////////

   public final void run() {
      try {
         while (!window.destroyed) {
            // Checked while holding the lock that posters notify under, so no notify is lost.
            synchronized (this) {
               if (window.messageQueue.isEmpty()) {
                  wait();
               }
            }

            Message msg;
            synchronized (window) {
               msg = (Message) window.messageQueue.first();
            }

            if (!window.handleMessage(msg)) {
               window.handleSystemMessage(msg);
            }

            if (msg.handled && window.messageQueue != null) {
               synchronized (window) {
                  window.messageQueue.remove(msg);
               }
            }
         }
      } catch (Exception e) { }
   }
}
