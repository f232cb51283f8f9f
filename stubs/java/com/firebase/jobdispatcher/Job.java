// Stand-in for Firebase JobDispatcher's Job (not served here): the settings GooglePlayDriver uses.
package com.firebase.jobdispatcher;

public class Job {

    Class<? extends JobService> service;
    String tag;
    boolean recurring;
    boolean replaceCurrent;
    Trigger trigger = Trigger.executionWindow(0, 0);
    int constraints;

    public static class Builder {

        private final Job job = new Job();

        public Builder setService(Class<? extends JobService> service) {
            job.service = service;
            return this;
        }

        public Builder setTag(String tag) {
            job.tag = tag;
            return this;
        }

        public Builder setRecurring(boolean recurring) {
            job.recurring = recurring;
            return this;
        }

        // Alarms end at reboot whatever the lifetime.
        public Builder setLifetime(int lifetime) {
            return this;
        }

        public Builder setTrigger(Trigger trigger) {
            job.trigger = trigger;
            return this;
        }

        public Builder setReplaceCurrent(boolean replaceCurrent) {
            job.replaceCurrent = replaceCurrent;
            return this;
        }

        // A failed run waits for the next alarm whatever the strategy.
        public Builder setRetryStrategy(RetryStrategy retryStrategy) {
            return this;
        }

        public Builder setConstraints(int... constraints) {
            job.constraints = 0;
            for (int c : constraints) job.constraints |= c;
            return this;
        }

        public Job build() {
            return job;
        }
    }
}
