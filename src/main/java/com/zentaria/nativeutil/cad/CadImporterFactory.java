package com.zentaria.nativeutil.cad;

/**
 * Creates CAD importers. The CAD import plug-in hands its factory to
 * {@link CadImportProxy#setFactory(CadImporterFactory)}.
 */
public interface CadImporterFactory {
	public ICadImport createImport(CadImportProxy.CadReaders cadType, String foundationDir);
}
