// Stand-in for the small map (an ArrayMap, renamed maps.CompactMap) that FlutterFire's plugins answer with.
package maps

class CompactMap<K, V>(capacity: Int) : LinkedHashMap<K, V>(capacity)
