/*
 * Covers the logged-in main screen and its background picker against the shop server. The @Before
 * step logs in with an up-to-date version so no upgrade dialog covers the screens. openMain and
 * openPicker wait for their loading dialogs to close, and shownRes tells the default background
 * from a downloaded photo. The background URL is kept through CommonUtils, checked against the
 * shop's photo list, passed into the exercise screen's intent and changed through SetBgDF.
 */
package com.solroto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;
import android.widget.TextView;

import com.solroto.controller.ExerciseActivity;
import com.solroto.controller.MainActivity;
import com.solroto.dialog.ToastDialog;
import com.solroto.dialog.setbgdf.SetBgDF;
import com.solroto.utils.CommonUtils;
import com.solroto.utils.ConstantUtils;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class ShopScreensTest extends AppTestSupport {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void loggedInWithNoUpdate() {
        server.latestVersion = "1.0.0";
        logIn();
    }

    private MainActivity openMain() {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        // MainActivity loads the shop's photo list on start behind a loading dialog. Once the
        // count is zero, the saved background has been checked against that list.
        idleUntil("photo list", () -> main.getLoadingDialogCount() == 0);
        return main;
    }

    private static int shownRes(ImageView view) {
        // A downloaded photo reports a resource id other than league_bg_qrcode, which is how the
        // tests tell it from the default image.
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void mainScreenShowsTheShopRestoresItsBackgroundAndZoomsTheFocusedCard() {
        CommonUtils.INSTANCE.saveDeviceId(app, "0074565");
        String photo = server.baseUrl() + "files/photo2.png";
        CommonUtils.INSTANCE.saveImgBg(app, photo);
        MainActivity main = openMain();
        assertEquals("活力健身馆", ((TextView) main.findViewById(R.id.tv_name)).getText().toString());
        assertEquals("ID:0074565", ((TextView) main.findViewById(R.id.tv_id)).getText().toString());
        // The saved URL is kept because the shop still lists photo2.
        assertEquals(photo, main.getBgUrl());
        ImageView bg = main.findViewById(R.id.img_bg);
        // The photo is drawn only after idling, so the view shows the default image until then.
        idleUntil("the photo drawn", () -> shownRes(bg) != R.mipmap.league_bg_qrcode);

        ImageView mode1 = main.findViewById(R.id.img_mode1);
        ImageView mode2 = main.findViewById(R.id.img_mode2);
        mode1.requestFocus();
        // 300 ms lets the focus zoom finish before the scale is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertEquals(1.1f, mode1.getScaleX(), 0.01f);
        mode2.requestFocus();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        // Focus on mode2 zooms it to 1.1 and returns mode1 to its normal size.
        assertEquals(1.1f, mode2.getScaleY(), 0.01f);
        assertEquals(1f, mode1.getScaleY(), 0.01f);
    }

    @Test
    public void aSavedBackgroundTheShopNoLongerListsFallsBackToTheDefault() {
        CommonUtils.INSTANCE.saveImgBg(app, server.baseUrl() + "files/gone.png");
        MainActivity main = openMain();
        // The saved URL matches no listed photo, so it is dropped to "" and the default image is
        // shown.
        assertEquals("", main.getBgUrl());
        assertEquals(R.mipmap.league_bg_qrcode, shownRes(main.findViewById(R.id.img_bg)));
    }

    @Test
    public void modeOneStartsTheDisplayAndModeTwoIsComingSoon() throws Exception {
        String photo = server.baseUrl() + "files/photo1.png";
        CommonUtils.INSTANCE.saveImgBg(app, photo);
        MainActivity main = openMain();
        main.findViewById(R.id.img_mode2).performClick();
        // Mode 2 only shows a "coming soon" toast and starts nothing.
        assertEquals("敬请期待...", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(main).peekNextStartedActivity());

        main.findViewById(R.id.img_mode1).performClick();
        idleUntil("display started", () -> shadowOf(main).peekNextStartedActivity() != null);
        Intent exercise = shadowOf(main).getNextStartedActivity();
        assertEquals(ExerciseActivity.class.getName(), exercise.getComponent().getClassName());
        // The exercise intent carries the chosen background URL and the join code text, and
        // starting the display also saves the "isIn" flag.
        assertEquals(photo, exercise.getStringExtra(ConstantUtils.INSTANCE.getBG_URL()));
        assertEquals("isIn", CommonUtils.INSTANCE.getIsInExercise(app));
        String joinQr = exercise.getStringExtra(ConstantUtils.INSTANCE.getQRCODE_DATA_STR());
        assertTrue(joinQr.startsWith("join|"));
        ExerciseActivity screen = Robolectric.buildActivity(ExerciseActivity.class, exercise).setup().get();
        // The join QR drawn on the exercise screen decodes to exactly the text in the intent.
        assertEquals(joinQr, decodeQr(screen.findViewById(R.id.img_join)));
        // The exercise screen draws the passed photo, not the default.
        assertNotEquals(R.mipmap.league_bg_qrcode, shownRes(screen.findViewById(R.id.img_bg)));

        MainActivity later = Robolectric.setupActivity(MainActivity.class); // the saved flag starts it again
        idleUntil("display restarted", () -> shadowOf(later).peekNextStartedActivity() != null);
        assertEquals(ExerciseActivity.class.getName(), shadowOf(later).getNextStartedActivity().getComponent().getClassName());
    }

    private SetBgDF openPicker(MainActivity main) {
        SetBgDF picker = new SetBgDF();
        picker.show(main.getSupportFragmentManager(), "SetBgDF");
        // The picker's view exists only after the show transaction runs, and its own photo list
        // loads behind a loading dialog.
        idleUntil("photo list", () -> picker.getView() != null && picker.getLoadingDialogCount() == 0);
        return picker;
    }

    @Test
    public void pickerListsPhotosAfterTheDefaultAndAChoiceChangesTheBackground() {
        MainActivity main = openMain();
        SetBgDF picker = openPicker(main);
        assertEquals("推荐上传横屏图片，尺寸1920*1080", ((TextView) picker.getView().findViewById(R.id.tv_tips)).getText().toString());
        RecyclerView list = picker.getView().findViewById(R.id.recycler_view);
        // The default background row comes first, followed by the shop's photos in list order.
        assertEquals("[默认背景, 01, 02]", texts(list).toString());

        // Row 2 is the second shop photo. Picking it saves the URL, updates the main screen and
        // closes the picker.
        list.getChildAt(2).findViewById(R.id.img).performClick();
        String photo = server.baseUrl() + "files/photo2.png";
        assertEquals(photo, CommonUtils.INSTANCE.getImgBg(app));
        assertEquals(photo, main.getBgUrl());
        assertNull(dialog(main, "SetBgDF"));
        ImageView bg = main.findViewById(R.id.img_bg);
        idleUntil("the photo drawn", () -> shownRes(bg) != R.mipmap.league_bg_qrcode);

        // Reopening the picker and choosing the first row switches back to the default image
        // without any idling.
        openPicker(main).getView().<RecyclerView>findViewById(R.id.recycler_view).getChildAt(0).findViewById(R.id.img).performClick();
        assertEquals(R.mipmap.league_bg_qrcode, shownRes(bg));
    }

    @Test
    public void pickerAsksForUploadsWhenTheShopHasNoPhotos() {
        server.photos.clear();
        SetBgDF picker = openPicker(openMain());
        // With an empty photo list, the picker shows a ToastDialog in its own child fragment
        // manager asking for backgrounds to be uploaded from the manager side.
        DialogFragment ask = (DialogFragment) picker.getChildFragmentManager().findFragmentByTag(ToastDialog.TAG);
        assertEquals("请在管家端上传背景图片", ((TextView) ask.getView().findViewById(R.id.tv_content)).getText().toString());
        // Only the default row remains.
        assertEquals("[默认背景]", texts(picker.getView().findViewById(R.id.recycler_view)).toString());
    }
}
