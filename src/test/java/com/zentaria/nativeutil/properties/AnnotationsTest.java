/*
 * Checks that values set through a property's fluent annotate() chain read back unchanged from its
 * PropertyAnnotationView, and that a PropSet writing to a PropertyBag leaves out the property
 * marked internal. It also checks the defaults an unannotated property reports.
 */
package com.zentaria.nativeutil.properties;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zentaria.nativeutil.PropertyBag;
import com.zentaria.util.classes.FlFileTypes;

import org.junit.jupiter.api.Test;

class AnnotationsTest {

  @Test
  void annotateAndReadBack() {
    RealProperty tol = new RealProperty("tol", "Tolerance", 1.0);
    PropAnnotationInfo.ToleranceInfo tolerance = new PropAnnotationInfo.ToleranceInfo() {
      @Override
      public int getTolerance() {
        return 3;
      }
    };
    PropAnnotationInfo.MessageTranslator tooltip = new PropAnnotationInfo.MessageTranslator() {
      @Override
      public String getReplacement(String message) {
        return "Tip_" + message;
      }
    };
    // The chain ends with markInternal, which is what makes isExported false below and keeps "tol"
    // out of the bag.
    tol.annotate().markHidden().withWidgetType(IAnnotation.WidgetType.COMBO)
        .withWidgetSize(IAnnotation.WidgetSize.LARGE).withValidationInfo(tolerance).withTooltipInfo(tooltip)
        .markInternal();

    PropertyAnnotationView view = tol.getAnnotations();
    assertTrue(view.isHidden());
    assertFalse(view.isExported());
    assertEquals(IAnnotation.WidgetType.COMBO, view.getWidgetType());
    assertEquals(IAnnotation.WidgetSize.LARGE, view.getWidgetSize());
    assertEquals(3, view.getValidationInfo().getTolerance());
    assertEquals("Tip_x", view.getTooltipInfo().getReplacement("x"));
    PropSet set = new PropSet("set", "Set");
    // "kept" carries no annotation, so it serves as the control: the bag holds it but not the
    // internal "tol".
    set.registerProps(tol, new StringProperty("kept", "Kept", "a"));
    PropertyBag bag = new PropertyBag();
    set.toProp(bag);
    assertTrue(bag.has("kept"));
    assertFalse(bag.has("tol"));

    // Any file type will do here; only the browse operation passed to the constructor is checked.
    FileProp file = new FileProp("file", "File", "", "Open_file", PropAnnotationInfo.BrowseOperation.OPEN,
        FlFileTypes.Type.values()[0]);
    assertEquals(PropAnnotationInfo.BrowseOperation.OPEN, file.getAnnotations().getBrowseInfo().getOperation());
    // Changing the operation after construction must show up in the view's browse info.
    file.setBrowseOperation(PropAnnotationInfo.BrowseOperation.SAVE);
    assertEquals(PropAnnotationInfo.BrowseOperation.SAVE, file.getAnnotations().getBrowseInfo().getOperation());
  }

  @Test
  void defaultsOfAnUnannotatedPropertyAndNoSharedState() {
    StringProperty plain = new StringProperty("plain", "Plain", "");
    PropertyAnnotationView view = plain.getAnnotations();
    assertTrue(view.isExported());
    // With no tooltip set, the default translator gives null for a message instead of a
    // replacement text.
    assertNull(view.getTooltipInfo().getReplacement("Invalid_property_value"));
    assertNull(view.getBrowseInfo());
    // The reads above leave the shared registry as it was.
    assertNull(new StringProperty("other", "Other", "").getAnnotations().getBrowseInfo());
  }
}
