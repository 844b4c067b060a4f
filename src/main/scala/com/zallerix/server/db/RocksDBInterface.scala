package com.zallerix.server.db

import com.typesafe.scalalogging.LazyLogging
import com.zallerix.server.boot.{Configuration, ServerExceptionInternal}
import org.rocksdb._

import scala.jdk.CollectionConverters._
import scala.collection.mutable
import scala.collection.mutable.ListBuffer

/**
 * Singleton interface to RocksDB and the application's only interface into it.  Wraps the
 * RocksDB methods for:<br>
 * <li>Creating and dropping column families (schemas).</li>
 * <li>Gets and Puts</li>
 */
object RocksDBInterface extends LazyLogging {

  private[this] var config: Option[Configuration] = None
  private[this] var dbHandle: Option[RocksDB] = None
  /**
   * Holds the handles of every open column family, including default when an existing database is
   * opened. All shared state here is guarded by this object's lock.
   */
  private[this] val cfHandles = ListBuffer.empty[ColumnFamilyHandle]
  private[this] val dbSchemaMap = mutable.Map.empty[String, DBSchema]

  private[this] val defaultOptions = new Options().setCreateIfMissing(true)
  private[this] val defaultCFOptions = new ColumnFamilyOptions()
  private[this] val defaultDBOptions = new DBOptions().setCreateIfMissing(true)

  private[this] var headerSyncThread: DBBackgroundTask = null

  private[this] def isOpen = dbHandle.isDefined

  /**
   * Initializes RocksDB and opens the main database in the given directory.
   * @param config - the Configuration of this app.
   */
  def init(config: Configuration): Unit = synchronized {
    // A second init is rejected while open; after close, the object can be initialized again.
    if (isOpen) throw new ServerExceptionInternal("RocksDB is already initialized")

    this.config = Some(config)
    // Configure and open DB.
    //
    // RocksDB opens a database with a set of column families.  Every database is always created with a
    // 'default' column family, and needs to be opened with that one at-least.  Other CFs present in the database
    // must be explicitly listed in order for them to be opened.  So first list the CFs in this database.
    val cfDescriptors = RocksDB.listColumnFamilies(defaultOptions, config.rocksDbPath).asScala
      .map(bytes => new ColumnFamilyDescriptor(bytes, defaultCFOptions)).asJava

    // Clear any handles left from a previous initialization.
    cfHandles.clear

    // An empty list is treated as a new database, opened with only the default family, so
    // cfHandles stays empty.
    if (cfDescriptors.isEmpty) // Creating a brand new database - just create and open the database.
      dbHandle = Some(RocksDB.open(defaultOptions, config.rocksDbPath))
    else {
      // Open an existing database with existing column families.
      val newCFHandles = new java.util.ArrayList[ColumnFamilyHandle]()
      // RocksDB fills newCFHandles in the same order as cfDescriptors.
      dbHandle = Some(RocksDB.open(defaultDBOptions, config.rocksDbPath, cfDescriptors, newCFHandles))
      cfHandles ++= newCFHandles.asScala
    }

    // Start the header sync thread.  It runs until RocksDB is closed.
    headerSyncThread = new DBBackgroundTask(config, dbSchemaMap)
    headerSyncThread.start
  }

  /**
  * Destructor.  Closes all column family handles, and then closes main database.  Call
  * to free up C++ resources when this is no longer needed.
  */
  def close(): Unit = synchronized {
    if (isOpen) {
      // Schemas are closed first, then family handles, and the database last, because RocksDB
      // requires family handles to be closed before the database.
      dbSchemaMap.values.foreach(_.close) // Close all DBSchemas
      dbSchemaMap.clear()

      cfHandles.foreach(_.close) // Close all column family handles
      cfHandles.clear

      dbHandle.get.close // Close RocksDB

      dbHandle = None
      headerSyncThread.dispose()
    }
  }

