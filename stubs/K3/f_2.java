// Stand-in for Flutter's PlatformViewsChannel.PlatformViewBufferResized (obfuscated K3.f_2), the
// resize completion callback, used here only as a type.
package K3;

public interface f_2 {
}
