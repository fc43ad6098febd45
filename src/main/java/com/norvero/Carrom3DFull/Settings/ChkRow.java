/*
 * Checkbox row model holding the checked state, a label resource id and an optional second id,
 * which stays -1 when the two-argument constructor is used.
 */
package com.norvero.Carrom3DFull.Settings;

public class ChkRow extends GenericRow
{
	public boolean checked;
	public int textID;
	public int textID02 = -1;

	public ChkRow(boolean chk, int t)
	{
		checked = chk;
		textID = t;
	}

	public ChkRow(boolean chk, int t, int t2)
	{
		checked = chk;
		textID = t;
		textID02 = t2;
	}
}
