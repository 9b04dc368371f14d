// Stand-in for media3's ListenerSet.Event (an AAR no Maven Central jar serves), named event.EventListener
// by the code: one queued player event, delivered to each listener in turn.
package event;

public interface EventListener {
    void invoke(Object listener);
}
