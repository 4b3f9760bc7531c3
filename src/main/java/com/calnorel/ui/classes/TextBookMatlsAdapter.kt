/*
 * Binds a mixed list of document and folder entries into RecyclerView rows: documents show the
 * creator's name, a size string and an avatar or initials, while folders show a count of
 * materials. onCreateViewHolder inflates each row, and the view holder looks up its views and
 * registers itself as the click handler for two layout areas. onBindViewHolder then fills those
 * views according to each item's runtime type. Taps are forwarded to the OnItemClickListener given
 * through setOnItemClickListener. The fragment is held only weakly and is used as the Glide
 * context when an avatar picture is loaded.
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

class TextBookMatlsAdapter(
        fragment: Fragment,
        private val materialsList: List<Any>) : RecyclerView.Adapter<TextBookMatlsAdapter.TextbookViewHolder>() {

    companion object {

        private val TAG = TextBookMatlsAdapter::class.java.simpleName
    }

    /**
     * Stays unset until setOnItemClickListener is called, and onClick checks isInitialized first,
     * so taps made before then are dropped instead of throwing.
     */
    lateinit var mItemClickListener: OnItemClickListener
    /**
     * Weak, so the adapter does not keep the fragment alive by itself; the fragment is fetched
     * with get() each time an avatar has to be loaded.
     */
    private val fragment: WeakReference<Fragment>

    init {
        this.fragment = WeakReference(fragment)
    }

    interface OnItemClickListener {
        fun onItemClick(view: View, position: Int)
        fun onSecondItemClick(view: View, position: Int)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TextbookViewHolder {

        val itemView = LayoutInflater.from(parent.context).inflate(R.layout.recyc_item_class_materials, parent, false)
        return TextbookViewHolder(itemView)
    }

    override fun onBindViewHolder(viewHolder: TextbookViewHolder, position: Int) {

        // Items of any other type are not touched, so their row keeps whatever a recycled view
        // last showed.
        if (materialsList[position] is DocumentDisplay) {
            val document = materialsList[position] as DocumentDisplay
            // The folder branch sets these views to GONE, so a recycled row must make them visible
            // again before a document is shown in it.
            viewHolder.image.visibility = View.VISIBLE
            viewHolder.initialsText.visibility = View.VISIBLE
            viewHolder.titleText.text = document.getName()
            if (document.creator != null) {
                var userFI = document.creator!!.firstName
                var userLI = document.creator!!.lastName
                // Null names become empty strings so that "null" never appears; for example,
                // firstName "Ann" with a null lastName gives "Ann  • " followed by the size
                // string.
                userFI = if (userFI == null) "" else userFI
                userLI = if (userLI == null) "" else userLI
                viewHolder.secondItemText1.text = userFI + " " + userLI + " • " + StringUtils.getSizeString(document)
                if (fragment != null && !StringUtils.isNullOrEmpty(document.creator!!.picLink)) {
                    // If the creator has a pic, load it by using Glide
                    val loadUrl = document.creator!!.picLink
                    // The initials would otherwise be drawn over the loaded picture, and
                    // circleCropTransform crops the picture to the same round shape as the default
                    // grey circle.
                    viewHolder.initialsText.visibility = View.INVISIBLE
                    Glide.with(fragment.get()!!)
                            .load(loadUrl)
                            .apply(RequestOptions.circleCropTransform())
                            .into(viewHolder.image!!)
                } else {
                    // If no pic found, just use a circle default image
                    // and show the initials
                    viewHolder.initialsText.visibility = View.VISIBLE
                    // Clearing cancels any Glide load still pending on this recycled ImageView, so
                    // an earlier creator's picture cannot land on top of the grey circle.
                    Glide.with(viewHolder.image).clear(viewHolder.image)
                    viewHolder.image.setImageResource(R.drawable.circle_grey)

                    // Only the first character of each name is kept; for example, "ann" and "lee"
                    // give "AL", and an empty last name gives just "A".
                    userFI = if (!StringUtils.isNullOrEmpty(userFI) && userFI.length > 0)
                        userFI.substring(0, 1)
                    else
                        ""

                    userLI = if (!StringUtils.isNullOrEmpty(userLI) && userLI.length > 0)
                        userLI.substring(0, 1)
                    else
                        ""
                    viewHolder.initialsText.text = userFI.toUpperCase() + userLI.toUpperCase()
                }
            } else {
                //creator information is not available
                viewHolder.secondItemText1.setText("")
                // The load is cleared here for the same reason as above; the initials view stays
                // visible but its text is emptied.
                Glide.with(viewHolder.image).clear(viewHolder.image)
                viewHolder.image.setImageResource(R.drawable.circle_grey)
                viewHolder.initialsText.text = ""
            }
        } else if (materialsList[position] is FolderDisplayV2) {
            val folderDisplayV2 = materialsList[position] as FolderDisplayV2
            // GONE rather than INVISIBLE, so that folder rows take no space for an avatar.
            viewHolder.image.visibility = View.GONE
            viewHolder.initialsText.visibility = View.GONE
            viewHolder.titleText.setText(folderDisplayV2.getName())
            if (folderDisplayV2.size != null) {
                // For example, a size of 12 is shown as "12 materials".
                viewHolder.secondItemText1.text = folderDisplayV2.size.toString() + " materials"
            } else {
                //folder size is not available
                viewHolder.secondItemText1.text = ""
            }
        }

    }

    override fun getItemCount(): Int {
        return materialsList.size
    }

    inner class TextbookViewHolder(view: View) : RecyclerView.ViewHolder(view), View.OnClickListener {
        internal lateinit var firstItemRelativeLayout: RelativeLayout
        internal lateinit var secondItemRelativeLayout: RelativeLayout
        internal lateinit var image: ImageView
        internal lateinit var titleText: TextView
        internal lateinit var initialsText: TextView
        internal lateinit var secondItemText1: TextView

        init {

            firstItemRelativeLayout = itemView.findViewById(R.id.searchItemRelativeLayout1) as RelativeLayout
            secondItemRelativeLayout = itemView.findViewById(R.id.searchItemRelativeLayout2) as RelativeLayout
            image = view.findViewById(R.id.searchItemImage) as ImageView
            titleText = view.findViewById(R.id.searchItemTitleText) as TextView
            initialsText = view.findViewById(R.id.searchItemInitials) as TextView
            secondItemText1 = view.findViewById(R.id.searchItemAuthorName) as TextView
            firstItemRelativeLayout.setOnClickListener(this)
            secondItemRelativeLayout.setOnClickListener(this)
        }

        override fun onClick(v: View) {
            if (this@TextBookMatlsAdapter::mItemClickListener.isInitialized) {
                //check if second 'small' button is clicked or not
                if (v.id == secondItemRelativeLayout.getId()) {
                    mItemClickListener.onSecondItemClick(v, position)
                } else
                //whole document/folder 'item' is clicked
                    mItemClickListener.onItemClick(itemView, position)
            }
        }
    }

    fun setOnItemClickListener(mItemClickListener: OnItemClickListener) {
        this.mItemClickListener = mItemClickListener
    }
}
