/*
 * Lists the user's decks, and on a tap saves one text card, built from the term and definition,
 * into that deck through the v2 API. The constructor captures the card data once, so every row
 * saves the same card and rows differ only in the deck id. A progress dialog covers the request,
 * which runs on an IO thread and reports back on the main thread. On success the new card id is
 * parsed from the response and SaveCardToDeckActivity finishes with RESULT_OK; on failure a toast
 * is shown.
 */
package com.calnorel.ui.search;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.sb.data.client.document.card.AddCard;
import com.sb.data.client.document.card.AddCardBack;
import com.sb.data.client.document.card.AddCardFront;
import com.sb.data.client.document.card.AddCardWrapper;
import com.calnorel.R;
import com.calnorel.retrofit.ApiV2RestClient;
import com.calnorel.util.DateUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

class SaveCardToDeckAdapter extends RecyclerView.Adapter<SaveCardToDeckAdapter.ViewHolder> {

    private static final String TAG = SaveCardToDeckAdapter.class.getSimpleName();

    private Context context;
    /**
     * The list is kept by reference, and getItemCount reads its current size.
     */
    private List<SaveCardToDeckFragment.DeckItem> resultList;
    private String originalId;
    private String term;
    private String definition;
    /**
     * Handed back unchanged as EXTRA_POSITION, so the caller can match the result to the item it
     * started from.
     */
    private int homeworkHelpPosition;

    public SaveCardToDeckAdapter(Context context, List<SaveCardToDeckFragment.DeckItem> resultList,
                                 String originalId, String term, String definition, int homeworkHelpPosition) {
        this.context = context;
        this.resultList = resultList;
        this.originalId = originalId;
        this.term = term;
        this.definition = definition;
        this.homeworkHelpPosition = homeworkHelpPosition;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.row_save_card_to_deck, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return resultList.size();
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final SaveCardToDeckFragment.DeckItem item = resultList.get(position);

        // The listener is set on each bind and captures the deck at this position.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Indeterminate and not cancelable, so the dialog stays until either subscriber
                // callback dismisses it.
                final ProgressDialog progressDialog = ProgressDialog.show(context, "", "Saving answer to deck", true, false);
                List<AddCardWrapper> cardsToAdd = new ArrayList<>();
                // The term goes on the front and the definition on the back, both as TEXT and both
                // passed through cleanUpHtml.
                AddCardFront front = new AddCardFront("TEXT", cleanUpHtml(term), 1);
                AddCardBack back = new AddCardBack("TEXT", cleanUpHtml(definition), 2);
                AddCard addCard = new AddCard(front, back, "0", originalId, 1515151515);
                cardsToAdd.add(new AddCardWrapper(addCard));

                // The deck id is sent as a string, and the call adds the one-card list built
                // above.
                ApiV2RestClient.getApiV2Client()
                        .addCardsToDeck(String.valueOf(item.getId()), cardsToAdd)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Action1<Object>() {
                            @Override
                            public void call(Object addCardResult) {
                                progressDialog.dismiss();
                                // A result is set only when the adapter runs inside
                                // SaveCardToDeckActivity; in any other context the dialog just
                                // closes.
                                if (context instanceof SaveCardToDeckActivity) {
                                    // The response arrives as an untyped Object, so it is
                                    // serialised to JSON text with Gson and reparsed to reach its
                                    // nested fields.
                                    Gson gson = new Gson();
                                    String json = gson.toJson(addCardResult);

                                    try {
                                        JSONObject jsonObject = new JSONObject(json);
                                        // Reads key "0" of "newCards" as the id of the single
                                        // added card. A missing key throws JSONException, which is
                                        // caught below.
                                        int newId = jsonObject.getJSONObject("newCards").getInt("0");

                                        // The result echoes the inputs back, together with the
                                        // deck id and title and the new card id. String.valueOf
                                        // turns a null originalId into "null".
                                        Intent intent = new Intent();
                                        intent.putExtra(SaveCardToDeckActivity.EXTRA_DECK_ID, String.valueOf(item.getId()));
                                        intent.putExtra(SaveCardToDeckActivity.EXTRA_DECK_NAME, item.getTitle());
                                        intent.putExtra(SaveCardToDeckActivity.EXTRA_ORIGINAL_ID, String.valueOf(originalId));
                                        intent.putExtra(SaveCardToDeckActivity.EXTRA_NEW_ID, String.valueOf(newId));
                                        intent.putExtra(SaveCardToDeckActivity.EXTRA_DOCUMENT_TERM, term);
                                        intent.putExtra(SaveCardToDeckActivity.EXTRA_DOCUMENT_DEFINITION, definition);
                                        intent.putExtra(SaveCardToDeckActivity.EXTRA_POSITION, homeworkHelpPosition);
                                        ((SaveCardToDeckActivity) context).setResult(Activity.RESULT_OK, intent);
                                        ((SaveCardToDeckActivity) context).finish();
                                    } catch (JSONException e) {
                                        // On a parse error the dialog is already closed, the
                                        // activity stays open and no toast is shown.
                                        e.printStackTrace();
                                    }
                                }
                            }
                        }, new Action1<Throwable>() {
                            @Override
                            public void call(Throwable throwable) {
                                progressDialog.dismiss();
                                if (throwable != null) {
                                    Log.e(TAG, String.valueOf(throwable.getMessage()), throwable);
                                }
                                // The toast is shown on every failure, even when throwable is null
                                // and nothing is logged.
                                Toast.makeText(context, "Failed to add answer to deck", Toast.LENGTH_SHORT).show();
                            }
                        });
            }
        });

        holder.deckTitle.setText(item.getTitle());
        holder.deckCreationDate.setText(DateUtils.formatSimpleDate(item.getCreatedDate()));
    }

    /**
     * Strips opening paragraph tags and turns closing ones into two line breaks. For example,
     * "<p>a</p><p>b</p>" becomes "a<br /><br />b<br /><br />". It also removes the space in "<font
     * color =".
     */
    private String cleanUpHtml(String s) {
        s = s.replaceAll("<[pP]>", "")
                .replaceAll("</[pP]>", "<br /><br />")
                .replace("<font color =", "<font color=");

        return s;
    }

    /**
     * Keeps the row view and its two text views, so binding does not look them up again.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        private View itemView;
        private TextView deckTitle;
        private TextView deckCreationDate;

        public ViewHolder(View convertView) {
            super(convertView);
            this.itemView = convertView;
            deckTitle = (TextView) convertView.findViewById(R.id.deck_name);
            deckCreationDate = (TextView) convertView.findViewById(R.id.deck_created_date);
        }
    }
}
