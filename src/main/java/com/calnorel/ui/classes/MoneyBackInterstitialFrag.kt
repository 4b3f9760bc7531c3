/*
 * Collects a mailing address, validates it, posts it to a REST endpoint, and then swaps the form
 * for a confirmation view. The first and last names are prefilled from stored preferences, and the
 * state comes from a spinner backed by two parallel lists. Submission checks connectivity and each
 * required field in turn, then sends a nested map off the main thread and renders the result on
 * it. When the transition animation ends, the keyboard is hidden, the form scrolls to the top, and
 * after a short delay the address field takes focus; onDestroyView cancels that delayed step.
 * Errors appear in a dialog fragment, or in a toast if the dialog cannot be shown.
 */
package com.calnorel.ui.classes

import android.content.Intent
import android.content.ActivityNotFoundException
import android.content.SharedPreferences
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.preference.PreferenceManager
import android.support.v7.widget.AppCompatEditText
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.method.LinkMovementMethod
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.ScrollView
import android.widget.Spinner
import android.widget.TextView
import android.widget.Toast

import com.calnorel.R
import com.calnorel.exception.ServiceErrorEnum
import com.calnorel.network.NetworkReceiver
import com.calnorel.retrofit.ApiV2RestClient
import com.calnorel.ui.dialog.LoginFailureDialogFragment
import com.calnorel.ui.fragment.AbstractSbFragment
import com.calnorel.util.Log
import com.calnorel.util.PreferenceUtils
import com.calnorel.util.Utils

import rx.Observer
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

class MoneyBackInterstitialFrag : AbstractSbFragment() {
    private lateinit var sharedPrefs: SharedPreferences
    private lateinit var handler: Handler
    private lateinit var handler2: Handler
    /**
     * Holds the last positive animation resource id, so calls to onCreateAnimation that pass 0
     * reuse the previous animation.
     */
    private var tempNxtAnim: Int = 0
    /**
     * Parallel to stateAbbr: index i of each list describes the same state, and index 0 is the
     * placeholder row.
     */
    var stateNames: ArrayList<String> = ArrayList()
    /**
     * Index 0 holds an empty abbreviation, so choosing the placeholder leaves state empty and
     * fails validation.
     */
    var stateAbbr: ArrayList<String> = ArrayList()
    /**
     * These fields are copied from the inputs in postMoneyBackRx; onNext reads them to build the
     * confirmation text, while state is set by the spinner listener.
     */
    private var firstName: String = ""
    private var lastName: String = ""
    private var address1: String = ""
    private var address2: String = ""
    private var city: String = ""
    private var state: String = ""
    private var zip: String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The instance and its fields survive configuration changes, but the view is rebuilt, so
        // onViewCreated runs again on the same object.
        retainInstance = true

    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val viewRoot = inflater.inflate(R.layout.frag_refund_interstitial, container, false)

        return viewRoot
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        handler = Handler(Looper.getMainLooper())
        handler2 = Handler(Looper.getMainLooper())

        val classLay = requireView().findViewById<LinearLayout>(R.id.close_button)

        // The cast requires the host to be MoneyBackInterstitialActivity; any other host throws
        // ClassCastException on tap.
        classLay.setOnClickListener {
            (activity as MoneyBackInterstitialActivity).finish()
        }

        requireView().findViewById<AppCompatEditText>(R.id.first_name_editxt)
                .setText(PreferenceUtils.getUserFirstName())

        requireView().findViewById<AppCompatEditText>(R.id.last_name_editxt)
                .setText(PreferenceUtils.getUserLastName())


        sharedPrefs = PreferenceManager.getDefaultSharedPreferences(activity)

        requireView().findViewById<Button>(R.id.get_money_button).setOnClickListener {
            checkForRequiredFields()
        }

