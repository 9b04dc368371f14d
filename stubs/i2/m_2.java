// Stand-in for a bundled library's holder, obfuscated as i2.m_2, whose field d carries an
// AtomicLong counter that a failure listener sets.
package i2;

public final class m_2 {
    public Object d;
}
