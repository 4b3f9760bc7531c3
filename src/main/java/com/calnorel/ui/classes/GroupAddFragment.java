/*
 * Shows a form for a new group name, limits what may be typed to letters, hyphens and slashes, and
 * sends the trimmed name or a cancel to the host through Callbacks. newInstance stores the
 * high-school flag, and onViewCreated reads it into mIsHighSchool before it wires the buttons and
 * swaps the header and hint texts. mCallbacks refers to the host only between onAttach and
 * onDetach and to a no-op implementation otherwise.
 */
package com.calnorel.ui.classes;

import android.app.Activity;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.calnorel.R;
import com.calnorel.ui.fragment.AbstractSbFragment;
import com.calnorel.util.SbInputCharacterFilter;
import com.calnorel.util.StringUtils;

public class GroupAddFragment extends AbstractSbFragment {
    private static final String TAG = GroupAddFragment.class.getSimpleName();

    // Argument keys.
    private static final String ARG_IS_HIGH_SCHOOL = "ARG_IS_HIGH_SCHOOL";

    // Callbacks to the activity.
    private Callbacks mCallbacks;
    /**
     * No-op implementation used while no activity is attached, so click handlers can call
     * mCallbacks without a null check.
     */
    private static final Callbacks sDummyCallbacks = new Callbacks() {
        @Override
        public void onAddGroup(String groupName) {
        }

        @Override
        public void onAddGroupCancel() {
        }
    };

    // Views.
    private EditText mGroupName;
    private Button mAddButton;
    private Button mCancelButton;

    /**
     * Read from the arguments in onViewCreated, before the click listener and header code use it.
     */
    private boolean mIsHighSchool;

    /**
     * Get a new instance of this fragment.
     */
    public static GroupAddFragment newInstance(boolean isHighSchool) {
        GroupAddFragment frag = new GroupAddFragment();
        Bundle args = new Bundle();
        args.putBoolean(ARG_IS_HIGH_SCHOOL, isHighSchool);
        frag.setArguments(args);
        return frag;
    }

    /**
     * Standard constructor.
     */
    public GroupAddFragment() {
        mCallbacks = sDummyCallbacks;
    }

    /**
     * Hook into the {@link Activity} to receive event callbacks.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // Activities containing this fragment must implement its callbacks
        if (!(activity instanceof Callbacks)) {
            throw new ClassCastException(getActivity().getClass().getName() +
                    " must implement " + Callbacks.class.getName());
        }
        mCallbacks = (Callbacks) activity;
    }

    /**
     * The flag is still read again from the arguments in onViewCreated, which runs each time the
     * view is rebuilt.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Retain this fragment across configuration changes.
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_add_group_new, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mGroupName = (EditText) view.findViewById(R.id.group_name);
        mGroupName.setFilters(new InputFilter[] { new SbInputCharacterFilter() {
            @Override
            protected boolean isValidChar(char letter) {
                // Digits and spaces are rejected here, in the high-school case as well as the
                // other.
                return Character.isLetter(letter) || letter == '-' || letter == '/';
            }

            @Override
            protected String removeInvalidChars(String input) {
                // Example: "Ab-1/c d" becomes "Ab-/cd".
                return input.replaceAll("[^a-zA-Z/\\-]", "");
            }
        } });

        // Without arguments, mIsHighSchool stays false.
        if (getArguments() != null) {
            mIsHighSchool = getArguments().getBoolean(ARG_IS_HIGH_SCHOOL);
        }

        mAddButton = (Button) view.findViewById(R.id.button_add);
        mAddButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The emptiness check runs on the untrimmed text, while the callback receives the
                // trimmed text.
                if (!StringUtils.isNullOrEmpty(mGroupName.getText())) {
                    mCallbacks.onAddGroup(mGroupName.getText().toString().trim());
                } else {
                    int messageId = R.string.please_enter_instructor;
                    if (mIsHighSchool) {
                        messageId = R.string.please_enter_instructor;
                    }
                    Toast.makeText(getActivity(), messageId, Toast.LENGTH_SHORT).show();
                }
            }
        });
        mCancelButton = (Button) view.findViewById(R.id.button_cancel);
        mCancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mCallbacks.onAddGroupCancel();
            }
        });

        // Only the high-school case changes the header and hint; otherwise the layout's texts
        // stay.
        if (mIsHighSchool) {
            TextView header = (TextView) view.findViewById(R.id.header);
            header.setText(R.string.add_instructor);
            TextView hint = (TextView) view.findViewById(R.id.hint);
            hint.setText(R.string.add_teacher_hint);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Drops the reference to the departing activity, so any later clicks reach the no-op
        // callbacks.
        mCallbacks = sDummyCallbacks;
    }

    /**
     * A callback interface that all activities containing this fragment must implement.
     */
    public interface Callbacks {
        /**
         * Receives the trimmed name after the add button's emptiness check.
         */
        public void onAddGroup(String groupName);
        public void onAddGroupCancel();
    }
}
