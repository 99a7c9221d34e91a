package com.zentaria.nativeutil.properties;

import com.zentaria.util.classes.AviCodecManager;
import com.zentaria.util.methods.FlStringUtil;

import java.util.Arrays;

/**
 * Accepts any value. The choices offered are the installed codecs.
 */
public class AviCodecChoiceValidator extends Check {

    private final PropSet propertyRegistry;
    private final String ownerName;

    public AviCodecChoiceValidator(PropSet propertyRegistry, String ownerName) {
        this.propertyRegistry = propertyRegistry;
        this.ownerName = ownerName;
    }

    @Override
    public boolean isValid(String value) {
        // Allow any string value.
        return true;
    }

    @Override
    public boolean isValid(String[] values) {
        // Allow all string arrays.
        return true;
    }

    /**
     * Returns installed codecs, plus the current value if it is not among them.
     *
     * @return installed codecs as a list of values.
     */
    @Override
    public String[] getAllowedValues() {
        // A missing owner property leaves just the installed list. A current value that is not
        // installed is appended last, so {A,B} with "C" gives {A,B,C}.
        Property ownerProp = propertyRegistry.getProperty(ownerName);
        String currentVal = ownerProp == null ? null : ownerProp.getString();
        String[] installed = AviCodecManager.Codecs.getInstalled();
        // If the current value is not installed, add it to the allowed values.
        if ((currentVal != null) && !FlStringUtil.contains(installed, currentVal)) {
            String[] allowed = Arrays.copyOf(installed, installed.length + 1);
            allowed[allowed.length - 1] = currentVal;
            return allowed;
        }
        return installed;
    }

    /**
     * Each allowed value prefixed with "#", in the same order.
     */
    @Override
    public String[] getDescriptions() {
        return FlStringUtil.prepend("#", getAllowedValues());
    }

    /**
     * {"a","b"} becomes #"a", "b".
     */
    @Override
    public String[] describeValid() {
        // Quoted, comma-separated list of the allowed values.
        return new String[]{"#\"" + FlStringUtil.delimitedString(getAllowedValues(), "\", \"") + "\""};
    }
}
