/*
 * Builds the email/password login screen, wires each control to analytics events and to methods on
 * the hosting SignUpLoginActivity, and marks the email field valid or invalid as the user types
 * and when focus leaves it. Both the login button and the keyboard Send action go through login(),
 * which checks connectivity and empty fields before userLoginEmailV2 posts the credentials. When a
 * token arrives it is saved, and getUserIdAndInfoV2 then fetches the profile, stores the user id
 * and premium data, starts tracking and asks the activity to open the main screen. Both requests
 * deliver results on the main thread, and every view change in their callbacks is guarded by
 * isAdded. The two requests share the one progress bar.
 */
package com.calnorel.ui.onboarding

import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v7.widget.AppCompatEditText
import android.text.Editable
import android.text.TextWatcher
import android.text.method.PasswordTransformationMethod
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.Button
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

import java.util.HashMap
import java.util.LinkedHashMap

import rx.Observer
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

/**
 * Fragment for logging in to an existing account.
 */
class LoginFragment : Fragment() {

    /**
     * Shown while either network request runs. It is assigned in onCreateView, and requests start
     * only from listeners set up there, so it is always initialized before use.
     */
    private lateinit var progressBar: ProgressBar
    private var loginState = SignUpLoginActivity.STATE.NONE

    /**
     * Inflates the layout, attaches a listener to every control, resets the host activity's
     * loginState to NONE and logs the view event. It casts activity to SignUpLoginActivity, so it
     * expects to be hosted by that activity.
     */
    override fun onCreateView (inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_login, container, false)

        val backButton = view.findViewById<ImageView>(R.id.back_button)
        // The click does nothing unless the host is a SignUpLoginActivity. The keyboard is hidden
        // before switching back to the intro screen.
        backButton.setOnClickListener {
            val activity = activity
            if (activity is SignUpLoginActivity) {
                Utils.sendGoogleAnalyticsEvent(context, EventCategory.LOGIN_VIEW, EventAction.CLICKED_BACK_BUTTON, "", 0)
                Utils.hideSoftKeyboard(activity)
                activity.openIntroScreen()
            }
        }

        val googleButton = view.findViewById<TextView>(R.id.google_login_button)
        googleButton.setOnClickListener {
            Utils.sendGoogleAnalyticsEvent(context, EventCategory.LOGIN_VIEW, EventAction.CLICKED_LOGIN, "google", 0)
            (activity as SignUpLoginActivity).googleSignIn(SignUpLoginActivity.OAuthClickOrigin.LOGIN_FRAGMENT)
        }
        // On Amazon builds the Google sign-in button is removed from the layout.
        if (Utils.isAmazon()) {
            googleButton.visibility = View.GONE
        }

        val facebookButton = view.findViewById<TextView>(R.id.facebook_login_button)
        facebookButton.setOnClickListener {
            Utils.sendGoogleAnalyticsEvent(context, EventCategory.LOGIN_VIEW, EventAction.CLICKED_LOGIN, "facebook", 0)
            (activity as SignUpLoginActivity).facebookSignIn(SignUpLoginActivity.OAuthClickOrigin.LOGIN_FRAGMENT)
        }
        // In the edu app the Google button is hidden as well, while the Facebook button set up
        // just above stays visible.
        if(Utils.isEduApp()){
            googleButton.visibility = View.GONE
        }

