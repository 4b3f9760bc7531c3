/*
 * Binds a list of CardDataV2 into card views that show term and definition text, plus an image or
 * audio icon, and lets the user drag a card upward out of the list. The ViewHolder's touch
 * listener starts a platform drag once the finger moves up past a threshold, and it installs
 * RecomDrwrDragListener on cardViewPagerLay, which writes the drag's Y into the adapter field
 * currDragY. When the drag ends, the holder compares that Y with a drop threshold chosen from the
 * screen height, reports onCardDrop with the result, then resets currDragY and puts the card back
 * at its saved X. The drag fields live on the adapter, so every holder shares them, and the
 * dragging flag blocks a new drag until the current one ends.
 */
package com.calnorel.ui.cardcreate;

import android.content.ClipData;
import android.content.Context;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.Spanned;
import android.util.Log;
import android.view.DragEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gwt.user.client.rpc.IsSerializable;
import com.sb.data.client.document.card.CardDataV2;
import com.sb.data.client.document.card.CardKey;
import com.sb.data.client.document.card.CardUserDisplay;
import com.squareup.picasso.Picasso;
import com.calnorel.R;
import com.calnorel.keyconstant.EventAction;
import com.calnorel.keyconstant.EventCategory;
import com.calnorel.ui.activity.ISbTrackingActivity;
import com.calnorel.util.ImageUtils;
import com.calnorel.util.StringUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class RecomCardsRecycAdapter extends RecyclerView.Adapter<RecomCardsRecycAdapter.ViewHolder> {

    private static final String TAG = RecomCardsRecycAdapter.class.getSimpleName();

    private static final int VIEW_TYPE_HEADER = 0;
    private static final int VIEW_TYPE_CARD = 1;
    private static final int VIEW_TYPE_CARD_BLUR = 2;

    private final Context mContext;
    private final List<String> mItems = new ArrayList<>();

    private boolean mIsPreviewMode;
    private static final int NUM_PREVIEW_CARDS = 5;
    private final int DECK_FRONT = 0;
    private final int DECK_BACK = 1;

    private List<CardDataV2> cardDataV2List;
    /**
     * Y of the last ACTION_DOWN, in the card's own coordinates; a move must rise above it by
     * currThreasholdY to start a drag.
     */
    private float currTouchY;
    /**
     * The default of 4 is always replaced in the constructor by 14 or 18, depending on screen
     * height.
     */
    private float currThreasholdY = 4;
    /**
     * The value 2600 is larger than either drop threshold, so a drag that never reports a Y on
     * cardViewPagerLay counts as not dropped high enough.
     */
    private float currDragY = 2600f;
    /**
     * Drag Y at or below this value, measured in cardViewPagerLay coordinates, makes onCardDrop
     * receive showSwipeOverlay true.
     */
    private float currDropThreasholdY;
    private LinearLayout cardViewPagerLay;
    /**
     * Set when a drag starts and cleared on drop or drag end; while it is true, further moves
     * cannot start a second drag.
     */
    private boolean dragging;
    private View currView;
    /**
     * The card's X before it is moved off screen, so the card can be put back when the drag ends.
     */
    private float cardStartX;
    private int vpagerIdInt;
    private ViewPager cardViewPager;
    private CardView cardViewPriv;
    private Spanned frontSpanned;
    private Spanned backSpanned;
    private float heightScr;

    /**
     * The constant names must match the media type strings exactly, because binding parses them
     * with valueOf.
     */
    public static enum CHUNK_SUB_TYPE implements Serializable, IsSerializable {
        AUDIO,
        VIDEO,
        IMAGE,
        TEXT,
        EQUATION
    }

    public static class DeckPageHeader extends CardUserDisplay {

        private static final long serialVersionUID = 5616532399790627372L;

        /**
         * Key -1 marks this entry as a header rather than a real card.
         */
        public DeckPageHeader() {
            setCardKey(new CardKey(-1));
        }
    }

    private OnItemClickListener mItemClickListener;

    /**
     * The list is kept by reference, so later changes to it show up in getItemCount and binding.
     * For example, a height of 1920 gives a move threshold of 14 and a drop threshold of 205,
     * while 2560 gives 18 and 260.
     */
    public RecomCardsRecycAdapter(Context context, List<CardDataV2> cardDataList, LinearLayout cardViewPagerLay, float height, boolean isPreviewMode) {
        mContext = context;
        mIsPreviewMode = isPreviewMode;
        cardDataV2List = cardDataList;
        heightScr = height;
        this.cardViewPagerLay = cardViewPagerLay;
        if(heightScr < 2000){
            currThreasholdY = 14;
            currDropThreasholdY = 205;
        }else{
            currThreasholdY = 18;
            currDropThreasholdY = 260;
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
        // Every row is inflated from the same layout, whatever the viewType is.
        CardView v = (CardView) LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.recom_card_recyc_item, parent, false);
            return new ViewHolder(v);

    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int position) {
        // getItemCount returns the list size, so positions are normally in range; this guard only
        // protects against the list shrinking before a bind.
        if(position < cardDataV2List.size()){
            CardDataV2 cardDataV2 = cardDataV2List.get(position);
            // A null card or null term leaves the front views exactly as they were last bound.
            if(cardDataV2 != null && cardDataV2.getTerm() != null){
                // valueOf needs the exact constant name. Any other string throws
                // IllegalArgumentException; a null media type is not parsed.
                CHUNK_SUB_TYPE termMediaType = cardDataV2.getTermMediaType() == null ? null : CHUNK_SUB_TYPE.valueOf(cardDataV2.getTermMediaType());
                frontSpanned = null;
                // Html.fromHtml followed by toString drops markup and styling, so "<b>cat</b>"
                // shows as "cat". Equation terms are never shown as text, only as an image below.
                if (!StringUtils.isNullOrEmpty(cardDataV2.getTerm()) && termMediaType != CHUNK_SUB_TYPE.EQUATION) {
                    frontSpanned = Html.fromHtml(cardDataV2.getTerm());
                    viewHolder.textviewTerm.setText(frontSpanned.toString());
                } else if (termMediaType == CHUNK_SUB_TYPE.TEXT) {
                    viewHolder.textviewTerm.setText(mContext.getString(R.string.term_first));
                } else {
                    viewHolder.textviewTerm.setText("");
                }

                // A recycled holder may still have a Picasso load in flight for an earlier card;
                // cancelling it and clearing the drawable stops the old image from appearing here.
                Picasso.with(mContext).cancelRequest(viewHolder.imageviewTerm);
                viewHolder.imageviewTerm.setImageDrawable(null);
                // Audio shows the play icon only when media is present; without media the view
                // stays visible but empty.
                if (termMediaType == CHUNK_SUB_TYPE.AUDIO) {
                    viewHolder.imageviewTerm.setVisibility(View.VISIBLE);
                    if (!StringUtils.isNullOrEmpty(cardDataV2.getTermMedia())) {
                        viewHolder.imageviewTerm.setImageDrawable(mContext.getResources().getDrawable(R.drawable.play_audio));
                    }
                } else if (termMediaType == CHUNK_SUB_TYPE.IMAGE || termMediaType == CHUNK_SUB_TYPE.EQUATION) {
                    viewHolder.imageviewTerm.setVisibility(View.VISIBLE);
                    if (!StringUtils.isNullOrEmpty(cardDataV2.getTermMedia())) {
                        Log.d(TAG, "Logging: getThumbnailUrl " + ImageUtils.getThumbnailUrl(cardDataV2.getTermMedia()));
                        Picasso.with(mContext).load(ImageUtils.getThumbnailUrl(cardDataV2.getTermMedia())).into(viewHolder.imageviewTerm);
                    }
                } else {
                    // Every other type, including a null media type, hides the image view.
                    viewHolder.imageviewTerm.setVisibility(View.GONE);
                }
            }

            // The definition side follows the same rules as the term side, using the definition's
            // own media type and media value.
            if(cardDataV2 != null && cardDataV2.getDefinition() != null) {
                CHUNK_SUB_TYPE definitionMediaType = cardDataV2.getDefinitionMediaType() == null ? null : CHUNK_SUB_TYPE.valueOf(cardDataV2.getDefinitionMediaType());
                backSpanned = null;
                if (!StringUtils.isNullOrEmpty(cardDataV2.getDefinition()) && definitionMediaType != CHUNK_SUB_TYPE.EQUATION) {
                    backSpanned = Html.fromHtml(cardDataV2.getDefinition());
                    viewHolder.textviewDefinition.setText(backSpanned.toString());
                } else if (definitionMediaType == CHUNK_SUB_TYPE.TEXT) {
                    viewHolder.textviewDefinition.setText(mContext.getString(R.string.definition_first));
                } else {
                    viewHolder.textviewDefinition.setText("");
                }

                Picasso.with(mContext).cancelRequest(viewHolder.imageviewDefinition);
                viewHolder.imageviewDefinition.setImageDrawable(null);
                if (definitionMediaType == CHUNK_SUB_TYPE.AUDIO) {
                    viewHolder.imageviewDefinition.setVisibility(View.VISIBLE);
                    if (!StringUtils.isNullOrEmpty(cardDataV2.getDefinitionMedia())) {
                        viewHolder.imageviewDefinition.setImageDrawable(mContext.getResources().getDrawable(R.drawable.play_audio));
                    }
                } else if (definitionMediaType == CHUNK_SUB_TYPE.IMAGE || definitionMediaType == CHUNK_SUB_TYPE.EQUATION) {
                    viewHolder.imageviewDefinition.setVisibility(View.VISIBLE);
                    if (!StringUtils.isNullOrEmpty(cardDataV2.getDefinitionMedia())) {
                        Picasso.with(mContext).load(ImageUtils.getThumbnailUrl(cardDataV2.getDefinitionMedia())).into(viewHolder.imageviewDefinition);
                    }
                } else {
                    viewHolder.imageviewDefinition.setVisibility(View.GONE);
                }
            }
        }
    }

    @Override
    public int getItemCount() {
            return cardDataV2List.size();
    }

    public interface OnItemClickListener {
        public void onMoreClick(View v, int position, CharSequence term, CharSequence definition);

        public void onTextClick(TextView v, CardView cardView, int position);

        public void onCardDrop(int cardPostion, CharSequence term, CharSequence definition, boolean showSwipeOverlay);

        public void onStartDrag(int cardPostion);
    }

    public void setOnItemClickListener(OnItemClickListener mItemClickListener) {
        this.mItemClickListener = mItemClickListener;
    }

    /**
     * A holder handles see-more clicks, touch on the card to start a drag, and drag events on its
     * card while that card is being dragged.
     */
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener , View.OnTouchListener ,View.OnDragListener{
        public TextView textviewTerm;
        public ImageView imageviewTerm;
        public ImageView imageviewDefinition;
        public TextView textviewDefinition;
        public Button seeMoreBtn;
        public CardView cardView;
        public int cardId;
        public ViewGroup rootView;

        public ViewHolder(View v) {
            super(v);
            cardView = (CardView) v.findViewById(R.id.recom_recyc_card);
            textviewTerm = (TextView) v.findViewById(R.id.textview_term);
            imageviewTerm = (ImageView) v.findViewById(R.id.imageview_term);
            imageviewDefinition = (ImageView) v.findViewById(R.id.imageview_definition);
            textviewDefinition = (TextView) v.findViewById(R.id.textview_definition);
            seeMoreBtn = (Button) v.findViewById(R.id.see_more_btn);

            seeMoreBtn.setOnClickListener(this);
            cardView.setOnTouchListener(this);
        }

        private ISbTrackingActivity getTracker() {
            // The adapter's context must implement ISbTrackingActivity, or this cast throws when a
            // drag starts.
            return ((ISbTrackingActivity) mContext);
        }

        @Override
        public void onClick(View v) {
            if (mItemClickListener != null) {
                // Button extends TextView, so the Button test must come first or see-more clicks
                // would go to onTextClick.
                if (v instanceof Button) {
                    mItemClickListener.onMoreClick(itemView, getPosition(), textviewTerm.getText(), textviewDefinition.getText());
                }else if (v instanceof TextView) {
                        Log.d(TAG, "Logging: onClick TextView getPosition() " + getPosition());
                        mItemClickListener.onTextClick((TextView) v, cardView, getPosition());
                }
            }
        }

        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            switch (motionEvent.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    currTouchY = motionEvent.getY();
                    break;
                case MotionEvent.ACTION_MOVE:
                    // With a threshold of 14, a down at Y 300 starts a drag once a move reaches Y
                    // 285, since 285 < 286. A down at exactly Y 0 never starts one, because
                    // currTouchY must be above zero.
                    if (!dragging && currTouchY > 0 && motionEvent.getY() < currTouchY - currThreasholdY) {
                        dragging = true;
                        cardStartX = cardView.getX();
                        Log.d(TAG, "Logging: onTouch ACTION_MOVE currTouchY " + currTouchY);
                        ClipData data = ClipData.newPlainText("", "");
                        View.DragShadowBuilder shadowBuilder = new View.DragShadowBuilder(cardView);
                        // A fresh listener is installed on each drag so the pager layout reports Y
                        // values into currDragY for this drag.
                        cardViewPagerLay.setOnDragListener(new RecomDrwrDragListener());
                        // The card itself is passed as local state, and the drag shadow is drawn
                        // from it.
                        cardView.startDrag(data, shadowBuilder, cardView, 0);
                        currView = cardView;
                        // The holder listens only while this card is being dragged; the listener
                        // is removed again at ACTION_DRAG_ENDED.
                        cardView.setOnDragListener(this);
                        // move the card off screen while only its drag shadow is shown
                        cardView.setX(2200f);
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    Log.d(TAG, "Logging: ACTION_UP motionEvent.getY() " + motionEvent.getY());
                    break;
                // Returning false for any other action, such as a cancel, leaves that event
                // unconsumed.
                default:
                    return false;
            }
            return true;
        }

        @Override
        public boolean onDrag(View v, DragEvent event) {
            switch (event.getAction()){
                case DragEvent.ACTION_DRAG_STARTED:
                    getTracker().trackEvent(EventCategory.FLASHCARD_EDIT, EventAction.grabbed_rc);
                    // onStartDrag is called without a null check, so a listener must be set before
                    // any drag begins.
                    mItemClickListener.onStartDrag(getPosition());
                    break;
                case DragEvent.ACTION_DROP:
                    dragging = false;
                    break;
                case DragEvent.ACTION_DRAG_ENTERED:
                    break;
                case DragEvent.ACTION_DRAG_LOCATION:
                    break;
                case DragEvent.ACTION_DRAG_EXITED:
                    break;
                // ACTION_DRAG_ENDED reaches both this holder and RecomDrwrDragListener. The latter
                // never writes currDragY on that event, so the order in which they receive it does
                // not matter.
                case DragEvent.ACTION_DRAG_ENDED:
                    dragging = false;
                    Log.d(TAG, "Logging: ACTION_DRAG_ENDED event y " + event.getY());
                    // Drop threshold 205 example: a last Y of 150 passes true, a last Y of 400
                    // passes false, and a drag with no Y reported keeps 2600 and passes false.
                    if(currDragY <= currDropThreasholdY){
                        mItemClickListener.onCardDrop(getPosition(), textviewTerm.getText(), textviewDefinition.getText(), true);
                    }else{
                        mItemClickListener.onCardDrop(getPosition(), textviewTerm.getText(), textviewDefinition.getText(), false);
                    }
                    // Reset to the sentinel so the next drag does not reuse this drag's last Y.
                    currDragY = 2600f;
                    // currView holds the card whose X was pushed off screen when the drag began;
                    // it is moved back to the X saved at that moment.
                    currView.setX(cardStartX);
                    v.setOnDragListener(null);
                default:
                    break;
            }
            return true;
        }
    }

    /**
     * The listener on cardViewPagerLay records the Y of each started, entered, location and drop
     * event into currDragY.
     */
    private class RecomDrwrDragListener implements View.OnDragListener {
        @Override
        public boolean onDrag(View v, DragEvent event) {
            // The Y values are in cardViewPagerLay's own coordinates, the same frame as
            // currDropThreasholdY.
            switch (event.getAction()) {
                case DragEvent.ACTION_DRAG_STARTED:
                    currDragY = event.getY();
                    break;
                // The last Y recorded before this event stays in currDragY, so the holder compares
                // the final recorded position.
                case DragEvent.ACTION_DRAG_ENDED:
                    break;
                case DragEvent.ACTION_DRAG_LOCATION:
                    currDragY = event.getY();
                    break;
                case DragEvent.ACTION_DROP:
                    currDragY = event.getY();
                    break;
                case DragEvent.ACTION_DRAG_ENTERED:
                    currDragY = event.getY();
                    break;
            }
            // Returning true for ACTION_DRAG_STARTED keeps this view receiving the rest of the
            // drag's events.
            return true;
        }
    }
}
