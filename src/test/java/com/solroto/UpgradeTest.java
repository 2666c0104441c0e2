/*
 * Exercises the in-app upgrade flow against the shop server, whose latestVersion and updateType
 * fields set what the version check returns. An optional update appears under tag "dialog" with
 * cancel and update buttons, and cancel saves the offered version as skipped. A forced update uses
 * a ToastDialog with a single button. Updating needs storage permission, downloads the APK behind
 * a progress dialog and opens the installer through a FileProvider URI. waitFor finds dialogs by
 * both tag and shown text.
 */
package com.solroto;

import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AppCompatActivity;

import com.solroto.controller.ExerciseActivity;
import com.solroto.controller.IndexActivity;
import com.solroto.controller.MainActivity;
import com.solroto.dialog.ToastDialog;
import com.solroto.utils.CommonUtils;
import com.solroto.utils.ConstantUtils;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import shopserver.ShopServer;

public class UpgradeTest extends AppTestSupport {
    /**
     * The offer text as shown: the new version, then the release notes line by line.
     */
    private static final String OFFER = "发现新版本v1.1.0\n1. 修复已知问题\n2. 优化心率显示";
    private final Application app = RuntimeEnvironment.getApplication();

    /** Waits for the dialog under tag that shows content, and returns it. */
    private static DialogFragment waitFor(AppCompatActivity activity, String tag, String content) {
        // Matching on the content as well as the tag stops a dialog with the same tag but other
        // text from ending the wait.
        idleUntil(content, () -> dialog(activity, tag) != null
                && texts(dialog(activity, tag).getView()).contains(content));
        return dialog(activity, tag);
    }

    private static void click(DialogFragment dialog, int id) {
        dialog.getView().findViewById(id).performClick();
    }

    @Test
    public void optionalUpdateIsOfferedOnEachScreenAndCancelSkipsThatVersion() {
        logIn();
        for (Class<? extends AppCompatActivity> screen : Arrays.asList(MainActivity.class, ExerciseActivity.class)) {
            AppCompatActivity activity = Robolectric.setupActivity(screen);
            // The optional offer shows on MainActivity and on ExerciseActivity alike, with title,
            // text, cancel and update in that order.
            assertEquals(Arrays.asList("提示", OFFER, "取消", "更新"), texts(waitFor(activity, "dialog", OFFER).getView()));
        }
        IndexActivity index = Robolectric.setupActivity(IndexActivity.class);
        // tv_left is cancel, and it records 1.1.0 as the latest version seen.
        click(waitFor(index, "dialog", OFFER), R.id.tv_left);
        assertEquals("1.1.0", CommonUtils.INSTANCE.getLatestVersion(app));

        IndexActivity later = Robolectric.setupActivity(IndexActivity.class);
        // Waiting for the version reply first means the missing dialog is a real skip, not a reply
        // still in flight.
        idleUntil("the version reply", () -> later.getViewModel().getDataCheckAppVersionResp().getValue() != null);
        assertNull(dialog(later, "dialog"));
        server.latestVersion = "1.2.0"; // a newer version than the skipped one is offered again
        waitFor(Robolectric.setupActivity(IndexActivity.class), "dialog", OFFER.replace("1.1.0", "1.2.0"));
    }

