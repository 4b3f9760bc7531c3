/*
 * Shows one textbook chapter as a horizontal pager of answer-step pages, one page per question,
 * with a bottom sheet holding chapter, section and question lists for jumping between them.
 * selectChapterAndLoad turns the chosen chapter into textbookSections and currentQuestions, then
 * loadNextAnswers fetches answers one question at a time: each response handler appends to
 * allAnswerStepsList and requests the next question, so page indexes line up with question
 * indexes. loadGeneration is bumped whenever loading restarts from question 0, so replies from an
 * older chain are dropped. The click listeners, the pager's scroll listener and the upgrade result
 * all update currChapterNum, currSectionNum and currQuestionNum, then redraw the peek text and
 * header through populatePeakVwAndHeader.
 */
package com.calnorel.ui.classes

import android.app.ProgressDialog
import android.content.DialogInterface
import android.content.Intent
import android.content.SharedPreferences
import android.graphics.Color
import android.os.Bundle
import android.preference.PreferenceManager
import android.support.design.widget.CoordinatorLayout
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.Toolbar
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import com.crashlytics.android.answers.Answers
import com.crashlytics.android.answers.InviteEvent
import com.sb.data.client.document.ChaptQstnAnswerStep
import com.sb.data.client.document.ChapterAnswers
import com.sb.data.client.document.DocumentDisplay
import com.sb.data.client.document.TextBookQuestion
import com.sb.data.client.document.TextBookSection
import com.sb.data.client.document.TextbookChapter
import com.sb.data.client.network.structure.FamilyKey
import com.sb.data.client.network.structure.GroupKey
import com.sb.data.client.user.billing.PremiumLevel
import com.calnorel.R
import com.calnorel.events.BlurTextClickEvent
import com.calnorel.exception.SbException
import com.calnorel.keyconstant.EventAction
import com.calnorel.keyconstant.EventCategory
import com.calnorel.openapi.Sharing
import com.calnorel.referral.ShareApp
import com.calnorel.retrofit.ApiV2RestClient
import com.calnorel.retrofit.Deserializers.DocumentDisplayDeserializer
import com.calnorel.retrofit.Deserializers.FamilyKeyDeserializer
import com.calnorel.retrofit.Deserializers.GroupKeyDeserializer
import com.calnorel.ui.fragment.AbstractSbFragment
import com.calnorel.ui.upgrade.UpgradeInterstitialActivity
import com.calnorel.ui.util.GravitySnapHelper
import com.calnorel.ui.widget.bottomsheet2.BottomSheetBehaviorRecyclerManager
import com.calnorel.ui.widget.bottomsheet2.BottomSheetBehaviorv2
import com.calnorel.util.Log
import com.calnorel.util.PreferenceUtils

import de.greenrobot.event.EventBus

import rx.Observer
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

/**
 * Fragment kept across configuration changes; it is built through newInstance, and onCreate reads
 * those arguments before any view exists.
 */
class ChapterFragment : AbstractSbFragment() {

    private lateinit var bottomsheetLayout: CoordinatorLayout
    private lateinit var bottomSheetView: View
    private lateinit var bottomSheetBehaviorv2: BottomSheetBehaviorv2<*>

    private lateinit var bottomSheetRecyclerVw: RecyclerView
    private lateinit var bottomSheetRecyclerVw2: RecyclerView
    private lateinit var bottomSheetRecyclerVw3: RecyclerView

    private lateinit var chapBtmSheetChaptersAdapter: ChapBtmSheetChaptersAdapter
    private lateinit var chapBtmSheetSectionsAdapter: ChapBtmSheetSectionsAdapter
    private lateinit var chapBtmSheetQuestionsAdapter: ChapBtmSheetQuestionsAdapter

    private lateinit var chapterQuestionsAdapter: ChapterQuestionsAdapter

    private lateinit var btmShtTxtVw: TextView
    private lateinit var filterBtn: ImageView

    /**
     * Chapter currently loaded; set only by selectChapterAndLoad.
     */
    private lateinit var textbookChapter: TextbookChapter

    private lateinit var toolbar: Toolbar

    /**
     * Steps from the latest answer response; each one is also appended to allAnswerStepsList.
     */
    private lateinit var answerStepsList: List<ChaptQstnAnswerStep>

    /**
     * All chapters from the arguments; its indexes match the bottom-sheet chapter list and
     * currChapterNum.
     */
    private lateinit var textbookChapters: ArrayList<TextbookChapter>

    /**
     * Section whose questions fill currentQuestions; it may be the synthetic id-0 section built
     * for the chapter's own questions.
     */
    private lateinit var currTextbookSection: TextBookSection

    private var shareAppList: List<ShareApp> = mutableListOf()
    private lateinit var userProLevel: PremiumLevel
    private lateinit var sharedPrefs: SharedPreferences

