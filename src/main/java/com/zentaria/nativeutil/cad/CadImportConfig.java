package com.zentaria.nativeutil.cad;

/**
 * The configuration that the CAD import plug-in passes to
 * {@link CadImportProxy#setConfig(CadImportConfig)}.
 */
public class CadImportConfig {
}
