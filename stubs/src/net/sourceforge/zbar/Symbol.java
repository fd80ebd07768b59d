/*
 * Stand-in for the net.sourceforge.zbar barcode library (not served): a small working replacement
 * written from the app's callers (frg_barcode_scanner). The decoding is done by zxing core
 * (com.google.zxing, served).
 * This class: one decoded symbol and its text.
 */
package net.sourceforge.zbar;

public class Symbol
{
	private final String szData;

	Symbol(String data)
	{
		szData = data;
	}

	public String getData()
	{
		return szData;
	}
}
