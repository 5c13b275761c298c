package de.fenvaro.midp.lcdui;

import javax.microedition.lcdui.List;

/**
 * Helpful MIDP methods to work with List components
 */
public final class ListUtils
{
	private ListUtils ()
	{}

  /**
   * Returns the currently selected item of the given List,
   * or null if no valid item is selected.
   */
	public static final String getSelectedItem ( List list )
	{
		String returnValue = null;
		// getSelectedIndex returns -1 when nothing is selected, for example on an empty list. The
		// upper bound keeps getString within the list.
		if ( list.getSelectedIndex() != -1
			&& list.getSelectedIndex() < list.size() ) 
		{
			returnValue = list.getString( list.getSelectedIndex() );
		}
		return returnValue;
	}
}
