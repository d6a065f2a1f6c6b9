/*
 * Draws one window of an image. The clip is set to a viewSize rectangle at the given position, and
 * the image is shifted left and up by the reference point so that the part starting there shows
 * through.
 */
package jlyz.gameapi.map;

import javax.microedition.lcdui.Graphics;

import jlyz.gameapi.basic.Point;
import jlyz.gameapi.basic.Size;
import jlyz.gameapi.util.ImageHolder;

/************************************************************************************************
 * Class   : SpriteDrawer
 *
 *
 ************************************************************************************************/


public final class SpriteDrawer {
	ImageHolder image;		//image
	Point offset;
	Size viewSize;


	public SpriteDrawer(ImageHolder image, Point reference, Size viewSize) {
		this.image = image;
		this.offset = new Point(reference);
		this.viewSize = new Size(viewSize);
	}

	public final void draw(Graphics g, Point position){
		// The holder is read on each draw, so its image can be set later, and until then nothing
		// is drawn.
		if (image.getImage() == null) {
			System.out.println("Image is null. -- ImageDes.drawImage");
			return;
		}
		g.setClip(position.getX(), position.getY(), viewSize.getWidth(), viewSize.getHeight());
		// Example: reference (32, 0) and position (10, 20) draw the image at (-22, 20), so image
		// column 32 lands at screen x 10.
		g.drawImage(image.getImage(), position.getX() - offset.getX(), position.getY() - offset.getY(), Graphics.TOP|Graphics.LEFT);
	}
	
}
