/*
 * A dialog that lets the user pick a folder, optionally with buttons to add a class or interest.
 * allowsAdding, read from the arguments in onCreate, chooses the layout and the adapter's
 * empty-list behavior. Folder data arrives over EventBus: onResume registers for sticky events and
 * starts FolderLoader only when no usable FoldersLoadedEvent is cached. onEventMainThread then
 * fills the adapter and shows the list or the error. Picks and add-button presses are reported to
 * the target fragment when it implements FolderPickerDialogCallback.
 */
package com.calnorel.ui.folderpicker;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.sb.data.client.ContentNode;
import com.calnorel.R;
import com.calnorel.loader.FolderLoader;
import com.calnorel.ui.dialog.SbDialogFragment;
import com.calnorel.ui.mainactivity.SbMainActivity;
import com.calnorel.ui.search.SaveCardToDeckActivity;
import com.calnorel.util.PreferenceUtils;

import de.greenrobot.event.EventBus;

public class FolderPickerDialogFragment extends SbDialogFragment implements
        AdapterView.OnItemClickListener {

    /**
     * Implemented by the target fragment. Both add buttons call onAddClassInterest; a list click
     * calls onFolderPicked.
     */
    public interface FolderPickerDialogCallback {

        void onFolderPicked(ContentNode folder);

        void onAddClassInterest();
    }

    private ListView list;
    private TextView error;
    private ProgressBar progressBar;
    private FolderPickerAdapter folderPickerAdapter;
    private boolean allowsAdding;

    public FolderPickerDialogFragment() {
        super();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        if(args != null) {
            allowsAdding = args.getBoolean("ADD_CLASINTERESTFLDR", false);
        }

        // Created before onCreateDialog so the list can be bound to it there.
        folderPickerAdapter = new FolderPickerAdapter(getActivity(), allowsAdding);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Keeps this instance, including the adapter, across configuration changes.
        setRetainInstance(true);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(final Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        LayoutInflater inflater = LayoutInflater.from(getContext());

        View layout;
        if (allowsAdding) {
            layout = inflater.inflate(R.layout.dialog_folder_picker_add, null);

            Button addClassBtn = (Button) layout.findViewById(R.id.addClass);
            addClassBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Both buttons notify the target, log the same custom event, then dismiss and
                    // open the matching add screen in the host activity. With any other host
                    // activity the dialog stays open.
                    Fragment targetFragment = getTargetFragment();
                    if(targetFragment instanceof FolderPickerDialogCallback) {
                        ((FolderPickerDialogCallback) targetFragment).onAddClassInterest();
                    }
                    Answers.getInstance().logCustom(new CustomEvent("fldr_add_class_interest"));

                    if (getActivity() instanceof SbMainActivity) {
                        dismiss();
                        ((SbMainActivity) getActivity()).showAddClassFragment();
                    } else if (getActivity() instanceof SaveCardToDeckActivity) {
                        dismiss();
                        ((SaveCardToDeckActivity) getActivity()).showAddClassFragment();
                    }
                }
            });

            Button addInterestBtn = (Button) layout.findViewById(R.id.addInterest);
            addInterestBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {


                    Fragment targetFragment = getTargetFragment();
                    if(targetFragment instanceof FolderPickerDialogCallback) {
                        ((FolderPickerDialogCallback) targetFragment).onAddClassInterest();
                    }
                    Answers.getInstance().logCustom(new CustomEvent("fldr_add_class_interest"));

                    if (getActivity() instanceof SbMainActivity) {
                        dismiss();
                        ((SbMainActivity) getActivity()).showAddInterestFragment();
                    } else if (getActivity() instanceof SaveCardToDeckActivity) {
                        ((SaveCardToDeckActivity) getActivity()).showAddInterestFragment();
                        dismiss();
                    }
                }
            });

        } else {
            layout = inflater.inflate(R.layout.dialog_folder_picker, null);
        }


        list = (ListView) layout.findViewById(R.id.list);
        list.setAdapter(folderPickerAdapter);
        list.setOnItemClickListener(this);

        progressBar = (ProgressBar) layout.findViewById(R.id.progress);
        error = (TextView) layout.findViewById(R.id.error);

        builder.setView(layout);
        builder.setTitle(R.string.choose_a_folder);

        Dialog dialog = builder.create();
        // Sets the full-screen flag on the dialog's window.
        dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        return dialog;
    }

    @Override
    public void onResume() {
        super.onResume();
        EventBus eventBus = EventBus.getDefault();
        // A sticky FoldersLoadedEvent already posted is delivered to onEventMainThread on
        // registration, so reopening the dialog reuses folders that were already loaded.
        eventBus.registerSticky(this);

        FolderLoader.FoldersLoadedEvent event = eventBus.getStickyEvent(FolderLoader.FoldersLoadedEvent.class);
        // A fresh load runs when no event is cached or the cached one carried no folders, so an
        // earlier failed load is retried on resume.
        if (event == null || event.folders == null) {
            new FolderLoader(eventBus, getString(R.string.unfiled), PreferenceUtils.getToken()).load();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pairs with the registration in onResume. Events posted while paused are not delivered,
        // but the sticky one is replayed on the next resume.
        EventBus.getDefault().unregister(this);
    }

    /**
     * Folders take precedence over an exception. The progress bar is hidden in every case, even
     * when the event has neither.
     */
    public void onEventMainThread(FolderLoader.FoldersLoadedEvent event) {
        if (event.folders != null) {
            folderPickerAdapter.setFolders(event.folders);
            folderPickerAdapter.notifyDataSetChanged();
            list.setVisibility(View.VISIBLE);
        } else if (event.exception != null) {
            error.setVisibility(View.VISIBLE);
        }

        progressBar.setVisibility(View.GONE);
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        if (folderPickerAdapter != null) {
            ContentNode contentNode = folderPickerAdapter.getItemContent(position);
            if (contentNode != null) {
                // The dialog is dismissed only when the target implements the callback; otherwise
                // the click has no effect.
                Fragment targetFragment = getTargetFragment();
                if(targetFragment instanceof FolderPickerDialogCallback) {
                    ((FolderPickerDialogCallback) targetFragment).onFolderPicked(contentNode);
                    dismiss();
                }
            }
        }
    }

}
