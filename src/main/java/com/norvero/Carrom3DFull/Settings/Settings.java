/*
 * Holds the program's settings as mutable static fields, plus small enums that map each choice to
 * a stored integer code and back. Each enum's from-method searches values() for a matching code
 * and returns a fixed default when none matches, so an unknown or stale stored number still gives
 * a valid choice. Several enums can also step to their next value, wrapping to the first. Physics
 * fields start from the DEF_ constants, and the ambient light level is an index into a packed
 * table that SetAmbLight expands into float and fixed-point arrays; the static initializer sets it
 * once at class load.
 */
package com.norvero.Carrom3DFull.Settings;

import com.norvero.Carrom3DFull.FixedPointUtils;

public class Settings {


	/**
	 * Integer codes 0 to 3 are the stored form; getVec and fromVec convert between them and the
	 * constants.
	 */
	public static enum CollisionVector
	{
		None(0),		
		CueOnly(1),
		Short(2),
		Long(3);
		
		private final int vec;  
		  
	    // Constructor   
		CollisionVector(int vec) {  
				this.vec = vec;          
		    }
	    public int getVec() 
	    { 
	    	return vec;
	    }	    
	    public static CollisionVector fromVec(int vec)
	    {	    	
	    	for (CollisionVector v : CollisionVector.values()) 
	    	{
	    		if (v.vec == vec)
	    		{
	    			return v;
	    		}
	    	}
	    	// Any code outside 0 to 3, such as 7 or -1, falls back to Long, which is also the
	    	// default of eCollisionVector.
	    	return Long;
	    }
    }

	public static enum LightSource
	{
		None(0),		
		Directional(1),
		Point(2);
		
		private final int src;  
		  
	    // Constructor   
		LightSource(int src) {  
				this.src = src;          
		    }
	    public int getSource() 
	    { 
	    	return src;
	    }	    
	    public static LightSource fromSource(int src)
	    {	    	
	    	for (LightSource v : LightSource.values()) 
	    	{
	    		if (v.src == src)
	    		{
	    			return v;
	    		}
	    	}
	    	// An unmatched code gives None, not the field default Directional.
	    	return None;
	    }
    }
	
	public static enum TextureResolution
	{
		Auto(0),		
		Low(1),
		High(2);
		
		private final int res;  
		  
	    // Constructor   
		TextureResolution(int res) {  
				this.res = res;          
		    }
	    public int getResolution() 
	    { 
	    	return res;
	    }	    
	    public static TextureResolution fromResolution(int res)
	    {	    	
	    	for (TextureResolution r : TextureResolution.values()) 
	    	{
	    		if (r.res == res)
	    		{
	    			return r;
	    		}
	    	}
	    	// Unmatched codes give Auto, matching the default of eTexResolution.
	    	return Auto;
	    }
    }

	public static enum MeshComplexity
	{
		Low(0),
		Medium(1),
		High(2),
		VeryHigh(3);
		
		private final int mc;  
		  
	    // Constructor   
		MeshComplexity(int mc) {  
				this.mc = mc;          
		    }
	    public int getMeshComplexity() 
	    { 
	    	return mc;
	    }
	    
	    /**
	     * Walks the constants in declaration order, flags the one whose code equals this one's,
	     * and returns the constant visited next; for VeryHigh the loop ends without a next one and
	     * falls through to the first value, so High steps to VeryHigh and VeryHigh wraps to Low.
	     */
	    public MeshComplexity getNextMeshComplexity() 
	    {
	    	boolean setnext = false;
	    	MeshComplexity[] values = MeshComplexity.values();

	    	for (MeshComplexity v : values)
	    	{
	    		if (setnext)
	    		{
	    			return v;
	    		}
		    		
	    		if (v.mc == mc)
	    		{
	    			setnext = true;
	    		}
	    	}
	    	
	    	return values[0];
	    }

	    
	    public static MeshComplexity fromMeshComplexity(int mc)
	    {	    	
	    	for (MeshComplexity v : MeshComplexity.values()) 
	    	{
	    		if (v.mc == mc)
	    		{
	    			return v;
	    		}
	    	}
	    	// Unmatched codes give Medium, the default of eMeshComplexity, rather than the first
	    	// constant Low.
	    	return Medium;
	    }
    }
	
	public static enum OnlineChat	
	{
		Disable(0),		
		Private(1),
		All(2);
		
		private final int chat;  
		  
	    OnlineChat(int c) {  
				this.chat = c;          
		    }
	    public int getOnlineChat() 
	    { 
	    	return chat;
	    }
	    
	    public static OnlineChat fromOnlineChat(int c)
	    {	    	
	    	for (OnlineChat v : OnlineChat.values()) 
	    	{
	    		if (v.chat == c)
	    		{
	    			return v;
	    		}
	    	}
	    	// Unknown codes turn chat off.
	    	return Disable;
	    }
    }
	

	public static enum Scenery
	{
		Standard(0),
		Outdoor(1),
		Fancy(2),
		Office(3);
		
