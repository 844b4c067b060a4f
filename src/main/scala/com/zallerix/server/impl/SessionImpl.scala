package com.zallerix.server.impl

import com.zallerix.server.schema.SchemaGen
import com.zallerix.share.schema.Schema

import java.util.Optional
import scala.jdk.OptionConverters.*

/**
 * A session of one schema generation.
 *
 * @param schemaGen The schema generation the session runs on.
 * @param ownerId   Who the session belongs to, if known; what is kept beyond the session is kept per owner.
 */
class SessionImpl(schemaGen: SchemaGen, ownerId: Option[String]) {
  def getSchema: Schema = schemaGen
  def getOwnerId: Optional[String] = ownerId.toJava
}
