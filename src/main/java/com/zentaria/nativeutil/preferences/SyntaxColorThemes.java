/*
 * Defines syntax-coloring themes as lists of token styles, each pairing a token type with a color
 * string and a font style. The token types and themes are static and filled once by the static
 * block when the class loads. Each instance then only gathers those same shared objects into its
 * own lists. The inherit theme keeps no styles of its own and, on each read, hands out the styles
 * of the light, dark or default theme according to the desktop color theme.
 */
package com.zentaria.nativeutil.preferences;

import com.zentaria.nativeutil.ColorThemeRegistry;
import com.zentaria.util.methods.ColorThemeCategory;
import com.zentaria.util.methods.ThemeColorFactory;

import java.util.ArrayList;
import java.util.List;

public class SyntaxColorThemes
{

    /**
     * getStyles returns the live list, so styles added through addStyle or through the returned
     * list are seen by every holder of the theme. The static themes are shared by all
     * SyntaxColorThemes instances.
     */
    public static class ColorThemeSet
    {
        private final String name;
        private final String description;
        private final boolean editable;
        private final List<TokenStyle> styles = new ArrayList<TokenStyle>();


        public ColorThemeSet(String name, String description, boolean editable)
        {
            this.name = name;
            this.description = description;
            this.editable = editable;
        }

        public List<TokenStyle> getStyles()
        {
            return styles;
        }

        public void addStyle(TokenStyle style) {
            styles.add(style);
        }

        public String getName()
        {
            return name;
        }

        public String getDescription()
        {
            return description;
        }

        public boolean isEditable() {
            return editable;
        }
    }


    /**
     * Resolves its styles anew on each call, so the result follows later changes to the desktop
     * theme. Its own inherited list is never filled.
     */
    private static class InheritedColorTheme extends ColorThemeSet {

        public InheritedColorTheme(String name, String description, boolean editable) {
            super(name, description, editable);
        }

        @Override
        public List<TokenStyle> getStyles() {
            ThemeColorFactory.Theme currentTheme = ThemeColorFactory.parseTheme(
                ColorThemeRegistry.getThemeName(
                    ColorThemeCategory.DESKTOP
                )
            );

            // LIGHT maps to lightTheme and DARK to darkTheme; any other parsed value falls back to
            // defaultTheme. The classic and user-defined themes are never chosen here.
            switch (currentTheme) {
                case LIGHT:
                    return lightTheme.getStyles();

                case DARK:
                    return darkTheme.getStyles();

                default:
                    return defaultTheme.getStyles();
            }
        }
    }


    /**
     * A token type to set color values for.
     */
    public static class TokenType
    {
        private final String  name;
        private final String  description;

        public TokenType(String name, String description)
        {
            this.name = name;
            this.description = description;
        }

        /**
         * Base tokens report false; only ChildTokenType reports true.
         */
        public boolean isChild()
        {
            return false;
        }

        public String getName()
        {
            return name;
        }

        /**
         * Reads the field directly rather than calling getName, so a child token keeps its own key
         * while getName reports its parent's key.
         */
        public String getKey()
        {
            return name;
        }

        public String getDescription()
        {
            return description;
        }
    }


    /**
     * For example, javadocCommentToken has the key "jdcomment" but getName gives "comment", the
     * key of its parent.
     */
    private static class ChildTokenType extends TokenType
    {
        private final TokenType parent;


        public ChildTokenType(String name, String description, TokenType parent)
        {
            super(name, description);
            this.parent = parent;
        }

        @Override
        public boolean isChild()
        {
            return true;
        }

        @Override
        public String getName()
        {
            return parent.getKey();
        }
    }

    /**
     * Stores the color and font style strings exactly as given, with no checking, alongside the
     * token they apply to.
     */
    public static class TokenStyle
    {
        private final String color;
        private final String fontStyle;
        private final TokenType token;

        public TokenStyle(TokenType token, String color, String fontStyle)
        {
            this.token = token;
            this.color = color;
            this.fontStyle = fontStyle;
        }

        public String getColor()
        {
            return color;
        }

        public String getFontStyle()
        {
            return fontStyle;
        }

        public TokenType getToken()
        {
            return token;
        }
    }


    /**
     * Public and not editable; its styles come from whichever theme InheritedColorTheme resolves.
     */
    public static final ColorThemeSet inheritTheme = new InheritedColorTheme(
        "inherit",
        "Same_as_desktop_color_theme",
        false
    );

    /**
     * The only editable theme. The static block starts it with one color and "normal" style for
     * every token, and because the field is public, callers can add further styles to it.
     */
    public static final ColorThemeSet userDefinedTheme = new ColorThemeSet(
        "userdefined",
        "User_defined",
        true
    );