        val helpStr = getString(R.string.help_txt_with_email)
        val helpAddressStr = getString(R.string.help_calnorel_email)
        val mBuilder = SpannableStringBuilder(this.getString(R.string.help_txt_with_email))
        // Colors only the tail of the help text, which must end with the address string: for a
        // 30-character text and a 12-character address, the span covers 18 to 30.
        mBuilder.setSpan(ForegroundColorSpan(resources.getColor(R.color.blue_study)), helpStr.length - helpAddressStr.length, helpStr.length, Spannable.SPAN_EXCLUSIVE_INCLUSIVE)
        val helpText = requireView().findViewById<View>(R.id.help_txt) as TextView
        helpText.text = mBuilder
        // Tapping the help text opens an email chooser instead of following a link.
        requireView().findViewById<TextView>(R.id.help_txt).setOnClickListener {
            setupEmail()
        }

        // LinkMovementMethod makes link spans in these texts clickable.
        requireView().findViewById<TextView>(R.id.privacy_txt).setMovementMethod(LinkMovementMethod.getInstance())
        requireView().findViewById<TextView>(R.id.conf_header5).setMovementMethod(LinkMovementMethod.getInstance())

        // The lists are cleared before refilling because a retained instance keeps them; without
        // this, each recreated view would append a duplicate set of states.
        state = ""
        stateNames.clear()
        stateAbbr.clear()
        stateNames.add("Select a State")
        stateAbbr.add("")
        val stateList = resources.getStringArray(R.array.states)
        for (i in stateList.indices) {

            // Each entry is "name|abbreviation"
            val entryArray = stateList[i].split("\\|".toRegex())
            // Splits on a literal pipe (escaped because split takes a regex) and drops trailing
            // empty pieces: "Ohio|OH" gives ["Ohio", "OH"], while an entry without a pipe throws
            // at index 1.
            val stateName = entryArray.dropLastWhile({ it.isEmpty() }).toTypedArray()[0]
            val stateAbbr = entryArray.dropLastWhile({ it.isEmpty() }).toTypedArray()[1]
            stateNames.add(stateName)
            this.stateAbbr.add(stateAbbr)

        }
        // The spinner position equals the index in both stateNames and stateAbbr, because both
        // lists are filled in the same loop.
        var adapter = ArrayAdapter(activity, R.layout.spinner_item_state, stateNames)

        requireView().findViewById<Spinner>(R.id.state_spinner).setAdapter(adapter)
        requireView().findViewById<Spinner>(R.id.state_spinner).setOnItemSelectedListener(object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>, view: View,
                                        position: Int, id: Long) {
                // Maps the selected row to its abbreviation; row 0 yields the empty string.
                state = stateAbbr[requireView().findViewById<Spinner>(R.id.state_spinner).getSelectedItemPosition()]
            }

