/*
 * Wraps an Apache Commons Net FTPSClient so that connecting, moving files and disconnecting report
 * failure through boolean results instead of exceptions. Each public operation first calls
 * setOperationOk, then on failure stores a string error code and, where one was caught, the
 * exception, which the caller reads through getErrorCode and getException right after the call.
 * connect must succeed first, because most other operations check isConnected and fail with
 * NOT_CONNECTED_ERROR otherwise. The File overloads of sendFile and retrieveFile open a local
 * stream and delegate to the stream overloads, which copy through a data-channel stream, close it,
 * then call completePendingCommand to read the server's final reply.
 */
package com.evsazo.maileva;

import com.selroto.utilx.Debug;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.util.List;
import java.util.Properties;
import java.util.Vector;

import org.apache.commons.io.IOUtils;
import org.apache.commons.net.PrintCommandListener;
import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPFile;
import org.apache.commons.net.ftp.FTPReply;
import org.apache.commons.net.ftp.FTPSClient;

/**
 * Not thread-safe in practice: one control connection and one set of outcome fields are shared by
 * every call, so operations must run one at a time.
 */
public class SelroToFtpClient {

    private static final int TEN_SECONDS = 10000;

    /**
     * Values returned by getErrorCode; each names the step that failed in the most recent
     * operation.
     */
    private static final String SEND_FILE_COMMAND_FAILED = "SEND_FILE_COMMAND_FAILED";
    private static final String CREATE_DIRECTORY_ERROR = "CREATE_DIRECTORY_ERROR";
    private static final String CHANGE_WORKING_DIRECTORY_FAILURE = "CHANGE_WORKING_DIRECTORY_FAILURE";
    private static final String RENAME_FILE_ERROR = "RENAME_FILE_ERROR";
    private static final String NOT_CONNECTED_ERROR = "NOT_CONNECTED_ERROR";
    private static final String DISCONNECT_ERROR = "DISCONNECT_ERROR";
    private static final String SET_FILE_TYPE_ERROR = "SET_FILE_TYPE_ERROR";
    private static final String NEGATIVE_REPLY_ERROR = "NEGATIVE_REPLY_ERROR";
    private static final String LOGIN_INVALID = "LOGIN_INVALID";
    private static final String LOGIN_FAILED = "LOGIN_FAILED";
    private static final String CONNECTION_FAILED = "CONNECTION_FAILED";
    private static final String INPUT_FILE_NOT_FOUND = "INPUT_FILE_NOT_FOUND";
    private static final String RECV_FILE_COMMAND_FAILED = "RECV_FILE_COMMAND_FAILED";
    private static final String IMPOSSIBLE_TO_CREATE_OUTPUT_FILE = "IMPOSSIBLE_TO_CREATE_OUTPUT_FILE";
    private static final String IMPOSSIBLE_TO_DELETE_REMOTE_FILE = "IMPOSSIBLE_TO_DELETE_REMOTE_FILE";
    private static final String IMPOSSIBLE_TO_LIST_REMOTE_FILES = "IMPOSSIBLE_TO_LIST_REMOTE_FILES";
    private static final String EXEC_COMMAND_ERROR = "EXEC_COMMAND_ERROR";
    private static final String COMPLETE_PENDING_COMMAND_FAILED = "COMPLETE_PENDING_COMMAND_FAILED";

    /**
     * When true, the constructor attaches a protocol trace and debug() prints its messages to
     * standard output.
     */
    protected boolean DEBUG = Debug.isSet(this);
    /**
     * Platform line separator, used to lay out the multi-line IllegalArgumentException message in
     * changeFileType.
     */
    public static String CR_LF = System.getProperty("line.separator");

    private String server_name;
    private String login;
    private String password;
    private int port;
    /**
     * Last transfer type requested through changeFileType; starts as binary.
     */
    private int file_type = FTP.BINARY_FILE_TYPE;
    private FTPSClient ftpsClient;

    /**
     * Outcome of the latest operation, shared by all public methods and read back through the
     * getters below.
     */
    private boolean operationOk;
    private String errorCode;
    private java.lang.Exception exception;

    public FTPSClient getFtpsClient() {
        return ftpsClient;
    }

    public boolean isOperationOk() {
        return operationOk;
    }

    public String getErrorCode() {
        return errorCode;
    }

    public java.lang.Exception getException() {
        return exception;
    }

    /**
     * Every public operation calls this first so that an exception left by an earlier call is not
     * reported again; errorCode is not reset here, so it is meaningful only when the latest call
     * returned false.
     */
    private void setOperationOk() {
        this.operationOk = true;
        this.exception = null;
    }

