/*
 * Runs the forgot-password screen: an email field with live validity feedback, a button and a
 * keyboard send action that both submit, a support link that reports taps to analytics, and a
 * progress bar for the request. All views and listeners are wired in onCreateView. Both submit
 * paths check the address with StringUtils.isEmailValid and pass valid ones through
 * sendResetPasswordRequest to resetPasswordForUser. That method calls the reset endpoint on the IO
 * scheduler and handles the outcome on the main thread. Every response callback checks isAdded
 * before touching views or context.
 */
package com.calnorel.ui.onboarding

import android.app.AlertDialog
import android.graphics.Typeface
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v7.widget.AppCompatEditText
import android.text.Editable
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextWatcher
import android.text.method.LinkMovementMethod
import android.text.style.StyleSpan
import android.text.style.URLSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.Button
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import com.calnorel.R
import com.calnorel.keyconstant.EventAction
import com.calnorel.keyconstant.EventCategory
import com.calnorel.retrofit.ApiV2RestClient
import com.calnorel.util.Log
import com.calnorel.util.StringUtils
import com.calnorel.util.Utils
import rx.Observer
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

/**
 * This class handles the password reset/forgot password functionality
 */
class PasswordResetFragment : Fragment() {
    /**
     * Assigned in onCreateView; requests start only from listeners on views created there, which
     * cannot fire before onCreateView returns.
     */
    private lateinit var progressBar: ProgressBar

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_password_reset, container, false)

        val backButton = view.findViewById<ImageView>(R.id.back_button)

        backButton.setOnClickListener {
            // The back action works only when the host is SignUpLoginActivity; under any other
            // activity the tap does nothing.
            if (activity is SignUpLoginActivity) {
                Utils.hideSoftKeyboard(activity)
                Utils.sendGoogleAnalyticsEvent(context,
                        EventCategory.FORGOT_VIEW,
                        EventAction.CLICKED_BACK_BUTTON,
                        "",
                        0.toLong())
                (activity as SignUpLoginActivity).goBackToLoginScreen()
            }
        }

        val descriptionText = view.findViewById<TextView>(R.id.password_reset_description)
        val descriptionString = getString(R.string.password_reset_description)
        val spannable = SpannableStringBuilder(descriptionString)
        // Bolds characters 11 through 33 of the description (end index 34 is exclusive); the range
        // is fixed, so the string resource must be at least 34 characters long in every locale or
        // setSpan throws.
        spannable.setSpan(StyleSpan(Typeface.BOLD),
                11,
                34,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        descriptionText.text = spannable

        // Views for email field
        val emailLabel = view.findViewById<TextView>(R.id.password_reset_email_label)
        val emailEditText = view.findViewById<AppCompatEditText>(R.id.password_reset_email)
        val invalidEmailLabel = view.findViewById<TextView>(R.id.invalid_email_label)

        // Hide label, set drawables on email Edit text focused change
        emailEditText.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            // While typing, a valid address gets the check mark and an invalid one just loses it;
            // the invalid-email label is hidden in both cases, so the error state appears only on
            // focus loss or submit.
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                if (s != null) {
                    if (StringUtils.isEmailValid(s.toString())) {
                        emailEditText.setCompoundDrawablesWithIntrinsicBounds(0,
                                0,
                                R.drawable.ic_check_mark,
                                0)
                        invalidEmailLabel.visibility = View.GONE
                    } else {
                        emailEditText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0)
                        invalidEmailLabel.visibility = View.GONE
                    }

                    // The label becomes INVISIBLE rather than GONE when the field is empty, so it
                    // keeps its layout space and the field does not shift.
                    if (s.isNotEmpty()) {
                        emailLabel.visibility = View.VISIBLE
                    } else {
                        emailLabel.visibility = View.INVISIBLE
                    }
                } else {
                    emailEditText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0)
                    invalidEmailLabel.visibility = View.GONE
                }
            }

            override fun afterTextChanged(s: Editable?) {}
        })

        // On focus loss an empty field shows no state, while non-empty input is marked valid with
        // a check or invalid with the error icon and label; gaining focus only logs an analytics
        // event.
        emailEditText.onFocusChangeListener = View.OnFocusChangeListener { view, hasFocus ->
            if (!hasFocus) {
                if (emailEditText.length() == 0) {
                    emailEditText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0)
                    invalidEmailLabel.visibility = View.GONE
                } else if (StringUtils.isEmailValid(emailEditText.text.toString())) {
                    emailEditText.setCompoundDrawablesWithIntrinsicBounds(0,
                            0,
                            R.drawable.ic_check_mark,
                            0)
                    invalidEmailLabel.visibility = View.GONE
                } else {
                    emailEditText.setCompoundDrawablesWithIntrinsicBounds(0,
                            0,
                            R.drawable.ic_error,
                            0)
                    invalidEmailLabel.visibility = View.VISIBLE
                }
            } else {
                Utils.sendGoogleAnalyticsEvent(context,
                        EventCategory.FORGOT_VIEW,
                        EventAction.CLICKED_TEXTFIELD,
                        "email",
                        0.toLong())
            }
        }

        // Returns true only for IME_ACTION_SEND, consuming that action whether or not the address
        // was valid; other actions return false and get the default handling.
        emailEditText.setOnEditorActionListener { v, actionId, event ->
            var status = false

            if (actionId == EditorInfo.IME_ACTION_SEND) {
                Utils.sendGoogleAnalyticsEvent(context,
                        EventCategory.FORGOT_VIEW,
                        EventAction.CLICKED_SEND_PASSWORD,
                        "",
                        0.toLong())

                val email = emailEditText.text.toString()

                if (StringUtils.isEmailValid(email)) {
                    sendResetPasswordRequest(email)
                } else {
                    emailEditText.setCompoundDrawablesWithIntrinsicBounds(0,
                            0,
                            R.drawable.ic_error,
                            0)
                    invalidEmailLabel.visibility = View.VISIBLE
                }

                status = true
            }

            status
        }

        val resetPasswordButton = view.findViewById<Button>(R.id.password_reset_button)
        // Uses the same analytics event, validation and error display as the keyboard send action,
        // so both submit paths behave alike.
        resetPasswordButton.setOnClickListener {
            Utils.sendGoogleAnalyticsEvent(context,
                    EventCategory.FORGOT_VIEW,
                    EventAction.CLICKED_SEND_PASSWORD,
                    "",
                    0.toLong())

            val email = emailEditText.text.toString()

            if (StringUtils.isEmailValid(email)) {
                sendResetPasswordRequest(email)
            } else {
                emailEditText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_error, 0)
                invalidEmailLabel.visibility = View.VISIBLE
            }
        }

        val supportText = view.findViewById<TextView>(R.id.support_text)
        supportText.setText(R.string.password_reset_support)
        val s = supportText.text
        val spannableString = SpannableString(s)
        // Only the first URLSpan in the support string is replaced, by a CustomURLSpan that keeps
        // its URL, range and flags and also logs an analytics event; if the resource has no link,
        // the text is shown unchanged.
        val urlSpans = spannableString.getSpans(0, spannableString.length, URLSpan::class.java)

        if (urlSpans.isNotEmpty()) {
            spannableString.setSpan(Utils.CustomURLSpan(context,
                    EventCategory.FORGOT_VIEW,
                    EventAction.CLICKED_SUPPORT,
                    urlSpans[0].url),
                    spannableString.getSpanStart(urlSpans[0]),
                    spannableString.getSpanEnd(urlSpans[0]),
                    spannableString.getSpanFlags(urlSpans[0]))

            // Removing the original span leaves only the CustomURLSpan over that range.
            spannableString.removeSpan(urlSpans[0])
        }

        supportText.text = spannableString
        // Without LinkMovementMethod the spans in the TextView would not respond to taps.
        supportText.movementMethod = LinkMovementMethod.getInstance()

        progressBar = view.findViewById(R.id.password_reset_progress)

        Utils.sendGoogleAnalyticsEvent(context,
                EventCategory.FORGOT_VIEW,
                EventAction.VIEWED_FORGOT_VIEW,
                "",
                0.toLong())

        return view
    }

    private fun sendResetPasswordRequest(email: String) {
        if (StringUtils.isEmailValid(email)) {
            resetPasswordForUser(email)
        } else {
            Toast.makeText(context, R.string.password_reset_toast, Toast.LENGTH_SHORT).show()
        }
    }

    private fun resetPasswordForUser(passwordResetEmail: String) {
        // Shown before the request is made and hidden again in onCompleted or onError, whichever
        // ends the stream.
        progressBar.visibility = View.VISIBLE
        val observeable = ApiV2RestClient.getApiV2Client().resetPasswordV2Rx(passwordResetEmail)

        // The network call runs on the IO scheduler and every callback runs on the main thread, so
        // the callbacks can touch views directly.
        observeable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Observer<Any> {
                    override fun onCompleted() {
                        // Update the UI processing if the fragment is still there on the screen
                        if (isAdded) {
                            progressBar.visibility = View.GONE
                        }
                    }

                    override fun onError(e: Throwable) {
                        // Update the UI processing if the fragment is still there on the screen
                        if (isAdded) {
                            progressBar.visibility = View.GONE
                            Toast.makeText(activity,
                                    getString(R.string.error_pass_reset),
                                    Toast.LENGTH_LONG)
                                    .show()

                            Log.e(TAG, "resetPasswordForUser retrofitError: ${e}")
                        }
                    }

                    // A non-null result counts as success and opens a confirmation dialog; a null
                    // one shows the same error toast as onError. The progress bar is left for
                    // onCompleted to hide.
                    override fun onNext(result: Any?) {
                        if (isAdded) {
                            if (result != null) {
                                AlertDialog.Builder(context)
                                        .setTitle(R.string.pass_reset)
                                        .setMessage(R.string.password_reset_dialog_message)
                                        .setPositiveButton(android.R.string.ok, null).show()
                            } else {
                                Toast.makeText(activity,
                                        getString(R.string.error_pass_reset),
                                        Toast.LENGTH_LONG)
                                        .show()
                            }
                        }
                    }
                })
    }

    private companion object {
        private val TAG = PasswordResetFragment::class.java.simpleName
    }
}
