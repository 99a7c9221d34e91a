/*
 * Checks Check implementations directly through isValid, getCheckError, describeValid and
 * getAllowedValues, and through properties whose set must throw an InvalidPropertyValueException
 * naming the property. Scalar ranges and bounds come first, then patterns and identifiers, array
 * and matrix shapes, and composites that combine checks by "any", "all" or intersection. Last come
 * a license hook on a group and codec choices built from the installed compressors.
 */
package com.zentaria.nativeutil.properties;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;

class ChecksTest {

  /**
   * A rejected set must throw, and the exception's niceString must name the property; that text is
   * also the failure message.
   */
  private static void assertRejected(Property p, Runnable set) {
    InvalidPropertyValueException e = assertThrows(InvalidPropertyValueException.class, set::run);
    assertTrue(e.niceString().contains(p.getName()), e::niceString);
  }

  @Test
  void allowedValuesAndOnOff() {
    // Setting a property through the check is in PropertiesCoreTest.
    Check modes = new AllowedValuesCheck(new String[] {"fast", "exact"}, new String[] {"Fast", "Exact"});
    assertTrue(modes.isValid("exact"));
    // Matching is case-sensitive and goes by the values, not the labels, so "Exact" fails.
    assertFalse(modes.isValid("Exact"));
    // Errors come back as message keys, not as display text.
    assertEquals("Invalid_property_value", modes.getCheckError("slow"));

    Check onOff = OnOffChoicesSingleton.getInstance();
    assertTrue(onOff.isValid("on") && onOff.isValid("off"));
    // An array is valid only if each element is, so "yes" fails the whole array.
    assertFalse(onOff.isValid(new String[] {"on", "yes"}));
    // The shared on/off singleton refuses to store refresh dependencies and throws instead.
    assertThrows(RuntimeException.class, () -> onOff.setRefreshDependProps("x"));
  }

  @Test
  void numericRangesAndBounds() {
    IntProperty2 precision = new IntProperty2("precision", "Display_precision", 5, new IntRangeConstraint(1, 15));
    // Both bounds are inclusive: 15 is accepted and 16 is rejected.
    precision.set("15");
    assertEquals(15, precision.getInt());
    assertRejected(precision, () -> precision.set("16"));
    // Building a range whose minimum is above its maximum fails at once.
    assertThrows(RuntimeException.class, () -> new IntRangeConstraint(3, 1));

    // With the trailing false, an out-of-range set throws. Without it, as for parameter below, -1
    // is stored and only isValid turns false.
    RealProperty size = new RealProperty("size", "Size", 1.0, new LowerBoundValidator(0), false);
    size.set("0");
    assertRejected(size, () -> size.set("-1"));
    RealProperty parameter = new RealProperty("parameter", "Parameter", 1.0, new LowerBoundValidator(0));
    parameter.set("-1");
    assertFalse(parameter.isValid());
    // Bound 0 has its own "nonnegative" key, while other bounds use a key with the bound after #,
    // as 2 shows next.
    assertEquals("Expected_a_nonnegative_real_number", new LowerBoundValidator(0).getCheckError(-1.0));
    // Array errors are reported per element: 3 meets the bound 2 and gets null, while 1 gets the
    // keyed error.
    assertArrayEquals(new String[] {null, "Expected_a_real_number_greater_than_or_equal_to_X#2"},
        new LowerBoundValidator(2).getCheckError(new double[] {3, 1}));
    // NaN fails the lower bound, so the whole array is invalid.
    assertFalse(new LowerBoundValidator(0).isValid(new double[] {1, Double.NaN}));
    // With the supplier and limit both 3, "2" is accepted and the word "edges" is rejected.
    StringProperty dim = new StringProperty("dim", "Dimension", "all", new EntityDimensionCheck(3, () -> 3));
    dim.set("2");
    assertRejected(dim, () -> dim.set("edges"));

    GreaterThanCheck positive = new GreaterThanCheck(0);
    // The bound is strict: any positive value passes, even 1e-9, while 0 fails.
    assertTrue(positive.isValid(1e-9));
    assertFalse(positive.isValid(0.0));

    UpperBoundValidator upper = new UpperBoundValidator(10);
    // The upper bound is inclusive: 10 gives no error, and 11 gets the keyed error carrying 10.
    assertNull(upper.getCheckError(10.0));
    assertEquals("Expected_a_real_number_less_than_or_equal_to_X#10", upper.getCheckError(11.0));

    // The arguments read as lower, lower-open flag, upper, upper-open flag: here 0 is included and
    // 1 is excluded.
    RangeValidator open = new RangeValidator(0, false, 1, true);
    assertTrue(open.isValid(0.0));
    assertFalse(open.isValid(1.0));
    // An infinite bound is left out of the description, so only the finite side appears, as "#x <
    // 5" or "#x >= 2".
    assertEquals("#x < 5", new RangeValidator(Double.NEGATIVE_INFINITY, false, 5, true).describeValid()[0]);
    assertEquals("#x >= 2", new RangeValidator(2, false, Double.POSITIVE_INFINITY, false).describeValid()[0]);
  }

