package com.zallerix.server.impl

/**
 * Holds configuration key names as string constants, not their values.
 */
object ConfigKeysSecret {

  /** Config key for enabling timing. */
  val WITH_TIMING: String = "variant.with.timing"

}
