package almemex;

import renrodor.Connector;

import java.awt.Desktop;
import java.io.IOException;
import java.net.URL;
import java.util.ResourceBundle;

import javafx.application.Application;
import javafx.event.EventHandler;
import javafx.geometry.HPos;
import javafx.geometry.Insets;
import javafx.geometry.VPos;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.ContentDisplay;
import javafx.scene.control.Label;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.ColumnConstraints;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.Priority;
import javafx.scene.layout.RowConstraints;
import javafx.scene.text.TextAlignment;
import javafx.stage.Stage;

import jfx.messagebox.MessageBox;

public class AlmeMex extends Application
{

    // RB
    ResourceBundle rb = ResourceBundle.getBundle("languages.bundle");
    // Stage
    private Stage dataBackupStage;
    private Stage dataDeleteStage;
    // Help button icons
    private Image imageManual = new Image(getClass().getResourceAsStream("/resource/Gebrauchsanleitung.png"));
    private Image imageHotline = new Image(getClass().getResourceAsStream("/resource/Servicehotline.png"));
    private Image imageTeamviewer = new Image(getClass().getResourceAsStream("/resource/Teamviewer.png"));
    private Image imageCalibrate = new Image(getClass().getResourceAsStream("/resource/DisplayKalibrieren.png"));
    // Help pane
    private static double helpPaneWidth = 600d;
    private static double helpPaneHeight = 400d;

