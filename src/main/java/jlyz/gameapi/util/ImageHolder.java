/*
 * Wraps one Image that can be swapped or left null. SpriteDrawer reads it through getImage on
 * every draw and skips drawing while it is null.
 */
package jlyz.gameapi.util;

import javax.microedition.lcdui.Image;

/************************************************************************************************
 * Class   : ImageHolder
 *
 * Purpose : wrap an image.
 *
 ************************************************************************************************/


public final class ImageHolder {

	private Image image;


	public ImageHolder() {
		image = null;
	}
	
	public ImageHolder(Image image) {
		setImage(image);
	}

	
	public final Image getImage() {
		return image;
	}
	
	public final void setImage(Image image) {
		this.image = image;
	}
	
}