    private var progressDialog: ProgressDialog? = null
    /**
     * Maps a question type to its display title, and type + "_SHORT" to its short form; null when
     * newInstance got no map.
     */
    private var questionsDictMap: HashMap<String, String>? = null
    /**
     * Zero-based; shown to the user as currChapterNum + 1.
     */
    private var currChapterNum: Int = 0
    /**
     * Index into textbookSections, which holds the synthetic section at 0 when hasChaptQuestions
     * is true.
     */
    private var currSectionNum: Int = 0
    /**
     * Index into currentQuestions of the question shown in the peek text and header; it must stay
     * below currentQuestions.size whenever that list is non-empty.
     */
    private var currQuestionNum: Int = 0
    /**
     * Index of the question whose answers are being fetched; it only moves forward inside a load
     * chain and is set back to 0 to start a new one.
     */
    private var questionCnt: Int = 0
    /**
     * Never changed in this class, so selectChapterAndLoad takes the first real section with it.
     */
    private var sectionCnt: Int = 0
    /**
     * First fully visible pager page from the last scroll, 0 before any scroll; passed to the
     * question-list adapter.
     */
    private var currentVisibleItem: Int = 0

    /**
     * True when textbookSections starts with the synthetic section holding the chapter's own
     * questions.
     */
    private var hasChaptQuestions: Boolean = false
    /**
     * Derived from the premium level; passed to ChapterQuestionsAdapter and checked before the
     * upgrade screen is opened.
     */
    private var isFreeUser: Boolean = false
    private var price: String = ""
    /**
     * Mirrors the HAND_NOT_SHOWN_TBS preference; the swipe hint is animated on the first load only
     * while this is true.
     */
    private var handNotShown: Boolean = true
    /**
     * Bumped each time loadNextAnswers starts at question 0; responses captured with an older
     * value are ignored.
     */
    private var loadGeneration: Int = 0

    private var currentQuestion: TextBookQuestion? = null
    /**
     * Sections listed in the bottom sheet; refilled in place by selectChapterAndLoad, so adapters
     * built on this list see the new contents.
     */
    private var textbookSections: MutableList<TextBookSection> = mutableListOf()
    /**
     * Questions of the current section, refilled in place; the pager, the question list and the
     * peek text all index into it.
     */
    private var currentQuestions: MutableList<TextBookQuestion> = mutableListOf()
    /**
     * One answer-step list per question, in currentQuestions order, appended as each response
     * arrives; it backs the pager adapter.
     */
    private var allAnswerStepsList: MutableList<List<ChaptQstnAnswerStep>> = mutableListOf()

    /**
     * Switches to the tapped chapter: reloads sections, questions and answers, resets section and
     * question to the first ones, then collapses the sheet.
     */
    internal var onItemClickListenerChapter: ChapBtmSheetChaptersAdapter.OnItemClickListener = object : ChapBtmSheetChaptersAdapter.OnItemClickListener {
        override fun onItemClick(v: View, position: Int) {
            Log.d(TAG, "Logging: onItemClickListenerChapter position $position")
            if (textbookChapters.isNotEmpty() && position < textbookChapters.size) {
                allAnswerStepsList.clear()
                selectChapterAndLoad(position)
                // A fresh sections adapter is built because hasChaptQuestions may have changed
                // with the new chapter.
                chapBtmSheetSectionsAdapter = ChapBtmSheetSectionsAdapter(textbookSections, hasChaptQuestions)
                chapBtmSheetSectionsAdapter.setOnItemClickListener(onItemClickListenerSection)
                bottomSheetRecyclerVw2.adapter = chapBtmSheetSectionsAdapter
                resetQuestionRecycView()
                chapBtmSheetQuestionsAdapter.notifyDataSetChanged()
                currChapterNum = position
                toolbar.title = "Chapter " + (currChapterNum + 1)
                // Both indexes are reset before populatePeakVwAndHeader, which reads
                // currentQuestions at currQuestionNum and would go out of range if the new chapter
                // has fewer questions.
                currSectionNum = 0
                currQuestionNum = 0
                populatePeakVwAndHeader(textbookSections)
                closeBottomSheet()
            } else {
                Toast.makeText(activity, R.string.no_answers_found, Toast.LENGTH_SHORT).show()
            }
        }
    }

    /**
     * Switches the question set to the tapped section and restarts the answer chain from its first
     * question.
     */
    internal var onItemClickListenerSection: ChapBtmSheetSectionsAdapter.OnItemClickListener = object : ChapBtmSheetSectionsAdapter.OnItemClickListener {
        override fun onItemClick(v: View, position: Int) {
            Log.d(TAG, "Logging: onItemClickListenerSection position $position")
            if (textbookSections.isNotEmpty()) {
                // Tapping the section already shown does nothing, not even a toast.
                if (position < textbookSections.size && currTextbookSection != null && currTextbookSection != textbookSections[position]) {
                    currTextbookSection = textbookSections[position]
                    currentQuestions.clear()
                    currTextbookSection?.let {
                        currentQuestions.addAll(currTextbookSection.questions)
                    }
                    resetQuestionRecycView()
                    allAnswerStepsList.clear()
                    // Restarting at 0 bumps loadGeneration, so replies still arriving for the old
                    // section are dropped.
                    questionCnt = 0
                    loadNextAnswers(questionCnt)
                    currSectionNum = position
                    currQuestionNum = 0
                    populatePeakVwAndHeader(textbookSections)
                    closeBottomSheet()
                }
            } else {
                Toast.makeText(activity, R.string.no_answers_found, Toast.LENGTH_SHORT).show()
            }
        }
    }

