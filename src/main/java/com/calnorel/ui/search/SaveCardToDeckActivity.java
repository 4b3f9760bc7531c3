/*
 * Hosts the screen for saving a card to a deck, and stacks add-class and add-interest pickers on
 * top of it. onCreate copies the four required card extras into the arguments of a
 * SaveCardToDeckFragment. showAddClassFragment and showAddInterestFragment add picker fragments to
 * the same container. The picker callbacks move from school to classes to suggested classes, or
 * restart a backpack loader when a step is finished or skipped. Each load refreshes the class
 * folders handed to the class picker and the draft and unfiled counts in preferences. When a class
 * or interest has been added, the pickers are removed and the deck fragment's create-deck dialog
 * is shown again.
 */
package com.calnorel.ui.search;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.widget.Toast;

import com.sb.data.client.ContentNode;
import com.sb.data.client.document.DocumentDisplayBase;
import com.sb.data.client.document.storage.FolderContentNode;
import com.sb.data.client.document.storage.FolderDisplay;
import com.sb.data.client.network.NetworkSubTypeEnum;
import com.sb.data.client.network.structure.FamilyDisplay;
import com.sb.data.client.user.UserTypeEnum;
import com.calnorel.R;
import com.calnorel.loader.BackpackLoader;
import com.calnorel.loader.SbLoaderCallbacks;
import com.calnorel.loader.SbLoaderResult;
import com.calnorel.ui.onboarding.LoginOnboardClassesFrag;
import com.calnorel.ui.onboarding.LoginOnboardClassesSuggestFrag;
import com.calnorel.ui.onboarding.LoginOnboardInterestsFrag;
import com.calnorel.ui.onboarding.LoginOnboardSchoolsFrag;
import com.calnorel.ui.schoolpairing.NetworkNode;
import com.calnorel.util.Log;
import com.calnorel.util.PreferenceUtils;
import com.calnorel.util.StringUtils;
import com.calnorel.util.UserUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Implements the four picker callback interfaces so that each onboarding fragment, reused here
 * outside onboarding, reports its choices back to this activity.
 */
