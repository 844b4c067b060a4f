/*
 * Checks the byte and text forms of the stored formats: a DBValue of per-experiment entries
 * survives toString and getBytes/DBValue(bytes), malformed bytes raise ServerExceptionInternal,
 * and a DBHeader round-trips through its bytes while keys depend on the schema name.
 */
package com.zallerix.server.db

import com.zallerix.server.boot.ServerExceptionInternal
import org.junit.jupiter.api.Assertions.*
import org.junit.jupiter.api.Test

class DBFormatsTest {

  @Test def valueBytesBothWays(): Unit = {
    val value = DBValue(DBValueEntry("banner", true, "shown"), DBValueEntry("button", Some(false)), DBValueEntry("menu", None, Some("wide")))
    // Each entry prints as name, then Y, N or nothing for qualification, then the targeted
    // experience name or nothing, so "button|N|" is qualified false with no targeting; entries are
    // compared as a set, so their order is not asserted.
    assertEquals(Set("banner|Y|shown", "button|N|", "menu||wide"), value.toString.split(DoubleBar).toSet)
    val read = DBValue(value.getBytes)
    assertEquals((Some(true), Some("shown")), read("banner").map(e => (e.isQualified, e.targetedToExperienceName)).get)
    assertEquals((Some(false), None), read("button").map(e => (e.isQualified, e.targetedToExperienceName)).get)
    assertEquals((None, Some("wide")), read("menu").map(e => (e.isQualified, e.targetedToExperienceName)).get)
    assertEquals(None, read("other"))
    assertEquals(Set(), DBValue(DBValue().getBytes).entries)
    // One entry per experiment, also past the few entries that a small Set holds without hashing.
    val entries = (1 to 5).map(i => DBValueEntry(s"e$i", Some(true))) :+ DBValueEntry("e1", None, Some("shown"))
    // Six entries go in, with e1 named twice, and five come out, so two entries of one experiment
    // name collapse into one.
    assertEquals(5, DBValue(entries: _*).entries.size)
  }

  @Test def corruptedValue(): Unit = {
    // The first bytes carry X where Y, N or nothing is expected; the second carry an entry with
    // neither qualification nor targeting.
    assertThrows(classOf[ServerExceptionInternal], () => DBValue(s"banner${SingleBar}X${SingleBar}shown".getBytes))
    assertThrows(classOf[ServerExceptionInternal], () => DBValue(s"banner$SingleBar$SingleBar".getBytes))
  }

  @Test def headerBytesBothWays(): Unit = {
    val header = DBHeader()
    assertEquals(header, DBHeader(header.toBytes))
    // Keys are compared by value, so two calls for the same name must build equal keys.
    assertEquals(DBHeader.key("shop"), DBHeader.key("shop"))
    assertNotEquals(DBHeader.key("shop"), DBHeader.key("shop2"))
  }
}
