/*
 * Holds one bitmap with its pixel size and a zoom factor that starts at 1.
 */
package com.landerex;

import android.graphics.Bitmap;

//放大查看时的图片及缩放比例
public class imageobj {
	public float scale = 1;
	public Bitmap BitmapSave = null;
	public int bmpWidth = 0;
	public int bmpHeight = 0;

}
