/*
 * Shows one document fetched by id. Loader 8 builds a DocumentDetailContainerLoader, and
 * onLoadFinished either asks for a password, shows an error and leaves the screen, or passes the
 * container to updateDocument. updateDocument picks one way to render the document: blurred page
 * images for locked documents, HTML or text in the WebView, an image, or, offline, a copy already
 * in the app's downloads directory opened in another app. updateActionBarItems then decides from
 * the premium, bookmarked and owner flags which header buttons and menu items are visible. Saving
 * a bookmark, finishing an upgrade or passing the password check restarts loader 8, so the screen
 * is rebuilt from fresh data.
 */
package com.calnorel.ui.file;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.annotation.TargetApi;
import android.app.DownloadManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.Loader;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.ShareActionProvider;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.webkit.MimeTypeMap;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.onesignal.OneSignal;
import com.sb.data.client.ContentNode;
import com.sb.data.client.document.DocumentBase;
import com.sb.data.client.document.DocumentDetailContainer;
import com.sb.data.client.document.DocumentDisplay;
import com.sb.data.client.document.storage.BookmarkDisplay;
import com.sb.data.client.document.storage.FolderDisplay;
import com.sb.data.client.message.reminders.Reminder;
import com.sb.data.client.referrers.ReferralContent;
import com.sb.data.client.user.UserContainer;
import com.calnorel.R;
import com.calnorel.db.SbJsonCache;
import com.calnorel.exception.SbException;
import com.calnorel.exception.SbOpenApiException;
import com.calnorel.exception.ServiceErrorEnum;
import com.calnorel.http.SbHttpRequest;
import com.calnorel.keyconstant.EventAction;
import com.calnorel.keyconstant.EventCategory;
import com.calnorel.keyconstant.SourceType;
import com.calnorel.loader.DocumentDetailContainerLoader;
import com.calnorel.loader.SbLoaderCallbacks;
import com.calnorel.loader.SbLoaderResult;
import com.calnorel.network.NetworkReceiver;
import com.calnorel.openapi.Documents;
import com.calnorel.openapi.Users;
import com.calnorel.retrofit.ApiV2RestClient;
import com.calnorel.ui.NavigationItem;
import com.calnorel.ui.dialog.AuthorizeDocumentDialogFragment;
import com.calnorel.ui.dialog.FileDownloadDialogFragment;
import com.calnorel.ui.dialog.RefreshDialogCallback;
import com.calnorel.ui.dialog.SetReminderDialogFragment;
import com.calnorel.ui.dialog.ViewReminderDialogFragment;
import com.calnorel.ui.folderpicker.FolderPickerDialogFragment;
import com.calnorel.ui.fragment.AbstractSbFragment;
import com.calnorel.ui.mainactivity.BackButtonInterceptor;
import com.calnorel.ui.notifications.NewMessageFragment;
import com.calnorel.ui.upgrade.ProPricingActivity;
import com.calnorel.ui.view.ViewFlipper;
import com.calnorel.util.DateUtils;
import com.calnorel.util.FacebookLoggerUtils;
import com.calnorel.util.FileUtils;
import com.calnorel.util.FontUtils;
import com.calnorel.util.Log;
import com.calnorel.util.NotificationUtils;
import com.calnorel.util.PreferenceUtils;
import com.calnorel.util.StringUtils;
import com.calnorel.util.Utils;

import java.io.File;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Implements the loader callbacks plus the refresh, authorize, folder picker, reminder and
 * back-button hooks, so each dialog and the hosting activity report their results back to this
 * fragment.
 */
