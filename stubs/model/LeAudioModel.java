// Stand-in for media3's Player.PositionInfo (an AAR no Maven Central jar serves), named model.LeAudioModel
// by the code: a playback position, handed to listeners as the old and new position of a discontinuity.
package model;

public final class LeAudioModel {
}
