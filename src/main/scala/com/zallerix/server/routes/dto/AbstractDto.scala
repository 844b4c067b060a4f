package com.zallerix.server.routes.dto

/** A request DTO that writes itself as JSON. */
trait AbstractDto {
  def toJson: String
}
