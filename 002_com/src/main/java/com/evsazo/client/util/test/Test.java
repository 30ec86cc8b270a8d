/*
 * Holds small scratch routines that share no state: main reads one value from the current user's
 * registry hive through Registry and prints it, and the others copy streams or add numbers for
 * callers.
 */
package com.evsazo.client.util.test;

import com.selroto.utilx.http.Registry;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.sql.Connection;

public class Test {

    public static final String CR_LF = System.getProperty("line.separator");
	
	  public static int copy(InputStream isIn, 
			  OutputStream osOut, 
			  boolean flushOutput) throws IOException
	  {
	    int nCopied=0;
	    byte[] bBuffer = new byte[512];
	    int nRead=0;
	    // The loop stops when read returns 0 or -1; if each read fills the buffer, a 1200-byte
	    // stream is copied as 512, 512 and 176 bytes and 1200 is returned.
	    while ((nRead=isIn.read(bBuffer)) > 0)
	    {
	      osOut.write(bBuffer,0,nRead);
	      nCopied+=nRead;
	      
		  // Prints the bytes the input reports as readable without blocking after every chunk.
		  System.out.println("available: " + isIn.available());
		  
	    }
	     // Flushing is left to the caller's choice, so output may still sit in a buffer when this
	     // returns false.
	     if (flushOutput)
	      osOut.flush();
	    return nCopied;
	  }    
	  
	  public static void main(String args[]) throws Exception {

		  Registry registry=new Registry();
		  
		  String out =registry.getCurrentUserKeyValue("Software\\Simplify Post PDF Writer", "OutputFile");
		  
		  System.out.println("out: " + out);
		  
	  }
	  
	  /**
	   * Sum of the two integers, as a string
	   */
	  public String computeAdd(Connection con, int i1, int i2) {
		
		// The sum wraps silently on overflow: Integer.MAX_VALUE plus 1 gives -2147483648.
		int result=i1+i2;
		
		//converter for return value
		return ""+result;
	  }
	  
	  /**
	   * Sum of the first two values parsed as integers, as a string
	   */
	  public String computeAdd(Connection con, String[] s1) {
		
		// Non-numeric text throws NumberFormatException and an array with fewer than two elements
		// throws ArrayIndexOutOfBoundsException.
		int i1=Integer.parseInt(s1[0]);
		int i2=Integer.parseInt(s1[1]);
		
		int result=i1+i2;
		
		//converter for return value
		return ""+result;
	  }	  
  }
