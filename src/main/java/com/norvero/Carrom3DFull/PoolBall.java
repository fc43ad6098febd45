/*
 * A Coin subtype for pool balls whose size, friction and mass are class-wide statics rather than
 * per-ball fields. InitStatics picks the shared sphere mesh from Settings.eMeshComplexity and
 * resets radius, friction and derived values from defaults or Settings. InitVBOs then builds one
 * VBOInfo for that mesh, so it must run after InitStatics; UninitVBOs releases it. The constructor
 * and getters read these shared values.
 */
package com.norvero.Carrom3DFull;

import com.norvero.Carrom3DFull.Settings.Settings;

import javax.microedition.khronos.opengles.GL11;

//-------------------------------------------------------------------------------------------------

public class PoolBall extends Coin
{
    public static Mesh mesh;
    
    public static VBOInfo vboInfo = null;
        
    // constructor
    //---------------------------------------------------------------------------------------------

    public PoolBall(Coin.Type _type)
    {
        super();
        type = _type;
        // shadowOffset and centerOffset copy the static radius at construction, so later changes
        // to radius do not reach balls that already exist.
        verticalOffset = 5.0f;
        shadowOffset = radius;
        centerOffset = radius;
        pMatProp = sphericalCoin;
        meshColor = new float[]{1,1,1,1};
        textureIdx = 0;
    }

    // methods
    //---------------------------------------------------------------------------------------------

    public float GetRadius()
    {
        return radius;
    }

    //---------------------------------------------------------------------------------------------

    public float GetDee2()
    {
        return dee2;
    }

    //---------------------------------------------------------------------------------------------

    public float GetFriction()
    {
        return friction;
    }

    //---------------------------------------------------------------------------------------------
    
    public Mesh getMesh()
    {
        return mesh;
    }
    
    //---------------------------------------------------------------------------------------------
    
    public VBOInfo getVBOInfo()
    {
        return vboInfo;
    }
    
    //---------------------------------------------------------------------------------------------

    static void InitStatics(boolean restoreDefaults)
    {
        // The default branch covers the medium setting and any other value.
        switch(Settings.eMeshComplexity)
        {
        case Low:
            mesh = sphereMeshLow;
            break;
        case High:
            mesh = sphereMeshHigh;
            break;
        case VeryHigh:
            mesh = sphereMeshVeryHigh;
            break;
        default:
            mesh = sphereMeshMed;
            break;
        }
        
        // Radius is reset to 5 whether or not restoreDefaults is set; only the friction and mass
        // values depend on it.
        radius = 5.0f;
        friction = restoreDefaults ? 0.015f : Settings.rollingFric;
        slipFric = spinFric = restoreDefaults ? 0.2f : Settings.poolSlidingFric;
        // Square of the diameter: 5*5*4 = 100, so it can be compared with a squared centre
        // distance without taking a root.
        dee2 = radius*radius*4.0f;
        cuemass = restoreDefaults ? 1f : Settings.poolCueMassRatio;
        // Recomputed because radius was just reset; with radius 5 it is 360 divided by
        // Utils.PI_2*5.
        _360byCir = 360.0f / (Utils.PI_2*radius);
    }
    
    //---------------------------------------------------------------------------------------------

    static void InitVBOs(GL11 gl11)
    {
        // Uses the mesh chosen by InitStatics, so calling this first would build from a null or
        // stale mesh.
        vboInfo = VBOInfo.CreateVBOInfo(gl11, mesh);
    }
    
    //---------------------------------------------------------------------------------------------
    
    static void UninitVBOs(GL11 gl11)
    {
        if(vboInfo != null)
            vboInfo.UninitVBOs(gl11);
        // Cleared in every case, so a second call does nothing.
        vboInfo = null;
    }

    // statics
    //---------------------------------------------------------------------------------------------

    public static float radius=5f;
    /**
     * These initializers run once at class load with radius 5; InitStatics overwrites the ones it
     * sets.
     */
    public static float _360byCir = 360/(Utils.PI_2*radius);
    public static float dee2 = radius*radius*4.0f;
    public static float mass = 1.0f;
    /**
     * The load-time value is 1.8, while InitStatics with restoreDefaults sets 1.
     */
    public static float cuemass = 1.8f;
    public static float friction=0.01f;
    public static float spinFric = 0.2f;
    public static float slipFric = 0.2f;

}
