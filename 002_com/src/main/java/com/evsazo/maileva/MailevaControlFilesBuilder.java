/*
 * Builds the three control files for one job in the customer's user directory: the PJS file
 * (.002), filled from a classpath template with account settings, paper and postage options and
 * sender and recipient address lines; the letter (.001), copied from the uploaded PDF; and a
 * command file (.tmp) that names and sizes the other two. buildPjsAndCommandFile is the single
 * entry point. It reads the Job and Customer, fills the shared stringTemplate field through the
 * set* helpers and renders it, and only then replaces it with the command template. The job and
 * userdir fields are set in that method, so the private helpers and getUserdir depend on it having
 * run.
 */
package com.evsazo.maileva;

import com.evsazo.commons.util.FileUtil;
import com.evsazo.commons.util.PdfTextExtractor;
import com.evsazo.database.Address;
import com.evsazo.database.Center;
import com.evsazo.database.Customer;
import com.evsazo.database.Job;
import com.evsazo.parms.ServerParms;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.net.URISyntaxException;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.List;
import java.util.Vector;

import org.antlr.stringtemplate.StringTemplate;
import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.apache.commons.lang.StringUtils;

public class MailevaControlFilesBuilder {

    /**
     * Neither template path has a leading slash, so getResourceAsStream resolves both relative to
     * this class's package on the classpath.
     */
    private static final String TEMPLATE_MAILEVA_PJS_INI = "template/maileva_pjs.ini";
    private static final String TEMPLATE_MAILEVA_COMMAND_INI = "template/maileva_command.ini";
    private static boolean DEBUG = true;
    
    //maileva PJS values
    private static final String YES = "YES";
    private static final String NO = "NO";
    private static final String LRE_AR = "LRE_AR";
    private static final String LRE = "LRE";
    private static final String STANDARD = "STANDARD";
    private static final String SLOW = "SLOW";
    private static final String C4 = "C4";
    private static final String DBL = "DBL";
    private static final String SMPL = "SMPL";
    private static final String C6 = "C6";
    
    //maileva pjs attributes
    public static final String CLIENT_ID = "CLIENT_ID";
    public static final String CLIENT_PSW = "CLIENT_PSW";
    public static final String CLIENT_RFR = "CLIENT_RFR";
    public static final String ARCHIVAGE = "ARCHIVAGE";
    public static final String DUREE_ONLINE = "DUREE_ONLINE";
    public static final String PENVELOP = "PENVELOP";
    public static final String PENV_WINDOW = "PENV_WINDOW";
    public static final String PSTAMP = "PSTAMP";
    public static final String PORIG_R = "PORIG_R";
    public static final String PBOTH_SIDED = "PBOTH_SIDED";
    public static final String PCOLOR_P = "PCOLOR_P";
    public static final String GESTION_DES_AR = "GESTION_DES_AR";
    public static final String SENDER_PID1 = "SENDER_PID1";
    public static final String SENDER_PID2 = "SENDER_PID2";
    public static final String SENDER_PID3 = "SENDER_PID3";
    public static final String SENDER_PID4 = "SENDER_PID4";
    public static final String SENDER_PID5 = "SENDER_PID5";
    public static final String SENDER_PID6 = "SENDER_PID6";
    public static final String ID_ENVELOPE_RETURN = "ID_ENVELOPE_RETURN";
    public static final String PID1 = "PID1";
    public static final String PID2= "PID2";
    public static final String PID3 = "PID3";
    public static final String PID4 = "PID4";
    public static final String PID5 = "PID5";
    public static final String PID6 = "PID6";
    private static final String LETTRE_GRAND_COMPTE = "LETTRE_GRAND_COMPTE";
    private static final String ECOPLI_GRAND_COMPTE = "ECOPLI_GRAND_COMPTE";
    
    //command file
    public static final String CRYPT_MODE = "CRYPT_MODE";
    public static final String FILE_SIZE_1 = "FILE_SIZE_1";
    public static final String FILE_NAME_1 = "FILE_NAME_1";
    public static final String FILE_SIZE_2 = "FILE_SIZE_2";
    public static final String FILE_NAME_2 = "FILE_NAME_2";
    
    
    private Connection connection;
    private int jobId = -1;
    /**
     * Shared by all set* helpers and build* methods. It holds the PJS template first and the
     * command template last, so the order of calls in buildPjsAndCommandFile decides which file
     * each attribute lands in.
     */
    StringTemplate stringTemplate = null;
    private Job job = null;
    /**
     * Customer directory resolved from the login; it stays null until buildPjsAndCommandFile runs.
     */
    private String userdir;

