package com.zallerix.server.impl

import scala.jdk.OptionConverters.RichOptional
import scala.collection.mutable
import com.zallerix.server.boot.ServerExceptionInternal
import com.zallerix.server.db.{DBValue, DBValueEntry}
import com.zallerix.server.util.Lazy
import com.zallerix.server.schema.SchemaGen
import com.zallerix.share.schema.{Durability, Variation}

object TargetingAndQualificationCache {

  case class Entry(isQualified:Option[Boolean], targetedFor:Option[Variation.Experience]) {
    // Checked on every construction, including copy, so setting a target on an entry that is
    // already disqualified throws.
    if (isQualified.contains(false) && targetedFor.isDefined) throw ServerExceptionInternal(
      "Can't have a targed experience in a disqualified variation")
  }

  object Entry {
    def apply(isQualified:Boolean):Entry = Entry(Some(isQualified), None)
    def apply(targetedFor:Variation.Experience):Entry = Entry(None, Some(targetedFor))
    def apply(isQualified:Boolean, targetedFor:Variation.Experience):Entry = Entry(Some(isQualified), Some(targetedFor))

    def apply(dbValueEntry:DBValueEntry, variation:Variation):Entry = {
      Entry(
       dbValueEntry.isQualified,
       dbValueEntry.targetedToExperienceName.flatMap { expName =>
         // A stored experience name that this variation no longer has yields no target instead of
         // an error.
         variation.getExperience(expName).toScala
       }
      )
    }
  }
}

/**
 * Session-level cache of targeting and qualification entries, backed by the
 * [[com.zallerix.server.db.DBSchema persistence schema]] for durable variations.
 * Provides 3 simple operations: [[get]] a targeting/qualification entry; [[set]] it at
 * runtime; and [[flush]] it to the DB later, when ready.
 * <p>
 * Internally, a {{{Lazy[Option[DBValue]]}}} holds the value read from the DB. It is
 * filled with {{{get(ownerId)}}} the first time a durable variation is looked up.
 * Local changes are written with {{{put(ownerId, dbValue)}}} on {{{flush()}}}.
 */
class TargetingAndQualificationCache(private val session:SessionImpl) {

  import TargetingAndQualificationCache.Entry

  /**
   * Insertion order is kept, so flush writes entries in the order variations were first cached or
   * set.
   */
  private val entryMap = mutable.LinkedHashMap.empty[Variation, Entry]
  private val fromDB = Lazy.empty[Option[DBValue]]

  private val db = session.getSchema.asInstanceOf[SchemaGen].schema.persistence

  def size():Int = entryMap.size
  def getAll = entryMap.toMap

  def get(variation:Variation):Option[Entry] = {
    entryMap.get(variation) match {
      case e@Some(_) => e   // cache hit
      case None if isDurable(variation) =>
        // Go to the DB when targeting or qualification is durable,
        // and cache what was found.
        val entryOpt = fetch(variation)
        // A miss is not cached, so the next get for this variation looks it up again.
        entryOpt.foreach { x => entryMap.put(variation, x) }

        entryOpt

      case _ =>
        // Not durable: nothing to look up in the DB.
        None
    }
  }

  def isQualifiedFor(variation:Variation):Option[Boolean] = get(variation).flatMap(_.isQualified)
  def getTargetedFor(variation:Variation):Option[Variation.Experience] = get(variation).flatMap(_.targetedFor)

  def set(variation:Variation, isQualified: Boolean):Unit =
    entryMap.updateWith(variation){
      case Some(entry) => Some(entry.copy(isQualified = Some(isQualified)))
      case None => Some(Entry(isQualified = isQualified))
  }
  def set(variation:Variation, targetedFor: Variation.Experience):Unit =
    entryMap.updateWith(variation){
      case Some(entry) => Some(entry.copy(targetedFor = Some(targetedFor)))
      case None => Some(Entry(targetedFor = targetedFor))
    }

  def set(variation:Variation, isQualified:Boolean, targetedFor: Variation.Experience):Unit =
    entryMap.put(variation, Entry(isQualified, targetedFor))

  /** Fetch from DB and convert to a cache entry. */
  final private def fetch(variation:Variation):Option[Entry] = {
    // Without an owner id there is nothing to read, and the result is None.
    session.getOwnerId.toScala.flatMap { ownerId =>

      // Sanity check: only durable variations are fetched.
      if (!isDurable(variation)) throw ServerExceptionInternal(
        s"Expected VARIATION scope but found ${variation.getDurability.getQualificationDurability}, ${variation.getDurability.getTargetingDurability}")

      // The DB is read only on the first fetch; later fetches for other variations reuse that
      // value.
      fromDB.setIfEmpty {
        db.get(ownerId)
      }

      fromDB.get.flatMap{ dbValue =>
        dbValue(variation.getName).map(Entry(_, variation))
      }
    }
  }

  private def isDurable(variation:Variation) =
    variation.getDurability.getTargetingDurability == Durability.Scope.DURABLE ||
      variation.getDurability.getQualificationDurability == Durability.Scope.DURABLE

  /**
   * Write changes, if any, to the DB. May be called multiple times during the session.
   */
  final def flush():Unit = {
    if (session.getOwnerId.isPresent) {
      // Any updates to put?
      val entries = entryMap.flatMap(DBValueEntry(_))
      // With no entries nothing is written, so an empty cache never overwrites a stored value.
      if (entries.nonEmpty) {
        val newDBValue = DBValue(entries.toSeq:_*)
        // The put is skipped when the new value equals the one read from the DB.
        if (!fromDB.get.contains(newDBValue))
          db.put(session.getOwnerId.get, newDBValue)
      }
    }
  }

  def resetWith(entries:Seq[(Variation, Entry)]):Unit = {
    // Replaces all entries; the value read from the DB is kept for the comparison on flush.
    entryMap.clear()
    entryMap.addAll(entries)
  }

  override def toString():String = entryMap.toString
}
