/*
 * Posts one job on its own thread. It obtains a JDBC connection, turns the temporary job into a
 * Job row and builds its control files, bills the job, then uploads the files by FTP and refunds
 * the job when the upload fails. The fields connection, ftpClient and userdir are set, in that
 * order, by run's steps and shared between them. Any exception from preparation or billing is
 * recorded through MailevaErrorManager, and the connection is handed back to the broker at the
 * end.
 */
package com.evsazo.maileva;

import com.javaexchange.dbConnectionBroker.DbConnectionBroker;
import com.selroto.sql.broker.ConnectionBroker;
import com.selroto.sql.util.ConnectionLoader;
import com.evsazo.database.Customer;
import com.evsazo.database.Job;
import com.evsazo.database.TempJob;
import com.evsazo.database.util.BillUtil;
import com.evsazo.server.version.ServerVersion;

import java.io.File;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Date;
import java.util.List;
import java.util.Vector;

public class MailevaFtpSenderEngine extends Thread {
    
    private static boolean DEBUG = false;
    
    public static String CR_LF = System.getProperty("line.separator");
    
    private Connection connection;
    private int jobId = -1;
    private SelroToFtpClient ftpClient = null;

    private String userdir;
    
    public MailevaFtpSenderEngine(int jobId) {
        this.jobId = jobId;
    }
    
    
    /**
     * Billing happens before the upload so that a failed upload can be refunded. When
     * sendLetterWithFtp returns false it has already recorded its own error.
     */
    @Override
    public void run() {
        boolean isSend = false;
        try {
            buildConnection();
            prepareLetterForSend();
            
            //a. billl the job
            BillUtil.billJobInSqlTransaction(connection, jobId);
            
            //b. send the letter, refund the job if sending failed
            isSend = sendLetterWithFtp();
            if (!isSend)
                BillUtil.refundJob(connection, jobId);
            
        } catch (Exception e) {
            
            String errorMessage = "Impossible de préparer le courrier.";
            MailevaErrorManager mailevaErrorManager = new MailevaErrorManager(connection, jobId, errorMessage, e);
             mailevaErrorManager.setErrorInDatabase();
            
        } finally { 
            // Runs after success and failure alike; in the non-server case it closes the connection.
            freeServletConnection(connection);
        }
    }
    
    
    /**
     * When a broker driver is registered, the first broker in the list supplies the connection;
     * otherwise it is loaded from a fixed local connectionbroker.ini path. A failure in the local
     * branch is printed and rethrown to the caller.
     */
    private void buildConnection() throws Exception {
        if (ConnectionBroker.GetDriver() != null) { //we are in server case
            String[] sBrokerArray = ConnectionBroker.GetBrokersList();
            String sBroker = sBrokerArray[0];
            DbConnectionBroker dbConnectionbroker = ConnectionBroker.GetBroker(sBroker);
            connection = dbConnectionbroker.getConnection();
            debug(new Date()+ " OPEN  - JDBC CONNECTIONS: " + dbConnectionbroker.getUseCount());
            
        }
        else {
            
            try {
                
                //if local local usage
                File connectionBroker = new File("C:\\Tomcat 5.0\\webapps\\simplify_post\\WEB-INF\\conf\\connectionbroker.ini");
                ConnectionLoader connectionLoader = new ConnectionLoader(connectionBroker);
                connection = connectionLoader.getConnection();          
                
            }
            catch (Exception e) {

                e.printStackTrace();
                throw e; 
            }
        }
        
    }
    
    
    /**
     * The Job row must be added before the builder runs, since the builder reads the job by id.
     * The temp job is deleted only once that add has returned.
     */
    private void prepareLetterForSend() throws Exception {
        
        TempJob tempJob = new TempJob();
        tempJob.setIdJob(jobId);
        tempJob.read(connection);
        
        //valid the temp job by adding an entry in Job class
        Job job = new Job();
        job.setIdJob(jobId);
        job.setIdCustomer(tempJob.getIdCustomer());
        job.setNbPages(tempJob.getNbPages());
        job.setIsSigned(tempJob.getIsSigned());
        job.setIdEnvelope(tempJob.getIdEnvelope());
        job.setIdPostage(tempJob.getIdPostage());
        job.setIdPrintType(tempJob.getIdPrintType());
        // Every temp-job field is copied across; the start date is now and the status starts at 0.
        job.setStartDate(new Timestamp(System.currentTimeMillis()));  
        job.setIdAddress(tempJob.getIdAddress());
        job.setIdPrintColor(tempJob.getIdPrintColor());
        job.setJobStatus(0);
        job.setFileName(tempJob.getFileName());
        job.setIdAuthEnvT(tempJob.getIdAuthEnvT());
        job.add(connection); 
        
        //clean the temp job
        tempJob.delete(connection);
        
        //build PJS content
        MailevaControlFilesBuilder mailevaPjsBuilder = new MailevaControlFilesBuilder(connection, jobId);
        
        mailevaPjsBuilder.buildPjsAndCommandFile(); 
        
        // userdir comes from the builder, so the upload reads the files from the directory they
        // were written to.
        userdir = mailevaPjsBuilder.getUserdir();
        
    }


