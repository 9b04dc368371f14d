// Stand-in for a bundled library's source type, obfuscated as Ja.F_2 (used here only as a type).
package Ja;

public interface F_2 {
}
