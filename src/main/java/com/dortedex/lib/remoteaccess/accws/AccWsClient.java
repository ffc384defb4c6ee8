/*
 * Talks to the AccWs web service. Synchronous methods build a JsonRequest through
 * AccWsRequestBuilder, send it with the shared JsonClient and turn the JSON reply into a typed
 * value through AccWsResponseParser. The async methods instead hand work to JsonTask.INSTANCE or a
 * TurnCredentialsTask and report through listeners. The OauthHeaderHelper given at construction
 * produces every Authorization header; the salt and site-resources requests are sent without one.
 * Failures surface as AccWsException or its subtypes, plus MalformedURLException for a base URL
 * that cannot be parsed.
 */
package com.dortedex.lib.remoteaccess.accws;

import com.dortedex.lib.log.AxisLog;
import com.dortedex.lib.remoteaccess.CertificateManager;
import com.dortedex.lib.remoteaccess.RemoteAccessManager;
import com.dortedex.lib.remoteaccess.SHA512WithRSAHelper;
import com.dortedex.lib.remoteaccess.accws.data.AccWsSiteResources;
import com.dortedex.lib.remoteaccess.accws.data.Blob;
import com.dortedex.lib.remoteaccess.accws.data.OAuthCredentials;
import com.dortedex.lib.remoteaccess.accws.data.SiteResourcesUrlHolder;
import com.dortedex.lib.remoteaccess.accws.data.TurnCredentialsRequestBody;
import com.dortedex.lib.remoteaccess.accws.data.UnilUser;
import com.dortedex.lib.remoteaccess.accws.interfaces.GetBlobListener;
import com.dortedex.lib.remoteaccess.accws.interfaces.OauthHeaderHelper;
import com.dortedex.lib.remoteaccess.accws.interfaces.SiteResourcesUrlListener;
import com.dortedex.lib.remoteaccess.accws.interfaces.TurnCredentialsErrorListener;
import com.dortedex.lib.remoteaccess.accws.interfaces.TurnCredentialsListener;
import com.dortedex.lib.remoteaccess.async.ErrorListener;
import com.dortedex.lib.remoteaccess.async.TaskCancellation;

