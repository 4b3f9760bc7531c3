package com.sb.data.client.document

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

/**
 * The pages a textbook chapter or section spans, first to last; either may be null.
 */
@Parcelize
data class TextBookPageRange(val start: Int?,
							 val end: Int?) : Parcelable
