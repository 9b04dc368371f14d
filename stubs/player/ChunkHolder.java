// Stand-in for a media3 player-internal holder (used by app.data.MediaChunk only as a type), named
// player.ChunkHolder by the code.
package player;

public final class ChunkHolder {
}
