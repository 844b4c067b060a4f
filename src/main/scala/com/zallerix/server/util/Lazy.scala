package com.zallerix.server.util

/** A value that starts out empty and is set by the first `setIfEmpty`. */
class Lazy[T] private () {
  private var value: Option[T] = None

  /** Evaluates and keeps `v` only while empty. */
  def setIfEmpty(v: => T): Unit = if (value.isEmpty) value = Some(v)

  /** @throws NoSuchElementException while empty. */
  def get: T = value.get
}

object Lazy {
  def empty[T]: Lazy[T] = new Lazy[T]
}
