/*
 * Models a textbook section read from JSON through Gson and parcelled between Android components;
 * getters turn null fields into 0, empty strings or an empty list.
 */
package com.sb.data.client.document

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.android.parcel.Parcelize

@Parcelize
data class TextBookSection(@SerializedName("id") private val _id: Int? = 0,
									@SerializedName("name") private val _name: String? = "",
									@SerializedName("number") private val _number: String? = "",
									val pageRange: TextBookPageRange?,
									@SerializedName("questions") private val _questions: List<TextBookQuestion>? = arrayListOf()) : Parcelable {
	val id get() = _id ?: 0
	val name get() = _name ?: ""
	val number get() = _number ?: ""
	/**
	 * A null list yields a new empty list on each read.
	 */
	val questions: List<TextBookQuestion> get() = _questions ?: arrayListOf()
}
