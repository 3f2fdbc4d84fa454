/*
 * A clickable view that animates itself. While it is visible it runs a looping balloon-like scale.
 * Each click picks one of five effects at random, plays the matching sound from the shared
 * SoundManager and starts the matching animation. The spin and the wobble hand over to an endless
 * left-right swing when they end, while the other effects keep repeating on their own.
 * setLayoutRect has to be called before the first size change, because onSizeChanged puts the view
 * back at the stored rectangle.
 */
package jp.co.vellato.android.bigheadcamera.widget;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnticipateOvershootInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;

import jp.co.vellato.android.bigheadcamera.AppConfig;
import jp.co.vellato.android.bigheadcamera.SoundManager;
import jp.co.vellato.android.extension.graphics.AnimUtil;

/**
 * 実行中に顔がアニメーションするアニメーションクラス。
 * 
 * 
 */
public class FaceAnimationView extends View implements View.OnClickListener {

    private SoundManager mSoundManager;

    public FaceAnimationView(Context context) {
        super(context);
        setOnClickListener(this);
        // Uses the shared SoundManager, so every face view plays the same five loaded sounds.
        mSoundManager = SoundManager.getInstance(context);
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        // Becoming visible restarts the balloon loop. Any other visibility clears the animation,
        // so a hidden view does not keep an endless animation running.
        if (visibility == View.VISIBLE) {
            startBalloonAnimation();
        } else {
            clearAnimation();
        }
    }

    /**
     * Bounds given by setLayoutRect; null until that call.
     */
    private Rect mLayoutRect = null;

    public void setLayoutRect(Rect rect) {
        mLayoutRect = rect;
        layout(rect.left, rect.top, rect.right, rect.bottom);
    }

    protected void onSizeChanged (int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Laying out again at the stored rectangle after a size change keeps the view at the
        // bounds the caller chose.
        layout(mLayoutRect.left, mLayoutRect.top, mLayoutRect.right,
            mLayoutRect.bottom);
    }

    /**
     * デフォルトの顔を左右に振るアニメーションを取得します。振る速さを指定します。
     *
     * @param minDuration 片道のアニメーション時間の最小値
     * @param maxDuration 片道のアニメーション時間の最大値
     */
    private Animation getDefaultSwingAnimation(int minDuration, int maxDuration) {
        // A new random one-way time on each call, so repeated swings do not all run at the same
        // speed.
        final int defaultDuration = AppConfig.getRandomInt(minDuration, maxDuration);

        // Rocks from -30 to 30 degrees around a pivot at the horizontal center and 90% of the way
        // down. REVERSE with INFINITE repeats makes it swing back and forth until the animation is
        // cleared.
        RotateAnimation animRot = new RotateAnimation(-30, 30,
                Animation.RELATIVE_TO_SELF, 0.5f, //
                Animation.RELATIVE_TO_SELF, 0.9f);
        animRot.setRepeatMode(Animation.REVERSE);
        animRot.setRepeatCount(Animation.INFINITE);
        animRot.setDuration(defaultDuration);
        return animRot;
    }

    /** バルーン風に膨らみ続けるアニメーションを開始します。 */
    private void startBalloonAnimation() {
        final int duration = AppConfig.getRandomInt(2000, 3300);

        Animation animScaleStart = AnimUtil.createScaleAnimation(0, 0.5f, 0.5f, 0.5f,
                1.0f, Animation.INFINITE);

        Animation animScale = AnimUtil.createScaleAnimation(duration, 1.0f, 2.0f, 0.5f,
                1.0f, 3);
        // The growing scale waits 300 ms. The repeat count and mode set here come after the helper
        // returns, so these are the values in effect: endless passes out and back, each lasting
        // between 2000 and 3300 ms.
        animScale.setStartOffset(300);
        animScale.setRepeatCount(Animation.INFINITE);
        animScale.setRepeatMode(Animation.REVERSE);

        // AnimationSet(false) lets each child keep its own interpolator; the two scales are
        // applied together.
        AnimationSet set = new AnimationSet(false);
        set.addAnimation(animScaleStart);
        set.addAnimation(animScale);

        startAnimation(set);
    }

