package almemex;

import renrodor.Connector;

import java.awt.Desktop;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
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

public class AlmeMex extends Application {

    ResourceBundle rb = ResourceBundle.getBundle("languages.bundle");
    private static String userAlmeMexFullFileName;
    public static LocalDataStructure localDataStructure = new LocalDataStructure();

    private static BorderPane chartBorderPane = new BorderPane();
    private Stage chartStage;
    private Scene sceneChart;
    private static GridPane chartSceneGridPane = new GridPane();
    private static AnchorPane chartPane = new AnchorPane();
    private static HBox chartSceneBottomBox = new HBox();
    private Image chartHeaderLogo = new Image(getClass().getResourceAsStream("/resource/chartLogo.png"));
    
    // Information Table Data
    private TableView cycleTable = new TableView<>();
        
    private void CreateChartWindow(Stage owner) {
        
        chartStage = new Stage(StageStyle.UTILITY);
        chartStage.setResizable(false);
        chartStage.initModality(Modality.WINDOW_MODAL);
        chartStage.initOwner(owner);
        
        sceneChart = new Scene(chartBorderPane);
        sceneChart.getStylesheets().add("/css/almemex.css");
        sceneChart.setFill(Color.TRANSPARENT);
        
        Image pdfButtonImage = new Image(this.getClass().getResourceAsStream("/resource/IconPdf.png"));
        Button pdfButton = new Button("",new ImageView(pdfButtonImage));
        pdfButton.setId("PDFButtons");
        pdfButton.setContentDisplay(ContentDisplay.TOP);
        pdfButton.setText(rb.getString("buttonGeneratePDFString"));
        pdfButton.setTextAlignment(TextAlignment.CENTER);
        // The button is 20 pixels wider than its icon so the label below the icon has room.
        pdfButton.setPrefWidth(pdfButtonImage.getWidth()+20);
        
        pdfButton.setOnAction(new EventHandler<ActionEvent>() {
            
            @Override
            public void handle(ActionEvent e) {                       
                float inch = 72;
                FileChooser fileChooser = new FileChooser();
 
                //Set extension filter
                FileChooser.ExtensionFilter extentionFilter = new FileChooser.ExtensionFilter("PDF (*.pdf)", "*.pdf");
                fileChooser.getExtensionFilters().add(extentionFilter);
                
                //Set to user directory or go to default if cannot access
                String userDirectoryString = System.getProperty("user.home");
                
                // The last save folder is used only when it is set, non-empty and still an
                // existing directory; otherwise the dialog starts in the user's home folder.
                if((localDataStructure.lastSavePath != null) && !(localDataStructure.lastSavePath.equals(""))) {
                    File f = new File(localDataStructure.lastSavePath);
                    if(f.exists() && f.isDirectory()) {
                        userDirectoryString = localDataStructure.lastSavePath;
                    }
                }
                
                File userDirectory = new File(userDirectoryString);
                fileChooser.setInitialDirectory(userDirectory);
                fileChooser.setTitle(rb.getString("savePDFDialogCycle"));
                
                DateFormat dateFormat = new SimpleDateFormat("yyMMdd");
                Date now = new Date();
                String strDate = dateFormat.format(now);
                // The suggested file name starts with the current date as yyMMdd, for example
                // 240315 followed by the localised suffix.
                fileChooser.setInitialFileName(strDate+rb.getString("initalFileNameProfil"));
                
                //Show save file dialog
                File chosenFile = fileChooser.showSaveDialog(chartStage);
                
                if (chosenFile != null) {
                    // The chosen folder is stored and saved straight away, so the next dialog
                    // opens there even if building the PDF fails afterwards.
                    localDataStructure.lastSavePath = chosenFile.getParent();
                    GenericUtils.saveDataStructure(userAlmeMexFullFileName,localDataStructure);
                    
                    PDDocument doc = null;
                    PDPage page = null;
                    PDImageXObject xAlmeMexImage = null;
                    PDImageXObject xUebeLogoImage = null;
                    PDImageXObject xChartImage = null;
                    try {
                        doc = new PDDocument();
                        page = new PDPage(PDRectangle.A4);
                        page.setRotation(90);

                        // The page is rotated 90 degrees, so the landscape height is the A4 width
                        // and the landscape width is the A4 height; A4 is about 595 by 842 points,
                        // giving 595 and 842 here.
                        int pageHeight = Math.round(PDRectangle.A4.getWidth());
                        int pageWidth = Math.round(PDRectangle.A4.getHeight());
                        
                        int printHeight = pageHeight;
                        // The chart is 150 points narrower than the landscape page, leaving the
                        // strip on the left for the logo and header text; 842 - 150 = 692.
                        int printWidth = pageWidth - 150;
                        
                        doc.addPage(page);

                        PDFont font = PDType0Font.load(doc,this.getClass().getResourceAsStream("/resource/fonts/arialuni.ttf"));
						
                        BufferedImage bufferedImage =ImageIO.read(this.getClass().getResourceAsStream("/resource/almemexTest.png"));
                        PDImageXObject xLogoImage = JPEGFactory.createFromImage(doc, bufferedImage);
                        
                        // Temporäre BorderPane mit einem AnchorPane zum Drucken
                        BorderPane tempPane = new BorderPane();
                        tempPane.setPrefWidth(printWidth);
                        tempPane.setPrefHeight(printHeight);
                        tempPane.setMaxWidth(printWidth);;
                        tempPane.setMaxHeight(printHeight);
                        
                        Scene tempPrintScene = new Scene(tempPane);
                        tempPrintScene.getStylesheets().add("/css/almemex.css");
                        tempPrintScene.setFill(Color.WHITE);
                        tempPane.setId("PrintPane");
                        // The print layout is built in its own scene with the same stylesheet so
                        // the snapshot takes the same styling as the on-screen chart.
                        Connector.CycleType selectedCycle = (Connector.CycleType) cycleTable.getSelectionModel().getSelectedItem();
                        AnchorPane  tempAnchorPane = new AnchorPane();
                        tempAnchorPane=GenerateChartAnchorPane(false, true,printWidth, printHeight, selectedCycle, localDataStructure.almemexActiveCycle, localDataStructure.almemexMode);
                        tempAnchorPane.setPrefWidth(printWidth);
                        tempAnchorPane.setPrefHeight(printHeight);
                        tempAnchorPane.setMaxWidth(printWidth);;
                        tempAnchorPane.setMaxHeight(printHeight);
                        tempPane.setCenter(tempAnchorPane);
                        
                        // Generiere Screenshot und speichere ihn dann in ein graphics2d image
                        WritableImage snapshot = tempPane.snapshot(null, null);
                        bufferedImage = new BufferedImage(550, 400, BufferedImage.TYPE_INT_ARGB);
                        // The snapshot is copied into an ARGB image; the chart image for the PDF
                        // is taken from this copy.
                        BufferedImage bfImg = SwingFXUtils.fromFXImage(snapshot, bufferedImage);
                        
                        BufferedImage awtImage = new BufferedImage(printWidth, printHeight, BufferedImage.TYPE_INT_RGB);
                        Graphics2D g = awtImage.createGraphics();
                        g.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
                        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
                        g.setRenderingHint(RenderingHints.KEY_COLOR_RENDERING, RenderingHints.VALUE_COLOR_RENDER_QUALITY);
                        g.drawImage(bfImg,0,0,printWidth*2, printHeight*2, null);
                        g.dispose();

                        
                        // The chart bitmap is turned by 270 degrees so that it reads upright once
                        // the viewer applies the page's 90 degree rotation; quality 1f keeps the
                        // JPEG at its highest setting.
                        xChartImage = JPEGFactory.createFromImage(doc, rotateImage(bfImg,270),1f);
                        
                        int marginTop = 20;
                        int marginRight = 20;

                        PDPageContentStream content = new PDPageContentStream(doc, page);
                        content.drawImage(xChartImage, 100, 0);
                        content.drawXObject(xLogoImage, 10, 10, 60, 173);

                        int fontSize = 12;
                        content.beginText();
                        content.setFont(font, fontSize);
                        content.setFont(font, fontSize);
                        // Font widths are given in thousandths of the em, so dividing by 1000 and
                        // multiplying by the point size gives points.
                        float titleWidth = font.getStringWidth(rb.getString("chartHeaderTitleString")) / 1000 * fontSize;
                        float titleHeight = font.getFontDescriptor().getFontBoundingBox().getHeight() / 1000 * fontSize;

                        // Text is turned by a quarter turn to match the rotated page; the title is
                        // centred along the long edge by starting half its width before the
                        // middle, for example 421 - 60 = 361 for a 120 point wide title.
                        content.setTextRotation(Math.PI / 2, marginTop + fontSize, pageWidth / 2 - titleWidth / 2);
                        content.drawString(rb.getString("chartHeaderTitleString"));
						
						SimpleDateFormat formatter = new SimpleDateFormat("dd.MM.yyyy");
                        Date currentTime = new Date();
                        fontSize = 10;                        
                        int stringSpacer = 0;
                        content.setFont(font, fontSize);
                        
                        // The name line is written only when printUserName is false; the email
                        // line below follows the same rule with printEmail.
                        if((localDataStructure.printUserName == false)) {
                            // Each header line is right-aligned against the right margin and
                            // stepped 15 points further along by stringSpacer, so lines only
                            // advance for the entries actually drawn.
                            titleWidth = font.getStringWidth(rb.getString("chartHeaderStrings1") + " " + localDataStructure.userName  ) / 1000 * fontSize;
                            content.setTextRotation(Math.PI / 2, marginTop+stringSpacer, pageWidth-titleWidth - marginRight);
                            content.drawString(rb.getString("chartHeaderStrings1") + " " + localDataStructure.userName  );
                            stringSpacer +=15;
                        }
                        
                        if((localDataStructure.printEmail  == false)) {
                            titleWidth = font.getStringWidth(rb.getString("chartHeaderStrings2") + " " + localDataStructure.email ) / 1000 * fontSize;
                            content.setTextRotation(Math.PI / 2, marginTop+stringSpacer, pageWidth-titleWidth - marginRight);
                            content.drawString(rb.getString("chartHeaderStrings2") + " " + localDataStructure.email );
                            stringSpacer +=15;
                        }
						
						titleWidth = font.getStringWidth(rb.getString("chartHeaderStrings3") + " " + formatter.format(currentTime) ) / 1000 * fontSize;
						content.setTextRotation(Math.PI / 2, marginTop+stringSpacer, pageWidth-titleWidth - marginRight);
						content.drawString(rb.getString("chartHeaderStrings3") + " " + formatter.format(currentTime)  );
                        stringSpacer +=15;
                        
						// selectedCycle comes from the table selection; with no row selected it is
						// null, this access throws, and the catch below ends the export with no
						// file written.
						titleWidth = font.getStringWidth(rb.getString("chartHeaderStrings4") + " " + String.valueOf(selectedCycle.Length) ) / 1000 * fontSize;
						content.setTextRotation(Math.PI / 2, marginTop+stringSpacer, pageWidth-titleWidth - marginRight);
						content.drawString(rb.getString("chartHeaderStrings4") + " " + String.valueOf(selectedCycle.Length)  );
                        stringSpacer +=15;
                        
						titleWidth = font.getStringWidth(rb.getString("chartHeaderStrings5") + " " + localDataStructure.serialNumber ) / 1000 * fontSize;
						content.setTextRotation(Math.PI / 2, marginTop+stringSpacer, pageWidth-titleWidth - marginRight);
						content.drawString(rb.getString("chartHeaderStrings5") + " " + localDataStructure.serialNumber  );

                        
                        content.endText();
                        content.close();
                                                
                        // A name without any dot gets ".pdf" appended; a name that already holds a
                        // dot anywhere is kept as typed, whatever its extension.
                        if (!chosenFile.getName().contains(".")) {
                            chosenFile = new File(chosenFile.getAbsolutePath() + ".pdf");
                        }
                        String saveFileName = chosenFile.toString();
                        doc.save(saveFileName);
                        doc.close();
                        Desktop dt = Desktop.getDesktop();
                        // The saved file is opened with the system's default viewer; on a platform
                        // without desktop support this throws into the catch after the PDF has
                        // already been written.
                        dt.open(new File(saveFileName));
                        
                    } catch (Exception ex) {
                    }
                }

            }
            
            });

        
        // Bottom Chart Scene Box Style
        chartSceneBottomBox.setPadding(new Insets(10,10,10,10));     
        chartSceneBottomBox.setSpacing(0);
        // These sizes are taken from the button before it is shown, when its width and height may
        // still be zero.
        chartSceneBottomBox.setPrefHeight(pdfButton.getHeight()+10);
        chartSceneBottomBox.setPrefWidth(pdfButton.getWidth()+70);
        chartSceneBottomBox.setMinWidth(pdfButton.getWidth()+70);
        chartSceneBottomBox.setAlignment(Pos.CENTER_LEFT);
        chartSceneBottomBox.getChildren().add(pdfButton);

       
        // Gridpane mit Symbol und Titel
        ImageView headerLogoIV = new ImageView();
        headerLogoIV.setFitWidth(341.3333333333333);
        headerLogoIV.setFitWidth(0);
        headerLogoIV.setFitHeight(0);
        headerLogoIV.setImage(chartHeaderLogo);
        headerLogoIV.setPreserveRatio(true);
        headerLogoIV.setX(0);
        headerLogoIV.setY(0);
        
        
        Text headerText = new Text();
        headerText.setText(rb.getString("chartHeaderTitleString"));
        headerText.setId("MainScreenLabels");
        headerText.setX(0);
        headerText.setY(0);
        

        chartSceneGridPane.prefWidth(1024.0);
        chartSceneGridPane.prefHeight(700.0);
        chartSceneGridPane.setMaxSize(1024.0, 700.0);
        chartSceneGridPane.getRowConstraints().add(new RowConstraints(50.0));
        chartSceneGridPane.getColumnConstraints().add(new ColumnConstraints(341.3333333333333));
        chartSceneGridPane.getColumnConstraints().add(new ColumnConstraints(341.3333333333333));
        chartSceneGridPane.getColumnConstraints().add(new ColumnConstraints(341.3333333333333));
        
        GridPane.setColumnIndex(headerLogoIV,0);
        GridPane.setColumnIndex(headerText, 1);
        
        chartSceneGridPane.getChildren().addAll(headerLogoIV,headerText);
        GridPane.setHalignment(headerLogoIV,HPos.CENTER);
        GridPane.setValignment(headerLogoIV,VPos.CENTER);
        
        GridPane.setHalignment(headerText,HPos.CENTER);
        GridPane.setValignment(headerText,VPos.CENTER);
        
        
        // Borderpane für das Chartbild einrichten
        
        chartBorderPane.setPrefWidth(1024.0);
        chartBorderPane.setPrefHeight(700.0);
        chartBorderPane.setMaxWidth(1024.0);
        chartBorderPane.setMaxHeight(700.0);
        chartBorderPane.setId("MainPane");

        chartBorderPane.setTop(chartSceneGridPane);
        chartBorderPane.setCenter(chartPane);
        chartBorderPane.setBottom(chartSceneBottomBox);
        chartStage.setScene(sceneChart);
    }

    
    
    public static String getUnicodeValue(String chain) {
        String message = "";
		try {
			for (int i = 0; i < chain.length(); i++) {
			    // codePointAt on a high surrogate returns the full code point, so a character
			    // beyond the basic plane gives its last four hex digits and then its low surrogate
			    // is escaped on the next pass.
			    String tmp = Integer.toHexString(chain.codePointAt(i));
			    tmp = tmp.toUpperCase();
			    String tmp1 = "0000"+tmp;
		    	tmp = "\\u"+ tmp1.substring(tmp1.length() -4);
			    message = message + tmp;
			}
		} catch (NullPointerException nlp) {
			
		}
        return message;
    }

  
}
