/*
 * Reads a semicolon-separated translation table from game_locals.csv into one key-to-text map per
 * language column, picks a language from the device settings and answers lookups in it. loadTable
 * must run before the other methods, because it fills languageCodes and translations, and it ends
 * by calling detectLanguage. Lookups fall back to the English map for an unknown language and to
 * an empty string for a missing key. Each language change through setLanguage refreshes AdsState.
 */
package com.dravitix;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.utils.ObjectMap;

import java.util.ArrayList;

public class Localizer
{
    public static String[] languageCodes;
    /**
     * Empty means no language has been chosen; detectLanguage acts only while it is empty.
     */
    public static String currentLanguage = ""; // initialized to nothing at first.

    public final static ObjectMap<String, ObjectMap<String, String>> translations = new ObjectMap<>();

    public static void loadTable()
    {
        String[] linesInTranslationTable = Gdx.files.internal("game_locals.csv").readString("UTF8").split("\n");

        String[][] tableContents = new String[linesInTranslationTable.length][];
        for (int line = 0; line < linesInTranslationTable.length; line++)
        {
            String cell = linesInTranslationTable[line];
            // Strips a trailing carriage return so CRLF files do not leave it in the last cell.
            if (cell.length() != 0 && cell.charAt(cell.length() - 1) == '\r')
                cell = cell.substring(0, cell.length() - 1);
            // String.split drops trailing empty cells, so rows can be shorter than the header; the
            // loop below stores "" for those missing cells.
            tableContents[line] = cell.split(";");
        }

        // The header row's first cell lists the selectable codes separated by "~"; columns 2
        // onward name the language of each translation column, and column 1 of each later row
        // holds the key.
        languageCodes = tableContents[0][0].split("~");

        for (int i2 = 0; i2 < languageCodes.length; i2++)
        {
            // Only this selectable list is renamed; the translation maps keep the spelling from
            // the column header.
            if (languageCodes[i2].equals("kr"))
                languageCodes[i2] = "ko";
        }

        for (int language = 2; language < tableContents[0].length; language++)
        {
            String languageCode = tableContents[0][language];
            if (!languageCode.equals(""))
            {
                ObjectMap<String, String> lookupTable = new ObjectMap<>();
                translations.put(languageCode, lookupTable);

                for (int entry = 1; entry < tableContents.length; entry++)
                {
                    // Rows with fewer than two cells or an empty key are skipped.
                    if (tableContents[entry].length - 1 <= 0 || tableContents[entry][1].equals(""))
                        continue;
                    if (tableContents[entry].length > language)
                        lookupTable.put(tableContents[entry][1], tableContents[entry][language]);
                    else
                        lookupTable.put(tableContents[entry][1], "");
                }
            }

        }

        detectLanguage();
    }

    public static void detectLanguage()
    {
        if (currentLanguage.equals(""))
        {
            final String language2Char = LocalSettings.instance.getLanguageCode();
            final String region2Char = LocalSettings.instance.getRegion();

            ArrayList<String> foundCodes = new ArrayList<>(2);

            // Find language matches
            for (int i = 0; i < languageCodes.length; i++)
            {
                // Each code is matched on its first two characters against the device language.
                if (languageCodes[i].substring(0, 2).equals(language2Char))
                {
                    foundCodes.add(languageCodes[i]);
                }
            }

            // If only 1 language code was found for language code, return it.

            if (foundCodes.size() == 1)
                setLanguage(foundCodes.get(0));
            else
            {
                // More than one code (or none) for this language: prefer the code whose
                // region matches, otherwise the first 2 character code, otherwise English.
                String identifiedCode = null;

                for (int i = 0; i < foundCodes.size(); i++)
                {
                    String currentMatch = foundCodes.get(i);

                    // Among several matches, a two-character code is kept as a fallback while the
                    // loop looks for a code whose characters at positions 3 and 4 equal the device
                    // region; such a code wins at once. With language pt, matches "pt" and a
                    // five-character pt code ending in BR, region BR picks the longer code and
                    // region PT picks "pt". No match at all gives "en".
                    if (currentMatch.length() == 2 && identifiedCode == null)
                    {
                        identifiedCode = currentMatch;
                    } else if (currentMatch.length() >= 4 && currentMatch.substring(3, 5).equals(region2Char))
                    {
                        identifiedCode = currentMatch;
                        break;
                    }
                }

                if (identifiedCode == null)
                    identifiedCode = "en";

                setLanguage(identifiedCode);
            }
        }
    }

    public static void setLanguage(String str_lang)
    {
        // An empty code leaves currentLanguage unchanged and skips the refresh; any exception from
        // the refresh is logged and swallowed.
        if (!str_lang.equals(""))
            currentLanguage = str_lang;

        try
        {
            if (!str_lang.isEmpty())
            {
                AdsState.instance.refresh();
            }
        } catch (Exception ex)
        {
            GameLog.logValue(ex);
        }
    }

    public static void nextLanguage()
    {
        // Advances to the next listed code, wrapping from the last to the first; if
        // currentLanguage is not in the list, nothing changes.
        for (int i = 0; i < languageCodes.length; i++)
        {
            if (currentLanguage.equals(languageCodes[i]))
            {
                if (i == languageCodes.length - 1)
                {
                    setLanguage(languageCodes[0]);
                } else
                {
                    setLanguage(languageCodes[i + 1]);
                }

                return;
            }
        }
    }

    public static String translate(String translationKey)
    {
        return lookup(translationKey, currentLanguage);
    }

    public static String lookup(String translationKey, String language)
    {
        // Fall back to English if language does not exist.
        if (!translations.containsKey(language))
            language = "en";

        ObjectMap<String, String> string = translations.get(language);

        if (!string.containsKey(translationKey))
            return "";
        else
            return string.get(translationKey);
    }

    public static final com.badlogic.gdx.utils.StringBuilder sharedBuilder = new com.badlogic.gdx.utils.StringBuilder();

    public static boolean isWideLanguage()
    {
        // Besides answering, this resets currentLanguage to "en" when no table exists for it.
        if (!translations.containsKey(currentLanguage))
            currentLanguage = "en";
        // Any IS_WIDE value other than exactly "n" also counts as wide.
        ObjectMap<String, String> language = translations.get(currentLanguage);

        // Without an IS_WIDE entry the language counts as wide
        if (!language.containsKey("IS_WIDE"))
            return true;
        else
            return !language.get("IS_WIDE").equals("n");
    }

    public static float getFontScale()
    {
        // Wide languages get 0.9, so their text is drawn smaller.
        if (Localizer.isWideLanguage())
            return 0.9f;
        else
            return 1.0f;
    }
}
