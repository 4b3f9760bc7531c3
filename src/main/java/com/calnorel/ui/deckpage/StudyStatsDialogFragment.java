/*
 * Shows a full-screen dialog with the result of a finished study session, in an online or offline
 * form chosen by the offline argument. The online form reads a ScoringSessionResult and fills in
 * counts, a percent score and a pie chart. It loads a progress graph page from the API server into
 * a WebView and sends tags to OneSignal. The offline form reads a StudyResultParcelable plus a
 * card total and shows the same counts without the graph. Arguments are copied in onCreate and
 * views are built in onCreateDialog; button taps are posted as EventBus events instead of being
 * handled here, and the WebView follows the fragment lifecycle.
 */
package com.calnorel.ui.deckpage;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.onesignal.OneSignal;
import com.sb.data.client.common.UserActivityEnum;
import com.sb.data.client.document.DocumentBase;
import com.sb.data.client.scoring.ScoringSessionResult;
import com.sb.data.client.scoring.SessionType;
import com.calnorel.R;
import com.calnorel.events.DialogDismissEvent;
import com.calnorel.events.StudyAgainEvent;
import com.calnorel.events.StudyLaterEvent;
import com.calnorel.events.StudyWrongsEvent;
import com.calnorel.keyconstant.SourceType;
import com.calnorel.openapi.UserActivity;
import com.calnorel.ui.activity.SbActivityHelper;
import com.calnorel.ui.dialog.SbDialogFragment;
import com.calnorel.ui.upgrade.ProPricingActivity;
import com.calnorel.ui.util.ScorePieChart;
import com.calnorel.util.FontUtils;
import com.calnorel.util.Log;
import com.calnorel.util.PreferenceUtils;
import com.calnorel.util.StringUtils;
import com.calnorel.util.Utils;

import de.greenrobot.event.EventBus;

