/*
 * Wraps one activity that can receive the invite share intent, built from a ResolveInfo plus its
 * label and icon, and assigns it a category by matching its package name, activity name and label.
 * The category fixes both the referral source reported for the share and the sort order: natural
 * order sorts by category in enum order, then by label ignoring case. LastAppComparator puts the
 * last-used app ahead of that order. The invite subject and text chosen for a share reuse the same
 * matching checks.
 */
package com.calnorel.referral;

import android.content.Context;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;

import com.sb.data.client.referrers.ReferralSource;
import com.calnorel.R;

import java.util.Comparator;

/**
 * Represents an app that can handle the sharing invite intent
 * when the user hits the Invite button.
 * <p/>
 * Apps are sorted by category first and alphabetically by label within a category.
 */
public class ShareApp implements Comparable<ShareApp>
{
    /**
     * Declaration order matters, since compareTo uses enum order: SMS apps sort first and OTHER
     * last. Several categories share a ReferralSource; HANGOUTS, MAIL and OTHER all report OTHER.
     */
    public enum AppCategory
    {
        SMS(ReferralSource.SMS),
        HANGOUTS(ReferralSource.OTHER),
        FACEBOOK(ReferralSource.FACEBOOK),
        GOOGLE_PLUS(ReferralSource.GOOGLE),
        TWITTER(ReferralSource.TWITTER),
        MAIL(ReferralSource.OTHER),
        COPY_TO_CLIPBOARD(ReferralSource.COPYPASTE),
        OTHER(ReferralSource.OTHER);
        private ReferralSource mReferralSource;

        AppCategory(ReferralSource ReferralSource)
        {
            this.mReferralSource = ReferralSource;
        }
    }

    private String mPackageName;
    private String mActivityName;
    private String mAppLabel;
    private Drawable mIcon;
    private AppCategory mAppCategory;

    /**
     * Fields are set only when resolveInfo and its activityInfo are non-null; otherwise every
     * field, the category included, stays null.
     */
    public ShareApp(ResolveInfo resolveInfo, CharSequence appLabel, Drawable icon)
    {
        if (resolveInfo != null  &&  resolveInfo.activityInfo != null)
        {
            setPackageName(resolveInfo.activityInfo.packageName);
            setActivityName(resolveInfo.activityInfo.name);
            setAppLabel(appLabel != null ? appLabel.toString() : null);
            setIcon(icon);
            // Must run after the three string setters, because the category checks read package,
            // activity and label.
            setAppCategory();
        }
    }

    /**
     * The first matching check wins, so branch order decides overlaps: an app labelled "Text Mail"
     * becomes SMS, not MAIL, and a package containing both "facebook" and "mail" becomes FACEBOOK.
     */
    private void setAppCategory()
    {
        if (isSms())
        {
            mAppCategory = AppCategory.SMS;
        }
        else if (isHangouts())
        {
            mAppCategory = AppCategory.HANGOUTS;
        }
        else if (isFacebook())
        {
            mAppCategory = AppCategory.FACEBOOK;
        }
        else if (isGooglePlus())
        {
            mAppCategory = AppCategory.GOOGLE_PLUS;
        }
        else if (isTwitter())
        {
            mAppCategory = AppCategory.TWITTER;
        }
        else if (isMail())
        {
            mAppCategory = AppCategory.MAIL;
        }
        else if (isCopyToClipboard())
        {
            mAppCategory = AppCategory.COPY_TO_CLIPBOARD;
        }
        else
        {
            mAppCategory = AppCategory.OTHER;
        }
    }

    /**
     * Sort by AppCategory first, and within AppCategory, sort by the name of the app.
     */
    @Override
    public int compareTo(ShareApp rhs)
    {
        // Categories compare by enum declaration order, so a TWITTER app sorts before a MAIL app.
        // Only apps in the same category fall through to the label, where "gmail" sorts before
        // "Inbox" because case is ignored.
        if (mAppCategory != rhs.mAppCategory)
        {
            return mAppCategory.compareTo(rhs.mAppCategory);
        }
        else
        {
            return mAppLabel.compareToIgnoreCase(rhs.mAppLabel);
        }
    }

    public String getPackageName()
    {
        return mPackageName;
    }

    public void setPackageName(String packageName)
    {
        // Null becomes an empty string here and in the other string setters, so the category
        // checks can call equals and toLowerCase on these fields.
        mPackageName = packageName == null ? "" : packageName;
    }

    public String getActivityName()
    {
        return mActivityName;
    }

