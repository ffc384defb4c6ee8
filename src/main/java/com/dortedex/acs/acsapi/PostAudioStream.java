/*
 * Streams raw audio to a camera through the server. The caller passes an InputStream to
 * executeAudioStreamRequest, which builds a body-less POST to the TransmitAudio path with the
 * camera in the query string. It hands both the request and the stream to the inherited
 * sendOutputStreamRequest, and failures come back as the declared Acs exceptions. No JSON reply is
 * parsed.
 */
package com.dortedex.acs.acsapi;

import com.dortedex.acs.acsapi.error.AcsBadRequestException;
import com.dortedex.acs.acsapi.error.AcsCertificateException;
import com.dortedex.acs.acsapi.error.AcsNoContactException;
import com.dortedex.acs.acsapi.error.AcsUnauthorizedException;
import com.dortedex.acs.acsapi.error.AcsWrongPortException;
import com.dortedex.acs.data.Camera;
import com.dortedex.acs.helpers.AcsParseHelper;
import com.dortedex.lib.data.Version;

import java.io.InputStream;
import java.net.MalformedURLException;

import org.json.JSONException;
import org.json.JSONObject;

public class PostAudioStream extends BaseAcsRequest {

    private static final String API_URL_POST_AUDIO_STREAM = "Acs/Streaming/TransmitAudio/Raw/";
    private static final String PARAMETER_CAMERA = "?camera=";

    public static final Version REQUIRED_API_VERSION = new Version(1, 8);

    private Camera camera;

    public PostAudioStream(JsonClient jsonClient, com.dortedex.acs.data.System system, Camera camera) {
        super(jsonClient, system);
        this.camera = camera;
    }

    public void executeAudioStreamRequest(final InputStream audioStreamInputStream)
        throws MalformedURLException, AcsCertificateException, AcsBadRequestException,
               AcsNoContactException, AcsWrongPortException, AcsUnauthorizedException {
        sendOutputStreamRequest(createRequest(), audioStreamInputStream);
    }

    @Override
    JsonRequest createRequest() throws MalformedURLException {
        String cameraId = camera.getCameraId();
        // Fails before any network call and reuses MalformedURLException, so callers handle a
        // camera without an ID like any bad URL.
        if (cameraId == null) {
            throw new MalformedURLException("There is no camera id for camera: " + camera);
        }
        // Example: ID "x" yields "Acs/Streaming/TransmitAudio/Raw/?camera=" followed by
        // adaptToNewDelimiter("x"), and that path is then passed to createUrl.
        String url = API_URL_POST_AUDIO_STREAM
                + PARAMETER_CAMERA
                + AcsParseHelper.INSTANCE.adaptToNewDelimiter(cameraId);
        return JsonRequest.createPostRequest(createUrl(url),
                createHeaderPropertiesWithBasicAuth());
    }

    @Override
    Object parseResponse(JSONObject response) throws JSONException {
        return null;
    }
}