import java.net.MalformedURLException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AccWsClient {

    /**
     * Used by all synchronous calls and by both JsonTask-based async calls. TurnCredentialsTask is
     * not given it.
     */
    private final JsonClient jsonClient;
    /**
     * Final, so the no-argument constructor fixes the helper RemoteAccessManager returns at that
     * moment. Later changes in the manager are not seen by this instance.
     */
    private final OauthHeaderHelper oauthHeaderHelper;

    /**
     * Each shorter constructor fills in a default and delegates, ending in the two-argument form
     * that stores both collaborators.
     */
    public AccWsClient() {
        this(RemoteAccessManager.getOauthHeaderHelper());
    }

    public AccWsClient(OauthHeaderHelper relay) {
        this(new JsonClient(), relay);
    }

    public AccWsClient(JsonClient jsonClient, OauthHeaderHelper oauthHeaderHelper) {
        this.jsonClient = jsonClient;
        this.oauthHeaderHelper = oauthHeaderHelper;
    }

    /**
     * The host is whatever SiteResourcesUrlHolder holds at call time. The fixed arguments false
     * and 45000L differ from the true and 5000L that getAccWsSiteResourcesAsync passes.
     */
    public void getBlobAsync(GetBlobListener listener, ErrorListener errorListener, TaskCancellation cancellation) {
        JsonTask.INSTANCE.fetchBlobAsync(jsonClient,
                                         SiteResourcesUrlHolder.getAccwsHost(),
                                         oauthHeaderHelper,
                                         listener,
                                         errorListener,
                                         cancellation,
                                         false,
                                         45000L);
    }

    /**
     * Builds the headers and body, then starts a TurnCredentialsTask, whose results and errors
     * arrive through the two callbacks. Only a missing SHA-512 helper is thrown synchronously,
     * before any task starts.
     */
    public void getTurnCredentialsAsync(TurnCredentialsListener callback, TurnCredentialsErrorListener errorCallback,
                                        String deviceSerial, TaskCancellation taskCancellation)
                                        throws JSONException,AccWsException {
        Map<String,String> headers = new HashMap<String, String>();

        // Checked before the body is built or anything is logged, so a missing helper leaves no
        // task running.
        SHA512WithRSAHelper helper = RemoteAccessManager.getSHA512WithRSAHelper();
        if (helper == null) {
            throw new AccWsException("The SHA 512 helper is not initialized");
        }
        // The signature covers only the device serial, the same input u3aAddUser signs.
        headers.put("Client-Signature", helper.getClientSignature(deviceSerial));

        // The body pairs the serial with the client's Base64 PEM data, the same value u3aAddUser
        // sends as ClientPublicKey.
        TurnCredentialsRequestBody body =
                new TurnCredentialsRequestBody(deviceSerial,
                                               RemoteAccessManager.getCertificateManager().getPemDataBase64());
        AxisLog.d("Getting Turn Credentials for " + deviceSerial);
        // This path is not built by AccWsRequestBuilder.createUrl. It already carries the version
        // prefix and goes to the task separately from the host.
        final String path = "/1.0/Client/GetDeviceSignalChannel";
        new TurnCredentialsTask(callback,
                               errorCallback,
                               oauthHeaderHelper,
                               SiteResourcesUrlHolder.getAccwsHost(),
                               taskCancellation,
                               headers,
                               body,
                               path).execute();
    }

    /**
     * Unlike getBlobAsync, the target URL comes from the caller rather than
     * SiteResourcesUrlHolder, and no OAuth helper is passed.
     */
    public void getAccWsSiteResourcesAsync(SiteResourcesUrlListener siteResourcesUrlListener,
                                           ErrorListener errorListener,
                                           TaskCancellation taskCancellation,
                                           String url) {
        JsonTask.INSTANCE.fetchSiteResourcesAsync(jsonClient,
                                                  url,
                                                  siteResourcesUrlListener,
                                                  errorListener,
                                                  taskCancellation,
                                                  true,
                                                  5000L);
    }

    /**
     * Sends a GET with no Authorization header to <url>/1.0/Session/GetSalt and returns the 'salt'
     * field as text. A reply without that key, matched ignoring case, raises
     * AccWsServerResponseException.
     */
    public String getSalt(String url) throws MalformedURLException, AccWsNoContactException, AccWsServerResponseException,
                                             AccWsUnauthorizedException, AccWsBadRequestException {
        JsonRequest getSaltRequest = AccWsRequestBuilder.buildGetSaltRequest(url);
        JSONObject response = jsonClient.sendRequest(getSaltRequest);
        return AccWsResponseParser.parseAccWsGetSaltResponse(response);
    }

    /**
     * GET with no Authorization header to <url>/1.0/Session/GetSiteResources. The reply must
     * contain both 'Accws' and 'Oauth', matched ignoring case.
     */
    public AccWsSiteResources getSiteResources(String url) throws MalformedURLException, AccWsNoContactException,
                                                                  AccWsServerResponseException, AccWsUnauthorizedException, AccWsBadRequestException {
        JsonRequest getSiteResourcesRequest = AccWsRequestBuilder.buildGetSiteResourcesRequest(url);
        return AccWsResponseParser.parseAccWsGetSiteResourcesResponse(jsonClient.sendRequest(getSiteResourcesRequest));
    }

    /**
     * Registers a user through a signed PUT to unil/u3a. Unlike getTurnCredentialsAsync, the
     * certificate manager and signing helper arrive as arguments, so the caller chooses the
     * instances. The reply must carry Status 1 and a UnilId that parses as an int, otherwise
     * AccWsServerResponseException is thrown.
     */
    public UnilUser u3aAddUser(String accwsUrl,
                               String salt,
                               String password,
                               String serialNumber,
                               byte[] deviceSignature,
                               CertificateManager certificateManager,
                               SHA512WithRSAHelper sha512WithRSAHelper) throws MalformedURLException, AccWsException {
        String clientPublicKey = certificateManager.getPemDataBase64();
        String clientSignature = sha512WithRSAHelper.getClientSignature(serialNumber);
        JsonRequest createUserRequest = AccWsRequestBuilder.buildU3aAddUserRequest(oauthHeaderHelper,
                                                                                   accwsUrl,
                                                                                   clientSignature,
                                                                                   clientPublicKey,
                                                                                   salt,
                                                                                   password,
                                                                                   serialNumber,
                                                                                   deviceSignature);
        return AccWsResponseParser.parseAccWsU3aAddUserResponse(jsonClient.sendRequest(createUserRequest));
    }

    /**
     * Signed POST with the username and password in the JSON body. Returns the reply's Token and
     * Secret fields as OAuthCredentials.
     */
    public OAuthCredentials oauthLogin(String accwsUrl,
                                         final String username,
                                         final String password) throws MalformedURLException, AccWsException {
        JsonRequest loginRequest = AccWsRequestBuilder.buildOauthLoginRequest(oauthHeaderHelper,
                                                                              accwsUrl,
                                                                              username,
                                                                              password);
        return AccWsResponseParser.parseAccWsOauthLoginResponse(jsonClient.sendRequest(loginRequest));
    }

    /**
     * Unlike the other synchronous methods, this one does not declare MalformedURLException; a bad
     * URL is wrapped in AccWsException. The returned bytes are the Base64-decoded 'Certificate'
     * field.
     */
    public byte[] getAppCertificateAndPrivateKey(String accwsUrl) throws AccWsException {
        try {
            JSONObject response =
                    jsonClient.sendRequest(AccWsRequestBuilder.buildCreateCertificateRequest(oauthHeaderHelper,
                                                                                             accwsUrl));
            byte[] pkcs12Bytes = AccWsResponseParser.parseAccWsCreateCertificateResponse(response);
            AxisLog.d("App certificate parsed");
            return pkcs12Bytes;
        } catch(MalformedURLException e) {
            throw new AccWsException(e);
        }
    }

    /**
     * A null date is sent as 0. The reply must have Status 1, and its Date is returned; a reply
     * without Date throws even when the status is 1.
     */
    public Long saveBlob(String accwsUrl, Long date, String blob) throws MalformedURLException, AccWsException {
        JsonRequest saveBlobRequest = AccWsRequestBuilder.buildSaveBlobRequest(oauthHeaderHelper,
                                                                               accwsUrl,
                                                                               date,
                                                                               blob);
        return AccWsResponseParser.parseAccWsSaveBlobResponse(jsonClient.sendRequest(saveBlobRequest));
    }

    /**
     * Signed GET to Client/GetBlob. parseAccWsGetBlobResponse decides how a missing date or a null
     * blob becomes a Blob.
     */
    public Blob getBlob(String accwsUrl) throws MalformedURLException, AccWsException {
        JsonRequest getBlobRequest = AccWsRequestBuilder.buildGetBlobRequest(oauthHeaderHelper, accwsUrl);
        return AccWsResponseParser.parseAccWsGetBlobResponse(jsonClient.sendRequest(getBlobRequest));
    }
}
