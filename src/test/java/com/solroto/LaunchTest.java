/*
 * Checks the launch path. The application makes a 32-character device UUID and keeps it across
 * later onCreate calls. The index screen shows the version, the device id and a focused login
 * button. A saved token sends the app to MainActivity on every resume, and two back presses on
 * MainActivity close both screens.
 */
package com.solroto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.ImageView;
import android.widget.TextView;

import com.solroto.controller.IndexActivity;
import com.solroto.controller.MainActivity;
import com.solroto.utils.CommonUtils;
import com.solroto.utils.ConstantUtils;
import com.umeng.commonsdk.UMConfigure;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

public class LaunchTest extends AppTestSupport {

    @Test
    public void launchMakesTheDeviceUuidOnceAndShowsTheLoginScreen() {
        Application app = RuntimeEnvironment.getApplication();
        String uuid = CommonUtils.INSTANCE.getDeviceUUID(app);
        assertEquals(32, uuid.length());
        assertEquals(uuid, ConstantUtils.INSTANCE.getUUID_STR());
        // The UMConfigure SDK is already initialised by application start, before any screen
        // opens.
        assertTrue(UMConfigure.getInitStatus());
        app.onCreate(); // the next launch
        // The UUID comes back unchanged from both ConstantUtils and getDeviceUUID, so a relaunch
        // reuses the stored value.
        assertEquals(uuid, ConstantUtils.INSTANCE.getUUID_STR());
        assertEquals(uuid, CommonUtils.INSTANCE.getDeviceUUID(app));

        CommonUtils.INSTANCE.saveDeviceId(app, "0074565");
        IndexActivity index = Robolectric.setupActivity(IndexActivity.class);
        assertEquals("v1.0.0", ((TextView) index.findViewById(R.id.tv_version)).getText().toString());
        assertEquals("ID:0074565", ((TextView) index.findViewById(R.id.tv_id)).getText().toString());
        ImageView login = index.findViewById(R.id.img_login);
        assertTrue(login.isFocused()); // the screen's one focusable view
        assertEquals(R.mipmap.league_login_btn_selected, shadowOf(login.getDrawable()).getCreatedFromResId());
        // Calling the focus listener directly with false swaps the button to its unselected image
        // without moving focus elsewhere.
        login.getOnFocusChangeListener().onFocusChange(login, false);
        assertEquals(R.mipmap.league_login_btn_unselected, shadowOf(login.getDrawable()).getCreatedFromResId());
        // With no saved token, the index screen starts nothing.
        assertNull(shadowOf(index).getNextStartedActivity());
    }

    @Test
    public void savedTokenOpensMainActivityOnLaunchAndOnEveryLaterResume() {
        CommonUtils.INSTANCE.saveToken(RuntimeEnvironment.getApplication(), "token");
        ActivityController<IndexActivity> controller = Robolectric.buildActivity(IndexActivity.class).setup();
        // Setup with a saved token starts MainActivity once; the null on the second read shows
        // there is no duplicate start.
        Intent next = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertNull(shadowOf(controller.get()).getNextStartedActivity());
        // Pausing and resuming starts MainActivity again, so the token check runs on each resume,
        // not only on create.
        controller.pause().resume();
        assertEquals(MainActivity.class.getName(), shadowOf(controller.get()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void twoBackPressesOnMainActivityCloseMainAndIndex() {
        logIn();
        IndexActivity index = Robolectric.setupActivity(IndexActivity.class);
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        main.onBackPressed();
        // The first press only shows the "press again to exit" toast.
        assertEquals("请再次点击退出应用", ShadowToast.getTextOfLatestToast());
        assertTrue(!main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
        // The second press finishes MainActivity and also the IndexActivity beneath it.
        assertTrue(index.isFinishing());
    }
}
