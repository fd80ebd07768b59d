/*
 * Stand-in for the com.felipecsl GIF library (not served): a small working replacement written from
 * the app's callers (frg_setting_add_device through GifDecoderView). Reads a GIF87a/GIF89a file:
 * its frames, colour tables, transparency, delays and disposal; decodes each frame's LZW data and
 * composes it onto the whole image.
 */
package com.felipecsl.widget;

import java.util.ArrayList;
import java.util.List;

class GifDecoder
{
	private static final int MAX_CODES = 4096;

	/** One image of the file, kept compressed until it is shown. */
	private static class Frame
	{
		int ix, iy, iw, ih;
		boolean isInterlaced;
		int[] colorTable;
		boolean isTransparent;
		int iTransIndex;
		int iDelay;
		int iDispose;
		byte[] data;
		int iLzwMinCodeSize;
	}

	private byte[] buf;
	private int iPos;
	int iWidth, iHeight;
	private int[] globalTable;
	private final List<Frame> listFrame = new ArrayList<Frame>();

	/** The whole image as it stands after the last frame drawn (ARGB). */
	private int[] canvas;
	/** The image before the last frame, for frames that restore it (disposal 3). */
	private int[] saved;
	private int iCurrent = -1;

	/** Reads the file; returns false when it is not a GIF or holds no frame. */
	boolean read(byte[] data)
	{
		listFrame.clear();
		iCurrent = -1;
		if (data == null || data.length < 13)
			return false;
		buf = data;
		iPos = 0;
		try
		{
			String szSig = new String(buf, 0, 6, "US-ASCII");
			if (!szSig.startsWith("GIF"))
				return false;
			iPos = 6;
			iWidth = readShort();
			iHeight = readShort();
			int iPacked = readByte();
			readByte();
			readByte();
			if ((iPacked & 0x80) != 0)
				globalTable = readColorTable(2 << (iPacked & 7));
			Frame gce = new Frame();
			boolean isDone = false;
			while (!isDone && iPos < buf.length)
			{
				int iCode = readByte();
				switch (iCode)
				{
				case 0x2C:
					listFrame.add(readImage(gce));
					gce = new Frame();
					break;
				case 0x21:
					if (readByte() == 0xF9)
					{
						readByte();
						int iGcePacked = readByte();
						gce.iDispose = (iGcePacked >> 2) & 7;
						gce.isTransparent = (iGcePacked & 1) != 0;
						gce.iDelay = readShort() * 10;
						gce.iTransIndex = readByte();
						readByte();
					}
					else
						skipBlocks();
					break;
				case 0x3B:
				default:
					isDone = true;
					break;
				}
			}
		}
		catch (IndexOutOfBoundsException e)
		{
			// A cut file keeps the frames read whole.
		}
		catch (java.io.UnsupportedEncodingException e)
		{
			return false;
		}
		if (iWidth <= 0 || iHeight <= 0 || listFrame.isEmpty())
			return false;
		canvas = new int[iWidth * iHeight];
		saved = new int[iWidth * iHeight];
		return true;
	}

	int getFrameCount()
	{
		return listFrame.size();
	}

	/** How long the frame last drawn stays, in milliseconds (0 when the file gives none). */
	int getDelay()
	{
		return iCurrent < 0 ? 0 : listFrame.get(iCurrent).iDelay;
	}

	/**
	 * Draws the next frame (the first after the last) and returns the whole image, width by height
	 * ARGB pixels.
	 */
	int[] nextFrame()
	{
		int iNext = (iCurrent + 1) % listFrame.size();
		if (iNext == 0)
		{
			java.util.Arrays.fill(canvas, 0);
		}
		else
		{
			Frame prev = listFrame.get(iCurrent);
			if (prev.iDispose == 2)
			{
				for (int y = Math.max(0, prev.iy); y < Math.min(iHeight, prev.iy + prev.ih); y++)
					for (int x = Math.max(0, prev.ix); x < Math.min(iWidth, prev.ix + prev.iw); x++)
						canvas[y * iWidth + x] = 0;
			}
			else if (prev.iDispose == 3)
				System.arraycopy(saved, 0, canvas, 0, canvas.length);
		}
		Frame f = listFrame.get(iNext);
		if (f.iDispose == 3)
			System.arraycopy(canvas, 0, saved, 0, canvas.length);
		draw(f);
		iCurrent = iNext;
		return canvas;
	}

