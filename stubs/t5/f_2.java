// Stand-in for Firebase's FirebaseApp (obfuscated as t5.f_2).
package t5;

import android.content.Context;

public final class f_2 {
    /** applicationContext */
    public final Context a;
    /** name */
    public final String b;
    /** options */
    public final Options c;
    private boolean deleted;

    public f_2(Context context, String name, Options options) {
        a = context;
        b = name;
        c = options;
    }

    /** checkNotDeleted() */
    public void a() {
        // Never true in this stub, so a() never throws, unlike FirebaseApp, which throws after
        // delete().
        if (deleted) {
            throw new IllegalStateException("FirebaseApp was deleted");
        }
    }

    public static final class Options {
        /** applicationId */
        public final String b;

        public Options(String applicationId) {
            b = applicationId;
        }
    }
}
