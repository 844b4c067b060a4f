/*
 * Runs RocksDBInterface on a temporary folder that withDB opens and closes around each block. It
 * checks that schemas and their values outlive a close and reopen, that a dropped schema stays
 * gone, that a schema handle stops working once the database is closed, and that the header's
 * last-accessed time is written both by the background task and on close.
 */
package com.zallerix.server.db

import com.zallerix.server.boot.{Configuration, ServerExceptionInternal}
import org.junit.jupiter.api.Assertions.*
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir

import java.nio.file.Path

class RocksDBInterfaceTest {
  private val value = DBValue(DBValueEntry("banner", true, "shown"))

  private def withDB[T](folder: Path)(body: => T): T = {
    // The header sync interval of 1 s is what the polling in headerKeepsTheLastAccess waits on.
    RocksDBInterface.init(Configuration(folder.toString, 1))
    // Closing in finally matters because init throws while the database is already open, so a
    // failed assertion would otherwise break the next withDB.
    try body finally RocksDBInterface.close()
  }

  /** The header's last-accessed time as stored. */
  private def storedLastAccess(schema: DBSchema) =
    // Reads the header bytes straight from the column family, so the result shows what was
    // written, not the schema's in-memory header.
    DBHeader(RocksDBInterface.get(schema.cfHandle, schema.dbKey).get).timestampLastAccessed

  @Test def schemasAndValuesOutliveTheDatabase(@TempDir folder: Path): Unit = {
    // Before init no schema can be made.
    assertThrows(classOf[ServerExceptionInternal], () => RocksDBInterface.getOrCreateSchema("shop"))
    val schema = withDB(folder) {
      assertThrows(classOf[ServerExceptionInternal], () => RocksDBInterface.init(Configuration(folder.toString, 1)))
      val schema = RocksDBInterface.getOrCreateSchema("shop")
      assertSame(schema, RocksDBInterface.getOrCreateSchema("shop"))
      schema.put("owner1", value)
      assertEquals(Some(value.toString), schema.get("owner1").map(_.toString))
      assertEquals(None, schema.get("owner2"))
      schema
    }
    // A handle from a closed database is invalid and its put throws, even though the same folder
    // is reopened later.
    assertFalse(schema.isValid)
    assertThrows(classOf[ServerExceptionInternal], () => schema.put("owner1", value))

    withDB(folder) {
      assertEquals(None, RocksDBInterface.getSchema("other"))
      val reopened = RocksDBInterface.getSchema("shop").get
      assertEquals(Some(value.toString), reopened.get("owner1").map(_.toString))
      // After drop the schema is gone in this session, and the next withDB shows it stays gone
      // after reopening.
      reopened.drop()
      assertEquals(None, RocksDBInterface.getSchema("shop"))
    }
    withDB(folder) {
      assertEquals(None, RocksDBInterface.getSchema("shop"))
    }
  }

  @Test def headerKeepsTheLastAccess(@TempDir folder: Path): Unit = {
    withDB(folder) {
      val schema = RocksDBInterface.getOrCreateSchema("shop")
      val created = storedLastAccess(schema)
      // The short sleep lets a later access carry a greater time than the creation time.
      Thread.sleep(5)
      schema.get("owner1")
      // Written by the background task within its interval of 1 s.
      val deadline = System.currentTimeMillis + 5000
      // Polls every 100 ms for up to 5 s, well past the 1 s interval, so a slow background write
      // does not fail the test.
      while (storedLastAccess(schema) == created && System.currentTimeMillis < deadline) Thread.sleep(100)
      assertTrue(storedLastAccess(schema) > created)
    }
    val (lastAccess, synced) = withDB(folder) {
      val schema = RocksDBInterface.getSchema("shop").get
      val synced = schema.header.timestampLastAccessed
      Thread.sleep(5)
      schema.put("owner1", value)
      // The header is read after close, while RocksDBInterface is still open, to see the time that
      // close itself wrote.
      schema.close()
      (storedLastAccess(schema), synced)
    }
    // Written on close.
    assertTrue(lastAccess > synced)
  }
}
