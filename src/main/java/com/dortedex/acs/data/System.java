/*
 * Holds one system's connection settings, credentials, version and SSID list in final fields,
 * filled in through the nested Builder. Several getters work out their answer instead of returning
 * the stored field. A non-empty remoteSystemId switches the scheme, port and RTSP port to the
 * proxy path, a debug preference can swap the password, and a null time zone falls back to the
 * device default. equals and hashCode compare the stored fields, not the derived values, and treat
 * the SSID list as a set. Builder.fromSystem copies an existing instance so a caller can change a
 * few fields and build a new one.
 */
package com.dortedex.acs.data;

import android.text.TextUtils;

import com.dortedex.acs.navigation.more.debug.DebugPrefsHelper;
import com.dortedex.lib.data.Version;
import com.dortedex.lib.remoteaccess.proxy.LocalProxy;

import java.util.HashSet;
import java.util.List;
import java.util.TimeZone;

/**
 * Inside this package the simple name System refers to this class, so java.lang.System must be
 * written fully qualified wherever it is needed here.
 */
public class System {
    public static final long MOBILE_PORT_OFFSET = 4;
    /**
     * Default databaseId for a Builder that never had an id set; hashCode's int cast keeps it as
     * -1.
     */
    private static final long NO_ID_VALUE = -1;

    /**
     * Threshold used by hasH265Support; the Builder's default version is 0.0.
     */
    private static final Version H265_SUPPORTED_API_VERSION = new Version(2, 2);

    private final long databaseId;
    private final String systemId;
    private final String remoteSystemId;
    private final String username;
    private final String password;
    private final String address;
    private final long port;
    private final String fingerprint;
    private final String name;
    private final int nbrOfCameras;
    private final Version version;
    private final String serverDisplayVersion;
    private final boolean usesDefaultCert;
    private final boolean isPortMapped;
    private final List<String> ssids;
    private final String timeZone;

    private System(long databaseId, String systemId, String remoteSystemId, String username,
                   String password, String address, long port, String name, int nbrOfCameras,
                   String fingerprint, Version version, String serverDisplayVersion,
                   boolean usesDefaultCert, boolean isPortMapped, List<String> ssids, String timeZone) {
        this.databaseId = databaseId;
        this.systemId = systemId;
        this.remoteSystemId = remoteSystemId;
        this.username = username;
        this.password = password;
        this.address = address;
        this.port = port;
        this.name = name;
        this.nbrOfCameras = nbrOfCameras;
        this.fingerprint = fingerprint;
        this.version = version;
        this.serverDisplayVersion = serverDisplayVersion;
        this.usesDefaultCert = usesDefaultCert;
        this.isPortMapped = isPortMapped;
        this.ssids = ssids;
        this.timeZone = timeZone;
    }

    public String getAddress() {
        return address;
    }

    public String getScheme() {
        return hasRemoteAccess() ? "http://" : "https://";
    }

    public String getAddressWithScheme() {
        return getScheme() + address;
    }

    public long getDatabaseId() {
        return databaseId;
    }

    public String getFingerprint() {
        return fingerprint;
    }

    public String getName() {
        return name;
    }

    public int getNbrOfCameras() {
        return nbrOfCameras;
    }

    /**
     * When DebugPrefsHelper.shouldWrongPasswordBeUsed() is true this returns a fixed literal
     * instead of the stored password. hasCredentials, equals, hashCode and Builder.fromSystem read
     * the field directly and are not affected.
     */
    public String getPassword() {
        return DebugPrefsHelper.shouldWrongPasswordBeUsed() ? "notcorrect34367" : password;
    }

    /**
     * With remote access the stored port is ignored and LocalProxy.getMappedPort() is read on
     * every call, so the result can differ between calls. Otherwise the stored port is returned.
     */
    public long getPort() {
        return hasRemoteAccess() ? LocalProxy.getMappedPort() : port;
    }

    /**
     * Remote access uses the same port for both requests and RTSP. Locally RTSP is the next port
     * up, so stored port 8080 gives 8081.
     */
    public long getRtspPort() {
        return hasRemoteAccess() ? getPort() : getPort() + 1;
    }

    public String getRemoteSystemId() {
        return remoteSystemId;
    }

    public String getSystemId() {
        return systemId;
    }

    public String getUsername() {
        return username;
    }

    public Version getVersion() {
        return version;
    }

    public String getServerDisplayVersion() {
        return serverDisplayVersion;
    }