    /**
     * Constuctor
     *
     * @param server_name The url of the server
     * @param login The user name to authenticate with on the server.
     * @param password The password to authenticate with on the server.
     */
    public SelroToFtpClient(String server_name,
                              int port,
                              String login,
                              String password) {
        super();
        // false selects explicit FTPS: the control connection opens in plain form and is upgraded
        // to TLS with AUTH during connect.
        ftpsClient = new FTPSClient(false);
        if (DEBUG) {
            // login commands are masked in the trace
            ftpsClient.addProtocolCommandListener(new PrintCommandListener(new PrintWriter(System.out), true));
        }
        this.server_name = server_name;
        this.login = login;
        this.password = password;
        this.port = port;
    }

    /**
     * Passive mode makes this side open each data connection to a port announced by the server;
     * connect also switches to it after connecting.
     */
    public void setPassiveMode() {
        ftpsClient.enterLocalPassiveMode();
    }

    /**
     * Writes JVM-wide system properties, so the proxy applies to every socket the process opens
     * afterwards; a null host removes only the host property and leaves the port entry in place.
     */
    private void setSockProxy(String socksProxyHost, int socksProxyPort) {

        if (socksProxyHost != null) {
            System.getProperties().put("socksProxyHost", socksProxyHost);
            System.getProperties().put("socksProxyPort", socksProxyPort);
        } else {
            Properties systemProp = System.getProperties();
            systemProp.remove("socksProxyHost");
        }
    }

    /**
     * Method connect.
     *
     * @return boolean
     */
    public boolean connect() {
        // Runs the setup steps in a fixed order (connect, TLS data-channel settings, login, reply
        // check, binary type); the first failing step sets its own error code and ends the method
        // with false.
        setOperationOk();
        try {
            System.out.println("this.server_name: " + server_name);
            System.out.println("this.port       : " + port);

            // In explicit mode this both opens the TCP connection and negotiates TLS, so
            // certificate and handshake failures surface here as CONNECTION_FAILED.
            ftpsClient.connect(server_name, port);

            debug("ftpsClient.getAuthValue(): " + ftpsClient.getAuthValue());
        } catch (Exception e) {
            e.printStackTrace();
            silentDisconnect();
            errorCode = CONNECTION_FAILED;
            exception = e;
            return false;
        }

        // Disables the check that data connections come from the same host as the control
        // connection.
        ftpsClient.setRemoteVerificationEnabled(false);

        ftpsClient.enterLocalPassiveMode();

        try {
            // PBSZ 0 then PROT P ask the server to protect the data channel with TLS as well; PBSZ
            // must be sent before PROT, and both must precede any transfer or listing.
            ftpsClient.execPBSZ(0);
            ftpsClient.execPROT("P");

        } catch (IOException e) {
            silentDisconnect();
            errorCode = EXEC_COMMAND_ERROR;
            exception = e;
            return false;
        }

        boolean loginOk = false;
        try {
            // false means the server rejected the credentials (LOGIN_INVALID); an exception means
            // the exchange itself broke (LOGIN_FAILED).
            loginOk = ftpsClient.login(login, password);
            debug("loginOk: " + loginOk);
        } catch (Exception e) {
            silentDisconnect();
            errorCode = LOGIN_FAILED;
            exception = e;
            return false;
        }
        if (!loginOk) {
            silentDisconnect();
            errorCode = LOGIN_INVALID;
            return false;
        }

        // Reply code of the last command, here the login; positive completion means a 2xx code, so
        // 230 passes while 530 would give NEGATIVE_REPLY_ERROR.
        int reply = ftpsClient.getReplyCode();
        if (FTPReply.isPositiveCompletion(reply) != true) {
            silentDisconnect();
            errorCode = NEGATIVE_REPLY_ERROR;
            return false;
        } else {
            debug("isPositiveCompletion() " + reply);
        }

        try {
            // Binary type keeps transfers byte for byte, with no line-ending conversion;
            // changeFileType can switch it later.
            ftpsClient.setFileType(FTP.BINARY_FILE_TYPE);
        } catch (IOException e) {
            silentDisconnect();
            errorCode = SET_FILE_TYPE_ERROR;
            exception = e;
            return false;
        }

        return true;
    }

    /**
     * Used on failure paths to drop the sockets without sending QUIT; an IOException is printed
     * and not reported, so the caller keeps the error code of the step that failed.
     */
    private void silentDisconnect() {
        if (ftpsClient.isConnected()) {
            try {
                ftpsClient.disconnect();
            } catch (IOException ioe) {
                ioe.printStackTrace();
            }
        }
    }

