/*
 * Turns an incoming push-message Intent into a configured Android notification builder. init reads
 * the intent's extras and, when a "custom" JSON extra is present, a parsed OneSignalMessage whose
 * payload type replaces the "type" extra. It then picks a case by type and builds the activity
 * Intent that tapping the notification fires, plus optional View and Study actions. Last it sets
 * the title, text, icon, inbox lines, content intent and delete intent, and returns true only when
 * it attached a content intent. addPriorNotification has to run before init, because init reads
 * the stored titles; getNotificationId and getNotificationTitle return values that init computed.
 */
package com.calnorel.gcm;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

import com.google.gson.Gson;
import com.sb.data.client.common.UserActivityEnum;
import com.sb.data.client.document.DocumentBase;
import com.sb.data.client.scoring.SessionBucket;
import com.calnorel.R;
import com.calnorel.keyconstant.EventAction;
import com.calnorel.keyconstant.SourceType;
import com.calnorel.onesignal.OneSignalMessage;
import com.calnorel.openapi.UserActivity;
import com.calnorel.ui.classmate.ClassmateFragment;
import com.calnorel.ui.deckpage.DeckPageFragment;
import com.calnorel.ui.file.FileViewFragment;
import com.calnorel.ui.mainactivity.SbMainActivity;
import com.calnorel.ui.notifications.NotificationsFragment;
import com.calnorel.util.Log;
import com.calnorel.util.NotificationUtils;
import com.calnorel.util.PreferenceUtils;
import com.calnorel.util.StringUtils;
import com.calnorel.util.UserUtils;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Extends NotificationCompat.Builder so that build() can rewrite the flags and LED settings of the
 * finished Notification. Most per-notification state is filled in by init and read back through
 * the getters.
 */
public class SbNotificationBuilder extends NotificationCompat.Builder {
  private static final String TAG = SbNotificationBuilder.class.getSimpleName();

  /**
   * The action strings get a "." plus the document id appended. PendingIntent matching compares
   * actions but not extras, so per-document actions keep intents for different documents apart.
   */
  private static final String INTENT_ACTION_OPEN_DOCUMENT = "com.calnorel.INTENT_ACTION_OPEN_DOCUMENT";
  private static final String INTENT_ACTION_STUDY_DOCUMENT = "com.calnorel.INTENT_ACTION_STUDY_DOCUMENT";
  private static final String INTENT_ACTION_OPEN_FOLDER = "com.calnorel.INTENT_ACTION_OPEN_FOLDER";
  /**
   * FLAG_ACTIVITY_NEW_TASK lets the activity start from a notification outside any task. CLEAR_TOP
   * brings an existing SbMainActivity forward and clears the activities stacked above it.
   */
  private static final int INTENT_FLAGS = Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP;
  /**
   * ONE_SHOT makes each action or content PendingIntent usable once.
   */
  private static final int PENDING_INTENT_FLAGS = PendingIntent.FLAG_ONE_SHOT;
  private static final int NOTIFICATION_FLAGS = 0;
  /**
   * Static, so all builder instances share it. It is incremented at the start of every init and
   * reset to zero by addPriorNotification when given an empty list.
   */
  private static final AtomicInteger notificationCounter = new AtomicInteger(0);

  private Context context;
  /**
   * Stays "" unless init reaches its success path.
   */
  private String notificationTitle = "";
  /**
   * Badge number passed to setNumber; it comes from the shared counter.
   */
  private int notificationNumber;
  /**
   * Serves as the PendingIntent request code and is also returned by getNotificationId. Cases that
   * never assign it (such as default, or MESSAGE with an empty messageKey) leave the previous
   * value, which is 0 on a fresh builder.
   */
  private int notificationId;
  /**
   * Each entry becomes one line of the inbox style.
   */
  private ArrayList<String> notificationTitles = new ArrayList<String>();
  /**
   * Only setupMainIntentContent sets this, and only for study guides.
   */
  private boolean mEnableLed;

  /**
   * id is the notification channel id handed to the compat builder. The channels are initialised
   * on every construction.
   */
  public SbNotificationBuilder(Context context, String id) {
    super(context, id);
    this.context = context;
    NotificationUtils.initChannels(context);
  }

