/*
 * Runs the email sign-up screen of the onboarding flow, and passes Google and Facebook sign-in to
 * the hosting SignUpLoginActivity. onViewCreated wires watchers for each field: while the user
 * types, a field only gains or loses a check mark, and the error icon and message appear only when
 * focus leaves a field with bad input. The birthday comes from a DatePickerDialog, and the chosen
 * parts and millisecond value are kept in fragment fields because the text field only holds a
 * display string. The sign-up button runs signUp's checks, then userSignInEmailV2 posts the form
 * and saves the returned token, and getUserIdAndInfo then loads the user, records analytics and
 * moves to onboarding. signUp, onViewCreated and the success path cast the activity to
 * SignUpLoginActivity without checking, so the fragment must be hosted by that activity.
 */
package com.calnorel.ui.onboarding

import android.annotation.SuppressLint
import android.app.Activity
import android.app.AlertDialog
import android.app.DatePickerDialog
import android.content.Context
import android.os.Bundle
import android.preference.PreferenceManager
import android.support.v4.app.Fragment
import android.support.v7.widget.AppCompatEditText
import android.text.Editable
import android.text.TextWatcher
import android.text.method.PasswordTransformationMethod
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.Button
import android.widget.DatePicker
import android.widget.EditText
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast

import com.sb.data.client.user.UserDisplayV2
import com.calnorel.R
import com.calnorel.analytics.SbAttributionManager
import com.calnorel.keyconstant.AmplitudeEvent
import com.calnorel.keyconstant.AmplitudeProp
import com.calnorel.keyconstant.EventAction
import com.calnorel.keyconstant.EventCategory
import com.calnorel.network.NetworkReceiver
import com.calnorel.retrofit.ApiV2RestClient
import com.calnorel.util.Log
import com.calnorel.util.PreferenceUtils
import com.calnorel.util.StringUtils
import com.calnorel.util.Utils

import io.intercom.android.sdk.Intercom

import java.util.Calendar
import java.util.HashMap
import java.util.LinkedHashMap

import rx.Observer
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

/**
 * Keeps the birthday selection across picker openings and the email read at submit time. The views
 * are looked up in onViewCreated, so the lateinit fields must not be read before that runs.
 */
class SignUpFragment : Fragment() {

