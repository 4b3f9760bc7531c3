/*
 * Plain carrier for transfer progress (bytes read, bytes total, elapsed time), with public fields
 * and no logic.
 */
package com.sb.data.client.common;

import com.google.gwt.user.client.rpc.IsSerializable;

import java.io.Serializable;

public class ClientProgressContainer implements Serializable, IsSerializable
{
	private static final long serialVersionUID = 1L;
	
	/**
	 * Every value starts at -1, so a freshly built container can be told apart from one that
	 * reports real zeros.
	 */
	public ClientProgressContainer()
	{
		bytesRead = -1L;
		bytesTotal = -1L;
		timeElapsed = -1L;
	}
	public ClientProgressContainer(long inRead, long inTotal, long inTime)
	{
		bytesRead = inRead;
		bytesTotal = inTotal;
		timeElapsed = inTime;
	}
	
	public long bytesRead;
	public long bytesTotal;
	public long timeElapsed;
}
