/*
 * Bundles two strings, a string sequence and a string-to-boolean map, and turns them into JSON
 * text with the companion's format.
 */
package com.zallerix.server.routes.dto

import play.api.libs.json.{Json, OFormat}

case class PutSessionDto (
  sid: String,
  ssn: String,
  tt: Seq[String],
  qt: Map[String, Boolean]
) extends AbstractDto {
  def toJson: String = {
    Json.toJson(this).toString()
  }
}

object PutSessionDto {
  implicit val format: OFormat[PutSessionDto] = Json.format[PutSessionDto]
}
