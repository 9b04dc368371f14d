// Stands for the mapbox_maps Flutter plugin's _ViewportMessenger pigeon host API (no registry serves the
// plugin): Dart asks for a viewport transition [stateOptions, transitionOptions] and is answered whether it
// completed. a is the channel's message handler: it answers [completed], or the error as pigeon wraps it.
package com.mapbox.maps.mapbox_maps.pigeons

import io.flutter.plugin.common.BasicMessageChannel

interface _ViewportMessenger {
    fun transition(stateOptions: Any?, transitionOptions: Any?, callback: (Result<Boolean>) -> Unit)

    companion object {
        @JvmStatic
        fun a(api: _ViewportMessenger?, message: Any?, reply: BasicMessageChannel.Reply<Any?>) {
            val args = message as List<*>
            api!!.transition(args[0], args[1]) { result ->
                val error = result.exceptionOrNull()
                reply.reply(if (error != null) ViewportInternalKt.wrapError(error) else ViewportInternalKt.wrapResult(result.getOrNull()))
            }
        }
    }
}
