package com.lorbezo.traceability.converters.pdf.run;

import com.lorbezo.traceability.converters.pdf.graphic.FloatingPoint;
import com.lorbezo.traceability.converters.pdf.graphic.GraphicLine;
import com.lorbezo.traceability.converters.pdf.graphic.LineRectangle;
import com.lorbezo.traceability.converters.pdf.graphic.Window;
import com.lorbezo.traceability.converters.pdf.rules.BaseRule;
import com.lorbezo.traceability.converters.pdf.sort.Zone;
import com.lorbezo.traceability.converters.pdf.structure.AnnotationCell;
import com.lorbezo.traceability.converters.pdf.structure.Cell;
import com.lorbezo.traceability.converters.pdf.structure.Image;
import com.lorbezo.traceability.converters.pdf.structure.Line;
import com.lorbezo.traceability.converters.pdf.structure.Paragraph;
import com.lorbezo.traceability.converters.pdf.structure.PdfElement;
import com.lorbezo.traceability.converters.pdf.structure.Text;
import com.lorbezo.traceability.converters.pdf.structure.TextCharacter;
import com.lorbezo.traceability.converters.pdf.visitor.Visitor;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.logging.FileHandler;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;

import org.apache.pdfbox.cos.COSArray;
import org.apache.pdfbox.cos.COSBase;
import org.apache.pdfbox.cos.COSName;
import org.apache.pdfbox.cos.COSStream;
import org.apache.pdfbox.exceptions.WrappedIOException;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDResources;
import org.apache.pdfbox.pdmodel.font.PDFont;
import org.apache.pdfbox.pdmodel.graphics.xobject.PDXObject;
import org.apache.pdfbox.pdmodel.graphics.xobject.PDXObjectImage;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotation;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotationMarkup;
import org.apache.pdfbox.util.Matrix;
import org.apache.pdfbox.util.PDFOperator;
import org.apache.pdfbox.util.PDFTextStripperByArea;
import org.apache.pdfbox.util.TextPosition;

public class AllDataStripper extends PDFTextStripperByArea {
	
	public Window frame = null;
	
	// page en cours
	public PDPage page;
	
	// num de page en cours
	int pageNum = 0;
	float maxPageHeight = 0;

	// données du document
	ArrayList<PdfElement> elements;
	
	ArrayList<GraphicLine> graphicLines;
	HashSet<GraphicLine> segments;
	ArrayList<Zone> zones;
	
	ArrayList<Line> lines;
	
	ArrayList<Cell> cells;
	
	ArrayList<Image> images;
	
	ArrayList<AnnotationCell> annotations;
	
	ArrayList<Paragraph> paragraphs;
		
	ArrayList<Text> texts;
	
	ArrayList<TextCharacter> chars;
	
	Line currentLine;
	
	Cell currentCell ;
	
	
	GraphicLine currentGraphicLine = null;
	
	float cellTolerance;
	
	int parsing = 0;
	
	// divers
	boolean debug = false;
	boolean debugGraphicLines = false;
	boolean debugImages = false;
	boolean preview = false;
	boolean withImages;
	boolean withAnnotations;
	boolean withCells;
	boolean cellLinkOption;
	
	Color currentColor;
	Color currentLineColor;
	float xMax=0;
	float header;
	float footer;
	
	/**
	 * Graphical space between characters
	 */
	float graphicalSpace = 0;
	
	/**
	 * Page decalage due to Header and Footer size
	 */
	float decal = 0;
	
	/**
	 * Travel operator count
	 */
	int opCount = 0;
	
	/**
	 * Zones number by page
	 */
	int zonesByPage;
	
	/**
	 * Total pages number
	 */
	int pageCount;
	
    private static Logger logger_ = null;
	
	String logFile;
	
	/**
	 * Pages Numbers to filter
	 */
	ArrayList<Integer> pagesToFilter;

	
	/**
	 * Access to logger instance
	 */
	protected Logger logger() throws IOException {
        // The logger is static and created once; later log file settings are ignored, and a null
        // logFile makes FileHandler fail.
        if (logger_ == null) {
            logger_ = Logger.getLogger("PdfCvTxtLog");

            FileHandler hl = new FileHandler(logFile);
            hl.setFormatter(new SimpleFormatter());
            logger_.addHandler(hl);
        }

        return logger_;
    }
	
	/**
	 * Set application extraction log path
	 * @param fn
	 */
	protected void setLogFile(String fn) {
	      logFile = fn;
	 }
	
	/**
	 * Display GraphicLine segment, used in debug mode
	 * @param line
	 * @param color
	 * @param width
	 */
	private void displayGraphicLineOnDebug(GraphicLine line, Color color, int width) {
		JPanel area = new JPanel();
		area.setBackground(color);
		area.setToolTipText(line.toString());
		int x = (int) line.getPointA().getX();
		int y = (int) line.getPointA().getY();
			
		if(line.getType()=="horizontal"){
			int h = (int) line.getPointB().getX() - x;
			area.setBounds(x, y-width, h, width);
		}else{
			int w = (int) line.getPointB().getY() - y;
			area.setBounds(x-width, y, width, w);
		}
		frame.customAdd(area);
		frame.repaint();
	}
	
	/**
	 * Set for each vertical GraphicLine the horizontal linked ones
	 */
	private void linkGraphicLines() {

		int nbZones = zones.size();
		
		for(int i=0;i<nbZones;i++) {
			
			// get current Zone
			Zone zone = zones.get(i);
			
			// get GraphicLines
			for(GraphicLine vline : zone.getGraphicLines()) {
	
				// get vline tolerance
				float tolerance = vline.getTolerance();
				
				// get only vertical lines
				if(vline.isVertical()) {
					
					// search horizontal lines that are in middle
					for(GraphicLine hline : zone.getGraphicLines()) {
						
						// A horizontal line is linked when it crosses the vertical line's X and
						// its Y falls within the vertical span, both widened by the vertical
						// line's tolerance.
						if(hline.isHorizontal() 
								&& hline.getMinX()-tolerance < vline.getMinX()
								&& hline.getMaxX()+tolerance > vline.getMaxX()
								&& hline.getMinY()>vline.getMinY()-tolerance
								&& hline.getMaxY()<vline.getMaxY()+tolerance) {
							
							// addLink is expected to record the link on both lines, since
							// extractRectangles walks links from horizontal lines too.
							vline.addLink(hline);
						}
					}
				}
			}
		}
	}
	
