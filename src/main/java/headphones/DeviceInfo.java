package headphones;

/** Marks the service that NotificationBinder hands to a bound client. */
public interface DeviceInfo {
}
