// Stands for media3's ExoPlaybackException (an AAR no Maven Central jar serves).
package player;

public class PlayerException extends Exception {
    public PlayerException(String message) {
        super(message);
    }
}
