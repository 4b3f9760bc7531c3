/*
 * Shows the last onboarding screen and ends onboarding on the free path when Continue is tapped.
 * The student flag is set by either newInstance and travels in the arguments bundle. onCreate
 * restores it before onCreateView uses it to decide whether the fourth stepper images are shown.
 * The host activity must implement ProPricingFragment.Callbacks. mCallbacks points at the activity
 * between onAttach and onDetach and at a do-nothing object otherwise, so the Continue click is
 * always delivered to whichever is current.
 */
package com.calnorel.ui.onboarding;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.sb.data.client.network.structure.FamilyDisplay;
import com.sb.data.client.search.InterestSearchResult;
import com.calnorel.R;
import com.calnorel.ui.fragment.AbstractSbFragment;
import com.calnorel.ui.upgrade.ProPricingFragment;

import java.util.List;

/**
 * @Description: the final onboarding frag
 */
public class LoginOnboardNonProAwareFinishFrag extends AbstractSbFragment {

    /**
     * Bundle key shared by both newInstance methods and onCreate; the writer and the reader must
     * use the same key.
     */
    private static final String IS_STUDENT = "IS_STUDENT";
    private static final String TAG = LoginOnboardNonProAwareFinishFrag.class.getSimpleName();
    private Button mContinueBtn;
    /**
     * Defaults to false, so a fragment created without arguments behaves like a non-student and
     * hides the fourth stepper.
     */
    private boolean isStudent;

    private ImageView stepperGrey4, stepperBlue4;

    /**
     * The student flag goes into the arguments bundle, which the framework keeps when it recreates
     * the fragment, rather than into a field set here.
     */
    public static LoginOnboardNonProAwareFinishFrag newInstance(List<FamilyDisplay> familyDisplays, boolean isStudent) {
        LoginOnboardNonProAwareFinishFrag fragment = new LoginOnboardNonProAwareFinishFrag();
        Bundle args = new Bundle();
        args.putBoolean(IS_STUDENT, isStudent);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Always records false for the student flag, so a screen built this way hides both
     * fourth-stepper images.
     */
    public static LoginOnboardNonProAwareFinishFrag newInstance(List<InterestSearchResult> selectedInterests) {
        LoginOnboardNonProAwareFinishFrag fragment = new LoginOnboardNonProAwareFinishFrag();
        Bundle args = new Bundle();
        args.putBoolean(IS_STUDENT, false);
        fragment.setArguments(args);
        return fragment;
    }

    // ========================== Lifecycle methods ============================

    private ProPricingFragment.Callbacks mCallbacks = sDummyCallbacks;

    /**
     * A dummy implementation of the {@link ProPricingFragment.Callbacks} interface that does nothing. Used only when this fragment is not attached to an activity.
     */
    private static final ProPricingFragment.Callbacks sDummyCallbacks = new ProPricingFragment.Callbacks() {
        @Override
        public void onFree() {
        }

        @Override
        public void onYearPurchase() {

        }

        @Override
        public void onSemesterPurchase() {

        }

        @Override
        public void onQuarterPurchase() {

        }

        @Override
        public void onMonthPurchase() {

        }

        @Override
        public void onLinkFragment(ProPricingFragment frag) {

        }
    };

    /**
     * The framework recreates fragments through this public no-argument constructor, which is why
     * state is passed through arguments and not through constructor parameters.
     */
    public LoginOnboardNonProAwareFinishFrag() { }


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Checking here makes a host without the callbacks fail as soon as it attaches, rather
        // than later when Continue is tapped.
        if (!(activity instanceof ProPricingFragment.Callbacks)) {
            throw new ClassCastException(activity.getClass().getName() + " must implement " + ProPricingFragment.Callbacks.class.getName());
        }
        mCallbacks = (ProPricingFragment.Callbacks) activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A retained instance keeps isStudent and the callbacks field across configuration
        // changes, but onCreateView still runs again for the new view.
        setRetainInstance(true);

        Bundle bundle = getArguments();
        // With no arguments, isStudent keeps its false default.
        if (bundle != null) {
            isStudent = bundle.getBoolean(IS_STUDENT, false);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView    = inflater.inflate(R.layout.frag_onboard_teacher_end, null);

        // For example, isStudent false hides both stepper_school4 and stepper_school4b, and
        // isStudent true leaves both visible.
        if (!isStudent) {
            stepperGrey4 = (ImageView)rootView.findViewById(R.id.stepper_school4);
            stepperGrey4.setVisibility(View.GONE);
            stepperBlue4 = (ImageView)rootView.findViewById(R.id.stepper_school4b);
            stepperBlue4.setVisibility(View.GONE);
        }
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mContinueBtn = (Button) view.findViewById(R.id.next_to_app);
        // The listener is attached after inflation, so each recreated view gets it again.
        mContinueBtn.setOnClickListener(onContinue);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // After detach a Continue tap reaches the no-op object instead of an activity that is
        // gone.
        mCallbacks = sDummyCallbacks;
    }

    // ========================== Private methods ==============================

    private View.OnClickListener onContinue = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Only onFree is called from here; this screen uses none of the purchase callbacks.
            mCallbacks.onFree();
        }
    };

    // ========================================================================
}