	private void draw(Frame f)
	{
		int[] table = f.colorTable != null ? f.colorTable : globalTable;
		if (table == null)
			return;
		byte[] pixels = decodeLzw(f);
		int iPass = 1, iInc = 8, iLine = 0;
		for (int i = 0; i < f.ih; i++)
		{
			int iRow = i;
			if (f.isInterlaced)
			{
				if (iLine >= f.ih)
				{
					iPass++;
					switch (iPass)
					{
					case 2:
						iLine = 4;
						break;
					case 3:
						iLine = 2;
						iInc = 4;
						break;
					case 4:
						iLine = 1;
						iInc = 2;
						break;
					}
				}
				iRow = iLine;
				iLine += iInc;
			}
			int y = f.iy + iRow;
			if (y < 0 || y >= iHeight)
				continue;
			for (int j = 0; j < f.iw; j++)
			{
				int x = f.ix + j;
				if (x < 0 || x >= iWidth)
					continue;
				int iIndex = pixels[i * f.iw + j] & 0xFF;
				if (f.isTransparent && iIndex == f.iTransIndex)
					continue;
				if (iIndex < table.length)
					canvas[y * iWidth + x] = table[iIndex];
			}
		}
	}

	/** The frame's colour indexes, row after row in the file's order. */
	private static byte[] decodeLzw(Frame f)
	{
		int iPixels = f.iw * f.ih;
		byte[] pixels = new byte[iPixels];
		short[] prefix = new short[MAX_CODES];
		byte[] suffix = new byte[MAX_CODES];
		byte[] stack = new byte[MAX_CODES + 1];
		int iDataSize = f.iLzwMinCodeSize;
		if (iDataSize < 1 || iDataSize > 11)
			return pixels;
		int iClear = 1 << iDataSize;
		int iEnd = iClear + 1;
		int iAvail = iClear + 2;
		int iOld = -1;
		int iCodeSize = iDataSize + 1;
		int iMask = (1 << iCodeSize) - 1;
		for (int c = 0; c < iClear; c++)
			suffix[c] = (byte) c;
		int iDatum = 0, iBits = 0, iFirst = 0, iTop = 0, pi = 0, bi = 0;
		byte[] data = f.data;
		while (pi < iPixels)
		{
			if (iTop == 0)
			{
				if (iBits < iCodeSize)
				{
					if (bi >= data.length)
						break;
					iDatum |= (data[bi++] & 0xFF) << iBits;
					iBits += 8;
					continue;
				}
				int iCode = iDatum & iMask;
				iDatum >>= iCodeSize;
				iBits -= iCodeSize;
				if (iCode == iClear)
				{
					iCodeSize = iDataSize + 1;
					iMask = (1 << iCodeSize) - 1;
					iAvail = iClear + 2;
					iOld = -1;
					continue;
				}
				if (iCode == iEnd || iCode > iAvail)
					break;
				if (iOld == -1)
				{
					stack[iTop++] = suffix[iCode];
					iOld = iCode;
					iFirst = iCode;
					continue;
				}
				int iIn = iCode;
				if (iCode == iAvail)
				{
					stack[iTop++] = (byte) iFirst;
					iCode = iOld;
				}
				while (iCode > iClear)
				{
					stack[iTop++] = suffix[iCode];
					iCode = prefix[iCode];
				}
				iFirst = suffix[iCode] & 0xFF;
				stack[iTop++] = (byte) iFirst;
				if (iAvail < MAX_CODES)
				{
					prefix[iAvail] = (short) iOld;
					suffix[iAvail] = (byte) iFirst;
					iAvail++;
					if ((iAvail & iMask) == 0 && iAvail < MAX_CODES)
					{
						iCodeSize++;
						iMask += iAvail;
					}
				}
				iOld = iIn;
			}
			iTop--;
			pixels[pi++] = stack[iTop];
		}
		return pixels;
	}

	private Frame readImage(Frame gce)
	{
		Frame f = gce;
		f.ix = readShort();
		f.iy = readShort();
		f.iw = readShort();
		f.ih = readShort();
		int iPacked = readByte();
		f.isInterlaced = (iPacked & 0x40) != 0;
		if ((iPacked & 0x80) != 0)
			f.colorTable = readColorTable(2 << (iPacked & 7));
		f.iLzwMinCodeSize = readByte();
		java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
		int iLen;
		while ((iLen = readByte()) > 0)
		{
			out.write(buf, iPos, Math.max(0, Math.min(iLen, buf.length - iPos)));
			iPos += iLen;
		}
		f.data = out.toByteArray();
		return f;
	}

	private int[] readColorTable(int iCount)
	{
		int[] table = new int[iCount];
		for (int i = 0; i < iCount; i++)
		{
			int r = readByte(), g = readByte(), b = readByte();
			table[i] = 0xFF000000 | (r << 16) | (g << 8) | b;
		}
		return table;
	}

	private void skipBlocks()
	{
		int iLen;
		while ((iLen = readByte()) > 0)
			iPos += iLen;
	}

	private int readByte()
	{
		return buf[iPos++] & 0xFF;
	}

	private int readShort()
	{
		int lo = readByte();
		return lo | (readByte() << 8);
	}
}
