/*
 * Shows one numbered row for each entry of textbookChaptersList and keeps one row blue while the
 * others are grey. clickedPos starts at chapterNum and decides each row's colour when it is bound.
 * selectedItemView tracks the last blue TextView, so a click can turn it grey before marking the
 * tapped row. onCreateViewHolder loads both colours before it builds a holder, because the
 * holder's init reads them, and taps reach the caller only after setOnItemClickListener has been
 * called.
 */
package com.calnorel.ui.classes

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.sb.data.client.document.TextbookChapter
import com.calnorel.R
import com.calnorel.util.Log

class ChapBtmSheetChaptersAdapter(private val chapterNum: Int, private val textbookChaptersList: List<TextbookChapter>, private val sectionNum: Int) : RecyclerView.Adapter<ChapBtmSheetChaptersAdapter.SectionsViewHolder>() {

    /**
     * Zero-based adapter position of the highlighted row; onBindViewHolder compares each position
     * with it, and onClick overwrites it.
     */
    private var clickedPos: Int = 0
    private lateinit var mItemClickListener: OnItemClickListener
    /**
     * The TextView last painted blue; all holders share it, so one click can grey the previous
     * row.
     */
    private var selectedItemView: TextView? = null
    private var blueColorInt: Int = 0
    private var greyColorInt: Int = 0

    init {
        Log.d(TAG, "Logging: init chapterNum " + chapterNum)
        // chapterNum is compared as a zero-based position, so chapterNum 2 highlights the third
        // row, which is labelled 3.
        clickedPos = chapterNum
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ChapBtmSheetChaptersAdapter.SectionsViewHolder {
        val itemView = LayoutInflater.from(parent.context).inflate(R.layout.chapt_btmsht_sections_recyc_item, parent, false)
        blueColorInt = parent.context.resources.getColor(R.color.bluelight)
        greyColorInt = parent.context.resources.getColor(R.color.gray150)
        return SectionsViewHolder(itemView)
    }

    override fun onBindViewHolder(viewHolder: SectionsViewHolder, position: Int) {
        // Labels are one-based: position 0 shows 1 and position 4 shows 5.
        viewHolder.titleText.text = "      " + (position + 1)
        if (position == clickedPos) {
            viewHolder.titleText.setTextColor(blueColorInt)
            selectedItemView = viewHolder.titleText
        } else {
            viewHolder.titleText.setTextColor(greyColorInt)
        }
    }

    override fun getItemCount(): Int {
        return textbookChaptersList.size
    }

    fun setOnItemClickListener(mItemClickListener: OnItemClickListener) {
        this.mItemClickListener = mItemClickListener
    }

    interface OnItemClickListener {
        fun onItemClick(view: View, position: Int)
    }

    inner class SectionsViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView), View.OnClickListener {

        internal var titleText: TextView

        init {
            titleText = itemView.findViewById(R.id.chapt_btmsht_sections_row_txtvw) as TextView
            if (null == selectedItemView) {
                titleText.setTextColor(blueColorInt)
                selectedItemView = titleText
            }
            titleText.setOnClickListener(this)
        }

        override fun onClick(v: View) {
            // Without a listener the tap is ignored entirely, so clickedPos and the colours stay
            // as they were.
            if (this@ChapBtmSheetChaptersAdapter::mItemClickListener.isInitialized) {
                clickedPos = getPosition()
                if (v.id == titleText.id) {
                    Log.d(TAG, "Logging: onClick selectedItemView " + selectedItemView)
                    if (selectedItemView != null) {
                        // Greys the previous row before this one is painted, so only one row is
                        // blue on screen.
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
        private val TAG = ChapBtmSheetChaptersAdapter::class.java.simpleName
    }
}
