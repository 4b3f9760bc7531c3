/*
 * Holds one sent communication for display: its key, the user, a numeric communication id, the
 * times it was sent, read and returned, and whether the user is a student. All of these go through
 * plain accessors with no checks.
 */
package com.sb.data.client.communication;

import com.sb.data.client.user.UserKey;

import java.util.Date;

public class SentCommunicationDisplay {
	public SentCommunicationKey getSentCommunicationKey() {
		return sent_comm_key;
	}
	public void setSentCommunicationKey(
			SentCommunicationKey sentCommunicationKey) {
		sent_comm_key = sentCommunicationKey;
	}
	public UserKey getUser() {
		return user;
	}
	public void setUser(UserKey user) {
		this.user = user;
	}
	public int getCommID() {
		return comm_id;
	}
	public void setCommID(int commID) {
		this.comm_id = commID;
	}
	public Date getTimeSent() {
		return time_sent;
	}
	public void setTimeSent(Date timeSent) {
		this.time_sent = timeSent;
	}
	public Date getTimeRead() {
		return time_read;
	}
	public void setTimeRead(Date timeRead) {
		this.time_read = timeRead;
	}
	public Date getTimeReturned() {
		return time_returned;
	}
	public void setTimeReturned(Date timeReturned) {
		this.time_returned = timeReturned;
	}
	public boolean isStudent() {
		return student;
	}
	public void setStudent(boolean student) {
		this.student = student;
	}
	
	private SentCommunicationKey sent_comm_key;
	private UserKey user;
	/**
	 * This is separate from sent_comm_key, and neither constructor sets it, so it reads 0 until
	 * setCommID is called.
	 */
	private int comm_id;
	private Date time_sent;
	/**
	 * The three Date fields stay null until their setters run, and each setter keeps the caller's
	 * Date object rather than a copy.
	 */
	private Date time_read;
	private Date time_returned;
	/**
	 * Defaults to false until setStudent is called.
	 */
	private boolean student;
	
	public SentCommunicationDisplay(){
		
	}
	
	public SentCommunicationDisplay(int id){
		sent_comm_key = new SentCommunicationKey(id);
	}
	
}
