/*
 * Lets the user pick one of their own decks, or create a new one, as the place to save a card
 * given by term, definition and original id. When the view is created with arguments,
 * getDocumentsV2 loads documents, keeps the decks created by the stored user, sorts them newest
 * first and hands them to SaveCardToDeckAdapter in the RecyclerView. The create button opens a
 * dialog. finishCreatingDeck sends a deck's settings and, on success, returns the deck and card
 * details to the host activity as its result and finishes it. The progress bar is shown while each
 * request runs and hidden when it ends.
 */
package com.calnorel.ui.search;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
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
import android.widget.Toast;

import com.google.gson.Gson;
import com.calnorel.R;
import com.calnorel.retrofit.ApiV2RestClient;
import com.calnorel.ui.fragment.AbstractSbFragment;
import com.calnorel.util.PreferenceUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class SaveCardToDeckFragment extends AbstractSbFragment {

    static final private String TAG = SaveCardToDeckFragment.class.getSimpleName();

    /**
     * Card data read from the fragment arguments and passed on unchanged to the dialog, the
     * adapter and the result Intent.
     */
    private String              originalId;
    private String              term;
    private String              definition;
    /**
     * Copied from the arguments into both the adapter and the result Intent under EXTRA_POSITION.
     */
    private int                 homeworkHelpPosition;

    private ProgressBar         progressBar;
    private RecyclerView        recyclerView;

    @Override
    @Nullable
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {

        // The create button and the list are looked up here, but the list gets its layout manager,
        // divider and adapter only once getDocumentsV2 returns.
        View contentView = inflater.inflate(R.layout.fragment_save_card_to_deck, container, false);
        progressBar = (ProgressBar) contentView.findViewById(R.id.progress);
        final LinearLayout createDeckButton = (LinearLayout) contentView.findViewById(R.id.create_deck_button);
        createDeckButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showDeckCreateDialog();
            }
        });

        recyclerView = (RecyclerView) contentView.findViewById(R.id.choose_deck_recycler_view);

        return contentView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Without arguments none of the card fields are set and no deck request starts, so the
        // list stays empty.
        Bundle bundle = getArguments();
        if (bundle != null) {
            originalId = bundle.getString("EXTRA_ORIGINAL_ID");
            term = bundle.getString("EXTRA_DOCUMENT_TERM");
            definition = bundle.getString("EXTRA_DOCUMENT_DEFINITION");
            homeworkHelpPosition = bundle.getInt("EXTRA_POSITION");

            // Loading starts only after the fields above are set, because the adapter built from
            // the response is given these values.
            getDocumentsV2();
        }
    }

    /**
     * The dialog is built from the current card fields. It is shown only while the fragment is
     * attached, since showing it needs the activity's fragment manager.
     */
    public void showDeckCreateDialog() {
        AnswersDeckCreateDialogFragment dialog = AnswersDeckCreateDialogFragment.getInstance(term, definition, originalId);
        if (isAdded() && getActivity() != null) {
            dialog.show(getActivity().getSupportFragmentManager(), TAG);
        }
    }

    /**
     * Updates the deck given by deckId: it is named deckTitle, placed in folderId, marked not
     * anonymous and not a draft, and made public or private from isPublic. The progress bar stays
     * visible until the update succeeds or fails.
     */
    public void finishCreatingDeck(boolean isPublic, final String newCardId, int folderId, final String deckId, final String deckTitle) {
        progressBar.setVisibility(View.VISIBLE);

        Map<String, Object> bodyMap = new HashMap<>();
        bodyMap.put("name", deckTitle);
        bodyMap.put("folder", folderId);
        bodyMap.put("anonymous", false);
        bodyMap.put("privacy", isPublic ? "public" : "private");
        bodyMap.put("isDraft", false);

        // The request runs on the io scheduler and its callbacks run on the main thread.
        ApiV2RestClient.getApiV2Client().updateDeckOrDoc(deckId, bodyMap)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Object>() {
                    @Override
                    public void call(Object o) {
                        // The result carries the deck, both card ids and the card contents. Ids go
                        // through String.valueOf, so a null id becomes the text "null".
                        final Intent data = new Intent();
                        data.putExtra("EXTRA_DECK_ID", String.valueOf(deckId));
                        data.putExtra("EXTRA_DECK_NAME", deckTitle);
                        data.putExtra("EXTRA_ORIGINAL_ID", String.valueOf(originalId));
                        data.putExtra("EXTRA_NEW_ID", String.valueOf(newCardId));
                        data.putExtra("EXTRA_DOCUMENT_TERM", term);
                        data.putExtra("EXTRA_DOCUMENT_DEFINITION", definition);
                        data.putExtra("EXTRA_POSITION", homeworkHelpPosition);

                        // The result is set and the activity finished only while the fragment is
                        // attached, since getActivity is null after it detaches.
                        if (isAdded() && getActivity() != null) {
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    progressBar.setVisibility(View.GONE);
                                    getActivity().setResult(Activity.RESULT_OK, data);
                                    getActivity().finish();
                                }
                            });
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // On failure the activity stays open, and the user sees a short toast
                        // after the progress bar is hidden.
                        Log.e(TAG, String.valueOf(throwable.getMessage()), throwable);
                        if (isAdded() && getActivity() != null) {
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    progressBar.setVisibility(View.GONE);
                                    Toast.makeText(getActivity(), "Failed to update new deck",
                                                   Toast.LENGTH_SHORT).show();
                                }
                            });
                        }
                    }
                });
    }

    /**
     * Fetches documents and keeps only DECK entries whose creator id matches the user id stored in
     * PreferenceUtils.
     */
    private void getDocumentsV2() {

        progressBar.setVisibility(View.VISIBLE);

        ApiV2RestClient.getApiV2Client().getDocuments()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<ArrayList<Object>>() {
                    @Override
                    public void call(ArrayList<Object> response) {
                        // A response that arrives after the fragment detaches is ignored, since
                        // getContext, getResources and the views need an attached fragment.
                        if (isAdded()) {
                            progressBar.setVisibility(View.GONE);

                            List<DeckItem> data = new LinkedList<>();

                            Gson gson = new Gson();
                            for (int i = 0; i < response.size(); i++) {
                                // Each element is turned back into JSON with Gson and then read
                                // again with org.json, so that its fields can be read by name.
                                String itemJson = gson.toJson(response.get(i));
                                try {
                                    JSONObject jsonCard = new JSONObject(itemJson);
                                    String type = jsonCard.getString("type");
                                    // The type is matched ignoring case, so "deck" and "DECK" both
                                    // pass. An item missing type, creator, name, createdOn or id
                                    // throws JSONException; it is logged and skipped, and the loop
                                    // goes on to the next item.
                                    if (type.equalsIgnoreCase("DECK")) {
                                        int creatorId = jsonCard.getJSONObject("creator").getInt("id");
                                        if (creatorId == PreferenceUtils.getUserId(getContext())) {
                                            String title = (jsonCard.getString("name"));
                                            // Numbers are read as doubles. createdOn is cut to a
                                            // long and used as the milliseconds for Date, and
                                            // DeckItem cuts id to an int, so 12345.0 gives 12345.
                                            double createdOn = (jsonCard.getDouble("createdOn"));
                                            double id = (jsonCard.getDouble("id"));

                                            data.add(new DeckItem(title, new Date((long) createdOn), id));
                                        }
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    Log.e(TAG, e.getMessage());
                                }
                            }

                            // Negating compareTo puts the latest createdDate first: decks at 1000
                            // ms and 2000 ms come out as 2000, then 1000.
                            Collections.sort(data, new Comparator<DeckItem>() {
                                @Override
                                public int compare(DeckItem deckItem, DeckItem deckItem2) {
                                    return -(deckItem.getCreatedDate().compareTo(deckItem2.getCreatedDate()));
                                }
                            });

                            recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
                            SaveCardToDeckAdapter adapter =
                                    new SaveCardToDeckAdapter(getActivity(), data, originalId, term, definition, homeworkHelpPosition);

                            recyclerView.addItemDecoration(new Divider(getResources().getDrawable(R.drawable.divider_grey)));

                            recyclerView.setAdapter(adapter);
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        Log.d(TAG, String.valueOf(throwable.getMessage()), throwable);
                        if (isAdded() && getActivity() != null) {
                            progressBar.setVisibility(View.GONE);
                            Toast.makeText(getActivity(), "Error getting decks", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }


    /**
     * Holds one deck row's title, creation date and id. The id is stored as an int, which drops
     * any fraction of the double it is built from.
     */
    class DeckItem {
        private String title;
        private Date createdDate;
        private int id;

        DeckItem(String title, Date createdDate, double id) {
            this.title = title;
            this.createdDate = createdDate;
            this.id = (int) id;
        }

        String getTitle() {
            return title;
        }

        Date getCreatedDate() {
            return createdDate;
        }

        int getId() {
            return id;
        }
    }

    /**
     * Draws the given drawable as a line under each visible child, spanning the list's width
     * inside its left and right padding.
     */
    private class Divider extends RecyclerView.ItemDecoration {

        private Drawable divider;

        Divider(Drawable divider) {
            this.divider = divider;
        }

        @Override
        public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
            final int left = parent.getPaddingLeft();
            final int right = parent.getWidth() - parent.getPaddingRight();

            final int childCount = parent.getChildCount();
            for (int i = 0; i < childCount; i++) {
                final View child = parent.getChildAt(i);

                final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
                // The line starts below the child's bottom margin and is as tall as the drawable's
                // intrinsic height. A child ending at 120 with a margin of 4 and a 2-pixel
                // drawable gets a line from 124 to 126.
                final int top = child.getBottom() + params.bottomMargin;
                final int bottom = top + divider.getIntrinsicHeight();

                divider.setBounds(left, top, right, bottom);
                divider.draw(c);
            }
        }
    }
}
