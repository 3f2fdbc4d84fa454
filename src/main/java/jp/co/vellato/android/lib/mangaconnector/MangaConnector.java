/*
 * Sends a picture to another installed app. A file is decoded at a reduced sample size, or a
 * bitmap is taken as is, then scaled and center-cropped to 480x640. The result is stored as a
 * private JPEG and offered through a FileProvider content URI with read permission. Before any of
 * that, the launcher activities are searched for the target package and its versionCode is
 * compared with a minimum; if it is missing or too old, a localized dialog linking to the store is
 * shown instead. One static debug flag controls logging for every call.
 */
package jp.co.vellato.android.lib.mangaconnector;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.Log;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;
import java.util.Locale;

public class MangaConnector {

	/**
	 * Static and process-wide; set through setLogger and checked in log.
	 */
	private static boolean				debug							= false;
	private static final String			INTENT_MANGA					= "jp.co.vellato.android.action.manganization";
	/**
	 * Installed versions with a versionCode below 53 get the update dialog instead of a launch.
	 */
	private static final int			CONNECTABLE_VERSION_CODE		= 53;
	/**
	 * Always the same file in private storage, so each call overwrites the last image.
	 */
	private static final String			FILE_NAME						= "soda_manganization.jpg";
	private static final String			MANGAGENERATOR_PACKAGE_NAME		= "jp.co.vellato.android.mangagenerator";
	private static final String			MANGAGENERATOR_ACTIVITY_NAME	= "jp.co.vellato.android.mangagenerator.ActivityImport";
	private static final String			FILE_PROVIDER_SUFFIX			= ".fileprovider";
	private static final String			TAG								= "manga_connector";
	/**
	 * Every sent image is exactly 480x640 (3:4 portrait); decoding also aims to keep at least this
	 * size.
	 */
	private static final int			WIDTH_PIXEL						= 480;
	private static final int			HEIGHT_PIXEL					= 640;
	/**
	 * The maximum quality Bitmap.compress accepts.
	 */
	private static final int			JPEG_QUALITY					= 100;

	/**
	 * デバッグON・OFF
	 * @param debug true = 有効 false = 無効
	 */
	public static void setLogger(boolean debug) {
		MangaConnector.debug = debug;
	}

	/**
	 * Outcome of isConnectableMangaGenerator, which startManganization uses to choose between
	 * launching and one of two dialogs.
	 */
	private static enum Connectability {
		/** 利用可能 **/
		Available,
		/** 利用不可(バージョン違い) **/
		InAvailable,
		/** 未インストール **/
		NotInstalled,
	}

	/**
	 * 漫画風製作所を起動します
	 * @param context
	 * @param file
	 */
	public static void startManganization(Context context, File file) {
		// Fails before any decoding when the path is null or absent.
		if (file == null) throw new IllegalArgumentException("file is null");
		if (!file.exists()) throw new IllegalArgumentException("file does not exist");
		// bitmapに変換
		Bitmap bitmap = decodeSampleSizedFile(file.getAbsolutePath(), WIDTH_PIXEL, HEIGHT_PIXEL);
		// Null here means the file could not be read as an image.
		if (bitmap == null)
			throw new IllegalArgumentException("file content is not bitmap");
		startManganization(context, bitmap);
	}

