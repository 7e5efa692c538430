package app.res;

/**
 * Style ids for the dialogs' themes. LPKeyboardStyle is the style in res/values/styles.xml.
 */
public final class ThemeStyles {
    /**
     * The id follows the style in styles.xml, so renaming the style means changing this line.
     */
    public static final int LPKeyboardStyle = com.lp.miniside.R.style.LPKeyboardStyle;
}