    /**
     * Builds the fixed-size help screen: an intro row with text and logo, and below it four icon
     * buttons. Every button uses the shared "MainButtons" style id, and all labels come from the
     * language bundle.
     */
    private GridPane CreateHelpPane()
    {
        // helpGridPane:	[introGridPane] (at 0/0)
        // 					[manualButton] (at 1/0)
        // 					[hotlineButton] (at 1/1)
        // 					[teamviewerButton] (at 1/2)
        // 					[calibrateButton] (at 1/3)

        // Intro box to the help pane -> intro text and logo
        GridPane introGridPane = new GridPane();
        introGridPane.setId("UtilityScreenIntroBox");
        introGridPane.prefWidth(helpPaneWidth);
        introGridPane.prefHeight(100d);
        // The minimum size, not the prefWidth/prefHeight calls above, is what holds the intro box
        // at the full pane width and 100 px high.
        introGridPane.setMinSize(helpPaneWidth, 100d);
        Label introText = new Label(rb.getString("helpIntroString"));
        introText.setId("UtilityScreenIntroLabel");
        // Program Logo
        Image logo = new Image(getClass().getResourceAsStream("/resource/almemexSubLogo.png"));
        ImageView logoIV = new ImageView();
        // A fit size of 0 leaves the logo at its own pixel size; preserveRatio then has nothing to
        // scale.
        logoIV.setFitWidth(0d);
        logoIV.setFitHeight(0d);
        logoIV.setImage(logo);
        logoIV.setPreserveRatio(true);
        // Set Grid cell position
        GridPane.setRowIndex(introText, 0);
        GridPane.setColumnIndex(introText, 0);
        GridPane.setHalignment(introText, HPos.LEFT);
        GridPane.setMargin(introText, new Insets(0, 10, 10, 10));
        GridPane.setRowIndex(logoIV, 0);
        GridPane.setColumnIndex(logoIV, 1);
        GridPane.setHalignment(logoIV, HPos.RIGHT);
        GridPane.setMargin(logoIV, new Insets(0, 10, 10, 10));
        // Add to Pane
        introGridPane.getChildren().addAll(introText, logoIV);
        // Column constraints
        ColumnConstraints col1IntroGrid = new ColumnConstraints();
        // Two equal halves put the intro text on the left and the logo on the right of the intro
        // box.
        col1IntroGrid.setPercentWidth(50d);
        ColumnConstraints col2IntroGrid = new ColumnConstraints();
        col2IntroGrid.setPercentWidth(50d);
        // Add to pane
        introGridPane.getColumnConstraints().addAll(col1IntroGrid, col2IntroGrid);

        // Help buttons -> manual, hotline, remote support, display calibration
        // Button
        Button manualButton = new Button();
        manualButton.setId("MainButtons");
        manualButton.setContentDisplay(ContentDisplay.TOP);
        manualButton.setText(rb.getString("helpButtonStrings1"));
        manualButton.setWrapText(true);
        manualButton.setTextAlignment(TextAlignment.CENTER);
        // The button is sized to its icon plus 20 px so the wrapped, centred label stays under the
        // icon; a 100 px icon gives a 120 px button.
        manualButton.setPrefWidth(imageManual.getWidth() + 20d);
        manualButton.setGraphic(new ImageView(imageManual));
        // Button press event
        manualButton.setOnMouseClicked(new EventHandler<MouseEvent>()
        {
            @Override
            public void handle(MouseEvent event)
            {
                // Desktop is checked before use because getDesktop throws when the platform has no
                // desktop support; a null here routes the click to the osascript fallback.
                Desktop desktop = Desktop.isDesktopSupported() ? Desktop.getDesktop() : null;
                if (desktop != null && desktop.isSupported(Desktop.Action.BROWSE))
                {
                    try
                    {
                        // Any failure to open the browser is swallowed, so a click that cannot
                        // open the link does nothing visible.
                        desktop.browse(new URL("http://www.device-vendor.example/service/downloads/").toURI());
                    }
                    catch (Exception e)
                    {
                    }
                }
                else
                {
                    Runtime runtime = Runtime.getRuntime();
                    // The fallback hands the link to osascript as one "open location" script
                    // argument, so the URL sits inside escaped double quotes; a quote inside the
                    // URL would end the script string early.
                    String[] args = {"osascript", "-e", "open location \"" + "http://www.device-vendor.example/service/downloads/" + "\""};
                    try
                    {
                        // exec is fire-and-forget: the process is neither waited for nor read, and
                        // an IOException, for example when osascript is not on the path, is
                        // silently dropped.
                        runtime.exec(args);
                    }
                    catch (IOException e)
                    {
                    }
                }
            }
        });
        // Button
        Button hotlineButton = new Button();
        hotlineButton.setId("MainButtons");
        hotlineButton.setContentDisplay(ContentDisplay.TOP);
        hotlineButton.setText(rb.getString("helpButtonStrings2"));
        hotlineButton.setWrapText(true);
        hotlineButton.setTextAlignment(TextAlignment.CENTER);
        hotlineButton.setPrefWidth(imageHotline.getWidth() + 20d);
        hotlineButton.setGraphic(new ImageView(imageHotline));
        // Button press event
        hotlineButton.setOnMouseClicked(new EventHandler<MouseEvent>()
        {
            @Override
            public void handle(MouseEvent event)
            {
                Desktop desktop = Desktop.isDesktopSupported() ? Desktop.getDesktop() : null;
                if (desktop != null && desktop.isSupported(Desktop.Action.BROWSE))
                {
                    try
                    {
                        desktop.browse(new URL("http://www.device-vendor.example/kontakt/kontaktdaten/").toURI());
                    }
                    catch (Exception e)
                    {
                    }
                }
                else
                {
                    Runtime runtime = Runtime.getRuntime();
                    String[] args = {"osascript", "-e",
                            "open location \"" + "http://www.device-vendor.example/kontakt/kontaktdaten/" + "\""};
                    try
                    {
                        runtime.exec(args);
                    }
                    catch (IOException e)
                    {
                    }
                }
            }
        });
        // Button
        Button teamviewerButton = new Button();
        teamviewerButton.setId("MainButtons");
        teamviewerButton.setContentDisplay(ContentDisplay.TOP);
        teamviewerButton.setText(rb.getString("helpButtonStrings3"));
        teamviewerButton.setWrapText(true);
        teamviewerButton.setTextAlignment(TextAlignment.CENTER);
        teamviewerButton.setPrefWidth(imageTeamviewer.getWidth() + 20d);
        teamviewerButton.setGraphic(new ImageView(imageTeamviewer));
        // Button press event
        teamviewerButton.setOnMouseClicked(new EventHandler<MouseEvent>()
        {
            @Override
            public void handle(MouseEvent event)
            {
                Desktop desktop = Desktop.isDesktopSupported() ? Desktop.getDesktop() : null;
                if (desktop != null && desktop.isSupported(Desktop.Action.BROWSE))
                {
                    try
                    {
                        // The link depends on isMac(), and the same choice is repeated in the
                        // fallback below, so both branches must change together.
                        desktop.browse(new URL(!isMac() ? "http://www.parent-company.example/downloads/software/TeamViewerQS_de.exe" : "http://www.device-vendor.example/service/downloads/").toURI());
                    }
                    catch (Exception e)
                    {
                    }
                }
                else
                {
                    Runtime runtime = Runtime.getRuntime();
                    String[] args = {"osascript", "-e", "open location \"" + (!isMac() ? "http://www.parent-company.example/downloads/software/TeamViewerQS_de.exe" : "http://www.device-vendor.example/service/downloads/") + "\""};
                    try
                    {
                        runtime.exec(args);
                    }
                    catch (IOException e)
                    {
                    }
                }
            }
        });
        // Button
        Button calibrateButton = new Button();
        calibrateButton.setId("MainButtons");
        calibrateButton.setContentDisplay(ContentDisplay.TOP);
        calibrateButton.setText(rb.getString("helpButtonStrings4"));
        calibrateButton.setWrapText(true);
        calibrateButton.setTextAlignment(TextAlignment.CENTER);
        calibrateButton.setPrefWidth(imageCalibrate.getWidth() + 20d);
        calibrateButton.setGraphic(new ImageView(imageCalibrate));
        // Button press event
        calibrateButton.setOnMouseClicked(new EventHandler<MouseEvent>()
        {
            @Override
            public void handle(MouseEvent event)
            {
                // Calibration is only sent when the device reports itself connected; otherwise
                // only a warning box is shown.
                if (Connector.AlmeMexConnected())
                {
                    Connector.DisplayCalibration();
                    // The last argument is an opaque style flag for MessageBox; the value differs
                    // between the info box and the warning box below.
                    MessageBox.show(dataBackupStage, rb.getString("calibrateInfoBoxStrings2"),
                            rb.getString("calibrateInfoBoxStrings1"),
                            67174400);
                }
                else
                    MessageBox.show(dataDeleteStage, rb.getString("dataDeleteCyclotestNotConnectedWarningBoxStrings2"),
                            rb.getString("dataDeleteCyclotestNotConnectedWarningBoxStrings1"),
                            33619968);
            }
        });
        // Main pane
        GridPane helpGridPane = new GridPane();
        helpGridPane.setId("UtilityScreenGridPane");
        helpGridPane.prefWidth(helpPaneWidth);
        helpGridPane.prefHeight(helpPaneHeight);
        // Min and max are both the pane size, so the help pane keeps a fixed 600 x 400 layout
        // whatever its parent offers.
        helpGridPane.setMaxSize(helpPaneWidth, helpPaneHeight);
        helpGridPane.setMinSize(helpPaneWidth, helpPaneHeight);
        // Column constraints
        ColumnConstraints col1 = new ColumnConstraints();
        // One column per help button; the four percentages total 102, so GridPane scales them down
        // to fit the fixed width.
        col1.setPercentWidth(25d);
        ColumnConstraints col2 = new ColumnConstraints();
        col2.setPercentWidth(25d);
        ColumnConstraints col3 = new ColumnConstraints();
        col3.setPercentWidth(25d);
        ColumnConstraints col4 = new ColumnConstraints();
        col4.setPercentWidth(27d);
        // Add to pane
        helpGridPane.getColumnConstraints().addAll(col1, col2, col3, col4);
        // Row constraints
        RowConstraints row1 = new RowConstraints();
        RowConstraints row2 = new RowConstraints();
        // The first row is pinned at 120 px for the intro box, which is 100 px tall plus its 10 px
        // bottom margin.
        row1.setPrefHeight(120d);
        row1.setMaxHeight(120d);
        row1.setMinHeight(120d);
        // The button row takes all remaining height, about 280 px of the 400 px pane.
        row2.setVgrow(Priority.ALWAYS);
        // Add to pane
        helpGridPane.getRowConstraints().addAll(row1, row2);
        // Set Grid cell positions
        GridPane.setRowIndex(introGridPane, 0);
        GridPane.setColumnIndex(introGridPane, 0);
        // The intro box spans the first two of the four columns, about half the pane width.
        GridPane.setColumnSpan(introGridPane, 2);
        GridPane.setValignment(introGridPane, VPos.TOP);
        // All four buttons share row 1, one per column, in the order manual, hotline, remote
        // support, calibration.
        GridPane.setRowIndex(manualButton, 1);
        GridPane.setColumnIndex(manualButton, 0);
        GridPane.setHalignment(manualButton, HPos.CENTER);
        GridPane.setRowIndex(hotlineButton, 1);
        GridPane.setColumnIndex(hotlineButton, 1);
        GridPane.setHalignment(hotlineButton, HPos.CENTER);
        GridPane.setRowIndex(teamviewerButton, 1);
        GridPane.setColumnIndex(teamviewerButton, 2);
        GridPane.setHalignment(teamviewerButton, HPos.CENTER);
        GridPane.setRowIndex(calibrateButton, 1);
        GridPane.setColumnIndex(calibrateButton, 3);
        GridPane.setHalignment(calibrateButton, HPos.CENTER);
        // Add elements to pane
        helpGridPane.getChildren().addAll(introGridPane, manualButton, hotlineButton, teamviewerButton, calibrateButton);
        return (helpGridPane);
    }
}
