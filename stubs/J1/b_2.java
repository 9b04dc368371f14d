// Stand-in for share_plus's Share (obfuscated J1.b_2): A(arguments) opens the system share sheet with the
// call's text and subject.
package J1;

import android.content.Context;
import android.content.Intent;
import java.util.Map;

public final class b_2 {
    private final Context context;

    public b_2(Context context) {
        this.context = context;
    }

    /** share */
    public void A(Map<?, ?> arguments) {
        Object text = arguments.get("text");
        Object subject = arguments.get("subject");
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("text/plain");
        send.putExtra(Intent.EXTRA_TEXT, text == null ? null : text.toString());
        if (subject != null) {
            send.putExtra(Intent.EXTRA_SUBJECT, subject.toString());
        }
        Intent chooser = Intent.createChooser(send, null);
        chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(chooser);
    }
}
