/*
 * Shows a full-screen dialog where the user picks a study mode (flashcards, quiz or review sheet),
 * how many cards to study, which side comes first or which quiz question types to use, and the
 * card order. Every choice is written straight into one ScoringSessionPreferences object taken
 * from the fragment arguments. newInstance packs the arguments and onCreate unpacks them.
 * onCreateDialog inflates the layout, then initializeLayouts shows the panel for the current
 * session type and initializeListeners wires the controls and syncs them with the preferences;
 * each mode switch re-runs both. In preview mode most options are locked to five cards in order,
 * and the locked options open the upgrade screen. The dialog posts StudyNowClickEvent when Study
 * is tapped, posts DialogDismissEvent on dismiss, and closes itself if the network drops while it
 * is resumed.
 */
package com.calnorel.ui.deckpage;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.sb.data.client.document.DocumentBase;
import com.sb.data.client.scoring.SessionFilter;
import com.sb.data.client.scoring.SessionType;
import com.calnorel.R;
import com.calnorel.events.DialogDismissEvent;
import com.calnorel.events.StudyNowClickEvent;
import com.calnorel.keyconstant.AmplitudeEvent;
import com.calnorel.keyconstant.AmplitudeProp;
import com.calnorel.keyconstant.EventAction;
import com.calnorel.keyconstant.EventCategory;
import com.calnorel.keyconstant.SourceType;
import com.calnorel.network.INetworkStateListener;
import com.calnorel.network.NetworkReceiver;
import com.calnorel.ui.activity.SbActivityHelper;
import com.calnorel.ui.dialog.SbDialogFragment;
import com.calnorel.ui.upgrade.UpgradeInterstitialActivity;
import com.calnorel.util.Log;
import com.calnorel.util.Utils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class StudyOptionsDialogFragment extends SbDialogFragment implements
        INetworkStateListener {

    /**
     * Card counts that numCardsToIndex recognises. Any other stored count maps to the "all"
     * button.
     */
    public static final int FIVE_CARDS = 5;
    public static final int TEN_CARDS = 10;
    public static final int TWENTY_CARDS = 20;

    /**
     * Bundle keys written by newInstance and read back in onCreate. The why-can't link and
     * openUpgradeScreen read ARG_IS_STUDYGUIDE and ARG_DOCUMENT_BASE from getArguments again
     * later.
     */
    private static final String ARG_SCORING_SESSION_PREFERENCES = "ARG_SCORING_SESSION_PREFERENCES";
    private static final String ARG_CARD_LIST_SIZE = "ARG_CARD_LIST_SIZE";
    private static final String ARG_DECK_TITLE = "ARG_DECK_TITLE";
    private static final String ARG_IS_MINE = "ARG_IS_MINE";
    private static final String ARG_IS_PREVIEW = "ARG_IS_PREVIEW";
    private static final String ARG_IS_STUDYGUIDE = "ARG_IS_STUDYGUIDE";
    private static final String ARG_DOCUMENT_BASE = "ARG_DOCUMENT_BASE";
    /**
     * Child positions inside the numCards RadioGroup. indexToNumCards and numCardsToIndex both
     * assume the children are ordered 5, 10, 20, all.
     */
    private static final int STUDY_FIVE_BUTTON_INDEX = 0;
    private static final int STUDY_TEN_BUTTON_INDEX = 1;
    private static final int STUDY_TWENTY_BUTTON_INDEX = 2;
    private static final int STUDY_ALL_BUTTON_INDEX = 3;
    /**
     * These serve both as the side-choice values stored in the preferences and as child positions
     * in the term_definition RadioGroup.
     */
    private static final int TERM_FIRST = 0;
    private static final int DEFINITION_FIRST = 1;
    /**
     * Indexes into the boolean array returned by getQuizQuestionPreferences.
     */
    private static final int MULTIPLE_CHOICE_BUTTON = 0;
    private static final int TRUE_FALSE_BUTTON = 1;
    private static final int FILL_IN_THE_BLANK_BUTTON = 2;
    /**
     * Request code passed to startActivityForResult when the upgrade screen opens.
     */
    private static final int REQUEST_PRO_PRICING = 0;

    public static final String ALL_STR = "all";
    private static final String TAG = StudyOptionsDialogFragment.class
            .getSimpleName();
    /**
     * Full deck size. It is used as the card count when "all" is chosen, and it is also sent with
     * analytics.
     */
    private int cardListSize;
    private String deckTitle = "";
    private boolean isMine = false;
    private boolean isPreview = false;
    private DocumentBase mDocumentBase;
    /**
     * Working copies of the three quiz toggles. onCreate seeds them from the argument preferences,
     * and initializeListeners refreshes them whenever quiz mode is wired.
     */
    private boolean isMultChoiceOn = false;
    private boolean isTfOn = false;
    private boolean isFillBlankOn = false;
    /**
     * Array from getQuizQuestionPreferences. Toggle clicks write the new state here as well as
     * through the preference setters.
     */
    private boolean[] questionTypes;

    public static StudyOptionsDialogFragment newInstance(
            ScoringSessionPreferences scoringSessionPreferences, int cardSetSize, String title,
            boolean isMine, boolean isPreview, boolean isStudyGuide, DocumentBase documentBase) {

        // onCreate dereferences the preferences right away, so a null value is rejected when the
        // fragment is created rather than when it is restored.
        if (scoringSessionPreferences == null) {
            throw new IllegalArgumentException("Cannot pass null scoringSessionPreferences");
        }

        // documentBase may be null; openUpgradeScreen checks for that before reading its key.
        Bundle args = new Bundle();
        args.putSerializable(ARG_SCORING_SESSION_PREFERENCES, scoringSessionPreferences);
        args.putInt(ARG_CARD_LIST_SIZE, cardSetSize);
        args.putString(ARG_DECK_TITLE, title);
        args.putBoolean(ARG_IS_MINE, isMine);
        args.putBoolean(ARG_IS_PREVIEW, isPreview);
        args.putBoolean(ARG_IS_STUDYGUIDE, isStudyGuide);
        args.putSerializable(ARG_DOCUMENT_BASE, documentBase);

        StudyOptionsDialogFragment fragment = new StudyOptionsDialogFragment();
        // Passing the values as arguments rather than fields lets them survive the fragment being
        // recreated by the framework.
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);

        // Posted on every dismissal, including the dismiss() triggered by going offline, so
        // subscribers learn the dialog is gone.
        EventBus.getDefault().post(new DialogDismissEvent(this));
    }

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();

        // A fragment built with the bare constructor has no arguments, and every later step
        // depends on them.
        if (args == null) {
            throw new IllegalStateException("StudyOptionsDialogFragment should be instantiated by calling newInstance()");
        }

        scoringSessionPreferences = (ScoringSessionPreferences) args.getSerializable(ARG_SCORING_SESSION_PREFERENCES);

        // The array must hold at least three entries, because indexes 0 to 2 are read next.
        questionTypes = scoringSessionPreferences.getQuizQuestionPreferences();

        isMultChoiceOn = questionTypes[MULTIPLE_CHOICE_BUTTON];
        isTfOn = questionTypes[TRUE_FALSE_BUTTON];
        isFillBlankOn = questionTypes[FILL_IN_THE_BLANK_BUTTON];

        cardListSize = args.getInt(ARG_CARD_LIST_SIZE);
        deckTitle = args.getString(ARG_DECK_TITLE);
        isMine = args.getBoolean(ARG_IS_MINE);
        isPreview = args.getBoolean(ARG_IS_PREVIEW);
        mDocumentBase = (DocumentBase) args.getSerializable(ARG_DOCUMENT_BASE);
    }

    /**
     * The one preferences object that every control mutates in place. It is exposed to callers
     * through getScoringSessionPreferences.
     */
    private ScoringSessionPreferences scoringSessionPreferences;
    /**
     * Root of the inflated layout. Every view lookup in initializeLayouts and initializeListeners
     * goes through it.
     */
    private View view;
    private RadioButton termFirst;
    private RadioButton definitionFirst;
    private TextView mWhyCant;

    // text informing customer of options
    private TextView mChoicestitle;
    private LinearLayout mChoices_title_lay;
    private LinearLayout mflipper_term_definition_lay;
    private LinearLayout mQuiz_choices_lay;

    private View mQa_separator3;

    private ImageButton flipperButton;
    private ImageButton quizButton;
    private ImageButton reviewsheetButton;
    /**
     * Card-order buttons that share the radio_listener. It is rebuilt on each initializeListeners
     * call; in preview it leaves out the in-order button, which stays disabled.
     */
    private List<RadioButton> orderButtonsList;

    @NonNull
    @Override public AlertDialog onCreateDialog(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retaining the instance keeps this fragment, and the preferences it has mutated, across
        // configuration changes.
        setRetainInstance(true);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), android.R.style.Theme_Black_NoTitleBar_Fullscreen);

        // Get the layout inflater
        LayoutInflater inflater = getActivity().getLayoutInflater();

        // The view is inflated without a parent because builder.setView attaches it to the dialog.
        view = inflater.inflate(R.layout.dialog_studystart_flipper_new, null);

        mflipper_term_definition_lay = (LinearLayout) view.findViewById(R.id.flipper_term_definition_lay);
        mQuiz_choices_lay = (LinearLayout) view.findViewById(R.id.quiz_choices_lay);
        mChoices_title_lay = (LinearLayout) view.findViewById(R.id.choices_title_lay);
        mChoicestitle = (TextView) view.findViewById(R.id.choices_title);
        mWhyCant = (TextView) view.findViewById(R.id.why_cant);
        mQa_separator3 = view.findViewById(R.id.qa_separator3);

        // initializeLayouts must run before initializeListeners, because it assigns the flipper,
        // quiz and review buttons that the listeners are attached to.
        initializeLayouts();
        builder.setView(view);
        initializeListeners();

        return builder.create();
    }

    @Override public void onResume() {
        super.onResume();
        // The listener is registered only between onResume and onPause, so networkStateChanged can
        // dismiss the dialog only while it is in the foreground.
        NetworkReceiver.addNetworkStateListener(this);

        Log.d(TAG, "Logging: cardListSize " + cardListSize);

        // LinkedHashMap keeps the analytics properties in insertion order.
        Map<String, Object> params = new LinkedHashMap<>();
        params.put(AmplitudeProp.creator.name(), isMine);
        params.put(AmplitudeProp.cards.name(), cardListSize);
        Utils.sendAmplitudeTracking(getContext(), AmplitudeEvent.View_Study_Options, params);
    }

    @Override public void onPause() {
        super.onPause();
        NetworkReceiver.removeNetworkStateListener(this);
    }

    public ScoringSessionPreferences getScoringSessionPreferences() {
        return scoringSessionPreferences;
    }

    /**
     * Looks up the three mode buttons, marks the one that matches the stored session type, and
     * shows the term/definition panel for flashcards or the question-type panel for quiz. Any
     * other type, such as review, hides both panels and the choices title. The separator is
     * null-checked because a layout variant may not contain it.
     */
    private void initializeLayouts() {
        flipperButton = (ImageButton) view.findViewById(R.id.flipperButton);
        quizButton = (ImageButton) view.findViewById(R.id.quizButton);
        reviewsheetButton = (ImageButton) view.findViewById(R.id.reviewsheetButton);
        //set drawables selected based upon pref value
        if (scoringSessionPreferences.getSessionType() == SessionType.FLASHCARDS) {
            flipperButton.setSelected(true);
            quizButton.setSelected(false);
            reviewsheetButton.setSelected(false);
            mflipper_term_definition_lay.setVisibility(View.VISIBLE);
            mQuiz_choices_lay.setVisibility(View.GONE);
            mChoicestitle.setText(getString(R.string.what_first));
            mChoices_title_lay.setVisibility(View.VISIBLE);
            if (mQa_separator3 != null) {
                mQa_separator3.setVisibility(View.VISIBLE);
            }
        } else if (scoringSessionPreferences.getSessionType() == SessionType.QUIZ) {
            flipperButton.setSelected(false);
            quizButton.setSelected(true);
            reviewsheetButton.setSelected(false);
            mflipper_term_definition_lay.setVisibility(View.GONE);
            mQuiz_choices_lay.setVisibility(View.VISIBLE);
            mChoicestitle.setText(getString(R.string.what_format));
            mChoices_title_lay.setVisibility(View.VISIBLE);
            if (mQa_separator3 != null) {
                mQa_separator3.setVisibility(View.VISIBLE);
            }
        } else {
            flipperButton.setSelected(false);
            quizButton.setSelected(false);
            reviewsheetButton.setSelected(true);
            mflipper_term_definition_lay.setVisibility(View.GONE);
            mQuiz_choices_lay.setVisibility(View.GONE);
            mChoices_title_lay.setVisibility(View.GONE);
            if (mQa_separator3 != null) {
                mQa_separator3.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Wires listeners for the current session type and syncs the controls with the preferences.
     * Each mode button calls it again, so every run sets fresh listeners on the same views and
     * replaces the ones set earlier. Only the flashcard or quiz block runs, depending on the type;
     * the count and order controls are wired every time.
     */
    private void initializeListeners() {

        // Flashcards need no connectivity, so this button has no online check, unlike quiz and
        // review.
        flipperButton.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                scoringSessionPreferences.setSessionType(SessionType.FLASHCARDS);
                SbActivityHelper activityHelper = SbActivityHelper.getInstance();
                activityHelper.trackEvent(getActivity(),
                        EventCategory.STUDY_START_VIEW,
                        EventAction.STUDY_MODE_CHOSEN_FLASHCARDS);
                initializeLayouts();
                //added here to refresh listeners according to apt gui
                initializeListeners();
            }
        });
        quizButton.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                // Quiz mode requires a connection. When offline, the current mode is kept and only
                // a toast is shown.
                if (NetworkReceiver.isOnline()) {
                    scoringSessionPreferences.setSessionType(SessionType.QUIZ);
                    SbActivityHelper activityHelper = SbActivityHelper.getInstance();
                    activityHelper.trackEvent(getActivity(),
                            EventCategory.STUDY_START_VIEW,
                            EventAction.STUDY_MODE_CHOSEN_QUIZ);
                    // A quiz needs at least one question type. If all three are off, all three are
                    // turned on; for example, false/false/false becomes true/true/true.
                    if (!scoringSessionPreferences.getMultipleChoiceQuestionPreference() && !scoringSessionPreferences.getTrueFalseQuestionPreference()
                            && !scoringSessionPreferences.getFillInTheBlankQuestionPreference()) {
                        scoringSessionPreferences.setQuizQuestionPreferences(true, true, true);
                    }
                    initializeLayouts();
                    //added here to refresh listeners according to apt gui
                    initializeListeners();
                } else {

                    // The fragment may already be detached, in which case there is no context for
                    // the toast.
                    if (getActivity() != null) {
                        Toast.makeText(getActivity(), R.string.error_only_flip_avail_offline, Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
        reviewsheetButton.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                // Review sheets are gated on connectivity the same way as quizzes.
                if (NetworkReceiver.isOnline()) {
                    scoringSessionPreferences.setSessionType(SessionType.REVIEW);
                    SbActivityHelper activityHelper = SbActivityHelper.getInstance();
                    scoringSessionPreferences.setSessionType(SessionType.REVIEW);
                    activityHelper.trackEvent(getActivity(),
                            EventCategory.STUDY_START_VIEW, EventAction.STUDY_MODE_CHOSEN_REVIEW_SHEET);
                    initializeLayouts();
                    //added here to refresh listeners according to apt gui
                    initializeListeners();
                } else {
                    if (getActivity() != null) {
                        Toast.makeText(getActivity(), R.string.error_only_flip_avail_offline, Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });

        // Count buttons in child order 5, 10, 20, all. In preview, the first is locked as selected
        // and the other three open the upgrade screen.
        RadioButton buttonCount1 = (RadioButton) view.findViewById(R.id.button5Cards);
        RadioButton buttonCount2 = (RadioButton) view.findViewById(R.id.button10Cards);
        RadioButton buttonCount3 = (RadioButton) view.findViewById(R.id.button20Cards);
        RadioButton buttonCount4 = (RadioButton) view.findViewById(R.id.buttonAllCards);

        Button studyButton = (Button) view.findViewById(R.id.studyButton);
        termFirst = (RadioButton) view.findViewById(R.id.buttonTermFirst);
        definitionFirst = (RadioButton) view.findViewById(R.id.buttonDefinitionFirst);

        studyButton.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {

                onClickStudyNow();
            }
        });


        if (scoringSessionPreferences.getSessionType() == SessionType.FLASHCARDS) {

            RadioGroup termDefinition = (RadioGroup) view.findViewById(R.id.term_definition);
            // Preview locks flashcards to term first. The back-side button is relabeled and greyed
            // out, and tapping it opens the upgrade screen instead of switching sides.
            if (isPreview) {
                termFirst.setChecked(true);
                scoringSessionPreferences.setMultipleChoiceQuestionPreference(true);
                termFirst.setEnabled(false);
                termFirst.setBackgroundResource(R.drawable.quiz_buttons_bg_selected);
                termFirst.setTextColor(getResources().getColor(R.color.white));

                definitionFirst.setChecked(false);
                definitionFirst.setText(getString(R.string.back_side_first_ast));
                scoringSessionPreferences.setTrueFalseQuestionPreference(false);
                definitionFirst.setBackgroundResource(R.drawable.btn_quiz_buttons_bg);
                definitionFirst.setTextColor(getResources().getColor(R.color.gray175));
                definitionFirst.setOnClickListener(new View.OnClickListener() {

                    @Override public void onClick(View v) {
                        openUpgradeScreen();
                    }
                });
            } else {
                if (termDefinition != null) {
                    //check button 1of 2 buttons based on SideChoice
                    if (scoringSessionPreferences.getSideChoice() == TERM_FIRST) {
                        RadioButton radioButton0 = (RadioButton) termDefinition.getChildAt(TERM_FIRST);
                        if (radioButton0 != null) {
                            radioButton0.setChecked(true);
                        }
                    } else {
                        RadioButton radioButton1 = (RadioButton) termDefinition.getChildAt(DEFINITION_FIRST);
                        if (radioButton1 != null) {
                            radioButton1.setChecked(true);
                            scoringSessionPreferences.setSideChoice(DEFINITION_FIRST);
                        }
                    }

                    // Maps the checked button to a side choice. Only buttonTermFirst means term
                    // first; any other checked child means definition first. The opposite button
                    // is also unchecked explicitly.
                    termDefinition.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                        @Override public void onCheckedChanged(RadioGroup radioGroup, int i) {
                            RadioButton radio = (RadioButton) radioGroup.findViewById(i);
                            if (radio != null) {
                                radio.setChecked(true);
                                if (radio.equals(view.findViewById(R.id.buttonTermFirst))) {
                                    definitionFirst.setChecked(false);
                                    scoringSessionPreferences.setSideChoice(TERM_FIRST);
                                } else {
                                    termFirst.setChecked(false);
                                    scoringSessionPreferences.setSideChoice(DEFINITION_FIRST);
                                }
                            }
                        }
                    });
                }

            }
        }    else if (scoringSessionPreferences.getSessionType() == SessionType.QUIZ) {
            // Quiz question-type toggles. They are looked up on every run because
            // initializeListeners is called again after each mode switch.
            final ToggleButton multipleChoice = (ToggleButton) view.findViewById(R.id.buttonMultipleChoice);
            final ToggleButton trueFalse = (ToggleButton) view.findViewById(R.id.buttonTrueFalse);
            final ToggleButton fillInTheBlank = (ToggleButton) view.findViewById(R.id.buttonFillintheBlank);
            // Preview locks multiple choice on. The other two types are forced off, greyed out,
            // and open the upgrade screen when tapped.
            if (isPreview) {
                multipleChoice.setChecked(true);
                scoringSessionPreferences.setMultipleChoiceQuestionPreference(true);
                multipleChoice.setEnabled(false);
                //Toggle background color
                multipleChoice.setBackgroundResource(R.drawable.quiz_buttons_bg_selected);
                multipleChoice.setTextColor(getResources().getColor(R.color.white));

                trueFalse.setChecked(false);
                scoringSessionPreferences.setTrueFalseQuestionPreference(false);
                //Toggle background color
                trueFalse.setBackgroundResource(R.drawable.btn_quiz_buttons_bg);
                trueFalse.setTextColor(getResources().getColor(R.color.gray175));
                trueFalse.setOnClickListener(new View.OnClickListener() {

                    @Override public void onClick(View v) {
                        openUpgradeScreen();
                    }
                });

                fillInTheBlank.setChecked(false);
                scoringSessionPreferences.setFillInTheBlankQuestionPreference(false);
                //Toggle background color
                fillInTheBlank.setBackgroundResource(R.drawable.btn_quiz_buttons_bg);
                fillInTheBlank.setTextColor(getResources().getColor(R.color.gray175));
                fillInTheBlank.setOnClickListener(new View.OnClickListener() {

                    @Override public void onClick(View v) {
                        openUpgradeScreen();
                    }
                });
            } else {
                // Toggles and preferences are restored from the current preferences each time
                // the listeners are rebuilt.
                isMultChoiceOn = scoringSessionPreferences.getMultipleChoiceQuestionPreference();
                // Each setter writes back the value just read, so the toggles and the stored
                // preferences match after every rebuild.
                isTfOn = scoringSessionPreferences.getTrueFalseQuestionPreference();
                isFillBlankOn = scoringSessionPreferences.getFillInTheBlankQuestionPreference();
                trueFalse.setChecked(isTfOn);
                scoringSessionPreferences.setTrueFalseQuestionPreference(isTfOn);
                fillInTheBlank.setChecked(isFillBlankOn);
                scoringSessionPreferences.setFillInTheBlankQuestionPreference(isFillBlankOn);

                multipleChoice.setChecked(isMultChoiceOn);
                scoringSessionPreferences.setMultipleChoiceQuestionPreference(isMultChoiceOn);

                // A ToggleButton flips its checked state before onClick runs, so isChecked here
                // already returns the new value.
                multipleChoice.setOnClickListener(new View.OnClickListener() {
                    @Override public void onClick(View v) {
                        questionTypes[MULTIPLE_CHOICE_BUTTON] = multipleChoice.isChecked();
                        scoringSessionPreferences.setMultipleChoiceQuestionPreference(multipleChoice.isChecked());
                    }
                });

                trueFalse.setOnClickListener(new View.OnClickListener() {
                    @Override public void onClick(View v) {
                        questionTypes[TRUE_FALSE_BUTTON] = trueFalse.isChecked();
                        scoringSessionPreferences.setTrueFalseQuestionPreference(trueFalse.isChecked());
                    }
                });

                fillInTheBlank.setOnClickListener(new View.OnClickListener() {
                    @Override public void onClick(View v) {
                        questionTypes[FILL_IN_THE_BLANK_BUTTON] = fillInTheBlank.isChecked();
                        scoringSessionPreferences.setFillInTheBlankQuestionPreference(fillInTheBlank.isChecked());
                    }
                });
            }
        }

        // A new list each run, so buttons from earlier runs are not wired twice.
        orderButtonsList = new ArrayList<>();
/**
 * Session Card Order radio buttons code for study options
 */
        RadioButton buttonInOrder = (RadioButton) view.findViewById(R.id.buttonInOrder);
        RadioButton buttonRandom = (RadioButton) view.findViewById(R.id.buttonRandom);
        RadioButton buttonLeastStudied = (RadioButton) view.findViewById(R.id.buttonLeastStudied);
        RadioButton buttonStudyWrongs = (RadioButton) view.findViewById(R.id.buttonStudyWrongs);
        RadioButton buttonHardestToEasiest = (RadioButton) view.findViewById(R.id.buttonHardestEasiest);

        // In preview, the deck title is shown with the preview prefix string placed before it.
        final TextView mDeckTile = (TextView) view.findViewById(R.id.deck_title);
        if (isPreview) {
            String deckTitle_str = getString(R.string.title_preview) + deckTitle;
            // The underlined "why can't" link appears only in preview mode.
            mWhyCant.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
            mWhyCant.setVisibility(View.VISIBLE);
            mWhyCant.setOnClickListener(new View.OnClickListener() {

                @Override public void onClick(View v) {
                    // A study guide is explained by the info dialog, which offers the guide itself.
                    if (getArguments().getBoolean(ARG_IS_STUDYGUIDE)) {
                        StudyOptionsInfoDialogFragment.newInstance(true, mDocumentBase).show(getFragmentManager(),
                                StudyOptionsInfoDialogFragment.class.getSimpleName());
                    } else {
                        openUpgradeScreen();
                    }
                }
            });
            mDeckTile.setText(deckTitle_str);
            // Preview always studies five cards in order, whatever the stored preferences say.
            scoringSessionPreferences.setNumCards(5);
            scoringSessionPreferences.setHowMany("5");

            // Despite its name, whiteColor holds gray175, the text color used for the locked count
            // buttons.
            int whiteColor = getResources().getColor(R.color.gray175);
            // The five-card button is disabled but styled as selected, so it reads as the fixed
            // choice.
            buttonCount1.setEnabled(false);
            buttonCount1.setBackgroundResource(R.drawable.quiz_buttons_bg_selected);
            buttonCount1.setTextColor(getResources().getColor(R.color.white));

            //Toggle background color
            buttonCount2.setBackgroundResource(R.drawable.btn_quiz_buttons_bg);
            buttonCount2.setTextColor(whiteColor);
            buttonCount2.setOnClickListener(new View.OnClickListener() {

                @Override public void onClick(View v) {
                    openUpgradeScreen();
                }
            });
            buttonCount3.setBackgroundResource(R.drawable.btn_quiz_buttons_bg);
            buttonCount3.setTextColor(whiteColor);
            buttonCount3.setOnClickListener(new View.OnClickListener() {

                @Override public void onClick(View v) {
                    openUpgradeScreen();
                }
            });

            buttonCount4.setBackgroundResource(R.drawable.btn_quiz_buttons_bg);
            buttonCount4.setTextColor(whiteColor);
            buttonCount4.setOnClickListener(new View.OnClickListener() {

                @Override public void onClick(View v) {
                    openUpgradeScreen();
                }
            });

            // Preview re-applies the mode highlight. For flashcards it also forces term first and
            // disables that button, so the side cannot change.
            if (scoringSessionPreferences.getSessionType() == SessionType.FLASHCARDS) {
                flipperButton.setSelected(true);
                quizButton.setSelected(false);
                reviewsheetButton.setSelected(false);
                RadioGroup termDefinition = (RadioGroup) view.findViewById(R.id.term_definition);
                RadioButton termDefinition_RB = (RadioButton) termDefinition.getChildAt(TERM_FIRST);
                if (termDefinition_RB != null) {
                    termDefinition_RB.setChecked(true);
                }
                scoringSessionPreferences.setSideChoice(TERM_FIRST);

                termFirst.setEnabled(false);
                termFirst.setBackgroundResource(R.drawable.quiz_buttons_bg_selected);
                termFirst.setTextColor(getResources().getColor(R.color.white));

                definitionFirst.setBackgroundResource(R.drawable.btn_quiz_buttons_bg);
                definitionFirst.setTextColor(whiteColor);

            } else if (scoringSessionPreferences.getSessionType() == SessionType.QUIZ) {
                flipperButton.setSelected(false);
                quizButton.setSelected(true);
                reviewsheetButton.setSelected(false);
            } else if (scoringSessionPreferences.getSessionType() == SessionType.REVIEW) {
                flipperButton.setSelected(false);
                quizButton.setSelected(false);
                reviewsheetButton.setSelected(true);
            }
            // In-order is forced and disabled. The other four order buttons get non-pro drawables
            // and join orderButtonsList, so taps on them reach radio_listener, which opens the
            // upgrade screen in preview.
            buttonInOrder.setChecked(true);
            scoringSessionPreferences.setSessionFilter(SessionFilter.ALL_IN_ORDER);
            buttonInOrder.setEnabled(false);

            buttonHardestToEasiest.setBackgroundResource(R.drawable.ic_study_options_hardest_nonpro);
            orderButtonsList.add(buttonHardestToEasiest);
            buttonStudyWrongs.setBackgroundResource(R.drawable.ic_study_options_wrongs_nonpro);
            orderButtonsList.add(buttonStudyWrongs);
            buttonRandom.setBackgroundResource(R.drawable.ic_study_options_random_nonpro);
            orderButtonsList.add(buttonRandom);
            buttonLeastStudied.setBackgroundResource(R.drawable.ic_study_options_least_nonpro);
            orderButtonsList.add(buttonLeastStudied);

        } else {
            // Outside preview, all five order buttons are active and share radio_listener.
            mDeckTile.setText(deckTitle);

            orderButtonsList.add(buttonInOrder);
            orderButtonsList.add(buttonRandom);
            orderButtonsList.add(buttonLeastStudied);
            orderButtonsList.add(buttonStudyWrongs);
            orderButtonsList.add(buttonHardestToEasiest);

        }
//********* SessionFilter part*********

        String filter;
        // A missing filter is stored as ALL_IN_ORDER, so later code such as onClickStudyNow can
        // read it without a null check.
        if (scoringSessionPreferences.getSessionFilter() != null) {
            filter = scoringSessionPreferences.getSessionFilter().toDisplayString();
        } else {
            scoringSessionPreferences.setSessionFilter(SessionFilter.ALL_IN_ORDER);
            filter = SessionFilter.ALL_IN_ORDER.toDisplayString();
        }
        // Selection is matched on display strings, so these cases must equal what toDisplayString
        // returns; anything unmatched falls back to in order. In preview the filter was just set
        // to ALL_IN_ORDER, so the in-order button is checked.
        switch (filter) {
            case "Random":
                buttonRandom.setChecked(true);
                scoringSessionPreferences.setSessionFilter(SessionFilter.ALL_SHUFFLED);
                break;
            case "In Order":
                buttonInOrder.setChecked(true);
                scoringSessionPreferences.setSessionFilter(SessionFilter.ALL_IN_ORDER);
                break;
            case "Wrongs":
                buttonStudyWrongs.setChecked(true);
                scoringSessionPreferences.setSessionFilter(SessionFilter.WRONGS);
                break;
            case "Hardest to Easiest":
                buttonHardestToEasiest.setChecked(true);
                scoringSessionPreferences.setSessionFilter(SessionFilter.HARDEST_TO_EASIEST);
                break;
            case "Least Studied":
                buttonLeastStudied.setChecked(true);
                scoringSessionPreferences.setSessionFilter(SessionFilter.LEAST_STUDIED);
                break;
            default:
                buttonInOrder.setChecked(true);
                scoringSessionPreferences.setSessionFilter(SessionFilter.ALL_IN_ORDER);
                break;
        }
        // Makes the order buttons act as one radio group by hand. The clicked button is checked,
        // every other listed button is unchecked, and the clicked id is mapped to a session
        // filter. In preview, any tap only opens the upgrade screen.
        View.OnClickListener radio_listener = new View.OnClickListener(){
            public void onClick(View v){
                if(isPreview){
                    openUpgradeScreen();
                }else {
                    for (RadioButton r : orderButtonsList)
                    {
                        if(v==r){
                            r.setChecked(true);
                            setSessionCardOrder(v.getId());

                        }else {
                            r.setChecked(false);
                        }
                    }
                }
            }
        };
        for (RadioButton r:orderButtonsList)
        {
            r.setOnClickListener(radio_listener);
        }
        // The initial check comes from the stored count through numCardsToIndex, which also writes
        // howMany. For example, 10 gives index 1 and "10", while 7 gives index 3 and "everything"
        // with the count reset to the deck size.
        RadioGroup numCards = (RadioGroup) view.findViewById(R.id.numCards);
        if (numCards != null) {
            RadioButton radioButton = (RadioButton) numCards.getChildAt(
                    numCardsToIndex(scoringSessionPreferences.getNumCards()));
            if (radioButton != null) {
                radioButton.setChecked(true);
            }

            // Unchecks every other child, records the position of the chosen one, and turns that
            // position into a card count through indexToNumCards.
            numCards.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
                    RadioButton btnCurrentChoice = (RadioButton) radioGroup.findViewById(checkedId);
                    btnCurrentChoice.setChecked(true);
                    int checkedIndex = 0;
                    for (int i = 0; i < radioGroup.getChildCount(); i++) {
                        RadioButton btn = (RadioButton) radioGroup.getChildAt(i);
                        if (btn != null && !btn.equals(btnCurrentChoice)) {
                            btn.setChecked(false);
                        } else {
                            checkedIndex = i;
                        }
                    }
                    Log.d("card size: ", Integer.toString(checkedIndex));
                    indexToNumCards(checkedIndex);
                }
            });
        }
    }

    /**
     * Sends start analytics only for flashcards or quiz; review sheet sends none.
     * StudyNowClickEvent is posted in every mode, and its subscribers start the session.
     */
    private void onClickStudyNow() {
        if (flipperButton.isSelected()) {

            Map<String, Object> params = new LinkedHashMap<>();
            params.put(AmplitudeProp.creator.name(), isMine);
            params.put(AmplitudeProp.cards.name(), cardListSize);
            params.put(AmplitudeProp.how_many.name(), scoringSessionPreferences.getHowMany());
            params.put(AmplitudeProp.in_what_order.name(), scoringSessionPreferences.getSessionFilter().toDisplayString().toLowerCase());
            Utils.sendAmplitudeTracking(getContext(), AmplitudeEvent.Start_Flipper, params);
        } else if (quizButton.isSelected()) {

            Map<String, Object> params = new LinkedHashMap<>();
            params.put(AmplitudeProp.creator.name(), isMine);
            params.put(AmplitudeProp.cards.name(), cardListSize);
            params.put(AmplitudeProp.how_many.name(), scoringSessionPreferences.getHowMany());
            params.put(AmplitudeProp.in_what_order.name(), scoringSessionPreferences.getSessionFilter().toDisplayString().toLowerCase());
            Utils.sendAmplitudeTracking(getContext(), AmplitudeEvent.Start_Quiz, params);
        }

        EventBus.getDefault().post(new StudyNowClickEvent());
    }
    /**
     * Maps a clicked order button to a session filter. Any id not listed, including
     * buttonHardestEasiest, becomes HARDEST_TO_EASIEST.
     */
    private void setSessionCardOrder(int viewId) {
        switch (viewId){
            case R.id.buttonRandom:
                scoringSessionPreferences.setSessionFilter(SessionFilter.ALL_SHUFFLED);
                break;
            case R.id.buttonInOrder:
                scoringSessionPreferences.setSessionFilter(SessionFilter.ALL_IN_ORDER);
                break;
            case R.id.buttonStudyWrongs:
                scoringSessionPreferences.setSessionFilter(SessionFilter.WRONGS);
                break;
            case R.id.buttonLeastStudied:
                scoringSessionPreferences.setSessionFilter(SessionFilter.LEAST_STUDIED);
                break;
            default:
                scoringSessionPreferences.setSessionFilter(SessionFilter.HARDEST_TO_EASIEST);
                break;
        }
    }
    /**
     * Preview always stores five cards. Otherwise, for example, index 2 stores "20" and 20, while
     * index 3 or any unknown index stores "everything" and the full deck size.
     */
    private void indexToNumCards(int index) {
        if (isPreview) {
            scoringSessionPreferences.setNumCards(5);
            scoringSessionPreferences.setHowMany("5");
        } else {
            switch (index) {
                case STUDY_FIVE_BUTTON_INDEX:
                    scoringSessionPreferences.setHowMany("5");
                    scoringSessionPreferences.setNumCards(5);
                    break;
                case STUDY_TEN_BUTTON_INDEX:
                    scoringSessionPreferences.setHowMany("10");
                    scoringSessionPreferences.setNumCards(10);
                    break;
                case STUDY_TWENTY_BUTTON_INDEX:
                    scoringSessionPreferences.setHowMany("20");
                    scoringSessionPreferences.setNumCards(20);
                    break;
                case STUDY_ALL_BUTTON_INDEX:
                default:
                    scoringSessionPreferences.setHowMany("everything");
                    scoringSessionPreferences.setNumCards(cardListSize);
            }
        }
    }

    /**
     * Besides returning the button position, this writes howMany. For counts other than 5, 10 and
     * 20 it also resets the stored count to the deck size; for example, 35 becomes "everything",
     * cardListSize, and index 3.
     */
    private int numCardsToIndex(int cardSize) {

        int index;
        switch (cardSize) {
            case FIVE_CARDS:
                scoringSessionPreferences.setHowMany("5");
                index = STUDY_FIVE_BUTTON_INDEX;
                break;
            case TEN_CARDS:
                scoringSessionPreferences.setHowMany("10");
                index = STUDY_TEN_BUTTON_INDEX;
                break;
            case TWENTY_CARDS:
                scoringSessionPreferences.setHowMany("20");
                index = STUDY_TWENTY_BUTTON_INDEX;
                break;
            default:
                scoringSessionPreferences.setHowMany("everything");
                scoringSessionPreferences.setNumCards(this.cardListSize);
                index = STUDY_ALL_BUTTON_INDEX;
                break;
        }
        return index;
    }

    private void openUpgradeScreen()
    {
        // Records the upgrade prompt before the activity starts.
        trackEvent(EventCategory.TRIGGERED_BILLING_POPUP, EventAction.clicked_study_options_upgrade);
        int documentId;
        String sourceTypeStrSuffix = "";
        // The document is re-read from the arguments, which also refreshes the field.
        mDocumentBase = (DocumentBase) getArguments().getSerializable(
                ARG_DOCUMENT_BASE);
        if (mDocumentBase != null) {
            documentId = mDocumentBase.getKey().getId();
            // The id is appended only when positive; for example, id 1234 gives a source type of
            // "pre_study_preview;1234", while a null document or an id of 0 leaves the name bare.
            if (documentId > 0) {
                sourceTypeStrSuffix = ";" + documentId;
            }
        }
        //start the upgrade activity
        final Intent upgradeIntent = new Intent(getContext(), UpgradeInterstitialActivity.class);
        upgradeIntent.putExtra("SOURCE_TYPE", SourceType.pre_study_preview.name() + sourceTypeStrSuffix);
        upgradeIntent.putExtra("EXTRA_PAGE_START", 2);
        startActivityForResult(upgradeIntent, REQUEST_PRO_PRICING);
    }

    /**
     * Going offline closes the dialog, which in turn posts DialogDismissEvent through onDismiss.
     */
    @Override public void networkStateChanged(boolean isOnline) {
        Log.d(TAG, "networkStateChanged(" + isOnline + ")");
        if (!isOnline) {
            dismiss();
        }
    }

}
