package almemex;

import renrodor.Connector;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ResourceBundle;

import javafx.application.Application;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.Pane;
import javafx.scene.shape.Circle;
import javafx.scene.shape.LineTo;
import javafx.scene.shape.MoveTo;
import javafx.scene.shape.Path;
import javafx.scene.text.Text;
import javafx.scene.text.TextAlignment;

public class AlmeMex extends Application {

    ResourceBundle rb = ResourceBundle.getBundle("languages.bundle");
    public static LocalDataStructure localDataStructure = new LocalDataStructure();
        
    private AnchorPane GenerateBMIAnchorPane(boolean preview, boolean print, double width, double height, Connector.BMIData bmiData) {
        AnchorPane bmiAnchorPane = new AnchorPane();

        bmiAnchorPane.prefWidth(width);
        bmiAnchorPane.prefHeight(height - 100);
        bmiAnchorPane.setMaxSize(width, height - 100);

        Pane bmiCanvas = new Pane();
        bmiCanvas.setPrefSize(width, height);

        final int hSteps = 11;

        double minWeight = 0;
        double maxWeight = 0;

        // Berechnung der Weiten und Skalierungen
        for (Connector.BMIEntry bmi : bmiData.bmiEntries) {
            // Weights are stored in tenths of a kilogram, so a stored 825 becomes 82.5 kg.
            double bmiWeight = new Double(bmi.getWeight() / 10.0);
            // A value of 0 means the bound is not set yet, so the first entry sets both min and
            // max.
            if (bmiWeight > maxWeight | maxWeight == 0) {
                maxWeight = bmiWeight;
            }
            if (bmiWeight < minWeight | minWeight == 0) {
                minWeight = bmiWeight;
            }
        }

        double weightDiff = maxWeight - minWeight;
        double weightMiddle = (maxWeight + minWeight) / 2;
        double weightSteps = 0.2;
        // Each grid step is at least 0.2 kg. A wider range is split into hSteps - 1 = 10
        // intervals. For example, a min of 80 and a max of 90 give a step of 1.0.
        if (weightDiff > 2) {
            weightSteps = weightDiff / (hSteps - 1);
        }

        // The scale runs five steps either side of the midpoint, so its 11 labels span exactly min
        // to max. With the numbers above, that is 85 ± 5, so 80 to 90.
        double minSkalaWeight = weightMiddle - 5 * weightSteps;
        double maxSkalaWeight = weightMiddle + 5 * weightSteps;

        int bmiDays = 60;
        double chartWidth = width;
        // The chart keeps a fixed aspect ratio. For example, a width of 712.5 gives a height of
        // 200.
        double chartHeight = chartWidth / 3.5625;
        double chartStartX = 0;
        double chartStartY = 0;
        double rectStrokeWidth = 1;

        Path gridPath = new Path();
        gridPath.setId("GridPath");
        if (print) {
            gridPath.setStrokeWidth(0.5);
        }
        double YPosition = 0;

        Path temperaturePath = new Path();
        temperaturePath.setId("TemperaturePath");
        DecimalFormat decimalFormat = new DecimalFormat("#0.00");

        // Abstände der Rasterlinien in Pixeln definieren
        double hRaster = chartHeight / hSteps;
        // The chart has one column per day, with room for bmiDays = 60 entries.
        double vRaster = chartWidth / bmiDays;

        // Weight Text
        Text[] weightText = new Text[hSteps];
        DecimalFormat weightFormat = new DecimalFormat("#0.0");

        // Horizontale Linien mit Beschriftungen zeichnen
        for (int i = 0; i < hSteps; i++) {
            weightText[i] = new Text();
            weightText[i].setId("StandardText10");
            weightText[i].setTextAlignment(TextAlignment.LEFT);
            weightText[i].setText(weightFormat.format(maxSkalaWeight - i * weightSteps));
            double textWidth = weightText[i].getLayoutBounds().getWidth();
            double textHeight = weightText[i].getLayoutBounds().getHeight();
            AnchorPane.setTopAnchor(weightText[i], chartStartY + i * hRaster - (textHeight / 2));
            // Labels are right-aligned inside the 100 px left margin with a 5 px gap. The grid and
            // the canvas are shifted by the same 100 px further down.
            AnchorPane.setLeftAnchor(weightText[i], 100 - textWidth - 5);
            bmiAnchorPane.getChildren().add(weightText[i]);

            gridPath.getElements().add(new MoveTo(chartStartX, i * hRaster));
            // The top line is at y = 0, which matches the label for maxSkalaWeight.
            gridPath.getElements().add(new LineTo(chartStartX + chartWidth, YPosition + i * hRaster));

        }

        YPosition = YPosition + chartHeight - hRaster;

        // Vertikale Linien zeichnen
        for (int i = 0; i < bmiDays + 1; i++) {
            gridPath.getElements().add(new MoveTo(chartStartX + (i * vRaster), 0));
            // Vertical lines stop at the last horizontal line, which is the minSkalaWeight row.
            gridPath.getElements().add(new LineTo(chartStartX + (i * vRaster), hRaster * (hSteps - 1)));
        }

        // Entries are indexed by bmiCounter. This requires at most bmiDays drawable entries.
        Circle[] circles = new Circle[bmiDays];

        // Erster Durchgang, Messdatum in Spalten eintragen und Gewichtskurve zeichnen
        double lastPosX = 0;
        double lastPosY = 0;
        boolean lastValueValid = false;

        Text[] bmiDateColumnText = new Text[bmiData.bmiEntries.size()];
        int bmiCounter = 0;
        for (Connector.BMIEntry bmi : bmiData.bmiEntries) {
            // A null entry ends this pass. Later entries get no date label and no point, but the
            // table pass below still visits them.
            if (bmi == null) {
                lastPosX = 0;
                lastPosY = 0;
                lastValueValid = false;
                break;
            }
            double bmiWeight = new Double(bmi.getWeight() / 10.0);
            bmiDateColumnText[bmiCounter] = new Text();
            bmiDateColumnText[bmiCounter].setId("StandardText10");
            bmiDateColumnText[bmiCounter].setTextAlignment(TextAlignment.LEFT);
            SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yy");
            try {
                String strDate = sdf.format(bmi.acquisition_date.getTime());
                bmiDateColumnText[bmiCounter].setText(strDate);
            } catch (Exception e) {
            };

            double textWidth = bmiDateColumnText[bmiCounter].getLayoutBounds().getWidth();
            double textHeight = bmiDateColumnText[bmiCounter].getLayoutBounds().getHeight();
            double tempX = (bmiCounter * vRaster) + (vRaster / 2) - (textWidth / 2);
            double tempY = chartStartY - 5 * textHeight;
            bmiDateColumnText[bmiCounter].setRotate(270);

            if (!print) {
                AnchorPane.setTopAnchor(bmiDateColumnText[bmiCounter], new Double(chartStartY - 2 * hRaster + 10));
            } else {
                AnchorPane.setTopAnchor(bmiDateColumnText[bmiCounter], new Double(chartStartY - 2 * hRaster));
            }
            AnchorPane.setLeftAnchor(bmiDateColumnText[bmiCounter], new Double(100 + (bmiCounter * vRaster) + ((vRaster / 2) - (textWidth / 2))));

            bmiAnchorPane.getChildren().add(bmiDateColumnText[bmiCounter]);

            // A weight of zero or less counts as a missing measurement. It draws no point and
            // breaks the curve.
            if (bmiWeight > 0) {
                double posX = (bmiCounter * vRaster) + (vRaster / 2);
                // This maps a weight to a pixel row. For example, with a maxSkala of 90, a step of
                // 1.0 and an hRaster of 20, 86 kg lands at y = 80.
                double posY = chartStartY + (maxSkalaWeight - bmiWeight) / weightSteps * hRaster;

                circles[bmiCounter] = new Circle(posX, posY, 3.0);
                circles[bmiCounter].setId("TemperatureCircle");
                bmiCanvas.getChildren().add(circles[bmiCounter]);

                // A segment is drawn only between two neighbouring valid points, so gaps stay
                // visible.
                if (lastValueValid) {
                    temperaturePath.getElements().add(new MoveTo(lastPosX, lastPosY));
                    temperaturePath.getElements().add(new LineTo(posX, posY));
                }

                lastPosX = posX;
                lastPosY = posY;
                lastValueValid = true;

            } else {
                // Resetting here keeps the next valid point from joining to a point before the
                // gap.
                lastValueValid = false;
                lastPosX = 0;
                lastPosY = 0;
            }
            bmiCounter++;
        }

        // The curve is added after the circles, so it is drawn on top of them.
        bmiCanvas.getChildren().add(temperaturePath);

        YPosition = 50;

        // These are the table rows below the chart, at 0, 2, 4 and 6 hRaster under the chart's
        // bottom edge, which gives three rows that are each two rasters high.
        gridPath.getElements().add(new MoveTo(chartStartX, chartHeight));
        gridPath.getElements().add(new LineTo(chartStartX + chartWidth, chartHeight));

        gridPath.getElements().add(new MoveTo(chartStartX, chartHeight + 2 * hRaster));
        gridPath.getElements().add(new LineTo(chartStartX + chartWidth, chartHeight + 2 * hRaster));

        gridPath.getElements().add(new MoveTo(chartStartX, chartHeight + 4 * hRaster));
        gridPath.getElements().add(new LineTo(chartStartX + chartWidth, chartHeight + 4 * hRaster));

        gridPath.getElements().add(new MoveTo(chartStartX, chartHeight + 6 * hRaster));
        gridPath.getElements().add(new LineTo(chartStartX + chartWidth, chartHeight + 6 * hRaster));

        // Vertikale Linien der Tabellenzeilen unter dem Diagramm
        for (int i = 0; i < bmiDays + 1; i++) {
            gridPath.getElements().add(new MoveTo(chartStartX + (i * vRaster), chartHeight));
            gridPath.getElements().add(new LineTo(chartStartX + (i * vRaster), chartHeight + 6 * hRaster));
        }

        Text bmiRowText1 = new Text();
        bmiRowText1.setId("StandardText10");
        bmiRowText1.setTextAlignment(TextAlignment.LEFT);
        bmiRowText1.setText(rb.getString("bmiLegend1Strings1"));
        double textWidth = bmiRowText1.getLayoutBounds().getWidth();
        double textHeight = bmiRowText1.getLayoutBounds().getHeight();
        // Each legend is centred in its table row at 1, 3 and 5 hRaster below the chart. There is
        // a 15 px gap from the grid.
        AnchorPane.setTopAnchor(bmiRowText1, chartStartY + chartHeight + hRaster - (textHeight / 2));
        AnchorPane.setLeftAnchor(bmiRowText1, 100 - textWidth - 15);

        Text bmiRowText2 = new Text();
        bmiRowText2.setId("StandardText10");
        bmiRowText2.setTextAlignment(TextAlignment.LEFT);
        bmiRowText2.setText(rb.getString("bmiLegend1Strings2"));
        textWidth = bmiRowText2.getLayoutBounds().getWidth();
        textHeight = bmiRowText2.getLayoutBounds().getHeight();
        AnchorPane.setTopAnchor(bmiRowText2, chartStartY + chartHeight + 3 * hRaster - (textHeight / 2));
        AnchorPane.setLeftAnchor(bmiRowText2, 100 - textWidth - 15);

        Text bmiRowText3 = new Text();
        bmiRowText3.setId("StandardText10");
        bmiRowText3.setTextAlignment(TextAlignment.LEFT);
        bmiRowText3.setText(rb.getString("bmiLegend1Strings3"));
        textWidth = bmiRowText3.getLayoutBounds().getWidth();
        textHeight = bmiRowText3.getLayoutBounds().getHeight();
        AnchorPane.setTopAnchor(bmiRowText3, chartStartY + chartHeight + 5 * hRaster - (textHeight / 2));
        AnchorPane.setLeftAnchor(bmiRowText3, 100 - textWidth - 15);

        bmiAnchorPane.getChildren().addAll(bmiRowText1, bmiRowText2, bmiRowText3);

        bmiCounter = 0;
        double previousWeight = 0;
        // This loop has no null check, unlike the first pass.
        for (Connector.BMIEntry bmi : bmiData.bmiEntries) {

            Text bmiRotatedText = new Text();
            Text kgRotatedText = new Text();
            Text diffRotatedText = new Text();
            if (!print) {
                bmiRotatedText.setId("StandardText10");
                kgRotatedText.setId("StandardText10");
                diffRotatedText.setId("StandardText10");
            } else {
                bmiRotatedText.setId("StandardText8");
                kgRotatedText.setId("StandardText8");
                diffRotatedText.setId("StandardText8");
            }
            bmiRotatedText.setTextAlignment(TextAlignment.LEFT);
            kgRotatedText.setTextAlignment(TextAlignment.LEFT);
            diffRotatedText.setTextAlignment(TextAlignment.LEFT);

            DecimalFormat bmiFormatted = new DecimalFormat("#00.0");
            // The fields are formatted with at least two integer digits, so 5.3 shows as "05.3".
            bmiRotatedText.setText(bmiFormatted.format(bmi.getBMI()));

            double weightChange = 0.0;
            double actWeight = bmi.getWeight() / 10.0;

            kgRotatedText.setText(bmiFormatted.format(actWeight));

            // A change is only shown when both this weight and the one before it are above zero.
            // The first entry and entries next to a missing value show 0.0. previousWeight is
            // still updated on a zero weight.
            if (previousWeight > 0.0 && actWeight > 0.0) {
                weightChange = actWeight - previousWeight;
            }
            previousWeight = actWeight;

            diffRotatedText.setText(bmiFormatted.format(weightChange));

            textWidth = bmiRotatedText.getLayoutBounds().getWidth();
            textHeight = bmiRotatedText.getLayoutBounds().getHeight();

            double tempX = (bmiCounter * vRaster) + (vRaster / 2) - (textWidth / 2);
            double tempY = YPosition + 2 * hRaster - textHeight;
            bmiRotatedText.setX(tempX);
            // The values sit just below each row's centre, at 1.2, 3.2 and 5.2 hRaster. They are
            // rotated to fit the narrow day columns.
            bmiRotatedText.setY(chartStartY + chartHeight + 1.2 * hRaster);
            bmiRotatedText.setRotate(270);

            textWidth = kgRotatedText.getLayoutBounds().getWidth();
            textHeight = kgRotatedText.getLayoutBounds().getHeight();
            tempX = (bmiCounter * vRaster) + (vRaster / 2) - (textWidth / 2);
            tempY = YPosition + 2 * hRaster - textHeight;
            kgRotatedText.setX(tempX);
            kgRotatedText.setY(chartStartY + chartHeight + 3.2 * hRaster);
            kgRotatedText.setRotate(270);

            textWidth = diffRotatedText.getLayoutBounds().getWidth();
            textHeight = diffRotatedText.getLayoutBounds().getHeight();
            tempX = (bmiCounter * vRaster) + (vRaster / 2) - (textWidth / 2);
            tempY = YPosition + 2 * hRaster - textHeight;
            diffRotatedText.setX(tempX);
            diffRotatedText.setY(chartStartY + chartHeight + 5.2 * hRaster);
            diffRotatedText.setRotate(270);

            bmiCanvas.getChildren().addAll(bmiRotatedText, kgRotatedText, diffRotatedText);

            bmiCounter++;
        }

        Text footerBodyHeightText = new Text();
        // The footer reads from the static localDataStructure, not from the bmiData parameter.
        footerBodyHeightText.setText(rb.getString("bmiFooterStrings1") + " " + String.valueOf(localDataStructure.bmiData.body_height));
        footerBodyHeightText.setX(0);
        footerBodyHeightText.setY(0);

        String eingabeRythmus;

        // Only an acquisition_rate of exactly 7 selects the first rhythm text. Any other value
        // selects the second.
        if (localDataStructure.bmiData.acquisition_rate == 7) {
            eingabeRythmus = rb.getString("bmiEingabeRythmusStrings1");
        } else {
            eingabeRythmus = rb.getString("bmiEingabeRythmusStrings2");
        }

        Text footerInputRythmText = new Text();
        footerInputRythmText.setText(rb.getString("bmiFooterStrings2") + " " + eingabeRythmus);
        footerInputRythmText.setX(0);
        footerInputRythmText.setY(0);

        bmiAnchorPane.setId("ChartAnchorPane");

        // The grid and the canvas share the same 100 px offset, so points and grid lines line up.
        AnchorPane.setTopAnchor(gridPath, 0.0);
        AnchorPane.setLeftAnchor(gridPath, 100.0);
        bmiAnchorPane.getChildren().add(gridPath);

        AnchorPane.setTopAnchor(bmiCanvas, 0.0);
        AnchorPane.setLeftAnchor(bmiCanvas, 100.0);
        bmiAnchorPane.getChildren().add(bmiCanvas);

        // Footers are added only in on-screen mode and use fixed positions at 380 and 400 px.
        if (!print) {
            AnchorPane.setTopAnchor(footerBodyHeightText, 380.0);
            AnchorPane.setLeftAnchor(footerBodyHeightText, 100.0);
            bmiAnchorPane.getChildren().add(footerBodyHeightText);

            AnchorPane.setTopAnchor(footerInputRythmText, 400.0);
            AnchorPane.setLeftAnchor(footerInputRythmText, 100.0);
            bmiAnchorPane.getChildren().add(footerInputRythmText);
        }
        return bmiAnchorPane;
    }

    /**
     * This matches on the lowercase substring "mac" in RTConstants.OS.
     */
    public static boolean isMac() {
        return RTConstants.OS.indexOf("mac") >= 0;
    }

}
