package com.mivorio.dev341420.app466740;

/**
 * A running track-info lookup (stream statistics, or a file's or an asset's metadata) that the
 * screen can cancel. AsyncTask's cancel(boolean) implements it.
 */
interface TrackInfoTask {

	boolean cancel(boolean mayInterruptIfRunning);
}
