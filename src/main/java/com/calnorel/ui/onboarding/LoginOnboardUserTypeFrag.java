/*
 * Lets the user pick student, teacher or non-student during onboarding and saves that choice to
 * the server before telling the host activity. Each of the three cards passes its enum value,
 * itself and its two text views to putUserTypeV2. That method sends a PUT with a one-entry body
 * holding the type name. Only an HTTP 200 reply forwards the real arguments to onUserTypeSelected.
 * Any other success status, or any failure, shows a Toast when an activity is present and calls
 * the callback with four nulls, so the host has to handle null. The user id is read once per view
 * creation and captured by all three listeners.
 */
package com.calnorel.ui.onboarding;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.ViewCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.sb.data.client.user.UserTypeEnum;
import com.calnorel.R;
import com.calnorel.retrofit.ApiV2RestClient;
import com.calnorel.ui.fragment.AbstractSbFragment;
import com.calnorel.util.FontUtils;
import com.calnorel.util.PreferenceUtils;

import java.util.HashMap;
import java.util.Map;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * @Description: This class add the fragement of chooseuser type.
 */
public class LoginOnboardUserTypeFrag extends AbstractSbFragment  {

    private static final String TAG = LoginOnboardUserTypeFrag.class.getSimpleName();

    /**
     * The greeting view plus the three card titles. Each title is handed to the callback together
     * with its card.
     */
    private TextView hiTextVw, hiTextVw1, hiTextVw2, hiTextVw3;
    private TextView subTextVw1, subTextVw2, subTextVw3;
    /**
     * LinearLayout cards act as the buttons; their transition names are set in onCreateView.
     */
    private LinearLayout mStudentBtn, mNonStudentBtn, mTeacherBtn; // button

    /**
     * The returned fragment has no arguments set, and the fragment reads none.
     */
    public static LoginOnboardUserTypeFrag newInstance(boolean isOnboarding) {
        LoginOnboardUserTypeFrag fragment = new LoginOnboardUserTypeFrag();

        return fragment;
    }


    /**
     * The host receives the chosen type along with the tapped card and its texts. All four are
     * null when saving failed.
     */
    public interface Callbacks {
        public void onUserTypeSelected(UserTypeEnum userType, View btnViewLay, TextView thisTxtView1, TextView thisTxtView2);
    }

    private static final Callbacks sDummyCallbacks = new Callbacks() {
        @Override
        public void onUserTypeSelected(UserTypeEnum userType, View btnViewLay, TextView thisTxtView1, TextView thisTxtView2) { }
    };

    /**
     * Points at the activity from onAttach to onDetach, and at the no-op object otherwise.
     */
    private Callbacks mCallbacks = sDummyCallbacks;

