/*
 * Event payload of a name and string attributes, written out as JSON text.
 */
package com.zallerix.server.routes.dto

import play.api.libs.json.{Json, OFormat}

case class PostEventDto(name: String, attrs: Map[String, String] = Map.empty) extends AbstractDto {
  /**
   * The implicit format is found in the companion object.
   */
  override def toJson: String = Json.toJson(this).toString
}

object PostEventDto {
  implicit val format: OFormat[PostEventDto] = Json.format[PostEventDto]
}
