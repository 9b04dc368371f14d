// Stand-in for a merged executor class (obfuscated as G1.d_2); kind 0 runs tasks on the calling thread.
package G1;

import java.util.concurrent.Executor;

public final class d_2 implements Executor {
    private final int kind;

    public d_2(int kind) {
        this.kind = kind;
    }

    @Override
    public void execute(Runnable command) {
        command.run();
    }
}
