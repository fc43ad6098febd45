/*
 * Snooker with ten reds: the ball counts change after the base constructor, and the server board
 * type names this variant.
 */
package com.norvero.Carrom3DFull;

//----------------------------------------------------------------------------------
// Snooker10: snooker with 10 reds
//----------------------------------------------------------------------------------
public class Snooker10 extends Snooker {
	
	Snooker10() {
		super();
		// The coins are created later, in Initialize, so they follow these counts.
		REDBALLS = 10;
		// 10 reds give MAXCOINS 17.
		MAXCOINS = REDBALLS + 7;
	}
	
	@Override
	String GetGameSvrBoardType() {
		return GetGameSvrBoardType("Snooker10V9");
	}
}
