/*
 * Holds the player's current choices as static fields: game, board, opponent, network name and
 * board id, table shape, and a bankroll for each board. The selection screens write these fields
 * before starting the next screen, and any later code reads them back directly. The class is never
 * instantiated, so each field keeps its value for as long as the class stays loaded. Two lookups
 * turn boardType into a menu title string resource and an icon drawable resource.
 */
package com.norvero.Carrom3DFull.GameSelection;

import com.norvero.Carrom3DFull.R;
import com.norvero.Carrom3DFull.Settings.Settings;

public class GameSelection
{	static public enum Opponent
	{	Self,  			//Carrom board or Pool Table only
		콤퓨터,  			//CPU opponent
		Network   		//You vs someone on network
	}
	static public enum GameType
	{	Pool,
		Snooker,
		Carrom,
		Crokinole
	}
	/**
	 * GameNameResId and GameIconResId each map every constant listed here, so a new board needs a
	 * case in both.
	 */
	static public enum  BoardType
	{	SquareCarrom,	//Carrom games
		HexCarrom,
		RoundCarrom,
		Crokinole,
		
		Pool8Ball,		//Pool Games
		Pool9Ball,
		Pool8BallUK,
		Snooker,
		Snooker6,
		Snooker10,
		PoolDrill,
		PoolStraight,
		PoolDrill2,
		OnePocket,
		CaromBilliards
	}
	
	/**
	 * TableShape sets this: list row 0 is Regular and row 1 is Hexagonal.
	 */
	static public enum PoolTableShapes
	{	Regular,
		Hexagonal
	}
	/**
	 * The private constructor stops instances from being made; every member is static.
	 */
	private GameSelection(){}

	static public int numPlayers=2;
	static public GameType gameType=GameType.Pool;
	static public BoardType boardType=BoardType.SquareCarrom;
	/**
	 * OpponentsActivity overwrites this default each time Self, 콤퓨터 or Network is picked.
	 */
	static public Opponent opponent=Opponent.콤퓨터;
	/**
	 * JoinNetwork loads this from saved preferences and treats both null and an empty string as no
	 * private board.
	 */
	static public String privateBoardId=null;
	/**
	 * This is true only when the private-board button started the join, and false for a public
	 * join.
	 */
	static public boolean joinPvt=false;
	static public String yourName=null;
	/**
	 * This copies Settings.useSphericalCoins once, when the class is initialised, so later changes
	 * to Settings aren't seen here unless something assigns the field again, as JoinNetwork does
	 * from its checkbox.
	 */
	static public boolean useSphericalCoins=Settings.useSphericalCoins;
	static public PoolTableShapes tableShape=PoolTableShapes.Regular;
	/**
	 * Returns 0, 1 or 2 in declaration order. Every constant is covered, so the final -1 exists
	 * only to satisfy the compiler; a null opponent throws in the switch and never reaches it.
	 */
	static public int OpponentType(){
		switch(opponent){
		case Self: return 0;
		case 콤퓨터: return 1;
		case Network: return 2;
		}
		return -1;
	}
	static public int GameNameResId(){
		switch(boardType){
		case SquareCarrom: return R.string.Menu_CrmS;
		case HexCarrom: return R.string.Menu_CrmH;
		case RoundCarrom: return R.string.Menu_CrmR;
		case Crokinole: return R.string.Menu_Crok;
		case Pool8Ball: return R.string.Menu_Pool8;
		case Pool9Ball: return R.string.Menu_Pool9;
		case Pool8BallUK: return R.string.Menu_Pool8UK;
		case Snooker: return R.string.Menu_Snooker;
		case Snooker6: return R.string.Menu_Snooker6;
		case Snooker10: return R.string.Menu_Snooker10;
		case PoolDrill: return R.string.Menu_PoolDrill;
		case PoolStraight: return R.string.Menu_PoolStraight;
		case PoolDrill2: return R.string.Menu_PoolDrill2;
		case OnePocket: return R.string.Menu_OnePocket;
		case CaromBilliards: return R.string.Menu_CaromBilliards;
		}
		return -1;
	}
	/**
	 * Some boards share an icon: PoolDrill, PoolDrill2, OnePocket and CaromBilliards all return
	 * pooldrill, and PoolStraight returns pool14_1.
	 */
	static public int GameIconResId(){
		switch(boardType){
		case SquareCarrom: return R.drawable.scrm;
		case HexCarrom: return R.drawable.hcrm;
		case RoundCarrom: return R.drawable.rcrm;
		case Crokinole: return R.drawable.crok;
		case Pool8Ball: return R.drawable.pool8;
		case Pool9Ball: return R.drawable.pool9;
		case Pool8BallUK: return R.drawable.pool8uk;
		case Snooker: return R.drawable.snooker;
		case Snooker6: return R.drawable.snooker6;
		case Snooker10: return R.drawable.snooker10;
		case PoolDrill: return R.drawable.pooldrill;
		case PoolStraight: return R.drawable.pool14_1;
		case PoolDrill2: return R.drawable.pooldrill;
		case OnePocket: return R.drawable.pooldrill;
		case CaromBilliards: return R.drawable.pooldrill;
		}
		return -1;
	}

	//Bankroll per game type
	static public long cashSquareCarrom=0; 
	static public long cashRoundCarrom=0; 
	static public long cashHexCarrom=0; 
	static public long cashCrokinole=0; 
	static public long cashPoolUS8=0; 
	static public long cashPoolUK8=0; 
	static public long cashPoolUS9=0; 
	static public long cashPoolStraight=0; 
	static public long cashSnooker=0; 
	static public long cashSnooker6=0; 
	static public long cashSnooker10=0; 
	static public long cashPoolDrill=0; 
	static public long cashPoolDrill2=0;
	static public long cashOnePocket=0; 
	static public long cashCaromBilliards=0; 
}
