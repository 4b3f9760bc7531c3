/*
 * Turns the quiz carousel into pager pages, building a multiple-choice, true/false or short-answer
 * view for each position according to the question's class. Short-answer text survives a pager
 * state save and restore. saveState reads the EditTexts with ids counting up from 100 out of the
 * pager's focused child into a list. restoreState keeps that list only when the restored page
 * holds a short-answer question, and instantiateItem writes it back when that page is built again.
 * setOnQuestionAnsweredHandler must run before saveState or restoreState, because both read
 * mPager, and before views are built, because each view receives the handler when it is created.
 */
package com.calnorel.ui.quiz;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.sb.data.client.quiz.question.MultipleChoiceQuestion;
import com.sb.data.client.quiz.question.QuizQuestion;
import com.sb.data.client.quiz.question.ShortAnswerQuestion;
import com.sb.data.client.quiz.question.TrueFalseQuestion;
import com.calnorel.ui.widget.quizzing.TrueFalseQuizView;
import com.calnorel.ui.widget.quizzing.multipleChoice.MultipleChoiceQuizView;
import com.calnorel.ui.widget.quizzing.shortAnswer.ShortAnswerQuizView;

import java.util.ArrayList;

public class QuizAdapter extends PagerAdapter
{
    private static final String TAG = QuizAdapter.class.getSimpleName();
    private final Context context;
    private final Activity activity;
    private final QuizCarousel quizCarousel;
    private OnQuestionAnsweredHandler questionAnsweredHandler;
    /**
     * Position most recently instantiated; the pager also builds neighbouring pages, so this need
     * not be the page on screen.
     */
    private int index;
    private QuizViewPager mPager;
    /**
     * Saved short-answer texts in id order: entry x belongs to the EditText with id 100 + x.
     */
    private ArrayList<String> userEnteredTextArr = new ArrayList<String>();
    /**
     * Page whose texts are held in userEnteredTextArr.
     */
    private int currRestoredIndex;
    
    public QuizAdapter(Context context, Activity activity, QuizCarousel quizCarousel)
    {
        this.context = context;
        this.activity = activity;
        this.quizCarousel = quizCarousel;
    }
    
    
    @Override
    public Object instantiateItem(ViewGroup collection, int position)
    {
        index = position;
        QuizQuestion question = quizCarousel.get(position);
        // Shown number is the underlying question index plus one, e.g. if the carousel maps
        // position 5 to question 2, the view shows 3.
        int questionNum = quizCarousel.indexOf(position) + 1;
        View view = null;

        if(question instanceof MultipleChoiceQuestion)
            view = new MultipleChoiceQuizView(context, activity,
                    (MultipleChoiceQuestion)question, questionAnsweredHandler, questionNum);
        else if(question instanceof TrueFalseQuestion)
            view = new TrueFalseQuizView(context, activity,
                    (TrueFalseQuestion)question, questionAnsweredHandler, questionNum);
        else if(question instanceof ShortAnswerQuestion)
        {
            view = new ShortAnswerQuizView(context, activity,
                    (ShortAnswerQuestion)question, questionAnsweredHandler, questionNum);
            
            // Restores only into the page that was saved, so other short-answer pages open empty.
            if(userEnteredTextArr != null && index == currRestoredIndex && userEnteredTextArr.size() > 0)
            {
                EditText thisTxt;
                for(int x = 0; x < userEnteredTextArr.size(); x++)
                {
                    thisTxt = (EditText)view.findViewById(x + 100);
                    if(thisTxt != null && userEnteredTextArr.get(x) != "")
                    {
                        thisTxt.setText(userEnteredTextArr.get(x));
                        // Puts the cursor after the restored text.
                        thisTxt.setSelection(thisTxt.getText().length());
                    }
                }
            }
            
        }
        
        
        // The view must be added to the container; returning it makes it the key that
        // isViewFromObject compares.
        collection.addView(view);
        
        return view;
    }
    
    public int getIndex()
    {
        // Reports 0 for any negative value.
        return index > 0 ? index : 0;
    }
    
    @Override
    public void destroyItem(ViewGroup collection, int position, Object view)
    {
        collection.removeView((View) view);
    }
    
    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {
        
        // Falls back to the pager's current item when the state carries no saved position.
        currRestoredIndex = (state instanceof Bundle && ((Bundle) state).containsKey("CURRENT_ITEM"))
                ? ((Bundle) state).getInt("CURRENT_ITEM") : mPager.getCurrentItem();
        
        QuizQuestion question = quizCarousel.get(currRestoredIndex);
        // Keeps the saved texts only for a short-answer page; any other page clears the list.
        if(question instanceof ShortAnswerQuestion)
        {
            Bundle bundle = (Bundle) state;
        
            if (bundle.containsKey("ANSWER_ARRAYLIST"))
            {
                userEnteredTextArr = bundle.getStringArrayList("ANSWER_ARRAYLIST");
            }
            else
            {
                userEnteredTextArr = new ArrayList<String>();
            }
        }
        else
        {
            userEnteredTextArr = new ArrayList<String>();
        }
        
    }

    @Override
    public Parcelable saveState() {
       Bundle bundle= new Bundle();
       // Stored so restoreState can tell which page the texts belong to.
       bundle.putInt("CURRENT_ITEM", mPager.getCurrentItem());
       
       QuizQuestion question = quizCarousel.get(mPager.getCurrentItem());
       if(question instanceof ShortAnswerQuestion)
       {
           // The focused child is taken as the current page's view.
           View currView = mPager.getFocusedChild();
           userEnteredTextArr = new ArrayList<String>();

           if(currView != null)
           {
               
               EditText thisTxt;
               // Reads ids 100 to 299 and stops at the first missing one, so fields must use
               // consecutive ids from 100, and at most 200 are saved.
               for(int x = 100; x < 300; x++)
               {
                   thisTxt = (EditText)currView.findViewById(x);
                   if (thisTxt == null)
                   {
                       break;
                   }
                   else
                   {
                       userEnteredTextArr.add(thisTxt.getText().toString());
                   
                   }
               }
               // The list goes into the bundle only when a focused view was found.
               bundle.putStringArrayList("ANSWER_ARRAYLIST", userEnteredTextArr);
           }
       }
       else
       {
           userEnteredTextArr = new ArrayList<String>();
       }
       
     return bundle;
    }
    
    
    @Override
    public int getCount()
    {
        // While the carousel can grow, the count is Integer.MAX_VALUE so the pager can keep
        // paging, and the carousel adds positions on demand; otherwise it is the number of
        // positions already mapped.
        int ret = 0;
        if(quizCarousel != null)
            if(quizCarousel.canGrow())
                ret = Integer.MAX_VALUE;
            else
                ret = quizCarousel.size();
        return ret;
    }

    @Override
    public boolean isViewFromObject(View view, Object o)
    {
        // Pages are keyed by the view itself.
        return view == o;
    }

    /**
     * Also supplies the pager that saveState and restoreState read.
     */
    public void setOnQuestionAnsweredHandler(OnQuestionAnsweredHandler questionAnsweredHandler, QuizViewPager qViewPager)
    {
        this.questionAnsweredHandler = questionAnsweredHandler;
        mPager = qViewPager;
    }
}
