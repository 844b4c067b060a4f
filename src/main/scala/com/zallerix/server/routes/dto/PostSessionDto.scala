/*
 * Session payload with an optional owner id, written out as JSON text.
 */
package com.zallerix.server.routes.dto

import play.api.libs.json.{Json, OFormat}

case class PostSessionDto(
  ownerId: Option[String] = None,
) extends AbstractDto {
  override def toJson = Json.toJson(this).toString
}

object PostSessionDto {
  /**
   * The derived format leaves ownerId out of the output when it is None.
   */
  implicit val format: OFormat[PostSessionDto] = Json.format
}