    public void setActivityName(String activityName)
    {
        mActivityName = activityName == null ? "" : activityName;
    }

    public String getAppLabel()
    {
        return mAppLabel;
    }

    public void setAppLabel(String appLabel)
    {
        mAppLabel = appLabel == null ? "" : appLabel;
    }

    public Drawable getIcon()
    {
        return mIcon;
    }

    public void setIcon(Drawable icon)
    {
        mIcon = icon;
    }

    public ReferralSource getReferralSource()
    {
        return mAppCategory.mReferralSource;
    }

    private boolean isSms()
    {
        // Matches a fixed package, a fixed activity name, or any label containing "text" after
        // lowercasing.
        return mPackageName.equals("com.android.mms")
            || mActivityName.equals("com.motorola.blur.conversations.ui.ComposeMessageActivity")
            || mAppLabel.toLowerCase().contains("text");
    }

    private boolean isHangouts()
    {
        return mPackageName.equals("com.google.android.talk");
    }

    private boolean isFacebook()
    {
        // Lowercased substring match on the package, so any package containing "facebook"
        // qualifies.
        return mPackageName.toLowerCase().contains("facebook");
    }

    private boolean isGooglePlus()
    {
        return mPackageName.equals("com.google.android.apps.plus");
    }

    private boolean isTwitter()
    {
        String s = mPackageName.toLowerCase();

        return s.contains("twitter")
            || s.contains("tweet");
    }

    private boolean isMail()
    {
        String s = mPackageName.toLowerCase();

        // Besides the exact package, any package or label containing "mail" counts. The invite
        // subject and text methods also rely on this check.
        return s.equals("com.google.android.gm") // Gmail
            || s.contains("mail") // Any other
            || mAppLabel.toLowerCase().contains("mail"); // Any app labelled as mail
    }

    private boolean isCopyToClipboard()
    {
        // Only the activity name is checked here, lowercased, for "clipboard".
        return mActivityName.toLowerCase().contains("clipboard");
    }

    private boolean isDirectCommunication()
    {
        // Apps matching any of these three checks get the direct invite text.
        return isMail() || isHangouts() || isSms();
    }

    @Override
    public String toString()
    {
        return "ShareApp{"
            + "mPackageName='" + mPackageName + '\''
            + ", mActivityName='" + mActivityName + '\''
            + ", mAppLabel='" + mAppLabel + '\''
            + ", mAppCategory=" + mAppCategory
            + '}';
    }

    public String getInviteSubject(Context context, String username, String price)
    {
        // Only mail matches get a subject; every other app gets null.
        return isMail() ? context.getString(R.string.invite_subject_mail_free, username) : null;
    }

    public String getInviteText(Context context, String username, String price, String shareUrl)
    {
        // Checks run in this order, so a mail match takes the mail text even if its package also
        // looks like Twitter, and Twitter is tested before the direct-communication group.
        return isMail() ? context.getString(R.string.invite_text_mail_free, username)
                : isTwitter() ? context.getString(R.string.invite_text_twitter, shareUrl)
                        : isDirectCommunication() ? context.getString(R.string.invite_text_direct, shareUrl)
                                : context.getString(R.string.invite_text_indirect, shareUrl);
    }

    /**
     * Orders the app whose package and activity both equal the last-used values ahead of all
     * others, then falls back to natural ordering.
     */
    public static class LastAppComparator implements Comparator<ShareApp>
    {
        private final String mLastUsedInvitePackage;
        private final String mLastUsedInviteActivityName;

        public LastAppComparator(String lastUsedInvitePackage, String lastUsedInviteActivityName)
        {
            // Nulls become empty strings, which only match apps whose package and activity are
            // also empty.
            mLastUsedInvitePackage = lastUsedInvitePackage == null ? "" : lastUsedInvitePackage;
            mLastUsedInviteActivityName = lastUsedInviteActivityName == null ? "" : lastUsedInviteActivityName;
        }

        @Override
        public int compare(ShareApp lhs, ShareApp rhs)
        {
            // When lhs is the last-used app it sorts first without rhs being examined.
            if (isLastUsedApp(lhs))
            {
                return -1;
            }
            else if (isLastUsedApp(rhs))
            {
                return 1;
            }
            else
            {
                return lhs.compareTo(rhs);
            }
        }

        private boolean isLastUsedApp(ShareApp app)
        {
            return mLastUsedInvitePackage.equals(app.mPackageName)
                && mLastUsedInviteActivityName.equals(app.mActivityName);
        }
    }
}
