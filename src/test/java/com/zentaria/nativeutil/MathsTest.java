/*
 * Exercises ComplexMatrix arithmetic and its FlException checks, RootFinder.bisect on x² − 2, and
 * how CameraVectors follows the camera preferences.
 */
package com.zentaria.nativeutil;

import com.zentaria.nativeutil.preferences.Preferences;
import com.zentaria.util.exceptions.FlException;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

class MathsTest {

  /**
   * Compares row by row within 1e-12. Only expected.length rows are visited, so rows of actual
   * past that count are not compared.
   */
  static void assertMatrix(double[][] expected, double[][] actual) {
    for (int i = 0; i < expected.length; i++) {
      assertArrayEquals(expected[i], actual[i], 1e-12);
    }
  }

  @Test
  void complexMatrixMultipliesAndInverts() {
    ComplexMatrix a = new ComplexMatrix(new double[][] {{4, 7}, {2, 6}});
    // det = 4·6 − 7·2 = 10, so the inverse is [[6, −7], [−2, 4]] / 10 = [[0.6, −0.7], [−0.2,
    // 0.4]].
    assertMatrix(new double[][] {{0.6, -0.7}, {-0.2, 0.4}}, a.invert().getReal());
    assertMatrix(new double[][] {{1, 0}, {0, 1}}, a.multiply(a.invert()).getReal());

    // The second array is the imaginary part, so c = [[1, i], [0, 2]]. c·c⁻¹ must give the
    // identity with a zero imaginary part.
    ComplexMatrix c = new ComplexMatrix(new double[][] {{1, 0}, {0, 2}}, new double[][] {{0, 1}, {0, 0}});
    ComplexMatrix id = c.multiply(c.invert());
    assertMatrix(new double[][] {{1, 0}, {0, 1}}, id.getReal());
    assertMatrix(new double[][] {{0, 0}, {0, 0}}, id.getImag());
    // add doubles the real diagonal to 2 and 4. scale by 3 turns the imaginary entry 1 into 3.
    assertMatrix(new double[][] {{2, 0}, {0, 4}}, ComplexMatrix.add(c, c).getReal());
    assertMatrix(new double[][] {{0, 3}, {0, 0}}, ComplexMatrix.scale(c, 3).getImag());

    // Error cases: inverting a non-square matrix, multiplying 2×2 by a mismatched shape, real and
    // imaginary parts of different shapes, and inverting a singular matrix.
    assertThrows(FlException.class, () -> new ComplexMatrix(new double[][] {{1, 2}}).invert());
    assertThrows(FlException.class, () -> a.multiply(new ComplexMatrix(new double[] {1, 2, 3})));
    assertThrows(FlException.class, () -> new ComplexMatrix(new double[][] {{1}}, new double[][] {{1, 2}}));
    assertThrows(FlException.class, () -> new ComplexMatrix(new double[][] {{0, 0}, {0, 0}}).invert());
  }

  @Test
  void bisectionFindsTheRootOrTheBetterEnd() {
    // The root of x² − 2 in [0, 2]. After 60 halvings the interval width 2/2^60 is far below the
    // 1e-12 tolerance.
    assertEquals(Math.sqrt(2), RootFinder.bisect(0, 2, 60, x -> x * x - 2), 1e-12);
    // f(3) = 7 and f(2) = 2 share a sign, so there is no root to bracket, and the end with the
    // smaller |f| (2) is returned.
    assertEquals(2, RootFinder.bisect(3, 2, 60, x -> x * x - 2), 1e-12);
  }

  @Test
  void cameraVectorsFollowThePreferences() {
    Preferences prefs = Preferences.getInstance();
    // The finally block resets both camera preferences so other tests see the defaults.
    try {
      assertArrayEquals(new double[] {0, 0, 1}, CameraVectors.getCameraUpVector());
      prefs.setPreference("graphics.camera.verticalaxis", "yaxis");
      prefs.setPreference("graphics.camera.up", "off");
      assertArrayEquals(new double[] {-4, 3, -3}, CameraVectors.getVerticalAxisVector());
      assertArrayEquals(new double[] {0, -1, 0}, CameraVectors.getCameraUpVector());
    } finally {
      prefs.resetPreference("graphics.camera.verticalaxis");
      prefs.resetPreference("graphics.camera.up");
    }
  }
}
