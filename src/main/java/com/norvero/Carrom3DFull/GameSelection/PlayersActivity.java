/*
 * Declares an Activity subclass with no members, adding no behaviour of its own.
 */
package com.norvero.Carrom3DFull.GameSelection;

import android.app.Activity;

public class PlayersActivity extends Activity
{
}