    /**
     * Only stores the arguments; nothing is read from the database until buildPjsAndCommandFile.
     */
    public MailevaControlFilesBuilder(Connection connection, int jobId) {
        if (connection == null)
            throw new IllegalArgumentException("Connection can not be null!");
        this.connection = connection;
        this.jobId = jobId;
    }

    public String getUserdir() {
        return userdir;
    }

    /**
     * Reads the whole resource into memory and converts it with the platform default charset,
     * since ByteArrayOutputStream.toString() takes no encoding.
     */
    private  String getTemplate(String templateName) throws IOException, URISyntaxException {
        //get template from classpath
        InputStream in = MailevaControlFilesBuilder.class.getResourceAsStream(templateName);
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            IOUtils.copy(in, out);
            String template = out.toString();
            return template;
        } finally {
            IOUtils.closeQuietly(in);
        }
 
    }
    
    /**
     * Throws IllegalArgumentException when the job or its customer is absent, before any file is
     * written.
     */
    public void buildPjsAndCommandFile() throws IOException, URISyntaxException, SQLException {
        //read the job to extract address ID
        job = new Job();
        job.setIdJob(jobId);
        job.read(connection);
        
        // A customer id of 0 is taken as the sign that no job row was read.
        if (job.getIdCustomer() == 0)
            throw new IllegalArgumentException("There is now JOB table instance for id_job: " + jobId);
        
        //read the customer to find login and find the user rigth directory
        int idCustomer = job.getIdCustomer();
        Customer customer = new Customer();
        customer.setIdCustomer(idCustomer);
        customer.read(connection);
        if (customer.getLogin() == null)
            throw new IllegalArgumentException("There is now CUSTOIMER table instance for id_customer: " + idCustomer);
        
        // All three generated files, and the source PDF, live in this directory.
        userdir = ServerParms.getUserDir(customer.getLogin());
           
        debug("userid :" + userdir + ":");
        
        String template = getTemplate(TEMPLATE_MAILEVA_PJS_INI);
        
        stringTemplate = new StringTemplate(template);

        //-------For Sender block And Recipient block----------- 
        
        //A. extract address from the ADDRESS
        List<String> addressLines = extractAddressLines();

        //B. Extract cp from the address info
        String pid6 = addressLines.get(addressLines.size() - 1); //add this in 6th PID        
        // The postal code comes from the last address line and only feeds setPaperOptions, e.g.
        // "75008 PARIS" gives 75008. An empty address block already fails on the get above with an
        // index of -1.
        int codePostal = extractCodePostal(pid6);
        
        setGeneralInfos();

        setPaperOptions(codePostal);
        
        setSender();
        
        setRecipient(addressLines);
        
        //Note: Final name must be like simplify_post_JOB_ID.002 and will be create locally in user directory
        File pjsFile = buildPjsFile();
        // The PJS file has been rendered from the current template at this point, before the field
        // is reassigned below; reversing these steps would write the command template into the
        // .002 file.
        debug("Done .002/PJS File: " + pjsFile);
        
        
        //Note: Final name must be like simplify_post_JOB_ID.001 and will be copy locally in user directory
        File letterFile = buildLetterFile();
        // The letter copy must exist before the command file is filled, because its length is
        // written into FILE_SIZE_1.
        debug("Done .001/Letter File: " + letterFile);
        
         //-------For simplify_post_xxx.tmp-----------  
        
        template = getTemplate(TEMPLATE_MAILEVA_COMMAND_INI);
        
        // From here stringTemplate holds the command template; the PJS attributes set earlier went
        // with the old instance.
        stringTemplate = new StringTemplate(template);
        
        // Encryption is always off in the command file.
        String cryptMode = "NO";
        stringTemplate.setAttribute(CLIENT_ID, MailevaParms.getClientIdValue());
        stringTemplate.setAttribute(CRYPT_MODE, cryptMode);
        
        //----setAttributes
        
        //Note: FILE_SIZE_1 and FILE_SIZE_2 must be size of generated files
        stringTemplate.setAttribute(FILE_SIZE_1, "" + letterFile.length());
        stringTemplate.setAttribute(FILE_NAME_1, "" + letterFile.getName());
        
        //Note: FILE_SIZE_1 and FILE_SIZE_2 must be size of generated files
        stringTemplate.setAttribute(FILE_SIZE_2, "" + pjsFile.length());
        stringTemplate.setAttribute(FILE_NAME_2, "" + pjsFile.getName());
       
        // Written with a .tmp extension; MailevaFtpSenderEngine uploads it last and renames it to
        // .cou on the server.
        String commandFileName = "simplify_post_" + jobId + ".tmp";
        
        File commandFile = new File(userdir + File.separator + commandFileName);
        
        FileUtil fileUtil = new FileUtil();
        fileUtil.putTextContent(stringTemplate.toString(), commandFile);
        debug("Done Command File: " + commandFile);
        
    }
    
    
    /**
     * Returns the first space-separated token that is exactly five digits, e.g. "91360 Verrières
     * le buisson" gives 91360 and "CEDEX 75008 PARIS" gives 75008. A four-digit code, a code
     * joined to other text without a space, or a null line finds nothing and yields 99999. That
     * value is at least 97000, so setPaperOptions picks the SLOW/STANDARD values for it.
     */
    private static int extractCodePostal(String pid6) {
        
        try {
            String[] elements = pid6.split(" ");
            for (String element : elements) {
                if (element.length() == 5 && StringUtils.isNumeric(element)) {
                    return Integer.parseInt(element);
                }
            }
        }
        catch(Exception e)
        {
            // Any failure, such as a NullPointerException from a null line, is printed and falls
            // through to the default value.
            e.printStackTrace();
            
        }
        
        //en cas de pb dans extraction de cp, renvoi cp dom tom
        return 99999;
        
    }


	/**
	 * Renders whatever stringTemplate holds at call time. It must run after the paper, sender and
	 * recipient attributes are set and before the command template replaces them.
	 */
	private File buildPjsFile() throws IOException {
        String pjsFileName = "simplify_post_" + jobId + ".002";
        
        File pjsFile = new File(userdir + File.separator + pjsFileName);

        FileUtil fileUtil = new FileUtil();
        fileUtil.putTextContent(stringTemplate.toString(), pjsFile);
        return pjsFile;
    }


	/**
	 * Expects the uploaded PDF as <jobId>_<fileName> in the user directory and copies it to
	 * simplify_post_<jobId>.001. A missing source makes copyFile throw IOException, which stops
	 * the whole build.
	 */
	private File buildLetterFile() throws IOException {
        String fileName = job.getFileName(); //xxxxx.pdf
		File file = new File(userdir + File.separator + jobId + "_" + fileName);
        String letterFileName = "simplify_post_" + jobId + ".001";
        
        File letterFile = new File(userdir + File.separator + letterFileName);
        FileUtils.copyFile(file, letterFile);
        
        //extraction du text du pdf et copie dans un fichier
        try {
            // Text extraction writes next to the source PDF with .txt appended; any failure is
            // printed and ignored, so it never blocks the letter.
            File textFile = new File(file.toString() + ".txt");
            PdfTextExtractor.copyPdfFileContentAsTextToFile(file, textFile);
        }
        catch (Exception e) {
            e.printStackTrace(System.out);
            //on ne fait rien, c'est juste une sécurité
        }
        
        
        return letterFile;
    }


    /**
     * CLIENT_RFR ties the submission to the job, e.g. job 42 gives SIMPLIFY_POST_42. Archiving is
     * off and DUREE_ONLINE is 0.
     */
    private void setGeneralInfos() throws IOException {
        stringTemplate.setAttribute(CLIENT_ID, MailevaParms.getClientIdValue());
        
        stringTemplate.setAttribute(CLIENT_PSW, MailevaParms.getClientPswValue());
        stringTemplate.setAttribute(CLIENT_RFR, "SIMPLIFY_POST_" + job.getIdJob());
        
        stringTemplate.setAttribute(ARCHIVAGE, "NO");
        stringTemplate.setAttribute(DUREE_ONLINE, "0");
    }


    /**
     * Maps the job's envelope, postage, print-side and colour codes to PJS values. Unknown codes
     * fall back to C6/SMPL, STANDARD, single-sided and no colour.
     */
    private void setPaperOptions(int codePostal) {
       
        //A. get "envelop model" ID
        int idEnvelope = job.getIdEnvelope();
        
        // Envelope ids of ten or more set PORIG_R=YES and are reduced by integer division, e.g. 20
        // becomes 2 (C6, double window), and 25 also becomes 2.
        if (idEnvelope >= 10)
        {
            idEnvelope = idEnvelope / 10;
            stringTemplate.setAttribute(PORIG_R, YES);
        }
        else
        {
            stringTemplate.setAttribute(PORIG_R, NO);
        }
        
        if (idEnvelope == 1)
        {
            stringTemplate.setAttribute(PENVELOP, C6);
            stringTemplate.setAttribute(PENV_WINDOW, SMPL);
        }
        else if (idEnvelope == 2)
        {
            stringTemplate.setAttribute(PENVELOP, C6);
            stringTemplate.setAttribute(PENV_WINDOW, DBL);
        }
        else if (idEnvelope == 3)
        {
            stringTemplate.setAttribute(PENVELOP, C4);
            stringTemplate.setAttribute(PENV_WINDOW, SMPL);
        }
        else
        {
            stringTemplate.setAttribute(PENVELOP, C6);
            stringTemplate.setAttribute(PENV_WINDOW, SMPL);
        }
        
        // Postage code 2 takes slowComputed and 1 takes standardComputed, 3 and 4 are LRE and
        // LRE_AR, and anything else is STANDARD. Only codes 1 and 2 are therefore affected by the
        // grand-compte choice below.
        String slowComputed = null;
        String standardComputed = null;
        
        // Grand-compte postage applies only to C6 envelopes (ids 1 and 2) with a postal code below
        // 97000. E.g. id 1 with 75008 gives ECOPLI_GRAND_COMPTE for slow and LETTRE_GRAND_COMPTE
        // for standard, while id 3 or code 99999 gives SLOW and STANDARD.
        if ((idEnvelope == 1 || idEnvelope ==2) && codePostal < 97000 )
        {
            slowComputed = ECOPLI_GRAND_COMPTE;
            standardComputed = LETTRE_GRAND_COMPTE; 
            
        }
        else
        {
            slowComputed = SLOW;
            standardComputed = STANDARD;
        }
        
        
        //override grand compte postage if we are in T2 in authentification outsoucé
        if (job.getIdAuthEnvT() > 0)
        {
        		slowComputed = SLOW;
            standardComputed = STANDARD;
        }
        
        //set PSTAMP attribute
        if (job.getIdPostage() == 2)
            stringTemplate.setAttribute(PSTAMP, slowComputed);
        else if (job.getIdPostage() == 1)
            stringTemplate.setAttribute(PSTAMP, standardComputed);
        else if (job.getIdPostage() == 3)
            stringTemplate.setAttribute(PSTAMP, LRE);
        else if (job.getIdPostage() == 4)
            stringTemplate.setAttribute(PSTAMP, LRE_AR);
        else
            stringTemplate.setAttribute(PSTAMP, STANDARD);

        // Only print type 2 turns on both-sided printing, and below only print colour 2 turns on
        // colour.
        if (job.getIdPrintType() == 1)
            stringTemplate.setAttribute(PBOTH_SIDED, NO);
        else if (job.getIdPrintType() == 2)
            stringTemplate.setAttribute(PBOTH_SIDED, YES);
        else 
            stringTemplate.setAttribute(PBOTH_SIDED, NO);
        
        if (job.getIdPrintColor() == 1)
            stringTemplate.setAttribute(PCOLOR_P, NO);
        else if (job.getIdPrintColor() == 2)
            stringTemplate.setAttribute(PCOLOR_P, YES);
        else
            stringTemplate.setAttribute(PCOLOR_P, NO);
        
       
    }

    /**
     * Fills SENDER_PID1..6 from the job's customer name and the address of that customer's center;
     * throws IllegalArgumentException when either row is missing.
     */
    private void setSender() throws SQLException {
                
        //B. get sender and center information from customer then center
        //customer information
        int idCustomer = job.getIdCustomer();
        Customer customer = new Customer();
        customer.setIdCustomer(idCustomer);
        customer.read(connection);
        if (customer.getLogin() == null)
            throw new IllegalArgumentException("There is now CUSTOMER table instance for id_customer: " + idCustomer);
        String firstName = customer.getFirstname();
        String name = customer.getName();
        
        
        //center information
        int idCenter = customer.getIdCenter();
        Center center = new Center();
        center.setIdCenter(idCenter);
        center.read(connection);
        if (center.getName() == null)
            throw new IllegalArgumentException("There is now CENTER table instance for id_center: " + idCenter);
        String address1 = center.getAddress1();
        String address2 = center.getAddress2();
        String zipCode = center.getZipCode();
        String city = center.getCity();
        
        //maileva PJS sender configuration for template
        
        if (firstName == null)
            firstName = "";
        // A null first name becomes empty and trim removes the leftover space, so only the name
        // remains.
        stringTemplate.setAttribute(SENDER_PID1, (firstName + " " + name).trim());
        
        //--------------------- address lines ---------------
        if (address1.length() > 38) {
            stringTemplate.setAttribute(SENDER_PID2, address1.substring(0, 38));
            stringTemplate.setAttribute(SENDER_PID3, address1.substring(38));
        } else
            stringTemplate.setAttribute(SENDER_PID2, address1);
                
        //-------------------
        if (address2 == null)
            address2 = "";
        
        // Sender lines are cut at 38 characters. A 50-character address1 puts its first 38 in PID2
        // and its last 12 in PID3, which pushes address2 to PID4, and to PID5 as well if it too
        // exceeds 38. Otherwise address2 takes PID3. A null address1 makes the length check above
        // throw.
        if (address1.length() > 38) {
            if (address2.length() > 38) {
                stringTemplate.setAttribute(SENDER_PID4, address2.substring(0, 38));
                stringTemplate.setAttribute(SENDER_PID5, address2.substring(38));
            } else
                stringTemplate.setAttribute(SENDER_PID4, address2);
        } else
            stringTemplate.setAttribute(SENDER_PID3, address2);
            
        
        if (zipCode == null)
            zipCode = "";
        
        // The code is trimmed, then left-padded when it is four digits long, e.g. "1234" becomes
        // "01234"; the city follows after one space.
        zipCode = zipCode.trim();
        if (zipCode.length() == 4)
            zipCode = "0" + zipCode;
        
        //--------------------- last block address lines ---------------
        stringTemplate.setAttribute(SENDER_PID6, (zipCode + " " + city));
        
    }
    
    /**
     * Writes each address line except the last into PID1, PID2 and so on, and always puts the last
     * line in PID6. E.g. three lines fill PID1, PID2 and PID6 and leave PID3..PID5 unset. A
     * positive authentication-envelope id is also passed as ID_ENVELOPE_RETURN.
     */
    private void setRecipient(List<String> lines) throws SQLException, IOException {
       
        //A. set T2 environement if exists
        
        int id_auth_env_t = job.getIdAuthEnvT();
        
        if (id_auth_env_t > 0)
        {
            stringTemplate.setAttribute(ID_ENVELOPE_RETURN, id_auth_env_t);
        }
        
        for (int i = 0; i < lines.size() -1; i++) {
            stringTemplate.setAttribute("PID" + (i + 1), lines.get(i));
        }
        
        //last block address lines will be treated as PID6
        stringTemplate.setAttribute("PID6", lines.get(lines.size() -1));
        
    }

    /**
     * Splits the stored address text with BufferedReader, so \n, \r and \r\n all end a line;
     * throws IllegalArgumentException when the address row has no text.
     */
    private  List<String> extractAddressLines() throws SQLException, IOException{
        int idAdress = job.getIdAddress();
        Address address = new Address();
        address.setIdAddress(idAdress);
        address.read(connection);
        if (address.getAddress() == null)
            throw new IllegalArgumentException("There is now ADDRESS table instance for id_address: " + idAdress);
        String addressBlock=address.getAddress(); // get allAddress in String
        BufferedReader br = new BufferedReader(new StringReader(addressBlock)); //split multi-line in different Strings 
        List<String> lines = new Vector<String>();
        String line = null;
        while ((line = br.readLine()) != null) {
            lines.add(line);
        }
        return lines;
    }

    private static void debug(String s) {
        if (DEBUG)
            System.out.println(s);
    }
    
    /**
     * Prints the postal code extracted from a sample line; it touches no database or file.
     */
    public static void main(String[] args) throws Exception {
    
        int cp = MailevaControlFilesBuilder.extractCodePostal("91360 Verrières le buisson");
        System.out.println("cp: " + cp);
    
    }

}