	/**
	 * Merge all graphic lines aligned vertically or horizontally
	 */
	private void mergeGraphicLines() {
		
		// Zones number
		int nbZones = zones.size();
		
		// lines to remove at the end of function
		Set<GraphicLine> toRemove = new HashSet<GraphicLine>();
		
		// new lines to add to lines list at end of function
		Set<GraphicLine> toAdd = new TreeSet<GraphicLine>(new GraphicLine.LinesComparator());
		
		// Analyze al Zones
		for(int i=0;i<nbZones;i++) {
			
			// get current Zone
			Zone zone = zones.get(i);
			
			// select Zone's graphic lines
			Set<GraphicLine> lines = zone.getGraphicLines();
			
			// analyze all lines to merge them
			Iterator<GraphicLine> iterator = lines.iterator();
			// First pass, per zone: chain lines of the same type whose end meets another's start
			// within line1's tolerance. Every visited line goes into toRemove, so a line shared by
			// several zones is merged only once.
			while(iterator.hasNext()) {
				
				GraphicLine line1 = iterator.next();
				if(!toRemove.contains(line1)) {
				
					// create returned line
					GraphicLine mergedLine = line1.clone();
					
					// remove current line to search
					toRemove.add(line1);
	
					// search other line
					Iterator<GraphicLine> iterator2 = lines.iterator();
					while(iterator2.hasNext()) {
						
						GraphicLine line2 = iterator2.next();
						if(!toRemove.contains(line2)) {
							
							// Chaining follows set iteration order only; a segment that precedes
							// the growing line in the set is joined only if it is visited after
							// the line's end has reached it.
							if(mergedLine.getType() == line2.getType()
									&& mergedLine.getPointB().isAlmostTheSame(line2.getPointA(), line1.getTolerance())) {
								
								// The merged line keeps line1's tolerance, page and page number.
								mergedLine = new GraphicLine(mergedLine.getPointA(),line2.getPointB(),mergedLine.getType(),mergedLine.getTolerance(),mergedLine.getPage(),mergedLine.getNumPage());
								
								toRemove.add(line2);
							}
						}
					}
					
					// add merged line to list to add function end
					toAdd.add(mergedLine);
				}
			}
		}
		
		// remove all old line to be replace
		graphicLines.removeAll(toRemove);
		
		// start internal loop again
		{
			// start from begin
			for(GraphicLine toRemoveLine : toRemove)
				removeGraphicLineFromCorrespondingZone(toRemoveLine, maxPageHeight, zonesByPage);
			
			// Second pass over all merged results across zones, with a fixed two-unit tolerance.
			// This joins pieces that were split across zone boundaries in the first pass.
			toRemove.clear();
			
			// A copy is iterated because toAdd grows inside this loop; iterating toAdd directly
			// would throw ConcurrentModificationException.
			Set<GraphicLine> lines = new TreeSet<GraphicLine>(new GraphicLine.LinesComparator());
			lines.addAll(toAdd);

			// lines 1
			for(GraphicLine graphicLine : lines) {
				
				if(!toRemove.contains(graphicLine)) {
				
					// create returned line
					GraphicLine mergedLine = graphicLine.clone();
					
					// remove current line to search
					toRemove.add(graphicLine);

					if(debugGraphicLines) displayGraphicLineOnDebug(mergedLine, Color.GREEN,1);
					
					// lines 2
					for(GraphicLine graphicLine2 : lines) {
						
						if(!toRemove.contains(graphicLine2)) {
							
							if(mergedLine.getType() == graphicLine2.getType()
									&& mergedLine.getPointB().isAlmostTheSame(graphicLine2.getPointA(), 2)) {
								
								mergedLine = new GraphicLine(mergedLine.getPointA(),graphicLine2.getPointB(),mergedLine.getType(),mergedLine.getTolerance(),mergedLine.getPage(),mergedLine.getNumPage());
								
								toRemove.add(graphicLine2);
								toAdd.remove(graphicLine2);
								
								
							}
						}
					}
					
					if(debugGraphicLines) displayGraphicLineOnDebug(mergedLine, Color.CYAN,2);
					toAdd.remove(graphicLine);
					
					// add merged line to list to add to function end
					toAdd.add(mergedLine);
				}
			} // lines 1
			
			// add new lines to lines list
			for(GraphicLine newLine : toAdd) {
				// toAdd holds both the first-pass results and the second-pass merges. Lines
				// absorbed in the second pass are taken out of toAdd, so only the longer line
				// is kept.
				addGraphicLineToCorrespondingZone(newLine, maxPageHeight, zonesByPage);
				graphicLines.add(newLine);
			}
			
		} // internal loop
		
	}
	
	/**
	 * Remove graphicLine from corresponding zone in zones list
	 * @param line
	 * @param maxPageHeight
	 * @param zonesByPage
	 */
	private void removeGraphicLineFromCorrespondingZone(GraphicLine line, float maxPageHeight, int zonesByPage) {
		
		// Zone index equals absolute Y divided by the zone height (maxPageHeight/zonesByPage). The
		// range is widened by one zone above and below so lines near a boundary land in both
		// neighbours. Horizontal lines use only the start Y.
		int index1 = (int)(line.getPointA().getY()/(maxPageHeight/zonesByPage));
		if(index1>0) index1--;
		
		int index2;
		if(line.getType().equals("vertical"))
			index2 = (int)(line.getPointB().getY()/(maxPageHeight/zonesByPage));
		else index2 = index1;
		// index2 is raised only when a next zone exists; the loop also bounds-checks so
		// out-of-range Y values are skipped rather than failing.
		if(index2+1 < zones.size()) index2++;
		
		for(int i=index1;i<=index2;i++){
			if((i >= 0) && (i < zones.size())){
				zones.get(i).removeGraphicLine(line);
			}
		}
	}
	
	/**
	 * Add graphicLine to corresponding zone in zones list
	 * @param line
	 * @param maxPageHeight
	 * @param zonesByPage
	 */
	private void addGraphicLineToCorrespondingZone(GraphicLine line, float maxPageHeight, int zonesByPage) {
		
		// This must compute exactly the same zone range as removeGraphicLineFromCorrespondingZone,
		// or removals would leave stale lines in zones.
		int index1 = (int)(line.getPointA().getY()/(maxPageHeight/zonesByPage));
		if(index1>0) index1--;
		
		int index2;
		if(line.getType().equals("vertical"))
			index2 = (int)(line.getPointB().getY()/(maxPageHeight/zonesByPage));
		else index2 = index1;
		if(index2+1 < zones.size()) index2++;
		
		for(int i=index1;i<=index2;i++){
			if((i >= 0) && (i < zones.size())){
				zones.get(i).addGraphicLine(line);
			}
		}
	}

	
	/**
	 * Fix Y coordinate according to Header & Footer
	 * @param posY
	 * @return
	 */
	private float fixY(float posY){
		
		// initialize return value
		float retval;
		
		// Deletion of Header and page center
		float y = this.page.findMediaBox().getHeight() * this.header/100f;
		// Y becomes a continuous coordinate across all pages: each page is shifted down by
		// pageNum*maxPageHeight, and the header height is removed. From page 1 on, the accumulated
		// header and footer heights of earlier pages (decal) are removed too.
		if(this.pageNum==0)
			retval = posY + (this.pageNum*this.maxPageHeight - y);
		else
			retval = posY + (this.pageNum*this.maxPageHeight - (y + this.decal));
		return retval;
	}
	
