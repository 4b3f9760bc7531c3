/*
 * Shows a prompt asking the user to join the current class. It reports the view, the close tap and
 * the join tap as analytics events under the JOIN_CLASS category. Only the join button sets
 * RESULT_OK before finishing. Closing leaves the default canceled result for the caller.
 */
package com.calnorel.ui.classes;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calnorel.R;
import com.calnorel.SbApplication;
import com.calnorel.keyconstant.EventAction;
import com.calnorel.keyconstant.EventCategory;

/**
 * UnjoinedClassActivity prompts user to join the current class.
 */

public class UnjoinedClassActivity extends AppCompatActivity{

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_unjoined_class);

        TextView getUpdatedTvw = (TextView) findViewById(R.id.get_updated);
        // Character.toChars turns each code point into one char, or into a surrogate pair when the
        // point is above 0xFFFF, so both icons can be joined into plain strings.
        String icon1 = new String(Character.toChars(0x1F4DD));
        String icon2 = new String(Character.toChars(0x2699));
        String string = "Get updated when " + icon1 + " new\nmaterials are added and for\n" + icon2 +" easy access when you need it." ;
        getUpdatedTvw.setText(string);

        LinearLayout cancelBtn = (LinearLayout) findViewById(R.id.action_close);
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SbApplication sbApplication = (SbApplication)SbApplication.getAppContext();
                // No result is set, so the caller receives the Activity default RESULT_CANCELED.
                sbApplication.sendGoogleAnalyticsEvent(EventCategory.JOIN_CLASS, EventAction.clicked_prompt_close, "join from class", 0L);
                finish();
            }
        });

        RelativeLayout joinClassBtn = (RelativeLayout) findViewById(R.id.join_class_button);
        joinClassBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SbApplication sbApplication = (SbApplication)SbApplication.getAppContext();
                sbApplication.sendGoogleAnalyticsEvent(EventCategory.JOIN_CLASS, EventAction.clicked_prompt_action, "join from class", 0L);
                // RESULT_OK is the only signal the caller gets that the user chose to join.
                setResult(RESULT_OK);
                finish();
            }
        });

        // Runs on every onCreate, so recreating the activity, for example on rotation, sends
        // another view event.
        SbApplication sbApplication = (SbApplication)SbApplication.getAppContext();
        sbApplication.sendGoogleAnalyticsEvent(EventCategory.JOIN_CLASS, EventAction.viewed_prompt, "join from class", 0L);

    }

}
