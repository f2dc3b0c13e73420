/*
 * onStartCommand registers a repeating job that targets this same service. Each run of that job
 * lands in onStartJob, which searches the running-service list and calls startService for each
 * partner it cannot find. The job's work finishes synchronously inside onStartJob.
 */
package com.bj.wenwen.service;

import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import java.util.List;

/**
 * Schedules a periodic job that starts GuardService and TimerService again when they are not running.
 */
@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class JobWakeUpService extends JobService {

    /**
     * Scheduling again with the same id replaces the earlier job instead of adding a second one,
     * so repeated starts keep a single periodic job.
     */
    private final int JobWakeUpId = 1;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        JobInfo.Builder builder = new JobInfo.Builder(JobWakeUpId, new ComponentName(this, JobWakeUpService.class));
        // The period is given in milliseconds.
        builder.setPeriodic(2000);
        JobScheduler jobScheduler = (JobScheduler) getSystemService(Context.JOB_SCHEDULER_SERVICE);
        jobScheduler.schedule(builder.build());
        return START_STICKY;
    }

    @Override
    public boolean onStartJob(JobParameters params) {
        if (!serviceAlive(GuardService.class.getName())) {
            startService(new Intent(this, GuardService.class));
        }
        if (!serviceAlive(TimerService.class.getName())) {
            startService(new Intent(this, TimerService.class));
        }
        // Returning false tells the scheduler the work is already done on this thread, so no
        // jobFinished call follows.
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        return false;
    }

    private boolean serviceAlive(String serviceName) {
        ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        // Only the first 100 running services are examined, so a match beyond that limit reads as
        // not running.
        List<ActivityManager.RunningServiceInfo> running = am.getRunningServices(100);
        for (ActivityManager.RunningServiceInfo info : running) {
            if (serviceName.equals(info.service.getClassName())) {
                return true;
            }
        }
        return false;
    }
}
