import com.zallerix.server.boot.Configuration
import com.zallerix.server.db.RocksDBInterface
import com.zallerix.server.impl.SessionImpl
import com.zallerix.server.schema.{SchemaGen, StateVariantResolution}
import com.zallerix.server.tnq.TargetingAndQualificationCache
import com.zallerix.share.schema.parser.SchemaParser

import java.nio.file.{Files, Path}
import scala.jdk.CollectionConverters.*

/**
 * Parses the schema beside it, then keeps one owner's targeting and qualification across two
 * sessions in RocksDB. Arguments: the schema file, the RocksDB folder.
 */
object Example {
  def main(args: Array[String]): Unit = {
    val parsed = SchemaParser.parse(Files.readString(Path.of(args(0))))
    println(s"Parser messages: ${parsed._1.asScala.mkString("[", "; ", "]")}")
    val gen = new SchemaGen(parsed._2.get)
    val banner = gen.getExperiment("banner").get // Qualification and targeting kept per owner.
    val button = gen.getExperiment("button").get // Kept for the session only.
    val shown = banner.getExperience("shown").get
    val wide = button.getExperience("wide").get

    RocksDBInterface.init(Configuration(args(1), 1))
    try {
      val first = new TargetingAndQualificationCache(new SessionImpl(gen, Some("owner-1")))
      println(s"First session reads: banner qualified ${first.isQualifiedFor(banner)}, targeted ${first.getTargetedFor(banner)}")
      println(s"banner targetable on checkout beside button.wide: " +
        StateVariantResolution.isTargetable(banner, gen.getState("checkout").get, Set(wide)))
      first.set(banner, true, shown)
      first.set(button, true, wide)
      first.flush()

      val second = new TargetingAndQualificationCache(new SessionImpl(gen, Some("owner-1")))
      println(s"Second session reads: banner ${second.get(banner)}, button ${second.get(button)}")
    } finally RocksDBInterface.close()
  }
}
