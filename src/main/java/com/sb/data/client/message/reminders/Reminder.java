/*
 * Data holder for a scheduled reminder that ties a user key and a document key to a reminder type,
 * timing and state. Each property has a getter annotated for both JSON and the web service layer
 * under the same name, plus a plain setter. Its entity key is the ReminderKey, so code working on
 * Entity sees the reminder through that key.
 */
package com.sb.data.client.message.reminders;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.sb.data.client.Entity;
import com.sb.data.client.EntityKey;
import com.sb.data.client.common.LegacyType;
import com.sb.data.client.document.DocumentKey;
import com.sb.data.client.user.UserKey;
import com.sb.data.client.webservice.WebServiceObject;
import com.sb.data.client.webservice.WebServiceValue;

import java.util.Date;

/**
 * Reminder
 *
 * A scheduled reminder for a user and a document.
 * Its kind is given by the ReminderType enumeration.
 */

@LegacyType (value="com.sb.data.client.message.reminders.Reminder")
@WebServiceValue (value="reminder")
public class Reminder extends Entity implements WebServiceObject {
    private static final long serialVersionUID = 1L;

    // These fields are package-private, so classes in this package can read and write them without
    // going through the setters.
    Date timeScheduled;
    Date timeCreated;
    ReminderKey reminderKey;

    UserKey user;
    DocumentKey document;

    ReminderType type;
    // This is a primitive int, so a reminder whose repeat was never set reports 0 rather than
    // null.
    int repeatingMinutes;
    ReminderState reminderState;

    // Returns the ReminderKey field directly, which is null until setReminderKey is called.
    @Override
    public EntityKey getEntityKey() {
        return reminderKey;
    }

    public String toString (){
        // Produces text such as "[NAME userKey documentKey]" using the type's enum name. A null
        // type prints "null", and null keys also print "null" through string concatenation.
        return "["+(type == null ? "null" : type.name())+" "+user+" "+document+"]";
    }


    @JsonProperty ("timeScheduled")
    @WebServiceValue (value="timeScheduled")
    public Date getTimeScheduled() {
        return timeScheduled;
    }

    public void setTimeScheduled(Date inTimeScheduled) {
        this.timeScheduled = inTimeScheduled;
    }

    @JsonProperty ("timeCreated")
    @WebServiceValue (value="timeCreated")
    public Date getTimeCreated() {
        return timeCreated;
    }

    public void setTimeCreated(Date inTimeCreated) {
        this.timeCreated = inTimeCreated;
    }

    @JsonProperty ("reminderKey")
    @WebServiceValue (value="reminderKey")
    public ReminderKey getReminderKey() {
        return reminderKey;
    }

    public void setReminderKey(ReminderKey reminderKey) {
        this.reminderKey = reminderKey;
    }

    @JsonProperty ("user")
    @WebServiceValue (value="user")
    public UserKey getUser() {
        return user;
    }

    public void setUser(UserKey userKey) {
        this.user = userKey;
    }

    @JsonProperty ("document")
    @WebServiceValue (value="document")
    public DocumentKey getDocument() {
        return document;
    }

    public void setDocument(DocumentKey documentKey) {
        this.document = documentKey;
    }

    @JsonProperty ("type")
    @WebServiceValue (value="type")
    public ReminderType getType() {
        return type;
    }

    public void setType(ReminderType reminderType) {
        this.type = reminderType;
    }

    @JsonProperty ("repeatingMinutes")
    @WebServiceValue (value="repeatingMinutes")
    public int getRepeatingMinutes() {
        return repeatingMinutes;
    }

    public void setRepeatingMinutes(int repeatingMinutes) {
        this.repeatingMinutes = repeatingMinutes;
    }
    @JsonProperty ("reminderState")
    @WebServiceValue (value="reminderState")
    public ReminderState getReminderState() {
        return reminderState;
    }

    public void setReminderState(ReminderState reminderState) {
        this.reminderState = reminderState;
    }
}
