// Stand-in for kotlinx.serialization's SerialDescriptor (obfuscated as ma.d_2).
package ma;

public interface d_2 {
}
