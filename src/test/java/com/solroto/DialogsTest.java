/*
 * Tests the dialogs on MainActivity, IndexActivity and the SetBgDF picker against the per-test
 * server. Most tests log in for a real token, open MainActivity and wait until its loading count
 * falls to zero, meaning the opening requests have answered. They then click views and find
 * dialogs by tag through dialog and showing. Server failures are caused by pointing BASE_URL or
 * one request path elsewhere, and any such change is undone before the test ends.
 */
package com.solroto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.solroto.controller.IndexActivity;
import com.solroto.controller.MainActivity;
import com.solroto.dialog.LoadingDialog;
import com.solroto.dialog.ToastDialog;
import com.solroto.dialog.setbgdf.SetBgDF;
import com.solroto.utils.CommonUtils;
import com.solroto.utils.ConstantUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import shopserver.ShopServer;

public class DialogsTest extends AppTestSupport {
    private final Application app = RuntimeEnvironment.getApplication();

    private static String text(DialogFragment dialog, int id) {
        return ((TextView) dialog.getView().findViewById(id)).getText().toString();
    }

    private MainActivity openMain() {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        // A loading count of zero means every request the screen started on opening has answered.
        idleUntil("photo list", () -> main.getLoadingDialogCount() == 0);
        return main;
    }

    @Test
    public void changeAccountAsksFirstThenLogsOut() {
        // Sets the server's latest version to 1.0.0, whereas the settings test leaves the default
        // and expects the update dot.
        server.latestVersion = "1.0.0";
        String token = logIn();
        MainActivity main = openMain();
        main.findViewById(R.id.clayout_change_account).performClick();
        DialogFragment ask = dialog(main, "dialog");
        assertEquals("确定要退出登录吗？", text(ask, R.id.tv_content));
        // The left button cancels: the dialog goes and the token stays.
        ask.getView().findViewById(R.id.tv_left).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(dialog(main, "dialog"));
        assertEquals(token, CommonUtils.INSTANCE.getToken(app));

        main.findViewById(R.id.clayout_change_account).performClick();
        // The right button confirms: the activity finishes and the saved token becomes empty.
        dialog(main, "dialog").getView().findViewById(R.id.tv_right).performClick();
        idleUntil("logout", main::isFinishing);
        assertEquals("", CommonUtils.INSTANCE.getToken(app));
    }

    @Test
    public void settingsDialogShowsTheUpdateDotAndItsLeftButtonOpensThePicker() {
        logIn();
        MainActivity main = openMain();
        // The dot on the main screen appears once the version check has answered, and the settings
        // dialog copies its state when opened.
        idleUntil("version check", () -> main.findViewById(R.id.dot).getVisibility() == View.VISIBLE);
        main.findViewById(R.id.clayout_setting).performClick();
        DialogFragment settings = dialog(main, "SettingDF");
        assertEquals(View.VISIBLE, settings.getView().findViewById(R.id.dot).getVisibility());
        // The left button dismisses the settings dialog before the picker opens.
        settings.getView().findViewById(R.id.clayout_left).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(dialog(main, "SettingDF"));
        assertNotNull(dialog(main, "SetBgDF"));

        // The settings dialog reads the dot's visibility each time it opens, so hiding it by hand
        // is enough.
        main.findViewById(R.id.dot).setVisibility(View.GONE); // as after a check with no update
        main.findViewById(R.id.clayout_setting).performClick();
        assertEquals(View.GONE, dialog(main, "SettingDF").getView().findViewById(R.id.dot).getVisibility());
    }

