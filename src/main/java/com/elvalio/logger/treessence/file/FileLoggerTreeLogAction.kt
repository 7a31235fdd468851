package com.elvalio.logger.treessence.file

/**
 * Body of the coroutine launched by [FileLoggerTree]'s log call: writes one entry.
 */
internal class FileLoggerTreeLogAction(
    private val tree: FileLoggerTree,
    private val priority: Int,
    private val tag: String?,
    private val message: String?,
    private val t: Throwable?
) {
    /**
     * Forwards the values captured at the log call; nulls pass through unchanged.
     */
    fun run() {
        tree.writeLog(priority, tag, message, t)
    }
}
