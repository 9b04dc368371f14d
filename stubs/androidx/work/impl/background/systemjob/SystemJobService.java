// Stand-in for WorkManager's androidx.work.impl.background.systemjob.SystemJobService, the JobService that
// runs WorkManager's jobs; the tree only names its class (as the component of its JobInfos).
package androidx.work.impl.background.systemjob;

import android.app.job.JobService;

public abstract class SystemJobService extends JobService {
}
