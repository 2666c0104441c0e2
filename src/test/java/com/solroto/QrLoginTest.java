/*
 * Covers the QR login screen. showCode opens QrCodeLoginActivity and waits for the login-code
 * reply, and scan decodes the shown image back to its text. server.confirmLogin confirms that text
 * as a manager's phone would. The screen's polling then sees the confirmation, saves the shop and
 * token, and hands over to MainActivity. The expiry test replaces RxJava's computation and
 * new-thread schedulers, and resetRx restores them after every test.
 */
package com.solroto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import com.solroto.controller.IndexActivity;
import com.solroto.controller.MainActivity;
import com.solroto.controller.QrCodeLoginActivity;
import com.solroto.dialog.ToastDialog;
import com.solroto.utils.CommonUtils;

import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import rx.plugins.RxJavaHooks;
import rx.schedulers.Schedulers;
import rx.schedulers.TestScheduler;

public class QrLoginTest extends AppTestSupport {
    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void resetRx() {
        // RxJavaHooks are global, so without this reset the hooked schedulers would stay in force
        // for later tests in the same JVM.
        RxJavaHooks.reset();
    }

    /** The text a manager's phone reads from the QR code on the screen. */
    private static String scan(QrCodeLoginActivity activity) throws Exception {
        return decodeQr(activity.findViewById(R.id.img_qrcode));
    }

    private static QrCodeLoginActivity showCode() {
        QrCodeLoginActivity activity = Robolectric.setupActivity(QrCodeLoginActivity.class);
        // A non-null reply means the code has arrived, and scan reads the image right after.
        idleUntil("the login QR code", () -> activity.getViewModel().getDataGetLoginQrResp().getValue() != null);
        return activity;
    }

    private static void waitForMain(QrCodeLoginActivity activity) {
        // The screen finishes itself once login succeeds, so finishing is the signal to check
        // which activity it started.
        idleUntil("MainActivity", () -> activity.isFinishing());
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void loginButtonOpensQrLoginWhichWaitsForTheShopToConfirmTheScannedCode() throws Exception {
        IndexActivity index = Robolectric.setupActivity(IndexActivity.class);
        index.findViewById(R.id.img_login).performClick();
        Intent open = shadowOf(index).getNextStartedActivity();
        assertEquals(QrCodeLoginActivity.class.getName(), open.getComponent().getClassName());

        // no antenna seen yet: no device id, no request
        QrCodeLoginActivity noDevice = Robolectric.buildActivity(QrCodeLoginActivity.class, open).setup().get();
        // Without a saved device id, the screen shows a toast asking to check the antenna and
        // heart-rate device and never calls the server. So no loading dialog and no QR image
        // appear.
        assertTrue(ShadowToast.showedToast("请检查是否已插入天线设备和开启心率器"));
        assertEquals(0, noDevice.getLoadingDialogCount());
        assertNull(((ImageView) noDevice.findViewById(R.id.img_qrcode)).getDrawable());

        CommonUtils.INSTANCE.saveDeviceId(app, "0074565");
        server.loginHoldMillis = 150; // the poll answers "waiting" quickly, so the screen must keep polling
        QrCodeLoginActivity activity = showCode();
        String text = scan(activity);
        // The code text is "login", the device's id and a 32-hex-digit part, separated by "|".
        assertTrue(text, text.matches("login\\|" + CommonUtils.INSTANCE.getId(app) + "\\|[0-9a-f]{32}"));
        long end = System.currentTimeMillis() + 600;
        // Waiting 600 ms with each reply held for 150 ms lets several unconfirmed polls come back,
        // and the screen must neither finish nor show them.
        idleUntil("a few unconfirmed polls", () -> System.currentTimeMillis() > end);
        assertFalse(activity.isFinishing());
        assertNull(dialog(activity, ToastDialog.TAG)); // "waiting" replies are not shown

        // Once the server marks the scanned text as confirmed, the next poll completes the login.
        assertTrue(server.confirmLogin(text));
        waitForMain(activity);
        assertEquals("1", CommonUtils.INSTANCE.getShopId(app));
        assertEquals("活力健身馆", CommonUtils.INSTANCE.getShopName(app));
        // The saved token is the 48-character token the server issues.
        assertEquals(48, CommonUtils.INSTANCE.getToken(app).length());
    }

    @Test
    public void expiredCodeShowsDisabledAfterTheServersValidTimeAndAClickFetchesANewOne() throws Exception {
        TestScheduler clock = new TestScheduler();
        // Rx timers on the computation scheduler now advance only when clock does, so 600 seconds
        // pass at once.
        RxJavaHooks.setOnComputationScheduler(s -> clock);
        RxJavaHooks.setOnNewThreadScheduler(s -> Schedulers.immediate()); // the timer is set before we move the clock
        CommonUtils.INSTANCE.saveDeviceId(app, "0074565");
        server.loginHoldMillis = 150;
        QrCodeLoginActivity activity = showCode();
        String first = scan(activity);
        View disabled = activity.findViewById(R.id.clayout_qrcode_disabled);
        View qr = activity.findViewById(R.id.img_qrcode);

        // At 599 s the code is still shown as valid.
        clock.advanceTimeBy(599, TimeUnit.SECONDS);
        idleUntil("599 s", () -> true);
        assertEquals(View.INVISIBLE, disabled.getVisibility());
        assertEquals(View.VISIBLE, qr.getVisibility());
        // The 600th second switches the screen to the disabled overlay, which also takes focus so
        // a click reaches it.
        clock.advanceTimeBy(1, TimeUnit.SECONDS);
        idleUntil("the code to show expired", () -> disabled.getVisibility() == View.VISIBLE);
        assertEquals(View.INVISIBLE, qr.getVisibility());
        assertTrue(disabled.isFocused());

        // Clicking the disabled overlay fetches a fresh code and shows it again.
        disabled.performClick();
        idleUntil("a new code", () -> qr.getVisibility() == View.VISIBLE);
        assertEquals(View.INVISIBLE, disabled.getVisibility());
        String second = scan(activity);
        assertNotEquals(first, second);
        // Only the part after the last "|" changes; the prefix with the device id stays the same.
        assertEquals(first.substring(0, first.lastIndexOf('|')), second.substring(0, second.lastIndexOf('|')));
        assertTrue(server.confirmLogin(second)); // the polling picks up the new code
        waitForMain(activity);
    }
}
