/*
 * Stand-in for the net.sourceforge.zbar barcode library (not served): a small working replacement
 * written from the app's callers (frg_barcode_scanner). The decoding is done by zxing core
 * (com.google.zxing, served).
 * This class: scans an Image for barcodes and QR codes. Config 256 (X density) and 257 (Y
 * density) say whether rows (x) and columns (y) are scanned: 0 turns a direction off, any other
 * value on. Rows are read as the frame lies; columns by reading the frame turned a quarter, which
 * finds 1D barcodes standing upright (2D codes are found either way).
 */
package net.sourceforge.zbar;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

public class ImageScanner
{
	private static final int CFG_X_DENSITY = 256;
	private static final int CFG_Y_DENSITY = 257;

	private int iXDensity = 1, iYDensity = 1;
	private final MultiFormatReader reader = new MultiFormatReader();
	private List<Symbol> listResult = new ArrayList<Symbol>();

	public ImageScanner()
	{
		Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
		hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
		reader.setHints(hints);
	}

	/**
	 * symbology 0 means every symbology; the densities are the configs this scanner keeps.
	 */
	public void setConfig(int symbology, int config, int value)
	{
		if (symbology != 0)
			return;
		switch (config)
		{
		case CFG_X_DENSITY:
			iXDensity = value;
			break;
		case CFG_Y_DENSITY:
			iYDensity = value;
			break;
		}
	}

	/** Scans image; returns how many symbols were found (0 when none). */
	public int scanImage(Image image)
	{
		listResult = new ArrayList<Symbol>();
		if (image.data == null || image.iWidth <= 0 || image.iHeight <= 0 || image.data.length < image.iWidth * image.iHeight)
			return 0;
		String szText = null;
		if (iXDensity != 0)
			szText = decode(image.data, image.iWidth, image.iHeight);
		if (szText == null && iYDensity != 0)
			szText = decode(rotate(image.data, image.iWidth, image.iHeight), image.iHeight, image.iWidth);
		if (szText != null)
			listResult.add(new Symbol(szText));
		return listResult.size();
	}

	public SymbolSet getResults()
	{
		return new SymbolSet(listResult);
	}

	private String decode(byte[] grey, int w, int h)
	{
		try
		{
			PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(grey, w, h, 0, 0, w, h, false);
			Result result = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
			return result.getText();
		}
		catch (ReaderException e)
		{
			return null;
		}
		finally
		{
			reader.reset();
		}
	}

	/** The w x h grey frame turned a quarter clockwise (h x w). */
	private static byte[] rotate(byte[] grey, int w, int h)
	{
		byte[] out = new byte[w * h];
		for (int y = 0; y < h; y++)
			for (int x = 0; x < w; x++)
				out[x * h + (h - 1 - y)] = grey[y * w + x];
		return out;
	}
}