	/**
	 * A null bitmap makes this a silent no-op.
	 */
	public static void startManganization(Context context, Bitmap bitmap) {
		Connectability connectability;
		if (bitmap != null) {
			connectability = isConnectableMangaGenerator(context);
			if (connectability == Connectability.Available) {
				try {
					// trimで480x640のサイズに切り取る。
					Bitmap trimmed = getTrimmedBitmap(bitmap);
					// Has to come before the URI is made, since that URI names the file this call
					// writes in the private files directory.
					writeBitmapAsJpeg(context, trimmed, FILE_NAME, JPEG_QUALITY);

					Intent intent = new Intent(INTENT_MANGA);
					intent.setClassName(MANGAGENERATOR_PACKAGE_NAME, MANGAGENERATOR_ACTIVITY_NAME);
					intent.setPackage(context.getPackageName());
					// The file stays private: the target app reads it through this URI, granted to it alone.
					intent.setDataAndType(FileProvider.getUriForFile(context, context.getPackageName() + FILE_PROVIDER_SUFFIX, context.getFileStreamPath(FILE_NAME)), "image/jpeg");
					// Lets the receiving activity read the content URI.
					intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
					context.startActivity(intent);
				} catch (IOException e) {
					e.printStackTrace();
					log(e.getMessage());
					// Checked errors are turned into an unchecked IllegalStateException, keeping
					// only the message.
					throw new IllegalStateException(e.getMessage());
				} catch (ActivityNotFoundException e) {
					e.printStackTrace();
					log(e.getMessage());
					throw new IllegalStateException(e.getMessage());
				}
			} else if (connectability == Connectability.InAvailable) {
				String message = "";
				// Matches only language ja with country JP exactly; other locales, including a
				// bare ja, get English.
				if (Locale.getDefault().equals(Locale.JAPAN))
					message = "\u6f2b\u753b\u98a8\u88fd\u4f5c\u6240\u3092\u30a2\u30c3\u30d7\u30c7\u30fc\u30c8\u3057\u3066\u304f\u3060\u3055\u3044";
				else
					message = "You need to update MangaGenerator.";

				createDownloadDialog(context, "", message).show();
			} else if (connectability == Connectability.NotInstalled) {
				String message = "";
				if (Locale.getDefault().equals(Locale.JAPAN))
					message = "\u6f2b\u753b\u98a8\u88fd\u4f5c\u6240\u3092\u30a4\u30f3\u30b9\u30c8\u30fc\u30eb\u3057\u3066\u304f\u3060\u3055\u3044";
				else
					message = "You need to install MangaGenerator.";

				createDownloadDialog(context, "", message).show();
			}
		}
	}

	/**
	 * Scales the image until it covers the frame, then crops the overflow evenly from both ends.
	 * Example: 1200x900 (ratio 1.33) scales to 853x640, and startX = (853 - 480) / 2 = 186;
	 * 480x1280 (ratio 0.375) stays 480x1280, and startY = 320.
	 */
	private static Bitmap getTrimmedBitmap(Bitmap bitmap) {
		Bitmap result;
		int originalWidth = bitmap.getWidth();
		int originalHeight = bitmap.getHeight();
		// Float division is needed; integer division would turn 480/640 into 0.
		if ((float) originalWidth / originalHeight > (float) WIDTH_PIXEL / HEIGHT_PIXEL) {
			// 横長: 高さを合わせて左右を切る
			int calculatedWidth = (int) ((float) HEIGHT_PIXEL / originalHeight * originalWidth);
			Bitmap temp = Bitmap.createScaledBitmap(bitmap, calculatedWidth, HEIGHT_PIXEL, true);
			// size : widthPixel, heightPixel 分を取り出す
			int startX = (temp.getWidth() - WIDTH_PIXEL) / 2;
			// Takes the middle 480 columns of the scaled image.
			result = Bitmap.createBitmap(temp, startX, 0, WIDTH_PIXEL, HEIGHT_PIXEL);
		} else {
			// 縦長: 幅を合わせて上下を切る
			int calculatedHeight = (int) ((float) WIDTH_PIXEL / originalWidth * originalHeight);
			Bitmap temp = Bitmap.createScaledBitmap(bitmap, WIDTH_PIXEL, calculatedHeight, true);
			// size : widthPixel, heightPixel 分を取り出す
			int startY = (temp.getHeight() - HEIGHT_PIXEL) / 2;
			// Takes the middle 640 rows of the scaled image.
			result = Bitmap.createBitmap(temp, 0, startY, WIDTH_PIXEL, HEIGHT_PIXEL);
		}
		log("trim result w:" + result.getWidth() + " h:" + result.getHeight());
		return result;
	}

	/**
	 * Writes with MODE_PRIVATE, replacing any existing file; the finally block closes the stream
	 * whether compress succeeds or an exception is thrown.
	 */
	private static void writeBitmapAsJpeg(Context context, Bitmap bitmap, String fileName, int jpegQuality) throws IOException {
		FileOutputStream outputStream = null;
		try {
			outputStream = context.openFileOutput(fileName, Context.MODE_PRIVATE);
			bitmap.compress(Bitmap.CompressFormat.JPEG, jpegQuality, outputStream);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			log(e.getMessage());
			throw e;
		} finally {
			if (outputStream != null) {
				outputStream.close();
			}
		}
	}

