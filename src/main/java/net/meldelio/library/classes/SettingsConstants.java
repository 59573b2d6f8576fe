/*
 * Holds the key names looked up in the bundled settings properties. Each value is the literal key
 * text, so changing a string changes which setting is read, while a constant's Java name can
 * change freely. ThemeManager compares the dark store view key with "yes", ignoring case, and any
 * other value picks the light theme.
 */
package net.meldelio.library.classes;

public class SettingsConstants{
	
	
    public static final String PAI = "PAI";
    public static final String StoreUrl = "StoreUrl";
    public static final String StoreSwitchUrl = "StoreSwitchUrl";
    public static final String StoreEditionsFile = "StoreEditionsFile";
    /**
     * Read as a plain string and passed to the statistics library as its server address, but only
     * when EnableStatistics is on.
     */
    public static final String StatisticsHost = "StatisticsHost";
    /**
     * Passed to the statistics library together with StatisticsHost during initStatistics.
     */
    public static final String StatisticsAppKey = "StatisticsAppKey";
    /**
     * Read through getBooleanProperty, so only "yes" in any case turns statistics on. A missing
     * key means off, and every statistics call then does nothing.
     */
    public static final String EnableStatistics = "EnableStatistics";
    
    
    public static final String PushServerUrl = "PushServerUrl";
    
    /** EmailSharing */
    public static final String DetailEmailSharing = "DetailEmailSharing";
    public static final String EmailSharingSubject = "EmailSharingSubject";
    public static final String EmailSharingBody = "EmailSharingBody";
    
    /** model: PDF */
    public static final String PDFVIEWING = "PDFViewing";
    
    public static final String HasFullTextSearch = "HasFullTextSearch";
    public static final String HasIndexSearch = "HasIndexSearch";
    public static final String UsesPushNotifications = "UsesPushNotifications";
    
    public static final String USE_INFO_BUTTON = "UseInfoButton";
    
    /** use dark theme */
    public static final String USES_DARK_STORE_VIEW = "UsesDarkStoreView";
    
    public static final String SingleStoreView = "SingleStoreView";
    
    /** use inapp billing */
    public static final String UsesInAppBilling = "UsesInAppBilling";
 
    public static final String SHOW_CODE = "ShowCode";
    
    public static final String ShowSplash = "ShowSplash";
    
    /** Settings StoreDetails */
    public static final String StoreDetailsFile = "StoreDetailsFile";
    
    public static final String ShowSingleStoreAd = "ShowSingleStoreAd";
    
    public static final String UseWhitePdfView = "UseWhitePdfView";
    
    public static final String SimpleStore = "SimpleStore";
 
    /** Ads */
    public static final String AdCode = "AdCode";
    
	public static final String UseComplexDownload = "UseComplexDownload";
	public static final String UsesSimpleDownloadDialog = "UsesSimpleDownloadDialog";
	public static final String PDFSharing = "PDFSharing";
	public static final String ShowDeviceIdMenu = "ShowDeviceIdMenu";

    
	
}
