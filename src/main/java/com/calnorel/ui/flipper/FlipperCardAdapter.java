/*
 * Turns each FlipperCardItem into a two-sided ViewFlipper card. The item's first chunk is the term
 * and its second is the definition, and the side choice decides which one goes on the front.
 * getView reuses a cached holder, snaps the flipper back to its front face, clears old text and
 * images, then fills the front (mirrored into the back's term area) and the back's definition area
 * with text, images or audio buttons. Audio buttons switch between play and stop by comparing
 * their current background with states captured in getView, and they drive the shared
 * AudioBtnListener. When position 0 is bound, the adapter records that card's back audio URL and
 * buttons so that autoPlayBackAudio can start it later.
 */
package com.calnorel.ui.flipper;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.sb.data.client.document.chunk.ChunkBase;
import com.sb.data.client.document.chunk.InputChunk;
import com.calnorel.R;
import com.calnorel.audio.AudioBtnListener;
import com.calnorel.network.NetworkReceiver;
import com.calnorel.ui.view.ViewFlipper;
import com.calnorel.ui.widget.AutoResizeTextView;
import com.calnorel.util.FileUtils;
import com.calnorel.util.ImageUtils;
import com.calnorel.util.StringUtils;

import java.util.List;

public class FlipperCardAdapter extends ArrayAdapter<FlipperActivity.FlipperCardItem> {
    @SuppressWarnings("unused")
    private static final String TAG = FlipperCardAdapter.class.getSimpleName();

    private Context mContext;
    /**
     * Folder where audio files are looked up offline; it ends in a slash so a bare file name can
     * be appended.
     */
    private final String SB_MUSIC_DIRECTORY;

    /**
     * Built once in the constructor and shared by every image load.
     */
    private DisplayImageOptions displayImageOptions;
    private AudioBtnListener audioBtnListener;

    /**
     * When true, chunk 0 (the term) is shown on the front and chunk 1 on the back; otherwise the
     * two are swapped.
     */
    private boolean isDisplayTermFront = true;
    /**
     * Set only while position 0 is bound; autoPlayBackAudio checks it before playing.
     */
    private boolean haveBackAudio = false;
    /**
     * Portrait sizes the card by width, landscape by height; the header/footer dimension also
     * differs between the two.
     */
    private boolean isPortrait = false;

    /**
     * Overwritten on every getView call, so the click handlers of all cards compare against the
     * states read from the most recently bound card.
     */
    private Drawable.ConstantState frontTermAudioImageConstantState;
    private Drawable.ConstantState backDefAudioImageConstantState;

    /**
     * Back audio of card 0, already mapped to a local file path when offline.
     */
    private String autoplayAudioUrl = null;

    /**
     * Buttons of the card bound at position 0, kept so autoPlayBackAudio can update their icons.
     */
    private android.widget.ImageButton frontTermAudioImageButton;
    private android.widget.ImageButton backTermAudioImageButton;
    private android.widget.ImageButton backDefAudioImageButton;

    public FlipperCardAdapter(Context context, AudioBtnListener audioBtnListener, List<FlipperActivity.FlipperCardItem> cardUserDisplayList, int cardSideChoice, boolean isPortrait) {
        super(context, 0, cardUserDisplayList);
        // 0 puts the term on the front; any other value puts the definition on the front.
        if (cardSideChoice == 0)
            isDisplayTermFront = true;
        else
            isDisplayTermFront = false;

        mContext = context;
        SB_MUSIC_DIRECTORY = FileUtils.getSbOnlyMusicDirectoryPath(context) + "/";
        this.audioBtnListener = audioBtnListener;
        this.isPortrait = isPortrait;
        displayImageOptions = ImageUtils.getDefaultDisplayImageOptionsBuilder(false, null).build();

    }

