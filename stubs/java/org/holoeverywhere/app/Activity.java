// Stand-in for HoloEverywhere (not served by any registry): its Activity, an AppCompatActivity.
package org.holoeverywhere.app;

import android.support.v7.app.AppCompatActivity;

public abstract class Activity extends AppCompatActivity {
}
