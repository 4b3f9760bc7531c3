/*
 * Shows up to ten suggested classes fetched from the server and lets the user pick one, then hands
 * the chosen class id and name to SuggestedClassesActivity so it can show the instructor list.
 * onCreateView inflates the layout, wires the close and continue buttons and optionally appends an
 * emoji to the heading. onActivityCreated then starts the request. Its onNext builds the adapter
 * from the results. The adapter field is shared between the request callback and the continue
 * button: it stays null until a non-empty result arrives, so continue does nothing before then.
 */
package com.calnorel.ui.classes;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.text.emoji.EmojiCompat;
import android.support.text.emoji.widget.EmojiAppCompatTextView;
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

import com.sb.data.client.network.structure.FamilyDisplay;
import com.calnorel.R;
import com.calnorel.keyconstant.EventAction;
import com.calnorel.keyconstant.EventCategory;
import com.calnorel.retrofit.ApiV2RestClient;
import com.calnorel.retrofit.Deserializers.FamilyDisplayNetObjDeserializer;
import com.calnorel.ui.fragment.AbstractSbFragment;

import java.util.ArrayList;
import java.util.List;

import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Present the suggested classes and allow the user to pick one (only one)
 */

public class SuggestedClassesFragment extends AbstractSbFragment {

  private static final String TAG = SuggestedClassesFragment.class.getSimpleName();
  /**
   * Sent as the result count to getClassesSuggestedRx, so at most this many suggestions are
   * requested.
   */
  private static final int NUM_RESULTS_TO_GET = 10;

  private RecyclerView recyclerView;
  private ProgressBar progressBar;
  private SuggestedClassesAdapter adapter;
  /**
   * Starts empty and is only replaced when EmojiCompat has finished loading; otherwise the heading
   * is shown without the emoji.
   */
  private CharSequence processedChSeq = "";

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // The fragment instance and its fields survive configuration changes, but Android still calls
    // onCreateView and onActivityCreated again, so the views are rebuilt and the list is fetched
    // again.
    setRetainInstance(true);
  }

  @Override
  public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.fragment_suggested_class, container, false);

    progressBar = (ProgressBar) view.findViewById(R.id.progress_bar);
    recyclerView = (RecyclerView) view.findViewById(R.id.suggested_class_recyc_view);

    // set up the recycler view
    LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
    layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
    recyclerView.setLayoutManager(layoutManager);

    // Lets RecyclerView skip a relayout of itself when adapter contents change.
    recyclerView.setHasFixedSize(true);

    // Divider between the items
    recyclerView.addItemDecoration(
        new SuggestedClassesAdapter.Divider(getResources().getDrawable(R.drawable.divider_light_grey)));

    EmojiAppCompatTextView emojiAppCompatTextView = (EmojiAppCompatTextView) view.findViewById(R.id.good_news);

    // EmojiCompat.process may only be used after loading succeeded, so in the loading or failed
    // state the plain string is shown instead.
    if (EmojiCompat.get().getLoadState() == EmojiCompat.LOAD_STATE_SUCCEEDED) {
      processedChSeq = EmojiCompat.get().process("\uD83E\uDD19");
      String goodNews = getString(R.string.good_news) + processedChSeq;
      emojiAppCompatTextView.setText(goodNews);
    } else {
      emojiAppCompatTextView.setText(getString(R.string.good_news));
    }

    LinearLayout closeButton = (LinearLayout) view.findViewById(R.id.close_button);
    closeButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        trackEvent(EventCategory.JOIN_CLASS, EventAction.clicked_prompt_close, "classes_found");
        // getActivity() is null once the fragment is detached, so finish is skipped in that case.
        if (getActivity() != null) {
          getActivity().finish();
        }
      }
    });

    RelativeLayout continueButton = (RelativeLayout) view.findViewById(R.id.continue_button);
    continueButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        // A null adapter means the list has not arrived (or was empty), so the click is ignored.
        if (adapter != null) {
          int id = adapter.getSelectedItemId();
          // A negative id is treated as no row being selected.
          if (id < 0) {
            Toast.makeText(getActivity(), "Please select a class to continue", Toast.LENGTH_SHORT).show();
          } else {
            // The cast needs this host type; under any other activity the click passes validation
            // but does nothing.
            if (getActivity() != null && getActivity() instanceof SuggestedClassesActivity) {
              trackEvent(EventCategory.JOIN_CLASS, EventAction.clicked_prompt_action, "classes_found");
              ((SuggestedClassesActivity) getActivity())
                  .showInstructorList(adapter.getSelectedItemId(), adapter.getSelectedItemName());
            }
          }
        }
      }
    });

    return view;
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);

    // Runs after onCreateView, so progressBar and recyclerView are already assigned when the load
    // touches them.
    loadV2SuggestedClassesNoFamilyRx();
  }

  private void loadV2SuggestedClassesNoFamilyRx() {

    // Hidden again in onCompleted or onError.
    progressBar.setVisibility(View.VISIBLE);

    // The network call runs on the IO scheduler and callbacks arrive on the main thread, so they
    // may update views directly.
    ApiV2RestClient.getApiV2Client(FamilyDisplay.class, new FamilyDisplayNetObjDeserializer())
        .getClassesSuggestedRx(NUM_RESULTS_TO_GET)
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(new Observer<ArrayList<FamilyDisplay>>() {
          @Override
          public void onCompleted() {
            // Callbacks can arrive after the fragment is detached; isAdded() keeps them from
            // touching its views then.
            if (isAdded()){
              progressBar.setVisibility(View.GONE);
            }
          }

          @Override
          public void onError(Throwable e) {
            Log.e(TAG, "Logging: loadV2SuggestedClassesNoFamilyRx retrofitError " + e);
            if (isAdded()) {
              progressBar.setVisibility(View.GONE);
            }
            if (getActivity() != null) {
              Toast.makeText(getActivity(), R.string.error_server_try_again, Toast.LENGTH_LONG)
                  .show();
            }
          }

          @Override
          public void onNext(ArrayList<FamilyDisplay> familyDisplays) {
            if(isAdded()){
              if (familyDisplays != null) {

                // An empty list leaves adapter null and only shows a toast, with a different
                // tracking label than a non-empty result.
                if (familyDisplays.size() > 0) {
                  trackEvent(EventCategory.JOIN_CLASS, EventAction.viewed_prompt, "classes_found");
                  List<SuggestedClassesAdapter.SuggestedItem> suggestedItems = new ArrayList<>();

                  for (FamilyDisplay curItem : familyDisplays) {
                    // Each family becomes one row whose int id is later passed to
                    // showInstructorList.
                    suggestedItems.add(new SuggestedClassesAdapter.SuggestedItem(curItem.getFullName(), curItem.getFamilyKey().getId().intValue()));
                  }

                  // Replaces any earlier adapter, which also clears any previous selection.
                  adapter = new SuggestedClassesAdapter(getActivity(), suggestedItems, SuggestedClassesAdapter.AdapterType.CLASS);
                  recyclerView.setAdapter(adapter);
                } else {
                  trackEvent(EventCategory.JOIN_CLASS, EventAction.viewed_prompt, "classes_found_no_results");
                  Toast.makeText(getActivity(), R.string.error_no_sugg_classes_found, Toast.LENGTH_SHORT).show();
                }
              } else {
                // A null list is reported to the user the same way as a network error.
                if (getActivity() != null) {
                  Toast.makeText(getActivity(), R.string.error_server_try_again,
                      Toast.LENGTH_LONG).show();
                }
                Log.d(TAG, "no user billing options from V2 call");
              }
            }
          }
        });

  }

}
