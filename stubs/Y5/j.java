// Stand-in for Firebase's heartbeat store task (obfuscated as Y5.j, a merged runnable; kind 0 stores a date).
package Y5;

public final class j implements Runnable {
    private final l_2 storage;
    private final int kind;
    private final String date;

    public j(l_2 storage, int kind, String date) {
        this.storage = storage;
        this.kind = kind;
        this.date = date;
    }

    @Override
    public void run() {
        storage.store(date);
    }
}
