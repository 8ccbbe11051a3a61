/*
 * Shared singleton that hands out new SurvivalBadge objects for TextLabel's badge path.
 */
package com.dravitix;

public class TextFactory {

    public static TextFactory instance = new TextFactory();
    
    public SurvivalBadge createLabel () {
        return new SurvivalBadge();
    }
}