  @Override
  public Notification build() {
    // Assigning the flags replaces everything super.build() set, and FLAG_SHOW_LIGHTS is then ORed
    // in when the LED is enabled. Worked example: with the LED on, the light blinks 750 ms on and
    // 5000 ms off in the blue colour resource.
    Notification notification = super.build();
    notification.flags = Notification.FLAG_AUTO_CANCEL;
    if (mEnableLed) {
      notification.flags |= Notification.FLAG_SHOW_LIGHTS;
      notification.ledARGB = context.getResources().getColor(R.color.blue);
      notification.ledOffMS = 5000;
      notification.ledOnMS = 750;
    }

    return notification;
  }

  /**
   * Returns false when parsing throws, or when a OneSignal path clears mainIntent because the app
   * was not in the foreground. In those cases no content intent is set.
   */
  public boolean init(Intent origIntent) {
    // The increment runs before any parsing, so every call takes a number, including calls that
    // fail.
    notificationNumber = notificationCounter.incrementAndGet();
    Intent mainIntent = null;
    String type = origIntent.getStringExtra("type");
    String appStateStr = origIntent.getStringExtra("appState");
    String sourceTypeStr = "";
    Log.d(TAG, "Logging: notification  appStateStr  " + appStateStr);
    // A missing appState is turned into "" so that the later isNullOrEmpty checks treat it as
    // absent.
    if (appStateStr == null) {
      appStateStr = "";
    }

    String contentTitle = origIntent.getStringExtra("alertText");
    NotificationManager notificationManager = (NotificationManager) context
        .getSystemService(Context.NOTIFICATION_SERVICE);
    Log.d(TAG, "Logging: notificationNumber " + notificationNumber);


    String fireBaseMessageBodyText = origIntent.getStringExtra("messageBody");
    String oneSignalCustomJsonData = origIntent.getStringExtra("custom");
    String oneSignalTitle = "";
    String contentText = origIntent.getStringExtra("alert");
    OneSignalMessage oneSignalNewMessageObj = null;
    // Only a non-empty "custom" JSON extra is parsed. If the object returned by getA() exists, its
    // type overrides the intent's "type" extra, and a non-null oneSignalNewMessageObj later
    // selects the OneSignal title and text branch.
    if (!StringUtils.isNullOrEmpty(oneSignalCustomJsonData)) {
      Gson gson = new Gson();
      oneSignalNewMessageObj = gson.fromJson(oneSignalCustomJsonData,
          OneSignalMessage.class);
      if (oneSignalNewMessageObj != null &&
          oneSignalNewMessageObj.getA() != null) {
        type = oneSignalNewMessageObj.getA().getType();
      }
    }
    Log.d(TAG, "Logging: type " + type);
    try {
      // A switch on a null String throws NullPointerException, so a missing type becomes "" and
      // falls to default.
      if (type == null) {
        type = "";
      }
      switch (type) {
        case "CONTENT":
          // Firebase CONTENT path. Integer.parseInt throws NumberFormatException on a missing or
          // non-numeric documentKey, which is caught below and makes init return false.
          if (oneSignalNewMessageObj == null) {
            sourceTypeStr = SourceType.new_content.name();
            int documentId = Integer.parseInt(origIntent.getStringExtra("documentKey"));
            String documentType = origIntent.getStringExtra("documentType");
            String documentSubType = origIntent.getStringExtra("documentSubType");
            // getDocumentTitle dereferences alertText, so a missing alertText throws here and the
            // generic handler catches it.
            String documentTitle = getDocumentTitle(contentTitle);
            boolean isStudyGuide = isStudyGuide(documentSubType);
            mainIntent = setupMainIntentContent(origIntent, type, appStateStr, sourceTypeStr, documentId, documentType, documentSubType, documentTitle,
                isStudyGuide);
          } else {
            // OneSignal CONTENT path. The intent is built only when both the payload's document
            // title and its document key are non-empty; otherwise mainIntent stays null and init
            // returns false.
            sourceTypeStr = SourceType.one_signal.name();
            if (oneSignalNewMessageObj != null &&
                oneSignalNewMessageObj.getA() != null) {
              contentTitle = "New " + oneSignalNewMessageObj.getA().getType() + " from CalnoRel";
              String oneSignalContentText = oneSignalNewMessageObj.getA().getDocumentTitle();
              String documentSubType = oneSignalNewMessageObj.getA().getDocumentSubtype();
              boolean isStudyGuide = false;
              if (!StringUtils.isNullOrEmpty(documentSubType) && documentSubType.equals(DocumentBase.DOC_SUB_TYPE.STUDY_GUIDE.name())) {
                isStudyGuide = true;
              }
              String documentType = oneSignalNewMessageObj.getA().getDocumentType();
              String documentIdStr = oneSignalNewMessageObj.getA().getDocumentKey();
              if (!StringUtils.isNullOrEmpty(oneSignalContentText) && !StringUtils.isNullOrEmpty(documentIdStr)) {
                int documentId = Integer.parseInt(documentIdStr);
                oneSignalTitle = "New Content ";
                contentText = oneSignalContentText;
                mainIntent = setupMainIntentContent(origIntent, type, appStateStr, sourceTypeStr, documentId, documentType, documentSubType, oneSignalContentText,
                    isStudyGuide);
              }
            }
            // An appState that is non-empty and not foreground-received means no notification is
            // shown. The app state and source are recorded, a tracking event is posted, and
            // mainIntent is nulled so that init returns false.
            if (!StringUtils.isNullOrEmpty(appStateStr) && !appStateStr.equals(EventAction.notification_received_foreground.name())) {
              addAppStateAndTypeToOrigIntent(mainIntent, appStateStr, sourceTypeStr);
              backEndTrackingReceived(appStateStr, sourceTypeStr);
              mainIntent = null;
            }

          }
          break;
        case "REMINDER": {
          // Opening the notification opens the document. Deck documents also get View and Study
          // buttons; both share notificationId as request code but have different action prefixes,
          // so their PendingIntents stay distinct.
          sourceTypeStr = SourceType.study_reminder.name();
          int documentId = Integer.parseInt(origIntent.getStringExtra("documentKey"));
          String documentType = origIntent.getStringExtra("documentType");
          String documentSubType = origIntent.getStringExtra("documentSubType");
          String documentTitle = getDocumentTitle(contentTitle);
          mainIntent = createOpenDocumentIntent(documentId, documentTitle, documentType);

          // The same label goes on both the incoming intent and the launch intent, so the later
          // hasAnalyticsLabel checks skip relabelling.
          NotificationTracker.setAnalyticsLabel(origIntent, type, documentType, documentSubType);
          NotificationTracker.setAnalyticsLabel(mainIntent, type, documentType, documentSubType);

          notificationId = documentId;
          if (DocumentBase.DOC_TYPE.DECK.name().equals(documentType)) {
            Intent actionIntent = createOpenDocumentIntent(documentId, documentTitle, documentType);
            NotificationTracker.setAnalyticsLabel(actionIntent, type, documentType, documentSubType);
            addAppStateAndTypeToOrigIntent(actionIntent, appStateStr, sourceTypeStr);
            addAction(R.drawable.ic_deck, "View",
                PendingIntent.getActivity(context, notificationId, actionIntent, PENDING_INTENT_FLAGS));
            actionIntent = createStudyIntent(documentId, documentTitle);
            NotificationTracker.setAnalyticsLabel(actionIntent, type, documentType, documentSubType, "study");
            addAppStateAndTypeToOrigIntent(actionIntent, appStateStr, sourceTypeStr);
            addAction(R.drawable.ic_deck, "Study",
                PendingIntent.getActivity(context, notificationId, actionIntent, PENDING_INTENT_FLAGS));
          }
          // reminderKey is optional. When it is present it travels as an int extra on the content
          // intent.
          String reminderId = origIntent.getStringExtra("reminderKey");
          if (reminderId != null) {
            mainIntent.putExtra("REMINDER_ID", Integer.parseInt(reminderId));
          }

        }
        break;
        case "STUDY": {
          // sourceTypeStr stays "" on this path. addAppStateAndTypeToOrigIntent accepts "" as a
          // source, but backEndTrackingReceived rejects it. Worked example: appState "a" puts
          // appState "a" and SourceTypestr "" on the intents and posts nothing.
          int documentId = Integer.parseInt(origIntent.getStringExtra("documentKey"));
          String documentType = origIntent.getStringExtra("documentType");
          String documentSubType = origIntent.getStringExtra("documentSubType");
          String documentTitle = getDocumentTitle(contentTitle);
          mainIntent = createStudyIntent(documentId, documentTitle);
          NotificationTracker.setAnalyticsLabel(origIntent, type, documentType, documentSubType);
          NotificationTracker.setAnalyticsLabel(mainIntent, type, documentType, documentSubType);
          notificationId = documentId;

          // Same View and Study buttons as REMINDER, but without app-state extras on the action
          // intents.
          if (DocumentBase.DOC_TYPE.DECK.name().equals(documentType)) {
            Intent actionIntent = createOpenDocumentIntent(documentId, documentTitle, documentType);
            NotificationTracker.setAnalyticsLabel(actionIntent, type, documentType, documentSubType);
            addAction(R.drawable.ic_deck, "View",
                PendingIntent.getActivity(context, notificationId, actionIntent, PENDING_INTENT_FLAGS));
            actionIntent = createStudyIntent(documentId, documentTitle);
            NotificationTracker.setAnalyticsLabel(actionIntent, type, documentType, documentSubType, "study");
            addAction(R.drawable.ic_deck, "Study",
                PendingIntent.getActivity(context, notificationId, actionIntent, PENDING_INTENT_FLAGS));
          }
        }
        break;
        case "ONE_SIGNAL_CLASS":
          sourceTypeStr = SourceType.one_signal.name();
          // The launch intent carries a true boolean extra keyed by the type string itself, plus
          // each payload id that is non-empty.
          mainIntent = new Intent(context, SbMainActivity.class);
          if (oneSignalNewMessageObj != null &&
              oneSignalNewMessageObj.getA() != null) {

            NotificationTracker.setAnalyticsLabel(origIntent, SourceType.one_signal.name());
            mainIntent.putExtra(type, true);

            oneSignalTitle = "New " + oneSignalNewMessageObj.getA().getType() + " from CalnoRel";
            String famName = oneSignalNewMessageObj.getA().getFamilyName();
            if (!StringUtils.isNullOrEmpty(famName)) {
              contentText = famName;
              mainIntent.putExtra("familyName", famName);
            }
            String groupId = oneSignalNewMessageObj.getA().getGroupId();
            if (!StringUtils.isNullOrEmpty(groupId)) {
              mainIntent.putExtra("groupId", groupId);
            }
            String classId = oneSignalNewMessageObj.getA().getClassId();
            if (!StringUtils.isNullOrEmpty(classId)) {
              mainIntent.putExtra("classId", classId);
            }
            String familyId = oneSignalNewMessageObj.getA().getFamilyId();
            if (!StringUtils.isNullOrEmpty(familyId)) {
              mainIntent.putExtra("familyId", familyId);
            }
          }
          // A fixed id, so every notification of this type uses the same request code and the same
          // value from getNotificationId.
          notificationId = 3879;
          if (!StringUtils.isNullOrEmpty(appStateStr) && !appStateStr.equals(EventAction.notification_received_foreground.name())) {
            addAppStateAndTypeToOrigIntent(mainIntent, appStateStr, sourceTypeStr);
            backEndTrackingReceived(appStateStr, sourceTypeStr);
            mainIntent = null;
          }
          break;
        case "CLASS_FOLDER": {
          // requestor doubles as the notification id, so a missing or non-numeric requestor throws
          // NumberFormatException and init returns false.
          String requestorId = origIntent.getStringExtra("requestor");
          String groupId = origIntent.getStringExtra("groupKey");
          String course = origIntent.getStringExtra("course");
          mainIntent = new Intent(context, SbMainActivity.class);
          mainIntent.putExtra("NOTIFICATION", false);
          mainIntent.putExtra("REQUESTOR_ID", requestorId);
          mainIntent.putExtra("GROUP_ID", groupId);
          mainIntent.putExtra("TITLE", contentTitle);
          mainIntent.putExtra("COURSE", course);
          mainIntent.putExtra("STUDY_STATS", true);
          mainIntent.setFlags(INTENT_FLAGS);

          notificationId = Integer.parseInt(requestorId);
        }
        break;
        case "CLASSMATE": {
          // userKey is parsed for both the extra and the id. The fragment class is passed as a
          // Serializable extra.
          String userId = origIntent.getStringExtra("userKey");
          mainIntent = new Intent(context, SbMainActivity.class);
          mainIntent.putExtra("NOTIFICATION_FRAGMENT", ClassmateFragment.class);
          mainIntent.putExtra("USER_ID", Integer.parseInt(userId));
          mainIntent.setFlags(INTENT_FLAGS);
          mainIntent.putExtra("NOTIFICATION", true);

          notificationId = Integer.parseInt(userId);
        }
        break;
        case "MESSAGE": {
          sourceTypeStr = SourceType.new_message.name();
          mainIntent = new Intent(context, SbMainActivity.class);
          mainIntent.putExtra("NOTIFICATION_FRAGMENT", NotificationsFragment.class);
          mainIntent.setFlags(INTENT_FLAGS);
          mainIntent.putExtra("NOTIFICATION", true);
          String messageKey = origIntent.getStringExtra("messageKey");
          Log.d(TAG, "Logging: notification  appStateStr  " + appStateStr);
          // Firebase MESSAGE takes its id from messageKey when one is present. The OneSignal
          // branch below reads the title from the "title" extra or builds it from the payload
          // type, and picks an id from Math.random() * 100000, which after the int cast lies in 0
          // to 99999.
          if (oneSignalNewMessageObj == null) {
            NotificationTracker.setAnalyticsLabel(origIntent, type);
            if (!StringUtils.isNullOrEmpty(messageKey)) {
              notificationId = Integer.parseInt(messageKey);
            }
          } else {
            NotificationTracker.setAnalyticsLabel(origIntent, SourceType.one_signal.name());
            // getExtras() is non-null here, since a OneSignal object exists only when the "custom"
            // extra was present.
            Bundle extras = origIntent.getExtras();
            if (!(extras.getString("title") == null)) {
              oneSignalTitle = extras.getString("title");
              contentTitle = oneSignalTitle;
            } else {
              contentTitle = "New " + oneSignalNewMessageObj.getA().getType() + " from CalnoRel";
            }
            // Writes the resolved payload type back onto the incoming intent, so anything reading
            // that intent afterwards sees the OneSignal type.
            origIntent.putExtra("type", type);
            notificationId = (int) (Math.random() * 100000);
            if (!StringUtils.isNullOrEmpty(appStateStr) && !appStateStr.equals(EventAction.notification_received_foreground.name())) {
              addAppStateAndTypeToOrigIntent(mainIntent, appStateStr, sourceTypeStr);
              backEndTrackingReceived(appStateStr, sourceTypeStr);
              mainIntent = null;
            }
          }
        }
        break;
        default:
          // Unknown or empty types still produce a notification that opens the main activity,
          // titled through getHumanFriendlyType.
          Log.i(TAG, "Unknown notification default type: " + type);
          mainIntent = new Intent(context, SbMainActivity.class);
          mainIntent.setFlags(INTENT_FLAGS);
          break;
      }

      // Shared finishing path for every case that left a launch intent.
      if (mainIntent != null) {
        // contentTitle, the alert text or the rebuilt OneSignal title, is passed to the activity.
        // It can differ from the title actually shown.
        mainIntent.putExtra("NOTIFICATION_TITLE", contentTitle);
        addAppStateAndTypeToOrigIntent(mainIntent, appStateStr, sourceTypeStr);
        backEndTrackingReceived(appStateStr, sourceTypeStr);
        // Labels are added only when a case did not already set them, so the more specific labels
        // above are kept.
        if (!NotificationTracker.hasAnalyticsLabel(origIntent)) {
          NotificationTracker.setAnalyticsLabel(origIntent, type);
        }
        if (!NotificationTracker.hasAnalyticsLabel(mainIntent)) {
          NotificationTracker.setAnalyticsLabel(mainIntent, type);
        }
        Log.d(TAG, "Logging: fireBaseContextText " + fireBaseMessageBodyText);

        // Title choice: a Firebase body shows the friendly type plus the body; a OneSignal payload
        // shows oneSignalTitle plus contentText when it is non-empty; otherwise the friendly type
        // appears with no text. Worked example: CONTENT with no body shows "New Content".
        if (!StringUtils.isNullOrEmpty(fireBaseMessageBodyText)) {
          setContentTitle(getHumanFriendlyType(type));
          setContentText(fireBaseMessageBodyText);
        } else if (oneSignalNewMessageObj != null) {
          setContentTitle(oneSignalTitle);
          if (!StringUtils.isNullOrEmpty(contentText)) {
            setContentText(contentText);
          }
        } else {
          setContentTitle(getHumanFriendlyType(type));
        }
        setSmallIcon(R.drawable.ic_stat_onesignal_default);
        setColor(Color.parseColor("#ff00adef"));
        // The inbox lines are the prior titles given to addPriorNotification, not the current one.
        NotificationCompat.InboxStyle inboxStyle = new NotificationCompat.InboxStyle();
        setAutoCancel(true);
        setNumber(notificationNumber);
        // getNotificationTitle returns this value, not the displayed title.
        notificationTitle = contentTitle;
        for (int i = 0; i < notificationTitles.size(); ++i) {
          inboxStyle.addLine(notificationTitles.get(i));
        }
        setStyle(inboxStyle);
        // notificationId is the request code. Together with the per-document action, it keeps
        // content intents distinct. The View action above shares both, so the content intent's
        // extras (such as REMINDER_ID) replace the ones that action registered.
        setContentIntent(PendingIntent.getActivity(context, notificationId, mainIntent,
            PENDING_INTENT_FLAGS | PendingIntent.FLAG_UPDATE_CURRENT));
        // The delete intent lets the receiver react when the user dismisses the notification.
        setDeleteIntent(getDeletePendingIntent(context));
        Log.d(TAG, "Logging: notificationId " + notificationId);
        return true;
      }
    } catch (NumberFormatException e) {
      Log.e(TAG, "Invalid id (" + origIntent.getExtras() + ")", e);
    } catch (Exception e) {
      Log.e(TAG, "Error creating notification (" + origIntent.getExtras() + ")", e);
    }

    return false;
  }

