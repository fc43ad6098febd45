/*
 * Inherits everything from PoolRegular8Ball and only overrides the server board type through
 * GetGameSvrBoardType(String).
 */
package com.norvero.Carrom3DFull;

/**
 * The second solo practice on the 8-ball table. The code gives it no rules of its own; its name
 * on the game server is its own.
 */
public class PoolDrill2 extends PoolRegular8Ball
{
	PoolDrill2()
	{
		super();
	}
	
	@Override
	String GetGameSvrBoardType()
	{
		return GetGameSvrBoardType("PoolDrill2V9");
	}
}