	/**
	 * Unfix Y coordinate according to Header & Footer
	 * @param posY
	 * @return
	 */
	private float unfixY(float posY){
		
		// initialize return value
		float retval;
		
		// Deletion of Header and page center
		float y = this.page.findMediaBox().getHeight() * this.header/100f;
		// This is the inverse of fixY without the page offset. It is used only to place preview
		// widgets back in the page's own drawing position.
		if(this.pageNum==0)
			retval = posY + y;
		else
			retval = posY + (y + this.decal);
		
		return retval;
	}
	
	/**
	 * Unfix Y coordinate according to Header & Footer on Text Lines
	 * @param posY
	 * @param num
	 * @return
	 */
	private float unfixLineY(float posY, int num){
		
		// initialize return value
		float retval;
		
		// Deletion of Header and page center
		float y = this.maxPageHeight * this.header/100f;
		// This rebuilds the drawing Y for text lines from maxPageHeight rather than the current
		// page. It assumes every earlier page had the full header and footer: page num adds num+1
		// headers and num footers.
		float y2 = this.maxPageHeight * this.footer/100f;
		if(num==0)
			retval = posY + y;
		else
			retval = posY + y * (num+1) + y2*num;
		
		return retval;
	}
	
	/**
	 * Main logic to all elements process
	 */
	@Override
    protected void processOperator(PDFOperator operator, List arguments) throws IOException {
		
		// Initialize current operation
	    String op = operator.getOperation();
	    // A single COSName argument is a pattern or colour-space name, not a value, and leaves the
	    // colour unchanged.
	    if(op.equals("scn") || op.equals("rg") || op.equals("RG")){
	    	
	    	// RGB color - Set the color space for nonstroking operations.
	    	
	    	if(arguments.size()>2) {
	    		float r = Functions.COSToFloat((COSBase) arguments.get(0));
	    		float g = Functions.COSToFloat((COSBase) arguments.get(1));
	    		// With three or more arguments, the first three are read as RGB components.
	    		float b = Functions.COSToFloat((COSBase) arguments.get(2));
	    		currentColor = new Color(r,g,b);
	    	}else {
	    		Object o = arguments.get(0);
	    		if(!(o instanceof COSName)){
		    		//gray scale colour - set the color to display graphic objects
		    		float value = Functions.COSToFloat((COSBase) arguments.get(0));
		    		float r = value;
		    		float g = value;
		    		float b = value;
		    		currentColor = new Color(r,g,b);
	    		}
	    	}
	    }else if(op.equals("g") || op.equals("G")){
	    	
	    	//gray scale color - set the color to display graphic objects
	    	float value = Functions.COSToFloat((COSBase) arguments.get(0));
	    	float r = value;
	    	float g = value;
	    	float b = value;
	    	currentColor = new Color(r,g,b);
	    	
	    }else if(op.equals("Do")){ // images
	    	
	    	if(withImages) {
	            COSName objectName = (COSName) arguments.get( 0 );
	            Map<String, PDXObject> xobjects = getResources().getXObjects();
	            PDXObject xobject = xobjects.get( objectName.getName() );
	            if( xobject instanceof PDXObjectImage ){
	            	try {
			                PDXObjectImage pdImage = (PDXObjectImage)xobject;
			                
			                //get Current Transformation Matrix
			                Matrix ctm = getGraphicsState().getCurrentTransformationMatrix();
			                
			                // get correct image coordinates according to ctm
			                BufferedImage awtImage = pdImage.getRGBImage();
			                if(awtImage == null) return;
			                
			                int width = awtImage.getWidth();
			                int height = awtImage.getHeight();
			                
			                // find page demensions
			                double pageHeight = this.page.findMediaBox().getHeight();
			                int pageRotation = this.page.findRotation();
			                
			                // process Affine transformation multiply with coordinates to ctm
			                AffineTransform ctmAT = ctm.createAffineTransform();
			                // The image matrix maps the unit square, so the pixel size is divided
			                // out before reading position and scale.
			                ctmAT.scale(1f/width, 1f/height);
			                
			                Matrix rotationMatrix = new Matrix();
			                rotationMatrix.setFromAffineTransform(ctmAT);
			                
			                // process translation in case of AffineTransform !!!
			                if( pageRotation == 0 || pageRotation == 180 ) {
			                	// PDF Y grows upward, so the translation is flipped against the
			                	// page height, depending on rotation.
			                	rotationMatrix.setValue( 2, 1, (float)pageHeight - ctm.getYPosition() - ctm.getYScale() );
			                } else if( pageRotation == 90 || pageRotation == 270 ) {
			                	rotationMatrix.setValue( 2, 0, ctm.getXPosition() - ctm.getYScale() );
			                  	rotationMatrix.setValue( 2, 1, (float)pageHeight - ctm.getYPosition() );
			                }
			                // Negating the shear terms matches the Y flip applied to the
			                // translation.
			                rotationMatrix.setValue(0,1,-1f*rotationMatrix.getValue(0,1));
			                rotationMatrix.setValue(1,0,-1f*rotationMatrix.getValue(1,0));
			                AffineTransform at = new AffineTransform ( rotationMatrix.getValue(0, 0),
							                        rotationMatrix.getValue( 0, 1),
							                        rotationMatrix.getValue(1,0),
							                        rotationMatrix.getValue(1,1),
							                        rotationMatrix.getValue(2,0),
							                        rotationMatrix.getValue(2,1)
					);
			                width = (int)( width * at.getScaleX() );
			                height = (int)( height * at.getScaleY() );
			                
			                float posX = rotationMatrix.getXPosition();
			                float posY = rotationMatrix.getYPosition();
			                
			                // exclude header and footer
			                if(Functions.isNotInHeaderOrFooter(posX, posY, (float)height,page.findMediaBox().createDimension().getWidth(),page.findMediaBox().createDimension().getHeight(),this.header, this.footer)) {
			                
				                // fix Y coordinate
				                posY = fixY(posY);
				                
				                // create temporary file
				                File file = new File(new StringBuilder(String.valueOf(System.getProperty("java.io.tmpdir"))).append(File.separator).append("PdfCvTxt-").append(toFileNamePart(objectName.getName())).append(System.getProperty("user.name")).append(System.nanoTime()).toString());
				                
				                //write
				                pdImage.write2file(file.getAbsolutePath());
				                // write2file appends the image suffix itself, so the stored path
				                // adds it as well.
				                Image img = new Image((int)posX, (int)posY, width, height, new StringBuilder(String.valueOf(file.getAbsolutePath())).append(".").append(pdImage.getSuffix()).toString());
				                Functions.addImageToList(img, images);	                
				                
				                JLabel area = null;
				                
				                if(this.debugImages) {
				                	area = new JLabel();
				                    area.setBounds((int)posX, (int)posY, width, height);
				                    area.setText(null);
				                    area.setIcon( new ImageIcon( new ImageIcon( new StringBuilder(String.valueOf(file.getAbsolutePath())).append(".").append(pdImage.getSuffix()).toString()).	getImage().getScaledInstance(width, height, java.awt.Image.SCALE_SMOOTH) ) );
				                    area.setBackground(Color.white);
				                    area.setPreferredSize(new Dimension(width, height));
				                    this.frame.customAdd(area);
				                    this.frame.repaint();
				                }else if(this.preview) {
				                	area = new JLabel();
				                	int originalY = (int) unfixY(posY);		                	
				                    area.setBounds((int)posX, originalY, width, height);
				                    area.setText(null);
				                    try {
					                    area.setIcon( new ImageIcon( new ImageIcon( new StringBuilder(String.valueOf(file.getAbsolutePath())).append(".").append(pdImage.getSuffix()).toString()).	getImage().getScaledInstance(width, height, java.awt.Image.SCALE_SMOOTH) ) );
					                    area.setBackground(Color.white);
				                    }catch(IllegalArgumentException e) {
				                    	
				                    }
				                    area.setPreferredSize(new Dimension(width, height));
				                    this.frame.customAdd(area);
				                    this.frame.repaint();
				                }
			                }
	            	} catch(Exception e) {
	            		// Any image failure aborts the operator as an IOException; the outer catch
	            		// around super.processOperator does not cover this.
	            		throw new WrappedIOException(e);
	            	}
	            }
	    	}
		}else if(op.equals("re")){ // cells
			
			if(withCells) {
				// Get current Position Matrix
				Matrix ctm = getGraphicsState().getCurrentTransformationMatrix();
				
				float xScale = ctm.getXScale();
				float yScale = ctm.getYScale();
				
				float w = (Functions.COSToFloat( (COSBase)arguments.get(2) )*xScale);
				float posX = (Functions.COSToFloat( (COSBase)arguments.get(0) )*xScale);
				float h = Functions.COSToFloat((COSBase)arguments.get(3))*yScale;
				float posY = (Functions.COSToFloat( (COSBase)arguments.get(1) )*yScale);
				
				// Negative widths or heights are normalised so the origin is always the minimum
				// corner.
				if ( h < 0.0f )                {
					h = -h;
					posY = posY - h;
				}
				
				if ( w < 0.0f )                {
					w = -w;
					posX = posX - w;
				}
				
				// re-init Y according to correct Page Size
				posY = (float) ( page.findMediaBox().createDimension().getHeight() - posY - h );
				
				// exclude header and footer, keep only thin rectangles (lines)
				if(Functions.isNotInHeaderOrFooter(posX, posY, h,page.findMediaBox().createDimension().getWidth(),page.findMediaBox().createDimension().getHeight(),this.header, this.footer)
						&&(h<this.cellTolerance||w<this.cellTolerance)&&!(w<=this.cellTolerance&&h<=this.cellTolerance)) {
					// fix Y coordinate
	                posY = fixY(posY);
					
					// One unit is the minimum thickness so that the line has a non-empty extent.
					if(w<1) w = 1;
					if(h<1) h = 1;
					
					GraphicLine ligne = null;
					if(w>h){
						// The tolerance scales with thickness, so thicker borders get looser
						// matching.
						ligne = new GraphicLine(new FloatingPoint(posX, posY),new FloatingPoint(posX+w, posY+h), "horizontal", h*this.cellTolerance, this.page, this.pageNum);
					}else if(w<h){
						ligne = new GraphicLine(new FloatingPoint(posX, posY),new FloatingPoint(posX+w, posY+h), "vertical", w*this.cellTolerance, this.page, this.pageNum);
					}
					if(ligne!=null){
						
						ligne.applyPageRotation();		
						
						// display line
						this.displayGraphicLine(ligne);

						// add line to global list
						graphicLines.add(ligne);
						// Validated lines come from re; the n operator below only drops
						// unvalidated ones.
						ligne.setValidated(true);
					}
				}
			}
		}else if(op.equals("m")){// cells
			
		if(withCells) {
			
			// Get current Position Matrix
			Matrix ctm = getGraphicsState().getCurrentTransformationMatrix();
			float xScale = ctm.getXScale();
			float yScale = ctm.getYScale();
			
			float posX = (Functions.COSToFloat( (COSBase)arguments.get(0) )*xScale);
			float posY = (Functions.COSToFloat( (COSBase)arguments.get(1) )*yScale);
			
			FloatingPoint point = new FloatingPoint(posX, posY);
			
			// m starts a path, and only its first l segment is kept. Later points of the same path
			// are ignored because pointB is already set.
			currentGraphicLine = new GraphicLine(point,null,"",this.cellTolerance,this.page,this.pageNum);
		}
	}else if(op.equals("l")){ // cells
		
		if(withCells) {
		
			// Get current Position Matrix
			Matrix ctm = getGraphicsState().getCurrentTransformationMatrix();
			float xScale = ctm.getXScale();
			float yScale = ctm.getYScale();
			
			float posX = (Functions.COSToFloat( (COSBase)arguments.get(0) )*xScale);	
			float posY = (Functions.COSToFloat( (COSBase)arguments.get(1) )*yScale);
			
			FloatingPoint point = new FloatingPoint(posX, posY);
			
			if(currentGraphicLine!=null) {
				
				if(currentGraphicLine.getPointB()==null) {
					
					// A zero-length segment is ignored, leaving the path open for the next l.
					if(point.isAlmostTheSame(currentGraphicLine.getPointA(), cellTolerance)==false) {
						
						currentGraphicLine.setPointB(point);
						
						if(Functions.areAlmostTheSame(point.getX(), currentGraphicLine.getPointA().getX(), this.cellTolerance)) {
							currentGraphicLine.setType("vertical");
						}else {
							currentGraphicLine.setType("horizontal");
						}
					}
				}
			}
		}
	}else if(op.equals("S")||op.equals("f")||op.equals("h")){ // cells
		
		if(withCells&&currentGraphicLine!=null
				&&currentGraphicLine.getPointB()!=null
				&&currentGraphicLine.getPointA()!=null) {
			
			float posY =  currentGraphicLine.getPointA().getY();
			float posX =  currentGraphicLine.getPointA().getX();
			float w =  currentGraphicLine.getPointB().getX()-posX;
			// The start Y is flipped and truncated to an int, but the end Y keeps its fraction, so
			// h can be off by under one unit.
			posY = (int)(page.findMediaBox().createDimension().getHeight()-posY);
			float posY2 = currentGraphicLine.getPointB().getY();
			posY2 = (float)(page.findMediaBox().createDimension().getHeight()-posY2);
			float h = posY2-posY;
			if(w<0){ w=-w; posX=posX-w; }
			if(h<0){ h=-h; posY=posY-h; }
			
			if(w<1) w=1;
			if(h<1) h=1;
			
			// keep only thin rectangles (lines), exclude header and footer
			if(((h<this.cellTolerance||w<this.cellTolerance)&&!(w<=this.cellTolerance&&h<=this.cellTolerance))
					&&Functions.isNotInHeaderOrFooter(posX, posY, h,page.findMediaBox().createDimension().getWidth(),page.findMediaBox().createDimension().getHeight(),this.header, this.footer)) {
                
                // fix Y coordinate
                posY = fixY(posY);
				
				currentGraphicLine.setPointA(new FloatingPoint(posX, posY));
				currentGraphicLine.setPointB(new FloatingPoint(posX+w, posY+h));
				
				currentGraphicLine.applyPageRotation();
				
				this.displayGraphicLine(currentGraphicLine);
				
				graphicLines.add(currentGraphicLine);
			}
			// Any stroke, fill or close ends the pending path even when it was rejected.
			currentGraphicLine = null;
			opCount=0;
		}
	}else if(op.equals("c")){ // cells
		
		if(withCells) {
			
			// curve		
			currentGraphicLine = null;
		}
	}else if(op.equals("n")){ // cells
		
			if(withCells) {
			
				// A clipping-only path ending in n within three operators of the last paint is
				// treated as not drawn. Its last unvalidated line is removed, stepping past one
				// validated re line. Lists with two or fewer lines are left alone.
				if(opCount<3) {
					
					// no stroke/no surface color operation -> this rectangle is not validated
					int i = graphicLines.size()-1;
					if(i>1){
						// skip last line if yet validated !
						if(graphicLines.get(i).isValidated()) {
							i=i-1;
						}
						// delete the line if it is not validated
						if(!graphicLines.get(i).isValidated()) {
							graphicLines.remove(i);	
						}
					}
				}
			}
		}
		// opCount counts operators since the last S, f or h.
		opCount++;
		
		try {
		// Errors from the base stripper are printed and swallowed so one bad operator does not
		// stop the page.
		super.processOperator(operator, arguments);
		}catch(Exception e) {
			e.printStackTrace();
		}
	}
	
