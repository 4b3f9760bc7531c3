/*
 * Lists, creates, cancels and completes document reminders. Each call builds a path with
 * placeholders and passes its values in the order the placeholders appear, with FORMAT filling
 * {format}.
 */
package com.calnorel.openapi;

import com.sb.data.client.message.reminders.Reminder;
import com.sb.data.client.message.reminders.ReminderDisplay;
import com.calnorel.exception.SbException;
import com.calnorel.http.SbGetRequest;
import com.calnorel.http.SbPostRequest;

import java.util.List;

public class Reminders extends SbAbstractOpenApi {

    public static List<ReminderDisplay> getReminders(String token) throws SbException {
        String path = "reminder.{format}?token={token}";
        return new SbGetRequest().execute(path, List.class, FORMAT, token);
    }

    public static Reminder setReminder(String token,
                                       int docId,
                                       int minutes,
                                       boolean repeat) throws SbException {
        // documentId, minutes and token are filled in that order, which matches the argument order
        // in the execute call below.
        String path = "reminder/new.{format}?documentId={documentId}&minutes={minutes}&token={token}";
        // The repeating flag is a literal with no placeholder, so the value list is the same
        // either way; when repeat is false the parameter is left off entirely.
        if (repeat) {
            path = path + "&repeating=1";
        }
        return new SbPostRequest().execute(path, Reminder.class, FORMAT, docId, minutes, token);
    }

    public static boolean cancelReminder(String token, int reminderId) throws SbException {
        String path = "reminder/{reminderId}/cancel.{format}?token={token}";
        // Returns true only when the server answers exactly "OK"; completeReminder below works the
        // same way against the complete endpoint.
        return ok(new SbPostRequest().execute(path, String.class, reminderId, FORMAT, token));
    }

    public static boolean completeReminder(String token, int reminderId) throws SbException {
        String path = "reminder/{reminderId}/complete.{format}?token={token}";
        return ok(new SbPostRequest().execute(path, String.class, reminderId, FORMAT, token));
    }

}