    /**
     * Private, and reachable from outside only through getThemes, getTheme or the inherit theme's
     * fallback.
     */
    private static final ColorThemeSet defaultTheme = new ColorThemeSet(
        "default",
        "Default",
        false
    );

    private static final ColorThemeSet lightTheme = new ColorThemeSet(
        "light",
        "Light[adjective_color]",
        false
    );

    private static final ColorThemeSet darkTheme = new ColorThemeSet(
        "dark",
        "Dark[adjective_color]",
        false
    );

    /**
     * Registered under the name "normal", so getTheme("normal") finds this theme.
     */
    private static final ColorThemeSet classicTheme = new ColorThemeSet(
        "normal",
        "Classic[adjective_color]",
        false
    );

    /**
     * The comment token is the parent of both Javadoc tokens, which is why their getName reports
     * "comment".
     */
    private static final TokenType commentToken = new TokenType(
        "comment",
        "Comment[programming]"
    );

    private static final TokenType javadocCommentToken = new ChildTokenType(
        "jdcomment",
        "Javadoc comment",
        commentToken
    );

    private static final TokenType javadocTagToken = new ChildTokenType(
        "jdcommenttag",
        "Javadoc comment tag",
        commentToken
    );

    private static final TokenType identifierToken = new TokenType(
        "identifier",
        "Identifier[programming]"
    );

    private static final TokenType plainTextToken = new TokenType(
        "plaintext",
        "Plain_text"
    );

    private static final TokenType keywordToken = new TokenType(
        "keyword",
        "Keyword[programming]"
    );

    private static final TokenType primitiveTypeToken = new TokenType(
        "nativetype",
        "Primitive_data_type"
    );

    private static final TokenType numberToken = new TokenType(
        "number",
        "Number[programming]"
    );

    private static final TokenType operatorToken = new TokenType(
        "operator",
        "Operator[programming]"
    );

    private static final TokenType stringToken = new TokenType(
        "string",
        "String[programming]"
    );

    private static final TokenType languageElementToken = new TokenType(
        "applang",
        "Language_elements"
    );

    /**
     * Each instance gets its own lists, but the entries are the same static token and theme
     * objects.
     */
    private final List<TokenType> tokenTypes = new ArrayList<TokenType>();
    private final List<ColorThemeSet> themes = new ArrayList<ColorThemeSet>();

