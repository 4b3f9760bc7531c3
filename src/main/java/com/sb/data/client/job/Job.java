/*
 * Describes a unit of background work: a JobType applied to one JobArtifact, with a priority, a
 * retry count, a discriminator num and scheduling dates. Jobs built from typed arguments keep the
 * POSTGRES source. The constructor that takes a message body parses comma-separated text and marks
 * the job SQS, keeping the queue's receipt handle. asMessageBody writes the same five fields that
 * constructor reads, so type, artifact, attempts and num survive the round trip, while priority,
 * updateOnly and the dates do not.
 */
package com.sb.data.client.job;

import com.google.gwt.user.client.rpc.IsSerializable;

import java.io.Serializable;
import java.util.Date;

public class Job implements Serializable, IsSerializable {

	private static final long serialVersionUID = 1L;
	private JobType type;
	private JobArtifact key;
	private Date timeCreated;
	private int priority;
	private int attempts = 0;
	private int num = 0;
	private boolean updateOnly;
	private Date processingOn = null;
	private Date processOn;
	private String receiptHandle = null;
	/**
	 * Only the message-body constructor changes this to SQS.
	 */
	private JOB_SOURCE source = JOB_SOURCE.POSTGRES;

	public Job() {
	}
	
	public Job(JobType type, JobArtifact key, int priority, boolean updateOnly, int delayByMinutes) {
		
		super();
		
		this.type = type;
		this.key = key;

		this.priority = priority;
		this.updateOnly = updateOnly;

		// A delay of zero schedules the job for now; any other value, negative included, is offset
		// from now by setProcessOn(int).
		if (delayByMinutes == 0) {
			this.processOn = new Date();		
		} else {
			setProcessOn(delayByMinutes);
		}
	}

	public Job(JobType type, JobArtifactType artifactType, int artifactId) {

		super();
		
		this.type = type;

		// This constructor leaves priority at 0 and processOn null.
		this.key = artifactType.getArtifact(artifactId);
	}
	
	public Job(String messageBody, String receiptHandle, int priority) {
				
		super();
		
		// For a body such as "TYPE,DOCUMENT,42,3,7", where TYPE is a JobType name, this sets that
		// type, DocumentKey(42), attempts 3 and num 7. Missing trailing fields keep their
		// defaults. An unknown name makes valueOf throw IllegalArgumentException, and a
		// non-numeric id or count makes parseInt throw NumberFormatException.
		String [] sections = messageBody.split(",");
		
		if (sections.length > 0) {
			this.type = JobType.valueOf(sections[0]);
		}
		
		// The key needs both the artifact type and the id, so a body with only two sections sets
		// the type and leaves key null.
		if (sections.length > 2) {
			JobArtifactType artifactType = JobArtifactType.valueOf(sections[1]);
			key = artifactType.getArtifact(Integer.parseInt(sections[2]));
		}
		
		if (sections.length > 3) {
			attempts = Integer.parseInt(sections[3]);
		}

		if (sections.length > 4) {
			num = Integer.parseInt(sections[4]);
		}

		source = JOB_SOURCE.SQS;
		this.receiptHandle = receiptHandle;
		this.priority = priority;
	}

	public Job(JobType type, JobArtifact key, int attempts) {
		// Delegates with priority 0, updateOnly false and no delay, so processOn is set to now.
		this(type, key, 0, false, 0);
		this.attempts = attempts;
	}

	public Job(JobType type, JobArtifact key) {
		this(type, key, 0);
	}
	
	public Job(String messageBody, String receiptHandle) {
		this(messageBody, receiptHandle, 0);
	}

	public String asMessageBody() {
		
		/**
		 * The message body is made up of:
		 * 
		 * type of job
		 * type of artifact: Document, Network, etc.
		 * artifact identifier: the Id of the document, network, etc.
		 * attempts: the number of attempts
		 * num: ID to discriminate jobs with the same type, artifact and artifact ID
		 * 
		 * The priority is not part of the message body.
		 */
		return type.name() + "," + key.getArtifactType().name() + "," + key.getId() + "," + attempts + "," + num;
	}

	public JobType getType() {
		return type;
	}

	public void setType(JobType type) {
		this.type = type;
	}

	public JobArtifact getKey() {
		return key;
	}

	public void setKey(JobArtifact key) {
		this.key = key;
	}

	public Date getTimeCreated() {
		return timeCreated;
	}

	public void setTimeCreated(Date timeCreated) {
		this.timeCreated = timeCreated;
	}

	public int getPriority() {
		return priority;
	}

	public void setPriority(int priority) {
		this.priority = priority;
	}

	public int getAttempts() {
		return attempts;
	}

	public void setAttempts(int attempts) {
		this.attempts = attempts;
	}

	public boolean isUpdateOnly() {
		return updateOnly;
	}

	public void setUpdateOnly(boolean updateOnly) {
		this.updateOnly = updateOnly;
	}

	public Date getProcessOn() {
		return processOn;
	}

	public void setProcessOn(Date processOn) {
		this.processOn = processOn;
	}

	public void setProcessOn(int minutesFromNow) {
		Date now = new Date();
		// The 1000L keeps the arithmetic in long; for example, 60 minutes gives now plus 3,600,000
		// ms.
		this.processOn = new Date(now.getTime() + ((minutesFromNow * 1000L) * 60L));
	}

	public Date getProcessingOn() {
		return this.processingOn;
	}
	
	public void setProcessingOn(Date processingOn) {
		this.processingOn = processingOn;
	}

	@Override
	public String toString() {
		// Like asMessageBody, this needs type and key to be set.
		return "[" + source.name() + " " + type.name() + " " + key.getArtifactType().name() + " " + key.getId() + " " + priority + " " + num  +  "]";
	}

	public enum JOB_SOURCE { POSTGRES, SQS }
	
	public JOB_SOURCE getSource() {
		return source;
	}
	
	public String getReceiptHandle() {
		return receiptHandle;
	}

	public void setNum(int num) {
		this.num = num;
	}

	public int getNum() {
		return num;
	}
}