        val emailLabel = view.findViewById<TextView>(R.id.email_label)
        val invalidEmailLabel = view.findViewById<TextView>(R.id.invalid_email_label)
        val emailEditText = view.findViewById<AppCompatEditText>(R.id.login_email)
        emailEditText.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            // While typing, only a valid address changes the field's look, by adding the check
            // mark. An invalid one such as "a@b" just clears the icon and keeps the invalid label
            // hidden. The error state appears only when focus leaves the field.
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                if (s != null) {
                    if (StringUtils.isEmailValid(s.toString())) {
                        emailEditText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_check_mark, 0)
                        invalidEmailLabel.visibility = View.GONE
                    } else {
                        emailEditText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0)
                        invalidEmailLabel.visibility = View.GONE
                    }
                    // Do not display the email label by default.
                    // Only display it when the user starts typing text
                    if (s.isNotEmpty()) {
                        emailLabel.visibility = View.VISIBLE
                    } else {
                        emailLabel.visibility = View.INVISIBLE
                    }
                } else {
                    // Null text is treated like a cleared field.
                    emailEditText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0)
                    invalidEmailLabel.visibility = View.GONE
                }
            }

            override fun afterTextChanged(s: Editable?) {}
        })
        // On focus loss, non-empty text that fails validation gets the error icon and the invalid
        // label, and empty text clears both. Gaining focus only logs an analytics event.
        emailEditText.onFocusChangeListener = View.OnFocusChangeListener { v, hasFocus ->
            if (!hasFocus) {
                if (emailEditText.length() > 0) {
                    if (StringUtils.isEmailValid(emailEditText.text.toString())) {
                        emailEditText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_check_mark, 0)
                        invalidEmailLabel.visibility = View.GONE
                    } else {
                        emailEditText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_error, 0)
                        invalidEmailLabel.visibility = View.VISIBLE
                    }
                } else {
                    emailEditText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0)
                    invalidEmailLabel.visibility = View.GONE
                }
            } else {
                Utils.sendGoogleAnalyticsEvent(context, EventCategory.LOGIN_VIEW, EventAction.CLICKED_TEXTFIELD, "email", 0)
            }
        }

        val passwordLabel = view.findViewById<TextView>(R.id.password_label)
        val passwordEditText = view.findViewById<AppCompatEditText>(R.id.login_password)
        passwordEditText.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // INVISIBLE rather than GONE keeps the label's space, so the layout does not shift
                // as the first character is typed or the last one deleted.
                if (s != null && s.isNotEmpty()) {
                    passwordLabel.visibility = View.VISIBLE
                } else {
                    passwordLabel.visibility = View.INVISIBLE
                }
            }

            override fun afterTextChanged(s: Editable?) {}
        })
        passwordEditText.onFocusChangeListener = View.OnFocusChangeListener { v, hasFocus ->
            if (hasFocus) {
                Utils.sendGoogleAnalyticsEvent(context, EventCategory.LOGIN_VIEW, EventAction.CLICKED_TEXTFIELD, "password", 0)
            }
        }
        // Just handle the Send kb keypress to be
        // the same effect as clicking the login button
        // from this edittext.
        passwordEditText.setOnEditorActionListener(object: TextView.OnEditorActionListener{
            // Returning true consumes the Send action. Any other action returns false, so the
            // keyboard's default handling still runs.
            override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
                if (actionId == EditorInfo.IME_ACTION_SEND) {
                    Utils.sendGoogleAnalyticsEvent(context, EventCategory.LOGIN_VIEW, EventAction.CLICKED_LOGIN, "email", 0)
                    login(emailEditText.text.toString(), passwordEditText.text.toString())
                    return true
                }
                return false
            }
        })

        val showPassword = view.findViewById<TextView>(R.id.show_password)
        // The toggle decides its direction by comparing its own current text with these two
        // strings. If the text matches neither, a click does nothing. A null transformation method
        // shows the password as plain text.
        val show = getString(R.string.login_show_password)
        val hide = getString(R.string.login_hide_password)
        showPassword.setOnClickListener {
            if (showPassword.text == show) {
                passwordEditText.transformationMethod = null
                showPassword.text = hide
            }
            else if (showPassword.text == hide) {
                passwordEditText.transformationMethod = PasswordTransformationMethod()
                showPassword.text = show
            }
        }

        val forgotPassword = view.findViewById<TextView>(R.id.forgot_password)
        forgotPassword.setOnClickListener {
            // As with the back button, nothing happens unless the host is a SignUpLoginActivity.
            if (activity is SignUpLoginActivity) {
                Utils.sendGoogleAnalyticsEvent(context, EventCategory.LOGIN_VIEW, EventAction.CLICKED_FORGOT_PASSWORD, "", 0)
                (activity as SignUpLoginActivity).openPasswordResetScreen()
            }
        }

        val loginButton = view.findViewById<Button>(R.id.login_button)
        loginButton.setOnClickListener {
            Utils.sendGoogleAnalyticsEvent(context, EventCategory.LOGIN_VIEW, EventAction.CLICKED_LOGIN, "email", 0)
            login(emailEditText.text.toString(), passwordEditText.text.toString())
        }

        progressBar = view.findViewById<ProgressBar>(R.id.login_progress_bar)
        (activity as SignUpLoginActivity).loginState = SignUpLoginActivity.STATE.NONE
        // Logged once each time the view is created.
        Utils.sendGoogleAnalyticsEvent(context, EventCategory.LOGIN_VIEW, EventAction.VIEWED_LOGIN_VIEW, "", 0)
        return view
    }

    /**
     * Makes Intercom in-app messages visible every time this screen comes back to the foreground.
     */
    override fun onResume() {
        super.onResume()
        Intercom.client().setInAppMessageVisibility(Intercom.Visibility.VISIBLE)
    }

    /**
     * The checks run in order: connectivity, then empty email, then empty password, and the first
     * one that fails shows its warning and returns. The email format is not checked here, so "abc"
     * with any non-empty password is still sent to the server.
     */
    private fun login(email: String, password: String) {

        if (!NetworkReceiver.isOnline()) {
            (activity as SignUpLoginActivity).warnNotOnline()
            return
        }
        if (email.isEmpty()) {
            (activity as SignUpLoginActivity).showFailureDialog(
                    getString(R.string.error_empty_email),
                    getString(R.string.error_enter_valid_email))
            return
        }
        if (password.isEmpty()) {
            (activity as SignUpLoginActivity).showFailureDialog(
                    getString(R.string.error_empty_pass),
                    getString(R.string.error_enter_valid_pass))
            return
        }
        Utils.hideSoftKeyboard(activity)
        userLoginEmailV2(email, password)
    }

    private fun userLoginEmailV2(email: String, password: String) {

        // Hidden again in onCompleted only when no token arrived. On success it stays visible
        // while getUserIdAndInfoV2 runs.
        progressBar.visibility = View.VISIBLE
        // The request body is a plain map holding the keys "email" and "password".
        val bodyMap = HashMap<String, String>()
        bodyMap["email"] = email
        bodyMap["password"] = password
        Log.d(TAG, "Logging: userLoginEmailV2")

        // The request runs on the IO scheduler and its callbacks run on the main thread, so the
        // callbacks can touch views.
        ApiV2RestClient.getApiV2Client()
                .userLoginWithEmail(bodyMap)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Observer<String> {
                    // Set by onNext so that onCompleted leaves the progress bar alone once the
                    // follow-up user-info request has taken over.
                    private var tokenReceived = false

                    override fun onCompleted() {
                        if (isAdded && !tokenReceived) {
                            progressBar.visibility = View.GONE
                        }
                    }

                    // Records the login failure with attribution, then picks a toast based on the
                    // error message.
                    override fun onError(retrofitError: Throwable?) {

                        if (isAdded) {
                            progressBar.visibility = View.GONE
                            SbAttributionManager.getInstance().onLoginFailure()
                            Log.d(TAG, "Logging: retrofitError.getMessage() " + retrofitError)
                            // Only an HTTP 400 (Retrofit's message "400 Bad Request") gets the
                            // wrong-password toast; any other failure, including a null error,
                            // gets the generic sign-in failure toast.
                            if (retrofitError?.message?.startsWith("400 ") == true) {
                                Toast.makeText(activity, R.string.error_password, Toast.LENGTH_SHORT).show()
                            } else {
                                Toast.makeText(activity, R.string.fail_signin, Toast.LENGTH_SHORT).show()
                            }
                        }
                    }

                    // The token is saved even if the fragment has already detached. The follow-up
                    // profile fetch starts only while it is still added.
                    override fun onNext(token: String) {

                        PreferenceUtils.saveToken(token)
                        tokenReceived = true
                        loginState = SignUpLoginActivity.STATE.NONE
                        if (isAdded) {
                            getUserIdAndInfoV2()
                        }
                    }
                })
    }

    /**
     * This is the second step of a login, started only after a token was saved. It shows the
     * progress bar again for the profile request.
     */
    private fun getUserIdAndInfoV2() {

        progressBar.visibility = View.VISIBLE

        val apiV2Client = ApiV2RestClient.getApiV2Client()

        apiV2Client.userInfo
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Observer<UserDisplayV2> {
                    override fun onCompleted() {

                        if (isAdded) {
                            progressBar.visibility = View.GONE
                        }
                    }

                    override fun onError(retrofitError: Throwable?) {

                        if (isAdded) {
                            progressBar.visibility = View.GONE

                            // The toast text is the message of the error's cause. When the error
                            // or its cause is null, errorMsg is null.
                            val errorMsg = retrofitError?.cause?.message
                            Toast.makeText(activity, errorMsg, Toast.LENGTH_LONG).show()
                        }
                    }

                    // Everything is persisted and tracking is set up before startMainActivity is
                    // called last. That way the next screen starts with the user id, the premium
                    // values and the Amplitude user already set.
                    override fun onNext(userInfo: UserDisplayV2) {

                        if (isAdded) {
                            progressBar.visibility = View.GONE

                            // The flag is written only when the server reports true. A false or
                            // null value leaves any stored PRO_FOR_ALL value unchanged.
                            if (userInfo.proForAll != null && userInfo.proForAll!!) {
                                PreferenceUtils.writeSharedPrefValue(activity, "PRO_FOR_ALL", true)
                            }

                            val userId = userInfo.id
                            PreferenceUtils.saveUserId(userId)
                            val context = activity
                            val id = userInfo.id
                            // The Amplitude user id is set here, before the Log_In event below, so
                            // the event is sent under this user.
                            Utils.initAmplitudeTrackingWithUserId(context, id)

                            val userDetail = LinkedHashMap<String, Any>()
                            userDetail[AmplitudeProp.type.name] = "Email"
                            Utils.sendAmplitudeTracking(context, AmplitudeEvent.Log_In, userDetail)

                            PreferenceUtils.savePremium(userInfo.premium)
                            PreferenceUtils.savePremiumLevel(userInfo.premiumLevel)

                            Utils.setUpGoogleTrackingWithUserId(context, "UX", "Sign In", null, null)
                            SbAttributionManager.getInstance().onLoginSuccess(false)
                            Utils.sendGoogleAnalyticsEvent(context, EventCategory.LOGIN_VIEW, EventAction.SUCCESSFUL_LOGIN, "email", 0)
                            (activity as SignUpLoginActivity).startMainActivity()
                        }
                    }
                })
    }

    companion object {
        /**
         * Log tag taken from the class's simple name.
         */
        private val TAG = LoginFragment::class.java.simpleName
    }
}
