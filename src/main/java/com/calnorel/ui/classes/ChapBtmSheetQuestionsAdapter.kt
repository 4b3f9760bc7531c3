/*
 * Lists questionsList as rows labelled with a one-based number followed by a short title looked up
 * in questionsDictMap, and keeps one row blue while the others are grey. The lookup key is each
 * question's type with "_SHORT" appended. clickedPos, seeded from questionNum, decides the colour
 * at bind time, and selectedItemView remembers the last blue TextView so a tap can grey it before
 * the tapped row is highlighted. Colours are read in onCreateViewHolder before the holder is
 * built, because the holder's init uses them, and taps are forwarded only once a listener is set.
 */
package com.calnorel.ui.classes

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.sb.data.client.document.TextBookQuestion
import com.calnorel.R
import java.util.HashMap

class ChapBtmSheetQuestionsAdapter(
        private val questionNum: Int,
        private val questionsList: List<TextBookQuestion>,
        private val questionsDictMap: HashMap<String, String>?) : RecyclerView.Adapter<ChapBtmSheetQuestionsAdapter.QuestionsViewHolder>() {

    private var clickedPos: Int = 0
    private lateinit var mItemClickListener: OnItemClickListener
    private var selectedItemView: TextView? = null
    private var blueColorInt: Int = 0
    private var greyColorInt: Int = 0

    init {
        clickedPos = questionNum
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): QuestionsViewHolder {
        val itemView = LayoutInflater.from(parent.context).inflate(R.layout.chapt_btmsht_sections_recyc_item, parent, false)
        blueColorInt = parent.context.resources.getColor(R.color.bluelight)
        greyColorInt = parent.context.resources.getColor(R.color.gray150)
        return QuestionsViewHolder(itemView)
    }

    override fun onBindViewHolder(viewHolder: QuestionsViewHolder, position: Int) {
        var questionTitle: String? = null
        // A position at or beyond the list size skips the lookup and leaves questionTitle null.
        if (position < questionsList.size) {
            var questionType: String? = questionsList[position].type
            // Builds the map key: a type "X" becomes "X_SHORT", and a null type becomes
            // "null_SHORT" through Kotlin string concatenation.
            questionType = questionType + "_SHORT"
            if (questionsDictMap != null) {
                questionTitle = questionsDictMap[questionType]
            }
        }
        // If the map is null or has no such key, the row's text is cleared here.
        if (questionTitle != null) {
            // Position 0 with title "T" reads "1T" followed by padding spaces; no separator is
            // placed between the number and the title.
            viewHolder.titleText.text = (position + 1).toString() + questionTitle + "               "
        } else {
            viewHolder.titleText.text = ""
        }
        if (position == clickedPos) {
            viewHolder.titleText.setTextColor(blueColorInt)
            selectedItemView = viewHolder.titleText
        } else {
            viewHolder.titleText.setTextColor(greyColorInt)
        }
    }

    override fun getItemCount(): Int {
        return questionsList.size
    }

    fun setOnItemClickListener(mItemClickListener: OnItemClickListener) {
        this.mItemClickListener = mItemClickListener
    }

    interface OnItemClickListener {
        fun onItemClick(view: View, position: Int)
    }

    inner class QuestionsViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView), View.OnClickListener {

        internal var titleText: TextView

        init {
            titleText = itemView.findViewById(R.id.chapt_btmsht_sections_row_txtvw) as TextView
            // Only a holder created while nothing is selected is painted blue here;
            // onBindViewHolder then sets the colour again from clickedPos.
            if (null == selectedItemView) {
                titleText.setTextColor(blueColorInt)
                selectedItemView = titleText
            }
            titleText.setOnClickListener(this)
        }

        override fun onClick(v: View) {
            // Taps are dropped until setOnItemClickListener has run, so nothing changes colour and
            // clickedPos keeps its value.
            if (this@ChapBtmSheetQuestionsAdapter::mItemClickListener.isInitialized) {
                clickedPos = getPosition()
                if (v.id == titleText.id) {
                    if (selectedItemView != null) {
                        selectedItemView!!.setTextColor(greyColorInt)
                    }
                    titleText.setTextColor(blueColorInt)
                    selectedItemView = titleText
                }
                mItemClickListener.onItemClick(v, getPosition())
            }
        }
    }

    companion object {
        private val TAG = ChapBtmSheetQuestionsAdapter::class.java.simpleName
    }
}
