/*
 * Parcelable creator that rebuilds an AudioCacheMap from a Parcel and allocates AudioCacheMap
 * arrays of the requested size.
 */
package com.mivorio.dev341420.app466740;

import android.os.Parcel;
import android.os.Parcelable;

final class AudioCacheMapCreator implements Parcelable.Creator {
	@Override
	public final Object createFromParcel(Parcel in) {
		return new AudioCacheMap(in, (byte) 0);
	}

	@Override
	public final Object[] newArray(int size) {
		return new AudioCacheMap[size];
	}
}