	private void basicAddChar(TextPosition text, float textX, float textEndX, char c, float origin) {
		
		// initialize Font
		PDFont font = text.getFont();
		float fontSize = text.getFontSize();
		float spaceWidth = text.getWidthOfSpace();
		float textY = text.getY();
		
		// Get Zoom: PDFBox 1.8 gives the scale with the font size in it, so the size is taken out
		// and fontSize*scale stays the drawn size
		float xScale = text.getXScale() / fontSize;
		float yScale = text.getYScale() / fontSize;
		
		double pWidth = page.findMediaBox().createDimension().getWidth();
		double pHeight = page.findMediaBox().createDimension().getHeight();
		
		// On rotated pages the header and footer test uses swapped dimensions, because text
		// positions are already rotated.
		if(page.findRotation() == 90 || page.findRotation() == 270){
			pWidth = page.findMediaBox().createDimension().getHeight();
			pHeight = page.findMediaBox().createDimension().getWidth();
		}
		
		// check if is in header or footer
		if(Functions.isNotInHeaderOrFooter(textX, textY, 0, pWidth, pHeight, this.header, this.footer)==false) {
        	return;
        }
		
		// create TextCharacter element
		TextCharacter txtChar = new TextCharacter(font, c, fontSize, xScale, yScale, textX, (int)fixY(textY), currentColor, pageNum, textY);
		txtChar.setXOrigin(origin);
		txtChar.setEndX((int)textEndX);
		txtChar.setSpaceWidth(spaceWidth);
		
		
		// add TextCharacter element to chars list
		chars.add(txtChar);
	}
	