            override fun onNothingSelected(parent: AdapterView<*>) {}
        })
    }

    override fun onResume() {
        super.onResume()

    }

    override fun onDestroyView() {
        // Cancels a pending focus step so it cannot call requireView after the view is gone.
        handler2.removeCallbacks(runnable2)
        super.onDestroyView()
    }

    /**
     * When offline, shows the connectivity dialog; otherwise puts back the address1 captured at
     * the last submission, if one exists.
     */
    private fun repopulateTextOnReturnFromLinks() {
        if (!NetworkReceiver.isOnline()) {
            showFailureDialog(getString(R.string.error_unable_login), getString(R.string.error_not_online_check))
        } else if (address1.length > 0) {
            Log.d(TAG, "Logging: repopulateTextOnReturnFromLinks address1" + address1)
            requireView().findViewById<AppCompatEditText>(R.id.address_editxt).setText(address1)

        }
    }

    /**
     * Only loadAnimation's result is returned; the listener adds the post-transition focus and
     * scroll behaviour.
     */
    override fun onCreateAnimation(transit: Int, enter: Boolean, nextAnim: Int): Animation {
        if (nextAnim > 0) {
            tempNxtAnim = nextAnim
        }
        val animation = AnimationUtils.loadAnimation(activity, tempNxtAnim)
        animation.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationStart(animation: Animation) {}

            override fun onAnimationRepeat(animation: Animation) {

            }

            override fun onAnimationEnd(animation: Animation) {
                Log.d(TAG, "Logging: Animation ended.")

                // The keyboard is hidden first; this step needs no view, so it still runs when the
                // view is already destroyed.
                Utils.hideSoftKeyboard(activity)

                // The exit animation can end after the view is destroyed; nothing is scrolled or
                // focused then.
                val v = view ?: return
                v.findViewById<ScrollView>(R.id.moneyback_scroll_lay).smoothScrollTo(0, 0)

                // Waits INTERVAL milliseconds, then runnable2 focuses the address field and
                // scrolls to the top again.
                handler2.postDelayed(runnable2, INTERVAL.toLong())

            }
        })

        return animation

    }

    /**
     * Posted only from onAnimationEnd and removed in onDestroyView; it calls requireView, so it
     * must not run without a view.
     */
    private var runnable2: Runnable = object : Runnable {
        override fun run() {
            requireView().findViewById<AppCompatEditText>(R.id.address_editxt).requestFocus()
            requireView().findViewById<ScrollView>(R.id.moneyback_scroll_lay).smoothScrollTo(0, 0)

        }
    }

    /**
     * Checks run in a fixed order and only the first failure is shown; a field fails only when its
     * text is empty, so whitespace passes.
     */
    private fun checkForRequiredFields() {
        if (!NetworkReceiver.isOnline()) {
            showFailureDialog(getString(R.string.error_unable_login), getString(R.string.error_not_online_check))
        } else {
            if (requireView().findViewById<AppCompatEditText>(R.id.first_name_editxt).getText().length === 0) {
                val errorTitle = requireView().context.getString(R.string.error_firstname)
                val errorMessage = requireView().context.getString(R.string.error_firstname_enter)
                showFailureDialog(errorTitle, errorMessage)
            } else if (requireView().findViewById<AppCompatEditText>(R.id.last_name_editxt).getText().length === 0) {
                val errorTitle = requireView().context.getString(R.string.error_lastname)
                val errorMessage = requireView().context.getString(R.string.error_lastname_enter)
                showFailureDialog(errorTitle, errorMessage)
            } else if (requireView().findViewById<AppCompatEditText>(R.id.address_editxt).getText().length === 0) {
                val errorTitle = requireView().context.getString(R.string.error_enter_valid_address)
                val errorMessage = requireView().context.getString(R.string.error_enter_valid_address_add)
                showFailureDialog(errorTitle, errorMessage)
            } else if (requireView().findViewById<AppCompatEditText>(R.id.city_editxt).getText().length === 0) {
                val errorTitle = requireView().context.getString(R.string.error_enter_valid_city)
                val errorMessage = requireView().context.getString(R.string.error_enter_valid_city_add)
                showFailureDialog(errorTitle, errorMessage)
            } else if (state.length == 0) {
                val errorTitle = requireView().context.getString(R.string.error_enter_valid_state)
                val errorMessage = requireView().context.getString(R.string.error_enter_valid_state_add)
                showFailureDialog(errorTitle, errorMessage)
            } else if (requireView().findViewById<AppCompatEditText>(R.id.zip_editxt).getText().length === 0) {
                val errorTitle = requireView().context.getString(R.string.error_enter_valid_zip)
                val errorMessage = requireView().context.getString(R.string.error_enter_valid_zip_add)
                showFailureDialog(errorTitle, errorMessage)
            } else {

                // The keyboard is hidden before the request starts.
                Utils.hideSoftKeyboard(activity)

                postMoneyBackRx()
            }
        }
    }

    private fun setupEmail() {

        // The message/rfc822 type limits the chooser to apps that handle email; if none exists,
        // the catch shows a toast.
        val emailIntent = Intent(Intent.ACTION_SEND)
        emailIntent.setType("message/rfc822")

        emailIntent.putExtra(Intent.EXTRA_EMAIL, arrayOf("help@support.example"))
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.hint_message_subject))
        try {
            startActivity(Intent.createChooser(emailIntent, "Send mail..."))
        } catch (ex: ActivityNotFoundException) {
            Toast.makeText(activity, R.string.no_email_clients, Toast.LENGTH_SHORT)
                    .show()
        }

    }

    /**
     * Shows failure dialog.
     *
     * @param title   title
     * @param message message
     */
    fun showFailureDialog(title: String, message: String) {
        // Uses ServiceErrorEnum.UNKNOWN when the caller has no specific error code.
        showFailureDialog(title, message, ServiceErrorEnum.UNKNOWN)
    }

    /**
     * Shows failure dialog.
     *
     * @param title   title
     * @param message message
     * @param error   error code
     */
    private fun showFailureDialog(title: String, message: String, error: ServiceErrorEnum) {
        // show can throw, for example after the state has been saved; the catch then shows only
        // the message as a long toast.
        try {
            val dialogFragment = LoginFailureDialogFragment.newInstance(title, message, error)
            dialogFragment.show(fragmentManager, LoginFailureDialogFragment::class.java.simpleName)
        } catch (e: Exception) {
            Toast.makeText(activity, message, Toast.LENGTH_LONG).show()
        }

    }

    /**
     * Sends the body {"address": {firstName, lastName, address1, address2, city, state, zip}}; the
     * values also stay in fields for the confirmation text.
     */
    private fun postMoneyBackRx() {
        val bodyMap2 = HashMap<String, Any>()
        firstName = requireView().findViewById<AppCompatEditText>(R.id.first_name_editxt).getText().toString()
        lastName = requireView().findViewById<AppCompatEditText>(R.id.last_name_editxt).getText().toString()
        address1 = requireView().findViewById<AppCompatEditText>(R.id.address_editxt).getText().toString()
        address2 = requireView().findViewById<AppCompatEditText>(R.id.address2_editxt).getText().toString()
        city = requireView().findViewById<AppCompatEditText>(R.id.city_editxt).getText().toString()
        zip = requireView().findViewById<AppCompatEditText>(R.id.zip_editxt).getText().toString()

        bodyMap2.put("firstName", firstName)
        bodyMap2.put("lastName", lastName)
        bodyMap2.put("address1", address1)
        bodyMap2.put("address2", address2)
        bodyMap2.put("city", city)
        bodyMap2.put("state", state)
        bodyMap2.put("zip", zip)

        val bodyMap = HashMap<String, Any>()
        bodyMap.put("address", bodyMap2)

        // The request runs on the io scheduler and callbacks arrive on the main thread, so onNext
        // can touch views directly.
        ApiV2RestClient.getApiV2Client().postForMoneyBack(bodyMap).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(object : Observer<Any> {
            override fun onCompleted() {
                isAdded
            }

            override fun onError(e: Throwable?) {
                Log.e(TAG, "postMoneyBackRx onError $e")
                // The failure toast is skipped when the fragment is no longer attached to an
                // activity.
                if (activity != null) {
                    Toast.makeText(activity, R.string.error_sending_for_refund,
                            Toast.LENGTH_LONG).show()
                }
            }

            override fun onNext(result: Any?) {
                // The response can arrive after the fragment detaches; the isAdded guard keeps
                // requireView from throwing.
                if (isAdded) {
                    // On success the form layout is hidden and the confirmation layout is shown in
                    // its place.
                    requireView().findViewById<RelativeLayout>(R.id.moneyback_lay).setVisibility(View.GONE)
                    requireView().findViewById<RelativeLayout>(R.id.confirm_lay).setVisibility(View.VISIBLE)
                    // The second address line appears only when non-empty: "First Last\n1 Main
                    // St\nSpringfield, IL\n62701" when address2 is blank.
                    if (address2.length > 0) {

                        requireView().findViewById<TextView>(R.id.conf_address).setText(firstName
                                + " "
                                + lastName
                                + "\n"
                                + address1
                                + "\n"
                                + address2
                                + "\n"
                                + city
                                + ", "
                                + state
                                + "\n"
                                + zip)
                    } else {

                        requireView().findViewById<TextView>(R.id.conf_address).setText(firstName
                                + " "
                                + lastName
                                + "\n"
                                + address1
                                + "\n"
                                + city
                                + ", "
                                + state
                                + "\n"
                                + zip)
                    }
                }
            }
        })
    }

    companion object {

        private val TAG = MoneyBackInterstitialFrag::class.java.simpleName
        /**
         * Delay in milliseconds before runnable2 runs after the animation ends.
         */
        private const val INTERVAL = 200
    }

}
