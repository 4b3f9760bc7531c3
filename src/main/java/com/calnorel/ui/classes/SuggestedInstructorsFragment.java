/*
 * Second step of joining a class: loads the groups (instructors) for a family chosen earlier, lets
 * the user pick one, and posts a class-interest request. onCreate reads the family id and name
 * from the fragment arguments. onActivityCreated fetches the groups, and onNext fills the adapter.
 * The join button then reads the selected group id and calls addChosenInstructorAndClass. On
 * success, the created FolderDisplay is returned to the calling activity with RESULT_OK and the
 * activity finishes. The back button asks SuggestedClassesActivity to show the class list again.
 */
package com.calnorel.ui.classes;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.sb.data.client.document.storage.FolderDisplay;
import com.sb.data.client.document.storage.FolderKey;
import com.sb.data.client.network.structure.FamilyDisplay;
import com.sb.data.client.network.structure.GroupDisplay;
import com.sb.data.client.network.structure.GroupKey;
import com.sb.data.client.user.UserKey;
import com.calnorel.R;
import com.calnorel.keyconstant.AmplitudeEvent;
import com.calnorel.keyconstant.EventAction;
import com.calnorel.keyconstant.EventCategory;
import com.calnorel.retrofit.ApiV2RestClient;
import com.calnorel.retrofit.Deserializers.FamilyDisplayDeserializer;
import com.calnorel.retrofit.Deserializers.FolderKeyDeserializer;
import com.calnorel.retrofit.Deserializers.GroupKeyDeserializer;
import com.calnorel.retrofit.Deserializers.UserKeyDeserializer;
import com.calnorel.ui.fragment.AbstractSbFragment;
import com.calnorel.util.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class SuggestedInstructorsFragment extends AbstractSbFragment {

  private static final String TAG = SuggestedInstructorsFragment.class.getSimpleName();

  private ProgressBar progressBar;
  private RecyclerView recyclerView;
  private SuggestedClassesAdapter adapter;

  /**
   * Stays -1 when no arguments were supplied, and that value is then sent as the family id in the
   * groups request.
   */
  private int familyId = -1;
  /**
   * Sent as the "name" field of the class-interest request, so it must match the class picked in
   * the previous step.
   */
  private String familyName = "";

  @Override
  public void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    Bundle args = getArguments();
    if(args != null){
      // These keys must match the ones the host activity puts into the fragment arguments.
      familyId = args.getInt("FAMILY_ID_EXTRA", -1);
      familyName = args.getString("FAMILY_NAME_EXTRA", "");
    }
  }

  @Nullable
  @Override
  public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
      @Nullable Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.fragment_suggested_instructor, container, false);

    progressBar = (ProgressBar) view.findViewById(R.id.progress_bar);
    recyclerView = (RecyclerView) view.findViewById(R.id.suggested_instructor_recyc_view);

    // set up the recycler view
    LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
    layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
    recyclerView.setLayoutManager(layoutManager);

    // Lets RecyclerView skip a relayout of itself when adapter contents change.
    recyclerView.setHasFixedSize(true);

    // Divider between the items
    recyclerView.addItemDecoration(
        new SuggestedClassesAdapter.Divider(getResources().getDrawable(R.drawable.divider_light_grey)));

    LinearLayout backButton = (LinearLayout) view.findViewById(R.id.back_button);
    backButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        trackEvent(EventCategory.JOIN_CLASS, EventAction.clicked_prompt_back, "classes_found_instructor");
        // Only SuggestedClassesActivity can switch back to the class list; under another host the
        // click is only tracked.
        if (getActivity() != null && getActivity() instanceof SuggestedClassesActivity) {
          ((SuggestedClassesActivity) getActivity()).showClassesList();
        }
      }
    });

    LinearLayout closeButton = (LinearLayout) view.findViewById(R.id.close_button);
    closeButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        trackEvent(EventCategory.JOIN_CLASS, EventAction.clicked_prompt_close, "classes_found_instructor");
        // getActivity() is null once the fragment is detached, so finish is skipped in that case.
        if (getActivity() != null) {
          getActivity().finish();
        }
      }
    });

    RelativeLayout joinClassButton = (RelativeLayout) view.findViewById(R.id.join_class_button);
    joinClassButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        // the list has not been loaded yet
        if (adapter == null) {
          return;
        }
        // join the class of the selected instructor
        int id = adapter.getSelectedItemId();
        // A negative id is treated as no instructor being selected.
        if (id < 0) {
          Toast.makeText(getActivity(), "Please select an instructor to continue", Toast.LENGTH_SHORT).show();
        } else {
          trackEvent(EventCategory.JOIN_CLASS, EventAction.clicked_prompt_action, "classes_found_instructor");
          // The class name comes from the arguments, not from the selected row; only the group id
          // comes from the selection.
          addChosenInstructorAndClass(familyName, id);
        }
      }
    });
    return view;
  }

  @Override
  public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
    // Does nothing beyond the superclass.
    super.onViewCreated(view, savedInstanceState);
  }

  @Override
  public void onActivityCreated(@Nullable Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);

    // Called again each time the activity is created, so every re-creation refetches the groups.
    loadV2GroupsForFamilyRx();
  }

  private void loadV2GroupsForFamilyRx() {

    progressBar.setVisibility(View.VISIBLE);

    // The client is built with deserializers for FamilyDisplay and GroupKey and emits the family's
    // groups as a list of GroupDisplay.
    ApiV2RestClient.getApiV2Client(FamilyDisplay.class, new FamilyDisplayDeserializer(),
        GroupKey.class, new GroupKeyDeserializer())
        .getGroupsForFamilyRx(familyId)
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(new Observer<ArrayList<GroupDisplay>>() {
          @Override
          public void onCompleted() {
            // isAdded() keeps late callbacks from touching views of a detached fragment.
            if (isAdded()){
              progressBar.setVisibility(View.GONE);
            }
          }

          @Override
          public void onError(Throwable e) {
            Log.e(TAG, "Logging: loadV2GroupsForFamilyRx retrofitError " + e);
            if (isAdded()) {
              progressBar.setVisibility(View.GONE);
            }
            if (getActivity() != null) {
              Toast.makeText(getActivity(), R.string.error_server_try_again, Toast.LENGTH_LONG)
                  .show();
            }
          }

          @Override
          public void onNext(ArrayList<GroupDisplay> groupDisplays) {
            if (isAdded()) {
              // Both null and empty results fall through to the server-error toast and leave
              // adapter null, so the join button stays inert.
              if (groupDisplays != null && !groupDisplays.isEmpty()) {
                trackEvent(EventCategory.JOIN_CLASS, EventAction.viewed_prompt, "classes_found_instructor");
                ArrayList<SuggestedClassesAdapter.SuggestedItem> suggestedItems = new ArrayList<>();

                for (GroupDisplay groupDisplay : groupDisplays) {
                  // Each group becomes one row; its int group id is what
                  // addChosenInstructorAndClass later sends as "group".
                  suggestedItems.add(new SuggestedClassesAdapter.SuggestedItem(groupDisplay.getName(),
                      groupDisplay.getGroupKey().getId().intValue()));
                }
                // Replaces any earlier adapter, which also clears any previous selection.
                adapter = new SuggestedClassesAdapter(getActivity(), suggestedItems,
                    SuggestedClassesAdapter.AdapterType.INSTRUCTOR);
                recyclerView.setAdapter(adapter);
              } else {
                if (isAdded() && getActivity() != null) {
                  Toast.makeText(getActivity(), R.string.error_server_try_again, Toast.LENGTH_LONG)
                      .show();
                }
              }
            }
          }
        });
  }

  /**
   * Posts a map with "name" set to the class name and "group" set to the group id. On success it
   * returns the resulting folder through the activity result; otherwise it shows an error toast
   * and the user stays on this screen.
   */
  private void addChosenInstructorAndClass(String className, int groupId) {

    // add the class to the user's interests
    Map<String, Object> params = new HashMap<>();
    params.put("name", className);
    params.put("group", groupId);

    // The spinner is hidden again in onCompleted or onError.
    progressBar.setVisibility(View.VISIBLE);

    // The client is built with deserializers for FolderKey, GroupKey and UserKey. The request runs
    // on the IO scheduler and its callbacks arrive on the main thread.
    ApiV2RestClient.getApiV2Client(true, FolderKey.class, new FolderKeyDeserializer(),
        GroupKey.class, new GroupKeyDeserializer(), UserKey.class, new UserKeyDeserializer())
        .addClassInterestPostV2Rx(params)
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(new Observer<FolderDisplay>() {
          @Override
          public void onCompleted() {
            if (isAdded()){
              progressBar.setVisibility(View.GONE);
            }
          }

          @Override
          public void onError(Throwable e) {
            // failed to add the class
            Log.e(TAG, "Logging: postClassRx " + e);
            if (isAdded()) {
              progressBar.setVisibility(View.GONE);
            }
            // The error toast needs an attached activity; the progress bar check above uses
            // isAdded().
            if (getActivity() != null) {
              Toast.makeText(getActivity(), R.string.error_to_add_selection_poss_dupe, Toast.LENGTH_LONG).show();
            }
          }

          @Override
          public void onNext(FolderDisplay folderDisplay) {
            // Both checks are needed, since the success path calls setResult and finish on the
            // activity.
            if (isAdded() && getActivity() != null) {
              if (folderDisplay != null) {

                Toast.makeText(getActivity(), folderDisplay.getName() + " has been added",
                    Toast.LENGTH_SHORT).show();

                // The Join_Class event is sent with an empty parameter map.
                Map<String, Object> amplitudeParams = new LinkedHashMap<>();
                Utils.sendAmplitudeTracking(getContext(), AmplitudeEvent.Join_Class, amplitudeParams);

                // pass the added folder back to the calling activity
                Intent returnIntent = new Intent();
                // The caller reads the new folder from this extra key once the result arrives.
                returnIntent.putExtra("EXTRA_ADDED_FOLDER_DISPLAY", folderDisplay);
                // The result must be set before finish so the calling activity receives RESULT_OK
                // with the folder.
                getActivity().setResult(Activity.RESULT_OK, returnIntent);
                getActivity().finish();
              } else {
                // A null folder from a successful call is treated as a failure: it is logged and a
                // toast is shown, but the activity is not finished.
                Log.e(TAG, "Logging: addChosenInstructorAndClass fail");
                if (getActivity() != null) {
                  Toast.makeText(getActivity(), R.string.error_to_add_instructor, Toast.LENGTH_LONG)
                      .show();
                }
              }
            }
          }
        });
  }


}
