package com.sb.data.client.webapp;

import com.google.gwt.user.client.rpc.IsSerializable;
import com.sb.data.client.common.SbApps;
import com.sb.data.client.document.storage.FolderDisplay;
import com.sb.data.client.message.notification.NotificationLevel;
import com.sb.data.client.message.notification.NotificationType;
import com.sb.data.client.user.UserContainer;
import com.sb.data.client.user.UserDevice;
import com.sb.data.client.user.detail.UserExperienceTipType;
import com.sb.data.client.user.detail.UserPreferenceType;
import com.sb.data.client.user.detail.UserPrivacyLevel;
import com.sb.data.client.user.detail.UserPrivacyType;

import java.io.Serializable;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Contains all the information about the user that is needed to make the site come up for them.
 *
 */
public class UserSuperContainer implements Serializable, IsSerializable
{
	/** used for serialization */
    private static final long serialVersionUID = 1L;

    /** the basic user information */
    private UserContainer user;

    /** the login count of the user */
    private int loginCount;

    /** the complete set of user notification preferences */
    Map<NotificationType, NotificationLevel> notificationPrefs;

    /** the complete set of user privacy preferences */
    Map<UserPrivacyType, UserPrivacyLevel> privacyPrefs;

    /** complete set of user experience preferences */
    Map<UserPreferenceType, String> experiencePrefs;

    /** complete set of user tip preferences */
    Map<UserExperienceTipType, String> experienceTips;

    /** the set of apps (mobile and otherwise) that the user has accessed */
    private Set<SbApps> userApps;

    /** the root folder */
    FolderDisplay rootFolder;

    /** devices registered for the user */
    List<UserDevice> userDevices;

    /**
     * returns the root folder for the user
     *
     * @return rootFolder
     */
    public FolderDisplay getRootFolder()
    {
        return rootFolder;
    }

    /**
     * sets the root folder for the user
     *
     * @param rootFolder
     */
    public void setRootFolder( final FolderDisplay rootFolder )
    {
        this.rootFolder = rootFolder;
    }

    /**
     * returns the notification preferences for the user
     *
     * @return Map<NotificationType, NotificationLevel>
     */
    public Map<NotificationType, NotificationLevel> getNotificationPrefs()
    {
        // The map is returned as stored, not copied. The field also has package access, so code in
        // this package can change it without the setter.
        return notificationPrefs;
    }

    /**
     * sets the notification preferences for the user
     *
     * @param notificationPrefs
     */
    public void setNotificationPrefs( final Map<NotificationType, NotificationLevel> notificationPrefs )
    {
        // Stores the caller's map as given; a null map stays null.
        this.notificationPrefs = notificationPrefs;
    }

    /**
     * returns the privacy preferences for the user
     *
     * @return Map<UserPrivacyType, UserPrivacyLevel>
     */
    public Map<UserPrivacyType, UserPrivacyLevel> getPrivacyPrefs()
    {
        return privacyPrefs;
    }

    /**
     * sets the privacy preferences for the user
     *
     * @param privacyPrefs
     */
    public void setPrivacyPrefs( final Map<UserPrivacyType, UserPrivacyLevel> privacyPrefs )
    {
        this.privacyPrefs = privacyPrefs;
    }

    /**
     * returns the experience preferences for the user
     *
     * @return Map<UserPreferenceType, String>
     */
    public Map<UserPreferenceType, String> getExperiencePrefs()
    {
        return experiencePrefs;
    }

    /**
     * sets the experience preferences for the user
     * @param experiencePrefs
     */
    public void setExperiencePrefs( final Map<UserPreferenceType, String> experiencePrefs )
    {
        this.experiencePrefs = experiencePrefs;
    }

    /**
     * returns the experience tips for the user
     *
     * @return Map<UserExperienceTipType, String>
     */
    public Map<UserExperienceTipType, String> getExperienceTips()
    {
        return experienceTips;
    }

    /**
     * sets the experience tips for the user
     *
     * @param tips
     */
    public void setExperienceTips( final Map<UserExperienceTipType, String> tips )
    {
        this.experienceTips = tips;
    }

    /**
     * returns the user container for the user
     *
     * @return UserContainer
     */
    public UserContainer getUser()
    {
        // The user is the only field that takes part in equals and hashCode.
        return user;
    }

    /**
     * sets the user container for the user
     *
     * @param user
     */
    public void setUser( final UserContainer user )
    {
        this.user = user;
    }

    /**
     * gets the login count for the user
     *
     * @return loginCount
     */
    public int getLoginCount()
    {
        return loginCount;
    }

    /**
     * sets the login count for the user
     *
     * @param loginCount
     */
    public void setLoginCount( final int loginCount )
    {
        // Any int is accepted, including negatives.
        this.loginCount = loginCount;
    }

    /**
     * sets the set of apps (mobile or otherwise) that the user has accessed
     *
     * @param apps
     */
    public void setUserApps( final Set<SbApps> apps )
    {
        this.userApps = apps;
    }

    /**
     * gets the set of apps (mobile or otherwise) that the user has accessed
     *
     * @return Set<SbApps>
     */
    public Set<SbApps> getUserApps()
    {
        return userApps;
    }

    /**
     * indicates whether the user has accessed mobile apps
     *
     * @return whether user has accessed mobile apps
     */
    public boolean hasMobileApps()
    {
        // A null set means no apps. Only ANDROID, IPAD and IPHONE count as mobile; any other
        // SbApps value leaves this false.
        return ( userApps != null && ( userApps.contains( SbApps.ANDROID ) || userApps.contains( SbApps.IPAD ) || userApps.contains( SbApps.IPHONE ) ));
    }

    /**
     * gets the devices registered to the user
     *
     * @return List<UserDevice>
     */
    public List<UserDevice> getUserDevices()
    {
        return userDevices;
    }

    /**
     * sets the devices registered to the user
     *
     * @param userDevices
     */
    public void setUserDevices( final List<UserDevice> userDevices )
    {
        this.userDevices = userDevices;
    }

    /*
     * (non-Javadoc)
     *
     * @see java.lang.Object#hashCode()
     */
    @Override
    public int hashCode()
    {
        // Hashes only user, matching equals; adding a field to one without the other breaks
        // hash-based collections.
        final int prime = 31;
        int result = 1;
        // If user changes while this object is in a HashSet or used as a map key, it stays filed
        // under the old hash.
        result = prime * result + ( user == null ? 0 : user.hashCode() );
        return result;
    }

    /*
     * (non-Javadoc)
     *
     * @see java.lang.Object#equals(java.lang.Object)
     */
    @Override
    public boolean equals( final Object obj )
    {
        if ( this == obj )
        {
            return true;
        }
        if ( obj == null )
        {
            return false;
        }
        // Exact class match, so a subclass instance never equals a UserSuperContainer, even with
        // the same user.
        if ( getClass() != obj.getClass() )
        {
            return false;
        }
        final UserSuperContainer other = ( UserSuperContainer ) obj;
        // Only user is compared. Two containers for the same user with different preferences,
        // devices or login counts are equal, and so are two with null users.
        if ( user == null )
        {
            if ( other.user != null )
            {
                return false;
            }
        }
        else if ( !user.equals( other.user ) )
        {
            return false;
        }
        return true;
    }

}
