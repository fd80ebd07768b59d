/*
 * Stand-in for the net.sourceforge.zbar barcode library (not served): a small working replacement
 * written from the app's callers (frg_barcode_scanner). The decoding is done by zxing core
 * (com.google.zxing, served).
 * This class: the symbols found by the last scan.
 */
package net.sourceforge.zbar;

import java.util.AbstractCollection;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class SymbolSet extends AbstractCollection<Symbol>
{
	private final List<Symbol> listSymbol;

	SymbolSet(List<Symbol> symbols)
	{
		listSymbol = new ArrayList<Symbol>(symbols);
	}

	@Override
	public Iterator<Symbol> iterator()
	{
		return java.util.Collections.unmodifiableList(listSymbol).iterator();
	}

	@Override
	public int size()
	{
		return listSymbol.size();
	}
}
