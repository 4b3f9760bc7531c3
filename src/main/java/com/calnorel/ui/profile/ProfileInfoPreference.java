/*
 * Shows the user's name, type, schools and picture as a settings row, with a dialog to edit first
 * name, last name and user type that saves to the server on a background thread. init supplies the
 * row values and refreshes the texts at once if a row is already bound. onBindView fills the row,
 * loads the picture and posts ProfileCreatorEvent when it is tapped. onBindDialogView fills the
 * dialog from shared preferences and PreferenceUtils, and onDialogClosed starts UserInfoSaverTask
 * and sends OneSignal tags. Only a successful post writes the values back locally and posts
 * ProfileChangeEvent.
 */
package com.calnorel.ui.profile;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.onesignal.OneSignal;
import com.sb.data.client.user.UserTypeEnum;
import com.calnorel.R;
import com.calnorel.events.ProfileChangeEvent;
import com.calnorel.events.ProfileCreatorEvent;
import com.calnorel.exception.SbException;
import com.calnorel.openapi.Settings;
import com.calnorel.util.ImageUtils;
import com.calnorel.util.Log;
import com.calnorel.util.PreferenceUtils;

import de.greenrobot.event.EventBus;

public class ProfileInfoPreference extends DialogPreference {
    private static final String TAG = ProfileInfoPreference.class.getSimpleName();

    private EditText firstName;
    private EditText lastName;
    private Spinner userType;
    private Context context;

    /**
     * The two arrays run in parallel by spinner position: position 2 shows "Lifelong Learner" and
     * saves NONSTUDENT.
     */
    private static final CharSequence[] userTypeHumanValues = { "Student", "Teacher", "Lifelong Learner" };
    private static final UserTypeEnum[] userTypeValues =
            { UserTypeEnum.STUDENT, UserTypeEnum.TEACHER, UserTypeEnum.NONSTUDENT };

    /**
     * Holds the last bound row and stays null until onBindView runs, so init can update texts
     * without a rebind.
     */
    private View view;
    private String name, type, schools, creator_type;
    /**
     * Drawable resource id for the creator badge; a value of 0 or less hides the badge.
     */
    private int icon;
    private String url;
    DisplayImageOptions displayImageOptions;

    public ProfileInfoPreference(Context context, AttributeSet attrs) {
        super(context, attrs);

        this.context = context;

        setDialogLayoutResource(R.layout.dialog_profile_user_info);
        setDialogTitle(R.string.profile_dialog_title);
        setPositiveButtonText(android.R.string.ok);
        setNegativeButtonText(android.R.string.cancel);
        setDialogIcon(null);

        setLayoutResource(R.layout.preference_row_image);

        DisplayImageOptions.Builder builder = ImageUtils.getDefaultDisplayImageOptionsBuilder(false, false);
        // Both an empty URL and a failed load show the empty_profile drawable.
        builder = builder.showImageForEmptyUri(R.drawable.empty_profile).showImageOnFail(R.drawable.empty_profile);
        displayImageOptions =  builder.build();
        url = null;
    }

