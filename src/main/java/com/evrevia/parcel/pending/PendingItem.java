package com.evrevia.parcel.pending;

import android.os.Parcelable;

/**
 * Common Parcelable type for pending work items, used for the child vectors.
 */
public interface PendingItem extends Parcelable {
}
