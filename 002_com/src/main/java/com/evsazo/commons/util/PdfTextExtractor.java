/*
 * Extracts the text of a PDF with PDFTextStripper, ordered by position on the page, and finds the
 * recipient address block in it. buildTextFromPdfFile loads the file with the optional password
 * and writes the text either into pdfContentAsString or into a sibling ".txt" file.
 * getPdfContentasList reads that text back as lines. getRecipientAddressBlock then collects up to
 * eight non-empty lines from minimumLineToStart on, stopping after a line that
 * doLineContainsZipCode accepts as a postcode-and-town line. That means a five-digit number with
 * no PO-box or street word on the line. The public methods re-extract on every call.
 */
package com.evsazo.commons.util;

import com.selroto.utilx.StringMgr;
import com.evsazo.client.parms.ClientParms;
import com.evsazo.client.util.UserPreferencesManager;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.StringReader;
import java.io.StringWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.StringTokenizer;
import java.util.Vector;

import org.apache.commons.lang.StringUtils;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.encryption.AccessPermission;
import org.apache.pdfbox.text.PDFTextStripper;

/**
 * This is to extract text from a Pdf file
 *
 */
public class PdfTextExtractor {
	private static final String DOCTEUR = "Docteur";
	private static final String DOCT_EUR ="Doct eur";

	public static final String ONE_SPACE = " ";
	public static final String TWO_SPACES = "  ";

	/**
	 * A run of eight spaces is treated as a column gap, and only the text after the first such run
	 * on a line is kept.
	 */
	private static final String EIGHT_SPACES ="        ";


	protected boolean DEBUG = false;

	/**
	 * These are matched case-insensitively as plain substrings anywhere in the line. Any match
	 * means the line is not treated as the postcode line.
	 */
	private static String[] boitePostaleTypes={
		"BP ", 
		"B.P ",
		"B.P. ",
		"Boite ",
		"Boîte ",
		"Boitte ", 
		"Boîtte ",

		"TSA ",

		"Postal ",
		"Postale "
	};

	/**
	 * These are matched case-insensitively at the start of a word. Most entries end with a space
	 * so that they match whole words, while "mail" also matches longer words that begin with it.
	 */
	private static String[] streetTypes ={
		"rue ", 
		"boulevard ", 
		"bvd ", 
		"bld ", 
		"bd ",

		"avenue ", 
		"av ", 
		"ave ", 

		"place ", 

		"quai ", 

		"route ", 
		"villa ",
		"voie ", 
		"mail",

		"allee ", 
		"allée ", 
		"chaussée ", 
		"chemin ", 
		"clos ", 
		"cour ", 
		"impasse ", 
		"jardin ", 
		"jetée ", 
		"jetee ", 
		"parc ", 
		"passage ", 
		"residence ", 
		"résidence ",
		"square ", 
		"traverse ", 
		"traversée ", 
		"traversee ", 

		"zi ",
		"zone industrielle "

	};





	public static final String DEFAULT_ENCODING=null;

	private File pdfFile = null;
	private String password = null;
	private File pdfFileAsTextFile = null;
	private String pdfContentAsString = null;

	/**
	 * This is a 0-based index into the extracted lines. Lines before it are still normalised but
	 * are never added to the block.
	 */
	private int minimumLineToStart = 0;

	/**
	 * When true, the text stays in pdfContentAsString. Otherwise it is written to a file that
	 * close() deletes.
	 */
	private boolean storeTextInMemory = true;

	/**
	 * Constructor
	 * @param pdfFile pdf file
	 * @param minimumLineToStart lines before this line number are skipped when looking for the address block.
	 * if minimumLineToStart == 0 no line is skipped.
	 */
	public PdfTextExtractor(File pdfFile, int minimumLineToStart)  {
		if(pdfFile == null){
			throw new IllegalArgumentException("File pdfLetter can't be null!");
		}
		this.pdfFile   = pdfFile;
		this.minimumLineToStart = minimumLineToStart;
	}

	/**
	 * Constructor
	 * @param pdfFile pdf file
	 * @param password password in case pdf is encrypted. 
	 * @param minimumLineToStart lines before this line number are skipped when looking for the address block.
	 * if minimumLineToStart == 0 no line is skipped.
	 */
	public PdfTextExtractor(File pdfFile, int minimumLineToStart, String password)  {
		this(pdfFile, minimumLineToStart);
		this.password=password;
	}

	/**
	 * The PDF is loaded and stripped again on each call, so repeated calls repeat the full
	 * extraction.
	 */
	public String getPdfContentAsText() throws IOException{
		buildTextFromPdfFile();
		if(storeTextInMemory){
			return pdfContentAsString ;
		}
		String text = new FileUtil().getTextContent(pdfFileAsTextFile);
		return text;
	}

	/**
	 * Only the temporary text file is deleted. In memory mode this does nothing, since no file was
	 * created.
	 */
	public void close(){
		if(pdfFileAsTextFile != null){
			pdfFileAsTextFile.delete();
		}
	}

