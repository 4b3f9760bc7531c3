/*
 * Runs sign-up and login on one activity that swaps intro, login, sign-up and password-reset
 * fragments in a single container and handles Google and Facebook OAuth. The Google path goes from
 * the account picker to a blocking token fetch on a worker thread, then to a server login. The
 * Facebook path goes from the SDK callback to a Graph /me request for the email, then to a server
 * login. Both server logins save the returned session token and call getUserIdAndInfoV2, which
 * stores the profile, sends analytics and opens onboarding for new users or the main screen for
 * returning ones. Activity results come back by request code, and loginState, isNewUser, the click
 * origin and the isGoogle/isFacebook flags carry state between these asynchronous steps.
 */
package com.calnorel.ui.onboarding

import android.accounts.AccountManager
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.v4.app.FragmentActivity
import android.view.View
import android.widget.ProgressBar
import android.widget.Toast
import com.facebook.AccessToken
import com.facebook.CallbackManager
import com.facebook.FacebookCallback
import com.facebook.FacebookException
import com.facebook.GraphRequest
import com.facebook.login.LoginManager
import com.facebook.login.LoginResult
import com.google.android.gms.auth.GoogleAuthException
import com.google.android.gms.auth.GoogleAuthUtil
import com.google.android.gms.auth.GooglePlayServicesAvailabilityException
import com.google.android.gms.auth.UserRecoverableAuthException
import com.google.android.gms.common.AccountPicker
import com.google.android.gms.common.GooglePlayServicesUtil
import com.sb.data.client.user.SbLoginToken
import com.sb.data.client.user.UserDisplayV2
import com.calnorel.R
import com.calnorel.SbApplication
import com.calnorel.analytics.SbAttributionManager
import com.calnorel.billing.util.IabHelper
import com.calnorel.events.LoginFailureDialogDismissEvent
import com.calnorel.exception.ServiceErrorEnum
import com.calnorel.keyconstant.AmplitudeEvent
import com.calnorel.keyconstant.AmplitudeProp
import com.calnorel.keyconstant.EventAction
import com.calnorel.keyconstant.EventCategory
import com.calnorel.network.NetworkReceiver
import com.calnorel.retrofit.ApiV2RestClient
import com.calnorel.ui.dialog.LoginFailureDialogFragment
import com.calnorel.ui.mainactivity.SbMainActivity
import com.calnorel.util.GCMUtils
import com.calnorel.util.Log
import com.calnorel.util.LoginUtils
import com.calnorel.util.PreferenceUtils
import com.calnorel.util.StoreUtils
import com.calnorel.util.Utils
import de.greenrobot.event.EventBus
import io.intercom.android.sdk.Intercom
import java.io.IOException
import org.json.JSONException
import org.json.JSONObject
import rx.Observer
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

class SignUpLoginActivity : FragmentActivity() {
    /**
     * The registered Facebook callback fires only because onActivityResult passes every result to
     * this manager.
     */
    private lateinit var callbackManager: CallbackManager
    private lateinit var loginManager: LoginManager
    private lateinit var progressBar: ProgressBar
    /**
     * Becomes OAUTH_PENDING_PERMISSIONS while a Google consent or Play services step is pending,
     * or during the single Facebook retry for a missing email. A successful server login or a
     * Facebook cancel sets it back to NONE.
     */
    var loginState = STATE.NONE
    /**
     * Set from the server's newUser flag on login and saved across recreation so that
     * startMainActivity still picks the right LOGIN_TYPE extra.
     */
    private var isNewUser: Boolean = false
    /**
     * Taken from the SDK's current token in onCreate and replaced on each Facebook success. The
     * Graph request itself reads AccessToken.getCurrentAccessToken(), which onSuccess sets to this
     * same token first.
     */
    private var accessToken: AccessToken? = null
    private var iabHelper: IabHelper? = null
    /**
     * Remembers which screen started OAuth so the server-login observers can choose the analytics
     * category; it is saved by enum name in onSaveInstanceState.
     */
    private var oAuthClickOrigin = OAuthClickOrigin.INTRO_FRAGMENT

