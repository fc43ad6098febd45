/*
 * Declares a sound player: init, playSound with a volume from 0 to 100, and release. It also
 * defines IDs 1 to 9 for carrom and pool impact sounds, plus 100 and 101 for online and foul cues.
 */
package com.norvero.Carrom3DFull;

interface IPoolManager {
    public static final int STRIKER_SOUND = 1;
    public static final int COIN_SOUND = 2;
    public static final int MULTICOIN_SOUND = 3;
    public static final int COINCOIN_SOUND = 4;
    public static final int POCKET_SOUND = 5;
    public static final int POOL_CUE_SOUND = 6;
    public static final int POOL_CUSHION_SOUND = 7;
    public static final int POOL_BALL_BALL_SOUND = 8;
    public static final int POOL_POCKET_SOUND = 9;

    public static final int ONLINE_SOUND = 100;
    public static final int FOUL_SOUND = 101;

    public void init();
    /**
     * sound is one of the constants above; vol runs from 0 to 100.
     */
    public void playSound(int sound, int vol);
    public void release();
}
