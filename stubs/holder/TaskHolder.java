// Stand-in for a bundled library's result holder (obfuscated holder.TaskHolder): it keeps the callback that a
// posted int result goes to (StateTask kind 0); a cleared callback drops the result.
package holder;

public class TaskHolder {
    public volatile Callback callback;

    public TaskHolder(Callback callback) {
        this.callback = callback;
    }

    /** Receives the posted result. */
    public interface Callback {
        void onResult(int result);
    }
}
