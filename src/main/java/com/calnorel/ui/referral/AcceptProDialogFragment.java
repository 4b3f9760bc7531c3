/*
 * Shows a full-screen, non-cancelable dialog about referral credit, built from a price, a month
 * count and an optional array of referee names passed as arguments. onCreateDialog reads a
 * subscriber flag from the default preferences, fills the joined and credit texts, applies fonts
 * and wires a single button that may open an email chooser and then dismisses. The host activity
 * must implement Callbacks: onAttach stores it, onDetach swaps in a no-op, and onDismiss forwards
 * every dismissal to whichever is current. onResume also clears a referee-credit flag from the
 * sb_preferences file each time the dialog comes to the front.
 */
package com.calnorel.ui.referral;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.calnorel.R;
import com.calnorel.util.FontUtils;
import com.calnorel.util.Log;
import com.calnorel.util.PreferenceUtils;

public class AcceptProDialogFragment extends DialogFragment {
    private static final String TAG = AcceptProDialogFragment.class.getSimpleName();

    private static final String ARG_MONTHS = "ARG_MONTHS";
    private static final String ARG_PRICE = "ARG_PRICE";
    private static final String ARG_REFEREES = "ARG_REFEREES";

    private boolean isNonWebSubscription;
   
    private Button mButton;

    public static AcceptProDialogFragment newInstance(
            String price, int months) {
        
        return newInstance(price, months, null);
    }

    
    /**
     * Stores all three values in the arguments bundle so they survive fragment re-creation;
     * referees may be null, which the two-argument overload passes and which isReferee treats the
     * same as an empty array.
     */
    public static AcceptProDialogFragment newInstance(
            String price, int months, String[] referees) {
        Bundle args = new Bundle();
        args.putString(ARG_PRICE, price);
        args.putInt(ARG_MONTHS, months);
        args.putStringArray(ARG_REFEREES, referees);
        AcceptProDialogFragment frag = new AcceptProDialogFragment();
        frag.setArguments(args);
        return frag;
    }

    public AcceptProDialogFragment() {
    }
    
    /**
     * A dialog listener to handle Callbacks
     */
    public interface Callbacks {
        
        void onAcceptProDialogDismiss();
    }

    /**
     * A dummy implementation of the {@link Callbacks} interface that does
     * nothing. Used only when this fragment is not attached to an activity.
     */
    private static final Callbacks sDummyCallbacks = new Callbacks() {

        @Override
        public void onAcceptProDialogDismiss() {
        }
    };

