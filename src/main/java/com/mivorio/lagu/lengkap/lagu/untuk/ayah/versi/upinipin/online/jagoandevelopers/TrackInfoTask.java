package com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers;

import android.os.AsyncTask;

/**
 * A track-info fetch: HtmlFetchTask, MetadataFetchTask or AssetInfoLoader. The screens keep it only to cancel it;
 * its callback runs on the main thread, and not at all once the task is cancelled.
 */
abstract class TrackInfoTask<Params, Result> extends AsyncTask<Params, Void, Result> {
}
