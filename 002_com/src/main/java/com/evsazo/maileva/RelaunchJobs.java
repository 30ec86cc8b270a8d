/*
 * Re-queues jobs whose ids are listed one per line in a local text file. main logs in over HTTPS
 * with a password typed into a dialog, then builds a RelaunchJobs whose constructor opens an SQL
 * connection tunnelled over HTTP. It reads the id list, copies each Job row back into a TempJob
 * row, deletes the Job, and then asks the server to send each job again. The connection field is
 * shared by every database step, and all moves finish before the first relaunch call.
 */
package com.evsazo.maileva;

import com.selroto.sql.http.ConnectionHttp;
import com.selroto.utilx.http.HttpProxyParameters;
import com.selroto.utilx.http.caller.api.ServerCaller;
import com.evsazo.client.parms.ClientParms;
import com.evsazo.client.util.UserPreferencesManager;
import com.evsazo.database.Job;
import com.evsazo.database.TempJob;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Vector;

import javax.swing.JOptionPane;

import org.apache.commons.io.IOUtils;

public class RelaunchJobs {

	private Connection connection;
	private String startingDate;

	/**
	 * Proxy address and port come from user preferences only when system proxies are enabled, and
	 * the username and password are added only when proxy authentication is also enabled. If
	 * ConnectionHttp throws SQLException, the trace is printed and an IllegalStateException is thrown.
	 */
	private Connection getConnection(){
		Connection connection = null;
	       HttpProxyParameters httpProxyParameters = new HttpProxyParameters();
	       if (UserPreferencesManager.getUseSystemProxies()) {
	    	   httpProxyParameters.setHttpProxyAddress(UserPreferencesManager.getProxyAddress());
	    	   httpProxyParameters.setHttpProxyPort(UserPreferencesManager.getProxyPort());
	           if (UserPreferencesManager.getUseProxyAuth()) {
	        	   httpProxyParameters.setHttpProxyUsername(UserPreferencesManager.getProxyUsername());
	        	   httpProxyParameters.setHttpProxyPassword(UserPreferencesManager.getProxyPassword());
	           }
	       }
           String host=ClientParms.getUrlHost();
	       try{
	       	   // The login and authentication token are taken from ServerCaller's static
	       	   // accessors, and the SQL endpoint is on the same host as the login.
	       	   connection = new ConnectionHttp(host, "/do/SqlHttpServer", ServerCaller.getLogin(), ServerCaller.getAuthenticationToken(), httpProxyParameters);            	   
	       } catch (SQLException e) {
	           e.printStackTrace();
	           throw new IllegalStateException(e);
	       }    	
		return connection;			
	}
	
	/**
	 * The date passed in is either the first command-line argument or today's date, as chosen in
	 * main.
	 */
	public RelaunchJobs(String startingDate) throws Exception{
        connection = getConnection();
        this.startingDate = startingDate;
	}


	/**
	 * Jobs are handled in list order, one at a time. Each Job is read by id, copied field by field
	 * into a TempJob that keeps the same id, inserted, and then deleted from Job.
	 */
	public void moveBackFromJobIntoTempJob(List<Integer> jobs) throws SQLException{
		for(Integer jobId:jobs){
			Job job = new Job();
			job.setIdJob(jobId);
			job.read(connection);
			TempJob tempJob = new TempJob();
											
				tempJob.setIdJob(jobId);
			    tempJob.setIdCustomer(job.getIdCustomer());
			    tempJob.setNbPages(job.getNbPages());
			    tempJob.setIsSigned(job.getIsSigned());
			    tempJob.setIdEnvelope(job.getIdEnvelope());
			    tempJob.setIdPostage(job.getIdPostage());
			    tempJob.setIdPrintType(job.getIdPrintType());
			    tempJob.setStartDate(job.getStartDate());
			    // Both the acknowledgement date and the mailed date take the job's start date, and
			    // the reference set on the next line is cleared to an empty string.
			    tempJob.setAckMailevaDate(job.getStartDate());
			    tempJob.setMailedDate(job.getStartDate());
			    tempJob.setMailevaRfr("");
			    tempJob.setIdAddress(job.getIdAddress());
			    tempJob.setIdPrintColor(job.getIdPrintColor());
			    // Status 0 is written for every re-queued job.
			    tempJob.setJobStatus(0); //Revoir cette valeur a zero
			    tempJob.setFileName(job.getFileName());
			    tempJob.setIdAuthEnvT(job.getIdAuthEnvT());
			    tempJob.setPrice(job.getPrice());
			
			try{
			   tempJob.add(connection);
			}catch(Exception e){
				e.printStackTrace();
				throw new SQLException(e);
			}
			// The delete comes only after a successful insert, so the job's data is copied before its
			// Job row is removed.
			job.delete(connection);		
		}
		
	}
	
