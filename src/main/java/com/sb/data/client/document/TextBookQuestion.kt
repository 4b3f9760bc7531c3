package com.sb.data.client.document

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.android.parcel.Parcelize

/**
 * A question of a textbook chapter or section. parentEditionQuestionId is the same question in
 * the edition that holds its answer; it reads as 0 (null in the JSON) or is not positive when the
 * question has its own. The type getter turns a null type into an empty string.
 */
@Parcelize
data class TextBookQuestion(val id: Number?,
							@SerializedName("parentEditionQuestionId") private val _parentEditionQuestionId: Number? = 0,
							@SerializedName("type") private val _type: String? = "") : Parcelable {
	val parentEditionQuestionId get() = _parentEditionQuestionId ?: 0
	val type get() = _type ?: ""
}
