/*
 * Copies every job's stored file into a per-customer backup directory, with paths chosen by
 * operating system. The constructor opens the log file under the report directory and a PostgreSQL
 * connection, and run() needs that connection. run() empties the backup root, fetches jobs for a
 * date window, reads each job's customer to get its login, and streams the file from the store
 * directory to the backup directory. A failure on one job is logged to the console and the log
 * file, and the loop moves on to the next job.
 */
package com.evsazo.selroto;

import com.selroto.utilx.Debug;
import com.selroto.utilx.io.stream.StreamCopier;
import com.evsazo.commons.util.SystemLogger;
import com.evsazo.database.Customer;
import com.evsazo.database.Job;
import com.evsazo.database.util.JobUtil;
import com.evsazo.maileva.MailevaParms;
import com.evsazo.parms.ServerParms;
import com.selroto.sql.util.ConnectionLoader;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.GregorianCalendar;
import java.util.List;

public class Archiver
{
	/**
	 * Stays null when getConnection throws; run() checks for this and then does nothing.
	 */
	private Connection connection;
	private SystemLogger systemLogger;
	private String logfilename = "JobFileArchiver.log";
	/**
	 * Both backup roots end with a separator because the customer login and file name are appended
	 * to them directly.
	 */
	private String BACKUP_BASE_DIR_WIN = "c:\\temp\\bckup_post\\";
	private String BACKUP_BASE_DIR_UNIX = "/home/admin/temp/";

	/**
	 * Never throws on a connection failure: the error is logged and connection is left null.
	 */
	public Archiver()
	{
		String log = MailevaParms.getReportDir() + logfilename;
		systemLogger = new SystemLogger(new File(log), false);

		try
		{
			connection = getConnection();
		}
		catch (Exception e)
		{
			System.out.println("FATAL ERROR: Unable to connect to db : " + Debug.GetStackTrace(e));
			systemLogger.write("FATAL ERROR: Unable to connect to db : " + Debug.GetStackTrace(e));
		}
	}

	/**
	 * Works depth-first, so each subdirectory is emptied before its own delete call; f itself is
	 * kept. Delete results are not checked.
	 */
	private void emptyDir(File f)
	{
		File[] files = f.listFiles();

		// Directory missing or unreadable: nothing to empty
		if (files == null)
		{
			return;
		}

		for (int i = 0; i < files.length; i++)
		{
			File fTodelete = files[i];

			if (fTodelete.isDirectory())
			{
				emptyDir(fTodelete);
				fTodelete.delete();
			}
			else
			{
				fTodelete.delete();
			}
		}
	}

	/**
	 * Picks the root by testing whether os.name contains "Windows"; run() and getConnection repeat
	 * the same test.
	 */
	private void deleteBckupDir()
	{
		String dir;
		
		if (System.getProperty("os.name").indexOf("Windows") != -1)
		{
			dir = BACKUP_BASE_DIR_WIN;
		}
		else
		{
			dir = BACKUP_BASE_DIR_UNIX;
		}

		File f = new File(dir);
		emptyDir(f);
	}

