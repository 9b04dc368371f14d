// Stand-in for DataStore preferences' migrate function (obfuscated b0.l_2, a suspend lambda of the given
// arity and its continuation, null when not yet started).
package b0

class l_2(@JvmField val arity: Int, @JvmField val continuation: Any?)