	private static char SPACE_CHAR = " ".charAt(0);
	
	/**
	 * Turn a PDF resource name into a single file name component
	 * @param name
	 * @return
	 */
	private static String toFileNamePart(String name) {
		if(name == null) return "";
		// Separators, colons and ".." are neutralised so the name stays inside the temp directory.
		return name.replaceAll("[\\\\/:]", "_").replace("..", "__");
	}
	
	/**
	 * Fill characters list with text element detected
	 */
	@Override
	protected void processTextPosition(TextPosition text) {
		
		float textX = text.getX();
		
		String str = text.getCharacter(); // may be long
		
		float origin = textX;
		float wordSpacing = text.getWordSpacing();
		
		for(int i=0;i<str.length();i++) {
			
			char c = str.charAt(i);
			// A glyph may stand for several characters (a ligature such as "fi"); its width is then
			// shared between them
			float[] widths = text.getIndividualWidths();
			float cWidth = widths.length == str.length() ? widths[i] : text.getWidth() / str.length();
			
			// Some fonts report zero individual widths; the width is then rebuilt from the font
			// metrics, which are in thousandths of the font size (the X scale holds that size).
			if(cWidth == 0f){
				try {
					cWidth = (text.getXScale() * text.getFont().getStringWidth(String.valueOf(c))) / 1000;
				} catch(IOException e) {
					// If the glyph width cannot be read, a fixed width of 4 keeps following
					// characters moving forward.
					cWidth = 4f; // lui donner une valeur approximative dans le cas ou codec indisponible !!!
				}
			}
			
			// When a space is wider than the word spacing, the spacing is taken out of its width
			// and added back after it, and the next word gets a new origin. For example, a width
			// of 6 with word spacing 2 counts as 4, then textX moves on by 2 more.
			boolean wordSpacingChange = (wordSpacing != 0) && (cWidth > wordSpacing) && (c == SPACE_CHAR);
			
			if (wordSpacingChange) cWidth -= wordSpacing;
			
			float textEndX = textX + cWidth;
						
			if(c!=SPACE_CHAR) {
				basicAddChar(text, textX, textEndX, c, origin);
			} else {
				// A space only flags the last stored character; a space arriving before any
				// character is kept is dropped.
				if(chars.isEmpty()==false) chars.get(chars.size()-1).beFollowedBySpace();
			}
			textX += cWidth;
			
			if (wordSpacingChange) {
				textX += wordSpacing;
				origin = textX;
			}
		}
		
	}
	