  /**
   * Builds the open-document launch intent for CONTENT and sets notificationId to the document id.
   * It adds View and Study buttons to deck documents, except study guides the user neither holds
   * premium for nor has purchased, and turns on the LED for study guides. The oneSignalContentText
   * parameter is used as the document title on both the Firebase and the OneSignal path.
   */
  private Intent setupMainIntentContent(Intent origIntent, String type, String appStateStr, String sourceTypeStr, int documentId, String documentType,
                                        String documentSubType, String oneSignalContentText, boolean isStudyGuide) {
    Log.d(TAG, "Logging: setupMainIntentContent " + notificationId);
    Intent mainIntent = createOpenDocumentIntent(documentId, oneSignalContentText, documentType, documentSubType);
    // Firebase CONTENT passes new_content, so both intents are labelled with the source type. An
    // empty or one_signal source labels them with type, document type and subtype instead.
    if (StringUtils.isNullOrEmpty(sourceTypeStr) || sourceTypeStr.equals(SourceType.one_signal.name())) {
      NotificationTracker.setAnalyticsLabel(origIntent, type, documentType, documentSubType);
      NotificationTracker.setAnalyticsLabel(mainIntent, type, documentType, documentSubType);
    } else {
      NotificationTracker.setAnalyticsLabel(origIntent, sourceTypeStr);
      NotificationTracker.setAnalyticsLabel(mainIntent, sourceTypeStr);
    }
    notificationId = documentId;
    // Worked example: a DECK that is a study guide, with no premium and no purchase, makes the
    // condition false, so no buttons are added. A DECK that is not a study guide always gets them.
    if (DocumentBase.DOC_TYPE.DECK.name().equals(documentType) && (!isStudyGuide || (PreferenceUtils.isPremium() || UserUtils.isDocumentPurchased(documentId)))) {
      Intent actionIntent = createOpenDocumentIntent(documentId, oneSignalContentText, documentType, documentSubType); 
      NotificationTracker.setAnalyticsLabel(actionIntent, type, documentType, documentSubType);
      addAppStateAndTypeToOrigIntent(actionIntent, appStateStr, sourceTypeStr);
      int icon = R.drawable.ic_deck;
      if (isStudyGuide) {
        if (PreferenceUtils.isPremium() || UserUtils.isDocumentPurchased(documentId)) {
          icon = R.drawable.ic_studyguide_purchased;
        } else {
          icon = R.drawable.ic_studyguide;
        }
      }
      addAction(icon, "View",
          PendingIntent.getActivity(context, notificationId, actionIntent, PENDING_INTENT_FLAGS));
      actionIntent = createStudyIntent(documentId, oneSignalContentText, isStudyGuide);
      Log.d(TAG, "Logging: setupMainIntentContent !isStudyGuide");
      NotificationTracker.setAnalyticsLabel(actionIntent, type, documentType, documentSubType, "study");
      addAppStateAndTypeToOrigIntent(actionIntent, appStateStr, sourceTypeStr);
      // Set explicitly even when false, so the study intent always carries the flag.
      actionIntent.putExtra("EXTRA_IS_STUDY_GUIDE", isStudyGuide);
      addAction(icon, "Study",
          PendingIntent.getActivity(context, notificationId, actionIntent, PENDING_INTENT_FLAGS));
    }
    if (isStudyGuide) {
      mEnableLed = true;
    }
    return mainIntent;
  }

