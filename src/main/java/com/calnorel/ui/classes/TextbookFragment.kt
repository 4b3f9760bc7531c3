/*
 * Shows one textbook's header details above a swipeable two-page pager: page 0 lists study
 * materials and page 1 lists solution chapters. onCreate reads the book and ids from the
 * arguments, and onViewCreated builds both pager pages and their adapters, binds the header, then
 * starts the network loads. Materials come from the folder when a folder id is present, and
 * otherwise from the textbook id. Both material responses go through unrollDocumentSearchResults
 * into textbookMatlsEntityList, which populateMaterialsRecyclerView copies into the list the
 * page-0 adapter shows. The solutions response fills the chapter list and a question dictionary
 * that a chapter tap hands to ChapterFragment, while prompt-button taps arrive as EventBus events.
 */
package com.calnorel.ui.classes

import android.annotation.SuppressLint
import android.content.Context
import android.os.AsyncTask
import android.os.Bundle
import android.support.v4.view.ViewPager
import android.support.v7.app.AlertDialog
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.Toolbar
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import com.bumptech.glide.Glide
import com.bumptech.glide.Priority
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.sb.data.client.Entity
import com.sb.data.client.document.ClassDocumentResults
import com.sb.data.client.document.DocumentBase
import com.sb.data.client.document.DocumentDisplay
import com.sb.data.client.document.TextBookDetails
import com.sb.data.client.document.TextBookV2
import com.sb.data.client.document.TextbookChapter
import com.sb.data.client.document.storage.FolderContentNode
import com.sb.data.client.document.storage.FolderDisplayV2
import com.sb.data.client.network.structure.FamilyKey
import com.sb.data.client.network.structure.FolderStatusEnum
import com.sb.data.client.network.structure.GroupKey
import com.sb.data.client.search.SearchRelevancy
import com.calnorel.R
import com.calnorel.events.ClassPagerPromptEvent
import com.calnorel.exception.SbException
import com.calnorel.keyconstant.EventAction
import com.calnorel.keyconstant.EventCategory
import com.calnorel.keyconstant.EventLabels
import com.calnorel.loader.SearchResultLoader
import com.calnorel.openapi.UserClasses
import com.calnorel.retrofit.ApiV2RestClient
import com.calnorel.retrofit.Deserializers.DocumentDisplayDeserializer
import com.calnorel.retrofit.Deserializers.FamilyKeyDeserializer
import com.calnorel.retrofit.Deserializers.GroupKeyDeserializer
import com.calnorel.ui.dialog.RefreshDialogCallback
import com.calnorel.ui.fragment.AbstractSbFragment
import com.calnorel.ui.search.SlidingTabClassLayout
import com.calnorel.util.Log
import com.calnorel.util.StringUtils

import de.greenrobot.event.EventBus

import java.util.Collections

import kotlin.jvm.JvmStatic

/**
 * Acts as its own page-change listener for the pager, so tab switches re-attach click listeners
 * and record analytics, and as the refresh-dialog callback.
 */
class TextbookFragment: AbstractSbFragment(), ViewPager.OnPageChangeListener, RefreshDialogCallback {

    /**
     * Adapter for page 0, created once in initializePagerViews over materialsResultsList;
     * lateinit, so it must not be touched before onViewCreated has run.
     */
    private lateinit var materialsResultsRecycAdapter: TextBookMatlsAdapter
    /**
     * Folder node used by reopen, by the add-deck prompt as a fallback folder id, and by
     * UnarchiveClassTask when it marks the folder current.
     */
    protected var mFolderContentNode: FolderContentNode? = null
    private var folderId: String? = null
    private var familyId: String? = null
    /**
     * Server id of the book; when non-null it drives the solutions load and, without a folder id,
     * the materials-by-textbook load.
     */
    private var textbookDbId: Int? = null
    private var textbookTitle: String? = null
    private lateinit var textbookEdition: String
    private lateinit var textbookAuthors: String
    private lateinit var textbookIsbn: String
    private var textbookLink: String? = null

    /**
     * Set to true when the folder-materials or solutions stream completes, and when the
     * folder-materials request fails.
     */
    private var classMatlsDone: Boolean = false
    private var isOnline: Boolean = false

    /**
     * The list the page-0 adapter displays; it is cleared and refilled in place so the adapter
     * keeps pointing at the same object.
     */
    private var materialsResultsList: ArrayList<Entity> = ArrayList()
    private var allMyMatlsTypesList: MutableList<Entity> = ArrayList()

