/*
 * Supplies three code-to-name tables for pickers: countries, display languages and a smaller set
 * of spoken languages. Each table is a static HashMap that starts empty and is filled only when
 * its getter runs. The getter puts every entry again on each call and returns the shared map
 * itself. The three reverse lookups scan those same maps for a name and return its code, so they
 * find nothing until the matching getter has been called at least once.
 */
package com.cisco.androidcisco.model.ciscoprofile;

import java.util.HashMap;
import java.util.Map;

public class Dictionary {

    /**
     * Shared by all callers for the life of the class. It holds nothing until getCountries runs,
     * and getKeyFromValueCountries reads whatever it holds at that moment.
     */
    private static HashMap<String, String> Countries = new HashMap<String, String>();

    /**
     * Filled by getLanguages and read by getKeyFromValueLanguages.
     */
    private static HashMap<String, String> Languages = new HashMap<String, String>();

    /**
     * Filled by getSpokenLanguages. Each code here appears in Languages with the same name, so a
     * spoken-language name maps to the same code in both tables.
     */
    private static HashMap<String, String> SpokenLanguages = new HashMap<String, String>();

    /**
     * Every call runs all the puts. Each key always gets the same name, so after the first call
     * the entries stay the same and later calls only overwrite them. The returned map is the
     * static field itself, not a copy, so entries a caller adds or changes are seen by every later
     * caller and lookup. Listed keys are reset on the next call, but extra keys a caller added
     * remain.
     */
    public static HashMap<String, String> getCountries() {
        // This placeholder entry has an empty-string key. A reverse lookup of "select one"
        // therefore returns an empty string rather than null, and a caller that checks only for
        // null will treat it as a chosen code.
        Countries.put("", "select one");
        // Codes are two upper-case letters and names are upper case, so reverse lookups must pass
        // the name in this exact case: "FRANCE" gives "FR", while "France" gives null.
        Countries.put("AF", "AFGHANISTAN");
        Countries.put("AL", "ALBANIA");
        Countries.put("DZ", "ALGERIA");
        Countries.put("AS", "AMERICAN SAMOA");
        Countries.put("AD", "ANDORRA");
        Countries.put("AO", "ANGOLA");
        Countries.put("AI", "ANGUILLA");
        Countries.put("AQ", "ANTARCTICA");
        Countries.put("AG", "ANTIGUA AND BARBUDA");
        Countries.put("AR", "ARGENTINA");
        Countries.put("AM", "ARMENIA");
        Countries.put("AW", "ARUBA");
        Countries.put("AU", "AUSTRALIA");
        Countries.put("AT", "AUSTRIA");
        Countries.put("AZ", "AZERBAIJAN");
        Countries.put("BS", "BAHAMAS");
        Countries.put("BH", "BAHRAIN");
        Countries.put("BD", "BANGLADESH");
        Countries.put("BB", "BARBADOS");
        Countries.put("BY", "BELARUS");
        Countries.put("BE", "BELGIUM");
        Countries.put("BZ", "BELIZE");
        Countries.put("BJ", "BENIN");
        Countries.put("BM", "BERMUDA");
        Countries.put("BT", "BHUTAN");
        Countries.put("BO", "BOLIVIA");
        Countries.put("BA", "BOSNIA AND HERZEGOVINA");
        Countries.put("BW", "BOTSWANA");
        Countries.put("BR", "BRAZIL");
        Countries.put("BN", "BRUNEI DARUSSALAM");
        Countries.put("BG", "BULGARIA");
        Countries.put("BF", "BURKINA FASO");
        Countries.put("BI", "BURUNDI");
        Countries.put("KH", "CAMBODIA");
        Countries.put("CM", "CAMEROON");
        Countries.put("CA", "CANADA");
        Countries.put("CV", "CAPE VERDE");
        Countries.put("KY", "CAYMAN ISLANDS");
        Countries.put("CF", "CENTRAL AFRICAN REPUBLIC");
        Countries.put("TD", "CHAD");
        Countries.put("CL", "CHILE");
        Countries.put("CN", "CHINA");
        Countries.put("CO", "COLOMBIA");
        Countries.put("CD", "CONGO, THE DEMOCRATIC REPUBLIC OF THE");
        Countries.put("CR", "COSTA RICA");
        Countries.put("CI", "COTE D'IVOIRE");
        Countries.put("HR", "CROATIA");
        Countries.put("CU", "CUBA");
        Countries.put("CY", "CYPRUS");
        Countries.put("CZ", "CZECH REPUBLIC");
        Countries.put("DK", "DENMARK");
        Countries.put("DM", "DOMINICA");
        Countries.put("DO", "DOMINICAN REPUBLIC");
        Countries.put("EC", "ECUADOR");
        Countries.put("EG", "EGYPT");
        Countries.put("SV", "EL SALVADOR");
        Countries.put("GQ", "EQUATORIAL GUINEA");
        Countries.put("EE", "ESTONIA");
        Countries.put("ET", "ETHIOPIA");
        Countries.put("FO", "FAROE ISLANDS");
        Countries.put("FJ", "FIJI");
        Countries.put("FI", "FINLAND");
        Countries.put("FR", "FRANCE");
        Countries.put("GF", "FRENCH GUIANA");
        Countries.put("PF", "FRENCH POLYNESIA");
        Countries.put("GA", "GABON");
        Countries.put("GM", "GAMBIA");
        Countries.put("GE", "GEORGIA");
        Countries.put("DE", "GERMANY");
        Countries.put("GH", "GHANA");
        Countries.put("GI", "GIBRALTAR");
        Countries.put("GR", "GREECE");
        Countries.put("GL", "GREENLAND");
        Countries.put("GD", "GRENADA");
        Countries.put("GP", "GUADELOUPE");
        Countries.put("GU", "GUAM");
        Countries.put("GT", "GUATEMALA");
        Countries.put("GN", "GUINEA");
        Countries.put("GY", "GUYANA");
        Countries.put("HT", "HAITI");
        Countries.put("VA", "HOLY SEE (VATICAN CITY STATE)");
        Countries.put("HN", "HONDURAS");
        Countries.put("HK", "HONG KONG");
        Countries.put("HU", "HUNGARY");
        Countries.put("IS", "ICELAND");
        Countries.put("IN", "INDIA");
        Countries.put("ID", "INDONESIA");
        Countries.put("IR", "IRAN, ISLAMIC REPUBLIC OF");
        Countries.put("IQ", "IRAQ");
        Countries.put("IE", "IRELAND");
        Countries.put("IL", "ISRAEL");
        Countries.put("IT", "ITALY");
        Countries.put("JM", "JAMAICA");
        Countries.put("JP", "JAPAN");
        Countries.put("JO", "JORDAN");
        Countries.put("KZ", "KAZAKHSTAN");
        Countries.put("KE", "KENYA");
        Countries.put("KP", "KOREA, DEMOCRATIC PEOPLE'S REPUBLIC OF");
        Countries.put("KR", "KOREA, REPUBLIC OF");
        Countries.put("KW", "KUWAIT");
        Countries.put("KG", "KYRGYZSTAN");
        Countries.put("LA", "LAO PEOPLE'S DEMOCRATIC REPUBLIC");
        Countries.put("LV", "LATVIA");
        Countries.put("LB", "LEBANON");
        Countries.put("LS", "LESOTHO");
        Countries.put("LR", "LIBERIA");
        Countries.put("LY", "LIBYAN ARAB JAMAHIRIYA");
        Countries.put("LI", "LIECHTENSTEIN");
        Countries.put("LT", "LITHUANIA");
        Countries.put("LU", "LUXEMBOURG");
        Countries.put("MO", "MACAU");
        Countries.put("MK", "MACEDONIA, THE FORMER YUGOSLAV REPUBLIC");
        Countries.put("MG", "MADAGASCAR");
        Countries.put("MW", "MALAWI");
        Countries.put("MY", "MALAYSIA");
        Countries.put("MV", "MALDIVES");
        Countries.put("ML", "MALI");
        Countries.put("MT", "MALTA");
        Countries.put("MQ", "MARTINIQUE");
        Countries.put("MR", "MAURITANIA");
        Countries.put("MU", "MAURITIUS");
        Countries.put("MX", "MEXICO");
        Countries.put("FM", "MICRONESIA, FEDERATED STATES OF");
        Countries.put("MD", "MOLDOVA, REPUBLIC OF");
        Countries.put("MC", "MONACO");
        Countries.put("MN", "MONGOLIA");
        Countries.put("ME", "MONTENEGRO");
        Countries.put("MA", "MOROCCO");
        Countries.put("MZ", "MOZAMBIQUE");
        Countries.put("MM", "MYANMAR");
        Countries.put("NA", "NAMIBIA");
        Countries.put("NP", "NEPAL");
        Countries.put("NL", "NETHERLANDS");
        Countries.put("AN", "NETHERLANDS ANTILLES");
        Countries.put("NC", "NEW CALEDONIA");
        Countries.put("NZ", "NEW ZEALAND");
        Countries.put("NI", "NICARAGUA");
        Countries.put("NE", "NIGER");
        Countries.put("NG", "NIGERIA");
        Countries.put("NO", "NORWAY");
        Countries.put("OM", "OMAN");
        Countries.put("PK", "PAKISTAN");
        Countries.put("PS", "PALESTINIAN TERRITORY,OCCUPIED");
        Countries.put("PA", "PANAMA");
        Countries.put("PG", "PAPUA NEW GUINEA");
        Countries.put("PY", "PARAGUAY");
        Countries.put("PE", "PERU");
        Countries.put("PH", "PHILIPPINES");
        Countries.put("PL", "POLAND");
        Countries.put("PT", "PORTUGAL");
        Countries.put("PR", "PUERTO RICO");
        Countries.put("QA", "QATAR");
        Countries.put("RE", "REUNION");
        Countries.put("RO", "ROMANIA");
        Countries.put("RU", "RUSSIAN FEDERATION");
        Countries.put("RW", "RWANDA");
        Countries.put("SH", "SAINT HELENA");
        Countries.put("LC", "SAINT LUCIA");
        Countries.put("VC", "SAINT VINCENT AND THE GRENADINES");
        Countries.put("WS", "SAMOA");
        Countries.put("SM", "SAN MARINO");
        Countries.put("SA", "SAUDI ARABIA");
        Countries.put("SN", "SENEGAL");
        Countries.put("RS", "SERBIA");
        Countries.put("SC", "SEYCHELLES");
        Countries.put("SL", "SIERRA LEONE");
        Countries.put("SG", "SINGAPORE");
        Countries.put("SK", "SLOVAKIA");
        Countries.put("SI", "SLOVENIA");
        Countries.put("SO", "SOMALIA");
        Countries.put("ZA", "SOUTH AFRICA");
        Countries.put("SS", "SOUTH SUDAN");
        Countries.put("ES", "SPAIN");
        Countries.put("LK", "SRI LANKA");
        Countries.put("SD", "SUDAN");
        Countries.put("SR", "SURINAME");
        Countries.put("SZ", "SWAZILAND");
        Countries.put("SE", "SWEDEN");
        Countries.put("CH", "SWITZERLAND");
        Countries.put("SY", "SYRIAN ARAB REPUBLIC");
        Countries.put("TW", "TAIWAN");
        Countries.put("TJ", "TAJIKISTAN");
        Countries.put("TZ", "TANZANIA, UNITED REPUBLIC OF");
        Countries.put("TH", "THAILAND");
        Countries.put("TG", "TOGO");
        Countries.put("TO", "TONGA");
        Countries.put("TT", "TRINIDAD AND TOBAGO");
        Countries.put("TN", "TUNISIA");
        Countries.put("TR", "TURKEY");
        Countries.put("TM", "TURKMENISTAN");
        Countries.put("UG", "UGANDA");
        Countries.put("UA", "UKRAINE");
        Countries.put("AE", "UNITED ARAB EMIRATES");
        Countries.put("GB", "UNITED KINGDOM");
        Countries.put("US", "UNITED STATES");
        Countries.put("UY", "URUGUAY");
        Countries.put("UZ", "UZBEKISTAN");
        Countries.put("VU", "VANUATU");
        Countries.put("VE", "VENEZUELA");
        Countries.put("VN", "VIET NAM");
        Countries.put("VG", "VIRGIN ISLANDS, BRITISH");
        Countries.put("VI", "VIRGIN ISLANDS, U. S.");
        Countries.put("WF", "WALLIS AND FUTUNA");
        Countries.put("YE", "YEMEN");
        Countries.put("YU", "YUGOSLAVIA");
        Countries.put("ZM", "ZAMBIA");
        Countries.put("ZW", "ZIMBABWE");

        // HashMap keeps no insertion order, so iterating this map does not give the countries in
        // the alphabetical order they are put above. A caller that needs a sorted list has to sort
        // it.
        return Countries;
    }

