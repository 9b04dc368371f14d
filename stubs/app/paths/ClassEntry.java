// Stand-in for an entry of a class-path scan (named app.paths.ClassEntry by the code): its path name.
package app.paths;

public interface ClassEntry {
    String name();
}