    static {
        // Static initializers run in textual order, so every token and theme field above is
        // already set here. Each row is {token, color, font style} and is cast back when building
        // a TokenStyle; a row with a wrong type would fail with ClassCastException while the class
        // loads.
        Object[][] defaultTokens = {
            { commentToken,            "FF008060", "normal" },
            { javadocCommentToken,     "FF008060", "normal" },
            { javadocTagToken,         "FF008060", "normal" },
            { identifierToken,         "FF000000", "normal" },
            { plainTextToken,          "FF000000", "normal" },
            { keywordToken,            "FF2B579A", "bold"   },
            { primitiveTypeToken,      "FF22457A", "bold"   },
            { numberToken,             "FF000000", "normal" },
            { operatorToken,           "FF393939", "normal" },
            { stringToken,             "FFD86344", "normal" },
            { languageElementToken,    "FF075A99", "italic" }
        };

        // Styles are added in row order, which matches the order of addTokenTypes; the block runs
        // once per class load, so later instances do not add them again.
        for (Object[] defaultToken : defaultTokens) {
            defaultTheme.addStyle(
                new TokenStyle((TokenType) defaultToken[0], (String) defaultToken[1], (String) defaultToken[2])
            );
        }

        // Same eleven tokens in the same order, with their own color strings for the dark theme.
        Object[][] darkTokens = {
            { commentToken,            "FF5FC090", "normal" },
            { javadocCommentToken,     "FF5FC090", "normal" },
            { javadocTagToken,         "FF5FC090", "normal" },
            { identifierToken,         "FFF0F0F0", "normal" },
            { plainTextToken,          "FFF0F0F0", "normal" },
            { keywordToken,            "FF368CCB", "bold"   },
            { primitiveTypeToken,      "FF8988FD", "bold"   },
            { numberToken,             "FFF0F0F0", "normal" },
            { operatorToken,           "FFF0F0F0", "normal" },
            { stringToken,             "FFD86344", "normal" },
            { languageElementToken,    "FF84C2EA", "italic" }
        };

        for (Object[] darkToken : darkTokens) {
            darkTheme.addStyle(
                new TokenStyle((TokenType) darkToken[0], (String) darkToken[1], (String) darkToken[2])
            );
        }

        // The light rows follow the same layout and token order.
        Object[][] lightTokens = {
            { commentToken,            "FF008060", "normal" },
            { javadocCommentToken,     "FF008060", "normal" },
            { javadocTagToken,         "FF008060", "normal" },
            { identifierToken,         "FF575757", "normal" },
            { plainTextToken,          "FF575757", "normal" },
            { keywordToken,            "FF2B579A", "bold"   },
            { primitiveTypeToken,      "FF22457A", "bold"   },
            { numberToken,             "FF000000", "normal" },
            { operatorToken,           "FF393939", "normal" },
            { stringToken,             "FFD86344", "normal" },
            { languageElementToken,    "FF075A99", "italic" }
        };

        for (Object[] lightToken : lightTokens) {
            lightTheme.addStyle(
                new TokenStyle((TokenType) lightToken[0], (String) lightToken[1], (String) lightToken[2])
            );
        }

        // The classic rows follow the same layout; this theme is reached only by name, never
        // through the inherit fallback.
        Object[][] classicTokens = {
            { commentToken,            "FF008000", "normal" },
            { javadocCommentToken,     "FF008000", "normal" },
            { javadocTagToken,         "FF008000", "normal" },
            { identifierToken,         "FF575757", "normal" },
            { plainTextToken,          "FF575757", "normal" },
            { keywordToken,            "FF0000FF", "bold"   },
            { primitiveTypeToken,      "FF0000FF", "bold"   },
            { numberToken,             "FF575757", "normal" },
            { operatorToken,           "FF575757", "normal" },
            { stringToken,             "FF800000", "normal" },
            { languageElementToken,    "FF007080", "italic" }
        };

        for (Object[] classicToken : classicTokens) {
            classicTheme.addStyle(
                new TokenStyle((TokenType) classicToken[0], (String) classicToken[1], (String) classicToken[2])
            );
        }

        // These rows give every token the same color string and "normal" font style, as the
        // starting point for the editable theme.
        Object[][] userDefinedTokens = {
            { commentToken,            "FF000000", "normal" },
            { javadocCommentToken,     "FF000000", "normal" },
            { javadocTagToken,         "FF000000", "normal" },
            { identifierToken,         "FF000000", "normal" },
            { plainTextToken,          "FF000000", "normal" },
            { keywordToken,            "FF000000", "normal" },
            { primitiveTypeToken,      "FF000000", "normal" },
            { numberToken,             "FF000000", "normal" },
            { operatorToken,           "FF000000", "normal" },
            { stringToken,             "FF000000", "normal" },
            { languageElementToken,    "FF000000", "normal" }
        };

        for (Object[] userDefinedToken : userDefinedTokens) {
            userDefinedTheme.addStyle(
                new TokenStyle((TokenType) userDefinedToken[0], (String) userDefinedToken[1], (String) userDefinedToken[2])
            );
        }
    }


    /**
     * Builds this instance's lists; nothing else fills them.
     */
    public SyntaxColorThemes()
    {
        addTokenTypes();
        addThemes();
    }

    private void addTokenTypes()
    {
        tokenTypes.add(commentToken);
        tokenTypes.add(javadocCommentToken);
        tokenTypes.add(javadocTagToken);
        tokenTypes.add(identifierToken);
        tokenTypes.add(plainTextToken);
        tokenTypes.add(keywordToken);
        tokenTypes.add(primitiveTypeToken);
        tokenTypes.add(numberToken);
        tokenTypes.add(operatorToken);
        tokenTypes.add(stringToken);
        tokenTypes.add(languageElementToken);
    }

    private void addThemes()
    {
        // Themes are listed in this order, with inherit first and user-defined last.
        themes.add(inheritTheme);
        themes.add(defaultTheme);
        themes.add(darkTheme);
        themes.add(lightTheme);
        themes.add(classicTheme);
        themes.add(userDefinedTheme);
    }

    /**
     * Returns the live list, so changes to it affect this instance and later getTheme lookups.
     */
    public List<ColorThemeSet> getThemes()
    {
        return themes;
    }

    /**
     * Searches by name in list order. Each name is unique, so findAny returns the single match; an
     * unknown name makes Optional.get throw NoSuchElementException.
     */
    public ColorThemeSet getTheme(String name) {
        return getThemes().stream()
            .filter(t -> t.getName().equals(name))
            .findAny().get();
    }

    public List<TokenType> getTokenTypes()
    {
        // Returns the live list, in the order set by addTokenTypes.
        return tokenTypes;
    }
}
