package jp.co.vellato.android.extension.graphics;

import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;

/**
 * アニメーション生成のutilityです。位置・中心はすべてView自身のサイズに対する割合で指定します。
 */
public class AnimUtil {

    /**
     * 縦横同じ倍率で拡大・縮小するアニメーションを生成します。
     *
     * @param duration アニメーション時間(ms)
     * @param fromScale 開始倍率
     * @param toScale 終了倍率
     * @param pivotX 拡大の中心X(自身の幅に対する割合)
     * @param pivotY 拡大の中心Y(自身の高さに対する割合)
     * @param repeatCount 繰り返し回数(Animation.INFINITEで無限)
     */
    public static Animation createScaleAnimation(long duration, float fromScale, float toScale,
            float pivotX, float pivotY, int repeatCount) {
        // The same factor on both axes keeps the aspect ratio; a pivot of 0.5, 0.5 scales about
        // the view's centre.
        Animation anim = new ScaleAnimation(fromScale, toScale, fromScale, toScale,
                Animation.RELATIVE_TO_SELF, pivotX, //
                Animation.RELATIVE_TO_SELF, pivotY);
        anim.setDuration(duration);
        // repeatCount counts extra runs: 0 plays once and 1 plays twice.
        anim.setRepeatCount(repeatCount);
        return anim;
    }

    /**
     * 移動するアニメーションを生成します。
     *
     * @param duration アニメーション時間(ms)
     * @param fromX 開始X(自身の幅に対する割合)
     * @param toX 終了X(自身の幅に対する割合)
     * @param fromY 開始Y(自身の高さに対する割合)
     * @param toY 終了Y(自身の高さに対する割合)
     * @param repeatCount 繰り返し回数(Animation.INFINITEで無限)
     */
    public static TranslateAnimation createTranslateAnimation(long duration, float fromX, float toX,
            float fromY, float toY, int repeatCount) {
        // Offsets are fractions of the view's own size: fromX 0 to toX 1 moves it one full width
        // to the right.
        TranslateAnimation anim = new TranslateAnimation(Animation.RELATIVE_TO_SELF, fromX, //
                Animation.RELATIVE_TO_SELF, toX, //
                Animation.RELATIVE_TO_SELF, fromY, //
                Animation.RELATIVE_TO_SELF, toY);
        anim.setDuration(duration);
        anim.setRepeatCount(repeatCount);
        return anim;
    }
}
