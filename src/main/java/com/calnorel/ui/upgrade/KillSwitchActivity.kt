/*
 * Hosts the kill switch fragment, sliding it in on first creation; releasing the back key closes
 * the activity and posts a PermissionsChangeEvent.
 */
package com.calnorel.ui.upgrade

import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.view.KeyEvent

import com.calnorel.R
import com.calnorel.events.PermissionsChangeEvent

import de.greenrobot.event.EventBus

class KillSwitchActivity : AppCompatActivity() {

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    setContentView(R.layout.activity_suggested_classes)
    val killSwitchFrag = KillSwitchFrag()

    // Only on a fresh start, because after recreation the fragment manager restores the fragment
    // itself, and adding it again would stack a second copy.
    if (savedInstanceState == null) {
      supportFragmentManager
          .beginTransaction()
          .setCustomAnimations(R.anim.slide_in_bottom,R.anim.slide_out_top)
          .add(R.id.content_layout,killSwitchFrag)
          .addToBackStack(null)
          .commit()
    }
  }

  override fun onKeyUp(keyCode: Int, event: KeyEvent): Boolean {
    // 4 is Android's back key code.
    if (keyCode == 4) {
      finish()
      EventBus.getDefault().post(PermissionsChangeEvent());
    }
    return super.onKeyUp(keyCode, event)
  }

  companion object

}
