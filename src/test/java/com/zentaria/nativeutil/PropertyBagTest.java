/*
 * Round-trips values through PropertyBag's chained typed setters and its getters, including
 * boolean-to-int and string-to-char-code conversions, nested bag arrays and the text form.
 */
package com.zentaria.nativeutil;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

class PropertyBagTest {

  @Test
  void valuesReadBackAsTheyWereSet() {
    // Each setter returns the bag, so all the calls chain on one instance.
    PropertyBag bag = new PropertyBag()
        .setInt("n", 3)
        .setBool("on", true)
        .setDouble("x", 2.5)
        .setString("s", "text")
        .setStrings("names", new String[] {"a", "b"})
        .setStringsAsInts("codes", new String[] {"a", "bc"})
        .setIntVector("iv", new int[] {1, 2})
        .setDoubleMatrix("dm", new double[][] {{1, 2}, {3, 4}});
    bag.putBags("list", new PropertyBag[] {new PropertyBag().setString("id", "first"), new PropertyBag().setString("id", "second")});

    assertEquals(3, bag.getInt("n"));
    // A boolean set with setBool reads back through getInt as 1.
    assertEquals(1, bag.getInt("on"));
    assertEquals(2.5, bag.getDouble("x"));
    assertEquals("text", bag.getString("s"));
    // setStringsAsInts stores each string as its character codes: "a" → {97} and "bc" → {98, 99}.
    assertArrayEquals(new int[][] {{97}, {98, 99}}, bag.getIntMatrix("codes"));
    assertArrayEquals(new int[] {1, 2}, bag.getIntVector("iv"));
    assertArrayEquals(new double[][] {{1, 2}, {3, 4}}, bag.getDoubleMatrix("dm"));
    assertEquals("second", bag.getBags("list")[1].getString("id"));
    // toString prints one name=value line per entry in the order set, with booleans as 1 and
    // string arrays in brackets.
    assertTrue(bag.toString().startsWith("n=3\non=1\nx=2.5\ns=text\nnames=[a, b]\n"));
  }
}
