package com.zentaria.nativeutil.properties;

/**
 * Central accessor class for obtaining an annotation object.
 ******************************************************************************/
public class AnnotationFactory {
	/** The shared registry */ 
	private static PropAnnotationDelegate registry =
		new PropAnnotationDelegate();
	
	/**
	 * Each shared object is created once, when the class is initialized, and every caller gets the
	 * same instance, so changes to it are seen by all callers.
	 */
	private static PropAnnotationInfo.EditFieldInfo editFieldInfo =
		new PropAnnotationInfo.EditFieldInfo();
	
	private static PropAnnotationInfo.AnnotationDefaults annotationInfo =
		new PropAnnotationInfo.AnnotationDefaults(); 
	
	/**
	 * Returns the shared registry.
	 * 
	 * @return the registry
	 **************************************************************************/
	public static PropertyAnnotationView getRegistry() {
		// The shared registry is handed out through the PropertyAnnotationView type only.
		return registry;
	}
	
	/**
	 * Creates a new registry.
	 * <p>
	 * Use this method to get exclusive registry independent from other
	 * registries.
	 * Usually it is better to use the method {@link #getRegistry} instead.
	 * 
	 * @return the registry
	 **************************************************************************/
	public static AnnotationBuilder newRegistry() {
		// Each call creates a new instance, which shares nothing with the registry returned by
		// getRegistry.
		return new PropAnnotationDelegate();
	}
	
	/**
	 * Returns the shared edit field info.
	 * 
	 * @return the editfield info
	 **************************************************************************/
	public static PropAnnotationInfo.EditFieldInfo getEditFieldInfo() {
		return editFieldInfo;
	}
	
	/**
	 * Returns the shared annotation info.
	 * 
	 * @return the annotations
	 **************************************************************************/
	public static PropAnnotationInfo.AnnotationDefaults getAnnotationInfo() {
		return annotationInfo;
	}
}
