// Stand-in for Play services' Task (obfuscated as O4.k_2).
package O4;

import java.util.concurrent.Executor;

public abstract class k_2 {
    public abstract boolean isComplete();

    public abstract Object getResult();

    public abstract Exception getException();

    /** continueWith(executor, continuation) */
    public abstract k_2 continueWith(Executor executor, Object continuation);

    /** continueWithTask(executor, continuation) */
    public abstract k_2 continueWithTask(Executor executor, Object continuation);
}
