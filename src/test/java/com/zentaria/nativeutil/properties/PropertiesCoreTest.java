/*
 * Checks that typed properties parse text and reject bad values, and that PropSet registers and
 * looks up its members. Further tests cover a PropertyGroup exposing only its chosen branch, a
 * CompositeProperty picking a member, and side effects that fire only on accepted, unmuted sets.
 * Others cover array and matrix edits, export to a PropertyBag, parse errors kept as invalid
 * values, and a tab registration that gives a property its own check copy.
 */
package com.zentaria.nativeutil.properties;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zentaria.nativeutil.PropertyBag;
import com.zentaria.util.classes.FlFileTypes;
import com.zentaria.util.exceptions.CsParserException;
import com.zentaria.util.exceptions.FlException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

class PropertiesCoreTest {

  /**
   * Same rule as in the checks tests: the rejecting set must throw with the property's name in
   * niceString.
   */
  private static void assertRejected(Property p, Runnable set) {
    InvalidPropertyValueException e = assertThrows(InvalidPropertyValueException.class, set::run);
    assertTrue(e.niceString().contains(p.getName()), e::niceString);
  }

  /**
   * Keeps the order of the array, so the group tests compare ordered name lists.
   */
  private static List<String> names(Property[] props) {
    List<String> names = new ArrayList<>();
    for (Property p : props) {
      names.add(p.getName());
    }
    return names;
  }

  @Test
  void typedPropertiesTakeTextAndRejectBadValues() {
    StringProperty unit = new StringProperty("unit", "Unit", "m",
        new AllowedValuesCheck(new String[] {"m", "mm"}, new String[] {"Meter", "Millimeter"}));
    unit.set("mm");
    assertEquals("mm", unit.getString());
    assertRejected(unit, () -> unit.set("km"));

    BooleanProp flag = new BooleanProp("flag", "Flag", false);
    // "on" maps to true, while "yes" is not an accepted spelling.
    flag.set("on");
    assertTrue(flag.getBoolean());
    assertRejected(flag, () -> flag.set("yes"));

    IntProperty count = new IntProperty(true, "count", "Count", 5);
    assertEquals(5, count.getInt());
    count.set("7");
    assertEquals(7, count.getInt());
    // Text that is not an integer is stored and marked invalid, while passing the double 2.5
    // directly throws.
    count.set("2.5");
    assertFalse(count.isValid());
    assertRejected(count, () -> count.set(2.5));

    String[] held = {"1"};
    // The value lives in held[0] through the setter and getter lambdas, so "2*3" is evaluated to 6
    // on read.
    CallbackIntProperty level = new CallbackIntProperty("level", "Level", "1", new IntBoundsConstraint(1, 10),
        v -> held[0] = v, () -> held[0]);
    level.set("2*3");
    assertEquals(6, level.getInt());
    // A non-integer expression fails in the parser with a CsParserException rather than a
    // rejection.
    assertThrows(CsParserException.class, () -> level.set("1.5"));

    IntProperty2 size = new IntProperty2("size", "Size", 3, new IntBoundsConstraint(1, 10));
    size.set("4");
    assertEquals(4, size.getInt());
    assertRejected(size, () -> size.set("40"));

    RealProperty tol = new RealProperty("tol", "Tolerance", 0.5, new RangeValidator2(0.0, 1.0), false);
    tol.set("0.25");
    assertEquals(0.25, tol.getDouble());
    assertRejected(tol, () -> tol.set("2"));

    // The text is split on commas, and the validator requires exactly three elements, so "1, 2" is
    // rejected.
    RealArrayProperty rgb = new RealArrayProperty("rgb", "Color", new double[] {1, 1, 1},
        new ArrayValidator(3, new String[] {"R", "G", "B"}), false);
    rgb.set("0.5, 0.25, 1");
    assertArrayEquals(new double[] {0.5, 0.25, 1}, rgb.getDoubleArray());
    assertRejected(rgb, () -> rgb.set("1, 2"));

    StringArrayProperty pair = new StringArrayProperty("pair", "Pair", new String[] {"a", "b"}, new ArrayValidator(2));
    pair.set("x, y");
    assertArrayEquals(new String[] {"x", "y"}, pair.getStringArray());
    assertRejected(pair, () -> pair.set("x"));

    ComplexProperty z = new ComplexProperty("z", "Z", "1");
    assertEquals(1.0, z.getComplexValue().getReal());
    // "2+3*i" parses to real part 2 and imaginary part 3, while a plain "1" has real part 1.
    z.set("2+3*i");
    assertEquals(2.0, z.getComplexValue().getReal());
    assertEquals(3.0, z.getComplexValue().getImag());

    FileProp file = new FileProp("file", "File", "", "Open", PropAnnotationInfo.BrowseOperation.OPEN,
        FlFileTypes.Type.TEXT_FILE);
    file.set("/tmp/a.txt");
    assertEquals("/tmp/a.txt", file.getString());
    assertEquals(Property.PropertyType.file, file.getType());

    BooleanOnOffProperty save = new BooleanOnOffProperty("save", "Save", false);
    save.set("on");
    assertTrue(save.getBoolean());
    assertRejected(save, () -> save.set("maybe"));
  }

