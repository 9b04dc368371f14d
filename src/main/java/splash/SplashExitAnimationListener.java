package splash;

import android.window.SplashScreen;
import android.window.SplashScreenView;

/** Removes the splash screen as soon as it may exit, with no exit animation. */
public final class SplashExitAnimationListener implements SplashScreen.OnExitAnimationListener {
    @Override
    public void onSplashScreenExit(SplashScreenView view) {
        view.remove();
    }
}
