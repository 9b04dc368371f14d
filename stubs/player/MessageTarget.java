// Stands for media3's PlayerMessage.Target (an AAR no Maven Central jar serves).
package player;

public interface MessageTarget {
    void handle(int messageType, Object payload) throws PlayerException;
}
