package almemex;

import renrodor.Connector;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.ResourceBundle;

import javafx.application.Application;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.Pane;
import javafx.scene.paint.Color;
import javafx.scene.shape.Circle;
import javafx.scene.shape.LineTo;
import javafx.scene.shape.MoveTo;
import javafx.scene.shape.Path;
import javafx.scene.shape.Rectangle;
import javafx.scene.text.Text;
import javafx.scene.text.TextAlignment;

public class AlmeMex extends Application {

    ResourceBundle rb = ResourceBundle.getBundle("languages.bundle");

    
    private Image ico_GV_geschuetzt = new Image(getClass().getResourceAsStream("/resource/charticons/GV_geschuetzt.png"));
    private Image ico_GV_ungeschuetzt = new Image(getClass().getResourceAsStream("/resource/charticons/GV_ungeschuetzt.png"));
    private Image ico_LH_negativ = new Image(getClass().getResourceAsStream("/resource/charticons/LH_negativ.png"));
    private Image ico_LH_positiv = new Image(getClass().getResourceAsStream("/resource/charticons/LH_positiv.png"));
    private Image ico_Menstruation = new Image(getClass().getResourceAsStream("/resource/charticons/Menstruation.png"));
    private Image ico_Mittelschmerz = new Image(getClass().getResourceAsStream("/resource/charticons/Mittelschmerz.png"));
    private Image ico_Muttermund_hoch_geoeffnet_hart = new Image(getClass().getResourceAsStream("/resource/charticons/Muttermund_hoch_geoeffnet_hart.png"));
    private Image ico_Muttermund_hoch_geoeffnet_weich = new Image(getClass().getResourceAsStream("/resource/charticons/Muttermund_hoch_geoeffnet_weich.png"));
    private Image ico_Muttermund_hoch_geschlossen_hart = new Image(getClass().getResourceAsStream("/resource/charticons/Muttermund_hoch_geschlossen_hart.png"));
    private Image ico_Muttermund_hoch_geschlossen_weich = new Image(getClass().getResourceAsStream("/resource/charticons/Muttermund_hoch_geschlossen_weich.png"));
    private Image ico_Muttermund_hoch_teilw_geoeffnet_hart = new Image(getClass().getResourceAsStream("/resource/charticons/Muttermund_hoch_teilw_geoeffnet_hart.png"));
    private Image ico_Muttermund_hoch_teilw_geoeffnet_weich = new Image(getClass().getResourceAsStream("/resource/charticons/Muttermund_hoch_teilw_geoeffnet_weich.png"));
    private Image ico_Muttermund_mittel_geoeffnet_hart = new Image(getClass().getResourceAsStream("/resource/charticons/Muttermund_mittel_geoeffnet_hart.png"));
    private Image ico_Muttermund_mittel_geoeffnet_weich = new Image(getClass().getResourceAsStream("/resource/charticons/Muttermund_mittel_geoeffnet_weich.png"));
    private Image ico_Muttermund_mittel_geschlossen_hart = new Image(getClass().getResourceAsStream("/resource/charticons/Muttermund_mittel_geschlossen_hart.png"));
    private Image ico_Muttermund_mittel_geschlossen_weich = new Image(getClass().getResourceAsStream("/resource/charticons/Muttermund_mittel_geschlossen_weich.png"));
    private Image ico_Muttermund_mittel_teilw_geoeffnet_hart = new Image(getClass().getResourceAsStream("/resource/charticons/Muttermund_mittel_teilw_geoeffnet_hart.png"));
    private Image ico_Muttermund_mittel_teilw_geoeffnet_weich = new Image(getClass().getResourceAsStream("/resource/charticons/Muttermund_mittel_teilw_geoeffnet_weich.png"));
    private Image ico_Muttermund_tief_geoeffnet_hart = new Image(getClass().getResourceAsStream("/resource/charticons/Muttermund_tief_geoeffnet_hart.png"));
    private Image ico_Muttermund_tief_geoeffnet_weich = new Image(getClass().getResourceAsStream("/resource/charticons/Muttermund_tief_geoeffnet_weich.png"));
    private Image ico_Muttermund_tief_geschlossen_hart = new Image(getClass().getResourceAsStream("/resource/charticons/Muttermund_tief_geschlossen_hart.png"));
    private Image ico_Muttermund_tief_geschlossen_weich = new Image(getClass().getResourceAsStream("/resource/charticons/Muttermund_tief_geschlossen_weich.png"));
    private Image ico_Muttermund_tief_teilw_geoeffnet_hart = new Image(getClass().getResourceAsStream("/resource/charticons/Muttermund_tief_teilw_geoeffnet_hart.png"));
    private Image ico_Muttermund_tief_teilw_geoeffnet_weich = new Image(getClass().getResourceAsStream("/resource/charticons/Muttermund_tief_teilw_geoeffnet_weich.png"));
    private Image ico_Zervix_0 = new Image(getClass().getResourceAsStream("/resource/charticons/Zervix_0.png"));
    private Image ico_Zervix_t = new Image(getClass().getResourceAsStream("/resource/charticons/Zervix_t.png"));
    private Image ico_Zervix_f = new Image(getClass().getResourceAsStream("/resource/charticons/Zervix_f.png"));

    /**
     * This pane is static and is replaced on every call, so only the most recently built chart's
     * canvas is referenced here.
     */
    private static Pane chartCanvas;
    private static int chartLegend1Offset = 0;

