// Stand-in for DataStore preferences' shouldRunMigration function (obfuscated b0.m_2, a suspend lambda taking
// the keys to migrate and its continuation, null when not yet started).
package b0

class m_2(@JvmField val keysToMigrate: Set<String>, @JvmField val continuation: Any?)
