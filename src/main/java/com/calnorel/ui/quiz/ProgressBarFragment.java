/*
 * Supplies the quiz progress-bar view as a fragment, inflating its layout and taking a per-card
 * score that is checked against the allowed values.
 */
package com.calnorel.ui.quiz;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.calnorel.R;
import com.calnorel.util.Log;

public class ProgressBarFragment extends Fragment {

	private int cardCount;
	
	public void setCardCount(int cardCount) {
		this.cardCount = cardCount;
	}
	
	private void setCardCountOnView(int cardCount) {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		return inflater.inflate(R.layout.fragment_quiz_progress_bar, container, false);
	}
	
	/**
	 * @param score 0, 1, or -1 for a skipped card
	 */
	public void updateProgress(int score) {
		// A value other than 0, 1 or -1 only produces an error log, and the method still returns
		// normally.
		if (score != 0 && score != 1 && score != -1) {
			Log.e("", "Invalid progress bar score! Must be 0, 1 or -1 for skipped");
		}
	}

}
