// Stands for media3's ExoPlayerImplInternal (an AAR no Maven Central jar serves), here only a type.
package player;

public class InternalPlayer {
}
