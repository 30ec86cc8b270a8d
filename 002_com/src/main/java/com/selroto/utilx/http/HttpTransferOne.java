/*
 * The HttpTransfer of the service, on commons-httpclient 3.1. The host and the proxy are shared
 * by all transfers of the program (setting them on one instance sets them for all), so that the
 * host given at login serves every later call; the server program (the servlet path) belongs to
 * each instance and starts from the default that ConnectionHttp sets. A host is written
 * "http://name:port", "https://name:port" or "name[:port]" (then https).
 */
package com.selroto.utilx.http;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

import org.apache.commons.httpclient.Header;
import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpMethod;
import org.apache.commons.httpclient.HttpStatus;
import org.apache.commons.httpclient.NameValuePair;
import org.apache.commons.httpclient.SimpleHttpConnectionManager;
import org.apache.commons.httpclient.UsernamePasswordCredentials;
import org.apache.commons.httpclient.auth.AuthScope;
import org.apache.commons.httpclient.methods.GetMethod;
import org.apache.commons.httpclient.methods.PostMethod;

public class HttpTransferOne implements HttpTransfer {

    private static String httpHost;
    private static String proxyHost;
    private static int proxyPort;
    private static String proxyUserName;
    private static String proxyPassword;
    private static String defaultServerProgram = "";

    private String serverProgram = defaultServerProgram;
    private int socketTimeout = 0;
    private int connectionTimeout = 0;
    private boolean sendOk = false;
    private String received = null;

    /** The server program that new transfers start with. */
    public static void setDefaultServerProgram(String program) {
        defaultServerProgram = program;
    }

    /** Sets the host and the proxy that all transfers share. */
    public static void setHostAndProxy(String host, HttpProxyParameters httpProxyParameters) {
        httpHost = host;
        proxyHost = httpProxyParameters.getHttpProxyAddress();
        proxyPort = httpProxyParameters.getHttpProxyPort();
        proxyUserName = httpProxyParameters.getHttpProxyUsername();
        proxyPassword = httpProxyParameters.getHttpProxyPassword();
    }

    /** The URL of the shared host. */
    public static String getHostUrl() throws IOException {
        if (httpHost == null) {
            throw new IOException("No HTTP host set");
        }
        return getBaseUrl(httpHost);
    }

    /** A client through the shared proxy, with no timeouts. */
    public static HttpClient newHttpClient() {
        return newClient(0, 0);
    }

    /** The URL of a host: the host itself when it names its scheme, else https. */
    public static String getBaseUrl(String host) {
        if (host.startsWith("http://") || host.startsWith("https://")) {
            return host;
        }
        return "https://" + host;
    }

    public void setHttpProxyAddress(String proxyHost) {
        HttpTransferOne.proxyHost = proxyHost;
    }

    public void setHttpProxyPort(int port) {
        HttpTransferOne.proxyPort = port;
    }

    public void setHttpProxyUsername(String proxyUserName) {
        HttpTransferOne.proxyUserName = proxyUserName;
    }

    public void setHttpProxyPassword(String proxyPassword) {
        HttpTransferOne.proxyPassword = proxyPassword;
    }

    public int setHttpHost(String host) {
        HttpTransferOne.httpHost = host;
        return 0;
    }

    public int setHttpServerProgram(String program) {
        this.serverProgram = program;
        return 0;
    }

    public void setHttpSocketTimeout(int timeout) {
        this.socketTimeout = timeout;
    }

    public void setHttpConnectionTimeout(int timeout) {
        this.connectionTimeout = timeout;
    }

    /** A client with the given timeouts, through the shared proxy. */
    private static HttpClient newClient(int socketTimeout, int connectionTimeout) {
        HttpClient client = new HttpClient(new SimpleHttpConnectionManager(true));
        client.getHttpConnectionManager().getParams().setSoTimeout(socketTimeout);
        client.getHttpConnectionManager().getParams().setConnectionTimeout(connectionTimeout);
        if (proxyHost != null) {
            client.getHostConfiguration().setProxy(proxyHost, proxyPort);
            if (proxyUserName != null) {
                client.getState().setProxyCredentials(AuthScope.ANY,
                    new UsernamePasswordCredentials(proxyUserName, proxyPassword));
            }
        }
        return client;
    }

    private String url() throws IOException {
        return getHostUrl() + serverProgram;
    }

    /** Runs the method; the body goes to out, or to recv() when out is null. */
    private void execute(HttpMethod method, OutputStream out) throws IOException {
        sendOk = false;
        received = null;
        try {
            int status = newClient(socketTimeout, connectionTimeout).executeMethod(method);
            sendOk = status == HttpStatus.SC_OK || status == HttpStatus.SC_PARTIAL_CONTENT;
            InputStream in = method.getResponseBodyAsStream();
            if (out != null && sendOk) {
                if (in != null) {
                    if (status == HttpStatus.SC_OK && method.getRequestHeader("Range") != null
                        && out instanceof FileOutputStream) {
                        ((FileOutputStream) out).getChannel().truncate(0);
                    }
                    in.transferTo(out);
                }
                received = SEND_OK;
            } else {
                received = in == null ? "" : new String(in.readAllBytes(), StandardCharsets.UTF_8);
                if (!sendOk && received.isEmpty()) {
                    received = method.getStatusLine().toString();
                }
            }
        } finally {
            method.releaseConnection();
        }
    }

    private PostMethod post(NameValuePair[] data) throws IOException {
        PostMethod post = new PostMethod(url());
        post.getParams().setContentCharset("UTF-8");
        post.setRequestBody(data);
        return post;
    }

    public void send(NameValuePair[] data) throws IOException {
        execute(post(data), null);
    }

    public void send(NameValuePair[] data, File outFile) throws IOException {
        try (OutputStream out = new FileOutputStream(outFile)) {
            execute(post(data), out);
        }
    }

    public void downloadFile(NameValuePair[] data, File localFile) throws IOException {
        send(data, localFile);
    }

    /** GETs the URL (absolute, or a path on the given host) from offset on, appending to the file. */
    public void downloadFileFromUrl(File localFile, long offset, String encodedUrl, String host)
        throws IOException, InterruptedException {
        String url = encodedUrl.startsWith("http://") || encodedUrl.startsWith("https://")
            ? encodedUrl : getBaseUrl(host) + encodedUrl;
        GetMethod get = new GetMethod(url);
        if (offset > 0) {
            get.setRequestHeader(new Header("Range", "bytes=" + offset + "-"));
        }
        try (OutputStream out = new FileOutputStream(localFile, offset > 0)) {
            execute(get, out);
        }
    }

    public boolean isSendOk() {
        return sendOk;
    }

    public String recv() {
        return received;
    }

    /** Internet Explorer's proxy settings exist only on Windows: nothing to diagnose here. */
    public int diagnoseIEProxySetting() {
        return 0;
    }

    /** True when the host answers an HTTP request, whatever the status. */
    public boolean isHttpReachable(String host) {
        GetMethod get = new GetMethod(getBaseUrl(host) + "/");
        try {
            newClient(socketTimeout, connectionTimeout).executeMethod(get);
            return true;
        } catch (IOException e) {
            return false;
        } finally {
            get.releaseConnection();
        }
    }
}