	/**
	 * Constructeur
	 * @param pageCount
	 * @param cellTolerance
	 * @param header
	 * @param footer
	 * @param zonesByPage
	 * @param withImages
	 * @param cellLinkOption
	 * @throws IOException
	 */
	public AllDataStripper(int pageCount, float cellTolerance, float header, float footer, int zonesByPage, boolean withImages, boolean cellLinkOption,boolean withAnnotations,boolean withCells,boolean withPreview, ArrayList<Integer> pagesToFilter) throws IOException {
		
		super();
	
		elements = new ArrayList<PdfElement>();
		graphicLines = new ArrayList<GraphicLine>();
		zones = new ArrayList<Zone>();
		lines = new ArrayList<Line>(); 
		cells = new ArrayList<Cell>();
		images = new ArrayList<Image>();
		annotations = new ArrayList<AnnotationCell>();
		paragraphs = new ArrayList<Paragraph>();
		chars = new ArrayList<TextCharacter>();
		
		currentLine = new Line(0,0,true);
		currentCell = null;
		currentColor = Color.black;
		
		this.pageCount = pageCount;
		
		this.cellTolerance = cellTolerance;
		this.header = header;
		this.footer = footer;
		this.zonesByPage = zonesByPage;
		this.withImages = withImages;
		this.withAnnotations = withAnnotations;
		this.cellLinkOption = cellLinkOption;
		this.withCells = withCells;
		this.preview = withPreview;
		this.pagesToFilter = pagesToFilter;
		
		
		
		// One Zone exists per page-sized slice; indices are page*zonesByPage plus the slot within
		// the page.
		for(int i=0;i<pageCount;i++) {
			
			for(int j=0;j<zonesByPage;j++) {
				
				this.zones.add(new Zone());
			}
		}
		
		if(debug||preview) {
			
			frame = new Window();
			JPanel area = new JPanel();
			area.setBounds(30, 30, 30, 2000);
			frame.add(area);
		}
	}
	
	/**
	 * Set graphical Space between characters
	 * @param space
	 */
	public void setGraphicalSpace(float space) {
		this.graphicalSpace = space;
	}
	
	/**
	 * Process the stream of the given page number
	 */
	public void processStream(PDPage aPage, PDResources resources, COSStream cosStream, int pageNum, int parsing){
		
		this.page = aPage;
		this.pageNum = pageNum;
		
		this.parsing = parsing;
		
		// update the height of page
		if(this.page.findMediaBox().getHeight()>this.maxPageHeight) {
			this.maxPageHeight = this.page.findMediaBox().getHeight();
		}
		
		// process different operations and add all the elements found
		// exclude all pages in pagesToFilter argument
		if(!pagesToFilter.contains(pageNum)) {
			try {
				super.processStream(aPage, resources, cosStream);
			} catch (IOException e) {
				e.printStackTrace();
			}
			
			if(withAnnotations) {
				
				// add annotations detected
				try {
					
					List<?> annots = page.getAnnotations();
					for(int x=0;x<annots.size();x++) {
						
						PDAnnotation p = (PDAnnotation)annots.get(x);
						if(p instanceof PDAnnotationMarkup) {
						
							PDAnnotationMarkup annot = (PDAnnotationMarkup)p;
	
							AnnotationCell annotation = new AnnotationCell(annot.getAnnotationName(), annot.getContents(), annot.getTitlePopup(),annot.getCreationDate());
								
							ArrayList<Rectangle> rects = this.getRectanglesFromAnnotation(annot);
							for(int y=0;y<rects.size();y++) {
								
								Functions.addAnnotationToCorrespondingZone(annotation, rects.get(y), this.zones, this.maxPageHeight, this.zonesByPage);
								
								annotation.addRectangle(rects.get(y));
							}
					
							if(rects.size()>0) annotations.add(annotation);
						}
					}
				} catch(IOException e) {
					
					e.printStackTrace();
				}
			}
		}
		
		
		if(preview) {
			int x, y, w;
			// add Header
			float origin = this.pageNum*this.maxPageHeight;
			x = 0;
			y = (int)(this.page.findMediaBox().getHeight() * this.header/100f);
			w = (int)(this.page.findMediaBox().getWidth());
			JPanel area = new JPanel();
			area.setBackground(Color.red.brighter().brighter());
			area.setToolTipText("HEADER");
			area.setBounds(x, (int)origin, w, y);
			JLabel lab = new JLabel("HEADER");
			lab.setBounds(area.getWidth()/2-20, area.getHeight()/2-15, 50, 30);
			area.add(lab);
			this.frame.customAdd(area);
			this.frame.repaint();
			
			// add Footer
			origin = this.pageNum*this.maxPageHeight+this.page.findMediaBox().getHeight();
			area = new JPanel();
			area.setBackground(Color.darkGray.brighter().brighter());
			area.setToolTipText("FOOTER");
			y = (int)(this.page.findMediaBox().getHeight())-(int)(this.page.findMediaBox().getHeight() * this.footer/100f);
			y = (int)(y+(this.pageNum*this.maxPageHeight));
			area.setBounds(x, y, w, (int)(origin-y));
			lab = new JLabel("FOOTER");
			lab.setBounds(area.getWidth()/2-20, area.getHeight()/2-15, 50, 30);
			area.add(lab);
			this.frame.customAdd(area);
			this.frame.repaint();
		}
		
		// correct page decalage
		if(this.pageNum==0) this.decal = 0;
		// header and footer are percentages, so the division by 100 comes after summing.
		float a = this.page.findMediaBox().getHeight() * this.header;
		float b = this.page.findMediaBox().getHeight() * this.footer;
		this.decal = this.decal + (a + b) /100f;
	}
	
	/**
	 * Split graphical lines and text lines extracted according rules
	 * @param rules
	 */
	public void split(ArrayList<BaseRule> rules){
		
		// split lines in page
		Functions.splitLines(rules, this.lines);
		
		// split lines in cells
		for(int i=0;i<cells.size();i++) {
			Functions.splitLinesInCell(rules, cells.get(i).getLines(), cells.get(i));
		}
		
		// split lines for annotations
		for(int i=0;i<annotations.size();i++) {
			
			Functions.splitLines(rules,annotations.get(i).getLines());
		}
		
		// organize paragraphs in page
		Functions.organizeParagraphs(this.paragraphs,this.lines);
		
		// organize paragraphs in cells
		for(int i=0;i<cells.size();i++) {
			
			// organize paragraphs 
			Functions.organizeParagraphs(cells.get(i).getParagraphs(), cells.get(i).getLines());
		}
		
		// organize paragraphs for annotations
		for(int i=0;i<annotations.size();i++) {
			
			Functions.organizeParagraphs(annotations.get(i).getParagraphs(), annotations.get(i).getLines());
		}
	}
	
