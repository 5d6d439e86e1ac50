// Stands in for the transport runtime's JobInfoSchedulerService, the job service that uploads queued
// events: with no uploader here, a started job is finished on the main thread through
// unnamed.MultiTaskRunnable kind 5, not to be rescheduled.
package com.google.android.datatransport.runtime.scheduling.jobscheduling;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.os.Handler;
import android.os.Looper;

import unnamed.MultiTaskRunnable;

public class JobInfoSchedulerService extends JobService {
    @Override
    public boolean onStartJob(JobParameters params) {
        new Handler(Looper.getMainLooper()).post(new MultiTaskRunnable(5, this, params));
        return true;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        return false;
    }
}
