package almemex;

/**
 * Shows the download window, run as a task.
 */
class AlmeMex$DownloadRunnable$1 implements Runnable {

    final AlmeMex.DownloadRunnable downloadRunnable;

    AlmeMex$DownloadRunnable$1(AlmeMex.DownloadRunnable _downloadRunnable) {
        downloadRunnable = _downloadRunnable;
    }

    @Override
    public void run() {
        AlmeMex.downloadStage.show();
    }
}
