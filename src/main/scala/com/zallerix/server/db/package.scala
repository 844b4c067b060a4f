/*
 * Defines two separator string constants shared across the db package.
 */
package com.zallerix.server

package object db {
  val SingleBar = "|"
  val DoubleBar = "\u2016"
}
