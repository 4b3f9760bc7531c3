/*
 * Holds right and wrong answer counts plus a session id, and carries them between Android
 * components through a Parcel. writeToParcel writes the two ints and then the string, and the
 * Parcel constructor reads them back in that same order, so the two must be changed together.
 */
package com.calnorel.ui.deckpage;

import android.os.Parcel;
import android.os.Parcelable;

// Carries offline study results to the StudyStatsDialogFragment
public class StudyResultParcelable implements Parcelable {

	private int wrongCount;
	private int rightCount;
	private String sessionId;

	public StudyResultParcelable(int wrongCount, int rightCount, String mSessionId) {
		this.wrongCount = wrongCount;
		this.rightCount = rightCount;
		this.sessionId = mSessionId;
	}
	
	/**
	 * Both counts start at -1 instead of 0, so a getter returning -1 tells this case apart from a
	 * session that recorded zero answers.
	 */
	public StudyResultParcelable(String mSessionId) {
		wrongCount = -1;
		rightCount = -1;
		this.sessionId = mSessionId;
	}
	
	public int getWrongCount() {
		return wrongCount;
	}

	public void setWrongCount(int wrongCount) {
		this.wrongCount = wrongCount;
	}

	public int getRightCount() {
		return rightCount;
	}

	public void setRightCount(int rightCount) {
		this.rightCount = rightCount;
	}

	public String getSessionId() {
		return sessionId;
	}

	public void setSessionId(String mSessionId) {
		this.sessionId = mSessionId;
	}

	/**
	 * Android looks up this field by name to rebuild instances; createFromParcel hands the Parcel
	 * to the constructor below.
	 */
	public static final Creator<StudyResultParcelable> CREATOR = new Creator<StudyResultParcelable>() {
		public StudyResultParcelable createFromParcel(Parcel in) {
			return new StudyResultParcelable(in);
		}

		public StudyResultParcelable[] newArray(int size) {
			return new StudyResultParcelable[size];
		}
	};

	public StudyResultParcelable(Parcel in) {
		wrongCount = in.readInt();
		rightCount = in.readInt();
		sessionId = in.readString();
	}

	@Override
	public int describeContents() {
		// No file descriptors are written, so no special content flags are reported.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {

		dest.writeInt(wrongCount);
		dest.writeInt(rightCount);
		dest.writeString(sessionId);
	}
}