    /**
     * Moves the pager to the tapped question and records it as the current one.
     */
    internal var onItemClickListenerQuestion: ChapBtmSheetQuestionsAdapter.OnItemClickListener = object : ChapBtmSheetQuestionsAdapter.OnItemClickListener {
        override fun onItemClick(v: View, position: Int) {
            Log.d(TAG, "Logging: ChapBtmSheetQuestionsAdapter position $position")
            if (position < currentQuestions.size) {
                view!!.findViewById<RecyclerView>(R.id.chapter_outer_recyc_view).scrollToPosition(position)
                currQuestionNum = position
                populatePeakVwAndHeader(textbookSections)
                closeBottomSheet()
            } else {
                Toast.makeText(activity, R.string.no_answers_found, Toast.LENGTH_SHORT).show()
            }
        }
    }

    /**
     * For a retained instance this runs once; it reads the arguments and starts the first answer
     * load before any view exists, so the pager adapter is attached only when the first response
     * arrives.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        retainInstance = true
        toolbar = activity!!.findViewById<View>(R.id.toolbar) as Toolbar

        arguments?.let {
            currChapterNum = it.getInt(ARG_CHAPT_NUM)
            Log.d(TAG, "Logging: currChapterNum $currChapterNum")
            // Throws if the chapter list is missing from the arguments; newInstance always puts it
            // there.
            textbookChapters = it.getParcelableArrayList(ARG_TEXTBOOK_CHAPTERS)!!
            // Null when newInstance was given no map.
            questionsDictMap = it.getSerializable(ARG_QUESTIONS_DICT_MAP) as HashMap<String, String>?
            userProLevel = PreferenceUtils.getPremiumLevel()
            if (userProLevel == PremiumLevel.NONE) {
                isFreeUser = true
            }
            selectChapterAndLoad(currChapterNum)
        }
        toolbar.title = "Chapter " + (currChapterNum + 1)
    }

    /**
     * Inflates without a parent and looks up the bottom sheet and its behavior, which
     * onViewCreated then wires up.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.frag_textbook_chapter, null)

        bottomsheetLayout = view.findViewById<View>(R.id.parent_container) as CoordinatorLayout
        // Keeps every descendant of the coordinator from taking focus.
        bottomsheetLayout.descendantFocusability = ViewGroup.FOCUS_BLOCK_DESCENDANTS

        bottomSheetView = view.findViewById(R.id.main_bottomsheet)
        bottomSheetBehaviorv2 = BottomSheetBehaviorv2.from(bottomSheetView)

        return view
    }

    /**
     * Sets up the horizontal pager and its scroll tracking, the three bottom-sheet lists with
     * their adapters and click listeners, the sheet's arrow button, the first header and peek
     * text, and the swipe-hint visibility from preferences.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val llm = LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false)
        view.findViewById<RecyclerView>(R.id.chapter_outer_recyc_view).layoutManager = llm
        view.findViewById<RecyclerView>(R.id.chapter_outer_recyc_view).addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView?, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                // Any scroll state change hides the swipe hint for good in this view.
                if (view.findViewById<ImageView>(R.id.icon_hand_swipe_left_right).visibility == View.VISIBLE) {
                    view.findViewById<ImageView>(R.id.icon_hand_swipe_left_right).visibility = View.GONE
                }
            }

            override fun onScrolled(recyclerView: RecyclerView?, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)

                // findFirstCompletelyVisibleItemPosition returns -1 while no page is fully on
                // screen, and pages at or past allAnswerStepsList.size are not loaded yet, so both
                // cases skip the update.
                currentVisibleItem = llm.findFirstCompletelyVisibleItemPosition()
                if (currentVisibleItem >= 0 && currentVisibleItem < allAnswerStepsList.size) {
                    view.findViewById<TextView>(R.id.subheader_txt).text = "Q ${currentVisibleItem + 1}/${currentQuestions.size}"
                    // The question list is rebuilt so its adapter receives the new
                    // currentVisibleItem.
                    resetQuestionRecycView()
                    currQuestionNum = currentVisibleItem
                    populatePeakVwAndHeader(textbookSections)
                    bottomSheetRecyclerVw3.scrollToPosition(currQuestionNum)
                }
            }
        })

        btmShtTxtVw = bottomSheetView.findViewById<View>(R.id.chapt_btmsht_sections_top_txtvw) as TextView
        bottomSheetRecyclerVw = bottomSheetView.findViewById<View>(R.id.btm_sht_sections_recyc_view) as RecyclerView
        bottomSheetRecyclerVw2 = bottomSheetView.findViewById<View>(R.id.btm_sht_sections_recyc_view2) as RecyclerView
        bottomSheetRecyclerVw3 = bottomSheetView.findViewById<View>(R.id.btm_sht_sections_recyc_view3) as RecyclerView

        val layoutManager = LinearLayoutManager(activity)
        layoutManager.orientation = LinearLayoutManager.VERTICAL
        bottomSheetRecyclerVw.layoutManager = layoutManager

        val layoutManager2 = LinearLayoutManager(activity)
        layoutManager2.orientation = LinearLayoutManager.VERTICAL
        bottomSheetRecyclerVw2.layoutManager = layoutManager2

        val layoutManager3 = LinearLayoutManager(activity)
        layoutManager3.orientation = LinearLayoutManager.VERTICAL
        bottomSheetRecyclerVw3.layoutManager = layoutManager3


        bottomSheetBehaviorv2.setState(BottomSheetBehaviorv2.STATE_COLLAPSED)
        // Keeps the arrow icon matching the sheet when it is dragged open or shut rather than
        // toggled with the button.
        bottomSheetBehaviorv2.setBottomSheetCallback(object : BottomSheetBehaviorv2.BottomSheetCallback() {
            override fun onStateChanged(bottomSheet: View, newState: Int) {
                when (newState) {
                    BottomSheetBehaviorv2.STATE_COLLAPSED -> {
                        // Collapsed frag_textbook_chapter bottom sheet
                        filterBtn.setImageDrawable(resources.getDrawable(R.drawable.ic_up_arrow_blue))
                    }
                    BottomSheetBehaviorv2.STATE_EXPANDED -> {
                        // Opened frag_textbook_chapter bottom sheet
                        filterBtn.setImageDrawable(resources.getDrawable(R.drawable.ic_down_arrow_blue))
                    }
                }
            }

            override fun onSlide(bottomSheet: View, slideOffset: Float) {
            }
        })

        // All three bottom-sheet lists are registered with the manager before create() is called.
        val manager = BottomSheetBehaviorRecyclerManager(bottomsheetLayout,
                bottomSheetBehaviorv2,
                bottomSheetView)

        manager.addControl(bottomSheetRecyclerVw)
        manager.addControl(bottomSheetRecyclerVw2)
        manager.addControl(bottomSheetRecyclerVw3)
        manager.create()

        if (textbookChapters.isNotEmpty()) {
            Log.d(TAG, "Logging:  textbookChapters.size ${textbookChapters.size}")
            // Built with currChapterNum and scrolled to it, so the open chapter is in view.
            chapBtmSheetChaptersAdapter = ChapBtmSheetChaptersAdapter(currChapterNum, textbookChapters, currentVisibleItem)
            chapBtmSheetChaptersAdapter.setOnItemClickListener(onItemClickListenerChapter)
            bottomSheetRecyclerVw.adapter = chapBtmSheetChaptersAdapter
            bottomSheetRecyclerVw.itemAnimator = null
            bottomSheetRecyclerVw.visibility = View.VISIBLE
            bottomSheetRecyclerVw.scrollToPosition(currChapterNum)
        }

        Log.d(TAG, "Logging:  textbookSections.size ${textbookSections.size}")
        chapBtmSheetSectionsAdapter = ChapBtmSheetSectionsAdapter(textbookSections, hasChaptQuestions)
        chapBtmSheetSectionsAdapter.setOnItemClickListener(onItemClickListenerSection)
        bottomSheetRecyclerVw2.adapter = chapBtmSheetSectionsAdapter
        bottomSheetRecyclerVw2.itemAnimator = null
        bottomSheetRecyclerVw2.visibility = View.VISIBLE

        Log.d(TAG, "Logging:  onCreateView ChapBtmSheetQuestionsAdapter currentQuestions.size ${currentQuestions.size}")
        chapBtmSheetQuestionsAdapter = ChapBtmSheetQuestionsAdapter(currentVisibleItem, currentQuestions, questionsDictMap)
        chapBtmSheetQuestionsAdapter.setOnItemClickListener(onItemClickListenerQuestion)
        bottomSheetRecyclerVw3.adapter = chapBtmSheetQuestionsAdapter
        bottomSheetRecyclerVw3.itemAnimator = null
        bottomSheetRecyclerVw3.visibility = View.VISIBLE


        filterBtn = bottomSheetView.findViewById<View>(R.id.btmsht_uparrow) as ImageView
        filterBtn.setOnClickListener { toggleBottomSheet() }

        // Header for the first question; populatePeakVwAndHeader below rewrites it for
        // currQuestionNum.
        populateHeader(0)

        // The scroll listener rewrites this counter as pages change.
        view.findViewById<TextView>(R.id.subheader_txt).text = "Q 1/" + currentQuestions.size
        populatePeakVwAndHeader(textbookSections)

        sharedPrefs = PreferenceManager.getDefaultSharedPreferences(activity)
        // Defaults to true, so the hint shows until the first answer load writes false.
        handNotShown = sharedPrefs.getBoolean("HAND_NOT_SHOWN_TBS", true)
        if (!handNotShown) {
            view.findViewById<ImageView>(R.id.icon_hand_swipe_left_right).visibility = View.GONE
        }
    }

    /**
     * Fills textbookSections and currentQuestions for chapter thisChapt, then starts the answer
     * chain at question 0. Example: a chapter with 4 own questions and 2 sections gives 3 sections
     * (synthetic, then both real ones) and 4 current questions; a chapter with no own questions
     * and 2 sections gives 2 sections and the first one's questions. An out-of-range index changes
     * nothing.
     */
    private fun selectChapterAndLoad(thisChapt: Int) {
        if (textbookChapters.size > 0 && thisChapt < textbookChapters.size) {
            textbookChapter = textbookChapters[thisChapt]
            textbookSections.clear()
            currentQuestions.clear()

            // create a section object with id 0 for the chapter's own questions
            // and add all the questions to it
            if (textbookChapter.questions.isNotEmpty()) {
                val questions = textbookChapter.questions
                currTextbookSection = TextBookSection(0, null, null, null, questions)
                textbookSections.add(currTextbookSection)
                currentQuestions.addAll(textbookChapter.questions)
                hasChaptQuestions = true
            } else {
                hasChaptQuestions = false
            }

            // add the sections to the section's array
            if (!textbookChapter.sections.isNullOrEmpty()) {
                textbookSections.addAll(textbookChapter.sections)
                if (textbookChapter.questions.isEmpty()) {
                    // Without chapter-level questions the first real section becomes current.
                    currTextbookSection = textbookSections[sectionCnt]
                    currentQuestions.addAll(currTextbookSection.questions)
                }
            }

            // With no questions to fetch, a toast is shown and no request is made.
            if (currentQuestions.size > 0) {
                allAnswerStepsList.clear()
                questionCnt = 0
                loadNextAnswers(questionCnt)
            } else {
                Toast.makeText(activity, R.string.no_answers_found, Toast.LENGTH_SHORT).show()
            }
        }
    }

