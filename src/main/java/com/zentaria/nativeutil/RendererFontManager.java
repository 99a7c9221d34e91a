package com.zentaria.nativeutil;

import com.zentaria.nativeutil.preferences.Preferences;
import com.zentaria.util.classes.FlStringList;
import com.zentaria.util.interfaces.MessageLogger;
import com.zentaria.util.methods.FlStringUtil;
import com.zentaria.util.methods.MatrixUtil;
import com.zentaria.util.methods.PluginUtil;

/**
 * Supplies all the font families which can be used for graphics or geometry.
 */
public enum RendererFontManager{
	/**
	 * Single instance, shared by every user of the font list.
	 */
	INSTANCE;

	public static final String AUTOMATIC = "automatic";
	
	private MessageLogger errorHandler;

	private static final String CONTRIBUTOR_POINT = "com.zentaria.nativeutil.fontfamilycontributor";
	/**
	 * Loaded from the extension point on first use and then kept for all later calls.
	 */
	private static IFontFamilyContributor[] contributors;

	/**
	 * Returns an array containing the names of all available font families.
	 * @return Array of font names
	 */
	public String[] listFontFamilies(){
		FlStringList supportedFonts = new FlStringList();
		// "default" is always listed, so the fallback in resolveFontFamily always resolves to a
		// listed family.
		supportedFonts.add("default");
		String[] supportedBridge = collectFamilies(IFontFamilyContributor.ContributorType.BridgeConstributor);
		// Bridge families take precedence. Builtin local families are added only when the bridge
		// supplies none.
		if(supportedBridge != null && supportedBridge.length > 0){
			supportedFonts.add(supportedBridge);
		}else{
			//only collect local builtin fonts if we dont have any fonts from the bridge
			String[] builtinFamilies = collectFamilies(IFontFamilyContributor.ContributorType.BuiltinLocalContributor);
			if(builtinFamilies != null && builtinFamilies.length > 0){
				supportedFonts.add(builtinFamilies);
			}
		}
		// Removes duplicates, e.g. a contributor that also reports "default".
		return FlStringUtil.unique(supportedFonts.toArray());
	}
	
	private String[] collectFamilies(IFontFamilyContributor.ContributorType type){
		FlStringList supportedFonts = new FlStringList();
		if(contributors == null)
			contributors = (IFontFamilyContributor[])PluginUtil.getPluginInstances(CONTRIBUTOR_POINT, IFontFamilyContributor.class);

		//use all available family contributors
		for(IFontFamilyContributor contributor : contributors){
			if(contributor.getType() == type){
				String[] fontFamilies = contributor.getFontFamilies();
				if(fontFamilies != null)
					supportedFonts.add(fontFamilies);
			}
		}
		return FlStringUtil.unique(supportedFonts.toArray());		
	}
	
	/**
	 * Takes a name of a font family as provided by the model. If that cannot be resolved to an existing font family on the system, a default font family is determined.
	 *  
	 * @param fontFamilyName  Name of the user-selected font family, as specified in the model. May be 'default'.
	 * @return Name of a font family that is supported by the system. Returned family might be different from the one originally found to be invalid.
	 */
	public String resolveFontFamily(String fontFamilyName){
		// "automatic", in any letter case, is replaced by the preferred family from the
		// preferences.
		String familyToUse = "automatic".equalsIgnoreCase(fontFamilyName) ? getPreferredFontFamily() : fontFamilyName;
		String unavailableFamily = null;
		boolean warn = false;
		// Membership is an exact string match. A family that is not listed falls back to
		// "default".
		if(!MatrixUtil.contains(listFontFamilies(), familyToUse)){
			unavailableFamily = familyToUse;
			// the font is not available on this system, return default font 
			familyToUse = "default";
			warn = true;
		}

		// The warning names "Vera" as the replacement and is dropped when no handler is set.
		if(warn && errorHandler != null){
			errorHandler.log("Font_X_in_the_model_is_not_available_in_loaded_font_list_default_font_Y_will_be_used_instead#" + unavailableFamily + "#" + "Vera");
		}

		return familyToUse;
	}

	/**
	 * Sets a {@link MessageLogger} to be used by the {@link RendererFontManager} to print warnings about missing fonts.
	 * <br><br>
	 * If none is set, warnings will fail silently.
	 * @param handler
	 */
	public void setErrorHandler(MessageLogger handler){
		this.errorHandler = handler;
	}
	
	/**
	 * Font description for dialogs allowing for font family choice. Contains the current default.
	 */
	public String getDefaultFontDescription() {
		String pref = getPreferredFontFamily();
		if ("default".equals(pref) ) {
			// The placeholder after # is filled with "Vera" when the preference is "default", and
			// with the preferred family otherwise.
			return "Default_from_preferences_(X)[font]#Vera";
		} else {
			return "Default_from_preferences_(X)[font]#"+pref;
		}
	}
	
	private String getPreferredFontFamily(){
		return Preferences.getInstance().getPreference("graphics.font.family");
	}
}
