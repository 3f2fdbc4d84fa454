/*
 * Checks that SoundManager plays the sound at a given index and rejects an index past the fifth.
 * It reads the held pool through a helper that ActivityMainTest also uses.
 */
package jp.co.vellato.android.bigheadcamera;

import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.SoundPool;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class SoundManagerTest {

    /** Whether the pool that SoundManager now holds has played the resource. */
    static boolean played(int resId) {
        // Reads the static pool field by reflection, so the check covers whichever pool the field
        // holds at call time.
        SoundPool pool = ReflectionHelpers.getStaticField(SoundManager.class, "sSoundPool");
        return shadowOf(pool).wasResourcePlayed(resId);
    }

    @Test
    public void playsTheIndexedSoundAndRefusesAnIndexPastTheFive() {
        SoundManager manager = SoundManager.getInstance(RuntimeEnvironment.getApplication());
        manager.play(4, 1.5f);
        assertTrue(played(R.raw.atama12));
        // Indexes 0 to 4 are valid, so 5 must throw.
        assertThrows(IllegalArgumentException.class, () -> manager.play(5));
    }
}