	/**
	 * Without a live connection it returns before touching the backup directory.
	 */
	public void run()
	{
		if (connection == null)
		{
			return;
		}

		// Empty backup dir first
		deleteBckupDir();

		Timestamp tsStartDate = new Timestamp(System.currentTimeMillis());
		Timestamp tsEndDate = new Timestamp(System.currentTimeMillis());

		// gcStart keeps today's month, day and current milliseconds but moves the year to 2010.
		// The window therefore runs from 2010-MM-DD 00:00:01 to today at 23:59:59, since gcEnd
		// keeps the current year.
		GregorianCalendar gcStart = new GregorianCalendar();
		gcStart.set(java.util.Calendar.HOUR_OF_DAY, 0);
		gcStart.set(java.util.Calendar.MINUTE, 0);
		gcStart.set(java.util.Calendar.SECOND, 1);
		gcStart.set(java.util.Calendar.YEAR, 2010);
		tsStartDate.setTime(gcStart.getTimeInMillis());

		GregorianCalendar gcEnd = new GregorianCalendar();
		gcEnd.set(java.util.Calendar.HOUR_OF_DAY, 23);
		gcEnd.set(java.util.Calendar.MINUTE, 59);
		gcEnd.set(java.util.Calendar.SECOND, 59);
		tsEndDate.setTime(gcEnd.getTimeInMillis());

		// hh is the 12-hour clock field and no AM/PM marker is printed; the time logged is the
		// window start, not the current time.
		DateFormat df = new SimpleDateFormat("yyMMdd - hh:mm:ss");
		systemLogger.write("INFO: Backup started: " + df.format(tsStartDate));
		System.out.println("INFO: Backup started: " + df.format(tsStartDate));

		List<Job> jobs = null;

		try
		{
			// A query failure ends the whole run, after the backup directory has already been
			// emptied.
			jobs = JobUtil.getAllJobs(connection, tsStartDate, tsEndDate);
		}
		catch (SQLException e)
		{
			systemLogger.write("ERROR : Cannot retrieve list of jobs : " + Debug.GetStackTrace(e));
			System.out.println("ERROR : Cannot retrieve list of jobs : " + Debug.GetStackTrace(e));
			return;
		}

		systemLogger.write("INFO: Backup of " + jobs.size() + " jobs");
		System.out.println("INFO: Backup of " + jobs.size() + " jobs");

		for (int i = 0; i < jobs.size(); i++)
		{
			Job job = jobs.get(i);

			// Only the login is used from the customer record; it names the subdirectory in both
			// the store path and the backup path.
			Customer customer = new Customer();
			customer.setIdCustomer(job.getIdCustomer());

			try
			{
				customer.read(connection);
			}
			catch (Exception e)
			{
				System.out.println("Cannot backup job : " + job.getIdJob());
				systemLogger.write("Cannot backup job : " + job.getIdJob());
				System.out.println("Unable to read customer : " + Debug.GetStackTrace(e));
				systemLogger.write("Unable to read customer : " + Debug.GetStackTrace(e));

				continue;
			}

			//Original file name
			String filename = job.getIdJob() + "_" + job.getFileName();
			//New file name (copy)
			String newFileName;

			if (System.getProperty("os.name").indexOf("Windows") != -1)
			{
				// newFileName is built before filename is reassigned, since both start from the
				// short prefixed name.
				newFileName = BACKUP_BASE_DIR_WIN + customer.getLogin().trim() + "\\" + filename;
				filename = ServerParms.STORE_DIR_WINDOWS + customer.getLogin().trim() + "\\" + filename;
			}
			else
			{
				newFileName = BACKUP_BASE_DIR_UNIX + customer.getLogin().trim() + "/" + filename;
				filename = ServerParms.STORE_DIR_UNIX + customer.getLogin().trim() + "/" + filename;
			}

			/*
			 Copy stream
			 */
			InputStream in = null;
			OutputStream out = null;

			try
			{
				in = new BufferedInputStream(new FileInputStream(new File(filename)));
				File newFile = new File(newFileName);
				// Customer subdirectory was removed when emptying the backup dir
				if (newFile.getParentFile() != null)
				{
					newFile.getParentFile().mkdirs();
				}
				out = new BufferedOutputStream(new FileOutputStream(newFile));

				/*
				 * Copy file from original to backup directory
				 */
				StreamCopier sc = new StreamCopier();
				sc.copy(in, out);

			}
			catch (Exception e)
			{

				System.out.println("ERROR: Cannot backup job : " + job.getIdJob());
				System.out.println("ERROR: File IO error: " + Debug.GetStackTrace(e));
				systemLogger.write("ERROR: Cannot backup job : " + job.getIdJob());
				systemLogger.write("ERROR: File IO error: " + Debug.GetStackTrace(e));

				// The finally block still runs before the loop continues with the next job.
				continue;
			}
			finally
			{
				try
				{
					// Any exception while closing is only logged as a warning and does not stop
					// the loop.
					in.close();
					out.close();
				}
				catch (Exception e)
				{
					systemLogger.write("WARNING: Error occured while closing streams for job n + " + job.getIdJob());
					systemLogger.write(Debug.GetStackTrace(e));
				}
			}
		}
	}

	/**
	 * Loads the PostgreSQL driver by class name, then connects with the database settings of the
	 * web application's connectionbroker.ini, picked by operating system. Any failure propagates
	 * to the constructor.
	 */
	private Connection getConnection() throws Exception
	{
		Connection con = null;

		if (System.getProperty("os.name").indexOf("Windows") != -1)
		{
			Class.forName("org.postgresql.Driver").newInstance();
			con = new ConnectionLoader(new File(ServerParms.WEBAPPS_SIMPLIFY_POST_WINDOWS + "\\WEB-INF\\conf\\connectionbroker.ini")).getConnection();
		}
		else
		{			
			Class.forName("org.postgresql.Driver").newInstance();
			con = new ConnectionLoader(new File(ServerParms.WEBAPPS_SIMPLIFY_POST_UNIX + "/WEB-INF/conf/connectionbroker.ini")).getConnection();
		}

		return con;
	}

	/**
	 * Performs one backup pass; "Done!" is printed even when run() returns early.
	 */
	public static void main(String[] args)
	{
		System.out.println("Starting...");

		Archiver jfa = new Archiver();
		jfa.run();

		try
		{
			if (jfa.connection != null)
			{
				jfa.connection.close();
			}
		}
		catch (SQLException e)
		{
			System.out.println("WARNING: Unable to close db connection : " + Debug.GetStackTrace(e));
		}
		System.out.println("Done!");
	}
}
