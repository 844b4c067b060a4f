/*
 * Holds a string-to-string attribute map and turns it into compact JSON text through the
 * companion's implicit Play format.
 */
package com.zallerix.server.routes.dto

import play.api.libs.json.{Json, OFormat}

case class PutSessionAttrsDto (
   attrs: Map[String, String]
 ) extends AbstractDto {
  def toJson: String = {
    Json.toJson(this).toString()
  }
}

object PutSessionAttrsDto{
  implicit val format: OFormat[PutSessionAttrsDto] = Json.format[PutSessionAttrsDto]
}
