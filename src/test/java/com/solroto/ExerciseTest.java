/*
 * Drives the live exercise screen end to end against the shop server. startDisplay logs in, clicks
 * the mode-1 card and lets members join with the join code in the started intent, and each test
 * then builds ExerciseActivity from that same intent. Time moves only through tick, which advances
 * the main looper's clock, so the wall clock, roster polls and heart-rate smoothing all step
 * together. Antenna lines are fed in through AntennaTest, and the calories shown are checked
 * against the figures the shop server reports for each member.
 */
package com.solroto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.solroto.controller.ExerciseActivity;
import com.solroto.controller.MainActivity;
import com.solroto.http.OkHttpManager;
import com.solroto.utils.CommonUtils;
import com.solroto.utils.ConstantUtils;
import com.solroto.widget.ExerciseCard;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class ExerciseTest extends AppTestSupport {

    /** Logs in, starts the display from the mode-1 card and lets the members join it; returns the screen's intent. */
    private Intent startDisplay(String... members) {
        logIn();
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        main.findViewById(R.id.img_mode1).performClick();
        // Starting the display goes through a server call, so the next activity appears only after
        // idling. Peeking leaves the intent in place for the get below.
        idleUntil("ExerciseActivity started", () -> shadowOf(main).peekNextStartedActivity() != null);
        // getNextStartedActivity consumes the intent, so the caller holds the only copy used to
        // build the exercise screen.
        Intent intent = shadowOf(main).getNextStartedActivity();
        for (String member : members) {
            // Members who join here are on the roster from the first poll. A later join shows up
            // only on a following poll, as the first test shows.
            assertTrue(server.joinDisplay(quickJoin(intent), member));
        }
        return intent;
    }

    private static String quickJoin(Intent intent) {
        // The extra holds the join QR text, which starts with "join|" (see ShopScreensTest) and is
        // what the server's joinDisplay takes.
        return intent.getStringExtra(ConstantUtils.INSTANCE.getQRCODE_DATA_STR());
    }

    private static void tick(int seconds) {
        // Advancing the paused main looper runs every posted timer due in that span. This drives
        // the one-second clock and heart-rate steps and the ten-second roster poll.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    private static String text(View card, int id) {
        return ((TextView) card.findViewById(id)).getText().toString();
    }

    private static int image(View card, int id) {
        // Compares by the resource id the drawable was created from, so a test can name the
        // expected mipmap directly.
        return shadowOf(((ImageView) card.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private static int band(View card) {
        // The bottom band is a plain ColorDrawable, so its color compares directly with a color
        // resource.
        return ((ColorDrawable) card.findViewById(R.id.img_bottom).getBackground()).getColor();
    }

    /** The calories the shop has for the member, from its upload reply. */
    private String calories(String studentId) {
        JsonObject req = new JsonObject();
        req.addProperty("token", CommonUtils.INSTANCE.getToken(RuntimeEnvironment.getApplication()));
        // An empty data_list uploads no readings, so the reply only reports the totals the shop
        // already holds for each member.
        req.add("data_list", new JsonArray());
        String reply = OkHttpManager.INSTANCE.postJson(ConstantUtils.INSTANCE.getUpload_training_hr(), req.toString(),
                OkHttpManager.INSTANCE.getClient());
        for (JsonElement s : JsonParser.parseString(reply).getAsJsonObject().getAsJsonObject("data").getAsJsonArray("res_list")) {
            if (s.getAsJsonObject().get("student_id").getAsString().equals(studentId)) {
                // The double is truncated to an int to match the card text. A member missing from
                // res_list yields null, which fails the assertEquals against the card.
                return String.valueOf((int) s.getAsJsonObject().get("burned_calorie").getAsDouble());
            }
        }
        return null;
    }

    @Test
    public void exerciseScreenShowsTheMembersTheirHeartRatesAndCalories() {
        Intent intent = startDisplay("10001", "10003");
        AntennaTest.plugAntenna(72);
        ExerciseActivity ex = Robolectric.buildActivity(ExerciseActivity.class, intent).setup().get();
        GridLayout grid = ex.findViewById(R.id.container);
        // "共2人" is the member-count label. It changes only after the first student-list reply has
        // been turned into cards.
        idleUntil("the roster", () -> text(root(ex), R.id.tv_num).equals("共2人"));
        // Two members give two columns, between the 1→1 and 3→3 cases in RulesTest.
        assertEquals(2, grid.getColumnCount());
        ExerciseCard zhang = (ExerciseCard) grid.getChildAt(0);
        ExerciseCard ouyang = (ExerciseCard) grid.getChildAt(1);
        TextView clock = ex.findViewById(R.id.tv_time);
        // Blanking the clock and ticking one second proves the screen rewrites it every second, as
        // year/month/day, weekday, then hour:minute:second.
        clock.setText("");
        tick(1);
        assertTrue(clock.getText().toString(), clock.getText().toString().matches("\\d{4}/\\d\\d/\\d\\d 周. \\d\\d:\\d\\d:\\d\\d"));
        assertEquals("张伟", text(zhang, R.id.tv_name));
        // The four-character name is cut to three characters plus "...", as formatName does.
        assertEquals("欧阳晓...", text(ouyang, R.id.tv_name));
        assertEquals(R.mipmap.avatar_base_b, image(zhang, R.id.img_head));
        assertEquals(R.mipmap.avatar_base_g, image(ouyang, R.id.img_head));
        // The workout timer starts at zero, so after a second of idling it still reads under one
        // minute.
        assertTrue(text(zhang, R.id.tv_time), text(zhang, R.id.tv_time).matches("00:00:[0-5]\\d"));

        // manufacturer pages: heart 150 from device 0001 (10001), 170 from 0003 (10003)
        AntennaTest.antennaSends(ex, "C:78 0001 C8 02FF010000000096 12345\nC:78 0003 C8 02FF0100000000AA 12345\n");
        // The card data holds the received 150 at once, while the shown value still lags behind.
        idleUntil("the first readings", () -> zhang.getCardData().getHeartrate().equals("150"));
        // Remembered so the second antenna batch is sent only after the ten-second upload interval
        // counted from these first readings.
        long firstReadings = System.currentTimeMillis();
        tick(1);
        assertEquals("ID:0074565", text(root(ex), R.id.tv_id));
        // One second after the first readings, both cards show the same smoothed rate whatever
        // their devices sent. Calories, effort percent and band color are still at their zero
        // state.
        for (ExerciseCard card : new ExerciseCard[] {zhang, ouyang}) {
            assertEquals("85", text(card, R.id.tv_heart)); // from 80, at most 5 a second
            assertEquals("0", text(card, R.id.tv_fire));
            assertEquals("0", text(card, R.id.tv_percent_num));
            assertEquals(ex.getResources().getColor(R.color.status_0), band(card));
        }

        // Holding the current reply object lets the wait below detect the next poll by identity,
        // even though its roster is unchanged.
        Object lastList = ex.getViewModel().getDataGetStudentListResp().getValue();
        tick(10); // the next poll, same roster: the same cards stay
        idleUntil("the next poll", () -> ex.getViewModel().getDataGetStudentListResp().getValue() != lastList);
        // assertSame checks that the same card instances are kept, not rebuilt, when the roster is
        // unchanged.
        assertSame(zhang, grid.getChildAt(0));
        assertSame(ouyang, grid.getChildAt(1));
        assertTrue(server.joinDisplay(quickJoin(intent), "10002"));
        tick(10);
        // The newly joined member appears only after the following ten-second poll.
        idleUntil("the new roster", () -> text(root(ex), R.id.tv_num).equals("共3人"));
        assertEquals(3, grid.getColumnCount());
        // A growing roster appends a card and keeps the existing instances in their places.
        assertSame(zhang, grid.getChildAt(0));
        assertSame(ouyang, grid.getChildAt(1));
        tick(1);
        assertEquals("李娜", text(grid.getChildAt(2), R.id.tv_name));
        // More than twenty one-second steps have passed since 85 was shown, enough for the shown
        // rates to reach the received 150 and 170.
        assertEquals("150", text(zhang, R.id.tv_heart));
        assertEquals("170", text(ouyang, R.id.tv_heart));

        // 10 s after the first readings the next ones are uploaded; device 0001 also sends its battery (45 %)
        idleUntil("the upload window", () -> System.currentTimeMillis() > firstReadings + 10_300);
        AntennaTest.antennaSends(ex, "C:78 0001 C8 072D000000000096 12345\nC:78 0003 C8 00000000000000AA 12345\n");
        // Calories change only once the upload reply comes back, so the wait is on both cards
        // leaving zero.
        idleUntil("the calories", () -> !text(zhang, R.id.tv_fire).equals("0") && !text(ouyang, R.id.tv_fire).equals("0"));
        // The shown calories must equal the shop's own figure for the member, truncated to a whole
        // number.
        assertEquals(calories("10001"), text(zhang, R.id.tv_fire));
        assertEquals(calories("10003"), text(ouyang, R.id.tv_fire));
        tick(1);
        // The percentage is truncated, not rounded: 150 of 190 is 78.9 and shows as 78.
        assertEquals("78", text(zhang, R.id.tv_percent_num)); // 150 of 190
        assertEquals(ex.getResources().getColor(R.color.status_2), band(zhang));
        assertEquals(View.GONE, zhang.findViewById(R.id.img_risk).getVisibility());
        assertEquals("45%", text(zhang, R.id.tv_battery));
        // A 45 % battery maps to the battery_02 icon.
        assertEquals(R.mipmap.battery_02_icon, image(zhang, R.id.img_battery));
        assertEquals("94", text(ouyang, R.id.tv_percent_num)); // 170 of 180
        // At 94 % the band uses status_4 and, unlike 78 % in status_2, the risk icon becomes
        // visible.
        assertEquals(ex.getResources().getColor(R.color.status_4), band(ouyang));
        assertEquals(View.VISIBLE, ouyang.findViewById(R.id.img_risk).getVisibility());
        // Device 0003 sent no battery reading, so its battery label stays empty.
        assertEquals("", text(ouyang, R.id.tv_battery));
        // Detaches the antenna attached by plugAntenna at the start of this test.
        AntennaTest.unplug();
    }

    @Test
    public void backAsksBeforeEndingTheDisplay() {
        server.latestVersion = "1.0.0"; // no upgrade dialog over the screen
        Intent intent = startDisplay("10001");
        // Starting the display saves the "isIn" flag, which ShopScreensTest shows reopening the
        // exercise screen on the next MainActivity start.
        assertEquals("isIn", CommonUtils.INSTANCE.getIsInExercise(RuntimeEnvironment.getApplication()));
        ExerciseActivity ex = Robolectric.buildActivity(ExerciseActivity.class, intent).setup().get();
        idleUntil("the roster", () -> text(root(ex), R.id.tv_num).equals("共1人"));

        ex.onBackPressed();
        idleUntil("the dialog", () -> dialog(ex, "dialog") != null);
        DialogFragment tips = dialog(ex, "dialog");
        // The dialog asks whether to leave free mode.
        assertTrue(texts(tips.getDialog().getWindow().getDecorView()).contains("是否退出自由模式？"));
        // The left button cancels, so the screen stays open and the display keeps accepting joins.
        tips.getDialog().findViewById(R.id.tv_left).performClick();
        idleUntil("the dialog closed", () -> dialog(ex, "dialog") == null);
        assertFalse(ex.isFinishing());
        assertTrue(server.joinDisplay(quickJoin(intent), "10002"));

        ex.onBackPressed();
        idleUntil("the dialog", () -> dialog(ex, "dialog") != null);
        // The right button confirms: the screen finishes, the saved flag is cleared to "" and the
        // server refuses further joins.
        dialog(ex, "dialog").getDialog().findViewById(R.id.tv_right).performClick();
        idleUntil("the screen closing", ex::isFinishing);
        assertEquals("", CommonUtils.INSTANCE.getIsInExercise(RuntimeEnvironment.getApplication()));
        assertFalse("the display is over", server.joinDisplay(quickJoin(intent), "10003"));
    }

    @Test
    public void aStudentListReplyThatIsNotJsonIsShownAsNoAnswer() {
        server.latestVersion = "1.0.0";
        Intent intent = startDisplay("10001");
        String list = ConstantUtils.INSTANCE.getGet_miracast_student_list();
        // Pointing the list endpoint at a file path makes the server answer with image bytes, so
        // parsing the reply fails.
        ConstantUtils.INSTANCE.setGet_miracast_student_list("files/photo1.png"); // a body that is not JSON
        try {
            ExerciseActivity ex = Robolectric.buildActivity(ExerciseActivity.class, intent).setup().get();
            // A reply that cannot be parsed gets the same "网络异常" toast that a failed download gets
            // in UpgradeTest, and the screen stays open.
            idleUntil("the network toast", () -> ShadowToast.showedToast("网络异常"));
            assertFalse(ex.isFinishing());
        } finally {
            // ConstantUtils is a shared singleton, so the endpoint is restored even when an
            // assertion fails; otherwise later tests would hit the image path.
            ConstantUtils.INSTANCE.setGet_miracast_student_list(list);
        }
    }
}
