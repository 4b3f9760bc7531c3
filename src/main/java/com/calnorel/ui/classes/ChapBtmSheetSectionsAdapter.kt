/*
 * Shows one row for each entry of sectionsList. When hasChaptQuestions is true, the leading row
 * shows a dash and the sections after it count from 1. One row is kept blue and the others grey:
 * clickedPos, starting at 0, decides the colour when a row is bound, and selectedItemView lets a
 * tap grey the previous blue row before the tapped one is highlighted. Colours are loaded in
 * onCreateViewHolder before the holder is built, because its init reads them, and taps reach the
 * caller only through a listener set with setOnItemClickListener.
 */
package com.calnorel.ui.classes

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.sb.data.client.document.TextBookSection
import com.calnorel.R

class ChapBtmSheetSectionsAdapter(private val sectionsList: List<TextBookSection>, private val hasChaptQuestions: Boolean) : RecyclerView.Adapter<ChapBtmSheetSectionsAdapter.SectionsViewHolder>() {

    private lateinit var mItemClickListener: OnItemClickListener
    private var selectedItemView: TextView? = null
    /**
     * Starts at 0, so the first row, which is the dash row when hasChaptQuestions is true, stays
     * highlighted until a tap.
     */
    private var clickedPos: Int = 0
    private var blueColorInt: Int = 0
    private var greyColorInt: Int = 0

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SectionsViewHolder {
        val itemView = LayoutInflater.from(parent.context).inflate(R.layout.chapt_btmsht_sections_recyc_item, parent, false)
        blueColorInt = parent.context.resources.getColor(R.color.bluelight)
        greyColorInt = parent.context.resources.getColor(R.color.gray150)
        return SectionsViewHolder(itemView)
    }

    override fun onBindViewHolder(viewHolder: ChapBtmSheetSectionsAdapter.SectionsViewHolder, position: Int) {
        // With hasChaptQuestions, position 0 shows "-" and position 3 shows 3; without it,
        // position 3 shows 4.
        if (hasChaptQuestions) {
            if (position == 0) {
                viewHolder.titleText.text = "      -"
            } else {
                viewHolder.titleText.text = "      " + position
            }
        } else {
            viewHolder.titleText.text = "      " + (position + 1)
        }
        if (position == clickedPos) {
            viewHolder.titleText.setTextColor(blueColorInt)
        } else {
            viewHolder.titleText.setTextColor(greyColorInt)
        }
    }

    override fun getItemCount(): Int {
        return sectionsList.size
    }

    fun setOnItemClickListener(mItemClickListener: ChapBtmSheetSectionsAdapter.OnItemClickListener) {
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
            if (this@ChapBtmSheetSectionsAdapter::mItemClickListener.isInitialized) {
                // clickedPos is updated before the listener runs, so a rebind triggered from
                // onItemClick keeps the tapped row blue.
                clickedPos = getPosition()
                if (v.id == titleText.id) {
                    if (selectedItemView != null) {
                        selectedItemView!!.setTextColor(greyColorInt)
                    }
                    titleText.setTextColor(blueColorInt)
                    selectedItemView = titleText
                }
                // The listener receives the raw adapter position, so with hasChaptQuestions
                // position 0 is the dash row and position n is the section labelled n.
                mItemClickListener.onItemClick(v, getPosition())
            }
        }
    }

    companion object {
        private val TAG = ChapBtmSheetSectionsAdapter::class.java.simpleName
    }
}
