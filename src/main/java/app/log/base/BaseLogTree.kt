package app.log.base

import fr.bipi.tressence.common.filter.Filter
import fr.bipi.tressence.common.filter.PriorityFilter
import fr.bipi.tressence.common.formatter.Formatter
import logging.core.Logger2

/**
 * A base class for log trees. Filtering can be done on the basis of level
 * (verbose, info, warning etc) and on the basis of tag.
 */
open class BaseLogTree(
    level: Int,
    private var filter: Filter,
    private var formatter: Formatter
): Logger2.LogTree() {

    private val priorityFilter = PriorityFilter(level)


    /**
     * With no tag, the empty string is what reaches the tag checks.
     */
    override fun isLoggable(priority: Int): Boolean = isLoggable("",priority)

    override fun isLoggable(tag: String?,priority: Int): Boolean {
        // Both the level check and the filter must accept. The filter is not consulted when the
        // level check rejects.
        return priorityFilter.isLoggable(priority, tag) && filter.isLoggable(priority, tag)
    }
    protected fun formatMessage(priority: Int, appTag: String?, message: String): String {

        return formatter.format(priority, appTag, message)
    }

    protected fun isFiltered(priority: Int, appTag: String?, message: String, t: Throwable?): Boolean {

        return filter.isFiltered(priority, appTag, message, t)
    }
}
