package com.zentaria.nativeutil.cad;

public class CadImportProxy implements CadImporterFactory {
	public static enum CadReaders {
		CatiaV5, Iges, Inventor, ProE, Sat, SolidWorks, Step, Undefined
	}

	private static CadImporterFactory factory;
	private static CadImportConfig config;

	/* (non-Javadoc)
	 * @see com.zentaria.nativeutil.cad.CadImporterFactory#createImport
	 * 	(com.zentaria.nativeutil.cad.CadImportProxy.CadReaders, java.lang.String)
	 */
	public ICadImport createImport(final CadReaders cadType, final String foundationDir) {
		if (factory == null) {
			throw new RuntimeException("CAD Importer not initialized");
		}

		return factory.createImport(cadType, foundationDir);
	}

	/**
	 * Returns the CadImportConfig object set by @setConfig.
	 */
	public static CadImportConfig getConfig() {
		if (config == null) {
			throw new RuntimeException("CAD Importer not initialized");
		}

		return config;
	}

	/**
	 * Sets the actual factory. A CadImportProxy is rejected
	 * as a cycle, and the factory is set only once.
	 * 
	 * @param factory the used CadImporterFactory
	 */
	public static void setFactory(final CadImporterFactory factory) {		
		// A proxy as factory would make createImport delegate back into a proxy, recursing without
		// end.
		if (factory instanceof CadImportProxy) {
			throw new RuntimeException("Cycle detected");
		}

		// Only the first non-null factory is kept; later calls are silently ignored, so the
		// factory cannot be replaced.
		if (CadImportProxy.factory == null) {
			CadImportProxy.factory = factory;
		}
	}

	/**
	 * This method is used to pass the configuration to
	 * the CAD Importer.
	 *
	 * @param config the configuration for the CAD Importer
	 */
	public static void setConfig(final CadImportConfig config) {
		// The config may be replaced at any time; passing null makes getConfig throw again.
		CadImportProxy.config = config;
	}
}
