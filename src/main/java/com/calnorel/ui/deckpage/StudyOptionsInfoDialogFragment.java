/*
 * Shows a full-screen, non-cancelable dialog fragment with three actions: upgrade or purchase,
 * create a deck, or return. newInstance stores a study-guide flag and a serialized document in the
 * arguments. The flag switches the header copy and the upgrade label, and it chooses between the
 * study-guide purchase flow and the upgrade screen. The upgrade and create actions first remove
 * the fragment tagged "studyOptionsDialog", then launch their flow and dismiss this dialog. The
 * instance is retained across configuration changes, and onDestroyView keeps the retained dialog
 * from being dismissed.
 */
package com.calnorel.ui.deckpage;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.sb.data.client.document.DocumentBase;
import com.calnorel.R;
import com.calnorel.ui.activity.SbActivityHelper;
import com.calnorel.util.FontUtils;

import org.holoeverywhere.app.Activity;
import org.holoeverywhere.app.Dialog;
import org.holoeverywhere.app.DialogFragment;
import org.holoeverywhere.widget.Toast;

public class StudyOptionsInfoDialogFragment extends DialogFragment {

    private static final String TAG = StudyOptionsInfoDialogFragment.class.getSimpleName();
    private static final String ARG_ISSTUDYGUIDE = "ARG_ISSTUDYGUIDE";
    private static final String ARG_DOCUMENT_BASE = "ARG_DOCUMENT_BASE";

    private Boolean isStudyGuide = false;
    private Button mButton;
    private Button mUpgradeBtn;
    private Button mCreateBtn;
    private DocumentBase mDocumentBase;

    /**
     * isStudyG is unboxed by putBoolean, so passing null throws NullPointerException. documentBase
     * is stored through putSerializable.
     */
    public static StudyOptionsInfoDialogFragment newInstance(Boolean isStudyG, DocumentBase documentBase) {
        Bundle args = new Bundle();
        args.putBoolean(ARG_ISSTUDYGUIDE, isStudyG);
        args.putSerializable(ARG_DOCUMENT_BASE, documentBase);
        StudyOptionsInfoDialogFragment frag = new StudyOptionsInfoDialogFragment();
        frag.setArguments(args);
        return frag;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps this fragment instance, and its fields, across configuration changes, which the
        // dismiss-message handling in onDestroyView depends on.
        setRetainInstance(true);
        // Disables back-key and outside-touch cancellation. The key listener in onCreateDialog
        // handles back explicitly instead.
        setCancelable(false);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs once the dialog window exists and makes it fill the screen in both dimensions.
        getDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onDestroyView() {
        // Keep the retained dialog from being dismissed when the view is destroyed
        if (getDialog() != null && getRetainInstance()) {
            getDialog().setDismissMessage(null);
        }
        super.onDestroyView();
    }

    //Applies the brand fonts to the view
    private void applyBrandFont(View v) {
        if (v != null && v instanceof ViewGroup) {
            ViewGroup viewGroup = (ViewGroup) v;
            FontUtils.applyFont(viewGroup, R.string.font_light);
            FontUtils.setTypeface(v, R.id.header, R.string.font_thin);

        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Inflated with no parent, because the view is attached later through
        // dialog.setContentView.
        View view = getSupportActivity().getLayoutInflater().inflate(R.layout.dialog_studyoptions_info_preview, null);
        mUpgradeBtn = (Button)view.findViewById(R.id.button_upgrade);

        // Without the flag, the header and upgrade button keep the text set in the layout.
        if (getArguments().getBoolean(ARG_ISSTUDYGUIDE)) {
            ((TextView)view.findViewById(R.id.header_copy)).setText(R.string.preview_info_copy_studyguide);
            mUpgradeBtn.setText(R.string.studyguide_price);
        }

        mUpgradeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Looks up the study options dialog by its tag so it can be closed before the next
                // screen opens.
                StudyOptionsDialogFragment studyOptionsDialogFragment = (StudyOptionsDialogFragment)getFragmentManager().findFragmentByTag("studyOptionsDialog");
                // commitAllowingStateLoss lets the removal go through even after the activity has
                // saved its state.
                StudyOptionsInfoDialogFragment.this.getSupportFragmentManager().beginTransaction().remove(studyOptionsDialogFragment).commitAllowingStateLoss();
                SbActivityHelper activityHelper = SbActivityHelper.getInstance();


                if (getArguments().getBoolean(ARG_ISSTUDYGUIDE)) {
                    // The document is read from the arguments at click time rather than when the
                    // dialog is built.
                    mDocumentBase = (DocumentBase) getArguments().getSerializable(ARG_DOCUMENT_BASE);
                    if (mDocumentBase != null) {
                        activityHelper.showStudyGuidePurchaseUi(StudyOptionsInfoDialogFragment.this, mDocumentBase, "preview");
                    } else {
                        // Without a document, only an error toast appears, and the dialog is still
                        // dismissed below.
                        Toast.makeText(StudyOptionsInfoDialogFragment.this.getSupportActivity(), R.string.error_in_app_billing, Toast.LENGTH_SHORT).show();
                    }

                } else {
                    activityHelper.showUpgradeFragment(StudyOptionsInfoDialogFragment.this.getSupportActivity());

                }
                // Reached in every branch, so this dialog always closes after the upgrade action.
                StudyOptionsInfoDialogFragment.this.dismiss();
            }
        });

        mCreateBtn = (Button)view.findViewById(R.id.button_create);

        mCreateBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                StudyOptionsDialogFragment studyOptionsDialogFragment = (StudyOptionsDialogFragment)getFragmentManager().findFragmentByTag("studyOptionsDialog");
                StudyOptionsInfoDialogFragment.this.getSupportFragmentManager().beginTransaction().remove(studyOptionsDialogFragment).commitAllowingStateLoss();
                SbActivityHelper activityHelper = SbActivityHelper.getInstance();

                //Creates deck, no deck list to return with the null arg
                activityHelper.createDeck(StudyOptionsInfoDialogFragment.this.getSupportActivity(), null);
                StudyOptionsInfoDialogFragment.this.dismiss();
            }

        });

        // Return only dismisses and does not touch the study options dialog.
        mButton = (Button)view.findViewById(R.id.button_return);
        mButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StudyOptionsInfoDialogFragment.this.dismiss();
            }

        });

        // Built with a custom modal style, and the title is removed below before the content is
        // set.
        Dialog dialog = new Dialog(getSupportActivity(), R.style.AcceptProModal_Dialog);
        dialog.setOnKeyListener(new Dialog.OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Back dismisses directly because the fragment is not cancelable. Returning false
                // leaves the event unconsumed.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    StudyOptionsInfoDialogFragment.this.dismiss();
                }
                return false;
            }

        });
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCanceledOnTouchOutside(false);
        // The fragment itself is the dismiss listener, so DialogFragment's own dismiss handling
        // runs.
        dialog.setOnDismissListener(this);
        dialog.setContentView(view);

        return dialog;
    }
}
