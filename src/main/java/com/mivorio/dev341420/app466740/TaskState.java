package com.mivorio.dev341420.app466740;

/**
 * State of a PlaylistStore read or write and of a PlaylistBuilder expansion. CANCELLED may be set
 * from another thread at any time and is never overwritten.
 */
enum TaskState {
	PENDING,
	RUNNING,
	FINISHED,
	CANCELLED,
	FAILED;
}
