/*
 * Checks SchemaParser on the example schema file and on small inline texts. parse returns a pair
 * of messages and an optional schema; the tests check the model it builds (states, experiments,
 * experiences, hooks, parameters, time to live and variants), the error raised when an on-state is
 * asked for another experiment's experience, and the messages of semantic and form errors as error
 * code, text and line. In every error case here the schema is empty.
 */
package com.zallerix.share.schema.parser

import com.zallerix.share.error.{CoreException, SchemaApiError, UserError}
import com.zallerix.share.schema.parser.error.{SemanticError, SyntaxError}
import com.zallerix.share.schema.{Schema, TimeToLive}
import com.zallerix.share.yaml.{YamlMap, YamlNode}
import org.junit.jupiter.api.Assertions.*
import org.junit.jupiter.api.Test

import java.nio.file.{Files, Path}
import scala.jdk.CollectionConverters.*

object SchemaParserTest {
  /** The example's schema: two states, two experiments. */
  def shop: Schema = {
    // The path is relative, so it resolves against the working directory, and the tests must run
    // from the project root.
    val parsed = SchemaParser.parse(Files.readString(Path.of("example/schema.yaml")))
    // The example must parse with no messages at all.
    assertEquals(List(), parsed._1.asScala.toList)
    parsed._2.get
  }
}

class SchemaParserTest {

  @Test def buildsTheModel(): Unit = {
    val schema = SchemaParserTest.shop
    assertEquals("shop", schema.getName)
    assertEquals("A small shop with two experiments.", schema.getDescription.get)
    assertEquals("LogFlusher", schema.getFlusher.get.getName)
    val hook = schema.getHooks.get(0)
    // Hooks keep a reference back to the schema that holds them.
    assertEquals(("audit", "com.example.AuditHook", schema), (hook.getName, hook.getClassName, hook.getSchema))
    // A hook's init is compared as a YamlNode, so its YAML form matters, not its text.
    assertEquals(YamlNode.from("level: info"), hook.getInit.get)

    val home = schema.getState("home").get
    val checkout = schema.getState("checkout").get
    assertEquals(Map("path" -> "/home"), home.getParameters.asScala)
    assertEquals(("VisitCounter", home), (home.getHooks.get(0).getName, home.getHooks.get(0).getState))

    val banner = schema.getExperiment("banner").get
    val button = schema.getExperiment("button").get
    // Experiences come in file order, hidden before shown; @unchecked silences the warning for a
    // list pattern that could fail to match.
    val List(hidden, shown) = banner.getExperiences.asScala.toList: @unchecked
    val List(wide, narrow) = button.getExperiences.asScala.toList: @unchecked
    // Only hidden, banner's first experience, is the control.
    assertEquals(List(true, false, false, false), List(hidden, shown, wide, narrow).map(_.isControl))
    assertEquals(Map("color" -> "red", "size" -> "10"), shown.getParameters.asScala)
    assertEquals(Map("color" -> "blue", "size" -> "10"), hidden.getParameters.asScala)
    assertEquals(TimeToLive.Scope.EXPERIMENT, banner.getTimeToLive.getQualificationDurability)
    assertEquals(TimeToLive.Scope.EXPERIMENT, banner.getTimeToLive.getTargetingDurability)
    // button has no time to live of its own and gets the shared TimeToLive.Default instance
    // itself, not a copy.
    assertSame(TimeToLive.Default, button.getTimeToLive)
    assertEquals(("BannerHook", banner), (banner.getHooks.get(0).getName, banner.getHooks.get(0).getExperiment))

    // home instruments only banner, while checkout instruments both experiments in file order.
    assertEquals(List(banner), home.getInstrumentedExperiments.asScala)
    assertEquals(List(banner, button), checkout.getInstrumentedExperiments.asScala)
    // Only wide of button is defined on checkout, which is why narrow.isDefinedOn(checkout) is
    // false.
    assertEquals(Set(wide), button.getOnState(checkout).get.getDefinedExperiences.asScala)
    assertEquals(Set(hidden, shown), banner.getOnState(checkout).get.getDefinedExperiences.asScala)
    assertTrue(wide.isDefinedOn(checkout))
    assertFalse(narrow.isDefinedOn(checkout))

    val onCheckout = banner.getOnState(checkout).get
    // Asked with shown and wide, the on-state returns the conjoint variant, which is not proper;
    // asked with shown alone it returns nothing on checkout, while on home shown has a proper
    // variant.
    val conjoint = onCheckout.getVariant(shown, wide).get
    assertEquals((Map("text" -> "Pay now"), false, List(wide)),
      (conjoint.getParameters.asScala, conjoint.isProper, conjoint.getConcurrentExperiences.asScala))
    assertEquals((checkout, banner, shown), (conjoint.getState, conjoint.getExperiment, conjoint.getExperience))
    assertTrue(onCheckout.getVariant(shown).isEmpty)
    assertTrue(banner.getOnState(home).get.getVariant(shown).get.isProper)
    assertEquals(Set(conjoint), onCheckout.getVariants.asScala)
  }

