// Stand-in for media3's SeekMap.SeekPoints, obfuscated as T0.y_2.
package T0;

public final class y_2 {
    public final A_2 first;
    public final A_2 second;

    public y_2(A_2 first, A_2 second) {
        this.first = first;
        this.second = second;
    }
}
