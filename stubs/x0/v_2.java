// Stand-in for media3's HttpDataSource.InvalidResponseCodeException (obfuscated x0.v_2): d responseCode.
package x0;

public final class v_2 extends i_2 {
    public final int d;

    public v_2(int responseCode) {
        super(null, 2004);
        this.d = responseCode;
    }
}
