// Stand-in for the maker's ad library (com.norvero.common.AdGuoHe), which is in no public
// registry. It shows nothing: add(Activity) only records the activity it is given.
package com.norvero.common;

import android.app.Activity;

public class AdGuoHe
{
	/**
	 * The activity last passed to add, or null.
	 */
	public static Activity activity = null;

	public static void add(Activity a)
	{
		activity = a;
	}
}
