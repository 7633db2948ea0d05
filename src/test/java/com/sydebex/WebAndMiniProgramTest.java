/*
 * Exercises the com.app.channel calls that open other screens. openWeb starts WebViewActivity for
 * a result with the URL and the title. The return button, unlike system back, leads to one
 * webClose call to Dart. openWeiXinMiniProgram builds a WeChat launch request. ShadowWXApi stands
 * in for the SDK's sendReq: it records the request and its return value while still running the
 * real method through the WXApi reflector.
 */
package com.sydebex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;

import io.flutter.embedding.engine.dart.DartExecutor;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

public class WebAndMiniProgramTest extends AppTest {
    private static final String CHANNEL = "com.app.channel";

    private WebViewActivity openWeb() throws Exception {
        dart.call(CHANNEL, "openWeb", "{\"url\":\"https://example.com/a\",\"name\":\"Waybill\"}");
        // The page is started for a result, so its intent comes from the result queue, and a real
        // WebViewActivity is then built from that intent.
        Intent intent = shadowOf(main.get()).getNextStartedActivityForResult().intent;
        return Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
    }

    @Test
    public void openWebShowsTitleAndLoadsUrl() throws Exception {
        WebViewActivity page = openWeb();

        assertEquals("Waybill", ((TextView) page.findViewById(R.id.nav_title)).getText().toString());
        WebView webView = page.findViewById(R.id.webview);
        assertEquals("https://example.com/a", shadowOf(webView).getLastLoadedUrl());
        assertTrue(webView.getSettings().getJavaScriptEnabled());
        assertTrue(webView.getSettings().getDomStorageEnabled());
    }

    @Test
    public void returnButtonSendsWebCloseButBackDoesNot() throws Exception {
        WebViewActivity page = openWeb();
        page.onBackPressed();
        // Hands the page's result to MainActivity; the shadow does not pass it between activities
        // on its own. After back, the result carries no data and no webClose may follow.
        shadowOf(main.get()).receiveResult(page.getIntent(), shadowOf(page).getResultCode(), null);
        assertEquals(0, sent(CHANNEL, "webClose").size());

        page = openWeb();
        // The return button must finish the page with RESULT_OK and a result intent; only this
        // path sends webClose.
        page.findViewById(R.id.but_setting_return).performClick();
        assertTrue(page.isFinishing());
        shadowOf(main.get()).receiveResult(page.getIntent(), shadowOf(page).getResultCode(), shadowOf(page).getResultIntent());
        assertEquals(Activity.RESULT_OK, shadowOf(page).getResultCode());
        assertEquals(1, sent(CHANNEL, "webClose").size());
    }

    @Test
    @Config(shadows = ShadowWXApi.class, instrumentedPackages = "com.tencent.mm.opensdk.openapi")
    public void miniProgramRequestReachesWeChatSdk() throws Exception {
        DartExecutor.Reply reply = dart.call(CHANNEL, "openWeiXinMiniProgram", "{\"ghId\":\"gh_123\",\"path\":\"pages/a\"}");

        WXLaunchMiniProgram.Req req = (WXLaunchMiniProgram.Req) ShadowWXApi.sent;
        assertEquals("gh_123", req.userName);
        assertEquals("pages/a", req.path);
        assertEquals(WXLaunchMiniProgram.Req.MINIPTOGRAM_TYPE_RELEASE, req.miniprogramType);
        // The real sendReq returns false here, yet the Dart reply is still success with a null
        // value, so the handler does not pass that return value on.
        assertEquals(Boolean.FALSE, ShadowWXApi.answer);
        assertEquals("success", reply.kind);
        assertNull(reply.value);
    }

    /** Records what reaches the WeChat OpenSDK's sendReq, and runs it. */
    @Implements(className = "com.tencent.mm.opensdk.openapi.BaseWXApiImplV10", isInAndroidSdk = false)
    public static class ShadowWXApi {
        /**
         * These are static so the test can read them after the call, and each sendReq overwrites
         * them.
         */
        static BaseReq sent;
        static Boolean answer;
        @RealObject
        private Object api;

        @Implementation
        protected boolean sendReq(BaseReq req) {
            sent = req;
            // Calls the real sendReq through the @Direct reflector rather than through the shadow,
            // so the method does not call itself again.
            answer = reflector(WXApi.class, api).sendReq(req);
            return answer;
        }
    }

    @ForType(className = "com.tencent.mm.opensdk.openapi.BaseWXApiImplV10")
    interface WXApi {
        @Direct
        boolean sendReq(BaseReq req);
    }
}