  /**
   * Adds both extras only when appState is non-empty and the source is non-null; an empty source
   * is still written.
   */
  private void addAppStateAndTypeToOrigIntent(Intent intent, String appStateStr, String sourcestr) {
    if (!StringUtils.isNullOrEmpty(appStateStr) && sourcestr != null) {
      intent.putExtra("appState", appStateStr);
      intent.putExtra("SourceTypestr", sourcestr);
    }
  }

  /**
   * Posts only when both values are non-empty. The label has the form "push_<appState>;<source>",
   * so appState "a" with new_content gives "push_a;new_content".
   */
  private void backEndTrackingReceived(String appStateStr, String sourceTypestr) {
    if (!StringUtils.isNullOrEmpty(appStateStr) && !StringUtils.isNullOrEmpty(sourceTypestr)) {
      UserActivity.postUserActivity(PreferenceUtils.getToken(), UserActivityEnum.NOTIFICATION_ACTION, "push_" + appStateStr + ";" + sourceTypestr);
    }
  }

  /**
   * Broadcast to GCMBroadcastReceiver flagged NOTIFICATION_CLEAR. With request code 0 and
   * identical intents, every notification resolves to the same PendingIntent.
   */
  private PendingIntent getDeletePendingIntent(Context context) {
    Intent intent = new Intent(context, GCMBroadcastReceiver.class);
    intent.putExtra("NOTIFICATION_CLEAR", true);
    intent.setAction("");

    return PendingIntent.getBroadcast(context, 0, intent, 0);
  }

