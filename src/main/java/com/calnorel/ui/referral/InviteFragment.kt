/*
 * Builds an invite screen with a header that shows a price and a list of apps that can handle a
 * plain-text share. Two loaders feed it: one sets the price and switches the header from progress
 * to content, and the other fills the list that backs the adapter. Tapping an app records the
 * choice and starts a background task that fetches an invite link and builds an explicit share
 * intent using that price. A progress dialog covers the task, and cancelling the dialog cancels
 * the task.
 */
package com.calnorel.ui.referral

import android.app.ProgressDialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.AsyncTask
import android.os.Bundle
import android.support.v4.app.LoaderManager
import android.support.v4.content.Loader
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.ImageView
import android.widget.ListView
import android.widget.TextView

import com.crashlytics.android.answers.Answers
import com.crashlytics.android.answers.InviteEvent
import com.calnorel.R
import com.calnorel.exception.SbException
import com.calnorel.keyconstant.EventAction
import com.calnorel.keyconstant.EventCategory
import com.calnorel.loader.PriceLoader
import com.calnorel.loader.SbLoaderResult
import com.calnorel.loader.ShareAppsLoader
import com.calnorel.openapi.Sharing
import com.calnorel.referral.ShareApp
import com.calnorel.ui.dialog.ConfirmDialogFragment
import com.calnorel.ui.fragment.AbstractSbFragment
import com.calnorel.ui.view.ViewFlipper
import com.calnorel.util.Log
import com.calnorel.util.PreferenceUtils

class InviteFragment : AbstractSbFragment() {
    /**
     * The same list instance is handed to ShareAppAdapter, so the loader callback changes it in
     * place and then notifies the adapter.
     */
    private val shareAppList = mutableListOf<ShareApp>()
    /**
     * Stays empty until the price loader delivers, so a share started earlier builds its subject
     * and text with an empty price.
     */
    private var price: String = ""
    private lateinit var shareAppAdapter: ShareAppAdapter
    private var progressDialog: ProgressDialog? = null

    /**
     * Assigned on each click, so it must not be read before the first share. Only the cancel
     * listener of the dialog that click opens reads it.
     */
    private lateinit var startShareIntentTask: StartShareIntentTask

    private inner class PriceLoaderCallbacksSilver : LoaderManager.LoaderCallbacks<SbLoaderResult<String>> {
        override fun onCreateLoader(id: Int, args: Bundle?): Loader<SbLoaderResult<String>> {
            // Flips the header to its progress child before the loader is returned, so the spinner
            // shows while the price loads.
            showHeaderProgress()
            return PriceLoader(activity, "tier1.monthly")
        }

        override fun onLoadFinished(loader: Loader<SbLoaderResult<String>>, sbLoaderResult: SbLoaderResult<String>) {
            // Stored for later use by the subheader format and by createShareIntent.
            price = sbLoaderResult.getData()
            showHeaderContent()
        }

        override fun onLoaderReset(loader: Loader<SbLoaderResult<String>>) {

        }
    }

    private fun showHeaderProgress() {
        // Does nothing when the inflated layout has no header_flipper.
        if (this.requireView().findViewById<ViewFlipper>(R.id.header_flipper) != null) {
            requireView().findViewById<ViewFlipper>(R.id.header_flipper).displayedChild = requireView().findViewById<ViewFlipper>(R.id.header_flipper).indexOfChild(requireView().findViewById(R.id.header_progress))
        }
    }
    private fun showHeaderContent() {
        if (this.requireView().findViewById<ViewFlipper>(R.id.header_flipper) != null) {
            requireView().findViewById<TextView>(R.id.header_txt).text = getString(R.string.invite_friend_header_format)
            requireView().findViewById<TextView>(R.id.subheader_txt).visibility = View.GONE
            requireView().findViewById<ViewFlipper>(R.id.header_flipper).displayedChild = requireView().findViewById<ViewFlipper>(R.id.header_flipper).indexOfChild(requireView().findViewById(R.id.header_content))
        }
    }