    public boolean usesDefaultCert() {
        return usesDefaultCert;
    }

    public boolean isPortMapped() {
        return isPortMapped;
    }

    /**
     * TextUtils.isEmpty treats null and "" alike, so either field being null or empty means no
     * credentials, and the Builder defaults of "" fail this check.
     */
    public boolean hasCredentials() {
        return !TextUtils.isEmpty(username) && !TextUtils.isEmpty(password);
    }

    /**
     * With the Builder default of "" there is no remote access until remoteSystemId is set to
     * non-empty text.
     */
    public boolean hasRemoteAccess() {
        return !TextUtils.isEmpty(remoteSystemId);
    }

    /**
     * Compares the stored version against H265_SUPPORTED_API_VERSION using
     * Version.isGreaterThanOrEqual.
     */
    public boolean hasH265Support() {
        return version.isGreaterThanOrEqual(H265_SUPPORTED_API_VERSION);
    }

    public List<String> getSsids() {
        return ssids;
    }

    /**
     * Only null falls back to the device's default zone id. The Builder defaults timeZone to "",
     * which is returned as is unless timeZone(null) was set or a null was copied by fromSystem.
     */
    public String getTimeZone() {
        return timeZone == null ? TimeZone.getDefault().getID() : timeZone;
    }

    /**
     * Mixes the same fields that equals compares, one after another, each step multiplying by 31,
     * so equal objects give equal hashes.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // The int cast keeps only the low 32 bits of the long id, so ids that differ only above
        // bit 31 hash the same, and -1 stays -1.
        result = prime * result + (int) databaseId;
        result = prime * result + ((systemId == null) ? 0 : systemId.hashCode());
        result = prime * result + ((remoteSystemId == null) ? 0 : remoteSystemId.hashCode());
        result = prime * result + ((name == null) ? 0 : name.hashCode());
        result = prime * result + nbrOfCameras;
        result = prime * result + ((username == null) ? 0 : username.hashCode());
        result = prime * result + ((password == null) ? 0 : password.hashCode());
        result = prime * result + ((address == null) ? 0 : address.hashCode());
        result = prime * result + (int) port;
        result = prime * result + ((fingerprint == null) ? 0 : fingerprint.hashCode());
        result = prime * result + (usesDefaultCert ? 1 : 0);
        result = prime * result + ((version == null) ? 0 : version.hashCode());
        result = prime * result + ((serverDisplayVersion == null) ? 0 : serverDisplayVersion.hashCode());
        result = prime * result + (isPortMapped ? 1 : 0);
        // ssids must be non-null here. Order and duplicates do not change the result.
        result = prime * result + new HashSet<>(ssids).hashCode();
        result = prime * result + (timeZone != null ? timeZone.hashCode() : 0);
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        // getClass is used rather than instanceof, so an instance of any subclass never equals a
        // plain System and the relation stays symmetric.
        if (getClass() != obj.getClass())
            return false;
        System other = (System) obj;
        if (databaseId != other.databaseId)
            return false;
        if (systemId == null) {
            if (other.systemId != null)
                return false;
        } else if (!systemId.equals(other.systemId))
            return false;
        if (remoteSystemId == null) {
            if (other.remoteSystemId != null)
                return false;
        } else if (!remoteSystemId.equals(other.remoteSystemId))
            return false;
        if (name == null) {
            if (other.name != null)
                return false;
        } else if (!name.equals(other.name))
            return false;
        if (nbrOfCameras != other.nbrOfCameras)
            return false;
        if (username == null) {
            if (other.username != null)
                return false;
        } else if (!username.equals(other.username))
            return false;
        if (password == null) {
            if (other.password != null)
                return false;
        } else if (!password.equals(other.password))
            return false;
        if (address == null) {
            if (other.address != null)
                return false;
        } else if (!address.equals(other.address))
            return false;
        if (port != other.port)
            return false;
        if (fingerprint == null) {
            if (other.fingerprint != null)
                return false;
        } else if (!fingerprint.equals(other.fingerprint))
            return false;
        if (usesDefaultCert != other.usesDefaultCert)
            return false;
        if (version == null) {
            if (other.version != null)
                return false;
        } else if (!version.equals(other.version))
            return false;
        if (serverDisplayVersion == null) {
            if (other.serverDisplayVersion != null)
                return false;
        } else if (!serverDisplayVersion.equals(other.serverDisplayVersion))
            return false;
        if (isPortMapped != other.isPortMapped)
            return false;
        // An empty list only matches an empty list. Otherwise each list must contain every ssid of
        // the other, and order is ignored.
        if (ssids.isEmpty()) {
            if (!other.ssids.isEmpty())
                return false;
        } else {
            // Checking both directions makes this a set comparison. For example, [a, a, b] equals
            // [b, a] because every element of each is found in the other, which matches the
            // HashSet used in hashCode.
            for (String ssid : other.ssids)
                if (!ssids.contains(ssid)) {
                    return false;
                }
            for (String ssid : ssids)
                if (!other.ssids.contains(ssid)) {
                    return false;
                }
        }
        if (timeZone == null) {
            if (other.timeZone != null)
                return false;
        } else if (!timeZone.equals(other.timeZone))
            return false;

        return true;
    }

    /**
     * Every field starts at a default: empty strings, zero, id -1, version 0.0 and false flags.
     * Each setter stores its argument as given, with no null check, and returns this for chaining.
     */
    public static class Builder {
        private long databaseId = NO_ID_VALUE;
        private String systemId = "";
        private String remoteSystemId = "";
        private String name = "";
        private int nbrOfCameras = 0;
        private String username = "";
        private String password = "";
        private String address = "";
        private long port = 0;
        private String fingerprint = "";
        private Version version = new Version(0, 0);
        private String serverDisplayVersion = "";
        private boolean usesDefaultCert = false;
        private boolean isPortMapped = false;
        /**
         * Has no default and stays null unless ssids is called, while hashCode and equals need a
         * non-null list.
         */
        private List<String> ssids;
        private String timeZone = "";

