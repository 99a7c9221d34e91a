package com.zentaria.nativeutil;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

class PropertyBagTest {

  @Test
  void valuesReadBackAsTheyWereSet() {
    PropertyBag bag = new PropertyBag()
        .setInt("n", 3)
        .setBool("on", true)
        .setDouble("x", 2.5)
        .setComplex("z", 1, -2)
        .setString("s", "text")
        .setStrings("names", new String[] {"a", "b"})
        .setStringsAsInts("codes", new String[] {"a", "bc"})
        .setIntVector("iv", new int[] {1, 2})
        .setDoubleVector("dv", new double[] {0.5})
        .setDoubleMatrix("dm", new double[][] {{1, 2}, {3, 4}})
        .setStringMatrix("sm", new String[][] {{"p", "q"}});
    bag.putStrings("utf", new String[] {"\u00e4"});
    bag.putBag("sub", new PropertyBag().setInt("k", 1));
    bag.putBags("list", new PropertyBag[] {new PropertyBag().setString("id", "first"), new PropertyBag().setString("id", "second")});

    assertEquals(3, bag.getInt("n"));
    assertEquals(1, bag.getInt("on"));
    assertEquals(2.5, bag.getDouble("x"));
    assertArrayEquals(new double[] {1, -2}, bag.getComplex("z"));
    assertEquals("text", bag.getString("s"));
    assertArrayEquals(new String[] {"a", "b"}, bag.getStrings("names"));
    assertArrayEquals(new int[][] {{97}, {98, 99}}, bag.getIntMatrix("codes"));
    assertArrayEquals(new int[] {1, 2}, bag.getIntVector("iv"));
    assertArrayEquals(new double[][] {{1, 2}, {3, 4}}, bag.getDoubleMatrix("dm"));
    assertArrayEquals(new String[][] {{"p", "q"}}, bag.getStringMatrix("sm"));
    assertArrayEquals(new String[] {"\u00e4"}, bag.getUtf8Strings("utf"));
    assertEquals(1, bag.getBag("sub").getInt("k"));
    PropertyBag[] list = bag.getBags("list");
    assertEquals("second", list[1].getString("id"));
    assertTrue(bag.isInt("n") && bag.isDouble("x") && bag.isComplex("z") && bag.isVectorString("names")
        && bag.isVectorInt("iv") && bag.isVector2Int("codes") && bag.isProp("sub"));
    assertFalse(bag.isDouble("n"));
    assertEquals("n", bag.getPropNames()[0]);
    assertTrue(bag.toString().startsWith("n=3\non=1\nx=2.5\nz=?\ns=text\nnames=[a, b]\n"));

    assertFalse(bag.remove("n").has("n"));
  }
}
