package com.calnorel.onesignal;

/**
 * The "custom" JSON that OneSignal puts into its push intents, read with Gson. Key "a" holds the
 * additional data the server attached to the notification.
 */
public class OneSignalMessage {

    private AdditionalData a;

    public AdditionalData getA() {
        return a;
    }

    /**
     * The additional data keys; the same keys are read by {@link SbOneSignalNotificationOpenedHandler}.
     */
    public static class AdditionalData {
        private String type;
        private String documentKey;
        private String documentTitle;
        private String documentType;
        private String documentSubtype;
        private String familyName;
        private String familyId;
        private String groupId;
        private String classId;

        public String getType() {
            return type;
        }

        public String getDocumentKey() {
            return documentKey;
        }

        public String getDocumentTitle() {
            return documentTitle;
        }

        public String getDocumentType() {
            return documentType;
        }

        public String getDocumentSubtype() {
            return documentSubtype;
        }

        public String getFamilyName() {
            return familyName;
        }

        public String getFamilyId() {
            return familyId;
        }

        public String getGroupId() {
            return groupId;
        }

        public String getClassId() {
            return classId;
        }
    }
}
