package com.zallerix.server.db

import java.time.Instant

import com.typesafe.scalalogging.LazyLogging
import com.zallerix.server.boot.{Configuration, ServerExceptionInternal}
import org.rocksdb.ColumnFamilyHandle

/** Abstraction of a schema storage unit.
 *
 * @param cfHandle The underlying column family, providing a proxy for this object.
 * @param config The server configuration
 */
case class DBSchema private(private[db] val cfHandle: ColumnFamilyHandle, config: Configuration) extends LazyLogging {

  val name: String = new String(cfHandle.getName)

  val dbKey: String = DBHeader.key(name)

  /** Set to false once this object is closed or dropped. */
  private var _isValid = true

  /**
   * Must stay before _timestampLastAccessed, which reads header. Field initializers run in order,
   * so swapping them would read null.
   */
  private var _header: DBHeader = getHeader

  private var _timestampLastAccessed: Long = header.timestampLastAccessed

  def header: DBHeader = _header

  def isValid: Boolean = _isValid

  def put(key: String, value: DBValue): Unit = {
    // Rejects access after close() or drop().
    if (!_isValid)
      throw ServerExceptionInternal(s"DBSchema object [$name] has been closed")
    _timestampLastAccessed = Instant.now().toEpochMilli // Lazily persisted by a background thread.
    RocksDBInterface.put(this.cfHandle, key, value.getBytes)
  }

  def get(key: String): Option[DBValue] = {
    if (!_isValid)
      throw ServerExceptionInternal(s"DBSchema object [$name] has been closed")
    _timestampLastAccessed = Instant.now().toEpochMilli // Lazily persisted by a background thread.
    RocksDBInterface.get(this.cfHandle, key).map(DBValue(_))
  }

  def close(): Unit = {
    // Marked invalid first, so put() and get() throw from here on.
    _isValid = false
    syncHeader() // Persist the last accessed time before closing.
    RocksDBInterface.closeSchema(this)
  }

  def drop(): Unit = {
    _isValid = false
    RocksDBInterface.dropSchema(this)
  }

  /**
   * Runs during construction. Option.get throws NoSuchElementException if the column family has no
   * header under dbKey.
   */
  private def getHeader: DBHeader = DBHeader(RocksDBInterface.get(this.cfHandle, this.dbKey).get) // Get the raw header.

  private[db] def syncHeader(): Unit = {
    // Writes only when a put() or get() is newer than the stored value, so idle schemas cost no
    // writes.
    if (_timestampLastAccessed > header.timestampLastAccessed) {
      // put() or get() have been called. By updating the attribute we'll lazily persist the change to schema CF header.
      this._header = header.copy(timestampLastAccessed = _timestampLastAccessed)
      RocksDBInterface.put(this.cfHandle, DBHeader.key(this.name), header.toBytes)
    }
  }

}
