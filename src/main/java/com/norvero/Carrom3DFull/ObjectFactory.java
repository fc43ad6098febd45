/*
 * Holds a counter idx for subclasses to advance; Release steps it back by num, clamping at zero,
 * and getIdx returns it.
 */
package com.norvero.Carrom3DFull;

//-----------------------------------------------------------------------------------------

public class ObjectFactory
{
    protected int idx=0;
    protected int cnt=0;
    protected int incr = 5;

    //---------------------------------------------------------------------------------------------
    
    public void Release(int num)
    {
        // A num larger than idx clamps it at zero: idx 3 released by 5 gives 0.
        idx -= num;
        if(idx < 0)
            idx = 0;
    }
    
    //---------------------------------------------------------------------------------------------

    public int getIdx() 
    {
        return idx; 
    }

}