  /**
   * Must run before init. An empty list resets the shared counter, so the next init numbers its
   * notification 1. The list object itself is stored, not a copy.
   */
  public void addPriorNotification(ArrayList<String> titles) {
    if (titles.size() == 0) notificationCounter.set(0);
    notificationTitles = titles;
  }

  /**
   * Raises the given builder's priority to high, then builds it.
   */
  @TargetApi(16)
  private Notification buildForJellyBean(NotificationCompat.Builder builder) {
    builder.setPriority(Notification.PRIORITY_HIGH);
    return builder.build();
  }

  /**
   * Two types have fixed labels; all others go through StringUtils.titleCase. init never passes
   * null here, because it turns a missing type into "".
   */
  private String getHumanFriendlyType(String type) {
    String title;

    switch (type) {
      case "CONTENT":
        title = "New Content";
        break;
      case "CLASS_FOLDER":
        title = "Share Class Stats";
        break;
      default:
        title = StringUtils.titleCase(type);
        break;
    }

    return title;
  }

  /**
   * Calling equals on the constant makes a null subtype return false instead of throwing.
   */
  private boolean isStudyGuide(String docSubType) {
    return DocumentBase.DOC_SUB_TYPE.STUDY_GUIDE.name().equals(docSubType);
  }

  public int getNotificationId() {
    return notificationId;
  }

