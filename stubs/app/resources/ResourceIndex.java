// Stand-in for a class-path scanner's index (named app.resources.ResourceIndex by the code): root is the
// scan's root path, the class path of this process.
package app.resources;

public final class ResourceIndex {
    public static final String root = System.getProperty("java.class.path", "");

    private ResourceIndex() {
    }
}