    public View getView(int position, View convertView, ViewGroup parent) {
        FlipperViewHolder flipperViewHolder;
        int headerWidthOrHeight;
        FlipperActivity.FlipperCardItem item;

        if(isPortrait){
            headerWidthOrHeight = (int)getContext().getResources().getDimension(R.dimen.flipper_header_footer_height_port);
        } else {
            headerWidthOrHeight = (int)getContext().getResources().getDimension(R.dimen.flipper_header_footer_height);
        }

        int dividerHeight = (int)getContext().getResources().getDimension(R.dimen.flipper_divider_height);
        // Any playing audio is stopped each time a card is bound.
        audioBtnListener.stopAudio();

        // A fresh layout is inflated when there is nothing to recycle or the recycled holder asks
        // for it; the tag of a recycled view must be a FlipperViewHolder.
        if (convertView == null || (convertView != null && ((FlipperViewHolder) convertView.getTag()).needToInflate)) {
            LayoutInflater inflater = LayoutInflater.from(getContext());
            convertView = inflater.inflate(R.layout.listview_item_flipper_card_flipper, parent, false);

            final ViewGroup.LayoutParams params = convertView.getLayoutParams();
            if(isPortrait){
                // The card fills the parent minus two headers and two dividers; for example, width
                // 1080, divider 4 and header 100 give 1080 - 8 - 200 = 872.
                params.width = parent.getMeasuredWidth() - (dividerHeight * 2) - (headerWidthOrHeight * 2);
            } else {
                params.height = parent.getMeasuredHeight() - (dividerHeight * 2) - (headerWidthOrHeight * 2);
            }

            // The root of the inflated layout must itself be a ViewFlipper.
            flipperViewHolder = FlipperViewHolder.create((ViewFlipper) convertView);
            convertView.setTag(flipperViewHolder);

        } else {
            flipperViewHolder = (FlipperViewHolder) convertView.getTag();
        }

        // A recycled card may still show its back face; its animations are removed so the reset to
        // the front is instant, then restored so later flips still animate.
        if (flipperViewHolder.viewFlipper.getDisplayedChild() == FlipperActivity.CARD_BACK) {
            Animation inAnimationSave = flipperViewHolder.viewFlipper.getInAnimation();
            flipperViewHolder.viewFlipper.setInAnimation(null);
            Animation outAnimationSave = flipperViewHolder.viewFlipper.getOutAnimation();
            flipperViewHolder.viewFlipper.setOutAnimation(null);
            flipperViewHolder.viewFlipper.setDisplayedChild(FlipperActivity.CARD_FRONT);
            flipperViewHolder.viewFlipper.setInAnimation(inAnimationSave);
            flipperViewHolder.viewFlipper.setOutAnimation(outAnimationSave);
        }

        item = getItem(position);

        // Only text and images are cleared here; visibility is set again below for each chunk.
        clearViewControls(flipperViewHolder);

        // Chunk 0 is the term and chunk 1 the definition, and both are cast to InputChunk. A
        // missing chunk stays null, so with a single chunk the back is empty when the term is on
        // the front.
        List<ChunkBase> chunks = item.getCardUserDisplay().getChunks();
        InputChunk frontChunk = null;
        InputChunk backChunk = null;

        if (chunks != null) {
            InputChunk term = null;
            InputChunk def = null;

            if (chunks.size() > 0)
                term = (InputChunk) chunks.get(0);

            if (chunks.size() > 1)
                def = (InputChunk) chunks.get(1);


            if (isDisplayTermFront) {
                frontChunk = term;
                backChunk = def;
            } else {
                frontChunk = def;
                backChunk = term;
            }
        }

        // These states must be read before any click, since the handlers treat a matching
        // background as "play" and anything else as "stop".
        frontTermAudioImageConstantState = flipperViewHolder.frontAudioImageButton.getBackground().getConstantState();
        backDefAudioImageConstantState = flipperViewHolder.backAudioImageButton.getBackground().getConstantState();

        if (frontChunk != null) {
            // Text is hidden when it is empty or belongs to an equation chunk; equations are shown
            // as images further down.
            if (StringUtils.isNullOrEmpty(frontChunk.getText()) || frontChunk.getSubType() == ChunkBase.CHUNK_SUB_TYPE.EQUATION)
                flipperViewHolder.frontTextView.setVisibility(View.GONE);
            else {
                flipperViewHolder.frontTextView.setVisibility(View.VISIBLE);
                // Text containing list or blockquote closing tags goes through setTextFromHtml;
                // other text is parsed once with Html.fromHtml. In both cases the back term view
                // gets the same text.
                if(frontChunk.getText().contains("</ol>") || frontChunk.getText().contains("</ul>") || frontChunk.getText().contains("</li>") || frontChunk.getText().contains("</blockquote>")){
                    flipperViewHolder.frontTextView.setTextFromHtml(frontChunk.getText());
                    flipperViewHolder.backTermTextView.setTextFromHtml(frontChunk.getText());
                } else {
                    Spanned parsedFrontText = Html.fromHtml(frontChunk.getText());
                    flipperViewHolder.frontTextView.setText(parsedFrontText);
                    flipperViewHolder.backTermTextView.setText(parsedFrontText);
                }

            }

            // Images and audio are handled only for CARD chunks.
            if (frontChunk.getType() == ChunkBase.CHUNK_TYPE.CARD) {
                if ((frontChunk.getSubType() == ChunkBase.CHUNK_SUB_TYPE.IMAGE) || (frontChunk.getSubType() == ChunkBase.CHUNK_SUB_TYPE.EQUATION)) {
                    flipperViewHolder.frontImageView.setVisibility(View.VISIBLE);
                    flipperViewHolder.backTermImageView.setVisibility(View.VISIBLE);

                    // Both image views stay visible even without a URL, in which case they show
                    // the cleared transparent image; when a URL is present, its thumbnail is
                    // loaded into each.
                    if (!StringUtils.isNullOrEmpty(frontChunk.getUrl())) {
                        ImageLoader.getInstance().displayImage(ImageUtils.getThumbnailUrl(frontChunk.getUrl()), flipperViewHolder.frontImageView, displayImageOptions);
                        ImageLoader.getInstance().displayImage(ImageUtils.getThumbnailUrl(frontChunk.getUrl()), flipperViewHolder.backTermImageView, displayImageOptions);
                    }
                } else {
                    flipperViewHolder.frontImageView.setVisibility(View.GONE);
                    flipperViewHolder.backTermImageView.setVisibility(View.GONE);
                }

                if (frontChunk.getSubType() == ChunkBase.CHUNK_SUB_TYPE.AUDIO) {
                    flipperViewHolder.frontAudioImageBtnContainer.setVisibility(View.VISIBLE);
                    flipperViewHolder.backTermAudioImageButton.setVisibility(View.VISIBLE);
                    String tempAudioUrl = frontChunk.getUrl();

                    final String audioUrl;

                    // Online, or with no URL, the URL is used as is; offline it becomes a local
                    // file named by its last path segment, so ".../x/clip.mp3" maps to
                    // SB_MUSIC_DIRECTORY + "clip.mp3".
                    if (NetworkReceiver.isOnline() || tempAudioUrl == null) {
                        audioUrl = tempAudioUrl;
                    } else {
                        tempAudioUrl = Uri.parse(tempAudioUrl).getLastPathSegment();
                        audioUrl = SB_MUSIC_DIRECTORY + tempAudioUrl;
                    }

                    if (!StringUtils.isNullOrEmpty(audioUrl)) {

                        // Final copy so the anonymous listeners can reach this card's buttons.
                        final FlipperViewHolder holder = flipperViewHolder;

                        flipperViewHolder.frontAudioImageButton.setOnClickListener(new android.view.View.OnClickListener() {
                            public void onClick(android.view.View view) {
                                // Starting playback sets both term buttons to the stop icon and
                                // resets the definition button to play, because only one clip
                                // plays at a time. The other term button is passed to the listener
                                // as the partner of the one that was clicked.
                                if (frontTermAudioImageConstantState.equals(view.getBackground().getConstantState())) {
                                    audioBtnListener.playAudioUrl(view, holder.backTermAudioImageButton, audioUrl);
                                    view.setBackgroundResource(R.drawable.stop_audio);
                                    holder.backTermAudioImageButton.setBackgroundResource(R.drawable.stop_audio);
                                    holder.backAudioImageButton.setBackgroundResource(R.drawable.play_audio);
                                } else {
                                    audioBtnListener.stopAudio();
                                    view.setBackgroundResource(R.drawable.play_audio);
                                    holder.backTermAudioImageButton.setBackgroundResource(R.drawable.play_audio);
                                }
                            }
                        });

                        flipperViewHolder.backTermAudioImageButton.setOnClickListener(new android.view.View.OnClickListener() {
                            public void onClick(android.view.View view) {
                                // Tested against the state captured from the back definition
                                // button, not from the front button, unlike the front handler.
                                if (backDefAudioImageConstantState.equals(view.getBackground().getConstantState())) {
                                    audioBtnListener.playAudioUrl(view, holder.frontAudioImageButton, audioUrl);
                                    view.setBackgroundResource(R.drawable.stop_audio);
                                    holder.frontAudioImageButton.setBackgroundResource(R.drawable.stop_audio);
                                    holder.backAudioImageButton.setBackgroundResource(R.drawable.play_audio);
                                } else {
                                    audioBtnListener.stopAudio();
                                    view.setBackgroundResource(R.drawable.play_audio);
                                    holder.frontAudioImageButton.setBackgroundResource(R.drawable.play_audio);
                                }
                            }
                        });
                    }
                } else {
                    flipperViewHolder.frontAudioImageBtnContainer.setVisibility(View.GONE);
                    flipperViewHolder.backTermAudioImageButton.setVisibility(View.GONE);
                }
            }

            if (frontChunk.getType() == ChunkBase.CHUNK_TYPE.FILE) {
            }
        }


        if (backChunk != null) {
            if (StringUtils.isNullOrEmpty(backChunk.getText()) || backChunk.getSubType() == ChunkBase.CHUNK_SUB_TYPE.EQUATION)
                flipperViewHolder.backDefinitionTextView.setVisibility(View.GONE);
            else {
                flipperViewHolder.backDefinitionTextView.setVisibility(View.VISIBLE);
                if(backChunk.getText().contains("</ol>") || backChunk.getText().contains("</ul>") || backChunk.getText().contains("</li>") || backChunk.getText().contains("</blockquote>")){
                    flipperViewHolder.backDefinitionTextView.setTextFromHtml(backChunk.getText());
                } else {
                    Spanned parsedBackText = Html.fromHtml(backChunk.getText());
                    flipperViewHolder.backDefinitionTextView.setText(parsedBackText);
                }
            }

            // Only the card at position 0 feeds autoPlayBackAudio; binding any other position
            // leaves the recorded values unchanged.
            if (position == 0) { // FIRST CARD ONLY
                if ((backChunk.getType() == ChunkBase.CHUNK_TYPE.CARD) && (backChunk.getSubType() == ChunkBase.CHUNK_SUB_TYPE.AUDIO) && !StringUtils.isNullOrEmpty(backChunk.getUrl())) {
                    haveBackAudio = true; // remembered for autoPlayBackAudio()

                    autoplayAudioUrl = backChunk.getUrl();

                    if (!NetworkReceiver.isOnline()) {
                        // Offline, the URL is mapped to a local file in the same way as for the
                        // buttons.
                        autoplayAudioUrl = Uri.parse(autoplayAudioUrl).getLastPathSegment();
                        autoplayAudioUrl = SB_MUSIC_DIRECTORY + autoplayAudioUrl;
                    }

                    frontTermAudioImageButton = flipperViewHolder.frontAudioImageButton;
                    backTermAudioImageButton = flipperViewHolder.backTermAudioImageButton;
                    backDefAudioImageButton = flipperViewHolder.backAudioImageButton;

                } else
                    haveBackAudio = false;

            }

            if (backChunk.getType() == ChunkBase.CHUNK_TYPE.CARD) {
                if (backChunk.getSubType() == ChunkBase.CHUNK_SUB_TYPE.AUDIO) {
                    flipperViewHolder.backAudioImageBtnContainer.setVisibility(View.VISIBLE);

                    String tempAudioUrl = backChunk.getUrl();

                    final String audioUrl;

                    // The same online/offline mapping is used as for front audio.
                    if (NetworkReceiver.isOnline() || tempAudioUrl == null) {
                        audioUrl = tempAudioUrl;
                    } else {
                        tempAudioUrl = Uri.parse(tempAudioUrl).getLastPathSegment();
                        audioUrl = SB_MUSIC_DIRECTORY + tempAudioUrl;
                    }

                    final FlipperViewHolder holder = flipperViewHolder;

                    if (!StringUtils.isNullOrEmpty(audioUrl)) {
                        flipperViewHolder.backAudioImageButton.setOnClickListener(new android.view.View.OnClickListener() {
                            public void onClick(android.view.View view) {
                                if (backDefAudioImageConstantState.equals(view.getBackground().getConstantState())) {
                                    // No partner button is passed, because the back definition
                                    // audio has no mirrored copy; the two term buttons are reset
                                    // to play.
                                    audioBtnListener.playAudioUrl(view, null, audioUrl);
                                    view.setBackgroundResource(R.drawable.stop_audio);
                                    holder.frontAudioImageButton.setBackgroundResource(R.drawable.play_audio);
                                    holder.backTermAudioImageButton.setBackgroundResource(R.drawable.play_audio);
                                } else {
                                    audioBtnListener.stopAudio();
                                    view.setBackgroundResource(R.drawable.play_audio);
                                }
                            }
                        });
                    }
                } else {
                    flipperViewHolder.backAudioImageBtnContainer.setVisibility(View.GONE);
                }

                // As on the front, an equation is shown as an image, and a thumbnail is loaded
                // only when a URL exists.
                if ((backChunk.getSubType() == ChunkBase.CHUNK_SUB_TYPE.IMAGE) || (backChunk.getSubType() == ChunkBase.CHUNK_SUB_TYPE.EQUATION)) {
                    flipperViewHolder.backDefinitionImageView.setVisibility(View.VISIBLE);
                    if (!StringUtils.isNullOrEmpty(backChunk.getUrl())) {
                        ImageLoader.getInstance().displayImage(ImageUtils.getThumbnailUrl(backChunk.getUrl()), flipperViewHolder.backDefinitionImageView, displayImageOptions);
                    }
                } else
                    flipperViewHolder.backDefinitionImageView.setVisibility(View.GONE);
            }

            if (backChunk.getType() == ChunkBase.CHUNK_TYPE.FILE) {
            }
        }

        // The flipper is the root view, so it is also what gets recycled as convertView.
        return flipperViewHolder.viewFlipper;
    }