    // Lifecycle Methods

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (!(activity instanceof Callbacks)) {
            throw new ClassCastException(activity.getClass().getName() + " must implement " + Callbacks.class.getName());
        }
        mCallbacks = (Callbacks) activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.frag_onboard_usertype, null);

        // Read once here and captured by the listeners below, so a click uses the id that was
        // current when the view was built.
        final int userId = PreferenceUtils.getUserId(getActivity());
        // Each card gets a fixed transition name so a shared-element transition can match the view
        // that is passed to the callback.
        ViewCompat.setTransitionName(rootView.findViewById(R.id.student_lay), "btn_usertype_lay1");
        ViewCompat.setTransitionName(rootView.findViewById(R.id.teacher_lay), "btn_usertype_lay2");
        ViewCompat.setTransitionName(rootView.findViewById(R.id.nonstudent_lay), "btn_usertype_lay3");
        hiTextVw = (TextView) rootView.findViewById(R.id.hi_soandso);
        String hiStr = getResources().getString(R.string.hi_soandso);
        String firstName = PreferenceUtils.getUserFirstName();
        // The first name stored in preferences is formatted into the hi_soandso template.
        hiTextVw.setText(String.format(hiStr, firstName));

        hiTextVw1 = (TextView)rootView.findViewById(R.id.title_textvw1);
        hiTextVw2 = (TextView)rootView.findViewById(R.id.title_textvw2);
        hiTextVw3 = (TextView)rootView.findViewById(R.id.title_textvw3);
        subTextVw1 = (TextView)rootView.findViewById(R.id.title_subtextvw1);
        subTextVw2 = (TextView)rootView.findViewById(R.id.title_subtextvw2);
        subTextVw3 = (TextView)rootView.findViewById(R.id.title_subtextvw3);

        mStudentBtn = (LinearLayout)rootView.findViewById(R.id.student_lay);
        // setElevation exists only from API 21, so older devices skip it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mStudentBtn.setElevation(3.0f);
        }
        FontUtils.setTypeface(mStudentBtn, R.string.font_light);

        mStudentBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Student tap: sends STUDENT and passes the first title pair.
                putUserTypeV2(userId, UserTypeEnum.STUDENT, mStudentBtn, hiTextVw1, subTextVw1);
            }
        });

        mTeacherBtn = (LinearLayout)rootView.findViewById(R.id.teacher_lay);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mTeacherBtn.setElevation(3.0f);
        }
        FontUtils.setTypeface(mTeacherBtn, R.string.font_light);

        mTeacherBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Teacher tap: sends TEACHER with the second title pair.
                putUserTypeV2(userId, UserTypeEnum.TEACHER, mTeacherBtn, hiTextVw2, subTextVw2);
            }
        });

        mNonStudentBtn = (LinearLayout)rootView.findViewById(R.id.nonstudent_lay);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mNonStudentBtn.setElevation(3.0f);
        }
        FontUtils.setTypeface(mNonStudentBtn, R.string.font_light);

        mNonStudentBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Non-student tap: sends NONSTUDENT with the third title pair.
                putUserTypeV2(userId, UserTypeEnum.NONSTUDENT, mNonStudentBtn, hiTextVw3, subTextVw3);

            }
        });

        return rootView;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // A server reply after detach then goes to the no-op callbacks.
        mCallbacks = sDummyCallbacks;
    }

    // ========================== Private methods ==============================

    private void putUserTypeV2(final int userIdInt, final UserTypeEnum userTypeArg, final View thisViewArg,
                               final TextView thisTxtViewArg, final TextView thisTxtView2Arg) {
        // For a student tap the body is {"userType": "STUDENT"}. The key and value come from the
        // enum name.
        Map<String, String> bodyMap = new HashMap<>();
        bodyMap.put("userType", userTypeArg.name());

        // A new request starts on every tap, so tapping twice quickly sends two requests and may
        // trigger the callback twice.
        ApiV2RestClient.getApiV2Client().putUserProfileInfo(userIdInt, bodyMap, new Callback<Object>() {
            @Override
            public void success(Object result, Response response) {
                // Only status 200 counts. For example, a 204 reply goes to the error branch even
                // though success was called.
                if (response.getStatus() == 200) {
                    Log.d(TAG, "Logging: putUserProfileInfo success ");
                    mCallbacks.onUserTypeSelected(userTypeArg, thisViewArg, thisTxtViewArg,thisTxtView2Arg);
                } else {
                    // The Toast needs an activity, so it is skipped after detach while the null
                    // callback below still runs.
                    if (getActivity() != null) {
                        Toast.makeText(getActivity(), R.string.error_saving_info_to_server, Toast.LENGTH_LONG).show();
                    }
                    // Passing four nulls tells the host that saving failed.
                    mCallbacks.onUserTypeSelected(null,null, null,null);
                }
            }

            @Override
            public void failure(RetrofitError retrofitError) {
                if (getActivity() != null) {
                    Toast.makeText(getActivity(), R.string.error_saving_info_to_server, Toast.LENGTH_LONG).show();
                }
                // Network or HTTP failures are handled the same way as a non-200 success: a Toast
                // if possible, then the null callback.
                mCallbacks.onUserTypeSelected(null,null, null,null);
            }
        });
    }
}
