/*
 * Declares the contract for an HTTP client that sends arrays of name/value pairs to a configured
 * host and server program, optionally through a proxy with username and password. Separate setters
 * hold the proxy, host, program and timeout settings, while send and the download variants carry
 * the data and target files. Outcome and response text are exposed through isSendOk and recv
 * rather than returned from send.
 */
package com.selroto.utilx.http;

import java.io.File;
import java.io.IOException;
import java.net.ConnectException;
import java.net.SocketException;
import java.net.UnknownServiceException;

import org.apache.commons.httpclient.NameValuePair;
import org.apache.commons.httpclient.ProtocolException;

public interface HttpTransfer {
  public static final String SEND_OK = "SEND_OK";
  public static final String SEND_FAILED = "SEND_FAILED";
  
  public void setHttpProxyAddress(String proxyHost);

  public void setHttpProxyPort(int port);

  public void setHttpProxyUsername(String proxyUserName);

  public void setHttpProxyPassword(String proxyPassword);

  /**
   * Unlike the proxy setters, this and setHttpServerProgram return an int, so implementations can
   * report a result for the value given.
   */
  public int setHttpHost(String host);

  public int setHttpServerProgram(String program);

  public void setHttpSocketTimeout(int timeout);

  public void setHttpConnectionTimeout(int timeout);

  public void send(NameValuePair[] data) throws SocketException,
    ConnectException,
    UnknownServiceException,
    org.apache.commons.httpclient.ProtocolException,
    IOException;

  public void send(NameValuePair[] data, File outFile) throws SocketException,
    ConnectException,
    UnknownServiceException,
    org.apache.commons.httpclient.ProtocolException,
    IOException;

  public void downloadFile(NameValuePair[] data, File localFile) throws SocketException,
    ConnectException,
    UnknownServiceException,
    org.apache.commons.httpclient.ProtocolException,
    IOException;

  /**
   * The only transfer method declared to throw InterruptedException, so callers must handle thread
   * interruption here.
   */
  public void downloadFileFromUrl(File localFile, long offset, String encodedUrl, String host) throws SocketException,
    ConnectException,
    UnknownServiceException,
    org.apache.commons.httpclient.ProtocolException,
    IOException,
    InterruptedException;

  public boolean isSendOk();

  public String recv();

 
  public int diagnoseIEProxySetting();
  
  /**
   * Takes its own host argument, independent of the one given to setHttpHost.
   */
  public boolean isHttpReachable(String host);
}
