/*
 * Builds each server endpoint URL by appending an operation name to one base URL, all as static
 * constants fixed when the class loads.
 */
package com.pridero.epaper.android2.utility;

public class UrlUtils {

    // the "epaper.baseUrl" system property points the app at another server, such as a local one
    public static final String BaseUrl=System.getProperty("epaper.baseUrl", "http://newsportal.example/epaper/api/execute?op=");

    /**
     * The property is read once at class initialization, so changing it afterwards leaves these
     * constants unchanged; each URL is the base followed by its op name, for example
     * User.DirectRegisterConfirm.
     */
    public static final String UrlRegisterWithServer=BaseUrl+"User.DirectRegisterConfirm";

    public static final String UrlGetNewsRegions = BaseUrl+"News.GetRegions";

    public static final String UrlGetNewsByRegion = BaseUrl+"News.GetNewsAbstractByRegion";

    public static final String UrlGetNewsDetail=BaseUrl+"News.GetNewsDetail";

    public static final String UrlGetAds=BaseUrl+"Ad.GetAds";

    public static final String UrlMyProfile=BaseUrl+"User.GetProfile";

    public static final String UrlUpdateProfile=BaseUrl+"User.UpdateProfile";

    public static final String UrlAbout = BaseUrl+"App.AboutUs";
}
