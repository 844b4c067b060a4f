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
 * @param schema The deployed schema this generation belongs to.
 * @param parsed The schema as parsed.
 */
class SchemaGen(val schema: DeployedSchema, parsed: Schema) extends Schema {

  /** A generation of the deployed schema of the parsed schema's name. */
  def this(parsed: Schema) = this(new DeployedSchema(parsed.getName), parsed)

  override def getName: String = parsed.getName
  override def getDescription: Optional[String] = parsed.getDescription
  override def getHooks: JList[SchemaHook] = parsed.getHooks
  override def getFlusher: Optional[EventFlusher] = parsed.getFlusher
  override def getStates: JList[State] = parsed.getStates
  override def getState(name: String): Optional[State] = parsed.getState(name)
  override def getExperiments: JList[Experiment] = parsed.getExperiments
  override def getExperiment(name: String): Optional[Experiment] = parsed.getExperiment(name)
}
