package com.sb.data.client.document

import com.google.gson.annotations.SerializedName

/**
 * The solutions of a textbook (getSolutionsForTextbookIdRx): its chapters, and dictionaryMap,
 * which maps each question type to its label ("<type>" and "<type>_SHORT" keys). The chapters
 * getter turns a null list into an empty one.
 */
data class TextBookDetails(@SerializedName("chapters") private val _chapters: List<TextbookChapter>? = arrayListOf(),
									val dictionaryMap: Map<String, String>?) {
	val chapters: List<TextbookChapter> get() = _chapters ?: arrayListOf()
}
