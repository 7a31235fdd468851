package com.elvalio.logger.treessence.console;

/**
 * Instances of this class are thrown if the actual log priority is at least as high (= as important)
 * as the minimum log priority to compare.
 *
 */
class LogPriorityExceededError extends Error {
    /**
     * With actual 6 and minimum 4 the message is "Log priority exceeded: actual:6 >= minimum:4";
     * neither value is checked here.
     */
    public LogPriorityExceededError(int actualLogPriority, int minLogPriority, Throwable cause) {
        super("Log priority exceeded: actual:" + actualLogPriority + " >= minimum:" + minLogPriority, cause);
    }

    public LogPriorityExceededError(int actualLogPriority, int minLogPriority) {
        super("Log priority exceeded: actual:" + actualLogPriority + " >= minimum:" + minLogPriority);
    }
}