    private lateinit var textBookSolutionsChaptsAdapterRecycAdapter: TextBookSolutionsChaptsAdapter
    /**
     * Chapters shown on page 1, refilled in place by the solutions load and passed whole to
     * ChapterFragment on a tap.
     */
    private var solutionsResultsList: ArrayList<TextbookChapter> = ArrayList()
    /**
     * Holds the last materials-by-textbook response; it is sorted in place when unrolled.
     */
    private var materialsFromTxtBkIdResultsList: ArrayList<DocumentDisplay> = ArrayList()
    /**
     * Documents from the folder response, rebuilt on every response and sorted in place by the
     * unroll step.
     */
    private var textbookDocumentDisplayList: ArrayList<DocumentDisplay> = ArrayList()

    private lateinit var txtBkSolutionsBook: TextBookV2
    /**
     * Chooses between loading solutions and showing the no-solutions message on page 1 in
     * onViewCreated.
     */
    private var showTBS: Boolean = true

    private lateinit var viewPager : ViewPager
    /**
     * Staging list the loaders fill; populateMaterialsRecyclerView copies it into
     * materialsResultsList.
     */
    private var textbookMatlsEntityList: MutableList<Entity> = ArrayList()

    private lateinit var slidingTabsTitleArray: Array<String>
    /**
     * Pager pages in tab order: index 0 is materials and index 1 is solutions, matching the
     * position values the loaders use.
     */
    private var pagerViewList: MutableList<TextBookPagerAdapter.PagerView> = ArrayList()
    private var query: String = ""
    /**
     * Page index last reported by onPageSelected; onItemClickRecycViews uses it to pick which list
     * a "more" item expands.
     */
    private var currentPage: Int = 0

    /**
     * Maps question keys to strings, parsed out of the solutions response; null until that
     * response has been handled.
     */
    private var txtBkQstnsDictMap: HashMap<String, String>? = null

