package com.zallerix.server.db

import java.time.{Duration, Instant}
import com.typesafe.scalalogging.LazyLogging
import com.zallerix.server.boot.Configuration
import com.zallerix.share.util.TimeUtils.formatDuration

import scala.collection.mutable

/** A daemon task that runs in the background and writes time-stamp info about each schema DB to the Rocks DB.
 *
  * @param config       The server configuration
  * @param dbSchemaMap  The global map of all schema database objects.
  */
class DBBackgroundTask(config: Configuration, dbSchemaMap: mutable.Map[String, DBSchema]) extends Thread with LazyLogging {

  // Daemon, so this thread never keeps the JVM from exiting.
  setDaemon(true)
  setPriority(Thread.MIN_PRIORITY)

  @volatile private[this] var interrupted = false

  override def run(): Unit = {
    logger.trace("Started")
    while (!interrupted) {
      try {
        // The interval is configured in seconds and sleep takes milliseconds, so 30 becomes 30000.
        Thread.sleep(config.rocksDbHeaderSyncInterval * 1000)
        val start = Instant.now()
        // The flag is rechecked per schema, so a dispose() during a pass skips the remaining
        // syncs.
        for (dbs <- dbSchemaMap.values if !interrupted)
          dbs.syncHeader()
        val duration = formatDuration(Duration.between(start, Instant.now()))
        logger.trace("Completed in {}", duration)
      } catch {
        // Interrupting the thread ends the loop.
        case ex: InterruptedException => interrupted = true // Finish.
        // Any other failure is logged and the loop continues, so one failed sync doesn't stop
        // later passes.
        case ex: Throwable => logger.error(s"Ignored unhandled exception in header sync thread: ${ex.getMessage}", ex)
      }
    }
  }

  def dispose(): Unit = interrupted = true
}
