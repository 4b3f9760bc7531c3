package com.sb.data.client.job;

import com.google.gwt.user.client.rpc.IsSerializable;

import java.io.Serializable;

/**
 * The kind of work a Job does on its artifact. Constant names are written into job message bodies
 * and read back with valueOf, so renaming one breaks messages already queued.
 */
public enum JobType implements Serializable, IsSerializable {
	CONVERT, INDEX, DELETE_INDEX, SEND_REMINDER
}