  public String getNotificationTitle() {
    return notificationTitle;
  }

  /**
   * String.replace removes every occurrence of the prefix, not just a leading one. A null title
   * throws NullPointerException.
   */
  private String getDocumentTitle(String notificationTitle) {
    return notificationTitle.replace("StudyReminder: ", "");
  }

  /**
   * The null subtype means this overload never adds study-guide extras.
   */
  private Intent createOpenDocumentIntent(int documentId, String documentTitle, String documentType) {
    return createOpenDocumentIntent(documentId, documentTitle, documentType, null);
  }

  /**
   * Decks open DeckPageFragment with the DOCUMENT session bucket, and all other types open
   * FileViewFragment. Study-guide and purchase flags are added only for the study-guide subtype.
   */
  private Intent createOpenDocumentIntent(int documentId, String documentTitle, String documentType, String docSubType) {
    Intent intent = new Intent(context, SbMainActivity.class);
    if (documentType != null && documentType.equals(DocumentBase.DOC_TYPE.DECK.name())) {
      intent.putExtra("NOTIFICATION_FRAGMENT", DeckPageFragment.class);
      intent.putExtra("SESSION_BUCKET", SessionBucket.DOCUMENT.name());
    } else {
      intent.putExtra("NOTIFICATION_FRAGMENT", FileViewFragment.class);
    }
    intent.putExtra("ID", documentId);
    intent.putExtra("TITLE", documentTitle);
    if (isStudyGuide(docSubType)) {
      intent.putExtra("EXTRA_IS_STUDY_GUIDE", true);
      intent.putExtra("EXTRA_IS_PURCHASED", UserUtils.isDocumentPurchased(documentId));
    }
    intent.putExtra("NOTIFICATION", true);
    intent.setFlags(INTENT_FLAGS);
    intent.setAction(INTENT_ACTION_OPEN_DOCUMENT + "." + documentId);

    return intent;
  }

