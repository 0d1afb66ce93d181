/*
 * Exercises the payment code path: WelfareJniHelper.generatedCode against RFC 6238's SHA-1
 * vectors, aesEncrypt with aesDecrypt as a pair, and the page's Payment.qrCode bridge call, which
 * needs a signed-in user and reads the server clock once before relying on the stored
 * serverTimeDiff.
 */
package com.cn21.welfare;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.alibaba.fastjson.JSONObject;
import com.cn21.welfare.lib.okjsbridge.DWebView;
import com.cn21.welfare.ui.MainActivity;
import com.cn21.welfare.util.WelfareJniHelper;
import com.cn21.welfare.util.WelfarePreferences;

import org.junit.Test;

public class PaymentTest extends WelfareTestCase {

    @Test
    public void generatedCodeIsTheUserIdThenRfc6238sPassword() {
        // RFC 6238's SHA-1 test vectors: seconds and the 8-digit password, of which 6 digits are kept
        long[][] vectors = {{59, 94287082}, {1111111109, 7081804}, {1111111111, 14050471},
                {1234567890, 89005924}, {2000000000, 69279037}, {20000000000L, 65353130}};
        for (long[] vector : vectors) {
            // The code is the user id followed by the password's last six digits, zero-padded: for
            // 59 seconds, 94287082 % 1000000 = 287082, giving 10086287082.
            assertEquals(String.format("10086%06d", vector[1] % 1000000),
                    WelfareJniHelper.generatedCode(10086, "12345678901234567890", 30, vector[0]));
        }
        // With a 30-second step, 60 and 89 both fall in window 2 and share a code, while 90 starts
        // window 3.
        assertEquals(WelfareJniHelper.generatedCode(7, "token", 30, 60), WelfareJniHelper.generatedCode(7, "token", 30, 89));
        assertNotEquals(WelfareJniHelper.generatedCode(7, "token", 30, 60), WelfareJniHelper.generatedCode(7, "token", 30, 90));
        try {
            // A zero step has no windows, so it must be rejected.
            WelfareJniHelper.generatedCode(7, "token", 0, 60);
            fail();
        } catch (IllegalArgumentException expected) {
        }
    }

    @Test
    public void aesRoundTripsAndAnswersEmptyForWhatDoesNotDecrypt() {
        String text = "{\"userId\":\"10001\",\"nickName\":\"福利用户\"}";
        String encrypted = WelfareJniHelper.aesEncrypt(text, text.length());
        assertTrue(encrypted.matches("[A-Za-z0-9+/]+=*") && !encrypted.contains("10001"));
        // Encrypting the same text twice must give different output.
        assertNotEquals(encrypted, WelfareJniHelper.aesEncrypt(text, text.length()));
        assertEquals(text, WelfareJniHelper.aesDecrypt(encrypted, encrypted.length()));
        // Encrypting only the first 12 characters decrypts to just that prefix.
        String part = WelfareJniHelper.aesEncrypt(text, 12);
        assertEquals(text.substring(0, 12), WelfareJniHelper.aesDecrypt(part, part.length()));

        // Empty, non-Base64, Base64 not made by aesEncrypt, and truncated input must all come back
        // as an empty string rather than throw.
        for (String bad : new String[]{"", "not base64!", "bm90IGVuY3J5cHRlZCBhdCBhbGw=", encrypted.substring(0, encrypted.length() - 4)}) {
            assertEquals(bad, "", WelfareJniHelper.aesDecrypt(bad, bad.length()));
        }
    }

    @Test
    public void qrCodeFetchesTheServerTimeOnceThenUsesTheKeptDifference() throws Exception {
        MainActivity activity = launch();
        DWebView page = shownPage(activity);
        // startServer cleared the user, so with no sign-in the callback gets nothing.
        assertEquals("", call(page, "Payment.qrCode", "{}"));

        JSONObject user = new JSONObject();
        user.put("userId", "10001");
        user.put("token", "0123456789abcdef");
        user.put("atExpiresIn", System.currentTimeMillis() + 3600000L);
        WelfareApplication.userInfoJsonObject = user;
        JSONObject first = JSONObject.parseObject(call(page, "Payment.qrCode", "{}"));
        assertEquals("Payment.qrCode:success", first.getString("errMsg"));
        assertTrue(first.getString("code").matches("10001\\d{6}"));
        assertTrue(Math.abs(WelfareApplication.serverTime - System.currentTimeMillis()) < 10000);

        long dayAhead = 86400000L;
        // A stored difference of one day must now be used instead of a fetch, so the code matches
        // the clock shifted by a day.
        WelfarePreferences.putLong(activity, "serverTimeDiff", dayAhead);
        long before = (System.currentTimeMillis() + dayAhead) / 1000;
        String later = JSONObject.parseObject(call(page, "Payment.qrCode", "{}")).getString("code");
        long after = (System.currentTimeMillis() + dayAhead) / 1000;
        // before and after bracket the call in seconds, because a window boundary may pass during
        // it; either code is accepted.
        assertTrue(later.equals(WelfareJniHelper.generatedCode(10001, "0123456789abcdef", 16, before))
                || later.equals(WelfareJniHelper.generatedCode(10001, "0123456789abcdef", 16, after)));
    }
}
