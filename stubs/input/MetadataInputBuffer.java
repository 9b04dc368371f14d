// Stand-in for media3's MetadataInputBuffer (used here only as a type), named
// input.MetadataInputBuffer by the code.
package input;

public final class MetadataInputBuffer {
}