  private Intent createStudyIntent(int documentId, String documentTitle) {
    return createStudyIntent(documentId, documentTitle, false);
  }

  /**
   * Always targets DeckPageFragment with START_STUDY_SESSION set. The STUDY action prefix keeps it
   * distinct from the open-document intent for the same id.
   */
  private Intent createStudyIntent(int documentId, String documentTitle, boolean isStudyGuide) {
    Intent intent = new Intent(context, SbMainActivity.class);
    intent.putExtra("NOTIFICATION_FRAGMENT", DeckPageFragment.class);
    intent.putExtra("SESSION_BUCKET", SessionBucket.DOCUMENT.name());
    intent.putExtra("ID", documentId);
    intent.putExtra("TITLE", documentTitle);
    intent.putExtra("START_STUDY_SESSION", true);
    if (isStudyGuide) {
      intent.putExtra("EXTRA_IS_STUDY_GUIDE", true);
      intent.putExtra("EXTRA_IS_PURCHASED", UserUtils.isDocumentPurchased(documentId));
    }
    intent.putExtra("NOTIFICATION", true);
    intent.setFlags(INTENT_FLAGS);
    intent.setAction(INTENT_ACTION_STUDY_DOCUMENT + "." + documentId);

    return intent;
  }

  /**
   * Carries the same extras as the CLASS_FOLDER case, plus a fixed, id-free action; token and
   * userId are not written into the intent.
   */
  private Intent createOpenFolderIntent(String token, String studyGroupId, String userId,
                                        String requestorId, String originTitle,
                                        String courseName) {
    Intent intent = new Intent(context, SbMainActivity.class);
    intent.putExtra("NOTIFICATION", false);
    intent.putExtra("REQUESTOR_ID", requestorId);
    intent.putExtra("GROUP_ID", studyGroupId);
    intent.putExtra("TITLE", originTitle);
    intent.putExtra("COURSE", courseName);
    intent.setFlags(INTENT_FLAGS);
    intent.setAction(INTENT_ACTION_OPEN_FOLDER);

    return intent;
  }
}
