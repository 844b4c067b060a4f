package com.zallerix.server.boot

/**
 * Server configuration, constructed by the caller.
 *
 * @param rocksDbPath               Folder of the RocksDB database.
 * @param rocksDbHeaderSyncInterval Seconds between two writes of the schema headers' last-accessed time.
 */
case class Configuration(rocksDbPath: String, rocksDbHeaderSyncInterval: Int)
