package com.zentaria.nativeutil;

/**
 * Allows for a dynamic configuration of the available geometry and plot font families.
 */
public interface IFontFamilyContributor{
	/**
	 * RendererFontManager consults the local builtin contributors only when the bridge
	 * contributors supply no families.
	 */
	enum ContributorType{
		BridgeConstributor,
		BuiltinLocalContributor
	}
	
	/**
	 * Gets all names of the font families the provider is able to contribute.
	 * @return The names of the supported font family names. null if there is no contribution.
	 */
	public String[] getFontFamilies();
	
	/**
	 * Returns the contributor type such that the most appropriate contributor(s) can be consulted.
	 * @return The type of this contributor.
	 */
	public ContributorType getType();

}
