package almemex;

import renrodor.Connector;

import java.awt.Desktop;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;
import java.awt.image.BufferedImageOp;
import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.ResourceBundle;

import javafx.application.Application;
import javafx.embed.swing.SwingFXUtils;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.geometry.HPos;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.geometry.VPos;
import javafx.scene.Node;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.ContentDisplay;
import javafx.scene.control.TableView;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.image.WritableImage;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.ColumnConstraints;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.RowConstraints;
import javafx.scene.paint.Color;
import javafx.scene.text.Text;
import javafx.scene.text.TextAlignment;
import javafx.stage.FileChooser;
import javafx.stage.Modality;
import javafx.stage.Stage;
import javafx.stage.StageStyle;

import javax.imageio.ImageIO;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.font.PDFont;
import org.apache.pdfbox.pdmodel.font.PDType0Font;
import org.apache.pdfbox.pdmodel.graphics.image.JPEGFactory;
import org.apache.pdfbox.pdmodel.graphics.image.PDImageXObject;
import org.imgscalr.Scalr;

public class AlmeMex extends Application {

    ResourceBundle rb = ResourceBundle.getBundle("languages.bundle");
    private static String userAlmeMexFullFileName;
    public static LocalDataStructure localDataStructure = new LocalDataStructure();
    private TableView cycleTable = new TableView<>();
    private Stage chartStage;
    private Image chartHeaderLogo = new Image(getClass().getResourceAsStream("/resource/chartLogo.png"));

private static BorderPane   bmiBorderPane = new BorderPane();
    private Stage bmiStage;
    private Scene sceneBMI;
    private static GridPane bmiSceneGridPane = new GridPane();
 private static AnchorPane bmiPane = new AnchorPane();
 private static HBox bmiSceneBottomBox = new HBox();


/**
 * Erstellt das BMI-Fenster
 * 
 * @param owner Besitzerfenster des modalen BMI-Fensters
 */
    private void CreateBMIWindow(final Stage owner) {

        bmiStage = new Stage(StageStyle.UTILITY);
        bmiStage.setResizable(false);                                                           // Feste Fenstergröße
        bmiStage.centerOnScreen();
        // Modality and owner must be set before the stage is first shown. JavaFX rejects them
        // afterwards.
        bmiStage.initModality(Modality.WINDOW_MODAL);
        bmiStage.initOwner(owner);

        // bmiBorderPane is static, so every BMI window shares the same node tree. A Node can
        // belong to only one scene at a time.
        sceneBMI = new Scene(bmiBorderPane);
        sceneBMI.getStylesheets().add("/css/almemex.css");
        sceneBMI.setFill( Color.TRANSPARENT);

        //----------------------------------------------------------------------
        // SCENE-LAYOUT
        //----------------------------------------------------------------------

        /**
         * The scene's bottom button bar
         */
        Image pdfButtonImage = new Image(getClass().getResourceAsStream("/resource/IconPdf.png"));
        Button pdfButton = new Button("", new ImageView(pdfButtonImage));
        pdfButton.setId("PDFButtons");
        pdfButton.setContentDisplay(ContentDisplay.TOP);
        pdfButton.setText(rb.getString("buttonGeneratePDFString"));
        pdfButton.setTextAlignment(TextAlignment.CENTER);
        pdfButton.setPrefWidth(pdfButtonImage.getWidth() + 20);
        pdfButton.setOnAction(new EventHandler<ActionEvent>() {
            @Override
            public void handle(ActionEvent e) {

                FileChooser fileChooser = new FileChooser();

                //Set extension filter for PDF files
                FileChooser.ExtensionFilter extentionFilter = new FileChooser.ExtensionFilter("PDF (*.pdf)", "*.pdf");
                fileChooser.getExtensionFilters().add(extentionFilter);

                //Set to last save path if it exists, otherwise to user directory
                String userDirectoryString = System.getProperty("user.home");
                // Falls back to the user home directory when the saved path is null, empty,
                // missing or not a directory.
                if (localDataStructure.lastSavePath != null && !localDataStructure.lastSavePath.equals("")) {
                    File f = new File(localDataStructure.lastSavePath);
                    if ((f.exists()) && (f.isDirectory())) {
                        userDirectoryString = localDataStructure.lastSavePath;
                    }
                }
                File userDirectory = new File(userDirectoryString);
                fileChooser.setInitialDirectory(userDirectory);
                fileChooser.setTitle(rb.getString("savePDFDialogBMI"));
                DateFormat dateFormat = new SimpleDateFormat("yyMMdd");
                Date now = new Date();
                //Using DateFormat format method we can create a string
                //representation of a date with the defined format.
                String strDate = dateFormat.format(now);
                // The suggested name starts with today's date as yyMMdd, so 2 files made on the
                // same day get the same suggestion.
                fileChooser.setInitialFileName(strDate + rb.getString("initalFileNameBMI"));

                File chosenFile = fileChooser.showSaveDialog(chartStage);

                if (chosenFile != null) {

                    // The chosen folder is stored and written to disk before the PDF is built. The
                    // next dialog opens there even if building the PDF fails later.
                    localDataStructure.lastSavePath = chosenFile.getParent();                                                           // Update LastSavedPath
                    GenericUtils.saveDataStructure(userAlmeMexFullFileName, localDataStructure);                               // Save local LocalDataStructure to file to keep last path information

                    PDDocument doc = null;
                    PDPage page = null;
                    PDImageXObject ximage = null;
                    PDImageXObject xAlmeMexImage = null;
                    PDImageXObject xUebeLogoImage = null;

                    try {
                        // Create a new PDF document
                        doc = new PDDocument();
                       page = new PDPage(PDRectangle.A4);
                       page.setRotation(90);                                                            // Das Format ist für Hochkant, für diagramme machen wir hier Querformat

                        // The page is rotated by 90 degrees, so its landscape height is the A4
                        // width and its landscape width is the A4 height. After rounding,
                        // pageHeight is 595 and pageWidth is 842.
                        final int pageHeight = Math.round(PDRectangle.A4.getWidth());
                        final int pageWidth = Math.round(PDRectangle.A4.getHeight());
                        final int printHeight = pageHeight;
                        // 120 points come off the long edge, 60 on each side, so the print pane is
                        // 722 by 595.
                        final int printWidth = pageWidth - 120;                                                    // Ränder ( 60px oben, unten )
    

                        doc.addPage(page);
                        PDFont font = PDType0Font.load(doc, getClass().getResourceAsStream("/resource/fonts/arialuni.ttf"));

                        //----------------------------------------------------------------------
                        // BUILD PRINT PANE
                        //----------------------------------------------------------------------
                        BorderPane tempPane = new BorderPane();
                        // Preferred and maximum sizes are both fixed so the off-screen pane
                        // matches the printable area exactly.
                        tempPane.setPrefWidth(printWidth);
                        tempPane.setPrefHeight(printHeight);
                        tempPane.setMaxWidth(printWidth);
                        tempPane.setMaxHeight(printHeight);

                        final Scene tempPrintScene = new Scene(tempPane);
                        tempPrintScene.getStylesheets().add("/css/almemex.css");
                        tempPrintScene.setFill(Color.WHITE);
                        tempPane.setId("PrintPane");


                        Connector.CycleType selectedCycle = (Connector.CycleType) cycleTable.getSelectionModel().getSelectedItem();

                        AnchorPane tempAnchorPane = new AnchorPane();

                        tempAnchorPane = GenerateBMIAnchorPane(false, true, printWidth, printHeight, localDataStructure.bmiData );

                        tempAnchorPane.setPrefWidth(printWidth);
                        tempAnchorPane.setPrefHeight(printHeight);
                        tempAnchorPane.setMaxWidth(printWidth);
                        tempAnchorPane.setMaxHeight(printHeight);
                        tempPane.setCenter(tempAnchorPane);

                        // get logo image
                        BufferedImage bufferedImage = ImageIO.read(getClass().getResourceAsStream("/resource/almemexTest.png"));
                        PDImageXObject xLogoImage = JPEGFactory.createFromImage(doc, bufferedImage);


                        // The snapshot is taken from a scene that is never shown, so its size
                        // comes from the preferred and maximum sizes set above.
                        WritableImage snapshot = tempPane.snapshot(null, null);
                        bufferedImage = new BufferedImage(550, 400, BufferedImage.TYPE_INT_ARGB);
                        BufferedImage bfImg = SwingFXUtils.fromFXImage(snapshot, bufferedImage);

                        BufferedImage awtImage = new BufferedImage(printWidth, printHeight, BufferedImage.TYPE_INT_RGB);

                        Graphics2D g = awtImage.createGraphics();
                        g.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
                        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
                        g.setRenderingHint(RenderingHints.KEY_COLOR_RENDERING, RenderingHints.VALUE_COLOR_RENDER_QUALITY);
                        g.drawImage(bfImg, 0, 0, printWidth, printHeight, null);
                        g.dispose();

                        Scalr.resize(bfImg, Scalr.Method.ULTRA_QUALITY, Scalr.Mode.FIT_EXACT, (int) PDRectangle.A4.getHeight(), (int) PDRectangle.A4.getWidth(), new BufferedImageOp[0]);

                        //----------------------------------------------------------------------
                        // CREATE PDF (CONTENT, HEADER, FOOTER ETC...)
                        //----------------------------------------------------------------------
                        //----------------------------------------------------------------------
                        // DRAW CHART
                        //----------------------------------------------------------------------
                        ximage = JPEGFactory.createFromImage(doc, AlmeMex.rotateImage(bfImg, 270), 1);

                        int marginTop = 20;
                        int marginRight = 20;
                        PDPageContentStream content = new PDPageContentStream(doc, page);
                        // The chart image is placed 100 points from the page origin along x, with
                        // no offset along y.
                        content.drawImage(ximage, 100, 0);

                        //----------------------------------------------------------------------
                        // DRAW LOGO
                        //----------------------------------------------------------------------
                        content.drawXObject(xLogoImage, 10, 10, 60, 173);

                        // draw header title
                        content.beginText();
                        content.setFont(font, 14);

                        //----------------------------------------------------------------------
                        // DRAW HEADER TITLE  --- > WRITE TEXT GRAPHICALLY ROTATES
                        //----------------------------------------------------------------------
                        int fontSize = 12;
                        content.setFont(font, fontSize);
                        // Font widths come in units of 1/1000 em, so they are divided by 1000 and
                        // scaled by the font size. For example, 5000 units at 12 pt gives 60 pt.
                        float titleWidth = font.getStringWidth(rb.getString("bmiHeaderTitleString")) / 1000 * fontSize;
                        float titleHeight = font.getFontDescriptor().getFontBoundingBox().getHeight() / 1000 * fontSize;
                        // With text rotated by PI/2, the first coordinate moves away from the top
                        // edge of the landscape view. The second runs along the long edge, so half
                        // the title width is taken off the centre to centre the title.
                        content.setTextRotation( Math.PI/2, (marginTop + fontSize), ((pageWidth / 2) - (titleWidth / 2)));
                        content.drawString(rb.getString("bmiHeaderTitleString"));

                        //----------------------------------------------------------------------
                        // DRAW INFO TEXTS
                        //----------------------------------------------------------------------


                         SimpleDateFormat  formatter = new SimpleDateFormat("dd.MM.yyyy");
                         Date currentTime = new Date();

                         fontSize = 10;
                         int stringSpacer = 0;

                        content.setFont(font, fontSize);

                        // CHECK IF Name is to be shown.

                        if (localDataStructure.printUserName == false) {
                            titleWidth = font.getStringWidth(rb.getString("bmiHeaderStrings1") + " " + localDataStructure.userName) / 1000 * fontSize;
                            // Right-aligns the line, so it ends marginRight points before the end
                            // of the long edge.
                            content.setTextRotation( Math.PI/2, (marginTop + (stringSpacer)), pageWidth - titleWidth - marginRight);
                            content.drawString(rb.getString("bmiHeaderStrings1") + " " + localDataStructure.userName);
                            // Each printed line moves the next one 14 points further down in the
                            // rotated view. Hidden lines take no space, so the remaining lines
                            // close up.
                            stringSpacer = stringSpacer + 14 ;
                        }

                        // The e-mail line is drawn only when printEmail is false.
                        if (localDataStructure.printEmail == false) {
                            titleWidth = font.getStringWidth(rb.getString("bmiHeaderStrings2") + " " + localDataStructure.email) / 1000 * fontSize;
                            content.setTextRotation( Math.PI/2, (marginTop + (stringSpacer)), pageWidth - titleWidth - marginRight);
                            content.drawString(rb.getString("bmiHeaderStrings2") + " " + localDataStructure.email);
                            stringSpacer = stringSpacer + 14 ;
                        }

                         titleWidth = font.getStringWidth(rb.getString("bmiHeaderStrings3") + " " + (formatter.format(currentTime))) / 1000 * fontSize;
                        content.setTextRotation( Math.PI/2, (marginTop + (stringSpacer)), pageWidth - titleWidth - marginRight);
                        content.drawString(rb.getString("bmiHeaderStrings3")+ " " + (formatter.format(currentTime)));
                        stringSpacer = stringSpacer + 14 ;

                        titleWidth = font.getStringWidth(rb.getString("bmiHeaderStrings4") + " " + localDataStructure.serialNumber) / 1000 * fontSize;
                        content.setTextRotation( Math.PI/2, (marginTop + (stringSpacer)), pageWidth - titleWidth - marginRight);
                        content.drawString(rb.getString("bmiHeaderStrings4")+ " " + localDataStructure.serialNumber);
                        stringSpacer = stringSpacer + 14 ;

                        titleWidth = font.getStringWidth(rb.getString("bmiFooterStrings1") + " " + String.valueOf(localDataStructure.bmiData.body_height)) / 1000 * fontSize;
                        content.setTextRotation( Math.PI/2, (marginTop + (stringSpacer)), pageWidth - titleWidth - marginRight);
                        content.drawString(rb.getString("bmiFooterStrings1") + " " + String.valueOf(localDataStructure.bmiData.body_height));
                        stringSpacer = stringSpacer + 14 ;


                        String eingabeRythmus;
                        // Only an acquisition rate of exactly 7 selects the first rhythm text.
                        // Every other value, 0 included, selects the second.
                        if (localDataStructure.bmiData.acquisition_rate == 7) {
                            eingabeRythmus = rb.getString("bmiEingabeRythmusStrings1");
                        } else {
                            eingabeRythmus = rb.getString("bmiEingabeRythmusStrings2");
                        }

                        titleWidth = font.getStringWidth(rb.getString("bmiFooterStrings2") + " " +  eingabeRythmus) / 1000 * fontSize;
                        content.setTextRotation( Math.PI/2, (marginTop + (stringSpacer)), pageWidth - titleWidth - marginRight);
                        content.drawString(rb.getString("bmiFooterStrings2") + " " + eingabeRythmus );

                        // All text lines are written inside one text block, which must be ended
                        // before the stream is closed.
                        content.endText();
                        // The content stream must be closed before doc.save, or the page content
                        // is not complete.
                        content.close();

                        // ".pdf" is appended only when the name has no dot at all. A name such as
                        // "report.v2" is saved without it.
                        if (chosenFile.getName().contains(".") == false) {
                            chosenFile = new File(chosenFile.getAbsolutePath() + ".pdf");
                        }

                        String saveFileName = chosenFile.toString();
                        doc.save(saveFileName);
                        doc.close();

                        Desktop dt = Desktop.getDesktop();
                        dt.open(new File(saveFileName));

                    } catch (Exception ex) {
                    }
                }
            }

        });
        /**
         * Button bar for bottom controls
         */
        bmiSceneBottomBox.setPadding(new Insets(10, 10, 10, 10));
        bmiSceneBottomBox.setSpacing(0);
        bmiSceneBottomBox.setAlignment(Pos.CENTER_LEFT);
        // The button has not been laid out yet, so getWidth() is still 0 here and the box width is
        // 70.
        bmiSceneBottomBox.setPrefWidth(pdfButton.getWidth() + 70);
        bmiSceneBottomBox.setMinWidth(pdfButton.getWidth() + 70);
        bmiSceneBottomBox.getChildren().add(pdfButton);

        //----------------------------------------------------------------------
        // CREATE IMAGE
        //----------------------------------------------------------------------
        ImageView headerLogoIV = new ImageView();
        headerLogoIV.setFitWidth(1024.0 / 3);
        // This overrides the width set on the line above. A fit size of 0 means the image keeps
        // its own size.
        headerLogoIV.setFitWidth(0);
        headerLogoIV.setFitHeight(0);
        headerLogoIV.setImage(chartHeaderLogo);
        headerLogoIV.setPreserveRatio(true);
        headerLogoIV.setX(0);
        headerLogoIV.setY(0);
        //----------------------------------------------------------------------
        // CREATE TEXT
        //----------------------------------------------------------------------
        Text headerText = new Text();
        headerText.setText(rb.getString("bmiHeaderTitleString"));
        headerText.setId("MainScreenLabels");
        headerText.setX(0);
        headerText.setY(0);
        headerText.setX(0);
        headerText.setY(0);

        /**
         * Top Pane for Logo and Title
         */
        bmiSceneGridPane.prefWidth(1024);
        bmiSceneGridPane.prefHeight(650);
        bmiSceneGridPane.setMaxSize(1024, 650);
        // Rows and columns are added to the static grid on every call, not replaced. Repeated
        // calls therefore append further constraints.
        bmiSceneGridPane.getRowConstraints().add(new RowConstraints(50));
        bmiSceneGridPane.getRowConstraints().add(new RowConstraints(50));
        // The three equal columns split 1024 pixels, about 341.3 each. The logo sits in column 0
        // and the title in column 1.
        bmiSceneGridPane.getColumnConstraints().add(new ColumnConstraints(1024.0 / 3));
        bmiSceneGridPane.getColumnConstraints().add(new ColumnConstraints(1024.0 / 3));
        bmiSceneGridPane.getColumnConstraints().add(new ColumnConstraints(1024.0 / 3));
        GridPane.setColumnIndex(headerLogoIV, 0);
        GridPane.setHalignment(headerLogoIV, HPos.CENTER);
        GridPane.setValignment(headerLogoIV, VPos.CENTER);
        GridPane.setColumnIndex(headerText, 1);
        bmiSceneGridPane.getChildren().addAll(new Node[]{headerLogoIV, headerText});
        GridPane.setHalignment(headerText, HPos.CENTER);
        GridPane.setValignment(headerText, VPos.CENTER);


        bmiBorderPane.setPrefWidth(1024);
        bmiBorderPane.setPrefHeight(650);
        bmiBorderPane.setId("MainPane");
        bmiBorderPane.setTop(bmiSceneGridPane);
        bmiBorderPane.setCenter(bmiPane);
        bmiBorderPane.setBottom(bmiSceneBottomBox);

        bmiStage.setScene(sceneBMI);

    }

