/*
 * Snooker with six reds: the ball counts change after the base constructor, and the server board
 * type names this variant.
 */
package com.norvero.Carrom3DFull;

//----------------------------------------------------------------------------------
// Snooker6: snooker with 6 reds
//----------------------------------------------------------------------------------
public class Snooker6 extends Snooker {
	
	Snooker6() {
		super();
		// The coins are created later, in Initialize, so they follow these counts.
		REDBALLS = 6;
		// 6 reds give MAXCOINS 13.
		MAXCOINS = REDBALLS + 7;
	}
	
	@Override
	String GetGameSvrBoardType() {
		return GetGameSvrBoardType("Snooker6V9");
	}
}
