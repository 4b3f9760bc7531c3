/*
 * Shows a web page whose URL is read from shared preferences, with a close control that a stored
 * flag shows or hides. The page's script calls into the fragment through an interface registered
 * under the JS_INTERFACE name. Its button handler opens the store listing for a stored package
 * name, then finishes the host activity and posts a PermissionsChangeEvent. The URL, flag and
 * package name are read in onViewCreated, so the handler uses the values from the latest view
 * creation.
 */
package com.calnorel.ui.upgrade

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.JavascriptInterface
import android.webkit.WebView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.Toast

import com.calnorel.R
import com.calnorel.events.PermissionsChangeEvent
import com.calnorel.ui.fragment.AbstractSbFragment
import com.calnorel.util.PreferenceUtils
import com.calnorel.util.StringUtils

import de.greenrobot.event.EventBus

class KillSwitchFrag : AbstractSbFragment() {
    private var progressBar: ProgressBar? = null


    /**
     * Package name of the app opened in the store from the kill switch page
     */
    private var killSwitchAppPackageName: String? = ""
    /**
     * The kill switch upgrade page loaded in the web view
     */
    private var killSwitchUpgradeUrl: String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState);
        // retain this fragment
        retainInstance = true;
    }

    override fun onCreateView(inflater: LayoutInflater,
                              container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.frag_killswitch_interstitial, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        progressBar =  view.findViewById<View>(R.id.progress_bar) as ProgressBar

        // Enables JavaScript so the loaded page can run scripts and call the registered interface.
        val settings = getView()!!.findViewById<WebView>(R.id.killswitch_webView).getSettings()
        settings.javaScriptEnabled = true

        getView()!!.findViewById<WebView>(R.id.killswitch_webView).addJavascriptInterface(
                JavaScriptInterface(), JS_INTERFACE)

        // An empty or missing URL leaves the web view unloaded, and a server error toast is shown
        // instead.
        killSwitchUpgradeUrl = PreferenceUtils.getSharedPrefValue(activity,
                "KILL_SWITCH_UPGRADE_URL", "")

        if (StringUtils.isNullOrEmpty(killSwitchUpgradeUrl)) {
            Toast.makeText(activity, R.string.error_server_try_again, Toast.LENGTH_SHORT).show()
        } else {
            getView()!!.findViewById<WebView>(R.id.killswitch_webView).loadUrl(killSwitchUpgradeUrl)
        }


        val closeButton = view.findViewById<View>(R.id.killswitch_close_ll) as LinearLayout

        // The cast fails if the host is not a KillSwitchActivity. Unlike the back key and store
        // paths, closing here posts no PermissionsChangeEvent.
        closeButton.setOnClickListener{
            (activity as KillSwitchActivity).finish()
        }

        val isCloseable = PreferenceUtils.getSharedPrefValue(activity,
                "KILL_SWITCH_CLOSEABLE", false)

        // The flag defaults to false, so the close control stays hidden unless the preference is
        // set.
        closeButton.setVisibility(if (isCloseable) View.VISIBLE else View.GONE)




        killSwitchAppPackageName = PreferenceUtils.getSharedPrefValue(activity,
                "KILL_SWITCH_APP_PACKAGE_NAME", "")
        StringUtils.isNullOrEmpty(killSwitchAppPackageName)
    }


    private inner class JavaScriptInterface {
        @JavascriptInterface // must be added for API 17 or higher

        fun onClickJavascriptButton() {
            // Tries the market scheme first. If no app handles it, the catch opens the HTTPS store
            // page for the same package id.
            if (!StringUtils.isNullOrEmpty(killSwitchAppPackageName)) {
                try {
                    startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id="
                            + killSwitchAppPackageName)))
                } catch (anfe: ActivityNotFoundException) {
                    startActivity(Intent(Intent.ACTION_VIEW,
                            Uri.parse("https://play.google.com/store/apps/details?id="
                                    + killSwitchAppPackageName)))
                }
                (activity as KillSwitchActivity).finish()
                EventBus.getDefault().post(PermissionsChangeEvent())
            } else {
                // An empty package name means there is nothing to open, so the activity stays open
                // and shows an error.
                Toast.makeText(activity, R.string.error_server_try_again,
                        Toast.LENGTH_SHORT).show()
            }
        }
    }

    companion object {
        private var JS_INTERFACE = "JsInterface"
        private val TAG = KillSwitchFrag::class.java.simpleName
    }
}
