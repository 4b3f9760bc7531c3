package com.sb.data.client.user;

import com.google.gwt.user.client.rpc.IsSerializable;

import java.io.Serializable;

/**
 * Kind of user. The profile screen selects its spinner entry by ordinal, so the declaration order
 * (student, teacher, lifelong learner) must stay.
 */
public enum UserTypeEnum implements Serializable, IsSerializable {
	STUDENT,
	TEACHER,
	NONSTUDENT;
}