    /**
     * Only plays after position 0 has been bound with back audio; it has the same effect on the
     * icons as a click on that card's definition button.
     */
    public void autoPlayBackAudio() {
        if (haveBackAudio && autoplayAudioUrl != null) {
            audioBtnListener.playAudioUrl(backDefAudioImageButton, null, autoplayAudioUrl);
            backDefAudioImageButton.setBackgroundResource(R.drawable.stop_audio);
            frontTermAudioImageButton.setBackgroundResource(R.drawable.play_audio);
            backTermAudioImageButton.setBackgroundResource(R.drawable.play_audio);
        }
    }

    public boolean isDisplayTermFront() {
        return isDisplayTermFront;
    }

    /**
     * Affects only cards bound after the call, because the side choice is read in getView.
     */
    public void setDisplayTermFront(boolean isDisplayTermFront) {
        this.isDisplayTermFront = isDisplayTermFront;
    }

    /**
     * Uses a transparent color as the blank image so recycled cards show no stale picture.
     */
    private void clearViewControls(FlipperViewHolder flipperViewHolder) {
        flipperViewHolder.frontTextView.setText("");
        flipperViewHolder.frontImageView.setImageResource(R.color.transparent);
        flipperViewHolder.backTermTextView.setText("");
        flipperViewHolder.backTermImageView.setImageResource(R.color.transparent);
        flipperViewHolder.backDefinitionTextView.setText("");
        flipperViewHolder.backDefinitionImageView.setImageResource(R.color.transparent);
    }

