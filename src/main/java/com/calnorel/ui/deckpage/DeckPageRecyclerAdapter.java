/*
 * Shows a list of cards, each with a term side and a definition side, filled from the first two
 * chunks of each CardUserDisplay as text plus an optional audio icon or image thumbnail. Every row
 * uses the same card layout. The ViewHolder forwards see-more button clicks to the optional
 * OnItemClickListener. Touching a card starts a platform drag with the card view as local state,
 * records that view in currView, moves it off screen and makes the holder its drag listener. When
 * the drag ends, the holder reports the position and shown texts through onCardDrop, moves the
 * card back and removes itself as drag listener.
 */
package com.calnorel.ui.deckpage;

import android.content.ClipData;
import android.content.Context;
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
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.sb.data.client.document.card.CardKey;
import com.sb.data.client.document.card.CardUserDisplay;
import com.sb.data.client.document.chunk.ChunkBase;
import com.sb.data.client.document.chunk.InputChunk;
import com.calnorel.R;
import com.calnorel.util.ImageUtils;
import com.calnorel.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class DeckPageRecyclerAdapter extends RecyclerView.Adapter<DeckPageRecyclerAdapter.ViewHolder> {

    private static final String TAG = DeckPageRecyclerAdapter.class.getSimpleName();

    private static final int VIEW_TYPE_HEADER = 0;
    private static final int VIEW_TYPE_CARD = 1;
    private static final int VIEW_TYPE_CARD_BLUR = 2;

    private static final int NUM_PREVIEW_CARDS = 5;

    private int vpagerIdInt;
    private final int DECK_FRONT = 0;
    private final int DECK_BACK = 1;
    private final List<String> mItems = new ArrayList<String>();
    private final Context mContext;
    private boolean mIsPreviewMode;
    private OnItemClickListener mItemClickListener;
    private List<CardUserDisplay> cardUserDisplayList;

    private CardView cardViewPriv;

    private float widthScr;

    /**
     * A card display entry whose constructor gives it a CardKey made from -1; onBindViewHolder
     * binds it like any other entry, so its chunks decide what it shows.
     */
    public static class DeckPageHeader extends CardUserDisplay {
        private static final long serialVersionUID = 5616532399790627372L;

        public DeckPageHeader() {
            setCardKey(new CardKey(-1));
        }
    }

    /**
     * Callbacks for clicks on a card's "see more" button or text, and for
     * a card being dropped after a drag.
     */
    public interface OnItemClickListener {
        void onMoreClick(View itemView, int position);
        void onTextClick(TextView textView, CardView cardView, int position);
        /**
         * term and definition are the CharSequences the holder's two text views show when the drag
         * ends, not values read from the card's chunks.
         */
        void onCardDrop(int position, CharSequence term, CharSequence definition);
    }

    /**
     * The card view that most recently started a drag from any holder; it is an adapter field, so
     * all holders share it, and ACTION_DRAG_ENDED moves this view back on screen.
     */
    private View currView;

    /**
     * The list is stored by reference, so getItemCount and onBindViewHolder always read the
     * caller's current list contents.
     */
    public DeckPageRecyclerAdapter(final Context context,  List<CardUserDisplay> cardUserDisplayLista, float scrWidth, final boolean isPreviewMode) {
        mContext = context;
        mIsPreviewMode = isPreviewMode;
        cardUserDisplayList = cardUserDisplayLista;
        widthScr = scrWidth;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Log.d(TAG, "Logging: onCreateViewHolder (viewType == VIEW_TYPE_HEADER) " + (viewType == VIEW_TYPE_HEADER));
        // viewType is only logged; every row inflates the same layout, attached to parent only for
        // layout params, since RecyclerView adds the view itself.
        final CardView cardView = (CardView)LayoutInflater.from(parent.getContext()).inflate(R.layout.recom_card_recyc_item, parent, false);
        return new ViewHolder (cardView);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        Log.d(TAG, "Logging: onBindViewHolder " + position);
        // Chunks may be missing. With no chunks both sides are cleared, and with one chunk only the
        // term side is bound and the definition side is cleared.
        CardUserDisplay cardUserDisplay = cardUserDisplayList.get(position);
        ChunkBase chunkBase;
        List <ChunkBase> chunks = cardUserDisplay.getChunks();
        InputChunk front;
        InputChunk back = null;
        ChunkBase.CHUNK_SUB_TYPE chunkSubTypeFront;
        ChunkBase.CHUNK_SUB_TYPE chunkSubTypeBack;

        if (chunks.size() > 0) {
            chunkBase = chunks.get(0);
            // Each chunk is cast to InputChunk, so a chunk of another type throws
            // ClassCastException here.
            front = (InputChunk)chunkBase;

            // If the first chunk is null, none of the term views are updated in this binding.
            if (front != null) {
                chunkSubTypeFront = front.getSubType();

                // Text is shown for any subtype except EQUATION; fromHtml then toString drops the
                // markup, so "<b>Cat</b>" shows as "Cat".
                if (!StringUtils.isNullOrEmpty(front.getText()) && (chunkSubTypeFront != ChunkBase.CHUNK_SUB_TYPE.EQUATION)) {

                    Spanned spannedVal = Html.fromHtml(front.getText());
                    holder.textviewTerm.setText(spannedVal.toString());

                } else if (chunkSubTypeFront == ChunkBase.CHUNK_SUB_TYPE.TEXT) {
                    holder.textviewTerm.setText(mContext.getString(R.string.term_first));

                } else {
                    holder.textviewTerm.setText("");
                }

                // AUDIO shows the play_audio icon and IMAGE or EQUATION load a thumbnail through
                // ImageLoader. With an empty URL the view stays visible but its drawable is
                // cleared, so a recycled holder does not keep the previous card's image.
                if (chunkSubTypeFront == ChunkBase.CHUNK_SUB_TYPE.AUDIO) {
                    holder.imageviewTerm.setVisibility(View.VISIBLE);
                    if (!StringUtils.isNullOrEmpty(front.getUrl())) {
                        holder.imageviewTerm.setImageDrawable(mContext.getResources().getDrawable(R.drawable.play_audio));
                    } else {
                        holder.imageviewTerm.setImageDrawable(null);
                    }
                } else if (chunkSubTypeFront == ChunkBase.CHUNK_SUB_TYPE.IMAGE
                        || chunkSubTypeFront == ChunkBase.CHUNK_SUB_TYPE.EQUATION) {

                    holder.imageviewTerm.setVisibility(View.VISIBLE);
                    if (!StringUtils.isNullOrEmpty(front.getUrl())) {
                        ImageLoader.getInstance().displayImage(ImageUtils.getThumbnailUrl(front.getUrl()), holder.imageviewTerm);
                    } else {
                        holder.imageviewTerm.setImageDrawable(null);
                    }
                } else {
                    // Any other subtype, such as TEXT, hides the image so the text takes its
                    // place.
                    holder.imageviewTerm.setVisibility(View.GONE);
                }
            }
        } else {
            holder.textviewTerm.setText("");
            holder.imageviewTerm.setVisibility(View.GONE);
        }

        // The definition side uses the same rules on the second chunk, with definition_first as
        // the placeholder; chunks after the second are never shown.
        if (chunks.size() > 1) {
            chunkBase = chunks.get(1);
            back = (InputChunk)chunkBase;
            if (back != null) {
                chunkSubTypeBack = back.getSubType();
                if (!StringUtils.isNullOrEmpty(back.getText()) && (chunkSubTypeBack != ChunkBase.CHUNK_SUB_TYPE.EQUATION) ) {

                    Spanned spannedVal = Html.fromHtml(back.getText());
                    holder.textviewDefinition.setText(spannedVal.toString());

                } else if (chunkSubTypeBack == ChunkBase.CHUNK_SUB_TYPE.TEXT) {
                    holder.textviewDefinition.setText(mContext.getString(R.string.definition_first));
                } else {
                    holder.textviewDefinition.setText("");
                }

                if (chunkSubTypeBack == ChunkBase.CHUNK_SUB_TYPE.AUDIO) {

                    holder.imageviewDefinition.setVisibility(View.VISIBLE);
                    if (!StringUtils.isNullOrEmpty(back.getUrl())) {
                        holder.imageviewDefinition.setImageDrawable(mContext.getResources().getDrawable(R.drawable.play_audio));
                    } else {
                        holder.imageviewDefinition.setImageDrawable(null);
                    }

                } else if (chunkSubTypeBack == ChunkBase.CHUNK_SUB_TYPE.IMAGE
                        || chunkSubTypeBack == ChunkBase.CHUNK_SUB_TYPE.EQUATION ) {

                    holder.imageviewDefinition.setVisibility(View.VISIBLE);
                    if (!StringUtils.isNullOrEmpty(back.getUrl())) {
                        ImageLoader.getInstance().displayImage(ImageUtils.getThumbnailUrl(back.getUrl()), holder.imageviewDefinition);
                    } else {
                        holder.imageviewDefinition.setImageDrawable(null);
                    }
                } else {
                    holder.imageviewDefinition.setVisibility(View.GONE);
                }
            }
        } else {
            holder.textviewDefinition.setText("");
            holder.imageviewDefinition.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        return cardUserDisplayList.size();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.mItemClickListener = listener;
    }

    /**
     * Click and touch listeners are set once per holder in the constructor. The drag listener is
     * set only on the card that started a drag and only until that drag ends.
     */
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnTouchListener, View.OnDragListener {
        public ViewGroup rootView;

        public CardView cardView;
        public TextView textviewTerm;
        public ImageView imageviewTerm;
        public ImageView imageviewDefinition;
        public TextView textviewDefinition;
        public Button seeMoreBtn;

        public ViewHolder(View view) {
            super(view);
            Log.d(TAG, "Logging: ViewHolder " + view);
            cardView = (CardView)view.findViewById(R.id.placeCard);
            textviewTerm = (TextView)view.findViewById(R.id.textview_term);
            imageviewTerm = (ImageView)view.findViewById(R.id.imageview_term);
            imageviewDefinition = (ImageView)view.findViewById(R.id.imageview_definition);
            textviewDefinition = (TextView)view.findViewById(R.id.textview_definition);
            seeMoreBtn = (Button)view.findViewById(R.id.see_more_btn);
            seeMoreBtn.setOnClickListener(this);
            // Touches go to the card view itself, so every press on a card is handled by onTouch
            // below.
            cardView.setOnTouchListener(this);
        }

        /**
         * Button is checked before TextView because Button is a TextView subclass; the order keeps
         * the see-more button on the onMoreClick path. The position comes from getPosition() at
         * click time.
         */
        @Override
        public void onClick(View view) {
            Log.d(TAG, "Logging: " + (view instanceof Button));
            Log.d(TAG, "Logging: " + String.valueOf(mItemClickListener));
            if (mItemClickListener != null) {
                if (view instanceof Button) {
                    Log.d(TAG, "Logging: onMoreClick AppCompatButton getPosition() " + getPosition());
                    mItemClickListener.onMoreClick(this.itemView, getPosition());
                } else if (view instanceof TextView) {
                    Log.d(TAG, "Logging: onClick TextView getPosition() " + getPosition());
                    mItemClickListener.onTextClick((TextView) view, this.cardView, getPosition());
                }

            }
        }

        /**
         * Any ACTION_DOWN starts a drag at once. Down and up return true and consume the event;
         * every other action returns false.
         */
        @Override
        public boolean onTouch(View v, MotionEvent motionEvent) {
            View viewShadow = v;
            Log.d(TAG, "Logging: onTouch motionEvent getAction " + motionEvent.getAction());
            switch (motionEvent.getAction()){
                case MotionEvent.ACTION_DOWN:
                    Log.d(TAG, "Logging: ACTION_DOWN");
                    // The code reads nothing from the clip data; the dragged view is passed as the
                    // drag's local state instead.
                    ClipData data = ClipData.newPlainText("", "");
                    View.DragShadowBuilder shadowBuilder = new View.DragShadowBuilder(viewShadow);
                    Log.d(TAG, "Logging: ACTION_DOWN x " + v.getX());
                    Log.d(TAG, "Logging: ACTION_DOWN y " + v.getY());
                    Log.d(TAG, "Logging: ACTION_DOWN cardViewPriv data " + data);
                    Log.d(TAG, "Logging: ACTION_DOWN cardViewPriv shadowBuilder " + shadowBuilder);
                    Log.d(TAG, "Logging: ACTION_DOWN cardViewPriv " + v);
                    v.startDrag(data, shadowBuilder, v, 0);
                    // currView and the drag listener are set right after startDrag, so onDrag can
                    // move this same view back when the drag ends.
                    currView = v;
                    v.setOnDragListener(this);
                    // Move the card off screen while it is being dragged
                    v.setX(1300);
                    return true;

                case MotionEvent.ACTION_UP:
                    Log.d(TAG, "Logging: ACTION_UP");
                    return true;

                default:
                    return false;
            }
        }

        /**
         * Every action returns true, so this view keeps receiving events for the running drag,
         * including drops. Only ACTION_DRAG_ENDED changes state; the other cases just log.
         */
        @Override
        public boolean onDrag(View v, DragEvent event) {
            Log.d(TAG, "Logging: onDrag event.getAction() " + event.getAction());
            switch (event.getAction()) {
                case DragEvent.ACTION_DRAG_STARTED:
                    Log.d(TAG, "Logging: ACTION_DRAG_STARTED " + event.getAction());
                    break;

                case DragEvent.ACTION_DRAG_ENTERED:
                    Log.d(TAG, "Logging: ACTION_DRAG_ENTERED " + event.getAction());
                    Log.d(TAG, "Logging: ACTION_DRAG_ENTERED x " + v.getX());
                    break;

                case DragEvent.ACTION_DRAG_EXITED:
                    Log.d(TAG, "Logging: ACTION_DRAG_EXITED " + event.getAction());
                    Log.d(TAG, "Logging: ACTION_DRAG_EXITED event getLocalState " + event.getLocalState());
                    break;
                case DragEvent.ACTION_DROP:
                    Log.d(TAG, "Logging: ACTION_DROP " + event.getAction());
                    Log.d(TAG, "Logging: ACTION_DROP x " + v.getX());
                    Log.d(TAG, "Logging: ACTION_DROP y " + v.getY());

                    break;

                case DragEvent.ACTION_DRAG_ENDED:
                    Log.d(TAG, "Logging: ACTION_DRAG_ENDED " + event.getResult());
                    Log.d(TAG, "Logging: ACTION_DRAG_ENDED v" + v);
                    Log.d(TAG, "Logging: ACTION_DRAG_ENDED y " + v.getY());
                    Log.d(TAG, "Logging: ACTION_DRAG_ENDED event y " + event.getY());
                    // Reported on every drag end while a listener is set, whether or not a drop
                    // target accepted it. The result is only logged. The term and definition passed
                    // are the texts currently shown in this holder.
                    if (mItemClickListener != null) {
                        mItemClickListener.onCardDrop(getPosition(), textviewTerm.getText(), textviewDefinition.getText());
                    }
                    // Bring the dragged card back on screen
                    currView.setX(40);
                    // Removing the listener keeps a later drag started from another card from also
                    // producing an onCardDrop from this holder.
                    v.setOnDragListener(null);
                    break;

                default:

                    break;
            }
            return true;
        }
    }

    private final class MyTouchListener implements View.OnTouchListener {

        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            Log.d(TAG, "Logging: ACTION_DOWN view " + view);
            return false;
        }
    }

}
