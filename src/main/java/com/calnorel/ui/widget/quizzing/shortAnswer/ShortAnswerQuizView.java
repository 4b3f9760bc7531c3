/*
 * A quiz card for one short answer question. It shows the question text and image or audio from
 * the first chunk, the answer image or audio from the second chunk, and FillInTheBlankAnswer boxes
 * for typing. Clicking submit stops audio, colors each box as right or wrong, and after a delay
 * reports the result to the OnQuestionAnsweredHandler. The two audio buttons keep their play or
 * stop state in their backgrounds, and starting one resets the other to play. The context is cast
 * to QuizActivity for audio, so it must be one.
 */
package com.calnorel.ui.widget.quizzing.shortAnswer;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.sb.data.client.document.chunk.ChunkBase;
import com.sb.data.client.document.chunk.InputChunk;
import com.sb.data.client.quiz.question.ShortAnswerQuestion;
import com.calnorel.R;
import com.calnorel.ui.quiz.OnQuestionAnsweredHandler;
import com.calnorel.ui.quiz.QuizActivity;
import com.calnorel.ui.widget.ZoomableImageView;
import com.calnorel.util.ImageUtils;
import com.calnorel.util.StringUtils;

import java.util.ArrayList;

/**
 * Short answer type quiz view.
 */
public class ShortAnswerQuizView extends FrameLayout implements View.OnClickListener {
    private static final String TAG = ShortAnswerQuizView.class.getSimpleName();

    private final OnQuestionAnsweredHandler questionAnsweredHandler;
    private final FillInTheBlankAnswer answerBoxes;
    private final Button submitButton;
    private final ImageButton questionAudioImageButton;
    private final ImageButton answerAudioImageButton;
    /**
     * Constant state of the button's starting background; a match in the click handler means the
     * button currently shows play.
     */
    private Drawable.ConstantState questionAudioImageConstantState;
    private Drawable.ConstantState answerAudioImageConstantState;
    private final ShortAnswerQuestion question;
    private final Activity activity;
    private Context mContext;
    /**
     * Posts the delayed answer report from onClick.
     */
    private Handler delayHandler;