import io.intercom.android.sdk.Intercom;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class StudyStatsDialogFragment extends SbDialogFragment {

	private static final String TAG = StudyStatsDialogFragment.class.getSimpleName();
	
	protected SbActivityHelper activityHelper = SbActivityHelper.getInstance();

	private static final String ARG_DOC_BASE = "ARG_DOC_BASE";
	private static final String ARG_SESSION_RESULT = "ARG_SESSION_RESULT";
	private static final String ARG_OFFLINE = "ARG_OFFLINE";
	private static final String ARG_SG = "ARG_SG";
	private static final String ARG_FLIPFIVE = "ARG_FLIPFIVE";
	private static final String ARG_DOCID = "ARG_DOCID";
	private static final String ARG_DECK_TITLE = "ARG_DECK_TITLE";
	private static final String ARG_STUDY_RESULT = "ARG_STUDY_RESULT";
	private static final String ARG_TOTAL_CARDS = "ARG_TOTAL_CARDS";

	/**
	 * Path added to the API server base URL; the deck id is appended directly after entityKey=.
	 */
	private static final String raphaelGraphUrlInterfix = "v2/scoring/raphaelGraph?entityKey=";
	private DocumentBase document;
	private ScoringSessionResult scoringSessionResult;
	private StudyResultParcelable studyResult;
	private boolean offline;
	private int totalCards;  // Used only in offline mode

	/**
	 * Percent of studied cards answered right. The online or offline setup sets it, and the
	 * study-again click reads it.
	 */
	private int score = 0;
	/**
	 * Set only from a progress graph; it stays 0 when the session result has none, and then the
	 * review prompt condition cannot pass.
	 */
	private int progressScore = 0;
	private int docId = 0;
	private static final int REQUEST_PRO_PRICING = 0;
	private boolean isFlipFive = false;
	private String deckTitle = "";

	private String apiServerV2BaseUrl;
	private View statsView;
	private WebView raphaelGraphWebView;
	private View mProgressSpinner;
	/**
	 * Reloaded from shared preferences on each study-again click.
	 */
	private int userSubmitCnt = 0;
	/**
	 * Pie chart diameter. onCreate sets a default and the online setup overrides it per layout;
	 * the offline setup uses its own local value instead.
	 */
	private float mCircleGraphDaim;
	private ScorePieChart scorePieChart;
	private TextView scoreText2;
	/**
	 * When false, a perfect score shows the one_hundred string instead of score_ace.
	 */
	private boolean isEnglish = true;
	
	private SessionType sessionType;

	/**
	 * Builds a fragment from a server scoring result. It throws at once on a null result because
	 * the online setup reads the result's counts without null checks.
	 */
	public static StudyStatsDialogFragment newInstance(String deckTitle, int docId, boolean offline, boolean isStudyGuide, boolean isFlipFive, ScoringSessionResult sessionResult, DocumentBase doc) {

		if (sessionResult == null) {
			throw new IllegalArgumentException("Cannot initialize with a null ScoringSessionResult");
		}

		Bundle args = new Bundle();
		args.putSerializable(ARG_DOC_BASE, doc);
		args.putSerializable(ARG_SESSION_RESULT, sessionResult);
		args.putBoolean(ARG_OFFLINE, offline);
		args.putBoolean(ARG_SG, isStudyGuide);
		args.putBoolean(ARG_FLIPFIVE, isFlipFive);
		args.putInt(ARG_DOCID, docId);
		args.putString(ARG_DECK_TITLE, deckTitle);

		StudyStatsDialogFragment frag = new StudyStatsDialogFragment();
		frag.setArguments(args);
		return frag;
	}

	/**
	 * Builds a fragment from local counts. The docId and flip-five keys are never stored, so
	 * onCreate reads them back as 0 and false.
	 */
	public static StudyStatsDialogFragment newInstance(boolean offline, StudyResultParcelable studyResult, String deckTitle, int totalCards) {

		Bundle args = new Bundle();
		args.putParcelable(ARG_STUDY_RESULT, studyResult);
		args.putBoolean(ARG_OFFLINE, offline);
		args.putInt(ARG_TOTAL_CARDS, totalCards);
		args.putString(ARG_DECK_TITLE, deckTitle);

		StudyStatsDialogFragment frag = new StudyStatsDialogFragment();
		frag.setArguments(args);
		return frag;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Keys that the chosen factory did not store read back as 0, false or null.
		Bundle args = getArguments();
		if (args == null) {
			throw new IllegalStateException("StudyStatsDialogFragment should be instantiated by calling newInstance()");
		} else {
			docId = args.getInt(ARG_DOCID);
			isFlipFive = args.getBoolean(ARG_FLIPFIVE);
			offline = args.getBoolean(ARG_OFFLINE);
			document = (DocumentBase) args.getSerializable(ARG_DOC_BASE);
			scoringSessionResult = (ScoringSessionResult) args.getSerializable(ARG_SESSION_RESULT);
			studyResult = args.getParcelable(ARG_STUDY_RESULT);
			totalCards = args.getInt(ARG_TOTAL_CARDS);
			deckTitle = args.getString(ARG_DECK_TITLE);
			apiServerV2BaseUrl = PreferenceUtils.getApiServer();
			// Default diameter; the online setup may replace it depending on which layout it
			// finds.
			mCircleGraphDaim = getResources().getDimension(R.dimen.study_stats_circle_graph_size);
			Locale current = getResources().getConfiguration().locale;
			String curLocale = current.getLanguage();
			// Only the language code is compared, so en with any country counts as English.
			if (!curLocale.equals("en")) {
				isEnglish = false;
			}
		}
	}

	@NonNull
	@Override
	public AlertDialog onCreateDialog(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Keeps this fragment instance across activity re-creation. onCreateDialog can then run
		// again with the old WebView still in the field, which is why it is destroyed before the
		// new layout's graph view is taken.
		setRetainInstance(true);
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), android.R.style.Theme_Black_NoTitleBar_Fullscreen);

		if (!offline) {
			if (isFlipFive) {
				statsView = getActivity().getLayoutInflater().inflate(R.layout.overlay_score_w_header, null);
			} else {
				statsView = getActivity().getLayoutInflater().inflate(R.layout.overlay_study_score_result, null);
			}
			if (raphaelGraphWebView != null) {
				raphaelGraphWebView.destroy();
			}
			raphaelGraphWebView = null;
			raphaelGraphWebView = (WebView) statsView.findViewById(R.id.progress_graph);
			// findViewById returns null when the inflated layout has no progress_graph view, and
			// the graph setup is then skipped.
			if (raphaelGraphWebView != null) {
				mProgressSpinner = statsView.findViewById(R.id.progress_spinner);
				raphaelGraphWebView.setWebViewClient(new WebViewClient() {

					@Override
					public void onPageStarted(WebView view, String url, Bitmap favicon) {
						super.onPageStarted(view, url, favicon);
						mProgressSpinner.setVisibility(View.VISIBLE);
					}

					@Override
					public void onPageFinished(WebView view, String url) {
						super.onPageFinished(view, url);

						// onDestroy may have cleared the field before the page finished loading.
						if (raphaelGraphWebView != null) {
							mProgressSpinner.setVisibility(View.GONE);
							raphaelGraphWebView.setVisibility(View.VISIBLE);
						}
					}
				});
				raphaelGraphWebView.getSettings().setJavaScriptEnabled(true);
				raphaelGraphWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(false);
				raphaelGraphWebView.setHorizontalScrollBarEnabled(false);
				raphaelGraphWebView.setVerticalScrollBarEnabled(false);
				raphaelGraphWebView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
			}
		} else {
			// Without an attached activity statsView stays unset here.
			if (getActivity() != null) {
				statsView = getActivity().getLayoutInflater().inflate(R.layout.overlay_study_score_result_offline_new, null);
			}
		}

		builder.setView(statsView);

		// Both setups look up their views on statsView, so they must run after the inflation
		// above.
		if (!offline) {
			initializeOnlineListeners();
		} else {
			initializeOfflineListeners();
		}

		return builder.create();
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		super.onDismiss(dialog);

		// Tells subscribers that this dialog closed; the event carries this fragment.
		EventBus.getDefault().post(new DialogDismissEvent(this));
	}

	/**
	 * Logs a billing popup trigger, then opens the pricing screen with a source tag. For a
	 * document key with id 42, the extra is post_study_preview;42, and with no key it is
	 * post_study_preview alone.
	 */
	private void onClickUpgrade() {
		UserActivity.postUserActivity(PreferenceUtils.getToken(), UserActivityEnum.TRIGGER_BILLING_POPUP, SourceType.blurred_card.name());

		Intent intent = new Intent(getActivity(), ProPricingActivity.class);

		// Append doc id to the source type name.
		String sourceTypeStrSuffix = "";
		if (document.getKey() != null) {
			sourceTypeStrSuffix = ";" + document.getKey().getId();
		}
		intent.putExtra("SOURCE_TYPE", SourceType.post_study_preview.name() + sourceTypeStrSuffix);
		startActivityForResult(intent, REQUEST_PRO_PRICING);
	}

	/**
	 * Fills the online layout from scoringSessionResult and wires its buttons. Whether the layout
	 * has a button_buy view decides between the upgrade variant and the study-later variant.
	 */
	private void initializeOnlineListeners() {

		TextView titleTv = (TextView) statsView.findViewById(R.id.title_text);

		TextView scoreRight = (TextView) statsView.findViewById(R.id.score_right);
		TextView scoreWrong = (TextView) statsView.findViewById(R.id.score_wrong);
		TextView scoreNotStudied = (TextView) statsView.findViewById(R.id.score_not_studied);
		TextView progressText = (TextView) statsView.findViewById(R.id.progress_text);

		TextView scoreText = (TextView) statsView.findViewById(R.id.score_text);
		scoreText2 = (TextView) statsView.findViewById(R.id.score_text2);
		FontUtils.setTypeface(statsView, R.id.score_text, R.string.font_light);
		FontUtils.setTypeface(statsView, R.id.score_text2, R.string.font_light);

		FontUtils.setTypeface(statsView, R.id.study_again_txt, R.string.font_light);
		FontUtils.setTypeface(statsView, R.id.study_wrongs_txt, R.string.font_light);

		scorePieChart = (ScorePieChart) statsView.findViewById(R.id.score_piechart);

		// upgrade button
		Button buyButton = (Button) statsView.findViewById(R.id.button_buy);

		// Only layouts with a buy button show the upgrade panel and the studied-of-total line; 8
		// studied and 2 not studied gives the arguments 8 and 10.
		if (buyButton != null) {
			LinearLayout studyguideLay = (LinearLayout) statsView.findViewById(R.id.studyguide_lay);
			LinearLayout upgradeLay = (LinearLayout) statsView.findViewById(R.id.upgrade_lay);
			studyguideLay.setVisibility(View.GONE);
			upgradeLay.setVisibility(View.VISIBLE);
			buyButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					onClickUpgrade();
				}
			});
			mCircleGraphDaim = getResources().getDimension(R.dimen.score_header_piechart_width);
			TextView scoreTextCntOf = (TextView) statsView.findViewById(R.id.score_studied_cnt_of);
			scoreTextCntOf.setText(getString(R.string.score_studied_cnt_of, scoringSessionResult.getStudiedCards(), (scoringSessionResult.getStudiedCards() + scoringSessionResult.getNotStudied())));

		} else {
			// In the study-later variant, tapping the button posts an event, and whoever receives
			// it acts on it.
			mCircleGraphDaim = getResources().getDimension(R.dimen.study_stats_circle_graph_size);
			FontUtils.setTypeface(statsView, R.id.study_later, R.string.font_light);
			Button studyLaterButton = (Button) statsView.findViewById(R.id.study_later);
			studyLaterButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					EventBus.getDefault().post(new StudyLaterEvent());
				}
			});
		}

		ImageButton studyAgainButton = (ImageButton) statsView.findViewById(R.id.study_again);
		LinearLayout studyTheWrongsLay = (LinearLayout) statsView.findViewById(R.id.study_wrongs_lay);
		ImageButton studyTheWrongs = (ImageButton) statsView.findViewById(R.id.study_wrongs);

		// With fewer than 2 wrong cards, quiz sessions hide the study-wrongs option. Other session
		// types still show it for exactly 1 wrong card, and the check below hides it at 0.
		if (scoringSessionResult.getIncorrectCards() < 2) {
			if (sessionType != null && sessionType.toString().equals("QUIZ")) {
				studyTheWrongsLay.setVisibility(View.GONE);
			}
		}

		if (scoringSessionResult.getIncorrectCards() == 0) {
			studyTheWrongsLay.setVisibility(View.GONE);
		}

		// score and progressScore are read at tap time, after this method has set them further
		// down.
		studyAgainButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SharedPreferences prefs = getActivity().getSharedPreferences("sb_preferences", Context.MODE_PRIVATE);
				userSubmitCnt = prefs.getInt("USER_SUBMITREVIEW_COUNT", 0);

				// Ask for a review only while fewer than 3 were submitted, after a good session, and in about 3 of 4 cases.
				if (!isFlipFive && userSubmitCnt < 3 && progressScore >= 30 && score >= 80 && (int) (Math.random() * 4) != 1) {
					EventBus.getDefault().post(new StudyAgainEvent(true));
				} else {
					EventBus.getDefault().post(new StudyAgainEvent(false));
				}
			}
		});

		studyTheWrongs.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				EventBus.getDefault().post(new StudyWrongsEvent());
			}
		});

		titleTv.setText(deckTitle);

		String scoreRightString = String.format("%d  " + getResources().getString(R.string.right_only), scoringSessionResult.getCorrectCards());
		scoreRight.setText(scoreRightString);

		scoreWrong.setText(Integer.toString(scoringSessionResult.getIncorrectCards()) + " " + getResources().getString(R.string.wrong_only));

		// Whole-number percent of studied cards answered right, truncated; 7 right of 9 studied
		// gives 700 / 9 = 77. Zero studied cards gives 0 instead of dividing by zero.
		score = scoringSessionResult.getStudiedCards() > 0 ? (scoringSessionResult.getCorrectCards() * 100 / scoringSessionResult.getStudiedCards()) : 0;

		// A score of 100 replaces the number. English shows score_ace and hides the second text;
		// other languages show one_hundred and resize score_text2, leaving its visibility as the
		// layout set it.
		if (score < 100) {
			scoreText.setText(Integer.toString(score));
			scoreText2.setVisibility(View.VISIBLE);
		} else {
			if (isFlipFive) {
				// Unit 0 is the pixel unit, which matches the pixel size read from resources.
				scoreText.setTextSize(0, (float) getResources().getDimensionPixelSize(R.dimen.textsize_percent));
			}
			if (isEnglish) {
				scoreText.setText(getResources().getString(R.string.score_ace));
				scoreText2.setVisibility(View.GONE);
			} else {
				scoreText.setText(getResources().getString(R.string.one_hundred));
				scoreText2.setTextSize(0, (float) getResources().getDimensionPixelSize(R.dimen.textsize_title0));
			}
		}

		String scoreNotStudiedString = String.format(getResources().getString(R.string.score_not_studied_fmt), scoringSessionResult.getNotStudied());
		scoreNotStudied.setText(scoreNotStudiedString);

		// The chart is drawn only when the result has circle-graph data, but it is given the raw
		// counts, not that data.
		if (scorePieChart != null && !StringUtils.isNullOrEmpty(scoringSessionResult.getCircleGraph())) {
			final float percentDiamWhite = .5f;
			scorePieChart.init(scoringSessionResult.getCorrectCards(), scoringSessionResult.getIncorrectCards(), scoringSessionResult.getNotStudied(), mCircleGraphDaim, percentDiamWhite);
		}
		// Without a progress graph, progressScore stays 0 and the progress text and web graph keep
		// their layout defaults.
		if (scoringSessionResult.getProgressGraph() != null) {
			progressScore = scoringSessionResult.getProgressGraph().getScore();
		
			// %d%% prints the number followed by a percent sign; 65 gives 65%, a newline, then the
			// progress label.
			String progressString = String.format("%d%%" + "\n" + getResources().getString(R.string.progress), progressScore, StringUtils.NEW_LINE);
			progressText.setText(progressString);
		
			// The graph needs a positive deck id. The URL uses one dimension for both width and
			// height and carries the session token as a query parameter.
			if ((raphaelGraphWebView != null) && (docId > 0)) {
				int height = (int) getResources().getDimension(R.dimen.study_stats_progress_graph_size);
				String raphaelGraphUrl = apiServerV2BaseUrl + raphaelGraphUrlInterfix + docId + "&width=" + height + "&height=" + height + "&sb-Token=" + PreferenceUtils.getToken();
				raphaelGraphWebView.loadUrl(raphaelGraphUrl);
			}
		}

		statsView.setVisibility(View.VISIBLE);

		if (activityHelper.isAmazonDevice()) {
		}
		// Sends the score just computed; sendOneSignalTags drops it unless docId and deckTitle are
		// set.
		sendOneSignalTags(Integer.toString(score));
	}

	/**
	 * Tags the user on OneSignal with the current time in seconds, the deck id, the title and the
	 * score, but only when docId is positive and score and title are non-empty. A failure while
	 * building the JSON is logged, and whatever tags were added before it are still sent.
	 */
	private void sendOneSignalTags(String scoreStr) {
		if ((docId > 0) && !StringUtils.isNullOrEmpty(scoreStr) && !StringUtils.isNullOrEmpty(deckTitle)) {
			JSONObject jsonObject = new JSONObject();
			try {
				jsonObject.put("last_study_time", Long.toString(System.currentTimeMillis() / 1000));
				jsonObject.put("last_studied_document_id", Integer.toString(docId));
				jsonObject.put("last_studied_document_title", deckTitle);
				jsonObject.put("last_studied_document_score", scoreStr);
		
			} catch (JSONException e) {
				Log.e(TAG, "json error OneSignal", e);
			} catch (Exception e) {
				Log.e(TAG, "error OneSignal", e);
			}
			OneSignal.sendTags(jsonObject);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		if (raphaelGraphWebView != null) {
			raphaelGraphWebView.onResume();
		}
		// Hides Intercom in-app messages while this dialog is in front; onPause shows them again.
		Intercom.client().setInAppMessageVisibility(Intercom.Visibility.GONE);
	}

	@Override
	public void onPause() {
		super.onPause();
		if (raphaelGraphWebView != null) {
			raphaelGraphWebView.onPause();
		}
		Intercom.client().setInAppMessageVisibility(Intercom.Visibility.VISIBLE);
	}

	/**
	 * Fills the offline layout from studyResult and totalCards. A local diameter chosen by screen
	 * orientation shadows the field of the same name.
	 */
	private void initializeOfflineListeners() {
		int screenOrientation = Utils.getScreenOrientation(getActivity());
		float mCircleGraphDaim;
		if (screenOrientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT || screenOrientation == ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT) {
			mCircleGraphDaim = getResources().getDimension(R.dimen.offline_piechart_width);
		} else {
			mCircleGraphDaim = getResources().getDimension(R.dimen.offline_piechart_land_width);
		}
		scorePieChart = (ScorePieChart) statsView.findViewById(R.id.score_piechart);
		int wrong = 0;
		int right = 0;
		// With no studyResult, every card counts as not studied, right and wrong stay 0, and the
		// pie chart is not drawn.
		int notStudied = totalCards;
		float percentDiamWhite = .7f;
		if (studyResult != null) {
			wrong = studyResult.getWrongCount();
			right = studyResult.getRightCount();
			// 20 cards with 6 right and 3 wrong gives 11 not studied.
			notStudied = totalCards - studyResult.getRightCount() - studyResult.getWrongCount();
			if (scorePieChart != null) {
				scorePieChart.init(right, wrong, notStudied, mCircleGraphDaim, percentDiamWhite);
			}
		}

		TextView titleTv = (TextView) statsView.findViewById(R.id.title_text);
		titleTv.setText(deckTitle);

		TextView scoreRight = (TextView) statsView.findViewById(R.id.score_right);
		TextView scoreWrong = (TextView) statsView.findViewById(R.id.score_wrong);
		TextView scoreNotStudied = (TextView) statsView.findViewById(R.id.score_not_studied);

		TextView scoreText = (TextView) statsView.findViewById(R.id.score_text);
		scoreText2 = (TextView) statsView.findViewById(R.id.score_text2);
		FontUtils.setTypeface(statsView, R.id.score_text, R.string.font_light);
		FontUtils.setTypeface(statsView, R.id.score_text2, R.string.font_light);

		ImageButton studyAgainButton = (ImageButton) statsView.findViewById(R.id.study_again);

		studyAgainButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The offline study-again tap closes the dialog itself and always posts false, so
				// it never asks for a review.
				dismiss();
				EventBus.getDefault().post(new StudyAgainEvent(false));
			}
		});

		String scoreRightString = String.format("%d " + getResources().getString(R.string.right_only), right);
		scoreRight.setText(scoreRightString);

		scoreWrong.setText(Integer.toString(wrong) + " " + getResources().getString(R.string.wrong_only));

		// Percent of answered cards, not of all cards: 6 right and 3 wrong gives 600 / 9 = 66,
		// whatever totalCards is.
		score = (right + wrong) > 0 ? (right * 100 / (right + wrong)) : 0;

		if (score < 100) {
			scoreText.setText(Integer.toString(score));
			scoreText2.setVisibility(View.VISIBLE);
		} else {
			if (isEnglish) {
				scoreText.setText(getResources().getString(R.string.score_ace));
				scoreText2.setVisibility(View.GONE);
			} else {
				// Unlike the online path, both languages hide the second score text here.
				scoreText.setText(getResources().getString(R.string.one_hundred));
				scoreText2.setVisibility(View.GONE);
			}
		}

		String scoreNotStudiedString = String.format(getResources().getString(R.string.score_not_studied_fmt), notStudied);
		scoreNotStudied.setText(scoreNotStudiedString);

		statsView.setVisibility(View.VISIBLE);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Only the chart reference is dropped with the view; the WebView is released in onDestroy.
		scorePieChart = null;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (raphaelGraphWebView != null) {
			raphaelGraphWebView.setVisibility(View.GONE);
			raphaelGraphWebView.destroy();
			raphaelGraphWebView = null;
		}
		// Only offline dialogs that are still showing are dismissed here.
		if (offline && (getDialog() != null) && getDialog().isShowing()) {
			dismiss();
		}
	}
	
    public SessionType getSessionType() {
		return sessionType;
	}

	/**
	 * Must be called before the dialog is built, since the online setup reads it then to decide
	 * the quiz case.
	 */
	public void setSessionType(SessionType sessionType) {
		this.sessionType = sessionType;
	}
}
