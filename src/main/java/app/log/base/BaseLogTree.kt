package app.log.base

import fr.bipi.tressence.common.a.c_2
import logging.core.Logger2

/**
 * A base class for log trees. Filtering can be done on the basis of level
 * (verbose, info, warning etc) and on the basis of tag.
 */
open class BaseLogTree(
    level: Int,
    private var filter: fr.bipi.tressence.common.a.a,
    private var formatter: fr.bipi.tressence.common.b.a
): Logger2.LogTree() {

    private val tree = c_2(level)


    /**
     * With no tag, the empty string is what reaches the tag checks.
     */
    override fun isLoggable(priority: Int): Boolean = isLoggable("",priority)

    override fun isLoggable(tag: String?,priority: Int): Boolean {
        // Both the level check and the filter must accept. The filter is not consulted when the
        // level check rejects.
        return tree.b(priority, tag) && filter.b(priority, tag)
    }
    protected fun formatMessage(priority: Int, appTag: String?, message: String): String {

        return formatter.a(priority, appTag, message)
    }

    protected fun isFiltered(priority: Int, appTag: String?, message: String, t: Throwable?): Boolean {

        return filter.a(priority, appTag, message, t)
    }
}
