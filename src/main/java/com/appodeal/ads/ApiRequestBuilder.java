/*
 * Assembles the ad-server request message from static helpers: each `build*` method reads one area
 * of state (the app package, SDK session counters, device hardware and network, privacy data,
 * location, ad event counts) into a message builder and returns the built part. `buildRequest`
 * calls them in a fixed order and returns the top-level builder unbuilt. `postStats` sends a
 * request to the server and hands the parsed JSON reply, or null on failure, back to the ad
 * provider. Fields whose source value is null or empty are left unset rather than written as empty
 * values.
 */
package com.appodeal.ads;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Pair;

import com.appodeal.ads.api.AdStats;
import com.appodeal.ads.api.Adapter;
import com.appodeal.ads.api.App;
import com.appodeal.ads.api.Device;
import com.appodeal.ads.api.Extra;
import com.appodeal.ads.api.Geo;
import com.appodeal.ads.api.Regs;
import com.appodeal.ads.api.Request;
import com.appodeal.ads.api.Session;
import com.appodeal.ads.api.Stats;
import com.appodeal.ads.api.User;
import com.appodeal.ads.utils.EventsTracker;
import com.appodeal.ads.utils.Log;
import com.appodeal.ads.utils.SaParamsProvider;

import java.net.URLConnection;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Holds only static methods and keeps no state of its own; every value is read fresh from the SDK
 * singletons, Android services or the passed-in objects on each call.
 */
class ApiRequestBuilder {

    /**
     * Throws `NameNotFoundException` when the package manager cannot resolve the app's own package
     * name. `buildRequest` passes that exception on to its caller.
     */
    static App buildApp(Context context) throws PackageManager.NameNotFoundException {
        // The app key is read from the SDK's shared preferences under "appKey". If no key has been
        // stored, the field is skipped.
        SharedPreferences sharedPreferences = AppPreferences.get(context).getSharedPreferences();

        App.Builder app = App.newBuilder();
        String bundle = context.getPackageName();
        if (bundle != null)
            app.setBundle(bundle);
        PackageManager pm = context.getPackageManager();
        PackageInfo pInfo = pm.getPackageInfo(bundle, 0);
        String version = pInfo.versionName;
        if (version != null)
            app.setVer(version);
        // `firstInstallTime` is in milliseconds and is divided down to whole seconds; for example,
        // 1500000000123 ms becomes 1500000000.
        app.setInstallTime(pInfo.firstInstallTime / 1000);
        String installer = pm.getInstallerPackageName(bundle);
        if (installer != null)
            app.setInstaller(installer);
        app.setMultidex(SystemInfo.isMultidexEnabled());
        String appKey = sharedPreferences.getString("appKey", null);
        if (appKey != null)
            app.setAppKey(appKey);
        // The SDK version is a fixed literal, so it must be kept in step with the library release
        // by hand.
        app.setSdk("2.11.1");
        app.setVersionCode(pInfo.versionCode);
        // The wall-clock, monotonic and active uptimes each come from a different tracker. The
        // server receives all three side by side.
        app.setAppUptime(SdkState.get().getAppUptime(context));
        app.setMonotonicAppUptime(SdkState.get().getMonotonicAppUptime(context));
        app.setActiveAppUptime(ActiveUptimeTracker.get().getActiveAppUptime(context));

        // Framework name, framework version and plugin version are each sent only when `SdkState`
        // has a non-null value for them.
        if (SdkState.getFramework() != null) {
            app.setFramework(SdkState.getFramework());
        }

        if (SdkState.getFrameworkVersion() != null) {
            app.setFrameworkVersion(SdkState.getFrameworkVersion());
        }

        if (SdkState.getPluginVersion() != null) {
            app.setPluginVersion(SdkState.getPluginVersion());
        }

        return app.build();
    }

    /**
     * The user id is written here and again inside the nested user settings from
     * `buildUserSettings`, so both carry the same value.
     */
    static User buildUser(RestrictedData restrictedData) {
        User.Builder user = User.newBuilder();
        String userId = restrictedData.getUserId();

        if (userId != null)
            user.setId(userId);

        // Consent comes from `PrivacyInfo`. The IAB consent object is sent as a JSON string only
        // when one is present.
        user.setConsent(PrivacyInfo.getConsent());

        if (PrivacyInfo.getIabConsent() != null) {
            user.setIabConsentData(PrivacyInfo.getIabConsent().toJSONObject().toString());
        }

        user.setUserSettings(buildUserSettings(restrictedData));
        return user.build();
    }