	/**
	 * MONTH is zero-based, hence the +1. Parts are not zero-padded, so month index 2 and day 5
	 * give "...-3-5".
	 */
	public static String getToday(){
	    GregorianCalendar gcStart = new GregorianCalendar();
	    int    year=gcStart.get ( Calendar.YEAR  ) ;
	    int    month=gcStart.get ( Calendar.MONTH  ) + 1;	   
	    int    day=gcStart.get ( Calendar.DAY_OF_MONTH);
	    String today=new StringBuilder(String.valueOf(year)).append("-").append(month).append("-").append(day).toString();
	    return today;
	  }

	/**
	 * Reads a fixed Windows path. Each line is trimmed and parsed, so a blank or non-numeric line
	 * throws NumberFormatException and ends the read. File order and duplicate ids are kept, and
	 * the reader is closed quietly in every case.
	 */
	private List<Integer> getJobsToRelaunch() throws IOException{
		List<Integer> jobs   = new Vector<Integer>();
		File fileIn = new File("c:\\temp\\JobsToRelaunch.txt");
		if( fileIn == null ){
			throw new IllegalArgumentException("File name can't be null!");
		   }	
		BufferedReader br = null;
		try{
			br = new BufferedReader(new FileReader(fileIn));
			String line = null;
			while ((line = br.readLine())!=null){
		         line  = line.trim();
		         Integer jobId = Integer.valueOf(line);
		         jobs.add(jobId);
					
			}
		}finally{
			IOUtils.closeQuietly(br);
		}
		return jobs;		
	}
	
	public static void main(String[] args) throws Exception {
		
    	String login = "operator";
    	String password = JOptionPane.showInputDialog("Password");   	
    	
    	  HttpProxyParameters httpProxyParameters = new HttpProxyParameters();
	       if (UserPreferencesManager.getUseSystemProxies()) {
	    	   httpProxyParameters.setHttpProxyAddress(UserPreferencesManager.getProxyAddress());
	    	   httpProxyParameters.setHttpProxyPort(UserPreferencesManager.getProxyPort());
	           if (UserPreferencesManager.getUseProxyAuth()) {
	        	   httpProxyParameters.setHttpProxyUsername(UserPreferencesManager.getProxyUsername());
	        	   httpProxyParameters.setHttpProxyPassword(UserPreferencesManager.getProxyPassword());
	           }
	       }       
    	
    	ServerCaller serverCaller = new ServerCaller();
        String response = serverCaller.httpsLogin(ClientParms.getUrlHost(), "/do/ServerClientLogin", login, password, httpProxyParameters);
        // A response other than "OK" is only printed, and the run carries on.
        if (!response.equals("OK")) {
        	System.out.println("NOT SQL CONNECTED TO HOST!");
        }      	
        
        String startDate = null;
        
        // With no arguments the start date defaults to today in the getToday format.
        if(args.length==0){
            startDate = getToday();
        }else{
        	startDate = args[0];
        }
        System.out.println("startDate: "+startDate);
        
        
        
        System.out.println();
        RelaunchJobs relaunchJobs = new RelaunchJobs(startDate);
        List<Integer> jobs;
        try {
        jobs = relaunchJobs.getJobsToRelaunch();
        System.out.println(new Date());
        System.out.println("Printing Jobs to Relaunch...("+jobs.size()+")");
        for(Integer myJob:jobs){
        	System.out.println("Job: "+myJob);
        }
        System.out.println();
        System.out.println("Reloading TemmJob from Job...");
        System.out.println();  
        relaunchJobs.moveBackFromJobIntoTempJob(jobs);
        } finally {
        	relaunchJobs.connection.close();
        }
        System.out.println();
        System.out.println("Relaunching Jobs...");
        System.out.println();
        for(Integer myJob:jobs){
            // Calls sendLetterToMaileva on the named server class once per job id. The 200 ms
            // sleep spaces out successive calls.
            serverCaller.call("/do/ServerCallerRecv", "com.evsazo.server.invoke.LetterPosterInvoke", "sendLetterToMaileva", myJob);
            System.out.println(new Date()+" Relaunch Job done: "+myJob);
            Thread.sleep(200);
        }
	}

}