    @Override
    public void onBindView(View view) {
        super.onBindView(view);
        this.view = view;

        TextView nameText = (TextView) view.findViewById(R.id.name);
        nameText.setText(name);

        TextView typeText = (TextView) view.findViewById(R.id.type);
        typeText.setText(type);

        TextView schoolsText = (TextView) view.findViewById(R.id.schools);
        schoolsText.setText(schools);

        ImageView imageView = (ImageView) view.findViewById(R.id.profile_image);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventBus.getDefault().post(new ProfileCreatorEvent());
            }
        });
        // The load runs asynchronously, and a null url, as set in the constructor before init is
        // called, shows the placeholder.
        ImageLoader.getInstance().displayImage(url, imageView, displayImageOptions);

        ImageView creatorIcon = (ImageView) view.findViewById(R.id.pcp_icon_image);
        if(icon > 0) {
            creatorIcon.setImageDrawable(getContext().getResources().getDrawable(icon));
            creatorIcon.setVisibility(View.VISIBLE);
        } else {
            creatorIcon.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onBindDialogView(View view) {
        super.onBindDialogView(view);

        firstName = (EditText) view.findViewById(R.id.dialogProfileUserInfoFirstNameText);
        lastName = (EditText) view.findViewById(R.id.dialogProfileUserInfoLastNameText);
        userType = (Spinner) view.findViewById(R.id.dialogProfileUserInfoUserTypeSpinner);

        SharedPreferences sharedPreferences = getSharedPreferences();
        // Falls back to an empty field when the key has never been saved, such as on the first
        // open.
        firstName.setText(sharedPreferences.getString("PROFILE_FIRST_NAME", ""));
        lastName.setText(sharedPreferences.getString("PROFILE_LAST_NAME", ""));

        ArrayAdapter<CharSequence> adapter = new ArrayAdapter<>(getContext(), android.R.layout.simple_spinner_item,
                userTypeHumanValues);
        userType.setAdapter(adapter);
        UserTypeEnum userTypeEnum = PreferenceUtils.getUserType();
        // The enum ordinal is used as the spinner position, so this holds only while STUDENT,
        // TEACHER and NONSTUDENT have ordinals 0, 1 and 2 in the order of userTypeValues.
        userType.setSelection(userTypeEnum.ordinal());
    }

    @Override
    protected void onDialogClosed(boolean positiveResult) {
        super.onDialogClosed(positiveResult);
        if(positiveResult) {
            // The tags are sent at once from the current field text, whatever the server save
            // later returns.
            new ProfileInfoPreference.UserInfoSaverTask().execute(new Void[]{null, null});
            OneSignal.sendTag("first_name", firstName.getText().toString());
            OneSignal.sendTag("last_name", lastName.getText().toString());
        }
    }

    public void init(String name, String type, String schools, String url, int icon, String creator_type) {
        this.name = name;
        this.type = type;
        this.schools = schools;
        this.url = url;
        this.icon = icon;
        this.creator_type = creator_type;

        // Only the three texts are refreshed here; the picture and badge pick up the new url and
        // icon on the next onBindView.
        if(view != null) {

            TextView nameText = (TextView) view.findViewById(R.id.name);
            nameText.setText(name);

            TextView typeText = (TextView) view.findViewById(R.id.type);
            typeText.setText(type);

            TextView schoolsText = (TextView) view.findViewById(R.id.schools);
            schoolsText.setText(schools);
        }

    }

    private class UserInfoSaverTask extends AsyncTask<Void, Void, Boolean> {

        @Override
        protected Boolean doInBackground(Void... params) {
            // Alternating key and value entries, three pairs, with the type sent as the enum name,
            // such as TEACHER.
            String details[] = new String[] {
                    "firstName", firstName.getText().toString(),
                    "lastName", lastName.getText().toString(),
                    "userType", userTypeValues[userType.getSelectedItemPosition()].name()
            };
            boolean success = false;
            try {
                // An SbException leaves success false, so nothing is stored locally.
                success = Settings.postDetails(PreferenceUtils.getToken(), details);
            } catch (SbException e) {
                Log.e(TAG, "Error saving user info.", e);
            }
            return success;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // Local values change only after the server accepts them, so after a failed save the
            // dialog reopens with the old names.
            if (result) {
                SharedPreferences.Editor editor = getSharedPreferences().edit();
                editor.putString("PROFILE_FIRST_NAME", firstName.getText().toString());
                editor.putString("PROFILE_LAST_NAME", lastName.getText().toString());
                editor.putString("PROFILE_USER_TYPE", userTypeValues[userType.getSelectedItemPosition()].name());
                editor.commit();

                // Also stored through PreferenceUtils, which onBindDialogView reads to preselect
                // the spinner.
                PreferenceUtils.saveUserType(userTypeValues[userType.getSelectedItemPosition()]);
                EventBus.getDefault().post(new ProfileChangeEvent());
            }
        }

    }

}
