// Stand-in for a Firebase Sessions class merged by the obfuscator under app.sessions.SessionFactory; the
// tree only creates its instances (kinds 1 and 2, held by ProcessUtils' companion) and uses none of them.
package app.sessions

class SessionFactory(val kind: Int)
