/*
 * Marks field-note jobs that can be handed between components as Parcelables.
 */
package com.evrevia.gcapi_fieldnotes;

import android.os.Parcelable;

public interface IThreadableObject extends Parcelable {}