public class FileViewFragment extends AbstractSbFragment implements
    SbLoaderCallbacks<DocumentDetailContainer>, RefreshDialogCallback,
    AuthorizeDocumentDialogFragment.AuthorizeDocumentDialogCallback,
    FolderPickerDialogFragment.FolderPickerDialogCallback,
    SetReminderDialogFragment.SetReminderDialogCallback,
    ViewReminderDialogFragment.ViewReminderDialogCallback, BackButtonInterceptor {
  private static final String TAG = FileViewFragment.class.getSimpleName();

  /**
   * Lower-case extensions that updateDocument shows as an image. Online they go into the WebView
   * inside an img tag; offline ImageLoader draws them. isApprovedImageExtension lower-cases its
   * input first, so "PNG" matches as well.
   */
  private final static String[] IMAGE_FILE_EXTENSIONS = {"png", "jpg", "jpeg", "gif",};

  /**
   * Extensions that are handed to openFile only when the device is offline, which launches another
   * app on a copy already downloaded.
   */
  private final static String[] OTHER_FILE_EXTENSIONS = {"doc","docx","ods","xlsx","xls","txt"};
  
  /**
   * Extensions whose content LoadFileHtmlTask fetches for the WebView: from the html URL when the
   * document has one, otherwise from the original file URL.
   */
  private final static String[] TEXT_FILE_EXTENSIONS = {"rtf","xml","csv","java","cpp","awk","c","c++",
                                                        "cc","lisp","m4","make","pas","pascal","patch","perl","sql"};

  /**
   * Request code for ProPricingActivity. onActivityResult reloads the document only for this code
   * combined with result codes 3 to 6.
   */
  private static final int REQUEST_PRO_PRICING = 0;

  private View fileView;
  private ProgressBar progressView;
  private WebView webView;
  private ImageView imageFileView;
  private ViewFlipper viewFlipper;
  private View errorView;
  private View errorAuthorize;
  private Button mDownloadBtn;
  private MenuItem menuActionOverflow;
  private MenuItem menuActionSave;
  private MenuItem menuActionShare;
  private BroadcastReceiver receiver;
  private SharedPreferences mSharedPrefs;
  /**
   * Never reassigned in this class, so the offline PDF, PowerPoint and other-file branches and the
   * offline study counter stay enabled.
   */
  private boolean mAllowOfflineSync = true;

  /**
   * Recomputed by updateActionBarItems from the loaded user details. It stays false until an
   * unlocked document loads, so until then the error view's download button opens the pricing
   * screen.
   */
  private boolean isPremiumUnlocked = false;
  /**
   * isMine and isBookmarked are set by updateActionBarItems and decide which overflow buttons and
   * menu items show. isBookmarked is true when the user details list at least one bookmark.
   */
  private boolean isMine = false;
  private boolean isBookmarked = false;
  private ViewGroup mCurrLayout;
  private ViewGroup mHeaderProView;
  private Intent shareIntent;
  private ShareActionProvider mShareActionProvider;

  private ViewGroup mHeaderOverflowVw;
  private TextView mHeaderTitleTv;
  private TextView mHeaderAuthorTv;
  private TextView mHeaderUpdatedTv;
  private TextView mSaved_loc_tv;
  private Button mShareBtn;
  private Button mDownloadHeaderBtn;
  private Button mDownloadProHeaderBtn;
  private Button mEditThisBtn;
  private Button mSaveThisBtn;
  private Button mRemoveThisBtn;
  private LinearLayout mSavedToLay;

  /**
   * Slide distance for the overflow header. It is read from a dimension each time the header is
   * shown and reused by hideOverflowHeader to slide it back up.
   */
  private float headerHeight;
  /**
   * Kept from onCreateView so setupOverflowHeader can inflate the header against the container's
   * layout params without attaching it.
   */
  private LayoutInflater inflater;
  private ViewGroup viewgroup;

  /**
   * Stays -1 when the arguments carry no ID. sendOneSignalTags and the pricing source suffix use
   * it only when it is positive.
   */
  private int documentId = -1;

  private int creatorId = -1;

  /**
   * Replaced by the TITLE argument in onCreate, and again whenever a load returns a document whose
   * name differs.
   */
  private String documentTitle = "Document";

  /**
   * The last string loaded into the WebView and its HTML flag. When set, updateDocument reuses it
   * instead of fetching again; onActivityResult clears it so an upgrade loads full content rather
   * than the old preview.
   */
  private String documentContent = null;
  private boolean documentContentIsHtml;

  /**
   * Null until updateDocument stores the first loaded container. After that it is only ever
   * replaced, never set back to null.
   */
  private DocumentDetailContainer document = null;
  private DocumentDisplay documentDisplay;

  /**
   * Reads ID, CREATOR_ID and TITLE from the arguments. With no arguments the defaults of -1 and
   * "Document" remain and no view event is logged.
   */
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    Bundle bundle = getArguments();
    if (bundle != null) {
      documentId = bundle.getInt("ID", -1);
      creatorId = bundle.getInt("CREATOR_ID", -1);
      documentTitle = bundle.getString("TITLE");
      FacebookLoggerUtils.documentViewed("file_viewed", documentId);
    }
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    viewgroup = container;
    this.inflater = inflater;

    fileView = inflater.inflate(R.layout.fragment_file_view, null);

    setupOverflowHeader();

    viewFlipper = (ViewFlipper)fileView.findViewById(R.id.viewFlipper);
    progressView = (ProgressBar)fileView.findViewById(R.id.progressBar);
    // The fragment is retained, so a WebView from an earlier view is destroyed before it is replaced
    if (webView != null) {
      webView.destroy();
    }
    webView = (WebView)fileView.findViewById(R.id.webView);
    imageFileView = (ImageView)viewFlipper.findViewById(R.id.imageFileView);
    // One variable holds two views in turn: first the preview header text, then the preview title,
    // which receives the gradient shader.
    TextView text = (TextView)fileView.findViewById(R.id.preview_header_text);
    text.setText(getActivity().getString(R.string.complete_access_to_materials));
    text = (TextView)fileView.findViewById(R.id.preview_title_text);

    // The gradient runs vertically over half the study-guide button size. CLAMP repeats the end
    // colour below that height, so taller text keeps the darker blue.
    int height = (int)(getResources().getDimension(R.dimen.study_guide_btn_size) / 2);
    Shader textShader = new LinearGradient(0, 0, 0, height,
            new int[]{getResources().getColor(R.color.bluelight),
                    getResources().getColor(R.color.blue_darklight),},
            new float[]{0, 1}, Shader.TileMode.CLAMP);
    text.getPaint().setShader(textShader);

    // A wide viewport with overview mode scales page-wide content, such as the 100%-width preview
    // images, to fit the screen. Pinch zoom stays available while the on-screen zoom buttons are
    // hidden, and JavaScript is off.
    WebSettings settings = webView.getSettings();
    settings.setLoadWithOverviewMode(true);
    settings.setUseWideViewPort(true);
    settings.setJavaScriptEnabled(false);
    settings.setBuiltInZoomControls(true);
    settings.setDisplayZoomControls(false);
    settings.setLoadsImagesAutomatically(true);
    // The flipper moves to the WebView only when a page starts loading, so the progress bar stays
    // in view until then. Load errors are only logged.
    webView.setWebViewClient(new WebViewClient() {
      @Override
      public void onReceivedError(WebView view, int errorCode,
                                  String description, String failingUrl) {
        Log.d(TAG, "webview error: " + errorCode + ", " + description + ", " + failingUrl);
      }

      @Override
      public void onPageStarted(WebView view, String url, Bitmap favicon) {
        Log.d(TAG, "webview started: " + url);
        viewFlipper.setDisplayedChild(webView);
      }
    });

    // Store the header view and set it invisible
    mHeaderProView = (ViewGroup)fileView.findViewById(R.id.headerView);
    mHeaderProView.setVisibility(View.GONE);
    Button button = (Button)fileView.findViewById(R.id.button_buy);
    button.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        onClickUpgrade();
      }
    });

    FontUtils.applyFont(mHeaderProView, R.string.font_light);

    errorView = fileView.findViewById(R.id.errorView);
    mDownloadBtn = (Button)errorView.findViewById(R.id.downloadButton);
    // The download button's behaviour is fixed when the view is created. Online it opens the
    // download dialog for premium users and the pricing screen for others. Offline the button is
    // hidden and the offline text replaces the error text.
    if (NetworkReceiver.isOnline()) {
      mDownloadBtn.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          if (isPremiumUnlocked) {
            showFileDownloadDialog();
          } else {
            showUpgradePrompt();
          }
        }
      });
    } else {
      mDownloadBtn.setVisibility(View.INVISIBLE);
      TextView errorText = (TextView)errorView.findViewById(R.id.text);
      TextView offlineText = (TextView)errorView.findViewById(R.id.text_offline);
      errorText.setVisibility(View.INVISIBLE);
      offlineText.setVisibility(View.VISIBLE);
    }
    // Shown by onAuthorizeResult when authorization is declined. Its button reopens the password
    // dialog for the same document and creator.
    errorAuthorize = fileView.findViewById(R.id.errorAuthorize);
    Button authorizeBtn = (Button)errorAuthorize.findViewById(R.id.authorizeButton);
    authorizeBtn.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        activityHelper.showAuthorizeDocumentDialog(getFragmentManager(),
            FileViewFragment.this, documentId, creatorId);
      }
    });

    return fileView;
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);

    // Tagging happens once per view creation, using the id and title already taken from the
    // arguments.
    sendOneSignalTags();
  }

  /**
   * Inflates the overflow header without attaching it. customOverFlowMenu later adds it to
   * frame_lay and hideOverflowHeader removes it, and isOverflowHeaderVisible tests for exactly
   * that presence.
   */
  private void setupOverflowHeader() {
    mCurrLayout = (ViewGroup)fileView.findViewById(R.id.frame_lay);
    mHeaderOverflowVw = (ViewGroup)inflater.inflate(R.layout.header_doc_overflow_0, viewgroup, false);
    // Tapping anywhere on the open header closes it.
    mHeaderOverflowVw.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        if (isOverflowHeaderVisible()){
          hideOverflowHeader();
        }
      }
    });
    mHeaderTitleTv = (TextView)mHeaderOverflowVw.findViewById(R.id.header_overflow_title);
    mHeaderAuthorTv = (TextView)mHeaderOverflowVw.findViewById(R.id.author_tv);
    mHeaderUpdatedTv = (TextView)mHeaderOverflowVw.findViewById(R.id.updated_week_ago_tv);

    mShareBtn = (Button)mHeaderOverflowVw.findViewById(R.id.btn_share);
    mShareBtn.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        onClickShareOrig();
      }
    });
    mDownloadHeaderBtn = (Button)mHeaderOverflowVw.findViewById(R.id.btn_download);
    mDownloadHeaderBtn.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        showFileDownloadDialog();
      }
    });

    mDownloadProHeaderBtn = (Button)mHeaderOverflowVw.findViewById(R.id.btn_downloadpro);
    mDownloadProHeaderBtn.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        showUpgradePrompt();
      }
    });

    mEditThisBtn = (Button)mHeaderOverflowVw.findViewById(R.id.btn_editthis);
    mEditThisBtn.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        // Opens document info only once a document has loaded; before that the tap does nothing.
        if (document != null) {
          activityHelper.showDocumentInfo(getActivity(), document);
        }
      }
    });
    // Edit and remove start hidden. updateActionBarItems reveals them only when the loaded
    // document is the user's own or bookmarked.
    mEditThisBtn.setVisibility(View.GONE);

    mSaveThisBtn = (Button)mHeaderOverflowVw.findViewById(R.id.btn_savethis);
    mSaveThisBtn.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        onClickSaveThis();
      }
    });
    mRemoveThisBtn = (Button)mHeaderOverflowVw.findViewById(R.id.btn_removethis);
    mRemoveThisBtn.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        // Reads the id and name from the loaded document. The button only becomes visible through
        // updateActionBarItems, which needs isBookmarked or isMine, and both flags require a
        // loaded document.
        activityHelper.showRemoveDocumentDialog(getActivity(), FileViewFragment.this,
            document.getDocumentDisplay().getEntityKey().getId(),
            document.getDocumentDisplay().getName());
        activityHelper.trackEvent(getActivity(), EventCategory.FILE_VIEW, EventAction.NOTE_UNBOOKMARK);
      }
    });

    mRemoveThisBtn.setVisibility(View.GONE);
    mSavedToLay = (LinearLayout)mHeaderOverflowVw.findViewById(R.id.lay_savedto);

    mSaved_loc_tv = (TextView)mHeaderOverflowVw.findViewById(R.id.saved_loc_tv);
    // The saved-location text is also what isSavedToAvailable checks, so an empty folder name
    // hides the whole Saved To row.
    FontUtils.setTypeface(mSaved_loc_tv, R.string.font_thinitalic);

  }

  /**
   * Opens the pricing screen with a SOURCE_TYPE of pre_study_preview, followed by ";" and the id
   * when the id is positive. For example, id 42 gives "pre_study_preview;42" and id -1 gives plain
   * "pre_study_preview". The outcome arrives in onActivityResult.
   */
  private void showUpgradePrompt() {
    Intent intent = new Intent(getActivity(), ProPricingActivity.class);
    String sourceTypeStrSuffix = "";
    if (documentId > 0) {
      sourceTypeStrSuffix = ";" + documentId;
    }
    intent.putExtra("SOURCE_TYPE", SourceType.pre_study_preview.name() + sourceTypeStrSuffix);
    startActivityForResult(intent, REQUEST_PRO_PRICING);
  }

  /**
   * Asks the server for a share URL for the loaded document. The reply reaches
   * retrofitCallbackListener, which starts sharing. With no document or entity key, only an error
   * toast appears.
   */
  private void onClickShareOrig() {
    if (document != null && document.getDocumentDisplay().getEntityKey() != null) {
      loadV2ShareUrl(document.getDocumentDisplay().getEntityKey().getId());
    } else {
      Toast.makeText(getActivity(), R.string.error_sharing, Toast.LENGTH_LONG).show();
    }
  }

  /**
   * Opens the folder picker; the chosen folder comes back through onFolderPicked.
   */
  private void onClickSaveThis() {
    activityHelper.showFolderPickerDialog(getActivity(), this, true, false);
    activityHelper.trackEvent(getActivity(), EventCategory.FILE_VIEW, EventAction.NOTE_BOOKMARK);
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);

    setRetainInstance(true);
    setHasOptionsMenu(true);

    activityHelper.setActionBarToStandardMode(getActionBar(), documentTitle);

    // Id 8 is the only id onCreateLoader handles, and every reload in this class uses it.
    getLoaderManager().initLoader(8, null, this);

    setupDownloadManagerReceiver();
  }

  /**
   * Sends tags only when the id is positive and the title is non-empty. If a put throws, the
   * object is still sent with whatever was added before the failure.
   */
  private void sendOneSignalTags() {
    // Tags the last viewed document in OneSignal
    if (documentId > 0 && !StringUtils.isNullOrEmpty(documentTitle)) {
      JSONObject tags = new JSONObject();
      try {
        tags.put("last_viewed_document_id", Integer.toString(documentId));
        tags.put("last_viewed_document_title", documentTitle);
      } catch (JSONException e) {
        Log.e(TAG, "json error OneSignal", e);
      } catch (Exception e) {
        Log.e(TAG, "error OneSignal", e);
      }
      OneSignal.sendTags(tags);
    }
  }

  @Override
  public void onResume() {
    super.onResume();

    if (activityHelper.getValue(getActivity(), "REFRESH") != null) {
      getLoaderManager().restartLoader(8, null, this);
    }
    getActivity().registerReceiver(receiver, new IntentFilter(
        DownloadManager.ACTION_DOWNLOAD_COMPLETE));
    
  }

  @Override
  public void onPause() {
    super.onPause();
    if (receiver != null) {
      getActivity().unregisterReceiver(receiver);
    }
  }

  @Override
  public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    super.onCreateOptionsMenu(menu, inflater);

    inflater.inflate(R.menu.fileview_contribute, menu);
    menuActionSave = menu.findItem(R.id.action_save);
    menuActionOverflow = menu.findItem(R.id.action_overflow);
    menuActionOverflow.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {

      @Override
      public boolean onMenuItemClick(MenuItem item) {
        toggleOverflowHeader();
        return true;
      }
    });
    menuActionShare = menu.findItem(R.id.action_share);
    menuActionShare.setVisible(true);
    mShareActionProvider = (ShareActionProvider)MenuItemCompat.getActionProvider(menuActionShare);
    mShareActionProvider.setShareHistoryFileName("share_history.xml");
    shareIntent = getDefaultShareIntent();
    if (shareIntent != null) {
      mShareActionProvider.setShareIntent(shareIntent);
      mShareActionProvider.setOnShareTargetSelectedListener(new ShareActionProvider.OnShareTargetSelectedListener() {

        @Override
        public boolean onShareTargetSelected(ShareActionProvider source, Intent intent) {
          Log.d(TAG, "Logging: intent.getComponent().getPackageName() " + intent.getComponent()
              .getPackageName());
          if (!StringUtils.isNullOrEmpty(intent.getComponent().getPackageName())) {
            activityHelper.trackEvent(getActivity(), EventCategory.FILE_VIEW, EventAction.SHARE_CLICK, intent.getComponent()
                .getPackageName().toString());
          } else {
            activityHelper.trackEvent(getActivity(), EventCategory.FILE_VIEW, EventAction.SHARE_CLICK);
          }
          return false;
        }
      });
    }
    // The menu items exist only from this point on, so their visibility is computed here as well
    // as after each document update.
    updateActionBarItems();
  }
  
  /**
   * Shares the server-provided URL and records the share under the study-start category.
   */
  private void startShare(String url){
    activityHelper.shareDocument(getActivity(), url);
    activityHelper.trackEvent(getActivity(), EventCategory.STUDY_START_VIEW, EventAction.SHARE_CLICK);
  }

  /**
   * Adds the header to frame_lay only if it is not already there, then slides its y from minus
   * headerHeight to 0 over 250 ms. For example, a 120 px header starts at y -120.
   */
  private void customOverFlowMenu() {

    headerHeight = getResources().getDimension((R.dimen.header_height2));
    mHeaderTitleTv.setText(documentTitle);
    if (!isOverflowHeaderVisible()) {
      mCurrLayout.addView(mHeaderOverflowVw);

      ObjectAnimator anim = ObjectAnimator.ofFloat(mHeaderOverflowVw, "y",
          new float[] {
              -headerHeight, 0
          });
      anim.setDuration(250);
      anim.setInterpolator(new DecelerateInterpolator());
      anim.start();
    }
  }

  /**
   * Both handled cases return false. The overflow item's own click listener returns true, so that
   * click is consumed before this method would see it.
   */
  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    int id = item.getItemId();
    switch (id) {
      case R.id.action_overflow:
        toggleOverflowHeader();
        break;
      case R.id.action_save:
        onClickSaveThis();
        return false;
      default:
        break;
    }
    return false;
  }

  private void toggleOverflowHeader() {
    if (isOverflowHeaderVisible()) {
      hideOverflowHeader();
    }
    else {
      showOverflowHeader();
    }
  }

  /**
   * Looks up the header's id inside frame_lay. It reports true from the moment customOverFlowMenu
   * adds the header until the hide animation's end callback removes it, including during that
   * animation.
   */
  private boolean isOverflowHeaderVisible() {
    return mCurrLayout != null && mCurrLayout.findViewById(R.id.header_doc_overflow) != null;
  }

  /**
   * The icon is switched before the slide-in starts, so it reflects the open state right away.
   */
  private void showOverflowHeader() {
    menuActionOverflow.setIcon(R.drawable.ic_menu_action_bar_white);
    customOverFlowMenu();
  }

  /**
   * Slides the header from y 0 to minus headerHeight over 250 ms. Only when the animation ends is
   * the header removed and frame_lay's y reset to 0.
   */
  private void hideOverflowHeader() {
    menuActionOverflow.setIcon(R.drawable.ic_menu_hit_action_bar_white);
    ObjectAnimator anim = ObjectAnimator.ofFloat(mHeaderOverflowVw, "y", new float[] {
        0, -headerHeight
    });
    anim.setDuration(250);
    anim.setInterpolator(new DecelerateInterpolator());
    anim.addListener(new AnimatorListenerAdapter() {

      @Override
      public void onAnimationEnd(Animator animation) {
        mCurrLayout.removeView(mHeaderOverflowVw);
        mCurrLayout.setY(0);
      }
    });
    anim.start();
  }

  /**
   * Builds the same pricing intent as showUpgradePrompt; it is used by the buy button on the
   * preview banner.
   */
  private void onClickUpgrade() {
    Intent intent = new Intent(getActivity(), ProPricingActivity.class);
    String sourceTypeStrSuffix = "";
    if (documentId > 0) {
      sourceTypeStrSuffix = ";" + documentId;
    }
    intent.putExtra("SOURCE_TYPE", SourceType.pre_study_preview.name() + sourceTypeStrSuffix);
    startActivityForResult(intent, REQUEST_PRO_PRICING);
  }

  /**
   * Returns true, consuming Back, only when Back closed the overflow header. Otherwise the hosting
   * activity handles Back itself.
   */
  public boolean onBackButtonPressed() {
    boolean result = false;
    if (isOverflowHeaderVisible()) {
      hideOverflowHeader();
      result = true;
    }
    return result;
  }

  /**
   * Returns null for any id other than 8.
   */
  @Override
  public Loader<SbLoaderResult<DocumentDetailContainer>> onCreateLoader(int id, Bundle args) {
    Loader<SbLoaderResult<DocumentDetailContainer>> loader = null;

    switch (id) {
      case 8: {
        loader = new DocumentDetailContainerLoader(getActivity(), PreferenceUtils.getToken(), documentId);
        break;
      }
    }

    return loader;
  }

  @Override
  public void onLoadFinished(Loader<SbLoaderResult<DocumentDetailContainer>> loader,
      SbLoaderResult<DocumentDetailContainer> result) {
    if (result.getException() != null && isVisible()) {
      if (result.getException() instanceof SbOpenApiException
          && result.getException().getServiceError() == ServiceErrorEnum.DOCUMENT_REQUIRES_PASSWORD_ERROR) {
        activityHelper.showAuthorizeDocumentDialog(getFragmentManager(), this, documentId, creatorId);
      } else {
        viewFlipper.setDisplayedChild(webView);
        activityHelper.showErrorDialog(getFragmentManager(), result.getException(),
            getResources().getString(R.string.error_load_doc));
        // The exception is cleared on the result before leaving this screen.
        result.setException(null);
        // Posting delays the pop until after this callback returns, because the support library
        // rejects fragment transactions made inside onLoadFinished.
        new Handler().post(new Runnable() {
          @Override
          public void run() {
            getFragmentManager().popBackStack();
          }
        });
        return;
      }
    }
    if (result.getData() != null) {
      if (!documentTitle.equals(result.getData().getDocumentDisplay().getName())) {
        documentTitle = result.getData().getDocumentDisplay().getName();
        activityHelper.setActionBarToStandardMode(getActionBar(), documentTitle);
      }
      updateDocument(result.getData());
    }
    // A result with neither data nor an error shows a toast. It leaves the screen only when
    // online, so offline the user stays on the current child of the flipper.
    if (result.getException() == null && result.getData() == null) {
      viewFlipper.setDisplayedChild(webView);
      Toast.makeText(getActivity(), R.string.error_load_doc, Toast.LENGTH_SHORT).show();
      if(NetworkReceiver.isOnline()) {
        new Handler().post(new Runnable() {
          @Override
          public void run() {
            getFragmentManager().popBackStack();
          }
        });
      }
    }
  }

  @Override
  public void onLoaderReset(Loader<SbLoaderResult<DocumentDetailContainer>> loader) {
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);

    switch (requestCode) {
      case REQUEST_PRO_PRICING:
        switch (resultCode) {
          case 3:
          case 4:
          case 5:
          case 6:
            Log.i(TAG, "User upgraded to pro; displaying document.");

            document.getUserDetails().setPremiumUnlocked(true);
            documentContent = null;
            viewFlipper.setDisplayedChild(viewFlipper.indexOfChild(progressView));

            // Reload the product to get the new Pro-level detail.
            getLoaderManager().restartLoader(8, null, this);
            break;
          default:
            break;
        }
    }
  }

  @Override
  public void onRefreshResult(boolean refresh) {
    if (refresh) {
      activityHelper.setValue(getActivity(), "REFRESH", true);
      activityHelper.finishFragment(getActivity(), this);
    }
  }

  @Override
  public void onAuthorizeResult(boolean authorized) {
    if (authorized) {
      viewFlipper.setDisplayedChild(viewFlipper.indexOfChild(progressView));
      if (getLoaderManager().getLoader(8) == null) {
        getLoaderManager().initLoader(8, null, this);
      }
      else {
        getLoaderManager().restartLoader(8, null, this);
      }
    }
    else {
      viewFlipper.setDisplayedChild(viewFlipper.indexOfChild(errorAuthorize));
    }
  }

  @Override
  public void onRequestAccess() {
    NavigationItem nextItem = new NavigationItem(NewMessageFragment.class,
        getString(R.string.newmessage_placeholder));
    Bundle bundle = new Bundle();
    bundle.putInt("USER_ID", creatorId);
    bundle.putString("SUBJECT", "Request for Access to \"" + documentTitle
        + "\"");
    bundle.putString(
        "BODY",
        "I would like access to the protected document \"" + documentTitle
            + "\". If you approve, reply to this message with the password to allow access to the document.");
    nextItem.setBundle(bundle);
    nextItem.setAddToBackStack(true);
    activityHelper.replaceFragment(getActivity(), nextItem);
  }

  @Override
  public void onFolderPicked(ContentNode folder) {
    SaveDocumentTask task = new SaveDocumentTask();
    task.execute(folder.getKey().getId().toString());
  }

  @Override
  public void onAddClassInterest() {
  }

  @Override
  public void onSetReminder(Reminder reminder) {
    document.getUserDetails().setReminder(reminder);
  }

  @Override
  public void onCancelReminder() {
    // Do nothing
  }

  /**
   * Builds a plain-text send intent whose text is a URL ending in the lower-cased type name and
   * the entity id. For example, type PDF with id 42 ends in "/notes/note/n/pdf/42". Locale.ENGLISH
   * keeps the lower-casing independent of the device locale. Without a document, the intent uses
   * the deck URI prefix and an error subject.
   */
  private Intent getDefaultShareIntent() {
    Intent intent = new Intent(Intent.ACTION_SEND);
    intent.setType("text/plain");
    String shareUrl;
    if (document != null && document.getDocumentDisplay() != null) {
      intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.look_at_this_file));
      shareUrl = "http://www.flashcards.example"
              + "/notes/note/n/"
              + document.getDocumentDisplay().getType().name().toLowerCase(Locale.ENGLISH)
              + "/"
              + document.getDocumentDisplay().getEntityKey().getId();
    } else {
      intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.error_sharing_file));
      shareUrl = "http://www.flashcards.example"
              + getResources().getString(R.string.deck_uri_prefix);
    }
    intent.putExtra(Intent.EXTRA_TEXT, shareUrl);
    return intent;
  }

  /**
   * Derives isPremiumUnlocked, isBookmarked and isMine from the document, then sets the visibility
   * of each overflow button and menu item. The pro banner shows only for a loaded, locked
   * document. Every control that goes through setAvailability also needs the device to be online,
   * so offline all of them are hidden.
   */
  private void updateActionBarItems() {
    if (document != null && document.getUserDetails() != null) {
      if (document.getUserDetails().isPremiumUnlocked()) {
        isPremiumUnlocked = true;
        mHeaderProView.setVisibility(View.GONE);
      } else {
        isPremiumUnlocked = false;
        mHeaderProView.setVisibility(View.VISIBLE);
      }
    } else {
      isPremiumUnlocked = false;
      mHeaderProView.setVisibility(View.GONE);
    }
    if (document != null) {
      // The share provider's intent is refreshed only when Utils.isAmazon() is false.
      if(!Utils.isAmazon()) {
        shareIntent = getDefaultShareIntent();
        if (shareIntent != null) {
          mShareActionProvider.setShareIntent(shareIntent);
        }
      }
      List<BookmarkDisplay> bookmarks = document.getUserDetails().getBookmarks();
      isBookmarked = bookmarks != null && bookmarks.size() > 0;
      isMine = document.getUserDetails().isMine();

      // Show Saved To folder name
      mSaved_loc_tv.setText(getFolderName(bookmarks));
    } else {
      isBookmarked = false;
      isMine = false;
    }

    setAvailability(mShareBtn, isShareAvailable());
    setAvailability(mDownloadHeaderBtn, isDownloadAvailable());
    setAvailability(mDownloadProHeaderBtn, isDownloadProAvailable());
    setAvailability(mSaveThisBtn, isSaveThisAvailable());
    setAvailability(mRemoveThisBtn, isRemoveThisAvailable());
    setAvailability(mEditThisBtn, isEditDetailsAvailable());
    setAvailability(mSavedToLay, isSavedToAvailable());
    setAvailability(menuActionSave, isSaveMenuAvailable());
    setAvailability(menuActionShare, isShareMenuAvailable());

    if (isPremiumUnlocked) {
      mDownloadBtn.setText(R.string.download);
    } else {
      mDownloadBtn.setText(R.string.download_pro);
    }
  }

  /**
   * Shows only the first folder of the first bookmark. It returns an empty string when there is no
   * bookmark or folder.
   */
  private String getFolderName(List<BookmarkDisplay> bookmarks) {
    String folder_name = "";
    if (bookmarks != null && !bookmarks.isEmpty()) {
      List<FolderDisplay> folders = bookmarks.get(0).getFolders();
      if (folders != null && !folders.isEmpty()) {
        folder_name = folders.get(0).getName();
      }
    }
    return folder_name;
  }

  /**
   * GONE rather than INVISIBLE, so hidden buttons give up their space in the header.
   */
  private void setAvailability(View button, boolean isAvailable) {
    button.setVisibility(isAvailable && NetworkReceiver.isOnline() ? View.VISIBLE : View.GONE);
  }

  /**
   * Menu items additionally need a loaded document, unlike the header views.
   */
  private void setAvailability(MenuItem menuItem, boolean isAvailable) {
    menuItem.setVisible(isAvailable && document != null && NetworkReceiver.isOnline());
  }

  private boolean isShareAvailable() {
    return true;
  }

  private boolean isDownloadAvailable() {
    return isPremiumUnlocked;
  }

  private boolean isDownloadProAvailable() {
    return !isPremiumUnlocked;
  }

  private boolean isSaveThisAvailable() {
    return !isBookmarked;
  }

  /**
   * Remove is offered for the user's own documents even when they are not bookmarked.
   */
  private boolean isRemoveThisAvailable() {
    return isBookmarked || isMine;
  }

  private boolean isEditDetailsAvailable() {
    return isMine;
  }

  private boolean isSavedToAvailable() {
    return isBookmarked && !TextUtils.isEmpty(mSaved_loc_tv.getText());
  }

  /**
   * The share and save menu items are exact complements: save needs the document to be neither
   * owned nor bookmarked, share needs either one.
   */
  private boolean isShareMenuAvailable() {
    return isMine || isBookmarked;
  }

  private boolean isSaveMenuAvailable() {
    return !isMine && !isBookmarked;
  }

  @TargetApi(Build.VERSION_CODES.GINGERBREAD)
  private void setupDownloadManagerReceiver() {
    receiver = new BroadcastReceiver() {

      @Override
      public void onReceive(Context ctxt, Intent intent) {
        Bundle extras = intent.getExtras();
        DownloadManager.Query q = new DownloadManager.Query();
        q.setFilterById(extras.getLong(DownloadManager.EXTRA_DOWNLOAD_ID));

        DownloadManager manager =
          (DownloadManager)getActivity().getSystemService(Context.DOWNLOAD_SERVICE);
        Cursor c = manager.query(q);

        if (c.moveToFirst()) {
          String filepath = c.getString(c.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
          int status = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS));
          if (status == DownloadManager.STATUS_SUCCESSFUL) {
            int size = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
            Toast.makeText(ctxt, document.getDocumentDisplay().getName()
                + " " + getString(R.string.dnld_success), Toast.LENGTH_LONG).show();

            NotificationManager notificationManager =
                (NotificationManager)getActivity().getSystemService(Context.NOTIFICATION_SERVICE);
            NotificationUtils.initChannels(getActivity());
            NotificationCompat.Builder builder = new NotificationCompat.Builder(getActivity(), "com.calnorel");
            Intent notificationIntent = new Intent();
            notificationIntent.setAction(Intent.ACTION_VIEW);
            Uri uri = Uri.parse("file://" + filepath);
            Log.d(TAG, "Logging: uri uri " + uri);
            String type = null;
            // The MIME type comes from the lower-cased text after the last dot; for example,
            // "notes.PDF" gives "pdf" and then application/pdf. With no dot, or an extension the
            // map does not know, the intent carries only the data URI.
            int dotIndex = filepath.lastIndexOf('.');
            if (dotIndex >= 0) {
              type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(
                  filepath.substring(dotIndex + 1).toLowerCase(Locale.ENGLISH));
            }
            if (type != null) {
              notificationIntent.setDataAndType(uri, type);
            } else {
              notificationIntent.setData(uri);
            }
            // Integer division truncates to whole kilobytes; for example, 2,560 bytes shows as
            // "2kB".
            String filesize = size / 1024 + "kB";
            PendingIntent pendingIntent =
              PendingIntent.getActivity(getActivity(), 0, notificationIntent, 0);
            builder.setContentTitle(document.getDocumentDisplay().getName());
            builder.setContentText(filesize);
            builder.setSmallIcon(R.drawable.ic_launcher);
            builder.setContentIntent(pendingIntent);
            notificationManager.notify(document.getDocumentDisplay().getKey().getId().intValue(), builder.build());
          } else {
            int reason = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_REASON));
            Log.e(TAG, "Download failed (status) for " + document.getDocumentDisplay().getName()
                + "(" + reason + ")");
          }
        } else {
          Log.e(TAG, "Download failed (cursor)");
        }
        c.close();
      }
    };
  }

  /**
   * Passes TITLE, then ORIGINAL_URL, which is left out for the Evernote subtype or when the file
   * chunk has no original URL. PDF_URL falls back to the original file URL for PDF documents with
   * no PDF URL, and may be null for other types.
   */
  private void showFileDownloadDialog() {
    Bundle bundle = new Bundle();
    String title = document.getDocumentDisplay().getName();
    bundle.putString("TITLE", title);
    if (!document.getDocumentDisplay().getSubType().equals(DocumentBase.DOC_SUB_TYPE.EVERNOTE)) {
      if (document.getFileChunk() != null && document.getFileChunk().getOriginalURL() != null) {
        bundle.putString("ORIGINAL_URL", document.getFileChunk()
            .getOriginalURL());
      }
    }
    String pdfURL = document.getDocumentDisplay().getPdfURL();
    if (document.getDocumentDisplay().getSubType() == DocumentBase.DOC_SUB_TYPE.PDF) {
      if (pdfURL == null && document.getFileChunk() != null) {
        pdfURL = document.getFileChunk().getOriginalURL();
      }
    }
    bundle.putString("PDF_URL", pdfURL);
    FileDownloadDialogFragment dialog = new FileDownloadDialogFragment();
    dialog.setArguments(bundle);
    dialog.show(getFragmentManager(), FileDownloadDialogFragment.class.getSimpleName());
  }

  /**
   * Stores the container, fills in the header date and author, then chooses exactly one way to
   * show the content. The order of checks is: blurred preview, cached content, image, text by html
   * URL, text by original URL, offline PDF, offline PowerPoint, offline other file, any html URL,
   * and finally the error view. For example, an offline "png" never reaches the PDF branch.
   * updateActionBarItems runs last so the controls match the new document.
   */
  private void updateDocument(DocumentDetailContainer document){
    this.document = document;
    this.documentDisplay = document.getDocumentDisplay();
    String date = "";
    if (documentDisplay != null) {
      if (this.documentDisplay.getUpdatedOn() != null) {
        date = DateUtils.formatDate(this.documentDisplay.getUpdatedOn());
        mHeaderUpdatedTv.setText(getString(R.string.updated_date_format, date));
      }
      // The author lookup runs in the background on every update whose document has a display.
      new AuthorInfoTask().execute();
    } else {
      mHeaderAuthorTv.setText(getString(R.string.unknown_author));
      mHeaderUpdatedTv.setText("");
    }

    String htmlURL = document.getDocumentDisplay().getHtmlURL();
    String originalURL = null;
    // With no file chunk the extension stays empty. An empty string matches none of the extension
    // lists, so such documents fall through to the subtype and html URL branches.
    String extension = "";
    if (document.getFileChunk() != null && document.getFileChunk().getOriginalURL() != null) {
      originalURL = document.getFileChunk().getOriginalURL();
      extension = document.getFileChunk().getExtension();
    }
    // Locked documents that have blurred pages always get the blurred preview, even when content
    // is cached.
    if (!document.getUserDetails().isPremiumUnlocked() && document.getDocumentDisplay().hasBlurredURL()) {
      downloadBlurredPreview();
    } else if (documentContent != null) {
      updateDocumentContent(documentContent, documentContentIsHtml);
    } else if (!StringUtils.isNullOrEmpty(originalURL) && isApprovedImageExtension(extension)) {
      if (NetworkReceiver.isOnline()) {
        // Online, the image is wrapped in an img tag and loaded into the WebView. Offline, the
        // WebView is hidden and ImageLoader draws the same URL into the ImageView.
        updateDocumentContent("<html><img src=\"" + originalURL + "\"></html>", true);
      } else if (!StringUtils.isNullOrEmpty(originalURL)) {
        viewFlipper.setDisplayedChild(webView);
        imageFileView.setVisibility(View.VISIBLE);
        webView.setVisibility(View.GONE);
        ImageLoader.getInstance().displayImage(originalURL, imageFileView);
        offlineStoreStudyEvent();
      }
    } else if (!StringUtils.isNullOrEmpty(htmlURL) && isApprovedTextExtension(extension)) {
      Log.d(TAG, "Logging: isApprovedTextExtension htmlUrl " + htmlURL);
      new LoadFileHtmlTask(true).execute(htmlURL);
      if (!NetworkReceiver.isOnline()) {
        offlineStoreStudyEvent();
      }
    } else if (!StringUtils.isNullOrEmpty(originalURL) && isApprovedTextExtension(extension)) {
      // To handle extensions that do not have an html url.
      Log.d(TAG, "Logging: isApprovedTextExtension origUrl " + originalURL);
      // Offline there is no HTML to fetch, so openFile tries the previously downloaded copy in
      // another app.
      if (!NetworkReceiver.isOnline()) {
        openFile(getActivity(),originalURL);
        offlineStoreStudyEvent();
      } else {
        new LoadFileHtmlTask(false).execute(originalURL);
      }
    } else if (mAllowOfflineSync && !NetworkReceiver.isOnline()
        && document.getDocumentDisplay().getSubType() == DocumentBase.DOC_SUB_TYPE.PDF) {
      Log.d(TAG, "Logging:  DOC_SUB_TYPE.PDF");
      String pdfUrl = document.getDocumentDisplay().getPdfURL();
      if (pdfUrl == null && document.getFileChunk() != null) {
        pdfUrl = document.getFileChunk().getOriginalURL();
      }
      if (!StringUtils.isNullOrEmpty(pdfUrl)) {
        File localFile =
            new File(FileUtils.getSbOnlyDownloadsDirectory(getActivity()),
                "/" + Uri.parse(pdfUrl).getLastPathSegment());
        PackageManager packageManager = getActivity().getPackageManager();
        Intent testIntent = new Intent(Intent.ACTION_VIEW);
        testIntent.setType("application/pdf");
        List<ResolveInfo> list =
            packageManager.queryIntentActivities(testIntent, PackageManager.MATCH_DEFAULT_ONLY);
        if (list.size() > 0 && localFile.isFile()) {
          Intent intent = new Intent();
          intent.setAction(Intent.ACTION_VIEW);
          Uri uri = Uri.fromFile(localFile);
          intent.setDataAndType(uri, "application/pdf");
          startActivity(intent);
          viewFlipper.setDisplayedChild(webView);
          offlineStoreStudyEvent();
        } else {
          viewFlipper.setDisplayedChild(webView);
          if (getActivity() != null) {
            Toast
                .makeText(
                    getActivity(),
                    "No Application Available to View PDFs, please get one from the Play Store.",
                    Toast.LENGTH_SHORT).show();
          }
        }
      } else {
        updateDocumentContent(null, true);
      }
    } else if (mAllowOfflineSync && !NetworkReceiver.isOnline()
        && document.getDocumentDisplay().getSubType() == DocumentBase.DOC_SUB_TYPE.PPT) {
      String origUrl = document.getFileChunk() != null ? document.getFileChunk().getOriginalURL() : null;
      if (!StringUtils.isNullOrEmpty(origUrl)) {
        File localFile =
            new File(FileUtils.getSbOnlyDownloadsDirectory(getActivity()),
                "/" + Uri.parse(origUrl).getLastPathSegment());
        PackageManager packageManager = getActivity().getPackageManager();
        Intent testIntent = new Intent(Intent.ACTION_VIEW);
        testIntent.setType("application/vnd.ms-powerpoint");
        List<ResolveInfo> list =
            packageManager.queryIntentActivities(testIntent, PackageManager.MATCH_DEFAULT_ONLY);
        if (list.size() > 0 && localFile.isFile()) {
          Intent intent = new Intent();
          intent.setAction(Intent.ACTION_VIEW);

          Uri uri = Uri.fromFile(localFile);
          Log.d(TAG, "Logging: uri" + uri);
          intent.setDataAndType(uri, "application/vnd.ms-powerpoint");
          startActivity(intent);
          viewFlipper.setDisplayedChild(webView);
          offlineStoreStudyEvent();

        } else {
          viewFlipper.setDisplayedChild(webView);
          if (getActivity() != null) {
            Toast
                .makeText(
                    getActivity(),
                    "No Application Available to View PowerPoint, please get one from the Play Store.",
                    Toast.LENGTH_SHORT).show();
          }
        }
      } else {
        updateDocumentContent(null, true);
      }
    } else if (mAllowOfflineSync && !NetworkReceiver.isOnline() && isApprovedOtherExtension(extension) ) {
      String origUrl =  document.getFileChunk().getOriginalURL();
      openFile(getActivity(),origUrl);
    } else if (htmlURL != null) {
      Log.d(TAG, "Logging: LoadFileHtmlTask htmlUrl " + htmlURL);
      // Dont load the text files if the user is online.
      if (extension.toLowerCase().equals("txt") && NetworkReceiver.isOnline()) {
        updateDocumentContent(null, true);
      } else {
        new LoadFileHtmlTask(true).execute(htmlURL);
      }
      if (!NetworkReceiver.isOnline()) {
        offlineStoreStudyEvent();
      }
    } else {
      Log.d(TAG, "no html url for document");
      updateDocumentContent(null, true);
    }
    updateActionBarItems();
  }

  /**
   * Null shows the error view instead. Non-null content is remembered for updateDocument to reuse
   * and loaded with a null base URL as UTF-8 HTML or plain text. This method does not switch the
   * flipper; the WebView client's onPageStarted does.
   */
  private void updateDocumentContent(String documentContent, boolean documentContentIsHtml) {
    Log.d(TAG, "updateDocumentContent(" + documentContent + ", " + documentContentIsHtml + ")");
    if (documentContent != null) {
      this.documentContent = documentContent;
      this.documentContentIsHtml = documentContentIsHtml;
      String mimeType = documentContentIsHtml ? "text/html" : "text/plain";
      webView.loadDataWithBaseURL(null, this.documentContent, mimeType, "UTF-8", null);
    } else {
      viewFlipper.setDisplayedChild(viewFlipper.indexOfChild(errorView));
    }
  }

  /**
   * Builds one full-width image per page from getBlurredURL(i), with i running from 0 to size
   * minus one. For example, size 3 gives images for indexes 0, 1 and 2. A null size yields an
   * empty html document.
   */
  private void downloadBlurredPreview() {
    StringBuilder html = new StringBuilder("<html>");
    Integer pageCount = document.getDocumentDisplay().getSize();
    if (pageCount != null) {
      for (int i = 0; i < pageCount; ++i) {
        html.append("<img src=\"").append(document.getDocumentDisplay().getBlurredURL(i))
            .append("\" width=\"100%\">").append("<br>");
      }
    }
    html.append("</html>");
    updateDocumentContent(html.toString(), true);
  }

  /**
   * Tries the first preview URL at the given size with ImageLoader. On failure it retries one size
   * smaller, LARGE then MEDIUM then SMALL, and stops after SMALL because SMALL's smaller size is
   * null. On success it builds one image per page at that size.
   */
  private void downloadBlurredPreview(final PreviewSize size) {
    if (size != null) {
      ImageLoader.getInstance().loadImage(document.getDocumentDisplay()
              .getPreviewURL(size.toString()), new ImageLoadingListener() {
        @Override
        public void onLoadingStarted(String imageUri, View view) {
          Log.d(TAG, "onLoadingStarted(" + imageUri + ", " + view + ")");
        }

        @Override
        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
          Log.d(TAG, "onLoadingFailed(" + imageUri + ", " + view + ", " + failReason + ")");
          downloadBlurredPreview(size.getSmallerSize());
        }

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
          StringBuilder html = new StringBuilder("<html>");
          Integer pageCount = document.getDocumentDisplay().getSize();
          if (pageCount != null) {
              for (int i = 0; i < pageCount; ++i) {
                  html.append("<img src=\"")
                          .append(document.getDocumentDisplay().getPreviewURL(size.toString(), i))
                          .append("\" width=\"100%\">")
                          .append("<br>");
              }
          }
          html.append("</html>");
          updateDocumentContent(html.toString(), true);
        }

        @Override
        public void onLoadingCancelled(String imageUri, View view) {
          Log.d(TAG, "onLoadingCancelled(" + imageUri + ", " + view + ")");
        }
      });
    }
  }

  /**
   * Case-insensitive exact match against the image list. The argument must be non-null because it
   * is lower-cased before the loop. The text and other variants below differ only in which list
   * they scan.
   */
  private boolean isApprovedImageExtension(String extension) {
    boolean result = false;
    extension = extension.toLowerCase();
    for (String approvedExtension : IMAGE_FILE_EXTENSIONS) {
      if (extension.equals(approvedExtension)) {
        result = true;
        break;
      }
    }
    return result;
  }


  private boolean isApprovedTextExtension(String extension) {
    boolean result = false;
    extension = extension.toLowerCase();
    for (String approvedExtension : TEXT_FILE_EXTENSIONS) {
      if (extension.equals(approvedExtension)) {
        result = true;
        break;
      }
    }
    return result;
  }

  private boolean isApprovedOtherExtension(String extension) {
    boolean result = false;
    extension = extension.toLowerCase();
    for (String approvedExtension : OTHER_FILE_EXTENSIONS) {
      if (extension.equals(approvedExtension)) {
        result = true;
        break;
      }
    }
    return result;
  }


  /**
   * Counts offline views in the default shared preferences under OFFLINE_STUDY_SESSION. The
   * missing-value default of -1 means the first increment stores 0 and the second stores 1. apply
   * writes asynchronously.
   */
  private void offlineStoreStudyEvent() {
    if (mAllowOfflineSync) {
      if (mSharedPrefs == null) {
        mSharedPrefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
      }
      int offLineStudyCount =
          mSharedPrefs.getInt("OFFLINE_STUDY_SESSION", -1);
      offLineStudyCount++;
      mSharedPrefs.edit().putInt("OFFLINE_STUDY_SESSION", offLineStudyCount)
          .apply();
    }
  }

  /**
   * Maps the text from the last dot to a MIME type using substring tests checked in order. It then
   * opens the downloaded copy if an app handles that type and the file exists. Because the tests
   * use contains, ".docx" matches through ".doc", ".pptx" through ".ppt" and ".xlsx" through
   * ".xls", while ".jpeg" and ".png" both map to image/jpeg. For example, "report.DOCX" gives
   * application/msword.
   */
  private void openFile(Context context, String urlString) {
    if (!StringUtils.isNullOrEmpty(urlString)) {
      String type = "";
      String fileFormat = urlString.substring(urlString.lastIndexOf('.'));
      fileFormat = fileFormat.toLowerCase();
      if (fileFormat.contains(".doc") || fileFormat.contains(".docx")) {
        type = "application/msword";
      } else if (fileFormat.contains(".pdf")) {
        type = "application/pdf";
      } else if (fileFormat.contains(".ppt") || fileFormat.contains(".pptx")) {
        type = "application/vnd.ms-powerpoint";
      } else if (fileFormat.contains(".xls") || fileFormat.contains(".xlsx")) {
        type = "application/vnd.ms-excel";
      } else if (fileFormat.contains(".rtf")) {
        type = "application/rtf";
      } else if (fileFormat.contains(".gif")) {
        type = "image/gif";
      } else if (fileFormat.contains(".jpg") || fileFormat.contains(".jpeg") || fileFormat.contains(".png")) {
        type = "image/jpeg";
      } else if (fileFormat.contains(".txt")) {
        type = "text/plain";
      } else if (fileFormat.contains(".odt")){
        type = "application/vnd.oasis.opendocument.text";
      } else if (fileFormat.contains(".ods")){
        type = "application/vnd.oasis.opendocument.spreadsheet";
      } else if (fileFormat.contains(".wps")){
        type = "application/vnd.ms-works";
      }
      if (!StringUtils.isNullOrEmpty(type)) {
        Log.d(TAG, "Logging: " + type);
        File localFile =
          new File(FileUtils.getSbOnlyDownloadsDirectory(getActivity()),
              "/" + Uri.parse(urlString).getLastPathSegment());
        PackageManager packageManager = getActivity().getPackageManager();
        Intent testIntent = new Intent(Intent.ACTION_VIEW);
        testIntent.setType(type);
        List<ResolveInfo> list =
          packageManager.queryIntentActivities(testIntent, PackageManager.MATCH_DEFAULT_ONLY);
        if (list.size() > 0 && localFile.isFile()) {
          Intent intent = new Intent();
          intent.setAction(Intent.ACTION_VIEW);
          Uri uri = Uri.fromFile(localFile);
          intent.setDataAndType(uri, type);
          startActivity(intent);
          viewFlipper.setDisplayedChild(webView);
          offlineStoreStudyEvent();
        } else {
          viewFlipper.setDisplayedChild(webView);
          if (getActivity() != null) {
            Toast
              .makeText(
                getActivity(),
                "No Application Available to view this file type, please get one from the Play Store.",
                Toast.LENGTH_SHORT).show();
          }
        }
      } else {
        viewFlipper.setDisplayedChild(webView);
        if (getActivity() != null) {
          Toast.makeText(getActivity(),
            "File type not recognized, please try again.", Toast.LENGTH_SHORT).show();
        }
      }
    } else {
      updateDocumentContent(null, true);
    }
  }

  /**
   * Fetches the creator's full name off the main thread. When the name is found, owners always see
   * it and anonymous documents of others show the anonymous string; when the lookup fails the
   * header reads "Unknown author".
   */
  private class AuthorInfoTask extends AsyncTask<Void, Void, String> {
    @Override
    protected String doInBackground(Void... voids) {
      return lookupUser();
    }

    /**
     * An SbException is logged and turns into a null result, which onPostExecute reports as
     * unknown.
     */
    private String lookupUser() {
      UserContainer author = null;
      try {
        author = Users.findSingleUser(PreferenceUtils.getToken(), documentDisplay.getCreatorKey()
            .getId());
        if (author != null) {
          return author.getUser().getUser().getFullName();
        }
      } catch (SbException e) {
        Log.e(TAG, "Unable to lookup author info for user " + documentDisplay.getCreatorKey(), e);
      }
      return null;
    }

    @Override
    protected void onPostExecute(String result) {
      if (result != null) {
        if (isMine) {
          mHeaderAuthorTv.setText(result);
        } else {
          if (documentDisplay != null) {
            if (documentDisplay.isAnonymous()) {
              mHeaderAuthorTv.setText(
                getString(R.string.anonymous));
            } else {
              mHeaderAuthorTv.setText(result);
            }
          } else {
            mHeaderAuthorTv.setText(result);
          }
        }
      } else {
        mHeaderAuthorTv.setText("Unknown author");
      }
    }
  }

  /**
   * Online it fetches the URL and hands the response to SbJsonCache.putIfNotExists keyed by that
   * URL; offline it reads the cache entry for the same URL. A failed request returns null, which
   * updateDocumentContent shows as the error view. isHtml picks the WebView MIME type.
   */
  private class LoadFileHtmlTask extends AsyncTask<String, Void, String> {
    private boolean isHtml;

    LoadFileHtmlTask(boolean isHtml) {
      this.isHtml = isHtml;
    }

    @Override
    protected String doInBackground(String... params) {
      String response;
      try {
        if (NetworkReceiver.isOnline()) {
          response = new SbHttpRequest().execute(params[0]);
          SbJsonCache.getInstance().putIfNotExists(params[0], response);
        } else {
          response = SbJsonCache.getInstance().get(params[0]);
        }
      } catch (SbException e) {
        Log.e(TAG, "Error loading file content '" + params[0] + "'");
        response = null;
      }
      return response;
    }

    @Override
    protected void onPostExecute(String result) {
      updateDocumentContent(result, isHtml);
    }
  }

  /**
   * Bookmarks documentId into the picked folder, and any SbException counts as failure. Success
   * reloads loader 8 so the bookmark state and overflow buttons refresh. Results that arrive after
   * the fragment is detached are ignored.
   */
  private class SaveDocumentTask extends AsyncTask<String, Void, Boolean> {
    @Override
    protected Boolean doInBackground(String... args) {
      String folderKey = args[0];
      Boolean result = false;
      try {
        result = Documents.addBookmark(PreferenceUtils.getToken(),
                documentId + "", folderKey);
      } catch (SbException e) {
        Log.e(TAG, "Unable to bookmark document " + documentId + " to folder " + folderKey);
      }
      return result;
    }

    @Override
    protected void onPostExecute(Boolean result) {
      if (isAdded()) {
        if (result) {
          Toast.makeText(getActivity(), R.string.document_saved, Toast.LENGTH_SHORT).show();
          if (getLoaderManager().getLoader(8) == null) {
            getLoaderManager().initLoader(8, null, FileViewFragment.this);
          }
          else {
            getLoaderManager().restartLoader(8, null, FileViewFragment.this);
          }
        } else {
          Toast.makeText(getActivity(), R.string.unable_to_save_doc, Toast.LENGTH_LONG).show();
        }
      }
    }
  }
  /**
   * The request body names the DOCUMENT referral type, the id as key and OTHER as source. The
   * reply reaches retrofitCallbackListener asynchronously.
   */
  private void loadV2ShareUrl(int productId) {
    Map<String, String> bodyMap = new HashMap<>();
    bodyMap.put("type", ReferralContent.DOCUMENT.name());
    bodyMap.put("key", Integer.toString(productId));
    bodyMap.put("source", "OTHER");
    Log.d(TAG, "Logging: bodyMap  " + bodyMap);
    ApiV2RestClient.getApiV2Client().getShareUrl(bodyMap, retrofitCallbackListener);
  }
  
  /**
   * The body arrives as a generic object, so it is serialized back to JSON and parsed as a string
   * map to read its url entry. Only status 200 with a body starts a share. Replies after the
   * fragment detaches are ignored, though failures are still logged.
   */
  private Callback<Object> retrofitCallbackListener = new Callback<Object>() {
    @Override
    public void success(Object object, Response response) {
      if (FileViewFragment.this.isAdded()) {
      if (response.getStatus() == 200) {
        if (object != null) {
          Gson gson = new Gson();
          String json = gson.toJson(object);
          gson = new Gson();
  
          Type type = new TypeToken<HashMap<String, String>>() {
          }.getType();
          Map<String, String> retMap = gson.fromJson(json, type);
          String mUrl = retMap.get("url");
          Log.d(TAG, "Logging: urlStr " + mUrl);
          startShare(mUrl);
        } else {
          Log.d(TAG, "no share url from V2 call");
        }
  
      } else {
        Toast.makeText(getActivity(), R.string.error_connect_sb, Toast.LENGTH_LONG).show();
      }
    }
    }
  
    @Override
    public void failure(RetrofitError retrofitError) {
      Log.e(TAG, "loadV2ShareUrl " + retrofitError.getMessage());
      if (FileViewFragment.this.isAdded()) {
        Toast.makeText(getActivity(), R.string.error_connect_sb, Toast.LENGTH_LONG).show();
      }
    }
  };
  

  /**
   * Each size links to the next smaller one, with SMALL ending the chain. toString returns the
   * size name used when building preview URLs.
   */
  private enum PreviewSize {
    SMALL("small", null),
    MEDIUM("medium", SMALL),
    LARGE("large", MEDIUM),
    ;

    private final String mSize;
    private final PreviewSize mSmallerSize;

    private PreviewSize(String size, PreviewSize smallerSize) {
      mSize = size;
      mSmallerSize = smallerSize;
    }

    @Override
    public String toString() {
      return mSize;
    }

    public PreviewSize getSmallerSize() {
      return mSmallerSize;
    }
  }
}
