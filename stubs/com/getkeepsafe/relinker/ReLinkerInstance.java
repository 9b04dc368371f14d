// Stand-in for ReLinker's ReLinkerInstance (com.getkeepsafe.relinker, not on the class path): log(format,
// args) formats a message for its logger, when one is set.
package com.getkeepsafe.relinker;

import java.util.Locale;

public class ReLinkerInstance {
    public interface Logger {
        void log(String message);
    }

    public Logger logger;

    public void log(String format, Object... args) {
        if (logger != null) {
            logger.log(String.format(Locale.US, format, args));
        }
    }
}
