package app.player

/**
 * One decoded sound for the mixer: interleaved 16-bit stereo samples, of which the first [length]
 * are valid, and the read position of the next block (-1 marks an inactive track).
 */
class Track(val samples: ShortArray, val length: Int) {
    @Volatile
    var position = 0
}
