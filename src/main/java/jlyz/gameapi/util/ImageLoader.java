/*
 * Loads a resource image by path with Image.createImage. On any exception it prints a message and
 * returns null instead of throwing.
 */
package jlyz.gameapi.util;

import javax.microedition.lcdui.Image;

/**
 * 图片读取器。作用是将资源转成图片。
 *
 *
 */
public final class ImageLoader {



	/**
	 * 读取资源文件为图片。读取失败,返回null。
	 * @param path 指定资源文件路径。
	 * @return Image.
	 */
	public final static Image load(String path) {
		Image result = null;

		try {
			result = Image.createImage(path);
		} catch (Exception e) {
			System.out.println("Image load error");
		}

		return result;
	}

}
