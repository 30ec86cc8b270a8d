package com.torvivia.pdfextractor.cli;

import java.io.File;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;

import javafx.application.Platform;
import javafx.collections.ListChangeListener;
import javafx.concurrent.Task;

import org.kohsuke.args4j.Argument;
import org.kohsuke.args4j.CmdLineException;
import org.kohsuke.args4j.CmdLineParser;
import org.kohsuke.args4j.Option;

import unnamed.Extractor;

/**
 * A controller running the CLI application for PDFEXTRACTOR
 */
public class CLIApplication implements Runnable
{
	/**
	 * Resources
	 */
	private final ResourceBundle resources;
	/**
	 * The raw arguments
	 */
	private List<String> rawArgs;
	/**
	 * The base directory for all relative paths
	 */
	@Option(name = "--base-dir", usage = "the base directory for all relative paths", metaVar = "<path>", hidden = true)
	private File baseDir = new File(System.getProperty("user.dir"));
	/**
	 * The output directory of the processed PDFs
	 */
	@Option(name = "-d", usage = "the output directory of the processed files", aliases = "--output-directory", metaVar = "<path>")
	private File outDir = new File(".");
	/**
	 * The password of the PDFs
	 */
	@Option(name = "-p", usage = "the password to open the given files", aliases = "--password", metaVar = "<password>")
	private String password = "";
	/**
	 * Prints the usage and exits if set
	 */
	@Option(name = "-h", usage = "prints usage and exits", aliases = "--help")
	private boolean help = false;
	/**
	 * The files that have to be processed
	 */
	@Argument(required = true, metaVar = "<files>")
	private List<File> files = new ArrayList<>();

	/**
	 * Creates the application with the given arguments
	 *
	 * @param resources   The resources
	 * @param rawArgs	 The raw arguments
	 */
	public CLIApplication(ResourceBundle resources, List<String> rawArgs)
	{
		this.resources = resources;
		this.rawArgs = rawArgs;
	}

	@Override
	public void run()
	{
		CmdLineParser parser = new CmdLineParser(this);
		try
		{
			parser.parseArgument(rawArgs);
		}
		catch (CmdLineException e)
		{
			// A parse error is ignored when help was requested, since parsing fails anyway without
			// the required files and the usage is printed below instead.
			if (help) // Do not print error then, help is printed below
				;
			else
			{
				System.err.print("Error: ");
				System.err.println(e.getMessage());
				System.err.println();

				printHelp(parser, System.err);

				return;
			}
		}

		if (help)
		{
			// Reset so the flag no longer counts as set once the usage has been printed.
			help = false; // Avoid printing it a second time

			printHelp(parser, System.out);

			return;
		}

		// Configure the extractor and extract the files
		Extractor.instance.extract(resolvePaths(files), resolvePath(outDir), resources, password);
		// The listener is added after extract, so the application exits only once the task list
		// changes and ends up empty, not before any task has been queued.
		Extractor.instance.getTasks().addListener((ListChangeListener<Task<Void>>) change -> {
			if (change.getList().isEmpty())
				Platform.exit();
		});
	}

	/**
	 * Resolves all the given relative paths
	 *
	 * @param paths The paths to resolve
	 * @return	  The paths as an array
	 */
	private File[] resolvePaths(List<File> paths)
	{
		// The array keeps the order of the arguments.
		File[] resolved = new File[paths.size()];

		for (int i = 0, l = paths.size(); i < l; i++)
			resolved[i] = resolvePath(paths.get(i));

		return resolved;
	}

	/**
	 * Resolves a single relative path
	 *
	 * @param path The path to resolve
	 * @return	The resolved path
	 */
	private File resolvePath(File path)
	{
		if (path.isAbsolute())
			// No need to resolve path
			return path;
		// Relative paths resolve against baseDir, which defaults to the working directory, rather
		// than against wherever the JVM resolves them.
		return new File(baseDir, path.getPath());
	}

	/**
	 * Prints the usage
	 *
	 * @param parser The parser
	 * @param stream The stream to print the usage to
	 */
	private void printHelp(CmdLineParser parser, PrintStream stream)
	{
		stream.println("pdfextractor [options...] files...");
		parser.printUsage(stream);
		stream.println();

		// The CLI run stops after printing usage, both for an error and for a help request.
		Platform.exit();
	}
}
