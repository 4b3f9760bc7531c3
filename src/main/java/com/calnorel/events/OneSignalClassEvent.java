package com.calnorel.events;

/**
 * Sticky event for a tapped OneSignal class notification. The notification type passed to the
 * constructor is not kept: the event class already tells it.
 */
public class OneSignalClassEvent {
  private final String mFamilyName;
  private final String mGroupId;
  private final String mClassId;
  private final String mFamilyId;

  public OneSignalClassEvent(String type, String familyName, String groupId, String classId,
      String familyId) {
    mFamilyName = familyName;
    mGroupId = groupId;
    mClassId = classId;
    mFamilyId = familyId;
  }

  public String getFamilyName() {
    return mFamilyName;
  }

  public String getGroupId() {
    return mGroupId;
  }

  public String getClassId() {
    return mClassId;
  }

  public String getFamilyId() {
    return mFamilyId;
  }
}
