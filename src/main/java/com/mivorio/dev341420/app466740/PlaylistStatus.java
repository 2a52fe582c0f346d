package com.mivorio.dev341420.app466740;

/**
 * State of a playlist manager's last request. The managers store it in SharedPreferences and
 * broadcast it by name(), so the names must stay exactly as they are.
 */
enum PlaylistStatus {
	UNKNOWN,
	LOADING,
	FRESH,
	STALE,
	NOT_FOUND,
	ERROR_LOADING,
	CANCELLED_LOADING,
	EXPANDING,
	EXPANDED,
	ERROR_EXPANDING,
	CANCELLED_EXPANDING,
	SAVING,
	SAVED,
	ERROR_SAVING;
}