    /**
     * Set back to NONE once a token arrives. It is separate from the activity's own loginState,
     * which onViewCreated resets.
     */
    private var loginState = SignUpLoginActivity.STATE.NONE
    /**
     * The birthday views and the progress bar are fields, unlike the other views, because
     * openDatePicker and the network callbacks reach them outside onViewCreated.
     */
    private lateinit var birthdayEditText: EditText
    private lateinit var birthdayLabel: TextView
    private lateinit var invalidBirthdayLabel: TextView
    private lateinit var progressBar: ProgressBar
    /**
     * Holds the last date chosen in the picker, with the month 0-based as DatePicker delivers it.
     * When all three are zero, no date has been picked yet, and openDatePicker tests for that to
     * choose its start date. A January pick (month 0) still counts as chosen because the picker
     * never gives year zero.
     */
    private var birthYear: Int = 0
    private var birthMonth: Int = 0
    private var birthDayOfMonth: Int = 0
    /**
     * Holds the picked date in epoch milliseconds and is sent as birthDate. It stays 0 until a
     * date is picked, but signUp refuses to submit while the birthday text is empty.
     */
    private var birthdayAsLong: Long = 0
    /**
     * The sign-up click handler writes this just before calling signUp, and signUp's email-format
     * check reads it.
     */
    private var email = ""

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Uses the fragment's own layoutInflater instead of the inflater parameter. attachToRoot
        // is false because the fragment manager adds the returned view to the container itself.
        return layoutInflater.inflate(R.layout.fragment_sign_up, container, false)
    }

    /**
     * The suppression covers the birthday field's touch listener, which opens the picker without
     * calling performClick.
     */
    @SuppressLint("ClickableViewAccessibility")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val backButton = view.findViewById<ImageView>(R.id.back_button)
        backButton.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // Because of the type check, the back button does nothing if another activity
                // hosts the fragment. The keyboard is hidden before the intro screen opens so it
                // does not stay open over it.
                if(activity is SignUpLoginActivity) {
                    Utils.hideSoftKeyboard(activity as Activity)
                    Utils.sendGoogleAnalyticsEvent(context, EventCategory.SIGNUP_VIEW,
                            EventAction.CLICKED_BACK_BUTTON, "", 0)
                    (activity as SignUpLoginActivity).openIntroScreen()
                }
            }
        })

        // The analytics label "google" separates this CLICKED_SIGNUP event from the "facebook" and
        // "email" ones sent by the other buttons.
        val googleButton = view.findViewById<TextView>(R.id.google_login_button)
        googleButton.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                if(activity is SignUpLoginActivity) {
                    Utils.sendGoogleAnalyticsEvent(context, EventCategory.SIGNUP_VIEW,
                    EventAction.CLICKED_SIGNUP, "google", 0)
                    (activity as SignUpLoginActivity).googleSignIn(
                            SignUpLoginActivity.OAuthClickOrigin.SIGN_UP_FRAGMENT
                    )
                }
            }
        })
        // Hidden when Utils.isAmazon() is true. The click listener stays attached but cannot be
        // tapped while the view is GONE.
        if(Utils.isAmazon()){
            googleButton.visibility = View.GONE
        }

        val facebookButton = view.findViewById<TextView>(R.id.facebook_login_button)
        facebookButton.setOnClickListener(object: View.OnClickListener {
            override fun onClick(v: View) {
                if(activity is SignUpLoginActivity){
                    Utils.sendGoogleAnalyticsEvent(context, EventCategory.SIGNUP_VIEW,
                            EventAction.CLICKED_SIGNUP, "facebook", 0)
                    (activity as SignUpLoginActivity).facebookSignIn(
                            SignUpLoginActivity.OAuthClickOrigin.SIGN_UP_FRAGMENT
                    )
                }
            }
        })
        // Hidden when Utils.isEduApp() is true, in the same way as the Google button.
        if(Utils.isEduApp()){
            facebookButton.visibility = View.GONE
        }

        val firstNameLabel = view.findViewById<TextView>(R.id.first_name_label)
        val firstNameEditText = view.findViewById<AppCompatEditText>(R.id.sign_up_first_name)
        val invalidFirstNameLabel = view.findViewById<TextView>(R.id.invalid_first_name_label)
        // While the user types, the error label is always hidden, so errors only show after focus
        // leaves. A name of 3 or more characters gets the check mark and a shorter one loses any
        // icon. For example, "Al" shows no icon and "Ali" shows the check mark.
        firstNameEditText.addTextChangedListener(object: TextWatcher {
            override fun afterTextChanged(s: Editable?) {
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                if(s != null) {
                    if(s.length < 3) {
                        firstNameEditText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0)
                        invalidFirstNameLabel.visibility = View.GONE
                    } else {
                        firstNameEditText.setCompoundDrawablesWithIntrinsicBounds(0, 0,
                                R.drawable.ic_check_mark, 0)
                        invalidFirstNameLabel.visibility = View.GONE
                    }
                    // The floating label shows once any text is present. It becomes INVISIBLE
                    // rather than GONE when the field is cleared, so it keeps its space and the
                    // layout does not shift.
                    if(s.length > 0) {
                        firstNameLabel.visibility = View.VISIBLE
                    } else {
                        firstNameLabel.visibility = View.INVISIBLE
                    }
                } else {
                    // A null sequence is treated like short text for the icon and the error label,
                    // and the floating label is left as it was.
                    firstNameEditText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0)
                    invalidFirstNameLabel.visibility = View.GONE
                }
            }
        })
        // On losing focus the field is judged. Empty clears every mark, 1 or 2 characters shows
        // the error icon and message, and 3 or more shows the check mark. Gaining focus only sends
        // an analytics event labelled "first name".
        firstNameEditText.onFocusChangeListener = object: View.OnFocusChangeListener {
            override fun onFocusChange(v: View, hasFocus: Boolean) {
                if (!hasFocus) {
                    if(firstNameEditText.length() == 0) {
                        firstNameEditText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0)
                        invalidFirstNameLabel.visibility = View.GONE
                    } else if(firstNameEditText.length() < 3) {
                        firstNameEditText.setCompoundDrawablesWithIntrinsicBounds(0, 0,
                                R.drawable.ic_error, 0)
                        invalidFirstNameLabel.visibility = View.VISIBLE
                    } else {
                        firstNameEditText.setCompoundDrawablesWithIntrinsicBounds(0, 0,
                                R.drawable.ic_check_mark, 0)
                        invalidFirstNameLabel.visibility = View.GONE
                    }
                } else {
                    Utils.sendGoogleAnalyticsEvent(context, EventCategory.SIGNUP_VIEW,
                    EventAction.CLICKED_TEXTFIELD, "first name", 0)
                }
            }
        }

        val lastNameLabel = view.findViewById<TextView>(R.id.last_name_label)
        val lastNameEditText = view.findViewById<AppCompatEditText>(R.id.sign_up_last_name)
        val invalidLastNameLabel = view.findViewById<TextView>(R.id.invalid_last_name_label)
        // Follows the same rules as the first-name field, with the same 3-character minimum and
        // its own labels.
        lastNameEditText.addTextChangedListener(object: TextWatcher {
            override fun afterTextChanged(s: Editable?) {
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                if(s != null) {
                    if(s.length < 3) {
                        lastNameEditText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0)
                        invalidLastNameLabel.visibility = View.GONE
                    } else {
                        lastNameEditText.setCompoundDrawablesWithIntrinsicBounds(0, 0,
                                R.drawable.ic_check_mark, 0)
                        invalidLastNameLabel.visibility = View.GONE
                    }
                    if(s.length > 0){
                        lastNameLabel.visibility = View.VISIBLE
                    } else {
                        lastNameLabel.visibility = View.INVISIBLE
                    }
                } else {
                    lastNameEditText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0)
                    invalidLastNameLabel.visibility = View.GONE
                }
            }
        })
        // Judges the field on blur like the first-name field. Gaining focus sends the "last name"
        // analytics label.
        lastNameEditText.onFocusChangeListener = object: View.OnFocusChangeListener {
            override fun onFocusChange(v: View, hasFocus: Boolean) {
                if (!hasFocus) {
                    if(lastNameEditText.length() == 0) {
                        lastNameEditText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0)
                        invalidLastNameLabel.visibility = View.GONE
                    } else if(lastNameEditText.length() < 3) {
                        lastNameEditText.setCompoundDrawablesWithIntrinsicBounds(0, 0,
                                R.drawable.ic_error, 0)
                        invalidLastNameLabel.visibility = View.VISIBLE
                    } else {
                        lastNameEditText.setCompoundDrawablesWithIntrinsicBounds(0, 0,
                                R.drawable.ic_check_mark, 0)
                        invalidLastNameLabel.visibility = View.GONE
                    }
                } else {
                    Utils.sendGoogleAnalyticsEvent(context, EventCategory.SIGNUP_VIEW,
                            EventAction.CLICKED_TEXTFIELD, "last name", 0)
                }
            }
        }

        val emailLabel = view.findViewById<TextView>(R.id.email_label)
        val emailEditText = view.findViewById<AppCompatEditText>(R.id.sign_up_email)
        val invalidEmailLabel = view.findViewById<TextView>(R.id.invalid_email_label)
        emailEditText.addTextChangedListener(object: TextWatcher {
            override fun afterTextChanged(s: Editable?) {
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                if(s != null) {
                    // Validity comes from StringUtils.isEmailValid rather than from a length.
                    // While the user types, invalid input only removes the check mark, and the
                    // error label stays hidden.
                    if(StringUtils.isEmailValid(s.toString())) {
                        emailEditText.setCompoundDrawablesWithIntrinsicBounds(0, 0,
                                R.drawable.ic_check_mark, 0)
                        invalidEmailLabel.visibility = View.GONE
                    } else {
                        emailEditText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0)
                        invalidEmailLabel.visibility = View.GONE
                    }
                    if(s.length > 0) {
                        emailLabel.visibility = View.VISIBLE
                    } else {
                        emailLabel.visibility = View.INVISIBLE
                    }
                } else {
                    emailEditText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0)
                    invalidEmailLabel.visibility = View.GONE
                }
            }
        })
        // On blur, an empty field clears the marks, a valid address keeps the check mark, and
        // anything else shows the error icon and message.
        emailEditText.onFocusChangeListener = object: View.OnFocusChangeListener {
            override fun onFocusChange(v: View, hasFocus: Boolean) {
                if (!hasFocus) {
                    if(emailEditText.length() == 0) {
                        emailEditText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0)
                        invalidEmailLabel.visibility = View.GONE
                    } else if(StringUtils.isEmailValid(emailEditText.text.toString())) {
                        emailEditText.setCompoundDrawablesWithIntrinsicBounds(0, 0,
                                R.drawable.ic_check_mark, 0)
                        invalidEmailLabel.visibility = View.GONE
                    } else {
                        emailEditText.setCompoundDrawablesWithIntrinsicBounds(0, 0,
                                R.drawable.ic_error, 0)
                        invalidEmailLabel.visibility = View.VISIBLE
                    }
                } else {
                    Utils.sendGoogleAnalyticsEvent(context, EventCategory.SIGNUP_VIEW,
                            EventAction.CLICKED_TEXTFIELD, "email", 0)
                }
            }
        }

        val passwordLabel = view.findViewById<TextView>(R.id.password_label)
        val passwordEditText = view.findViewById<AppCompatEditText>(R.id.sign_up_password)
        val invalidPasswordLabel = view.findViewById<TextView>(R.id.invalid_password_label)
        passwordEditText.addTextChangedListener(object: TextWatcher {
            override fun afterTextChanged(s: Editable?) {
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                if(s != null) {
                    // Follows the same pattern with a 6-character minimum. "abcde" gets no icon
                    // and "abcdef" gets the check mark.
                    if(s.length < 6) {
                        passwordEditText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0)
                        invalidPasswordLabel.visibility = View.GONE
                    } else {
                        passwordEditText.setCompoundDrawablesWithIntrinsicBounds(0, 0,
                                R.drawable.ic_check_mark, 0)
                        invalidPasswordLabel.visibility = View.GONE
                    }
                    if(s.length > 0) {
                        passwordLabel.visibility = View.VISIBLE
                    } else {
                        passwordLabel.visibility = View.INVISIBLE
                    }
                } else {
                    passwordEditText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0)
                    invalidPasswordLabel.visibility = View.GONE
                }
            }
        })
        // On blur, 1 to 5 characters shows the error icon and message, and 6 or more shows the
        // check mark.
        passwordEditText.onFocusChangeListener = object: View.OnFocusChangeListener {
            override fun onFocusChange(v: View, hasFocus: Boolean) {
                if (!hasFocus) {
                    if(passwordEditText.length() == 0) {
                        passwordEditText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0)
                        invalidPasswordLabel.visibility = View.GONE
                    } else if(passwordEditText.length() < 6) {
                        passwordEditText.setCompoundDrawablesWithIntrinsicBounds(0, 0,
                                R.drawable.ic_error, 0)
                        invalidPasswordLabel.visibility = View.VISIBLE
                    } else {
                        passwordEditText.setCompoundDrawablesWithIntrinsicBounds(0, 0,
                                R.drawable.ic_check_mark, 0)
                        invalidPasswordLabel.visibility = View.GONE
                    }
                } else {
                    Utils.sendGoogleAnalyticsEvent(context, EventCategory.SIGNUP_VIEW,
                            EventAction.CLICKED_TEXTFIELD, "password", 0)
                }
            }
        }

        // The keyboard's Next action on the password field opens the birthday picker instead of
        // moving focus. The password icon is set by the 6-character rule at the same moment,
        // without waiting for focus to leave.
        passwordEditText.setOnEditorActionListener(object: TextView.OnEditorActionListener {
            override fun onEditorAction(v: TextView, actionId: Int, event: KeyEvent?): Boolean {
                var actionHandled = false
                if (actionId == EditorInfo.IME_ACTION_NEXT) {
                    openDatePicker()
                    if (passwordEditText.length() < 6) {
                        passwordEditText.setCompoundDrawablesWithIntrinsicBounds(0, 0,
                                R.drawable.ic_error, 0)
                        invalidPasswordLabel.visibility = View.GONE
                    } else {
                        passwordEditText.setCompoundDrawablesWithIntrinsicBounds(0, 0,
                                R.drawable.ic_check_mark, 0)
                        invalidPasswordLabel.visibility = View.GONE
                    }
                    actionHandled = true
                }
                // Returns true only for IME_ACTION_NEXT, so every other editor action keeps its
                // default handling.
                return actionHandled
            }
        })

        // The button's text is both its label and the toggle state, and each tap compares it with
        // the two string resources. Clearing transformationMethod shows the password as plain
        // text, and a new PasswordTransformationMethod masks it again. If the text matches neither
        // string, a tap does nothing.
        val showPassword = view.findViewById<TextView>(R.id.show_password)
        val show = getString(R.string.login_show_password)
        val hide = getString(R.string.login_hide_password)
        showPassword.setOnClickListener(object: View.OnClickListener {
            override fun onClick(v: View) {
                if(showPassword.text == show) {
                    passwordEditText.transformationMethod = null
                    showPassword.text = hide
                } else if(showPassword.text == hide) {
                    passwordEditText.transformationMethod = PasswordTransformationMethod()
                    showPassword.text = show
                }
            }
        })
        birthdayLabel = view.findViewById<TextView>(R.id.birthday_label)
        invalidBirthdayLabel = view.findViewById<TextView>(R.id.invalid_birthday_label)
        birthdayEditText = view.findViewById<EditText>(R.id.sign_up_birthday)
        // Opens the picker when the finger lifts, not when it goes down, so one tap opens one
        // dialog. Returning false lets the EditText handle the touch as usual.
        birthdayEditText.setOnTouchListener(object: View.OnTouchListener {
            override fun onTouch(v: View, event: MotionEvent?): Boolean {
                val action = event?.action
                if(action != null && action == MotionEvent.ACTION_UP) {
                    openDatePicker()
                }
                return false
            }
        })

        val signUpButton = view.findViewById<Button>(R.id.sign_up_button)
        signUpButton.setOnClickListener(object: View.OnClickListener {
            override fun onClick(v: View) {
                // Reads every field at tap time. The email goes into the email field so that
                // signUp's format check sees this same value. The birthday text only decides
                // emptiness, and the value sent to the server is birthdayAsLong.
                val firstName = firstNameEditText.text.toString()
                val lastName = lastNameEditText.text.toString()
                email = emailEditText.text.toString()
                val birthday = birthdayEditText.text.toString()
                val password = passwordEditText.text.toString()
                Utils.sendGoogleAnalyticsEvent(context, EventCategory.SIGNUP_VIEW,
                EventAction.CLICKED_SIGNUP, "email", 0)
                signUp(firstName, lastName, email, password, birthday)
            }
        })

        progressBar = view.findViewById(R.id.sign_up_progress_bar)

        (activity as SignUpLoginActivity).loginState = SignUpLoginActivity.STATE.NONE

        // Sent each time the view is created, not once per fragment instance.
        Utils.sendGoogleAnalyticsEvent(context, EventCategory.SIGNUP_VIEW,
        EventAction.VIEWED_SIGNUP_VIEW, "", 0)
    }
    override fun onResume() {
        super.onResume()
        // Runs on every resume, so in-app messages are set back to VISIBLE even if their
        // visibility changed while the screen was paused.
        Intercom.client().setInAppMessageVisibility(Intercom.Visibility.VISIBLE)
    }
    /**
     * Shows a date dialog and stores the result. Both the birthday field's touch and the password
     * field's Next action call it. The chosen date goes into the birth fields, birthdayAsLong and
     * the display text. A date that fails the minimum-age check is flagged with an error icon and
     * an alert.
     */
    private fun openDatePicker() {
        // Hides the keyboard first, because the birthday is only ever entered through the dialog.
        Utils.hideSoftKeyboard(activity as Activity)
        Utils.sendGoogleAnalyticsEvent(context, EventCategory.SIGNUP_VIEW,
        EventAction.CLICKED_TEXTFIELD, "dob", 0)
        val calendar = Calendar.getInstance()
        // With nothing picked yet, the dialog opens at today minus MINIMUM_USER_AGE years, which
        // is the latest date it allows.
        if(birthYear == 0 && birthMonth == 0 && birthDayOfMonth == 0) {
            calendar.add(Calendar.YEAR, -MINIMUM_USER_AGE)
        } else {
            // Restores the earlier pick. Calendar and DatePicker both count months from 0, so the
            // month passes through unchanged.
            calendar.set(Calendar.YEAR, birthYear)
            calendar.set(Calendar.MONTH, birthMonth)
            calendar.set(Calendar.DAY_OF_MONTH, birthDayOfMonth)
        }
        val datePickerDialog = DatePickerDialog(context,
                object: DatePickerDialog.OnDateSetListener {
            override fun onDateSet(view: DatePicker, year: Int, month: Int, dayOfMonth: Int) {
                // The pick is stored before it is validated. A too-young date is kept, and the
                // next opening starts from it.
                birthYear = year
                birthMonth = month
                birthDayOfMonth = dayOfMonth
                // The limit is today minus 13 years plus one day, and a date passes only if it is
                // strictly before that. A birthday exactly 13 years before today passes. One that
                // falls 13 years before tomorrow is on the limit day, is not before it, and is
                // flagged.
                val maxUserDateOfBirth = Calendar.getInstance()
                maxUserDateOfBirth.add(Calendar.YEAR, -(MINIMUM_USER_AGE))
                maxUserDateOfBirth.add(Calendar.DAY_OF_YEAR, 1)
                val calendarDate = Calendar.getInstance()
                // Calendar.set with year, month and day keeps the current hour, minute, second and
                // millisecond. birthdayAsLong therefore carries the time of day at which the
                // dialog was answered, not midnight.
                calendarDate.set(year, month, dayOfMonth)
                birthdayAsLong = calendarDate.timeInMillis
                // The display text is year-month-day, with the month made 1-based and no zero
                // padding. Month index 2 and day 5 in year Y show as Y-3-5.
                birthdayEditText.setText("$year-${month + 1}-$dayOfMonth")
                birthdayLabel.visibility = View.VISIBLE
                // A too-young date gets the error icon and label and an alert whose only button
                // dismisses it. The stored values and the text stay set.
                if(!calendarDate.before(maxUserDateOfBirth)) {
                    birthdayEditText.setCompoundDrawablesWithIntrinsicBounds(0, 0,
                            R.drawable.ic_error, 0)
                    invalidBirthdayLabel.visibility = View.VISIBLE
                    val builder = AlertDialog.Builder(context)
                    builder.setTitle(R.string.sign_up_invalid_birthday_title)
                            .setMessage(R.string.sign_up_invalid_birthday_message)
                            .setPositiveButton(android.R.string.ok, null)
                            .show()
                } else {
                    birthdayEditText.setCompoundDrawablesWithIntrinsicBounds(0, 0,
                            R.drawable.ic_check_mark, 0)
                    invalidBirthdayLabel.visibility = View.GONE
                }
            }
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH))
        // The latest selectable date is always today minus MINIMUM_USER_AGE years, whether or not
        // a date was picked before.
        val maxUserDateOfBirth = Calendar.getInstance().apply { add(Calendar.YEAR, -MINIMUM_USER_AGE) }
        // This cap limits the picker itself, while onDateSet's own check uses a limit one day
        // later.
        val datepicker = datePickerDialog.datePicker
        datepicker.maxDate = maxUserDateOfBirth.timeInMillis
        datePickerDialog.setTitle(R.string.sign_up_birthday_label)
        datePickerDialog.show()
    }
    /**
     * Runs the checks in a fixed order and stops at the first failure, showing one dialog through
     * the activity. Connectivity comes first, then each field for emptiness, then the lengths and
     * the email format. For example, first name "Al" with an empty password reports the empty
     * password, because every emptiness check runs before the length checks.
     */
    private fun signUp(firstName: String, lastName: String, emailStr: String, password: String,
                       birthDate: String) {
        // Connectivity is checked before any field, so a user who is offline sees only the offline
        // warning.
        if (!NetworkReceiver.isOnline()) {
            (activity as SignUpLoginActivity).warnNotOnline()
        } else if (firstName.isEmpty()) {
            (activity as SignUpLoginActivity)
                    .showFailureDialog(getString(R.string.error_firstname),
                            getString(R.string.error_firstname_enter))
        } else if (lastName.isEmpty()) {
            (activity as SignUpLoginActivity)
                    .showFailureDialog(getString(R.string.error_lastname),
                            getString(R.string.error_lastname_enter))
        } else if (emailStr.isEmpty()) {
            (activity as SignUpLoginActivity)
                    .showFailureDialog(getString(R.string.error_empty_email),
                            getString(R.string.error_enter_valid_email))
        } else if (password.isEmpty()) {
            (activity as SignUpLoginActivity)
                    .showFailureDialog(getString(R.string.error_empty_pass),
                            getString(R.string.error_enter_valid_pass))
        } else if (birthDate.isEmpty()) {
            (activity as SignUpLoginActivity)
                    .showFailureDialog(getString(R.string.error_bday),
                            getString(R.string.error_invalid_email))
        } else if (firstName.length < 3) {
            (activity as SignUpLoginActivity)
                    .showFailureDialog(getString(R.string.sign_up_bad_first_name_title),
                            getString(R.string.sign_up_bad_first_name_message))
        } else if (lastName.length < 3) {
            (activity as SignUpLoginActivity)
                    .showFailureDialog(getString(R.string.sign_up_bad_last_name_title),
                            getString(R.string.sign_up_bad_last_name_message))
        } else if (!StringUtils.isEmailValid(email)) {
            (activity as SignUpLoginActivity)
                    .showFailureDialog(getString(R.string.sign_up_bad_email_title),
                            getString(R.string.sign_up_bad_email_message))
        } else if (password.length < 6) {
            (activity as SignUpLoginActivity)
                    .showFailureDialog(getString(R.string.sign_up_bad_password_title),
                            getString(R.string.sign_up_bad_password_message))
        } else {
            // Reached only when every check passes. The request sends birthdayAsLong, while the
            // birthDate string served only for the emptiness check.
            Utils.hideSoftKeyboard(activity as Activity)
            userSignInEmailV2(firstName, lastName, email, password, birthdayAsLong)
        }
    }
    /**
     * Posts the form as a map through userLoginSignUp and expects a String token back. The call
     * runs on the io scheduler and its results arrive on the main thread, where views may be
     * changed.
     */
    private fun userSignInEmailV2(firstName: String, lastName: String, email: String,
                                  password: String, birthday: Long) {
        // Shown here and hidden on error. On completion it is hidden only if no token arrived,
        // because getUserIdAndInfo then takes over the bar.
        progressBar.visibility = View.VISIBLE
        Log.d(TAG, "Logging: userSignInEmailV2 Signup? ")
        val apiV2Client = ApiV2RestClient.getApiV2Client()
        val bodyMap: MutableMap<String, Any> = HashMap()
        bodyMap["firstName"] = firstName
        bodyMap["lastName"] = lastName
        bodyMap["email"] = email
        bodyMap["password"] = password
        // birthDate goes out as a Long of epoch milliseconds, not as the displayed text.
        bodyMap["birthDate"] = birthday
        // The password is left out of the log
        Log.d(TAG, "Logging: userSignInEmailV2 bodyMap" + bodyMap.filterKeys { it != "password" })


        apiV2Client.userLoginSignUp(bodyMap)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Observer<String> {
                    // Belongs to this one subscription and records whether onNext ran, for
                    // onCompleted to check.
                    private var tokenReceived = false

                    override fun onCompleted() {
                        // When a token came in, getUserIdAndInfo has already shown the bar again
                        // and will hide it, so it is left visible. Completion without a token
                        // simply hides it.
                        if (isAdded && !tokenReceived) {
                            progressBar.visibility = View.GONE
                        }
                    }

                    override fun onError(e: Throwable?) {
                        // The isAdded guard keeps the callback from touching views or casting a
                        // null activity after the fragment has been detached.
                        if (isAdded) {
                            progressBar.visibility = View.GONE
                            Log.d(TAG, "Logging: retrofitError.getMessage() " + e?.message)
                            Toast.makeText(activity as Context, R.string.sign_up_error, Toast.LENGTH_LONG).show()
                        }
                    }

                    override fun onNext(token: String) {
                        // The token and names are saved even if the fragment is no longer added.
                        // The user lookup and the navigation that follows only run while it is
                        // added.
                        PreferenceUtils.saveToken(token)
                        tokenReceived = true
                        PreferenceUtils.saveUserFirstName(firstName)
                        PreferenceUtils.saveUserLastName(lastName)
                        loginState = SignUpLoginActivity.STATE.NONE
                        if (isAdded) {
                            getUserIdAndInfo(email)
                        }
                    }
                })
    }
    /**
     * Fetches the current user after a token has been saved. On success it stores the id and the
     * pro flag, starts Amplitude with the id, sends the sign-up events, saves the email under a
     * preference key and opens onboarding.
     */
    private fun getUserIdAndInfo(email: String) {
        progressBar.visibility = View.VISIBLE
        val apiV2Client = ApiV2RestClient.getApiV2Client()
        apiV2Client.userInfo
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Observer<UserDisplayV2> {
                    // Hides the bar when the stream ends. onError hides it too and toasts the
                    // exception message, which may be null.
                    override fun onCompleted() {
                        if (isAdded) {
                            progressBar.visibility = View.GONE
                        }
                    }

                    override fun onError(e: Throwable?) {
                        if (isAdded) {
                            progressBar.visibility = View.GONE
                            Toast.makeText(activity as Context, e?.message, Toast.LENGTH_LONG).show()
                        }
                    }

                    override fun onNext(result: UserDisplayV2) {
                        if (isAdded) {
                            // proForAll is a nullable Boolean. Only a true value writes
                            // PRO_FOR_ALL, and false or null leaves any earlier stored value as it
                            // is.
                            if (result.proForAll != null && result.proForAll == true) {
                                PreferenceUtils.writeSharedPrefValue(activity as Context,
                                        "PRO_FOR_ALL", true)
                            }
                            PreferenceUtils.saveUserId(result.id)
                            // The user id is set in Amplitude before the Sign_Up event is sent.
                            Utils.initAmplitudeTrackingWithUserId(activity as Context, result.id)
                            Log.d(TAG, "Logging: getUserIdAndInfo Amplitude  ")
                            // A LinkedHashMap keeps the properties in the order they are inserted.
                            val properties: MutableMap<String, Any?> = LinkedHashMap()
                            properties[AmplitudeProp.type.name] = "Email"
                            Utils.sendAmplitudeTracking(context, AmplitudeEvent.Sign_Up, properties)
                            Utils.setUpGoogleTrackingWithUserId(context, "UX", "Sign In",
                                    null, null)
                            // Stores the sign-up email in the default shared preferences, under
                            // the key named by a string resource.
                            PreferenceManager.getDefaultSharedPreferences(activity as Context)
                                    .edit().putString(getString(R.string.key_profile_signup_email), email)
                                    .apply()

                            // Attribution and analytics are recorded before
                            // goToOnboardingActivity, which is called last.
                            SbAttributionManager.getInstance().onLoginSuccess(true)
                            Utils.sendGoogleAnalyticsEvent(context, EventCategory.SIGNUP_VIEW,
                            EventAction.SUCCESSFUL_SIGNUP, "email", 0)
                            (activity as SignUpLoginActivity).goToOnboardingActivity(true)
                        }
                    }
                })
    }

    companion object {
        private val TAG: String = SignUpFragment::class.java.simpleName

        private const val TESTER_FIRST_NAME = "Develop"
        private const val TESTER_LAST_NAME = "Tester"
        private const val NO_REPLY = "no-reply+"
        private const val TESTER_DOMAIN = "@tfbnw.net"
        private const val TESTER_PASSWORD = "<tester-password>"
        private const val TESTER_BIRTHDAY = "1990-01-01"
        /**
         * The minimum age in years. It sets the picker's default and latest date, and onDateSet
         * checks against it.
         */
        private const val MINIMUM_USER_AGE = 13
    }
}
