/*
 * Builds one true/false quiz item. The constructor inflates the layout and fills the question side
 * from the first chunk of the card display. It fills the answer side from the second chunk of the
 * answer, then records whether the statement is true. Each side shows audio controls, a zoomable
 * image thumbnail or neither, depending on the chunk's URL and subtype, and shows its text unless
 * the chunk is an equation or has no text. The two audio buttons act as play/stop toggles through
 * the hosting QuizActivity. Pressing True or False locks both buttons, stops audio, colors the
 * pressed button and reports the result to the handler.
 */
package com.calnorel.ui.widget.quizzing;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.sb.data.client.document.chunk.ChunkBase;
import com.sb.data.client.document.chunk.InputChunk;
import com.sb.data.client.quiz.question.QuizQuestion;
import com.sb.data.client.quiz.question.TrueFalseQuestion;
import com.calnorel.R;
import com.calnorel.ui.quiz.OnQuestionAnsweredHandler;
import com.calnorel.ui.quiz.QuizActivity;
import com.calnorel.ui.widget.ZoomableImageView;
import com.calnorel.util.ImageUtils;
import com.calnorel.util.StringUtils;

public class TrueFalseQuizView extends LinearLayout implements ImageLoadingListener, View.OnClickListener
{
    /**
     * Cast to QuizActivity wherever audio is played or stopped, so the context passed in must be a
     * QuizActivity or those clicks throw ClassCastException.
     */
    private Context mContext;
    private Activity activity;
    private final QuizQuestion question;
    private final OnQuestionAnsweredHandler questionAnsweredHandler;
    private final Button trueButton;
    private final Button falseButton;
    private final ImageButton frontAudioImageButton;
    private final ImageButton backAudioImageButton;
    
    /**
     * Backgrounds the audio buttons had in the layout, used as the "not playing" marker by the
     * toggle listeners.
     */
    private Drawable.ConstantState frontTermAudioImageConstantState;
    private Drawable.ConstantState backDefAudioImageConstantState;
    
    /**
     * The correct answer: true when the statement is true.
     */
    private boolean isTrue;

    private static final String TAG = TrueFalseQuizView.class.getSimpleName();
    
