/*
 * Renders a deck's cards as list rows in three view types: a header row for the DeckPageHeader
 * item, a normal card row, and, in preview mode, a blurred card row for positions from
 * NUM_PREVIEW_CARDS on. getItemViewType chooses the type, and getView inflates the matching layout
 * with its ViewHolder. getView then fills the row from the card's first two chunks (term and
 * definition), its order number and its crumb trail. setPreviewMode switches the mode and redraws,
 * so rows move between the normal and blurred layouts.
 */
package com.calnorel.ui.deckpage;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.sb.data.client.document.card.CardKey;
import com.sb.data.client.document.card.CardUserDisplay;
import com.sb.data.client.document.chunk.ChunkBase;
import com.sb.data.client.document.chunk.InputChunk;
import com.calnorel.R;
import com.calnorel.ui.widget.breadcrumbview.BreadCrumbView;
import com.calnorel.util.ImageUtils;
import com.calnorel.util.StringUtils;

import java.util.List;

/**
 * Adapter for showing the cards of a deck page.
 */
class DeckPageAdapter extends ArrayAdapter<CardUserDisplay> {
    /**
     * In preview mode, positions 0 to 4 use the normal layout and position 5 onward the blurred
     * one. The position counts every item, a header included.
     */
    private static final int NUM_PREVIEW_CARDS = 5;

    private static final int DECK_FRONT = 0;
    private static final int DECK_BACK = 1;

    private final Context mContext;
    private boolean mIsPreviewMode;

    /**
     * ListView uses these values as recycler indexes, so they must lie from 0 to
     * getViewTypeCount() - 1.
     */
    private static final int VIEW_TYPE_HEADER = 0;
    private static final int VIEW_TYPE_CARD = 1;
    private static final int VIEW_TYPE_CARD_BLUR = 2;

    DeckPageAdapter(Context context, List<CardUserDisplay> cardUserDisplayList,
                           boolean isPreviewMode) {
        super(context, R.layout.listview_item_deckpage, cardUserDisplayList);
        mContext = context;
        mIsPreviewMode = isPreviewMode;
    }

