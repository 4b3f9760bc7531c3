package com.sb.data.client.document

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.android.parcel.Parcelize

/**
 * A question of a textbook chapter or section. parentEditionQuestionId is the same question in
 * the edition that holds its answer; it is null or not positive when the question has its own.
 * The type getter turns a null type into an empty string.
 */
@Parcelize
data class TextBookQuestion(val id: Number?,
							val parentEditionQuestionId: Number?,
							@SerializedName("type") private val _type: String? = "") : Parcelable {
	val type get() = _type ?: ""
}
