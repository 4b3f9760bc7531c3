/*
 * Models a textbook chapter with its sections and questions, read from JSON through Gson and
 * parcelled for Android; name, number and both lists fall back to empty values when null.
 */
package com.sb.data.client.document

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.android.parcel.Parcelize

@Parcelize
data class TextbookChapter(val id: Number?,
									val bookId: Number?,
									@SerializedName("name") private val _name: String? = "",
									@SerializedName("number") private val _number: String? = "",
									val pageRange: TextBookPageRange?,
									@SerializedName("sections") private val _sections: List<TextBookSection>? = arrayListOf(),
									@SerializedName("questions") private val _questions: List<TextBookQuestion>? = arrayListOf()) : Parcelable {
	val name get() = _name ?: ""
	val number get() = _number ?: ""
	val sections: List<TextBookSection> get() = _sections ?: arrayListOf()
	val questions: List<TextBookQuestion> get() = _questions ?: arrayListOf()
}
