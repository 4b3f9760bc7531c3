package com.calnorel.ui.notifications;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.content.Loader;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.sb.data.client.user.UserDisplay;
import com.sb.data.client.user.UserKey;
import com.calnorel.R;
import com.calnorel.loader.NewMessageLoader;
import com.calnorel.loader.SbLoaderCallbacks;
import com.calnorel.loader.SbLoaderResult;
import com.calnorel.util.Log;
import com.calnorel.util.PreferenceUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Compose screen for a new message. A recipient can be preset as a user, a course or a class.
 * Course and class presets lock the recipient field. Classmates load through loader 13 to feed the
 * autocomplete and the Add button.
 */
public class NewMessageFragment extends AbstractMessageFragment implements SbLoaderCallbacks<List<UserDisplay>> {

    private static final String TAG = NewMessageFragment.class.getSimpleName();

    /**
     * -1 means no preset user. Otherwise it holds the USER_ID argument until the first load result
     * consumes it.
     */
    private int userId = -1;
    
    private View progressBar;
    private View mainView;
    private AutoCompleteTextView recipientText;
    private EditText subjectText;
    private EditText contentText;
    /**
     * The autocomplete adapter wraps this same list instance, so loads clear and refill it in
     * place instead of replacing it.
     */
    private List<UserDisplay> classmates = new ArrayList<UserDisplay>();
    private ClassmatesAutoCompleteAdapter classmatesAdapter;
    private View.OnClickListener recipientClickListner;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_new_message, null);

        progressBar = view.findViewById(R.id.progressBar);
        mainView = view.findViewById(R.id.main);
        
        // Recipient Text
        recipientText = (AutoCompleteTextView) view.findViewById(R.id.newMessageRecipient);
        
        // Subject Text
        subjectText = (EditText) view.findViewById(R.id.newMessageSubject);
        
        // Content Text
        contentText = (EditText) view.findViewById(R.id.newMessageContent);

        Button addButton = (Button) view.findViewById(R.id.newMessageAddButton);

        // Check to see if a recipient has already been set
        if (userRecipient != null) {
            recipientText.setText(userRecipient.getFullName());
        } else if (courseRecipient != null) {
            recipientText.setText(courseRecipient.getFullName());
            addButton.setVisibility(View.GONE);
            recipientText.setEnabled(false);
        } else if (classRecipient != null) {
            recipientText.setText(classRecipient.getName());
            addButton.setVisibility(View.GONE);
            recipientText.setEnabled(false);
        }

        // Check the arguments of this fragment for instructions on how to setup the view
        Bundle args = getArguments();
        if (args != null) {

            // Check to see if we need to automatically populate the recipients
            if (userRecipient == null && args.getInt("USER_ID") != 0) {
                userId = args.getInt("USER_ID");
            }

            // Check to automatically populate the subject
            String subject = args.getString("SUBJECT");
            if (subject != null) {
                subjectText.setText(subject);
            }

            // Check to automatically populate the body
            String body = args.getString("BODY");
            if (body != null) {
                contentText.setText(body);
            }
        }

        final LinearLayout recipientList = (LinearLayout) view.findViewById(R.id.newMessageRecipientList);

        recipientText.addTextChangedListener(new TextWatcher() {

            @Override
            public void afterTextChanged(Editable s) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // This fires on every text change, including programmatic setText calls. Any edit
                // therefore drops the recipient of the current message type, and a typed name has
                // to be chosen again or matched by the Add button.
                Log.d(TAG, "recipient cleared");
                switch (messageType) {
                    case CLASSMATE:
                        userRecipient = null;
                        break;
                    case COURSE:
                        courseRecipient = null;
                        break;
                    case CLASS:
                        classRecipient = null;
                        break;
                }
            }
        });

        recipientText.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapterView, View itemView, int position, long id) {

                if (messageType == MESSAGE_TYPE.CLASSMATE) {
                    Log.d(TAG, "onItemClick: " + position);
                    // AutoCompleteTextView replaces the text before notifying this listener, so
                    // the selection set here is not undone by the TextWatcher.
                    userRecipient = classmatesAdapter.getItem(position);
                }
            }
        });

        // The remove button's tag holds its row, and the row's tag holds the UserKey. Both tags
        // are cleared so the views stop referencing each other once the row is removed.
        recipientClickListner = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Remove the recipient row from the list
                if (messageType == MESSAGE_TYPE.CLASSMATE) {
                    View row = (View) v.getTag();
                    v.setTag(null);
                    UserKey recipient = (UserKey) row.getTag();
                    row.setTag(null);
                    userRecipientKeys.remove(recipient);
                    recipientList.removeView(row);
                }
            }
        };

        addButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Add the recipient to the list
                if (messageType == MESSAGE_TYPE.CLASSMATE) {
                    // Nothing was picked from the dropdown, so fall back to an exact full-name
                    // match. The first classmate with that name wins.
                    if (userRecipient == null) {

                        String name = recipientText.getText().toString();

                        for (UserDisplay u : classmates) {
                            if (name.equals(u.getFullName())) {
                                userRecipient = u;
                                break;
                            }
                        }

                        if (userRecipient == null) {
                            Log.d(TAG, "No classmate named '" + name + "' found");
                            if (name.length() == 0) {
                                Toast.makeText(getActivity(), 
                                        R.string.type_classmates_name, 
                                        Toast.LENGTH_LONG).show();
                            }
                            else {
                                Toast.makeText(getActivity(), 
                                        getActivity().getString(R.string.classmate_single_quote)
                                        + name
                                        + getString(R.string.single_quote_not_found),
                                        Toast.LENGTH_LONG).show();
                            }
                            return;
                        }
                    }

                    // Recipients are deduplicated by UserKey, not by display name.
                    if (userRecipientKeys.contains(userRecipient.getUserKey())) {
                        Log.d(TAG, "Classmate '" + userRecipient.getFullName()
                                + "' already in recipient list.");
                        Toast.makeText(getActivity(), 
                                "Classmate '" + userRecipient.getFullName()
                                + getString(R.string.single_quote_already_add), 
                                Toast.LENGTH_SHORT).show();

                        return;
                    }

                    View row = getActivity().getLayoutInflater().inflate(
                            R.layout.fragment_new_message_recipient_row, null);
                    TextView recipient = (TextView) row.findViewById(R.id.newMessageAddedRecipient);
                    recipient.setText(userRecipient.getFullName());

                    Button removeButton = (Button) row.findViewById(R.id.newMessageRemoveButton);
                    removeButton.setOnClickListener(recipientClickListner);

                    // These tags are what recipientClickListner reads back to find the row and key
                    // to remove.
                    row.setTag(userRecipient.getUserKey());
                    removeButton.setTag(row);

                    userRecipientKeys.add(userRecipient.getUserKey());

                    // Index 0 puts the newest recipient at the top of the list.
                    recipientList.addView(row, 0);
                }

                // Reset
                recipientText.setText("");
                userRecipient = null;
            }
        });

        Button sendButton = (Button) view.findViewById(R.id.sendButton);
        sendButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                sendMessage(subjectText.getText().toString(), contentText.getText().toString());

                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(
                        Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(contentText.getWindowToken(), 0);
            }
        });

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Fields such as userId, the recipients and the classmates list survive configuration
        // changes.
        setRetainInstance(true);
        setHasOptionsMenu(false);

        activityHelper.setActionBarToStandardMode(getActionBar(), "New Message");
        
        // Initialize the progress bar
        toggleProgressBar(true);

        // Kick off the Loader
        Loader<SbLoaderResult<List<UserDisplay>>> loader = getLoaderManager().getLoader(13);
        // Restarting an existing loader forces a fresh load built from the current userId instead
        // of redelivering the old result.
        if (loader == null) {
            getLoaderManager().initLoader(13, null, this);
        } else {
            getLoaderManager().restartLoader(13, null, this);
        }
    }

    @Override
    public Loader<SbLoaderResult<List<UserDisplay>>> onCreateLoader(int id, Bundle args) {

        Loader<SbLoaderResult<List<UserDisplay>>> loader = null;
        
        if (id == 13) {
            // With a preset user the loader is built with that id. The result handling below then
            // treats the first element as that user.
            if (userId != -1) {
                loader = new NewMessageLoader(getActivity(), PreferenceUtils.getToken(), userId);
            } else {
                loader = new NewMessageLoader(getActivity(), PreferenceUtils.getToken());
            }
        }
        
        return loader;
    }

    @Override
    public void onLoadFinished(Loader<SbLoaderResult<List<UserDisplay>>> loader,
            SbLoaderResult<List<UserDisplay>> data) {

        // Process exceptions
        if (data.getException() != null && isVisible()) {
            activityHelper.showErrorDialog(getFragmentManager(), data.getException(),
                    "Unable to load classmates.");
            data.setException(null);
        }

        // Process the data
        if (data.getData() != null) {
            // Clear the holders first
            classmates.clear();
            // The first element is taken as the preset user and removed so it does not appear in
            // the autocomplete. This expects at least one element. Resetting userId makes later
            // reloads fetch only classmates.
            if (userId != -1) {
                UserDisplay user = data.getData().remove(0);
                recipientText.setText(user.getFullName());
                // This assignment must follow setText, because setText runs the TextWatcher, which
                // nulls userRecipient for the CLASSMATE type.
                userRecipient = user;
                userId = -1;
            }
            classmates.addAll(data.getData());
            
            // Setup the new autocomplete adapter
            classmatesAdapter = new ClassmatesAutoCompleteAdapter(getActivity(),
                    android.R.layout.simple_dropdown_item_1line, classmates);
            recipientText.setAdapter(classmatesAdapter);
        }
        
        // Turn off the progress bar
        toggleProgressBar(false);
    }

    @Override
    public void onLoaderReset(Loader<SbLoaderResult<List<UserDisplay>>> loader) {
    }
    
    /**
     * Exactly one of the progress bar and the main content is visible at a time.
     */
    private void toggleProgressBar(boolean progressOn) {
        if (progressOn) {
            progressBar.setVisibility(View.VISIBLE);
            mainView.setVisibility(View.GONE);
        } else {
            progressBar.setVisibility(View.GONE);
            mainView.setVisibility(View.VISIBLE);
        }
    }

}
