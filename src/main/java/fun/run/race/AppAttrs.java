package fun.run.race;

/**
 * The styleable attribute sets that the custom views read; index 0 of each is its attribute.
 */
public class AppAttrs {
    public static class StyleableAttrs {
        /** the asset font of UiButton and UiTextView */
        public static final int[] AttrColorText = {R.attr.fontName};
        /** the title date pattern of UiCalendar */
        public static final int[] UiCalendar = {R.attr.dateFormat};
    }
}
