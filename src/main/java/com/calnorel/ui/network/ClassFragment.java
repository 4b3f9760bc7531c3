/*
 * Shows one class or interest: a header with school, instructor, document and people counts, a
 * horizontal strip of textbooks, and a three-page pager of materials, classmates and related
 * classes. onViewCreated starts several Retrofit/RxJava loads; their main-thread callbacks fill
 * shared list fields and then repaint one pager page through the populate methods. The materials
 * page merges two loads and waits on the myMatlsDone and classMatlsDone flags, so the merged list
 * is built only after both have reported. A bottom sheet picks one of six material filters stored
 * in currFilter, which also decides what a "load more" footer click fetches, and the text box
 * narrows currFilteredDocumentDisplayList in place. Menu actions share, add content, archive,
 * unarchive or delete the class; confirmations come back through onActivityResult and removals run
 * on AsyncTasks.
 */
package com.calnorel.ui.network;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.BottomSheetBehavior;
import android.support.design.widget.CoordinatorLayout;
import android.support.text.emoji.EmojiCompat;
import android.support.v4.content.Loader;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.view.menu.MenuBuilder;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.onesignal.OneSignal;
import com.sb.data.client.ContentNode;
import com.sb.data.client.Entity;
import com.sb.data.client.document.ClassDocumentResults;
import com.sb.data.client.document.DocumentBase;
import com.sb.data.client.document.DocumentDisplay;
import com.sb.data.client.document.SearchDocumentV2;
import com.sb.data.client.document.TextBookV2;
import com.sb.data.client.document.storage.FolderContentNode;
import com.sb.data.client.document.storage.FolderDisplay;
import com.sb.data.client.document.storage.FolderDisplayV2;
import com.sb.data.client.document.storage.FolderKey;
import com.sb.data.client.network.NetworkDisplay;
import com.sb.data.client.network.structure.ClassMateResultV2;
import com.sb.data.client.network.structure.ClassMatesCourseMatesResults;
import com.sb.data.client.network.structure.FamilyDisplay;
import com.sb.data.client.network.structure.FamilyKey;
import com.sb.data.client.network.structure.FolderStatusEnum;
import com.sb.data.client.network.structure.GroupKey;
import com.sb.data.client.referrers.ReferralContent;
import com.sb.data.client.search.RecentSearch;
import com.sb.data.client.search.SearchRelevancy;
import com.sb.data.client.user.UserContainer;
import com.sb.data.client.user.UserDisplay;
import com.sb.data.client.user.UserDisplayV2;
import com.sb.data.client.user.UserKey;
import com.sb.data.client.user.UserSearchContainer;
import com.calnorel.R;
import com.calnorel.events.AddFolderEvent;
import com.calnorel.events.ClassPagerPromptEvent;
import com.calnorel.exception.SbException;
import com.calnorel.keyconstant.AmplitudeEvent;
import com.calnorel.keyconstant.AmplitudeProp;
import com.calnorel.keyconstant.EventAction;
import com.calnorel.keyconstant.EventCategory;
import com.calnorel.keyconstant.EventLabels;
import com.calnorel.loader.SbLoaderCallbacks;
import com.calnorel.loader.SbLoaderResult;
import com.calnorel.loader.SearchResultLoader;
import com.calnorel.loader.UserContainerLoader;
import com.calnorel.network.NetworkReceiver;
import com.calnorel.openapi.UserClasses;
import com.calnorel.retrofit.ApiV2RestClient;
import com.calnorel.retrofit.Deserializers.DocumentDisplayDeserializer;
import com.calnorel.retrofit.Deserializers.FamilyDisplayNetObjDeserializer;
import com.calnorel.retrofit.Deserializers.FamilyKeyDeserializer;
import com.calnorel.retrofit.Deserializers.FolderKeyDeserializer;
import com.calnorel.retrofit.Deserializers.GroupKeyDeserializer;
import com.calnorel.retrofit.Deserializers.UserKeyDeserializer;
import com.calnorel.retrofit.Deserializers.UserSearchContainerDeserializer;
import com.calnorel.ui.NavigationItem;
import com.calnorel.ui.classes.SuggestedClassesActivity;
import com.calnorel.ui.classes.TextbookFragment;
import com.calnorel.ui.dialog.AddFolderDialogFragment;
import com.calnorel.ui.dialog.ConfirmDialogFragment;
import com.calnorel.ui.dialog.RefreshDialogCallback;
import com.calnorel.ui.fragment.AbstractSbFragment;
import com.calnorel.ui.search.ClassMateCourseMateRecycAdapter;
import com.calnorel.ui.search.ClassMaterialsRecycAdapter;
import com.calnorel.ui.search.ClassRelatedRecycAdapter;
import com.calnorel.ui.search.ClassResultsBaseAdapter;
import com.calnorel.ui.search.SlidingTabClassLayout;
import com.calnorel.util.Log;
import com.calnorel.util.PreferenceUtils;
import com.calnorel.util.StringUtils;
import com.calnorel.util.Utils;

import de.greenrobot.event.EventBus;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Listens to page changes so that onPageSelected can attach click listeners to each page's adapter
 * when that page is shown, and takes refresh results through RefreshDialogCallback.
 */
public class ClassFragment extends AbstractSbFragment implements ViewPager.OnPageChangeListener, RefreshDialogCallback {

    private static final String TAG = ClassFragment.class.getSimpleName();
    public static final int TITLE_ID = R.string.search_title;

    private ProgressBar progressBar;

    private String className;
    private String classId;
    private String familyId;
    private String groupId;
    /**
     * Group ids read from shared preferences in onCreateView; onCreateOptionsMenu checks groupId
     * against this set to decide whether the user has joined this class.
     */
    private Set<String> allGroupIds;

    public static final String EXTRA_DOCUMENT_BASE = "EXTRA_DOCUMENT_BASE";

    /**
     * Bundle key under which the textbook click listener passes the chosen TextBookV2 to
     * TextbookFragment.
     */
    public static final String ARG_TBS_BOOK = "ARG_TBS_BOOK";

    /**
     * This flag and classMatlsDone together gate populateAllMaterialsRecyclerView, which does
     * nothing until both are true. onViewCreated sets this one to true at once when no personal
     * materials will be loaded, so the merged view does not wait for a load that never starts.
     */
    private boolean myMatlsDone;
    private boolean classMatlsDone;

    /**
     * Backing list of the materials adapter. The adapter holds this same instance, so every
     * populate method clears and refills it instead of assigning a new list; only
     * initializePagerViews assigns it, and only on the first build.
     */
    private List<Object> materialsResultsList = new ArrayList<>();
    /**
     * The user's own folders, followed by their unrolled documents, built by loadV2MyMaterialsRx.
     * It is made empty in onCreate only when arguments exist and can otherwise be null, which is
     * why every reader checks for null as well as for size.
     */
    private List<Entity> allMyMatlsTypesList;
    /**
     * Documents only, without folders, from the user's class folder. It becomes the text-filter
     * base when the "my materials only" filter is chosen.
     */
    private List<DocumentDisplay> myDocumentDisplayList = new ArrayList<>();
    /**
     * Family materials gathered across pages. It stays null until the first non-empty family page,
     * and onViewCreated uses that null to tell a fresh start from a retained instance whose lists
     * are already filled. Its size is the offset for the next page when a footer is clicked.
     */
    private List<DocumentDisplay> allDocumentDisplayList;
    /**
     * The most recent page of textbook documents; each textbook response replaces it, while
     * popFiltrTxtbksMatlsRecyclerView does the appending on screen.
     */
    private List<DocumentDisplay> classDocumentDisplayList;
    private List<DocumentDisplay> filteredDocumentDisplayList;
    /**
     * The set that the text box filters against. Each filter path replaces or refills it, and an
     * empty query copies it back into the materials list unchanged.
     */
    private List<Object> currFilteredDocumentDisplayList = new ArrayList<>();
    /**
     * Folder node passed in the arguments. Its ARCHIVED status selects the archived menu, its
     * folder key is the fallback folder for new decks, and it is the folder that reopen() shows
     * after unarchiving.
     */
    protected FolderContentNode folderContentNode;

    /**
     * Page size sent with family, textbook, related and other-class requests. unrollHelperMatls
     * also uses it: a list whose size is a multiple of it gets a "load more" footer.
     */
    private static final int NUM_RESULTS_TO_GET = 50;
    /**
     * Cap used by unrollHelper; results past this count are folded into one SearchResultMore entry
     * that expands on click.
     */
    private static final int NUM_RESULTS_TO_SHOW = 50;
    private static final int NUM_ANSWERS_FOR_NOW = 15;
    private static final int NUM_OFFSET = 0;
    private static final int NUM_LIMIT = 0;

    /**
     * Offset for the family materials request. A footer click sets it to the number already
     * gathered. While it is 0, unrollDocumentSearchResults sorts study guides to the top for every
     * caller, including the textbook and my-materials loads.
     */
    private int currFamilyOffset;

    /**
     * Offset of the next textbook page. While it is 0, popFiltrTxtbksMatlsRecyclerView clears the
     * list; otherwise it drops the previous footer and appends.
     */
    private int currTextBkOffset = 0;
    /**
     * Total textbook documents reported by the server; shown as the deck count while the textbook
     * filter is active, in place of the number of rows on screen.
     */
    private int textbookMatlsTotal = 0;

    /**
     * Indices 0 to 2 title the three pager pages, and currentPage indexes it when a recent-search
     * click is tracked.
     */
    private String[] slidingTabsTitleArray;

    private String folderId;
    /**
     * Request codes that the confirm dialog hands back through onActivityResult: 0 leads to
     * archive, 1 to delete. REQUEST_JOIN_CLASS marks the result of the join activity.
     */
    private static final int REQUEST_CONFIRM_ARCHIVE = 0;
    private static final int REQUEST_CONFIRM_DELETE = 1;
    private static final int REQUEST_JOIN_CLASS = 999;
    private static final String TAG_CONFIRM_REMOVE = "TAG_CONFIRM_REMOVE";

    /**
     * Total family materials from the last family response. It stays null until that response, and
     * the null makes setAllPlusTextbookDecksCnt fall back to counting the entries of
     * classMatlsEntityList.
     */
    private Integer currTotalResults;
    /**
     * Deck count text saved in onPause and put back in onViewCreated when a retained instance gets
     * a new view.
     */
    private String currDeckCntStr = "";
    /**
     * Selected bottom-sheet choice, 1 to 6, set before each filter runs. A footer click fetches
     * more only for 1 (all family materials) and 4 (textbooks).
     */
    private int currFilter = 1;

    /**
     * Unrolled class materials for the active filter: all family pages, other classes' documents
     * or the latest textbook page. Each of those loaders replaces or clears it.
     */
    private List<Entity> classMatlsEntityList = new ArrayList<>();

    /**
     * Passed as CONTENT_NODE_LIST to the add-folder dialog.
     */
    private List<ContentNode> myMaterialsList = new ArrayList<>();

    /**
     * Rebuilt by createClassMatesListForRecyc; its size is the people count shown in the header.
     */
    private List<Entity> classMatesEntityList = new ArrayList<>();

    /**
     * Page last reported by onPageSelected. onItemClickRecycViews uses it to pick the list and
     * adapter, and the header loader starts family loads only while it is 0.
     */
    private int currentPage = 0;

    private CoordinatorLayout coordinatorLayout;
    private BottomSheetBehavior bottomSheetBehavior;
    private Button joinBtn;

    private RecyclerView textbooksHhorizRecycl;
    private ClassMaterialsRecycAdapter materialsResultsRecycAdapter;
    private ClassMateCourseMateRecycAdapter classmatesResultRecycAdapter;
    private ClassRelatedRecycAdapter classRelatedRecycAdapter;
    private List<Object> classmatesResultList;
    private List<Object> classRelatedClassesList;

    private EditText filterEdText;
    private String query = "";
    private LinearLayout llBottomSheet;
    private ViewPager viewPager;
    private ImageButton filterBtn;

    private TextView schoolText;
    private TextView instrText;
    private TextView decksCntText;
    private TextView peopleCntText;
    private String schoolName;
    private String instructName;

    private boolean drawerMenuOpen = false;
    /**
     * Recomputed each time onCreateOptionsMenu runs. createClassMatesListForRecyc reads it to
     * leave out coursemates once the class is joined, and the analytics events report it.
     */
    protected boolean hasJoinedClass;
    /**
     * Lets the view-class analytics event go out at most once for this instance, whether the
     * materials count or the textbook load reaches it first. It survives view recreation because
     * the instance is retained.
     */
    private boolean hasTrackedViewClass;

    protected MenuItem menuStudy;
    private MenuItem searchMenuItem;
    private SearchView searchViewActionbar;

    protected boolean isOnline;
    protected boolean mMaterialsExist;

    /**
     * Shared with the pager adapter and filled once by initializePagerViews; an entry's index is
     * its page position, the same index that getSearchResultList and getSearchResultAdapter use.
     */
    private final List<ClassViewPagerAdapterNew.PagerView> pagerViewList = new ArrayList<>();

    /**
     * Textbooks parsed from the my-materials response. It is kept on the retained instance, so
     * onViewCreated can rebuild the strip without a new request.
     */
    private ArrayList<TextBookV2> classTextbooksList;
    /**
     * Ids of the user's networks, filled by UserContainerManager when the loader finishes.
     */
    private ArrayList<Integer> networkList;
    private UserContainer userContainer;
    private UserContainerManager userContainerManager = new UserContainerManager();

