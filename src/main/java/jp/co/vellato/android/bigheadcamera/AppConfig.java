/*
 * Holds one static Random that returns integers in an inclusive range.
 */
package jp.co.vellato.android.bigheadcamera;

import java.util.Random;

/**
 * アプリ共通の設定とユーティリティです。
 */
public class AppConfig {

    private static final Random sRandom = new Random();

    /**
     * min以上max以下の乱数を取得します。両端を含みます。
     */
    public static int getRandomInt(int min, int max) {
        // Using max - min + 1 as the bound makes max reachable: min 1 and max 3 give 1, 2 or 3.
        return min + sRandom.nextInt(max - min + 1);
    }
}
