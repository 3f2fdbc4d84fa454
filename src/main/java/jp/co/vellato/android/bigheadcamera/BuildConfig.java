package jp.co.vellato.android.bigheadcamera;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
