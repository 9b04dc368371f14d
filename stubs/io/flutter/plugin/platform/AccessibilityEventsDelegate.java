// Stand-in for Flutter's io.flutter.plugin.platform.AccessibilityEventsDelegate: a is the accessibility
// bridge platform views report to (null while detached).
package io.flutter.plugin.platform;

public class AccessibilityEventsDelegate {
    public io.flutter.view.m_2 a;
}
