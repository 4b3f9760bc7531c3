/*
 * Carries one pending communication for display: the user key, its own key, the communication
 * type, the scheduled send time and a string payload. All of these are exposed through plain
 * getters and setters with no checks.
 */
package com.sb.data.client.communication;

import com.sb.data.client.user.UserKey;

import java.util.Date;

public class PendingCommunicationDisplay	{
	public PendingCommunicationDisplay(){
	}
	/**
	 * Wraps the id in a new PendingCommunicationKey. The no-argument constructor instead leaves
	 * the key null until setPendingCommunicationKey is called.
	 */
	public PendingCommunicationDisplay(int id){
		setPendingCommunicationKey(new PendingCommunicationKey(id));
	}
	public void setUser(UserKey key){
		user = key;
	}
	public UserKey getUser(){
		return user;
	}
	public void setPendingCommunicationKey(PendingCommunicationKey key){
		pending_comm_key = key;
	}
	public PendingCommunicationKey getPendingCommunicationKey(){
		return pending_comm_key;
	}
	public void setCommunicationType(CommunicationTypeEnum type){
		communication_type = type;
	}
	public CommunicationTypeEnum getCommunicationType(){
		return communication_type;
	}
	/**
	 * Keeps the caller's Date object itself, not a copy, so later changes to that object show
	 * here.
	 */
	public void setTimeToSend(Date timeToSend){
		time_to_send = timeToSend;
	}
	public Date getTimeToSend(){
		return time_to_send;
	}
	public String getData(){
		return data;
	}
	public void setData(String d){
		data = d;
	}
	
	private UserKey user;
	private PendingCommunicationKey pending_comm_key;
	private CommunicationTypeEnum communication_type;
	private Date time_to_send;
	private String data;
}