    /**
     * Constructor.
     * 
     * @param context - the context
     * @param activity - the activity used for image zooming
     * @param question - the short answer question
     * @param questionAnsweredHandler - the question answered handler
     * @param questionNumber - the question number
     * 
     * @throws IllegalArgumentException if questionAnsweredHandler is null
     */
    public ShortAnswerQuizView(Context context, final Activity activity, final ShortAnswerQuestion question,
            OnQuestionAnsweredHandler questionAnsweredHandler, int questionNumber)
            throws IllegalArgumentException {
        super(context);
        this.mContext = context;
        this.question = question;
        this.activity = activity;
        delayHandler = new Handler();

        // The layout is inflated before the null check, so later findViewById calls resolve
        // against it.
        addView(LayoutInflater.from(context).inflate(R.layout.fragment_quiz_short_answer, null));

        if (questionAnsweredHandler == null) {
            throw new IllegalArgumentException("OnQuestionAnsweredHandler cannot be null");
        }

        this.questionAnsweredHandler = questionAnsweredHandler;

        submitButton = (Button) findViewById(R.id.fill_in_blank_submit);
        submitButton.setOnClickListener(this);

        findViewById(R.id.fill_in_blank_view);

        // -- question elements
        final LinearLayout questionImageContainer = (LinearLayout) findViewById(R.id.short_answer_question_image_container);
        final LinearLayout questionAudioContainer = (LinearLayout) findViewById(R.id.short_answer_question_audio_container);
        final LinearLayout questionTextContainer = (LinearLayout) findViewById(R.id.short_answer_question_text_container);
        questionAudioImageButton = (ImageButton) findViewById(R.id.questionAudioImageButton);
        // Captured before any setBackgroundResource call, so it is the layout's starting
        // background for this button.
        questionAudioImageConstantState = questionAudioImageButton.getBackground()
                .getConstantState();

        // -- answer elements
        final LinearLayout answerImageContainer = ((LinearLayout) findViewById(R.id.short_answer_answer_image_container));
        final LinearLayout answerAudioContainer = ((LinearLayout) findViewById(R.id.short_answer_answer_audio_container));
        answerAudioImageButton = ((ImageButton) findViewById(R.id.short_answer_answer_audio_imgbtn));
        answerAudioImageConstantState = answerAudioImageButton.getBackground().getConstantState();

        ZoomableImageView question_image = (ZoomableImageView) findViewById(R.id.short_answer_question_image);
        // Chunk 0 is the question and chunk 1 the answer; both are cast to InputChunk, so the card
        // display needs at least two chunks of that type.
        final InputChunk questionChunk = (InputChunk) question.getCardDisplay().getChunks().get(0);
        final TextView questionText = (TextView) findViewById(R.id.question_text);
        // Text with list or blockquote closing tags goes through StringUtils.setTextFromHtml;
        // other text goes through Html.fromHtml with trailing whitespace trimmed.
        if (StringUtils.isNullOrEmpty(questionChunk.getText())) {
            questionTextContainer.setVisibility(View.GONE);
        } else if (questionChunk.getText().contains("</ol>")
                || questionChunk.getText().contains("</ul>")
                || questionChunk.getText().contains("</li>")
                || questionChunk.getText().contains("</blockquote>")) {
            CharSequence questionCharSeq = StringUtils.setTextFromHtml(questionChunk.getText());
            questionText.setText(questionCharSeq);
        } else {
            questionText.setText(StringUtils.trimTrailingWhitespace(Html.fromHtml(questionChunk
                    .getText())));
        }

        final String url = questionChunk.getUrl();
        if (!StringUtils.isNullOrEmpty(url)) {
            // An audio URL shows only the audio button; any other subtype with a URL is loaded as
            // a thumbnail image that zooms to the full URL.
            if (questionChunk.getSubType() == ChunkBase.CHUNK_SUB_TYPE.AUDIO) {
                questionAudioContainer.setVisibility(View.VISIBLE);
                questionImageContainer.setVisibility(View.GONE);
                questionAudioImageButton.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // If the background still matches the saved one, this starts playback,
                        // switches to the stop drawable and resets the answer button to play;
                        // otherwise it stops audio and shows play again.
                        if (questionAudioImageConstantState.equals(v.getBackground()
                                .getConstantState())) {
                            ((QuizActivity) mContext).playQuizAudioUrl(v, questionChunk.getUrl()
                                    .toString());
                            v.setBackgroundResource(R.drawable.stop_audio);
                            answerAudioImageButton.setBackgroundResource(R.drawable.play_audio);
                        } else {
                            ((QuizActivity) mContext).stopAudio();
                            v.setBackgroundResource(R.drawable.play_audio);
                        }
                    }
                });

            } else {
                questionAudioContainer.setVisibility(View.GONE);
                questionImageContainer.setVisibility(View.VISIBLE);
                ImageLoader.getInstance().displayImage(ImageUtils.getThumbnailUrl(url),
                        question_image);
                question_image.installZoomOnClickListener(url, activity);
            }
        } else {
            questionAudioContainer.setVisibility(View.GONE);
            questionImageContainer.setVisibility(View.GONE);
        }
        // Equation chunks, and text that renders as empty, hide the text container even after text
        // was set above.
        if (questionChunk.getSubType() == ChunkBase.CHUNK_SUB_TYPE.EQUATION
                || StringUtils.isNullOrEmpty(questionText.getText().toString())) {
            questionTextContainer.setVisibility(View.GONE);
        }

        ZoomableImageView answer_image = (ZoomableImageView) findViewById(R.id.short_answer_answer_image);
        // The answer chunk drives only the answer media; the typed answer is checked against
        // question.getAnswer() below.
        final InputChunk answerChunk = ((InputChunk) question.getCardDisplay().getChunks().get(1));
        final String answerUrl = answerChunk.getUrl();

        if (!StringUtils.isNullOrEmpty(answerUrl)) {
            if (answerChunk.getSubType() == ChunkBase.CHUNK_SUB_TYPE.AUDIO) {
                answerAudioContainer.setVisibility(View.VISIBLE);
                answerImageContainer.setVisibility(View.GONE);
                answerAudioImageButton.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Mirrors the question button, resetting the question button to play when
                        // answer audio starts.
                        if (answerAudioImageConstantState.equals(v.getBackground()
                                .getConstantState())) {
                            ((QuizActivity) mContext).playQuizAudioUrl(v, answerChunk.getUrl()
                                    .toString());
                            v.setBackgroundResource(R.drawable.stop_audio);
                            questionAudioImageButton.setBackgroundResource(R.drawable.play_audio);
                        } else {
                            ((QuizActivity) mContext).stopAudio();
                            v.setBackgroundResource(R.drawable.play_audio);
                        }
                    }
                });

            } else {
                answerAudioContainer.setVisibility(View.GONE);
                answerImageContainer.setVisibility(View.VISIBLE);
                ImageLoader.getInstance().displayImage(ImageUtils.getThumbnailUrl(answerUrl),
                        answer_image);
                answer_image.installZoomOnClickListener(answerUrl, activity);
            }
        } else {
            answerAudioContainer.setVisibility(View.GONE);
            answerImageContainer.setVisibility(View.GONE);
        }

        // Looks up fill_in_blank_view inside this view, so the layout must already be added, which
        // it is above.
        answerBoxes = new FillInTheBlankAnswer(context, this, question.getAnswer().toCharArray());

        // Turns on auto-advance; no box text is set during setup.
        answerBoxes.setReady(true);

    }

    @Override
    public void onClick(View v) {

        ((QuizActivity) mContext).stopAudio();
        questionAudioImageButton.setBackgroundResource(R.drawable.play_audio);
        answerAudioImageButton.setBackgroundResource(R.drawable.play_audio);

        int timeOutMs = 2000;
        int correctBoxBackground = R.drawable.fillintheblankbox_correct;
        int wrongBoxBackground = R.drawable.fillintheblankbox_wrong;
        // Disabled so the answer is submitted and reported only once.
        v.setEnabled(false);
        v.setBackgroundColor(getResources().getColor(R.color.blue));
        String answerText = answerBoxes.getBoxMatchedAnswer();
        // Compares the trimmed input with the letters and digits of the answer, ignoring case. For
        // example, "New York" expects "NewYork", and typing n, e, w, y, o, r, k gives "newyork",
        // which matches.
        final boolean isCorrect = answerBoxes.getUserInput().trim().equalsIgnoreCase(answerText);
        char[] correctCharArr = answerText.toCharArray();
        ArrayList<EditText> tempBoxes = answerBoxes.getBoxes();
        if (isCorrect) {
            // Set all answers green for a correct answer
            for (EditText box : answerBoxes.getBoxes()) {
                box.setBackgroundResource(correctBoxBackground);
            }
        } else {
            // Set timeout
            // Set colors for boxes
            timeOutMs = tempBoxes.size() * 20 + 2000;
            for (int x = 0; x < tempBoxes.size(); x++) {
                // Each box is compared with the expected character at the same index; an empty box
                // never matches, so it is marked wrong and shown the correct character.
                if (tempBoxes.get(x).getText().toString().trim()
                        .equalsIgnoreCase(String.valueOf(correctCharArr[x]))) {
                    tempBoxes.get(x).setBackgroundResource(correctBoxBackground);
                } else {
                    // correctCharArr has one entry per box, because getBoxMatchedAnswer adds one
                    // character per editable box.
                    if (x < correctCharArr.length) {
                        tempBoxes.get(x).setText(String.valueOf(correctCharArr[x]));
                    }
                    tempBoxes.get(x).setBackgroundResource(wrongBoxBackground);
                }
            }
        }
        // Report the result after the timeout
        delayHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                questionAnsweredHandler.questionAnswered(question, isCorrect, false);
            }
        }, timeOutMs);
    }

}
