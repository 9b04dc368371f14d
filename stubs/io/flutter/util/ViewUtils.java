// Stand-in for the Flutter engine's io.flutter.util.ViewUtils: only its ViewVisitor, the test a view
// hierarchy walk applies to each view.
package io.flutter.util;

import android.view.View;

public final class ViewUtils {
    private ViewUtils() {
    }

    public interface ViewVisitor {
        boolean run(View view);
    }
}
