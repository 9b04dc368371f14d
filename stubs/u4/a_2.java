// Stand-in for a bundled library's type, obfuscated as u4.a_2 (used here only as a type).
package u4;

public final class a_2 {
}