  @Test
  void propSetRegistersAndLooksUpByName() {
    PropSet inner = new PropSet("inner", "Inner");
    StringProperty deep = new StringProperty("deep", "Deep", "d");
    inner.registerProp(deep);
    PropSet set = new PropSet("outer", "Outer");
    IntProperty2 n = new IntProperty2("n", "N", 1);
    set.registerProps(n, inner);

    // getProperty looks only at direct members, while getFromAllProperty also searches nested
    // sets.
    assertSame(n, set.getProperty("n"));
    assertNull(set.getProperty("deep"));
    assertSame(deep, set.getFromAllProperty("deep"));
    assertSame(set, n.getContainingPropSet());
    // A second property named "n" is refused.
    assertThrows(RuntimeException.class, () -> set.registerProp(new IntProperty2("n", "N", 2)));
    FlException e = assertThrows(FlException.class, () -> set.getValidProperty("deep"));
    // An unknown name gives an FlException whose message key carries the name after #.
    assertEquals("Unsupported_property_X#deep", e.getMessage());

    set.set("n", "9");
    assertEquals(9, set.getInt("n"));
  }

  @Test
  void groupActivatesTheChosenBranchOnly() {
    // The group's value, "a" by default, selects which branch of registered properties is active.
    PropertyGroup mode = new PropertyGroup("mode", "Mode", "a", new String[] {"a", "b"}, new String[] {"A", "B"});
    mode.registerProp("a", new StringProperty("pa", "PA", "1"));
    mode.registerProp("b", new StringProperty("pb", "PB", "2"));

    // The active list starts with the group itself, followed by the chosen branch only, while
    // getAllProperties lists every branch.
    assertEquals(Arrays.asList("mode", "pa"), names(mode.getAllActiveProperties()));
    mode.set("b");
    assertEquals(Arrays.asList("mode", "pb"), names(mode.getAllActiveProperties()));
    // Branch members are also held in the group's own PropSet.
    assertSame(mode.getFromAllProperty("pb"), mode.getPropSet().getProperty("pb"));
    assertEquals(Arrays.asList("mode", "pa", "pb"), names(mode.getAllProperties()));
  }

  @Test
  void compositeTakesTheFirstMemberThatAccepts() {
    StringProperty auto = new StringProperty("font.size", "Size", "default", new DefaultSizeCheck());
    IntProperty2 points = new IntProperty2("font.size", "Size", 9, new IntBoundsConstraint(1, 1000));
    // Both members share the name "font.size"; the one given to the constructor is tried before
    // the added one.
    CompositeProperty size = new CompositeProperty(auto, new CompositeCheck2());
    size.addMember(points);

    // DefaultSizeCheck does not take "12", so the integer member does, and the reported type
    // follows the member that accepted.
    size.set("12");
    assertEquals(12, size.getInt());
    assertEquals(Property.PropertyType.integer, size.getType());
    size.set("default");
    assertEquals("default", size.getString());
    assertEquals(Property.PropertyType.string, size.getType());
    // 2000 fails every member, so the set throws and the earlier value "default" stays.
    assertRejected(size, () -> size.set("2000"));
    assertEquals("default", size.getString());
  }

