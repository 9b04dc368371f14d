// Stand-in for media3's MediaChunkIterator-style cursor over chunk positions, named app.chunks.ChunkCursor
// by the code: next() moves on, nextLong()/peekLong() read the current position.
package app.chunks;

public interface ChunkCursor {
    boolean next();

    long nextLong();

    long peekLong();
}
