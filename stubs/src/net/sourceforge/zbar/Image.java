/*
 * Stand-in for the net.sourceforge.zbar barcode library (not served): a small working replacement
 * written from the app's callers (frg_barcode_scanner). The decoding is done by zxing core
 * (com.google.zxing, served).
 * This class: a frame to scan: its size, its format (only "Y800"/"GREY", one byte of luminance
 * a pixel, row after row; a longer buffer such as a camera's NV21 frame is read for its first
 * width x height bytes) and its bytes. A frame shorter than that scans as holding nothing.
 */
package net.sourceforge.zbar;

public class Image
{
	final int iWidth, iHeight;
	final String szFormat;
	byte[] data;

	public Image(int width, int height, String format)
	{
		if (!"Y800".equals(format) && !"GREY".equals(format))
			throw new IllegalArgumentException("unsupported image format: " + format);
		iWidth = width;
		iHeight = height;
		szFormat = format;
	}

	public void setData(byte[] data)
	{
		this.data = data;
	}
}
