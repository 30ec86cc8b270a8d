/*
 * Downloads a file on its own thread (the installer of the client) and tells a progress monitor
 * where it stands: getCurrent() goes from 0 to getMAXIMUM_PROGRESS(), which it reaches when the
 * download ends, well or not; getReturnCode() is then 1 when the file is complete, else 0 with
 * getErrorMessage() and getException(). The URL is absolute or a path on the shared host of
 * HttpTransferOne, and the download goes through its shared proxy.
 */
package com.selroto.utilx.http;

import java.awt.Window;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.commons.httpclient.HttpStatus;
import org.apache.commons.httpclient.methods.GetMethod;

public class DownloaderEngine extends Thread {

    private static final int MAXIMUM_PROGRESS = 100;

    private final File file;
    private final int fileSize;
    private final String url;
    private volatile int current = 0;
    private volatile String note = "";
    private volatile int returnCode = 0;
    private volatile String errorMessage;
    private volatile Exception exception;

    /**
     * @param parent   the window that shows the progress (not used for the transfer itself)
     * @param file     the local file written
     * @param fileSize the expected size, for the progress when the server gives none
     * @param url      what to download
     */
    public DownloaderEngine(Window parent, File file, int fileSize, String url) {
        this.file = file;
        this.fileSize = fileSize;
        this.url = url;
    }

    public static int getMAXIMUM_PROGRESS() {
        return MAXIMUM_PROGRESS;
    }

    @Override
    public void run() {
        GetMethod get = null;
        try {
            String fullUrl = url.startsWith("http://") || url.startsWith("https://") ? url
                : HttpTransferOne.getHostUrl() + url;
            get = new GetMethod(fullUrl);
            int status = HttpTransferOne.newHttpClient().executeMethod(get);
            if (status != HttpStatus.SC_OK) {
                errorMessage = "Download failed: " + get.getStatusLine();
                return;
            }
            long total = get.getResponseContentLength() > 0 ? get.getResponseContentLength() : fileSize;
            long done = 0;
            byte[] buffer = new byte[8192];
            try (InputStream in = get.getResponseBodyAsStream(); OutputStream out = new FileOutputStream(file)) {
                int n;
                while ((n = in.read(buffer)) != -1) {
                    if (isInterrupted()) {
                        errorMessage = "Download cancelled";
                        return;
                    }
                    out.write(buffer, 0, n);
                    done += n;
                    note = (done / 1024) + " Ko / " + (total / 1024) + " Ko";
                    current = (int) Math.min(MAXIMUM_PROGRESS - 1, done * MAXIMUM_PROGRESS / Math.max(total, 1));
                }
            }
            returnCode = 1;
        } catch (IOException e) {
            exception = e;
            errorMessage = "Download failed: " + e;
        } finally {
            if (get != null) {
                get.releaseConnection();
            }
            current = MAXIMUM_PROGRESS;
        }
    }

    public int getCurrent() {
        return current;
    }

    public String getNote() {
        return note;
    }

    public int getReturnCode() {
        return returnCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public Exception getException() {
        return exception;
    }

    public File getFile() {
        return file;
    }
}
