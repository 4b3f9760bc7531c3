/*
 * Routes navigation, tracking, sharing and dialog requests from screens to the hosting activity
 * through a single shared helper object. Most methods check whether the activity implements
 * ISbTrackingActivity or ISbSlidingMenuActivity, forward the call if it does, and silently do
 * nothing if it does not. The open and show methods build a NavigationItem from a target fragment
 * class, a title and a Bundle of string-keyed extras. They then pass it to replaceFragment or
 * replaceFragmentToRoot, which decides whether the back stack is kept. Dialog methods set
 * arguments and a target fragment before showing through that fragment's FragmentManager, and
 * share methods launch ACTION_SEND choosers.
 */
package com.calnorel.ui.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.ActionBar;
import android.widget.SpinnerAdapter;

import com.sb.data.client.ContentNode;
import com.sb.data.client.document.DocumentBase;
import com.sb.data.client.document.DocumentDetailContainer;
import com.sb.data.client.document.storage.FolderContentNode;
import com.sb.data.client.document.storage.FolderDisplay;
import com.sb.data.client.document.storage.FolderDisplayV2;
import com.sb.data.client.message.reminders.Reminder;
import com.sb.data.client.scoring.SessionBucket;
import com.sb.data.client.user.UserDisplay;
import com.calnorel.R;
import com.calnorel.exception.SbOpenApiException;
import com.calnorel.exception.ServiceErrorEnum;
import com.calnorel.keyconstant.EventAction;
import com.calnorel.keyconstant.EventCategory;
import com.calnorel.loader.FolderLoader;
import com.calnorel.ui.NavigationItem;
import com.calnorel.ui.adapter.ISbSpinnerAdapter;
import com.calnorel.ui.classmate.ClassmateFragment;
import com.calnorel.ui.deckpage.DeckPageFragment;
import com.calnorel.ui.dialog.AuthorizeDocumentDialogFragment;
import com.calnorel.ui.dialog.ErrorDialogFragment;
import com.calnorel.ui.dialog.RemoveDocumentDialogFragment;
import com.calnorel.ui.dialog.SetReminderDialogFragment;
import com.calnorel.ui.dialog.ViewReminderDialogFragment;
import com.calnorel.ui.document.DocumentInfoFragment;
import com.calnorel.ui.file.FileViewFragment;
import com.calnorel.ui.folder.FolderFragment;
import com.calnorel.ui.folderpicker.FolderPickerDialogFragment;
import com.calnorel.ui.mainactivity.SbMainActivity;
import com.calnorel.ui.network.ClassFragment;
import com.calnorel.ui.network.InterestFragment;
import com.calnorel.ui.studyguides.StudyGuideInterstitialFragment;
import com.calnorel.util.Log;
import com.calnorel.util.StoreUtils;
import com.calnorel.util.UserUtils;

import de.greenrobot.event.EventBus;

import java.util.Locale;

public class SbActivityHelper {

    private static final String TAG = SbActivityHelper.class.getSimpleName();

    /**
     * Assigned only by the private constructor, so the first getInstance call both creates and
     * registers the helper. The class keeps no other state, so every caller sees the same
     * behaviour from it.
     */
    private static SbActivityHelper instance;

    /**
     * Registering itself here is what lets getInstance return this same object on every later
     * call.
     */
    private SbActivityHelper(){
        instance = this;
    }

    /**
     * On the first call instance is null, so a new helper is built and the constructor stores it.
     * Later calls take the non-null branch and return that stored object.
     */
    public static SbActivityHelper getInstance() {
        return instance == null ? new SbActivityHelper() : instance;
    }

    /**
     * Activities that do not implement ISbTrackingActivity get no page view recorded, and no error
     * is raised. The same applies to every trackEvent overload below.
     */
    public void trackPageView(final Activity activity, final String screenName) {
        if (activity instanceof ISbTrackingActivity) {
            ((ISbTrackingActivity) activity).trackPageView(screenName);
        }
    }

    public void trackEvent(final Activity activity, final EventCategory category, final EventAction action) {
        if (activity instanceof ISbTrackingActivity) {
            ((ISbTrackingActivity) activity).trackEvent(category, action);
        }
    }

