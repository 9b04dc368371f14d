// Stand-in for media3's Player.Listener (an AAR no Maven Central jar serves), named model.ModelVisitor by
// the code: told of a position discontinuity with its reason and the old and new position.
package model;

public interface ModelVisitor {
    void visit(int reason, LeAudioModel oldPosition, LeAudioModel newPosition);
}
