/*
 * Reads, sends and manages message threads through templated server calls with "json" as the
 * format and the token as a query value. The send and reply overloads both reach the
 * seven-argument send, which picks the reply or send endpoint from replyTo and then appends
 * optional query parameters, keeping a values list in step with the placeholders. Deleting a
 * thread uses DELETE on its path, while marking read and archiving use PUT on sub-paths.
 */
package com.calnorel.openapi;

import com.sb.data.client.message.MessageContainer;
import com.sb.data.client.message.MessageKey;
import com.sb.data.client.message.MessageThreadContainer;
import com.sb.data.client.network.structure.FamilyKey;
import com.sb.data.client.network.structure.GroupKey;
import com.sb.data.client.user.UserKey;
import com.calnorel.exception.SbException;
import com.calnorel.http.SbDeleteRequest;
import com.calnorel.http.SbGetRequest;
import com.calnorel.http.SbPostRequest;
import com.calnorel.http.SbPutRequest;

import java.util.ArrayList;
import java.util.List;

public class Messages extends SbAbstractOpenApi {

	public static List<MessageThreadContainer> findThreads(String token) throws SbException {
		String method = "messages/threads.{format}?token={token}";
		return new SbGetRequest().execute(method, List.class, "json", token);
	}

	public static List<MessageThreadContainer> findSentThreads(String token) throws SbException {
		String method = "messages/sent/threads.{format}?token={token}";
		return new SbGetRequest().execute(method, List.class, "json", token);
	}

	public static List<MessageThreadContainer> findArchivedThreads(String token) throws SbException {
		String method = "messages/archived/threads.{format}?token={token}";
		return new SbGetRequest().execute(method, List.class, "json", token);
	}

	public static MessageThreadContainer getThread(String token, String threadId) throws SbException {
		String method = "messages/threads/{threadId}.{format}?token={token}";
		return new SbGetRequest().execute(method, MessageThreadContainer.class, threadId, "json", token);
	}

	public static MessageContainer send(String token, String subject, String body, List<UserKey> userRecipients, List<FamilyKey> courseRecipients, List<GroupKey> classRecipients) throws SbException {
		// Passes a null replyTo, so the message goes to messages/send.
		return send(token, null, subject, body, userRecipients, courseRecipients, classRecipients);
	}

	public static MessageContainer reply(String token, MessageKey replyTo, String subject, String body, List<UserKey> userRecipients, List<FamilyKey> courseRecipients, List<GroupKey> classRecipients) throws SbException {
		// Same as send but with replyTo set, so messages/reply is used and replyToMsgId is added.
		return send(token, replyTo, subject, body, userRecipients, courseRecipients, classRecipients);
	}

	public static MessageContainer send(String token, MessageKey replyTo, String subject, String body, List<UserKey> userRecipients, List<FamilyKey> courseRecipients, List<GroupKey> classRecipients) throws SbException {
		String method;
		if( replyTo != null ){
			method = "messages/reply.{format}?token={token}&subject={subject}&body={body}";
		}
		else{
			method = "messages/send.{format}?token={token}&subject={subject}&body={body}";
		}

		// Values are added in the order their placeholders appear: format, token, subject, body,
		// then each optional one as its parameter is appended.
		List<Object> vars = new ArrayList<Object>();
		vars.add("json");
		vars.add(token);
		vars.add(subject);
		vars.add(body);

		if( replyTo != null ){
			method += "&replyToMsgId={replyToMsgId}";
			vars.add(replyTo);
		}

		// A recipient list that commaString turns into null leaves out both its parameter and its
		// value, so the two stay aligned. Example: with only user and class recipients, the values
		// run json, token, subject, body, recipients, classes.
		String recipients = commaString(userRecipients);
		if( recipients != null ){
			method += "&recipients={recipients}";
			vars.add(recipients);
		}

		String courses = commaString(courseRecipients);
		if( courses != null ){
			method += "&courseRecipients={courseRecipients}";
			vars.add(courses);
		}

		String classes = commaString(classRecipients);
		if( classes != null ){
			method += "&classRecipients={classRecipients}";
			vars.add(classes);
		}

		return new SbPostRequest().execute(method, MessageContainer.class, vars);
	}

	public static void deleteThread(String token, String threadId) throws SbException {
		String method = "messages/threads/{threadId}.{format}?token={token}";
		new SbDeleteRequest().execute(method, threadId, "json", token);
	}

	public static void markThreadRead(String token, String threadId) throws SbException {
		String method = "messages/threads/{threadId}/read.{format}?token={token}";
		new SbPutRequest().execute(method, threadId, "json", token);
	}

	public static void archiveThread(String token, String threadId) throws SbException {
		String method = "messages/threads/{threadId}/archive.{format}?token={token}";
		new SbPutRequest().execute(method, threadId, "json", token);
	}
}
