/*
 * Models a textbook's descriptive record read from JSON through Gson and parcelled for Android;
 * each field is nullable and read through a getter that falls back to an empty string or zero.
 */
package com.sb.data.client.document

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.android.parcel.Parcelize

@Parcelize
data class TextBookV2(@SerializedName("title") private val _title: String? = "",
							   @SerializedName("isbn") private val _isbn: String? = "",
							   @SerializedName("author") private val _author: String? = "",
							   @SerializedName("edition") private val _edition: String? = "",
							   @SerializedName("publisher") private val _publisher: String? = "",
							   @SerializedName("pictureLink") private val _pictureLink: String? = "",
							   @SerializedName("lastUpdate") private val _lastUpdate: Long? = 0,
							   @SerializedName("status") private val _status: String? = "",
							   @SerializedName("id") private val _id: Int? = 0) : Parcelable {
	val title get() = _title ?: ""
	val isbn get() = _isbn ?: ""
	val author get() = _author ?: ""
	val edition get() = _edition ?: ""
	val publisher get() = _publisher ?: ""
	val pictureLink get() = _pictureLink ?: ""
	/**
	 * The 0L literal keeps the result typed as Long, matching the backing field, rather than a
	 * common supertype of Long and Int.
	 */
	val lastUpdate get() = _lastUpdate ?: 0L
	val status get() = _status ?: ""
	val id get() = _id ?: 0
}