    /**
     * Holds the child views of one inflated card, each looked up once by id, so that getView
     * avoids repeated findViewById calls; it is stored as the view's tag.
     */
    public static class FlipperViewHolder {
        public final ViewFlipper viewFlipper;

        // Front side
        public final LinearLayout frontLayout;
        public final ImageView frontImageView;
        public final LinearLayout frontAudioImageBtnContainer;
        public final ImageButton frontAudioImageButton;
        public final AutoResizeTextView frontTextView;

        // Back side
        public final LinearLayout backLayout;

        // back term view container
        public final LinearLayout backTermLayout;
        public final ImageButton backTermAudioImageButton;
        public final AutoResizeTextView backTermTextView;
        public final ImageView backTermImageView;

        // back definition view container
        public final LinearLayout backDefinitionLayout;
        public final LinearLayout backAudioImageBtnContainer;
        public final ImageButton backAudioImageButton;
        public final ImageView backDefinitionImageView;
        public final AutoResizeTextView backDefinitionTextView;

        /**
         * When true, getView inflates a new layout instead of reusing the view that carries this
         * holder.
         */
        public boolean needToInflate = false;

        /**
         * The constructor is private, so this factory is the only way to build a holder; it casts
         * each view found by id to its expected type.
         */
        public static FlipperViewHolder create(ViewFlipper vf) {
            LinearLayout frontLayout = (LinearLayout) vf.findViewById(R.id.includeFront);
            ImageView frontImageView = (ImageView) vf.findViewById(R.id.frontImageView);
            LinearLayout frontAudioImageBtnContainer = (LinearLayout) vf.findViewById(R.id.frontAudioImageBtnContainer);
            ImageButton frontAudioImageButton = (ImageButton) vf.findViewById(R.id.frontAudioImageButton);
            AutoResizeTextView frontTextView = (AutoResizeTextView) vf.findViewById(R.id.frontTextView);

            LinearLayout backLayout = (LinearLayout) vf.findViewById(R.id.includeBack);

            LinearLayout backTermLayout = (LinearLayout) vf.findViewById(R.id.backTermLayout);
            ImageButton backTermAudioImageButton = (ImageButton) vf.findViewById(R.id.backTermAudioImageButton);
            ImageView backTermImageView = (ImageView) vf.findViewById(R.id.backTermImageView);

            LinearLayout backAudioImageBtnContainer = (LinearLayout) vf.findViewById(R.id.backAudioImageBtnContainer);
            ImageButton backAudioImageButton = (ImageButton) vf.findViewById(R.id.backAudioImageButton);

            AutoResizeTextView backTermTextView = (AutoResizeTextView) vf.findViewById(R.id.backTermTextView);
            LinearLayout backDefinitionLayout = (LinearLayout) vf.findViewById(R.id.backDefinitionLayout);
            ImageView backDefinitionImageView = (ImageView) vf.findViewById(R.id.backDefinitionImageView);
            AutoResizeTextView backDefinitionTextView = (AutoResizeTextView) vf.findViewById(R.id.backDefinitionTextView);

            return new FlipperViewHolder(vf, frontLayout, frontImageView, frontAudioImageBtnContainer, frontAudioImageButton, frontTextView,
                    backLayout, backTermLayout, backTermAudioImageButton, backTermImageView, backAudioImageBtnContainer, backAudioImageButton, backTermTextView,
                    backDefinitionLayout, backDefinitionImageView, backDefinitionTextView);
        }

