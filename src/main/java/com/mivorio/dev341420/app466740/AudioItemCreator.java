/*
 * Parcelable creator that rebuilds an AudioItem from a Parcel and allocates AudioItem arrays of
 * the requested size.
 */
package com.mivorio.dev341420.app466740;

import android.os.Parcel;
import android.os.Parcelable;

final class AudioItemCreator implements Parcelable.Creator {
	@Override
	public final Object createFromParcel(Parcel in) {
		return new AudioItem(in, (byte) 0);
	}

	@Override
	public final Object[] newArray(int size) {
		return new AudioItem[size];
	}
}
