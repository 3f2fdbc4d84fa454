/*
 * Parameterized Robolectric tests run the same cases against HeadHeadConnector and MangaConnector.
 * Each row gives the target package, the lowest accepted version, a file name, a log tag, and
 * method references for the file start, the bitmap start and the logger switch. Tests install a
 * fake target with a launcher entry in the shadow package manager. They then check that a large
 * image reaches the import activity as a 480x640 JPEG behind a read grant, that old or missing
 * targets get update or install dialogs, that bad files are refused, and that logging follows
 * setLogger.
 */
package jp.co.vellato.android.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Looper;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.function.BiConsumer;
import java.util.function.Consumer;

import jp.co.vellato.android.lib.headheadconnector.HeadHeadConnector;
import jp.co.vellato.android.lib.mangaconnector.MangaConnector;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.ParameterizedRobolectricTestRunner.Parameters;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

/** Both connectors, each against its own target app. */
@RunWith(ParameterizedRobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ConnectorTest {

    /**
     * The name pattern labels each run by its target package.
     */
    @Parameters(name = "{0}")
    public static List<Object[]> connectors() {
        // The typed variables pick the File or the Bitmap overload of each static start method.
        BiConsumer<Context, File> headHeadFile = HeadHeadConnector::startHeadHead;
        BiConsumer<Context, Bitmap> headHeadBitmap = HeadHeadConnector::startHeadHead;
        BiConsumer<Context, File> mangaFile = MangaConnector::startManganization;
        BiConsumer<Context, Bitmap> mangaBitmap = MangaConnector::startManganization;
        // Row order matches the constructor: package, connectable version, file name, log tag,
        // then the three calls.
        return Arrays.asList(
                new Object[] { "jp.co.vellato.android.headhead", 1, "soda_headhead.jpg",
                        "headhead_connector", headHeadFile, headHeadBitmap,
                        (Consumer<Boolean>) HeadHeadConnector::setLogger },
                new Object[] { "jp.co.vellato.android.mangagenerator", 53,
                        "soda_manganization.jpg", "manga_connector", mangaFile, mangaBitmap,
                        (Consumer<Boolean>) MangaConnector::setLogger });
    }

    private final String targetPackage;
    /**
     * Lowest versionCode the connector accepts; the update test installs one below it.
     */
    private final int connectableVersion;
    /**
     * Name of a file in the Activity's private files that the update test expects never to be
     * written.
     */
    private final String fileName;
    private final String tag;
    private final BiConsumer<Context, File> startWithFile;
    private final BiConsumer<Context, Bitmap> startWithBitmap;
    private final Consumer<Boolean> setLogger;
    /**
     * Rebuilt before each test.
     */
    private Activity activity;

    public ConnectorTest(String targetPackage, int connectableVersion, String fileName, String tag,
            BiConsumer<Context, File> startWithFile, BiConsumer<Context, Bitmap> startWithBitmap,
            Consumer<Boolean> setLogger) {
        this.targetPackage = targetPackage;
        this.connectableVersion = connectableVersion;
        this.fileName = fileName;
        this.tag = tag;
        this.startWithFile = startWithFile;
        this.startWithBitmap = startWithBitmap;
        this.setLogger = setLogger;
    }

    @Before
    public void startActivity() {
        // FileProvider keeps each authority's folders for the process; each test has its own.
        ((Map<?, ?>) ReflectionHelpers.getStaticField(FileProvider.class, "sCache")).clear();
        // A plain Activity serves as the caller, since the connectors take any Context.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /**
     * Registers the target with the given versionCode and a MAIN/LAUNCHER activity named
     * ActivityMain, so it appears as an installed app with a launcher entry.
     */
    private void installTarget(int versionCode) {
        PackageInfo info = new PackageInfo();
        info.packageName = targetPackage;
        info.versionCode = versionCode;
        shadowOf(activity.getPackageManager()).installPackage(info);
        ComponentName launcher = new ComponentName(targetPackage, targetPackage + ".ActivityMain");
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(launcher);
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(launcher, filter);
    }

    @Test
    public void anInstalledTargetGetsA480x640JpegAndItsImportActivity() throws Exception {
        installTarget(connectableVersion);
        // A 1600x900 landscape source makes the 480x640 portrait result show that the image is
        // resized, not copied.
        Bitmap wide = Bitmap.createBitmap(1600, 900, Bitmap.Config.ARGB_8888);
        wide.eraseColor(Color.RED);
        File source = new File(activity.getCacheDir(), "source.png");
        try (FileOutputStream out = new FileOutputStream(source)) {
            wide.compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        startWithFile.accept(activity, source);

        Intent started = shadowOf(activity).getNextStartedActivity();
        // The import activity's name is built from the target package.
        assertEquals(new ComponentName(targetPackage, targetPackage + ".ActivityImport"),
                started.getComponent());
        // The target app reads the private JPEG through the URI that the intent grants to it.
        assertTrue((started.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        BitmapFactory.Options options = new BitmapFactory.Options();
        Bitmap written;
        // Opens the intent's data URI through the content resolver, as the target app would.
        try (InputStream in = activity.getContentResolver().openInputStream(started.getData())) {
            written = BitmapFactory.decodeStream(in, null, options);
        }
        // outMimeType shows the stored format, which is JPEG even though the source is PNG.
        assertEquals("image/jpeg", options.outMimeType);
        assertEquals(480, written.getWidth());
        assertEquals(640, written.getHeight());
    }

    @Test
    public void anOldTargetGetsAnUpdateDialog() {
        // One below the accepted version brings up the update dialog, and no file is written.
        installTarget(connectableVersion - 1);
        startWithBitmap.accept(activity, Bitmap.createBitmap(480, 640, Bitmap.Config.ARGB_8888));

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertTrue(shadowOf(dialog).getMessage().toString().contains("update"));
        assertFalse(activity.getFileStreamPath(fileName).exists());
    }

    @Test
    public void aMissingTargetGetsAnInstallDialogThatOpensTheStore() {
        startWithBitmap.accept(activity, Bitmap.createBitmap(480, 640, Bitmap.Config.ARGB_8888));

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(dialog).getMessage().toString().contains("install"));
        // Nothing is launched before the tap; the positive button then starts a VIEW intent for
        // the store page.
        assertNull(shadowOf(activity).getNextStartedActivity());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The dialog delivers the click through the main looper, so idling runs it before the
        // check.
        shadowOf(Looper.getMainLooper()).idle();
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=" + targetPackage, store.getDataString());
    }

    @Test
    public void aNullMissingOrNonImageFileIsRefused() throws Exception {
        installTarget(connectableVersion);
        // A null file, a nonexistent path and a file that is not an image each throw
        // IllegalArgumentException, and none of them launches an activity.
        assertThrows(IllegalArgumentException.class, () -> startWithFile.accept(activity, null));
        assertThrows(IllegalArgumentException.class,
                () -> startWithFile.accept(activity, new File(activity.getCacheDir(), "none.jpg")));
        File text = new File(activity.getCacheDir(), "text.jpg");
        Files.write(text.toPath(), "not an image".getBytes("UTF-8"));
        assertThrows(IllegalArgumentException.class, () -> startWithFile.accept(activity, text));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void setLoggerTurnsTheVerboseLogOnAndOff() {
        // No target is installed here; the call still writes under the tag while logging is on.
        Bitmap bitmap = Bitmap.createBitmap(480, 640, Bitmap.Config.ARGB_8888);
        setLogger.accept(true);
        startWithBitmap.accept(activity, bitmap);
        assertFalse(ShadowLog.getLogsForTag(tag).isEmpty());

        setLogger.accept(false);
        // Clearing the log before the second call means an empty result shows that nothing was
        // logged with the logger off.
        ShadowLog.reset();
        startWithBitmap.accept(activity, bitmap);
        assertTrue(ShadowLog.getLogsForTag(tag).isEmpty());
    }
}
