// Stand-in for outside code the obfuscator merged into BisScanCallback (library not identified): a
// deferred call, run later by its executor, whose result is returned.
package task;

public interface EventSource {
    Object execute();
}
