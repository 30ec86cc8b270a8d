/*
 * Gathers application-wide settings: feature switches, window title, update and help addresses,
 * file names and extensions, plus a few mutable flags for update handling.
 */
package almemex;

public class RTConstants {
    public static final boolean enableOnlineFunctions = false;
    public static final String mainWindowTitle = "almemex";
    public static final String updateHTTPFilename = "content.txt";

    /**
     * Private and static, so one update-failure flag is shared by the whole program and reached
     * only through the accessors below.
     */
    private static boolean updateFailed = false;

    public static boolean isUpdateFailed() {
        return updateFailed;
    }

    public static void setUpdateFailed(boolean updateFailed) {
        RTConstants.updateFailed = updateFailed;
    }


    public static final Boolean distriVersion = false;


    public static final String softwareVersion = "1.4";
    /**
     * Evaluated once when the class loads; lower-casing lets callers test the OS name with
     * case-sensitive string methods.
     */
    public static String OS = System.getProperty("os.name").toLowerCase();

    public static final String readableNameA1 = "myPlan";
    public static final String readableNameA2 = "myWay";
    public static final String updateUrl = "http://www.vendor.example/downloads/Income/Updates/almemexNG/";
    public static final String hotlineUrl = "http://www.product.example/kontakt/kontaktdaten/";
    public static final String downloadUrl = "http://www.product.example/service/downloads/";
    public static final String teamviewerUrlMac = "http://www.product.example/service/downloads/";
    public static final String teamviewerUrl = "http://www.vendor.example/downloads/software/TeamViewerQS_de.exe";

    public static final String backupDataExtension = "ctbackup";
    public static final String backupCycloDataExtension = "cdf";
    public static final String localDataFileName = "data.almemex";

    public static final boolean updateDebug = false;
    public static boolean updateDebugFromLocalFile = false;
    public static String updateDebugPath = "D:\\Temp";
    /**
     * Built once at class load from the starting path, giving D:\Temp\Test.zip; assigning
     * updateDebugPath later leaves this value unchanged.
     */
    public static String updateDebugFilename = RTConstants.updateDebugPath + "\\Test.zip";
}