		private final int scn;  
		  
	    // Constructor   
		Scenery(int scn) {  
				this.scn = scn;          
		    }
	    public int getScenery() 
	    { 
	    	return scn;
	    }
	    
	    /**
	     * Same cycling as getNextMeshComplexity: Standard steps to Outdoor, and Office wraps back
	     * to Standard.
	     */
	    public Scenery getNextScenery() 
	    {
	    	boolean setnext = false;
	    	Scenery[] values = Scenery.values();

	    	for (Scenery v : values)
	    	{
	    		if (setnext)
	    		{
	    			return v;
	    		}
		    		
	    		if (v.scn == scn)
	    		{
	    			setnext = true;
	    		}
	    	}
	    	
	    	return values[0];
	    }

	    
	    public static Scenery fromScenery(int scn)
	    {	    	
	    	for (Scenery v : Scenery.values()) 
	    	{
	    		if (v.scn == scn)
	    		{
	    			return v;
	    		}
	    	}
	    	return Standard;
	    }
    }
	
	public static enum BoardDesign
	{
		Standard(0),
		Fancy(1);
		
		private final int dsgn;  
		  
	    // Constructor   
		BoardDesign(int dsgn) {  
				this.dsgn = dsgn;          
		    }
	    public int getDesign() 
	    { 
	    	return dsgn;
	    }
	    
	    /**
	     * With two designs this toggles: Standard gives Fancy and Fancy wraps to Standard.
	     */
	    public BoardDesign getNextDesign() 
	    {
	    	boolean setnext = false;
	    	BoardDesign[] bdArr = BoardDesign.values();

	    	for (BoardDesign v : bdArr)
	    	{
	    		if (setnext)
	    		{
	    			return v;
	    		}
		    		
	    		if (v.dsgn == dsgn)
	    		{
	    			setnext = true;
	    		}
	    	}
	    	
	    	return bdArr[0];
	    }

	    
	    public static BoardDesign fromDesign(int dsgn)
	    {	    	
	    	for (BoardDesign v : BoardDesign.values()) 
	    	{
	    		if (v.dsgn == dsgn)
	    		{
	    			return v;
	    		}
	    	}
	    	// Unmatched codes give Standard.
	    	return Standard;
	    }
    }

	public static boolean featureFlag = false;
	public static boolean isLiteVersion = false;
	// isLite: the Lite build (from the package name); trialExpired: its trial has run out, so
	// the Lite restrictions apply.
	public static boolean isLite = false;
	public static boolean trialExpired = false;
	public static boolean settingsModified = false;
	public static boolean showScenery = true;
	public static boolean showPedestal = true;
	public static boolean showPocketNets = true;
	public static boolean showShadows	= true;	
	public static boolean showTranslucentBoard = false;
	public static boolean hideOffBoardGamePieces = false;
	public static boolean hidePrompts = true;
	public static boolean preventSleep = true;
	public static boolean useGlFinish = false;
	public static boolean showZoomButton = true;
	public static CollisionVector eCollisionVector = CollisionVector.Long;
	public static boolean elasticShots = false;
	
	public static boolean pollOnlinePlayers = true;
	public static int pollInterval = 4000;
	// Base address of the game server.
	public static String gameServerURL = "http://127.0.0.1:8080/";
	
	/**
	 * These initializers can read the DEF_ values declared further down because those are constant
	 * variables with literal initializers, which Java fixes before other static fields run; a DEF_
	 * value that was not a constant expression would still read as 0 at this point.
	 */
	public static float strikerFric		= Settings.DEF_strikerFric;
	public static float coinFric		= Settings.DEF_coinFric;
	public static float rollingFric		= Settings.DEF_rollingFric;
	public static float crokFric		= Settings.DEF_crokFric;
	public static float strikerCoinMassRatio = Settings.DEF_strikerCoinMassRatio;
	public static float poolCueMassRatio = Settings.DEF_poolCueMassRatio;
	public static float restitution 	= Settings.DEF_restitution;
	public static float poolCushRest	= Settings.DEF_poolCushRest;
	public static float poolSlidingFric	= Settings.DEF_poolSlidingFric;	
	
	public static LightSource lightSource = LightSource.Directional;
	public static float[] lightPosDefault		= new float[] {0, 2000, -2000, 1};
	
	public static APSkill eAPSkillLevel			= APSkill.AP_VETERAN;
	public static TextureResolution eTexResolution = TextureResolution.Auto;
	public static BoardDesign eBoardDesign		= BoardDesign.Standard;
	public static Scenery eScenery				= Scenery.Standard;
	public static MeshComplexity eMeshComplexity	= MeshComplexity.Medium;
	
	public static OnlineChat eOnlineChat			= OnlineChat.Disable;
	public static boolean chatTermsAccepted		= false;
	public static boolean notifyChatAvailability = false;
	
	public static boolean useSphericalCoins		= false;
	public static boolean enableSounds			= true;
	
