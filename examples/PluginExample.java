import com.zentaria.nativeutil.internal.CsPlugin;
import com.zentaria.nativeutil.preferences.Preferences;
import com.zentaria.util.classes.CsAbstractPlugin.LogLevel;

/**
 * Does what the program does at start-up: starts the plug-in as the plug-in framework would,
 * logs through it, loads the preferences from the settings folder given as the first argument
 * and prints two of them, then stops the plug-in.
 */
public class PluginExample {

    public static void main(String[] args) throws Exception {
        if (args.length > 0)
            System.setProperty("cs.settingsdir", args[0]);
        CsPlugin plugin = new CsPlugin();
        plugin.start();
        CsPlugin.log(LogLevel.INFO, "Plug-in started");

        Preferences preferences = Preferences.getInstance();
        preferences.loadPreferences();
        for (String key : new String[] { "general.language.language", "general.precision.output" })
            System.out.println(key + " = " + preferences.getPreference(key));

        plugin.stop();
    }
}
