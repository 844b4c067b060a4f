package com.zallerix.server.tnq

import com.zallerix.server.boot.ServerExceptionInternal
import com.zallerix.server.db.{DBValue, DBValueEntry}
import com.zallerix.server.impl.SessionImpl
import com.zallerix.server.schema.SchemaGen
import com.zallerix.server.tnq.TargetingAndQualificationCache.Entry
import com.zallerix.server.util.Lazy
import com.zallerix.share.schema.Experiment
import com.zallerix.share.schema.Experiment.Experience

import scala.collection.mutable
import scala.jdk.OptionConverters.*

/**
 * Per-session cache of experiment qualification and targeting decisions.
 * Entries for experiments with EXPERIMENT-scope durability are read from and flushed to the backing DB.
 */
class TargetingAndQualificationCache(private val session: SessionImpl) {
  /**
   * The map keeps insertion order, so flush writes entries and toString lists them in the order
   * experiments were first added.
   */
  private val entryMap = mutable.LinkedHashMap.empty[Experiment, Entry]
  // Lazy value from the backing DB.
  private val fromDB = Lazy.empty[Option[DBValue]]

  private val db = session.getSchema.asInstanceOf[SchemaGen].schema.persistence

  /** gets the current size of the entry map.
  * @return size of the entry map.
   */
  def size(): Int = entryMap.size

  private [tnq] def getAll = entryMap.toMap

  /**
   * Attempts to find an entry in the map or in the DB for the given experiment.
   *
   * @param experiment Find entry for this experiment.
   * @return An entry for the experiment, if any.
   */
  def get(experiment: Experiment): Option[Entry] = {
    this.entryMap.get(experiment) match {
      case Some(entry) => Some(entry)
      // Only durable experiments fall through to the DB. A miss on a non-durable experiment
      // returns None without a fetch.
      case None if isDurable(experiment) =>
        val entryOpt = fetch(experiment)
        // Cache the fetched record.
        entryOpt.foreach(this.entryMap.put(experiment, _))
        entryOpt
      case None => None
    }
  }

  /**
   * Retrieves from the backing store the previously recoded qualification decision for the given experiment.
   * Returns
   * <ul>
   *   <li>Some(true) if the user has been qualified for the experiment,
   *   <li>Some(false) if the user has been disqualified
   *   <li>None if the qualification decision hasn't yet been made.
   * </ul>
   */
  def isQualifiedFor(experiment: Experiment): Option[Boolean] =
    get(experiment).flatMap(_.isQualified)

  /**
   * Retrieves from the backing store a previous recoded decision on what experience in the given experiment
   * the user has been targeted for.
   * @return The target experience for the given experiment.
   */
  def getTargetedFor(experiment: Experiment): Option[Experience] =
    get(experiment).flatMap(_.targetedFor)

  /**
   * Sets (replaces) the qualification state of the given experiment.
   *
   * If the experiment is in the map, the entry value is updated only on the `isQualified` parameter,
   * leaving the `targetedFor` attribute intact.
   */
  def set(experiment: Experiment, isQualified: Boolean): Unit = {
    this.entryMap.updateWith(experiment) {
      // Setting false on an entry that already has a targeted experience throws from the Entry
      // constructor.
      case Some(entry) => Some(entry.copy(isQualified = Some(isQualified)))
      case None => Some(Entry(isQualified))
    }
  }

  /**
   * Updates targeted-for experience from the given experiment to the given experience.
   *
   * If the experiment is in the map, the entry value is updated only on the `targetedFor` parameter,
   * leaving the `isQualified` attribute intact.
   */
  def set(experiment: Experiment, targetedFor: Experience): Unit = {
    this.entryMap.updateWith(experiment) {
      // This likewise throws if the entry is already disqualified.
      case Some(entry) => Some(entry.copy(targetedFor = Some(targetedFor)))
      case None => Some(Entry(targetedFor))
    }
    // No DB persistence at this point; see flush.
  }

