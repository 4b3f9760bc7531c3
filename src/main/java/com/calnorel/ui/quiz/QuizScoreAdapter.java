/*
 * Draws each quiz question as a plain coloured bar, sized so all bars share the parent list's
 * measured height, and coloured for right, wrong, the current question or untouched; the current
 * index comes from the Callbacks owner.
 */
package com.calnorel.ui.quiz;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;

import com.sb.data.client.quiz.question.QuizQuestion;
import com.calnorel.R;

import java.util.List;

public class QuizScoreAdapter extends ArrayAdapter<QuizQuestion> {

    private Context context;
    private int scoreViewHeight = 0;
    private Callbacks callbacks;

    public QuizScoreAdapter(Context context, List<QuizQuestion> objects, Callbacks callbacks) {
        super(context, 0, objects);
        this.context = context;
        this.callbacks = callbacks;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (getCount() > 0) {
            // Bar height is parent height divided by item count, with a floor of 1 px: 500 px over
            // 20 questions gives 25 px, and over 1000 questions gives 0, which is raised to 1.
            scoreViewHeight = Math.max(parent.getMeasuredHeight() / getCount(), 1);
        }

        QuizQuestion question = getItem(position);

        // Creates a new View on every call; convertView is not reused.
        View view = new View(context);
        // Answer state is checked before the current index, so an answered current question shows
        // right or wrong rather than the selected colour.
        if (question.isAnswered() && question.isCorrect()) {
            view.setBackgroundColor(context.getResources().getColor(R.color.score_view_right));
        } else if (question.isAnswered() && !question.isCorrect()) {
            view.setBackgroundColor(context.getResources().getColor(R.color.score_view_wrong));
        } else if (position == callbacks.getCurrentQuestionIndex()) {
            view.setBackgroundColor(context.getResources().getColor(R.color.quiz_score_view_selected));
        } else {
            view.setBackgroundColor(context.getResources().getColor(R.color.quiz_score_view_init));
        }

        view.setLayoutParams(new AbsListView.LayoutParams(parent.getMeasuredWidth(), scoreViewHeight));
        return view;
    }

    public interface Callbacks {
        int getCurrentQuestionIndex();
    }
}
