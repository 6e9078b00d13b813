package com.weltenix.baladyat.maakom.libs;

/**
 * Process-wide mutable state shared by all screens. Values reset whenever the process restarts.
 */
public class PublicVariables {
    public static  int selectedMunicipality=0;
    public static final String myPreferences="public_data";
    // The server's endpoint; the system property mainUrl points runs and tests at another one.
    public static final String mainUrl=System.getProperty("mainUrl","https://services.example/api/mobile.php");
    // Shown when a request fails or its answer can't be read.
    public static final String errorMessage="حدث خطأ، يرجى المحاولة مرة أخرى";
    public static String userKey="";
    public static String userId="0";
    public static double lng=0.0;
    public static double lat=0.0;
}