public class SaveCardToDeckActivity extends AppCompatActivity
        implements LoginOnboardSchoolsFrag.Callbacks,
        LoginOnboardClassesFrag.Callbacks,
        LoginOnboardClassesSuggestFrag.Callbacks,
        LoginOnboardInterestsFrag.Callbacks {

    private static final String TAG = SaveCardToDeckActivity.class.getSimpleName();

    public static final int REQUEST_SAVE_CARD_TO_DECK = 789;

    /**
     * These keys are read from the launching intent here and reused by SaveCardToDeckAdapter as
     * keys of the result intent; EXTRA_DECK_ID, EXTRA_DECK_NAME and EXTRA_NEW_ID appear only in
     * that result.
     */
    public static final String EXTRA_ORIGINAL_ID = "EXTRA_ORIGINAL_ID";
    public static final String EXTRA_DECK_ID = "EXTRA_DECK_ID";
    public static final String EXTRA_DECK_NAME = "EXTRA_DECK_NAME";
    public static final String EXTRA_DOCUMENT_TERM = "EXTRA_DOCUMENT_TERM";
    public static final String EXTRA_DOCUMENT_DEFINITION = "EXTRA_DOCUMENT_DEFINITION";
    public static final String EXTRA_POSITION = "EXTRA_POSITION";
    public static final String EXTRA_NEW_ID = "EXTRA_NEW_ID";

    /**
     * Passed as false to the schools picker so that it runs in add-class mode rather than as an
     * onboarding step.
     */
    private static final String ARG_IS_ONBOARDING = "ARG_IS_ONBOARDING";

    /**
     * The tags are used both to add each fragment and to find it again by tag when the activity is
     * recreated.
     */
    private static final String TAG_SAVE_CARD = "TAG_SAVE_CARD";
    private static final String TAG_SCHOOLS = "TAG_SCHOOLS";
    private static final String TAG_CLASSES = "TAG_CLASSES";
    private static final String TAG_SUGGESTED = "TAG_SUGGESTED";
    private static final String TAG_INTERESTS = "TAG_INTERESTS";

    /**
     * Folders with a group key, read from the latest non-empty backpack load. Their names are
     * passed to the class picker as already-registered classes. This stays null unless onCreate
     * receives all four required extras.
     */
    private List<ContentNode> classNodes;

    // add class fragments
    private WeakReference<SaveCardToDeckFragment> saveCardToDeckFragment;
    /**
     * Each reference is null until its fragment is created by the matching show or callback
     * method, or looked up by tag after recreation.
     */
    private WeakReference<LoginOnboardSchoolsFrag> schoolsFragment;
    private WeakReference<LoginOnboardClassesFrag> classesFragment;
    private WeakReference<LoginOnboardClassesSuggestFrag> suggestedClassesFragment;
    private WeakReference<LoginOnboardInterestsFrag> interestsFragment;

    private ClassesInterestsManager classesInterestsManager;

    /**
     * Earlier picks are passed back into the suggestions picker so it can restore them.
     * updateSuggListsForBackNav sets them, and every other back-navigation callback clears them.
     */
    private ArrayList<String> chosenSuggInstructorList;
    private ArrayList<Integer> chosenSuggClassIdList;

    /**
     * onSchoolSelected parses these into ints, and null or empty becomes -1; resetAdjust sets both
     * to empty.
     */
    private String currGroupIdStr;
    private String currFamilyIdStr;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_save_card_to_deck);

        final ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(R.string.save_to_deck);
            actionBar.setDisplayShowTitleEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        // Without extras, or without any one of the four required keys, nothing below runs, and
        // classNodes and the manager stay null.
        Bundle bundle = getIntent().getExtras();

        if (bundle != null) {

            // validate the data needed by this activity.
            if (bundle.containsKey(EXTRA_ORIGINAL_ID) &&
                    bundle.containsKey(EXTRA_DOCUMENT_TERM) &&
                    bundle.containsKey(EXTRA_DOCUMENT_DEFINITION) &&
                    bundle.containsKey(EXTRA_POSITION)) {

                // Only the card's id, term, definition and position reach the deck fragment,
                // through its arguments.
                Bundle args = new Bundle();

                args.putString(EXTRA_ORIGINAL_ID, bundle.getString(EXTRA_ORIGINAL_ID));
                args.putString(EXTRA_DOCUMENT_TERM, bundle.getString(EXTRA_DOCUMENT_TERM));
                args.putString(EXTRA_DOCUMENT_DEFINITION, bundle.getString(EXTRA_DOCUMENT_DEFINITION));
                args.putInt(EXTRA_POSITION, bundle.getInt(EXTRA_POSITION));
                // onLoadFinished clears and refills this list, so it relies on this initialisation
                // having run first.
                classNodes = new ArrayList<>();

                classesInterestsManager = new ClassesInterestsManager();

                // On first creation the deck fragment is added. After recreation the fragment
                // manager restores the fragments itself, so only the references are rebuilt, and
                // adding the fragment again would stack a second copy.
                if (savedInstanceState == null) {
                    saveCardToDeckFragment = new WeakReference<>(new SaveCardToDeckFragment());
                    saveCardToDeckFragment.get().setArguments(args);

                    getSupportFragmentManager().beginTransaction()
                            .add(R.id.content_fragment, saveCardToDeckFragment.get(), TAG_SAVE_CARD)
                            .commit();
                } else {
                    // findFragmentByTag returns null for any picker that was not showing, so that
                    // weak reference then holds null.
                    saveCardToDeckFragment = new WeakReference<>((SaveCardToDeckFragment)
                            getSupportFragmentManager().findFragmentByTag(TAG_SAVE_CARD));
                    schoolsFragment = new WeakReference<>((LoginOnboardSchoolsFrag)
                            getSupportFragmentManager().findFragmentByTag(TAG_SCHOOLS));
                    classesFragment = new WeakReference<>((LoginOnboardClassesFrag)
                            getSupportFragmentManager().findFragmentByTag(TAG_CLASSES));
                    suggestedClassesFragment = new WeakReference<>((LoginOnboardClassesSuggestFrag)
                            getSupportFragmentManager().findFragmentByTag(TAG_SUGGESTED));
                    interestsFragment = new WeakReference<>((LoginOnboardInterestsFrag)
                            getSupportFragmentManager().findFragmentByTag(TAG_INTERESTS));
                }
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The up button finishes without calling setResult, so the caller receives
            // RESULT_CANCELED.
            case android.R.id.home:
                finish();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onSaveInstanceState(Bundle out, PersistableBundle outPersistentState) {
        super.onSaveInstanceState(out, outPersistentState);
    }

    @Override
    public void onSchoolSelected(int groupId, UserTypeEnum userType, NetworkSubTypeEnum networkSubType,
                                 ArrayList<Integer> registeredClassIds) {

        // -1 marks "no current value". For example, after resetAdjust both strings are "", so both
        // ids passed to the class picker are -1.
        int mCurrGroupId = -1;
        int mCurrFamilyId = -1;

        if (!StringUtils.isNullOrEmpty(currGroupIdStr)) {
            mCurrGroupId = Integer.parseInt(currGroupIdStr);
        }

        if (!StringUtils.isNullOrEmpty(currFamilyIdStr)) {
            mCurrFamilyId = Integer.parseInt(currFamilyIdStr);
        }

        // A positive groupId opens the class picker for that school, a negative one only reloads
        // the backpack, and zero does nothing.
        if (groupId > 0) {
            // The names of class folders from the latest backpack load tell the class picker which
            // classes are already registered.
            final ArrayList<String> regdClassNames = new ArrayList<>();
            if (classNodes != null && classNodes.size() > 0) {
                for (ContentNode curr : classNodes) {
                    regdClassNames.add(curr.getName());
                }
            }

            Log.d(TAG, "Logging: onSchoolSelected networkId " + groupId);
            classesFragment = new WeakReference<>(LoginOnboardClassesFrag.newInstance(groupId,
                    userType, networkSubType, "", "", mCurrGroupId,
                    mCurrFamilyId, false, regdClassNames));
            // add (not replace) slides the picker over the current content. The back-stack entry
            // makes back return to the school picker.
            getSupportFragmentManager().beginTransaction()
                    .setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left)
                    .add(R.id.content_fragment, classesFragment.get(), TAG_CLASSES)
                    .addToBackStack(null)
                    .commit();
        } else if (groupId < 0) {
            // Id 0 is the only id for which ClassesInterestsManager builds a loader.
            startLoader(0, classesInterestsManager);
        }
    }

    @Override
    public void updateSchoolForBackNav() {
        // Choosing a school again starts the suggestion picks from scratch.
        chosenSuggInstructorList = null;
        chosenSuggClassIdList = null;
    }

    @Override
    public void selectedClassRegd(FamilyDisplay familyDisplay, UserTypeEnum userTypeEnum, boolean selectedSkip,
                                  String currInstructorStr, String currClassName, int currClassId,
                                  FolderDisplay folderDisplay) {

        Log.d(TAG, "Logging: selectedClassRegd currClassId " + currClassId);
        // A class id of -1 signals back navigation, so stale suggestion picks are dropped before
        // continuing.
        if (currClassId == -1) {
            // The back button is clicked so clear the old suggestive lists
            chosenSuggInstructorList = null;
            chosenSuggClassIdList = null;
        }

        // Skipping reloads the backpack instead of opening suggestions. When the step is not
        // skipped and familyDisplay is null, no further step is taken.
        if (selectedSkip) {
            startLoader(0, classesInterestsManager);
        } else if (familyDisplay != null) {
            // The family's full name and integer id identify the class. The remembered pick lists
            // let the suggestions picker show earlier choices again.
            suggestedClassesFragment = new WeakReference<>(LoginOnboardClassesSuggestFrag.newInstance(familyDisplay.getFullName(),
                    familyDisplay.getFamilyKey().getId().intValue(),
                    chosenSuggInstructorList, chosenSuggClassIdList, folderDisplay, false));
            getSupportFragmentManager().beginTransaction()
                    .setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left)
                    .add(R.id.content_fragment, suggestedClassesFragment.get(), TAG_SUGGESTED)
                    .addToBackStack(null)
                    .commit();
        }
    }

    @Override
    public void updateListsForBackNav(String chosenInstructor, String chosenClass, int classId) {
        // The arguments are ignored; only the remembered suggestion picks are cleared.
        chosenSuggInstructorList = null;
        chosenSuggClassIdList = null;
    }

    @Override
    public void resetAdjust() {
        // Emptying both strings makes the next onSchoolSelected pass -1 for the group and family
        // ids.
        currGroupIdStr = "";
        currFamilyIdStr = "";
        Log.d(TAG, "Logging: resetAdjust currGroupIdStr " + currGroupIdStr);
    }

    @Override
    public void updateSuggListsForBackNav(ArrayList<String> chosenInstructorList, ArrayList<Integer> chosenClassIdList) {
        chosenSuggInstructorList = chosenInstructorList;
        chosenSuggClassIdList = chosenClassIdList;
    }

    // Callback for when suggested classes are added; shows the deck create dialog again
    @Override
    public void addSuggestedClasses(List<FamilyDisplay> regdClassList, FolderDisplay folderDisplay, boolean moreClasses) {

        // The reload lets classNodes pick up the newly added class folder for the next time the
        // class picker opens.
        startLoader(0, classesInterestsManager);

        // One transaction removes all three pickers and reveals the deck fragment underneath. It
        // dereferences each weak reference, so each of those fragments must still be reachable.
        getSupportFragmentManager().beginTransaction()
                .remove(suggestedClassesFragment.get())
                .remove(classesFragment.get())
                .remove(schoolsFragment.get())
                .commit();

        Toast.makeText(this, "Class Added", Toast.LENGTH_SHORT).show();

        // The create-deck dialog reappears so the user can continue making a deck with the new
        // class.
        saveCardToDeckFragment.get().showDeckCreateDialog();
    }

    @Override
    public void selectedInterestsRegistered(FolderDisplay folderDisplay, boolean selectedSkip) {
        // Reloading here refreshes classNodes and the draft and unfiled counts after the new
        // interest folder was added.
        startLoader(0, classesInterestsManager);

        getSupportFragmentManager().beginTransaction()
                .remove(interestsFragment.get())
                .commit();

        Toast.makeText(this, "Interest Added", Toast.LENGTH_SHORT).show();
        // Returns the user to the create-deck dialog, as after adding a class.
        saveCardToDeckFragment.get().showDeckCreateDialog();
    }

    private void startLoader(int id, LoaderManager.LoaderCallbacks<?> callBacks) {
        // restartLoader is used when a loader already exists because initLoader would only
        // redeliver its cached result, not fetch fresh data.
        final Loader loader = getSupportLoaderManager().getLoader(id);
        if (loader != null) {
            getSupportLoaderManager().restartLoader(id, null, callBacks);
        } else {
            getSupportLoaderManager().initLoader(id, null, callBacks);
        }
    }

    //  callback interface for getting new class or interests(folder).
    private class ClassesInterestsManager implements SbLoaderCallbacks<BackpackLoader.BackpackLoaderResult> {

        @Override
        public Loader<SbLoaderResult<BackpackLoader.BackpackLoaderResult>>
        onCreateLoader(int id, Bundle args) {

            // Ids other than 0 fall through and return null.
            Loader<SbLoaderResult<BackpackLoader.BackpackLoaderResult>> result = null;

            switch (id) {
                case 0:
                    // The loader fetches the backpack with the stored auth token.
                    result = new BackpackLoader(SaveCardToDeckActivity.this, PreferenceUtils.getToken(), true);
                    break;
            }

            return result;
        }


        @Override
        public void onLoadFinished(
                Loader<SbLoaderResult<BackpackLoader.BackpackLoaderResult>> loader,
                SbLoaderResult<BackpackLoader.BackpackLoaderResult> result) {

            // A null result or null data only logs, and leaves classNodes and the saved counts
            // unchanged.
            if (result != null && result.getData() != null) {

                // Each DocumentDisplayBase counts as a draft or as unfiled, and other node types
                // are ignored. For example, three documents with one draft save 1 draft and 2
                // unfiled.
                int draftsCount = 0;
                int unfiledCount = 0;

                for (ContentNode curr : result.getData().getContentNodes()) {
                    if (curr instanceof DocumentDisplayBase) {
                        if (((DocumentDisplayBase) curr).isDraft()) {
                            draftsCount++;
                        } else {
                            unfiledCount++;
                        }
                    }
                }
                PreferenceUtils.saveDraftsCount(draftsCount);
                PreferenceUtils.saveUnfiledCount(unfiledCount);

                final List<ContentNode> contentNodeList = result.getData().getContentNodes();

                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(SaveCardToDeckActivity.this);

                // The flag lives in default SharedPreferences and is set on the first non-empty
                // load. classNodes is refilled from every non-empty load.
                if (contentNodeList != null && contentNodeList.size() > 0) {

                    // The flag is written once, on the first non-empty load, and later loads leave
                    // it as it is.
                    if (prefs.getBoolean("HAS_CLASINTERESTFLDR", false) == false) {
                        prefs.edit().putBoolean("HAS_CLASINTERESTFLDR", true).apply();
                    }

                    // An empty or null node list skips this block, so classNodes keeps the entries
                    // from the previous load.
                    classNodes.clear();

                    for (ContentNode curr : contentNodeList) {
                        if (curr instanceof FolderContentNode) {
                            FolderContentNode folderContentNode = (FolderContentNode) curr;
                            // Only folders that carry a group key are treated as classes; other
                            // folders and documents are left out.
                            if (folderContentNode.getGroupKey() != null) {
                                classNodes.add(curr);
                            }
                        }
                    }
                }
            } else {
                Log.d(TAG, "No classes or interests found");
            }
        }

        /**
         * Nothing is released on reset, so classNodes keeps its last entries.
         */
        @Override
        public void onLoaderReset(Loader<SbLoaderResult<BackpackLoader.BackpackLoaderResult>> objectLoader) {
        }
    }


    /**
     * Opens the school picker, preselecting the user's first network when there is one.
     */
    public void showAddClassFragment() {
        Bundle args = new Bundle();
        List<NetworkNode> SchoolNetworkNodeList = UserUtils.getUserNetworks();

        schoolsFragment = new WeakReference<>(new LoginOnboardSchoolsFrag());

        // Both branches pass ARG_IS_ONBOARDING as false; only the first also passes the first
        // network under "SCHOOL_NETWORK_NODE".
        if (SchoolNetworkNodeList != null && SchoolNetworkNodeList.size() > 0) {
            args.putBoolean(ARG_IS_ONBOARDING, false);
            args.putSerializable("SCHOOL_NETWORK_NODE", SchoolNetworkNodeList.get(0));
            schoolsFragment.get().setArguments(args);
        } else {
            args.putBoolean(ARG_IS_ONBOARDING, false);
            schoolsFragment.get().setArguments(args);
        }

        // Added on the back stack over the deck fragment, so back closes the picker and shows the
        // deck screen again.
        getSupportFragmentManager().beginTransaction()
                .add(R.id.content_fragment, schoolsFragment.get(), TAG_SCHOOLS)
                .addToBackStack(null)
                .commit();
    }

    /**
     * Opens the interests picker in non-onboarding mode, on the back stack like the school picker.
     */
    public void showAddInterestFragment() {

        interestsFragment = new WeakReference<>(LoginOnboardInterestsFrag.newInstance(false));

        getSupportFragmentManager().beginTransaction()
                .add(R.id.content_fragment, interestsFragment.get(), TAG_INTERESTS)
                .addToBackStack(null)
                .commit();
    }

    /**
     * Forwards all arguments unchanged to the deck fragment, so it relies on
     * saveCardToDeckFragment having been set in onCreate.
     */
    public void finishCreatingDeck(final boolean isPublic, String newId, final int folderId,
                                              final String deckId, String deckTitle) {

        saveCardToDeckFragment.get().finishCreatingDeck(isPublic, newId, folderId, deckId, deckTitle);
    }
}
