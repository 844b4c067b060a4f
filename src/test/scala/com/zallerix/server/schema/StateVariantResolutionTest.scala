/*
 * Checks StateVariantResolution on the shop schema: isResolvable for sets of experiences, and
 * isTargetable for an experiment on a state given the experiences already targeted, including the
 * two inputs it rejects with an exception and a small inline schema where only a later experience
 * has a variant.
 */
package com.zallerix.server.schema

import com.zallerix.server.boot.ServerExceptionInternal
import com.zallerix.share.schema.parser.{SchemaParser, SchemaParserTest}
import org.junit.jupiter.api.Assertions.*
import org.junit.jupiter.api.Test

class StateVariantResolutionTest {
  private val schema = SchemaParserTest.shop
  private val banner = schema.getExperiment("banner").get
  private val button = schema.getExperiment("button").get
  private val shown = banner.getExperience("shown").get
  private val hidden = banner.getExperience("hidden").get
  private val wide = button.getExperience("wide").get
  private val home = schema.getState("home").get
  private val checkout = schema.getState("checkout").get

  @Test def resolvesVectors(): Unit = {
    // On checkout, banner.shown has a variant only together with button.wide.
    assertTrue(StateVariantResolution.isResolvable(Set(shown, wide)))
    // hidden beside wide resolves as well, while shown alone does not, since its only variant on
    // checkout needs wide; the empty set always resolves.
    assertTrue(StateVariantResolution.isResolvable(Set(wide, hidden)))
    assertFalse(StateVariantResolution.isResolvable(Set(shown)))
    assertTrue(StateVariantResolution.isResolvable(Set()))
  }

  @Test def targetsExperiments(): Unit = {
    assertTrue(StateVariantResolution.isTargetable(banner, checkout, Set(wide)))
    assertFalse(StateVariantResolution.isTargetable(banner, home, Set()))
    // An input vector that is already unresolvable is an internal error, not a false result.
    val unresolvable = assertThrows(classOf[ServerExceptionInternal],
      () => StateVariantResolution.isTargetable(button, checkout, Set(shown)))
    assertEquals("Input vector [banner.shown] is already unresolvable", unresolvable.getMessage)
    // An experiment whose experience is already in the input vector cannot be targeted again.
    val targeted = assertThrows(classOf[ServerExceptionInternal],
      () => StateVariantResolution.isTargetable(button, checkout, Set(wide)))
    assertEquals("Input test [button] is already targeted", targeted.getMessage)
    // color.red, the first experience, has no variant beside size.big; color.blue has one.
    val pick = SchemaParser.parse("""name: pick
      |states: [{name: page}]
      |experiments:
      |  - {name: color, experiences: [{name: red}, {name: blue}], onStates: [{state: page, variants: [{experience: red}]}]}
      |  - name: size
      |    experiences: [{name: big, isControl: false}]
      |    onStates: [{state: page, variants: [{experience: big}, {experience: big, concurrentExperiences: [color.blue]}]}]
      |""".stripMargin)._2.get
    // size.big sets isControl false, because a lone experience is the control by default, which
    // the parser rejects as a variant's experience.
    assertTrue(StateVariantResolution.isTargetable(pick.getExperiment("color").get, pick.getState("page").get,
      Set(pick.getExperiment("size").get.getExperience("big").get)))
  }
}