    /**
     * Rotates an image by a multiple of 90 degrees into a new RGB image, which drops any alpha.
     * For 0, 180 or 360 the size is kept. For any other value, width and height are swapped, for
     * example 550x400 becomes 400x550 at 270.
     */
    public static BufferedImage rotateImage(BufferedImage inputImage, int rotate) {

        int X = 0;
        int Y = 0;
        if (rotate == 0 || rotate == 180 || rotate == 360) {
            X = inputImage.getWidth(null);
            Y = inputImage.getHeight(null);
        } else {
            X = inputImage.getHeight(null);
            Y = inputImage.getWidth(null);
        }

        BufferedImage sourceBI = new BufferedImage(X, Y, BufferedImage.TYPE_INT_RGB);
        AffineTransform at = new AffineTransform();

        // Rotates about the centre of the output image. The translation computed next moves the
        // result back into the visible area.
        at.rotate(Math.toRadians(rotate), sourceBI.getWidth() / 2, sourceBI.getHeight() / 2);
        AffineTransform translationTransform;
        translationTransform = findTranslation(at, sourceBI, rotate);
        // preConcatenate applies the translation after the rotation, in output space.
        at.preConcatenate(translationTransform);

        Graphics2D g = (Graphics2D) sourceBI.getGraphics();
        g.setTransform(at);
        g.drawImage(inputImage, 0, 0, null);
        // The Graphics2D is not disposed here, and the returned image is a new buffer that leaves
        // the input unchanged.
        return sourceBI;
    }

    /**
     * Finds where a reference corner lands after the rotation and returns the translation that
     * moves it back to the origin. For 180 the bottom-left corner is used, and for every other
     * angle the top-left corner.
     */
    private static AffineTransform findTranslation(AffineTransform at, BufferedImage bi, int rotate) {

        Point2D p2din, p2dout;
        double xtrans = 0;
        double ytrans = 0;
        AffineTransform tat = new AffineTransform();
        if (rotate == 180) {
            p2din = new Point2D.Double(0, bi.getHeight());
        } else {
            p2din = new Point2D.Double(0, 0);
        }
        p2dout = at.transform(p2din, null);

        // At 270 the offset is taken from the transformed x coordinate, and for other angles from
        // y. The same value is then used for both axes.
        if (rotate == 270) {
            ytrans = p2dout.getX();
            xtrans = ytrans;
        } else {
            xtrans = p2dout.getY();
            ytrans = xtrans;

        }
        // Both components are negated, so the transformed reference point ends up at (0, 0).
        tat.translate(-ytrans, -xtrans);
        return tat;
    }
}
