/*
 * Launch screen that builds a face view in code, sizes and places it from the screen width, uses
 * the face drawable as its background, and releases the shared sound manager when destroyed.
 */
package jp.co.vellato.android.bigheadcamera;

import android.app.Activity;
import android.graphics.Rect;
import android.os.Bundle;

import jp.co.vellato.android.bigheadcamera.widget.FaceAnimationView;

/**
 * 起動画面です。アニメーションする顔を表示します。
 */
public class ActivityMain extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FaceAnimationView face = new FaceAnimationView(this);
        // 画面幅の半分の大きさで、上と左に顔半分の余白を空けて置く
        int size = getResources().getDisplayMetrics().widthPixels / 2;
        // For a 1080 px wide screen, size is 540, so the face spans (270, 270) to (810, 810).
        face.setLayoutRect(new Rect(size / 2, size / 2, size / 2 + size, size / 2 + size));
        face.setBackgroundResource(R.drawable.face);
        setContentView(face);
    }

    @Override
    protected void onDestroy() {
        SoundManager.getInstance(this).release();
        super.onDestroy();
    }
}
