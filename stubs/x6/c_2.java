// Stand-in for Firebase Remote Config's ConfigCacheClient (obfuscated x6.c_2): holds one cached
// ConfigContainer, or none.
package x6;

public final class c_2 {
    private final e_2 cached;

    public c_2(e_2 cached) {
        this.cached = cached;
    }

    /** getBlocking: the cached container, or null when nothing is cached. */
    public e_2 c() {
        return cached;
    }
}