    /**
     * Same fill-and-return pattern as getCountries, but with lower-case codes and mixed-case
     * names. For example, after this runs, getKeyFromValueLanguages("German") gives "de", while
     * "GERMAN" gives null.
     */
    public static HashMap<String, String> getLanguages() {
        Languages.put("", "select one");
        Languages.put("en", "English");
        Languages.put("ar", "Arabic");
        Languages.put("zh", "Chinese");
        Languages.put("da", "Danish");
        Languages.put("nl", "Dutch");
        Languages.put("fi", "Finnish");
        Languages.put("fr", "French");
        Languages.put("de", "German");
        Languages.put("el", "Greek");
        Languages.put("iw", "Hebrew");
        Languages.put("hi", "Hindi");
        Languages.put("hu", "Hungarian");
        Languages.put("it", "Italian");
        Languages.put("ja", "Japanese");
        Languages.put("ko", "Korean");
        Languages.put("pl", "Polish");
        Languages.put("pt", "Portuguese");
        Languages.put("ro", "Romanian");
        Languages.put("ru", "Russian");
        Languages.put("sl", "Slovenian");
        Languages.put("es", "Spanish");
        Languages.put("sv", "Swedish");
        Languages.put("th", "Thai");
        Languages.put("tr", "Turkish");

        return Languages;
    }

