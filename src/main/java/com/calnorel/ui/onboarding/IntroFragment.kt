/*
 * Shows the signed-out intro screen: a four-page pager that advances itself every four seconds, a
 * row of four dots marking the current page, sign-in and sign-up buttons that forward to the host
 * SignUpLoginActivity, and a legal text whose links send analytics events when tapped.
 * onViewCreated wires every view and listener and fills the lateinit fields, so it has to finish
 * before onResume posts the first auto-advance. A main-looper Handler drives the auto-advance: the
 * runnable reposts itself after each page change, a touch cancels it and posts it again, and
 * onPause removes it. Debuggable builds also show a server editor, and an attribution label shows
 * text built from SbAttributionManager and the stored referrer parameters.
 */
package com.calnorel.ui.onboarding

import android.annotation.SuppressLint
import android.app.AlertDialog
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.support.v4.view.PagerAdapter
import android.support.v4.view.ViewPager
import android.text.Editable
import android.text.SpannableString
import android.text.TextUtils
import android.text.TextWatcher
import android.text.method.LinkMovementMethod
import android.text.style.URLSpan
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.PopupMenu
import android.widget.RelativeLayout
import android.widget.TextView
import android.support.v4.app.Fragment

import com.calnorel.R
import com.calnorel.analytics.SbAttributionManager
import com.calnorel.events.AttributionStateChangeEvent
import com.calnorel.keyconstant.EventAction
import com.calnorel.keyconstant.EventCategory
import com.calnorel.util.PreferenceUtils
import com.calnorel.util.Utils

class IntroFragment : Fragment() {

    companion object {
        /**
         * the time interval (in ms) for the view pager to advance to the next card
         */
        private const val INTERVAL = 4 * 1000

        /**
         * the number of fragments in the view pager
         */
        private const val FRAG_COUNT = 4
    }

    /**
     * Assigned in initDebugUiOptions for debuggable builds and again later in onViewCreated;
     * updateAttributionDisplay writes its text.
     */
    private lateinit var attribution: TextView
    private lateinit var debugLayout: LinearLayout
    private lateinit var viewPager: ViewPager
    /**
     * Page indicators for pages 0 to 3; highlightDot keeps exactly one of them active for a valid
     * position.
     */
    private lateinit var dot1: View
    private lateinit var dot2: View
    private lateinit var dot3: View
    private lateinit var dot4: View

    /**
     * Handler that is responsible for moving the viewpager to the next page based on our interval
     */
    private lateinit var handler: Handler

