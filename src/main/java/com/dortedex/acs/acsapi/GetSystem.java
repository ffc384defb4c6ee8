/*
 * Fetches the server's system description and turns it into a ParsedSystem. call builds a POST
 * with no body to the GetSystem path, sends it through the inherited sendRequest, logs the raw
 * reply and hands it to parseResponse. Parsing also records the server display version as an
 * analytics user property on each successful fetch.
 */
package com.dortedex.acs.acsapi;

import com.dortedex.acs.analytics.events.AnalyticsSystemLogin;
import com.dortedex.acs.data.ParsedSystem;
import com.dortedex.lib.data.Version;
import com.dortedex.lib.log.AxisLog;

import java.net.MalformedURLException;
import java.util.TimeZone;
import java.util.concurrent.Callable;

import org.json.JSONException;
import org.json.JSONObject;

public class GetSystem extends BaseAcsRequest implements Callable<ParsedSystem> {

    private static final String API_URL_GET_SYSTEM = "Acs/Api/SystemFacade/GetSystem";

    private static final String RESPONSE_NAME = "Name";
    private static final String RESPONSE_ID = "Id";
    private static final String RESPONSE_SERVER_DISPLAY_VERSION = "ServerDisplayVersion";
    private static final String RESPONSE_TIME_ZONE = "TimeZone";

    public static final Version TIME_ZONE_REQUIRE_API_VERSION = new Version(2, 12);

    public GetSystem(final JsonClient jsonClient,
                      final com.dortedex.acs.data.System system) {
        super(jsonClient, system);
    }

    public ParsedSystem call() throws Exception {
        JsonRequest request = createRequest();
        AxisLog.d("Getting the system from server.");
        JSONObject response = sendRequest(request);
        AxisLog.d("Get system response: " + response);

        return parseResponse(response);
    }

    @Override
    JsonRequest createRequest() throws MalformedURLException {
        return JsonRequest.createPostRequest(null, createUrl(API_URL_GET_SYSTEM), createHeaderPropertiesWithBasicAuth());
    }

    @Override
    ParsedSystem parseResponse(final JSONObject response) throws JSONException {

        // The device's default zone is the fallback when the reply has no TimeZone key.
        String timeZone = TimeZone.getDefault().getID();

        if (response.has(RESPONSE_TIME_ZONE)) {
            timeZone = response.optString(RESPONSE_TIME_ZONE, TimeZone.getDefault().getID());
        }

        // Runs before Name is read, so the analytics property is set even when a reply without
        // Name later makes getString throw.
        AnalyticsSystemLogin.setServerVersionUserProperty(
            response.optString(RESPONSE_SERVER_DISPLAY_VERSION)
        );

        // Name is mandatory, since getString throws JSONException if it is absent, while Id and
        // ServerDisplayVersion fall back to "". Example: {"Name":"Main"} gives name "Main", id "",
        // version "" and the device time zone.
        return new ParsedSystem(
            response.getString(RESPONSE_NAME),
            response.optString(RESPONSE_ID, ""),
            response.optString(RESPONSE_SERVER_DISPLAY_VERSION, ""),
            timeZone
        );
    }
}
