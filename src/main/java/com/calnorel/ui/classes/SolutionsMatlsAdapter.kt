/*
 * Shows a mixed list of documents and folders as RecyclerView rows, each with two clickable
 * regions. onCreateViewHolder inflates the row layout, TextbookViewHolder caches its views and
 * routes clicks, and onBindViewHolder fills the views based on each item's runtime type. Document
 * rows show the creator's name and a size string, plus either a circle-cropped profile picture
 * loaded through Glide or a grey circle with initials. Folder rows hide the image and show an item
 * count. Clicks reach the caller only after setOnItemClickListener has been called.
 */
package com.calnorel.ui.classes

import android.support.v4.app.Fragment
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.sb.data.client.document.DocumentDisplay
import com.sb.data.client.document.storage.FolderDisplayV2
import com.calnorel.R
import com.calnorel.util.StringUtils
import java.lang.ref.WeakReference

class SolutionsMatlsAdapter(fragment: Fragment,
                            private val materialsList: List<Any>) : RecyclerView.Adapter<SolutionsMatlsAdapter.TextbookViewHolder>() {
    /**
     * Held weakly so the adapter does not keep the fragment reachable; it only scopes Glide
     * picture loads to the fragment.
     */
    private val fragment: WeakReference<Fragment>
    /**
     * Declared lateinit, so onClick checks isInitialized first and clicks are ignored until a
     * listener is set.
     */
    lateinit var mItemClickListener: OnItemClickListener

    interface OnItemClickListener {
        fun onItemClick(view: View, position: Int)
        fun onSecondItemClick(view: View, position: Int)
    }

    fun setOnItemClickListener(mItemClickListener: OnItemClickListener) {
        this.mItemClickListener = mItemClickListener
    }

    init {
        this.fragment = WeakReference(fragment)
    }


    inner class TextbookViewHolder(view: View) : RecyclerView.ViewHolder(view), View.OnClickListener {
        internal var firstItemRelativeLayout: RelativeLayout
        internal var secondItemRelativeLayout: RelativeLayout
        internal var image: ImageView
        internal var titleText: TextView
        internal var initialsText: TextView
        internal var secondItemText1: TextView

        init {
            firstItemRelativeLayout = itemView.findViewById<View>(R.id.searchItemRelativeLayout1) as RelativeLayout
            secondItemRelativeLayout = itemView.findViewById<View>(R.id.searchItemRelativeLayout2) as RelativeLayout
            image = view.findViewById(R.id.searchItemImage)
            titleText = view.findViewById(R.id.searchItemTitleText)
            initialsText = view.findViewById(R.id.searchItemInitials)
            secondItemText1 = view.findViewById(R.id.searchItemAuthorName)
            firstItemRelativeLayout.setOnClickListener(this)
            secondItemRelativeLayout.setOnClickListener(this)
        }

        /**
         * A tap on the second region calls onSecondItemClick with the tapped view; any other tap,
         * which here is the first region, calls onItemClick with the whole row view. position is
         * read at click time, so it reflects the row the holder is currently bound to.
         */
        override fun onClick(v: View) {
            if (this@SolutionsMatlsAdapter::mItemClickListener.isInitialized) {
                if (v.id == secondItemRelativeLayout.id) {
                    mItemClickListener.onSecondItemClick(v, this.position)
                } else {
                    mItemClickListener.onItemClick(this.itemView, this.position)
                }
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TextbookViewHolder {
        val itemView = LayoutInflater.from(parent.context).inflate(R.layout.recyc_item_class_materials, parent, false)
        return TextbookViewHolder(itemView)
    }

    /**
     * The item type picks the branch. Items that are neither DocumentDisplay nor FolderDisplayV2
     * leave the holder showing whatever it was last bound to.
     */
    override fun onBindViewHolder(viewHolder: TextbookViewHolder, position: Int) {
        if (materialsList[position] is DocumentDisplay) {
            val document = materialsList[position] as DocumentDisplay
            // Both views are reset to VISIBLE because a recycled holder may still have them GONE
            // from a folder row.
            viewHolder.image.visibility = View.VISIBLE
            viewHolder.initialsText.visibility = View.VISIBLE
            viewHolder.titleText.text = document.name
            if (document.creator != null) {
                var userFI = document.creator!!.getFirstName()
                var userLI = document.creator!!.getLastName()
                // Missing names become empty strings so that String.format does not print "null".
                if (userFI == null) {
                    userFI = ""
                }
                if (userLI == null) {
                    userLI = ""
                }
                // For example, first name "Sam" and last name "Lee" give "Sam Lee • " followed by
                // the size string.
                viewHolder.secondItemText1.text = String.format("%s %s \u2022 %s", userFI, userLI, StringUtils.getSizeString(document))
                // SHOW THE PROFILE PIC IF IT EXISTS
                if (fragment != null && !StringUtils.isNullOrEmpty(document.creator!!.picLink)) {
                    val loadUrl = document.creator!!.picLink
                    // The initials are hidden so they do not sit on top of the loaded picture.
                    viewHolder.initialsText.visibility = View.INVISIBLE
                    Glide.with(fragment.get())
                            .load(loadUrl)
                            .apply(RequestOptions.circleCropTransform())
                            .into(viewHolder.image)
                } else {
                    viewHolder.initialsText.visibility = View.VISIBLE
                    // Clearing cancels any pending Glide load on this recycled view, so a late
                    // picture for an earlier row cannot replace the grey circle.
                    Glide.with(viewHolder.image).clear(viewHolder.image)
                    viewHolder.image.setImageResource(R.drawable.circle_grey)
                    // Each name keeps only its first character, so "sam" and "lee" give "SL". An
                    // empty name adds nothing to the initials.
                    if (!StringUtils.isNullOrEmpty(userFI) && userFI.length > 0) {
                        userFI = userFI.substring(0, 1)
                    } else {
                        userFI = ""
                    }
                    if (!StringUtils.isNullOrEmpty(userLI) && userLI.length > 0) {
                        userLI = userLI.substring(0, 1)
                    } else {
                        userLI = ""
                    }
                    viewHolder.initialsText.text = String.format("%s%s", userFI.toUpperCase(), userLI.toUpperCase())
                }
            } else {
                // With no creator, the subtitle and initials are blanked and the grey circle is
                // shown. initialsText stays VISIBLE from the earlier reset.
                viewHolder.secondItemText1.text = ""
                Glide.with(viewHolder.image).clear(viewHolder.image)
                viewHolder.image.setImageResource(R.drawable.circle_grey)
                viewHolder.initialsText.text = ""
            }
        } else if (materialsList[position] is FolderDisplayV2) {
            val folderDisplayV2 = materialsList[position] as FolderDisplayV2
            // Folder rows hide both the image and the initials entirely.
            viewHolder.image.visibility = View.GONE
            viewHolder.initialsText.visibility = View.GONE
            viewHolder.titleText.text = folderDisplayV2.name
            if (folderDisplayV2.size != null) {
                // For example, a size of 12 reads "12 materials". A null size leaves the line
                // blank.
                viewHolder.secondItemText1.text = String.format("%s materials", folderDisplayV2.size!!.toString())
            } else {
                viewHolder.secondItemText1.text = ""
            }
        }
    }

    override fun getItemCount(): Int {
        return materialsList.size
    }

    companion object {
        private val TAG = SolutionsMatlsAdapter::class.java.simpleName
    }
}
