package com.zentaria.nativeutil;

import com.zentaria.util.classes.FlStringList;
import com.zentaria.util.exceptions.FlException;
import com.zentaria.util.interfaces.ServiceMarker;

/**
 * CAD import interface
 */
public interface ICadExportImport extends ServiceMarker{
	/**
	 * Returned by importGeometry: the entity count, names and labels, and the unit and scale.
	 */
	final class CadExportResult {
		public int count;
		public FlStringList names;
		public FlStringList labels;
		public String unit;
		public double scale;
	}

	@SuppressWarnings({"serial", "unused"})
	class ExternalCadException extends FlException{
		// Carries the message of an external CAD failure.
		public ExternalCadException(String message){
			super(message);
		}

		// This stays null unless a client log file is assigned.
		public String clientLogFile = null;
	}

	/**
	 * Is there any implementations available
	 */
	boolean isAvailable();
	
	/**
	 * Imports an external geometry file.
	 * @param filepath The file path of the input file.
	 * @param actualFormat The file format.
	 * @param solids The solids to import.
	 * @param boundaries The boundaries to import.
	 * @return Imported entites
	 */
	String[][] importCadData(String filepath, String actualFormat, boolean isMM, int cutoffType, int repairTolerance, int addCsourcesMode, int includeExcludeFlag, String[] solids, String[] boundaries);

	
	/**
	 * Get an entity count
	 */
	Integer getEntityCount(String filename, String importType);


	/**
	 * Get an arbitrary property
	 */
	String getEntityProperty(String filename, String property);

	
	/**
	 * List the set of entities in the imported file.
	 */
	String[] listEntities(String filename);

	/**
	 * Sets the file import/export options.
	 */
	boolean setFileOptions(String filepath, String[] options);
	
	/**
	 * Get layers 
	 */
	String[] listLayers(String filepath);

	/**
	 * Reads data for the given exportLayers from the file at filepath.
	 */
	String[][] readLayerData(String filepath, String[] exportLayers);
	
	/**
	 * List bodies in a certain file
	 */
	String[] listBodies(String filename);

	
	/**
	 * Get the entity property value.
	 */
	Boolean hasProperty(String filename, String property);
	

	/**
	 * Has this file a stored geometry
	 */
	Boolean hasGeometry(String filePath);

	/** 
	 * Checks the compatibility
	 */
	Boolean checkCompatibility(String filename, String filter);


	/**
	 * Is import from this file supported.
	 */
	Boolean isSupported(String filepath);

	/**
	 * Retrieves the features of the file.
	 */
	String[] listFeatures(String filePath);

	/**
	 * Clears the cache used for this key.
	 */
	void clearCache(String cacheKey);

	/**
	 * Filters a list of named entities.
	 */
	String[] filterNames(String[] pieceNames);

	/**
	 * Imports geometries.
	 */		
	CadExportResult importGeometry(String filepath, String actualFormat, String unitOverride, String options, String[] cookie);
}