    /**
     * Same forwarding as the two-argument trackEvent, with a numeric value attached to the event.
     */
    public void trackEvent(final Activity activity, final EventCategory category, final EventAction action, long value) {
        if (activity instanceof ISbTrackingActivity) {
            ((ISbTrackingActivity) activity).trackEvent(category, action, value);
        }
    }

    /**
     * Same forwarding with a text label. showStudyGuidePurchaseUi uses this overload to record
     * where the purchase screen was opened from.
     */
    public void trackEvent(final Activity activity, final EventCategory category, final EventAction action, String label) {
        if (activity instanceof ISbTrackingActivity) {
            ((ISbTrackingActivity) activity).trackEvent(category, action, label);
        }
    }

    /**
     * The int title goes to ActionBar.setTitle(int), which treats it as a string resource id. A
     * null action bar is ignored here.
     */
    public void setActionBarToStandardMode(ActionBar actionBar, int title) {
        if (actionBar!=null){
            actionBar.setDisplayShowTitleEnabled(true);
            actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
            actionBar.setTitle(title);
        }
    }

    /**
     * Unlike the int overload, this one needs a non-null actionBar. A null title is shown as an
     * empty string rather than passed through.
     */
    public void setActionBarToStandardMode(ActionBar actionBar, String title) {
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
        actionBar.setTitle(title == null ? "" : title);
    }

    /**
     * The title is hidden because list navigation shows the spinner in its place.
     */
    public void setActionBarToSpinnerMode(ActionBar actionBar, SpinnerAdapter spinnerAdapter,
            ActionBar.OnNavigationListener listener, int selectedIndex) {
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_LIST);
        // The adapter and listener must be installed before selectedIndex is applied, because the
        // index refers to a row of this adapter.
        actionBar.setListNavigationCallbacks(spinnerAdapter, listener);
        actionBar.setSelectedNavigationItem(selectedIndex);