    /**
     * Every lateinit book field is set only inside the bundle check, so the fragment must be
     * created with arguments, as newInstance does, before onViewCreated reads them.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val bundle = arguments
        if (bundle != null) {
            // The cast requires a non-null TextBookV2 under ARG_TBS_BOOK; a missing book throws
            // here.
            txtBkSolutionsBook = bundle.getParcelable(ARG_TBS_BOOK) as TextBookV2
            folderId = bundle.getString("FOLDER_ID")
            familyId = bundle.getString("FAMILY_ID")

            textbookTitle = txtBkSolutionsBook.title
            textbookLink = txtBkSolutionsBook.pictureLink
            textbookEdition = txtBkSolutionsBook.edition
            textbookIsbn = txtBkSolutionsBook.isbn
            textbookAuthors = txtBkSolutionsBook.author
            textbookDbId = txtBkSolutionsBook.id

            Log.d(TAG, "Logging: folderId $folderId")
            Log.d(TAG, "Logging: textbookDbId $textbookDbId")

            allMyMatlsTypesList = ArrayList()
            textbookMatlsEntityList = ArrayList<Entity>()

            // Clears the host activity's toolbar title so only this fragment's own header shows
            // the book.
            val toolbar = activity!!.findViewById<View>(R.id.toolbar) as Toolbar
            toolbar?.title = ""
        }
    }

    /**
     * Inflates with a null parent, so the layout's root layout parameters are not applied from the
     * container.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.frag_textbook_sliding_tab, null)
    }

    /**
     * Order matters here: tab titles must be loaded before initializePagerViews indexes them, and
     * the pages must exist before any load result writes into pagerViewList.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        slidingTabsTitleArray = this.resources.getStringArray(R.array.textbook_sliding_tabs_titles)

        // The adapter gets the same pagerViewList object that initializePagerViews fills on the
        // next line.
        val classViewPagerAdapterNew = TextBookPagerAdapter(this.activity, pagerViewList)
        initializePagerViews()

        viewPager = view.findViewById<View>(R.id.textbook_pager) as ViewPager
        viewPager.adapter = classViewPagerAdapterNew
        viewPager.setPageTransformer(true, ZoomOutPageTransformer())

        val slidingTabLayout = view.findViewById(R.id.sliding_tabs) as SlidingTabClassLayout
        slidingTabLayout.setSelectedIndicatorColors(resources.getColor(R.color.bluelight))
        slidingTabLayout.setDistributeEvenly(true)
        slidingTabLayout.setViewPager(viewPager)
        slidingTabLayout.setOnPageChangeListener(this)

        // Page 0 has one source only: the folder when a folder id is present, otherwise the
        // textbook id further down.
        if(!StringUtils.isNullOrEmpty(folderId)) {
            loadV2TextbookMaterialsFromFolderRx(0, folderId!!)
        }

        // A missing book id leaves page 1 without a solutions load, and page 0 without materials
        // if there is also no folder id.
        if(textbookDbId != null) {
            if (showTBS) {
                loadV2TextbookSolutionsFromFolderRx(1, textbookDbId)
            } else {
                val emptyMsg = resources.getString(R.string.no_solutions)
                pagerViewList[1].showResultsOrPromptOrErrorMsg(emptyMsg)
            }
            if (StringUtils.isNullOrEmpty(folderId)) {
                getMaterialsFromTextBookId(0, textbookDbId)
            }
        }

        // A missing image link falls back to the bundled textbook icon, the same drawable used as
        // placeholder and error image.
        if (!StringUtils.isNullOrEmpty(textbookLink)) {
            val loadingIcon = R.drawable.ic_textbook_icon2
            val errorIcon = R.drawable.ic_textbook_icon2

            // Caches both the source and resized images on disk and asks Glide to load this cover
            // ahead of normal-priority requests.
            val options = RequestOptions()
                    .placeholder(loadingIcon)
                    .error(errorIcon)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .priority(Priority.HIGH)

            Glide.with(this)
                    .load(textbookLink).apply(options).into(view!!.findViewById<ImageView>(R.id.textbook_image))
        } else {
            view!!.findViewById<ImageView>(R.id.textbook_image).setImageResource(R.drawable.ic_textbook_icon2)
        }

        val textbookTitleTexview = view!!.findViewById<TextView>(R.id.textbook_title)
        textbookTitleTexview.text = textbookTitle
        // Numeric editions get an ordinal suffix from StringUtils; for example "3" becomes 3 plus
        // ordinalAbbrev(3) plus " Edition". A non-numeric value such as "Revised" becomes "Revised
        // Edition", and an empty one hides the line.
        val textbookEditionInt = textbookEdition.toIntOrNull()
        if (textbookEditionInt != null) {
            val txtEditionStrPlusSuffix = textbookEditionInt.toString() + StringUtils.ordinalAbbrev(textbookEditionInt) + " Edition"
            val textbookEditionTexview = view!!.findViewById<TextView>(R.id.textbook_edition)
            textbookEditionTexview.text = txtEditionStrPlusSuffix
        } else {
            if (textbookEdition.isEmpty()) {
                val textbookEditionTexview = view!!.findViewById<TextView>(R.id.textbook_edition)
                textbookEditionTexview.visibility = View.GONE
            } else {
                val txtEditionStrPlusSuffix = "$textbookEdition Edition"
                val textbookEditionTexview = view!!.findViewById<TextView>(R.id.textbook_edition)
                textbookEditionTexview.text = txtEditionStrPlusSuffix
            }
        }
        val textbookAuthorsTexview = view!!.findViewById<TextView>(R.id.textbook_authors)
        textbookAuthorsTexview.text = textbookAuthors
        val textbookIsbnTexview = view!!.findViewById<TextView>(R.id.textbook_isbn)
        textbookIsbnTexview.text = "ISBN: $textbookIsbn"

        val textbookDetailsLay = view!!.findViewById<LinearLayout>(R.id.textbook_details_lay)
        textbookDetailsLay.setOnClickListener {  }
    }

    /**
     * retainInstance keeps this fragment object across configuration changes, which is why
     * initializePagerViews guards against adding its pages twice.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        retainInstance = true
        setHasOptionsMenu(true)
    }

    override fun onResume() {
        super.onResume()
        // The check avoids registering twice on repeated resumes, which EventBus rejects; the
        // registration lasts until onDestroy, so events also arrive while paused.
        if(!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    override fun onPause() {
        super.onPause()
    }

    override fun onCreateOptionsMenu(menu: Menu?, inflater: MenuInflater?) {
        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        when (item!!.itemId) {

        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Reopens the stored folder node through the activity helper; callers must have set
     * mFolderContentNode first.
     */
    protected fun reopen() {
        activityHelper.openFolder(activity, mFolderContentNode, true, true, false)
    }

    /**
     * EventBus calls this by method name; a negative position is ignored, and the rest go to the
     * prompt action for that page.
     */
    fun onEvent(event: ClassPagerPromptEvent) {
        if(event.position >= 0) {
            emptyListActionFromPromptBtn(event.position)
        }
    }

