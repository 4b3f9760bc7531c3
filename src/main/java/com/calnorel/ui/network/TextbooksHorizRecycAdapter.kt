/*
 * Binds a list of TextBookV2 items to rows that show a title and a cover image, loading the image
 * through Glide with one shared set of request options. RecyclerView calls onCreateViewHolder to
 * inflate a row and then onBindViewHolder to fill it for a position. Each view holder registers
 * itself as the click listener on its row container. It forwards taps to whatever
 * OnItemClickListener the adapter holds at the moment of the tap, so the listener can be set after
 * the adapter is attached.
 */
package com.calnorel.ui.network

import android.support.v4.app.Fragment
import android.support.v7.widget.RecyclerView
import android.util.Log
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

/**
 * Adapter for Textbooks recycler view.
 */
class TextbooksHorizRecycAdapter(private val textbookList: List<TextBookV2>, fragment: Fragment) : RecyclerView.Adapter<TextbooksHorizRecycAdapter.TextbookViewHolder>() {
    /**
     * Read on every click rather than captured when a holder is created, so a listener set or
     * replaced later still reaches rows already on screen; while it is null, clicks are only
     * logged.
     */
    internal var mItemClickListener: OnItemClickListener? = null
    /**
     * Shared by every image load: the textbook icon stands in while loading and on failure, and
     * DiskCacheStrategy.ALL keeps both source and transformed images in the disk cache.
     */
    private var options: RequestOptions = RequestOptions()
            .placeholder(R.drawable.ic_textbook_icon)
            .error(R.drawable.ic_textbook_icon)
            .diskCacheStrategy(DiskCacheStrategy.ALL)
            .priority(Priority.HIGH)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TextbookViewHolder {
        val textbookView = LayoutInflater.from(parent.context)
                .inflate(R.layout.class_textbook_recyc_item, parent, false)
        return TextbookViewHolder(textbookView)
    }

    override fun onBindViewHolder(holder: TextbookViewHolder, position: Int) {
        if (!StringUtils.isNullOrEmpty(textbookList[position].title)) {
            holder.txtview.text = textbookList[position].title
        } else {
            // Set explicitly because a recycled holder still shows the previous row's title.
            holder.txtview.text = ""
        }

        if (!StringUtils.isNullOrEmpty(textbookList[position].pictureLink)) {
            val loadUrl = textbookList[position].pictureLink
            Glide.with(holder.imageView)
                    .load(loadUrl)
                    .apply(options)
                    .into(holder.imageView)
        } else {
            // Clearing cancels any pending Glide load on a recycled holder, so a late image from
            // an earlier row cannot overwrite the fallback icon set next.
            Glide.with(holder.imageView).clear(holder.imageView)
            holder.imageView.setImageResource(R.drawable.ic_textbook_icon)
        }
    }

    override fun getItemCount(): Int {
        return textbookList.size
    }

    fun setOnItemClickListener(mItemClickListener: OnItemClickListener) {
        this.mItemClickListener = mItemClickListener
    }

    interface OnItemClickListener {
        fun onItemClick(view: View, position: Int)
    }

    inner class TextbookViewHolder(view: View) : RecyclerView.ViewHolder(view), View.OnClickListener {
        internal var placeHolder: RelativeLayout = itemView.findViewById(R.id.mainHolder)
        internal var imageView: ImageView = view.findViewById(R.id.textbook_image)
        internal var txtview: TextView = view.findViewById(R.id.textbook_title)

        override fun onClick(v: View) {
            Log.d(TAG, "Logging: mItemClickListener $mItemClickListener")
            if (mItemClickListener != null) {
                // Passes the whole row view, not the tapped container, together with the holder's
                // current adapter position.
                mItemClickListener!!.onItemClick(itemView, position)
            }
        }

        init {
            placeHolder.setOnClickListener(this)
        }
    }

    companion object {
        private val TAG = TextbooksHorizRecycAdapter::class.java.simpleName
    }
}
