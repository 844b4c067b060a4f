package com.zallerix.server.db

import com.zallerix.server.boot.ServerExceptionInternal
import com.zallerix.server.tnq.TargetingAndQualificationCache.Entry
import com.zallerix.share.schema.Experiment
import com.zallerix.share.schema.TimeToLive.Scope.EXPERIMENT

case class DBValue private (entries: Set[DBValueEntry]) {
  @inline override def toString: String = entries.map(_.toString).mkString(DoubleBar)
  @inline def getBytes: Array[Byte] = toString.getBytes
  /**
   * Entries are held in a Set, so their order from the raw value is not kept.
   */
  def apply(experimentName: String): Option[DBValueEntry] = entries.find(_.experimentName == experimentName)
}

/**
 * Values are arrays of bytes of the form
 *
 *   {Experiment1.Name}<SingleBar>{Y/N}<SingleBar>{Experience3.Name}<DoubleBar>{Experiment2.Name}<SingleBar>{Y/N}<SingleBar>{Experience4.Name}<DoubleBar>...
 *
 * where parts in {} are optional.
 *
 * Y/N signify whether the user qualified or not. An empty second position means no information.
 * The third position holds the name of the experience the user was targeted to, if any.
 */
object DBValue {

  /**
   * @throws ServerExceptionInternal if the value is corrupted.
   */
  def apply(rawValue: Array[Byte]): DBValue = {
    // Decodes with the platform default charset, the same one getBytes uses to encode.
    val string = new String(rawValue)

    // An empty value holds no entries; splitting it would give one empty entry.
    val entries =
      (if (string.isEmpty) Array.empty[String] else string.split(s"\\$DoubleBar")).map { entry =>
        // A limit of -1 keeps trailing empty tokens, so an entry with no targeted experience still
        // yields three tokens and tokens(2) can be read.
        val tokens = entry.split(s"\\$SingleBar", -1)
        val isQualifiedOpt = tokens(1) match {
          case "" => None
          case "N" => Some(false)
          case "Y" => Some(true)
          case _ => throw new ServerExceptionInternal(s"Corrupted DB value [$string]")
        }
        val targetedExperienceNameOpt = if (tokens(2).isEmpty) None else Some(tokens(2))
        // An entry with empty second and third positions makes the constructor throw
        // ServerExceptionInternal.
        DBValueEntry(
          tokens(0),
          isQualifiedOpt,
          targetedExperienceNameOpt
        )
      }
    .toSet

    new DBValue(entries)
  }
  def apply(entries: DBValueEntry*): DBValue = new DBValue(entries.toSet)
}

/**
 * @throws ServerExceptionInternal if both params are None.
 */
case class DBValueEntry(experimentName: String, isQualified: Option[Boolean] = None, targetedToExperienceName: Option[String] = None) {

  // Every entry must carry qualification, targeting, or both.
  if (isQualified.isEmpty && targetedToExperienceName.isEmpty)
    throw ServerExceptionInternal("Both parameters cannot be empty")

  /**
   * Equality and hash compare only the experiment name.
   */
  override def equals(other: Any): Boolean = {
    other match {
      case that: DBValueEntry => that.experimentName.equals(this.experimentName)
      case _ => false
    }
  }

  override def hashCode: Int = experimentName.hashCode

  override def toString: String = {
    val isQual =
      isQualified match {
        case Some(true) => "Y"
        case Some(false) => "N"
        case None => ""
      }
    val expName = targetedToExperienceName.getOrElse("")
    s"$experimentName$SingleBar$isQual$SingleBar$expName"
  }
}

object DBValueEntry {
  def apply(experimentName: String, isQualified: Boolean, targetedToExperienceName: String): DBValueEntry =
    new DBValueEntry(experimentName, Some(isQualified), Some(targetedToExperienceName))

  def apply(tnqCacheEntry: (Experiment, Entry)): Option[DBValueEntry] = {
    // Find out if we have something to persist.

    val isQualifiedOpt =
      // Only experiment-scoped durability is persisted; other scopes contribute None.
      if (tnqCacheEntry._1.getTimeToLive.getQualificationDurability == EXPERIMENT)
        tnqCacheEntry._2.isQualified
      else
        None

    val targetedToExperienceNameOpt =
      if (tnqCacheEntry._1.getTimeToLive.getTargetingDurability == EXPERIMENT)
        tnqCacheEntry._2.targetedFor.map(_.getName)
      else
        None

    // Returns None rather than building an entry that would throw.
    if (isQualifiedOpt.isDefined || targetedToExperienceNameOpt.isDefined)
      Some(new DBValueEntry(tnqCacheEntry._1.getName, isQualifiedOpt, targetedToExperienceNameOpt))
    else
      None
  }
}
