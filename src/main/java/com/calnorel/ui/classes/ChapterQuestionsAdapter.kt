/*
 * Lists questions as cards, each holding a nested vertical RecyclerView of that question's answer
 * steps. All inner lists share one RecycledViewPool, so step rows scrolled off one card can be
 * reused in another. Each bind builds a new ChapterAnswersStepsAdapter for the card's step list
 * and attaches it. A tap on any inner row is posted on the default EventBus as a
 * BlurTextClickEvent, and subscribers outside this adapter handle it.
 */
package com.calnorel.ui.classes

import android.content.Context
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.sb.data.client.document.ChaptQstnAnswerStep
import com.calnorel.R
import com.calnorel.events.BlurTextClickEvent
import com.calnorel.util.RecyclerItemClickListener
import de.greenrobot.event.EventBus

class ChapterQuestionsAdapter(private val context: Context?, private val allAnswerStepsList: List<List<ChaptQstnAnswerStep>>, private val isFreeUser: Boolean) : RecyclerView.Adapter<ChapterQuestionsAdapter.QuestionAnswerViewHolder>() {

    /**
     * This field and answerStepsList only keep whatever the latest onBindViewHolder call set, and
     * each bind overwrites them.
     */
    private lateinit var chapterAnswersStepsAdapter: ChapterAnswersStepsAdapter
    private lateinit var answerStepsList: List<ChaptQstnAnswerStep>
    private lateinit var recycledViewPool: RecyclerView.RecycledViewPool

    /**
     * The pool is only created when there are questions. With an empty list, getItemCount is 0, so
     * no holder is created and the uninitialised lateinit pool is never read.
     */
    init {
        if (!allAnswerStepsList.isEmpty()) {
            recycledViewPool = RecyclerView.RecycledViewPool()
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): QuestionAnswerViewHolder {
        val itemView = LayoutInflater.from(parent.context)
                .inflate(R.layout.chapt_section_card_recyc_item, parent, false)
        val viewHolder = QuestionAnswerViewHolder(itemView)

        // The inner step lists share one view pool
        val recyclerView = viewHolder.innerRecyclerView
        // Sharing the pool works because every inner adapter is the same
        // ChapterAnswersStepsAdapter type and creates the same row layout.
        recyclerView.setRecycledViewPool(recycledViewPool)

        return viewHolder
    }

    override fun onBindViewHolder(viewHolder: QuestionAnswerViewHolder, position: Int) {
        if (position < allAnswerStepsList.size) {
            this.answerStepsList = allAnswerStepsList[position]
            chapterAnswersStepsAdapter = ChapterAnswersStepsAdapter(answerStepsList, isFreeUser)
            // setHasStableIds must come before the adapter is attached to the RecyclerView,
            // because it cannot be changed once observers are registered.
            chapterAnswersStepsAdapter.setHasStableIds(true)
            val recyclerView = viewHolder.innerRecyclerView
            recyclerView.adapter = chapterAnswersStepsAdapter
        }
    }

    override fun getItemCount(): Int {
        return allAnswerStepsList.size
    }

    /**
     * Ids are just positions, so question 0 always has id 0 no matter which list it came from.
     */
    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    inner class QuestionAnswerViewHolder(view: View) : RecyclerView.ViewHolder(view), View.OnClickListener {
        internal var innerRecyclerView: RecyclerView

        init {
            innerRecyclerView = view.findViewById(R.id.answer_steps_recyc_view) as RecyclerView
            val linearLayoutManager = LinearLayoutManager(context)
            linearLayoutManager.orientation = LinearLayoutManager.VERTICAL
            innerRecyclerView.layoutManager = linearLayoutManager
            innerRecyclerView.setHasFixedSize(true)
            // Removing the animator means steps appear at once when a card is rebound with a new
            // adapter.
            innerRecyclerView.itemAnimator = null
            innerRecyclerView.addOnItemTouchListener(RecyclerItemClickListener(context, object : RecyclerItemClickListener.OnItemClickListener {
                // blurStepPosition is the row's index inside this card's step list. The event
                // carries only that index and not which question was tapped.
                override fun onItemClick(view: View, blurStepPosition: Int) {
                    EventBus.getDefault().post(BlurTextClickEvent(blurStepPosition))
                }
            }))
        }

        override fun onClick(v: View) {

        }
    }

    companion object {

        private val TAG = ChapterQuestionsAdapter::class.java!!.getSimpleName()
    }

}
