// Stand-in for media3's ConditionVariable (obfuscated as t5.b_2): b() opens it and wakes every waiter;
// it returns false when it was already open.
package t5;

public final class b_2 {
    private boolean isOpen;

    public synchronized boolean b() {
        if (isOpen) {
            return false;
        }
        isOpen = true;
        notifyAll();
        return true;
    }
}
