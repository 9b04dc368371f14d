// Stand-in for media3's AudioAttributes (obfuscated s0.e_2): the attributes audio is played with; the code
// only passes them on to the audio capabilities.
package s0;

public final class e_2 {
}
