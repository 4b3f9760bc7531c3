// Stand-in for firebase-jobdispatcher (not served by any registry): the parameters of a job.
package com.firebase.jobdispatcher;

public interface JobParameters {
}
