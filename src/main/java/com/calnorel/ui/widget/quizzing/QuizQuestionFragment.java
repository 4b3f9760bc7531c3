package com.calnorel.ui.widget.quizzing;

import android.support.v4.app.Fragment;

/**
 * A page of the quiz pager showing one question.
 */
public class QuizQuestionFragment extends Fragment {

    /**
     * Implemented by the quiz host to follow which question page is showing.
     */
    public interface UpdateProgressListener {

        void updateProgress(int currentPage);
    }
}