    private fun showSubheaderContent() {
        val formattedStr = getString(R.string.invite_friend_subheader_format, price)

        val cs1: ClickableSpan = object : ClickableSpan() {
            override fun onClick(view: View) {
                showOfferDetails()
            }
        }

        // The text between '[' and ']' becomes a link to the offer details; the brackets are removed
        val begin = formattedStr.indexOf('[')
        val end = formattedStr.indexOf(']')

        val ssb = SpannableStringBuilder(formattedStr)
        // Example: "Get [details] now" gives begin=4 and end=12, so the span covers "[details".
        // Both brackets must exist, because a missing one makes indexOf return -1.
        ssb.setSpan(cs1, begin, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        // The ']' is removed before the '[' because deleting '[' first would shift ']' to index 11
        // and leave end pointing at the wrong character. With the order used, the span shrinks to
        // 4..11 and covers exactly "details".
        ssb.replace(end, end + 1, "")
        ssb.replace(begin, begin + 1, "")

        requireView().findViewById<TextView>(R.id.subheader_txt).text = ssb
        // LinkMovementMethod is what makes the ClickableSpan respond to taps.
        requireView().findViewById<TextView>(R.id.subheader_txt).movementMethod = LinkMovementMethod.getInstance()
        // Sets the link color to the normal text color, so the link looks like plain text.
        requireView().findViewById<TextView>(R.id.subheader_txt).setLinkTextColor(requireView().findViewById<TextView>(R.id.subheader_txt).currentTextColor)
    }

    private fun showOfferDetails() {
        ConfirmDialogFragment.show(
                getString(R.string.invite_friend_legal_title),
                getString(R.string.invite_friend_legal_message),
                false,
                this,
                REQUEST_OFFER_DETAILS,
                null,
                fragmentManager)
    }

    private inner class ShareAppLoaderCallbacks : LoaderManager.LoaderCallbacks<SbLoaderResult<List<ShareApp>>> {
        override fun onCreateLoader(id: Int, args: Bundle?): Loader<SbLoaderResult<List<ShareApp>>> {
            return ShareAppsLoader(activity, createShareIntent())
        }

        override fun onLoadFinished(loader: Loader<SbLoaderResult<List<ShareApp>>>, sbLoaderResult: SbLoaderResult<List<ShareApp>>) {
            shareAppList.clear()
            shareAppList.addAll(sbLoaderResult.getData())
            shareAppAdapter.notifyDataSetChanged()
        }

        override fun onLoaderReset(loader: Loader<SbLoaderResult<List<ShareApp>>>) {

        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Keeps this instance across configuration changes, so price, shareAppList and the running
        // task survive a rotation.
        retainInstance = true
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        activityHelper.setActionBarToStandardMode(actionBar, R.string.invite_title)

        return inflater.inflate(R.layout.fragment_invite, null)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val listView = view.findViewById<ListView>(android.R.id.list)
        // The adapter is rebuilt for each new view but wraps the retained list.
        shareAppAdapter = ShareAppAdapter(context!!, shareAppList)
        listView.adapter = shareAppAdapter
        listView.emptyView = requireView().findViewById(android.R.id.empty)
        listView.onItemClickListener = object : AdapterView.OnItemClickListener {
            override fun onItemClick(adapterView: AdapterView<*>, view: View, i: Int, l: Long) {
                // The position maps straight into shareAppList because the adapter shows that same
                // list.
                onClickShare(shareAppList[i])
            }
        }

        // initLoader reuses an existing loader with the same id. After a view is recreated, the
        // cached result is delivered again instead of a new load starting.
        startLoadingPrice()
        populateShareActivities()

    }

    override fun onDetach() {
        super.onDetach()
        // Both loaders are destroyed here, so the next attach loads the price and the share apps
        // again.
        loaderManager.destroyLoader(LOADER_SHARE_APPS)
        loaderManager.destroyLoader(LOADER_PRICE)
    }

    /**
     * With no arguments it returns a bare ACTION_SEND text/plain intent, which ShareAppsLoader
     * uses to find matching apps. Subject, text and an explicit component are added only when both
     * shareApp and shareUrl are given.
     */
    private fun createShareIntent(shareApp: ShareApp? = null, shareUrl: String? = null): Intent {
        val i = Intent(Intent.ACTION_SEND)
        i.type = "text/plain"
        if (shareApp != null && shareUrl != null) {
            i.putExtra(Intent.EXTRA_SUBJECT, shareApp.getInviteSubject(activity, PreferenceUtils.getUserDisplayName(), price))
            i.putExtra(Intent.EXTRA_TEXT, shareApp.getInviteText(activity, PreferenceUtils.getUserDisplayName(), price, shareUrl))
            i.setClassName(shareApp.packageName, shareApp.activityName)
        }
        return i
    }

    private fun populateShareActivities() {
        val b = Bundle()
        loaderManager.initLoader(LOADER_SHARE_APPS, b, ShareAppLoaderCallbacks())
    }

    private fun startLoadingPrice() {
        val b = Bundle()
        loaderManager.initLoader(LOADER_PRICE, b, PriceLoaderCallbacksSilver())
    }

    private fun onClickShare(shareApp: ShareApp?) {
        if (shareApp != null) {
            PreferenceUtils.saveLastUsedApp(shareApp.packageName, shareApp.activityName)
            trackReferralSendEvent(shareApp)
        }
        // Creates a new task for each click because an AsyncTask can only be executed once.
        // Replacing the field makes the cancel listener act on the latest task.
        startShareIntentTask = StartShareIntentTask()
        startShareIntentTask.execute(shareApp)
    }

    private fun trackReferralSendEvent(shareApp: ShareApp?) {
        if (shareApp != null) {
            // The event label is "package/activity", and the value is the app's position in the
            // list, or -1 if it is no longer in the list.
            trackEvent(EventCategory.REFERRAL, EventAction.SEND, shareApp.packageName + "/" + shareApp.activityName, shareAppList.indexOf(shareApp).toLong())
            Answers.getInstance().logInvite(InviteEvent())
        }
    }

    @Throws(SbException::class)
    private fun getShareUrl(shareApp: ShareApp): String {
        // Any SbException propagates to doInBackground, which turns it into a null intent.
        return Sharing.getInviteShareLink(PreferenceUtils.getToken(), shareApp.referralSource)
    }

    private fun showProgressDialog() {
        // The dialog is cancelable, and cancelling it runs onCancelProgressDialog to stop the
        // task.
        progressDialog = ProgressDialog.show(
                activity, // context
                getString(R.string.please_wait), // title
                getString(R.string.preparing_invitation), // message
                true, // indeterminate
                true, // cancelable
                object : DialogInterface.OnCancelListener {
                    override fun onCancel(dialog: DialogInterface) {
                        onCancelProgressDialog()
                    }
                })
    }

    private fun dismissProgressDialog() {
        if (progressDialog != null) {
            if (progressDialog!!.isShowing) {
                progressDialog!!.dismiss()
            }
        }
        // Cleared even when nothing was showing, so a later call does not dismiss a stale dialog.
        progressDialog = null
    }

    private fun onCancelProgressDialog() {
        // Passing true lets the worker thread be interrupted. For a cancelled AsyncTask,
        // onPostExecute is not called, so neither the share nor the dismiss in it happens, but the
        // dialog has already closed through the cancel.
        startShareIntentTask.cancel(true)
    }


    private inner class ShareAppAdapter(context: Context, shareAppList: List<ShareApp>) : ArrayAdapter<ShareApp>(context, 0, shareAppList) {

        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
            // Reuses a recycled row when one is available and inflates a new one otherwise.
            var view: View = convertView ?: View.inflate(context, R.layout.listview_item_share_activity, null)
            val appInfo = getItem(position)
            view.findViewById<TextView>(android.R.id.text1).text = appInfo!!.appLabel
            view.findViewById<ImageView>(android.R.id.icon).setImageDrawable(appInfo.icon)
            return view
        }
    }

    private inner class StartShareIntentTask : AsyncTask<ShareApp, Void, Intent>() {

        override fun onPreExecute() {
            showProgressDialog()
        }

        /**
         * Runs off the main thread, so the link lookup does not block the UI. Only the first
         * ShareApp passed to execute is used.
         */
        override fun doInBackground(vararg params: ShareApp): Intent? {
            var intent: Intent?
            try {
                intent = createShareIntent(params[0], getShareUrl(params[0]))
            } catch (e: SbException) {
                Log.e(TAG, "Error getting share URL", e)
                // A failed link lookup becomes null, so onPostExecute skips starting an activity.
                intent = null
            }

            return intent

        }

        /**
         * Runs on the main thread and dismisses the dialog whether or not an intent was built.
         */
        override fun onPostExecute(intent: Intent?) {
            if (intent != null) {
                startActivity(intent)
            }

            dismissProgressDialog()
        }
    }

    companion object {
        private val TAG = InviteFragment::class.java.simpleName
        /**
         * Loader ids only need to be distinct within this fragment's LoaderManager.
         */
        const val LOADER_SHARE_APPS = 0
        const val LOADER_PRICE = 1

        /**
         * This is a request code for the dialog result, not a loader id, so it can share the value
         * 0 with LOADER_SHARE_APPS.
         */
        const val REQUEST_OFFER_DETAILS = 0
    }
}
