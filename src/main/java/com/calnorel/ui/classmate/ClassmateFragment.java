/*
 * Shows one user's profile in a list header and that user's groups as list rows, and opens a class
 * screen when a row is tapped. The user id comes from the "USER_ID" argument. onActivityCreated
 * either renders a UserContainer the retained instance already holds, or starts loader 3, whose
 * ClassmateLoader fetches the container with the stored token. onLoadFinished stores the result
 * and calls updateContent, which fills the header views and refills classList, the list that
 * ClassAdapter reads. The header must be inflated in onViewCreated before onActivityCreated adds
 * it to the ListView.
 */
package com.calnorel.ui.classmate;

import android.os.Bundle;
import android.support.v4.content.Loader;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.sb.data.client.network.Major;
import com.sb.data.client.network.NetworkDisplay;
import com.sb.data.client.network.structure.GroupDisplay;
import com.sb.data.client.network.structure.GroupUserProfile;
import com.sb.data.client.user.UserContainer;
import com.sb.data.client.user.UserDisplay;
import com.sb.data.client.user.UserProfile;
import com.sb.data.client.user.UserTypeEnum;
import com.calnorel.R;
import com.calnorel.loader.ClassmateLoader;
import com.calnorel.loader.SbLoaderCallbacks;
import com.calnorel.loader.SbLoaderResult;
import com.calnorel.ui.NavigationItem;
import com.calnorel.ui.fragment.AbstractSbListFragment;
import com.calnorel.ui.network.ClassFragment;
import com.calnorel.util.Log;
import com.calnorel.util.PreferenceUtils;
import com.calnorel.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Fragment displaying a classmate's profile and classes.
 */
