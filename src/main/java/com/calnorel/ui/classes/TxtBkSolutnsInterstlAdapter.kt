/*
 * Shows a list of TextBookV2 entries as rows with a title, an edition line and a cover image
 * loaded by Glide. Every image request shares one set of options that falls back to the textbook
 * icon. A tap on a row's main holder goes to the listener registered through
 * setOnItemClickListener, with the row view and its position. Taps that arrive before any listener
 * is registered are ignored.
 */
package com.calnorel.ui.classes

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import com.bumptech.glide.Glide
import com.bumptech.glide.Priority
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.sb.data.client.document.TextBookV2
import com.calnorel.R
import com.calnorel.util.StringUtils

class TxtBkSolutnsInterstlAdapter(private val textbookList: List<TextBookV2>) : RecyclerView.Adapter<TxtBkSolutnsInterstlAdapter.TextbookViewHolder>() {

    private lateinit var mItemClickListener: OnItemClickListener
    /**
     * One options object is shared by every row: the same icon serves as placeholder and error
     * image, with the full disk cache and high priority.
     */
    private var options: RequestOptions = RequestOptions().placeholder(R.drawable.ic_textbook_icon)
        .error(R.drawable.ic_textbook_icon).diskCacheStrategy(DiskCacheStrategy.ALL).priority(Priority.HIGH)


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TextbookViewHolder {
        val textbookView = LayoutInflater.from(parent.context)
            .inflate(R.layout.tbs_interstl_recyc_item, parent, false)
        return TextbookViewHolder(textbookView)
    }

    override fun onBindViewHolder(holder: TextbookViewHolder, position: Int) {
        val txtBkTitle = textbookList[position].title
        // An empty title clears the text view.
        if (txtBkTitle.isNotEmpty())
            holder.txtview.text = txtBkTitle
        else
            holder.txtview.text = ""

        val txtBkEditionStr = textbookList[position].edition
        // A numeric edition gets an ordinal suffix, so "3" becomes 3, then
        // StringUtils.ordinalAbbrev(3), then " Edition". A non-numeric edition such as "Revised"
        // becomes "Revised Edition", and an empty edition clears the line.
        val txtBkEditionInt = txtBkEditionStr.toIntOrNull()
        if (txtBkEditionStr.isEmpty())
            holder.txtviewEd.text = ""
        else if (txtBkEditionInt != null)
            holder.txtviewEd.text =
                txtBkEditionInt.toString() + StringUtils.ordinalAbbrev(txtBkEditionInt) + " Edition"
        else
            holder.txtviewEd.text = "$txtBkEditionStr Edition"

        // With no picture link, any earlier request is cleared and the default icon is set directly.
        if (!StringUtils.isNullOrEmpty(textbookList[position].pictureLink)) {
            val loadUrl = textbookList[position].pictureLink
            // Loading into the same ImageView replaces any request left from an earlier binding of
            // this recycled row.
            Glide.with(holder.imageView).load(loadUrl).apply(options)
                .into(holder.imageView)
        } else {
            Glide.with(holder.imageView).clear(holder.imageView)
            holder.imageView.setImageResource(R.drawable.ic_textbook_icon)
        }
    }

    override fun getItemCount(): Int {
        return textbookList.size
    }

    interface OnItemClickListener {
        fun onItemClick(view: View, position: Int)
    }

    fun setOnItemClickListener(mItemClickListener: OnItemClickListener) {
        this.mItemClickListener = mItemClickListener
    }

    /**
     * Looks up the row's views once so each bind only sets their content; it is inner so the click
     * handler can reach the adapter's listener.
     */
    inner class TextbookViewHolder(view: View) : RecyclerView.ViewHolder(view), View.OnClickListener {
        internal var placeHolder: RelativeLayout
        internal var imageView: ImageView
        internal var txtview: TextView
        internal var txtviewEd: TextView

        init {
            placeHolder = itemView.findViewById(R.id.mainHolder)
            imageView = view.findViewById(R.id.textbook_image)
            txtview = view.findViewById(R.id.textbook_title)
            txtviewEd = view.findViewById(R.id.textbook_edition)
            placeHolder.setOnClickListener(this)
        }

        override fun onClick(v: View) {
            // mItemClickListener is lateinit, so reading it before setOnItemClickListener would
            // throw; this check turns an early tap into a no-op.
            if (this@TxtBkSolutnsInterstlAdapter::mItemClickListener.isInitialized) {
                // The listener gets the whole row view, not the tapped holder, along with the
                // holder's current position.
                mItemClickListener.onItemClick(itemView, position)
            }
        }
    }


    companion object {
        private val TAG = TxtBkSolutnsInterstlAdapter::class.java.simpleName
    }
}
