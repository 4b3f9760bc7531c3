/*
 * Builds the view for one multiple-choice question by inflating a layout and filling it from the
 * question's card chunks. The question chunk becomes an audio play button, a zoomable thumbnail
 * image or nothing, plus HTML text, and each of two to four answers gets a button with its own
 * optional image or audio. Every audio button is kept in one shared list so that starting one
 * resets the others to the play icon. An answer click disables the buttons, stops audio, reports
 * to the handler and colours the result. After a wrong pick, the other rows are hidden a second
 * later and the correct and chosen rows slide upward.
 */
package com.calnorel.ui.widget.quizzing.multipleChoice;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.sb.data.client.document.card.CardDisplay;
import com.sb.data.client.document.chunk.ChunkBase;
import com.sb.data.client.document.chunk.InputChunk;
import com.sb.data.client.quiz.question.MultipleChoiceQuestion;
import com.calnorel.R;
import com.calnorel.ui.quiz.OnQuestionAnsweredHandler;
import com.calnorel.ui.quiz.QuizActivity;
import com.calnorel.ui.widget.ZoomableImageView;
import com.calnorel.util.ImageUtils;
import com.calnorel.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Custom view class that handles Multiple Choice type Question.
 */
public class MultipleChoiceQuizView extends LinearLayout implements View.OnClickListener {

    private static final String TAG = MultipleChoiceQuizView.class.getSimpleName();
    /**
     * Cast to QuizActivity for audio playback and stopping, so the context passed in must be a
     * QuizActivity or the first audio or answer click throws ClassCastException.
     */
    private Context mContext;
    private final Activity activity;
    private final MultipleChoiceQuestion question;
    private final OnQuestionAnsweredHandler questionAnsweredHandler;
    /**
     * Answer buttons in answer order, so a button's position here is the index compared against
     * question.getCorrectIndex().
     */
    private List<Button> buttonList;
    private Button answerOne;
    private Button answerTwo;
    private Button answerThree;
    private Button answerFour;
    private String [] urls;
    private Handler delayHandler;
    /**
     * The question's audio button is added first, then one button per laid-out answer, including
     * answers whose audio button ends up hidden.
     */
    private List<ImageButton> allAudioBtnsList = new ArrayList<ImageButton>();
    /**
     * Background state captured before any click; a click plays audio only while the button's
     * background still matches it, and any other background, such as stop_audio, makes the click
     * stop audio instead.
     */
    private Drawable.ConstantState questionAudioImageConstantState;
    /**
     * Overwritten on each layoutAnswer call, so it holds the background state of the most recently
     * laid-out answer audio button, which every answer audio listener compares against.
     */
    private Drawable.ConstantState answerAudioImageConstantState;

