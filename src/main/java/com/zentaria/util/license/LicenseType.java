package com.zentaria.util.license;

/**
 * The licensed products. The name of a constant is the feature name that the licence layer knows.
 */
public enum LicenseType {
    ZENTARIA("Zentaria", false, true),
    ZENTARIASERVER("Zentaria Server", false, false),
    ZENTARIAUSER("Zentaria named user", false, true),
    ZENTARIACOMPILER("Zentaria Compiler", false, true),
    CLIENTSERVER("Client-server", false, false),
    CLUSTERNODE("Cluster node", false, false),
    MATLIB("Material Library", true, true),
    CADIMPORT("CAD Import", true, true),
    CADIMPORTUSER("CAD Import named user", true, true),
    DESIGN("Design", true, true),
    MODELMANAGER("Model Manager", true, true),
    LLMATLAB("MATLAB link", true, true),
    LLPROENGINEER("Pro/ENGINEER link", true, true);

    /** How a licence of a feature is counted. */
    public enum FeatureType {
    }

    private final String description;
    private final boolean mayBeUnavailableOnLoad;
    private final boolean reCheckout;

    LicenseType(String description, boolean mayBeUnavailableOnLoad, boolean reCheckout) {
        this.description = description;
        this.mayBeUnavailableOnLoad = mayBeUnavailableOnLoad;
        this.reCheckout = reCheckout;
    }

    /** The product's name, shown as it is in messages. */
    public String getDescription() {
        return description;
    }

    /** No product of this version is a beta. */
    public boolean isBeta() {
        return false;
    }

    /** An add-on that a model may use without it being licensed when the model is opened. */
    public boolean mayBeUnavailableOnLoad() {
        return mayBeUnavailableOnLoad;
    }

    /** Held by the client itself, so released and taken again when it connects to a server. */
    public boolean reCheckoutWhenConnectingOrDisconnecting() {
        return reCheckout;
    }

    /** The type of the exact name, or null. */
    public static LicenseType getLicenseType(String name) {
        for (LicenseType type : values())
            if (type.name().equals(name))
                return type;
        return null;
    }
}