    /**
     * Method disconnect.
     *
     * @return boolean
     */
    public boolean disconnect() {
        // Returns true without doing anything when not connected; otherwise QUIT is sent before
        // the sockets are closed.
        setOperationOk();
        try {
            if (ftpsClient.isConnected()) {
                ftpsClient.logout();
                ftpsClient.disconnect();
            }
        } catch (IOException e) {
            errorCode = DISCONNECT_ERROR;
            exception = e;
            return false;
        }
        return true;
    }

    /**
     * Method changeFileType.
     *
     * @param new_file_type int
     * @return boolean
     * @throws IllegalArgumentException if the file type is neither binary nor ASCII
     */
    public boolean changeFileType(int new_file_type) throws java.lang.IllegalArgumentException {
        // Accepts only the binary or ASCII type constants; any other value throws before the
        // connection is touched.
        setOperationOk();

        boolean succeed = true;
        if (new_file_type != FTP.BINARY_FILE_TYPE
                && new_file_type != FTP.ASCII_FILE_TYPE) {
            throw new java.lang.IllegalArgumentException("Invalid file type!" + CR_LF
                    + "Must be:" + CR_LF
                    + "- FTP.BINARY_FILE_TYPE" + CR_LF
                    + "- FTP.ASCII_FILE_TYPE" + CR_LF
                    + "- FTP.IMAGE_FILE_TYPE");

        } else {
            // Stored before the connection check, so the requested type is kept even when this
            // returns NOT_CONNECTED_ERROR.
            this.file_type = new_file_type;
            if (!ftpsClient.isConnected()) {
                errorCode = NOT_CONNECTED_ERROR;
                return false;
            } else {
                try {
                    succeed = ftpsClient.setFileType(this.file_type);
                } catch (IOException e) {
                    errorCode = SET_FILE_TYPE_ERROR;
                    exception = e;
                    return false;
                }
                return succeed;
            }
        }
    }

    /**
     * method renameFile
     *
     * @param filenameOld String
     * @param filenameNew String
     * @return boolean
     */
    public boolean renameFile(String filenameOld, String filenameNew) {
        setOperationOk();
        boolean succeed = false;
        if (!ftpsClient.isConnected()) {
            errorCode = NOT_CONNECTED_ERROR;
            return false;
        } else {
            try {
                // Sends RNFR then RNTO; false means the server refused one of them, and no error
                // code is set on that path.
                succeed = ftpsClient.rename(filenameOld, filenameNew);
            } catch (IOException e) {
                errorCode = RENAME_FILE_ERROR;
                exception = e;
                return false;
            }
            return succeed;
        }
    }

    public boolean changeWorkingDirectory(String path) {
        setOperationOk();
        boolean succeed = false;
        if (!ftpsClient.isConnected()) {
            errorCode = NOT_CONNECTED_ERROR;
            return false;
        } else {
            try {
                // Sends CWD; later relative names in sendFile, retrieveFile, deleteFile and
                // listFiles resolve against the new directory.
                succeed = ftpsClient.changeWorkingDirectory(path);
            } catch (IOException e) {
                errorCode = CHANGE_WORKING_DIRECTORY_FAILURE;
                exception = e;
                return false;
            }
            return succeed;
        }
    }

    public boolean createDir(String dirName) {
        setOperationOk();
        if (!ftpsClient.isConnected()) {
            errorCode = NOT_CONNECTED_ERROR;
            return false;
        } else {
            try {
                // Sends MKD with dirName as its argument and returns the raw reply
                // code; only exactly 257 counts as success, every other code gives
                // CREATE_DIRECTORY_ERROR.
                int result = ftpsClient.sendCommand("MKD", dirName);
                if (result == FTPReply.PATHNAME_CREATED) {
                    return true;
                } else {
                    errorCode = CREATE_DIRECTORY_ERROR;
                    return false;
                }
            } catch (java.io.IOException e) {
                errorCode = CREATE_DIRECTORY_ERROR;
                exception = e;
                return false;
            }
        }
    }