  @Test
  void sideEffectsFireOnlyAfterAcceptedUnmutedSets() {
    IntProperty2 n = new IntProperty2("n", "N", 1, new IntBoundsConstraint(0, 10));
    List<String> seen = new ArrayList<>();
    // The side effect records the value after each set that fires it.
    n.addSideEffect(p -> seen.add(p.getString()));

    n.set("3");
    assertThrows(InvalidPropertyValueException.class, () -> n.set("30"));
    n.mute();
    n.set("4");
    n.unmute();
    n.set("5");
    // Only "3" and "5" fire: "30" was rejected and "4" was set while muted.
    assertEquals(Arrays.asList("3", "5"), seen);
  }

  @Test
  void arrayAndMatrixEditsKeepShapes() {
    RealArrayProperty xs = new RealArrayProperty("xs", "Values", new double[] {1, 2, 3});
    // Index 4 on a length-3 array extends it, and the gap is filled with the new value: {1,2,3}
    // becomes {1,2,3,5,5}.
    xs.setIndex("5", 4);
    assertArrayEquals(new double[] {1, 2, 3, 5, 5}, xs.getDoubleArray());
    // Dropping indices 0 and 3 from {1,2,3,5,5} leaves {2,3,5}.
    xs.remove(new int[] {0, 3});
    assertArrayEquals(new double[] {2, 3, 5}, xs.getDoubleArray());
    // Moving index 2 by -2 brings 5 to the front.
    xs.move(new int[] {2}, -2);
    assertArrayEquals(new double[] {5, 2, 3}, xs.getDoubleArray());

    StringMatrixProperty table = new StringMatrixProperty("t", "Table", new String[][] {{"a", "b"}});
    table.set(new String[][] {{"a", "b"}, {"c", "d"}});
    // Row 2 is appended, and the untouched column 0 is filled with "".
    table.setIndex("x", 2, 1);
    assertArrayEquals(new String[][] {{"a", "b"}, {"c", "d"}, {"", "x"}}, table.getStringMatrix());
    // Moving row 2 to the top puts "x" at (0,1), and remove(0) then drops that row.
    table.move(new int[] {2}, -2);
    assertEquals("x", table.getString(0, 1));
    table.remove(0);
    assertArrayEquals(new String[][] {{"a", "b"}, {"c", "d"}}, table.getStringMatrix());

    StringRowMatrixProperty rows = new StringRowMatrixProperty("r", "Rows", new String[][] {{"1", "2"}, {"3", "4"}});
    // Index 3 on two rows inserts an empty row at index 2 before the new one.
    rows.setIndex("5, 6", 3);
    assertArrayEquals(new String[] {"1, 2", "3, 4", "", "5, 6"}, rows.getStringArray());
    assertEquals("", rows.getString(2));
    rows.setUseBaseKey(false);
    // Each row is followed by "|", so the empty row shows up as "||".
    assertEquals("1, 2|3, 4||5, 6|", rows.getKey());
    // Columns are split from the row text "5, 6", so column 1 is "6".
    assertEquals("6", rows.getString(3, 1));
    // Evaluating twice with a null access must leave the row text unchanged.
    rows.evaluate((PropertyValueAccess) null);
    rows.evaluate((PropertyValueAccess) null);
    assertEquals("5, 6", rows.getString(3));
    // Index 7 is out of range, so neither remove overload changes the rows.
    rows.remove(7);
    rows.remove(new int[] {7});
    // Each row parses to numbers, and the empty row becomes an empty array.
    assertArrayEquals(new double[][] {{1, 2}, {3, 4}, {}, {5, 6}}, rows.getDoubleMatrix());
  }

