/*
 * Request payload carrying a single state string, written out as JSON text.
 */
package com.zallerix.server.routes.dto

import play.api.libs.json.{Json, OFormat}

case class PostRequestDto(state: String) extends AbstractDto {
  override def toJson = Json.toJson(this).toString
}

object PostRequestDto {
  /**
   * The macro takes its type from the declared OFormat.
   */
  implicit val format: OFormat[PostRequestDto] = Json.format
}
