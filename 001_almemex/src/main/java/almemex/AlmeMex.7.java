package almemex;

import renrodor.Connector;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.ResourceBundle;

import javafx.application.Application;
import javafx.scene.Node;
import javafx.scene.layout.AnchorPane;
import javafx.scene.shape.LineTo;
import javafx.scene.shape.MoveTo;
import javafx.scene.shape.Path;
import javafx.scene.text.Text;
import javafx.scene.text.TextAlignment;

public class AlmeMex extends Application 
{   
    ResourceBundle rb = ResourceBundle.getBundle("languages.bundle");
    public static  LocalDataStructure               localDataStructure	 = new LocalDataStructure();			//Datenstruktur der Anwendung

    int maxCyclesPerPage = 25;

    /**
     * Erzeugt die AnchorPanes, die benötigt werden, um Die Zykluslisten Anzusehen
     * des Profiles.
     * @param width width - Breite der Übersicht
     * @param height height - Höhe der Übersicht
     * @return AnchorPane[] - Rückgabe des AnchorPane Arrays
     */
    private AnchorPane[] GenerateProfileTableAnchorPane(double width, double height)
    {

    	// With 25 or fewer cycles, including zero, one page is built; with zero cycles that page
    	// shows only the header and grid.
    	int numberOfPages = 1;
    	if(localDataStructure.cycles.length > maxCyclesPerPage)
    	{
    		// Rounds the page count up so a partial last page gets its own pane; e.g. 51 cycles at
    		// 25 per page give 2 full pages plus 1, so 3 pages.
    		if((localDataStructure.cycles.length % maxCyclesPerPage) > 0)
    			numberOfPages = (localDataStructure.cycles.length / maxCyclesPerPage)+1;
    		else
    			numberOfPages = (localDataStructure.cycles.length / maxCyclesPerPage);

    	}

    	AnchorPane[] TableAnchorPanes = new AnchorPane[numberOfPages];
    	
    	int x;
    	int cycleCounter;

        for(int paneNr=0; paneNr<numberOfPages;paneNr++)
		{
        	TableAnchorPanes[paneNr] = new AnchorPane();
        	// prefWidth and prefHeight here only query sizes; the pane's limits actually come from
        	// setMaxSize, which leaves 100 of the height free.
        	TableAnchorPanes[paneNr].prefWidth(width);
        	TableAnchorPanes[paneNr].prefHeight(height-100);
        	TableAnchorPanes[paneNr].setMaxSize(width, height-100);
        
        	
        	Path GridPath = new Path();
        	GridPath.setId("GridPath");
        	GridPath.setStrokeWidth(0.5);

        	

        	int cyclesInPage = 0;
       		// Every page but the last holds maxCyclesPerPage rows; the last holds the remainder,
       		// e.g. 51 cycles give 25, 25 and 1.
       		if(localDataStructure.cycles.length >= ((paneNr + 1)*maxCyclesPerPage))
       			cyclesInPage = maxCyclesPerPage;
       		else
       			cyclesInPage = localDataStructure.cycles.length - (paneNr * maxCyclesPerPage);

	        //Zyklen der strukt holen:
	        int cycleCount = cyclesInPage;
        	int hSteps = 40;
	        int tableColumns = 9;
	        double chartWidth = width;
	        // The chart height is derived from the width at a fixed 3.5625 ratio; e.g. width 900
	        // gives about 252.6.
	        double chartHeight = chartWidth / 3.5625;
	        double chartStartX = 0;
	        double chartStartY = 0;
	        double rectStrokeWidth = 1.0;

	        double YPosition = 0;
	        double hRaster = 17.0;
	        // Each of the 9 columns gets an equal share of the width; e.g. width 900 gives 100 per
	        // column.
	        double vRaster = chartWidth / tableColumns;
	        // The header band is three row heights tall (51 units at hRaster 17); data rows start
	        // below it.
	        double hRasterTextStart = 3*hRaster;
	        
	        


	        GridPath.getElements().add(new MoveTo(chartStartX, YPosition + 0));
	        GridPath.getElements().add(new LineTo(chartStartX + chartWidth, YPosition + 0));
	        //Untere Linie Zeile1:
	        GridPath.getElements().add(new MoveTo(chartStartX, YPosition + hRasterTextStart));
	        GridPath.getElements().add(new LineTo(chartStartX + chartWidth, YPosition + hRasterTextStart));
	        
	        //Untere Linie der Tabelle:
	        GridPath.getElements().add(new MoveTo(chartStartX, YPosition + (cycleCount+3)*hRaster));
	        GridPath.getElements().add(new LineTo(chartStartX + chartWidth, YPosition + (cycleCount+3)*hRaster));
	        
	        //Spaltentrennlinien:
	        Text[] legendText = new Text[tableColumns];
	        
	        // Runs to tableColumns inclusive because 9 columns need 10 separator lines; header
	        // text is only created for the first 9.
	        for(int i=0;i<=tableColumns;i++)
	        {

	            GridPath.getElements().add(new MoveTo(chartStartX + i*vRaster, YPosition + 0));
	            // Vertical lines reach the bottom table line at (cycleCount+3)*hRaster, so their
	            // height follows the number of rows on this page.
	            GridPath.getElements().add(new LineTo(chartStartX + i*vRaster, YPosition + hRaster * (cycleCount+3)));
	            if(i < tableColumns){
	            	
	            	//Spaltenüberschrift eintragen:
	                legendText[i] = new Text();
	            	legendText[i].setId("StandardText7");
	            	legendText[i].setTextAlignment(TextAlignment.LEFT);
	                // Header keys are numbered from 1, so the bundle must hold
	                // profileListLegend1Strings1 through profileListLegend1Strings9.
	                legendText[i].setText(rb.getString("profileListLegend1Strings"+String.valueOf(i+1)));
	                double textWidth = legendText[i].getLayoutBounds().getWidth();
	                double textHeight = legendText[i].getLayoutBounds().getHeight();
	                AnchorPane.setTopAnchor(legendText[i], chartStartY);
	                // Text is shifted 55 to the right inside each column, while the grid path
	                // itself is anchored 50 to the right, leaving a small gap before the text.
	                AnchorPane.setLeftAnchor(legendText[i], chartStartX + i*vRaster + 55.0);
	                TableAnchorPanes[paneNr].getChildren().add(legendText[i]);
	
	            }
	            
	        }
	        
	        //Den Text in die Tabelle schreiben:
	        cycleCounter = 0;
        	for(x = 0; x < cyclesInPage; x++)
            {
            	
                // The global index is the row on this page plus the offset of earlier pages; e.g.
                // row 3 on page 2 (paneNr 1) reads cycles[28].
                Connector.CycleType cycle = localDataStructure.cycles[x + (paneNr * maxCyclesPerPage)];
                
                Text cycleIDText = new Text();
                cycleIDText.setId("StandardText9");
                Text firstDayOfPeriodText = new Text();
                firstDayOfPeriodText.setId("StandardText9");
                Text cycleLengthText = new Text();
                cycleLengthText.setId("StandardText9");
                Text firstDayHighTemperatureText = new Text();
                firstDayHighTemperatureText.setId("StandardText9");
                Text lhInputDayText = new Text();
                lhInputDayText.setId("StandardText9");
                Text measureLocationText = new Text();
                measureLocationText.setId("StandardText9");
                Text zervixText = new Text();
                zervixText.setId("StandardText9");
                Text ShText = new Text();
                ShText.setId("StandardText9");
                Text activeText = new Text();
                activeText.setId("StandardText9");
                cycleIDText.setTextAlignment(TextAlignment.LEFT);
                firstDayOfPeriodText.setTextAlignment(TextAlignment.LEFT);
                cycleLengthText.setTextAlignment(TextAlignment.LEFT);
                firstDayHighTemperatureText.setTextAlignment(TextAlignment.LEFT);
                lhInputDayText.setTextAlignment(TextAlignment.LEFT);
                measureLocationText.setTextAlignment(TextAlignment.LEFT);
                zervixText.setTextAlignment(TextAlignment.LEFT);
                ShText.setTextAlignment(TextAlignment.LEFT);
                activeText.setTextAlignment(TextAlignment.LEFT);

                double textWidth;
                double textHeight;

                
                //Zyklusnummer eintragen:
                cycleIDText.setText(String.valueOf( cycle.CycleNumber));
                textWidth = cycleIDText.getLayoutBounds().getWidth();
                textHeight = cycleIDText.getLayoutBounds().getHeight();
                // Each row's top is one hRaster below the previous one, starting under the header;
                // cycleCounter restarts at 0 on every page.
                AnchorPane.setTopAnchor(cycleIDText, chartStartY + (cycleCounter)*hRaster + hRasterTextStart);
                AnchorPane.setLeftAnchor(cycleIDText, 55.0 + chartStartX);

                //Startdatum eintragen:
                firstDayOfPeriodText.setText(cycle.getCycleStartDateStr());
                textWidth = firstDayOfPeriodText.getLayoutBounds().getWidth();
                textHeight = firstDayOfPeriodText.getLayoutBounds().getHeight();
                AnchorPane.setTopAnchor(firstDayOfPeriodText, chartStartY + (cycleCounter)*hRaster + hRasterTextStart);
                AnchorPane.setLeftAnchor(firstDayOfPeriodText, 55.0 + chartStartX + vRaster);
                //Zykluslänge eintragen:
                cycleLengthText.setText(String.valueOf( cycle.Length));
                textWidth = cycleLengthText.getLayoutBounds().getWidth();
                textHeight = cycleLengthText.getLayoutBounds().getHeight();
                AnchorPane.setTopAnchor(cycleLengthText,  chartStartY + (cycleCounter)*hRaster + hRasterTextStart);
                AnchorPane.setLeftAnchor(cycleLengthText,  55.0 + chartStartX + 2*vRaster);
                
                //Hochtemp. eintragen:
                if(cycle.HL >0)
                	firstDayHighTemperatureText.setText(String.valueOf( cycle.HL));
                else
                	firstDayHighTemperatureText.setText("-");
                textWidth = firstDayHighTemperatureText.getLayoutBounds().getWidth();
                textHeight = firstDayHighTemperatureText.getLayoutBounds().getHeight();
                AnchorPane.setTopAnchor(firstDayHighTemperatureText, chartStartY + (cycleCounter)*hRaster + hRasterTextStart);
                AnchorPane.setLeftAnchor(firstDayHighTemperatureText, 55.0 + chartStartX + 3*vRaster);
                
                //Tag der LH-Eingabe eintragen:
    			if(cycle.LH>0)
    				lhInputDayText.setText(String.valueOf( cycle.LH));
    			else
               		lhInputDayText.setText("-");
                textWidth = lhInputDayText.getLayoutBounds().getWidth();
                textHeight = lhInputDayText.getLayoutBounds().getHeight();
                AnchorPane.setTopAnchor(lhInputDayText, chartStartY + (cycleCounter)*hRaster + hRasterTextStart);
                AnchorPane.setLeftAnchor(lhInputDayText, 55.0 + chartStartX + 4*vRaster);
                
                
                //Messort eintragen:
                switch(cycle.MeasPlace)
                {
                  	// MeasPlace values 1, 2 and 4 map to the three location strings; any other
                  	// value, including 0 or a combination, shows "-".
                  	case 1:
                           measureLocationText.setText(rb.getString("measureLocationStrings1"));
                     	break;
                  	case 2:
                           measureLocationText.setText(rb.getString("measureLocationStrings2"));
                     	break;
                  	case 4:
                           measureLocationText.setText(rb.getString("measureLocationStrings3"));
                     	break;
                  	default:
                           measureLocationText.setText("-");
                     	break;

                }
                    
                  
                textWidth = measureLocationText.getLayoutBounds().getWidth();
                textHeight = measureLocationText.getLayoutBounds().getHeight();
                AnchorPane.setTopAnchor(measureLocationText, chartStartY + (cycleCounter)*hRaster + hRasterTextStart);
                AnchorPane.setLeftAnchor(measureLocationText, 55.0 + chartStartX + 5*vRaster);
               
                //Datum der ersten Zervixmarkierung eintragen:
                SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yy");
                // A fresh Calendar is set to the cycle start date before each search, so adding
                // dayCounter days yields the date of that entry in dayData.
                Calendar c = Calendar.getInstance();
                int dayCounter = 0;
                // If the start date cannot be parsed in dd/MM/yy form, the exception is swallowed
                // and the cell stays empty.
                try{
                    //Einsprungsdatum bestimmen:
                    c.setTime(sdf.parse(cycle.CycleStartDateStr));
                    for(Connector.DayDataType day: cycle.dayData)
                    {
                        // Only the first day with a zervix value of 2 or more is shown; if none
                        // qualifies the text stays empty.
                        if(day.zervix >= 2)
                        {
                            // dayCounter is the index of the matching day in dayData; e.g. a start
                            // of 01/03/24 and index 5 show 06/03/24.
                            c.add(Calendar.DATE, dayCounter);  // number of days to add
                            String strdate = sdf.format(c.getTime());
                            zervixText.setText(strdate);
                            break;
                        }
                        dayCounter++;
                    }
                }catch(Exception e){}
                
                textWidth = zervixText.getLayoutBounds().getWidth();
                textHeight = zervixText.getLayoutBounds().getHeight();
                AnchorPane.setTopAnchor(zervixText, chartStartY + (cycleCounter)*hRaster + hRasterTextStart);
                AnchorPane.setLeftAnchor(zervixText, 55.0 + chartStartX + 6*vRaster);
                
                //Datum des ersten Tages mit Zervixwert 8192 eintragen:
                c = Calendar.getInstance();
                dayCounter = 0;
                try {
                    //Einsprungsdatum bestimmen:
                    c.setTime(sdf.parse(cycle.CycleStartDateStr));                
                    for(Connector.DayDataType day: cycle.dayData)
                    {
                        // This search needs an exact zervix value of 8192, unlike the threshold
                        // test above.
                        if(day.zervix == 8192)
                        {
                            c.add(Calendar.DATE, dayCounter);  // number of days to add
                            String strdate = sdf.format(c.getTime());
                            ShText.setText(strdate);
                            break;
                        }
                        dayCounter++;
                    }
                }catch(Exception e){}
                
                textWidth = ShText.getLayoutBounds().getWidth();
                textHeight = ShText.getLayoutBounds().getHeight();
                AnchorPane.setTopAnchor(ShText, chartStartY + (cycleCounter)*hRaster + hRasterTextStart);
                AnchorPane.setLeftAnchor(ShText, 55.0 + chartStartX + 7*vRaster);
                
                //Active Text erstellen: 
               if(cycle.CycleState == 1)
                   activeText.setText("X");

                textWidth = activeText.getLayoutBounds().getWidth();
                textHeight = activeText.getLayoutBounds().getHeight();
                AnchorPane.setTopAnchor(activeText, chartStartY + (cycleCounter)*hRaster + hRasterTextStart);
                AnchorPane.setLeftAnchor(activeText, 55.0 + chartStartX + 8*vRaster);
                
                
                // All nine cells of a row are added together after positioning, so every row
                // carries one Text per column even when it is empty.
                TableAnchorPanes[paneNr].getChildren().addAll(new Node[]{cycleIDText, firstDayOfPeriodText,
                cycleLengthText, firstDayHighTemperatureText, lhInputDayText, measureLocationText, 
                zervixText, ShText, activeText});
                cycleCounter++;
            }
            
        //Anchorpane setzen und Path reinhängen:    
        TableAnchorPanes[paneNr].setId("ChartAnchorPane");
        AnchorPane.setTopAnchor(GridPath, 0.0);
        AnchorPane.setLeftAnchor(GridPath, 50.0);
        // The grid path is added last, so it is drawn on top of the text nodes.
        TableAnchorPanes[paneNr].getChildren().add(GridPath);
        
		}//Ende for-schleife bei mehreren Seiten
        return TableAnchorPanes;
    }

}