  @Test
  void patternsAndIdentifiers() {
    StringProperty color = new StringProperty("color", "Color", "#000000",
        new PatternCheck(Pattern.compile("#[0-9a-fA-F]{6}"), "Expected_a_hex_color"));
    color.set("#a0b1c2");
    assertRejected(color, () -> color.set("red"));
    // describeValid returns the message key that was given to the PatternCheck.
    assertEquals("Expected_a_hex_color", color.getCheck().describeValid()[0]);

    IdentifierCheck id = new IdentifierCheck();
    assertTrue(id.isValid("comp1"));
    // An identifier may not start with a digit or contain a dot, but a tag name may contain a dot.
    assertFalse(id.isValid("1comp"));
    assertFalse(id.isValid("a.b"));
    assertTrue(new TagNameValidator().isValid("a.b"));
    assertEquals("A_valid_identifier", id.describeValid()[0]);

    Check variable = VariableNameValidator.getInstance();
    // For an array, every element must be a valid variable name.
    assertTrue(variable.isValid(new String[] {"x", "_y2"}));
    assertFalse(variable.isValid("2x"));
    assertThrows(RuntimeException.class, () -> variable.setRefreshDependProps("x"));
  }

  @Test
  void arrayAndMatrixShapes() {
    StringArrayProperty names = new StringArrayProperty("names", "Names",
        new String[] {"a", "b"});
    // The expected length is read from the names property, two here, and the element type of the
    // checked array does not matter.
    ArrayLengthCheck sameLength = new ArrayLengthCheck(names);
    assertTrue(sameLength.isValid(new double[] {1, 2}));
    assertFalse(sameLength.isValid(new String[] {"a"}));
    assertEquals("Expected_array_length_is_X#2", sameLength.getCheckError(new double[] {1})[0]);

    MatrixSizeCheck twoByThree = new MatrixSizeCheck(2, 3);
    assertTrue(twoByThree.isValid(new double[][] {{1, 2, 3}, {4, 5, 6}}));
    // A single row fails the 2x3 shape.
    assertFalse(twoByThree.isValid(new double[][] {{1, 2, 3}}));

    RealArrayProperty times = new RealArrayProperty("times", "Times", new double[] {0, 1},
        new IncreasingSequenceValidator(0));
    // 0 is accepted as the first element, but a value below it (-1) or a decrease (2 then 1) is
    // rejected.
    times.set(new double[] {0, 0.5, 2});
    assertRejected(times, () -> times.set(new double[] {0, 2, 1}));
    assertRejected(times, () -> times.set(new double[] {-1, 2}));
    assertEquals("Expected_a_strictly_increasing_sequence_of_real_numbers_greater_than_X#0",
        new IncreasingSequenceValidator(0).getCheckError(new double[] {0, 2, 1})[0]);

    // All elements must share one sign and none may be zero; both ascending negatives and
    // descending positives pass.
    SortedNoZeroValidator oneSide = new SortedNoZeroValidator();
    assertTrue(oneSide.isValid(new double[] {-3, -2, -1}));
    assertTrue(oneSide.isValid(new double[] {3, 2, 1}));
    assertFalse(oneSide.isValid(new double[] {-2, -1, 0}));
    assertFalse(oneSide.isValid(new double[] {-1, 1}));

    NonZeroVectorValidator direction = new NonZeroVectorValidator();
    assertTrue(direction.isValid(new double[] {0, 0, 1}));
    // Negative zero counts as zero, and an empty vector is also rejected.
    assertFalse(direction.isValid(new double[] {0, -0.0, 0}));
    assertFalse(direction.isValid(new double[0]));
    assertEquals("Expected_a_nonzero_vector", direction.describeValid()[0]);
  }

