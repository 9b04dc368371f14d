package base;

import io.flutter.embedding.android.FlutterActivity;

/** The app's Flutter activity: the engine, its plugins and the Dart entry point come from FlutterActivity. */
public class BaseActivity extends FlutterActivity {
}