    /**
     * method sendFile
     *
     * @param in File
     * @param remoteFileName String
     * @return boolean
     */
    public boolean sendFile(java.io.File in, String remoteFileName) {
        // Opens the local file and hands it to the stream overload, which resets and may replace
        // the outcome fields; the finally block closes the local stream, and closeQuietly also
        // covers the null left when opening failed.
        setOperationOk();
        java.io.InputStream inputStream = null;
        try {
            inputStream = new java.io.FileInputStream(in);
            return sendFile(inputStream,remoteFileName);
        } catch (java.io.FileNotFoundException e) {
            errorCode = INPUT_FILE_NOT_FOUND;
            exception = e;
            return false;
        } finally {
            IOUtils.closeQuietly(inputStream);
        }
    }

    /**
     * method sendFile
     *
     * @param inputStream InputStream
     * @param remoteFileName String
     * @return boolean
     */
    public boolean sendFile(java.io.InputStream inputStream, String remoteFileName) {
        // The caller owns inputStream: it is read to the end here but never closed.
        setOperationOk();
        if (!ftpsClient.isConnected()) {
            errorCode = NOT_CONNECTED_ERROR;
            return false;
        }
        OutputStream outputStream = null;
        try {
            // storeFileStream sends STOR and returns null when the server refuses to open the
            // transfer; turning null into an IOException reports that case as
            // SEND_FILE_COMMAND_FAILED.
            outputStream = ftpsClient.storeFileStream(remoteFileName);
            if (outputStream == null) {
                throw new java.io.IOException("Unable to create remote file");
            }
            IOUtils.copy(inputStream, outputStream);
            // The data stream must be closed before completePendingCommand, because closing it is
            // what signals end of file; without the close the server never sends the final reply
            // the next call waits for.
            outputStream.flush();
            outputStream.close();
            if (ftpsClient.completePendingCommand()) {
                return true;
            } else {
                errorCode = COMPLETE_PENDING_COMMAND_FAILED;
            }
        } catch (java.io.IOException e) {
            errorCode = SEND_FILE_COMMAND_FAILED;
            exception = e;
            return false;
        } finally {
            // Closes the data stream on the exception path; after the normal close above this
            // second close has no effect.
            IOUtils.closeQuietly(outputStream);
        }
        // Reached only when completePendingCommand returned false, meaning the server's final
        // reply for the transfer was not positive.
        return false;
    }

    /**
     * method retrieveFile
     *
     * @param remoteFileName String
     * @param outputStream OutputStream
     * @return boolean
     */
    public boolean retrieveFile(String remoteFileName, OutputStream outputStream) {
        // The caller owns outputStream: it receives all bytes but is never closed here.
        setOperationOk();
        if (!ftpsClient.isConnected()) {
            errorCode = NOT_CONNECTED_ERROR;
            return false;
        }
        InputStream inputStream = null;
        try {
            inputStream = ftpsClient.retrieveFileStream(remoteFileName);
            if (inputStream == null) {
                throw new java.io.IOException("Unable to read remote file");
            }
            IOUtils.copy(inputStream, outputStream);
            // Closing the data stream first lets completePendingCommand read the server's
            // transfer-complete reply.
            inputStream.close();
            if (ftpsClient.completePendingCommand()) {
                return true;
            } else {
                errorCode = COMPLETE_PENDING_COMMAND_FAILED;
            }
        } catch (java.io.IOException e) {
            errorCode = RECV_FILE_COMMAND_FAILED;
            exception = e;
            return false;
        } finally {
            IOUtils.closeQuietly(inputStream);
        }
        return false;
    }

    /**
     * method retrieveFile
     *
     * @param remoteFileName String
     * @param out File
     * @return boolean
     */
    public boolean retrieveFile(String remoteFileName, java.io.File out) {
        setOperationOk();
        OutputStream outputStream = null;
        try {
            // Creates the local file or truncates an existing one; FileNotFoundException means it
            // could not be created or opened for writing.
            outputStream = new java.io.FileOutputStream(out);
            return retrieveFile(remoteFileName,outputStream);
        } catch (java.io.FileNotFoundException e) {
            errorCode = IMPOSSIBLE_TO_CREATE_OUTPUT_FILE;
            exception = e;
            return false;
        } finally {
            IOUtils.closeQuietly(outputStream);
        }
    }

    /**
     * method deleteFile
     *
     * @param remoteFileName String
     * @return boolean
     */
    public boolean deleteFile(String remoteFileName) {
        setOperationOk();
        try {
            // Sends DELE; false means the server refused, and no error code is set in that case.
            return ftpsClient.deleteFile(remoteFileName);
        } catch (java.io.IOException e) {
            errorCode = IMPOSSIBLE_TO_DELETE_REMOTE_FILE;
            exception = e;
            return false;
        }
    }

