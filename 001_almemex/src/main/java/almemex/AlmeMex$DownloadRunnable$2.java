package almemex;

/**
 * Closes the download window, then moves on to the next download step.
 */
class AlmeMex$DownloadRunnable$2 implements Runnable {

    final AlmeMex.DownloadRunnable downloadRunnable;

    AlmeMex$DownloadRunnable$2(AlmeMex.DownloadRunnable _downloadRunnable) {
        downloadRunnable = _downloadRunnable;
    }

    @Override
    public void run() {
        AlmeMex.downloadStage.hide();
        // Advances only after the window is hidden.
        AlmeMex.NextDownloadStep();
    }
}
