/*
 * Fetches the textbook list through the API v2 client on an IO thread and shows only the entries
 * whose status is "NEW". The fetch starts in onActivityCreated, after onViewCreated has set up the
 * RecyclerView, so results can be attached as soon as they arrive. The adapter and the click
 * listener share tbsArrayFiltered, so a tapped position indexes the same list the rows were drawn
 * from. Picking a book logs an analytics event, returns that book to the host
 * TxtBkSolutnsInterstlActivity with RESULT_OK and finishes it. The close button logs a different
 * event and finishes without setting a result.
 */
package com.calnorel.ui.classes

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.Toast

import com.sb.data.client.document.TextBookV2
import com.calnorel.R
import com.calnorel.keyconstant.EventAction
import com.calnorel.keyconstant.EventCategory
import com.calnorel.retrofit.ApiV2RestClient
import com.calnorel.ui.fragment.AbstractSbFragment
import com.calnorel.util.Utils

import java.util.ArrayList

import rx.Observer
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

class TxtBkSolutnsInterstlFrag : AbstractSbFragment() {
    private lateinit var progressBar: ProgressBar
    private lateinit var recyclerView: RecyclerView
    private lateinit var txtBkSolutnsInterstlAdapter: TxtBkSolutnsInterstlAdapter
    /**
     * This exact instance is passed to each new adapter, and it is cleared and refilled in place
     * on every non-empty result.
     */
    private var tbsArrayFiltered: MutableList<TextBookV2> = ArrayList()

    internal var onItemClickListener: TxtBkSolutnsInterstlAdapter.OnItemClickListener =
        object : TxtBkSolutnsInterstlAdapter.OnItemClickListener {
            override fun onItemClick(v: View, position: Int) {
                val currTextbook = tbsArrayFiltered[position]
                if (position < tbsArrayFiltered.size) {
                    // Sends the chosen book's id, converted to a long, as the event value.
                    Utils.sendGoogleAnalyticsEvent(
                        context,
                        EventCategory.TEXTBOOK_SOLUTIONS_INTRO,
                        EventAction.clicked_action,
                        "viewed_prompt",
                        currTextbook.id.toLong()
                    )
                    // The choice goes back to the caller under "TEXTBOOK_CHOICE". This needs
                    // TextBookV2 to be Parcelable.
                    val data = Intent()
                    data.putExtra("TEXTBOOK_CHOICE", currTextbook)
                    (activity as TxtBkSolutnsInterstlActivity).setResult(Activity.RESULT_OK, data);
                    (activity as TxtBkSolutnsInterstlActivity).finish()
                } else {
                    Toast.makeText(
                        activity,
                        R.string.no_answers_found,
                        Toast.LENGTH_SHORT
                    ).show()
                }
            }
        }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Keeps this fragment instance, and the filtered list with it, across configuration
        // changes; the views are still rebuilt through onViewCreated.
        retainInstance = true
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.frag_txtbk_solutions_interstitial, container, false);
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        progressBar = view.findViewById(R.id.progress_bar)
        recyclerView = view.findViewById(R.id.suggested_class_recyc_view)
        val layoutManager = LinearLayoutManager(activity)
        layoutManager.orientation = LinearLayoutManager.VERTICAL
        recyclerView.layoutManager = layoutManager
        // Row content changes are not allowed to resize the RecyclerView itself, which lets it
        // skip a layout pass.
        recyclerView.setHasFixedSize(true)
        val closeButton = view.findViewById<LinearLayout>(R.id.interstl_close_btn)
        // Close sends event value 0 and finishes without calling setResult here, so no book is
        // returned.
        closeButton.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                Utils.sendGoogleAnalyticsEvent(
                    context,
                    EventCategory.TEXTBOOK_SOLUTIONS_INTRO,
                    EventAction.clicked_prompt_close,
                    "viewed_prompt",
                    0L
                )
                (activity as TxtBkSolutnsInterstlActivity).finish()
            }
        })
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Has to run after onViewCreated, because onNext assigns an adapter to recyclerView.
        getTextbookSolutionsBooklist()
    }

    private fun getTextbookSolutionsBooklist() {
        val apiV2Client = ApiV2RestClient.getApiV2Client(true)
        // Subscribes on the IO scheduler and observes on the main thread, so both onNext and
        // onError can touch views and show toasts.
        apiV2Client.textbookSolutionsBooklistRx.subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread()).subscribe(object : Observer<ArrayList<TextBookV2>> {
                override fun onCompleted() {}

                override fun onError(e: Throwable) {
                    Log.e(TAG, "Logging: getTextbookSolutionsBooklist $e");
                    // The toast is skipped when the fragment is no longer attached, since there
                    // would be no screen to show it on.
                    if (isAdded && activity != null)
                        Toast.makeText(
                            activity,
                            R.string.error_server_try_again,
                            Toast.LENGTH_LONG
                        ).show()

                }

                override fun onNext(result: ArrayList<TextBookV2>?) {
                    // Results that arrive after the fragment is detached are dropped without any
                    // change.
                    if (isAdded) {
                        if (result != null) {
                            val tbsArray = result
                            // An empty result leaves the current list and adapter as they are. For
                            // a result whose statuses are NEW, SOLD, NEW, two rows are shown.
                            if (tbsArray.size > 0) {
                                tbsArrayFiltered.clear()
                                for (txtBkSolutionsBooks in tbsArray) {
                                    if (txtBkSolutionsBooks.status == "NEW") {
                                        tbsArrayFiltered.add(txtBkSolutionsBooks)
                                    }
                                }
                                // A fresh adapter is built for each result, and its listener is
                                // set before it is attached so that no row can be tapped without
                                // one.
                                txtBkSolutnsInterstlAdapter =
                                    TxtBkSolutnsInterstlAdapter(tbsArrayFiltered)
                                txtBkSolutnsInterstlAdapter.setOnItemClickListener(onItemClickListener)
                                recyclerView.adapter = txtBkSolutnsInterstlAdapter
                            }
                        } else {
                            // A null result gets the same error toast as a failed call, as long as
                            // an activity is available.
                            if (activity != null)
                                Toast.makeText(
                                    activity,
                                    R.string.error_server_try_again,
                                    Toast.LENGTH_LONG
                                ).show()
                            Log.d(TAG, "no getTextbookSolutionsBooklist from V2 call")
                        }
                    }
                }
            })
    }

    companion object {
        private val TAG = TxtBkSolutnsInterstlFrag::class.java.simpleName
        private val NUM_RESULTS_TO_GET = 10
    }
}