	/**
	 * Looks only at apps that have a launcher activity. The first one with the target package name
	 * is checked against CONNECTABLE_VERSION_CODE.
	 */
	private static Connectability isConnectableMangaGenerator(Context context) {
		Intent mainIntent = new Intent();
		mainIntent.setAction(Intent.ACTION_MAIN);
		mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
		List<ResolveInfo> resolveInfos = context.getPackageManager().queryIntentActivities(mainIntent, 0);
		Connectability result;
		for (ResolveInfo resolve : resolveInfos) {
			if (resolve.activityInfo.packageName.equals(MANGAGENERATOR_PACKAGE_NAME)) {
				log("found MangaGenerator in the phone");
				try {
					PackageInfo packageinfo = context.getPackageManager().getPackageInfo(resolve.activityInfo.packageName, PackageManager.GET_ACTIVITIES);
					if (packageinfo.versionCode >= CONNECTABLE_VERSION_CODE) {
						log("AVAILABLE : versionCode is " + packageinfo.versionCode);
						result = Connectability.Available;
					} else {
						log("NEED UPDATE : versionCode is " + packageinfo.versionCode);
						result = Connectability.InAvailable;
					}
				} catch (PackageManager.NameNotFoundException e) {
					e.printStackTrace();
					log(e.getMessage());
					result = Connectability.NotInstalled;
				}
				return result;
			}
		}
		log("Not found MangaGenerator");
		// Covers both an empty query result and a result without the target package.
		return Connectability.NotInstalled;
	}

	/**
	 * The dialog can be cancelled. Its positive button opens the target's market details page, and
	 * the cancel button only dismisses it.
	 */
	private static Dialog createDownloadDialog(final Context context, String title, String message) {
		String downloadText = "";
		if (Locale.getDefault().equals(Locale.JAPAN))
			downloadText = "\u30c0\u30a6\u30f3\u30ed\u30fc\u30c9";
		else
			downloadText = "Download";

		AlertDialog.Builder builder = new AlertDialog.Builder(context).setMessage(message).setTitle(title).setCancelable(true).setPositiveButton(downloadText, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				Uri uri = Uri.parse("market://details?id=" + MANGAGENERATOR_PACKAGE_NAME);
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				context.startActivity(intent);
			}
		}).setNegativeButton(context.getString(android.R.string.cancel), null);
		return builder.create();
	}

	/**
	 * The bounds-only first decode yields the dimensions without allocating pixels; the second
	 * decode uses the power-of-two sample size computed from them.
	 */
	private static Bitmap decodeSampleSizedFile(String fileName, int widthPixel, int heightPixel) {
		// 概要サイズ取得
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(fileName, options);

		// 適正サイズ取得
		int sample_size = getSampleSize(options.outWidth, options.outHeight, widthPixel, heightPixel);

		// 変換サイズを設定
		options.inJustDecodeBounds = false;
		// With inSampleSize n, each dimension comes out about 1/n of the original.
		options.inSampleSize = sample_size;

		// バイナリーとして再オープン
		return BitmapFactory.decodeFile(fileName, options);
	}

	/**
	 * Returns the largest power of two that keeps both halved sides at or above the minimum.
	 * Example: 2000x2000 with minimum 480x640 halves once to 1000x1000 (2); 500 is below 640, so
	 * it returns 2. Unknown dimensions of -1 give 0 after halving, so it returns 1.
	 */
	private static int getSampleSize(int width, int height, int leastWidthPixel, int leastHeightPixel) {
		// 2のべき乗倍率を取得
		int scale = 1;
		while (true) {
			if ((width / 2) < leastWidthPixel || (height / 2) < leastHeightPixel)
				break;
			width /= 2;
			height /= 2;
			scale *= 2;
		}

		// scaleを返す
		log("original w:" + width + " h:" + height + " scale:" + scale);
		return scale;
	}

	/**
	 * Writes to the verbose log only when debugging is on.
	 */
	private static void log(String message) {
		if (debug)
			Log.v(TAG, message);
	}
}