  @Test
  void composites() {
    AllowedValuesCheck auto = new AllowedValuesCheck(new String[] {"auto"}, new String[] {"Automatic"});
    // Valid if any member accepts: "auto" passes the allowed values, 3.0 passes the bound, and
    // -3.0 passes neither.
    CompositeCheck2 anyOf = new CompositeCheck2(auto, new LowerBoundValidator(0));
    assertTrue(anyOf.isValid("auto"));
    assertTrue(anyOf.isValid(3.0));
    assertFalse(anyOf.isValid(-3.0));
    // Only members that list values contribute to the allowed values.
    assertArrayEquals(new String[] {"auto"}, anyOf.getAllowedValues());
    // A composite with no members accepts anything.
    assertTrue(new CompositeCheck2().isValid("anything"));
    assertTrue(new CompositeCheck2(new FixedUnitCheck(null, null, "pt")).isValid(5.0));

    // Here both members must accept: 0.5 passes, and 2.0 fails the upper bound of 1.
    FirstResultCompositeCheck allOf = new FirstResultCompositeCheck(new GreaterThanCheck(0), new UpperBoundValidator(1));
    assertTrue(allOf.isValid(0.5));
    assertFalse(allOf.isValid(2.0));

    PropSet metric = new PropSet("metric", "Metric");
    metric.registerProp(new StringProperty("unit", "Unit", "m",
        new AllowedValuesCheck(new String[] {"m", "mm"}, new String[] {"Meter", "Millimeter"})));
    PropSet large = new PropSet("large", "Large");
    large.registerProp(new StringProperty("unit", "Unit", "m",
        new AllowedValuesCheck(new String[] {"m", "km"}, new String[] {"Meter", "Kilometer"})));
    // Looks up "unit" in each PropSet and keeps only the values every one allows: {m,mm} ∩ {m,km}
    // = {m}.
    CompositeCheck common = new CompositeCheck("unit", Arrays.asList(metric, large));
    assertTrue(common.isValid("m"));
    assertFalse(common.isValid("mm"));
    assertArrayEquals(new String[] {"m"}, common.getAllowedValues());

    // Every check must pass: "Abc" fails the pattern, and the array fails because "a_b" does not
    // match [a-z]+.
    AllChecks both = AllChecks.of(new IdentifierCheck(), new PatternCheck(Pattern.compile("[a-z]+"), "Lower_case"));
    assertTrue(both.isValid("abc"));
    assertFalse(both.isValid("Abc"));
    assertFalse(both.isValid(new String[] {"abc", "a_b"}));
  }

  @Test
  void licenseCheckSeesGroupValues() {
    // A one-element array lets the anonymous class record the value it is given.
    String[] seen = new String[1];
    PropertyGroup group = new PropertyGroup("product", "Product", "a",
        new AllowedValuesCheck(new String[] {"a", "b"}, new String[] {"A", "B"}));
    group.setLicenseCheck(new LicenseCheck() {
      @Override
      public void setText(String text) {
        seen[0] = text;
      }
    });
    // Setting the group must pass the new value "b" to the license check's setText.
    group.set("b");
    assertEquals("b", seen[0]);
  }

  @Test
  void aviCodecChoicesComeFromTheAnimatorUtility() {
    PropSet prefs = new PropSet("prefs", "Preferences");
    prefs.registerProp(new StringProperty("codec", "Codec", "mjpeg"));
    // The allowed values must be the compressors reported by AnimatorUtilJNI, followed by the
    // current "codec" value, "mjpeg".
    AviCodecChoiceValidator codecs = new AviCodecChoiceValidator(prefs, "codec");
    String[] installed = new com.zentaria.nativejni.util.AnimatorUtilJNI().getAVICompressors();
    String[] expected = Arrays.copyOf(installed, installed.length + 1);
    expected[installed.length] = "mjpeg";
    assertArrayEquals(expected, codecs.getAllowedValues());
  }
}
