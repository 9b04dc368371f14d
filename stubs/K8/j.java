// Stand-in for Flutter's PlatformViewsChannel.PlatformViewCreationRequest (obfuscated K8.j), used here only as a type.
package K8;

public class j {
}