    @Override
    public void onClick(View v) {
        // Clearing ends any endless loop before the new effect starts. bringToFront raises this
        // face above its sibling views so the effect can be seen.
        clearAnimation();

        bringToFront();

        // 効果音のindex
        int index = AppConfig.getRandomInt(0, 4);
        // Sound n goes with one effect: 0 wobble, 1 balloon, 2 spin, 3 dance, 4 stretch. Any other
        // value returned leaves the view with no animation after the clear above.
        if (index == 0) {
            mSoundManager.play(0);
            startAgoAnimation();
        } else if (index == 1) {
            mSoundManager.play(1);
            startBalloonAnimation();
        } else if (index == 2) {
            mSoundManager.play(2);
            startGuruGuruAnimation();
        } else if (index == 3) {
            mSoundManager.play(3);
            startDanceAnimation();
        } else if (index == 4) {
            mSoundManager.play(4);
            startPuyoPuyoAnimation();
        }
    }

    /** ぐるぐる回転するアニメーションを開始します。 */
    private void startGuruGuruAnimation() {
        int duration = AppConfig.getRandomInt(1000, 2000);
        // 2回転させる
        RotateAnimation animRot = new RotateAnimation(0, -720, //
                Animation.RELATIVE_TO_SELF, 0.5f, //
                Animation.RELATIVE_TO_SELF, 0.5f);
        animRot.setDuration(duration);

        animRot.setInterpolator(new AnticipateOvershootInterpolator());
        AnimationSet set = new AnimationSet(false);
        set.addAnimation(animRot);
        // The listener is on the rotation, not on the set. When the spin ends, a fast swing with
        // 300 to 500 ms passes takes over.
        animRot.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                startAnimation(getDefaultSwingAnimation(300, 500));
            }
        });

        startAnimation(set);
    }

    /** 「あーごー」のアニメーションです */
    private void startAgoAnimation() {
        int duration = AppConfig.getRandomInt(100, 200);
        // A small swing from 5 to -5 degrees, pivoted at the top center. 15 repeats in REVERSE
        // give 16 passes; at 150 ms each that is 2.4 s before the listener starts a slower swing
        // of 700 to 1000 ms per pass.
        Animation animRot = new RotateAnimation(5, -5, //
                Animation.RELATIVE_TO_SELF, 0.5f, //
                Animation.RELATIVE_TO_SELF, 0f);
        animRot.setDuration(duration);

        animRot.setRepeatCount(15);
        animRot.setRepeatMode(Animation.REVERSE);
        startAnimation(animRot);

        // The listener is set after startAnimation, but it still gets the end event, which is only
        // reported after later frames have run.
        animRot.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                startAnimation(getDefaultSwingAnimation(700, 1000));
            }
        });
    }

    /** ぷよぷよ風のアニメーションです */
    private void startPuyoPuyoAnimation() {
        int duration = AppConfig.getRandomInt(100, 200);

        // 縦にのびる
        Animation animScale = new ScaleAnimation(1.0f, 1.0f, 1.0f, 2.0f, //
                Animation.RELATIVE_TO_SELF, 0.5f, //
                Animation.RELATIVE_TO_SELF, 0.5f);
        animScale.setDuration(duration);
        animScale.setInterpolator(new AccelerateDecelerateInterpolator());

        animScale.setRepeatCount(3);
        animScale.setRepeatMode(Animation.REVERSE);

        Animation animTrans = AnimUtil.createTranslateAnimation(200, -0.01f, 0.01f, -0.01f,
                0.01f, 3);
        // The small translation repeats without end, so after the stretch passes finish the face
        // keeps trembling until the next click or a visibility change.
        animTrans.setRepeatCount(Animation.INFINITE);
        animTrans.setRepeatMode(Animation.REVERSE);

        AnimationSet set = new AnimationSet(false);
        set.addAnimation(animTrans);
        set.addAnimation(animScale);

        startAnimation(set);
    }

    /** 左右におどりのアニメーションです */
    private void startDanceAnimation() {
        int duration = AppConfig.getRandomInt(500, 1000);

        // 左右に揺らす
        RotateAnimation animRot = new RotateAnimation(-10.0f, 10.0f, //
                Animation.RELATIVE_TO_SELF, 0.5f, //
                Animation.RELATIVE_TO_SELF, 0.9f);
        animRot.setRepeatMode(Animation.REVERSE);
        animRot.setRepeatCount(Animation.INFINITE);
        animRot.setDuration(duration);

        // Half the rotation's duration, so the translation makes two passes for each pass of the
        // rotation.
        TranslateAnimation animTrans = AnimUtil.createTranslateAnimation(duration / 2, 0,
                0, 0, 0.1f, 3);
        animTrans.setRepeatMode(Animation.REVERSE);
        animTrans.setRepeatCount(Animation.INFINITE);

        AnimationSet set = new AnimationSet(false);
        set.addAnimation(animRot);
        set.addAnimation(animTrans);

        startAnimation(set);
    }

}