        private FlipperViewHolder(ViewFlipper vf, LinearLayout frontLayout, ImageView frontImageView, LinearLayout frontAudioImageBtnContainer, ImageButton frontAudioImageButton, AutoResizeTextView frontTextView,
                                  LinearLayout backLayout, LinearLayout backTermLayout, ImageButton backTermAudioImageButton, ImageView backTermImageView, LinearLayout backAudioImageBtnContainer, ImageButton backAudioImageButton, AutoResizeTextView backTermTextView,
                                  LinearLayout backDefinitionLayout, ImageView backDefinitionImageView, AutoResizeTextView backDefinitionTextView) {
            this.viewFlipper = vf;
            this.frontLayout = frontLayout;
            this.frontImageView = frontImageView;
            this.frontAudioImageBtnContainer = frontAudioImageBtnContainer;
            this.frontAudioImageButton = frontAudioImageButton;
            this.frontTextView = frontTextView;
            this.backLayout = backLayout;
            this.backTermLayout = backTermLayout;
            this.backTermAudioImageButton = backTermAudioImageButton;
            this.backTermImageView = backTermImageView;
            this.backAudioImageBtnContainer = backAudioImageBtnContainer;
            this.backAudioImageButton = backAudioImageButton;
            this.backTermTextView = backTermTextView;
            this.backDefinitionLayout = backDefinitionLayout;
            this.backDefinitionImageView = backDefinitionImageView;
            this.backDefinitionTextView = backDefinitionTextView;
        }
    }
}
