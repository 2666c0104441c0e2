/*
 * Calls CommonUtils helpers and a request class directly with fixed inputs, without a server or
 * any activity, so each rule is checked on its own numbers.
 */
package com.solroto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.solroto.http.req.StartDisplayReq;
import com.solroto.http.resp.BaseResp;
import com.solroto.utils.CommonUtils;
import com.solroto.utils.ConstantUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The rules the jobs rest on: heart-rate smoothing, the grid's columns, names, login codes, requests. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {
    private final CommonUtils utils = CommonUtils.INSTANCE;

    @Test
    public void heartRateIsClampedThenMovesAtMostFivePercentOrFiveBeatsATick() {
        // The step is 5 % of the old rate, truncated: 80 gives 4, so 95 moves only to 84 and 50
        // only to 76.
        assertEquals(84, utils.handleHeartRate(95, 80));   // a new rate up to 100: at most 5 %
        assertEquals(85, utils.handleHeartRate(120, 80));  // above 100: at most 5 beats
        assertEquals(76, utils.handleHeartRate(50, 80));   // down: at most 5 %
        assertEquals(90, utils.handleHeartRate(90, 88));   // within the step: kept
        // With the new rate above 100, the limit is 5 beats even though 5 % of 150 would be 7.5:
        // 180 gives 155 and 101 gives 145.
        assertEquals(155, utils.handleHeartRate(180, 150));
        assertEquals(145, utils.handleHeartRate(101, 150));
        assertEquals(220, utils.handleHeartRate(250, 218)); // clamped to 220 first
        assertEquals(50, utils.handleHeartRate(10, 50));    // and to 50
    }

    @Test
    public void gridColumnsGrowWithTheNumberOfMembers() {
        // Each pair is members then expected columns. The boundaries shown are 4→3, 5→4, 13→5,
        // 16→6, 25→7 and 36→8.
        int[][] cases = {{1, 1}, {3, 3}, {4, 3}, {5, 4}, {12, 4}, {13, 5}, {15, 5}, {16, 6}, {24, 6}, {25, 7}, {35, 7}, {36, 8}};
        for (int[] c : cases) {
            assertEquals("members " + c[0], c[1], utils.getColsCount(c[0]));
        }
    }

    @Test
    public void longNamesAreCutToThreeCharacters() {
        assertEquals("欧阳晓...", utils.formatName("欧阳晓晓"));
        assertEquals("张伟", utils.formatName("张伟"));
    }

    @Test
    public void onlyCodes1100To1108EndTheLogin() {
        // Scans one code on either side of the range so both ends are checked as inclusive.
        for (int code = 1099; code <= 1109; code++) {
            BaseResp resp = new BaseResp();
            resp.setCode(String.valueOf(code));
            assertEquals("code " + code, code >= 1100 && code <= 1108, utils.isLoginStatusInvalid(resp));
        }
    }

    @Test
    public void requestsCarryTheDeviceFieldsAndTheirOwnAsStrings() {
        // The device UUID comes from the shared ConstantUtils value, not from the constructor.
        ConstantUtils.INSTANCE.setUUID_STR("abc");
        JsonObject json = JsonParser.parseString(new StartDisplayReq("0", "tk", "7").toJson()).getAsJsonObject();
        assertEquals("tk", json.get("token").getAsString());
        assertEquals("7", json.get("training_id").getAsString());
        assertEquals("abc", json.get("device_uuid").getAsString());
        assertEquals("android", json.get("os_type").getAsString());
        // os_version is sent as a JSON string, not a number.
        assertTrue(json.get("os_version").getAsJsonPrimitive().isString());
        assertFalse(json.has("code"));
    }
}
