/*
 * Stores the app's settings in a private SharedPreferences file named "setting", behind one
 * process-wide instance. Each getter reads one key and returns a fixed default when the key is
 * absent. Each setter writes one key and calls commit, so the value is on disk before the call
 * returns. The four image tone values share their defaults between their getters and
 * clearImageTone, so a reset brings back exactly what a fresh install reads. Purchase flags are
 * kept in the same file, with the product id itself used as the key.
 */
package jp.co.vellato.android.bigheadcamera;

import android.content.Context;
import android.content.SharedPreferences;

public class SettingManager {
    /**
     * File name read once by the constructor; changing it would start from an empty file, and
     * every getter would fall back to its default.
     */
    private String PREF_NAME = "setting";

    private static SettingManager mInstance = null;

    /**
     * Only getInstance calls this, and it passes the application context, so the singleton never
     * keeps an Activity alive.
     */
    private SettingManager(Context context) {
        mPref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    /** インスタンスの取得 */
    public static SettingManager getInstance(Context context) {
        // Created on the first call; later calls ignore their context argument and return the same
        // object.
        if (mInstance == null) {
            mInstance = new SettingManager(context.getApplicationContext());
        }
        return mInstance;
    }

    public boolean isFreeLastSelected() {
        // With nothing saved this returns true, so the free side counts as the last one selected.
        return mPref.getBoolean(KEY_IS_FREE_LAST_SELECTED, true);
    }

    public synchronized void setFreeLastSelected(boolean isFree) {
        mPref.edit().putBoolean(KEY_IS_FREE_LAST_SELECTED, isFree).commit();
    }

    public int getSceneIndex() {
        // Reads the key that setFreeSceneIndex writes; with nothing saved the index is 1, not 0.
        return mPref.getInt(KEY_FREE_SCENE, 1);
    }

    public synchronized void setFreeSceneIndex(int index) {
        mPref.edit().putInt(KEY_FREE_SCENE, index).commit();
    }

    public int getFreeScenePageNumber() {
        return mPref.getInt(KEY_FREE_SCENE_SCROLL_PAGE, 0);
    }

    public synchronized void setFreeScenePageNumber(int page) {
        mPref.edit().putInt(KEY_FREE_SCENE_SCROLL_PAGE, page).commit();
    }

    // ========== 有料のシーンへのパスの取得・保存 ==========

    public String[] getPaidSceneFilePath() {
        // Index 0 holds the background path and index 1 the value stored under the sf key; either
        // one is null until setPaidSceneFilePath has stored it.
        String pathBg = mPref.getString(KEY_PAID_SCENE_BG_PATH, null);
        String pathSf = mPref.getString(KEY_PAID_SCENE_SF_PATH, null);
        return new String[] { pathBg, pathSf };
    }

    public synchronized void setPaidSceneFilePath(String pathBg, String pathSf) {
        // Each path is committed in its own edit, so this makes two separate writes, one after the
        // other.
        mPref.edit().putString(KEY_PAID_SCENE_BG_PATH, pathBg).commit();
        mPref.edit().putString(KEY_PAID_SCENE_SF_PATH, pathSf).commit();
    }

    /** エッジ値の取得 */
    public int getEdge2() {
        return mPref.getInt(KEY_EDGE, DEFAULT_EDGE);
    }

    /** エッジ値の設定 */
    public synchronized void setEdge2(int value) {
        mPref.edit().putInt(KEY_EDGE, value).commit();
    }

    /** スクリーントーン値の取得 */
    public int getScreenTone2() {
        return mPref.getInt(KEY_SCREEN_TONE, DEFAULT_SCREENTONE);
    }

    /** スクリーントーン値の設定 */
    public synchronized void setScreenTone2(int value) {
        mPref.edit().putInt(KEY_SCREEN_TONE, value).commit();
    }

    // 背景しきい値の取得
    public int getBGThreshold2() {
        return mPref.getInt(KEY_BG_THRESHOLD, DEFAULT_BG_THRESHOLD);
    }

    public synchronized void setBGThreshold2(int value) {
        mPref.edit().putInt(KEY_BG_THRESHOLD, value).commit();
    }

    /** 黒パーセントの取得 */
    public int getBlack2() {
        return mPref.getInt(KEY_BLACK_PERCENT, DEFAULT_BLACK);
    }

    /** 黒パーセントの設定 */
    public synchronized void setBlack2(int value) {
        mPref.edit().putInt(KEY_BLACK_PERCENT, value).commit();
    }

    /** 変更した画像の特性値をクリア */
    public synchronized void clearImageTone() {
        // Writes the same defaults the getters fall back on, so afterwards getBlack2,
        // getBGThreshold2, getScreenTone2 and getEdge2 return 51, 77, 38 and 50.
        mPref.edit().putInt(KEY_BLACK_PERCENT, DEFAULT_BLACK).commit();
        mPref.edit().putInt(KEY_BG_THRESHOLD, DEFAULT_BG_THRESHOLD).commit();
        mPref.edit().putInt(KEY_SCREEN_TONE, DEFAULT_SCREENTONE).commit();
        mPref.edit().putInt(KEY_EDGE, DEFAULT_EDGE).commit();
    }

    /**
     * Three states stored for each camera; 0, not checked yet, is also what the getters return
     * before anything is stored.
     */
    public static final int CAMERA_NOT_CHECKED_YET = 0;
    public static final int CAMERA_AVAILABLE = 1;
    public static final int CAMERA_NOT_AVAILABLE = 2;

    /** カメラが無効となっているかの取得 */
    protected int isAvailableBackCamera() {
        // Returns one of the CAMERA_ int states, not a boolean.
        return mPref.getInt(KEY_AVAILABLE_2_BACK_CAMERA, CAMERA_NOT_CHECKED_YET);
    }

    protected synchronized void setAvailableBackCamera(int availability) {
        mPref.edit().putInt(KEY_AVAILABLE_2_BACK_CAMERA, availability).commit();
    }

    protected int isAvailableFrontCamera() {
        return mPref.getInt(KEY_AVAILABLE_2_FRONT_CAMERA, CAMERA_NOT_CHECKED_YET);
    }

    protected synchronized void setAvailableFrontCamera(int availability) {
        mPref.edit().putInt(KEY_AVAILABLE_2_FRONT_CAMERA, availability).commit();
    }

    /** 購入済み商品の確認 */
    public boolean hasPurchased(String productId) {
        // Product ids that were never stored read as false.
        return mPref.getBoolean(productId, false);
    }

    public void setPurchased(String productId, boolean purchased) {
        mPref.edit().putBoolean(productId, purchased).commit();
    }

    //========== カメラ選択関連 ==========
    protected int getCameraId() {
        // Camera id 0 is used until setCameraId stores another.
        return mPref.getInt(KEY_CAMERA_ID, 0);
    }
    protected synchronized void  setCameraId(int id) {
        mPref.edit().putInt(KEY_CAMERA_ID, id).commit();
    }

    // Preferencesのキー
    private static final String KEY_FREE_SCENE = "scene";
    private static final String KEY_FREE_SCENE_SCROLL_PAGE = "free_scene_page";

    private static final String KEY_PAID_SCENE_BG_PATH = "paid_scene_bg_path";
    private static final String KEY_PAID_SCENE_SF_PATH = "paid_scene_sf_path";

    private static final String KEY_EDGE = "edge2";
    private static final String KEY_SCREEN_TONE = "screen_tone2";
    private static final String KEY_BLACK_PERCENT = "black2";
    private static final String KEY_BG_THRESHOLD = "bg_threshold2";

    private static final String KEY_AVAILABLE_2_FRONT_CAMERA = "available2_front_camera";
    private static final String KEY_AVAILABLE_2_BACK_CAMERA = "available2_back_camera";

    private static final String KEY_IS_FREE_LAST_SELECTED = "is_free_last_selected";

    private static final String KEY_CAMERA_ID = "camera_id";

    // デフォルト値
    private static final int DEFAULT_EDGE = 50;
    private static final int DEFAULT_SCREENTONE = 38;
    private static final int DEFAULT_BG_THRESHOLD = 77;
    private static final int DEFAULT_BLACK = 51; // 0x33

    /** 各種設定値 */
    private SharedPreferences mPref;
}
