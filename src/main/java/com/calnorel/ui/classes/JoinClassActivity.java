/*
 * Shows a prompt saying no class is joined, with a close control and a join control. Showing the
 * prompt and each choice send an analytics event in the JOIN_CLASS category. Only the join control
 * sets RESULT_OK. Closing finishes with the default RESULT_CANCELED, so the caller can tell
 * whether the user chose to join.
 */
package com.calnorel.ui.classes;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calnorel.R;
import com.calnorel.SbApplication;
import com.calnorel.keyconstant.EventAction;
import com.calnorel.keyconstant.EventCategory;

public class JoinClassActivity extends AppCompatActivity {


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_join_class);

        TextView textView = (TextView) findViewById(R.id.uh_oh);
        String uh_oh = "Uh oh ";
        // Character.toChars turns the code point into the one or two chars a Java String needs,
        // and the resulting symbol is appended after the text.
        String text = uh_oh + new String(Character.toChars(0x1F6A7));
        textView.setText(text);

        LinearLayout closeButton = (LinearLayout) findViewById(R.id.close_button);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((SbApplication) SbApplication.getAppContext()).sendGoogleAnalyticsEvent(EventCategory.JOIN_CLASS, EventAction.clicked_prompt_close,
                        "no class joined", 0L);
                // No result is set here, so the caller receives RESULT_CANCELED.
                finish();
            }
        });

        TextView joinClassButton = (TextView) findViewById(R.id.join_class_button);
        joinClassButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((SbApplication) SbApplication.getAppContext()).sendGoogleAnalyticsEvent(EventCategory.JOIN_CLASS, EventAction.clicked_prompt_action,
                        "no class joined", 0L);
                // RESULT_OK is the caller's signal that the user accepted the prompt.
                setResult(RESULT_OK);
                finish();
            }
        });

        ((SbApplication) SbApplication.getAppContext()).sendGoogleAnalyticsEvent(EventCategory.JOIN_CLASS, EventAction.viewed_prompt,
                "no class joined", 0L);
    }

}
