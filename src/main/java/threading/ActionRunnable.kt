package threading

/** Runs a Kotlin action as a Runnable (posted to a Handler); kind tells its creators apart. */
class ActionRunnable(private val action: () -> Any, private val kind: Int) : Runnable {
    override fun run() {
        action()
    }
}