    /**
     * Builds the whole cycle chart as an AnchorPane, with these parts: a temperature grid with its
     * curve, day and date headers, stoerung shading, fertility colour and symbol rows, and colour
     * keys. The preview flag switches to smaller fonts and an 80 px margin instead of 100 px. The
     * print flag changes stroke widths and a few font sizes. cycloMode selects the fertility
     * colouring rule.
     */
    private AnchorPane GenerateChartAnchorPane(boolean preview, boolean print, double width, double height, Connector.CycleType cycle, int activeCycle, int cycloMode) {
        AnchorPane chartAnchorPane = new AnchorPane();
        chartAnchorPane.prefWidth(width);
        chartAnchorPane.prefHeight(height - 100);
        chartAnchorPane.setMaxSize(width, height - 100);

        chartCanvas = new Pane();
        chartCanvas.setPrefSize(width, height);

        boolean extremTemperatureFound = false;
        for (Connector.DayDataType day : cycle.dayData) {
            // The scan stops at the first reading above 37.6 or below 35.4. Zero or negative
            // temperatures mean "no reading" and never count as extreme.
            extremTemperatureFound = (day.dbl_temperature > 37.6 | day.dbl_temperature < 35.4) & day.dbl_temperature > 0;
            if (extremTemperatureFound) {
                break;
            }
        }
        
        // The axis has 12 labelled rows from 38.4 down in 0.4 steps. The last label is 38.4 - 11 *
        // 0.4 = 34.0, which equals temperatureMin.
        double temperatureSteps = 0.4;
        double temperatureMax = 38.4;
        double temperatureMin = 34.0;

        // The chart shows 45 day columns, or 60 when the cycle is longer than 45 days. Each
        // per-day loop indexes cycle.dayData up to cycleDays - 1, so dayData must hold at least
        // that many entries.
        int cycleDays = 45;
        if (cycle.Length > cycleDays) {
            cycleDays = 60;
        }

        double chartWidth = width;
        // The chart keeps a fixed aspect ratio of 3.5625 : 1. For example, a width of 1140 gives a
        // chartHeight of 320, an hRaster of 320 / 12 ≈ 26.67 and a vRaster of 1140 / 45 ≈ 25.33.
        double chartHeight = chartWidth / 3.5625;

        double chartStartY = 0;
        double chartStartX = 0;
        // Outside preview the chart is pushed down 50 px to leave room for the month, forecast and
        // date labels above it.
        if (!preview) {
            chartStartY = 50;
        }

        double rectStrokeWidth = 1;

        Path gridPath = new Path();
        gridPath.setId("GridPath");
        if (print) {
            gridPath.setStrokeWidth(0.5);
        }
        Path pathMonthMarker = new Path();
        pathMonthMarker.setId("MonthMarker");
        Path pathDayMarker = new Path();
        pathDayMarker.setId("DayMarker");
        if (print) {
            pathDayMarker.setStrokeWidth(1.8);
        }

        double chartLegend2YLastPosition = 0.0;
        Path TemperaturePath = new Path();
        if (!preview) {
            TemperaturePath.setId("TemperaturePath");
        } else {
            TemperaturePath.setId("TemperaturePathPreview");
        }

        int hSteps = 12;

        DecimalFormat df = new DecimalFormat("#0.00");
        double hRaster = chartHeight / hSteps;
        double vRaster = chartWidth / cycleDays;

        Text[] temperatureText = new Text[hSteps];
        DecimalFormat f = new DecimalFormat("#0.0");

        for (int i = 0; i < hSteps; i++) {

            temperatureText[i] = new Text();
            if (!preview) {
                temperatureText[i].setId("StandardText10");
            } else {
                temperatureText[i].setId("StandardText6");
            }
            temperatureText[i].setText(f.format(temperatureMax - i * temperatureSteps));
            double textWidth = temperatureText[i].getLayoutBounds().getWidth();
            double textHeight = temperatureText[i].getLayoutBounds().getHeight();
            temperatureText[i].setSmooth(false);

            // Each label is centred vertically on its grid line by subtracting half its own
            // height.
            AnchorPane.setTopAnchor(temperatureText[i], chartStartY + (i * hRaster) - textHeight / 2);
            if (!preview) {
                // In the full view, labels are right-aligned into the 100 px left margin with 15
                // px of padding. The 100 px matches the left anchor of gridPath and chartCanvas at
                // the end.
                AnchorPane.setLeftAnchor(temperatureText[i], 100 - textWidth - 15);
            } else {
                // In preview, labels are anchored from the right instead of the left.
                AnchorPane.setRightAnchor(temperatureText[i], 100 + chartStartX + chartWidth);
            }
            chartAnchorPane.getChildren().add(temperatureText[i]);

            gridPath.getElements().add(new MoveTo(chartStartX, i * hRaster));
            gridPath.getElements().add(new LineTo(chartStartX + chartWidth, chartLegend2YLastPosition + i * hRaster));

        }
        // After the temperature grid, this holds the bottom temperature line (chartHeight -
        // hRaster). Out-of-range low readings are pinned to this line.
        chartLegend2YLastPosition = chartLegend2YLastPosition + chartHeight - hRaster;
        Circle[] circles = new Circle[cycleDays];

        boolean lastValueValid = false;
        double lastPosX = 0.0;
        double lastPosY = 0.0;
        Text[] CycleDateColumnText = new Text[cycleDays];
        // The loop runs cycleDays + 1 times so the last pass draws only the closing vertical grid
        // line at the right edge. Per-day texts and temperatures are guarded by i < cycleDays.
        for (int i = 0; i < cycleDays + 1; i++) {

            boolean newMonthFound = false;
            if (i < cycleDays) {

                CycleDateColumnText[i] = new Text();
                // Font size depends on column count and mode. With 60 columns only print uses
                // smaller text, because columns are narrower.
                if (cycleDays <= 45) {
                    if (!preview) {
                        CycleDateColumnText[i].setId("StandardText10");
                    } else {
                        CycleDateColumnText[i].setId("StandardText6");
                    }
                } else {
                    if (!preview) {
                        if (!print) {
                            CycleDateColumnText[i].setId("StandardText10");
                        } else {
                            CycleDateColumnText[i].setId("StandardText7");
                        }
                    } else {
                        CycleDateColumnText[i].setId("StandardText6");
                    }
                }

                CycleDateColumnText[i].setTextAlignment(TextAlignment.LEFT);

                // A new formatter and calendar are built per column. SimpleDateFormat is not
                // thread-safe, so sharing one would need care.
                SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yy");
                Calendar c = Calendar.getInstance();
                try {
                    // The cycle start is parsed as dd/MM/yy and day i is its offset. If parsing
                    // fails, the exception leaves the date text empty and skips the today and
                    // month markers for that column.
                    c.setTime(sdf.parse(cycle.CycleStartDateStr));
                    c.add(Calendar.DATE, i);
                    String strdate = String.valueOf(c.get(Calendar.DAY_OF_MONTH));
                    // This calendar is one day behind column i, so the "today" marker lands on the
                    // column after the current date, where the forecast begins.
                    Calendar tomorrow = Calendar.getInstance();
                    tomorrow.setTime(sdf.parse(cycle.CycleStartDateStr));
                    tomorrow.add(Calendar.DATE, i - 1);

                    // The today/forecast marker is shown only for the active cycle, never for past
                    // cycles.
                    if (cycle.CycleNumber == activeCycle) {
                        if (CalendarUtils.isToday(tomorrow)) {
                            if (i < cycleDays) {
                                Text CycleTodayColumnTest = new Text();
                                if (!preview) {
                                    CycleTodayColumnTest.setId("StandardText10");
                                } else {
                                    CycleTodayColumnTest.setId("StandardText6");
                                }
                                CycleTodayColumnTest.setFill(Color.rgb(255, 127, 47));
                                CycleTodayColumnTest.setTextAlignment(TextAlignment.LEFT);
                                CycleTodayColumnTest.setText(rb.getString("cyclePrognoseString"));
                                // In print mode the last column gets the short forecast label so
                                // the text fits at the right edge.
                                if (print) {
                                    if (i == cycleDays - 1) {
                                        CycleTodayColumnTest.setText(rb.getString("cyclePrognoseShortString"));
                                    }
                                }
                                double textWidth = CycleTodayColumnTest.getLayoutBounds().getWidth();
                                double textHeight = CycleTodayColumnTest.getLayoutBounds().getHeight();

                                if (!preview) {
                                    AnchorPane.setTopAnchor(CycleTodayColumnTest, new Double(chartStartY - (2.5 * textHeight)));
                                    AnchorPane.setLeftAnchor(CycleTodayColumnTest, new Double(100 + i * vRaster + 2.0));
                                } else {
                                    AnchorPane.setTopAnchor(CycleTodayColumnTest, new Double(chartStartY - (1.6 * textHeight)));
                                    AnchorPane.setLeftAnchor(CycleTodayColumnTest, new Double(80 + i * vRaster + 2.0));
                                }
                                chartAnchorPane.getChildren().add(CycleTodayColumnTest);

                                if (preview) {
                                    pathDayMarker.setStrokeWidth(0.5);
                                    pathDayMarker.getElements().add(new MoveTo(80 + (i * vRaster), -(1.9 * textHeight)));
                                    pathDayMarker.getElements().add(new LineTo(80 + (i * vRaster), 270));
                                } else {
                                    if (!print) {
                                        pathDayMarker.getElements().add(new MoveTo(i * vRaster, -(2.5 * textHeight)));
                                        pathDayMarker.getElements().add(new LineTo(i * vRaster, 455));
                                    } else {
                                        pathDayMarker.setStroke(Color.rgb(255, 127, 47));
                                        pathDayMarker.getElements().add(new MoveTo(i * vRaster, -(2.5 * textHeight)));
                                        pathDayMarker.getElements().add(new LineTo(i * vRaster, 368));
                                    }
                                }
                            }
                        }
                    }

                    // A column whose date is the 1st of a month gets a month-and-year label and a
                    // vertical month marker above the date row.
                    if (c.get(Calendar.DAY_OF_MONTH) == 1) {

                        newMonthFound = true;

                        Text CycleMonthColumnTest = new Text();
                        if (!preview) {
                            CycleMonthColumnTest.setId("StandardText10");
                        } else {
                            CycleMonthColumnTest.setId("StandardText6");
                        }
                        CycleMonthColumnTest.setTextAlignment(TextAlignment.LEFT);
                        // Month names come from the bundle keys monthName1 to monthName12.
                        // Calendar.MONTH is zero-based, hence the + 1.
                        CycleMonthColumnTest.setText(rb.getString("monthName" + String.valueOf((c.get(Calendar.MONTH) + 1))) + " " + String.valueOf(c.get(Calendar.YEAR)));
                        double textWidth = CycleMonthColumnTest.getLayoutBounds().getWidth();
                        double textHeight = CycleMonthColumnTest.getLayoutBounds().getHeight();

                        if (!preview) {
                            AnchorPane.setTopAnchor(CycleMonthColumnTest, new Double(chartStartY - (3.5 * textHeight)));
                            AnchorPane.setLeftAnchor(CycleMonthColumnTest, new Double(100 + i * vRaster + 2.0));
                        } else {
                            AnchorPane.setTopAnchor(CycleMonthColumnTest, new Double(chartStartY - (2.1 * textHeight)));
                            AnchorPane.setLeftAnchor(CycleMonthColumnTest, new Double(80 + i * vRaster + 2.0));
                        }
                        chartAnchorPane.getChildren().add(CycleMonthColumnTest);

                        if (!preview) {
                            pathMonthMarker.getElements().add(new MoveTo(i * vRaster, -(3.5 * textHeight)));
                            pathMonthMarker.getElements().add(new LineTo(i * vRaster, -5.0));
                        } else {
                            pathMonthMarker.getElements().add(new MoveTo(80 + (i * vRaster), -(2.0 * textHeight)));
                            pathMonthMarker.getElements().add(new LineTo(80 + (i * vRaster), -5.0));
                        }

                    }
                    CycleDateColumnText[i].setText(strdate);
                } catch (Exception e) {
                }
                double textWidth = CycleDateColumnText[i].getLayoutBounds().getWidth();
                double textHeight = CycleDateColumnText[i].getLayoutBounds().getHeight();
                if (!preview) {
                    AnchorPane.setTopAnchor(CycleDateColumnText[i], new Double(chartStartY - (1.5 * textHeight)));
                } else {
                    AnchorPane.setTopAnchor(CycleDateColumnText[i], new Double(chartStartY - (1.0 * textHeight)));
                }
                if (!preview) {
                    // The day-of-month text is centred in its column: column start plus half the
                    // column width minus half the text width.
                    AnchorPane.setLeftAnchor(CycleDateColumnText[i], new Double(100 + i * vRaster + ((vRaster / 2) - (textWidth / 2))));
                } else {
                    AnchorPane.setLeftAnchor(CycleDateColumnText[i], new Double(80 + i * vRaster + ((vRaster / 2) - (textWidth / 2))));
                }
                chartAnchorPane.getChildren().add(CycleDateColumnText[i]);

            }

            gridPath.getElements().add(new MoveTo(i * vRaster, 0));
            gridPath.getElements().add(new LineTo(i * vRaster, chartLegend2YLastPosition));

            //Temperaturen Spalte 0
            if ((i < cycleDays) && (cycle.dayData[i].dbl_temperature > 0)) {

                double posX = i * vRaster + (vRaster / 2);
                // Temperatures map linearly from temperatureMax at y = 0 downward, one grid row
                // per temperatureSteps. For example, 37.0 gives (38.4 - 37.0) / 0.4 = 3.5 rows, so
                // at hRaster 26.67 it sits at y ≈ 93.3.
                double posY = ((temperatureMax - cycle.dayData[i].dbl_temperature) / temperatureSteps) * hRaster;
                boolean temperatureOutOfRange = false;

                // Only readings inside the 34.0 to 38.4 axis get a circle. Readings outside it are
                // still joined by the curve, but are pinned to the top or bottom edge so the line
                // stays inside the chart.
                if ((cycle.dayData[i].dbl_temperature <= temperatureMax) & (cycle.dayData[i].dbl_temperature >= temperatureMin)) {
                    if (!preview) {
                        circles[i] = new Circle(posX, posY, 3);
                    } else {
                        // Preview shifts canvas content by 80 px, because the canvas itself is
                        // anchored at x = 0 there, while gridPath is anchored at x = 80.
                        circles[i] = new Circle(posX + 80, posY, 2);
                    }
                    circles[i].setId("TemperatureCircle");
                    chartCanvas.getChildren().add(circles[i]);
                } else {
                    temperatureOutOfRange = true;
                    if (cycle.dayData[i].dbl_temperature > temperatureMax) {
                        posY = 0;
                    } else if (cycle.dayData[i].dbl_temperature < temperatureMin) {
                        posY = chartLegend2YLastPosition;
                    }
                }

                // A segment is drawn only when the previous column also had a reading. A day with
                // no temperature (<= 0) breaks the curve instead of bridging the gap.
                if (lastValueValid) {
                    if (!preview) {
                        TemperaturePath.getElements().add(new MoveTo(lastPosX, lastPosY));
                        TemperaturePath.getElements().add(new LineTo(posX, posY));
                    } else {
                        TemperaturePath.getElements().add(new MoveTo(lastPosX + 80, lastPosY));
                        TemperaturePath.getElements().add(new LineTo(posX + 80, posY));
                    }
                }

                lastPosX = posX;
                lastPosY = posY;
                lastValueValid = true;

            } else if ((i < cycleDays) & (cycle.dayData[i].dbl_temperature <= 0)) {
                lastPosX = 0.0;
                lastPosY = 0.0;
                lastValueValid = false;
            }

        }
        // The curve and markers are added after the circles, so they are drawn on top of them.
        chartCanvas.getChildren().add(TemperaturePath);
        chartCanvas.getChildren().add(pathDayMarker);
        chartCanvas.getChildren().add(pathMonthMarker);

        // This is one coloured background cell per day for each of the 11 temperature rows. The
        // fill depends only on that day's stoerung value, so a whole column is tinted together.
        Rectangle[][] chartLegend0Rects = new Rectangle[cycleDays][11];

        // For the active cycle, a length below 28 is raised to 28 so the fertility rows cover at
        // least 28 days while the cycle is still running.
        int zyklusLaenge = cycle.Length;
        if (cycle.CycleNumber == activeCycle) {
            if (cycle.Length < 28) {
                zyklusLaenge = 28;
            }
        }

        for (int x = 0; x < cycleDays; x++) {

            for (int y = 0; y < 11; y++) {

                chartLegend0Rects[x][y] = new Rectangle();
                // Rectangles are inset by stroke width + 2 on each side so they sit inside the
                // grid lines without covering them.
                chartLegend0Rects[x][y].setX((x * vRaster) + (rectStrokeWidth + 2));
                chartLegend0Rects[x][y].setY((y * hRaster) + chartStartY + (rectStrokeWidth + 2));
                chartLegend0Rects[x][y].setWidth(vRaster - (rectStrokeWidth * 2 + 2));
                chartLegend0Rects[x][y].setHeight(hRaster - (rectStrokeWidth * 2 + 2));

                int day = x + 1;

                if (cycle.dayData[x].stoerung != 0) {
                    chartLegend0Rects[x][y].setFill(chartLegend0Colors[0]);
                } else {
                    chartLegend0Rects[x][y].setFill(Color.TRANSPARENT);
                }

                AnchorPane.setTopAnchor(chartLegend0Rects[x][y], new Double(chartLegend0Rects[x][y].getY()));
                if (!preview) {
                    AnchorPane.setLeftAnchor(chartLegend0Rects[x][y], new Double(100 + chartLegend0Rects[x][y].getX()));
                } else {
                    AnchorPane.setLeftAnchor(chartLegend0Rects[x][y], new Double(80 + chartLegend0Rects[x][y].getX()));
                }
                chartAnchorPane.getChildren().add(chartLegend0Rects[x][y]);

            }
        }

        // These four horizontal lines frame the day-number row and the three symbol rows below the
        // temperature area.
        for (int i = 0; i < 4; i++) {

            chartLegend2YLastPosition = chartLegend1Offset + (hRaster + i * hRaster);

            gridPath.getElements().add(new MoveTo(chartStartX, chartLegend2YLastPosition + chartHeight));
            gridPath.getElements().add(new LineTo(chartStartX + chartWidth, chartLegend2YLastPosition + chartHeight));

        }

        // From here on, chartLegend2YLastPosition is a running y cursor. Each legend block
        // advances it by its height, so reordering the blocks shifts everything below them.
        chartLegend2YLastPosition = chartStartY + chartHeight + chartLegend1Offset;

        Text CycleDayRowText = new Text();
        if (!preview) {
            CycleDayRowText.setId("StandardText10");
        } else {
            CycleDayRowText.setId("StandardText6");
        }
        CycleDayRowText.setTextAlignment(TextAlignment.RIGHT);
        CycleDayRowText.setText(rb.getString("cycleDayRowString"));

        AnchorPane.setTopAnchor(CycleDayRowText, new Double(chartLegend2YLastPosition));
        if (!preview) {
            AnchorPane.setLeftAnchor(CycleDayRowText, new Double(100 - CycleDayRowText.getLayoutBounds().getWidth() - 15));
        } else {
            AnchorPane.setRightAnchor(CycleDayRowText, 100 + chartStartX + chartWidth);
        }
        chartAnchorPane.getChildren().add(CycleDayRowText);

        chartLegend2YLastPosition = chartLegend2YLastPosition + hRaster;

        Text[] chartLegend1RowText = new Text[3];
        for (int y = 0; y < 3; y++) {

            chartLegend1RowText[y] = new Text();
            if (!preview) {
                chartLegend1RowText[y].setId("StandardText10");
            } else {
                chartLegend1RowText[y].setId("StandardText6");
            }
            chartLegend1RowText[y].setText(rb.getString("chartLegend1Strings" + String.valueOf((y + 1))));

            double textWidth = chartLegend1RowText[y].getLayoutBounds().getWidth();
            double textHeight = chartLegend1RowText[y].getLayoutBounds().getHeight();
            AnchorPane.setTopAnchor(chartLegend1RowText[y], new Double(chartLegend2YLastPosition + (y * hRaster)));
            if (!preview) {
                AnchorPane.setLeftAnchor(chartLegend1RowText[y], new Double(100 - textWidth - 15));
            } else {
                AnchorPane.setRightAnchor(chartLegend1RowText[y], 100 + chartStartX + chartWidth);
            }
            chartAnchorPane.getChildren().add(chartLegend1RowText[y]);

        }
        // The cursor is reset to the chart-local top of the day-number row, without chartStartY,
        // because gridPath is offset separately by its anchor.
        chartLegend2YLastPosition = chartHeight + chartLegend1Offset;

        Text[] CycleDayColumnText = new Text[cycleDays];
        for (int i = 0; i < cycleDays + 1; i++) {

            if (i < cycleDays) {

                CycleDayColumnText[i] = new Text();
                if (cycleDays <= 45) {
                    if (!preview) {
                        CycleDayColumnText[i].setId("StandardText10");
                    } else {
                        CycleDayColumnText[i].setId("StandardText6");
                    }
                } else {
                    if (!preview) {
                        if (!print) {
                            CycleDayColumnText[i].setId("StandardText10");
                        } else {
                            CycleDayColumnText[i].setId("StandardText8");
                        }
                    } else {
                        CycleDayColumnText[i].setId("StandardText6");
                    }
                }
                CycleDayColumnText[i].setTextAlignment(TextAlignment.LEFT);
                CycleDayColumnText[i].setText(Integer.toString(i + 1));
                double textWidth = CycleDayColumnText[i].getLayoutBounds().getWidth();
                double textHeight = CycleDayColumnText[i].getLayoutBounds().getHeight();
                AnchorPane.setTopAnchor(CycleDayColumnText[i], chartLegend2YLastPosition + chartStartY);
                if (!preview) {
                    AnchorPane.setLeftAnchor(CycleDayColumnText[i], new Double(100 + i * vRaster + ((vRaster / 2) - (textWidth / 2))));
                } else {
                    AnchorPane.setLeftAnchor(CycleDayColumnText[i], new Double(80 + i * vRaster + ((vRaster / 2) - (textWidth / 2))));
                }
                chartAnchorPane.getChildren().add(CycleDayColumnText[i]);

            }

            gridPath.getElements().add(new MoveTo(i * vRaster, chartLegend2YLastPosition + hRaster));
            // The vertical lines span the three symbol rows below the day-number row.
            gridPath.getElements().add(new LineTo(i * vRaster, (new Double(chartLegend2YLastPosition + hRaster + 3 * hRaster)).intValue()));

        }

        chartLegend2YLastPosition = chartLegend2YLastPosition + hRaster;

        Rectangle[][] chartLegend1Rects = new Rectangle[cycleDays][3];

        // This repeats the 28-day minimum applied above, so zyklusLaenge is the same value here.
        if (cycle.CycleNumber == activeCycle) {
            if (cycle.Length < 28) {
                zyklusLaenge = 28;
            }
        }
        for (int x = 0; x < cycleDays; x++) {
            for (int y = 0; y < 3; y++) {

                chartLegend1Rects[x][y] = new Rectangle();
                chartLegend1Rects[x][y].setX((x * vRaster) + (rectStrokeWidth + 2));
                chartLegend1Rects[x][y].setY((y * hRaster) + chartLegend2YLastPosition + chartStartY + (rectStrokeWidth + 2));
                chartLegend1Rects[x][y].setWidth(vRaster - (rectStrokeWidth * 2 + 2));
                chartLegend1Rects[x][y].setHeight(hRaster - (rectStrokeWidth * 2 + 2));

                int day = x + 1;
                // Days past the effective cycle length stay transparent, so unrecorded future days
                // show no fertility colour.
                if (day <= zyklusLaenge) {
                    // In mode 1, the days from FH - 2 to FH get colour 2, even when they fall
                    // inside F0..F1. The rest of F0..F1 gets colour 1. Other modes only
                    // distinguish F0..F1 from everything else.
                    switch (cycloMode) {
                        case 1:
                            if ((day >= cycle.F0) & (day <= cycle.F1)) {
                                if (((day < (cycle.FH - 2)) | (day > cycle.FH))) {
                                    chartLegend1Rects[x][y].setFill(chartLegend3Colors[1]);
                                } else if ((day >= cycle.FH - 2) & (day <= cycle.FH)) {
                                    chartLegend1Rects[x][y].setFill(chartLegend3Colors[2]);
                                } else {
                                    chartLegend1Rects[x][y].setFill(chartLegend3Colors[0]);
                                }
                            } else if ((day >= cycle.FH - 2) & (day <= cycle.FH)) {
                                chartLegend1Rects[x][y].setFill(chartLegend3Colors[2]);
                            } else {
                                chartLegend1Rects[x][y].setFill(chartLegend3Colors[0]);
                            }
                            break;
                        default:
                            if ((day >= cycle.F0) & (day <= cycle.F1)) {
                                chartLegend1Rects[x][y].setFill(chartLegend3Colors[1]);
                            } else {
                                chartLegend1Rects[x][y].setFill(chartLegend3Colors[0]);
                            }

                    }

                    // Colour 4 for days beyond 45 and colour 3 for CycleState 2 are applied last,
                    // so they override the mode-based colour. CycleState 2 wins over both.
                    if (day > 45) {
                        chartLegend1Rects[x][y].setFill(chartLegend3Colors[4]);
                    }
                    if (cycle.CycleState == 2) {
                        chartLegend1Rects[x][y].setFill(chartLegend3Colors[3]);
                    }
                } else {
                    chartLegend1Rects[x][y].setFill(Color.TRANSPARENT);
                }

                ImageView ico = new ImageView();
                // Icons are 2 px narrower than their cell and keep their aspect ratio, so they fit
                // inside the inset rectangle.
                ico.setFitWidth(chartLegend1Rects[x][y].getWidth() - 2);
                ico.setPreserveRatio(true);
                if (!preview) {
                    ico.setX(chartLegend1Rects[x][y].getX() + 1);
                } else {
                    ico.setX(chartLegend1Rects[x][y].getX() + 1 + 80);
                }
                // The icon's y is in canvas coordinates. The canvas is already offset by
                // chartStartY, so that offset is removed here.
                ico.setY(chartLegend1Rects[x][y].getY() + 1 - chartStartY);

                chartCanvas.getChildren().add(ico);

                if (y == 0) {
                    // Row 0 shows the gv icon, row 1 the lh icon and row 2 the zervix icon. Values
                    // not listed leave the ImageView empty.
                    switch (cycle.dayData[x].gv) {
                        case 256:
                            ico.setImage(ico_GV_ungeschuetzt);
                            break;
                        case 512:
                            ico.setImage(ico_GV_geschuetzt);
                            break;
                        default:
                            break;
                    }
                }

                if (y == 1) {
                    switch (cycle.dayData[x].lh) {
                        case 4096:
                            ico.setImage(ico_LH_positiv);
                            break;
                        case 8192:
                            ico.setImage(ico_LH_negativ);
                            break;
                        default:
                            break;
                    }
                }

                if (y == 2) {
                    // If bit 0x2000 is set, it takes precedence over the single-value cases below.
                    // The switch only matches when zervix is exactly one of the listed values.
                    if ((cycle.dayData[x].zervix & 0x2000) == 8192) {
                        ico.setImage(ico_Zervix_SPlusH);
                    } else {
                        switch (cycle.dayData[x].zervix) {
                            case 1:
                                ico.setImage(ico_Zervix_0);
                                break;
                            case 2:
                                ico.setImage(ico_Zervix_t);
                                break;
                            case 4:
                                ico.setImage(ico_Zervix_f);
                                break;
                            case 8:
                                ico.setImage(ico_Zervix_S);
                                break;
                            case 16:
                                ico.setImage(ico_Zervix_SPlus);
                                break;
                            default:
                                break;
                        }

                    }
                }

                AnchorPane.setTopAnchor(chartLegend1Rects[x][y], new Double(chartLegend1Rects[x][y].getY()));
                if (!preview) {
                    AnchorPane.setLeftAnchor(chartLegend1Rects[x][y], new Double(100 + chartLegend1Rects[x][y].getX()));
                } else {
                    AnchorPane.setLeftAnchor(chartLegend1Rects[x][y], new Double(80 + chartLegend1Rects[x][y].getX()));
                }
                chartAnchorPane.getChildren().add(chartLegend1Rects[x][y]);

            }
        }

        // The cursor is advanced past the day-number row, the three symbol rows and
        // chartLegend2Offset to the top of the lower symbol block.
        chartLegend2YLastPosition += hRaster + 3 * hRaster + chartLegend2Offset;

        for (int i = 0; i < 5; i++) {
            // At i == 1 the cursor advances an extra row, because the first row of this block is
            // double height (the rotated temperature cell).
            if (i == 1) {
                chartLegend2YLastPosition += hRaster;
                gridPath.getElements().add(new MoveTo(chartStartX, i * hRaster + chartLegend2YLastPosition));
                gridPath.getElements().add(new LineTo(chartStartX + chartWidth, i * hRaster + chartLegend2YLastPosition));
            } else {
                gridPath.getElements().add(new MoveTo(chartStartX, i * hRaster + chartLegend2YLastPosition));
                gridPath.getElements().add(new LineTo(chartStartX + chartWidth, i * hRaster + chartLegend2YLastPosition));
            }

        }

        // One row is stepped back so the vertical lines start at the top of the double-height
        // first row.
        chartLegend2YLastPosition -= hRaster;

        for (int i = 0; i < cycleDays + 1; i++) {

            gridPath.getElements().add(new MoveTo(i * vRaster, chartLegend2YLastPosition));
            gridPath.getElements().add(new LineTo(i * vRaster, (chartLegend2YLastPosition + hRaster + 4 * hRaster)));

        }

        Rectangle[][] chartLegend2Rects = new Rectangle[cycleDays][4];
        for (int x = 0; x < cycleDays; x++) {
            for (int y = 0; y < 4; y++) {

                chartLegend2Rects[x][y] = new Rectangle();

                // Row 0 is two rows tall to hold the rotated temperature text. Rows 1 to 3 are
                // shifted down by one extra hRaster to follow it.
                if (y == 0) {
                    chartLegend2Rects[x][y].setX((x * vRaster) + (rectStrokeWidth + 2));
                    chartLegend2Rects[x][y].setY((y * hRaster) + chartLegend2YLastPosition + chartStartY + (rectStrokeWidth + 2));
                    chartLegend2Rects[x][y].setWidth(vRaster - (rectStrokeWidth * 2 + 2));
                    chartLegend2Rects[x][y].setHeight(hRaster * 2 - (rectStrokeWidth * 2 + 2));
                } else {
                    chartLegend2Rects[x][y].setX((x * vRaster) + 2);
                    chartLegend2Rects[x][y].setY((y * hRaster) + chartLegend2YLastPosition + chartStartY + (rectStrokeWidth + 2) + hRaster);
                    chartLegend2Rects[x][y].setWidth(vRaster - (rectStrokeWidth * 2 + 2));
                    chartLegend2Rects[x][y].setHeight(hRaster - (rectStrokeWidth * 2 + 2));

                }
                ImageView ico = new ImageView();
                ico.setFitWidth(chartLegend2Rects[x][y].getWidth());
                ico.setPreserveRatio(true);

                if (!preview) {
                    ico.setX(chartLegend2Rects[x][y].getX() + 0);
                } else {
                    ico.setX(chartLegend2Rects[x][y].getX() + 80);
                }
                ico.setY(chartLegend2Rects[x][y].getY() - chartStartY);

                chartCanvas.getChildren().add(ico);

                if (y == 0) {
                    // Temperature text is shown only for days with a reading (> 0). Its nudges
                    // differ by platform and mode, so it sits centred in the tall cell after being
                    // rotated by 270 degrees.
                    if (cycle.dayData[x].dbl_temperature > 0) {
                        Text TemperatureRotatedText = new Text();
                        if (!preview) {
                            TemperatureRotatedText.setId("StandardText8");
                        } else {
                            TemperatureRotatedText.setId("StandardText6");
                        }
                        DecimalFormat TemperatureFormated = new DecimalFormat("#0.00");
                        TemperatureRotatedText.setText(TemperatureFormated.format(cycle.dayData[x].dbl_temperature));
                        double textWidth = TemperatureRotatedText.getLayoutBounds().getWidth();
                        double textHeight = TemperatureRotatedText.getLayoutBounds().getHeight();

                        double tempX;
                        // Mac uses slightly smaller x and y offsets than other platforms, because
                        // font metrics differ between them.
                        if (isMac()) {
                            if (!preview) {
                                tempX = x * vRaster + (vRaster / 2) - (textWidth / 2) + 4;
                            } else {
                                tempX = x * vRaster + (vRaster / 2) - (textWidth / 2) + 80 + 7;
                            }
                        } else {
                            if (!preview) {
                                tempX = x * vRaster + (vRaster / 2) - (textWidth / 2) + 5;
                            } else {
                                tempX = x * vRaster + (vRaster / 2) - (textWidth / 2) + 80 + 9;
                            }
                        }
                        double tempY;
                        if (isMac()) {
                            if (!preview) {
                                tempY = y * hRaster + chartLegend2YLastPosition + 2 * hRaster - textHeight;
                            } else {
                                tempY = y * hRaster + chartLegend2YLastPosition + 2 * hRaster - textHeight + 8;
                            }
                        } else {
                            if (!preview) {
                                tempY = y * hRaster + chartLegend2YLastPosition + 2 * hRaster - textHeight + 4;
                            } else {
                                tempY = y * hRaster + chartLegend2YLastPosition + 2 * hRaster - textHeight + 8 + 4;
                            }
                        }
                        // In print mode the rotated temperature text is moved 5 px further down.
                        if (print) {
                            tempY += 5.0;
                        }
                        TemperatureRotatedText.setX(tempX);
                        TemperatureRotatedText.setY(tempY);
                        TemperatureRotatedText.setRotate(270);
                        // A reading outside the 34.0 to 38.4 axis is drawn in red here, because on
                        // the curve above it is only pinned to the edge.
                        if ((cycle.dayData[x].dbl_temperature > temperatureMax) | (cycle.dayData[x].dbl_temperature < temperatureMin)) {
                            TemperatureRotatedText.setFill(Color.RED);
                        }

                        chartCanvas.getChildren().add(TemperatureRotatedText);

                    }
                }

                // Row 1 shows the bleeding icon. Row 2 shows the mittelschmerz icon only for the
                // value 1024.
                if (y == 1) {
                    switch (cycle.dayData[x].blutung) {
                        case 16384:
                            ico.setImage(ico_Menstruation);
                            break;
                        case 32768:
                            ico.setImage(ico_Zwischenblutung);
                            break;
                        default:
                            break;
                    }
                }

                if (y == 2) {
                    switch (cycle.dayData[x].mittelschmerz) {
                        case 1024:
                            ico.setImage(ico_Mittelschmerz);
                            break;
                        default:
                            break;
                    }
                }

                // Lage (hoch/mittel/tief), Oeffnung und Haerte des Muttermunds
                if (y == 3) {
                    // An icon is set only when position, opening and hardness all hold one of the
                    // listed values. Any other combination leaves the cell empty.
                    switch (cycle.dayData[x].mutterMundLage) {
                        case 512:
                            switch (cycle.dayData[x].mutterMundOeffnung) {
                                case 1024:
                                    switch (cycle.dayData[x].mutterMundHaerte) {
                                        case 32:
                                            ico.setImage(ico_Muttermund_hoch_geschlossen_hart);
                                            break;
                                        case 64:
                                            ico.setImage(ico_Muttermund_hoch_geschlossen_weich);
                                            break;
                                        default:
                                            break;
                                    }
                                    break;
                                case 2048:
                                    switch (cycle.dayData[x].mutterMundHaerte) {
                                        case 32:
                                            ico.setImage(ico_Muttermund_hoch_teilw_geoeffnet_hart);
                                            break;
                                        case 64:
                                            ico.setImage(ico_Muttermund_hoch_teilw_geoeffnet_weich);
                                            break;
                                        default:
                                            break;
                                    }
                                    break;
                                case 4096:
                                    switch (cycle.dayData[x].mutterMundHaerte) {
                                        case 32:
                                            ico.setImage(ico_Muttermund_hoch_geoeffnet_hart);
                                            break;
                                        case 64:
                                            ico.setImage(ico_Muttermund_hoch_geoeffnet_weich);
                                            break;
                                        default:
                                            break;
                                    }
                                    break;
                                default:
                                    break;
                            }
                            break;
                        case 256:
                            switch (cycle.dayData[x].mutterMundOeffnung) {
                                case 1024:
                                    switch (cycle.dayData[x].mutterMundHaerte) {
                                        case 32:
                                            ico.setImage(ico_Muttermund_mittel_geschlossen_hart);
                                            break;
                                        case 64:
                                            ico.setImage(ico_Muttermund_mittel_geschlossen_weich);
                                            break;
                                        default:
                                            break;
                                    }
                                    break;
                                case 2048:
                                    switch (cycle.dayData[x].mutterMundHaerte) {
                                        case 32:
                                            ico.setImage(ico_Muttermund_mittel_teilw_geoeffnet_hart);
                                            break;
                                        case 64:
                                            ico.setImage(ico_Muttermund_mittel_teilw_geoeffnet_weich);
                                            break;
                                        default:
                                            break;
                                    }
                                    break;
                                case 4096:
                                    switch (cycle.dayData[x].mutterMundHaerte) {
                                        case 32:
                                            ico.setImage(ico_Muttermund_mittel_geoeffnet_hart);
                                            break;
                                        case 64:
                                            ico.setImage(ico_Muttermund_mittel_geoeffnet_weich);
                                            break;
                                        default:
                                            break;
                                    }
                                    break;
                                default:
                                    break;
                            }
                            break;
                        case 128:
                            switch (cycle.dayData[x].mutterMundOeffnung) {
                                case 1024:
                                    switch (cycle.dayData[x].mutterMundHaerte) {
                                        case 32:
                                            ico.setImage(ico_Muttermund_tief_geschlossen_hart);
                                            break;
                                        case 64:
                                            ico.setImage(ico_Muttermund_tief_geschlossen_weich);
                                            break;
                                        default:
                                            break;
                                    }
                                    break;
                                case 2048:
                                    switch (cycle.dayData[x].mutterMundHaerte) {
                                        case 32:
                                            ico.setImage(ico_Muttermund_tief_teilw_geoeffnet_hart);
                                            break;
                                        case 64:
                                            ico.setImage(ico_Muttermund_tief_teilw_geoeffnet_weich);
                                            break;
                                        default:
                                            break;
                                    }
                                    break;
                                case 4096:
                                    switch (cycle.dayData[x].mutterMundHaerte) {
                                        case 32:
                                            ico.setImage(ico_Muttermund_tief_geoeffnet_hart);
                                            break;
                                        case 64:
                                            ico.setImage(ico_Muttermund_tief_geoeffnet_weich);
                                            break;
                                        default:
                                            break;
                                    }
                                    break;
                                default:
                                    break;
                            }
                            break;
                        default:
                            break;
                    }
                }

                chartLegend2Rects[x][y].setFill(Color.TRANSPARENT);
                AnchorPane.setTopAnchor(chartLegend2Rects[x][y], new Double(chartLegend2Rects[x][y].getY()));
                if (!preview) {
                    AnchorPane.setLeftAnchor(chartLegend2Rects[x][y], new Double(100 + chartLegend2Rects[x][y].getX()));
                } else {
                    AnchorPane.setLeftAnchor(chartLegend2Rects[x][y], new Double(80 + chartLegend2Rects[x][y].getX()));
                }
                chartAnchorPane.getChildren().add(chartLegend2Rects[x][y]);

            }
        }

        Text[] chartLegend2RowText = new Text[4];
        for (int y = 0; y < 4; y++) {

            chartLegend2RowText[y] = new Text();
            if (!preview) {
                chartLegend2RowText[y].setId("StandardText10");
            } else {
                chartLegend2RowText[y].setId("StandardText6");
            }
            chartLegend2RowText[y].setTextAlignment(TextAlignment.LEFT);
            chartLegend2RowText[y].setText(rb.getString("chartLegend2Strings" + String.valueOf((y + 1))));

            double textWidth = chartLegend2RowText[y].getLayoutBounds().getWidth();
            double textHeight = chartLegend2RowText[y].getLayoutBounds().getHeight();

            // The first label in this block spans the double-height temperature row, so the cursor
            // advances two rows for it and one row for each label after it.
            if (y == 0) {
                AnchorPane.setTopAnchor(chartLegend2RowText[y], chartLegend2YLastPosition + chartStartY);
                if (!preview) {
                    AnchorPane.setLeftAnchor(chartLegend2RowText[y], new Double(100 - textWidth - 15));
                } else {
                    AnchorPane.setRightAnchor(chartLegend2RowText[y], 100 + chartStartX + chartWidth);
                }
                chartLegend2YLastPosition = chartLegend2YLastPosition + 2 * hRaster;
            } else {
                AnchorPane.setTopAnchor(chartLegend2RowText[y], chartLegend2YLastPosition + chartStartY);
                if (!preview) {
                    AnchorPane.setLeftAnchor(chartLegend2RowText[y], new Double(100 - textWidth - 15));
                } else {
                    AnchorPane.setRightAnchor(chartLegend2RowText[y], 100 + chartStartX + chartWidth);
                }
                chartLegend2YLastPosition = chartLegend2YLastPosition + hRaster;
            }
            chartAnchorPane.getChildren().add(chartLegend2RowText[y]);

        }

        Rectangle[] chartLegend3Rects = new Rectangle[5];
        Text[] chartLegend3Text = new Text[5];

        // The five colour-key entries are spread evenly, with one fifth of the chart width each.
        double chartLegend3ColumnWidth = chartWidth / 5.0;

        // The colour key starts 13 px below the last symbol row. The single extra key follows 18
        // px lower.
        chartLegend2YLastPosition = chartLegend2YLastPosition + 13.0;
        for (int y = 0; y < 5; y++) {

            chartLegend3Rects[y] = new Rectangle();
            chartLegend3Rects[y].setX(y * chartLegend3ColumnWidth);
            chartLegend3Rects[y].setY(chartLegend2YLastPosition);
            chartLegend3Rects[y].setWidth(15);
            chartLegend3Rects[y].setHeight(15);
            chartLegend3Rects[y].setFill(chartLegend3Colors[y]);

            chartLegend3Text[y] = new Text();
            if (!preview) {
                chartLegend3Text[y].setId("StandardText9");
            } else {
                chartLegend3Text[y].setId("StandardText6");
            }
            chartLegend3Text[y].setTextAlignment(TextAlignment.LEFT);
            chartLegend3Text[y].setText(rb.getString("chartLegend3Strings" + String.valueOf(y + 1)));

            AnchorPane.setTopAnchor(chartLegend3Rects[y], new Double(chartLegend3Rects[y].getY() + chartStartY));
            if (!preview) {
                AnchorPane.setLeftAnchor(chartLegend3Rects[y], new Double(100 + chartLegend3Rects[y].getX()));
            } else {
                AnchorPane.setLeftAnchor(chartLegend3Rects[y], new Double(80 + chartLegend3Rects[y].getX()));
            }
            chartAnchorPane.getChildren().add(chartLegend3Rects[y]);

            AnchorPane.setTopAnchor(chartLegend3Text[y], new Double(chartLegend3Rects[y].getY() + chartStartY));
            if (!preview) {
                AnchorPane.setLeftAnchor(chartLegend3Text[y], new Double(100 + chartLegend3Rects[y].getX() + chartLegend3Rects[y].getWidth() + 5.0));
            } else {
                AnchorPane.setLeftAnchor(chartLegend3Text[y], new Double(80 + chartLegend3Rects[y].getX() + chartLegend3Rects[y].getWidth() + 5.0));
            }
            chartAnchorPane.getChildren().add(chartLegend3Text[y]);
        }

        Rectangle[] chartLegend4Rects = new Rectangle[1];
        Text[] chartLegend4Text = new Text[1];

        double chartLegend4ColumnWidth = chartWidth / 1.0;

        chartLegend2YLastPosition = chartLegend2YLastPosition + 18.0;
        for (int y = 0; y < 1; y++) {

            chartLegend4Rects[y] = new Rectangle();
            chartLegend4Rects[y].setX(y * chartLegend3ColumnWidth);
            chartLegend4Rects[y].setY(chartLegend2YLastPosition);
            chartLegend4Rects[y].setWidth(15);
            chartLegend4Rects[y].setHeight(15);
            chartLegend4Rects[y].setFill(chartLegend4Colors[y]);

            chartLegend4Text[y] = new Text();
            if (!preview) {
                chartLegend4Text[y].setId("StandardText9");
            } else {
                chartLegend4Text[y].setId("StandardText6");
            }
            chartLegend4Text[y].setTextAlignment(TextAlignment.LEFT);
            chartLegend4Text[y].setText(rb.getString("chartLegend4Strings"));

            AnchorPane.setTopAnchor(chartLegend4Rects[y], new Double(chartLegend4Rects[y].getY() + chartStartY));
            if (!preview) {
                AnchorPane.setLeftAnchor(chartLegend4Rects[y], new Double(100 + chartLegend4Rects[y].getX()));
            } else {
                AnchorPane.setLeftAnchor(chartLegend4Rects[y], new Double(80 + chartLegend4Rects[y].getX()));
            }
            chartAnchorPane.getChildren().add(chartLegend4Rects[y]);

            AnchorPane.setTopAnchor(chartLegend4Text[y], new Double(chartLegend4Rects[y].getY() + chartStartY));
            if (!preview) {
                AnchorPane.setLeftAnchor(chartLegend4Text[y], new Double(100 + chartLegend4Rects[y].getX() + chartLegend4Rects[y].getWidth() + 5.0));
            } else {
                AnchorPane.setLeftAnchor(chartLegend4Text[y], new Double(80 + chartLegend4Rects[y].getX() + chartLegend4Rects[y].getWidth() + 5.0));
            }
            chartAnchorPane.getChildren().add(chartLegend4Text[y]);
        }

        chartAnchorPane.setId("ChartAnchorPane");
        // In preview, the grid and canvas sit at x = 80 and y = 0. In the full view they sit at
        // (100, 50), matching the label margins and chartStartY. Shapes on the canvas use
        // chart-local coordinates.
        if (preview) {
            AnchorPane.setTopAnchor(gridPath, 0.0);
            AnchorPane.setLeftAnchor(gridPath, 80.0);
            chartAnchorPane.getChildren().add(gridPath);
            AnchorPane.setTopAnchor(chartCanvas, 0.0);
            AnchorPane.setLeftAnchor(chartCanvas, 0.0);
            chartAnchorPane.getChildren().add(chartCanvas);
        } else {
            AnchorPane.setTopAnchor(gridPath, 50.0);
            AnchorPane.setLeftAnchor(gridPath, 100.0);
            chartAnchorPane.getChildren().add(gridPath);
            AnchorPane.setTopAnchor(chartCanvas, 50.0);
            AnchorPane.setLeftAnchor(chartCanvas, 100.0);
            chartAnchorPane.getChildren().add(chartCanvas);
        }
        return chartAnchorPane;
    }
}