    /**
     * `RestrictedData` supplies the user agent, advertising id and limit-ad-tracking flag.
     * Everything else is read directly from `Build`, `DeviceUtils`, `SystemInfo` and the default
     * locale.
     */
    static Device buildDevice(Context context, RestrictedData restrictedData) {
        Device.Builder device = Device.newBuilder();
        String ua = restrictedData.getHttpAgent(context);

        if (!TextUtils.isEmpty(ua))
            device.setUa(ua);
        final String version = Build.VERSION.RELEASE;
        if (version != null)
            device.setOsv(version);

        // Width and height come back as a pair of boxed integers, and each side is set only when
        // it is non-null.
        Pair<Integer, Integer> widthHeight = DeviceUtils.getScreenSize(context);
        device.setOs("Android");
        if (widthHeight.first != null)
            device.setW(widthHeight.first);
        if (widthHeight.second != null)
            device.setH(widthHeight.second);
        device.setPxratio(DeviceUtils.getPixelRatio(context));
        // Device type has only two outcomes: TABLET when `DeviceUtils.isTablet` is true, otherwise
        // PHONE.
        device.setDevicetype(DeviceUtils.isTablet(context) ? Device.DeviceType.TABLET : Device.DeviceType.PHONE);
        final String make = Build.MANUFACTURER;
        if (make != null)
            device.setMake(make);
        // The model string joins manufacturer and model with a single space; for example, a
        // manufacturer "Maker" and model "M1" give "Maker M1".
        String model = String.format("%s %s", Build.MANUFACTURER, Build.MODEL);
        if (!TextUtils.isEmpty(model))
            device.setModel(model);
        device.setConnectiontype(getConnectionType(context));
        String mccmnc = DeviceUtils.getMccMnc(context);
        if (mccmnc != null)
            device.setMccmnc(mccmnc);
        // `Locale.toString` gives forms such as "en_US", and the field is skipped when that string
        // is empty.
        String locale = Locale.getDefault().toString();
        if (!TextUtils.isEmpty(locale))
            device.setLocale(locale);

        device.setRooted(DeviceUtils.isRooted());
        String webviewVersion = SystemInfo.getWebViewVersion(context);
        if (webviewVersion != null)
            device.setWebviewVersion(webviewVersion);
        device.setBattery(DeviceUtils.getBatteryLevel(context));
        device.setIfa(restrictedData.getIfa());
        // Storage and RAM figures are copied as `DeviceUtils` reports them, without unit
        // conversion here.
        device.setStorageUsed(DeviceUtils.getStorageUsed());
        device.setStorageFree(DeviceUtils.getStorageFree());
        device.setStorageSize(DeviceUtils.getStorageSize());
        device.setRamUsed(DeviceUtils.getRamUsed());
        device.setRamFree(DeviceUtils.getRamFree(context));
        device.setRamSize(DeviceUtils.getRamSize(context));
        device.setCpuUsage(DeviceUtils.getCpuUsage());
        // The boolean limit-ad-tracking flag is sent as an integer: 1 when enabled, 0 otherwise.
        device.setLmt(restrictedData.isLimitAdTrackingEnabled() ? 1 : 0);
        device.setAdidg(PrivacyInfo.getAdidg());

        return device.build();
    }

