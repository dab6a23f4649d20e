package com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers;

/**
 * Removes the track-info progress dialog 3 once the callback that found nothing to fetch has returned.
 */
final class RemoveDialogRunnable implements Runnable {
    final Audio297885 activity;

    RemoveDialogRunnable(Audio297885 activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.removeDialog(3);
    }
}