    /**
     * Advances the pager one page and wraps from the last page back to the first; with FRAG_COUNT
     * 4, item 3 goes to 0 and item 1 goes to 2. It reads viewPager, so it may only run after
     * onViewCreated has assigned it.
     */
    private var runnable: Runnable = object : Runnable {
        override fun run() {
            if (viewPager.currentItem == FRAG_COUNT - 1) {
                // start from the beginning
                viewPager.currentItem = 0
            } else {
                // display the next fragment
                viewPager.currentItem = viewPager.currentItem + 1
            }
            // Reposting here keeps the cycle going every INTERVAL (4000 ms) until onPause or a
            // touch removes the pending callback.
            runHandler()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_intro, container, false)
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Bound to the main looper, so the runnable and the delayed attribution retry both run on
        // the UI thread, where views may be touched.
        handler = Handler(Looper.getMainLooper())

        debugLayout = view.findViewById(R.id.debug_options)
        // Hidden by default; only debuggable builds show the panel and wire its controls.
        debugLayout.visibility = View.GONE
        // Debuggable builds show the server field, as the profile's debug category does.
        if (PreferenceUtils.isDebuggable()) {
            debugLayout.visibility = View.VISIBLE
            initDebugUiOptions(view)
        }

        val login = view.findViewById<TextView>(R.id.log_in)
        // The event is sent before the host check in openLoginScreen, so it is logged even when
        // the click then does nothing.
        login.setOnClickListener {
            Utils.sendGoogleAnalyticsEvent(context, EventCategory.LOGGED_OUT_VIEW, EventAction.CLICKED_LOGIN, "", 0)
            openLoginScreen()
        }

        val googleContainer = view.findViewById<RelativeLayout>(R.id.google_login)
        googleContainer.setOnClickListener {
            // Clicks are ignored when the fragment is detached or hosted by another activity, and
            // in that case no event is sent either.
            if (activity is SignUpLoginActivity) {
                Utils.sendGoogleAnalyticsEvent(context, EventCategory.LOGGED_OUT_VIEW, EventAction.CLICKED_GOOGLE_CONTINUE, "", 0)
                (activity as SignUpLoginActivity).googleSignIn(SignUpLoginActivity.OAuthClickOrigin.INTRO_FRAGMENT)
            }
        }
        if (Utils.isAmazon()) googleContainer.visibility = View.GONE

        val facebookContainer = view.findViewById<RelativeLayout>(R.id.facebook_login)
        facebookContainer.setOnClickListener {
            if (activity is SignUpLoginActivity) {
                Utils.sendGoogleAnalyticsEvent(context, EventCategory.LOGGED_OUT_VIEW, EventAction.CLICKED_FACEBOOK_CONTINUE, "", 0)
                (activity as SignUpLoginActivity).facebookSignIn(SignUpLoginActivity.OAuthClickOrigin.INTRO_FRAGMENT)
            }
        }
        if (Utils.isEduApp()) facebookContainer.visibility = View.GONE

        val moreOptions = view.findViewById<TextView>(R.id.more_options)
        moreOptions.setOnClickListener {
            Utils.sendGoogleAnalyticsEvent(context, EventCategory.LOGGED_OUT_VIEW, EventAction.CLICKED_MORE_OPTIONS, "", 0)
            moreOptions()
        }

        val legalText = view.findViewById<TextView>(R.id.legal_text)
        // The string resource carries its links as URLSpans, which the next block swaps for
        // tracking spans.
        legalText.setText(R.string.intro_legal)

        // replace the URLSpans with a custom version so we can track when URLs are clicked
        val s = SpannableString(legalText.text)
        // Each replacement keeps the original start, end and flags; the first span returned gets
        // the terms-of-use action and the second gets the privacy-policy action.
        val spans = s.getSpans(0, s.length, URLSpan::class.java)
        if (spans.size != 0) {
            s.setSpan(Utils.CustomURLSpan(context, EventCategory.LOGGED_OUT_VIEW, EventAction.CLICKED_TERMS_OF_USE, spans[0].url),
                    s.getSpanStart(spans[0]), s.getSpanEnd(spans[0]), s.getSpanFlags(spans[0]))
            s.removeSpan(spans[0])

            s.setSpan(Utils.CustomURLSpan(context, EventCategory.LOGGED_OUT_VIEW, EventAction.CLICKED_PRIVACY_POLICY, spans[1].url),
                    s.getSpanStart(spans[1]), s.getSpanEnd(spans[1]), s.getSpanFlags(spans[1]))
            s.removeSpan(spans[1])
        }

        legalText.text = s
        // Without LinkMovementMethod the spans would be drawn, but taps on them would never reach
        // their click handlers.
        legalText.movementMethod = LinkMovementMethod.getInstance()

        viewPager = view.findViewById(R.id.intro_pager)
        val inflater = LayoutInflater.from(context)
        val adapter = IntroAdapter(inflater)
        viewPager.adapter = adapter
        viewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            }

            override fun onPageSelected(position: Int) {
                // Runs for swipes and for the runnable's page changes alike, so auto-advance also
                // moves the dots and logs an event.
                highlightDot(position)
                if (context != null) {
                    // The label is one-based, so page 0 is reported as "1" and page 3 as "4".
                    Utils.sendGoogleAnalyticsEvent(context, EventCategory.LOGGED_OUT_VIEW,
                            EventAction.SCROLLED_VALUE_PROP, (position + 1).toString(), 0)
                }
            }

