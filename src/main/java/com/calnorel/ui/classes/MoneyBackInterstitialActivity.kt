/*
 * Hosts MoneyBackInterstitialFrag, adding it to content_layout on the first creation only, where
 * it slides in from the bottom and is put on the back stack. Releasing the back key finishes the
 * whole activity.
 */
package com.calnorel.ui.classes

import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.view.KeyEvent
import com.calnorel.R

/**
 * Show  MoneyBackInterstitialFrag
 */
class MoneyBackInterstitialActivity : AppCompatActivity() {


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_suggested_classes)
        // After recreation the FragmentManager restores the fragment it already holds, so adding
        // another here would stack a duplicate.
        if (savedInstanceState != null) return

        val moneyBackInterstitialFrag = MoneyBackInterstitialFrag()

        val fragmentManager = supportFragmentManager
        val transaction = fragmentManager.beginTransaction()
        transaction.setCustomAnimations(R.anim.slide_in_bottom, R.anim.slide_out_top)
                .add(R.id.content_layout, moneyBackInterstitialFrag).addToBackStack(null)
                .commit()
    }

    override fun onKeyUp(keyCode: Int, event: KeyEvent): Boolean {
        when (keyCode) {
            // finish() closes the activity here instead of only popping the fragment, and the
            // event is still passed on to super afterwards.
            KeyEvent.KEYCODE_BACK -> finish()
        }
        return super.onKeyUp(keyCode, event)
    }

    companion object {
        private val TAG = MoneyBackInterstitialActivity::class.java.getSimpleName()
    }

}
