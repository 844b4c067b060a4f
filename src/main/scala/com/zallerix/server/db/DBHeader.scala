package com.zallerix.server.db

import java.time.Instant
import java.util.Random

/** Structure of the header info to be persisted to schema CF.
 */
private[db] case class DBHeader private(timestampCreated: Long, timestampLastAccessed: Long) {
  /**
   * Both timestamps as decimal text joined by SingleBar; apply(bytes) parses this layout back.
   */
  val toBytes: Array[Byte] = (timestampCreated + SingleBar + timestampLastAccessed).getBytes
}

/** Factory for header used when creating a new schema CF.
  */
private[db] object DBHeader {
  /** Create header object with both attributes set to now */
  def apply(): DBHeader = {
    val nowEpochMili = Instant.now().toEpochMilli
    DBHeader(nowEpochMili, nowEpochMili)
  }

  def apply(bytes: Array[Byte]): DBHeader = {
    // The separator is escaped because split takes a regex. A non-numeric token throws
    // NumberFormatException.
    val tokens = new String(bytes).split("\\" + SingleBar).map(_.toLong)
    new DBHeader(tokens(0), tokens(1))
  }

  /**
   * The same schema name always yields the same key, so the header is found again on reopen.
   */
  def key(schemaName: String): String = "--" + schemaName + "--" + {
    val bytes = new Array[Byte](32)
    new Random(0).nextBytes(bytes) // Fixed seed, so the suffix is the same on every call.
    new String(bytes)
  }
}
