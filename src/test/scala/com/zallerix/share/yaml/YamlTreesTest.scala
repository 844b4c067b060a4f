/*
 * Checks the two YAML readers on the same text: YamlNode.from builds trees of typed scalar values
 * that are compared by equality, while SnakeAPT.from keeps each scalar's source text together with
 * the class it was resolved to. Both raise their own DuplicateKeyException, naming the repeated
 * key and the line where it starts.
 */
package com.zallerix.share.yaml

import com.zallerix.share.util.snake.{APTListNode, APTMappingNode, APTScalarNode, SnakeAPT, DuplicateKeyException as APTDuplicateKeyException}
import org.junit.jupiter.api.Assertions.*
import org.junit.jupiter.api.Test

import scala.jdk.CollectionConverters.*

class YamlTreesTest {
  private val text = "name: shop\ncount: 3\nratio: 0.5\nenabled: true\nnothing: ~\nlist: [a, {b: 1}]\n"
  private val duplicate = "a: 1\nb:\n  c: 2\n  c: 3\n"

  /**
   * The expected nodes pass null for the other two constructor arguments, and the assertions
   * require them to equal the parsed nodes anyway.
   */
  private def scalar(value: Any) = new YamlScalar[Any](value, null, null)

  @Test def yamlNodeFromText(): Unit = {
    val expected = new YamlMap(Map[String, YamlNode[?]](
      "name" -> scalar("shop"), "count" -> scalar(3), "ratio" -> scalar(0.5), "enabled" -> scalar(true), "nothing" -> scalar(null),
      "list" -> new YamlList(List[YamlNode[?]](scalar("a"), new YamlMap(Map[String, YamlNode[?]]("b" -> scalar(1)).asJava, null, null)).asJava, null, null)
    ).asJava, null, null)
    // Values come out typed: 3 as an Int, 0.5 as a Double, true as a Boolean, and ~ as null.
    assertEquals(expected, YamlNode.from(text))
    // YAML 1.1 forms of bools and ints that SnakeYAML tags as such.
    assertEquals(new YamlMap(Map[String, YamlNode[?]]("on" -> scalar(true), "hex" -> scalar(31), "big" -> scalar(3000000000L)).asJava, null, null),
      YamlNode.from("on: yes\nhex: 0x1F\nbig: 3000000000\n"))
    val e = assertThrows(classOf[DuplicateKeyException], () => YamlNode.from(duplicate))
    assertEquals(("c", 3), (e.key, e.annotation.startMark.getLine))
  }

  @Test def snakeAPTFromText(): Unit = {
    val root = SnakeAPT.from(text).asInstanceOf[APTMappingNode].value.asScala
    def typed(key: String) = root(key) match { case s: APTScalarNode[?] => (s.value, s.clazz) }
    assertEquals(("3", classOf[Integer]), typed("count"))
    // SnakeAPT keeps 0.5 as text and tags it Float, while YamlNode.from gives the Double 0.5.
    assertEquals(("0.5", classOf[java.lang.Float]), typed("ratio"))
    assertEquals(("true", classOf[java.lang.Boolean]), typed("enabled"))
    // A null keeps its source text "~", with Void as its class.
    assertEquals(("~", classOf[Void]), typed("nothing"))
    val List(a, b) = root("list").asInstanceOf[APTListNode].value.asScala.toList: @unchecked
    assertEquals(("a", classOf[String]), a match { case s: APTScalarNode[?] => (s.value, s.clazz) })
    // Nested mappings keep their keys, here the single key b.
    assertEquals(Set("b"), b.asInstanceOf[APTMappingNode].value.keySet.asScala)
    val e = assertThrows(classOf[APTDuplicateKeyException], () => SnakeAPT.from(duplicate))
    assertEquals(("c", 3), (e.key, e.annotation.startMark.getLine))
  }
}