            override fun onPageScrollStateChanged(state: Int) {
            }
        })
        viewPager.setOnTouchListener(object : View.OnTouchListener {
            override fun onTouch(v: View, event: MotionEvent?): Boolean {
                // if the user touches the view, stop auto-scrolling through view-pager
                handler.removeCallbacks(runnable)

                // if the action finished, restart the handler.
                if (event?.action == MotionEvent.ACTION_UP) {
                    handler.postDelayed(runnable, INTERVAL.toLong())
                }
                return false
            }
        })

        dot1 = view.findViewById(R.id.intro_dot_1)
        dot2 = view.findViewById(R.id.intro_dot_2)
        dot3 = view.findViewById(R.id.intro_dot_3)
        dot4 = view.findViewById(R.id.intro_dot_4)
        // The first dot starts active because the pager opens on page 0 before any page change is
        // reported.
        dot1.setBackgroundResource(R.drawable.indicator_active)

        attribution = view.findViewById(R.id.attribution_label)
        attribution.setOnClickListener {
            // The popup is anchored to the fragment's root view; its listener returns true for
            // every item, so each click counts as handled, and only reset_adjust triggers an
            // action.
            val popup = PopupMenu(activity, view)
            popup.setOnMenuItemClickListener {menuItem ->
                if (menuItem.itemId == R.id.reset_adjust) {
                    SbAttributionManager.resetAdjust()
                }
                true
            }
            popup.inflate(R.menu.attribution_popup)
            popup.show()
        }
        updateAttributionDisplay()

        Utils.sendGoogleAnalyticsEvent(context, EventCategory.LOGGED_OUT_VIEW, EventAction.VIEWED_LOGGED_OUT_VIEW, "", 0)
    }

    override fun onResume() {
        super.onResume()
        // Starts the first delayed advance; each run then reposts itself.
        runHandler()
    }

    override fun onPause() {
        // Removing the callback before pausing stops page changes and reposts while the fragment
        // is not in the foreground; onResume posts it again.
        handler.removeCallbacks(runnable)
        super.onPause()
    }

    /**
     * utility method for kicking off the auto-scroll or "panning" through the fragments
     * of the viewpager
     */
    private fun runHandler() {
        // Each call adds one pending run of the runnable, due 4000 ms later.
        handler.postDelayed(runnable, INTERVAL.toLong())
    }

    /**
     * opens the login screen
     */
    private fun openLoginScreen() {
        // Does nothing when the fragment is detached or hosted by another activity.
        if (activity != null && activity is SignUpLoginActivity) {
            (activity as SignUpLoginActivity).openLoginScreen()
        }
    }

    /**
     * opens the "more options" screen which allows the user to create an account by email
     */
    private fun moreOptions() {
        if (activity != null && activity is SignUpLoginActivity) {
            (activity as SignUpLoginActivity).openSignUpScreen()
        }
    }

    /**
     * Resets all four dots to inactive, then marks the one for position; a position outside 0 to 3
     * leaves every dot inactive.
     */
    private fun highlightDot(position: Int) {

        dot1.setBackgroundResource(R.drawable.indicator_inactive)
        dot2.setBackgroundResource(R.drawable.indicator_inactive)
        dot3.setBackgroundResource(R.drawable.indicator_inactive)
        dot4.setBackgroundResource(R.drawable.indicator_inactive)

        when (position) {
            0 -> dot1.setBackgroundResource(R.drawable.indicator_active)
            1 -> dot2.setBackgroundResource(R.drawable.indicator_active)
            2 -> dot3.setBackgroundResource(R.drawable.indicator_active)
            3 -> dot4.setBackgroundResource(R.drawable.indicator_active)
        }
    }

    private fun initDebugUiOptions(rootView: View) {
        val hide = rootView.findViewById<TextView>(R.id.api_label)

        val edit = rootView.findViewById<EditText>(R.id.api_server)
        // Prefilled with the stored server; the default shows as a hint only while the field is
        // empty.
        edit.setText(PreferenceUtils.getApiServer())
        edit.hint = PreferenceUtils.DEFAULT_API_SERVER
        edit.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}

            override fun afterTextChanged(s: Editable) {
                // Every edit tries to save the current text; the text turns gray when
                // saveApiServer returns true and red when it returns false, and the text stays in
                // the field either way.
                if (PreferenceUtils.saveApiServer(s.toString())) {
                    edit.setTextColor(resources.getColor(R.color.gray125))
                } else {
                    edit.setTextColor(resources.getColor(R.color.red))
                }
            }
        })

        // Hides the panel only for this view; nothing is stored, so it shows again the next time
        // the view is created.
        hide.setOnClickListener { debugLayout.visibility = View.GONE }

        val servers = rootView.findViewById<Button>(R.id.api_server_pick)
        servers.setOnClickListener {
            val serverList = resources.getStringArray(R.array.debug_servers)
            val builder = AlertDialog.Builder(activity)
            // setText fires the TextWatcher above, so picking a server saves it the same way
            // typing does.
            builder.setItems(serverList) { _, which -> edit.setText(serverList[which]) }
            builder.setTitle("Choose a dev API server")
            builder.setCancelable(true)
            builder.show()
        }

        attribution = rootView.findViewById(R.id.attribution_label)

        updateAttributionDisplay()
    }

    //
    // Eventbus/attribution
    //

    fun onEvent(event: AttributionStateChangeEvent) {
    }

    /**
     * Builds the label from the manager's readable state and the UTM string made from the stored
     * referrer parameters: "state: utm" when the UTM string is non-empty, otherwise the state
     * alone.
     */
    private fun updateAttributionDisplay() {
        val manager = SbAttributionManager.getInstance()
        val state = manager.state.friendlyString

        val utm = SbAttributionManager.getUtmString(PreferenceUtils.getReferrerParams())

        val rootView = view
        // While the fragment has no view, the method reposts itself on the handler every 1000 ms
        // and returns without touching the label.
        if (rootView == null) {
            // the view doesn't exist yet, so try again after a bit
            handler.postDelayed(Runnable{updateAttributionDisplay()}, 1000)
            return
        }

        if (!TextUtils.isEmpty(utm)) {
            attribution.text = "$state: $utm"
        } else {
            attribution.text = state
        }
    }

    //
    // Inner classes
    //

    private inner class IntroAdapter(private val inflater: LayoutInflater) : PagerAdapter() {

        /**
         * Inflates the layout for each of the four positions, adds it to the container and returns
         * the same view as the page key, which isViewFromObject and destroyItem then use.
         */
        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            // get the index's view
            return when (position) {
                0 -> inflater.inflate(R.layout.view_intro_pager_first, container, false).also {
                    container.addView(it)
                }
                1 -> inflater.inflate(R.layout.view_intro_pager_second, container, false).also {
                    container.addView(it)
                }
                2 -> inflater.inflate(R.layout.view_intro_pager_third, container, false).also {
                    container.addView(it)
                }
                3 -> inflater.inflate(R.layout.view_intro_pager_fourth, container, false).also {
                    container.addView(it)
                }
                else -> super.instantiateItem(container, position)
            }
        }

        override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
            // The key is the page view itself, so removing it from the container undoes
            // instantiateItem.
            container.removeView(obj as View)
        }

        override fun isViewFromObject(view: View, obj: Any): Boolean {
            // True only for the view that instantiateItem returned as that page's key.
            return view == obj
        }

        override fun getCount(): Int {
            // Matches the four positions instantiateItem handles and the last index at which the
            // runnable wraps back to page 0.
            return FRAG_COUNT
        }
    }


}
