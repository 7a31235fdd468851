/*
 * Sends log calls to rotating files through java.util.logging. LogFileBuilder collects the
 * settings, creates the directory, joins directory and file name into one path, and makes a logger
 * whose FileHandler writes with PlainFormatter; build then wraps that logger in a FileLogTree.
 * Each log call is checked against the filter first, then formatted by the tressence formatter and
 * passed to the logger at a level mapped from the Android priority. Any throwable goes out as a
 * second record.
 */
package app.log.file

import android.util.Log
import app.log.base.BaseLogTree
import fr.bipi.tressence.common.filter.Filter
import fr.bipi.tressence.common.filter.NoFilter
import fr.bipi.tressence.common.formatter.LogcatFormatter
import java.io.File
import java.io.IOException
import java.util.logging.FileHandler
import java.util.logging.Formatter
import java.util.logging.Level
import java.util.logging.LogRecord
import java.util.logging.Logger

/**
 * A log tree that logs messages to a file.
 */

class FileLogTree(

    private val logger: Logger,
    handler: FileHandler?,
    filePath: String,
    fileCount: Int,
    level: Int,
    filter: Filter,
    formatter: fr.bipi.tressence.common.formatter.Formatter
): BaseLogTree(level, filter, formatter) {

      /**
       * Maps Android priorities to java.util.logging levels. ASSERT shares SEVERE with ERROR, and
       * any other number falls to FINEST, so priority 0 is logged at FINEST.
       */
      private fun toJulLevel(level: Int): Level {
        return when (level) {
            Log.VERBOSE -> Level.FINER
            Log.DEBUG -> Level.FINE
            Log.INFO -> Level.INFO
            Log.WARN -> Level.WARNING
            Log.ERROR -> Level.SEVERE
            Log.ASSERT -> Level.SEVERE
            else -> Level.FINEST
        }
    }

    override fun log(
        priority: Int,
        tag: String?,
        message: String,
        t: Throwable?
    ) {
        // Filtered calls return before anything is formatted, so no record reaches the file.
        if (isFiltered(priority, tag, message, t)) {
            return
        }
        logger.log(toJulLevel(priority), formatMessage(priority,tag, message))
        if (t != null) {
            // The throwable goes in its own record with an empty message, so PlainFormatter writes
            // only its stack trace, right after the formatted line.
            logger.log(toJulLevel(priority), "", t)
        }
    }



/**
 * Replaces the handler's default XMLFormatter, so the file holds the text that formatMessage
 * produced and not XML records.
 */
private class PlainFormatter: Formatter() {

    override fun format(record: LogRecord): String {
        // No timestamp or line break is added; records run together unless the message ends with
        // one. A record's throwable is written as its stack trace.
        return record.message + (record.thrown?.stackTraceToString() ?: "")
    }
}

    /**
     * Logger's constructor is protected, so this subclass lets build create a logger directly
     * instead of through Logger.getLogger. The null resource bundle name means messages are not
     * localized.
     */
    private class NamedLogger(name: String): Logger(name, null)

    class LogFileBuilder(){

        private var fileName: String = "log"

        private var directory: String = ""

        private var level: Int = Log.INFO

        /**
         * Byte limit per file, passed to FileHandler. When a file reaches it, output rolls over to
         * the next of fileCount files, and 0 means no limit.
         */
        private var maxFileSize: Int = 1024*1024

        private var fileCount: Int = 3

        /**
         * When true, an existing file is continued; when false, it is truncated when the handler
         * opens.
         */
        private var append: Boolean = true

        private var filter: Filter = NoFilter.INSTANCE

        private var formatter: fr.bipi.tressence.common.formatter.Formatter = LogcatFormatter.INSTANCE

        fun setFileName(fileName: String): LogFileBuilder {
            this.fileName = fileName
            return this
        }

        fun setDirectory(directory: String): LogFileBuilder {
            this.directory = directory
            return this
        }

        fun setLevel(level: Int): LogFileBuilder {
            this.level = level
            return this
        }

        fun setMaxFileSize(maxSize: Int): LogFileBuilder{
            this.maxFileSize = maxSize
            return this
        }

        fun setFileCount(count: Int): LogFileBuilder{
            this.fileCount = count
            return this
        }
        fun setAppend(append: Boolean): LogFileBuilder{
            this.append = append
            return this
        }


        /**
         * Throws IOException when FileHandler can't open or lock the log file, for example when
         * the directory is not there.
         */
        @Throws(IOException::class)
        fun build(): FileLogTree{

            /**
             * Create the directory if it does not exist yet.
             */
            val dirFile = File(directory)
            if(!dirFile.isDirectory){
                dirFile.mkdirs()
            }

            val fullFileName = compileFilePath(directory, fileName)

            val logger = NamedLogger("FileLoggerTree")
            // ALL keeps the logger from dropping records, so the only priority check is the one in
            // isLoggable and the filter.
            logger.level = Level.ALL
            val handler: FileHandler
            /**
             * Create a handler unless the logger already has one
             */
            if(logger.handlers.isEmpty()){
                // The path is used as a FileHandler pattern. With fileCount above 1 and no %g in
                // it, a dot and a generation number are added, e.g. logs/app.log.0.
                handler = FileHandler(fullFileName, maxFileSize, fileCount, append)
                handler.formatter = PlainFormatter()
                logger.addHandler(handler)
            }else {
                // Assumes the first handler is a FileHandler; any other type throws
                // ClassCastException.
                handler = logger.handlers[0] as FileHandler
            }

            return FileLogTree(logger, handler, fullFileName, fileCount,  level, filter, formatter)
        }


        /**
         * Compiles the full path to the file, handling the formatting as needed ("/" etc)
         */
        private fun compileFilePath(filePath: String, logFileName: String): String {

            val FILE_URL_SEPARATOR = "/"

            val paths = arrayOf(filePath, logFileName)

            val totalPath = StringBuilder()

            var prevEndSep = false
            for(path in paths){
                // Strips spaces and control characters from both ends of each part.
                val trimmed = path.trim { it <= ' ' }
                // The first part is taken as is, even when it is empty. So with directory "" the
                // result is just the file name, e.g. "log".
                if(totalPath.isEmpty()){
                    totalPath.append(trimmed)
                }else{
                    if(trimmed.isEmpty()){
                        continue
                    }else if(prevEndSep){
                        if(trimmed.startsWith(FILE_URL_SEPARATOR)) {
                            if(trimmed.length > 1)
                                totalPath.append(trimmed.substring(1))
                        }
                        else
                            totalPath.append(trimmed)
                    }else {
                        // Without a trailing separator one is inserted: "logs" and "app.log" give
                        // "logs/app.log".
                        if(trimmed.startsWith(FILE_URL_SEPARATOR)) {
                            totalPath.append(trimmed)
                        }
                        else
                            totalPath.append(FILE_URL_SEPARATOR).append(trimmed)
                    }
                }
                prevEndSep = trimmed.endsWith(FILE_URL_SEPARATOR)
            }

            return totalPath.toString()
        }
    }
}