    @Override
    @NonNull
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {

        final CardUserDisplay cardUserDisplay = getItem(position);
        final ViewHolder viewHolder;
        if (convertView == null) {
            LayoutInflater layoutInflator = LayoutInflater.from(getContext());
            // The type is read only when inflating. A recycled convertView already has this
            // position's layout, because ListView recycles views per view type.
            int viewType = getItemViewType(position);
            if (viewType == VIEW_TYPE_HEADER) {
                ViewGroup view = (ViewGroup)layoutInflator.inflate(
                        R.layout.listview_item_deckpage_header, parent, false);

                // A header holder has only the root and one text view, with every card field null,
                // so header rows must never reach the card branch below.
                viewHolder = ViewHolder.createHeader(view);
                view.setTag(viewHolder);
            } else {
                final LinearLayout view;
                if (viewType == VIEW_TYPE_CARD_BLUR) {
                    view = (LinearLayout) layoutInflator.inflate(R.layout.listview_item_deckpage_blur,
                            parent, false);
                } else {
                    view = (LinearLayout) layoutInflator.inflate(R.layout.listview_item_deckpage,
                            parent, false);
                }
                viewHolder = ViewHolder.create(view);
                view.setTag(viewHolder);
            }
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        ViewGroup view;
        // Header items only get the hidden-cards message and never touch the null card fields of
        // their holder.
        if (cardUserDisplay instanceof DeckPageHeader) {
            viewHolder.textviewTerm.setText(mContext.getString(R.string.hidden_cards));
            view = viewHolder.rootView;
        } else {
            List<ChunkBase> chunks = cardUserDisplay.getChunks();
            ChunkBase.CHUNK_SUB_TYPE subType;
            if (chunks.size() > 0) {
                // Chunk 0 is taken as the front (term) and chunk 1 as the back (definition), each
                // cast to InputChunk.
                final InputChunk inputChunkFront = (InputChunk) chunks.get(0);
                Spanned frontSpanned;
                if (inputChunkFront != null) {
                    subType = inputChunkFront.getSubType();
                    // Equation chunks never show their text even when they have some; they show
                    // their thumbnail below instead. For example, a TEXT chunk with empty text
                    // shows the term_first string, while an IMAGE chunk with empty text shows
                    // blank text plus its image.
                    if ((StringUtils.isNullOrEmpty(inputChunkFront.getText()) ||
                            subType == ChunkBase.CHUNK_SUB_TYPE.EQUATION)
                    ) {
                        // No usable text: text chunks show a placeholder, other types stay blank.
                        if (subType == ChunkBase.CHUNK_SUB_TYPE.TEXT) {
                            viewHolder.textviewTerm.setText(mContext.getString(R.string.term_first));
                        } else {
                            viewHolder.textviewTerm.setText("");
                        }
                    } else {
                        // Html.fromHtml parses the markup and toString drops the styling, so
                        // "<b>cat</b>" shows as plain "cat".
                        frontSpanned = Html.fromHtml(inputChunkFront.getText());
                        viewHolder.textviewTerm.setText(frontSpanned.toString());
                    }
                    // Each branch sets the visibility explicitly, because a recycled row may still
                    // show the previous card's image or audio icon.
                    if (subType == ChunkBase.CHUNK_SUB_TYPE.AUDIO) {
                        viewHolder.imageviewTerm.setVisibility(View.VISIBLE);
                        // An audio chunk with no URL hides the icon rather than showing a play
                        // button with nothing to play.
                        if (!StringUtils.isNullOrEmpty(inputChunkFront.getUrl())) {
                            viewHolder.imageviewTerm.setImageDrawable(
                                    mContext.getResources().getDrawable(R.drawable.play_audio));
                        } else {
                            viewHolder.imageviewTerm.setVisibility(View.GONE);
                        }
                    } else if (subType == ChunkBase.CHUNK_SUB_TYPE.IMAGE || subType == ChunkBase.CHUNK_SUB_TYPE.EQUATION) {
                        viewHolder.imageviewTerm.setVisibility(View.VISIBLE);
                        if (!StringUtils.isNullOrEmpty(inputChunkFront.getUrl())) {
                            // Only a thumbnail URL built by ImageUtils.getThumbnailUrl is loaded,
                            // not the full image URL.
                            ImageLoader.getInstance().displayImage(
                                    ImageUtils.getThumbnailUrl(inputChunkFront.getUrl()),
                                    viewHolder.imageviewTerm
                            );
                        } else {
                            viewHolder.imageviewTerm.setVisibility(View.GONE);
                        }
                    } else {
                        viewHolder.imageviewTerm.setVisibility(View.GONE);
                    }
                }
            }
            // The back chunk follows the same rules as the front, but writes to the definition
            // views and uses the definition_first string.
            if (chunks.size() > 1) {
                final InputChunk inputChunkBack = (InputChunk) chunks.get(1);
                Spanned backSpanned;
                if (inputChunkBack != null) {
                    subType = inputChunkBack.getSubType();
                    if ((StringUtils.isNullOrEmpty(inputChunkBack.getText()) ||
                            subType == ChunkBase.CHUNK_SUB_TYPE.EQUATION)
                    ) {
                        // this block does the same as the similar block above.
                        if (subType == ChunkBase.CHUNK_SUB_TYPE.TEXT) {
                            viewHolder.textviewDefinition.setText(
                                    mContext.getString(R.string.definition_first));
                        } else {
                            viewHolder.textviewDefinition.setText("");
                        }
                    } else {
                        backSpanned = Html.fromHtml(inputChunkBack.getText());
                        viewHolder.textviewDefinition.setText(backSpanned.toString());
                    }
                    if (subType == ChunkBase.CHUNK_SUB_TYPE.AUDIO) {
                        viewHolder.imageviewDefinition.setVisibility(View.VISIBLE);
                        if (!StringUtils.isNullOrEmpty(inputChunkBack.getUrl())) {
                            viewHolder.imageviewDefinition.setImageDrawable(
                                    mContext.getResources().getDrawable(R.drawable.play_audio));
                        } else {
                            viewHolder.imageviewDefinition.setVisibility(View.GONE);
                        }
                    } else if (subType == ChunkBase.CHUNK_SUB_TYPE.IMAGE || subType == ChunkBase.CHUNK_SUB_TYPE.EQUATION) {
                        viewHolder.imageviewDefinition.setVisibility(View.VISIBLE);
                        if (!StringUtils.isNullOrEmpty(inputChunkBack.getUrl())) {
                            ImageLoader.getInstance().displayImage(
                                    ImageUtils.getThumbnailUrl(inputChunkBack.getUrl()),
                                    viewHolder.imageviewDefinition
                            );
                        } else {
                            viewHolder.imageviewDefinition.setVisibility(View.GONE);
                        }
                    } else {
                        viewHolder.imageviewDefinition.setVisibility(View.GONE);
                    }
                }
            }


            // Concatenating with "" turns the number into text, so setText(CharSequence) runs and
            // not the int overload that takes a string resource id.
            viewHolder.textviewCardOrderNum.setText("" + cardUserDisplay.getCardOrderNumber());
            final List<Boolean> breadcrumbList = cardUserDisplay.getCrumbTrail();

            // When the crumb trail is null, the breadcrumb view is hidden.
            if (breadcrumbList != null) {
                viewHolder.breadCrumbView.setVisibility(View.VISIBLE);
                viewHolder.breadCrumbView.updateCrumbTrail(breadcrumbList);
            } else {
                // INVISIBLE keeps the view's space, so rows with and without a crumb trail stay
                // aligned.
                viewHolder.breadCrumbView.setVisibility(View.INVISIBLE);
            }
            view = viewHolder.rootView;
        }
        return view;
    }

    @Override
    public int getItemViewType(int position) {
        // A header is recognised by its class, not by its position, so it can sit anywhere in the
        // list.
        final Object item = getItem(position);
        if (item instanceof DeckPageHeader) {
            return VIEW_TYPE_HEADER;
        } else if (mIsPreviewMode && position >= NUM_PREVIEW_CARDS) {
            return VIEW_TYPE_CARD_BLUR;
        } else {
            return VIEW_TYPE_CARD;
        }
    }

    @Override
    public int getViewTypeCount() {
        // Must equal the number of VIEW_TYPE constants above, 3.
        return 3;
    }

    /**
     * notifyDataSetChanged makes the list ask getItemViewType again, so rows past the preview
     * limit switch layouts.
     */
    void setPreviewMode(boolean isPreviewMode) {
        mIsPreviewMode = isPreviewMode;

        notifyDataSetChanged();
    }

    /**
     * One holder shape serves both row kinds; create fills every field, while createHeader fills
     * only the root and the term text view.
     */
    private static class ViewHolder {
        public final ViewGroup rootView;

        final TextView textviewCardOrderNum;
        final TextView textviewTerm;
        final ImageView imageviewTerm;
        final ImageView imageviewDefinition;
        final TextView textviewDefinition;

        final BreadCrumbView breadCrumbView;

        private ViewHolder(ViewGroup rootView,
                    TextView textviewCardOrderNum,
                    TextView textviewTerm,
                    ImageView imageviewTerm,
                    ImageView imageviewDefinition,
                    TextView textviewDefinition,
                    BreadCrumbView breadCrumbView) {
            this.rootView = rootView;
            this.textviewCardOrderNum = textviewCardOrderNum;
            this.textviewTerm = textviewTerm;
            this.imageviewTerm = imageviewTerm;
            this.imageviewDefinition = imageviewDefinition;
            this.textviewDefinition = textviewDefinition;
            this.breadCrumbView = breadCrumbView;
        }

        /**
         * Both card layouts, normal and blurred, must contain all six ids, since they share this
         * factory.
         */
        public static ViewHolder create(LinearLayout rootView) {
            final TextView textviewCardOrderNum = (TextView) rootView.findViewById(
                    R.id.textview_card_order_num);
            final TextView textviewTerm = (TextView) rootView.findViewById(R.id.textview_term);
            final ImageView imageviewTerm = (ImageView) rootView.findViewById(R.id.imageview_term);
            final ImageView imageview_Definition =
                    (ImageView) rootView.findViewById(R.id.imageview_definition);
            final TextView textviewDefinition =
                    (TextView) rootView.findViewById(R.id.textview_definition);
            final BreadCrumbView breadCrumbView = (BreadCrumbView) rootView.findViewById(R.id.breadcrumbview);

            return new ViewHolder(rootView, textviewCardOrderNum, textviewTerm, imageviewTerm, imageview_Definition, textviewDefinition, breadCrumbView);
        }

        static ViewHolder createHeader(ViewGroup rootView) {
            final TextView text =
                    (TextView) rootView.findViewById(R.id.text);
            return new ViewHolder(rootView, null, text, null, null, null, null);
        }
    }

    /**
     * Placeholder item shown as a header before the card views, indicating that cards are
     * hidden.
     */
    static class DeckPageHeader extends CardUserDisplay {
        private static final long serialVersionUID = 5616532399790627372L;

        /**
         * The header carries a card key with id -1 rather than a real card's key.
         */
        DeckPageHeader() {
            setCardKey(new CardKey(-1));
        }
    }
}
