/*
 * Watches the depot folder while the user is connected, in normal mode: a letter printed there by
 * the Simplify Post PDF Writer (or put there by hand) opens the send window on the folder's
 * letters. With mail merge from external programs on, the PDF found is first split into letters
 * of the set number of pages (ExternSoftwarePublipostageEngine). In flow mode the letters stay in
 * the folder until the user sends them. The watcher waits while a send window runs
 * (DialogSendGroupedFilesStep1.isRunning) and does not offer the same files twice in a row.
 */
package com.evsazo.client;

import com.evsazo.client.engines.ExternSoftwarePublipostageEngine;
import com.evsazo.client.engines.FilePublipostageEngineListener;
import com.evsazo.client.parms.ClientParms;
import com.evsazo.client.util.PdfFilenameFilter;
import com.evsazo.client.util.UserPreferencesManager;
import com.evsazo.commons.util.FileUtil;

import java.io.File;
import java.util.Arrays;

import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.ProgressMonitor;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

public class PostUploaderTask extends Thread {

    private PostUploaderMain postUploaderMain = null;
    /** Hidden frame that owns the windows of this task, with the connected icon. */
    private JFrame dummyFrame = new JFrame();
    /** Names and lengths of the files last offered. */
    private String lastTreated = null;

    private ExternSoftwarePublipostageEngine externEngine;
    private Timer externEngineMonitor;

    public PostUploaderTask(PostUploaderMain postUploaderMain) {
        this.postUploaderMain = postUploaderMain;
        try {
            dummyFrame.setIconImage(PostUploaderMain.createImageIcon(ClientParms.ICON_CONNECTED).getImage());
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
    }

    public void run() {
        while (PostUploaderMain.isConnected()) {
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                return;
            }
            if (PostUploaderMain.isFlowMode() || DialogSendGroupedFilesStep1.isRunning()) {
                continue;
            }
            File depotDir = new File(UserPreferencesManager.getDepotDir());
            if (!FileUtil.createDirectory(depotDir.toString())) {
                JOptionPane.showMessageDialog(dummyFrame, "Ce répertoire n'existe plus: " + depotDir);
                postUploaderMain.disconnect();
                return;
            }
            File[] files = depotDir.listFiles(new PdfFilenameFilter());
            if (files == null || files.length == 0) {
                lastTreated = null;
                continue;
            }
            Arrays.sort(files);
            StringBuilder names = new StringBuilder();
            FileUtil fileUtil = new FileUtil();
            boolean unlocked = true;
            for (File file : files) {
                names.append(file.getName()).append(':').append(file.length()).append(';');
                unlocked &= fileUtil.isUnlockedForWrite(file);
            }
            if (!unlocked || names.toString().equals(lastTreated)) {
                continue;
            }
            lastTreated = names.toString();
            treat(files);
        }
    }

    private void treat(File[] files) {
        DialogSendGroupedFilesStep1.setIsRunning(true);
        try {
            if (UserPreferencesManager.getExternPublipostage()) {
                splitThenSend(files[0]);
            } else {
                SwingUtilities.invokeAndWait(() -> new DialogSendPublipostageFiles(dummyFrame));
            }
        } catch (Exception e) {
            e.printStackTrace();
            JOptionPane.showMessageDialog(dummyFrame, e.toString());
            DialogSendGroupedFilesStep1.setIsRunning(false);
        }
    }

    /** Splits the PDF into letters; the listener opens the send window when done. */
    private void splitThenSend(File file) throws Exception {
        final ProgressMonitor progressDialog = new ProgressMonitor(dummyFrame, null, null, 0, 100);
        progressDialog.setMillisToPopup(0);
        externEngine = new ExternSoftwarePublipostageEngine(file, Math.max(1, UserPreferencesManager.getPagesPerFile()));
        externEngineMonitor = new Timer(50, e -> new FilePublipostageEngineListener(externEngine, externEngineMonitor, progressDialog, null));
        externEngine.start();
        externEngineMonitor.start();
        externEngine.join();
        while (externEngineMonitor.isRunning()) {
            Thread.sleep(100);
        }
        // On success the send window keeps the flag until its letters are sent or dropped.
        if (externEngine.getReturnCode() != ExternSoftwarePublipostageEngine.RC_OK) {
            DialogSendGroupedFilesStep1.setIsRunning(false);
        }
    }
}
