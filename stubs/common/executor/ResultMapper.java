// Stands for Firebase Messaging's direct executor (an obfuscator-merged class of Firebase/Play
// services, which no registry serves as a jar): runs each task on the calling thread.
package common.executor;

import java.util.concurrent.Executor;

public final class ResultMapper implements Executor {
    public final int kind;

    public ResultMapper(int kind) {
        this.kind = kind;
    }

    @Override
    public void execute(Runnable command) {
        command.run();
    }
}
