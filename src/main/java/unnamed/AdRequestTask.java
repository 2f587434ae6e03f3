/*
 * Builds and sends two kinds of ad API request: fetching ads of a given ad type, and tracking an
 * event for a creative or a tracking key. The two constructors that take a request type check
 * their fields through validateArgs, whose checks depend on isTrackRequest. buildUrl and buildBody
 * choose the endpoint and the JSON body from isAdsRequest, and a prebuilt payload is sent
 * unchanged. execute hands off to a CreativeTask for ad fetches or to an AdClickTrackTask
 * otherwise. handleResponse validates the reply before delivering it.
 */
package unnamed;

import as.leap.LASAdManager;
import as.leap.LASConfig;
import as.leap.LASCreative;
import as.leap.callback.LASCallback;
import as.leap.exception.LASException;
import as.leap.exception.LASExceptionHandler;
import as.leap.utils.DeviceInfo;
import as.leap.utils.LASUtils;
import as.leap.utils.Validator;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 广告主相关的操作
 */
public class AdRequestTask extends ApiRequest {

    /**
     * One builder serves every instance; buildAdTrackParams creates a fresh map on each call.
     */
    private static final AdTrackParamsBuilder paramBuilder = new AdTrackParamsBuilder();
    private LASAdManager.AdType adType;
    private LASAdManager.TrackType trackType;
    private LASCreative creative;
    private String trackingKey;
    private String locale;
    private String language;
    private JSONObject payload;
    /**
     * When true, buildBody sends payload as is and ignores the other fields.
     */
    private boolean fromPayload;

    public AdRequestTask(RequestType type, LASAdManager.AdType adType, String locale, String language) {
        super(type);
        this.locale = locale;
        this.language = language;
        this.adType = adType;
        this.validateArgs();
    }

    public AdRequestTask(RequestType type, LASCreative creative, LASAdManager.TrackType trackType,
                         String locale, String language) {
        super(type);
        this.locale = locale;
        this.language = language;
        this.trackType = trackType;
        this.creative = creative;
        // For a track request, validateArgs rejects a null or unsaved creative before its tracking
        // key is read on the next line.
        this.validateArgs();
        this.trackingKey = this.creative.getTrackingKey();
    }

    /**
     * Tracks an install by tracking key alone. No creative is set, so execute passes a null store
     * id and schema and zero coins.
     */
    public AdRequestTask(String trackingKey, String locale, String language) {
        super(RequestType.TRACK_AD);
        this.trackingKey = trackingKey;
        this.locale = locale;
        this.language = language;
        this.trackType = LASAdManager.TrackType.INSTALL;
    }

    /**
     * Sends a ready-made JSON body as a TRACK_AD request; no arguments are validated.
     */
    public AdRequestTask(JSONObject payload) {
        super(RequestType.TRACK_AD);
        this.payload = payload;
        this.fromPayload = true;
    }

    @Override
    String buildBody() {
        String content = null;
        if (fromPayload) {
            content = LASUtils.getString(payload);
        } else {
            JSONObject json = new JSONObject();
            // Ad fetch body: a fresh request id plus app id, platform, device model, locale,
            // language and the ad type's name.
            if (isAdsRequest()) {
                try {
                    json.put("reqId", LASUtils.getUUID());
                    json.put("appId", LASConfig.getApplicationId());
                    json.put("platform", DeviceInfo.getDeviceType());
                    json.put("deviceModel",
                            DeviceInfo.getDeviceFlag(LASConfig.getApplicationContext()));
                    json.put("locale", locale);
                    json.put("language", language);
                    json.put("type", adType.getName());
                } catch (JSONException e) {
                    throw LASExceptionHandler.encodeJsonError("request", e);
                }
            } else {
                Map<String, Object> params = paramBuilder.buildAdTrackParams(LASUtils.getUUID(),
                        LASConfig.getApplicationContext(), trackingKey, locale, language, trackType);
                json = new JSONObject(params);
            }
            content = LASUtils.getString(json);
        }
        return content;
    }

    @Override
    String buildUrl() {
        String url = getBaseUrl();
        if (isAdsRequest()) {
            url += "advs";
        } else {
            url += "trackings";
        }

        return url;
    }

    @Override
    void handleResponse(JSONObject response) throws LASException {
        // error comes from validating the raw reply. response is replaced only when there is no
        // error, and deliver runs in both cases.
        error = Validator.validate(response);

        if (error == null) {
            this.response = response;
        }
        deliver(this.response, error);
    }

    @Override
    int getMode() {
        return 1;
    }

    void validateArgs() {
        if (this.isTrackRequest()) {
            // check trackType
            Validator.assertNotNull(this.trackType, "trackType");
            // check creative
            Validator.assertNotNull(this.creative, "creative");
            if (this.creative.isTransient()) {
                throw new RuntimeException("an unsaved creative is not allowed here");
            }
        } else {
            Validator.assertNotNull(this.adType, "adType");
        }
    }

    @Override
    public void execute(LASCallback<?> callback) {
        // Ad fetches go to CreativeTask with the caller's callback; the tracking tasks get this
        // request but not the callback.
        if (this.isAdsRequest()) {
            new CreativeTask(this, (LASCallback) callback).execute();
        } else if (this.creative != null) {
            String appStoreId = this.creative.getAppStoreId();
            String urlSchema = this.creative.getUrlSchema();
            int coin = this.creative.getCoins();
            new AdClickTrackTask(this, this.trackType, this.trackingKey, this.locale, this.language, appStoreId, urlSchema, coin).execute();
        } else {
            new AdClickTrackTask(this, this.trackType, this.trackingKey, this.locale, this.language, null, null, 0).execute();
        }
    }
}
