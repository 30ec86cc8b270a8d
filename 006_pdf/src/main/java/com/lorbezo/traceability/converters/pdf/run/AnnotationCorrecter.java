package com.lorbezo.traceability.converters.pdf.run;

import java.io.IOException;
import java.util.List;

import org.apache.pdfbox.cos.COSStream;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDResources;
import org.apache.pdfbox.pdmodel.common.filespecification.PDSimpleFileSpecification;
import org.apache.pdfbox.pdmodel.interactive.action.type.PDAction;
import org.apache.pdfbox.pdmodel.interactive.action.type.PDActionLaunch;
import org.apache.pdfbox.pdmodel.interactive.action.type.PDActionURI;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotation;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotationLink;
import org.apache.pdfbox.util.PDFOperator;
import org.apache.pdfbox.util.PDFTextStripperByArea;

/**
 * O AnnotationCorrecter διορθώνει τα link annotations κάθε σελίδας: τα URI που δεν
 * ξεκινούν με "http" γίνονται ενέργειες launch, ενώ στις ενέργειες launch κρατιέται
 * μόνο το όνομα του αρχείου χωρίς τον φάκελο. Το κείμενο δεν αλλάζει.
 * 
 */
public class AnnotationCorrecter extends PDFTextStripperByArea {

	public AnnotationCorrecter() throws IOException {
	}

	public void processStream(PDPage p, PDResources resources, COSStream cosStream) {
		try {
			super.processStream(p, resources, cosStream);
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		PDAnnotationLink annot;
		List<?> annots;
	
		try {
			annots = p.getAnnotations();
			PDAnnotation annotation;
			for (int x = 0; x < annots.size(); x++) {
				annotation = (PDAnnotation) annots.get(x);
				if (annotation instanceof PDAnnotationLink) {
					annot = (PDAnnotationLink) annotation;
					
					// Για τα link annotations αλλάζει τα path τους
					if (annot.getAction() != null) {
					
						PDAction action = annot.getAction();
						if (action instanceof PDActionURI) {
							String fileName = ((PDActionURI) action).getURI();
							if(!fileName.matches("http.+")){
								PDActionLaunch actionLaunch = new PDActionLaunch();
								actionLaunch.setF(fileName);
								PDSimpleFileSpecification fileSpec = new PDSimpleFileSpecification();
								fileSpec.setFile(fileName);
								actionLaunch.setOpenInNewWindow(true);
								annot.setAction(actionLaunch);
							}
						} else if (action instanceof PDActionLaunch) {
							PDActionLaunch actionLaunch = (PDActionLaunch) action;
							String fileName = actionLaunch.getF();
							if (fileName != null) {
								String[] ss = fileName.split("[\\\\/]");
								actionLaunch.setF(ss[ss.length - 1]);
							}
						}
					}
				}
			}
		}
		catch (IOException e2) {			
			e2.printStackTrace();
		}
	}
	
	/**
	 * Καλεί τον πατέρα και τυπώνει όποια εξαίρεση προκύψει αντί να τη διαδώσει.
	 */
	protected void processOperator(PDFOperator operator, List arguments) throws IOException {
		try {
			super.processOperator(operator, arguments);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
