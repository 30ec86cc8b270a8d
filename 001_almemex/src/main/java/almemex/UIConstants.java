/*
 * Holds fixed UI settings: resource paths for fonts and images, window and chart sizes, and counts
 * for menu buttons and chart legends.
 */
package almemex;

public class UIConstants {
  public static final boolean enableFontSmoothing = false;
  public static final String fontPDF = "/resource/fonts/arialuni.ttf";

  public static final String[] mainButtonImageFilenames = {"/resource/BMI.png", "/resource/Update.png",
      "/resource/IconDatentransfer.png", "/resource/DataDeleteMain.png", "/resource/PersoenlicheDaten73.png",
      "/resource/Hilfe.png", "/resource/Systeminformation.png", "/resource/UpdateAvailable.png"};

  /**
   * App icons in four sizes, ordered from 16 to 128 pixels.
   */
  public static final String[] appIconsImageFilenames = {"/resource/iconApp16.png",
          "/resource/iconApp32.png",
          "/resource/iconApp48.png",
          "/resource/iconApp128.png"};

  public static final String uebeLogoResource = "/resource/uebeLogoNeu.png";

  /**
   * Kept as double, the type JavaFX uses for stage and scene sizes.
   */
  public static final double mainWindowsWidth = 1024;
  public static final double mainWindowsHeight = 610;
  public static final double chartSceneWidth = 1024;
  public static final double chartSceneHeight = 700;
  public static final double bmiSceneWidth = 1024;
  public static final double bmiSceneHeight = 650;
  public static final double chartMainWidth = 855;
  public static final double chartMainHeight = 200;

  /**
   * Not final, unlike the other counts, so code can change it at runtime.
   */
  public static int countMainButtons = 7;    // Anzahl der Buttons für das Menü

  public static final int countChartLegend1Strings = 3;
  public static final int countChartLegend2Strings = 4;
  public static final int countChartLegend3Strings = 5;
}