	/**
	 * Must run after buildTextFromPdfFile. In memory mode a null pdfContentAsString makes the
	 * StringReader constructor throw NullPointerException.
	 */
	private List<String> getPdfContentasList() throws IOException{
		if(! pdfFile.exists()){
			throw new IllegalArgumentException("pdfletterAsText File does not exists: "+pdfFile);
		}
		List<String> contentAsList = new Vector<String>();
		BufferedReader br = null;
		if(storeTextInMemory){
			br = new BufferedReader(new StringReader(pdfContentAsString));
		}
		else{
			br = new BufferedReader(new FileReader(pdfFileAsTextFile));
		}
		String line = null;
		while((line = br.readLine()) != null) { 
			contentAsList.add(line);
		} 
		br.close();
		return contentAsList;
	}

	/**
	 * If a line contains some doctor address block separated by 8 spaces, 
	 * only the part after these spaces is kept.<br> 
	 * Lines starting by "Doct eur" get "Docteur" instead.
	 * @return the recipient address block lines, separated by CR LF
	 * @throws IOException
	 */
	public String getRecipientAddressBlock() throws IOException{
		buildTextFromPdfFile();
		List<String> firstContentAsList = getPdfContentasList();
		
		List<String> contentAsList = new ArrayList<>();
		// First pass: each line is trimmed, and if an eight-space gap remains, only the part after
		// it is kept. For example, "Dr A        Dr B" becomes "Dr B".
		for (String line : firstContentAsList) {
			debug(line);
			line=line.trim();
			if(line.contains(EIGHT_SPACES)){
				String newLine = StringUtils.substringAfter(line, EIGHT_SPACES);
				contentAsList.add(newLine);
			}
			else{
				contentAsList.add(line);
			}
		}
		
		// This is null only when the text has no lines at all. Text whose lines are all blank or
		// come before startLine yields an empty string instead.
		if(contentAsList.isEmpty()){
			return null;
		}
		int startLine = minimumLineToStart;
		int cpt=0;

		List<String> recipientAddressBlock = new Vector<String>();
		for (int i = 0; i < contentAsList.size(); i++) {
			String line = contentAsList.get(i);
			line=line.trim();
			line=line.replace("\t", ONE_SPACE);
			// The loop repeats until no double space is left, so "a    b" becomes "a  b" and then
			// "a b".
			while(line.contains(TWO_SPACES)){
				line=line.replaceAll(TWO_SPACES, ONE_SPACE);
			}
			
			if(line.startsWith(DOCT_EUR)){

				line=DOCTEUR+StringUtils.substringAfter(line, DOCT_EUR);
			}
			
			
			if(i >= startLine){
				if(line.length()!=0){
					recipientAddressBlock.add(line);
					cpt++;
					// Stops after the eighth collected line. This test comes before the zip test,
					// so the eighth line ends the block either way.
					if(cpt>7){
						break;
					}
					// The postcode line is kept in the block and ends it.
					if(doLineContainsZipCode(line)){
						break;
					}
				}
			}
		}
		
		String strToReturn="";
		for (String string : recipientAddressBlock) {
			// Every line, including the last, is followed by FileUtil.CR_LF.
			strToReturn = strToReturn+string+FileUtil.CR_LF;
		}
		return strToReturn;
	}

	/**
	 * The preference is read on every call. If it is not set, the first word must be numeric, so
	 * "75001 Paris" goes on but "Paris 75001" is rejected. The first five-digit token then
	 * decides: a token starting "00" is rejected, and so is a line with a PO-box or street word
	 * ("BP 12 75001 Paris" fails); otherwise the line is accepted.
	 */
	private boolean doLineContainsZipCode(String line){
		boolean doNotForceZipAtFirstPos = UserPreferencesManager.getBooleanPreference(ClientParms.DO_NOT_FORCE_ZIP_AT_FIRST_POS);
		if(! doNotForceZipAtFirstPos){
			
		line = line.trim();
		String lineBegin = StringUtils.substringBefore(line, " ");
		if(! StringUtils.isNumeric(lineBegin)){
			return false;
		}
		}
		// A line made only of digits, such as "75001" alone, is rejected.
		if(StringUtils.isNumeric(line.trim())){
			return false;
		}
		
		StringTokenizer stringTokenizer = new StringTokenizer(line, ",; \n\t");
		while(stringTokenizer.hasMoreTokens()){
			String token = stringTokenizer.nextToken();
			token=token.trim();
			// Only the first five-digit token is examined, because every branch inside this test
			// returns.
			if(token.length()==5 && StringUtils.isNumeric(token)){
				if(token.startsWith("00")){
					return false;
				}
				if(doLineContainsBoitePostale(line) ||
						doLineContainsStreet(line)
						){
					return false;
				}
				return true;
			}						
		}
		return false;
	}

	private boolean doLineContainsBoitePostale(String line){
		line = line.toLowerCase();
		List<String> bpTypes =Arrays.asList(boitePostaleTypes);
		for (int i = 0; i < bpTypes.size(); i++) {
			String bp = bpTypes.get(i);
			bp=bp.toLowerCase();
			if(line.contains(bp)){
				return true;
			}
		}
		return false;
	}

