/*
 * Base for the Robolectric UI tests, all run on a landscape television configuration. Before each
 * test a server is started on a free port, BASE_URL is pointed at it and touch mode is turned off;
 * after the test the server is stopped. Robolectric's main looper runs only when asked, so the
 * helpers idle it before looking, and idleUntil also sleeps so replies from network threads can
 * land. Helpers log in over real HTTP, find dialogs that are actually showing, and read back the
 * texts and QR codes on screen.
 */
package com.solroto;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import androidx.test.platform.app.InstrumentationRegistry;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.solroto.http.OkHttpManager;
import com.solroto.http.req.GetLoginQrCodeReq;
import com.solroto.http.req.LoginReq;
import com.solroto.http.resp.GetLoginQrCodeResp;
import com.solroto.http.resp.LoginResp;
import com.solroto.utils.CommonUtils;
import com.solroto.utils.ConstantUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import shopserver.ShopServer;

/** Runs each test against a fresh stand-in shop server, the app's BASE_URL pointed at it. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-television-xhdpi")
public abstract class AppTestSupport {
    protected ShopServer server;

    @Before
    public void startServer() {
        // Port 0 lets the system pick a free port, so each test gets its own server, apart from
        // AppStart's fixed one.
        server = ShopServer.start(0);
        ConstantUtils.INSTANCE.setBASE_URL(server.baseUrl());
        // With touch mode off, requestFocus calls in the dialogs take effect, as with a remote.
        InstrumentationRegistry.getInstrumentation().setInTouchMode(false); // a TV's remote, not touch
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Runs the main looper until the condition holds (network replies arrive from other threads). */
    public static void idleUntil(String what, BooleanSupplier condition) {
        // A 15 s real-time budget. Each round runs every ready main-looper task, checks the
        // condition, and then sleeps 10 ms so background threads can post more work.
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Logs the shop in as a scanning manager would, and saves the token as the app does. */
    protected String logIn() {
        OkHttpManager http = OkHttpManager.INSTANCE;
        Gson gson = new Gson();
        // Posts directly through OkHttpManager and reads each reply at once, skipping the screens.
        GetLoginQrCodeResp qr = gson.fromJson(http.post(ConstantUtils.INSTANCE.getGet_login_qrcode(),
                new GetLoginQrCodeReq("0074565", "600"), http.getClient()), GetLoginQrCodeResp.class);
        // confirmLogin acts as the scan that confirms the code, given login, the cast id and the
        // QR data joined by bars.
        server.confirmLogin("login|" + qr.getData().getMiracast_id() + "|" + qr.getData().getQrcode_data());
        // The confirmed code can then be exchanged for the token and shop name.
        LoginResp login = gson.fromJson(http.post(ConstantUtils.INSTANCE.getQrcode_login(),
                new LoginReq(qr.getData().getMiracast_id(), qr.getData().getQrcode_data()), http.getClient()), LoginResp.class);
        CommonUtils.INSTANCE.saveShopName(RuntimeEnvironment.getApplication(), login.getData().getShop_name());
        CommonUtils.INSTANCE.saveToken(RuntimeEnvironment.getApplication(), login.getData().getToken());
        // Returned so tests can compare the saved token after logout steps.
        return login.getData().getToken();
    }

    /** The dialog fragment shown under tag once the main looper is idle, or null. */
    protected static DialogFragment dialog(AppCompatActivity activity, String tag) {
        // Idles first so a show committed to the main looper has been carried out before the
        // lookup.
        shadowOf(Looper.getMainLooper()).idle();
        return showing(activity, tag);
    }

    protected static DialogFragment showing(AppCompatActivity activity, String tag) {
        Fragment fragment = activity.getSupportFragmentManager().findFragmentByTag(tag);
        // A fragment that is found but has no dialog, or a dialog that is no longer showing, gives
        // null, so tests can assert that a dismissed dialog is gone.
        return fragment instanceof DialogFragment && ((DialogFragment) fragment).getDialog() != null
                && ((DialogFragment) fragment).getDialog().isShowing() ? (DialogFragment) fragment : null;
    }

    /** The texts of the visible TextViews under view, in layout order. */
    public static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        // A view that is not VISIBLE hides its whole subtree, so a GONE layout contributes no
        // texts even if its children have some.
        if (view.getVisibility() != View.VISIBLE) {
            return texts;
        }
        // Empty TextViews are skipped.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            // Depth first, children in index order, so a parent's own text comes before its
            // children's.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }

    protected static View root(Activity activity) {
        return activity.getWindow().getDecorView();
    }

    /** Reads back the QR code an ImageView shows. */
    public static String decodeQr(ImageView view) throws Exception {
        // The drawable must be a BitmapDrawable; any other kind fails the cast.
        Bitmap bitmap = ((BitmapDrawable) view.getDrawable()).getBitmap();
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        RGBLuminanceSource source = new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels);
        // PURE_BARCODE tells ZXing the image is just an upright code on a plain margin, as
        // createQRCode draws it, so no detection step is needed.
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source)),
                Collections.singletonMap(DecodeHintType.PURE_BARCODE, Boolean.TRUE)).getText();
    }
}
