package jp.co.vellato.android.extention.sns.twitter;

/** Automatically generated file. DO NOT MODIFY */
public final class R {
    public static final class string {
        public static final int app_name = 0x7f080001;
        public static final int hello = 0x7f080000;
    }
}
