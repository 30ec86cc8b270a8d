/*
 * Tells whether a text file contains any word of a search phrase, ignoring case, and main times
 * one such search on a fixed file. The phrase is split into lowercase words first, then the file
 * is read line by line until any word appears in any line.
 */
package com.evsazo.client.util.test;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.Date;
import java.util.List;
import java.util.StringTokenizer;
import java.util.Vector;

public class TestSearch {
	
	public static void main(String[] args) throws Exception {
		
		Date d=new Date();
		
		long begin=d.getTime();
		
		File txt = new File("c:\\temp\\VISIODOC.PDF.txt");
		
		boolean containsToken=fileContainsPattern(txt, "Microsoft");
		
		System.out.println("containsToken: " + containsToken);
		
		Date d2=new Date();
		
		long end=d2.getTime();
		
	    // Milliseconds become seconds as a float, so 1500 ms prints as 1.5.
	    System.out.println("Done in " + (end - begin)/1000f);
	    
	}	
  
    public static boolean fileContainsPattern(File textFile, String textPattern)throws IOException {
      
	    boolean containsToken=false;
	    
		// Splits on single spaces only, dropping the spaces; a phrase of only spaces gives no
		// tokens, and the method then returns false.
		StringTokenizer stringTokenizer=new StringTokenizer(textPattern, " ", false );
		
		List<String> tokens=new Vector<String>(); 
		
		String token=null;
		
		while( stringTokenizer.hasMoreTokens()) {
		
		    token=stringTokenizer.nextToken();
		    
		    token=token.toLowerCase();
		    
		    tokens.add(token);
		    		    
		}
		
		BufferedReader br = new BufferedReader(new FileReader(textFile));
		try {
		
		String line=null;
		
		while ((line = br.readLine()) != null) {
		
			for (int i=0; i<tokens.size(); i++) {
			
				token=tokens.get(i);
				
		    	// Any one token is enough: for "Foo bar", a line "BAR code" lowercases to "bar
		    	// code" and matches, but a token split across two lines never matches.
		    	if (line.toLowerCase().contains( token)) {
		    		
		    		containsToken=true;
		    		
		    		return containsToken;
		    	}
		    }
		}
	    
		} finally {
			br.close();
		}
	    return false;
      
  }	  

}
