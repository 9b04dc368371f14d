// Stand-in for the audio session plugin's holder of its activity (obfuscated o8.c_2; no registry serves the
// plugin): TargetedFunction 14 sets the activity's volume control stream; `e` is null while no activity is
// attached.
package o8

import android.app.Activity

class c_2(@JvmField var e: Activity?)