    /**
     * Throws IllegalArgumentException when the handler is null, but only after the layout has
     * already been inflated and added.
     */
    public TrueFalseQuizView(Context context, Activity activity, TrueFalseQuestion question, OnQuestionAnsweredHandler questionAnsweredHandler, int questionNumber) throws IllegalArgumentException
    {
        super(context);
        mContext=context;
        this.activity = activity;
        this.question = question;
        final View trueFalseView = LayoutInflater.from(context).inflate(R.layout.fragment_quiz_true_false, null);
        addView(trueFalseView);


        if(questionAnsweredHandler == null)
        {
            throw new IllegalArgumentException("OnQuestionAnsweredHandler cannot be null");
        }
        this.questionAnsweredHandler = questionAnsweredHandler;
        
        trueButton = (Button)findViewById(R.id.true_button);
        trueButton.setOnClickListener(this);
        falseButton = (Button)findViewById(R.id.false_button);
        falseButton.setOnClickListener(this);
        
        TextView questionTxtV = (TextView)findViewById(R.id.true_false_question_text);
        LinearLayout questionImageContainer = (LinearLayout)findViewById(R.id.true_false_question_image_container);
        LinearLayout questionAudioContainer = (LinearLayout)findViewById(R.id.true_false_question_audio_container);
        LinearLayout questionTextContainer = (LinearLayout)findViewById(R.id.true_false_question_text_container);
        frontAudioImageButton = (ImageButton)findViewById(R.id.frontAudioImageButton);
        
        TextView answerText = (TextView)findViewById(R.id.true_false_answer_text);
        LinearLayout answerImageContainer = (LinearLayout)findViewById(R.id.true_false_answer_image_container);
        LinearLayout answerAudioContainer = (LinearLayout)findViewById(R.id.true_false_answer_audio_container);
        LinearLayout answerTextContainer = (LinearLayout)findViewById(R.id.true_false_answer_text_container);
        backAudioImageButton = (ImageButton)findViewById(R.id.backAudioImageButton);
        
	    // Captured before any listener calls setBackgroundResource, so the states reflect the
	    // layout's starting backgrounds.
	    frontTermAudioImageConstantState = frontAudioImageButton.getBackground().getConstantState();
	    backDefAudioImageConstantState = backAudioImageButton.getBackground().getConstantState();
        
	    ZoomableImageView tfQuestionImage = (ZoomableImageView)findViewById(R.id.true_false_question_image);
	    ZoomableImageView tfAnswerImage = (ZoomableImageView)findViewById(R.id.true_false_answer_image);

        //question image
        final InputChunk questionChunk = (InputChunk)question.getCardDisplay().getChunks().get(0);
        String questionImageUrl = questionChunk.getUrl();

        if(!StringUtils.isNullOrEmpty(questionImageUrl))
        {
        	// A URL on an audio chunk is treated as a sound to play; any other subtype with a URL
        	// is shown as an image.
        	if(questionChunk.getSubType() == ChunkBase.CHUNK_SUB_TYPE.AUDIO)
        	{
        		questionAudioContainer.setVisibility(View.VISIBLE);
        		questionImageContainer.setVisibility(View.GONE);
        		
        		frontAudioImageButton.setOnClickListener(new OnClickListener()
     		   	{
     	            @Override
     	            public void onClick(View v)
     	            {
     	            	// If the background still matches the starting state, this click starts
     	            	// playback and switches to the stop icon. It also resets the answer button
     	            	// to play, since only one sound is meant to be marked as playing.
     	            	// Otherwise the click stops audio and restores the play icon.
     	            	if(frontTermAudioImageConstantState.equals(v.getBackground().getConstantState()))
     	            	{
     	            		((QuizActivity)mContext).playQuizAudioUrl(v, questionChunk.getUrl().toString());
     		            	v.setBackgroundResource(R.drawable.stop_audio);
     		            	backAudioImageButton.setBackgroundResource(R.drawable.play_audio);
     	            	}
     	            	else
     	            	{
     	            		((QuizActivity)mContext).stopAudio();
     	            		v.setBackgroundResource(R.drawable.play_audio);
     	            	}
     	            }
     	        });
        	}
        	else
        	{
	            questionAudioContainer.setVisibility(View.GONE);
	        	questionImageContainer.setVisibility(View.VISIBLE);
	            
	            // Only a thumbnail URL is loaded into the view; the full URL is kept for the
	            // zoom-on-click handler.
	            ImageLoader.getInstance().displayImage(ImageUtils.getThumbnailUrl(questionImageUrl), tfQuestionImage);
	            tfQuestionImage.installZoomOnClickListener(questionImageUrl, activity);
        	}
        }
        else
        {
        	questionAudioContainer.setVisibility(View.GONE);
        	questionImageContainer.setVisibility(View.GONE);
        }
        
      //text
	    CharSequence questionText = "";
		// Text is trimmed of trailing whitespace after HTML parsing, so markup that renders only
		// as blank lines counts as empty and hides the container below.
		if(!StringUtils.isNullOrEmpty(((InputChunk)question.getCardDisplay().getChunks().get(0)).getText()))
		{
			questionText = (StringUtils.trimTrailingWhitespace(Html.fromHtml(((InputChunk)question.getCardDisplay().getChunks().get(0)).getText())));
		}		
		
		// Equation chunks hide the text container even when they carry text.
		if(questionChunk.getSubType() == ChunkBase.CHUNK_SUB_TYPE.EQUATION || StringUtils.isNullOrEmpty(questionText))
		{
			questionTextContainer.setVisibility(View.GONE);
		}
		else
		{	
			final InputChunk frontChunk = (InputChunk)question.getCardDisplay().getChunks().get(0);
			// Text holding closing tags for lists, list items or blockquotes goes through
			// StringUtils.setTextFromHtml. All other text uses the Html.fromHtml result computed
			// above.
			if(frontChunk.getText().contains("</ol>") || frontChunk.getText().contains("</ul>") || frontChunk.getText().contains("</li>") || frontChunk.getText().contains("</blockquote>"))
			{	
				CharSequence frontText = StringUtils.setTextFromHtml(frontChunk.getText());
				questionTxtV.setText(frontText);
			}
			else
			{		
				questionTxtV.setText(questionText);	
			}	
		}   

        //answer image
        String answerImageUrl;
        // Mirrors the question setup for the answer side, with the same audio, image and text
        // rules.
        final InputChunk answerChunk = (InputChunk)question.getAnswer().getChunks().get(1);
        answerImageUrl = answerChunk.getUrl();

        if(!StringUtils.isNullOrEmpty(answerImageUrl))
        {
        	if(answerChunk.getSubType() == ChunkBase.CHUNK_SUB_TYPE.AUDIO)
        	{
        		answerAudioContainer.setVisibility(View.VISIBLE);
        		answerImageContainer.setVisibility(View.GONE);
 	        	
        		backAudioImageButton.setOnClickListener(new OnClickListener()
     		   	{
     	            @Override
     	            public void onClick(View v)
     	            {
     	            	// Same toggle as the question button, with the roles swapped. Starting
     	            	// answer audio resets the question button's icon to play.
     	            	if(backDefAudioImageConstantState.equals(v.getBackground().getConstantState()))
     	            	{
     	            		((QuizActivity)mContext).playQuizAudioUrl(v, answerChunk.getUrl().toString());
     		            	v.setBackgroundResource(R.drawable.stop_audio);
     		            	frontAudioImageButton.setBackgroundResource(R.drawable.play_audio);
     	            	}
     	            	else
     	            	{
     	            		((QuizActivity)mContext).stopAudio();
     	            		v.setBackgroundResource(R.drawable.play_audio);
     	            	}
     	            }
     	        });
        	}
        	else
        	{
        		answerAudioContainer.setVisibility(View.GONE);
	        	answerImageContainer.setVisibility(View.VISIBLE);
	
	        	ImageLoader.getInstance().displayImage(ImageUtils.getThumbnailUrl(answerImageUrl), tfAnswerImage);
	        	tfAnswerImage.installZoomOnClickListener(answerImageUrl, activity);
        	}
        }
        else
        {
        	answerAudioContainer.setVisibility(View.GONE);
        	answerImageContainer.setVisibility(View.GONE);
        }
        
        //text
        CharSequence tempStr = "";
		if(!StringUtils.isNullOrEmpty(((InputChunk)question.getAnswer().getChunks().get(1)).getText()))
		{
			tempStr = (StringUtils.trimTrailingWhitespace(Html.fromHtml(((InputChunk)question.getAnswer().getChunks().get(1)).getText())));
		}
		
		// As on the question side, equation subtype or empty parsed text hides the answer text.
		if(answerChunk.getSubType() == ChunkBase.CHUNK_SUB_TYPE.EQUATION || StringUtils.isNullOrEmpty(tempStr))
		{
			answerTextContainer.setVisibility(View.GONE);
		}
		else
		{	
			final InputChunk backChunk = (InputChunk)question.getAnswer().getChunks().get(1);
			if(backChunk.getText().contains("</ol>") || backChunk.getText().contains("</ul>") || backChunk.getText().contains("</li>") || backChunk.getText().contains("</blockquote>"))
			{	
				CharSequence backText = StringUtils.setTextFromHtml(backChunk.getText());
				answerText.setText(backText);
			}
			else
			{
				answerText.setText(tempStr);
			}	
		}
        
        //question and answer
        isTrue = question.isTrueOrFalse();
    }

