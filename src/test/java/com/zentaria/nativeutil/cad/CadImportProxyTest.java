/*
 * Checks that CadImportProxy keeps only the first factory it is given, forwards createImport to
 * it, refuses a proxy as factory and stores the import config it is handed.
 */
package com.zentaria.nativeutil.cad;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class CadImportProxyTest {

    @Test
    void proxyHandsOnToTheFirstFactoryAndKeepsTheConfig() {
        List<String> calls = new ArrayList<>();
        CadImportProxy.setFactory((type, dir) -> {
            calls.add(type + " " + dir);
            return null;
        });
        // This factory fails the test if it is ever called, which shows that the later
        // registration is ignored.
        CadImportProxy.setFactory((type, dir) -> {
            throw new AssertionError("a later factory must be ignored");
        });
        // Passing a CadImportProxy itself as the factory throws a RuntimeException.
        assertThrows(RuntimeException.class, () -> CadImportProxy.setFactory(new CadImportProxy()));

        // createImport hands the reader type and the directory to the first factory and returns
        // its null result as is.
        assertNull(new CadImportProxy().createImport(CadImportProxy.CadReaders.Step, "/cad"));
        assertEquals(List.of("Step /cad"), calls);

        CadImportConfig config = new CadImportConfig();
        CadImportProxy.setConfig(config);
        assertSame(config, CadImportProxy.getConfig());
    }
}
