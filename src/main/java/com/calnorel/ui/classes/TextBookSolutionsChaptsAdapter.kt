/*
 * Shows textbook chapters as RecyclerView rows, each with a "Chapter N" title and the chapter's
 * name beneath it. Rows are inflated in onCreateViewHolder and filled in onBindViewHolder from the
 * chapter at the same list position. The holder forwards taps on one layout area to the listener
 * supplied through setOnItemClickListener.
 */
package com.calnorel.ui.classes

import android.support.v4.app.Fragment
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView

import com.sb.data.client.document.TextbookChapter
import com.calnorel.R

class TextBookSolutionsChaptsAdapter(
        fragment: Fragment,
        private val solutionsList: List<TextbookChapter>) : RecyclerView.Adapter<TextBookSolutionsChaptsAdapter.TextbookViewHolder>() {

    companion object {

        private val TAG = TextBookSolutionsChaptsAdapter::class.java.simpleName
    }

    /**
     * Remains unset until setOnItemClickListener is called; onClick checks isInitialized, so taps
     * before that are ignored.
     */
    lateinit var mItemClickListener: OnItemClickListener

    interface OnItemClickListener {
        fun onItemClick(view: View, position: Int)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TextbookViewHolder {
        val itemView = LayoutInflater.from(parent.context).inflate(R.layout.recyc_item_class_solutions, parent, false)
        return TextbookViewHolder(itemView)
    }

    override fun onBindViewHolder(viewHolder: TextbookViewHolder, position: Int) {
        if (solutionsList[position] is TextbookChapter) {
            val chapter = solutionsList[position]
            if (chapter.name != null) {
                // The title is "Chapter " plus the number plus two spaces; for example, number 3
                // gives "Chapter 3  ".
                viewHolder.titleText.setText("Chapter " + chapter.number + "  ")
                viewHolder.secondItemText1.setText(chapter.name)
            } else {
                //chapter name isn't available
                viewHolder.titleText.setText("Chapter " + chapter.number + "  ")
                // Clearing the text keeps a recycled row from still showing the previous chapter's
                // name.
                viewHolder.secondItemText1.setText("")
            }
        }
    }

    override fun getItemCount(): Int {
        return solutionsList.size
    }

    inner class TextbookViewHolder(view: View) : RecyclerView.ViewHolder(view), View.OnClickListener {
        internal var secondItemRelativeLayout: RelativeLayout
        internal var titleText: TextView
        internal var secondItemText1: TextView
        init {
            secondItemRelativeLayout = itemView.findViewById(R.id.searchItemRelativeLayout2) as RelativeLayout
            titleText = view.findViewById(R.id.searchItemTitleText) as TextView
            secondItemText1 = view.findViewById(R.id.secondItemText1) as TextView
            // Only this area gets the listener, and a tap on it reports the whole itemView
            // together with the holder's current position.
            secondItemRelativeLayout.setOnClickListener(this)
        }

        override fun onClick(v: View) {
            if (this@TextBookSolutionsChaptsAdapter::mItemClickListener.isInitialized) {
                //whole chapter 'item' is clicked
                mItemClickListener.onItemClick(itemView, position)
            }
        }
    }

    fun setOnItemClickListener(mItemClickListener: OnItemClickListener) {
        this.mItemClickListener = mItemClickListener
    }
}
