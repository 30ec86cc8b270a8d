/*
 * Runs one session against the server from main, each step on the shared ServerCaller and proxy
 * settings. It logs in over HTTPS, invokes two remote methods by class and method name, uploads a
 * file, then opens a JDBC Connection over HTTPS with the login and token that ServerCaller holds
 * and runs two queries. No result is checked, so every step runs even after an earlier failure;
 * each step's outcome is seen only in what is printed.
 */
package com.evsazo.client.util.test;

import com.selroto.sql.http.ConnectionHttp;
import com.selroto.utilx.http.HttpProxyParameters;
import com.selroto.utilx.http.caller.api.ServerCaller;
import com.evsazo.client.parms.ClientParms;
import com.evsazo.client.util.ConnectionDummy;
import com.evsazo.client.util.UserPreferencesManager;

import java.io.File;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;

public class ServerCallerTest  {
    
    public static void main(String[] args) throws Exception {
        

	    ServerCaller serverCaller = new ServerCaller();
	    
	    HttpProxyParameters httpProxyParameters = new HttpProxyParameters();
	    
	    // Proxy address and port are only set when this preference is true, and credentials only
	    // when proxy authentication is also on; otherwise the parameters go out with none of these
	    // set.
	    if ( UserPreferencesManager.getUseSystemProxies() ) {           
		   
	        httpProxyParameters.setHttpProxyAddress(UserPreferencesManager.getProxyAddress());
	        httpProxyParameters.setHttpProxyPort(UserPreferencesManager.getProxyPort());		    
		    
		    if ( UserPreferencesManager.getUseProxyAuth() ) {
		        
			    httpProxyParameters.setHttpProxyUsername(UserPreferencesManager.getProxyUsername());
			    httpProxyParameters.setHttpProxyPassword(UserPreferencesManager.getProxyPassword());
		    }
	    }
	    
	    String host=ClientParms.getUrlHost();
	    
	    // The returned value is printed, not tested, so the later calls run whether or not this
	    // login succeeded.
	    String returnValue=serverCaller.httpsLogin(host , "/do/ServerClientLogin", 	
    			"demo_user", "<password>", httpProxyParameters);
    	
        System.out.println("httpsLogin returnValue: " +  returnValue);
        // Error code and exception message are read right after each call, before the next call on
        // the same serverCaller.
        System.out.println("httpsLogin Error Code : " +  serverCaller.getErrorCode());
        
        if (serverCaller.getExceptionMessage() != null) {
        	System.out.println("httpsLogin Exception Message: " +  serverCaller.getExceptionMessage());
        }
        
        Connection connectionDummy=new ConnectionDummy();
        
        // Arguments are the servlet path, the remote class and method name, a Connection, the
        // login from ServerCaller, then the values 1 to 5 and the two strings as the method's
        // remaining parameters.
        returnValue=serverCaller.call("/do/ServerCallerRecv", 
                        "com.evsazo.server.invoke.JobCreationInvoke",
                        "getJobId",
                        connectionDummy,
                        ServerCaller.getLogin(),
		        1,2,3,4,5,
		        "address_block",
		        "filename");

	    System.out.println();
	    System.out.println("serverCaller returnValue: " +  returnValue);
	    System.out.println("serverCaller Error Code : " +  serverCaller.getErrorCode());
	    System.out.println("serverCaller Exception  : " +  serverCaller.getExceptionMessage());
	     
	    // Same call shape with a single text argument after the login.
	    returnValue=serverCaller.call("/do/ServerCallerRecv", 
                        "com.evsazo.server.invoke.SearchInvoke",
                        "buildSearchContentTemp",
                        connectionDummy,
                        ServerCaller.getLogin(),
		        "textPattern");
	    
	    System.out.println();
	    System.out.println("serverCaller returnValue: " +  returnValue);
	    System.out.println("serverCaller Error Code : " +  serverCaller.getErrorCode());
	    System.out.println("serverCaller Exception  : " +  serverCaller.getExceptionMessage());
	     
        // upload file
	 
	    File file= new File("I:\\temp\\post.pdf");
	    
	    // The third argument is passed as null.
	    returnValue=serverCaller.httpsUploadFile("/do/ServerFileUpload", 
	                            file,
	                            null);

        System.out.println();
	    System.out.println("serverCaller returnValue: " +  returnValue);
	    System.out.println("serverCaller Error Code : " +  serverCaller.getErrorCode());
	    System.out.println("serverCaller Exception  : " +  serverCaller.getExceptionMessage());
	    
	    //SQL via HTTPS
	    Connection connection = 
	        new ConnectionHttp(host 
	                , "/do/SqlHttpServer",
	        ServerCaller.getLogin(), 
	        ServerCaller.getAuthenticationToken(),
	        httpProxyParameters);
	        
        // The concatenation gives two ? placeholders, filled in order below.
        String sqlOrder="SELECT id_customer, login, password from customer WHERE login = ?" + 
        	" " + " AND password = ? " ;
        
        PreparedStatement prep=connection.prepareStatement(sqlOrder);
        
        // Post-increment makes the two setString calls use indexes 1 and 2, matching the two
        // placeholders.
        int i=1;
		
        prep.setString(i++, "demo_user");
        prep.setString(i++, "<password>");
		
		ResultSet rs=prep.executeQuery();
		
		while(rs.next()) {
			
			System.out.println();
			
			System.out.println("rs.getInt(1)           :" + rs.getInt(1) + ":");
			System.out.println("rs.getString(login)    :" + rs.getString("login") + ":");
			System.out.println("rs.getString(password) :" + rs.getString("password") + ":");
			
		}
		
		// A second, unparameterised statement on the same connection reads every customer row.
		Statement statement=connection.createStatement();
		ResultSet rs2=statement.executeQuery("SELECT * from customer");
		
		// The first result set is closed here, after its loop has finished, while rs2 is still
		// being read.
		rs.close();
		
		while(rs2.next()) {
			
			System.out.println();
			
			System.out.println("rs.getInt(1)           :" + rs2.getInt(1) + ":");
			System.out.println("rs.getString(login)    :" + rs2.getString("login") + ":");
			System.out.println("rs.getString(password) :" + rs2.getString("password") + ":");
			
		}

    }
}