    /**
     * method listFiles
     *
     * @return List
     */
    public List<String> listFiles() {
        // Lists the current remote directory and keeps only the entry names.
        setOperationOk();

        FTPFile ftpFiles[] = null;
        List<String> files = new Vector<String>();
        try {
            // An IOException here leaves the list empty, so an empty result can mean either an
            // empty directory or a failure; getException tells them apart.
            ftpFiles = ftpsClient.listFiles();
            for (int i = 0; i < ftpFiles.length; i++) {
                String file = ftpFiles[i].getName();
                files.add(file);
            }
        } catch (java.io.IOException e) {
            errorCode = IMPOSSIBLE_TO_LIST_REMOTE_FILES;
            exception = e;
            return files;
        }
        return files;
    }

    /**
     * Method debug.
     *
     * @param s String
     */
    private void debug(String s) {
        if (DEBUG) {
            System.out.println(s);
        }
    }

    /**
     * Manual run of connect, list, upload, rename, download and disconnect with the shared
     * parameters; later steps still run after a failed connect and each reports its own error
     * code.
     */
    public static void main(String[] args) throws FileNotFoundException {

        System.out.println(new java.util.Date());

        // The block below runs only when testNew is switched to true, and it overwrites the shared
        // static parameters for the whole process.
        boolean testNew = false;
        if (testNew) {
            MailevaParms.FTP_HOST = "ftp.recette.maileva.com";
            MailevaParms.FTP_LOGIN = "<FTP_LOGIN>";
            MailevaParms.FTP_PASSWORD = "<FTP_PASSWORD>";
        }

        SelroToFtpClient ftpClient = new SelroToFtpClient(MailevaParms.FTP_HOST, MailevaParms.FTP_PORT, MailevaParms.FTP_LOGIN, MailevaParms.FTP_PASSWORD);

        System.out.println(new java.util.Date() + "Before connect");
        boolean isOk = ftpClient.connect();
        if (!isOk) {
            System.out.println();
            System.out.println("connect failed!");
            System.out.println("Error Code: " + ftpClient.getErrorCode());
            System.out.println("Exception : " + ftpClient.getException());
        } else {
            System.out.println(new java.util.Date() + " Connected!");
        }

        // An empty list is printed as a failure, so an empty remote directory also shows
        // "listFiles failed!".
        List<String> files = ftpClient.listFiles();
        if (files.isEmpty()) {
            System.out.println();
            System.out.println("listFiles failed!");
            System.out.println("Error Code: " + ftpClient.getErrorCode());
            System.out.println("Exception : " + ftpClient.getException());
        } else {
            System.out.println(files.toString());
        }

        java.io.FileInputStream fis = null;
        // Picks the local path from the operating system name so the same run works on Windows and
        // other systems.
        if (System.getProperty("os.name").indexOf("Windows") != -1) {
            fis = new java.io.FileInputStream("c:\\test\\example.doc");
        } else {
            fis = new java.io.FileInputStream("/home/admin/example.doc");
        }

        isOk = ftpClient.sendFile(fis, "example.doc");
        if (!isOk) {
            System.out.println();
            System.out.println("sendFile failed!");
            System.out.println("Error Code: " + ftpClient.getErrorCode());
            System.out.println("Exception : " + ftpClient.getException());
        } else {
            System.out.println(new java.util.Date() + " sendFile done!");
        }

        isOk = ftpClient.renameFile("example.doc", "example_renamed.doc");
        if (!isOk) {
            System.out.println();
            System.out.println("renameFile failed!");
            System.out.println("Error Code: " + ftpClient.getErrorCode());
            System.out.println("Exception : " + ftpClient.getException());
        } else {
            System.out.println(new java.util.Date() + " renameFile done!");
        }

        java.io.File file = null;
        if (System.getProperty("os.name").indexOf("Windows") != -1) {
            file = new java.io.File("c:\\test\\example_renamed.doc");
        } else {
            file = new java.io.File("/home/admin/example_renamed.doc");
        }
        // Downloads the file under its new name, so it depends on the upload and rename above
        // having succeeded.
        isOk = ftpClient.retrieveFile("example_renamed.doc", file);
        if (!isOk) {
            System.out.println();
            System.out.println("retrieveFile failed!");
            System.out.println("Error Code: " + ftpClient.getErrorCode());
            System.out.println("Exception : " + ftpClient.getException());
        } else {
            System.out.println(new java.util.Date() + " retrieveFile done!");
        }

        ftpClient.disconnect();
        System.out.println(new java.util.Date() + " Disconnect done!");
    }

}