    /**
     * Same value as the platform's Activity.RESULT_OK; onActivityResult compares resultCode
     * against it.
     */
    public static final int RESULT_OK = -1;
    protected boolean hasAPremiumUnlocked;

    /**
     * Chooses which group test popuFiltrdClassmatesOtherInstructMatlsRecycView applies; NONE is
     * passed by no caller in this class.
     */
    private enum FilterType {
        NONE, MY_GROUP, NOT_MY_GROUP
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The arguments carry the ids that decide which loads onViewCreated starts: a class id, a
        // family id, or both, plus optional group and folder ids.
        Bundle bundle = getArguments();
        if (bundle != null) {
            className = bundle.getString("CLASS_NAME");
            classId = bundle.getString("CLASS_ID");
            familyId = bundle.getString("FAMILY_ID");
            groupId = bundle.getString("GROUP_ID");
            folderId = bundle.getString("FOLDER_ID");
            folderContentNode = (FolderContentNode) bundle.getSerializable("FOLDER_CONTENT_NODE");
            Log.d(TAG, "Logging: classId " + classId);
            Log.d(TAG, "Logging: familyId " + familyId);
            Log.d(TAG, "Logging: folderId " + folderId);
            allMyMatlsTypesList = new ArrayList<>();
            classMatlsEntityList = new ArrayList<>();
            // Records the last opened class and group in crash reports, only when they are set.
            if (!StringUtils.isNullOrEmpty(classId)) {
                Crashlytics.setString("LAST_CLASS_ID", classId);
            }
            if (!StringUtils.isNullOrEmpty(groupId)) {
                Crashlytics.setString("LAST_GROUP_ID", groupId);
            }
        }
        slidingTabsTitleArray = getResources().getStringArray(R.array.class_sliding_tabs_titles);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Inflated with no parent, so the layout's root parameters are not applied from the
        // container.
        View classHeaderTabsView = inflater.inflate(R.layout.frag_class_sliding_tab, null);
        allGroupIds = PreferenceUtils.getSharedPrefValue(getActivity(), "GROUP_ID_SET_OF");
        slidingTabsTitleArray = getResources().getStringArray(R.array.class_sliding_tabs_titles);

        LinearLayout layout = (LinearLayout) classHeaderTabsView.findViewById(R.id.class_header_lay);

        TextView classNameText = (TextView) classHeaderTabsView.findViewById(R.id.class_title_textvw);
        if (!StringUtils.isNullOrEmpty(className)) {
            classNameText.setText(className);
        }

        schoolText = (TextView) classHeaderTabsView.findViewById(R.id.class_school_text);
        instrText = (TextView) classHeaderTabsView.findViewById(R.id.class_instr_text);
        decksCntText = (TextView) classHeaderTabsView.findViewById(R.id.decks_cnt_text);
        peopleCntText = (TextView) classHeaderTabsView.findViewById(R.id.classmate_cnt_text);

        textbooksHhorizRecycl = (RecyclerView) classHeaderTabsView.findViewById(R.id.textbooks_horiz_recyclerview);
        final LinearLayoutManager horizontalLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        textbooksHhorizRecycl.setLayoutManager(horizontalLayoutManager);

        // The adapter gets pagerViewList before initializePagerViews fills it; this works because
        // both hold the same list instance. On a retained instance the list is already full, so
        // the earlier adapters and their lists are reused.
        ClassViewPagerAdapterNew classViewPagerAdapterNew = new ClassViewPagerAdapterNew(getActivity(), pagerViewList);
        initializePagerViews();

        viewPager = (ViewPager) classHeaderTabsView.findViewById(R.id.pager);

        viewPager.setAdapter(classViewPagerAdapterNew);
        viewPager.setPageTransformer(true, new ZoomOutPageTransformer());

        llBottomSheet = (LinearLayout) classHeaderTabsView.findViewById(R.id.bottom_sheet);
        bottomSheetBehavior = BottomSheetBehavior.from(llBottomSheet);
        // The sheet holds the six filter choices and starts collapsed; toggleBottomSheet and
        // closeBottomSheet keep the filter icon colour in step with it.
        bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);

        final TextView bottomsheetChoice1 = (TextView) llBottomSheet.findViewById(R.id.bottom_sheet_choice1);
        bottomsheetChoice1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // "All": both done flags are cleared and both loads restart from offset 0, so
                // populateAllMaterialsRecyclerView paints only once both have returned. The true
                // argument makes the family loader rebuild allDocumentDisplayList instead of
                // appending to it.
                currFilter = 1;
                myMatlsDone = false;
                loadV2MyMaterialsRx(0, classId, false);

                currFamilyOffset = 0;
                classMatlsDone = false;
                loadV2ClassMaterialsByFamilyRx(0, familyId, true);

