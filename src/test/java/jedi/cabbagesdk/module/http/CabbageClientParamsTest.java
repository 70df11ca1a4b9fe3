/*
 * Checks the form bodies built by CabbageClientParams under Robolectric. fields() splits a body
 * into URL-decoded values, and signed() also recomputes the MD5 sign with CabbageSDKAPP.appKey
 * before the assertions read those values. The tests cover the plain builders, the login defaults,
 * pay data before and after a channel sign-in, the sdk_info branches of questPayResult and the
 * per-type fields of pushEventData. The pay test depends on the CabbageClientSDK singleton's
 * sign-in state, so it logs out before its first check.
 */
package jedi.cabbagesdk.module.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;
import android.os.Looper;
import android.widget.EditText;

import channel.m4399.sdk.CabbageClientSDK;

import com.jedi.cabbagesdk.base.CabbageSDKAPP;

import java.math.BigInteger;
import java.net.URLDecoder;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Map;
import java.util.TreeMap;

import jedi.cabbagesdk.module.model.CabbageSDKACHV;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class CabbageClientParamsTest {
    /**
     * Splits each pair at its first "=" only, so a value that contains "=" stays whole. A pair
     * with no "=" makes kv[1] throw. Only values are decoded, and a repeated key keeps its last
     * value. The TreeMap keeps keys sorted, which signed() relies on.
     */
    private static Map<String, String> fields(String body) throws Exception {
        Map<String, String> fields = new TreeMap<String, String>();
        for (String[] kv : Arrays.stream(body.split("&")).map(pair -> pair.split("=", 2)).toArray(String[][]::new))
            fields.put(kv[0], URLDecoder.decode(kv[1], "UTF-8"));
        return fields;
    }

    /** The body's fields, once its sign is checked: MD5 of the sorted raw "k=v&..." then the app key. */
    private static Map<String, String> signed(String body) throws Exception {
        // The raw string is built from decoded values in key order, without sign. For example,
        // {a=1, b=2, sign=...} gives "a=1&b=2", and the app key is appended before hashing.
        Map<String, String> fields = fields(body);
        StringBuilder raw = new StringBuilder();
        for (Map.Entry<String, String> field : fields.entrySet())
            if (!field.getKey().equals("sign"))
                raw.append(raw.length() == 0 ? "" : "&").append(field.getKey()).append('=').append(field.getValue());
        byte[] md5 = MessageDigest.getInstance("MD5").digest((raw + CabbageSDKAPP.appKey).getBytes("UTF-8"));
        // Signum 1 keeps the digest positive, and %032x pads leading zeros, so the expected sign
        // is always 32 lowercase hex digits. A body without sign compares against null and fails.
        assertEquals(String.format("%032x", new BigInteger(1, md5)), fields.get("sign"));
        return fields;
    }

    /**
     * Takes alternating keys and values, all strings. An odd count makes the last index read
     * throw.
     */
    private static Bundle bundle(String... keysAndValues) {
        Bundle bundle = new Bundle();
        for (int i = 0; i < keysAndValues.length; i += 2)
            bundle.putString(keysAndValues[i], keysAndValues[i + 1]);
        return bundle;
    }

    @Test
    public void everyBuilderReturnsItsSignedBody() throws Exception {
        assertEquals("1001", signed(CabbageClientParams.firstActivation()).get("package_id"));
        assertTrue(signed(CabbageClientParams.ordersCallClient()).containsKey("user_id"));
        assertTrue(signed(CabbageClientParams.heartReport()).containsKey("time"));
        assertEquals("crash", signed(CabbageClientParams.reportError(bundle("event", "crash"))).get("event"));
        assertEquals("JH1", signed(CabbageClientParams.questPayResult(bundle("jh_trade_no", "JH1"))).get("jh_trade_no"));
        // This body is read with fields(), not signed(), because it must carry neither sign nor
        // time.
        Map<String, String> certification = fields(CabbageClientParams.submitCertificationInfo());
        assertFalse(certification.containsKey("sign") || certification.containsKey("time"));
        assertEquals(CabbageSDKAPP.packageName, certification.get("package_name"));
    }

    @Test
    public void loginDataSendsZeroForMissingTokenOrOpenid() throws Exception {
        // With an empty bundle, both access_token and openid come back as "0".
        Map<String, String> missing = signed(CabbageClientParams.getLoginData(bundle()));
        assertEquals(Arrays.asList("0", "0"), Arrays.asList(missing.get("access_token"), missing.get("openid")));
        // An empty access_token still becomes "0", but an empty openid stays "". The nickname,
        // with a space and "&", must decode back whole, so the builder must encode values.
        Map<String, String> empty = signed(CabbageClientParams.getLoginData(bundle("access_token", "", "openid", "", "nickname", "小 明&")));
        assertEquals(Arrays.asList("0", "", "小 明&"), Arrays.asList(empty.get("access_token"), empty.get("openid"), empty.get("nickname")));
    }

    @Test
    public void payDataCarriesChannelSdkInfoOnceSignedIn() throws Exception {
        Bundle order = bundle("goods_name", "Gem", "server_name", "S1", "role_name", "Hero", "amount", "6");
        order.putInt("role_level", 3);
        // Logging out first means the first body is built with nobody signed in, whatever earlier
        // tests did to the singleton.
        CabbageClientSDK.getInstance().logout();
        assertFalse(signed(CabbageClientParams.getPayData(order)).containsKey("sdk_info"));

        // Sign-in shows a dialog. The test types "alice" into its android.R.id.edit field, presses
        // the positive button, then idles the main looper so posted callbacks run before the next
        // pay body is built.
        CabbageClientSDK.getInstance().login(Robolectric.buildActivity(Activity.class).setup().get(), (flag, data) -> { });
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(android.R.id.edit)).setText("alice");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Map<String, String> pay = signed(CabbageClientParams.getPayData(order));
        // sdk_info carries the signed-in uid. goods_name comes back as "gem" although the bundle
        // says "Gem", and the int role_level 3 is sent as "3".
        assertEquals(Arrays.asList("{\"uid\":\"alice\"}", "gem", "3"), Arrays.asList(pay.get("sdk_info"), pay.get("goods_name"), pay.get("role_level")));
    }

    @Test
    public void questPayResultSdkInfoBranches() throws Exception {
        // "0" passes through unchanged. JSON with an inner sdk_info object yields that inner
        // object as text. Any other value, such as "x", drops the field.
        assertEquals("0", signed(CabbageClientParams.questPayResult(bundle("sdk_info", "0"))).get("sdk_info"));
        assertEquals("{\"a\":1}", signed(CabbageClientParams.questPayResult(bundle("sdk_info", "{\"sdk_info\":{\"a\":1}}"))).get("sdk_info"));
        assertFalse(signed(CabbageClientParams.questPayResult(bundle("sdk_info", "x"))).containsKey("sdk_info"));
    }

    @Test
    public void pushEventDataAddsEachTypeOwnFields() throws Exception {
        // Indexed by data type: row 0 is unused, and type 6 adds nothing beyond the common fields.
        String[][] own = {{}, {"register_time"}, {"login_time"}, {"level_old", "level_new", "level_time"},
                {"yuanbao_time", "yuanbao_old", "yuanbao_change", "yuanbao_type", "yuanbao_change_msg"}, {"logout_time"}, {}};
        // The common field count comes from an event whose data type was never set.
        int common = signed(CabbageClientParams.pushEventData(new CabbageSDKACHV())).size();
        for (int type = 1; type <= 6; type++) {
            CabbageSDKACHV event = new CabbageSDKACHV();
            event.setDataType(type);
            Map<String, String> fields = signed(CabbageClientParams.pushEventData(event));
            assertEquals(String.valueOf(type), fields.get("event_type"));
            assertTrue(fields.keySet().containsAll(new HashSet<String>(Arrays.asList(own[type]))));
            // The exact count rules out extra fields. For example, type 3 must have the common
            // count plus 3.
            assertEquals(common + own[type].length, fields.size());
        }
    }
}
