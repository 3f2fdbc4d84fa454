/*
 * Loads five sound effects into one SoundPool and plays them by index. The pool and the loaded
 * sound ids live in static fields filled by the private constructor. The first getInstance call
 * therefore does the loading, and later calls reuse it until release clears both the pool and the
 * instance.
 */
package jp.co.vellato.android.bigheadcamera;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

public class SoundManager {

    private static SoundManager sSoundManager;
    private static SoundPool sSoundPool;
    private static int[] sSoundIds;

    public static SoundManager getInstance(Context context) {
        if (sSoundManager==null) {
            sSoundManager = new SoundManager(context.getApplicationContext());
        }
        return sSoundManager;
    }

    private SoundManager(Context context) {
        // Up to five sounds can play at the same time, on the music stream; the last argument, 0,
        // is the sample-rate quality.
        sSoundPool = new SoundPool(5, AudioManager.STREAM_MUSIC, 0);
        sSoundIds = new int[5];
        // Slot n of sSoundIds is what play(n) plays; load returns the id that SoundPool.play
        // needs.
        sSoundIds[0] = sSoundPool.load(context, R.raw.atama00, 1);
        sSoundIds[1] = sSoundPool.load(context, R.raw.atama01, 1);
        sSoundIds[2] = sSoundPool.load(context, R.raw.atama02, 1);
        sSoundIds[3] = sSoundPool.load(context, R.raw.atama03, 1);
        sSoundIds[4] = sSoundPool.load(context, R.raw.atama12, 1);
    }

    /**
     * サウンドを再生します。
     * @param soundIndex 0-4
     */
    public void play(int soundIndex) {
        play(soundIndex, 1.0f);
    }

    /**
     * サウンドを再生します。
     * @param soundIndex 0-4
     */
    public void play(int soundIndex, float speed) {
        // Indices 5 and above throw here before they reach the pool; for example, play(5) fails
        // with "illegal soundIndex:5".
        if (soundIndex>=sSoundIds.length) {
            throw new IllegalArgumentException("illegal soundIndex:"+soundIndex);
        }
        // Plays at half volume on the left and right channels, with priority 1 and no looping (0),
        // at the given rate, where 1.0 is normal speed.
        sSoundPool.play(sSoundIds[soundIndex], 0.5f, 0.5f, 1, 0, speed);
    }

    public void release() {
        // The singleton goes too, so the next getInstance loads the sounds into a new pool.
        if (sSoundPool!=null) {
            sSoundPool.release();
            sSoundPool=null;
        }
        sSoundManager=null;
    }


}