	/**
	 * Returns a sorted TreeSet of all the elements (paragraphs, cells, images and annotations)
	 */
	public TreeSet<PdfElement> getOrderedElements(){
		
		// The TreeSet relies on PdfElement ordering; elements that compare equal collapse into
		// one.
		TreeSet<PdfElement> elements = new TreeSet<PdfElement>();
		
		// add all elements in TreeSet
		elements.addAll(this.paragraphs);
		elements.addAll(this.cells);
		elements.addAll(this.images);
		elements.addAll(this.annotations);
		
		return elements;
	}
	
	/**
	 * Returns a list of all the lines (for cells and lines), in the order of the sorted elements
	 */
	public ArrayList<Line> getOrderedLines(){
		
		TreeSet<PdfElement> elements = new TreeSet<PdfElement>();
		
		// add all elements in TreeSet
		elements.addAll(this.lines);
		elements.addAll(this.cells);
		
		ArrayList<Line> lines = new ArrayList<Line>();
		Iterator iterator = elements.iterator();
		while(iterator.hasNext()) 
			
		do {
		    if(!iterator.hasNext()) break; 
		    PdfElement element = (PdfElement)iterator.next();
		    if(element instanceof Line) {
		    	lines.add((Line)element);
		    } else if(element instanceof Cell) {
		    	lines.addAll(((Cell)element).getLines());
		    }
		    
		} while (true);
		
		return lines;
	}
	
	/**
	 * Remove all empty lines
	 */
	public void cleanEmptyLines() {
		
		this.lines = Functions.cleanEmptyLines(this.lines, this.xMax);
		
		
		// clean empty lines in cells
		for(int i=0;i<cells.size();i++) {
			cells.get(i).setLines(Functions.cleanEmptyLines(cells.get(i).getLines(), this.xMax));
		}
		
		// clean empty lines in annotations
		for(int i=0;i<annotations.size();i++) {
			annotations.get(i).setLines(Functions.cleanEmptyLines(annotations.get(i).getLines(), this.xMax));
		}
	}
	
	/**
	 * Do something to stripper
	 * @param v
	 */
	public void accept(Visitor v){
		v.visitAllDataStripper(this);
	}
	
	public ArrayList<Rectangle> getRectanglesFromAnnotation(PDAnnotation annotation){
		
		// QuadPoints come in groups of eight numbers per quad. Points 0–1 and 6–7 are used as
		// opposite corners, and X is widened by cellTolerance. The array length must be a multiple
		// of 8.
		COSArray array = ((COSArray)annotation.getDictionary().getDictionaryObject( COSName.getPDFName( "QuadPoints" )));
		ArrayList<Rectangle> rectangles = new ArrayList<Rectangle>();
		int i;
		if(array!=null) {
		  for ( i = 0; i < array.size ( ); i+=8) {
			    
			    float x = Functions.COSToFloat(array.get(i))-this.cellTolerance;
			    float y = Functions.COSToFloat(array.get(i+1));
			    float x2 = Functions.COSToFloat(array.get(i+6))+this.cellTolerance;
			    float y2 = Functions.COSToFloat(array.get(i+7));
			    
			    // re-init Y according to correct Page Size
			    y = (int)(page.findMediaBox().getHeight()-y);
			    y = fixY(y);
			    y2 = (int)(page.findMediaBox().getHeight()-y2);
			    y2 = fixY(y2);
				
				int w = (int)(x2-x);
				int h = (int)(y2-y);
				Rectangle r = new Rectangle((int)x,(int)y,w,h);
				rectangles.add(r);
		  }
		  return rectangles;
		}else return rectangles;
	}
	
	public void organizeImages(){
		for(int i = 0; i<images.size();i++){
			Image img = images.get(i);
			// The containing zone comes from the image's absolute Y. Its index must stay below
			// pageCount*zonesByPage, otherwise zones.get fails.
			int ind = (int)(img.getYCoordinate()/(this.maxPageHeight/this.zonesByPage));
			Cell rect = Functions.getCellThatContainsImage(zones.get(ind).getCells(), img);
			if(rect!=null) {
				rect.addImage(img);
				// The index is stepped back after removal so the element shifted into slot i is
				// not skipped.
				images.remove(i);
				i--;
			}
		}
	}
	