    /**
     * Returns "" when there is no map or the type has no entry, which callers treat as no title.
     */
    private fun getTypeTitleFromQstnsDictMap(type: String): String {
        var title = ""
        questionsDictMap?.let {
            title = it[type] ?: ""

        }
        return title
    }

    /**
     * Builds a new adapter instead of notifying the old one, so currentVisibleItem and the current
     * currentQuestions are picked up; the click listener has to be set again on each new adapter.
     */
    private fun resetQuestionRecycView() {
        chapBtmSheetQuestionsAdapter = ChapBtmSheetQuestionsAdapter(currentVisibleItem, currentQuestions, questionsDictMap)
        chapBtmSheetQuestionsAdapter.setOnItemClickListener(onItemClickListenerQuestion)
        bottomSheetRecyclerVw3.adapter = chapBtmSheetQuestionsAdapter
    }

    /**
     * Header text is "Section <number>" for a real section, followed by " | " and the question's
     * type title when there is one; with no section part only the type title is shown, and
     * "Section -" when both are empty. thisQstn must be a valid index whenever currentQuestions is
     * non-empty.
     */
    private fun populateHeader(thisQstn: Int) {
        // currTextbookSection must already be set by selectChapterAndLoad or a section click. A
        // chapter with neither questions nor sections leaves it unset, and no section is shown then.
        var headerStr: String = if (::currTextbookSection.isInitialized && currTextbookSection.id != 0) {
            "Section " + currTextbookSection.number
        } else {
            ""
        }

        if (currentQuestions.isNotEmpty()) {
            if (headerStr.isEmpty()) {
                // headerStr is empty here, so the header becomes just the type title.
                headerStr = headerStr + getTypeTitleFromQstnsDictMap(currentQuestions.get(thisQstn).type)
            } else {
                val type = getTypeTitleFromQstnsDictMap(currentQuestions.get(thisQstn).type)
                if (type.isNotEmpty()) {
                    headerStr = "$headerStr | $type"
                }
            }
        }

        if (headerStr.isEmpty()) {
            headerStr = "Section -"
        }
        (view?.findViewById<View>(R.id.header_txt) as TextView).text = headerStr
    }