    /**
     * Starts as the no-op so a dismissal before onAttach or after onDetach never reaches a
     * detached activity.
     */
    private Callbacks mCallbacks = sDummyCallbacks;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retained across configuration changes, which is why onDestroyView clears the dismiss
        // message; not cancelable, so the back key does not close it.
        setRetainInstance(true);
        setCancelable(false);
        
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Fails during attach when the host lacks the callback, rather than at the first
        // dismissal.
        if (!(activity instanceof Callbacks)) {
            throw new ClassCastException(activity.getClass().getName()
                    + " must implement " + Callbacks.class.getName());
        }
        mCallbacks = (Callbacks) activity;
    }
    
    @Override
    public void onResume() {
        super.onResume();
        // Removes the referee-credit flag every time the dialog resumes, using apply so the write
        // happens asynchronously.
        getActivity().getSharedPreferences("sb_preferences", Context.MODE_PRIVATE)
            .edit()
            .remove("USER_RECEIVED_REFEREE_CREDIT")
            .apply();
        // -1 is MATCH_PARENT for both width and height, so the dialog window fills the screen.
        getDialog().getWindow().setLayout(-1, -1);
    }
    
    @Override
    public void onDetach() {
        Log.d(TAG, "onDetach");
        super.onDetach();
        mCallbacks = sDummyCallbacks;
    }
    
    @Override
    public void onDestroyView() {
        // clear the dismiss message of the retained dialog before its view is destroyed
        if (getDialog() != null && getRetainInstance())
            getDialog().setDismissMessage(null);
        super.onDestroyView();
    }



    private boolean isReferee() {
        String[] referees = getArguments().getStringArray(ARG_REFEREES);
        // True when no referee names were passed, either null or an empty array;
        // populateJoinedView and onCreateDialog both branch on this.
        return (referees == null || referees.length == 0);
    }

    private void populateJoinedView(View view) {
        TextView joinedView = (TextView) view.findViewById(R.id.joined);

        if (isReferee()) {
            joinedView.setText(getString(R.string.joined_as_referee));
        }
        else {
            String[] referees = getArguments().getStringArray(ARG_REFEREES);
            // Only reached with at least one name. Example: ["A"] uses joined_one, ["A","B"] uses
            // joined_two, and ["A","B","C"] falls to default with "A" and a count of 2 others.
            switch (referees.length) {
                case 1:
                    joinedView.setText(getString(R.string.joined_one, referees[0]));
                    break;
    
                case 2:
                    joinedView.setText(getString(R.string.joined_two, referees[0],
                            referees[1]));
                    break;
    
                default:
                    joinedView.setText(getString(R.string.joined_many, referees[0],
                            referees.length -1));
                    break;
            }
        }
    }

    private void populateCreditView(View view) {
        TextView creditView = (TextView) view.findViewById(R.id.credit);

        String price = getArguments().getString(ARG_PRICE);
        // The month count is used twice: as a decimal string for the format and as the quantity
        // that picks the plural form, e.g. 3 gives "3" plus the plural word chosen for 3.
        int numMonths = getArguments().getInt(ARG_MONTHS);
        String numMonthsStr = Integer.toString(getArguments().getInt(ARG_MONTHS));
        creditView.setText(getString(R.string.referral_credit, price, numMonthsStr,
                getResources().getQuantityString(R.plurals.months, numMonths)));

    }

    private void applyBrandFont(View view) {
        // Fonts are set only when the root is a ViewGroup; the light font goes on everything first
        // so that the thin header override is not overwritten.
        if (view != null && view instanceof ViewGroup) {
            // apply the light font to all elements
            FontUtils.applyFont((ViewGroup) view, R.string.font_light);

            // override the font for specific elements
            FontUtils.setTypeface(view, R.id.header, R.string.font_thin);
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Read once per dialog creation; the click listener and the credit branch below both use
        // this cached value.
        isNonWebSubscription = PreferenceManager.getDefaultSharedPreferences(getActivity())
                .getBoolean("MOBILE_SUBSCRIBER" , false);
        View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_accept_pro, null);

        mButton = (Button) view.findViewById(R.id.button);
        mButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Mobile subscribers are sent to email support with a preset subject; if no app
                // can handle the chooser, a toast is shown instead of the exception propagating.
                if (isNonWebSubscription) {
                    Intent i = new Intent(Intent.ACTION_SEND);
                    i.setType("text/html");
                    i.putExtra(Intent.EXTRA_EMAIL, new String[] { "support@mail.example" });
                    i.putExtra(Intent.EXTRA_SUBJECT,
                            getString(R.string.subject_free_month_pro));
                    try {
                        startActivity(Intent.createChooser(i, "Send mail..."));
                    } catch (ActivityNotFoundException ex) {
                        Toast.makeText(getActivity(),
                                R.string.no_email_clients, Toast.LENGTH_SHORT).show();
                    }
                }
                // Dismisses in every case, after the chooser launch or toast, which triggers
                // onDismiss and the host callback.
                dismiss();
            }
        });

        if (isReferee()) {
            // make the background black if referee
            view.findViewById(R.id.background)
                    .setBackgroundColor(getResources().getColor(R.color.black));
        }
        // Premium users see the month count in the button text, pluralised by the same month
        // argument.
        if (PreferenceUtils.isPremium()) {
        	mButton.setText(getString(R.string.get_your_free_month_format, getResources()
     					.getQuantityString(R.plurals.Months, getArguments().getInt(ARG_MONTHS))));	
        }
       
        // set the joined text
        populateJoinedView(view);

        // set the credit view text
        if (isNonWebSubscription) {
            // Null checks allow layouts that lack these rows; the credit text is then replaced
            // with a fixed message that has no price or month count.
            LinearLayout txtFrmtLay = (LinearLayout)view.findViewById(R.id.text_formatting_lay);
            if (txtFrmtLay != null) {
                txtFrmtLay.setVisibility(View.GONE);
            }

            LinearLayout mediaDefLay = (LinearLayout)view.findViewById(R.id.media_definition_lay);
            if (mediaDefLay != null) {
                mediaDefLay.setVisibility(View.GONE);
            }

            TextView creditView = (TextView)view.findViewById(R.id.credit);
            creditView.setText(getString(R.string.referral_credit_nonsubs));
        } else {
            populateCreditView(view);
        }

        // apply the brand font
        applyBrandFont(view);

        // create the dialog with the brand window theme
        Dialog dialog = new Dialog(getActivity(), R.style.AcceptProModal_Dialog);
        dialog.setCanceledOnTouchOutside(false);
        // DialogFragment is itself a dismiss listener, so this routes the dialog's dismissal into
        // onDismiss below.
        dialog.setOnDismissListener(this);
        dialog.setContentView(view);
        dialog.setCanceledOnTouchOutside(true);

        return dialog;
    }


  
    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        Log.d(TAG, "onDismiss");
        // Goes to the host activity while attached, otherwise to the no-op.
        mCallbacks.onAcceptProDialogDismiss();
    }
}
