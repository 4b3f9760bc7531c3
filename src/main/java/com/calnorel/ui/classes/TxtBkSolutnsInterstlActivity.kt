/*
 * Hosts TxtBkSolutnsInterstlFrag in the content container, sliding it in from the bottom and
 * putting it on the back stack.
 */
package com.calnorel.ui.classes

import android.os.Bundle
import android.support.v7.app.AppCompatActivity

import com.calnorel.R

class TxtBkSolutnsInterstlActivity : AppCompatActivity() {

    companion object {}

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_suggested_classes)

        // On recreation the fragment manager restores the existing fragment, so adding it again
        // would stack a duplicate.
        if (savedInstanceState == null) {
        val txtBkSolutnsInterstlFrag = TxtBkSolutnsInterstlFrag()
        supportFragmentManager.beginTransaction()
                .setCustomAnimations(R.anim.slide_in_bottom, R.anim.slide_out_top)
                .add(R.id.content_layout, txtBkSolutnsInterstlFrag).addToBackStack(null).commit()
        }
    }
}
