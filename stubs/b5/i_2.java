// Stand-in for a merged Play services continuation (obfuscated as b5.i_2; kind 8 retries an Rpc send).
package b5;

public final class i_2 {
    public final Object target;
    public final int kind;
    public final Object argument;

    public i_2(Object target, int kind, Object argument) {
        this.target = target;
        this.kind = kind;
        this.argument = argument;
    }
}
