/*
 * A PoolRegular8Ball that differs only in GetGameSvrBoardType, which reports "OnePocketV9".
 */
package com.norvero.Carrom3DFull;

//------------------------------------------------------------------------------------------------

public class OnePocketPool extends PoolRegular8Ball
{
    public OnePocketPool() {}
    
    // methods
    //----------------------------------------------------------------------------------------------

    String GetGameSvrBoardType() { return "OnePocketV9"; }
    
}