    /**
     * Maps the active network to a connection type. With no active network, or a type other than
     * mobile, Wi-Fi or Ethernet, the result is CONNECTIONTYPE_UNKNOWN.
     */
    static Device.ConnectionType getConnectionType(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager)
                context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = connectivityManager.getActiveNetworkInfo();
        if (netInfo != null) {
            switch (netInfo.getType()) {
                case ConnectivityManager.TYPE_MOBILE:
                    // Only three mobile subtypes are matched: UNKNOWN, CDMA and GSM. Every other
                    // subtype falls to MOBILE_4G, and each branch returns, so control never
                    // reaches the Wi-Fi case from here.
                    switch (netInfo.getSubtype()) {
                        case TelephonyManager.NETWORK_TYPE_UNKNOWN:
                            return Device.ConnectionType.MOBILE_UNKNOWN;  //unknown
                        case TelephonyManager.NETWORK_TYPE_CDMA:
                            return Device.ConnectionType.MOBILE_3G;  //3g
                        case TelephonyManager.NETWORK_TYPE_GSM:
                            return Device.ConnectionType.MOBILE_2G;  //2g
                        default:
                            return Device.ConnectionType.MOBILE_4G;  //4g
                    }
                case ConnectivityManager.TYPE_WIFI:
                    return Device.ConnectionType.WIFI;  //wifi
                case ConnectivityManager.TYPE_ETHERNET:
                    return Device.ConnectionType.ETHERNET;  //ethernet
            }
        }
        return Device.ConnectionType.CONNECTIONTYPE_UNKNOWN;
    }

    static Extra buildExtra(Context context, AdProvider adProvider, AdObject adObject) {
        Extra.Builder builder = Extra.newBuilder();
        // Without a provider the price floor is 0. Otherwise the provider's floor is narrowed to
        // float.
        builder.setPriceFloor((float) (adProvider != null ? adProvider.getPriceFloor() : 0));
        if (adObject != null && adObject.getAdUnitStat() != null) {
            builder.setAdUnitStat(adObject.getAdUnitStat().toString());
        }
        // All SA parameters from `SaParamsProvider` go in as one serialized JSON array string,
        // added as a single `sa` entry. Nothing is added for a null array or an empty string.
        JSONArray jsonArray = SaParamsProvider.getSaParams(context);
        if (jsonArray != null) {
            String settingsParams = jsonArray.toString();
            if (!TextUtils.isEmpty(settingsParams))
                builder.addSa(settingsParams);
        }
        return builder.build();
    }

    /**
     * Total counts are summed over all ad types by `EventsTracker`. The per-type fields below each
     * query one `AdType` and event type.
     */
    static AdStats buildAdStats() {
        AdStats.Builder adStats = AdStats.newBuilder();
        adStats.setShow(EventsTracker.get().getTotalCount(EventsTracker.EventType.Impression));
        adStats.setClick(EventsTracker.get().getTotalCount(EventsTracker.EventType.Click));
        adStats.setFinish(EventsTracker.get().getTotalCount(EventsTracker.EventType.Finish));

        adStats.setBannerShow(EventsTracker.get().getCount(AdType.Interstitial, EventsTracker.EventType.Impression));
        adStats.setBannerClick(EventsTracker.get().getCount(AdType.Interstitial, EventsTracker.EventType.Click));

        adStats.setVideoShow(EventsTracker.get().getCount(AdType.Video, EventsTracker.EventType.Impression));
        adStats.setVideoClick(EventsTracker.get().getCount(AdType.Video, EventsTracker.EventType.Click));
        adStats.setVideoFinish(EventsTracker.get().getCount(AdType.Video, EventsTracker.EventType.Finish));

        adStats.setRewardedVideoShow(EventsTracker.get().getCount(AdType.Rewarded, EventsTracker.EventType.Impression));
        adStats.setRewardedVideoClick(EventsTracker.get().getCount(AdType.Rewarded, EventsTracker.EventType.Click));
        adStats.setRewardedVideoFinish(EventsTracker.get().getCount(AdType.Rewarded, EventsTracker.EventType.Finish));

        adStats.setBanner320Show(EventsTracker.get().getCount(AdType.Banner, EventsTracker.EventType.Impression));
        adStats.setBanner320Click(EventsTracker.get().getCount(AdType.Banner, EventsTracker.EventType.Click));

        adStats.setBannerMrecShow(EventsTracker.get().getCount(AdType.Mrec, EventsTracker.EventType.Impression));
        adStats.setBannerMrecClick(EventsTracker.get().getCount(AdType.Mrec, EventsTracker.EventType.Click));

        adStats.setNativeShow(EventsTracker.get().getCount(AdType.Native, EventsTracker.EventType.Impression));
        adStats.setNativeClick(EventsTracker.get().getCount(AdType.Native, EventsTracker.EventType.Click));

        return adStats.build();
    }

    /**
     * Test mode comes straight from `Config.testMode`. The custom segment data from `ExtraData` is
     * sent as a JSON string only when its serialized form is non-empty.
     */
    static Session buildSession(Context context, RestrictedData restrictedData, AdRequest adRequest) {
        Session.Builder builder = Session.newBuilder();

        builder.setTest(Config.testMode);

        String userSegment = ExtraData.getJson().toString();
        if (userSegment.length() != 0) {
            builder.setExt(userSegment);
        }

        JSONObject tokenJson = PrivacyInfo.getTokenJson();
        if (tokenJson != null) {
            builder.setToken(tokenJson.toString());
        }

        builder.setSessionId(SdkState.get().getSessionId());
        String sessionUuid = SdkState.get().getSessionUuid();
        if (sessionUuid != null)
            builder.setSessionUuid(sessionUuid);
        builder.setSessionUptime(SdkState.get().getSessionUptime());
        builder.setMonotonicSessionUptime(SdkState.get().getMonotonicSessionUptime());
        // The active session id is cast to int, and a value beyond the int range would lose its
        // high bits.
        builder.setActiveSessionId((int) ActiveUptimeTracker.get().getActiveSessionId(context));
        builder.setActiveSessionUptime(ActiveUptimeTracker.get().getActiveSessionUptime());

        if (adRequest != null) {
            // The segment id is a nullable `Long` narrowed with `intValue`, so it is sent only
            // when the request has one.
            Long segmentId = adRequest.getSegmentId();
            if (segmentId != null) builder.setSegmentId(segmentId.intValue());
        }

        // Ad statistics are omitted entirely when `RestrictedData` blocks the "ad_stats"
        // parameter.
        if (!restrictedData.isParameterBlocked("ad_stats")) {
            builder.setAdStats(buildAdStats());
        }

        return builder.build();
    }

    static Geo buildGeo(Context context, RestrictedData restrictedData) {
        Geo.Builder builder = Geo.newBuilder();
        // The timezone offset at the current instant, including any daylight saving shift, is
        // converted from milliseconds to minutes; for example, UTC+3 gives 10800000 ms and then
        // 180.
        builder.setUtcoffset((int) TimeUnit.MILLISECONDS.toMinutes(TimeZone.getDefault().getOffset(System.currentTimeMillis())));
        // Local time is sent as whole epoch seconds, unlike the request timestamp, which is in
        // milliseconds.
        builder.setLocalTime(System.currentTimeMillis() / 1000);
        LocationData locationData = restrictedData.getLocation(context);
        Integer locationType = locationData.getDeviceLocationType();
        if (locationType != null) {
            // An unrecognized location type number makes `forNumber` return null, and the field is
            // then left unset instead of failing.
            Geo.LocationType lt = Geo.LocationType.forNumber(locationType);
            if (lt != null)
                builder.setLt(lt);
        }
        // Latitude and longitude are set independently, so a location with only one of them yields
        // only that field.
        Float lat = locationData.obtainLatitude();
        if (lat != null)
            builder.setLat(lat);
        Float lon = locationData.obtainLongitude();
        if (lon != null)
            builder.setLon(lon);
        return builder.build();
    }

    static Regs buildRegs() {
        return Regs.newBuilder().setCoppa(CoppaState.getCoppa()).build();
    }

    /**
     * Returns the builder rather than a built message so callers can still add or change fields.
     * `buildApp` runs first, so a failed package lookup aborts before any other part is gathered.
     */
    static Request.Builder buildRequest(
            Context context,
            RestrictedData restrictedData,
            AdProvider adProvider,
            AdRequest adRequest,
            AdObject adObject) throws PackageManager.NameNotFoundException {
        Request.Builder request = Request.newBuilder();
        request.setApp(buildApp(context));
        request.setSession(buildSession(context, restrictedData, adRequest));
        request.setDevice(buildDevice(context, restrictedData));
        request.setUser(buildUser(restrictedData));
        request.setRegs(buildRegs());
        request.setGeo(buildGeo(context, restrictedData));
        request.setExt(buildExtra(context, adProvider, adObject));
        request.setStats(buildStats(context, adProvider, adRequest));
        // The timestamp is in milliseconds since the epoch and is taken after all parts are built.
        request.setTimestamp(System.currentTimeMillis());
        // The impression id and main id are copied only when an ad request is given and each value
        // is non-null.
        if (adRequest != null) {
            String impid = adRequest.getImpressionId();
            if (impid != null) {
                request.setImpid(impid);
            }
            String mainId = adRequest.getMainId();
            if (mainId != null)
                request.setMainId(mainId);
        }
        return request;
    }

    private static Stats buildStats(Context context, AdProvider adProvider, AdRequest adRequest) {
        // With an ad request, this works on a clone of the request's stats builder. Adapter
        // entries added below therefore do not pile up in the request's own builder across
        // repeated calls.
        Stats.Builder stats = adRequest != null ? adRequest.getStatsBuilder().clone() : Stats.newBuilder();
        if (adProvider != null) {
            // Each network from the provider's registry adds one adapter entry. Its name goes into
            // the status field, and its adapter and SDK versions go into the version fields.
            for (AdNetwork network : adProvider.getNetworkRegistry().getNetworkList(context).getNetworks()) {
                stats
                        .addAdapter(
                                Adapter.newBuilder()
                                        .setStatus(network.getName())
                                        .setVersion(network.getAdapterVersion())
                                        .setNetworkSdkVersion(network.getVersion()));
            }
        }
        return stats.build();
    }

    /**
     * Gender is sent as its string value. User id and age are each set only when present.
     */
    static com.appodeal.ads.api.UserSettings buildUserSettings(RestrictedData restrictedData) {
        com.appodeal.ads.api.UserSettings.Builder builder = com.appodeal.ads.api.UserSettings.newBuilder();
        String userId = restrictedData.getUserId();
        if (userId != null)
            builder.setUserId(userId);
        UserSettings.Gender gender = restrictedData.getGender();
        if (gender != null)
            builder.setGender(gender.getStringValue());
        Integer age = restrictedData.getAge();
        if (age != null)
            builder.setAge(age);
        return builder.build();
    }

    /**
     * Builds and sends a POST request to the "post_bid" endpoint when `Config.postBidEnabled` is
     * set, otherwise to "stats". The outcome goes back to the provider asynchronously through the
     * callback.
     */
    static <AdObjectType extends AdObject, AdRequestType extends AdRequest<AdObjectType>>
    void postStats(final AdProvider<AdObjectType, AdRequestType, ?> provider,
                                                        final AdRequestType adRequest,
                                                        final AdObjectType adObject) {
        NetworkRequest<Object, JSONObject, LoadingError> request = new ApiNetworkRequest<>(Config.postBidEnabled ? "post_bid" : "stats", NetworkRequest.Method.Post, null);
        // An empty response body is accepted rather than treated as a loading error.
        request.setEmptyResponseAllowed(true);
        // The binder receives the provider, request and ad object for the request body. The reply
        // bytes are decoded with the platform default charset and parsed as a JSON object, so a
        // reply that is not JSON throws here.
        request.setDataBinder(new ApiNetworkRequest.ApiRequestBinder<Object, JSONObject>(provider, adRequest, adObject) {
            @Override
            protected JSONObject parseResponse(
                    NetworkRequest<Object, JSONObject, LoadingError> request,
                    URLConnection connection,
                    byte[] loadedBytes) throws Exception {
                return new JSONObject(new String(loadedBytes));
            }
        });
        request.setCallback(new ApiNetworkRequest.ApiRequestCallback<JSONObject>() {
            @Override
            public void onFail(LoadingError loadingError) {
                Log.log("PostBid", "ApiNetworkRequest: onFail");
                provider.onPostBidResponse(adRequest, null);
            }

            @Override
            public void onSuccess(JSONObject json, boolean isFromCache) {
                Log.log("PostBid", "ApiNetworkRequest: onSuccess");
                Log.logObject("SDK", "Response", json, Log.LogLevel.verbose);
                provider.onPostBidResponse(adRequest, json);
            }
        });
        request.request();
    }
}
