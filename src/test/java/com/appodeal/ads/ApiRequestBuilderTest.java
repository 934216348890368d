/*
 * Robolectric tests for ApiRequestBuilder. Each test sets static SDK state, builds a request
 * protobuf, and checks the fields that come out. The tests cover privacy filtering, connection
 * classification, and the post-bid round trip against a local ApiServer. The state lives in static
 * singletons, which is why setUp re-initializes it before each test.
 */
package com.appodeal.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;
import android.telephony.TelephonyManager;

import com.appodeal.ads.api.Device;
import com.appodeal.ads.api.Request;
import com.appodeal.ads.utils.EventsTracker;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class ApiRequestBuilderTest {

    private final Application application = RuntimeEnvironment.getApplication();
    private final AdProvider provider = new AdProvider();
    private AdRequest adRequest = new AdRequest();

    @Before
    public void setUp() {
        Appodeal.initialize(application, "key");
        PrivacyInfo.consent = true;
        CoppaState.coppa = false;
        Appodeal.restrictedData.userSettings.age = 30;
        adRequest.segmentId = 7L;
        provider.getNetworkRegistry().register(new AdNetwork("admob", "1", "2"));
    }

    private Request buildRequest() throws Exception {
        return ApiRequestBuilder.buildRequest(application, Appodeal.restrictedData, provider, adRequest, null).build();
    }

    @Test
    public void requestCarriesWhatTheCallerSet() throws Exception {
        // Starting an activity fires the registered tracker and opens an active session.
        // Robolectric's SystemClock.sleep advances its clock by exactly 1000 ms, so the active
        // uptime must read 1000.
        Robolectric.buildActivity(Activity.class).create().start();
        SystemClock.sleep(1000);
        // Records one video click in the shared tracker, which must come back as the session's
        // video click count.
        EventsTracker.get().trackEvent(AdType.Video, EventsTracker.EventType.Click);
        Request request = buildRequest();
        assertEquals("key", request.getApp().getAppKey());
        assertEquals(1000, request.getApp().getActiveAppUptime());
        assertEquals(1, request.getSession().getAdStats().getVideoClick());
        assertEquals(7, request.getSession().getSegmentId());
        assertEquals(30, request.getUser().getUserSettings().getAge());
        assertEquals(0, request.getDevice().getLmt());
        assertEquals("admob", request.getStats().getAdapter(0).getStatus());
        // Building a second time must still give exactly one adapter entry.
        assertEquals(1, buildRequest().getStats().getAdapterCount());
        // A null ad request must still build without throwing.
        adRequest = null;
        buildRequest();
    }

    @Test
    public void protectedUserDataIsLeftOut() throws Exception {
        // COPPA alone protects the user even with consent given, so age falls back to the protobuf
        // default of 0 and the ad stats are left out.
        CoppaState.coppa = true;
        assertEquals(0, buildRequest().getUser().getUserSettings().getAge());
        assertFalse(buildRequest().getSession().hasAdStats());
        CoppaState.coppa = false;
        // Without consent the user is protected as well.
        PrivacyInfo.consent = false;
        assertEquals(0, buildRequest().getUser().getUserSettings().getAge());
    }

    private Device.ConnectionType connect(int type, int subtype) {
        // A negative type means no active network at all, which must classify as unknown.
        shadowOf(application.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(type < 0 ? null
                : ShadowNetworkInfo.newInstance(null, type, subtype, true, NetworkInfo.State.CONNECTED));
        return ApiRequestBuilder.getConnectionType(application);
    }

    @Test
    public void classifiesConnection() {
        assertEquals(Device.ConnectionType.MOBILE_2G, connect(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_GSM));
        assertEquals(Device.ConnectionType.WIFI, connect(ConnectivityManager.TYPE_WIFI, 0));
        assertEquals(Device.ConnectionType.CONNECTIONTYPE_UNKNOWN, connect(-1, 0));
    }

    private JSONObject postStats() throws Exception {
        // Installs a fresh sentinel. The loop below polls up to 100 times at 50 ms intervals
        // (about 5 s) until the asynchronous callback replaces it. It then returns the
        // replacement, or the sentinel if time runs out.
        JSONObject pending = adRequest.postBidResponse = new JSONObject();
        ApiRequestBuilder.postStats(provider, adRequest, null);
        for (int i = 0; i < 100 && adRequest.postBidResponse == pending; i++)
            Thread.sleep(50);
        return adRequest.postBidResponse;
    }

    @Test
    public void postStatsHandsTheAnswerToTheProvider() throws Exception {
        ApiServer apiServer = new ApiServer();
        // Port 0 let the server pick a free port, which is read back here.
        Config.apiUrl = "http://127.0.0.1:" + apiServer.server.getAddress().getPort() + "/";
        // With post-bid off, the expected answer is null.
        assertNull(postStats());
        Config.postBidEnabled = true;
        // With post-bid on, the server echoes back the impression id it received.
        assertEquals(adRequest.getImpressionId(), postStats().getString("impid"));
        apiServer.server.stop(0);
        // Once the server is stopped, the failed request must also leave null.
        assertNull(postStats());
    }
}
