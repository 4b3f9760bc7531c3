/*
 * Shows the answer steps of one question as rows, each with a title of the form "Step N of M" and
 * a WebView holding that step's HTML. For free users, only the row at position 0 loads real
 * content; every later row loads a bundled blurred image instead. Each view holder sets up its
 * WebView once, when it is created, and binding only swaps what the WebView loads, so recycled
 * rows keep those settings.
 */
package com.calnorel.ui.classes

import android.graphics.Color
import android.support.v7.widget.RecyclerView
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.TextView
import com.sb.data.client.document.ChaptQstnAnswerStep
import com.calnorel.R
import com.calnorel.util.Log

class ChapterAnswersStepsAdapter(private val answersStepsList: List<ChaptQstnAnswerStep>, private val isFreeUser: Boolean) : RecyclerView.Adapter<ChapterAnswersStepsAdapter.AnswerStepViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AnswerStepViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.section_answers_recyc_item, parent, false)
        return AnswerStepViewHolder(view)
    }

    override fun onBindViewHolder(viewHolder: AnswerStepViewHolder, position: Int) {
        if (answersStepsList[position] is ChaptQstnAnswerStep) {
            val answersStep = answersStepsList[position]
            val answersStepHtml = answersStep.content
            // For position 2 in a list of 5, firstStr is "Step 3" and the full text is "Step 3 of
            // 5".
            val firstStr = "Step " + (position + 1)
            val text = SpannableString(firstStr + " of " + answersStepsList.size)
            // The span covers characters 0 to firstStr.length, so only "Step 3" is forced to
            // black, and " of 5" keeps the TextView's own colour.
            text.setSpan(ForegroundColorSpan(Color.BLACK), 0, firstStr.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)

            // BufferType.SPANNABLE keeps the colour span on the text the TextView stores.
            viewHolder.titleText.setText(text, TextView.BufferType.SPANNABLE)

            // Free users only see the first step; the others are shown as a blurred placeholder image
            if (position == 0 || !isFreeUser) {
                // The HTML string is loaded directly rather than fetched from a URL, with UTF-8 as
                // its encoding.
                viewHolder.stepWebView.loadDataWithBaseURL(null, answersStepHtml, "text/html", "UTF-8", null)
            } else {
                val url = "file:///android_asset/blur_text_block.jpg"
                viewHolder.stepWebView.loadUrl(url)
            }
        }
    }

    override fun getItemCount(): Int {
        return answersStepsList.size
    }

    inner class AnswerStepViewHolder(view: View) : RecyclerView.ViewHolder(view), View.OnClickListener {

        internal var stepWebView: WebView
        internal var titleText: TextView

        init {

            titleText = view.findViewById(R.id.section_step_ttitle) as TextView

            stepWebView = view.findViewById(R.id.section_step_webview) as WebView

            // Overview mode with a wide viewport scales the page to fit the row's width, and zoom
            // works by gesture with the on-screen buttons hidden.
            stepWebView.settings.loadWithOverviewMode = true
            stepWebView.settings.useWideViewPort = true
            stepWebView.settings.javaScriptEnabled = false
            stepWebView.settings.builtInZoomControls = true
            stepWebView.settings.displayZoomControls = false
            stepWebView.settings.loadsImagesAutomatically = true

        }

        override fun onClick(v: View) {
            Log.d(TAG, "Logging: onClick  " )

        }
    }

    companion object {
        private val TAG = ChapterAnswersStepsAdapter::class.java!!.getSimpleName()
    }
}
