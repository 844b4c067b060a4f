/*
 * Checks each request DTO's toJson against an expected JSON text and reads that JSON back through
 * Play JSON's Reads, expecting a DTO equal to the original.
 */
package com.zallerix.server.routes.dto

import org.junit.jupiter.api.Assertions.*
import org.junit.jupiter.api.Test
import play.api.libs.json.{Json, Reads}

class DtoJsonTest {
  private def roundTrip[T <: AbstractDto: Reads](dto: T, json: String): Unit = {
    // Parsed JSON values are compared, so key order and spacing in the expected text do not
    // matter.
    assertEquals(Json.parse(json), Json.parse(dto.toJson))
    assertEquals(dto, Json.parse(dto.toJson).as[T])
  }

  @Test def requestDtosToJsonAndBack(): Unit = {
    roundTrip(PostRequestDto("home"), """{"state": "home"}""")
    roundTrip(PostSessionDto(Some("owner1")), """{"ownerId": "owner1"}""")
    // Without an owner the JSON is an empty object: the field is left out, not written as null.
    roundTrip(PostSessionDto(), "{}")
    roundTrip(PutSessionDto("s1", "n1", Seq("banner"), Map("banner" -> true)),
      """{"sid": "s1", "ssn": "n1", "tt": ["banner"], "qt": {"banner": true}}""")
    roundTrip(PutSessionAttrsDto(Map("lang" -> "en")), """{"attrs": {"lang": "en"}}""")
    roundTrip(PostEventDto("click", Map("button" -> "buy")), """{"name": "click", "attrs": {"button": "buy"}}""")
  }
}
