/*
 * Singleton that preloads five short sounds into a SoundPool and plays them by logical id when
 * audio effects are enabled in settings. The static block assigns the logical ids 0 to 4 in order,
 * and init maps them to the pool's sample ids. init must therefore run before play, which reads
 * soundPool and soundIds.
 */
package com.peldevo.tingguo;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;
import android.util.SparseIntArray;

import com.peldevo.tingguo.util.RandomUtil;

public class SoundPlayer {
	private static SoundPlayer instance;
	public static final int SOUND_START;
	public static final int SOUND_SCORE;
	private static final int SOUND_COMPLETE_1;
	private static final int SOUND_COMPLETE_2;
	private static final int SOUND_COMPLETE_3;

	/**
	 * Assigned in sequence, so the three completion sounds get 0, 1 and 2, a contiguous range used
	 * for the random pick.
	 */
	private static int idCounter = 0;
	static {
		SOUND_COMPLETE_1 = idCounter++;
		SOUND_COMPLETE_2 = idCounter++;
		SOUND_COMPLETE_3 = idCounter++;
		SOUND_SCORE = idCounter++;
		SOUND_START = idCounter++;
	}

	public static synchronized SoundPlayer getInstance() {
		if (instance == null) {
			instance = new SoundPlayer();
		}
		return instance;
	}

	SoundPool soundPool;
	SparseIntArray soundIds;

	private SoundPlayer() {

	}

	public static void init(Context context) {
		SoundPlayer player = getInstance();
		// Allows up to five streams at once on the system audio stream.
		player.soundPool = new SoundPool(5, AudioManager.STREAM_SYSTEM, 5);
		player.soundIds = new SparseIntArray();
		// load returns the pool's sample id, which is stored under the logical id. Loading is
		// asynchronous, so a sound played too early may be silent.
		player.soundIds.put(SOUND_COMPLETE_1, player.soundPool.load(context,
				R.raw.dlcomplete1, 1));
		player.soundIds.put(SOUND_COMPLETE_2, player.soundPool.load(context,
				R.raw.dlcomplete2, 1));
		player.soundIds.put(SOUND_COMPLETE_3, player.soundPool.load(context,
				R.raw.dlcomplete3, 1));
		player.soundIds.put(SOUND_SCORE, player.soundPool.load(context,
				R.raw.score_get, 1));
		player.soundIds.put(SOUND_START, player.soundPool.load(context,
				R.raw.start, 1));
	}

	public void play(int soundId){
		if(SettingsFragment.isAudioEffectEnabled()){
			int realSoundId;
			// 999 picks one of the download-complete sounds at random
			if(soundId == 999){
				// RandomUtil picks among the completion ids, 0 to 2.
				realSoundId = RandomUtil.randomInt(SOUND_COMPLETE_1, SOUND_COMPLETE_3);
			}else{
				realSoundId = soundId;
			}
			// Plays at full volume on both channels, priority 0, with no loop and at normal rate.
			soundPool.play(soundIds.get(realSoundId), 1, 1, 0, 0, 1);
		}
	}
}
