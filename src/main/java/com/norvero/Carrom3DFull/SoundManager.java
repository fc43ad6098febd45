/*
 * Maps each sound constant to a SoundPool sample, with alike sounds sharing one loaded file, and
 * plays them at a clamped volume. init() rebuilds the pool and the map and release() empties both,
 * so playSound does nothing between release() and the next init().
 */
package com.norvero.Carrom3DFull;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;
import android.util.SparseIntArray;

/**
 * Plays the game's short sounds from res/raw through a SoundPool. init() loads them (the
 * activity's onResume), release() frees them (onPause).
 */
class SoundManager implements IPoolManager
{
	private Context context;
	private SoundPool soundPool = null;
	// sound constant -> SoundPool sample id
	private SparseIntArray samples = new SparseIntArray();

	SoundManager(Context context)
	{
		this.context = context;
	}

	public void init()
	{
		// Frees any earlier pool first, so a second init() does not leave one behind.
		release();

		// At most four sounds play at once.
		soundPool = new SoundPool(4, AudioManager.STREAM_MUSIC, 0);

		// Alike sounds share a sample.
		int click = soundPool.load(context, R.raw.snd_click, 1);
		int wall = soundPool.load(context, R.raw.snd_wall, 1);
		int pocket = soundPool.load(context, R.raw.snd_pocket, 1);

		samples.put(STRIKER_SOUND, wall);
		samples.put(COIN_SOUND, wall);
		samples.put(MULTICOIN_SOUND, click);
		samples.put(COINCOIN_SOUND, click);
		samples.put(POCKET_SOUND, pocket);
		samples.put(POOL_CUE_SOUND, soundPool.load(context, R.raw.snd_cue, 1));
		samples.put(POOL_CUSHION_SOUND, wall);
		samples.put(POOL_BALL_BALL_SOUND, click);
		samples.put(POOL_POCKET_SOUND, pocket);
		samples.put(ONLINE_SOUND, soundPool.load(context, R.raw.snd_online, 1));
		samples.put(FOUL_SOUND, soundPool.load(context, R.raw.snd_foul, 1));
	}

	/**
	 * GameBoard.PlaySound passes one of the sound constants and a volume from 0 to 100. Unknown
	 * sounds, and any before init(), are not played.
	 */
	public void playSound(int sound, int vol)
	{
		// SparseIntArray gives 0 for a missing key, so 0 marks a sound with no sample.
		int sample = samples.get(sound);
		if (soundPool == null || sample == 0)
			return;

		// Clamped to 0 to 100, then scaled: 40 plays at 0.4, 150 at 1.0, -5 at 0.
		float v = Math.max(0, Math.min(100, vol)) / 100.0f;
		soundPool.play(sample, v, v, 1, 0, 1.0f);
	}

	public void release()
	{
		if (soundPool != null)
			soundPool.release();
		soundPool = null;
		samples.clear();
	}
}
