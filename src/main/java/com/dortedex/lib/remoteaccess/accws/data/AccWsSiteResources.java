/*
 * Value object holding the AccWS host and the OAuth host. Its equality tolerates nulls, so two
 * instances with the same host strings, including both null, are equal and share a hash code.
 */
package com.dortedex.lib.remoteaccess.accws.data;

public class AccWsSiteResources {
    private String accWsHost;
    private String oAuthHost;

    public AccWsSiteResources(String accWsHost, String oAuthHost) {
        this.accWsHost = accWsHost;
        this.oAuthHost = oAuthHost;
    }

    public String getAccWsHost() {
        return accWsHost;
    }

    public String getoAuthHost() {
        return oAuthHost;
    }

    @Override
    public String toString() {
        return "AccWsSiteResources{" + "accWsHost='" + accWsHost + '\'' + ", oAuthHost='" + oAuthHost + '\'' + '}';
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        AccWsSiteResources that = (AccWsSiteResources) o;

        if (accWsHost != null ? !accWsHost.equals(that.accWsHost) : that.accWsHost != null)
            return false;
        return oAuthHost != null ? oAuthHost.equals(that.oAuthHost) : that.oAuthHost == null;

    }

    @Override
    public int hashCode() {
        // A null field counts as 0 before the usual multiplier of 31, so an instance with both
        // hosts null hashes to 0.
        int result = accWsHost != null ? accWsHost.hashCode() : 0;
        result = 31 * result + (oAuthHost != null ? oAuthHost.hashCode() : 0);
        return result;
    }
}
