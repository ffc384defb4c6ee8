/*
 * Holds a versioned set of certificates: one application certificate and a map of device
 * fingerprints. It is built either directly, copying the caller's map, or by fromJsonCertificates,
 * which parses JSON text and uses Gson for the device part. The map is exposed only as an
 * unmodifiable view, and equals and hashCode compare all three fields by value.
 */
package com.dortedex.lib.remoteaccess.accws.data;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class Blob {
    private Long version;
    private String applicationCertificate;
    private Map<String, String> deviceFingerprints;

    private Blob() {

    }

    public Blob(Long version, String applicationCertificate, Map<String, String> deviceFingerprints) {
        this.version = version;
        this.applicationCertificate = applicationCertificate;
        // Copying keeps later changes to the caller's map out of this object; a null map here
        // makes the HashMap constructor throw NullPointerException.
        this.deviceFingerprints = new HashMap<>(deviceFingerprints);
    }

    public Long getVersion() {
        return version;
    }

    public String getApplicationCertificate() {
        return applicationCertificate;
    }

    public Map<String, String> getDeviceFingerprints() {
        return Collections.unmodifiableMap(deviceFingerprints);
    }

    public static Blob fromJsonCertificates(Long version, String certificates) throws JSONException {
        Blob blob = new Blob();

        blob.version = version;

        // Empty input and the literal text "null" both yield a blob with no application
        // certificate and an empty, immutable fingerprint map, while the version is still kept.
        if(TextUtils.isEmpty(certificates) || "null".equals(certificates)) {
            blob.applicationCertificate = null;
            blob.deviceFingerprints = Collections.emptyMap();
            return blob;
        }

        JSONObject jsonCertificates = new JSONObject(certificates);

        // Both keys are required: a missing ApplicationCertificate or DeviceCertificates, or a
        // non-object value for the latter, makes org.json throw JSONException.
        String tempAppCert = jsonCertificates.getString("ApplicationCertificate");
        JSONObject jsonDeviceCertificates = jsonCertificates.getJSONObject("DeviceCertificates");

        Gson gson = new Gson();
        // For {"ApplicationCertificate":"a","DeviceCertificates":{"d1":"f1"}} this yields
        // applicationCertificate "a" and fingerprints {d1=f1}.
        Map<String, String> tempDeviceCerts = gson.fromJson(jsonDeviceCertificates.toString(), new TypeToken<Map<String, String>>() {}.getType());

        blob.applicationCertificate = tempAppCert;
        blob.deviceFingerprints = tempDeviceCerts;

        return blob;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Blob blob = (Blob) o;

        if (version != null ? !version.equals(blob.version) : blob.version != null) return false;
        if (applicationCertificate != null ? !applicationCertificate.equals(blob.applicationCertificate) : blob.applicationCertificate != null)
            return false;
        return deviceFingerprints != null ? deviceFingerprints.equals(blob.deviceFingerprints) : blob.deviceFingerprints == null;

    }

    @Override
    public int hashCode() {
        int result = version != null ? version.hashCode() : 0;
        result = 31 * result + (applicationCertificate != null ? applicationCertificate.hashCode() : 0);
        result = 31 * result + (deviceFingerprints != null ? deviceFingerprints.hashCode() : 0);
        return result;
    }
}
