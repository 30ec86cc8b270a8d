package almemex;

import jfx.messagebox.MessageBox;

/**
 * Closes the download window and reports the failure over the software update window.
 */
class AlmeMex$DownloadRunnable$3 implements Runnable {

    final AlmeMex.DownloadRunnable downloadRunnable;

    AlmeMex$DownloadRunnable$3(AlmeMex.DownloadRunnable _downloadRunnable) {
        downloadRunnable = _downloadRunnable;
    }

    @Override
    public void run() {
        AlmeMex.downloadStage.hide();
        MessageBox.show(AlmeMex.softwareUpdateStage, "Error downloading file", "Error", 33619968);
    }
}