    /**
     * Read permissions requested from Facebook; only a returned email decides whether
     * facebookLoginCalnoRel goes on to the server login.
     */
    private val facebookPermissions = arrayOf("email", "user_birthday")
    /**
     * Kept so that a GET_GOOGLE_AUTHORIZATION result can retry the token fetch for the same
     * account. It is saved in the instance state because the consent screen may outlive this
     * activity instance.
     */
    private var googleAccountName = ""
    /**
     * Set when Google sign-in starts and on a Google server login, and never cleared here.
     * getUserIdAndInfoV2 checks it before isFacebook to label the Amplitude event.
     */
    private var isGoogle = false
    private var isFacebook = false
    /**
     * Set to "google" or "facebook" when the matching flow starts.
     */
    private var currLoginType = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_sign_up_login)

        // The fragment manager restores its fragments on recreation, so the intro fragment is
        // added only on first creation. It is added without a tag, so onBackPressed falls through
        // to the default for it.
        if (savedInstanceState == null) {
            val introFragment = IntroFragment()
            supportFragmentManager.beginTransaction().add(R.id.fragment_container, introFragment).commit()
        }

        // Only isNewUser, the click origin and googleAccountName survive recreation. loginState
        // starts fresh.
        if (savedInstanceState != null) {
            isNewUser = savedInstanceState.getBoolean(KEY_IS_NEW_USER, false)
            googleAccountName = savedInstanceState.getString(KEY_GOOGLE_ACCOUNT_NAME, "")
            // valueOf throws if the saved name no longer matches a constant, so renaming
            // OAuthClickOrigin entries breaks restoring older saved state.
            val oath = savedInstanceState.getString(KEY_OATH_CLICK_ORIGIN, OAuthClickOrigin.INTRO_FRAGMENT.name)
            oAuthClickOrigin = OAuthClickOrigin.valueOf(oath)
        }

        loginManager = LoginManager.getInstance()
        callbackManager = CallbackManager.Factory.create()
        // Picks up a Facebook session the SDK already holds, if there is one.
        AccessToken.getCurrentAccessToken()?.let {
            accessToken = it
        }
        // Resets the stored billing-supported flag to false every time this activity is created.
        PreferenceUtils.saveBillingSupported(false)

        progressBar = findViewById(R.id.sign_up_log_in_progress) as ProgressBar
    }

    override fun onStart() {
        super.onStart()
        // Registered only between onStart and onStop, so dismiss events from the failure dialog
        // reach onEventMainThread only while the activity is visible.
        EventBus.getDefault().register(this)
    }

    override fun onResume() {
        super.onResume()
        // Intercom in-app messages are hidden while this screen is resumed.
        Intercom.client().setInAppMessageVisibility(Intercom.Visibility.GONE)
    }

    override fun onStop() {
        EventBus.getDefault().unregister(this)
        super.onStop()
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    override fun onSaveInstanceState(outState: Bundle?) {
        // These three keys mirror exactly what onCreate reads back; loginState is deliberately not
        // saved.
        outState?.putBoolean(KEY_IS_NEW_USER, isNewUser)
        outState?.putString(KEY_OATH_CLICK_ORIGIN, oAuthClickOrigin.name)
        outState?.putString(KEY_GOOGLE_ACCOUNT_NAME, googleAccountName)
        super.onSaveInstanceState(outState)
    }

    public override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Forwarded before the early return below, so the Facebook SDK also sees cancelled results
        // and can call onCancel.
        callbackManager.onActivityResult(requestCode, resultCode, data)

        // A cancel with no data ends handling here, except for REQ_PRO_AWARENESS. For example,
        // backing out of the Google consent screen returns RESULT_CANCELED with null data, so no
        // token retry runs.
        if (resultCode == Activity.RESULT_CANCELED && requestCode != REQ_PRO_AWARENESS && data == null) {
            return
        }

        // The account picker returns the chosen account name, which is stored for later retries
        // before the token fetch starts.
        if (requestCode == GET_GOOGLE_ACCOUNT && data != null) {
            googleAccountName = data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME)
            getAndUseGoogleAuthToken(googleAccountName)
        } else if (requestCode == GET_GOOGLE_AUTHORIZATION) {
            getAndUseGoogleAuthToken(googleAccountName)
        }
    }

    override fun onBackPressed() {
        when {
            // Back from password reset goes to login, not out of the activity. The tag lookups
            // depend on the tags that the open*Screen methods pass to replace.
            supportFragmentManager.findFragmentByTag(RESET_PASSWORD) != null ->
                supportFragmentManager.beginTransaction().replace(R.id.fragment_container, LoginFragment(), LOGIN).commit()

            // Back from login or sign-up returns to intro. For example, Intro → Login → Reset →
            // back gives Login, back again gives Intro, and a third back takes the default path,
            // which leaves the activity.
            supportFragmentManager.findFragmentByTag(LOGIN) != null || supportFragmentManager.findFragmentByTag(SIGN_UP) != null ->
                supportFragmentManager.beginTransaction().replace(R.id.fragment_container, IntroFragment(), INTRO).commit()

            else -> super.onBackPressed()
        }
    }

    fun openIntroScreen() {
        // Tagged INTRO, unlike the untagged first intro fragment, so back from here also takes the
        // default path.
        supportFragmentManager.beginTransaction().replace(R.id.fragment_container, IntroFragment(), INTRO).commit()
    }

    fun openLoginScreen() {
        // Each screen is replaced rather than added to the back stack; onBackPressed rebuilds the
        // navigation from the fragment tags instead.
        supportFragmentManager.beginTransaction()
                .setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left)
                .replace(R.id.fragment_container, LoginFragment(), LOGIN).commit()
    }

    fun openSignUpScreen() {
        supportFragmentManager.beginTransaction()
                .setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left)
                .replace(R.id.fragment_container, SignUpFragment(), SIGN_UP).commit()
    }

    fun openPasswordResetScreen() {
        supportFragmentManager.beginTransaction()
                .setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left)
                .replace(R.id.fragment_container, PasswordResetFragment(), RESET_PASSWORD).commit()
    }

    /**
     * Same target as openLoginScreen but with no slide animation.
     */
    fun goBackToLoginScreen() {
        supportFragmentManager.beginTransaction()
                .replace(R.id.fragment_container, LoginFragment(), LOGIN).commit()

    }

    fun googleSignIn(oAuthClickOrigin: OAuthClickOrigin) {
        this.oAuthClickOrigin = oAuthClickOrigin

        // When offline, only the failure dialog is shown, and neither login state nor flags are
        // changed.
        if (!NetworkReceiver.isOnline()) {
            warnNotOnline()
        } else {
            currLoginType = "google"
            isGoogle =true
            // The picker is limited to accounts of type "com.google", and the false argument means
            // it may skip the chooser and pick the device's single Google account without asking.
            val intent = AccountPicker.newChooseAccountIntent(null, null, arrayOf("com.google"), false, null, null, null, null)

            try {
                // If launching the picker throws, the error is logged and a toast is shown, and no
                // login state is changed.
                startActivityForResult(intent, GET_GOOGLE_ACCOUNT)
            } catch (e: Exception) {
                Log.e(TAG, "message", e)
                Toast.makeText(this, getString(R.string.error_account_info), Toast.LENGTH_LONG).show()
            }

        }
    }

    private fun getAndUseGoogleAuthToken(email: String) {
        progressBar.visibility = View.VISIBLE

        // GoogleAuthUtil.getToken blocks on the network, so the token is fetched on a new thread
        // rather than on the main thread.
        Thread(object : Runnable {
            override fun run() {
                try {
                    // OATH_PERMISSIONS sets the scopes. A token returned here goes straight to the
                    // server login, and the progress bar shown above stays visible until that call
                    // ends.
                    val token = GoogleAuthUtil.getToken(SbApplication.getAppContext(), email, OATH_PERMISSIONS)
                    signInWithGoogleToken(token!!)
                } catch (playEx: GooglePlayServicesAvailabilityException) {
                    loginState = STATE.OAUTH_PENDING_PERMISSIONS
                    GooglePlayServicesUtil.getErrorDialog(playEx.connectionStatusCode,
                            this@SignUpLoginActivity, GET_GOOGLE_AUTHORIZATION).show()
                } catch (userAuthEx: UserRecoverableAuthException) {
                    Log.e(TAG, "Logging: UserRecoverableAuthException")
                    loginState = STATE.OAUTH_PENDING_PERMISSIONS
                    if (userAuthEx.intent != null) {
                        startActivityForResult(userAuthEx.intent, GET_GOOGLE_AUTHORIZATION)
                    }
                } catch (ex: IOException) {
                    runOnUiThread {
                        progressBar.visibility = View.GONE
                        Toast.makeText(this@SignUpLoginActivity, R.string.sign_up_error, Toast.LENGTH_LONG).show()
                    }
                    Log.e(TAG, "Logging: IOException")
                } catch (ex: GoogleAuthException) {
                    runOnUiThread { progressBar.visibility = View.GONE }
                    Log.e(TAG, "Logging: GoogleAuthException  ")
                }
            }}).start()
    }

    fun facebookSignIn(oAuthClickOrigin: OAuthClickOrigin) {
        this.oAuthClickOrigin = oAuthClickOrigin

        val loginManager = LoginManager.getInstance()
        loginManager.registerCallback(callbackManager,
                object : FacebookCallback<LoginResult> {
                    override fun onSuccess(loginResult: LoginResult) {

                        // The login result's token becomes the SDK's current token so that the
                        // Graph request below is made for this user.
                        accessToken = loginResult.accessToken
                        AccessToken.setCurrentAccessToken(accessToken)

                        // The /me response goes to facebookLoginCalnoRel together with the current
                        // access token string, which is the token later sent to the server.
                        val request = GraphRequest.newMeRequest(
                                AccessToken.getCurrentAccessToken(),
                                GraphRequest.GraphJSONObjectCallback { user, _ ->
                                    facebookLoginCalnoRel(user, AccessToken.getCurrentAccessToken().token)
                                    Log.d(TAG, "Logging: facebookSignIn user " + user)
                                })

                        val parameters = Bundle()
                        // The /me request returns only the fields named here, email and birthday.
                        // facebookLoginCalnoRel still checks for first_name and logs when it is
                        // absent.
                        parameters.putString("fields", "email,birthday")
                        request.parameters = parameters
                        // executeAsync returns at once, and the callback above runs when the Graph
                        // response arrives.
                        request.executeAsync()

                    }

                    override fun onCancel() {
                        // Cancelling clears the pending-permission state, so a later attempt may
                        // use the one retry again.
                        loginState = STATE.NONE
                    }

                    // SDK errors show a short toast only, and loginState is left as it is.
                    override fun onError(e: FacebookException) {
                        Log.e(TAG, "FacebookException: " + e.message)
                        Toast.makeText(this@SignUpLoginActivity, "Error connecting to Facebook", Toast.LENGTH_SHORT).show()
                    }
                })

        // Starts the Facebook login UI; its result comes back through onActivityResult and
        // callbackManager to the callback registered above.
        loginManager.logInWithReadPermissions(this, facebookPermissions.toList())
    }

    internal fun facebookLoginCalnoRel(user: JSONObject, accessToken: String) {
        currLoginType = "facebook"
        isFacebook = true
        var email: String? = null
        try {
            // A JSON error in either lookup is caught below, leaving email null, which leads to
            // the retry branch.
            if (user.has("first_name")) {
                PreferenceUtils.saveUserFirstName(user.getString("first_name"))
            } else {
                Log.w(TAG, "Facebook: Couldn't get first_name")
            }

            if (user.has("email")) {
                email = user.getString("email")
            } else {
                Log.w(TAG, "Facebook: Couldn't get email")
            }
        } catch (e: JSONException) {
            Log.e(TAG, "facebookSignin json error", e)
        } catch (e: Exception) {
            Log.e(TAG, "facebookSignin error", e)
        }

        // Outcome depends on email and loginState. With an email, the server login runs. On the
        // first missing email, state becomes pending and facebookSignIn asks again. On a second
        // missing email, the user is logged out of Facebook and a dialog is shown.
        if (email != null) {
            signInWithFacebookToken(accessToken)
        } else if (loginState != STATE.OAUTH_PENDING_PERMISSIONS) {
            loginState = STATE.OAUTH_PENDING_PERMISSIONS
            facebookSignIn(oAuthClickOrigin)
        } else {
            loginState = STATE.NONE
            LoginUtils.facebookLogout()
            val title = getString(R.string.error_facebook)
            val message = getString(R.string.error_facebook_accept_permissions)
            showFailureDialog(title, message)
        }
    }

    fun warnNotOnline() {
        val title = getString(R.string.error_unable_login)
        val message = getString(R.string.error_not_online_check)
        showFailureDialog(title, message)
    }

    /**
     * Public entry for dialogs with no particular service error. Dismissing one with UNKNOWN does
     * not open the store in onEventMainThread.
     */
    fun showFailureDialog(title: String, message: String) {
        showFailureDialog(title, message, ServiceErrorEnum.UNKNOWN)
    }

    private fun showFailureDialog(title: String, message: String, error: ServiceErrorEnum) {
        try {
            val df = LoginFailureDialogFragment.newInstance(title, message, error)
            df.show(supportFragmentManager, LoginFailureDialogFragment::class.java.simpleName)
        } catch (e: Exception) {
            Toast.makeText(this, message, Toast.LENGTH_LONG).show()
        }

    }

    fun goToOnboardingActivity(isNewUser: Boolean) {
        val intent = Intent(this, LoginOnboardingActivity::class.java)
        // The destination reads LOGIN_TYPE as "SIGN_UP" or "SIGN_IN".
        if (isNewUser) {
            intent.putExtra("LOGIN_TYPE", "SIGN_UP")
        } else {
            intent.putExtra("LOGIN_TYPE", "SIGN_IN")
        }
        startActivity(intent)
        // Finishing means back from onboarding does not return to this login screen.
        finish()
    }

    fun startMainActivity() {
        loginState = STATE.NONE
        // Push registration is skipped when Utils.isAmazon() reports true.
        if (!Utils.isAmazon()) {
            GCMUtils.handleGcm(this)
        }

        val intent = Intent(this, SbMainActivity::class.java)
        // CLEAR_TOP drops any instance of the main activity already on the task stack above a new
        // one.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)

        if (isNewUser) {
            intent.putExtra("LOGIN_TYPE", "SIGN_UP")
        } else {
            intent.putExtra("LOGIN_TYPE", "SIGN_IN")
        }

        // Passes on the data URI this activity was started with, so the main activity can act on
        // it after login.
        if (this.intent != null && this.intent.data != null) {
            intent.data = this.intent.data
        }
        startActivity(intent)

        finish()
    }

    internal fun signInWithGoogleToken(authToken: String) {
        // The token is sent as a one-entry body under "authToken", the same shape the Facebook
        // login uses.
        val body = HashMap<String, String>()
        body.put("authToken", authToken)

        // The call runs on the IO scheduler and delivers to the main thread, so the observer
        // methods can touch views directly.
        ApiV2RestClient.getApiV2Client().userLoginWithGoogle(body).
                subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Observer<SbLoginToken> {
                    override fun onError(e: Throwable?) {
                        progressBar.visibility = View.GONE
                        SbAttributionManager.getInstance().onLoginFailure()
                        Toast.makeText(this@SignUpLoginActivity, R.string.sign_up_error, Toast.LENGTH_LONG).show()
                    }

                    // The session token is saved before getUserIdAndInfoV2 runs. onNext throws if
                    // the server returns a null login token object.
                    override fun onNext(sbLoginToken: SbLoginToken?) {
                        PreferenceUtils.saveToken(sbLoginToken!!.token)
                        loginState = STATE.NONE
                        val isNewUser = sbLoginToken.newUser
                        this@SignUpLoginActivity.isNewUser = isNewUser
                        this@SignUpLoginActivity.isGoogle = true

                        // The click origin maps to the analytics screen. For example, a returning
                        // user who tapped Google on the login screen sends LOGIN_VIEW,
                        // SUCCESSFUL_LOGIN and "google".
                        val screen = when (oAuthClickOrigin) {
                            SignUpLoginActivity.OAuthClickOrigin.INTRO_FRAGMENT -> EventCategory.LOGGED_OUT_VIEW
                            SignUpLoginActivity.OAuthClickOrigin.LOGIN_FRAGMENT -> EventCategory.LOGIN_VIEW
                            SignUpLoginActivity.OAuthClickOrigin.SIGN_UP_FRAGMENT -> EventCategory.SIGNUP_VIEW
                        }
                        val action = if (isNewUser) EventAction.SUCCESSFUL_SIGNUP else EventAction.SUCCESSFUL_LOGIN
                        Utils.sendGoogleAnalyticsEvent(this@SignUpLoginActivity, screen, action, "google", 0L)
                        // The local isNewUser is passed on explicitly, and the field set above is
                        // what startMainActivity reads later.
                        getUserIdAndInfoV2(isNewUser)
                    }

                    override fun onCompleted() {
                    }
                })
    }

    private fun signInWithFacebookToken(authToken: String) {
        // The progress bar is shown here because the Facebook path, unlike the Google path, shows
        // nothing before this point.
        progressBar.visibility = View.VISIBLE
        val body = HashMap<String, String>()
        body.put("authToken", authToken)
        // Same flow as signInWithGoogleToken except for the endpoint, the isFacebook flag and the
        // "facebook" analytics label.
        ApiV2RestClient.getApiV2Client().userLoginWithFacebook(body).
                subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Observer<SbLoginToken> {
                    override fun onError(e: Throwable?) {
                        progressBar.visibility = View.GONE
                        SbAttributionManager.getInstance().onLoginFailure()
                        Toast.makeText(this@SignUpLoginActivity, R.string.sign_up_error, Toast.LENGTH_LONG).show()

                    }

                    override fun onNext(sbLoginToken: SbLoginToken?) {
                        PreferenceUtils.saveToken(sbLoginToken!!.token)
                        loginState = STATE.NONE
                        val isNewUser = sbLoginToken.newUser
                        this@SignUpLoginActivity.isNewUser = isNewUser
                        this@SignUpLoginActivity.isFacebook = true
                        val screen = when (oAuthClickOrigin) {
                            SignUpLoginActivity.OAuthClickOrigin.INTRO_FRAGMENT -> EventCategory.LOGGED_OUT_VIEW
                            SignUpLoginActivity.OAuthClickOrigin.LOGIN_FRAGMENT -> EventCategory.LOGIN_VIEW
                            SignUpLoginActivity.OAuthClickOrigin.SIGN_UP_FRAGMENT -> EventCategory.SIGNUP_VIEW
                        }
                        val action = if (isNewUser) EventAction.SUCCESSFUL_SIGNUP else EventAction.SUCCESSFUL_LOGIN
                        Utils.sendGoogleAnalyticsEvent(this@SignUpLoginActivity, screen, action, "facebook", 0L)
                        getUserIdAndInfoV2(isNewUser)
                    }

                    override fun onCompleted() {
                    }
                })
    }

    private fun getUserIdAndInfoV2(isNewUser: Boolean) {
        val service = ApiV2RestClient.getApiV2Client()
        service.getUserInfo().subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Observer<UserDisplayV2> {
                    // A failed profile fetch leaves the saved session token in place and shows the
                    // exception cause's message, which may be null.
                    override fun onError(e: Throwable?) {
                        progressBar.visibility = View.GONE
                        Toast.makeText(this@SignUpLoginActivity, e?.cause?.message, Toast.LENGTH_LONG).show()
                    }

                    override fun onNext(user: UserDisplayV2) {
                        // PRO_FOR_ALL is written only when the server sends true, and it is never
                        // cleared here.
                        if (user.proForAll!=null && user.proForAll) {
                            PreferenceUtils.writeSharedPrefValue(this@SignUpLoginActivity, "PRO_FOR_ALL", true)
                        }
                        // The user id is required: a null id throws here, before any navigation.
                        val userId = user.id!!
                        PreferenceUtils.saveUserId(userId)

                        Utils.initAmplitudeTrackingWithUserId(this@SignUpLoginActivity, userId)

                        // The Amplitude type is chosen in the order isGoogle, then isFacebook,
                        // then "Email"; the event is Sign_Up for new users and Log_In otherwise.
                        if (isNewUser) {
                            Log.d(TAG, "Logging: Amplitude isSbNewUserFromGoogOrFb ")
                            if(isGoogle){
                                Utils.sendAmplitudeTracking(this@SignUpLoginActivity, AmplitudeEvent.Sign_Up, linkedMapOf(Pair(AmplitudeProp.type.name,"Google")))
                            }else if(isFacebook){
                                Utils.sendAmplitudeTracking(this@SignUpLoginActivity, AmplitudeEvent.Sign_Up, linkedMapOf(Pair(AmplitudeProp.type.name,"Facebook")))
                            }else{
                                Utils.sendAmplitudeTracking(this@SignUpLoginActivity, AmplitudeEvent.Sign_Up, linkedMapOf(Pair(AmplitudeProp.type.name,"Email")))
                            }
                        } else {
                            Log.d(TAG, "Logging: Amplitude not isSbNewUserFromGoogOrFb ")
                            if(isGoogle){
                            Utils.sendAmplitudeTracking(this@SignUpLoginActivity, AmplitudeEvent.Log_In, linkedMapOf(Pair(AmplitudeProp.type.name,"Google")))
                            }else if(isFacebook){
                                Utils.sendAmplitudeTracking(this@SignUpLoginActivity, AmplitudeEvent.Log_In, linkedMapOf(Pair(AmplitudeProp.type.name,"Facebook")))
                            }else{
                                Utils.sendAmplitudeTracking(this@SignUpLoginActivity, AmplitudeEvent.Log_In, linkedMapOf(Pair(AmplitudeProp.type.name,"Email")))
                            }
                        }

                        PreferenceUtils.savePremium(user.premium)
                        PreferenceUtils.savePremiumLevel(user.premiumLevel)

                        // First name is saved even when null, replacing any name stored from
                        // Facebook; last name is saved only when present.
                        PreferenceUtils.saveUserFirstName(user.firstName)
                        if (user.lastName!= null) {
                            PreferenceUtils.saveUserLastName(user.lastName)
                        }

                        Utils.setUpGoogleTrackingWithUserId(this@SignUpLoginActivity, "UX",
                                "Sign In", null, null)
                        SbAttributionManager.getInstance().onLoginSuccess(isNewUser)

                        // New users go to onboarding; returning users go to the main activity.
                        // Both paths finish this activity.
                        if (isNewUser) {
                            goToOnboardingActivity(isNewUser)
                        } else {
                            startMainActivity()
                        }
                    }

                    override fun onCompleted() {
                    }
                })
    }

    /**
     * EventBus calls this by its name on the main thread while the activity is registered between
     * onStart and onStop.
     */
    fun onEventMainThread(event: LoginFailureDialogDismissEvent) {
        Log.d(TAG, "Logging: OBSOLETE_CLIENT_ERROR  onEventMainThread event.error " + event.error)
        // Only dismissing an obsolete-client error opens the store; every other error is just
        // logged.
        if (event.error === ServiceErrorEnum.OBSOLETE_CLIENT_ERROR) {
            StoreUtils.openStore()
        }
    }

    /**
     * Login progress shared by the Google and Facebook flows; see loginState.
     */
    enum class STATE {
        NONE,
        OAUTH_PENDING_PERMISSIONS
    }

    /**
     * The constant names are stored in saved instance state and read back with valueOf.
     */
    enum class OAuthClickOrigin {
        INTRO_FRAGMENT,
        LOGIN_FRAGMENT,
        SIGN_UP_FRAGMENT
    }

    companion object {
        internal val TAG = SignUpLoginActivity::class.java.simpleName
        /**
         * Fragment tags; onBackPressed finds the current screen by these tags, so they must match
         * the ones passed to replace.
         */
        private val LOGIN = "LOGIN"
        private val SIGN_UP = "SIGN_UP"
        private val RESET_PASSWORD = "RESET_PASSWORD"
        private val INTRO = "INTRO"
        /**
         * Bundle keys used by onSaveInstanceState and read back in onCreate.
         */
        private val KEY_IS_NEW_USER = "KEY_IS_NEW_USER"

        private val KEY_OATH_CLICK_ORIGIN = "KEY_OATH_CLICK_ORIGIN"
        private val KEY_GOOGLE_ACCOUNT_NAME = "KEY_GOOGLE_ACCOUNT_NAME"
        val EXTRA_SHOW_SIGN_IN = "EXTRA_SHOW_SIGN_IN"

        /**
         * Request codes that onActivityResult dispatches on; they must differ from each other and
         * from REQ_PRO_AWARENESS.
         */
        private val GET_GOOGLE_ACCOUNT = 60061
        private val GET_GOOGLE_AUTHORIZATION = 60062

        /**
         * GoogleAuthUtil scope string: the "oauth2:" prefix followed by space-separated scope
         * URLs.
         */
        private val OATH_PERMISSIONS =
                "oauth2:https://www.googleapis.com/auth/userinfo.email  https://www.googleapis.com/auth/userinfo.profile"

        /**
         * The only request code whose cancelled result with no data is not dropped early by
         * onActivityResult.
         */
        private val REQ_PRO_AWARENESS = 60064
    }
}
