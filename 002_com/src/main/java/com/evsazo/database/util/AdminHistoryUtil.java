/*
 * Counts the jobs in a list by postage type and by page count, and builds a summary string of the
 * counts for 1 to 30 pages. Both public methods reject a null list, and the page summary makes one
 * pass over the list for each page count.
 */
package com.evsazo.database.util;

import com.evsazo.database.Job;

import java.util.List;

import org.apache.commons.lang.StringUtils;

public class AdminHistoryUtil {
	public static final int POSTAGE_PRIORIATAIRE = 1;
	public static final int POSTAGE_ECOPLI = 2;

	public static int getNbPostage(List<Job> jobs, int postageType) {

		if (jobs == null) {
			throw new NullPointerException("jobs is null");
		}

		// Only the two constants are accepted; any other value throws, even if some jobs carry it.
		if (postageType != POSTAGE_PRIORIATAIRE && postageType != POSTAGE_ECOPLI) {
			throw new IllegalArgumentException("Invalid postage type: " + postageType);
		}

		int numberForPostage = 0;
		for (Job job : jobs) {
			if (job.getIdPostage() == postageType) {
				numberForPostage++;
			}
		}

		return numberForPostage;
	}

	public static String getNbJobsPerNbPages(List<Job> jobs) {

		// check
		if (jobs == null) {
			throw new NullPointerException("jobs is null");
		}

		String nbPagesFormated = "";
		// Jobs whose page count falls outside 1 to 30 never appear in the summary.
		for (int i = 1; i < 31; i++) {
			// compute nb job pages
			int totalForThisNbPages = computeJobPages(jobs, i);
			// Zero counts are skipped, so two 1-page jobs and one 3-page job build "1P: 2 / 3P: 1
			// / ".
			if (totalForThisNbPages != 0) {
				nbPagesFormated = nbPagesFormated + i + "P: " + totalForThisNbPages + " / ";
			}
		}
		nbPagesFormated = nbPagesFormated.trim();
		// Trimming first leaves the slash last, so this removes it: the example becomes "1P: 2 /
		// 3P: 1 " with a trailing space, and an empty list gives "".
		nbPagesFormated = StringUtils.substringBeforeLast(nbPagesFormated, "/");
		return nbPagesFormated;
	}

	private static int computeJobPages(List<Job> jobs, int nbPages) {
		if (nbPages < 1 || nbPages > 30) {
			throw new IllegalArgumentException("Invalid nbPages - must be between 1 and 30. is:  " + nbPages);
		}

		if (jobs == null) {
			throw new NullPointerException("jobs is null");
		}

		int total = 0;
		for (Job job : jobs) {
			if (job.getNbPages() == nbPages) {
				total++;
			}
		}

		return total;
	}
}