	public static float defaultAmb[]			= new float[] {0.45f, 0.45f, 0.45f, 1.0f};
	public static float defaultDiff[]			= new float[] {0.65f, 0.65f, 0.65f, 1.0f};
	public static float defaultSpec[]			= new float[] {0.80f, 0.80f, 0.80f, 1.0f};
	public static float defaultShine			= 32.0f;
	public static float sceneryRotn				= 0.0f;
	public static String versionName			= "";
	
	public static boolean lowResTexture			= true;
	public static boolean useVBOs				= true;
	public static boolean trainingCueBall 		= false;

	public static boolean ballReflections		= true;
	
	
	private static final String GoogleMarketURI	= "market://search?q=pname:";
	private static final String AmazonMarketURI = "http://www.amazon.com/gp/mas/dl/android/";	
	public static final String MarketURIBase	= GoogleMarketURI;
	/**
	 * Built by appending the full package name to the base URI; SettingsActivity opens it from the
	 * Purchase button of its dialog.
	 */
	public static final String MarketURIFull	= MarketURIBase + "com.norvero.Carrom3DFull";
	
	public static final float DEF_strikerFric			= 0.08f;
	public static final float DEF_coinFric				= 0.12f;
	public static final float DEF_rollingFric			= 0.015f;
	public static final float DEF_crokFric				= 0.12f;
	public static final float DEF_strikerCoinMassRatio	= 1.8f;
	public static final float DEF_poolCueMassRatio		= 1.0f;
	public static final float DEF_restitution			= 0.9f;
	public static final float DEF_poolCushRest			= 0.7f;
	public static final float DEF_poolSlidingFric		= 0.2f;

	/**
	 * Starts at 10, but the static initializer advances it once before any read, so the first
	 * level applied is index 11.
	 */
	public static int curLightIdx = 10;	
	/**
	 * Each entry packs three 4-bit channels, high nibble first; SetAmbLight unpacks them into
	 * ambLight[0], ambLight[1] and ambLight[2].
	 */
	private static short lightValues[] = { 0x222, 0x333, 0x444, 0x555, 0x666, 0x777,
											0x888, 0x999, 0xAAA, 0xBBB, 0xCCC, 0xDDD, 0xEEE, 0xFFF };
	
	/**
	 * SetAmbLight rewrites only the first three entries, so the fourth keeps its initial value in
	 * both arrays; ambLightX holds the same components converted by FixedPointUtils.toFixed.
	 */
	public static float[] ambLight = { 0.00f, 0.00f, 0.00f, 1.00f };
	public static int[] ambLightX = { 0, 0, 0, 0x10000 };

	// Advance to the initial ambient light level and fill ambLight/ambLightX
	static
	{
		// Must stay below the lightValues, ambLight and ambLightX declarations: static
		// initializers run in text order, and before those lines the arrays would still be null.
		RotateAmbLight();
	}
	
	/**
	 * Clamps only the upper end, so an index past the table becomes the last entry, while a
	 * negative index fails the array access. Each nibble is divided by 16, so a channel of 0x8
	 * gives 0.5 and the largest, 0xF, gives 0.9375; a full 1.0 is never reached.
	 */
	public static void SetAmbLight()
	{
		curLightIdx = Math.min(curLightIdx,lightValues.length-1);
		int color = lightValues[curLightIdx];
		ambLight[0] = (float)(color >> 8) / 16.0f;
		ambLight[1] = (float)((color >> 4) & 0xF) / 16.0f;
		ambLight[2] = (float)(color & 0xF) / 16.0f;
		ambLightX[0] = FixedPointUtils.toFixed(ambLight[0]);
		ambLightX[1] = FixedPointUtils.toFixed(ambLight[1]);
		ambLightX[2] = FixedPointUtils.toFixed(ambLight[2]);
	}

	/**
	 * Steps to the next level and wraps: from index 13 the increment gives 14, which equals the
	 * table length and resets to 0, so the clamp in SetAmbLight never has to act here.
	 */
	public static void RotateAmbLight()
	{
		if (++curLightIdx >= lightValues.length)
		{
			curLightIdx = 0;
		}
		SetAmbLight();
	}	
	
	public static enum APSkill
	{
		AP_FLAWLESS(0),
		AP_VETERAN(1),
		AP_GRADUATE(2),
		AP_ROOKIE(3);
		
		private final int skill;
		
		APSkill(int skill){
			this.skill = skill;			
		}
		
	    /**
	     * Same code as getSkill, widened to float.
	     */
	    public float getSkillF() { 
	    	return skill;	    	
	    }
	    public int getSkill() {		    	
	    	return skill;
	    }
		 
	    public static APSkill fromSkill(int skill)
	    {	    	
	    	for (APSkill apskill : APSkill.values() ) 
	    	{
	    		if (apskill.skill == skill)
	    		{
	    			return apskill;
	    		}
	    	}
	    	// Unmatched codes give AP_VETERAN, which is also the default of eAPSkillLevel.
	    	return AP_VETERAN;
	    }		
	}	
}