        // Adapters implementing ISbSpinnerAdapter also receive the index, so their own copy of the
        // selection matches the action bar.
        if (spinnerAdapter instanceof ISbSpinnerAdapter) {
            ((ISbSpinnerAdapter) spinnerAdapter).setSelectedIndex(selectedIndex);
        }
    }

    /**
     * Hands the item to the activity's own replacement logic. Activities without
     * ISbSlidingMenuActivity ignore the request.
     */
    public void replaceFragment(Activity activity, NavigationItem navItem) {
        if (activity instanceof ISbSlidingMenuActivity) {
            ((ISbSlidingMenuActivity)activity).replaceFragment(navItem);
        }
    }

    /* replace fragment with root option */
    public void replaceFragmentRootOption(Activity activity, NavigationItem navItem, Boolean root) {
        // root is unboxed here, so a null Boolean throws. true replaces to the root, and false
        // does a normal replacement.
        if (root) {
            if (activity instanceof ISbSlidingMenuActivity) {
                ((ISbSlidingMenuActivity)activity).replaceFragmentToRoot(navItem);
            }
        } else {
            if (activity instanceof ISbSlidingMenuActivity) {
                ((ISbSlidingMenuActivity)activity).replaceFragment(navItem);
            }
        }
    }

    /**
     * Private twin of replaceFragment that asks the activity to replace to the root. openDocument,
     * openDocumentFromAnswers and both openFolder methods use it when they clear the stack.
     */
    private void replaceFragmentToRoot(Activity activity, NavigationItem navItem){
        if (activity instanceof ISbSlidingMenuActivity) {
            ((ISbSlidingMenuActivity)activity).replaceFragmentToRoot(navItem);
        }
    }

    /**
     * Writes into a key-value store held by the activity. For other activities the write is
     * dropped, so a later getValue on them returns null.
     */
    public void setValue(Activity activity, String key, Object value){
        if (activity instanceof ISbSlidingMenuActivity) {
            ((ISbSlidingMenuActivity) activity).setValue(key, value);
        }
    }

    /**
     * Returns null both when the key holds no value and when the activity does not implement
     * ISbSlidingMenuActivity.
     */
    public Object getValue(Activity activity, String key){
        if (activity instanceof ISbSlidingMenuActivity) {
            return ((ISbSlidingMenuActivity)activity).getValue(key);
        } else {
            return null;
        }
    }

    /**
     * Clears by storing null under the key; it does not call any removal method.
     */
    public void clearValue(Activity activity, String key){
        setValue(activity,key,null);
    }

    /**
     * Returns false both when the activity reports false and when it does not implement
     * ISbSlidingMenuActivity.
     */
    public boolean finishFragment(Activity activity, Fragment fragment){
        if (activity instanceof ISbSlidingMenuActivity) {
            return ((ISbSlidingMenuActivity) activity).finishFragment(fragment);
        } else {
            return false;
        }
    }

    /**
     * All checks are exact and case-sensitive: MANUFACTURER against one fixed string, MODEL
     * against another, or MODEL starting with "KF". Any single match makes the result true.
     */
    public boolean isAmazonDevice() {
        boolean is = false;
        if (android.os.Build.MANUFACTURER.equals("Amazon") ||
                android.os.Build.MODEL.equals("Kindle Fire") ||
                android.os.Build.MODEL.startsWith("KF")) {
            is = true;
        }
        return is;
    }

    /**
     * Default entry point: the document is pushed onto the back stack, and the view flag for
     * tracking is set to true.
     */
    public void openDocument(final Activity activity, final DocumentBase item) {
        openDocument(activity, item, false);
    }

    private void openDocument(final Activity activity, final DocumentBase item, boolean popStack) {
        openDocument(activity, item, popStack, true);
    }

    /**
     * Decks open in DeckPageFragment and every other document type opens in FileViewFragment. Both
     * get the same ID, TITLE, SESSION_BUCKET and tracking extras. item and its key must be
     * non-null, because getType and getKey are dereferenced unconditionally.
     */
    public void openDocument(final Activity activity, final DocumentBase item, boolean popStack, boolean trackViewWithAdjust) {
        NavigationItem navItem;
        Bundle bundle = new Bundle();

        if (item.getType().equals(DocumentBase.DOC_TYPE.DECK)) {
            navItem = new NavigationItem(DeckPageFragment.class, item.getName());
            boolean isStudyGuide = (item.getSubType() == DocumentBase.DOC_SUB_TYPE.STUDY_GUIDE);
            bundle.putBoolean("EXTRA_IS_STUDY_GUIDE", isStudyGuide);

            // EXTRA_IS_PURCHASED is only written for study guides. Plain decks and files carry no
            // such key, so readers must use a default value.
            if (isStudyGuide) {
                bundle.putBoolean("EXTRA_IS_PURCHASED", UserUtils.isDocumentPurchased(item.getKey().getId()));
            }
        } else {
            navItem = new NavigationItem(FileViewFragment.class, item.getName());
        }

        bundle.putInt("ID", item.getKey().getId());
        bundle.putString("TITLE", item.getName());
        // CREATOR_ID is left out when the document has no creator key, so the receiving fragment
        // must cope with the key being absent.
        if (item.getCreatorKey() != null){
            bundle.putInt("CREATOR_ID", item.getCreatorKey().getId());
        }
        bundle.putString("SESSION_BUCKET", SessionBucket.DOCUMENT.name());
        bundle.putBoolean("EXTRA_TRACK_VIEW_WITH_ADJUST", trackViewWithAdjust);

        // popStack both disables the back-stack entry and picks the root replacement. For example,
        // popStack=false gives addToBackStack=true and calls replaceFragment, while popStack=true
        // gives false and calls replaceFragmentToRoot.
        navItem.setAddToBackStack(popStack ? false : true);
        navItem.setBundle(bundle);

        if (popStack){
            replaceFragmentToRoot(activity, navItem);
        } else {
            replaceFragment(activity, navItem);
        }
    }


    /**
     * Always opens DeckPageFragment, whatever the document type. It builds the same extras as
     * openDocument except EXTRA_IS_PURCHASED, which it never writes.
     */
    public void openDocumentFromAnswers(final Activity activity, final DocumentBase item, boolean popStack, boolean trackViewWithAdjust) {
        NavigationItem navItem;
        Bundle bundle = new Bundle();

        navItem = new NavigationItem(DeckPageFragment.class, item.getName());
        boolean isStudyGuide = (item.getSubType() == DocumentBase.DOC_SUB_TYPE.STUDY_GUIDE);
        Log.d(TAG, "Logging: " + isStudyGuide);
        bundle.putBoolean("EXTRA_IS_STUDY_GUIDE", isStudyGuide);
        bundle.putInt("ID", item.getKey().getId());
        bundle.putString("TITLE", item.getName());
        if (item.getCreatorKey() != null){
            bundle.putInt("CREATOR_ID", item.getCreatorKey().getId());
        }
        bundle.putString("SESSION_BUCKET", SessionBucket.DOCUMENT.name());
        bundle.putBoolean("EXTRA_TRACK_VIEW_WITH_ADJUST", trackViewWithAdjust);

        // Same pairing as openDocument: popStack=true means no back-stack entry and a replacement
        // to the root.
        navItem.setAddToBackStack(popStack ? false : true);
        navItem.setBundle(bundle);

        if (popStack){
            replaceFragmentToRoot(activity, navItem);
        } else {
            replaceFragment(activity, navItem);
        }
    }

    /**
     * Unlike openDocument, addToBackstack and popEntireBackstack are independent here, so a caller
     * can for example push onto the stack and still replace to the root. isInterest only matters
     * for containers that are not groups.
     */
    public void openFolder(final Activity activity, final FolderDisplay item, boolean addToBackstack, boolean popEntireBackstack, boolean isInterest) {
        Log.d(TAG, "openFolder: "+item.getName()+", "+addToBackstack+", "+popEntireBackstack);
        NavigationItem navItem;
        Bundle bundle = new Bundle();
        FolderContentNode folderContentNode;

        // A plain FolderDisplay is wrapped in a new FolderContentNode so the container type and
        // keys can be read the same way for both inputs.
        if (item instanceof FolderContentNode) {
            folderContentNode = (FolderContentNode)item;
        } else {
            folderContentNode = new FolderContentNode(item);
        }

        // Group containers open as a class and use the CLASS_ and GROUP_ keys, plus FOLDER_ID for
        // the class folder (its classmates and textbook materials). All other containers use the
        // FOLDER_ keys.
        if (folderContentNode.getContainerType() == ContentNode.CONTAINER_TYPE.GROUP) {
            navItem = new NavigationItem(ClassFragment.class, folderContentNode.getName());
            bundle.putString("CLASS_NAME", folderContentNode.getName());
            // CLASS_ID and FOLDER_ID both hold the node's key as a string, while GROUP_ID comes
            // from the separate group key.
            bundle.putString("CLASS_ID", folderContentNode.getKey().toString());
            bundle.putString("GROUP_ID", folderContentNode.getGroupKey().toString());
            bundle.putString("FOLDER_ID", folderContentNode.getKey().toString());
        } else {
            if (isInterest) {
                navItem = new NavigationItem(InterestFragment.class, item.getName());
            } else {
                navItem = new NavigationItem(FolderFragment.class, item.getName());
            }

            // These keys are read from the original item rather than the wrapper. FOLDER_ID comes
            // from getFolderKey instead of getKey.
            bundle.putString("FOLDER_NAME", item.getName());
            bundle.putString("FOLDER_ID", item.getFolderKey().toString());
        }

        // The size flag and the serialized node are only added when the caller passed a
        // FolderContentNode. A wrapped plain FolderDisplay carries neither key.
        if (item instanceof FolderContentNode) {
            // A null size counts as empty. For example, size 0 gives false and size 3 gives true.
            bundle.putBoolean("MY_MATERIALS_EXIST", folderContentNode.getSize()!=null && folderContentNode.getSize()>0);
            bundle.putSerializable("FOLDER_CONTENT_NODE", folderContentNode);
        }

        navItem.setAddToBackStack(addToBackstack);
        navItem.setBundle(bundle);

        if (popEntireBackstack){
            replaceFragmentToRoot(activity, navItem);
        } else {
            replaceFragment(activity, navItem);
        }
    }

    /**
     * Variant for FolderDisplayV2 with no group branch, so it always opens InterestFragment or
     * FolderFragment. Because item is declared as FolderDisplayV2, both instanceof checks hold for
     * every non-null item, so the node is always attached.
     */
    public void openFolderV2(final Activity activity, final FolderDisplayV2 item, boolean addToBackstack, boolean popEntireBackstack, boolean isInterest) {
        Log.d(TAG, "openFolder: "+item.getName()+", "+addToBackstack+", "+popEntireBackstack);
        NavigationItem navItem;
        Bundle bundle = new Bundle();
        FolderDisplayV2 folderContentNode;

        if (item instanceof FolderDisplayV2) {
            folderContentNode = item;
        if (isInterest) {
            navItem = new NavigationItem(InterestFragment.class, item.getName());
        } else {
            navItem = new NavigationItem(FolderFragment.class, item.getName());
        }

        bundle.putString("FOLDER_NAME", item.getName());
        bundle.putString("FOLDER_ID", item.getFolderKey().toString());

        if (item instanceof FolderDisplayV2) {
            // Same size rule as openFolder: a null or zero size means no materials.
            bundle.putBoolean("MY_MATERIALS_EXIST", folderContentNode.getSize()!=null && folderContentNode.getSize()>0);
            bundle.putSerializable("FOLDER_CONTENT_NODE", folderContentNode);
        }

        navItem.setAddToBackStack(addToBackstack);
        navItem.setBundle(bundle);

        // As in openFolder, the choice between replacing to the root and a normal replacement is
        // independent of addToBackstack.
        if (popEntireBackstack){
            replaceFragmentToRoot(activity, navItem);
        } else {
            replaceFragment(activity, navItem);
        }

        }

    }

    /**
     * The title is a placeholder string resource, and only the user id is passed on. The screen is
     * always pushed onto the back stack.
     */
    public void openClassmate(Activity activity, UserDisplay user){
        NavigationItem navItem = new NavigationItem(ClassmateFragment.class, activity.getString(R.string.classmate_placeholder));
        Bundle bundle = new Bundle();
        bundle.putInt("USER_ID", user.getUserKey().getId());
        navItem.setBundle(bundle);
        navItem.setAddToBackStack(true);
        replaceFragment(activity, navItem);
    }

    /**
     * Same as the UserDisplay overload, for callers that already hold the numeric id.
     */
    public void openClassmate(Activity activity, int userId){
        NavigationItem navItem = new NavigationItem(ClassmateFragment.class, activity.getString(R.string.classmate_placeholder));
        Bundle bundle = new Bundle();
        bundle.putInt("USER_ID", userId);
        navItem.setBundle(bundle);
        navItem.setAddToBackStack(true);
        replaceFragment(activity, navItem);
    }

    /* Share a class by its name and link */
    public void shareClass(Activity activity, String groupName, String classUrl) {
        // Both subject and text are localized templates filled with the group name by
        // String.format. The class link is appended after a single space.
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, String.format(activity.getString(R.string.pls_join_this_class), groupName));
        shareIntent.putExtra(Intent.EXTRA_TEXT, String.format(activity.getString(R.string.chk_out_class_here), groupName) + " " + classUrl);
        // The chooser title comes from a string resource, unlike the share-document choosers,
        // which pass an empty title.
        activity.startActivity(Intent.createChooser(shareIntent, activity.getString(R.string.how_share_this_class)));
    }

    /**
     * Shares a ready-made link as the message text, under a fixed subject.
     */
    public void shareDocument(Activity activity, String shareUrl) {
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, activity.getString(R.string.look_at_these_notes));
        shareIntent.putExtra(Intent.EXTRA_TEXT, shareUrl);
        activity.startActivity(Intent.createChooser(shareIntent, ""));
    }

    public void shareDocument(Activity activity, DocumentBase documentBase) {
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, activity.getString(R.string.look_at_these_notes));
        // The link is built from a fixed base address, the lowercased type name and the entity id,
        // for example ".../deck/42" for a DECK with id 42. Locale.ENGLISH keeps the lowercasing
        // the same on every device locale, so letters such as "I" never map to locale-specific
        // characters.
        String shareUrl = "http://www.notes-service.example/notes/note/n/" +
                documentBase.getType().name().toLowerCase(Locale.ENGLISH) + "/" +
                documentBase.getEntityKey().getId();

        shareIntent.putExtra(Intent.EXTRA_TEXT, shareUrl);
        activity.startActivity(Intent.createChooser(shareIntent, ""));
    }

    /**
     * Method that communicates with ISbSlidingMenuActivity.
     * calling this method opens the NavDrawer.
     *
     * @param activity
     * @param bundle instructions to include from the calling activity
     */
    public void navDrawerOpen(Activity activity, Bundle bundle) {
        if (activity instanceof ISbSlidingMenuActivity) {
            ((ISbSlidingMenuActivity) activity).openNavDrawerFromHelper(bundle);
        }
    }

    /**
     * Method that communicates with ISbSlidingMenuActivity.
     * calling this method prevents the NavDrawer from opening.
     *
     * @param activity current activity passed in.
     * @param bundle - instructions to include from the calling activity.
     */
    public void preventNavDrawerOpen(Activity activity, Bundle bundle) {
        if (activity instanceof ISbSlidingMenuActivity) {
            ((ISbSlidingMenuActivity) activity).blockNavDrawerFromHelper(bundle);
        }
    }

    /**
     * Method that communicates with ISbSlidingMenuActivity.
     * calling this method opens the create deck menu.
     *
     * @param activity
     */
    public void createDeckFromMenu(Activity activity, Bundle bundle) {
        if (activity instanceof ISbSlidingMenuActivity) {
            ((ISbSlidingMenuActivity) activity).openMenuCreateDeck(bundle);
        }
    }

    /**
     * Method that communicates with ISbSlidingMenuActivity.
     * handles create deck.
     *
     * @param activity
     */
    public void createDeck(Activity activity, Bundle bundle) {
        if (activity instanceof ISbSlidingMenuActivity) {
            ((ISbSlidingMenuActivity) activity).createDeck(bundle);
        }
    }

    /**
     * Passes the caller's bundle straight to the activity's editDeck. Nothing happens for other
     * activities.
     */
    public void editDeck(Activity activity, Bundle bundle) {
        if (activity instanceof ISbSlidingMenuActivity) {
            ((ISbSlidingMenuActivity) activity).editDeck(bundle);
        }
    }

    /**
     * Method that communicates with ISbSlidingMenuActivity.
     * @param activity
     */
    public void showUpgradeActivity(Activity activity) {
        if (activity instanceof ISbSlidingMenuActivity) {
            ((ISbSlidingMenuActivity) activity).showUpgradeActivity();
        }
    }

    /**
     * Shows the upgrade screen in the same way as showUpgradeActivity, by delegating to it.
     */
    public void showUpgradeFragment(Activity activity) {
        showUpgradeActivity(activity);
    }

    /**
     * Both tracking and navigation use fragment.getActivity(). If the fragment is detached, that
     * is null, the instanceof checks fail, and nothing is tracked or shown. source becomes the
     * event label.
     */
    public void showStudyGuidePurchaseUi(Fragment fragment, DocumentBase document, String source) {
        NavigationItem navItem = new NavigationItem(StudyGuideInterstitialFragment.class, document.getName());
        Bundle bundle = new Bundle();
        bundle.putSerializable("ARG_DOCUMENT_BASE", document);
        navItem.setBundle(bundle);
        navItem.setAddToBackStack(true);
        trackEvent(fragment.getActivity(), EventCategory.STUDY_GUIDES, EventAction.BUTTON_CLICK, source);
        replaceFragment(fragment.getActivity(), navItem);
    }

    /**
     * Method that communicates with ISbSlidingMenuActivity.
     * @param activity
     */
    public void showSearchFragment(Activity activity) {
        if (activity instanceof ISbSlidingMenuActivity) {
            ((ISbSlidingMenuActivity) activity).showSearchFragment();
        }
    }

    /**
     * Method that communicates with ISbSlidingMenuActivity.
     * @param activity
     */
    public void showInviteFragment(Activity activity) {
        if (activity instanceof ISbSlidingMenuActivity) {
            ((ISbSlidingMenuActivity) activity).showInviteFragment();
        }
    }


    /**
     * Method that communicates with ISbSlidingMenuActivity.
     * @param activity
     */
    public void showRecents(Activity activity) {
        if (activity instanceof ISbSlidingMenuActivity) {
            ((ISbSlidingMenuActivity) activity).showRecents();
        }
    }

    /**
     * Method that communicates with ISbSlidingMenuActivity.
     * @param activity
     */
    public void showAddClassFragment(Activity activity) {
        if (activity instanceof ISbSlidingMenuActivity) {
            ((ISbSlidingMenuActivity) activity).showAddClassFragment();
        }
    }

    /**
     * Method that communicates with ISbSlidingMenuActivity.
     * @param activity
     */
    public void showAddInterestFragment(Activity activity) {
        if (activity instanceof ISbSlidingMenuActivity) {
            ((ISbSlidingMenuActivity) activity).showAddInterestFragment();
        }
    }

    /**
     * Counterpart of showAddClassFragment that calls the activity's NoRoot method. How the two
     * differ is decided by the activity.
     */
    public void showAddClassFragmentNoRoot(Activity activity) {
        if (activity instanceof ISbSlidingMenuActivity) {
            ((ISbSlidingMenuActivity) activity).showAddClassFragmentNoRoot();
        }
    }

    /**
     * Counterpart of showAddInterestFragment that calls the activity's NoRoot method.
     */
    public void showAddInterestFragmentNoRoot(Activity activity) {
        if (activity instanceof ISbSlidingMenuActivity) {
            ((ISbSlidingMenuActivity) activity).showAddInterestFragmentNoRoot();
        }
    }

    /**
     * With forceReload, the sticky FoldersLoadedEvent is removed from the default EventBus. A
     * subscriber that registers afterwards therefore does not receive the previously posted folder
     * list.
     */
    public void showFolderPickerDialog(Activity activity, Fragment fragment, boolean forceReload, boolean addClassInterest) {
        if (forceReload) {
            EventBus.getDefault().removeStickyEvent(FolderLoader.FoldersLoadedEvent.class);
        }

        FolderPickerDialogFragment folderPickerDialogFragment = new FolderPickerDialogFragment();
        Bundle folderPickerDialogFragmentBundle = new Bundle();
        folderPickerDialogFragmentBundle.putBoolean("ADD_CLASINTERESTFLDR", addClassInterest);
        folderPickerDialogFragment.setArguments(folderPickerDialogFragmentBundle);
        // Results are delivered to this fragment with request code 0. The dialog is added through
        // the fragment's FragmentManager, so the fragment must be attached.
        folderPickerDialogFragment.setTargetFragment(fragment, 0);
        folderPickerDialogFragment.show(fragment.getFragmentManager(), FolderPickerDialogFragment.class.getSimpleName() );
    }

    /**
     * requestCode is forwarded as the target request code, so the calling fragment can tell this
     * dialog's result apart from others.
     */
    public void showStudyLaterDialog(Activity activity, Fragment fragment, int documentId, int requestCode){
        SetReminderDialogFragment dialog = new SetReminderDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("DOCUMENT_ID", documentId);
        dialog.setArguments(bundle);

        dialog.setTargetFragment(fragment, requestCode);

        dialog.show(fragment.getFragmentManager(), SetReminderDialogFragment.class.getSimpleName());
    }

    public void showViewReminderDialog(Activity activity, Fragment fragment, Reminder reminder){
        ViewReminderDialogFragment dialog = new ViewReminderDialogFragment();
        Bundle bundle = new Bundle();
        // The reminder travels serialized in the arguments, so Reminder must stay Serializable.
        bundle.putSerializable("REMINDER", reminder);
        dialog.setArguments(bundle);

        dialog.setTargetFragment(fragment, 0);

        dialog.show(fragment.getFragmentManager(), ViewReminderDialogFragment.class.getSimpleName());
    }

    /**
     * FOLDER_NAME and GROUP are only filled for the user's own documents, and they come from the
     * first folder of the first bookmark. EDITABLE is always written and mirrors the same isMine
     * check.
     */
    public void showDocumentInfo(Activity activity, DocumentDetailContainer documentDetailContainer) {
        NavigationItem navItem = new NavigationItem(DocumentInfoFragment.class, activity.getString(R.string.document_placeholder));
        Bundle bundle = new Bundle();
        bundle.putSerializable("DOCUMENT", documentDetailContainer.getDocumentDisplay());
        if (documentDetailContainer.getUserDetails().isMine() ) {
            // folder details are optional; missing bookmarks or folders are skipped
            try {
                bundle.putString("FOLDER_NAME", documentDetailContainer.getUserDetails().getBookmarks().get(0).getFolders().get(0).getName());
            } catch(Exception e){}
            try {
                // GROUP is true when that first folder has a group attached. If the lookup throws,
                // the key is absent rather than false.
                bundle.putBoolean("GROUP", documentDetailContainer.getUserDetails().getBookmarks().get(0).getFolders().get(0).getGroup()!=null);
            } catch(Exception e){}
        }
        bundle.putBoolean("EDITABLE", documentDetailContainer.getUserDetails().isMine());
        navItem.setBundle(bundle);
        navItem.setAddToBackStack(true);
        replaceFragment(activity, navItem);
    }

    /**
     * The dialog is shown through fragment.getFragmentManager(). Results go back to the fragment
     * with request code 0.
     */
    public void showAuthorizeDocumentDialog(FragmentManager fm, Fragment fragment, int documentId, int creatorId){
        Bundle bundle = new Bundle();
        bundle.putInt("DOCUMENT_ID", documentId);
        bundle.putInt("CREATOR_ID", creatorId);

        AuthorizeDocumentDialogFragment authorizeDialog = new AuthorizeDocumentDialogFragment();
        authorizeDialog.setArguments(bundle);
        authorizeDialog.setTargetFragment(fragment, 0);
        authorizeDialog.show(fragment.getFragmentManager(), AuthorizeDocumentDialogFragment.class.getSimpleName());
    }

    /**
     * The id and title are placed in the arguments for the dialog. Results return to the fragment
     * with request code 0.
     */
    public void showRemoveDocumentDialog(Activity activity, Fragment fragment, int documentId, String documentTitle) {
        RemoveDocumentDialogFragment removeDocumentDialogFragment = new RemoveDocumentDialogFragment();
        Bundle removeBundle = new Bundle();
        removeBundle.putInt("DOCUMENT_ID", documentId);
        removeBundle.putString("DOCUMENT_TITLE", documentTitle);
        removeDocumentDialogFragment.setArguments(removeBundle);
        removeDocumentDialogFragment.setTargetFragment(fragment, 0);
        removeDocumentDialogFragment.show(fragment.getFragmentManager(), RemoveDocumentDialogFragment.class.getSimpleName() );
    }

    /**
     * Only SbMainActivity can restart the loader for classes and interests. Any other activity
     * ignores the call.
     */
    public void refreshClassesInterests(Activity activity) {
        if (activity instanceof SbMainActivity) {
            ((SbMainActivity)activity).startNavDrwrClassesInterestGetLoader();
        }
    }

    /**
     * For an obsolete-client service error, the OK button opens the app store through StoreUtils.
     * Every other exception, including null, gets a dialog with no OK listener.
     */
    public void showErrorDialog(final FragmentManager mFragmentManager, final Exception exception, final String errString) {
        if (exception instanceof SbOpenApiException &&
                ((SbOpenApiException) exception).getServiceError() == ServiceErrorEnum.OBSOLETE_CLIENT_ERROR) {
            showErrorDialog(mFragmentManager, exception, errString, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    StoreUtils.openStore();
                }
            });
        } else {
            showErrorDialog(mFragmentManager, exception, errString, null);
        }
    }

    /**
     * Builds the dialog from the exception, the message and the optional listener. It is shown
     * under the class's simple name as tag.
     */
    public void showErrorDialog(
            final FragmentManager mFragmentManager,
            final Exception exception, final String errString,
            final DialogInterface.OnClickListener okOnClickListener
    ){
        ErrorDialogFragment.build(exception, errString, okOnClickListener)
                .show(mFragmentManager, ErrorDialogFragment.class.getSimpleName());
    }
}