    /**
     * Returns true once all three files are uploaded and the command file renamed. Every failure
     * records the error through logAndSetErrorInDatabase and returns false.
     */
    private boolean sendLetterWithFtp() throws SQLException {
        
        //first step: connect the servor and prepare for sending
        
        boolean isOk = false;
        
        String ftpLogin = MailevaParms.FTP_LOGIN;
        String ftpPassword = MailevaParms.FTP_PASSWORD;
            
        System.out.println(new Date()+ " "  + ServerVersion.getVersionWithDate() + " SIMPLIFY POST PROD ON: " +  MailevaParms.FTP_HOST + ":" + ftpLogin);
        
        ftpClient = new SelroToFtpClient(MailevaParms.FTP_HOST, MailevaParms.FTP_PORT, ftpLogin, ftpPassword);
        //sometimes, connect don't work so that we will try to retrieve that several times 
        int cptRetrieve = 0;

        // Up to ten connect attempts with 200 ms sleeps between them, so a server that never
        // answers costs about two seconds of sleep plus the connect time before giving up.
        while (cptRetrieve < 10) {

            isOk = ftpClient.connect();
            if (isOk)
                break;
            else {
                String errorCode = ftpClient.getErrorCode();
                Exception exception = ftpClient.getException();
                System.out.println(new Date()+ "Attempt: " + cptRetrieve +  "FTP CONNECT ERROR: " + errorCode + " " + exception);
                cptRetrieve++;
                
               try {
                Thread.sleep(200);
            }
            catch(Exception e) {
                e.printStackTrace();
            }
            }
           
            
        }
        
        if (!isOk) {
            logAndSetErrorInDatabase(); 
           return false;
        }
        
        //----------------------
        
        //send each files from the local user directory (.001, .002 and command file .tmp)

        userdir = userdir + File.separator;
        
        String simplify_post_ = "simplify_post_";
              
//      A: letter file simplify_post_JOB_ID.001
        File letterFile = new File(userdir + simplify_post_ + jobId + ".001");
//      B: PJS file simplify_post_JOB_ID.002
        File pjsFile = new File(userdir + simplify_post_ + jobId + ".002");
//      C: command file simplify_post_JOB_ID.tmp
        File commandFile = new File(userdir + simplify_post_ + jobId + ".tmp");
        
        //first send the file
        
        List<File> files = new Vector<File>();
        // Upload order is letter, PJS, then command file. The loop stops at the first failed
        // upload, leaving the later files unsent.
        files.add(letterFile);
        files.add(pjsFile);
        files.add(commandFile);
        
        for (int i = 0; i < files.size(); i++) {
            
            File file = files.get(i);
            
            isOk = ftpClient.sendFile(file, file.getName());
            
            if (!isOk) {
                logAndSetErrorInDatabase();
               return false;
            }
            
        }
        
        
        String fileCou = simplify_post_ + jobId + ".cou"; //Final name must be like simplify_post_JOB_ID.cou
        
        // The command file goes up as .tmp and gets its .cou name only after the other two files
        // are on the server.
        isOk = ftpClient.renameFile(commandFile.getName(), fileCou);
        if (!isOk)
        {
            logAndSetErrorInDatabase();
            return false;
        }
         
        // A failed disconnect is only printed; the letter still counts as sent.
        isOk = ftpClient.disconnect();
        
        if (!isOk)
        {
            System.out.println(new Date() + " Impossible to disconnect! ");
            System.out.println("ftpClient.getErrorCode() : " + ftpClient.getErrorCode());
            System.out.println("ftpClient.getException() : " + ftpClient.getException());
            
        }
        
        System.out.println("MAILEVA SEND DONE for JOB ID: " + jobId);
        
        return true;
        
    }
    
    
    /**
     * Reads the job and then its customer with the given connection, and returns that customer's
     * login.
     */
    public static String getLoginFromJob(int jobId, Connection connection) throws SQLException {
        //return login
        Job job = new Job();
        job.setIdJob(jobId);
        job.read(connection);
        int idCustomer = job.getIdCustomer();
        Customer customer = new Customer();
        customer.setIdCustomer(idCustomer);
        customer.read(connection);
        return customer.getLogin();
    }


    /**
     * Captures the FTP client's error code and exception, tries to disconnect without checking the
     * result, and stores a message containing the code for this job.
     */
    private void logAndSetErrorInDatabase() {
        String errorCode   = ftpClient.getErrorCode();
        Exception exception = ftpClient.getException();
        
        //try to disconnect
        ftpClient.disconnect();
        
        String errorMessage = "Impossible de poster le courrier. Code erreur: " + errorCode;
        MailevaErrorManager mailevaErrorManager = new MailevaErrorManager(connection, jobId, errorMessage, exception);
        mailevaErrorManager.setErrorInDatabase();
    }

    
    /**
     * Only in the server case is the connection returned to the first broker. Exceptions are
     * printed, so none escape run's finally block.
     */
    private void freeServletConnection(Connection connection) {
        try {
            if (ConnectionBroker.GetDriver() != null) { //we are in server case
                String[] sBrokerArray = ConnectionBroker.GetBrokersList();
                String sBroker = sBrokerArray[0];
                DbConnectionBroker dbConnectionbroker = ConnectionBroker.GetBroker(sBroker);
                dbConnectionbroker.freeConnection(connection);
                debug(new Date() + " CLOSE  - JDBC CONNECTIONS: " + dbConnectionbroker.getUseCount());
            } else if (connection != null) {
                connection.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    private static void debug(String s) { 
        if (DEBUG)
            System.out.println(s);
    }
    
}