  @Test
  void toPropWritesExportedValuesIntoTheBag() {
    PropSet set = new PropSet("s", "S");
    set.registerProps(new RealProperty("tol", "Tolerance", 0.5), new IntProperty2("size", "Size", 3),
        new StringProperty("unit", "Unit", "mm"), new RealArrayProperty("xs", "Values", new double[] {1, 2}));
    PropertyBag bag = new PropertyBag();
    // Each property is written under its name and read back with the getter for its type.
    set.toProp(bag);
    assertEquals(0.5, bag.getDouble("tol"));
    assertEquals(3, bag.getInt("size"));
    assertEquals("mm", bag.getString("unit"));
    assertArrayEquals(new double[] {1, 2}, bag.getDoubleVector("xs"));
  }

  @Test
  void valuesSetInTheSuperConstructorSurvive() {
    RealMatrixProperty m = new RealMatrixProperty("m", "M", new String[][] {{"1", "2"}});
    // The matrix key keeps the values given to the super constructor, formatted as doubles and
    // each followed by "|".
    assertEquals("1.0|2.0|", m.getKey());
    ComplexProperty z = new ComplexProperty("z", "Z", "4");
    // The complex key is real then imaginary, so "4" gives "4.0|0.0".
    assertEquals("4.0|0.0", z.getKey());
  }

  @Test
  void parameterPropertyKeepsAParseErrorAsInvalid() {
    RealProperty r = new RealProperty("r", "R", "0.5");
    // With a text default, a parse error keeps the raw text and marks the property invalid instead
    // of throwing.
    r.set("1+");
    assertFalse(r.isValid());
    assertEquals("1+", r.getString());
    r.set("2");
    assertTrue(r.isValid());
    assertEquals(2.0, r.getDouble());
    ComplexProperty z = new ComplexProperty("z", "Z", "3-4*i");
    z.set("3+");
    assertFalse(z.isValid());
    assertEquals("3+", z.getString());
    RealArrayProperty xs = new RealArrayProperty("xs", "Values", "1, foo");
    assertFalse(xs.isValid());
    // Reading a number from an invalid array throws an FlException.
    assertThrows(FlException.class, xs::getDouble);
    RealMatrixProperty m = new RealMatrixProperty("m", "M", new String[][] {{"1", "foo"}});
    assertFalse(m.isValid());
    assertArrayEquals(new String[][] {{"1", "foo"}}, m.getStringMatrix());
    // The check applies to the initial matrix: -1 fails GreaterThanCheck(0), so the property
    // starts invalid.
    assertFalse(new RealMatrixProperty("m", "M", new String[][] {{"-1", "2"}}, new GreaterThanCheck(0)).isValid());
  }

  @Test
  void tabDescriptionGivesAPropertyOnTheSharedCheckItsOwn() {
    PropSet set = new PropSet("s", "S");
    StringProperty p = new StringProperty("p", "P", "x");
    List<String> inits = new ArrayList<>();
    // The binding records each init call as name=value.
    PropertyBinding binding = new PropertyBinding() {
      @Override public void init(String name, String value) {
        inits.add(name + "=" + value);
      }
      @Override public String getDestProp() {
        return null;
      }
      @Override public void activate(Property changed) {
      }
    };
    set.registerProp(p, binding, false, true, "Tab");
    // Registering with the binding initialises a companion named "pactive", the property name plus
    // "active", with the value "on".
    assertEquals(Arrays.asList("pactive=on"), inits);
    assertArrayEquals(new String[] {"pactive"}, p.getCheck().refreshDependProps());
    // The property gets its own check carrying "pactive", while the factory's shared check keeps
    // no dependencies.
    assertNull(CheckFactory.getInstance().refreshDependProps());
    BooleanProp grid = new BooleanProp("grid", "Grid", false);
    set.registerProp(grid, binding, false, true, "View");
    // The same holds for a boolean property: "gridactive" is set on its own check, and the on/off
    // singleton stays unchanged.
    assertArrayEquals(new String[] {"gridactive"}, grid.getCheck().refreshDependProps());
    assertNull(OnOffChoicesSingleton.getInstance().refreshDependProps());
  }
}
