// Stands for Firebase Messaging's EnhancedIntentService (no Maven Central jar serves it), renamed
// channels.IntentHandler: the service body that handles each intent it is started with.
package channels;

import android.content.Intent;

public abstract class IntentHandler {
    public abstract void handle(Intent intent);
}
