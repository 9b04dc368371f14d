// Stand-in for Firebase Remote Config's RolloutAssignment builder (AutoValue_RolloutAssignment.Builder,
// obfuscated A6.b_2). Bit 1 of f records that the template version was set.
package A6;

public final class b_2 {
    /** rolloutId */
    public String a;
    /** variantId */
    public String b;
    /** parameterKey */
    public String c;
    /** parameterValue */
    public String d;
    /** templateVersion */
    public long e;
    /** set-flags of the primitive properties */
    public byte f;

    /** build: every property must have been set. */
    public e_2 a() {
        if (f == 1 && a != null && b != null && c != null && d != null) {
            return new e_2(a, b, c, d, e);
        }
        StringBuilder missing = new StringBuilder();
        if (a == null) missing.append(" rolloutId");
        if (b == null) missing.append(" variantId");
        if (c == null) missing.append(" parameterKey");
        if (d == null) missing.append(" parameterValue");
        if ((f & 1) == 0) missing.append(" templateVersion");
        throw new IllegalStateException("Missing required properties:" + missing);
    }
}
