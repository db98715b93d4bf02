/*
 * An immutable holder for one language choice with three strings: a name, a regional name and a
 * locale string. All are set in the constructor and read only through getters.
 */
package com.belritra.cctv.model;

public class LanguageData {

    private String name;
    private String regionalName;
    private String locale;

    public LanguageData(String name, String regionalName, String locale) {
        this.name = name;
        this.regionalName = regionalName;
        this.locale = locale;
    }

    public String getName() {
        return name;
    }

    public String getRegionalName() {
        return regionalName;
    }

    public String getLocale() {
        return locale;
    }
}
