/*
 * Calls the service's web server: the login, the remote calls of a server class's method by name,
 * and the file upload. The login and the authentication token of the last successful login are
 * kept for the whole program (getLogin, getAuthenticationToken) and sent with each later request;
 * the host and proxy go to HttpTransferOne, which keeps them for all transfers.
 * Each call records its outcome: isOperationOk, getErrorCode, getErrorLabel, getException.
 * Wire: a login answer is "OK" then the token on the next line, or INVALID_LOGIN_OR_PASSWORD;
 * an answer starting with INVALID_LOGIN_OR_PASSWORD or ERR_ is an error whose code is its first word.
 */
package com.selroto.utilx.http.caller.api;

import com.selroto.utilx.http.ErrorManager;
import com.selroto.utilx.http.HttpProxyParameters;
import com.selroto.utilx.http.HttpTransfer;
import com.selroto.utilx.http.HttpTransferOne;

import java.io.File;
import java.io.IOException;
import java.net.ConnectException;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.httpclient.HttpStatus;
import org.apache.commons.httpclient.NameValuePair;
import org.apache.commons.httpclient.methods.PostMethod;
import org.apache.commons.httpclient.methods.multipart.FilePart;
import org.apache.commons.httpclient.methods.multipart.MultipartRequestEntity;
import org.apache.commons.httpclient.methods.multipart.Part;
import org.apache.commons.httpclient.methods.multipart.StringPart;

public class ServerCaller {

    private static final String INVALID_LOGIN_OR_PASSWORD = "INVALID_LOGIN_OR_PASSWORD";

    private static String login;
    private static String authenticationToken;

    private final ErrorManager errorManager = new ErrorManager();

    public static String getLogin() {
        return login;
    }

    public static String getAuthenticationToken() {
        return authenticationToken;
    }

    /**
     * Logs in; returns "OK", INVALID_LOGIN_OR_PASSWORD, or the error code of a failed request.
     */
    public String httpsLogin(String host, String servlet, String login, String password,
                             HttpProxyParameters httpProxyParameters) {
        HttpTransferOne.setHostAndProxy(host, httpProxyParameters);
        String response = send(servlet, new NameValuePair[] {
            new NameValuePair("login", login), new NameValuePair("password", password) });
        if (response == null) {
            return errorManager.getErrorCode();
        }
        String[] lines = response.split("\r?\n", 2);
        if (lines[0].trim().equals("OK")) {
            ServerCaller.login = login;
            ServerCaller.authenticationToken = lines.length > 1 ? lines[1].trim() : null;
            return "OK";
        }
        return response.trim();
    }

    /**
     * Calls methodName of className on the server with the given arguments; a Connection argument
     * is sent by its type only, the server using its own. Returns the answer, or null on error.
     */
    public String call(String servlet, String className, String methodName, Object... args) {
        List<NameValuePair> data = new ArrayList<NameValuePair>();
        data.add(new NameValuePair("login", nonNull(login)));
        data.add(new NameValuePair("token", nonNull(authenticationToken)));
        data.add(new NameValuePair("class_name", className));
        data.add(new NameValuePair("method_name", methodName));
        data.add(new NameValuePair("param_count", Integer.toString(args.length)));
        for (int i = 0; i < args.length; i++) {
            Object arg = args[i];
            boolean isConnection = arg instanceof Connection;
            String type = isConnection ? Connection.class.getName() : arg == null ? "null" : arg.getClass().getName();
            data.add(new NameValuePair("param_type_" + (i + 1), type));
            data.add(new NameValuePair("param_value_" + (i + 1), isConnection || arg == null ? "" : String.valueOf(arg)));
        }
        return send(servlet, data.toArray(new NameValuePair[0]));
    }

    /** Uploads a file under fileNameOnHost (its own name when null); returns the answer, or null on error. */
    public String httpsUploadFile(String servlet, File file, String fileNameOnHost) {
        errorManager.setOperationOk();
        PostMethod post = null;
        try {
            post = new PostMethod(HttpTransferOne.getHostUrl() + servlet);
            Part[] parts = {
                new StringPart("login", nonNull(login), "UTF-8"),
                new StringPart("token", nonNull(authenticationToken), "UTF-8"),
                new StringPart("file_name", fileNameOnHost == null ? file.getName() : fileNameOnHost, "UTF-8"),
                new FilePart("file", file)
            };
            post.setRequestEntity(new MultipartRequestEntity(parts, post.getParams()));
            int status = HttpTransferOne.newHttpClient().executeMethod(post);
            String response = new String(post.getResponseBody(), StandardCharsets.UTF_8);
            return check(status == HttpStatus.SC_OK, response);
        } catch (IOException e) {
            return failed(e);
        } finally {
            if (post != null) {
                post.releaseConnection();
            }
        }
    }

    private String send(String servlet, NameValuePair[] data) {
        errorManager.setOperationOk();
        HttpTransfer httpTransfer = new HttpTransferOne();
        httpTransfer.setHttpServerProgram(servlet);
        try {
            httpTransfer.send(data);
        } catch (IOException e) {
            return failed(e);
        }
        return check(httpTransfer.isSendOk(), httpTransfer.recv());
    }

    private String check(boolean sendOk, String response) {
        if (!sendOk) {
            errorManager.setErrorCode("SERVER_ON_ERROR", response);
            return null;
        }
        if (response.startsWith(INVALID_LOGIN_OR_PASSWORD) || response.startsWith("ERR_")) {
            String[] codeAndLabel = response.trim().split("\\s+", 2);
            errorManager.setErrorCode(codeAndLabel[0], codeAndLabel.length > 1 ? codeAndLabel[1] : "");
            return null;
        }
        return response;
    }

    private String failed(IOException e) {
        String code = e instanceof ConnectException ? "ERR_HTTP_CONNECT_EXCEPTION" : "ERR_HTTP_IO_EXCEPTION";
        errorManager.setErrorCode(code, e);
        return null;
    }

    private static String nonNull(String s) {
        return s == null ? "" : s;
    }

    public boolean isOperationOk() {
        return errorManager.isOperationOk();
    }

    public String getErrorCode() {
        return errorManager.getErrorCode();
    }

    public String getErrorLabel() {
        return errorManager.getErrorLabel();
    }

    public Exception getException() {
        return errorManager.getException();
    }

    public String getExceptionMessage() {
        return errorManager.getExceptionMessage();
    }
}
