/*
 * Runs a four-page search screen for answers, decks, classes and people. The pages sit in a
 * ViewPager under sliding tabs, and one action-bar SearchView feeds whichever page is showing. The
 * answers page keeps its text in trendingQuery while the other three pages share query. Typing
 * writes the current page's field, and submitting calls searchForQueryAndType, which sends a
 * request for that page's type. Each response is grouped by SearchRelevancy, capped per group and
 * handed to populateList, which refills the page's list and redraws its adapter. Before any
 * search, recent searches and trending questions fill the pages, and a user container loader
 * supplies network ids for the classes search.
 */
package com.calnorel.ui.search;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.support.v4.content.Loader;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.sb.data.client.Entity;
import com.sb.data.client.document.DocFamilyKey;
import com.sb.data.client.document.DocKey;
import com.sb.data.client.document.DocumentBase;
import com.sb.data.client.document.DocumentDisplay;
import com.sb.data.client.document.HomeworkHelpAuthor;
import com.sb.data.client.document.HomeworkHelpResult;
import com.sb.data.client.document.HomeworkHelpTrending;
import com.sb.data.client.document.HomeworkHelpV2;
import com.sb.data.client.document.SearchDocumentV2;
import com.sb.data.client.document.card.AddCard;
import com.sb.data.client.document.card.AddCardBack;
import com.sb.data.client.document.card.AddCardFront;
import com.sb.data.client.document.card.AddCardWrapper;
import com.sb.data.client.document.card.DeleteCard;
import com.sb.data.client.document.card.DeleteCardWrapper;
import com.sb.data.client.network.NetworkDisplay;
import com.sb.data.client.network.structure.FamilyDisplay;
import com.sb.data.client.network.structure.FamilyKey;
import com.sb.data.client.network.structure.GroupKey;
import com.sb.data.client.network.structure.SearchClassesFamily;
import com.sb.data.client.network.structure.SubjectDisplay;
import com.sb.data.client.search.RecentSearch;
import com.sb.data.client.search.SearchRelevancy;
import com.sb.data.client.user.UserContainer;
import com.sb.data.client.user.UserDisplay;
import com.sb.data.client.user.UserKey;
import com.sb.data.client.user.UserSearchContainer;
import com.calnorel.R;
import com.calnorel.SbApplication;
import com.calnorel.keyconstant.AmplitudeEvent;
import com.calnorel.keyconstant.AmplitudeProp;
import com.calnorel.keyconstant.EventLabels;
import com.calnorel.loader.SbLoaderCallbacks;
import com.calnorel.loader.SbLoaderResult;
import com.calnorel.loader.SearchResultLoader.SEARCH_TYPE;
import com.calnorel.loader.SearchResultLoader.SearchResultHeader;
import com.calnorel.loader.SearchResultLoader.SearchResultMore;
import com.calnorel.loader.UserContainerLoader;
import com.calnorel.retrofit.ApiV2RestClient;
import com.calnorel.retrofit.Deserializers.DocFamilyKeyDeserializer;
import com.calnorel.retrofit.Deserializers.DocKeyDeserializer;
import com.calnorel.retrofit.Deserializers.DocumentDisplayDeserializer;
import com.calnorel.retrofit.Deserializers.FamilyKeyDeserializer;
import com.calnorel.retrofit.Deserializers.GroupKeyDeserializer;
import com.calnorel.retrofit.Deserializers.SearchClassesFamilyDeserializer;
import com.calnorel.retrofit.Deserializers.SubjectDisplayDeserializer;
import com.calnorel.retrofit.Deserializers.UserKeyDeserializer;
import com.calnorel.retrofit.Deserializers.UserSearchContainerDeserializer;
import com.calnorel.ui.NavigationItem;
import com.calnorel.ui.activity.SbActivityHelper;
import com.calnorel.ui.fragment.AbstractSbFragment;
import com.calnorel.ui.network.ClassFragment;
import com.calnorel.ui.search.SearchViewPagerAdapterNew.PagerView;
import com.calnorel.util.Log;
import com.calnorel.util.PreferenceUtils;
import com.calnorel.util.StringUtils;
import com.calnorel.util.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

import static com.calnorel.keyconstant.EventAction.clicked_answer_result;
import static com.calnorel.keyconstant.EventAction.clicked_category;
import static com.calnorel.keyconstant.EventAction.clicked_change_card_location;
import static com.calnorel.keyconstant.EventAction.clicked_clear;
import static com.calnorel.keyconstant.EventAction.clicked_decks_result;
import static com.calnorel.keyconstant.EventAction.clicked_people_result;
import static com.calnorel.keyconstant.EventAction.clicked_search_field;
import static com.calnorel.keyconstant.EventAction.clicked_undo_add_card;
import static com.calnorel.keyconstant.EventAction.loaded_results_page;
import static com.calnorel.keyconstant.EventAction.performed_keyboard_search;
import static com.calnorel.keyconstant.EventAction.performed_recent_search;
import static com.calnorel.keyconstant.EventAction.performed_trending_search;
import static com.calnorel.keyconstant.EventCategory.SEARCH;
import static com.calnorel.keyconstant.EventCategory.SEARCH_RESULTS;

/**
 * The fragment is its own page-change listener, so switching tabs updates currentPage, can re-run
 * the shared query and re-attaches click listeners. The four result lists and adapters are paired
 * by page index 0 to 3. getSearchResultList, getSearchResultAdapter, getSearchType and
 * onPageSelected all use that same index.
 */
public class SearchFragment extends AbstractSbFragment implements ViewPager.OnPageChangeListener {

    public static final int TITLE_ID = R.string.search_title;
    private static final String TAG = SearchFragment.class.getSimpleName();
    /**
     * Intent extra key read in onActivityResult for request code 1007; a DocumentBase found under
     * it is opened straight away.
     */
    public static final String EXTRA_DOCUMENT_BASE = "EXTRA_DOCUMENT_BASE";

    private CoordinatorLayout coordinatorLayout;
    private ProgressBar progressBar;
    /**
     * Backing list of the answers page, holding mixed row types. Before a search it holds a
     * SearchResultHeader followed by HomeworkHelpTrending items, and afterwards HomeworkHelpResult
     * items. Click listeners and activity results index it by adapter position, so it must stay in
     * step with what the adapter shows.
     */
    private List<Object> answersSearchResultList;
    private AnswersSearchResultRecycAdapter answersSearchResultRecycAdapter;
    /**
     * Decks page rows: a recent-search header with RecentSearch entries, or DocumentDisplay
     * results that may end in a SearchResultMore row.
     */
    private List<Object> materialSearchResultList;
    private DecksSearchResultRecycAdapter decksSearchResultRecycAdapter;
    /**
     * Classes page rows: recent-search entries, or FamilyDisplay results with optional
     * SearchResultMore rows.
     */
    private List<Object> classSearchResultList;
    private ClassSearchResultRecycAdapter classSearchResultRecycAdapter;
    /**
     * People page rows: recent-search entries, or UserSearchContainer results with optional
     * SearchResultMore rows.
     */
    private List<Object> classmateSearchResultList;
    private PeopleSearchResultRecycAdapter classmateSearchResultRecycAdapter;
    /**
     * Holds one PagerView per tab, in the order answers, decks, classes, people. Each PagerView
     * also stores the query its results belong to, and the deck, class and people callbacks
     * compare against it to drop late responses. The list is filled once by initializePagerViews
     * and survives view recreation because the instance is retained.
     */
    private final List<PagerView> pagerViewList = new ArrayList<>();
    private ViewPager viewPager;
    private String[] slidingTabsTitleArray;
    /**
     * Set by drawerMenuIsOpen; onCreateOptionsMenu reads it to keep the search field unfocused
     * while the drawer is open.
     */
    private boolean drawerMenuOpen = false;
    /**
     * Set when the user container loader delivers data and null until then; while it is null,
     * unrollFamilySearchResults does no per-network grouping.
     */
    private UserContainer userContainer;
    /**
     * The last non-empty classes response, stored by searchForClassesV2Rx.
     */
    private List<SearchClassesFamily> searchClassesFamilyV2List;
    /**
     * Network ids from the user container, sent as the networks field of the classes search body.
     * It is null until the loader first delivers data.
     */
    private ArrayList<Integer> networkList;

