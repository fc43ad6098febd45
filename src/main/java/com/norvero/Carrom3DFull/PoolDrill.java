/*
 * Inherits everything from PoolRegular8Ball and only overrides the server board type, passing its
 * name to the inherited GetGameSvrBoardType(String).
 */
package com.norvero.Carrom3DFull;

/**
 * Solo practice on the 8-ball table, also the board for OnePocket and CaromBilliards. The code
 * gives it no rules of its own; its name on the game server is its own.
 */
public class PoolDrill extends PoolRegular8Ball
{
	PoolDrill()
	{
		super();
	}
	
	@Override
	String GetGameSvrBoardType()
	{
		return GetGameSvrBoardType("PoolDrillV9");
	}
}