    @Override
    public void onClick(View v)
    {
        // Disabling both buttons first means only the first press is scored and reported.
        trueButton.setEnabled(false);
        falseButton.setEnabled(false);
        ((QuizActivity)mContext).stopAudio();
        frontAudioImageButton.setBackgroundResource(R.drawable.play_audio);
        backAudioImageButton.setBackgroundResource(R.drawable.play_audio);

        if(v == falseButton)
        {
            if(!isTrue)
            {
            	falseButton.setBackgroundColor(this.getResources().getColor(R.color.correct_quiz));
            	falseButton.setTextColor(getContext().getResources().getColor(R.color.white));        		
            }
            else
            {
            	falseButton.setBackgroundColor(this.getResources().getColor(R.color.wrong_quiz));
            	falseButton.setTextColor(getContext().getResources().getColor(R.color.white));            		
            }
            // Pressing False is correct exactly when the statement is false. For example, isTrue =
            // false gives false == false, which is true, so a correct answer is reported.
            questionAnsweredHandler.questionAnswered(question, false == isTrue, true);
        }
        else if(v == trueButton)
        {
            if(isTrue)
            {
            	trueButton.setBackgroundColor(this.getResources().getColor(R.color.correct_quiz));
            	trueButton.setTextColor(getContext().getResources().getColor(R.color.white));            	
            }
            else
            {
            	trueButton.setBackgroundColor(this.getResources().getColor(R.color.wrong_quiz));
            	trueButton.setTextColor(getContext().getResources().getColor(R.color.white));
            }
            // Pressing True is correct exactly when isTrue holds, so isTrue itself is the
            // correctness flag.
            questionAnsweredHandler.questionAnswered(question, isTrue, true);
        }
    }

	/**
	 * The four ImageLoadingListener callbacks have empty bodies, so loading events cause no change
	 * in this view.
	 */
	@Override
	public void onLoadingStarted(String imageUri, View view)
	{
	}

	@Override
	public void onLoadingFailed(String imageUri, View view, FailReason failReason)
	{   
	}

	@Override
	public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage)
	{   
	}

	@Override
	public void onLoadingCancelled(String imageUri, View view)
	{   
	}
}