    /**
     * Click handling for the answers page. A main click passes the row object to
     * onItemClickRecycViews. A second click treats the row as a HomeworkHelpResult and, when it
     * has an author, tracks the author's user id and opens that user's profile.
     */
    SearchResultBaseAdapter.OnItemClickListener onItemClickListenerAnswers = new SearchResultBaseAdapter.OnItemClickListener() {
        @Override
        public void onItemClick(View v, int position) {
            Object object = answersSearchResultList.get(position);
            onItemClickRecycViews(object, v, position);
        }

        @Override
        public void onSecondItemClick(View v, int position) {
            Object object = answersSearchResultList.get(position);
            final HomeworkHelpResult homeworkHelpResult = (HomeworkHelpResult)object;
            if(homeworkHelpResult.getAuthor() != null) {
                Log.d(TAG, "Logging: getAuthor " + homeworkHelpResult.getAuthor().getUserKey().getId().toString());
                trackEvent(SEARCH_RESULTS, clicked_answer_result, homeworkHelpResult.getAuthor().getUserKey().getId().toString());
                activityHelper.openClassmate(getActivity(), homeworkHelpResult.getAuthor().getUserKey().getId().intValue());
            }
        }
    };

    /**
     * Click handling for the decks page. A main click goes to onItemClickRecycViews, and a second
     * click opens the deck creator's profile when a creator is present.
     */
    SearchResultBaseAdapter.OnItemClickListener onItemClickListenerDeck = new SearchResultBaseAdapter.OnItemClickListener() {
        @Override
        public void onItemClick(View v, int position) {
            Object object = materialSearchResultList.get(position);
            onItemClickRecycViews(object, v, position);
        }

        @Override
        public void onSecondItemClick(View v, int position) {
            Object object = materialSearchResultList.get(position);
            DocumentDisplay documentDisplay = (DocumentDisplay)object;
            if(documentDisplay.getCreator() != null) {
                trackEvent(SEARCH_RESULTS, clicked_decks_result, documentDisplay.getCreator().getUserKey().getId().toString());
                activityHelper.openClassmate(getActivity(), documentDisplay.getCreator().getUserKey().getId().intValue());
            }
        }
    };

    /**
     * Classes rows respond only to the main click; the second click is ignored.
     */
    SearchResultBaseAdapter.OnItemClickListener onItemClickListenerClass = new SearchResultBaseAdapter.OnItemClickListener() {
        @Override
        public void onItemClick(View v, int position) {
            Object object = classSearchResultList.get(position);
            onItemClickRecycViews(object, v, position);
        }

        @Override
        public void onSecondItemClick(View v, int position) {
        }
    };

    /**
     * People rows respond only to the main click; the second click is ignored.
     */
    SearchResultBaseAdapter.OnItemClickListener onItemClickListenerClassMate = new SearchResultBaseAdapter.OnItemClickListener() {
        @Override
        public void onItemClick(View v, int position) {
            Object object = classmateSearchResultList.get(position);
            onItemClickRecycViews(object, v, position);
        }

        @Override
        public void onSecondItemClick(View v, int position) {
        }
    };

    /**
     * Sent as the limit, or numItems for answers, of every search request, always starting at
     * offset 0.
     */
    private static final int NUM_RESULTS_TO_GET = 50;
    /**
     * The maximum number of rows unrollHelper shows per relevancy group; any remainder is folded
     * into one SearchResultMore row.
     */
    private static final int NUM_RESULTS_TO_SHOW = 50;
    /**
     * Number of trending questions requested by loadV2HomeworkHelpTrendingRx.
     */
    private static final int NUM_ANSWERS_FOR_NOW = 15;  // When sending rest request

    /**
     * Loader callbacks for the user container, registered under loader id 1 in onActivityCreated.
     */
    private UserContainerManager userContainerManager = new UserContainerManager();

    // Query of the decks, classes and people pages; the answers page uses trendingQuery
    private String query = "";
    /**
     * Text for the answers page. It is written while typing on page 0, on submit there, and when a
     * trending question is tapped.
     */
    private String trendingQuery = "";

    /**
     * Created in onCreateOptionsMenu and null before the menu is built, which is why onResume and
     * onPageSelected check it.
     */
    private SearchView searchViewActionbar;

    /**
     * Index of the visible tab, updated in onPageSelected; the screen opens on the answers page.
     */
    private int currentPage = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View searchScreenView = inflater.inflate(R.layout.frag_search_sliding_tab, null);
        // Tab titles, where index n names page n; the same strings label analytics events for that
        // page.
        slidingTabsTitleArray = getResources().getStringArray(R.array.sliding_tabs_titles);
        activityHelper.setActionBarToStandardMode(getActionBar(), R.string.search_title);

        final SearchViewPagerAdapterNew adapter = new SearchViewPagerAdapterNew(getActivity(), pagerViewList);
        // initializePagerViews runs before setAdapter, so the page list handed to the adapter is
        // filled by the time the ViewPager first asks for pages.
        initializePagerViews();

        viewPager = (ViewPager) searchScreenView.findViewById(R.id.pager);
        viewPager.setAdapter(adapter);
        viewPager.setPageTransformer(true, new ZoomOutPageTransformer());