    /**
     * Registration is guarded because EventBus throws when a subscriber registers twice, and
     * onResume runs again after every pause while unregistering happens only in onDestroy.
     */
    override fun onResume() {
        super.onResume()
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    override fun onDetach() {
        super.onDetach()
        loaderManager.destroyLoader(REQUEST_CONFIRM_ARCHIVE)
        loaderManager.destroyLoader(REQUEST_CONFIRM_DELETE)
    }

    /**
     * EventBus delivers BlurTextClickEvent here by its onEvent naming rule. Only a free user
     * tapping blurred text at a pager position above 0 is sent to the upgrade screen; everyone
     * else returns early.
     */
    fun onEvent(event: BlurTextClickEvent) {

        if (!(isFreeUser && event.getRecycPosition() > 0)) {
            return
        }

        val intent = Intent(activity, UpgradeInterstitialActivity::class.java)
        intent.putExtra("EXTRA_PAGE_START", 6)
        startActivityForResult(intent, REQUEST_PRO_PRICING)
    }

    /**
     * After the upgrade screen, a user who now has any premium level gets every answer reloaded
     * from question 0, so the new pager adapter is built with isFreeUser false.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        if (requestCode == REQUEST_PRO_PRICING) {
            userProLevel = PreferenceUtils.getPremiumLevel()
            Log.d(TAG, "Logging: onActivityResult userProLevel $userProLevel")
            if (userProLevel != PremiumLevel.NONE) {
                isFreeUser = false
                allAnswerStepsList.clear()
                questionCnt = 0
                loadNextAnswers(questionCnt)
                // Back to 0 to match the rebuilt pager, which starts on its first page.
                currQuestionNum = 0
                populatePeakVwAndHeader(textbookSections)
            }
        }
    }

    /**
     * Returns a bare text/plain ACTION_SEND intent unless both a share app and a URL are given;
     * then subject and text come from that app's invite templates and the intent is pinned to its
     * activity.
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

    /**
     * Requests answers for currentQuestions[currCnt]; the response handler calls back with the
     * next index, so questions are fetched strictly one at a time and in order. An index past the
     * end does nothing.
     */
    private fun loadNextAnswers(currCnt: Int) {
        Log.d(TAG, "Logging: loadNextAnswers currCnt $currCnt")
        // Starting a new chain makes replies from any chain still in flight stale.
        if (currCnt == 0) {
            loadGeneration++
        }

        if (currentQuestions.isNotEmpty() && currCnt < currentQuestions.size) {
            currentQuestion = currentQuestions[currCnt]

            // Prefer the parent edition question id, fall back to the question's own id when it is not positive
            val parentEditionQuestionId: Int? = currentQuestion?.parentEditionQuestionId?.toInt()
            if (parentEditionQuestionId != null) {
                if (parentEditionQuestionId > 0) {
                    loadV2AnswersForChapterQuestionsIdRx(parentEditionQuestionId)
                } else {
                    val questionId: Int? = currentQuestion?.id?.toInt()
                    if (questionId != null) {
                        if (questionId > 0) {
                            loadV2AnswersForChapterQuestionsIdRx(questionId)
                        } else {
                            Toast.makeText(activity, R.string.search_error_unable_to_load_results, Toast.LENGTH_LONG).show()
                        }
                    }
                }
            }
        }
    }

    /**
     * Writes the bottom-sheet peek text "Ch <chapter> Sec <section> Q<question><type>", with the
     * numbers in black, and refreshes the header for currQuestionNum. Example: chapter index 2,
     * synthetic section, question index 4 and no short type gives "Ch 3 ... Sec - ... Q5".
     */
    private fun populatePeakVwAndHeader(sectionsList: List<TextBookSection>) {
        Log.d(TAG, "populatePeakVwAndHeader  Logging: () currChapterNum $currChapterNum")

        var type = ""
        // With the chapter's own questions at index 0, that entry shows as "-" and index k shows
        // as k, the k-th real section; without it, index k shows as k + 1. Example: currSectionNum
        // 2 gives "2" in the first case and "3" in the second.
        val sectStr = if (hasChaptQuestions) {
            if (currSectionNum == 0) "-" else currSectionNum.toString() + ""
        } else {
            (currSectionNum + 1).toString()
        }

        if (currentQuestions.isNotEmpty()) {
            type = currentQuestions[currQuestionNum].type
        }

        // A type found in the map is replaced by its short form, looked up under type + "_SHORT"
        // and empty when that key is missing; a type not in the map is appended as it is.
        questionsDictMap?.get(type)?.let {
            type = type + "_SHORT"
            type = questionsDictMap!![type] ?: ""

        }

        // update the overall header title of the fragment
        populateHeader(currQuestionNum)

        //  Long string manipulation for styling purposes
        val firstStr = "Ch "
        val secondStr = firstStr + (currChapterNum + 1).toString() + "               Sec "
        // The three numbers sit after fixed literal prefixes separated by runs of spaces; the
        // spans below locate each number from string lengths, so the literals here and in
        // secondStr must stay identical.
        val spannableString = SpannableString(firstStr + (currChapterNum + 1).toString() + "               Sec " + sectStr + "               Q" + (currQuestionNum + 1) + type)
        // set the first numeric beginning black
        spannableString.setSpan(ForegroundColorSpan(Color.BLACK), firstStr.length, (firstStr + (currChapterNum + 1).toString()).length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)

        // set the second numeric beginning black
        spannableString.setSpan(ForegroundColorSpan(Color.BLACK), secondStr.length, secondStr.length + (currSectionNum + 1).toString().length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)

        // set the the Q# numeric beginning black
        spannableString.setSpan(ForegroundColorSpan(Color.BLACK), spannableString.length - ((currQuestionNum + 1).toString().length + type.length), spannableString.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        // BufferType.SPANNABLE keeps the colour spans on the displayed text.
        btmShtTxtVw.setText(spannableString, TextView.BufferType.SPANNABLE)
    }


    /**
     * Sets the arrow icon directly as well as through the sheet callback.
     */
    private fun closeBottomSheet() {
        bottomSheetBehaviorv2.setState(BottomSheetBehaviorv2.STATE_COLLAPSED)
        filterBtn.setImageDrawable(resources.getDrawable(R.drawable.ic_up_arrow_blue))
    }

    /**
     * Any state other than STATE_EXPANDED opens the sheet; only an expanded sheet is collapsed.
     */
    private fun toggleBottomSheet() {

        if (bottomSheetBehaviorv2.getState() != BottomSheetBehaviorv2.STATE_EXPANDED) {
            bottomSheetBehaviorv2.setState(BottomSheetBehaviorv2.STATE_EXPANDED)
            filterBtn.setImageDrawable(resources.getDrawable(R.drawable.ic_down_arrow_blue))
        } else {
            bottomSheetBehaviorv2.setState(BottomSheetBehaviorv2.STATE_COLLAPSED)
            filterBtn.setImageDrawable(resources.getDrawable(R.drawable.ic_up_arrow_blue))
        }
    }

    /**
     * Logs a referral send labelled "package/activity" with the app's position in shareAppList as
     * its value (-1 when it is not in the list), then an invite event to Answers; null does
     * nothing.
     */
    private fun trackReferralSendEvent(shareApp: ShareApp?) {
        if (shareApp != null) {
            trackEvent(EventCategory.REFERRAL, EventAction.SEND, shareApp.packageName + "/" + shareApp.activityName, shareAppList.indexOf(shareApp).toLong())
            Answers.getInstance().logInvite(InviteEvent())
        }
    }

    @Throws(SbException::class)
    private fun getShareUrl(shareApp: ShareApp): String {
        return Sharing.getInviteShareLink(PreferenceUtils.getToken(), shareApp.referralSource)
    }

    /**
     * Indeterminate and cancelable; cancelling calls onCancelProgressDialog.
     */
    private fun showProgressDialog() {
        progressDialog = ProgressDialog.show(activity,
                getString(R.string.please_wait),
                getString(R.string.preparing_invitation),
                true,
                true,
                object : DialogInterface.OnCancelListener {
                    override fun onCancel(it: DialogInterface) {
                        onCancelProgressDialog()
                    }
                })
    }

    /**
     * May be called when no dialog exists or is showing; the field is cleared in every case.
     */
    private fun dismissProgressDialog() {
        if (progressDialog != null) {
            if (progressDialog!!.isShowing) {
                progressDialog!!.dismiss()
            }
        }
        progressDialog = null
    }

    private fun onCancelProgressDialog() {

    }

    /**
     * Builds the questions adapter over allAnswerStepsList and attaches it, with a snap helper, to
     * the chapter's pager.
     */
    private fun attachQuestionsAdapter() {
        chapterQuestionsAdapter = ChapterQuestionsAdapter(context, allAnswerStepsList, isFreeUser)
        chapterQuestionsAdapter.setHasStableIds(true)
        view!!.findViewById<RecyclerView>(R.id.chapter_outer_recyc_view).adapter = chapterQuestionsAdapter
        view!!.findViewById<RecyclerView>(R.id.chapter_outer_recyc_view).itemAnimator = null
        view!!.findViewById<RecyclerView>(R.id.chapter_outer_recyc_view).visibility = View.VISIBLE
        // SnapHelper.attachToRecyclerView throws when the RecyclerView already has an
        // OnFlingListener. This runs again on every reload from question 0, so the listener left by
        // the previous snap helper is cleared first.
        view!!.findViewById<RecyclerView>(R.id.chapter_outer_recyc_view).onFlingListener = null
        GravitySnapHelper(Gravity.END).attachToRecyclerView(view!!.findViewById<RecyclerView>(R.id.chapter_outer_recyc_view))
    }

    /**
     * Fetches answers for one question id on the io scheduler and handles them on the main thread.
     * The generation is captured now and compared in onNext, so a response from a superseded
     * chain, or one arriving after the fragment is removed, changes nothing.
     */
    private fun loadV2AnswersForChapterQuestionsIdRx(questionId: Int) {
        val generation = loadGeneration

        ApiV2RestClient.getApiV2Client(true,
                DocumentDisplay::class.java, DocumentDisplayDeserializer(),
                GroupKey::class.java, GroupKeyDeserializer(),
                FamilyKey::class.java, FamilyKeyDeserializer())
                .getAnswersForChapterQuestionsIdRx(questionId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Observer<ChapterAnswers> {
                    override fun onCompleted() {
                    }

                    // A failed request only shows a toast, and no further question is requested
                    // after it.
                    override fun onError(e: Throwable) {
                        Log.e(TAG, "Logging: loadV2AnswersForChapterQuestionsIdRx error $e")
                        if (activity != null) {
                            Toast.makeText(activity, R.string.search_error_unable_to_load_results, Toast.LENGTH_SHORT).show()
                        }
                    }

                    override fun onNext(it: ChapterAnswers?) {
                        if (!isAdded || generation != loadGeneration) {
                            return
                        }

                        if (it != null) {

                            answerStepsList = ArrayList()
                            answerStepsList = it.getSteps()
                            // Appended in arrival order; because the next request is made only
                            // from this handler, the position equals the question index.
                            allAnswerStepsList.add(answerStepsList)
                            // The first response attaches the pager, then keeps the chain going.
                            if (questionCnt == 0) {
                                attachQuestionsAdapter()
                                //  keep loading questions in background
                                if (questionCnt < currentQuestions.size - 1) {
                                    questionCnt++
                                    loadNextAnswers(questionCnt)
                                }
                                // The swipe hint shakes once and the preference is written, so
                                // later views start with it hidden.
                                if (handNotShown) {
                                    view!!.findViewById<ImageView>(R.id.icon_hand_swipe_left_right).startAnimation(AnimationUtils.loadAnimation(activity, R.anim.shake_sideways))
                                    val e: SharedPreferences.Editor = sharedPrefs.edit()
                                    e.putBoolean("HAND_NOT_SHOWN_TBS", false)
                                    e.commit()
                                }
                            } else if (questionCnt < currentQuestions.size - 1) {
                                if (questionCnt == 1) {
                                }
                                questionCnt++
                                loadNextAnswers(questionCnt)
                            } else {
                                // Only the last response notifies the pager; pages added in
                                // between show up through this final refresh.
                                chapterQuestionsAdapter.notifyDataSetChanged()
                            }
                        } else {
                            // this is a temporary answer step list containing a single step showing
                            // no answers were found
                            val chaptQstnAnswerStep = ChaptQstnAnswerStep("No Name", "no steps available for this question")
                            val placeholderStepList: MutableList<ChaptQstnAnswerStep> = mutableListOf()
                            placeholderStepList.add(chaptQstnAnswerStep)
                            allAnswerStepsList.add(placeholderStepList)
                            // The pager is attached even when the first question has no answers,
                            // so it always shows a page.
                            if (questionCnt == 0) {
                                attachQuestionsAdapter()
                            }
                            if (questionCnt < currentQuestions.size - 1) {
                                chapterQuestionsAdapter.notifyDataSetChanged()
                                questionCnt++
                                loadNextAnswers(questionCnt)
                            }
                        }
                    }
                })
    }

    companion object {

        private val TAG = ChapterFragment::class.java.simpleName

        private val ARG_CHAPT_NUM = "ARG_CHAPT_NUM"
        private val ARG_TEXTBOOK_CHAPTERS = "ARG_TEXTBOOK_CHAPTERS"
        private val ARG_QUESTIONS_DICT_MAP = "ARG_QUESTIONS_DICT_MAP"

        const val RESULT_OK = -1
        const val REQUEST_JOIN_CLASS = 999

        const val REQUEST_CONFIRM_ARCHIVE = 0
        const val REQUEST_CONFIRM_DELETE = 1
        const val REQUEST_PRO_PRICING = 0

        const val NUM_RESULTS_TO_GET = 50
        const val NUM_RESULTS_TO_SHOW = 50
        const val NUM_ANSWERS_FOR_NOW = 15
        const val NUM_LIMIT = 0
        const val TAG_CONFIRM_REMOVE = "TAG_CONFIRM_REMOVE"

        /**
         * Packs the zero-based chapter index, the chapters and the optional type map into the
         * arguments that onCreate reads.
         */
        @JvmStatic
        fun newInstance(position: Int, textbookChapters: ArrayList<TextbookChapter>,
                        questionsDictMap: HashMap<String, String>?): ChapterFragment {
            val frag = ChapterFragment()
            val args = Bundle()
            args.putInt(ARG_CHAPT_NUM, position)
            args.putParcelableArrayList(ARG_TEXTBOOK_CHAPTERS, textbookChapters)
            if (questionsDictMap != null) {
                args.putSerializable(ARG_QUESTIONS_DICT_MAP, questionsDictMap)
            }
            frag.arguments = args
            return frag
        }
    }
}
