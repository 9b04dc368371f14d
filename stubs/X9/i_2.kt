// Stand-in for an obfuscated library interface (X9.i_2, no registry serves it under this name) whose b(id)
// TargetedFunction 3 calls as a bound function reference.
package X9

interface i_2 {
    fun b(id: Int): Any?
}