    /**
     * Throws IllegalArgumentException for a null handler, but only after the layout is already
     * inflated and added.
     */
    public MultipleChoiceQuizView(Context context, Activity activity, MultipleChoiceQuestion question,
                                    OnQuestionAnsweredHandler questionAnsweredHandler, int questionNumber) throws IllegalArgumentException {
        super(context);
        mContext = context;
        this.activity = activity;
        this.question = question;
        // Inflating with a null root drops the layout root's own layout_ attributes; the inflated
        // tree becomes this LinearLayout's only child, which the findViewById calls below search.
        addView(LayoutInflater.from(context).inflate(R.layout.fragment_quiz_multiple_choice, null));
        urls = new String[4];

        if (questionAnsweredHandler == null) throw new IllegalArgumentException("OnQuestionAnsweredHandler cannot be null");
        this.questionAnsweredHandler = questionAnsweredHandler;

        // Created on the constructing thread, so the delayed reveal in isolateCorrectAnswers runs
        // on that thread's looper.
        delayHandler = new Handler();

        final List<CardDisplay> answerOptions = question.getAnswers();

        final LinearLayout questionImageContainer = (LinearLayout) findViewById(R.id.multiple_choice_question_image_container);
        final LinearLayout questionAudioContainer = (LinearLayout) findViewById(R.id.multiple_choice_question_audio_container);
        final LinearLayout questionTextContainer = (LinearLayout) findViewById(R.id.multiple_choice_question_text_container);
        final ImageButton questionAudioImageButton = (ImageButton) findViewById(R.id.questionAudioImageButton);
        allAudioBtnsList.add(questionAudioImageButton);
        questionAudioImageConstantState = questionAudioImageButton.getBackground().getConstantState();
        final TextView questionText = (TextView) findViewById(R.id.multiple_choice_question_text);


        // The question is read from chunk 0 of its card display, and it must be an InputChunk or
        // the cast throws.
        final InputChunk questionChunk = (InputChunk) question.getCardDisplay().getChunks().get(0);
        final String url = questionChunk.getUrl();
        final ZoomableImageView mcQuestionImage = (ZoomableImageView) findViewById(R.id.multiple_choice_question_image);

        // With a URL, an AUDIO subtype shows the play button and hides the image; any other
        // subtype shows the image. Without a URL, both containers are hidden.
        if (!StringUtils.isNullOrEmpty(questionChunk.getUrl())) {
            if (questionChunk.getSubType() == ChunkBase.CHUNK_SUB_TYPE.AUDIO) {
                questionAudioContainer.setVisibility(View.VISIBLE);
                questionImageContainer.setVisibility(View.GONE);

                questionAudioImageButton.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {

                    // Playing sets this button to stop_audio and every other audio button to
                    // play_audio, so at most one button shows the stop icon at a time.
                    if (questionAudioImageConstantState.equals(v.getBackground().getConstantState())) {
                        ((QuizActivity) mContext).playQuizAudioUrl(v,questionChunk.getUrl().toString());

                        v.setBackgroundResource(R.drawable.stop_audio);

                        for (ImageButton b : allAudioBtnsList) {
                            if (b != questionAudioImageButton) {
                                b.setBackgroundResource(R.drawable.play_audio);
                            }
                        }

                    } else {
                        ((QuizActivity) mContext).stopAudio();
                        v.setBackgroundResource(R.drawable.play_audio);

                    }
                    }
                });

            }
            else {
                questionAudioContainer.setVisibility(View.GONE);
                questionImageContainer.setVisibility(View.VISIBLE);
                // Only a thumbnail is loaded into the view, while the zoom listener gets the full
                // URL to open on tap.
                ImageLoader.getInstance().displayImage(ImageUtils.getThumbnailUrl(url), mcQuestionImage);
                mcQuestionImage.installZoomOnClickListener(url, activity);

            }
        } else {
            questionAudioContainer.setVisibility(View.GONE);
            questionImageContainer.setVisibility(View.GONE);

        }



        // EQUATION chunks never show their text, even when it is present.
        if ((questionChunk.getSubType() == ChunkBase.CHUNK_SUB_TYPE.EQUATION) || StringUtils.isNullOrEmpty(questionChunk.getText())) {
            questionTextContainer.setVisibility(View.GONE);
        } else {
            // Text with list or blockquote closing tags goes through StringUtils.setTextFromHtml.
            // Other text is converted with Html.fromHtml and has trailing whitespace trimmed.
            if ((questionChunk.getText() != null) && (questionChunk.getText().contains("</ol>") || questionChunk.getText().contains("</ul>") ||
                    questionChunk.getText().contains("</li>") || questionChunk.getText().contains("</blockquote>"))) {
                CharSequence questionCharSeq = StringUtils.setTextFromHtml(questionChunk.getText());
                questionText.setText(questionCharSeq);
            }
            else if (questionChunk.getText() != null){
                questionText.setText(StringUtils.trimTrailingWhitespace(Html.fromHtml(questionChunk.getText())));
            }
            else{
                questionText.setText("");
            }
        }

        buttonList = new ArrayList<Button>();

        // Four or more answers use the first four and ignore the rest, and three answers hide the
        // fourth row. Any other count lays out two and hides rows three and four. With fewer than
        // two answers, answerOptions.get(1) throws IndexOutOfBoundsException.
        if (answerOptions.size() > 3) {
            layoutAnswer(activity, answerOptions, 0, R.id.multiple_choice_answer_one, R.id.multiple_choice_answer_one_image,R.id.multiple_choice_answer_one_audio_imgbtn);
            layoutAnswer(activity, answerOptions, 1, R.id.multiple_choice_answer_two, R.id.multiple_choice_answer_two_image,R.id.multiple_choice_answer_two_audio_imgbtn);
            layoutAnswer(activity, answerOptions, 2, R.id.multiple_choice_answer_three, R.id.multiple_choice_answer_three_image,R.id.multiple_choice_answer_three_audio_imgbtn);
            layoutAnswer(activity, answerOptions, 3, R.id.multiple_choice_answer_four, R.id.multiple_choice_answer_four_image,R.id.multiple_choice_answer_four_audio_imgbtn);
        } else if (answerOptions.size() > 2) {
            layoutAnswer(activity, answerOptions, 0, R.id.multiple_choice_answer_one, R.id.multiple_choice_answer_one_image,R.id.multiple_choice_answer_one_audio_imgbtn);
            layoutAnswer(activity, answerOptions, 1, R.id.multiple_choice_answer_two, R.id.multiple_choice_answer_two_image,R.id.multiple_choice_answer_two_audio_imgbtn);
            layoutAnswer(activity, answerOptions, 2, R.id.multiple_choice_answer_three, R.id.multiple_choice_answer_three_image,R.id.multiple_choice_answer_three_audio_imgbtn);

            LinearLayout hide = (LinearLayout) findViewById(R.id.multiple_choice_answer_four_layout);
            hide.setVisibility(View.GONE);
        }
        else {
            layoutAnswer(activity, answerOptions, 0, R.id.multiple_choice_answer_one, R.id.multiple_choice_answer_one_image,R.id.multiple_choice_answer_one_audio_imgbtn);
            layoutAnswer(activity, answerOptions, 1, R.id.multiple_choice_answer_two, R.id.multiple_choice_answer_two_image,R.id.multiple_choice_answer_two_audio_imgbtn);
            LinearLayout hide = (LinearLayout) findViewById(R.id.multiple_choice_answer_three_layout);
            hide.setVisibility(View.GONE);
            hide = (LinearLayout) findViewById(R.id.multiple_choice_answer_four_layout);
            hide.setVisibility(View.GONE);
        }
    }




    /**
     * Fills one answer row, with its button, image and audio, from the answer at answerIndex and
     * registers the button for answer clicks. It must be called with ascending indices starting at
     * 0, because buttonList.add(answerIndex, …) throws if the index exceeds the current size.
     */
    private void layoutAnswer(final Activity activity, List<CardDisplay> answerOptions, final int answerIndex, final int answerButtonId, final int answerImageId, final int answerAudioId) {
        final Button answerButton = (Button)findViewById(answerButtonId);
        final ImageButton audioImageButton = (ImageButton) findViewById(answerAudioId);
        allAudioBtnsList.add(audioImageButton);
        answerAudioImageConstantState = audioImageButton.getBackground().getConstantState();

        final CardDisplay cardDisplay = answerOptions.get(answerIndex);
        // Answer content is taken from chunk 1 of the answer card, not chunk 0 as for the
        // question.
        final InputChunk answerChunk = (InputChunk) cardDisplay.getChunks().get(1);

        final String imageUrl = answerChunk.getUrl();
        final ZoomableImageView answerImage = (ZoomableImageView)findViewById(answerImageId);

        if (!StringUtils.isNullOrEmpty(answerChunk.getUrl())) {
            if (answerChunk.getSubType() == ChunkBase.CHUNK_SUB_TYPE.AUDIO) {
                audioImageButton.setVisibility(View.VISIBLE);
                answerImage.setVisibility(View.GONE);
                audioImageButton.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The same play/stop toggle as the question button, except that it
                        // compares against the shared answer background state.
                        if (answerAudioImageConstantState.equals(v.getBackground().getConstantState())) {
                            ((QuizActivity) mContext).playQuizAudioUrl(v,answerChunk.getUrl().toString());

                            v.setBackgroundResource(R.drawable.stop_audio);


                            for (ImageButton b : allAudioBtnsList) {
                                if (b != audioImageButton) {
                                    b.setBackgroundResource(R.drawable.play_audio);
                                }
                            }
                        } else {
                            ((QuizActivity) mContext).stopAudio();
                            v.setBackgroundResource(R.drawable.play_audio);
                        }

                    }
                });

            }
            //Load the image into the view
            else {
                audioImageButton.setVisibility(View.GONE);
                String thumbUrl = ImageUtils.getThumbnailUrl(imageUrl);
                ImageLoader.getInstance().displayImage(thumbUrl, answerImage);
                answerImage.installZoomOnClickListener(imageUrl, activity);
            }
        } else {
            audioImageButton.setVisibility(View.GONE);
            answerImage.setVisibility(View.GONE);
        }

        // Because calls arrive in index order, this behaves as an append and keeps list position
        // equal to answerIndex.
        buttonList.add(answerIndex,answerButton);
        CharSequence answerText = "";

        if (!StringUtils.isNullOrEmpty(answerChunk.getText())) {
            answerText = StringUtils.trimTrailingWhitespace(Html.fromHtml(answerChunk.getText()));
        }

        //Set the answer text, or "Image To The Left" when the answer only has an image
        if ((answerChunk.getSubType() != ChunkBase.CHUNK_SUB_TYPE.EQUATION) &&
                (!StringUtils.isNullOrEmpty(answerText) || StringUtils.isNullOrEmpty(imageUrl) ||
                        answerChunk.getSubType() == ChunkBase.CHUNK_SUB_TYPE.AUDIO)) {
            // Reached for non-equation answers that have text, have no URL, or are audio. For
            // example, an image answer with empty text skips this branch and falls to the label
            // below.
            if (answerChunk.getText() != null && (answerChunk.getText().contains("</ol>") || answerChunk.getText().contains("</ul>") ||
                    answerChunk.getText().contains("</li>") || answerChunk.getText().contains("</blockquote>"))){
                CharSequence answerCharSeq = StringUtils.setTextFromHtml(answerChunk.getText());
                answerButton.setText(answerCharSeq);
            }
            else {
                answerButton.setText(answerText);
            }
        } else {
            // Equation answers and image-only answers show the "image to the left" label in light
            // blue, and the button is capped at 50 pixels wide.
            answerText = getResources().getString(R.string.image_to_the_left);
            answerButton.setTextColor(getContext().getResources().getColor(R.color.bluelight));

            Button hide = (Button) findViewById(answerButtonId);
            if (hide != null) {
                hide.setMaxWidth(50);
            }
            answerButton.setText(answerText);
        }

        // Every answer button shares this view's onClick, which tells them apart by comparing the
        // clicked view with buttonList entries.
        answerButton.setOnClickListener(this);

    }

    /**
     * Handles an answer pick. It disables all answer buttons first so that only one answer is
     * reported per question.
     */
    @Override
    public void onClick(View view) {

        for (Button b : buttonList) {
            b.setEnabled(false);
        }

        ((QuizActivity) mContext).stopAudio();
        // All audio icons are reset, since playback was stopped just above.
        for (ImageButton button : allAudioBtnsList) {
            button.setBackgroundResource(R.drawable.play_audio);
        }

        int correctIndex = question.getCorrectIndex();
        // Identity comparison works because buttonList holds the same Button objects that were
        // registered as click targets.
        if (view == buttonList.get(correctIndex)) {



            questionAnsweredHandler.questionAnswered(this.question, true, true);

            // The button's parent is cast to LinearLayout, so each answer button must sit directly
            // inside a LinearLayout row.
            final LinearLayout updateCorrectBackground =  (LinearLayout)buttonList.get(correctIndex).getParent();
            updateCorrectBackground.setBackgroundColor(getResources().getColor(R.color.correct_quiz));
            buttonList.get(correctIndex).setBackgroundColor(getResources().getColor(R.color.correct_quiz));
            buttonList.get(correctIndex).setTextColor(Color.WHITE);
        }

        else {

            questionAnsweredHandler.questionAnswered(this.question, false, true);

            // Only the picked row turns red here; the correct row is coloured later, in
            // animateAnswers, after the delay.
            final LinearLayout updateBackground = (LinearLayout)view.getParent();
            updateBackground.setBackgroundColor(getResources().getColor(R.color.wrong_quiz));
            view.setBackgroundColor(getResources().getColor(R.color.wrong_quiz));

            for (Button b : buttonList) {
                if (view == b) {
                    b.setTextColor(Color.WHITE);

                }
            }

            // Called only on a wrong pick, so inside the reveal the selected and correct indices
            // always differ.
            isolateCorrectAnswers(correctIndex,view);

        }

    }

    /**
     * Waits 1000 ms, then fades the unrelated rows out and starts the slide animation.
     */
    private void isolateCorrectAnswers(final int correctIndex, final View selectedAnswer) {

        // The runnable finds the selected index by identity. Each row that is neither correct nor
        // selected gets alpha 0, which makes it invisible while it still takes up layout space, so
        // the remaining rows have gaps to slide through.
        delayHandler.postDelayed(new Runnable() {

            @Override
            public void run() {

                int selectedIndex = 0;
                for (Button b : buttonList) {
                    if (b == selectedAnswer) {
                        selectedIndex = buttonList.indexOf(b);
                    }
                    if ((buttonList.indexOf(b) != correctIndex) && (b != selectedAnswer)) {
                        ((LinearLayout) b.getParent()).setAlpha((float) 0.0);
                    }
                    else {
                        b.setTextColor(Color.WHITE);
                    }
                }

                // selectedIndex keeps its initial 0 if the selected view is not found in
                // buttonList.
                animateAnswers(correctIndex,selectedAnswer,selectedIndex);
            }

        }, 1000);

    }

    //Moves the correct and the selected answer up to the top. A small padding is added
    //to each view height when computing the travel distance.
    private void animateAnswers(int correctIndex, View selectedAnswer, int selectedIndex) {

        // Travel distances for the correct row (newHeight1) and the selected row (newHeight2),
        // each summed from the heights of the buttons above it plus addPadding per button.
        int newHeight1 = 0;
        int newHeight2 = 0;
        int addPadding = 2;

        final ScrollView scrollView = (ScrollView) findViewById(R.id.multiple_choice_scrollview);
        scrollView.setSmoothScrollingEnabled(true);

        // Marks the correct answer green now, on the wrong-answer path, alongside the already red
        // selected row.
        final LinearLayout updateBackground = (LinearLayout)buttonList.get(correctIndex).getParent();
        updateBackground.setBackgroundColor(getResources().getColor(R.color.correct_quiz));
        buttonList.get(correctIndex).setBackgroundColor(getResources().getColor(R.color.correct_quiz));

        // Skips all movement when the two answers are indices 0 and 1 in either order, because
        // both rows are already at the top.
        if (((correctIndex != 0) || (selectedIndex != 1)) && ((selectedIndex != 0) || (correctIndex != 1))) {
            //Getting the height and adding padding of all views that need to travel
            for (int i = 0;i <= correctIndex;i++) {
                // Sums buttons 0..correctIndex-1, since the button at correctIndex itself is
                // skipped.
                if (buttonList.get(correctIndex) != buttonList.get(i)) {
                    newHeight1 += buttonList.get(i).getHeight() + addPadding;
                }
            }

            for (int x = 0;x <= selectedIndex;x++) {
                if (selectedAnswer != buttonList.get(x)) {
                    newHeight2 += buttonList.get(x).getHeight() + addPadding;
                }
            }

            //Eliminating the height of the other travelling answer
            if(correctIndex < selectedIndex) {
                // The lower of the two moving rows subtracts the upper one's height so that it
                // stops just below it. For example, with 100-pixel buttons, correctIndex 3 and
                // selectedIndex 1, newHeight1 is 306 − 100 = 206 and newHeight2 is 102, so the
                // selected row goes to the top and the correct row lands under it.
                newHeight2 = newHeight2 - buttonList.get(correctIndex).getHeight();
            } else {
                newHeight1 = newHeight1 - buttonList.get(selectedIndex).getHeight();
            }

            //Animating the views
            Animation animation1 = new TranslateAnimation(0, 0, 0, -newHeight1);
            animation1.setDuration(1000);
            animation1.setFillEnabled(true);
            animation1.setFillBefore(false);
            // Fill-after keeps each row drawn at its translated position once the animation ends.
            // Only drawing moves, not layout, so hit areas stay where they were.
            animation1.setFillAfter(true);

            Animation animation2 = new TranslateAnimation(0, 0, 0, -newHeight2);
            animation2.setDuration(1000);
            animation2.setFillEnabled(true);
            animation2.setFillBefore(false);
            animation2.setFillAfter(true);

            // A row at index 0 has nothing above it and is not animated.
            if (correctIndex != 0) {
                LinearLayout view1 = (LinearLayout) buttonList.get(correctIndex).getParent();
                view1.startAnimation(animation1);
            }

            // startAnimation returns immediately, so the smoothScrollTo below runs while the rows
            // are still moving.
            if (selectedIndex != 0) {
                LinearLayout view2 = (LinearLayout) buttonList.get(selectedIndex).getParent();
                view2.startAnimation(animation2);
            }

            //Make the scrollview travel to top of view after animating
            scrollView.smoothScrollTo(0,0);

        }
    }

}
