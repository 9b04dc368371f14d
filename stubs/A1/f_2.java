// Stand-in for media3's LoadErrorHandlingPolicy.FallbackSelection (obfuscated A1.f_2): type, exclusion ms.
package A1;

public final class f_2 {
    public final int a;
    public final long b;

    public f_2(int type, long exclusionDurationMs) {
        this.a = type;
        this.b = exclusionDurationMs;
    }
}
