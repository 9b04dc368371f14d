// Stand-in for Flutter's io.flutter.view.AccessibilityBridge (obfuscated m_2), used here only as a type.
package io.flutter.view;

public class m_2 {
}