    override fun onRefreshResult(refresh: Boolean) {
        if (refresh && !StringUtils.isNullOrEmpty(folderId)) {
        }
    }

    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
    }

    /**
     * Re-attaches each adapter's click listener when its tab is selected; only pages 0 and 1 exist
     * in pagerViewList, so 2 and 3 only log.
     */
    override fun onPageSelected(position: Int) {
        val previousPage = currentPage
        currentPage = position
        when (currentPage) {
            0 -> {
                trackEvent(EventCategory.CLASS_VIEW, EventAction.clicked_tab, EventLabels.MATERIALS.name)
                materialsResultsRecycAdapter!!.setOnItemClickListener(onItemClickListenerDeck)
            }
            1 -> {
                textBookSolutionsChaptsAdapterRecycAdapter?.setOnItemClickListener(onItemClickListenerSolution)
            }
            2 -> {
                Log.d(TAG, "Logging: onPageSelected, uncomment setOnItemClickListener for this! $currentPage")
            }
            3 -> {
                Log.d(TAG, "Logging: onPageSelected, uncomment setOnItemClickListener for this! $currentPage")
            }
        }
    }

    override fun onPageScrollStateChanged(state: Int) {
    }


    /**
     * Click handling for page 0, which looks items up by adapter position in materialsResultsList.
     */
    internal var onItemClickListenerDeck: TextBookMatlsAdapter.OnItemClickListener = object : TextBookMatlsAdapter.OnItemClickListener {

        override fun onItemClick(v: View, position: Int) {
            val thisObj = materialsResultsList!![position]
            onItemClickRecycViews(thisObj, v, position)
        }

        // The second click target opens the creator's classmate profile for a document and the
        // folder itself for a folder; a document with no creator or user key does nothing.
        override fun onSecondItemClick(view: View, position: Int) {
            val thisObj = materialsResultsList!!.get(position)
            if(thisObj is DocumentDisplay) {
                if (thisObj.creator != null && thisObj.creator.userKey != null) {
                    activityHelper.openClassmate(activity, thisObj.creator.userKey.id!!.toInt())
                }
            } else if(thisObj is FolderDisplayV2) {
                trackEvent(EventCategory.CLASS_VIEW, EventAction.clicked_materials, position.toLong())
                activityHelper.openFolderV2(activity, thisObj, true, false, false)
            }
        }
    }

    /**
     * A chapter tap opens ChapterFragment with the tapped index, the full chapter list and the
     * question dictionary, replacing the content area and adding to the back stack so Back returns
     * here.
     */
    internal var onItemClickListenerSolution: TextBookSolutionsChaptsAdapter.OnItemClickListener = object : TextBookSolutionsChaptsAdapter.OnItemClickListener {

        override fun onItemClick(v: View, position: Int) {
            val endFragment = ChapterFragment.newInstance(position, solutionsResultsList, txtBkQstnsDictMap)
            activity!!.getSupportFragmentManager()
                    .beginTransaction()
                    .setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left)
                    .replace(R.id.content_fragment, endFragment)
                    .addToBackStack("ChapterFragment")
                    .commit()
        }

    }

    /**
     * Builds exactly two pages in tab order, materials then solutions, each bound to its own
     * adapter and click listener.
     */
    private fun initializePagerViews() {
        // The size check keeps a retained instance from adding duplicate pages when its view is
        // recreated.
        if (pagerViewList.size == 0) {

            val textbookResultsBtn = slidingTabsTitleArray[0]
            val mMaterialsResultsPager = TextBookPagerAdapter.PagerView(textbookResultsBtn)
            pagerViewList!!.add(mMaterialsResultsPager)

            materialsResultsList = ArrayList<Entity>()
            materialsResultsRecycAdapter = TextBookMatlsAdapter(this, materialsResultsList!!)
            materialsResultsRecycAdapter!!.setOnItemClickListener(onItemClickListenerDeck)
            mMaterialsResultsPager!!.setAdapter(materialsResultsRecycAdapter!!)

            val textbookSlutnsBtn = slidingTabsTitleArray[1]
            val mSolutionsResultsPager = TextBookPagerAdapter.PagerView(textbookSlutnsBtn)
            pagerViewList!!.add(mSolutionsResultsPager)

            solutionsResultsList = ArrayList<TextbookChapter>()
            textBookSolutionsChaptsAdapterRecycAdapter = TextBookSolutionsChaptsAdapter(this, solutionsResultsList!!)
            textBookSolutionsChaptsAdapterRecycAdapter!!.setOnItemClickListener(onItemClickListenerSolution)
            mSolutionsResultsPager!!.setAdapter(textBookSolutionsChaptsAdapterRecycAdapter!!)

        }
    }


    /**
     * Handles a tapped row by its type. A "more" row has its remaining results inserted into the
     * current page's list at the row's own position, so they appear in place ahead of it.
     * Documents and folders are opened through the activity helper after an analytics event, and
     * chapters are only logged.
     */
    fun onItemClickRecycViews(thisObj: Any, view: View, position: Int) {
        if (thisObj is SearchResultLoader.SearchResultMore) {
            if (thisObj.hasMore()) {
                val results = thisObj.getMore()
                if (results != null) {
                    val searchResultList = getSearchResultList(currentPage)!!
                    searchResultList.addAll(position, results)
                    val searchResultAdapter = getSearchResultAdapter(currentPage)!!
                    searchResultAdapter.notifyDataSetChanged()
                }
            }
        } else if (thisObj is DocumentDisplay) {
            trackEvent(EventCategory.CLASS_VIEW, EventAction.clicked_materials, position.toLong())
            activityHelper.openDocument(activity, thisObj)
        } else if (thisObj is FolderDisplayV2) {
            trackEvent(EventCategory.CLASS_VIEW, EventAction.clicked_materials, position.toLong())
            activityHelper.openFolderV2(activity, thisObj, true, false, false)
        } else if (thisObj is TextbookChapter) {
            Log.d(TAG, "Logging: onItemClickRecycViews TextbookChapters")
        }
    }

    /**
     * Only page 0 is backed by an Entity list; every other page returns null.
     */
    private fun getSearchResultList(page: Int): MutableList<Entity>? {
        when (page) {
            0 -> return materialsResultsList
            1 -> return null
            2 -> return null
            3 -> return null
        }
        return null
    }

    /**
     * Returns the adapter for page 0 or 1 and null for any other page.
     */
    private fun getSearchResultAdapter(page: Int): RecyclerView.Adapter<*>? {
        when (page) {
            0 -> return materialsResultsRecycAdapter
            1 -> return textBookSolutionsChaptsAdapterRecycAdapter
            2 -> return null
            3 -> return null
        }
        return null
    }

    /**
     * Maps a page index to a loader search type: page 1 gives PEOPLE, and every other index,
     * including unknown ones, gives MATERIALS.
     */
    private fun getSearchType(page: Int): SearchResultLoader.SEARCH_TYPE {
        when (page) {
            0 -> return SearchResultLoader.SEARCH_TYPE.MATERIALS
            1 -> return SearchResultLoader.SEARCH_TYPE.PEOPLE
            2 -> return SearchResultLoader.SEARCH_TYPE.MATERIALS
            3 -> return SearchResultLoader.SEARCH_TYPE.MATERIALS
        }
        return SearchResultLoader.SEARCH_TYPE.MATERIALS
    }

    /**
     * Runs the action behind an empty page's prompt button: page 0 starts deck creation, page 1
     * opens the classmate invite, and page 2 opens search.
     */
    private fun emptyListActionFromPromptBtn(page: Int) {
        when (page) {
            0 -> {
                trackEvent(EventCategory.CLASS_VIEW, EventAction.BUTTON_CLICK, "add_deck")
                val addDeckBundle = Bundle()
                // The folder id from the arguments wins; otherwise the id comes from the folder
                // node's key, and with neither the deck is created with an empty bundle.
                if (folderId != null) {
                    addDeckBundle.putString("FOLDER_ID", folderId)
                } else if (mFolderContentNode != null) {
                    if (mFolderContentNode!!.folderKey != null) {
                        val folderIdTemp = mFolderContentNode!!.folderKey.id.toInt().toString()
                        addDeckBundle.putString("FOLDER_ID", folderIdTemp)
                    }
                }
                activityHelper.createDeck(activity, addDeckBundle)
            }
            1 -> {
                if(activity != null) {
                    trackEvent(EventCategory.CLASS_VIEW, EventAction.BUTTON_CLICK, "invite_classmate")
                    activityHelper.showInviteFragment(activity)
                }
            }
            2 -> {
                trackEvent(EventCategory.CLASS_VIEW, EventAction.BUTTON_CLICK, "search_lib")
                activityHelper.showSearchFragment(activity)
            }
        }
    }

    /**
     * Flattens relevancy buckets into one list in the enum's declared order, sorting each
     * non-empty bucket in place with study guides first. The callers here fill only MY_FAMILY, so
     * the result is that single bucket after sorting and truncating.
     */
    private fun unrollDocumentSearchResults(searchResults: Map<SearchRelevancy, List<DocumentDisplay>>): MutableList<Entity> {
        val allResults = ArrayList<Entity>()
        for (relevancy in SearchRelevancy.values()) {
            var results: MutableList<Entity>? = null
            val mResults = searchResults[relevancy]
            if (mResults != null && !mResults.isEmpty()) {
                Collections.sort(mResults, DocumentBase.STUDY_GUIDES_ON_TOP)
                results = mResults as MutableList<Entity>
            }
            if (results != null && !results.isEmpty()) {
                unrollHelper(allResults, results)
            }
        }
        return allResults
    }

    /**
     * Keeps at most NUM_RESULTS_TO_SHOW items and wraps the rest in one "more" row. For example,
     * 70 results give 50 items plus a row holding the other 20, while 50 or fewer are added as
     * they are.
     */
    private fun unrollHelper(allResults: MutableList<Entity>, results: MutableList<Entity>) {
        if (results.size > NUM_RESULTS_TO_SHOW) {
            allResults.addAll(results.subList(0, NUM_RESULTS_TO_SHOW))
            allResults.add(
                    SearchResultLoader.SearchResultMore(results.subList(NUM_RESULTS_TO_SHOW, results.size)))
        } else {
            allResults.addAll(results)
        }
    }

    /**
     * Does nothing while the fragment is not visible, so a result arriving then stays in
     * textbookMatlsEntityList and is not copied into the page's list.
     */
    fun populateMaterialsRecyclerView(position: Int) {
        if (isVisible) {
            val searchResultList = getSearchResultList(position)
            // Clears and refills in place because the page-0 adapter holds this exact list object.
            searchResultList!!.clear()

            if (textbookMatlsEntityList == null || (textbookMatlsEntityList!!.isEmpty())) {
                val noResultsText = resources.getString(R.string.search_no_search_results)
                pagerViewList!![position]!!.showResultsOrPromptOrErrorMsg(noResultsText)
            } else {
                if (textbookMatlsEntityList != null && !textbookMatlsEntityList!!.isEmpty()) {
                    searchResultList.addAll(textbookMatlsEntityList!!)
                }

                val noResultsText = resources.getString(R.string.search_no_search_results)
                pagerViewList!![position]!!.showResultsOrPromptOrErrorMsg(noResultsText)
            }

            val searchResultAdapter = getSearchResultAdapter(position)
            searchResultAdapter!!.notifyDataSetChanged()
        }
    }


    /**
     * Fetches the first NUM_RESULTS_TO_GET materials of the folder on the IO scheduler and handles
     * them on the main thread. The results are turned into display rows for the given page.
     */
    private fun loadV2TextbookMaterialsFromFolderRx(position: Int, folderIdStr: String) {

        ApiV2RestClient.getApiV2Client(true,
                DocumentDisplay::class.java, DocumentDisplayDeserializer(),
                GroupKey::class.java, GroupKeyDeserializer(),
                FamilyKey::class.java, FamilyKeyDeserializer()
        ).getMaterialsFromFolderIdRx(folderIdStr, 0, NUM_RESULTS_TO_GET)
                .subscribeOn(rx.schedulers.Schedulers.io())
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(object : rx.Observer<com.sb.data.client.document.ClassDocumentResults> {
                    override fun onCompleted() {
                        classMatlsDone = true
                    }

                    override fun onError(e: Throwable) {
                        Log.e(TAG, "Logging: loadV2TextbookMaterialsFromFolderRx $e")
                        classMatlsDone = true
                        if (activity != null) {
                            Toast.makeText(activity, R.string.search_error_unable_to_load_results, Toast.LENGTH_SHORT).show()
                            pagerViewList[position].showResultsOrPromptOrErrorMsg(resources.getString(R.string.search_error_unable_to_load_results))
                        }
                    }

                    // The isAdded check drops responses that arrive after the fragment is
                    // detached, since resources and views are no longer usable then.
                    override fun onNext(result: ClassDocumentResults?) {
                        if (isAdded) {
                            if (result != null) {
                                val searchResultsV2 = result.results
                                if (searchResultsV2 != null) {
                                    // A non-null but empty result list still resets the staging
                                    // list, so the page is repopulated as empty.
                                    textbookMatlsEntityList = ArrayList()
                                    if (!searchResultsV2.isEmpty()) {
                                        val searchResultsMap = HashMap<SearchRelevancy, List<DocumentDisplay>>()

                                        textbookDocumentDisplayList = ArrayList()
                                        for (resBodyDocV2 in searchResultsV2) {
                                            val documentDisplay = resBodyDocV2.data
                                            // Copies the network name from the wrapper onto each
                                            // document so rows can show it; documents without a
                                            // named network keep their own value.
                                            if (resBodyDocV2.network != null && resBodyDocV2.network.name != null) {
                                                documentDisplay.networkName = resBodyDocV2.network.name
                                            }
                                            textbookDocumentDisplayList.add(documentDisplay)
                                        }
                                        if (textbookDocumentDisplayList.size > 0) {
                                            searchResultsMap.put(SearchRelevancy.MY_FAMILY, textbookDocumentDisplayList)
                                        }
                                        if (searchResultsMap.size > 0) {
                                            textbookMatlsEntityList = unrollDocumentSearchResults(searchResultsMap)
                                        }
                                    }
                                    populateMaterialsRecyclerView(position)
                                } else {
                                    pagerViewList[position].showResultsOrPromptOrErrorMsg(getString(R.string.search_error_unable_to_load_results))
                                }
                            } else {
                                pagerViewList[position].showResultsOrPromptOrErrorMsg(resources.getString(R.string.search_error_unable_to_load_results))
                            }
                        }
                    }

                })


    }

    /**
     * Fetches the book's solution chapters plus its question dictionary, with the same threading
     * as the materials load.
     */
    private fun loadV2TextbookSolutionsFromFolderRx(position: Int, dbId: Int?) {
        ApiV2RestClient.getApiV2Client(true,
                DocumentDisplay::class.java, DocumentDisplayDeserializer(),
                GroupKey::class.java, GroupKeyDeserializer(),
                FamilyKey::class.java, FamilyKeyDeserializer()
        ).getSolutionsForTextbookIdRx(dbId)
                .subscribeOn(rx.schedulers.Schedulers.io())
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(object : rx.Observer<TextBookDetails> {
                    override fun onCompleted() {
                        classMatlsDone = true
                    }

                    override fun onError(e: Throwable) {
                        Log.e(TAG, "Logging: loadV2TextbookSolutionsFromFolderRx $e")
                        if (activity != null) {
                            Toast.makeText(activity, R.string.search_error_unable_to_load_results, Toast.LENGTH_SHORT).show()
                            pagerViewList[position].showResultsOrPromptOrErrorMsg(resources.getString(R.string.search_error_unable_to_load_results))
                        }
                    }

                    override fun onNext(result: TextBookDetails?) {
                        if (isAdded) {
                            if (result != null) {
                                val solutionsChaptersList = result.chapters

                                // Clears and refills in place so the page-1 adapter, which holds
                                // this list, sees the new chapters.
                                solutionsResultsList!!.clear()
                                solutionsResultsList!!.addAll(solutionsChaptersList)
                                if (solutionsResultsList!!.size > 0) {
                                    textBookSolutionsChaptsAdapterRecycAdapter!!.notifyDataSetChanged()
                                    pagerViewList[position].showResultsOrPromptOrErrorMsg(getString(R.string.no_solutions))
                                } else {
                                    // show no solutions
                                    pagerViewList[position].showResultsOrPromptOrErrorMsg(getString(R.string.no_solutions))
                                }

                                // Re-parse the details to pull out the question dictionary as a string map
                                val gson = Gson()
                                // The generic map reads the "dictionaryMap" key from the
                                // serialized details. If that key is absent, Gson serializes null
                                // as "null" and parses it back to null, leaving the dictionary
                                // null.
                                val json: String = gson.toJson(result)
                                val detailsMap = Gson().fromJson<Map<String, Object>>(
                                        json, object : TypeToken<HashMap<String, Object>>() {
                                }.type)

                                val dictionaryMap = detailsMap.get("dictionaryMap")

                                val dictionaryJson = gson.toJson(dictionaryMap)
                                txtBkQstnsDictMap = gson.fromJson(dictionaryJson, object : TypeToken<HashMap<String, String>>() {}.type)

                            } else {
                                pagerViewList[position].showResultsOrPromptOrErrorMsg(resources.getString(R.string.no_solutions))
                            }
                        }
                    }
                })
    }

    /**
     * Used only when no folder id was given; it fetches up to NUM_RESULTS_TO_GET documents tagged
     * with this textbook id and shows them on the given page.
     */
    private fun getMaterialsFromTextBookId(position: Int, textbookId: Int?) {
        if (textbookId != null) {
            val bodyMap = HashMap<String, Any>()
            bodyMap.put("scope", "ALL")
            bodyMap.put("sort", "DEFAULT")
            bodyMap.put("direction", "ASCENDING")
            bodyMap.put("textbook", textbookId)
            bodyMap.put("limit", 4)

            ApiV2RestClient.getApiV2Client(true,
                    DocumentDisplay::class.java, DocumentDisplayDeserializer(),
                    GroupKey::class.java, GroupKeyDeserializer(),
                    FamilyKey::class.java, FamilyKeyDeserializer()
            ).getMaterialsFromTextBookIdRx(textbookId, 0, NUM_RESULTS_TO_GET)
                    .subscribeOn(rx.schedulers.Schedulers.io())
                    .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                    .subscribe(object : rx.Observer<ArrayList<DocumentDisplay>> {
                        override fun onCompleted() {
                        }

                        override fun onError(e: Throwable) {
                            Log.e(TAG, "Logging: getMaterialsFromTextBookId $e")
                            if (activity != null) {
                                Toast.makeText(activity, R.string.search_error_unable_to_load_results, Toast.LENGTH_SHORT).show()
                            }
                        }

                        override fun onNext(result: ArrayList<DocumentDisplay>) {
                            if (isAdded) {
                                val searchResultsMap = HashMap<SearchRelevancy, List<DocumentDisplay>>()

                                // When the response is empty, no bucket is added and
                                // textbookMatlsEntityList keeps its previous contents before the
                                // page is populated.
                                materialsFromTxtBkIdResultsList!!.clear()
                                materialsFromTxtBkIdResultsList!!.addAll(result)
                                if (materialsFromTxtBkIdResultsList!!.size > 0) {
                                    searchResultsMap.put(SearchRelevancy.MY_FAMILY, materialsFromTxtBkIdResultsList)
                                }

                                if (searchResultsMap.size > 0) {
                                    textbookMatlsEntityList = unrollDocumentSearchResults(searchResultsMap)
                                }

                                populateMaterialsRecyclerView(position)
                            }
                        }
                    })
        }
    }

    /**
     * Shrinks and fades pages as they slide. At position 0 a page is full size and opaque, toward
     * ±1 it scales down to MIN_SCALE, and beyond ±1 it is fully transparent.
     */
    private class ZoomOutPageTransformer : ViewPager.PageTransformer {

        @SuppressLint("NewApi")
        override fun transformPage(view: View, position: Float) {
            val pageWidth = view.width
            val pageHeight = view.height

            // For example, at position 0.1 the scale is max(0.85, 0.9) = 0.9. The alpha is then
            // 0.5 + (0.9 − 0.85) / 0.15 × 0.5 ≈ 0.667.
            if (position < -1) { // [-Infinity,-1)
                // This page is way off-screen to the left.
                view.alpha = 0f

            } else if (position <= 1) { // [-1,1]
                // Modify the default slide transition to shrink the page as well
                val scaleFactor = Math.max(MIN_SCALE, 1 - Math.abs(position))
                // Margins are the space freed by scaling. A 600×1000 page at scale 0.9 frees 30 px
                // horizontally and 50 px vertically, so a page at a positive position shifts by
                // −30 + 25 = −5 px back toward the center.
                val vertMargin = pageHeight * (1 - scaleFactor) / 2
                val horzMargin = pageWidth * (1 - scaleFactor) / 2
                if (position < 0) {
                    view.translationX = horzMargin - vertMargin / 2
                } else {
                    view.translationX = -horzMargin + vertMargin / 2
                }

                // Scale the page down (between MIN_SCALE and 1)
                view.scaleX = scaleFactor
                view.scaleY = scaleFactor

                // Fade the page relative to its size.
                view.alpha = MIN_ALPHA + (scaleFactor - MIN_SCALE) / (1 - MIN_SCALE) * (1 - MIN_ALPHA)

            } else { // (1,+Infinity]
                // This page is way off-screen to the right.
                view.alpha = 0f
            }
        }

        /**
         * Smallest scale and alpha a visible page reaches, at positions −1 and 1.
         */
        companion object {
            private var MIN_SCALE = 0.85f
            private var MIN_ALPHA = 0.5f
        }
    }
    /**
     * Inner class so it can reach the fragment's activity helper, folder node and reopen. It
     * unarchives a class off the main thread, then refreshes the class list and reopens the
     * folder.
     */
    private inner class UnarchiveClassTask(
            internal var mToken: String,
            internal var mClassId: String,
            internal var mContext: Context) : AsyncTask<Void, Void, Void>() {

        override fun doInBackground(vararg params: Void): Void? {
            try {
                UserClasses.unarchiveClass(mToken, mClassId)
            } catch (e: SbException) {
                Log.e(TAG, "Error removing class:", e)
                // Cancelling means AsyncTask calls onCancelled instead of onPostExecute, so a
                // failed unarchive neither refreshes the list nor reopens the folder.
                cancel(false)
                showErrorDialog()
            }

            return null
        }

        private fun showErrorDialog() {
            val builder = AlertDialog.Builder(mContext)
            builder.setMessage(getString(R.string.unarchive_class_error))
                    .setPositiveButton(android.R.string.ok, null)
                    .show()
        }

        /**
         * Marks the local folder node CURRENT so reopen shows it as unarchived without another
         * fetch.
         */
        override fun onPostExecute(aVoid: Void) {
            super.onPostExecute(aVoid)
            activityHelper.refreshClassesInterests(activity)
            if (mFolderContentNode != null) {
                mFolderContentNode!!.status = FolderStatusEnum.CURRENT
            }
            reopen()
        }
    }

    companion object {

        /**
         * Same value as the platform's Activity.RESULT_OK.
         */
        const val RESULT_OK = -1
        private val TAG = TextbookFragment::class.java.simpleName

        const val ARG_TBS_BOOK = "ARG_TBS_BOOK"
        /**
         * Page size requested from the server for both material loads, always starting at offset
         * 0.
         */
        const val NUM_RESULTS_TO_GET = 50
        /**
         * Row count kept before a "more" row is added; at 50, a response of 50 or fewer items is
         * shown in full.
         */
        const val NUM_RESULTS_TO_SHOW = 50
        const val NUM_ANSWERS_FOR_NOW = 15


        const val PAGE_OFFSET = 0
        const val NUM_LIMIT = 0

        /**
         * Packs the book and ids under the keys onCreate reads; onCreate needs the book to be
         * non-null.
         */
        @JvmStatic
        fun newInstance(txtBkSolutionsBook: TextBookV2?, folderId: String, familyId: String): TextbookFragment {
            val f = TextbookFragment()

            val b = Bundle()
            b.putParcelable(ARG_TBS_BOOK, txtBkSolutionsBook)
            b.putString("FOLDER_ID", folderId)
            b.putString("FAMILY_ID", familyId)
            f.arguments = b

            return f
        }
    }


}
