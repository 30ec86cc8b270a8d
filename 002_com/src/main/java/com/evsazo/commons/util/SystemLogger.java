/*
 * Appends text messages at WARNING level to a file through java.util.logging. All instances share
 * the logger named "EvsaZoLogger", so each constructor call adds another file handler and
 * every later message reaches all registered files. close does nothing and leaves the handlers
 * open.
 */
package com.evsazo.commons.util;

import java.io.File;
import java.util.Date;
import java.util.logging.FileHandler;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;

public class SystemLogger {
    private Logger logger = null;

    public SystemLogger(File logFile, boolean deletePrevious){    	
	    logger =Logger.getLogger("EvsaZoLogger");
	    
	    if(deletePrevious){
	    	logFile.delete();          		    	
	    }
        String logFileStr = logFile.toString();
        Handler fh = null;
    	  try {
           		// The limit is 10000000 bytes, with a count of 1 and append mode. The path is used
           		// as a FileHandler pattern, so % sequences in it are expanded.
           		fh = new FileHandler(logFileStr,10000000,1,true);
    	  } catch (Exception e) {
    		  throw new IllegalArgumentException("Wrapped Exception: ",e);
    	  }
    	  
             fh.setFormatter(new SimpleFormatter());
    	  logger.addHandler(fh);
    	  System.out.println(new Date());
    	  System.out.println(new Date()+ "OK. File Logging will be done in: "+logFile);
    }


    public void write(String msg){
    	logger.log(Level.WARNING, msg);
    }

    public void close(){
    }



}