                closeBottomSheet();
            }
        });

        final TextView bottomsheetChoice2 = (TextView) llBottomSheet.findViewById(R.id.bottom_sheet_choice2);
        bottomsheetChoice2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Filters allDocumentDisplayList already in memory by the user's group, with no
                // network call; choice 3 does the same with the opposite group test.
                currFilter = 2;
                popuFiltrdClassmatesOtherInstructMatlsRecycView(0, null, FilterType.MY_GROUP);
                closeBottomSheet();
            }
        });

        final TextView bottomsheetChoice3 = (TextView) llBottomSheet.findViewById(R.id.bottom_sheet_choice3);
        bottomsheetChoice3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                currFilter = 3;
                popuFiltrdClassmatesOtherInstructMatlsRecycView(0, null, FilterType.NOT_MY_GROUP);
                closeBottomSheet();
            }
        });

        final TextView bottomsheetChoice4 = (TextView) llBottomSheet.findViewById(R.id.bottom_sheet_choice4);
        bottomsheetChoice4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The textbook offset goes back to 0 first, so the first page clears the list
                // instead of appending to old rows.
                currFilter = 4;
                Log.d(TAG, "Logging: currFilter " + currFilter);
                currTextBkOffset = 0;
                loadV2TextbookMaterialsByFolderRx(0, folderId, currTextBkOffset);
                closeBottomSheet();
            }
        });

        final TextView bottomsheetChoice5 = (TextView) llBottomSheet.findViewById(R.id.bottom_sheet_choice5);
        bottomsheetChoice5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Integer.parseInt throws if familyId is unset or not numeric, and
                // closeBottomSheet would then not run.
                currFilter = 5;
                loadV2OtherClassesMatlsRx(0, familyId);
                closeBottomSheet();
            }
        });

        final TextView bottomsheetChoice6 = (TextView) llBottomSheet.findViewById(R.id.bottom_sheet_choice6);
        bottomsheetChoice6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The true argument makes the loader show only the user's own materials and make
                // their documents the text-filter base.
                currFilter = 6;
                loadV2MyMaterialsRx(0, classId, true);
                closeBottomSheet();
            }
        });

        filterEdText = (EditText) classHeaderTabsView.findViewById(R.id.filter_edittext);
        filterEdText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                Log.d(TAG, "Logging: onTextChanged() s = [" + charSequence + "], start = [" + start + "], before = [" + before + "], count = [" + count + "]");
                // Filters only from two characters up: typing "c" changes nothing, "ch" filters.
                // The query is lowercased here because the filter compares it to lowercased names.
                // Deleting back to one character keeps the last filtered list; only an empty box
                // restores it.
                boolean strHasText = !StringUtils.isNullOrEmpty(charSequence);
                if (strHasText && charSequence.length() > 1) {
                    populateQueryFileredMaterialsRecycView(0, charSequence.toString().toLowerCase());
                }
            }

            @Override
            public void afterTextChanged(final Editable s) {
                Log.d(TAG, "Logging: afterTextChanged() s = [" + s + "]");
                // An empty box restores the unfiltered base, which also happens when
                // closeBottomSheet clears the text after a filter choice.
                if (s.length() == 0) {
                    populateQueryFileredMaterialsRecycView(0, "");
                }
            }
        });

        filterEdText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tapping the filter text box collapses an open sheet so the sheet does not cover
                // the field.
                if (bottomSheetBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED) {
                    bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                }
            }
        });

        filterBtn = (ImageButton) classHeaderTabsView.findViewById(R.id.filter_button);
        filterBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toggleBottomSheet();
            }
        });

        return classHeaderTabsView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        SlidingTabClassLayout slidingTabLayout = (SlidingTabClassLayout) view.findViewById(R.id.sliding_tabs);
        slidingTabLayout.setSelectedIndicatorColors(getResources().getColor(R.color.bluelight));
        slidingTabLayout.setDistributeEvenly(true);
        slidingTabLayout.setViewPager(viewPager);
        slidingTabLayout.setOnPageChangeListener(this);

        coordinatorLayout = (CoordinatorLayout) view.findViewById(R.id.coordinator_layout);
        progressBar = (ProgressBar) view.findViewById(android.R.id.progress);

        // A null family list means either a first creation or that no family page has arrived yet;
        // both start every load. Otherwise this is a retained instance with a new view, and only
        // the header counts and textbooks are put back.
        if (allDocumentDisplayList == null) {
            // With a class id, the header load sets familyId itself and then starts the family
            // materials and related loads. Personal materials load only when a group id exists;
            // otherwise that half is marked done so the merged view does not wait for it.
            if (!StringUtils.isNullOrEmpty(classId)) {
                loadV2schoolNameInstructNameRx(classId, false);

                if (!StringUtils.isNullOrEmpty(groupId)) {
                    loadV2MyMaterialsRx(0, classId, false);
                } else {
                    myMatlsDone = true;
                }
            } else if (!StringUtils.isNullOrEmpty(familyId)) {
                // A family id alone, as passed when a related class is opened, has no class
                // folder, so personal materials are marked done and the family and related loads
                // start directly.
                myMatlsDone = true;

                loadV2ClassMaterialsByFamilyRx(0, familyId, true);

                loadV2RelatedClassesRx(2, Integer.parseInt(familyId));
            }
            // Classmates go to page 1; a folder id is preferred over the family id when both
            // exist.
            if (!StringUtils.isNullOrEmpty(folderId)) {
                loadV2ClassMatesFromFolderIdRx(1, folderId);
            } else if (!StringUtils.isNullOrEmpty(familyId)) {
                loadV2ClassMatesListFromFamilyRx(1, familyId);
            }
        } else {
            // The new view's textbook RecyclerView has no adapter yet, so the strip is rebuilt
            // from the retained list.
            if (classTextbooksList != null) {
                populateAndShowTextbooks(classTextbooksList);
                decksCntText.setText(currDeckCntStr);
                peopleCntText.setText(Integer.toString(classMatesEntityList.size()));
            } else {
                decksCntText.setText(currDeckCntStr);
                peopleCntText.setText(Integer.toString(classMatesEntityList.size()));
            }
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The toolbar belongs to the activity, so the Join button is looked up there each time the
        // activity is created
        joinBtn = null;
        Toolbar toolbar = (Toolbar) getActivity().findViewById(R.id.toolbar);
        if (null != toolbar && null != toolbar.findViewById(R.id.toolbar_btn)) {
            joinBtn = (Button) toolbar.findViewById(R.id.toolbar_btn);
            joinBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    trackEvent(EventCategory.CLASS_VIEW, EventAction.join_class_click, "join");
                    joinClassSetup();
                }
            });
        }
        // Keeps this instance and its list fields across configuration changes, which is what lets
        // onViewCreated restore instead of reloading.
        setRetainInstance(true);
        setHasOptionsMenu(true);

        // Id 1 is the only id UserContainerManager.onCreateLoader builds a loader for.
        getLoaderManager().initLoader(1, null, userContainerManager);
    }

    private void closeBottomSheet() {
        // Clearing a non-empty box fires afterTextChanged, which copies
        // currFilteredDocumentDisplayList back into the materials list. Filter choices call this
        // after setting that list, so the filtered result stays on screen.
        if (!filterEdText.getText().toString().equals("")) {
            filterEdText.setText("");
        }
        bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
        filterBtn.setImageDrawable(getResources().getDrawable(R.drawable.ic_filter_list_grey_24dp));
    }

    private void toggleBottomSheet() {
        // A blue icon marks the sheet as open and a grey one as closed; closeBottomSheet also
        // resets the icon to grey.
        if (bottomSheetBehavior.getState() != BottomSheetBehavior.STATE_EXPANDED) {
            bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
            filterBtn.setImageDrawable(getResources().getDrawable(R.drawable.ic_filter_list_blue_24dp));
        } else {
            bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
            filterBtn.setImageDrawable(getResources().getDrawable(R.drawable.ic_filter_list_grey_24dp));
        }
    }

    private void joinClassSetup() {
        // Opens the suggested-classes screen for the family, keyed by numeric id and display name;
        // the chosen folder comes back through onActivityResult as REQUEST_JOIN_CLASS. Without a
        // family id, nothing happens.
        if (!StringUtils.isNullOrEmpty(familyId)) {
            Intent intent = new Intent(getActivity(), SuggestedClassesActivity.class);
            Bundle bundle = new Bundle();
            bundle.putInt("FAMILY_ID_EXTRA", Integer.parseInt(familyId));
            bundle.putString("FAMILY_NAME_EXTRA", className);
            intent.putExtras(bundle);
            startActivityForResult(intent, REQUEST_JOIN_CLASS);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // onResume can run many times while onDestroy unregisters once, so registering only when
        // not yet registered avoids repeated registration. Events keep arriving while paused.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters so the bus no longer delivers AddFolderEvent or ClassPagerPromptEvent to
        // this fragment.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Hides the soft keyboard for the host window, and hides the Join button because the
        // toolbar belongs to the activity and outlives this fragment's screen.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        if (joinBtn != null) {
            if (joinBtn.getVisibility() == View.VISIBLE) {
                joinBtn.setVisibility(View.GONE);
            }
        }
        // Saves the count text so a retained instance can show it again in onViewCreated.
        currDeckCntStr = decksCntText.getText().toString();
        Log.d(TAG, "Logging: onPause() currDeckCntStr " + currDeckCntStr);
    }

    public void drawerMenuIsOpen(boolean state) {
        drawerMenuOpen = state;
        // searchViewActionbar may be unset; then there is nothing to collapse.
        if (state && searchViewActionbar != null && !searchViewActionbar.isIconified()) {
            searchViewActionbar.setIconified(true);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Builds no menu while offline. The MenuBuilder cast makes overflow items show their
        // icons.
        if (NetworkReceiver.isOnline() && menu instanceof MenuBuilder) {

            MenuBuilder menuBuilder = (MenuBuilder) menu;
            menuBuilder.setOptionalIconsVisible(true);

            // An archived class gets only the archived menu and never the Join button.
            if (folderContentNode != null && folderContentNode.getStatus() == FolderStatusEnum.ARCHIVED) {
                if (joinBtn != null) {
                    joinBtn.setVisibility(View.GONE);
                }
                inflater.inflate(R.menu.class_archived_contribute, menu);
            } else {
                // Without a group id this is an interest: the overflow group is hidden and Join is
                // shown.
                if (StringUtils.isNullOrEmpty(groupId)) {
                    // Interest
                    hasJoinedClass = false;
                    if (joinBtn != null) {
                        joinBtn.setVisibility(View.VISIBLE);
                    }
                    menu.setGroupVisible(R.id.group_overflow, false);
                    Log.d(TAG, "groupId empty");
                } else {
                    // Class
                    inflater.inflate(R.menu.class_frag_overflow, menu);
                    hasJoinedClass = false;
                    // Joined means the class's group id appears in the stored set. An empty or
                    // missing set leaves it false.
                    if (allGroupIds != null && allGroupIds.size() > 0) {
                        for (String thisId : allGroupIds) {
                            if (groupId.equals(thisId)) {
                                hasJoinedClass = true;
                            }
                        }
                    }
                    // Joined hides Join. Not joined with no folder node shows Join and hides the
                    // overflow group; not joined with a folder node keeps the overflow menu and
                    // leaves Join as it was.
                    if (hasJoinedClass) {
                        if (joinBtn != null) {
                            // Don't allow if already joined
                            joinBtn.setVisibility(View.GONE);
                        }
                    } else if (folderContentNode == null) {
                        // Hide unless joined
                        if (joinBtn != null) {
                            joinBtn.setVisibility(View.VISIBLE);
                        }
                        menu.setGroupVisible(R.id.group_overflow, false);
                    }
                }
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every branch falls through to super, so the return value never reports the item as
        // handled here.
        int id = item.getItemId();
        switch (id) {
            case R.id.unarchive:
                trackEvent(EventCategory.CLASS_VIEW, EventAction.MENU_ITEM_CLICK, "unarchive");
                unarchiveClass();
                break;
            case R.id.share_class:
                trackEvent(EventCategory.CLASS_VIEW, EventAction.MENU_ITEM_CLICK, "share");
                shareClass();
                break;
            case R.id.add_deck:
                trackEvent(EventCategory.CLASS_VIEW, EventAction.MENU_ITEM_CLICK, "add_deck");
                Bundle addDeckBundle = new Bundle();
                // The folder id argument wins; otherwise the folder node's key is used; with
                // neither, the deck is created without a folder.
                if (folderId != null) {
                    addDeckBundle.putString("FOLDER_ID", folderId);
                } else if (folderContentNode != null) {
                    if (folderContentNode.getFolderKey() != null)
                    {
                        addDeckBundle.putString("FOLDER_ID", String.valueOf(folderContentNode.getFolderKey().getId()));
                    }
                }
                activityHelper.createDeck(getActivity(), addDeckBundle);
                break;
            case R.id.add_folder:
                trackEvent(EventCategory.CLASS_VIEW, EventAction.MENU_ITEM_CLICK, "add_folder");
                AddFolderDialogFragment dialog = new AddFolderDialogFragment();
                Bundle addFolderBundle = new Bundle();
                // Integer.parseInt throws when classId is unset, so this item depends on a numeric
                // class id.
                addFolderBundle.putInt("PARENT_ID", Integer.parseInt(classId));
                addFolderBundle.putSerializable("CONTENT_NODE_LIST", (Serializable) myMaterialsList);
                dialog.setArguments(addFolderBundle);
                dialog.show(getFragmentManager(), AddFolderDialogFragment.class.getSimpleName());
                activityHelper.trackEvent(getActivity(), EventCategory.FOLDER_VIEW, EventAction.FOLDER_NEW_FOLDER);
                break;
            case R.id.delete:
                trackEvent(EventCategory.CLASS_VIEW, EventAction.MENU_ITEM_CLICK, "delete");
                deleteClass();
                break;
            case R.id.archive:
                trackEvent(EventCategory.CLASS_VIEW, EventAction.MENU_ITEM_CLICK, "archive");
                archiveClass();
                break;
        }

        // Returns the base class result for every item, handled or not.
        return super.onOptionsItemSelected(item);
    }

    protected void archiveClass() {
        removeClassWithConfirmation(R.string.confirm_class_archive_format, false);
    }

    protected void unarchiveClass() {
        new UnarchiveClassTask(PreferenceUtils.getToken(),
                classId,
                getActivity())
                .execute();
    }

    protected void deleteClass() {
        removeClassWithConfirmation(R.string.confirm_class_delete_format, true);
    }

    protected void removeClassWithConfirmation(int confirmMessageFormatId, boolean delete) {
        // The dialog targets this fragment with the request code, so the user's choice returns
        // through onActivityResult, which runs RemoveClassTask with the matching delete flag.
        int whichRequest = delete ? REQUEST_CONFIRM_DELETE: REQUEST_CONFIRM_ARCHIVE;
        ConfirmDialogFragment.show(String.format(getString(confirmMessageFormatId), className),
                this,
                whichRequest,
                TAG_CONFIRM_REMOVE,
                getFragmentManager());
    }

    private void shareClass() {
        // A class id is required because the share link is built from it; without one, an error
        // toast is shown instead.
        if (!StringUtils.isEmpty(classId)) {
            loadV2ShareUrl(Integer.valueOf(classId));
        } else {
            Toast.makeText(getActivity(), R.string.error_sharing, Toast.LENGTH_LONG).show();
        }
    }

    private void loadV2ShareUrl(int productId) {
        // The share request names the invite-classmate referral type, the class id as key, and a
        // fixed source.
        Map<String, String> map = new HashMap<>();
        map.put("type", ReferralContent.INVITECLASSMATE.name());
        map.put("key", Integer.toString(productId));
        map.put("source", "OTHER");
        ApiV2RestClient.getApiV2Client().getShareUrl(map, new Callback<Object>() {
            @Override
            public void success(Object result, Response response) {
                if (isAdded()) {
                    if (response.getStatus() == 200) {
                        if (result != null) {
                            Gson gson = new Gson();
                            String json = gson.toJson(result);
                            // The untyped response is written to JSON and read back as a string
                            // map to get its "url" field, which is then handed to the share sheet.
                            String url = (String) ((HashMap) new Gson().fromJson(json,
                                    new TypeToken<HashMap<String, String>>() {}.getType()))
                                    .get("url");
                            activityHelper.shareClass(getActivity(), className, url);
                            activityHelper.trackEvent(getActivity(), EventCategory.CLASS_VIEW, EventAction.share_class_click, className);
                        } else {
                            Log.d(TAG, "no share url from V2 call");
                        }
                    } else {
                        Toast.makeText(getActivity(), R.string.error_connect_sb, Toast.LENGTH_LONG).show();
                    }
                }
            }
            @Override
            public void failure(RetrofitError retrofitError) {
                Log.e(TAG, "Logging: loadV2ShareUrl " + retrofitError.getMessage());
                Toast.makeText(getActivity(), R.string.error_connect_sb, Toast.LENGTH_LONG).show();
            }
        });
    }

    protected void reopen() {
        activityHelper.openFolder(getActivity(), folderContentNode, true, true, false);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Code 1006 carries a newly added folder, which is opened at once; the archive and delete
        // codes come from the confirm dialog.
        if (requestCode == 1006 && resultCode == RESULT_OK) {
            if (data != null) {
                FolderDisplay addedFolderDisplay = (FolderDisplay) data.getSerializableExtra("EXTRA_ADDED_FOLDER_DISPLAY");
                Log.d(TAG, "Logging: addedFolderDisplay " + addedFolderDisplay);
                activityHelper.openFolder(getActivity(), addedFolderDisplay, false, true, false);
            }
        } else if (requestCode == REQUEST_CONFIRM_ARCHIVE && resultCode == RESULT_OK) {
            // Archive and delete use the same task; only the third argument differs.
            new RemoveClassTask(PreferenceUtils.getToken(),
                    classId,
                    false,
                    getActivity())
                    .execute();
        } else if (requestCode == REQUEST_CONFIRM_DELETE && resultCode == RESULT_OK) {
            new RemoveClassTask(PreferenceUtils.getToken(),
                    classId,
                    true,
                    getActivity())
                    .execute();
        } else if (requestCode == REQUEST_JOIN_CLASS && resultCode == RESULT_OK && data != null) {
            // After a join, the new folder is opened and the class and interest lists are
            // refreshed.
            FolderDisplay addedFolderDisplay = (FolderDisplay) data.getSerializableExtra("EXTRA_ADDED_FOLDER_DISPLAY");
            Log.d(TAG, "Logging: onActivityResult REQUEST_JOIN_CLASS " + addedFolderDisplay);
            activityHelper.openFolder(getActivity(), addedFolderDisplay, false, true, false);
            activityHelper.refreshClassesInterests(getActivity());
        }
    }

    @SuppressWarnings("unused")
    public void onEvent(AddFolderEvent event) {
        // A new folder changes the user's materials, so the merged materials view is reloaded; an
        // interest without a class id has none to reload.
        if (!StringUtils.isNullOrEmpty(classId)) {
            loadV2MyMaterialsRx(0, classId, false);
        }
    }

    public void onEvent(ClassPagerPromptEvent event) {
        // The position is the page whose empty-state button was pressed; negative values are
        // ignored.
        if (event.getPosition() >= 0) {
            emptyListActionFromPromptBtn(event.getPosition());
        }
    }

    @Override
    public void onRefreshResult(boolean success) {
        if (success && !StringUtils.isNullOrEmpty(classId)) {
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
		// Each selection attaches the item click listener for that page's adapter; page 3 only
		// logs.
		int prevPage = currentPage;
		currentPage = position;
		switch (currentPage) {
			case 0:
				trackEvent(EventCategory.CLASS_VIEW, EventAction.clicked_tab, EventLabels.MATERIALS.name());
				materialsResultsRecycAdapter.setOnItemClickListener(onItemClickListenerDeck);
				break;
			case 1:
				trackEvent(EventCategory.CLASS_VIEW, EventAction.clicked_tab, EventLabels.CLASSMATES.name());
				classmatesResultRecycAdapter.setOnItemClickListener(onItemClickListenerClassMate);
				break;
			case 2:
				trackEvent(EventCategory.CLASS_VIEW, EventAction.clicked_tab, EventLabels.RELATED.name());
				classRelatedRecycAdapter.setOnItemClickListener(onItemClickListenerRelatedClasses);
				break;
            case 3:
				Log.d(TAG, "Logging: onPageSelected, uncomment setOnItemClickListener for this! " + currentPage);
				break;
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

    private void initializePagerViews() {
        // Builds the three pages only once, in the order that fixes their indices: 0 materials, 1
        // classmates, 2 related. Only the materials adapter gets a listener here; the other two
        // get theirs in onPageSelected.
        if (pagerViewList.size() == 0) {

            ClassViewPagerAdapterNew.PagerView materialPagerView = new ClassViewPagerAdapterNew.PagerView(slidingTabsTitleArray[0]);
            pagerViewList.add(materialPagerView);

            materialsResultsList = new ArrayList<>();
            materialsResultsRecycAdapter = new ClassMaterialsRecycAdapter(getContext(), this, materialsResultsList);
            materialsResultsRecycAdapter.setOnItemClickListener(onItemClickListenerDeck);
            materialPagerView.setAdapter(materialsResultsRecycAdapter);

            ClassViewPagerAdapterNew.PagerView classmatePagerView = new ClassViewPagerAdapterNew.PagerView(slidingTabsTitleArray[1]);
            pagerViewList.add(classmatePagerView);

            classmatesResultList = new ArrayList<>();
            classmatesResultRecycAdapter = new ClassMateCourseMateRecycAdapter(getContext(), this, classmatesResultList);
            classmatePagerView.setAdapter(classmatesResultRecycAdapter);

            ClassViewPagerAdapterNew.PagerView relatedPagerView = new ClassViewPagerAdapterNew.PagerView(slidingTabsTitleArray[2]);
            pagerViewList.add(relatedPagerView);

            classRelatedClassesList = new ArrayList<>();
            classRelatedRecycAdapter = new ClassRelatedRecycAdapter(getContext(), classRelatedClassesList);
            relatedPagerView.setAdapter(classRelatedRecycAdapter);
        }
    }

    /**
     * Looks the clicked row up in the classmates list and hands it to the shared dispatcher.
     */
    ClassResultsBaseAdapter.OnItemClickListener onItemClickListenerClassMate = new ClassResultsBaseAdapter.OnItemClickListener() {

        @Override
        public void onItemClick(View v, int position) {
            Object object = classmatesResultList.get(position);
            onItemClickRecycViews(object, v, position);
        }
        @Override
        public void onSecondItemClick(View v, int position) {
        }

    };

    /**
     * Opens the chosen textbook in TextbookFragment on the back stack, passing the book with the
     * folder and family ids.
     */
    private TextbooksHorizRecycAdapter.OnItemClickListener onTextbookItemClickListener = new TextbooksHorizRecycAdapter.OnItemClickListener() {

        @Override
        public void onItemClick(View v, int position) {
            Log.d(TAG, "Logging: onTextbookItemClickListener " + position);
            TextBookV2 currTextbook = classTextbooksList.get(position);
            NavigationItem navigationItem = new NavigationItem(TextbookFragment.class, "TextbookFragment");
            Bundle bundle = new Bundle();
            bundle.putParcelable(ARG_TBS_BOOK, currTextbook);
            bundle.putString("FOLDER_ID", folderId);
            bundle.putString("FAMILY_ID", familyId);
            navigationItem.setAddToBackStack(true);
            navigationItem.setBundle(bundle);
            activityHelper.replaceFragment(getActivity(), navigationItem);
        }

    };

    /**
     * RecyclerView View click listener implementation
     */
    ClassResultsBaseAdapter.OnItemClickListener onItemClickListenerDeck = new ClassResultsBaseAdapter.OnItemClickListener() {

        @Override
        public void onItemClick(View v, int position) {
            Object object = materialsResultsList.get(position);
            onItemClickRecycViews(object, v, position);
        }

        @Override
        public void onSecondItemClick(View v, int position) {
            // The second click target opens the document creator's profile when the creator has a
            // user key, or opens a folder.
            Object object = materialsResultsList.get(position);
            if (object instanceof DocumentDisplay) {
                DocumentDisplay documentDisplay = (DocumentDisplay) object;
                if (documentDisplay.getCreator() != null) {
                    if (documentDisplay.getCreator().getUserKey() != null) {
                        activityHelper.openClassmate(getActivity(), documentDisplay.getCreator().getUserKey().getId());
                    }
                }
            } else if (object instanceof FolderDisplayV2) {
                trackEvent(EventCategory.CLASS_VIEW, EventAction.clicked_materials, position);
                activityHelper.openFolderV2(getActivity(), (FolderDisplayV2) object, true, false, false);
            }
        }

    };

    /**
     * RecyclerViews View click listener implementation
     */
    ClassResultsBaseAdapter.OnItemClickListener onItemClickListenerRelatedClasses = new ClassResultsBaseAdapter.OnItemClickListener() {

        @Override
        public void onItemClick(View v, int position) {
            // Opens another ClassFragment for the related family with only a name and family id,
            // so the new instance takes the family-only path in onViewCreated.
            Object object = classRelatedClassesList.get(position);
            Class familyFragmentClassName = ClassFragment.class;
            FamilyDisplay familyDisplay = (FamilyDisplay) object;
            NavigationItem navigationItem = new NavigationItem(familyFragmentClassName, familyDisplay.getShortName());
            Bundle bundle = new Bundle();
            bundle.putString("CLASS_NAME", familyDisplay.getShortName());
            bundle.putString("FAMILY_ID", "" + familyDisplay.getEntityKey().getId());
            navigationItem.setAddToBackStack(true);
            navigationItem.setBundle(bundle);
            activityHelper.replaceFragmentRootOption(getActivity(), navigationItem, true);
        }
        @Override
        public void onSecondItemClick(View v, int position) {
            // The second click reaches the FamilyDisplay branch of the dispatcher, which starts
            // the join flow for that family.
            Object object = classRelatedClassesList.get(position);
            onItemClickRecycViews(object, v, position);
        }

    };

	/**
	 * Loads the signed-in user's container with the stored token and keeps the user's network ids.
	 */
	private class UserContainerManager implements SbLoaderCallbacks<UserContainer> {
		@Override
		public Loader<SbLoaderResult<UserContainer>> onCreateLoader(int loaderId, Bundle bundle) {
			// Any id other than 1 gets no loader.
			if (loaderId == 1) {
				return new UserContainerLoader(getActivity(), PreferenceUtils.getToken());
			}
			return null;
		}

		@Override
		public void onLoadFinished(Loader<SbLoaderResult<UserContainer>> loader, SbLoaderResult<UserContainer> userContainerSbLoaderResult) {
			// While visible, an error is cleared and dropped. When not visible, the error branch
			// is skipped and data, if present, is still used.
			if (userContainerSbLoaderResult.getException() != null && ClassFragment.this.isVisible()) {
				userContainerSbLoaderResult.setException(null);
			} else if (userContainerSbLoaderResult.getData() != null) {
				userContainer = userContainerSbLoaderResult.getData();
                networkList = new ArrayList<>();
				for (NetworkDisplay network : userContainer.getNetworks())  {
					networkList.add(network.getNetworkKey().getId());
				}
			}
		}

		@Override
		public void onLoaderReset(Loader<SbLoaderResult<UserContainer>> loader) {
		}
	}

	/**
	 * Maps a page index to its backing list; any index other than 0 to 2 gives null, and callers
	 * only pass 0 to 2.
	 */
	private List<Object> getSearchResultList(int page) {
        List<Object> list = null;
        switch (page) {
            case 0:
            list = materialsResultsList;
            break;
            case 1:
            list = classmatesResultList;
            break;
            case 2:
            list = classRelatedClassesList;
            break;
        }
        return list;
    }

    private RecyclerView.Adapter getSearchResultAdapter(int page) {
        RecyclerView.Adapter adapter = null;
        switch (page) {
            case 0:
            adapter = materialsResultsRecycAdapter;
            break;
            case 1:
            adapter = classmatesResultRecycAdapter;
            break;
            case 2:
            adapter = classRelatedRecycAdapter;
            break;
        }
        return adapter;
    }

    /**
     * Page 1 is people, page 2 is classes, and any other page is materials.
     */
    private SearchResultLoader.SEARCH_TYPE getSearchType(int page) {
        SearchResultLoader.SEARCH_TYPE searchType;
        switch (page) {
            case 1:
            searchType = SearchResultLoader.SEARCH_TYPE.PEOPLE;
            break;
            case 2:
            searchType = SearchResultLoader.SEARCH_TYPE.CLASSES;
            break;
            default:
            searchType = SearchResultLoader.SEARCH_TYPE.MATERIALS;
            break;
        }
        return searchType;
    }

    private void emptyListActionFromPromptBtn(int position) {
		// The prompt position matches the button label set on each empty page: 0 "Create" makes a
		// deck, 1 "Invite" opens invites, 2 "Search" opens search.
		switch (position) {
			case 0:
				trackEvent(EventCategory.CLASS_VIEW, EventAction.BUTTON_CLICK, "add_deck");
				Bundle addDeckBundle = new Bundle();
				if (folderId != null) {
					addDeckBundle.putString("FOLDER_ID", folderId);
				} else if (folderContentNode != null) {
					if (folderContentNode.getFolderKey() != null)
					{
						addDeckBundle.putString("FOLDER_ID", String.valueOf(folderContentNode.getFolderKey().getId()));
					}
				}
				activityHelper.createDeck(getActivity(), addDeckBundle);
				break;
			case 1:
				if (getActivity() != null) {
					trackEvent(EventCategory.CLASS_VIEW, EventAction.BUTTON_CLICK, "invite_classmate");
					activityHelper.showInviteFragment(getActivity());
				}
				break;
			case 2:
				trackEvent(EventCategory.CLASS_VIEW, EventAction.BUTTON_CLICK, "search_lib");
				activityHelper.showSearchFragment(getActivity());
				break;
		}
	}

    /**
     * Walks the relevancies in enum order, so output is grouped by relevancy; callers fill only
     * MY_FAMILY. The sort works in place on the caller's list, so a family load reorders
     * allDocumentDisplayList itself.
     */
    private List<Entity> unrollDocumentSearchResults(Map<SearchRelevancy, List<DocumentDisplay>> searchResults) {
        List<Entity> allResults = new ArrayList<>();
        List<DocumentDisplay> results;

        for (SearchRelevancy relevancy : SearchRelevancy.values()) {
            results = searchResults.get(relevancy);
            if (results != null && results.size() != 0) {
                // Sorted only while the family offset is 0, so a later page appended after a
                // footer click keeps the order it arrived in.
                if (currFamilyOffset == 0) {
                    Collections.sort(results, DocumentBase.STUDY_GUIDES_ON_TOP);
                }
                unrollHelperMatls(allResults, results);
            }
        }

        return allResults;
    }

    /**
     * Only MY_NETWORK results are kept, and only when the user has networks. They are grouped by
     * network id, and results without a network key are dropped. SparseArray keeps keys in
     * ascending order, so groups come out by increasing network id, each capped by unrollHelper.
     */
    private List<Entity> unrollFamilySearchResults(Map<SearchRelevancy, List<FamilyDisplay>> searchResults,
                                                   UserContainer user) {
        List<Entity> allResults = new ArrayList<>();
        List<FamilyDisplay> results;

        for (SearchRelevancy relevancy : SearchRelevancy.values()) {
            results = searchResults.get(relevancy);
            if (results == null || results.size() == 0) continue;
            List<NetworkDisplay> userNetworks = Collections.emptyList();
            if (user != null && user.getNetworks() != null) {
                userNetworks = user.getNetworks();
            }
            if (relevancy.equals(SearchRelevancy.MY_NETWORK)) {
                // Group by network
                if (!userNetworks.isEmpty()) {
                    SparseArray<List<FamilyDisplay>> separatedResults = new SparseArray<>();
                    for (FamilyDisplay result : results) {
                        if (result.getNetworkKey() != null) {
                            Integer id = result.getNetworkKey().getId();
                            if (separatedResults.get(id) == null) {
                                separatedResults.put(id, new ArrayList<FamilyDisplay>());
                            }
                            separatedResults.get(id).add(result);
                        }
                    }

                    for (int i = 0; i < separatedResults.size(); i++) {
                        Integer id = separatedResults.keyAt(i);
                        String name = null;
                        for (NetworkDisplay network : userNetworks) {
                            if (network.getEntityKey().getId().equals(id)) {
                                name = network.getName();
                                break;
                            }
                        }

                        unrollHelper(allResults, separatedResults.valueAt(i));
                    }
                }
            }
        }

        return allResults;
    }

    /**
     * Concatenates every relevancy group in enum order, each capped separately by unrollHelper.
     */
    private List<Entity> unrollUserSearchResults(Map<SearchRelevancy, List<UserDisplayV2>> searchResults) {
        List<Entity> allResults = new ArrayList<>();
        List<UserDisplayV2> results;

        for (SearchRelevancy relevancy : SearchRelevancy.values()) {
            results = searchResults.get(relevancy);
            if (results == null || results.size() == 0) continue;
            unrollHelper(allResults, results);
        }

        return allResults;
    }

    /**
     * Works on the whole list passed in, not on one page: 50 or 100 documents get a footer, while
     * 37 or 80 do not. Callers skip empty lists, so 0 never gets a footer here.
     */
    private void unrollHelperMatls(List<Entity> allResults, List<? extends Entity> results) {
        // A full page of results gets a "load more" footer
        if (results.size() % NUM_RESULTS_TO_GET == 0) {
            allResults.addAll(results);
            allResults.add(new SearchResultLoader.SearchResultFooter(getString(R.string.load_more_results)));
        } else {
            allResults.addAll(results);
        }
    }

    /**
     * With 60 results, the first 50 are added, then one SearchResultMore holding the other 10;
     * clicking it inserts those 10 at its own index, which pushes the More entry below them.
     */
    private void unrollHelper(List<Entity> allResults, List<? extends Entity> results) {
        if (results.size() > NUM_RESULTS_TO_SHOW) {
            allResults.addAll(results.subList(0, NUM_RESULTS_TO_SHOW));
            allResults.add(new SearchResultLoader.SearchResultMore(results.subList(NUM_RESULTS_TO_SHOW, results.size())));
        } else {
            allResults.addAll(results);
        }
    }

    /**
     * Builds a new adapter on every call and shows the strip, which otherwise stays as the layout
     * defines it.
     */
    private void populateAndShowTextbooks(List<TextBookV2> classTextbooksList) {
        TextbooksHorizRecycAdapter textbooksResultsRecycAdapter = new TextbooksHorizRecycAdapter(classTextbooksList, this);
        textbooksResultsRecycAdapter.setOnItemClickListener(onTextbookItemClickListener);

        textbooksHhorizRecycl.setVisibility(View.VISIBLE);
        textbooksHhorizRecycl.setAdapter(textbooksResultsRecycAdapter);
    }

    /**
     * "All" - Populate the RecyclerView instances with notes and list of decks
     *
     * @param position
     */
    public void populateAllMaterialsRecyclerView(int position) {
        // Runs only when both loads are done and the fragment is visible, so the first loader to
        // finish paints nothing and the second paints the merged list.
        if (myMatlsDone && classMatlsDone && isVisible()) {
            List<Object> list = getSearchResultList(position);
            list.clear();
            int decksCnt = 0;
            // The empty prompt needs both lists non-null and empty; it shows the "Create" button
            // tied to page 0 and a count of 0.
            if (allMyMatlsTypesList != null && allMyMatlsTypesList.size() == 0 && classMatlsEntityList != null && classMatlsEntityList.size() == 0) {
                CharSequence emojiMillitary = EmojiCompat.get().process("\uD83E\uDD47");
                pagerViewList.get(position).showResultsOrPromptOrErrorMsg(emojiMillitary,
                        getResources().getString(R.string.materials_empty_title),
                        getResources().getString(R.string.materials_empty_description), "Create", position);
                decksCntText.setText(Integer.toString(decksCnt));
            } else {
                // Personal folders and documents come first, then class materials.
                if (allMyMatlsTypesList != null && allMyMatlsTypesList.size() > 0) {
                    decksCnt += allMyMatlsTypesList.size();
                    list.addAll(allMyMatlsTypesList);
                }
                if (classMatlsEntityList != null && classMatlsEntityList.size() > 0) {
                    list.addAll(classMatlsEntityList);
                }
                setAllPlusTextbookDecksCnt();
                // The merged list becomes the text-filter base, so typing afterwards narrows the
                // full merged view.
                currFilteredDocumentDisplayList.clear();
                currFilteredDocumentDisplayList.addAll(list);
                pagerViewList.get(position).showResultsOrPromptOrErrorMsg(getResources().getString(R.string.search_no_search_results));

            }
            getSearchResultAdapter(position).notifyDataSetChanged();
        }
    }

    /**
     * With a server total known, the count is that total plus the user's own entries: a total of
     * 120 with 3 folders and 4 documents shows 127. Before any family response, it counts
     * classMatlsEntityList entries instead.
     */
    private void setAllPlusTextbookDecksCnt() {
        int decksCnt = 0;
        if(currTotalResults != null && currTotalResults != null){
            if(currTotalResults > 0){
                decksCnt += currTotalResults;
            }
            if (allMyMatlsTypesList != null && allMyMatlsTypesList.size() > 0) {
                decksCnt += allMyMatlsTypesList.size();
            }
        } else {
            decksCnt += classMatlsEntityList.size();
        }
        // Sends the view-class event once, with this count and the joined state.
        if (!hasTrackedViewClass) {
            Map<String, Object> params = new LinkedHashMap<>();
            params.put(AmplitudeProp.documents.name(), decksCnt);
            params.put(AmplitudeProp.joined.name(), hasJoinedClass);
            Utils.sendAmplitudeTracking(getContext(), AmplitudeEvent.View_Class, params);
            hasTrackedViewClass =true;
        }
        decksCntText.setText(Integer.toString(decksCnt));
    }

    /**
     * "My Materials" - Populate the RecyclerView instances with notes and list of decks
     *
     * @param position
     */
    public void populateMyMaterialsRecyclerView(int position) {
        // Shows only the user's folders and documents; unlike the merged view, it does not wait on
        // the done flags.
        Log.d(TAG, "Logging: populateMyMaterialsRecyclerView() position = [" + position + "]");
        if (isVisible()) {
            List<Object> list = getSearchResultList(position);
            list.clear();
            int decksCnt = 0;

            if (allMyMatlsTypesList != null && allMyMatlsTypesList.size() == 0) {
                CharSequence emojiMillitary = getString(R.string.no_materials_found);
                pagerViewList.get(position).showResultsOrPromptOrErrorMsg(emojiMillitary.toString());
                decksCntText.setText(Integer.toString(decksCnt));
            } else {
                if (allMyMatlsTypesList != null && allMyMatlsTypesList.size() > 0) {
                    decksCnt += allMyMatlsTypesList.size();
                    list.addAll(allMyMatlsTypesList);
                }
                if (list != null) {
                    decksCntText.setText(Integer.toString(list.size()));
                }
                pagerViewList.get(position).showResultsOrPromptOrErrorMsg(getResources().getString(R.string.search_no_search_results));
            }
            getSearchResultAdapter(position).notifyDataSetChanged();
        }
    }

    /**
     * A null list is ignored, so the previous filter base stays in place.
     */
    private void setCurrentDocDisplayList(List<DocumentDisplay> currList) {
        if (currList != null) {
            currFilteredDocumentDisplayList.clear();
            currFilteredDocumentDisplayList.addAll(currList);
        }
    }

    /**
     * "Filter" - Populate the RecyclerView instances with notes and list of decks filtered by query
     *
     * @param position
     */
    public void populateQueryFileredMaterialsRecycView(int position, final String query) {
        // An empty query restores the base. Any other query keeps only DocumentDisplay entries
        // whose lowercased name contains it, so folders and footers drop out. For example, with
        // "Chem Ch1" and the folder "Labs", the query "ch" keeps only "Chem Ch1".
        if (isVisible()) {
            if (query.equals("")) {
                materialsResultsList.clear();
                Log.d(TAG, "Logging: currFilteredDocumentDisplayList b " + currFilteredDocumentDisplayList.size());
                materialsResultsList.addAll(currFilteredDocumentDisplayList);
            } else {

                filteredDocumentDisplayList = new ArrayList<>();
                DocumentDisplay documentDisplay;
                for (Object matlObject : currFilteredDocumentDisplayList) {
                    boolean strHasText = !StringUtils.isNullOrEmpty(query);
                    if (strHasText && matlObject instanceof DocumentDisplay) {
                        documentDisplay = (DocumentDisplay) matlObject;
                        if (documentDisplay.getName().toLowerCase().contains(query)) {
                            filteredDocumentDisplayList.add(documentDisplay);
                        }
                    }
                }

                materialsResultsList.clear();
                Log.d(TAG, "Logging: filteredDocumentDisplayList b " + filteredDocumentDisplayList.size());
                materialsResultsList.addAll(filteredDocumentDisplayList);
                // The count changes only for a non-empty query; restoring the base leaves the last
                // count text as it was.
                decksCntText.setText(Integer.toString(materialsResultsList.size()));
            }
            Log.d(TAG, "Logging: populateQueryFileredMaterialsRecycView materialsResultsList b " + materialsResultsList.size());
            getSearchResultAdapter(position).notifyDataSetChanged();
            pagerViewList.get(position).showResultsOrPromptOrErrorMsg(getResources().getString(R.string.no_materials_found));
        }
    }

    /**
     * "Filter" - Populate the RecyclerView instances with notes and list of decks filtered by query
     *
     * @param position
     * @param query
     */
    public void popuFiltrdClassmatesOtherInstructMatlsRecycView(int position, final String query, FilterType filterType) {

        // Replaces the filter base with a new list, so typing afterwards narrows this
        // group-filtered result, not the full set.
        if (isVisible()) {

            currFilteredDocumentDisplayList = new ArrayList<>();
            if (allDocumentDisplayList != null && allDocumentDisplayList.size() > 0) {
                for (DocumentDisplay documentDisplay : allDocumentDisplayList) {

                    boolean strHasText = !StringUtils.isNullOrEmpty(query);
                    if (strHasText) {
                        // This query test is case-sensitive, unlike the text-box filter; the
                        // callers in this class pass a null query, so the group path is the one
                        // taken.
                        if (documentDisplay.getName().contains(query.toString())) {
                            currFilteredDocumentDisplayList.add(documentDisplay);
                        }
                    } else {

                        // If not query, then we're dealing with the classmates or instructors filters
                        if (filterType == FilterType.MY_GROUP) {
                            // Filter by current user's group
                            if (documentDisplay.getGroupKey() != null) {
                                // A set groupId must parse as an integer, or parseInt throws.
                                if (!StringUtils.isNullOrEmpty(groupId) && documentDisplay.getGroupKey().getId() == Integer.parseInt(groupId)) {
                                    currFilteredDocumentDisplayList.add(documentDisplay);
                                }
                            }
                        } else if (filterType == FilterType.NOT_MY_GROUP) {
                            // Filter by not current user's group
                            if (documentDisplay.getGroupKey() != null) {
                                // With groupId "42", a document in group 7 passes here and one in
                                // group 42 passes MY_GROUP. Documents without a group key pass
                                // neither filter.
                                if (StringUtils.isNullOrEmpty(groupId) || documentDisplay.getGroupKey().getId() != Integer.parseInt(groupId)) {
                                    currFilteredDocumentDisplayList.add(documentDisplay);
                                }
                            }
                        }
                    }
                }
            }

            materialsResultsList.clear();
            materialsResultsList.addAll(currFilteredDocumentDisplayList);
            decksCntText.setText(Integer.toString(materialsResultsList.size()));
            Log.d(TAG, "Logging: popuFiltrdClassmatesOtherInstructMatlsRecycView materialsResultsList b " + materialsResultsList.size());
            getSearchResultAdapter(position).notifyDataSetChanged();
            pagerViewList.get(position).showResultsOrPromptOrErrorMsg(getResources().getString(R.string.no_materials_found));
        }
    }

    /**
     * "Filter:Other Classes's" - Populate the RecyclerView instances with list of decks
     *
     * @param position
     */
    public void popFilterOtherClsMatlsRecyclerView(int position) {
        // Shows classMatlsEntityList alone, which after an other-classes load holds only those
        // documents.
        Log.d(TAG, "Logging: popFilterOtherClsMatlsRecyclerView() position = [" + position + "]");
        if (isVisible()) {
            List<Object> list = getSearchResultList(position);
            list.clear();
            int decksCnt = 0;

            if (classMatlsEntityList != null && classMatlsEntityList.size() == 0) {
                CharSequence emojiMillitary = getString(R.string.no_materials_found);

                pagerViewList.get(position).showResultsOrPromptOrErrorMsg(emojiMillitary.toString());
                decksCntText.setText(Integer.toString(decksCnt));
            } else {
                Log.d(TAG, "Logging: popFilterOtherClsMatlsRecyclerView classMatlsEntityList " + classMatlsEntityList.size());
                if (classMatlsEntityList != null && classMatlsEntityList.size() > 0) {
                    list.addAll(classMatlsEntityList);
                }
                if (list != null) {
                    decksCntText.setText(Integer.toString(list.size()));
                }
                Log.d(TAG, "Logging: popFilterOtherClsMatlsRecyclerView searchResultList " + list.size());
                pagerViewList.get(position).showResultsOrPromptOrErrorMsg(getResources().getString(R.string.search_no_search_results));
            }
            getSearchResultAdapter(position).notifyDataSetChanged();
        }
    }

    /**
     * "Filter:Textbooks" - Populate the RecyclerView instances with a page of textbook decks
     *
     * @param position
     */
    public void popFiltrTxtbksMatlsRecyclerView(int position, int txtBkMatlsTotal) {
        // Pages through textbook documents using the currTextBkOffset field; the loader's
        // parameter of the same name is only the request offset.
        Log.d(TAG, "Logging: popFilterOtherClsMatlsRecyclerView() position = [" + position + "]");
        if (isVisible()) {
            List<Object> list = getSearchResultList(position);

            // A nonzero offset means earlier pages are shown, so the last row, the previous page's
            // footer, is removed before this page is appended. Example: 50 documents plus a footer
            // give offset 50; a second page of 20 drops the footer and ends at 70 rows, offset 70,
            // with no footer.
            if (currTextBkOffset == 0) {
                list.clear();
            } else {
                list.remove(list.size()-1);
            }

            int decksCnt = 0;

            if (classMatlsEntityList != null && classMatlsEntityList.size() == 0) {
                CharSequence emojiMillitary = getString(R.string.no_materials_found);

                pagerViewList.get(position).showResultsOrPromptOrErrorMsg(emojiMillitary.toString());
                decksCntText.setText(Integer.toString(decksCnt));
            } else {
                Log.d(TAG, "Logging: popFilterOtherClsMatlsRecyclerView classMatlsEntityList " + classMatlsEntityList.size());
                if (classMatlsEntityList != null && classMatlsEntityList.size() > 0) {
                    list.addAll(classMatlsEntityList);
                    // The next textbook request starts from the number of documents in the list,
                    // not counting a trailing load-more footer.
                    currTextBkOffset = list.size();
                    if (list.get(list.size() - 1) instanceof SearchResultLoader.SearchResultFooter) {
                        currTextBkOffset--;
                    }
                }
                if (list != null) {
                    // Shows the server's total, not the number of rows loaded so far.
                    decksCntText.setText(Integer.toString(txtBkMatlsTotal));
                }
                Log.d(TAG, "Logging: popFilterOtherClsMatlsRecyclerView searchResultList " + list.size());
                pagerViewList.get(position).showResultsOrPromptOrErrorMsg(getResources().getString(R.string.search_no_search_results));
            }
            getSearchResultAdapter(position).notifyDataSetChanged();
        }
    }

    /**
     * Populate the RecyclerView instances with list of decks and notes (and their titles)
     *
     * @param result to populate
     */
    public void populateRecyclerView(int position, List<Entity> result) {
        // A null result shows the load-error text; otherwise the no-results text is passed along
        // with the list.
        if (isVisible()) {
            List<Object> list = getSearchResultList(position);
            list.clear();
            if (result == null) {
                pagerViewList.get(position).showResultsOrPromptOrErrorMsg(getResources().getString(R.string.search_error_unable_to_load_results));
            } else {
                list.addAll(result);
                pagerViewList.get(position).showResultsOrPromptOrErrorMsg(getResources().getString(R.string.search_no_search_results));
            }
            getSearchResultAdapter(position).notifyDataSetChanged();
        }
    }

    /**
     * Handles click event from views in the RecyclerViews.
     *
     * @param object
     * @param v
     * @param position
     */
    public void onItemClickRecycViews(Object object, View v, int position) {
        // Uses the current page's list and adapter, not the list the click came from; the hidden
        // results are inserted at the More entry's index.
        if (object instanceof SearchResultLoader.SearchResultMore) {
            SearchResultLoader.SearchResultMore more = (SearchResultLoader.SearchResultMore) object;
            if (more.hasMore()) {
                List<Entity> result = more.getMore();
                if (result != null) {
                    getSearchResultList(currentPage).addAll(position, result);
                    getSearchResultAdapter(currentPage).notifyDataSetChanged();
                }
            }
        } else if (object instanceof RecentSearch) {
            // Puts the recent query into the action-bar search view and submits it; without that
            // view, only the query field changes.
            trackEvent(EventCategory.CLASS_VIEW, EventAction.performed_recent_search, slidingTabsTitleArray[currentPage]);
            RecentSearch recentSearch = (RecentSearch) object;
            query = recentSearch.getQuery();
            if (searchViewActionbar != null) {
                searchViewActionbar.setQuery(query, true);
            }
        } else if (object instanceof DocumentDisplay) {
            trackEvent(EventCategory.CLASS_VIEW, EventAction.clicked_materials, position);
            activityHelper.openDocument(getActivity(), (DocumentDisplay)object);
        } else if (object instanceof FolderDisplayV2) {
            trackEvent(EventCategory.CLASS_VIEW, EventAction.clicked_materials, position);
            activityHelper.openFolderV2(getActivity(), (FolderDisplayV2)object, true, false, false);
        } else if (object instanceof UserDisplayV2) {
            trackEvent(EventCategory.CLASS_VIEW, EventAction.clicked_classmates, position);
            activityHelper.openClassmate(getActivity(), ((UserDisplayV2)object).getId());
        } else if (object instanceof UserDisplay) {
            trackEvent(EventCategory.CLASS_VIEW, EventAction.clicked_classmates, position);
            activityHelper.openClassmate(getActivity(), (UserDisplay)object);
        } else if (object instanceof FamilyDisplay) {
            trackEvent(EventCategory.CLASS_VIEW, EventAction.clicked_related_class, position);
            FamilyDisplay family = (FamilyDisplay)object;
            // Overwrites this fragment's familyId and className with the clicked family before the
            // join flow reads them.
            familyId = Integer.toString(family.getEntityKey().getId());
            className = family.getFullName();
            joinClassSetup();
        } else if (object instanceof SearchResultLoader.SearchResultFooter) {
            // Filter 1 asks for the next family page from the count already gathered and appends
            // to it; filter 4 asks for the next textbook page. Other filters only close the sheet.
            if (currFilter == 1) {
                currFamilyOffset = allDocumentDisplayList.size();
                Log.d(TAG, "Logging: onItemClickRecycViews currFamilyOffset " + currFamilyOffset);
                loadV2ClassMaterialsByFamilyRx(0, familyId, false);
            } else if (currFilter == 4) {
                Log.d(TAG, "Logging: onItemClickRecycViews currTextBkOffset " + currTextBkOffset);
                loadV2TextbookMaterialsByFolderRx(0, folderId, currTextBkOffset);
            }
            closeBottomSheet();
        }
    }

    /**
     * Fetches one page of 50 family materials starting at currFamilyOffset, on an IO thread, with
     * results delivered on the main thread. The flag either starts a new gathered list or appends
     * to it.
     */
    private void loadV2ClassMaterialsByFamilyRx(final int position, String familyIdStr, final boolean resetAllDocDispList) {

        Log.d(TAG, "Logging: familyIdStr z " + familyIdStr);
        Log.d(TAG, "Logging: currFamilyOffset z " + currFamilyOffset);

        ApiV2RestClient.getApiV2Client(true, DocumentDisplay.class, new DocumentDisplayDeserializer(), GroupKey.class, new GroupKeyDeserializer(), FamilyKey.class, new FamilyKeyDeserializer())
                .getMaterialsForFamilyRx(familyIdStr, currFamilyOffset, NUM_RESULTS_TO_GET).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<ClassDocumentResults>() {
                    @Override
                    public void onCompleted() {
                        classMatlsDone = true;
                    }

                    @Override
                    public void onError(Throwable e) {
                        Log.e(TAG, "Logging: loadV2ClassMaterialsByFamilyRx " + e);
                        // Marks this half done without repainting; the merged view is painted when
                        // the other load finishes.
                        classMatlsDone = true;
                        if (getActivity() != null) {
                            Toast.makeText(getActivity(), R.string.search_error_unable_to_load_results, Toast.LENGTH_SHORT).show();
                            pagerViewList.get(position).showResultsOrPromptOrErrorMsg(getResources().getString(R.string.search_error_unable_to_load_results));
                        }
                    }

                    @Override
                    public void onNext(ClassDocumentResults result) {
                        if (isAdded()) {
                            if (result != null) {
                                List<SearchDocumentV2> searchDocumentV2List;
                                DocumentDisplay documentDisplay;

                                // The server total updates the header count before the page itself
                                // is processed.
                                currTotalResults = result.getTotalResultsInGroups();
                                setAllPlusTextbookDecksCnt();
                                Log.d(TAG, "Logging: loadV2ClassMaterialsByFamilyRx currTotalResults " + String.valueOf(currTotalResults));

                                searchDocumentV2List = result.getResults();
                                if (searchDocumentV2List != null) {
                                    if (searchDocumentV2List.size() > 0) {
                                        Map<SearchRelevancy, List<DocumentDisplay>> searchResultsMap = new HashMap<>();
                                        // When appending, earlier pages stay, and the whole
                                        // gathered list is unrolled again below, so its size
                                        // decides the footer: 50 then 30 makes 80 and no footer.
                                        if (resetAllDocDispList) {
                                            allDocumentDisplayList = new ArrayList<>();
                                        }
                                        Log.d(TAG, "Logging: loadV2ClassMaterialsByFamilyRx searchDocumentV2List.size() " + searchDocumentV2List.size());
                                        for (SearchDocumentV2 searchDocumentV2 : searchDocumentV2List) {
                                            documentDisplay = searchDocumentV2.getData();
                                            if (searchDocumentV2.getNetwork() != null && searchDocumentV2.getNetwork().getName() != null) {
                                                documentDisplay.setNetworkName(searchDocumentV2.getNetwork().getName());
                                            }
                                            // Each document takes its network's name from the
                                            // search wrapper when one is present.
                                            allDocumentDisplayList.add(documentDisplay);
                                        }

                                        if (allDocumentDisplayList.size() > 0) {
                                            searchResultsMap.put(SearchRelevancy.MY_FAMILY, allDocumentDisplayList);
                                        }

                                        if (searchResultsMap.size() > 0) {
                                            classMatlsEntityList = unrollDocumentSearchResults(searchResultsMap);
                                        }
                                    }
                                    // The flag is set before painting because
                                    // populateAllMaterialsRecyclerView checks it; an empty page
                                    // still repaints with the lists unchanged.
                                    classMatlsDone = true;
                                    populateAllMaterialsRecyclerView(position);
                                } else {
                                    pagerViewList.get(position).showResultsOrPromptOrErrorMsg(getString(R.string.search_error_unable_to_load_results));
                                }

                            } else {
                                pagerViewList.get(position).showResultsOrPromptOrErrorMsg(getResources().getString(R.string.search_error_unable_to_load_results));
                            }

                            classMatlsDone = true;
                        }
                    }
                });
    }

    /**
     * Loads the class folder node with its textbooks and group, fills the textbook strip and the
     * user's folders and documents, then repaints either the merged view or the personal-only
     * view, depending on the last argument.
     */
    private void loadV2MyMaterialsRx(final int position, String contentNodeId, final boolean myMatlsOnly) {

        Log.d(TAG, "Logging: loadV2MyMaterialsRx() position = [" + position + "], contentNodeId = [" + contentNodeId + "]");

        String[] withParams2 = {"textbooks", "group"};
        ApiV2RestClient.getApiV2Client(FolderKey.class, new FolderKeyDeserializer())
                .getGroupClassInfoFromFolderContentIdRx(contentNodeId, withParams2)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Object>() {
                    @Override
                    public void onCompleted() {
                        myMatlsDone = true;
                    }

                    @Override
                    public void onError(Throwable e) {
                        Log.e(TAG, "Logging: loadV2MyMaterialsRx retrofitError " + e);
                        // Marks this half done and tries the merged repaint, even in personal-only
                        // mode.
                        myMatlsDone = true;
                        populateAllMaterialsRecyclerView(position);
                        if (getActivity() != null) {
                            Toast.makeText(getActivity(), R.string.error_server_try_again, Toast.LENGTH_LONG).show();
                        }
                    }

                    @Override
                    public void onNext(Object result) {

                        if (isAdded()) {
                            if (result != null) {
                                List<Entity> myMatlsEntityList = new ArrayList<>();
                                Map<SearchRelevancy, List<DocumentDisplay>> searchResultsMap = new HashMap<>();

                                // The response arrives untyped, so it is written to JSON and read
                                // back as a map to reach its keys.
                                Gson gson = new Gson();
                                String json = gson.toJson(result);

                                HashMap<String, Object> responseMap = new Gson().fromJson(json,
                                        new TypeToken<HashMap<String, Object>>() {
                                        }.getType());

                                Object familyObj = responseMap.get("");
                                String json5 = gson.toJson(familyObj);

                                Object textbookObj = responseMap.get("textbooks");
                                String textbooksJson = gson.toJson(textbookObj);

                                // Gson writes a missing key as the text "null", so textbooksJson is not
                                // null even without textbooks. The JSONArray constructor then
                                // throws, and the catch keeps the previous classTextbooksList.
                                if (textbooksJson != null) {
                                    JSONArray textBooksArray;
                                    try {
                                        textBooksArray = new JSONArray(textbooksJson);
                                        classTextbooksList = new ArrayList<>();
                                        if (textBooksArray != null) {
                                            int len = textBooksArray.length();
                                            for (int i = 0; i < len; i++) {
                                                TextBookV2 classTextbook = gson.fromJson(textBooksArray.getJSONObject(i).toString(), TextBookV2.class);
                                                classTextbooksList.add(classTextbook);
                                            }
                                        }
                                        if (classTextbooksList.size() > 0) {
                                            populateAndShowTextbooks(classTextbooksList);
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }

                                JSONObject jsonObject = null;
                                try {
                                    jsonObject = new JSONObject(json5);

                                    JSONArray myMatlsChildrenArray = jsonObject.getJSONArray("children");

                                    // Recreated before parsing, so a parse error partway leaves
                                    // only the documents read so far.
                                    myDocumentDisplayList = new ArrayList<>();

                                    if (myMatlsChildrenArray != null) {

                                        allMyMatlsTypesList = new ArrayList<>();

                                        // Children are read in reverse order
                                        for (int i = myMatlsChildrenArray.length() - 1; i >= 0; i--) {

                                            JSONObject result1 = myMatlsChildrenArray.getJSONObject(i);
                                            String nodeType = myMatlsChildrenArray.getJSONObject(i).getString("nodeType");
                                            // CONTAINER children become folders carrying their
                                            // item count; ITEM children become documents built
                                            // field by field.
                                            if (nodeType.equals("CONTAINER")) {

                                                FolderDisplayV2 folderDisplay = gson.fromJson(myMatlsChildrenArray.getJSONObject(i).getJSONObject("folder").toString(), FolderDisplayV2.class);
                                                Integer folderItemsCnt = myMatlsChildrenArray.getJSONObject(i).getInt("size");
                                                if (folderItemsCnt != null) {
                                                    folderDisplay.setSize(folderItemsCnt);
                                                }
                                                allMyMatlsTypesList.add(folderDisplay);

                                            } else if (nodeType.equals("ITEM")) {
                                                // Document id, name, type, card count and creator
                                                // are read directly, and a missing key throws
                                                // JSONException, which the outer catch handles.
                                                Integer documentCardsSizeInt = result1.getInt("size");
                                                JSONObject documentObj = result1.getJSONObject("document");
                                                Integer documentIdInt = documentObj.getInt("id");
                                                String documentName = documentObj.getString("name");
                                                String documentType = documentObj.getString("type");
                                                JSONObject creatorObj = documentObj.getJSONObject("creator");
                                                Integer creatorIdInt = creatorObj.getInt("id");
                                                UserDisplay userDisplay = gson.fromJson(creatorObj.toString(), UserDisplay.class);
                                                if (creatorIdInt != null) {
                                                    UserKey userKey = new UserKey(creatorIdInt);
                                                    userDisplay.setUserKey(userKey);
                                                }
                                                DocumentDisplay documentDisplay = new DocumentDisplay(documentIdInt);
                                                documentDisplay.setName(documentName);
                                                if (!StringUtils.isNullOrEmpty(documentType)) {
                                                    // valueOf throws for a type name the enum does not
                                                    // define; the outer catch then shows the error
                                                    // toast.
                                                    documentDisplay.setType(DocumentBase.DOC_TYPE.valueOf(documentType));
                                                }
                                                if (documentCardsSizeInt != null) {
                                                    documentDisplay.setNumberOfCards(documentCardsSizeInt);
                                                }
                                                documentDisplay.setCreator(userDisplay);

                                                myDocumentDisplayList.add(documentDisplay);
                                            }
                                        }

                                        if (myDocumentDisplayList.size() > 0) {
                                            searchResultsMap.put(SearchRelevancy.MY_FAMILY, myDocumentDisplayList);
                                        }

                                        if (searchResultsMap.size() > 0) {
                                            myMatlsEntityList = unrollDocumentSearchResults(searchResultsMap);
                                        }

                                        Log.d(TAG, "Logging: myMatlsEntityList size " + myMatlsEntityList.size());

                                        // Folders come first, in reverse of the server's order,
                                        // then documents after unrolling, with a footer if there
                                        // are a multiple of 50.
                                        allMyMatlsTypesList.addAll(myMatlsEntityList);
                                        Log.d(TAG, "Logging: allMyMatlsTypesList " + allMyMatlsTypesList.size());
                                        Log.d(TAG, "Logging: myMatlsOnly " + myMatlsOnly);
                                        myMatlsDone = true;
                                        // Personal-only mode makes the documents the text-filter
                                        // base and paints only them; otherwise the merged view is
                                        // attempted.
                                        if (myMatlsOnly) {
                                            setCurrentDocDisplayList(myDocumentDisplayList);
                                            populateMyMaterialsRecyclerView(position);
                                        } else {
                                            populateAllMaterialsRecyclerView(position);
                                        }
                                    }
                                } catch (Exception e) {
                                    // Shows an error toast; the block after this catch still marks
                                    // done and repaints with whatever the lists hold.
                                    Log.e(TAG, "error loadV2MyMaterialsRx ", e);
                                    Toast.makeText(getActivity(), R.string.error_materials_empty_text, Toast.LENGTH_LONG).show();
                                }
                            } else {
                                Log.e(TAG, "Logging: loadV2MyMaterialsRx fail");
                                pagerViewList.get(position).showResultsOrPromptOrErrorMsg(getString(R.string.search_error_unable_to_load_results));
                                myMatlsDone = true;
                                if (myMatlsOnly) {
                                    setCurrentDocDisplayList(myDocumentDisplayList);
                                    populateMyMaterialsRecyclerView(position);
                                } else {
                                    populateAllMaterialsRecyclerView(position);
                                }
                            }

                            // Runs after every branch above, including the catch, so a successful
                            // response marks done and repaints a second time.
                            myMatlsDone = true;
                            if (myMatlsOnly) {
                                setCurrentDocDisplayList(myDocumentDisplayList);
                                populateMyMaterialsRecyclerView(position);
                            } else {
                                populateAllMaterialsRecyclerView(position);
                            }
                        }
                    }
                });
    }

    /**
     * Reads the group, its family and the family's network to fill the instructor and school text,
     * and sets familyId, which starts the family-based loads.
     */
    private void loadV2schoolNameInstructNameRx(String contentNodeId, Boolean textbooksAndGroups) {

        String[] withParams2 = {"group"};

        ApiV2RestClient.getApiV2Client().getGroupClassInfoFromFolderContentIdRx(contentNodeId, withParams2).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<Object>() {
                    @Override
                    public void onCompleted() {}

                    @Override
                    public void onError(Throwable e) {
                        Log.e(TAG, "Logging: loadV2schoolNameInstructNameRx retrofitError " + e);
                        if (getActivity() != null) {
                            Toast.makeText(getActivity(), R.string.error_server_try_again, Toast.LENGTH_LONG).show();
                        }
                    }

                    @Override
                    public void onNext(Object responseBody) {

                        if (isAdded()) {
                            if (responseBody != null) {
                                Gson gson = new Gson();
                                // Untyped response; each nested object is written back to JSON and
                                // read as a map to go one level deeper.
                                String json = gson.toJson(responseBody);
                                HashMap<String, String> map = new Gson().fromJson(json,
                                        new TypeToken<HashMap<String, Object>>() {
                                        }.getType());
                                Object groupObj = map.get("group");
                                String groupObjStr = gson.toJson(groupObj);

                                HashMap<String, Object> map2 = new Gson().fromJson(groupObjStr,
                                        new TypeToken<HashMap<String, Object>>() {
                                        }.getType());
                                Object familyObj = map2.get("family");
                                Object instructNameObj = map2.get("name");

                                String json5 = gson.toJson(familyObj);
                                HashMap<String, Object> map5 = new Gson().fromJson(json5,
                                        new TypeToken<HashMap<String, Object>>() {
                                        }.getType());
                                // Gson reads untyped JSON numbers as Double, so an id of 1234
                                // comes back as 1234.0 and becomes "1234" through intValue.
                                Double familyIdDouble = Double.parseDouble(gson.toJson(map5.get("id")));
                                int familyIdInt = familyIdDouble.intValue();
                                familyId = Integer.toString(familyIdInt);

                                // The group's own name is shown as the instructor.
                                instructName = (String) instructNameObj;
                                if (!StringUtils.isNullOrEmpty(instructName)) {
                                    instrText.setText("Instructed by " + instructName);
                                }
                                String json7 = gson.toJson(familyObj);
                                HashMap<String, Object> map7 = new Gson().fromJson(json7,
                                        new TypeToken<HashMap<String, Object>>() {
                                        }.getType());
                                Object networkObj = map7.get("network");

                                String json8 = gson.toJson(networkObj);
                                HashMap<String, Object> map8 = new Gson().fromJson(json8,
                                        new TypeToken<HashMap<String, Object>>() {
                                        }.getType());
                                Object schoolNameObj = map8.get("name");

                                schoolName = (String) schoolNameObj;
                                if (!StringUtils.isNullOrEmpty(schoolName)) {
                                    schoolText.setText(schoolName);
                                }

                                // The family materials and related loads start only if the
                                // materials page is still selected when this response arrives.
                                if (currentPage == 0 && !StringUtils.isNullOrEmpty(familyId)) {
                                    loadV2ClassMaterialsByFamilyRx(0, familyId, true);
                                    loadV2RelatedClassesRx(2, Integer.parseInt(familyId));
                                }

                            } else {
                                Log.e(TAG, "Logging: loadV2schoolNameInstructNameRx fail");
                                Toast.makeText(getActivity(), R.string.error_no_classes_found, Toast.LENGTH_LONG).show();
                            }
                        }
                    }
                });
    }

    /**
     * Loads classmates for a folder and hands the list to createClassMatesListForRecyc; a null
     * result or list shows the load-error text.
     */
    private void loadV2ClassMatesFromFolderIdRx(final int position, String contentNodeId) {

        ApiV2RestClient.getApiV2Client(UserKey.class, new UserKeyDeserializer(), UserSearchContainer.class, new UserSearchContainerDeserializer())
                .getClassmateListFromFolderContentIdRx(contentNodeId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<ClassMatesCourseMatesResults>() {
                    @Override
                    public void onCompleted() {}

                    @Override
                    public void onError(Throwable e) {
                        Log.e(TAG, "Logging: loadV2ClassMatesFromFolderIdRx onError " + e);
                        if (getActivity() != null) {
                            Toast.makeText(getActivity(), R.string.search_error_unable_to_load_results, Toast.LENGTH_SHORT).show();
                            pagerViewList.get(position).showResultsOrPromptOrErrorMsg(getResources().getString(R.string.search_error_unable_to_load_results));
                        }
                    }

                    @Override
                    public void onNext(ClassMatesCourseMatesResults result) {

                        List<ClassMateResultV2> classMateResultV2List;

                        if (isAdded()) {
                            if (result != null) {
                                classMateResultV2List = result.getResults();
                                if (classMateResultV2List != null) {

                                    createClassMatesListForRecyc(position, classMateResultV2List);

                                } else {
                                    pagerViewList.get(position).showResultsOrPromptOrErrorMsg(getString(R.string.search_error_unable_to_load_results));
                                }
                            } else {
                                pagerViewList.get(position).showResultsOrPromptOrErrorMsg(getResources().getString(R.string.search_error_unable_to_load_results));
                            }
                        }
                    }
                });
    }

    /**
     * Same as the folder variant but keyed by family id, which must parse as an integer.
     */
    private void loadV2ClassMatesListFromFamilyRx(final int position, String familyId) {

        int family_id =  Integer.parseInt(familyId);
        ApiV2RestClient.getApiV2Client(UserKey.class, new UserKeyDeserializer(), UserSearchContainer.class, new UserSearchContainerDeserializer())
                .getClassmateListFromFamilyRx(family_id)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<ClassMatesCourseMatesResults>() {
                    @Override
                    public void onCompleted() {}

                    @Override
                    public void onError(Throwable e) {
                        Log.e(TAG, "Logging: loadV2ClassMatesListFromFamilyRx onError " + e);
                        if (getActivity() != null) {
                            Toast.makeText(getActivity(), R.string.search_error_unable_to_load_results, Toast.LENGTH_SHORT).show();
                            pagerViewList.get(position).showResultsOrPromptOrErrorMsg(getResources().getString(R.string.search_error_unable_to_load_results));
                        }
                    }

                    @Override
                    public void onNext(ClassMatesCourseMatesResults result) {

                        List<ClassMateResultV2> classMateResultV2List;

                        if (isAdded()) {
                            if (result != null) {
                                classMateResultV2List = result.getResults();
                                if (classMateResultV2List != null) {

                                    createClassMatesListForRecyc(position, classMateResultV2List);

                                } else {
                                    pagerViewList.get(position).showResultsOrPromptOrErrorMsg(getString(R.string.search_error_unable_to_load_results));
                                }
                            } else {
                                pagerViewList.get(position).showResultsOrPromptOrErrorMsg(getResources().getString(R.string.search_error_unable_to_load_results));
                            }
                        }
                    }
                });
     }

    /**
     * Builds the people list from keyed results: "classmates" entries are always kept,
     * "coursemates" only while the class is not joined, both in response order. Other keys are
     * skipped.
     */
    private void createClassMatesListForRecyc(int position, List<ClassMateResultV2> classMateResultV2List) {

        classMatesEntityList = new ArrayList<>();
        List<ClassMateResultV2> classmatesResultList = new ArrayList<>();
        List<UserDisplayV2> classmatesUserDisplayV2List = new ArrayList<>();
        List<ClassMateResultV2> coursematesResultList = new ArrayList<>();

        if (classMateResultV2List.size() > 0) {
            for (ClassMateResultV2 classMateResult : classMateResultV2List) {
                UserDisplayV2 thisUserDisplayV2;
                if (classMateResult.getKey().equals("classmates")) {
                    classmatesResultList.add(classMateResult);
                    thisUserDisplayV2 = classMateResult.getValue();
                    classmatesUserDisplayV2List.add(thisUserDisplayV2);
                } else if (!hasJoinedClass && classMateResult.getKey().equals("coursemates")) {
                    coursematesResultList.add(classMateResult);
                    classmatesUserDisplayV2List.add(classMateResult.getValue());
                }
            }
            classMatesEntityList.addAll(classmatesUserDisplayV2List);
        }

        // An empty list shows the "Invite" prompt tied to page 1 and a count of 0.
        if (classMatesEntityList.size() == 0) {
            CharSequence emojiMyFace = "";
            if (EmojiCompat.get().getLoadState() == EmojiCompat.LOAD_STATE_SUCCEEDED) {
                emojiMyFace = "";
            }

            pagerViewList.get(position).showResultsOrPromptOrErrorMsg(emojiMyFace, getResources().getString(R.string.classmates_empty_title),
                    getResources().getString(R.string.classmates_empty_description), "Invite", position);
            peopleCntText.setText("0");
        } else {
            peopleCntText.setText(Integer.toString(classMatesEntityList.size()));
        }
        // populateRecyclerView runs in both cases, so the page's list and adapter are refreshed
        // even when empty.
        populateRecyclerView(position, classMatesEntityList);
    }

    /**
     * Loads up to 50 suggested classes for the family into page 2; an error or empty result shows
     * the "Search" prompt, tied to page 2.
     */
    private void loadV2RelatedClassesRx(final int position, int familyId) {
        ApiV2RestClient.getApiV2Client(FamilyDisplay.class, new FamilyDisplayNetObjDeserializer())
                .getClassesSuggestedRx(familyId, NUM_RESULTS_TO_GET).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<ArrayList<FamilyDisplay>>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        Log.e(TAG, "Logging: loadV2RelatedClassesRx retrofitError " + e);
                        if (getActivity() != null) {
                            CharSequence emojiMyFace = EmojiCompat.get().process("\uD83D\uDD0D");
                            pagerViewList.get(position).showResultsOrPromptOrErrorMsg(emojiMyFace,
                                    getResources().getString(R.string.related_empty_title),
                                    getResources().getString(R.string.related_empty_description), "Search", position);
                        }
                    }

                    @Override
                    public void onNext(ArrayList<FamilyDisplay> result) {

                        if (isAdded()) {
                            if (result != null) {
                                // An empty result still clears the page through
                                // populateRecyclerView before the prompt replaces the message.
                                if (result.size() > 0) {

                                    List<Entity> relatedClassEntityList = new ArrayList<>();
                                    relatedClassEntityList.addAll(result);
                                    populateRecyclerView(position, relatedClassEntityList);

                                } else {
                                    List<Entity> relatedClassEntityList = new ArrayList<>();
                                    populateRecyclerView(position, relatedClassEntityList);

                                    CharSequence emojiMyFace = EmojiCompat.get().process("\uD83D\uDD0D");
                                    pagerViewList.get(position).showResultsOrPromptOrErrorMsg(emojiMyFace,
                                            getResources().getString(R.string.related_empty_title),
                                            getResources().getString(R.string.related_empty_description), "Search", position);
                                }
                            } else {
                                pagerViewList.get(position).showResultsOrPromptOrErrorMsg(getResources().getString(R.string.search_error_unable_to_load_results));
                                Log.d(TAG, "no results from V2 call");
                            }
                        }
                    }
                });
    }

    /**
     * Loads up to 50 documents from other classes of the family, unrolls them into
     * classMatlsEntityList, makes them the text-filter base and shows them alone.
     */
    private void loadV2OtherClassesMatlsRx(final int position, String familyIdStr) {

        int familyIdInt = Integer.parseInt(familyIdStr);

        ApiV2RestClient.getApiV2Client(true, DocumentDisplay.class, new DocumentDisplayDeserializer(), GroupKey.class, new GroupKeyDeserializer(), FamilyKey.class, new FamilyKeyDeserializer())
                .getOtherFamiliesClassesMatlsMatlsRx(familyIdInt, NUM_RESULTS_TO_GET).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<ArrayList<DocumentDisplay>>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        Log.e(TAG, "Logging: loadV2OtherClassesMatlsRx " + e);
                    }

                    @Override
                    public void onNext(ArrayList<DocumentDisplay> result) {

                        // The local list shadows the field of the same name; the field is left
                        // untouched.
                        if (isAdded()) {
                            Log.d(TAG, "Logging: loadV2OtherClassesMatlsRx result " + result);
                            List<DocumentDisplay> classDocumentDisplayList = new ArrayList<>();
                            if (result != null) {
                                classDocumentDisplayList = result;
                                if (classDocumentDisplayList.size() > 0) {

                                    Map<SearchRelevancy, List<DocumentDisplay>> searchResultsMap = new HashMap<>();
                                    if (classDocumentDisplayList.size() > 0) {
                                        searchResultsMap.put(SearchRelevancy.MY_FAMILY, classDocumentDisplayList);
                                    }

                                    if (searchResultsMap.size() > 0) {
                                        classMatlsEntityList = unrollDocumentSearchResults(searchResultsMap);
                                        Log.d(TAG, "Logging: loadV2OtherClassesMatlsRx classMatlsEntityList.size() " + classMatlsEntityList.size());
                                    }
                                    setCurrentDocDisplayList(classDocumentDisplayList);
                                    popFilterOtherClsMatlsRecyclerView(position);

                                } else {
                                    // Else, if 0, then we still want to clear classMatlsEntityList and notify adapter.
                                    classMatlsEntityList.clear();
                                    // A null or empty result still clears the shown list and makes
                                    // an empty list the filter base.
                                    setCurrentDocDisplayList(classDocumentDisplayList);
                                    popFilterOtherClsMatlsRecyclerView(position);
                                }
                            } else {
                                // Else, if result is null, then we still want to clear classMatlsEntityList and notify adapter.
                                classMatlsEntityList.clear();
                                setCurrentDocDisplayList(classDocumentDisplayList);
                                popFilterOtherClsMatlsRecyclerView(position);
                                Log.d(TAG, "no results from V2 call");
                            }
                        }
                    }
                });

    }

    /**
     * The offset parameter shadows the field and is used only for the request; the page is
     * unrolled on its own, and popFiltrTxtbksMatlsRecyclerView appends it.
     */
    private void loadV2TextbookMaterialsByFolderRx(final int position, String folderIdStr, final int currTextBkOffset) {

        Log.d(TAG, "Logging: folderIdStr a " + folderIdStr);

        ApiV2RestClient.getApiV2Client(true, DocumentDisplay.class, new DocumentDisplayDeserializer(), GroupKey.class, new GroupKeyDeserializer(), FamilyKey.class, new FamilyKeyDeserializer())
                .getMaterialsFromFolderIdRx(folderIdStr, currTextBkOffset, NUM_RESULTS_TO_GET).subscribeOn(Schedulers.io())
                // Must be notified on the main thread
                // to populate the UI
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<ClassDocumentResults>() {
                    @Override
                    public void onCompleted() {
                        // Marks class materials done like the family loader, since both fill
                        // classMatlsEntityList.
                        classMatlsDone = true;
                    }

                    @Override
                    public void onError(Throwable e) {
                        Log.e(TAG, "Logging: loadV2TextbookMaterialsByFolderRx " + e);
                        if (getActivity() != null) {
                            Toast.makeText(getActivity(), R.string.search_error_unable_to_load_results, Toast.LENGTH_SHORT).show();
                            pagerViewList.get(position).showResultsOrPromptOrErrorMsg(getResources().getString(R.string.search_error_unable_to_load_results));
                        }
                    }

                    @Override
                    public void onNext(ClassDocumentResults result) {

                        List<SearchDocumentV2> searchDocumentV2List;
                        DocumentDisplay documentDisplay;

                        if (isAdded()) {
                            if (result != null) {

                                searchDocumentV2List = result.getResults();
                                Log.d(TAG, "Logging: loadV2TextbookMaterialsByFolderRx searchDocumentV2List.size() " + (searchDocumentV2List != null ? searchDocumentV2List.size() : null));
                                if (searchDocumentV2List != null) {
                                    if (searchDocumentV2List.size() > 0) {

                                        Map<SearchRelevancy, List<DocumentDisplay>> searchResultsMap = new HashMap<>();
                                        // The server total is stored first so the header shows it
                                        // and the later count call sees it.
                                        textbookMatlsTotal = result.getTotalResults();
                                        setAllPlusTextbookDecksCnt();
                                        Log.d(TAG, "Logging: loadV2TextbookMaterialsByFolderRx textbookMatlsTotal " + textbookMatlsTotal);
                                        classDocumentDisplayList = new ArrayList<>();
                                        for (SearchDocumentV2 searchDocumentV2 : searchDocumentV2List) {
                                            documentDisplay = searchDocumentV2.getData();
                                            if (searchDocumentV2.getNetwork() != null && searchDocumentV2.getNetwork().getName() != null) {
                                                documentDisplay.setNetworkName(searchDocumentV2.getNetwork().getName());
                                            }
                                            classDocumentDisplayList.add(documentDisplay);
                                        }
                                        Log.d(TAG, "Logging: loadV2TextbookMaterialsByFolderRx classDocumentDisplayList.size() " + classDocumentDisplayList.size());
                                        if (classDocumentDisplayList.size() > 0) {
                                            searchResultsMap.put(SearchRelevancy.MY_FAMILY, classDocumentDisplayList);
                                        }

                                        if (searchResultsMap.size() > 0) {
                                            // Only this page is unrolled, so a footer appears only
                                            // when the page is a full 50.
                                            classMatlsEntityList = unrollDocumentSearchResults(searchResultsMap);
                                        }
                                        setCurrentDocDisplayList(classDocumentDisplayList);
                                        popFiltrTxtbksMatlsRecyclerView(position, textbookMatlsTotal);
                                    } else {
                                        // Else, if 0, then we still want to clear classMatlsEntityList and notify adapter.
                                        classMatlsEntityList.clear();
                                        // An empty page after earlier ones still removes the
                                        // previous footer; with 100 documents in total, a third
                                        // request returning 0 leaves 100 rows, while the count
                                        // text shows 0 and the no-materials message appears.
                                        popFiltrTxtbksMatlsRecyclerView(position, textbookMatlsTotal);
                                        pagerViewList.get(position).showResultsOrPromptOrErrorMsg(getString(R.string.no_materials_found));
                                    }
                                    // Sends the view-class event once, with the textbook total,
                                    // unless the materials count already sent it.
                                    if (!hasTrackedViewClass) {
                                        Map<String, Object> params = new LinkedHashMap<>();
                                        params.put(AmplitudeProp.textbook_materials.name(), textbookMatlsTotal);
                                        params.put(AmplitudeProp.joined.name(), hasJoinedClass);
                                        Utils.sendAmplitudeTracking(getContext(), AmplitudeEvent.View_Class, params);
                                        hasTrackedViewClass = true;
                                    }

                                } else {
                                    // Else, if the result list is null, then we still want to clear classMatlsEntityList.
                                    classMatlsEntityList.clear();
                                    pagerViewList.get(position).showResultsOrPromptOrErrorMsg(getString(R.string.no_materials_found));
                                }
                            } else {
                                pagerViewList.get(position).showResultsOrPromptOrErrorMsg(getResources().getString(R.string.search_error_unable_to_load_results));
                            }
                        }
                    }
                });
    }

    /**
     * Removes opening paragraph tags and turns each closing one into two line breaks: "<p>Hi</p>"
     * becomes "Hi<br /><br />". Only the exact spacing "color =" is tightened.
     */
    private String cleanUpHtml(String html) {
        // Normalize paragraph tags and font attributes
        String htmlClean = html;
        htmlClean = htmlClean.replaceAll("<[pP]>", "");
        htmlClean = htmlClean.replaceAll("</[pP]>", "<br /><br />");
        htmlClean = htmlClean.replace("<font color =", "<font color=");

        return htmlClean;
    }

    /**
     * Shrinks and fades pages as they move from the centre; position 0 is the centred page and -1
     * or 1 is one page away.
     */
    private static class ZoomOutPageTransformer implements ViewPager.PageTransformer {
        private static float MIN_SCALE = 0.85f;
        private static float MIN_ALPHA = 0.5f;

        @Override
        @SuppressLint("NewApi")
        public void transformPage(View view, float position){
            int pageWidth = view.getWidth();
            int pageHeight = view.getHeight();

            if (position < -1){ // [-Infinity,-1)
                // This page is way off-screen to the left.
                view.setAlpha(0);

            } else if (position <= 1){ // [-1,1]

                // Modify the default slide transition to shrink the page as well
                float scaleFactor = Math.max(MIN_SCALE, 1 - Math.abs(position));
                // Example: position 0.1 on a 1000 by 2000 page gives scale 0.9, a horizontal
                // margin of 50 and a vertical margin of 100, so translation is -50 + 50 = 0, and
                // alpha is 0.5 + 0.05 / 0.15 * 0.5, about 0.67. From |position| 0.15 up, the scale
                // stays at 0.85 and alpha at 0.5.
                float vertMargin = pageHeight * (1 - scaleFactor) / 2;
                float horzMargin = pageWidth * (1 - scaleFactor) / 2;
                if (position < 0){
                    // Pages to the left move right and pages to the right move left, by the
                    // horizontal margin less half the vertical one.
                    view.setTranslationX(horzMargin - vertMargin / 2);
                } else {
                    view.setTranslationX(-horzMargin + vertMargin / 2);
                }

                // Scale the page down (between MIN_SCALE and 1)
                view.setScaleX(scaleFactor);
                view.setScaleY(scaleFactor);

                // Fade the page relative to its size.
                view.setAlpha(MIN_ALPHA + (scaleFactor - MIN_SCALE) / (1 - MIN_SCALE) * (1 - MIN_ALPHA));

            } else { // (1,+Infinity]
                // This page is way off-screen to the right.
                view.setAlpha(0);
            }

        }
    }

    /**
     * Unarchives the class off the main thread with the stored token; a failure cancels the task,
     * so onCancelled shows an error dialog instead of onPostExecute running.
     */
    private class UnarchiveClassTask extends AsyncTask<Void, Void, Void> {
        String mToken;
        String mClassId;
        Context mContext;

        UnarchiveClassTask(String token, String classId, Context context) {
            mToken = token;
            mClassId = classId;
            mContext = context;
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                // Throws SbException on failure, which is logged and turned into a cancel.
                UserClasses.unarchiveClass(mToken, mClassId);
            } catch (SbException ex) {
                Log.e(TAG, "Error removing class:", ex);
                cancel(false);
            }
            return null;
        }

        @Override
        protected void onCancelled(Void aVoid) {
            showErrorDialog();
        }

        private void showErrorDialog() {
            AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
            builder.setMessage(getString(R.string.unarchive_class_error))
                    .setPositiveButton(android.R.string.ok, null)
                    .show();
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // Refreshes the class lists, marks the local folder node current so its status no
            // longer reads archived, then reopens that folder.
            activityHelper.refreshClassesInterests(getActivity());
            if (folderContentNode != null) {
                folderContentNode.setStatus(FolderStatusEnum.CURRENT);
            }
            reopen();
        }
    }

    /**
     * Archives or deletes the class off the main thread; a false result or an exception cancels
     * the task, which shows an error dialog.
     */
    private class RemoveClassTask extends AsyncTask<Void, Void, Void> {
        String mToken;
        String mClassId;
        boolean mDelete;
        Context mContext;

        RemoveClassTask(String token, String classId, boolean delete, Context context) {
            mToken = token;
            mClassId = classId;
            mDelete = delete;
            mContext = context;
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                // The delete flag chooses delete over archive; a false return counts as failure.
                boolean success = UserClasses.removeClass(mToken, mClassId, mDelete);
                if (!success) {
                    cancel(false);
                }
            } catch (SbException ex) {
                Log.e(TAG, "Error removing class:", ex);
                cancel(false);
            }
            return null;
        }

        @Override
        protected void onCancelled(Void aVoid) {
            showErrorDialog();
        }

        private void showErrorDialog() {
            AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
            builder.setMessage(getString(R.string.remove_class_error))
                    .setPositiveButton(android.R.string.ok, null)
                    .show();
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // Sets a push tag keyed by the class id to "0", named for a class when a group id
            // exists and for an interest otherwise, then shows recents and refreshes the lists.
            if (!StringUtils.isNullOrEmpty(groupId)) {
                OneSignal.sendTag("class_" + mClassId, "0");
            } else {
                OneSignal.sendTag("interest_" + mClassId, "0");
            }
            activityHelper.showRecents(getActivity());
            activityHelper.refreshClassesInterests(getActivity());
        }
    }
}
