package com.zallerix.server.schema

import com.zallerix.server.db.{DBSchema, RocksDBInterface}
import com.zallerix.share.schema.{EventFlusher, Experiment, Schema, SchemaHook, State}

import java.util.{List as JList, Optional}

/**
 * A deployed schema, which its generations belong to.
 *
 * @param name The schema's name, which also names its persistence.
 */
class DeployedSchema(val name: String) {
  /** The schema's DB storage unit; RocksDB must be initialized. */
  def persistence: DBSchema = RocksDBInterface.getOrCreateSchema(name)
}

/**
 * One parsed generation of a deployed schema. It hands every call of the schema API on to the
 * parsed schema.
 *
 * @param parsed The schema as parsed.
 */
class SchemaGen(parsed: Schema) extends Schema {

  /** The deployed schema of the parsed schema's name, which this generation belongs to. */
  val schema: DeployedSchema = new DeployedSchema(parsed.getName)

  override def getName: String = parsed.getName
  override def getDescription: Optional[String] = parsed.getDescription
  override def getHooks: JList[SchemaHook] = parsed.getHooks
  override def getFlusher: Optional[EventFlusher] = parsed.getFlusher
  override def getStates: JList[State] = parsed.getStates
  override def getState(name: String): Optional[State] = parsed.getState(name)
  override def getExperiments: JList[Experiment] = parsed.getExperiments
  override def getExperiment(name: String): Optional[Experiment] = parsed.getExperiment(name)
}