  @Test def variantOfAnotherExperimentsExperience(): Unit = {
    val schema = SchemaParserTest.shop
    val banner = schema.getExperiment("banner").get
    val wide = schema.getExperiment("button").get.getExperience("wide").get
    val onCheckout = banner.getOnState(schema.getState("checkout").get).get
    // wide belongs to button, so banner's on-state rejects it with a user error.
    val e = assertThrows(classOf[CoreException.User], () => onCheckout.getVariant(wide))
    assertSame(SchemaApiError.PROPER_EXPERIENCE_NOT_IN_EXPERIMENT, e.error)
    assertEquals("Proper experience [button.wide] is not in experiment [banner]", e.getMessage)
  }

  /** A schema whose experiment e has the given experiences and one on-state. */
  private def withOnState(variants: String, experiences: String = "[{name: x}, {name: y}]", state: String = "a") =
    s"""name: s
       |states: [{name: a}]
       |experiments:
       |  - name: f
       |    experiences: [{name: z}, {name: w}]
       |  - name: e
       |    experiences: $experiences
       |    onStates: [{state: $state, variants: $variants}]
       |""".stripMargin

  /**
   * A message without a line is mapped to 0.
   */
  private def errors(text: String): List[(UserError, String, Int)] = {
    val parsed = SchemaParser.parse(text)
    assertTrue(parsed._2.isEmpty)
    parsed._1.asScala.toList.map(m => (m.error, m.text, m.line.orElse(0)))
  }

  @Test def semanticErrors(): Unit = {
    assertEquals(List((SemanticError.STATEREF_UNDEFINED, "State [nowhere] is not defined", 8)),
      errors(withOnState("[]", state = "nowhere")))
    // A lone experience is the control by default.
    assertEquals(SemanticError.EXPERIENCEREF_ISCONTROL, errors(withOnState("[{experience: x}]", "[{name: x}]")).head._1)
    assertEquals(List((SemanticError.CONJOINT_VARIANT_CONJOINT_PHANTOM, "Concurrent experience [f.z] is not defined on state [a]", 8)),
      errors(withOnState("[{experience: x, concurrentExperiences: [f.z]}]")))
    assertEquals(List((SemanticError.VARIANT_DUPE, "Variant [e.x] is defined more than once", 8)),
      errors(withOnState("[{experience: x}, {experience: x}]")))
    // One variant with both an undefined experience and an undefined concurrent experience yields
    // two messages, in that order.
    assertEquals(List(SemanticError.EXPERIENCEREF_UNDEFINED, SemanticError.CONCURRENT_EXPERIENCEREF_UNDEFINED),
      errors(withOnState("[{experience: nope, concurrentExperiences: [f.nope]}]")).map(_._1))
    // A well-formed variant beside them is accepted.
    assertEquals(List(), SchemaParser.parse(withOnState("[{experience: x}, {experience: y}]"))._1.asScala)
  }

  @Test def formErrors(): Unit = {
    assertEquals(List((SyntaxError.DUPLICATE_KEY, "Duplicate key [name]", 3)), errors("name: s\nstates: []\nname: t\n"))
    // An unclosed flow sequence is not YAML at all.
    assertEquals(SyntaxError.NOT_YAML, errors("name: [s\n").head._1)
    assertEquals(List((SyntaxError.KEY_MISSING, "Missing key [name]", 2), (SyntaxError.WRONG_KIND, "Value of [isControl] is not a Boolean", 3)),
      errors("name: s\nstates: [{parameters: {p: 1}}]\nexperiments: [{name: e, experiences: [{name: x, isControl: maybe}]}]\n"))
    // Scope names are checked against the known scopes.
    assertEquals(List((SyntaxError.SCOPE_UNKNOWN, "Unknown time to live scope [FOREVER]", 2)),
      errors("name: s\nexperiments: [{name: e, timeToLive: {targeting: FOREVER}}]\n"))
  }
}
