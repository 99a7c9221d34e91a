package com.zentaria.nativeutil.cad;

import com.zentaria.nativeutil.runnable.ImportTask;

import java.io.Serializable;

public interface ICadImport extends ImportTask {
    /**
     * Imports the given files and returns the unit code
     * and scale factor of the result.
     */
    public ImportResult importGeometry(final String[] fileNameList, final String xmlIn, final String xmlRead,
            final String xmlOut);
    /**
     * Returns the file extensions supported by this importer.
     * 
     */
    public String[] getSupportedExtensions();
    /**
     * This class is used to represent the result 
     * of the import. 
     */
    public static final class ImportResult implements Serializable {
        /**
         * Fixed so serialized results stay compatible across builds; change it only when the
         * fields change incompatibly.
         */
        private static final long serialVersionUID = 6230432103834514346L;

        /**
         * Unit code of the imported geometry, paired with scaleFactor; both fields are public and
         * mutable.
         */
        public int unitCode;
        
        /** The scale factor of the import. */
        public double scaleFactor;

        public ImportResult(final int unit, final double scaleFactor) {
            this.unitCode = unit;
            this.scaleFactor = scaleFactor;
        }
    }
}