        public Builder() {}

        /**
         * Reads the raw fields rather than the getters, so the copy keeps the stored password,
         * port and a null time zone instead of their derived values. The ssids list is passed on
         * as the same object.
         */
        public Builder fromSystem(System system) {
            return databaseId(system.databaseId)
                    .systemId(system.systemId)
                    .remoteSystemId(system.remoteSystemId)
                    .name(system.name)
                    .nbrOfCameras(system.nbrOfCameras)
                    .username(system.username)
                    .password(system.password)
                    .address(system.address)
                    .port(system.port)
                    .fingerprint(system.fingerprint)
                    .version(system.version)
                    .serverDisplayVersion(system.serverDisplayVersion)
                    .usesDefaultCert(system.usesDefaultCert)
                    .isPortMapped(system.isPortMapped)
                    .ssids(system.ssids)
                    .timeZone(system.timeZone);
        }

        public Builder address(String address) {
            this.address = address;
            return this;
        }

        public Builder databaseId(long databaseId) {
            this.databaseId = databaseId;
            return this;
        }

        public Builder fingerprint(String fingerprint) {
            this.fingerprint = fingerprint;
            return this;
        }

        public Builder name(String name) {
            this.name = name;
            return this;
        }

        public Builder nbrOfCameras(int nbrOfCameras) {
            this.nbrOfCameras = nbrOfCameras;
            return this;
        }

        public Builder password(String password) {
            this.password = password;
            return this;
        }

        public Builder port(long port) {
            this.port = port;
            return this;
        }

        public Builder remoteSystemId(String remoteSystemId) {
            this.remoteSystemId = remoteSystemId;
            return this;
        }

        public Builder systemId(String systemId) {
            this.systemId = systemId;
            return this;
        }

        public Builder username(String username) {
            this.username = username;
            return this;
        }

        public Builder version(Version version) {
            this.version = version;
            return this;
        }

        public Builder serverDisplayVersion(String serverDisplayVersion) {
            this.serverDisplayVersion = serverDisplayVersion;
            return this;
        }

        public Builder ssids(List<String> ssids) {
            this.ssids = ssids;
            return this;
        }

        public Builder usesDefaultCert(boolean usesDefaultCert) {
            this.usesDefaultCert = usesDefaultCert;
            return this;
        }

        public Builder isPortMapped(boolean isPortMapped) {
            this.isPortMapped = isPortMapped;
            return this;
        }

        public Builder timeZone(String timeZone) {
            this.timeZone = timeZone;
            return this;
        }

        /**
         * Can be called more than once; each call creates a new System holding the Builder's
         * current values, and all of them share the same ssids list reference.
         */
        public System build() {
            return new System(databaseId, systemId, remoteSystemId, username, password,
                    address, port, name, nbrOfCameras, fingerprint, version, serverDisplayVersion,
                    usesDefaultCert, isPortMapped, ssids, timeZone);
        }
    }
}
