/*
 * Draws one rectangular part of a shared image: offset is where the part starts inside the image,
 * size is its extent, and anchor is the default point where it lands. The image is drawn shifted
 * back by the offset and clipped to the size, so only that part shows, and the clip is also cut
 * down to the active window's bounds and to an optional region.
 */
package app;

import javax.microedition.lcdui.Graphics;

import jlyz.gameapi.basic.Point;
import jlyz.gameapi.basic.Rect;
import jlyz.gameapi.basic.Size;
import jlyz.gameapi.util.ImageHolder;

public final class SpriteView {
   private ImageHolder sprite;
   private Point offset;
   private Size size;
   private Point anchor;
   private Point drawOrigin;

////////////////////////////////////////////////////////////////////////////////

   public SpriteView(ImageHolder sprite, Point offset, Size size) {
      setup(sprite, offset, size, null);
   }

   public SpriteView(ImageHolder sprite, Point offset, Size size,
                     Point anchor) {
      setup(sprite, offset, size, anchor);
   }

   private void setup(ImageHolder sprite, Point offset, Size size,
                      Point anchor) {
      this.sprite = sprite;
      this.offset = offset;
      this.size = size;
      this.anchor = anchor;
      // The draw point for the stored anchor is worked out once here; drawAt computes it again for
      // each origin it is given.
      this.drawOrigin = computeOrigin(anchor);
   }

////////////////////////////////////////////////////////////////////////////////

   private Point computeOrigin(Point base) {
      // With offset (16, 0) and base (40, 50) the image goes to (24, 50), so image column 16 lands
      // on x = 40; a null base counts as (0, 0).
      int x, y;
      if (offset == null) {
         x = 0;
         y = 0;
      } else {
         x = -offset.getX();
         y = -offset.getY();
      }
      if (base != null) {
         x += base.getX();
         y += base.getY();
      }
      return new Point(x, y);
   }

////////////////////////////////////////////////////////////////////////////////

   public final void draw(Graphics g) {
      drawInRegion(g, null, null);
   }

   public final void drawClipped(Graphics g, Rect region) {
      drawInRegion(g, null, region);
   }

   public final void drawAt(Graphics g, Point origin) {
      drawInRegion(g, origin, null);
   }

   public final void drawInRegion(Graphics g, Point origin, Rect region) {
      if (sprite == null || sprite.getImage() == null) {
         return;
      }
      Point position = null;
      if (origin != null) {
         position = computeOrigin(origin);
      } else {
         origin = anchor;
         position = drawOrigin;
      }
      // With no region the clip starts as the active window's bounds; the size then trims it to
      // the part at the anchor, for example (40, 50, 16, 16).
      Rect clip = intersectRects(region, GameCanvas.getActiveBounds());
      if (size != null) {
         int ox = 0, oy = 0;
         if (origin != null) {
            ox = origin.getX();
            oy = origin.getY();
         }
         clip = clipToRect(clip, ox, oy, size.getWidth(), size.getHeight());
      }
      g.setClip(clip.getTopLeft().getX(), clip.getTopLeft().getY(),
                clip.getSize().getWidth(), clip.getSize().getHeight());
      g.drawImage(sprite.getImage(), position.getX(), position.getY(),
                  Graphics.LEFT | Graphics.TOP);
   }

////////////////////////////////////////////////////////////////////////////////

   static final Rect intersectRects(Rect a, Rect b) {
      if (a == null) {
         return b;
      }
      if (b == null) {
         return a;
      }
      return intersectBounds(a.getTopLeft().getX(), a.getTopLeft().getY(),
         a.getSize().getWidth(), a.getSize().getHeight(), b.getTopLeft().getX(),
         b.getTopLeft().getY(), b.getSize().getWidth(),
         b.getSize().getHeight());
   }

   static final Rect clipToRect(Rect clip, int x, int y, int w, int h) {
      if (clip == null) {
         return new Rect(x, y, w, h);
      }
      return intersectBounds(x, y, w, h, clip.getTopLeft().getX(),
         clip.getTopLeft().getY(), clip.getSize().getWidth(),
         clip.getSize().getHeight());
   }

   /**
    * Returns the overlap of two rectangles; when they don't overlap, the width or height is 0
    * rather than negative. For (0, 0, 10, 10) and (20, 5, 10, 10) it gives (20, 5, 0, 5).
    */
   static final Rect intersectBounds(int ax, int ay, int aw, int ah,
                                     int bx, int by, int bw, int bh) {
      int left   = (ax > bx)      ? ax      : bx;
      int right  = (ax + aw < bx + bw) ? ax + aw : bx + bw;
      int top    = (ay > by)      ? ay      : by;
      int bottom = (ay + ah < by + bh) ? ay + ah : by + bh;
      if (left > right) {
         right = left;
      }
      if (top > bottom) {
         bottom = top;
      }
      return new Rect(left, top, right - left, bottom - top);
   }
}