	public void organizeText(){
		float lastEndX = 0f;
		boolean forceSpace = false;
		
		for(int x = 0; x<this.chars.size(); x++){
			
			TextCharacter spaceChar = null;
			
			TextCharacter txtCar = chars.get(x);
			float textX = txtCar.getX();
			float textY = txtCar.getY();
			
			float interChar = textX-lastEndX;
			// A space is inserted when the gap from the previous character's end is within 0.06 of
			// the font's space width, or of graphicalSpace when that is set, or when the previous
			// character carried a trailing space. lastEndX of 0 means no previous character, so
			// the first character never gets a leading space unless forceSpace is set.
			if(forceSpace||(lastEndX!=0&&(interChar-txtCar.getSpaceWidth()>-.06||(this.graphicalSpace!=0&&interChar-this.graphicalSpace>-.06)))){
                // The synthetic space spans one unit inside the gap on each side, e.g. lastEndX
                // 100 and textX 110 give a space from 101 to 109.
                spaceChar = new TextCharacter(txtCar, SPACE_CHAR, lastEndX+1, textY);
                spaceChar.setEndX(textX-1);
			}
			lastEndX = txtCar.getEndX();
			
			int ind = (int)(textY/(this.maxPageHeight/this.zonesByPage));
			
			// The current cell is reused while characters keep falling inside its rectangle, which
			// avoids a zone lookup. Within it, a new line starts when Y differs by more than
			// cellTolerance.
			boolean isInTheSameCell = false;
			if(currentCell!=null&&currentCell.getRectangle().contains(new Point((int)txtCar.getXOrigin(),(int)txtCar.getY()))){
				
				if(withAnnotations) {
					
					AnnotationCell annotation = Functions.getAnnotationCellThatContainsText(zones.get(ind).getAnnotations(), txtCar);
					if(annotation!=null){
						if(spaceChar!=null) annotation.addText(spaceChar,cellTolerance);
						annotation.addText(txtCar,cellTolerance);
					}
				}
				isInTheSameCell = true;
				
				if(Functions.areAlmostTheSame(textY, this.currentLine.getYCoordinate(), this.cellTolerance)){
					if(spaceChar!=null) currentLine.addText(spaceChar);
					currentLine.addText(txtCar);
				}else{
					if(debug) frame.addLine(currentLine);
					else if(preview) {
						frame.addLineAt(currentLine, (int)this.unfixLineY(currentLine.getFirstText().getY(),currentLine.getFirstText().getPageNum()));
					}
					currentLine = new Line(textX, textY, txtCar, false);
					Functions.addLineToList(currentLine, currentCell.getLines());
				}
			}
			
			if(!isInTheSameCell){
				Cell rect = Functions.getCellThatContainsText(zones.get(ind).getCells(), txtCar);
				if(rect!=null){
					if(debug) frame.addLine(currentLine);
					else if(preview) {
						if(currentLine.getFirstText()!=null)
							frame.addLineAt(currentLine, (int)this.unfixLineY(currentLine.getFirstText().getY(),currentLine.getFirstText().getPageNum()));
					}
					currentLine = new Line(textX, textY, txtCar, false);
					currentCell = rect;
					Functions.addLineToList(currentLine, currentCell.getLines());
					
					if(withAnnotations) {
						
						AnnotationCell annotation = Functions.getAnnotationCellThatContainsText(zones.get(ind).getAnnotations(), txtCar);
						if(annotation!=null){
							if(spaceChar!=null) annotation.addText(spaceChar,cellTolerance);
							annotation.addText(txtCar,cellTolerance);
						}
					}
				}else{
	
					boolean afterACell = false;
					if(currentCell!=null){
						currentCell = null;
						afterACell = true;
					}
					if(withAnnotations) {
					
						AnnotationCell annotation = Functions.getAnnotationCellThatContainsText(zones.get(ind).getAnnotations(), txtCar);
						if(annotation!=null){
							if(spaceChar!=null) annotation.addText(spaceChar,cellTolerance);
							annotation.addText(txtCar,cellTolerance);
						}
					}
					if(afterACell||!Functions.areAlmostTheSame(textY, this.currentLine.getYCoordinate(), this.cellTolerance)){
						int index = 0;
						boolean flag = false;
						// keep the last line at the same height
						for(int i=0;i<lines.size();i++){
							if(Functions.areAlmostTheSame(lines.get(i).getYCoordinate(),textY,this.cellTolerance)){
								flag = true;
								index = i;
							}
						}
						if(!flag){
							if(debug) frame.addLine(currentLine);
							else if(preview) {
								// The initial currentLine is created at Y 0 with no text; this
								// check skips showing it.
								if(currentLine.getYCoordinate()>0)
									frame.addLineAt(currentLine, (int)this.unfixLineY(currentLine.getFirstText().getY(),currentLine.getFirstText().getPageNum()));
							}
							currentLine = new Line(textX, textY, txtCar, false);
							Functions.addLineToList(currentLine, lines);
						}else{
							if(spaceChar!=null) lines.get(index).addText(spaceChar);
							lines.get(index).addText(txtCar);
						}
					}else{
						
						if(spaceChar!=null) currentLine.addText(spaceChar);
						currentLine.addText(txtCar);
					}
				}
			}
			// Spaces are never stored as characters; processTextPosition marks the preceding
			// character instead, and that flag forces a space before the next one here.
			forceSpace = txtCar.isFollowedBySpace();
		}
	}
	
	public void extractRectangles(){
		
		// add valid lines to zones, addGraphicLineToCorrespondingZone
		for(int i = 0; i<graphicLines.size();i++) {
			addGraphicLineToCorrespondingZone(graphicLines.get(i),this.maxPageHeight,this.zonesByPage);
		}
		
		// merge vertical and horizontal lines
		mergeGraphicLines();
		
		// link lines
		linkGraphicLines();
		
		// extract cells from points
		for(Iterator<GraphicLine> iterator = graphicLines.iterator();iterator.hasNext();){
			// A cell is built from a horizontal top edge (hline1), a vertical right edge to the
			// right of its start (vline1), a lower horizontal line linked to that edge (hline2),
			// and a vertical left edge at pt1X that links back to hline1.
			boolean found = false;
			GraphicLine hline1 = iterator.next();
			if(hline1.getType().equals("horizontal")){
				float pt1Y = hline1.getMinY();
				float pt1X = hline1.getMinX();
				float pt2X = 0;
				float pt2Y = 0;

				// display colour
				if(this.debugGraphicLines) this.displayGraphicLineOnDebug(hline1,Color.RED,3);
				
				for(GraphicLine vline1 : hline1.getLinkedLines()) {
					
					if(vline1.getMinX()-pt1X>hline1.getTolerance()){
						// vertical
						found=false;

						// display colour
						if(this.debugGraphicLines) this.displayGraphicLineOnDebug(vline1,Color.BLUE,3);
						
						for(GraphicLine hline2 : vline1.getLinkedLines()){
							if(!found&&hline2.getMinY()>pt1Y){
								// After the first cell found along hline1, the next cell's left
								// edge starts at the previous right edge, so adjacent cells along
								// one row share borders.
								if(pt2X!=0)pt1X=pt2X;
								pt2Y = hline2.getMinY();
								if(pt1Y<pt2Y){
									for(GraphicLine vline2 : hline2.getLinkedLines()){
										if(vline2.isAtSameXThan(pt1X)&&vline2.getLinkedLines().contains(hline1)){
											pt2X = vline1.getMinX();
											
											LineRectangle tmp = new LineRectangle(pt1X, pt1Y, pt2X, pt2Y);
											
											// check if cell size is not near !!!
											if(tmp.getRectangle().height>hline1.getTolerance()&&tmp.getRectangle().width>hline1.getTolerance()) {
												Cell cell = new Cell(tmp.getRectangle());
												found=true;
												
												// display colour
												if(this.debugGraphicLines) {
													
													// display rect
													JPanel panel = new JPanel();
													panel.setToolTipText(cell.getRectangle().toString());
													panel.setBackground(Color.yellow);
													panel.setBounds(cell.getRectangle());
													this.frame.customAdd(panel);
													this.frame.repaint();
												}
												
												Functions.addCellToList(cell, this.cells,this.cellTolerance); 
												Functions.addCellToCorrespondingZone(cell, this.zones, this.maxPageHeight, this.zonesByPage);
											}
										}
									}
								}
							}
						}
					}
				}
			}
		}
		// graphicLines is emptied after use; calling this again without new streams builds no
		// cells.
		graphicLines.clear();
	}

	private void displayGraphicLine(GraphicLine line) {
		
		JPanel area = null;
		if(this.debug) {
			area = new JPanel();
			area = new JPanel();
			area.setBackground(Color.BLUE);
			area.setBounds((int)line.getPointA().getX(),(int)line.getPointA().getY(), (int)(line.getMaxX()-line.getMinX()), (int)(line.getMaxY()-line.getMinY()));
			this.frame.customAdd(area);
			this.frame.repaint();
		}else if(this.preview) {
			area = new JPanel();
			int originalY = (int) unfixY(line.getPointA().getY());
			area.setBackground(Color.BLUE);
			area.setBounds((int)line.getPointA().getX(),originalY, (int)(line.getMaxX()-line.getMinX()), (int)(line.getMaxY()-line.getMinY()));
			this.frame.customAdd(area);
			this.frame.repaint();
		}
	}
}
