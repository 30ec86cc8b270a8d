/*
 * The proxy settings of an HTTP transfer; a null address means no proxy.
 */
package com.selroto.utilx.http;

/**
 * A mutable holder with no checks; HttpTransferOne.setHostAndProxy copies all four values, and its
 * clients use the proxy only when the address is not null.
 */
public class HttpProxyParameters {

    private String httpProxyAddress;
    /**
     * Stays 0 when never set; it is used only together with a non-null address.
     */
    private int httpProxyPort;
    /**
     * When null, no proxy credentials are set and the password goes unused.
     */
    private String httpProxyUsername;
    private String httpProxyPassword;

    public String getHttpProxyAddress() {
        return httpProxyAddress;
    }

    public void setHttpProxyAddress(String httpProxyAddress) {
        this.httpProxyAddress = httpProxyAddress;
    }

    public int getHttpProxyPort() {
        return httpProxyPort;
    }

    public void setHttpProxyPort(int httpProxyPort) {
        this.httpProxyPort = httpProxyPort;
    }

    public String getHttpProxyUsername() {
        return httpProxyUsername;
    }

    public void setHttpProxyUsername(String httpProxyUsername) {
        this.httpProxyUsername = httpProxyUsername;
    }

    public String getHttpProxyPassword() {
        return httpProxyPassword;
    }

    public void setHttpProxyPassword(String httpProxyPassword) {
        this.httpProxyPassword = httpProxyPassword;
    }
}