public class ClassmateFragment extends AbstractSbListFragment
        implements SbLoaderCallbacks<UserContainer>, AdapterView.OnItemClickListener {
    private static final String TAG = ClassmateFragment.class.getSimpleName();

    /**
     * Stays 0 when no arguments are given; onCreateLoader then returns null and nothing is loaded.
     */
    private int userId = 0;
    /**
     * Null until the loader delivers data. The fragment is retained, so this survives view
     * recreation and lets onActivityCreated render without loading again.
     */
    private UserContainer userContainer = null;

    private ClassAdapter classAdapter;
    /**
     * The same list object is passed to classAdapter, so updateContent refills it in place and
     * then notifies the adapter.
     */
    private List<GroupUserProfile> classList = new ArrayList<GroupUserProfile>();
    private View headerView;
    private Button joinBtn;
    /**
     * Saved in onCreateView so onViewCreated can inflate the header with it.
     */
    private LayoutInflater inflater;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final Bundle bundle = getArguments();
        if (bundle != null) {
            userId = bundle.getInt("USER_ID");
        }

        // The toolbar belongs to the host activity, so the button is looked up there and not in
        // this fragment's view.
        Toolbar t = (Toolbar) getActivity().findViewById(R.id.toolbar);
        joinBtn = (Button)t.findViewById(R.id.toolbar_btn);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup con, Bundle bundle) {
        this.inflater = inflater;
        return super.onCreateView(inflater,con, bundle);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Inflated with no parent; onActivityCreated attaches it as the ListView header.
        headerView = inflater.inflate(R.layout.listview_header_classmate, null);

        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Retaining the instance keeps userContainer, classList and classAdapter across
        // recreation, which is why the adapter is built only when it is null.
        setRetainInstance(true);
        setHasOptionsMenu(true);
        getListView().setOnItemClickListener(this);
        getListView().setDivider(
                this.getResources().getDrawable(R.drawable.list_divider_inset_16dp));

        // The header occupies list position 0, so every adapter item sits one position lower;
        // onItemClick subtracts 1 to undo this.
        getListView().addHeaderView(headerView);

       if (classAdapter == null) {
            classAdapter = new ClassAdapter(getActivity(), classList);
        }

        setListAdapter(classAdapter);
        activityHelper.setActionBarToStandardMode(getActionBar(), "Classmate");

        // When data is already held, the content is rendered at once instead of restarting the
        // load.
        if (userContainer != null) {
            updateContent();
        } else {
            setListShown(false);
            // Id 3 must match the id onCreateLoader checks. The list stays in its progress state
            // until updateContent calls setListShown(true).
            getLoaderManager().initLoader(3, null, this);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Looked up again on every resume, and the toolbar's button is hidden while this screen is
        // shown.
        Toolbar t = (Toolbar) getActivity().findViewById(R.id.toolbar);
        joinBtn = (Button)t.findViewById(R.id.toolbar_btn);
        if (joinBtn.getVisibility()== View.VISIBLE){
            joinBtn.setVisibility(View.GONE);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Detaches the adapter from the list view being torn down; onActivityCreated sets it again
        // on the next one.
        setListAdapter(null);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }

	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
        item.getItemId();
        return false;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Log.d(TAG,"onItemClick: " + position );
        // Position 0 is the list header.
        if(position != 0 ){
            // Position 0 is the header, so a tap at position 3 opens classList.get(2).
            final GroupUserProfile groupUserProfile = classList.get(position-1);
            final GroupDisplay groupDisplay = groupUserProfile.getGroup();
            NavigationItem navigationItem = new NavigationItem(
                    ClassFragment.class,
                    groupUserProfile.getUniqueTitle());
            final Bundle bundle = new Bundle();
            bundle.putString("CLASS_NAME", groupUserProfile.getUniqueTitle());
            // Concatenating onto an empty string stores the family and group ids in the bundle as
            // strings, not numbers.
            bundle.putString("FAMILY_ID",
                    "" + groupDisplay.getFamily().getEntityKey().getId());
            bundle.putString("GROUP_ID",
                    "" + groupDisplay.getGroupKey().getId());
            navigationItem.setAddToBackStack(true);
            navigationItem.setBundle(bundle);
            activityHelper.replaceFragmentRootOption(getActivity(), navigationItem, true);

        }

    }

    @Override
    public Loader<SbLoaderResult<UserContainer>> onCreateLoader(int id, Bundle args) {
        // A loader is created only for id 3 with a positive user id; any other request gets null.
        if (userId > 0 && id == 3) {
            return new ClassmateLoader(getActivity(), PreferenceUtils.getToken(), userId);
        }
        return null;
    }

    @Override
    public void onLoadFinished(Loader<SbLoaderResult<UserContainer>> loader,
                               SbLoaderResult<UserContainer> result) {
        // A result can arrive after the fragment is detached, and calls such as getResources and
        // getFragmentManager need an attached fragment, so such a result is dropped.
        if (!isAdded()) {
            return;
        }

        // The error dialog appears only while the fragment is visible. Clearing the exception
        // afterwards keeps a redelivered result from showing it again. An error while hidden falls
        // through to the data check.
        if (result.getException() != null && isVisible()) {
            activityHelper.showErrorDialog(getFragmentManager(), result.getException(),
                    "Unable to load classmate.");
            result.setException(null);
        } else if (result.getData() != null) {
            userContainer = result.getData();
            updateContent();
        }
    }

    @Override
    public void onLoaderReset(Loader<SbLoaderResult<UserContainer>> loader) {
    }

    /**
     * Needs userContainer and headerView to be set. Fills the picture (the empty_profile drawable
     * when there is no link), the display name, the joined network names, the user type and the
     * majors, then replaces the rows with the container's groups.
     */
    private void updateContent() {
        final UserProfile userProfile = userContainer.getUser();
        final UserDisplay userDisplay = userProfile.getUser();
        final ImageView classmatePic = (ImageView) headerView.findViewById(R.id.classmatePic);
        if (StringUtils.isNullOrEmpty(userDisplay.getPicLink())){
            classmatePic.setImageResource(R.drawable.empty_profile);
        }else {
            ImageLoader.getInstance().displayImage(userDisplay.getPicLink(),classmatePic);
        }
        final TextView classmateName = (TextView) headerView.findViewById(R.id.classmateName);
        classmateName.setText(userDisplay.getDisplayName());
        final TextView classmateSchool = (TextView) headerView.findViewById(R.id.classmateSchool);
        final StringBuilder networkText = new StringBuilder();
        // A separator goes only between entries: networks A, B and C give "A, B, C", and an empty
        // list gives "".
        for (NetworkDisplay network : userContainer.getNetworks()){
            if(networkText.length() > 0){
                networkText.append(", ");
            }
            networkText.append(network.getName());
        }
        classmateSchool.setText(networkText.toString());
        final TextView classmateType = (TextView) headerView.findViewById(R.id.classmateType);
        // The raw enum name is shown first and stays for any user type the switch below does not
        // map to a string resource.
        classmateType.setText(userProfile.getUserType().name());

        final UserTypeEnum userType = userProfile.getUserType();
        switch (userType) {
            case NONSTUDENT:
                classmateType.setText(getResources().getString(R.string.profile_non_student));
                break;
            case STUDENT:
                classmateType.setText(getResources().getString(R.string.profile_student));
                break;
            case TEACHER:
                classmateType.setText(getResources().getString(R.string.profile_teacher));
                break;
            default:
                break;
        }

        if(userContainer != null) {

            LinearLayout majors_lay = (LinearLayout) headerView.findViewById(R.id.majors_lay);
            // A null majors list hides the whole majors section. An empty list keeps the section
            // shown, with empty text.
            if (userContainer.getMajors() != null) {
                final TextView classmateMajors = (TextView) headerView.findViewById(R.id.classmateMajors);
                final StringBuilder majorsText = new StringBuilder();
                for (Major major : userContainer.getMajors()) {
                    if (majorsText.length() > 0) {
                        majorsText.append(", ");
                    }
                    majorsText.append(major.getName());
                }
                classmateMajors.setText(majorsText.toString());
            }else{
                majors_lay.setVisibility(View.GONE);
            }

            // Cleared even when getGroups returns null, so old rows never survive a reload.
            classList.clear();

            if (userContainer.getGroups() != null) {
                classList.addAll(userContainer.getGroups());
            }

        }

        // classList is the adapter's list, so this redraws the rows. setListShown(true) ends the
        // progress state started before the load.
        classAdapter.notifyDataSetChanged();
        setListShown(true);
    }
}
