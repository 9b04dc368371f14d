// Stands for datatransport's JobInfoSchedulerService (an AAR no Maven Central jar serves): the
// JobService that runs a scheduled upload and reports the job finished when the upload is done.
package com.google.android.datatransport.runtime.scheduling.jobscheduling;

import android.app.job.JobParameters;
import android.app.job.JobService;

public class JobInfoSchedulerService extends JobService {
    /** The upload runs on; the job stays active until jobFinished. */
    @Override
    public boolean onStartJob(JobParameters params) {
        return true;
    }

    /** A stopped upload is rescheduled. */
    @Override
    public boolean onStopJob(JobParameters params) {
        return true;
    }
}
