/*
 * Runs TargetingAndQualificationCache on the shop schema, with a fresh RocksDB per test. It checks
 * that flushed entries of the experiment-scoped banner are read back by a later cache of the same
 * owner, that the session-scoped button and caches without an owner leave nothing behind, that
 * setting one half of an entry keeps the other, and that resetWith replaces every entry.
 */
package com.zallerix.server.tnq

import com.zallerix.server.boot.{Configuration, ServerExceptionInternal}
import com.zallerix.server.db.RocksDBInterface
import com.zallerix.server.impl.SessionImpl
import com.zallerix.server.schema.SchemaGen
import com.zallerix.server.tnq.TargetingAndQualificationCache.Entry
import com.zallerix.share.schema.parser.SchemaParserTest
import org.junit.jupiter.api.Assertions.*
import org.junit.jupiter.api.io.TempDir
import org.junit.jupiter.api.{AfterEach, BeforeEach, Test}

import java.nio.file.Path

class TargetingAndQualificationCacheTest {
  private val gen = new SchemaGen(SchemaParserTest.shop)
  private val banner = gen.getExperiment("banner").get // EXPERIMENT scope
  private val button = gen.getExperiment("button").get // SESSION scope
  private val shown = banner.getExperience("shown").get
  private val wide = button.getExperience("wide").get

  /**
   * Each call builds a new session and so a new cache; the default owner owner-1 makes two calls
   * share what was flushed.
   */
  private def cache(ownerId: Option[String] = Some("owner-1")) = new TargetingAndQualificationCache(new SessionImpl(gen, ownerId))

  /**
   * TempDir gives each test its own folder, and close runs after each test because init throws
   * while a database is open.
   */
  @BeforeEach def open(@TempDir folder: Path): Unit = RocksDBInterface.init(Configuration(folder.toString, 1))
  @AfterEach def close(): Unit = RocksDBInterface.close()

  @Test def ownerKeepsExperimentScopedEntries(): Unit = {
    val first = cache()
    first.set(banner, true, shown)
    first.set(button, true, wide)
    first.flush()

    val second = cache()
    assertEquals(Some(true), second.isQualifiedFor(banner))
    assertEquals(Some(shown), second.getTargetedFor(banner))
    // button is session scoped, so a new session of the same owner does not see it.
    assertEquals(None, second.get(button))
    // Entries are kept per owner: owner-2 reads nothing of owner-1's banner.
    assertEquals(None, cache(Some("owner-2")).get(banner))
  }

  @Test def laterSessionChangesAreWritten(): Unit = {
    val first = cache()
    first.set(banner, true)
    first.flush()
    val second = cache()
    assertEquals(Some(Entry(true)), second.get(banner))
    // Changing an entry that was read from the database is written by the next flush as well.
    second.set(banner, shown)
    second.flush()
    assertEquals(Some(Entry(true, shown)), cache().get(banner))
  }

  @Test def setKeepsTheOtherHalf(): Unit = {
    val tnq = cache()
    tnq.set(banner, true)
    tnq.set(banner, shown)
    assertEquals(Some(Entry(true, shown)), tnq.get(banner))
    tnq.set(button, false)
    // Once button is qualified false it cannot be targeted, and an Entry that is unqualified but
    // targeted cannot even be built.
    assertThrows(classOf[ServerExceptionInternal], () => tnq.set(button, wide))
    assertThrows(classOf[ServerExceptionInternal], () => Entry(false, shown))
  }

  @Test def nothingIsWrittenWithoutOwner(): Unit = {
    val anonymous = cache(None)
    anonymous.set(banner, true, shown)
    anonymous.flush()
    // Without an owner flush writes nothing, so a second anonymous cache reads nothing.
    assertEquals(None, cache(None).get(banner))
  }

  @Test def resetWithReplacesTheEntries(): Unit = {
    val tnq = cache()
    tnq.set(banner, true, shown)
    tnq.resetWith(Seq(button -> Entry(false)))
    // banner, set before the reset, is gone from the cache, and only the reset's entries remain.
    assertEquals(Map(button -> Entry(false)), tnq.getAll)
    tnq.flush()
    // The flush after the reset does not write banner, so a new cache of the same owner finds no
    // banner entry.
    assertEquals(None, cache().get(banner))
  }
}