  /**
   * Factory method for creating or opening an existing @link DBSchema object associated
   * with a column family of the given name.
   * @param schemaName - Required.  Name of the schema's column family.
   */
  def getOrCreateSchema(schemaName: String) = synchronized {
    if (!isOpen)
      throw new ServerExceptionInternal("RocksDB is not yet initialized or already closed.")

    // The second argument is evaluated only on a cache miss, so a family is created only when no
    // cached schema and no family of that name exist.
    dbSchemaMap.getOrElseUpdate(schemaName,
      cfHandles.find(cfh => new String(cfh.getName) == schemaName) match {
        case Some(cfHandle) => // Open DBSchema with the existing CF handle
          DBSchema(cfHandle, config.get)
        case None => // This schema does not exist.  Create a new one.
          DBSchema(createColumnFamily(schemaName), config.get)
      })
  }

  /**
   * Returns a DBSchema object of the given name, from the cache or from RocksDB.
   *
   * @param schemaName - Name of the schema's column family.
   * @return - A DBSchema, or None if it does not exist.
   */
  def getSchema(schemaName: String): Option[DBSchema] =
    synchronized {
      if (!isOpen)
        throw new ServerExceptionInternal("RocksDB is not yet initialized or already closed.")

      // Unlike getOrCreateSchema, a miss here never creates a column family.
      dbSchemaMap.get(schemaName) orElse { // Cache miss.
        cfHandles.find(cfh => new String(cfh.getName) == schemaName) map ( cfh =>
          DBSchema(cfh, config.get)) match { // RocksDB hit
          case None => None //_really_ missing. DBSchema does not exist in RocksDB
          case Some(sdb) => dbSchemaMap.put(schemaName, sdb); Some(sdb) // Put in cache and return.
        }
      }
    }

  /**
   * Low-level RocksDB read.
   * @return None if key does not exist
   */
  def get(cfHandle: ColumnFamilyHandle, key: String): Option[Array[Byte]] = {
    // Not synchronized; if the database is not open, dbHandle.get throws NoSuchElementException.
    val bytes = dbHandle.get.get(cfHandle, key.getBytes)
    logger.trace("Read [{}] [{}] -> [{}]", new String(cfHandle.getName), key, if (bytes == null) "NULL" else new String(bytes))
    Option(bytes)
  }

  /**
   * Low-level RocksDB write.
   */
  def put(cfHandle: ColumnFamilyHandle, key: String, value:Array[Byte]): Unit = {
    dbHandle.get.put(cfHandle, key.getBytes, value)
    logger.trace("Wrote [{}] [{}] -> [{}]", new String(cfHandle.getName), key, new String(value))
  }

  /**
   * Drops column family or schema from the database, and closes column family handle to release
   * C++ resource.
   */
  private[db] def dropSchema(dbs: DBSchema): Unit = synchronized {
    // Removed from both caches before the drop; the handle is closed only after dropColumnFamily,
    // which still needs it open.
    cfHandles -= dbs.cfHandle
    dbSchemaMap.filterInPlace((_, dbsch) => dbsch.cfHandle != dbs.cfHandle)
    dbHandle.get.dropColumnFamily(dbs.cfHandle)
    dbs.cfHandle.close()
  }

  /**
   * Removes any DBSchema with the same column family handle from the cache.
   */
  private[db] def closeSchema(dbs: DBSchema): Unit = synchronized {
    // The family handle stays open and listed in cfHandles, so getSchema can reopen the schema.
    dbSchemaMap.filterInPlace((_, dbsch) => dbsch.cfHandle != dbs.cfHandle)
  }

  /**
   * Creates a persistent, named column family (or schema) in the open database and writes its header.
   * @return RocksDB column family handle.
   */
  private def createColumnFamily(name: String): ColumnFamilyHandle = synchronized {
    val cfh = dbHandle.get.createColumnFamily(new ColumnFamilyDescriptor(name.getBytes, defaultCFOptions))
    cfHandles += cfh

    // Each new family gets its header written right after it is created.
    put(cfh, DBHeader.key(name), DBHeader().toBytes)
    cfh
  }
}