    @Test
    public void serverAnswersGiveToastsAndDialogsOnScreensAndDialogs() {
        server.latestVersion = "1.0.0";
        // A server started and stopped at once leaves an address with nothing listening, so every
        // request fails and the screen shows the expected toast.
        ShopServer gone = ShopServer.start(0);
        gone.stop();
        ConstantUtils.INSTANCE.setBASE_URL(gone.baseUrl()); // no answer
        CommonUtils.INSTANCE.saveToken(app, "unknown");
        openMain();
        idleUntil("toast", () -> "网络异常".equals(ShadowToast.getTextOfLatestToast()));

        ConstantUtils.INSTANCE.setBASE_URL(server.baseUrl()); // the shop server ends an unknown token: 1101
        MainActivity main = openMain();
        DialogFragment invalid = dialog(main, ToastDialog.TAG);
        assertEquals("登录已失效，请重新登录", text(invalid, R.id.tv_content));
        // The saved token is cleared as soon as the dialog shows, before its button is pressed.
        assertEquals("", CommonUtils.INSTANCE.getToken(app));
        invalid.getView().findViewById(R.id.tv_btn).performClick();
        assertEquals(IndexActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        CommonUtils.INSTANCE.saveToken(app, "unknown"); // the same from a dialog
        IndexActivity index = Robolectric.setupActivity(IndexActivity.class);
        // Shown from a dialog, the ToastDialog goes into the picker's child fragment manager, not
        // the activity's.
        SetBgDF picker = new SetBgDF();
        picker.show(index.getSupportFragmentManager(), "SetBgDF");
        idleUntil("photo list", () -> picker.getLoadingDialogCount() == 0);
        Fragment inPicker = picker.getChildFragmentManager().findFragmentByTag(ToastDialog.TAG);
        assertEquals("登录已失效，请重新登录", text((DialogFragment) inPicker, R.id.tv_content));
        inPicker.getView().findViewById(R.id.tv_btn).performClick();
        assertEquals(IndexActivity.class.getName(), shadowOf(index).getNextStartedActivity().getComponent().getClassName());

        String photoList = ConstantUtils.INSTANCE.getGet_shop_photo_list(); // any other code: its msg
        // Pointing the photo list at a missing call gives another error code; the dialog then
        // shows the server's message, and the token is kept.
        ConstantUtils.INSTANCE.setGet_shop_photo_list("no_such_call/");
        try {
            logIn();
            MainActivity other = openMain();
            assertEquals("接口不存在", text(dialog(other, ToastDialog.TAG), R.id.tv_content));
            assertFalse(CommonUtils.INSTANCE.getToken(app).isEmpty());
        } finally {
            // Restored in finally so the changed path does not outlast this test, even when an
            // assertion fails.
            ConstantUtils.INSTANCE.setGet_shop_photo_list(photoList);
        }
    }

    @Test
    public void loadingShowsOnceForTwoRequestsAndHidesAfterTheLast() {
        logIn();
        MainActivity main = openMain();
        // Two requests raise the counter to 2 but add only one LoadingDialog fragment.
        main.httpCheckAppVersionWithPrompt();
        main.httpCheckAppVersionWithPrompt();
        assertEquals(2, main.getLoadingDialogCount());
        long shown = main.getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof LoadingDialog).count();
        assertEquals(1, shown);
        assertTrue(showing(main, LoadingDialog.TAG) != null);
        // runOneTask steps the main looper one task at a time, and after each step the dialog is
        // showing exactly when the count is above zero, so it hides only after the last reply.
        while (main.getLoadingDialogCount() > 0) {
            shadowOf(Looper.getMainLooper()).runOneTask();
            assertEquals(main.getLoadingDialogCount() > 0, showing(main, LoadingDialog.TAG) != null);
        }
        assertNull(dialog(main, LoadingDialog.TAG));

        // A hide at a count of zero does not stop the next show from displaying the dialog.
        main.hideAutoLoading(true); // one hide too many: the next request still shows it
        main.showAutoLoading(true);
        assertNotNull(dialog(main, LoadingDialog.TAG));
        // In a DialogFragment the loading dialog lives in its child fragment manager, so it is
        // looked up there.
        SetBgDF picker = new SetBgDF(); // the same in a dialog
        picker.show(main.getSupportFragmentManager(), "SetBgDF");
        idleUntil("photo list", () -> picker.getLoadingDialogCount() == 0);
        picker.hideAutoLoading(true);
        picker.showAutoLoading(true);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(((DialogFragment) picker.getChildFragmentManager().findFragmentByTag(LoadingDialog.TAG)).getDialog().isShowing());
    }
}
