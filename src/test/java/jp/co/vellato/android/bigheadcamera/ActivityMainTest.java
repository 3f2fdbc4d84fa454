/*
 * Robolectric tests that start ActivityMain with frames paused and take the FaceAnimationView out
 * of the content frame. They check the view's square size, its background and its swelling
 * animation, that taps swap the animation and reach all five sounds, and that a second Activity
 * still plays after the first is destroyed. Each test resets the sound pool first, and the sound
 * checks read the pool through SoundManagerTest.played.
 */
package jp.co.vellato.android.bigheadcamera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Matrix;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.Transformation;

import java.time.Duration;

import jp.co.vellato.android.bigheadcamera.widget.FaceAnimationView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;

@RunWith(RobolectricTestRunner.class)
public class ActivityMainTest {

    /**
     * The five sounds the taps should reach; SoundManagerTest shows that index 4 plays atama12.
     */
    private static final int[] SOUNDS = { R.raw.atama00, R.raw.atama01, R.raw.atama02,
            R.raw.atama03, R.raw.atama12 };

    @Before
    public void pauseFramesAndFreshSounds() {
        // The face's animations never end: frames run only when the test advances the clock.
        ShadowChoreographer.setPaused(true);
        // The sound pool outlives a test; each test hears only its own taps.
        SoundManager.getInstance(RuntimeEnvironment.getApplication()).release();
    }

    /**
     * Sets up the Activity, lets the main looper run 100 ms of queued work, then returns the only
     * child of the content frame, which is the face view.
     */
    private static FaceAnimationView start(ActivityController<ActivityMain> controller) {
        controller.setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        ViewGroup content = controller.get().findViewById(android.R.id.content);
        return (FaceAnimationView) content.getChildAt(0);
    }

    /**
     * Returns the X scale of the animation's matrix at the given time, measured on the same clock
     * as getStartTime.
     */
    private static float scaleAt(Animation animation, long time) {
        Transformation t = new Transformation();
        animation.getTransformation(time, t);
        float[] values = new float[9];
        t.getMatrix().getValues(values);
        return values[Matrix.MSCALE_X];
    }

    @Test
    public void startShowsTheFaceSwellingWhileVisible() {
        FaceAnimationView face = start(Robolectric.buildActivity(ActivityMain.class));
        assertTrue(face.isShown());
        assertTrue(face.getWidth() > 0);
        assertEquals(face.getWidth(), face.getHeight());
        assertNotNull(face.getBackground());

        Animation balloon = face.getAnimation();
        assertTrue(balloon instanceof AnimationSet);
        long begin = balloon.getStartTime();
        // 100 ms after the start the face is still at half size, and by 1.8 s it has grown past
        // 0.6.
        assertEquals(0.5f, scaleAt(balloon, begin + 100), 0.01f);
        assertTrue(scaleAt(balloon, begin + 1800) > 0.6f);

        // Hiding the view must drop its animation, and showing it again must give it a new set.
        face.setVisibility(View.INVISIBLE);
        assertNull(face.getAnimation());
        face.setVisibility(View.VISIBLE);
        assertTrue(face.getAnimation() instanceof AnimationSet);
    }

    @Test
    public void tapsPlayEachOfTheFiveSoundsAndReplaceTheAnimation() {
        FaceAnimationView face = start(Robolectric.buildActivity(ActivityMain.class));
        Animation before = face.getAnimation();
        // One tap must replace the animation object; the 200 further taps are what let every sound
        // in SOUNDS be heard at least once.
        face.performClick();
        assertNotSame(before, face.getAnimation());
        for (int i = 0; i < 200; i++) {
            face.performClick();
        }
        for (int sound : SOUNDS) {
            assertTrue(SoundManagerTest.played(sound));
        }
    }

    @Test
    public void aStartedAgainActivityStillPlays() {
        ActivityController<ActivityMain> first = Robolectric.buildActivity(ActivityMain.class);
        start(first);
        // onDestroy releases the sound manager, so the second Activity's tap must still reach a
        // working pool.
        first.pause().stop().destroy();

        start(Robolectric.buildActivity(ActivityMain.class)).performClick();
        // Any one sound is enough, since a single tap is made.
        boolean played = false;
        for (int sound : SOUNDS) {
            played |= SoundManagerTest.played(sound);
        }
        assertTrue(played);
    }
}