    @Test
    public void forcedUpdateDownloadsTheApkWithProgressAndOpensTheInstaller() throws Exception {
        // saveDir was fixed when an earlier test first used ConstantUtils; on a device the storage path never changes
        ShadowEnvironment.setExternalStorageDirectory(new File(ConstantUtils.INSTANCE.getSaveDir()).getParentFile().toPath());
        // Update type "2" makes the offer forced.
        server.updateType = "2";
        shadowOf(app).grantPermissions(WRITE_EXTERNAL_STORAGE);
        IndexActivity index = Robolectric.setupActivity(IndexActivity.class);
        DialogFragment forced = waitFor(index, ToastDialog.TAG, OFFER);
        assertEquals(Arrays.asList("提示", OFFER, "更新"), texts(forced.getView()));
        // The forced dialog cannot be dismissed and has no cancel button.
        assertFalse(forced.isCancelable());

        click(forced, R.id.tv_btn);
        // The progress dialog shows as soon as the download starts.
        assertTrue(index.getProgressDialog().isShowing());
        idleUntil("the installer", () -> shadowOf(index).peekNextStartedActivity() != null);
        Intent install = shadowOf(index).getNextStartedActivity();
        assertFalse(index.getProgressDialog().isShowing());
        // When the download ends, the progress dialog is hidden after reaching 100.
        assertEquals(100, index.getProgressDialog().getProgress());
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        // The installer gets the APK as a content URI from the app's FileProvider, with read
        // permission granted, rather than as a file path.
        assertEquals("content://com.solroto.fileprovider/apk/upgrade.apk", install.getData().toString());
        byte[] served = ShopServer.class.getResourceAsStream("/shopserver/files/upgrade.apk").readAllBytes();
        // The saved file must match the served APK byte for byte.
        assertArrayEquals(served, Files.readAllBytes(new File(ConstantUtils.INSTANCE.getSaveDir() + "apk/upgrade.apk").toPath()));
    }

    @Test
    public void deniedStoragePermissionLeadsToSettingsAndAFailedDownloadToasts() {
        IndexActivity index = Robolectric.setupActivity(IndexActivity.class);
        click(waitFor(index, "dialog", OFFER), R.id.tv_right);
        // Without the permission, tv_right (update) makes the screen request
        // WRITE_EXTERNAL_STORAGE before downloading.
        ShadowActivity.PermissionsRequest ask = shadowOf(index).getLastRequestedPermission();
        assertEquals(Arrays.asList(WRITE_EXTERNAL_STORAGE), Arrays.asList(ask.requestedPermissions));
        // Reporting a denial opens a dialog pointing to the app's permission settings, and no
        // download starts.
        index.onRequestPermissionsResult(ask.requestCode, ask.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        DialogFragment denied = waitFor(index, "dialog", "存储权限被禁用，请到应用管理-jytv-权限处开启存储权限");
        assertFalse(index.getProgressDialog().isShowing());
        click(denied, R.id.tv_right);
        // The dialog's right button opens application settings and finishes the screen.
        assertEquals(Settings.ACTION_APPLICATION_SETTINGS, shadowOf(index).getNextStartedActivity().getAction());
        assertTrue(index.isFinishing());

        shadowOf(app).grantPermissions(WRITE_EXTERNAL_STORAGE);
        IndexActivity again = Robolectric.setupActivity(IndexActivity.class);
        DialogFragment offer = waitFor(again, "dialog", OFFER);
        server.stop(); // the download finds no server
        click(offer, R.id.tv_right);
        // A failed download shows the network-error toast and hides the progress dialog.
        idleUntil("the failure toast", () -> ShadowToast.showedToast("网络异常"));
        assertFalse(again.getProgressDialog().isShowing());
    }

    @Test
    public void settingsVersionCheckSaysNoNewVersionWhenTheAppIsCurrent() {
        logIn();
        server.latestVersion = "1.0.0";
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        // Waiting for the start-up check first means its reply has already been handled when the
        // dialog is looked for.
        idleUntil("the start check", () -> main.getViewModel().getDataCheckAppVersionResp().getValue() != null);
        // An up-to-date app shows nothing on start.
        assertNull(dialog(main, ToastDialog.TAG));
        main.findViewById(R.id.clayout_setting).performClick();
        DialogFragment settings = waitFor(main, "SettingDF", "设置");
        // The settings dialog's right entry runs the check on demand and reports "no new version"
        // with a single confirm button.
        click(settings, R.id.clayout_right);
        assertEquals(Arrays.asList("提示", "暂无新版本", "确定"), texts(waitFor(main, ToastDialog.TAG, "暂无新版本").getView()));
    }
}
