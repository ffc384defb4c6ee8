/*
 * Streams raw audio from an InputStream to one camera through the server's transmit-audio
 * endpoint. executeAudioStreamRequest first calls createRequest to build a POST to that endpoint,
 * with the camera id in the query and basic-auth headers. It then hands that request and the
 * stream to the inherited sendOutputStreamRequest. No JSON body is built and no reply is parsed.
 */
package com.dortedex.acs.requests;

import com.dortedex.acs.data.Camera;
import com.dortedex.acs.requests.error.AcsBadRequestException;
import com.dortedex.acs.requests.error.AcsCertificateException;
import com.dortedex.acs.requests.error.AcsNoContactException;
import com.dortedex.acs.requests.error.AcsUnauthorizedException;
import com.dortedex.acs.requests.error.AcsWrongPortException;
import com.dortedex.lib.data.Version;

import java.io.InputStream;
import java.net.MalformedURLException;

import org.json.JSONException;
import org.json.JSONObject;

public class PostAudioStream extends BaseAcsRequest {
    private static final String API_URL_POST_AUDIO_STREAM = "Acs/Streaming/TransmitAudio/Raw/";
    private static final String PARAMETER_CAMERA = "?camera=";
    /**
     * Required minimum API version of the server to use API_URL_POST_AUDIO_STREAM
     */
    public static final Version REQUIRED_API_VERSION = new Version(1, 8);
    private Camera camera;

    public PostAudioStream(JsonClient jsonClient, com.dortedex.acs.data.System system, Camera camera) {
        super(jsonClient, system);
        this.camera = camera;
    }

    // Sends the given audio stream to the camera.
    public void executeAudioStreamRequest(InputStream audioStream)
            throws MalformedURLException, AcsCertificateException, AcsBadRequestException,
                    AcsNoContactException, AcsWrongPortException, AcsUnauthorizedException {
        // If the camera has no id, createRequest throws here, so nothing is sent and the stream is
        // never read.
        JsonRequest jsonRequest = createRequest();
        sendOutputStreamRequest(jsonRequest, audioStream);
    }

    @Override
    JsonRequest createRequest() throws MalformedURLException {
        String cameraId = camera.getCameraId();
        // A null id would otherwise end up in the URL as "camera=null".
        if (cameraId == null) {
            throw new MalformedURLException("There is no camera id for camera: " + camera);
        }

        // A '#' in a URL starts the fragment, so it is swapped for '_'; for example "abc#1"
        // becomes "abc_1", giving "Acs/Streaming/TransmitAudio/Raw/?camera=abc_1".
        cameraId = cameraId.replace("#", "_");

        return JsonRequest.createPostRequest(
                createUrl(API_URL_POST_AUDIO_STREAM + PARAMETER_CAMERA + cameraId),
                createHeaderPropertiesWithBasicAuth());
    }

    @Override
    Object parseResponse(JSONObject response) throws JSONException {
        // The audio request path never calls this, so the null result has no effect.
        return null;
    }
}
