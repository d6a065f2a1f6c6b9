/*
 * Holds the screen size as a shared constant.
 */
package jlyz.gameapi.device;

import jlyz.gameapi.basic.Point;
import jlyz.gameapi.basic.Size;

/************************************************************************************************
 * Class   : ScreenSizes
 *
 *
 ************************************************************************************************/


public final class ScreenSizes {
	

	/**
	 * Width 176 by height 208, held in one static Size object that every user of this field
	 * shares.
	 */
	public final static Size screenSize = new Size(176, 208);

	static {
		new Size(176, 144);
		new Size(128, 128);
		new Size(16,  16);
		new Point(80, 96);
		new Point(80, 64);
		new Point(64, 64);
	}
}
