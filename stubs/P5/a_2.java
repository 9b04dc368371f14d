// Stand-in for Play services measurement's flag Supplier (obfuscated P5.a_2): zza() is the flag's value.
package P5;

public interface a_2 {
    Object zza();
}
