/*
 * Shows a sequence of images in its own window, holding each for its delay in milliseconds on a
 * separate thread and popping the window after the last delay. A key value of 5 or 14 ends it
 * early when the current frame is marked skippable. The three arrays must be non-null and of equal
 * length, and an empty set fails when the first image is loaded.
 */
package app;

import jlyz.gameapi.basic.Point;
import jlyz.gameapi.basic.Rect;
import jlyz.gameapi.basic.Size;
import jlyz.gameapi.map.SpriteDrawer;
import jlyz.gameapi.util.ImageHolder;
import jlyz.gameapi.util.ImageLoader;

public final class Slideshow extends Window implements Runnable {
   private String[] frameImages;
   private int[] frameDelays;
   private boolean[] skippable;
   private int frameCount;
   private int currentFrame;
   private SpriteDrawer frameView;
   private ImageHolder frameImage;

////////////////////////////////////////////////////////////////////////////////

   public Slideshow(String[] frames, int[] delays, boolean[] canSkip,
                    Rect bounds) {
      super(bounds);
      if (frames == null || delays == null || canSkip == null) {
         throw new IllegalArgumentException();
      } else if (frames.length != delays.length ||
                 frames.length != canSkip.length ||
                 delays.length != canSkip.length) {
         throw new IllegalArgumentException();
      }
      frameImages = frames;
      frameDelays = delays;
      skippable = canSkip;
      frameCount = frames.length;
      currentFrame = 0;
      frameImage = new ImageHolder(ImageLoader.load(
         frameImages[currentFrame]));
      // The drawer keeps the first image's width and height, so later frames show only that much
      // of their image.
      frameView = new SpriteDrawer(frameImage, new Point(0, 0), new Size(
         frameImage.getImage().getWidth(),
         frameImage.getImage().getHeight()));
      new Thread(this).start();
   }

////////////////////////////////////////////////////////////////////////////////

   public final void run() {
      // Delays of 1000, 2000 and 500 show frame 0 for 1 s, frame 1 for 2 s and frame 2 for 0.5 s
      // before the end. A skip does not stop this loop; only the final step checks isDestroyed.
      while (true) {
         try {
            Thread.sleep(frameDelays[currentFrame]);
         } catch (Exception e) {  }
         // After the last delay the loop ends on the last frame, so a key still finds its flag.
         if (currentFrame + 1 == frameCount) {
            break;
         }
         currentFrame++;
         frameImage.setImage(ImageLoader.load(
            frameImages[currentFrame]));
         invalidate();
      }
      if (!isDestroyed()) {
         frameImage.setImage(null);
         wakeUp();
      }
   }

   protected final void buildScreen() {
      frameView.draw(graphics, new Point(0, 0));
   }

   protected final boolean handleMessage(Message msg) {
      if (msg.type == Message.MSG_SYS_KEYPRESSED) {
         if (skippable[currentFrame] &&
            (msg.value == 14 ||
            msg.value == 5)) {
            wakeUp();
            msg.markHandled();
            return true;
         }
      }
      return false;
   }
}
