/*
 * Checks that SettingManager values persist across a fresh singleton. Each test clears the static
 * instance by reflection, writes values, clears it again and reads them back. The tests cover the
 * free and paid scene choices, the four image-tone values and their defaults after clearImageTone,
 * the camera availability states and camera id, and the purchase flags per key.
 */
package jp.co.vellato.android.bigheadcamera;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class SettingManagerTest {

    /** A new instance, as after the app is started again. */
    private static SettingManager restarted() {
        // Nulling the static field forces getInstance to build a new object, so the values
        // asserted afterwards cannot come from the old object's fields.
        ReflectionHelpers.setStaticField(SettingManager.class, "mInstance", null);
        return SettingManager.getInstance(RuntimeEnvironment.getApplication());
    }

    /**
     * Runs before each test so that no instance from an earlier test carries its fields in.
     */
    @Before
    public void newApp() {
        restarted();
    }

    @Test
    public void valuesSurviveANewInstance() {
        SettingManager setting = SettingManager.getInstance(RuntimeEnvironment.getApplication());
        setting.setFreeLastSelected(false);
        setting.setFreeSceneIndex(3);
        setting.setFreeScenePageNumber(2);
        setting.setPaidSceneFilePath("/bg.png", "/sf.png");
        setting.setEdge2(10);
        setting.setScreenTone2(20);
        setting.setBGThreshold2(30);
        setting.setBlack2(40);

        setting = restarted();
        assertFalse(setting.isFreeLastSelected());
        // The index set through setFreeSceneIndex comes back through getSceneIndex.
        assertEquals(3, setting.getSceneIndex());
        assertEquals(2, setting.getFreeScenePageNumber());
        // The background and second path come back as one array, in the order they were given.
        assertArrayEquals(new String[] { "/bg.png", "/sf.png" }, setting.getPaidSceneFilePath());
        assertEquals(10, setting.getEdge2());
        assertEquals(20, setting.getScreenTone2());
        assertEquals(30, setting.getBGThreshold2());
        assertEquals(40, setting.getBlack2());
    }

    @Test
    public void clearImageToneRestoresTheFourDefaults() {
        SettingManager setting = SettingManager.getInstance(RuntimeEnvironment.getApplication());
        setting.setEdge2(1);
        setting.setScreenTone2(2);
        setting.setBGThreshold2(3);
        setting.setBlack2(4);
        setting.clearImageTone();

        setting = restarted();
        // Defaults after clearing are edge 50, screen tone 38, background threshold 77 and black
        // 51.
        assertEquals(50, setting.getEdge2());
        assertEquals(38, setting.getScreenTone2());
        assertEquals(77, setting.getBGThreshold2());
        assertEquals(51, setting.getBlack2());
    }

    @Test
    public void cameraStatesAndPurchasesSurviveANewInstance() {
        SettingManager setting = SettingManager.getInstance(RuntimeEnvironment.getApplication());
        // A fresh start reports the back camera as not checked yet and no purchase for the key.
        assertEquals(SettingManager.CAMERA_NOT_CHECKED_YET, setting.isAvailableBackCamera());
        assertFalse(setting.hasPurchased("scene_pack"));
        setting.setAvailableBackCamera(SettingManager.CAMERA_AVAILABLE);
        setting.setAvailableFrontCamera(SettingManager.CAMERA_NOT_AVAILABLE);
        setting.setCameraId(1);
        setting.setPurchased("scene_pack", true);

        setting = restarted();
        assertEquals(SettingManager.CAMERA_AVAILABLE, setting.isAvailableBackCamera());
        assertEquals(SettingManager.CAMERA_NOT_AVAILABLE, setting.isAvailableFrontCamera());
        assertEquals(1, setting.getCameraId());
        assertTrue(setting.hasPurchased("scene_pack"));
        // Purchase flags are per key: setting one leaves another key false.
        assertFalse(setting.hasPurchased("other_pack"));
    }
}
