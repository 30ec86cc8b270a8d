/*
 * Appends text messages at WARNING level to a file through java.util.logging. Each instance logs
 * through its own logger whose parent is the logger named "EvsaZoLogger", so each file receives
 * only the messages of the instance that opened it. close removes and closes the file handler.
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
    private Handler handler = null;

    public SystemLogger(File logFile, boolean deletePrevious){    	
	    logger =Logger.getAnonymousLogger();
	    logger.setParent(Logger.getLogger("EvsaZoLogger"));
	    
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
    	  handler = fh;
    	  System.out.println(new Date());
    	  System.out.println(new Date()+ "OK. File Logging will be done in: "+logFile);
    }


    public void write(String msg){
    	logger.log(Level.WARNING, msg);
    }

    public void close(){
    	if(handler != null){
    		logger.removeHandler(handler);
    		handler.close();
    		handler = null;
    	}
    }



}