        return searchScreenView;
    }

    @Override
    public void onViewCreated(View v, Bundle savedInstanceState) {
        final SlidingTabLayout slidingTabLayout = (SlidingTabLayout) v.findViewById(R.id.sliding_tabs);
        slidingTabLayout.setSelectedIndicatorColors(getResources().getColor(R.color.white));
        slidingTabLayout.setDistributeEvenly(false);
        // The tab strip needs the pager built in onCreateView, and it forwards page changes to
        // this fragment's onPageSelected.
        slidingTabLayout.setViewPager(viewPager);
        slidingTabLayout.setOnPageChangeListener(this);

        coordinatorLayout = (CoordinatorLayout) v.findViewById(R.id.coordinator_layout);
        progressBar = (ProgressBar) v.findViewById(android.R.id.progress);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // A retained instance can come back with query empty while the current page still
        // remembers its last search; copying that text back lets the branch below search it again.
        if (StringUtils.isNullOrEmpty(query)) {
            query = pagerViewList.get(currentPage).getQuery();
        }

        // Retaining the instance keeps query, the result lists and pagerViewList across
        // configuration changes. This is why initializePagerViews does nothing once the list is
        // filled.
        setRetainInstance(true);
        setHasOptionsMenu(true);

        // Id 1 is the only id UserContainerManager.onCreateLoader creates a loader for.
        getLoaderManager().initLoader(1, null, userContainerManager);

        // Checks whether the visible page has nothing to search: page 0 looks at trendingQuery and
        // the other pages look at query. If so, every page is cleared and shown loading until
        // recent searches and trending questions arrive.
        if (( currentPage == 0 && trendingQuery.length() == 0 ) ||
                ( currentPage != 0 && query.length() == 0 )) {

            for (PagerView pagerView: pagerViewList) {
                pagerView.setQuery("");
                pagerView.showProgressBar();
            }

            loadRecentSearches();
            loadV2HomeworkHelpTrendingRx();

        } else {
            Bundle bundle = new Bundle();
            bundle.putInt("VIEWPAGER_POSITION", currentPage);
            bundle.putString("QUERY", query);

            // Otherwise the stored text is searched again on the visible page.
            searchForQueryAndType(currentPage);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Returning to the screen starts with a collapsed, empty search field and no keyboard.
        if(searchViewActionbar != null) {
            searchViewActionbar.setQuery("", false);
            searchViewActionbar.setIconified(true);
            Utils.hideSoftKeyboard(getActivity());
        }

    }

    @Override
    public void onPause() {
        super.onPause();
        // Keeps the soft keyboard hidden for the window after this fragment pauses.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    /**
     * Call this only after onCreateOptionsMenu, because searchViewActionbar is read without a null
     * check. Opening the drawer collapses an expanded search field.
     */
    public void drawerMenuIsOpen(boolean isOpen) {
        drawerMenuOpen = isOpen;
        if (isOpen && !searchViewActionbar.isIconified()) {
            searchViewActionbar.setIconified(true);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        inflater.inflate(R.menu.search_contribute, menu);

        final MenuItem searchMenuItem = menu.findItem(R.id.search);
        searchViewActionbar = (SearchView)searchMenuItem.getActionView();

        SearchManager searchManager = (SearchManager) getActivity().getSystemService(Context.SEARCH_SERVICE);
        // Binds the field to the host activity's searchable configuration, taken from the
        // SearchManager.
        searchViewActionbar.setSearchableInfo(searchManager.getSearchableInfo(getActivity().getComponentName()));
        searchViewActionbar.setOnSearchClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                trackEvent(SEARCH, clicked_search_field);
            }
        });

        searchViewActionbar.setOnCloseListener(new SearchView.OnCloseListener() {
            @Override
            public boolean onClose() {
                trackEvent(SEARCH, clicked_clear);
                return false;
            }
        });

        // Reaches the SearchView's inner text box by id to set the hint and text colors.
        EditText et = (EditText) searchViewActionbar.findViewById(R.id.search_src_text);
        et.setHintTextColor(getResources().getColor(R.color.blue_btn_light));
        et.setTextColor(getResources().getColor(R.color.white));
        searchViewActionbar.setQueryHint(getResources().getString(R.string.search_query_hint));

        // Starts the field expanded so it is ready for input.
        searchViewActionbar.setIconified(false);

        int imeOptions = searchViewActionbar.getImeOptions();
        // IME_FLAG_NO_EXTRACT_UI keeps the keyboard from switching to a full-screen editor in
        // landscape.
        searchViewActionbar.setImeOptions(imeOptions | EditorInfo.IME_FLAG_NO_EXTRACT_UI);

        // Listen to search view items
        searchViewActionbar.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

            // Submitting stores the text in the current page's field, logs it with that page's tab
            // title and searches that page only. Other non-answer pages pick up query later
            // through onPageSelected.
            @Override
            public boolean onQueryTextSubmit(String s) {
                if (currentPage == 0) {
                    trendingQuery = s;
                } else {
                    query = s;
                }

                trackEvent(SEARCH, performed_keyboard_search, slidingTabsTitleArray[currentPage]);

                searchForQueryAndType(currentPage);
                Utils.hideSoftKeyboard(getActivity());      //Hide keyboard on submit

                return true;
            }

            @Override
            public boolean onQueryTextChange(String s) {
                // Every keystroke updates the field, so query or trendingQuery mirrors the text
                // box, not only submitted searches.
                if (currentPage == 0) {
                    trendingQuery = s;
                } else {
                    query = s;
                }

                return true;
            }
        });

        // Restores the search text when the menu is rebuilt. If query differs from what the page
        // last searched, the text is put back for editing. If query is empty, the field takes
        // focus. If query matches, the text is shown but focus is dropped so the keyboard does not
        // cover results already on screen.
        String existingQuery = pagerViewList.get(currentPage).getQuery();
        Log.d(TAG, "Logging: onQueryTextChange existingQuery " + existingQuery);

        if (query.length() > 0 && !query.equals(existingQuery)) {
            searchViewActionbar.setQuery(query, false);
        } else if(StringUtils.isNullOrEmpty(query)) {
            searchViewActionbar.requestFocus();
        } else {
            searchViewActionbar.setQuery(query, false);
            searchViewActionbar.clearFocus();
        }

        // An open drawer overrides any focus requested above.
        if (drawerMenuOpen) {
            searchViewActionbar.clearFocus();
        }
    }

    @Override
    public void onPageScrolled(int i, float v, int i2) {
    }

    @Override
    public void onPageSelected(int i) {
        // Clearing the text box fires onQueryTextChange while currentPage still names the old
        // page, which would blank query, so query is saved here and restored after.
        String sharedQuery = query;
        if(searchViewActionbar != null) {
            searchViewActionbar.setQuery("", false);
        }
        query = sharedQuery;

        int prevPage = currentPage;
        currentPage = i;

        // Moving between two non-answer pages re-runs the shared query on the new page, but only
        // if the previous page had actually searched something. A result that comes back for a
        // query the page no longer shows is dropped.
        if (currentPage != 0 && prevPage != 0) {
            if (!StringUtils.isNullOrEmpty(pagerViewList.get(prevPage).getQuery())) {
                search(currentPage);
            }
        }

        // Logs the chosen tab and attaches that page's listener to its adapter. The decks, classes
        // and people adapters get their listeners only here.
        switch (currentPage) {
            case 0:
                trackEvent(SEARCH, clicked_category, EventLabels.HOMEWORK_HELP.name());
                answersSearchResultRecycAdapter.setOnItemClickListener(onItemClickListenerAnswers);
                break;
            case 1:
                trackEvent(SEARCH, clicked_category, EventLabels.DECKS.name());
                decksSearchResultRecycAdapter.setOnItemClickListener(onItemClickListenerDeck);
                break;
            case 2:
                trackEvent(SEARCH, clicked_category, EventLabels.CLASSES.name());
                classSearchResultRecycAdapter.setOnItemClickListener(onItemClickListenerClass);
                break;
            case 3:
                trackEvent(SEARCH, clicked_category, EventLabels.PEOPLE.name());
                classmateSearchResultRecycAdapter.setOnItemClickListener(onItemClickListenerClassMate);
                break;
            case 4:
                // not used currently
                Log.d(TAG, "Logging: onPageSelected, uncomment setOnItemClickListener for this! " + currentPage);
                break;
            default:
                break;
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1007 is logged as STUDY_GUIDE_INTERSTITIAL. For result codes 3, 5 and 6 the
        // decks list is redrawn, and a DocumentBase returned under EXTRA_DOCUMENT_BASE is opened
        // if present; data must be non-null for these codes. Other result codes do nothing.
        if (requestCode == 1007) {
            Log.d(TAG, "onActivityResult(STUDY_GUIDE_INTERSTITIAL, " + resultCode + ", " + data + ")");
            switch (resultCode) {
                case 3:
                case 5:
                case 6:
                    decksSearchResultRecycAdapter.notifyDataSetChanged();
                    DocumentBase documentBase = (DocumentBase)data.getSerializableExtra(EXTRA_DOCUMENT_BASE);
                    if (documentBase != null) {
                        SbActivityHelper.getInstance().openDocument(getActivity(), documentBase);
                    }
                default:
                    break;
            }
        } else if (requestCode == SaveCardToDeckActivity.REQUEST_SAVE_CARD_TO_DECK && resultCode == Activity.RESULT_OK && data != null) {
            final String deckName = data.getStringExtra("EXTRA_DECK_NAME");
            final String deckId = data.getStringExtra("EXTRA_DECK_ID");
            String newId = data.getStringExtra("EXTRA_NEW_ID");
            final int position = data.getIntExtra("EXTRA_POSITION", -1);

            final Object result = answersSearchResultList.get(position);
            if (result instanceof HomeworkHelpResult) {
                HomeworkHelpResult homeworkHelpResult = (HomeworkHelpResult)result;
                homeworkHelpResult.setChecked(true);
                homeworkHelpResult.setIdAfterAddedToDeck(newId);
                homeworkHelpResult.setDeckId(deckId);
                homeworkHelpResult.setDeckName(deckName);
                answersSearchResultRecycAdapter.notifyDataSetChanged();
            }
            
            Snackbar snackbar = Snackbar.make(coordinatorLayout, "Saved to " + deckName, Snackbar.LENGTH_LONG);
            snackbar.setActionTextColor(getResources().getColor(R.color.blue));
            // The change action unchecks the row and deletes the new card from its deck. Only
            // after the delete succeeds does it reopen SaveCardToDeckActivity with the original
            // id, term, definition and position; that result comes back through this same branch.
            snackbar.setAction("change", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((SbApplication)getContext().getApplicationContext()).sendGoogleAnalyticsEvent(SEARCH_RESULTS, clicked_change_card_location, "", 0L);

                    // Uncheck the result on a change location
                    if (result != null && result instanceof HomeworkHelpResult) {
                        ((HomeworkHelpResult) result).setChecked(false);
                        answersSearchResultRecycAdapter.notifyDataSetChanged();
                    }

                    String originalId = data.getStringExtra("EXTRA_ORIGINAL_ID");
                    String front = data.getStringExtra("EXTRA_DOCUMENT_TERM");
                    String back = data.getStringExtra("EXTRA_DOCUMENT_DEFINITION");

                    List<DeleteCardWrapper> cardsToRemove = new ArrayList<>();
                    // newId must be a decimal integer string, or Integer.valueOf throws
                    // NumberFormatException.
                    DeleteCard deleteCard = new DeleteCard(Integer.valueOf(newId));
                    DeleteCardWrapper deleteCardWrapper = new DeleteCardWrapper(deleteCard);
                    cardsToRemove.add(deleteCardWrapper);

                    // The request runs on the io scheduler and its callbacks on the main thread,
                    // so starting an activity or showing a toast inside them is allowed.
                    ApiV2RestClient.getApiV2Client()
                            .removeCardsFromDeck(deckId, cardsToRemove)
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new Action1<Object>() {
                                @Override
                                public void call(Object result) {

                                    Intent intent = new Intent(getActivity(), SaveCardToDeckActivity.class);
                                    intent.putExtra("EXTRA_ORIGINAL_ID", originalId);
                                    intent.putExtra("EXTRA_DOCUMENT_TERM", front);
                                    intent.putExtra("EXTRA_DOCUMENT_DEFINITION", back);
                                    intent.putExtra("EXTRA_POSITION", position);
                                    startActivityForResult(intent, SaveCardToDeckActivity.REQUEST_SAVE_CARD_TO_DECK);
                                }
                            }, new Action1<Throwable>() {
                                @Override
                                public void call(Throwable throwable) {
                                    Log.e(TAG, throwable.getMessage());
                                    Toast.makeText(getActivity(), "Failed to delete card from deck", Toast.LENGTH_SHORT).show();
                                }
                            });
                }
            });
            snackbar.show();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * All the intialization of the pager for the viewpager when the view is first created.
     * Anything that must be done after the creation of a list goes here.
     */
    private void initializePagerViews() {

        // Lets add the views if there aren't any yet.
        if (pagerViewList.size() == 0) {

            // The answers page at index 0 is created only when the title array has at least four
            // entries. The other three pages are created unconditionally from titles 1 to 3.
            if (slidingTabsTitleArray.length >= 4) {

                PagerView pagerViewAnswers = new PagerView(slidingTabsTitleArray[0]);
                pagerViewList.add(pagerViewAnswers);
                answersSearchResultList = new ArrayList<>();
                answersSearchResultRecycAdapter = new AnswersSearchResultRecycAdapter(getContext(), this, answersSearchResultList);
                pagerViewAnswers.setAdapter(answersSearchResultRecycAdapter);
                // Only the answers adapter gets its listener here; the other adapters get theirs
                // in onPageSelected when their tab is selected.
                answersSearchResultRecycAdapter.setOnItemClickListener(onItemClickListenerAnswers);
            }

            PagerView pagerViewDecks = new PagerView(slidingTabsTitleArray[1]);
            pagerViewList.add(pagerViewDecks);
            materialSearchResultList = new ArrayList<>();
            decksSearchResultRecycAdapter = new DecksSearchResultRecycAdapter(getContext(), this, materialSearchResultList);
            pagerViewDecks.setAdapter(decksSearchResultRecycAdapter);

            PagerView pagerViewClasses = new PagerView(slidingTabsTitleArray[2]);
            pagerViewList.add(pagerViewClasses);
            classSearchResultList = new ArrayList<>();
            classSearchResultRecycAdapter = new ClassSearchResultRecycAdapter(getContext(), classSearchResultList);
            pagerViewClasses.setAdapter(classSearchResultRecycAdapter);

            PagerView pagerViewClassmates = new PagerView(slidingTabsTitleArray[3]);
            pagerViewList.add(pagerViewClassmates);
            classmateSearchResultList = new ArrayList<>();
            classmateSearchResultRecycAdapter = new PeopleSearchResultRecycAdapter(getContext(), this, classmateSearchResultList);
            pagerViewClassmates.setAdapter(classmateSearchResultRecycAdapter);
        }
    }

    /**
     * These are the reference methods for the recycler view click listeners.
     *
     * From here we modify the resultList in place. (I'm making the assumption here
     * that we are treating this list as an object. We don't need to worry about other
     * threads fussing with the list.)
     *
     * With the object modified in place, we do a simple adapter.notifyDataSetChanged()
     *
     *
     * @param object
     */
    public void onItemClickRecycViews(Object object, View v, int position) {
        // Handles a "show more" row. The rows that unrollHelper folded away are inserted at the
        // More row's own position, which pushes the More row below them. The list and adapter are
        // chosen by currentPage, so the click is taken to come from the visible page.
        if (object instanceof SearchResultMore) {

            SearchResultMore searchResultMore = (SearchResultMore) object;
            if (searchResultMore.hasMore()) {
                // Get the remaining results
                List<Entity> moreResults = searchResultMore.getMore();

                if (moreResults != null) {

                    // The label comes from the row position: a More row at position 50 on the
                    // decks tab gives the decks title followed by _5.
                    if(position > 0) {
                        trackEvent(SEARCH_RESULTS, loaded_results_page,
                                slidingTabsTitleArray[currentPage] + "_" +
                                        (position / 10));
                    }

                    // Insert the new set of results then redisplay
                    // Use position to insert the results in the right spot
                    getSearchResultList(currentPage).addAll(position,moreResults);
                    getSearchResultAdapter(currentPage).notifyDataSetChanged();

                }
            }
        } else if (object instanceof RecentSearch) {

            RecentSearch recentSearch = (RecentSearch) object;
            // Setting the text with submit set to true makes the SearchView call
            // onQueryTextSubmit. The search then runs through the normal submit path for the
            // current page.
            query = recentSearch.getQuery();
            trackEvent(SEARCH, performed_recent_search, slidingTabsTitleArray[currentPage]);
            searchViewActionbar.setQuery(query, true);

        } else if (object instanceof HomeworkHelpTrending) {

            trackEvent(SEARCH, performed_trending_search,  EventLabels.HOMEWORK_HELP.name());
            final HomeworkHelpTrending homeworkHelpTrending = (HomeworkHelpTrending) object;

            // A tapped trending question becomes trendingQuery and is submitted the same way,
            // which searches the answers page.
            trendingQuery = homeworkHelpTrending.getQuestion();
            searchViewActionbar.setQuery(trendingQuery, true);

        } else if (object instanceof DocumentDisplay) {
            trackEvent(SEARCH, clicked_decks_result);
            activityHelper.openDocument(getActivity(), (DocumentBase) object);
        } else if (object instanceof UserDisplay) {
            activityHelper.openClassmate(getActivity(), (UserDisplay) object);
            trackEvent(SEARCH, clicked_people_result);
        } else if (object instanceof FamilyDisplay) {
            // Opens the class screen for the family and adds it to the back stack, passing
            // CLASS_NAME and the family id as a FAMILY_ID string.
            final NavigationItem navigationItem =
                    new NavigationItem(ClassFragment.class, ((FamilyDisplay) object).getFullName());
            final Bundle fragArgs = new Bundle();
            fragArgs.putString("CLASS_NAME", ((FamilyDisplay) object).getFullName());

            FamilyDisplay familyDisplay = (FamilyDisplay) object;
            String familyId = String.valueOf(familyDisplay.getEntityKey().getId());

            fragArgs.putString("FAMILY_ID", "" +familyId);

            navigationItem.setAddToBackStack(true); // go back to the classes screen from the class screen
            navigationItem.setBundle(fragArgs);

            activityHelper.replaceFragment(getActivity(), navigationItem);
        } else if (object instanceof HomeworkHelpResult) {
            HomeworkHelpResult homeworkHelpResult = (HomeworkHelpResult)object;
            HomeworkHelpAuthor homeworkHelpAuthor = homeworkHelpResult.getAuthor();
            if(homeworkHelpAuthor != null) {
                trackEvent(SEARCH_RESULTS, clicked_answer_result,
                        homeworkHelpResult.getResultId().toString() + "_" + homeworkHelpAuthor.getDocKey().getId());
                DocumentBase documentBase = new DocumentBase(homeworkHelpAuthor.getDocKey().getId().intValue());
                documentBase.setName(homeworkHelpAuthor.getDocumentName());
                documentBase.setCreatorKey(homeworkHelpAuthor.getUserKey());
                documentBase.setType(DocumentBase.DOC_TYPE.DECK);
                activityHelper.openDocumentFromAnswers(getActivity(), documentBase, false, true);
            }
        }
    }

    /**
     * Runs the search for one page. The guard passes when either text is non-empty, so a page can
     * be searched while its own field is empty. The page stores the text being searched before the
     * request goes out, and the deck, class and people callbacks compare against it.
     */
    private void searchForQueryAndType(int position) {

        if (query.length() > 0 || trendingQuery.length() > 0) {
            if (position == 0) { //Homeworkhelp
                pagerViewList.get(position).setQuery(trendingQuery);
            } else {
                pagerViewList.get(position).setQuery(query);
            }

            pagerViewList.get(position).showProgressBar();

            SEARCH_TYPE searchType =  getSearchType(position);

            // Send page view tracking
            if (position == 0) { //Homeworkhelp
                // The page view path uses the lower-cased type name, so MATERIALS with the query
                // biology gives /search/materials/biology.
                activityHelper.trackPageView(getActivity(), "/search/" + searchType.name().toLowerCase(Locale.ENGLISH) + "/" + trendingQuery);
            } else {
                activityHelper.trackPageView(getActivity(), "/search/" + searchType.name().toLowerCase(Locale.ENGLISH) + "/" + query);
            }

            // Only answer and deck searches also send an Amplitude event carrying the searched
            // text.
            switch(searchType) {
                case ANSWERS:
                    Map<String, Object> params = new LinkedHashMap<>();
                    params.put(AmplitudeProp.string.name(), trendingQuery);
                    Utils.sendAmplitudeTracking(getContext(), AmplitudeEvent.Search_QA, params);
                    searchHomeworkHelpV2Rx(position, trendingQuery);
                    break;

                case MATERIALS:
                    Map<String, Object> paramsM = new LinkedHashMap<>();
                    paramsM.put(AmplitudeProp.string.name(), query);
                    Utils.sendAmplitudeTracking(getContext(), AmplitudeEvent.Search, paramsM);

                    searchForDecksV2Rx(position, query);
                    break;

                case CLASSES:

                    searchForClassesV2Rx(position, query);
                    break;

                case PEOPLE:
                    searchForClassMatesV2Rx(position, query);
                    break;

                default:
                    break;
            }
        }
    }

    /**
     * Searches currentPage again only when the shared query differs from what that page last
     * searched, so returning to a page that already shows this query sends no request. The only
     * caller passes currentPage as position.
     */
    private void search(int position) {
        // The user had made a search on the last slide
        if (query.length() > 0 && !query.equals(pagerViewList.get(position).getQuery()) ) {
            searchForQueryAndType(currentPage);
        }
    }

    /**
     * Async loads recent searches from the network.
     */
    private void loadRecentSearches() {

            // The callback checks isAdded because the response can arrive after the fragment is
            // detached, and a null list shows an error toast. Recent searches are split by type.
            // Each non-answer page is replaced by a header plus its entries only when it has some,
            // so a page with none keeps what it had, and answer-type entries go unused.
            ApiV2RestClient.getApiV2Client(true).getRecentSearchesRx()
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Action1<ArrayList<RecentSearch>>() {
                        @Override
                        public void call(ArrayList<RecentSearch> recentSearchesList) {
                            if (isAdded()) {
                                if (recentSearchesList != null) {

                                    if (recentSearchesList.size() > 0) {

                                        List<List<Object>> separatedRecentSearchResults;
                                        separatedRecentSearchResults = separateRecentSearchResults(recentSearchesList);

                                        String recentSearchesHeader = getResources().getString(R.string.search_recent_searches);

                                        if (separatedRecentSearchResults.get(1).size() > 0) {
                                            materialSearchResultList.clear();
                                            materialSearchResultList.add(new SearchResultHeader(recentSearchesHeader));
                                            materialSearchResultList.addAll(separatedRecentSearchResults.get(1));
                                        }

                                        if (separatedRecentSearchResults.get(2).size() > 0) {
                                            classSearchResultList.clear();
                                            classSearchResultList.add(new SearchResultHeader(recentSearchesHeader));
                                            classSearchResultList.addAll(separatedRecentSearchResults.get(2));
                                        }

                                        if (separatedRecentSearchResults.get(3).size() > 0) {
                                            classmateSearchResultList.clear();
                                            classmateSearchResultList.add(new SearchResultHeader(recentSearchesHeader));
                                            classmateSearchResultList.addAll(separatedRecentSearchResults.get(3));
                                        }

                                        decksSearchResultRecycAdapter.notifyDataSetChanged();
                                        classSearchResultRecycAdapter.notifyDataSetChanged();
                                        classmateSearchResultRecycAdapter.notifyDataSetChanged();
                                    }

                                    // Every page leaves the loading state here, each with the
                                    // message it shows when its list is empty.
                                    pagerViewList.get(0).showSearchResults(getString(R.string.search_answers_type_question));
                                    pagerViewList.get(1).showSearchResults(getString(R.string.search_no_recent_material_searches));
                                    pagerViewList.get(2).showSearchResults(getString(R.string.search_no_recent_class_searches));
                                    pagerViewList.get(3).showSearchResults(getString(R.string.search_no_recent_people_searches));

                                    Utils.hideSoftKeyboard(getActivity());      //Hide keyboard on search done

                                } else {
                                    Toast.makeText(getActivity(), R.string.search_error_unable_to_load_results, Toast.LENGTH_SHORT).show();
                                }
                            }
                        }
                    });
    }

    /*
        separates the list of recent searches into 4 lists:
            answers
            documents
            classes
            people
     */
    private List<List<Object>> separateRecentSearchResults(List<RecentSearch> recentSearchesResults) {
        // Always returns four lists in the order answers, documents, classes, people, so callers
        // can read index 1 to 3 without a size check. Null or empty input gives four empty lists,
        // and entries with a null or unlisted type are dropped.
        List<Object> answersResults = new ArrayList<>();
        List<Object> documentsResults = new ArrayList<>();
        List<Object> classesResults = new ArrayList<>();
        List<Object> peopleResults = new ArrayList<>();

        if (recentSearchesResults != null && recentSearchesResults.size() > 0) {

            for (final RecentSearch recentSearch : recentSearchesResults) {
                if (recentSearch.getSearchType() != null) {
                    switch (recentSearch.getSearchType()) {
                        case ANSWERS:
                            answersResults.add(recentSearch);
                            break;
                        case DOCUMENTS:
                            documentsResults.add(recentSearch);
                            break;
                        case COURSES:
                            classesResults.add(recentSearch);
                            break;
                        case PEOPLE:
                            peopleResults.add(recentSearch);
                            break;
                        default:
                            break;
                    }
                }
            }
        }

        List<List<Object>> separatedSearchResults = new ArrayList<>();
        separatedSearchResults.add(answersResults);
        separatedSearchResults.add(documentsResults);
        separatedSearchResults.add(classesResults);
        separatedSearchResults.add(peopleResults);

        return separatedSearchResults;
    }

    /**
     * Maps a page index to its backing list; any index outside 0 to 3 gives null.
     */
    private List<Object> getSearchResultList(int position) {

        List<Object> searchResultList = null;

        switch (position) {

            case 0:
                searchResultList = answersSearchResultList;
                break;
            case 1:
                searchResultList = materialSearchResultList;
                break;
            case 2:
                searchResultList = classSearchResultList;
                break;
            case 3:
                searchResultList = classmateSearchResultList;
                break;
            default:

                break;
        }

        return searchResultList;
    }

    /**
     * Maps a page index to its adapter; any index outside 0 to 3 gives null.
     */
    private RecyclerView.Adapter getSearchResultAdapter(int position) {

        RecyclerView.Adapter searchResultAdapter = null;

        switch (position) {
            case 0:
                searchResultAdapter = answersSearchResultRecycAdapter;
                break;
            case 1:
                searchResultAdapter = decksSearchResultRecycAdapter;
                break;
            case 2:
                searchResultAdapter = classSearchResultRecycAdapter;
                break;
            case 3:
                searchResultAdapter = classmateSearchResultRecycAdapter;
                break;
            default:

                break;
        }

        return searchResultAdapter;
    }

    /**
     * Any index other than 1, 2 or 3, including 0, maps to ANSWERS.
     */
    private SEARCH_TYPE getSearchType(int position) {

        SEARCH_TYPE searchType = SEARCH_TYPE.ANSWERS;

        switch (position) {

            case 1:
                searchType = SEARCH_TYPE.MATERIALS;
                break;
            case 2:
                searchType = SEARCH_TYPE.CLASSES;
                break;
            case 3:
                searchType = SEARCH_TYPE.PEOPLE;
                break;
            default:

                break;
        }

        return searchType;
    }

    /**
     * Walks the relevancy groups in SearchRelevancy declaration order and skips empty ones, so
     * output order follows the enum rather than the HashMap. Each group is sorted in place with
     * STUDY_GUIDES_ON_TOP, which reorders the list held in the map, before unrollHelper caps it.
     */
    private List<Entity> unrollDocumentSearchResults(Map<SearchRelevancy, List<DocumentDisplay>> searchResultsMap) {
        final List<Entity> searchResultList = new ArrayList<>();

        for (SearchRelevancy searchRelevancy : SearchRelevancy.values()) {
            List<DocumentDisplay> resultList = searchResultsMap.get(searchRelevancy);

            if (resultList == null || resultList.size() == 0) {
                continue;
            }

            Collections.sort(resultList, DocumentBase.STUDY_GUIDES_ON_TOP);
            unrollHelper(searchResultList, resultList);
        }

        return searchResultList;
    }

    /**
     * Groups are appended in SearchRelevancy declaration order. When the user container lists at
     * least one network, the MY_NETWORK group is bucketed by network id, in SparseArray key order,
     * and its results without a network key are dropped.
     */
    private List<Entity> unrollFamilySearchResults(Map<SearchRelevancy, List<FamilyDisplay>> searchResultsMap, UserContainer userContainer) {
        final List<Entity> searchResultList = new ArrayList<>();

        for (SearchRelevancy searchRelevancy : SearchRelevancy.values()) {
            List<FamilyDisplay> resultList = searchResultsMap.get(searchRelevancy);

            if (resultList == null || resultList.size() == 0) {
                continue;
            }

            // A missing user container, or one without networks, leaves this list empty and turns
            // off the per-network split below.
            List<NetworkDisplay> networkDisplays = Collections.emptyList();
            if (userContainer != null && userContainer.getNetworks() != null) {
                networkDisplays = userContainer.getNetworks();
            }

            if (searchRelevancy.equals(SearchRelevancy.MY_NETWORK) && !networkDisplays.isEmpty()) {

                // SparseArray keeps its keys sorted, so buckets come out in ascending network id
                // order. For example, results with network ids 7, 3, 7 give bucket 3 with one
                // entry followed by bucket 7 with two.
                final SparseArray<List<FamilyDisplay>> networkToResults = new SparseArray<>();
                for (FamilyDisplay entity : resultList) {
                    if (entity.getNetworkKey() == null) {
                        continue;
                    }

                    Integer networkId = entity.getNetworkKey().getId();
                    if (networkToResults.get(networkId) == null) {
                        networkToResults.put(networkId, new ArrayList<FamilyDisplay>());
                    }
                    networkToResults.get(networkId).add(entity);
                }

                for (int i = 0; i < networkToResults.size(); i++) {
                    Integer networkId = networkToResults.keyAt(i);

                    for (NetworkDisplay nd : networkDisplays) {
                        if (nd.getEntityKey().getId().equals(networkId)) {
                            nd.getName();
                            break;
                        }
                    }

                    // Each network bucket gets its own cap of NUM_RESULTS_TO_SHOW.
                    unrollHelper(searchResultList, networkToResults.valueAt(i));
                }

            } else {
                unrollHelper(searchResultList, resultList);
            }
        }

        return searchResultList;
    }

    /**
     * Same ordering as the deck unroll, without sorting within a group.
     */
    private List<Entity> unrollUserSearchResults(Map<SearchRelevancy, List<UserSearchContainer>> searchResultsMap) {
        final List<Entity> searchResultList = new ArrayList<>();

        for (SearchRelevancy searchRelevancy : SearchRelevancy.values()) {
            List<UserSearchContainer> resultList = searchResultsMap.get(searchRelevancy);

            if (resultList == null || resultList.size() == 0) {
                continue;
            }

            unrollHelper(searchResultList, resultList);
        }

        return searchResultList;
    }

    /**
     * Caps one group: with 73 results, the first 50 are added and one SearchResultMore holds the
     * other 23, which onItemClickRecycViews inserts when tapped. subList returns views backed by
     * the group list, so that list must not be changed structurally afterwards.
     */
    private void unrollHelper(List<Entity> searchResultList, List<? extends Entity> results) {
        if (results.size() > NUM_RESULTS_TO_SHOW) {
            searchResultList.addAll(results.subList(0, NUM_RESULTS_TO_SHOW));
            searchResultList.add(new SearchResultMore(results.subList(NUM_RESULTS_TO_SHOW, results.size())));

        } else {
            searchResultList.addAll(results);
        }
    }

    /**
     * Takes the results and displays the search results, or it detects if there are no results.
     *
     * Results are divided up into:
     * - User
     * - Network
     * - Global
     *
     * @param result
     */
    public void populateList(int page, List<Entity> result) {

        // Fills a page only when it is not already showing results and the fragment is visible;
        // otherwise the response is dropped. A null result shows the load error. A list, even an
        // empty one, replaces the page's rows with the no-results text as the page message.
        if (page == -1 || !pagerViewList.get(page).isShowingSearchResults()) {
            if (isVisible()) {
                List<Object> searchResultList = getSearchResultList(page);
                searchResultList.clear();

                if (result == null) {
                    pagerViewList.get(page).showSearchResults(getResources().getString(R.string.search_error_unable_to_load_results));
                } else {
                    searchResultList.addAll(result);
                    pagerViewList.get(page).showSearchResults(getResources().getString(R.string.search_no_search_results));
                }

                getSearchResultAdapter(page).notifyDataSetChanged();
            }
        }
    }

    // A homework help card was removed from a deck: uncheck the result and offer to undo
    public void undoDelete(int position, String deckName, String deckId, String cardId, String front, String back) {
        // position indexes answersSearchResultList as the answers adapter shows it. The update is
        // posted with runOnUiThread so the call can come from a background callback. Nothing
        // happens once the fragment is detached or if the row is not a result.
        final Object result = answersSearchResultList.get(position);

        if (isAdded() && result instanceof HomeworkHelpResult) {

            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ((HomeworkHelpResult)result).setChecked(false);
                    answersSearchResultRecycAdapter.notifyDataSetChanged();
                    showUndoSnackbar(position, deckName, deckId, cardId, front, back);
                }
            });
        }
    }

    /**
     * Shows "Removed from" with the deck name for a long duration. The undo action logs the click
     * and calls undoRemoveCardFromDeck with the same position, deck, card id, term and definition.
     */
    private void showUndoSnackbar(final int position, String deckName, final String deckId, final String cardId, final String front, final String back) {
        Snackbar snackbar = Snackbar.make(coordinatorLayout, "Removed from " + deckName, Snackbar.LENGTH_LONG);
        snackbar.setActionTextColor(getResources().getColor(R.color.blue));
        snackbar.setAction("undo", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((SbApplication)getContext().getApplicationContext()).sendGoogleAnalyticsEvent(SEARCH_RESULTS, clicked_undo_add_card, "", 0L);
                undoRemoveCardFromDeck(position, deckId, cardId, front, back);
            }
        });
        snackbar.show();
    }

    /**
     * Re-adds a removed answer card, with term and definition passed through cleanUpHtml first.
     * observeOn names the io scheduler, so the callbacks run off the main thread, and every UI
     * change is posted with runOnUiThread after an isAdded check. On failure the spinner is hidden
     * and a toast is shown.
     */
    private void undoRemoveCardFromDeck(final int position, String deckId, final String originalId, final String term, final String definition) {
        progressBar.setVisibility(View.VISIBLE);

        final List<AddCardWrapper> cardsToAdd = new ArrayList<>();
        final AddCardFront front = new AddCardFront("TEXT", cleanUpHtml(term), 1);
        final AddCardBack back = new AddCardBack("TEXT", cleanUpHtml(definition), 2);
        AddCard addCard = new AddCard(front, back, "0", originalId, 1515151515);
        cardsToAdd.add(new AddCardWrapper(addCard));

        ApiV2RestClient
                .getApiV2Client()
                .addCardsToDeck(deckId, cardsToAdd)
                .observeOn(Schedulers.io())
                .subscribeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Object>() {
                    @Override
                    public void call(final Object added) {

                        if (isAdded()) {

                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    progressBar.setVisibility(View.GONE);
                                    // The row is looked up again by position inside the runnable,
                                    // so the list must keep its order until the response arrives.
                                    // The new id goes through Number.intValue, so a response value
                                    // of 987.0 is stored as "987".
                                    Object result = answersSearchResultList.get(position);
                                    if (result instanceof HomeworkHelpResult) {
                                        ((HomeworkHelpResult) result).setChecked(true);
                                        // the card is back under a new id (newCards."0"); a later uncheck removes it
                                        Object newCards = ((Map<?, ?>) added).get("newCards");
                                        ((HomeworkHelpResult) result).setIdAfterAddedToDeck(
                                                String.valueOf(((Number) ((Map<?, ?>) newCards).get("0")).intValue()));
                                        answersSearchResultRecycAdapter.notifyDataSetChanged();
                                    }
                                }
                            });
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        Log.e(TAG, throwable.getMessage());

                        if (isAdded()) {
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    progressBar.setVisibility(View.GONE);
                                    Toast.makeText(getActivity(), "Failed to add answer back to deck", Toast.LENGTH_SHORT).show();
                                }
                            });
                        }
                    }
                });
    }

    /**
     * html must be non-null. Opening p tags are dropped and closing ones become two line breaks,
     * so <p>a</p><p>b</p> becomes a<br /><br />b<br /><br />. A font tag written with a space
     * before = is also joined up.
     */
    private String cleanUpHtml(String html) {
        // Replace <p> tags with line breaks
        html = html.replaceAll("<[pP]>", "").replaceAll("</[pP]>", "<br /><br />").replace("<font color =", "<font color=");
        return html;
    }

    /**
     * Page transition where pages within one width of center shrink to no less than 85% and fade
     * to no less than 50% opacity. Pages further away are fully transparent.
     */
    private static class ZoomOutPageTransformer implements ViewPager.PageTransformer {
        private static float MIN_SCALE = 0.85f;
        private static float MIN_ALPHA = 0.5f;

        @SuppressLint("NewApi")
        public void transformPage(View view, float position) {
            int pageWidth = view.getWidth();
            int pageHeight = view.getHeight();

            if (position < -1) { // [-Infinity,-1)
                // This page is way off-screen to the left.
                view.setAlpha(0);
            } else if (position <= 1) { // [-1,1]
                // Modify the default slide transition to shrink the page as well
                float scaleFactor = Math.max(MIN_SCALE, 1 - Math.abs(position));
                // For position 0.1 on a 600 by 1000 page, the scale is 0.9, vertMargin 50 and
                // horzMargin 30. translationX is then -30 + 25 = -5, and alpha is 0.5 + (0.05 /
                // 0.15) * 0.5, about 0.67. From position 0.15 outward the scale stays at 0.85 and
                // alpha at 0.5.
                float vertMargin = pageHeight * (1 - scaleFactor) / 2;
                float horzMargin = pageWidth * (1 - scaleFactor) / 2;
                // The shift pulls a shrunken page back toward the center from whichever side it
                // sits on.
                if (position < 0) {
                    view.setTranslationX(horzMargin - vertMargin / 2);
                } else {
                    view.setTranslationX(-horzMargin + vertMargin / 2);
                }

                // Scale the page down (between MIN_SCALE and 1)
                view.setScaleX(scaleFactor);
                view.setScaleY(scaleFactor);

                // Fade the page relative to its size.
                view.setAlpha(MIN_ALPHA +
                        (scaleFactor - MIN_SCALE) /
                                (1 - MIN_SCALE) * (1 - MIN_ALPHA));

            } else { // (1,+Infinity]
                // This page is way off-screen to the right.
                view.setAlpha(0);
            }
        }
    }

    /**
     * Supplies the user container used by the classes search; only loader id 1 creates a loader.
     */
    private class UserContainerManager implements SbLoaderCallbacks<UserContainer> {

        @Override
        public Loader<SbLoaderResult<UserContainer>> onCreateLoader(int loaderId, Bundle args) {
            switch (loaderId) {
                case 1:
                    return new UserContainerLoader(getActivity(), PreferenceUtils.getToken());
                default:
                    return null;
            }
        }

        @Override
        public void onLoadFinished(Loader<SbLoaderResult<UserContainer>> loader, SbLoaderResult<UserContainer> result) {

            // An error is cleared only while the fragment is visible; otherwise the result falls
            // through to the data check. Data replaces userContainer and rebuilds networkList.
            if (result.getException() != null && isVisible()) {
                result.setException(null);
            } else if (result.getData() != null) {
                userContainer = result.getData();

                networkList = new ArrayList<>();

                // Adds one id per network, taken from each network's key, in the container's
                // order.
                for (NetworkDisplay networkDisplay : userContainer.getNetworks()) {
                    networkList.add(networkDisplay.getNetworkKey().getId());
                }
            }
        }

        @Override
        public void onLoaderReset(Loader<SbLoaderResult<UserContainer>> loader) {
        }
    }

    /**
     * Deck search that asks for the first NUM_RESULTS_TO_GET matches. Results are grouped by
     * relevancy, with the top-level network name copied into each document, then unrolled and
     * passed to populateList. An empty response gives an empty list, a null one shows the load
     * error, and a failure shows both a toast and the page error.
     */
    private void searchForDecksV2Rx(final int pos, final String query) {
        // Setup body
        Map<String, Object> bodyMap = new HashMap<>();
        bodyMap.put("text", query);
        bodyMap.put("limit", NUM_RESULTS_TO_GET);
        bodyMap.put("offset", 0);
        bodyMap.put("sort", "DEFAULT");
        bodyMap.put("direction", "ASCENDING");

        ApiV2RestClient.getApiV2Client(DocumentDisplay.class, new DocumentDisplayDeserializer())
                .userDocumentsSearchPostRx(bodyMap)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<ArrayList<SearchDocumentV2>>() {
                    @Override
                    public void call(ArrayList<SearchDocumentV2> searchDocumentV2s) {
                        // query here is the parameter captured when the request was sent, not the
                        // field. The check drops the response once the page expects a different
                        // text.
                        if (isAdded() && query.equals(pagerViewList.get(pos).getQuery())) {
                            if (searchDocumentV2s != null) {
                                List<Entity> searchResultList = new ArrayList<>();
                                Map<SearchRelevancy, List<DocumentDisplay>> searchResultsMap;

                                if (searchDocumentV2s.size() > 0) {
                                    searchResultsMap = new HashMap<>();

                                    List<SearchDocumentV2> documentDisplayList = searchDocumentV2s;
                                    // Makes one pass over all results per relevancy value. Groups
                                    // with no match are left out of the map, so the unroll step
                                    // skips them.
                                    for (SearchRelevancy searchRelevancy : SearchRelevancy.values()) {

                                        // Get the relevancy(user, network, global)
                                        List<DocumentDisplay> resultList = new ArrayList<>();
                                        // Loop over the array of results, but catch the relevancy and group
                                        for (SearchDocumentV2 searchDocumentV2 : documentDisplayList) {

                                            if (StringUtils.isNullOrEmpty(searchDocumentV2.getRelevancy().name())) continue;

                                            if (searchDocumentV2.getRelevancy() == searchRelevancy) {

                                                // Get the real object
                                                DocumentDisplay documentDisplay = searchDocumentV2.getData();

                                                // Parsing from root(same level as data) network name to inside the data node
                                                if (searchDocumentV2.getNetwork() != null && searchDocumentV2.getNetwork().getName() != null) {
                                                    // Only if there is something there from root, set network
                                                    documentDisplay.setNetworkName(searchDocumentV2.getNetwork().getName());
                                                }

                                                resultList.add(documentDisplay);
                                            }
                                        }

                                        if (resultList.size() > 0) {
                                            searchResultsMap.put(searchRelevancy, resultList);
                                        }
                                    }

                                    if (searchResultsMap.size() > 0) {
                                        searchResultList = unrollDocumentSearchResults(searchResultsMap);
                                    }
                                } // else will have an empty searchResultList

                                populateList(pos, searchResultList);

                            } else {
                                pagerViewList.get(pos).showSearchResults(getString(R.string.search_error_unable_to_load_results));
                            }
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        Log.e(TAG, "Logging: searchForDecksV2Rx " + throwable.getMessage());
                        if (getActivity() != null) {
                            Toast.makeText(getActivity(),  R.string.search_error_unable_to_load_results, Toast.LENGTH_SHORT).show();
                            pagerViewList.get(pos).showSearchResults(getString(R.string.search_error_unable_to_load_results));
                        }
                    }
                });
    }

    /**
     * Class search that follows the deck search flow, but puts networkList in the body and uses
     * unrollFamilySearchResults. That method uses userContainer to split the MY_NETWORK group by
     * network. Failures update only the page message, without a toast.
     */
    private void searchForClassesV2Rx(final int pos, final String query) {

        // Setup body
        Map<String, Object> bodyMap = new HashMap<>();
        bodyMap.put("text", query);
        bodyMap.put("limit", NUM_RESULTS_TO_GET);
        bodyMap.put("offset", 0);
        bodyMap.put("sort", "DEFAULT");
        bodyMap.put("direction", "ASCENDING");

        bodyMap.put("networks", networkList);

        ApiV2RestClient.getApiV2Client(SearchClassesFamily.class, new SearchClassesFamilyDeserializer(),
                SubjectDisplay.class, new SubjectDisplayDeserializer(),
                GroupKey.class, new GroupKeyDeserializer(),
                FamilyKey.class, new FamilyKeyDeserializer())
                .userClassesSearchPostRx(bodyMap)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<ArrayList<SearchClassesFamily>>() {
                    @Override
                    public void call(ArrayList<SearchClassesFamily> searchClassesFamily) {
                        if (isAdded() && query.equals(pagerViewList.get(pos).getQuery())) {
                            if (searchClassesFamily != null) {

                                List<Entity> searchResultList = new ArrayList<>();
                                Map<SearchRelevancy, List<FamilyDisplay>> searchResultsMap;

                                if (searchClassesFamily.size() > 0) {

                                    searchResultsMap = new HashMap<>();
                                    // The raw response is also kept in searchClassesFamilyV2List.
                                    searchClassesFamilyV2List = searchClassesFamily;

                                    for (SearchRelevancy searchRelevancy : SearchRelevancy.values()) {

                                        List<FamilyDisplay> resultList = new ArrayList<>();

                                        // Loop over the array of results, but catch the relevancy and group
                                        for (SearchClassesFamily searchClasses : searchClassesFamilyV2List) {

                                            if (StringUtils.isNullOrEmpty(searchClasses.getRelevancy().name())) continue;

                                            if (searchClasses.getRelevancy() == searchRelevancy) {
                                                // Get the relevancy(user, network, global)
                                                searchRelevancy = searchClasses.getRelevancy();

                                                // This displaying just the family; the subject and network not needed here yet
                                                FamilyDisplay familyDisplay = searchClasses.getData();
                                                resultList.add(familyDisplay);
                                            }
                                        }

                                        if (resultList.size() > 0) {
                                            searchResultsMap.put(searchRelevancy, resultList);
                                        }
                                    }

                                    if (searchResultsMap.size() > 0) {
                                        searchResultList = unrollFamilySearchResults(searchResultsMap, userContainer);
                                    }

                                } // else will have empty result list

                                populateList(pos, searchResultList);
                            } else {
                                pagerViewList.get(pos).showSearchResults(getString(R.string.search_error_unable_to_load_results));
                            }
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        Log.e(TAG, "Logging: searchForClassesV2Rx " + throwable.getMessage());
                        if (getActivity() != null) {
                            pagerViewList.get(pos).showSearchResults(getString(R.string.search_error_unable_to_load_results));
                        }
                    }
                });
    }

    /**
     * People search that follows the deck search flow. Results keep their UserSearchContainer type
     * and go through unrollUserSearchResults, and failures update only the page message.
     */
    private void searchForClassMatesV2Rx(final int pos, final String query) {
        // Setup body
        Map<String, Object> bodyMap = new HashMap<>();
        bodyMap.put("text", query);
        bodyMap.put("limit", NUM_RESULTS_TO_GET);
        bodyMap.put("offset", 0);
        bodyMap.put("sort", "DEFAULT");
        bodyMap.put("direction", "ASCENDING");

        ApiV2RestClient.getApiV2Client(UserSearchContainer.class, new UserSearchContainerDeserializer())
                .userClassMatesSearchPostRx(bodyMap)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<ArrayList<UserSearchContainer>>() {
                        @Override
                        public void call(ArrayList<UserSearchContainer> userSearchContainer) {
                            if (isAdded() && query.equals(pagerViewList.get(pos).getQuery())) {
                                if (userSearchContainer != null) {

                                    List<Entity> searchResultList = new ArrayList<>();
                                    Map<SearchRelevancy, List<UserSearchContainer>> searchResultsMap = null;

                                    if (userSearchContainer.size() > 0) {
                                        searchResultsMap = new HashMap<>();

                                        for (SearchRelevancy searchRelevancy : SearchRelevancy.values()) {

                                            List<UserSearchContainer> resultList = new ArrayList<>();
                                            // Loop over the array of results, but catch the relevancy and group
                                            for (UserSearchContainer userSearchData : userSearchContainer) {

                                                if (StringUtils.isNullOrEmpty(userSearchData.getRelevancy().name())) continue;

                                                if (userSearchData.getRelevancy() == searchRelevancy) {
                                                    resultList.add(userSearchData);
                                                }
                                            }

                                            if (resultList != null && resultList.size() > 0) {
                                                searchResultsMap.put(searchRelevancy, resultList);
                                            }
                                        }

                                        if (searchResultsMap != null && searchResultsMap.size() > 0) {
                                            searchResultList = unrollUserSearchResults(searchResultsMap);
                                        }

                                    }

                                    populateList(pos, searchResultList);
                                } else {
                                    pagerViewList.get(pos).showSearchResults(getString(R.string.search_error_unable_to_load_results));
                                }
                            }
                        }
                    }, new Action1<Throwable>() {
                        @Override
                        public void call(Throwable throwable) {
                            Log.e(TAG, "Logging: searchForClassMatesV2Rx " + throwable.getMessage());
                            if (getActivity() != null) {
                                pagerViewList.get(pos).showSearchResults(getString(R.string.search_error_unable_to_load_results));
                            }
                        }
                    });
    }

    /**
     * Answers search whose body uses query and numItems rather than text and limit. Unlike the
     * other three searches, the callback does not compare with the page's stored query and writes
     * the list directly without populateList, so a late response replaces whatever the answers
     * page holds. Empty or null results show a toast and the no-results message and leave the list
     * unchanged.
     */
    private void searchHomeworkHelpV2Rx(final int pos, String query) {
        // Setup body
        Map<String, Object> bodyMap = new HashMap<>();
        bodyMap.put("query", query);
        bodyMap.put("numItems", NUM_RESULTS_TO_GET);
        bodyMap.put("offset", 0);

        ApiV2RestClient.getApiV2Client(UserKey.class, new UserKeyDeserializer(),
                DocKey.class, new DocKeyDeserializer(),
                DocFamilyKey.class, new DocFamilyKeyDeserializer())
                .homeworkHelpSearchPostRx(bodyMap)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<HomeworkHelpV2>() {
                    @Override
                    public void call(HomeworkHelpV2 homeworkHelp) {
                        if (isAdded()) {
                            if (homeworkHelp != null) {
                                List<HomeworkHelpResult> result = homeworkHelp.getResults();
                                if (result.size() > 0) {
                                    List<Object> searchResultList = getSearchResultList(pos);
                                    searchResultList.clear();
                                    searchResultList.addAll(result);
                                    pagerViewList.get(pos).showSearchResults(getString(R.string.search_no_search_results));
                                    getSearchResultAdapter(pos).notifyDataSetChanged();
                                } else {
                                    Toast.makeText(getActivity(), R.string.search_no_search_results, Toast.LENGTH_SHORT).show();
                                    pagerViewList.get(pos).showSearchResults(getString(R.string.search_no_search_results));
                                }
                            } else {
                                Toast.makeText(getActivity(), R.string.search_no_search_results, Toast.LENGTH_SHORT).show();
                                pagerViewList.get(pos).showSearchResults(getString(R.string.search_no_search_results));
                            }
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        Log.e(TAG, "Logging: searchHomeworkHelpV2Rx " + throwable.getMessage());
                        if (getActivity() != null) {
                            Toast.makeText(getActivity(),  R.string.search_error_unable_to_load_results, Toast.LENGTH_SHORT).show();
                            pagerViewList.get(pos).showSearchResults(getString(R.string.search_error_unable_to_load_results));
                        }
                    }
                });

    }

    /**
     * Loads trending questions for the answers page, shown under a header before any search. The
     * list is replaced only when the response is non-empty. Taps on these rows reach
     * onItemClickRecycViews, which submits them as searches.
     */
    private void loadV2HomeworkHelpTrendingRx() {

        ApiV2RestClient
                .getApiV2Client()
                .getHomeworkHelpTrendingRx(NUM_ANSWERS_FOR_NOW)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<ArrayList<HomeworkHelpTrending>>() {
                    @Override
                    public void call(ArrayList<HomeworkHelpTrending> homeworkHelpTrendingList) {

                        if (isAdded()) {
                            if (homeworkHelpTrendingList != null) {
                                if (homeworkHelpTrendingList.size() > 0) {

                                    answersSearchResultList.clear();

                                    String trendingQuestionsHeader = getResources().getString(R.string.trending_questions_title);
                                    answersSearchResultList.add(new SearchResultHeader(trendingQuestionsHeader));
                                    answersSearchResultList.addAll(homeworkHelpTrendingList);

                                    if (answersSearchResultRecycAdapter != null) {
                                        answersSearchResultRecycAdapter.notifyDataSetChanged();
                                        answersSearchResultRecycAdapter.setOnItemClickListener(onItemClickListenerAnswers);

                                        pagerViewList.get(0).showSearchResults(getString(R.string.search_answers_type_question));
                                    }

                                } else {
                                    Toast.makeText(getActivity(), R.string.search_no_search_results, Toast.LENGTH_SHORT).show();
                                }

                            } else {
                                Toast.makeText(getActivity(), R.string.search_error_unable_to_load_results, Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        Log.e(TAG, "Logging: loadV2HomeworkHelpTrendingRx " + throwable.getMessage());
                        if (getActivity() != null) {
                            Toast.makeText(getActivity(),  R.string.search_error_unable_to_load_results, Toast.LENGTH_SHORT).show();
                            // On failure the error message goes to the page that is current at
                            // that moment, which need not be the answers page.
                            pagerViewList.get(currentPage).showSearchResults(getString(R.string.search_error_unable_to_load_results));
                        }
                    }
                });

    }

}
