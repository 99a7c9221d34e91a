package com.zentaria.util.interfaces;

/**
 * Registers the program's file schemes, so that file access goes through them.
 */
public interface FileSchemeRegistrar {

    void forceReRegisterFileSchemes();
}