  /** Sets (replaces) both the qualification state and the targeted-for experience. */
  def set(experiment: Experiment, isQualified: Boolean, targetedFor: Experience): Unit = {
    // Any previous entry is dropped, and Entry(false, experience) throws.
    entryMap.put(experiment, Entry(isQualified, targetedFor))
  }

  /**
   * Fetches the cache value record for the given experiment.
   * The method implies an exception will be thrown if called for a non-durable experiment.
   * Look for (DB | durable) isomorphisms in the code.
   */
  final private def fetch(experiment: Experiment): Option[Entry] = {
    // Without an owner id there is no DB record, so the result is None and the durability check is
    // never reached.
    session.getOwnerId.toScala.flatMap { ownerId =>
      if (!isDurable(experiment))
        throw ServerExceptionInternal(s"Expected EXPERIMENT scope but found ${
          experiment.getTimeToLive.getQualificationDurability}, ${experiment.getTimeToLive.getTargetingDurability}")
      // The first fetch stores the owner's DB value, and later fetches for other experiments read
      // that same stored value.
      fromDB.setIfEmpty(db.get(ownerId))
      // Records are keyed by experiment name. A stored experience name no longer found in the
      // experiment yields an entry with targetedFor = None.
      fromDB.get.flatMap(_.apply(experiment.getName).map(Entry(_, experiment)))
    }
  }

  private def isDurable(experiment: Experiment): Boolean = {
    import com.zallerix.share.schema.TimeToLive.Scope.EXPERIMENT
    // It's enough for one of targeting or qualification durability to be EXPERIMENT-scope.
    experiment.getTimeToLive.getTargetingDurability == EXPERIMENT ||
      experiment.getTimeToLive.getQualificationDurability == EXPERIMENT
  }

  /**
   * Persists the content of the map (all the entries) to the DB as one record value. Is a no-op if nothing has to be persisted.
   */
  final def flush(): Unit = {
    if (session.getOwnerId.isPresent) {
      // Entries for which DBValueEntry yields nothing are left out. If none remain, nothing is
      // written.
      val entries = entryMap.flatMap(DBValueEntry(_))
      if (entries.nonEmpty) {
        val newDBValue = DBValue(entries.toSeq: _*)
        // Skip the write if the DB already holds this value; read it if no get has yet. Entries are
        // compared as written, since DBValueEntry equality looks at the experiment name alone.
        fromDB.setIfEmpty(db.get(session.getOwnerId.get))
        if (!fromDB.get.exists(_.entries.map(_.toString) == newDBValue.entries.map(_.toString)))
          db.put(session.getOwnerId.get, newDBValue)
      }
    }
  }

  /** Resets the entry map to the given entries */
  def resetWith(entries: Seq[(Experiment, Entry)]): Unit = {
    // This replaces rather than merges: entries missing from the argument are lost, and the DB
    // value is unchanged until flush.
    entryMap.clear()
    entryMap.addAll(entries)
  }

  override def toString(): String = entryMap.toString
}

object TargetingAndQualificationCache {
  case class Entry(isQualified: Option[Boolean], targetedFor: Option[Experience]) {
    // Invariant: an explicitly disqualified entry cannot hold a targeted experience. Every
    // construction, including the copies made in set, runs this check.
    if (isQualified.contains(false) && targetedFor.isDefined)
      throw new ServerExceptionInternal("Can't have a targeted experience in a disqualified experiment")
  }

  object Entry {
    def apply(isQualified: Boolean): Entry = Entry(Some(isQualified), None)
    def apply(targetedFor: Experience): Entry = Entry(None, Some(targetedFor))
    def apply(isQualified: Boolean, targetedFor: Experience): Entry = Entry(Some(isQualified), Some(targetedFor))
    def apply(dbValueEntry: DBValueEntry, experiment: Experiment): Entry =
      Entry(
          dbValueEntry.isQualified,
          dbValueEntry.targetedToExperienceName.flatMap(experiment.getExperience(_).toScala)
        )
  }
}