    /**
     * Same fill-and-return pattern again, holding ten of the codes from getLanguages with
     * identical names.
     */
    public static HashMap<String, String> getSpokenLanguages() {
        SpokenLanguages.put("", "select one");
        SpokenLanguages.put("en", "English");
        SpokenLanguages.put("zh", "Chinese");
        SpokenLanguages.put("nl", "Dutch");
        SpokenLanguages.put("fr", "French");
        SpokenLanguages.put("de", "German");
        SpokenLanguages.put("it", "Italian");
        SpokenLanguages.put("ja", "Japanese");
        SpokenLanguages.put("ko", "Korean");
        SpokenLanguages.put("pt", "Portuguese");
        SpokenLanguages.put("es", "Spanish");

        return SpokenLanguages;
    }

    /**
     * Scans every entry and compares names with String.equals, so the match is exact and
     * case-sensitive; the first match in the map's iteration order wins. A null argument equals no
     * stored name and gives null. Before getCountries has run the map is empty, so a call with
     * "CANADA" gives null; after it has run, the same call gives "CA".
     */
    public static String getKeyFromValueCountries(String value) {
        for (Map.Entry<String, String> entry : Countries.entrySet()) {
            if (entry.getValue().equals(value)) {
                return entry.getKey();
            }
        }

        // Reached when no stored name equals the argument, which includes the case of an empty
        // map.
        return null;
    }

    /**
     * Works like getKeyFromValueCountries but over Languages, and returns null until getLanguages
     * has run at least once.
     */
    public static String getKeyFromValueLanguages(String value) {
        for (Map.Entry<String, String> entry : Languages.entrySet()) {
            if (entry.getValue().equals(value)) {
                return entry.getKey();
            }
        }

        return null;
    }

    /**
     * Works like the other lookups but over SpokenLanguages. A name such as "Danish" that exists
     * only in Languages returns null here, even after both getters have run.
     */
    public static String getKeyFromValueSpokenLanguages(String value) {
        for (Map.Entry<String, String> entry : SpokenLanguages.entrySet()) {
            if (entry.getValue().equals(value)) {
                return entry.getKey();
            }
        }

        return null;
    }
}
