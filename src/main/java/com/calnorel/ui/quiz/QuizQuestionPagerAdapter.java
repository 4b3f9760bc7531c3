package com.calnorel.ui.quiz;

import android.app.Activity;
import android.content.Context;

/**
 * Pager adapter with one page per quiz question; the pages are built by QuizAdapter.
 */
public class QuizQuestionPagerAdapter extends QuizAdapter {

    public QuizQuestionPagerAdapter(Context context, Activity activity, QuizCarousel quizCarousel) {
        super(context, activity, quizCarousel);
    }
}