	/**
	 * Commas, dots and semicolons become spaces so that words stuck to punctuation still start a
	 * word. For example, "12,rue Victor" becomes "12 rue victor", which matches "rue ".
	 */
	private boolean doLineContainsStreet(String line){
		line = line.toLowerCase();
		line=StringMgr.ReplaceAll(line, ",", " ");
		line=StringMgr.ReplaceAll(line, ".", " ");
		line=StringMgr.ReplaceAll(line, ";", " ");

		List<String> types =Arrays.asList(streetTypes);
		for (int i = 0; i < types.size(); i++) {
			String prefix = types.get(i);
			prefix=prefix.toLowerCase();
			if(doLineContainPrefix(line, prefix)){
				return true;
			}
		}
		return false;
	}

	/**
	 * Only the first occurrence of the prefix is checked. It counts if it begins the trimmed line
	 * or follows a space.
	 */
	private boolean doLineContainPrefix(String line, String prefix){
		line=line.trim();
		if(! line.contains(prefix)){
			return false;
		}
		if(line.startsWith(prefix)){
			return true;
		}
		int index=line.indexOf(prefix);
		// The prefix must start a word: preceded by a space
		if(index>=1){
			String OneChar=line.substring(index-1,index);
			if(OneChar.equals(" ")){
				return true;
			}
		}
		return false;
	}

	/**
	 * Loads without a password, only to count pages, and always closes the document.
	 */
	public int getPagesNumber() throws IOException{
		if(! pdfFile.exists()){
			throw new FileNotFoundException(pdfFile.getName());
		}
		PDDocument document = null;
		int pages = 0;
		try {
			document = PDDocument.load( pdfFile );
			pages = document.getNumberOfPages();
		}
		finally {
			if( document != null ){
				document.close();
			}
		}
		return pages;
	}


	/**
	 * This static variant takes no password. For an encrypted document it prints a warning and
	 * returns without creating textFile.
	 */
	public static void copyPdfFileContentAsTextToFile(File pdfFile, File textFile) throws IOException{
		int startPage = 1;
		int endPage = Integer.MAX_VALUE;
		Writer output = null;
		PDDocument document = null;
		try
		{
			if(! pdfFile.exists()){
				throw new FileNotFoundException(pdfFile.getName());
			}
			document = PDDocument.load( pdfFile );
			if( document.isEncrypted() )
			{
				System.out.println("WARNING: Pdf file is encrypted! Text will not be encrypted: "+pdfFile);
				return;
			}

			// FileWriter uses the platform default charset for the text file.
			output = new BufferedWriter( new FileWriter(textFile) );

			PDFTextStripper stripper = new PDFTextStripper();
			stripper.setSortByPosition( true );
			stripper.setStartPage( startPage );
			stripper.setEndPage( endPage );
			stripper.writeText( document, output );

		}
		catch (IOException e)
		{
			throw e;
		}
		finally
		{
			if( output != null )
			{
				output.close();
			}
			if( document != null )
			{
				document.close();
			}
		}
	}


	/**
	 * If the document is encrypted, owner permission clears its security in memory only and
	 * nothing is saved. Without the extract-content permission, an IOException is thrown before
	 * any output is opened.
	 */
	private void buildTextFromPdfFile() throws IOException{
		int startPage = 1;
		int endPage = Integer.MAX_VALUE;
		Writer output = null;
		PDDocument document = null;
		try
		{
			if(! pdfFile.exists()){
				throw new FileNotFoundException(pdfFile.getName());
			}
			document = PDDocument.load( pdfFile , password);
			if( document.isEncrypted() )
			{
				AccessPermission ap = document.getCurrentAccessPermission();
				if( ap.isOwnerPermission() )
				{
					// owner permission: all security is removed
					document.setAllSecurityToBeRemoved(true);
				}
				else if ( !ap.canExtractContent() )
				{
					throw new IOException( "You do not have permission to extract text" );
				}
			}


			if(storeTextInMemory){
				output = new StringWriter();
			}
			else{
				// The text file is named after the full PDF path plus ".txt", so "a.pdf" gives
				// "a.pdf.txt".
				pdfFileAsTextFile=new File(pdfFile.toString()+".txt");
				output = new OutputStreamWriter(new FileOutputStream(pdfFileAsTextFile));
			}

			PDFTextStripper stripper = new PDFTextStripper();
			// Sorting by position outputs text in visual reading order, which the line-based
			// address search relies on.
			stripper.setSortByPosition( true );
			stripper.setStartPage( startPage );
			stripper.setEndPage( endPage );
			stripper.writeText( document, output );
			if(storeTextInMemory){
				pdfContentAsString = output.toString();
			}
		}
		catch (IOException e)
		{
			// The exception is rethrown unchanged. The finally block still closes the writer and
			// the document.
			throw e;
		}
		finally
		{
			if( output != null )
			{
				output.close();
			}
			if( document != null )
			{
				document.close();
			}
		}
	}




	/**
	 * Enabled by DEBUG, this prints each raw extracted line while the address block is built.
	 */
	private void debug(String s){
		if(DEBUG){ System.out.println(s); }
	}

}
