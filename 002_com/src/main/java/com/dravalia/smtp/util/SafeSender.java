/*
 * Sends an email through the primary server. If that send throws anything, it logs the error
 * chain, rebuilds an email of the same kind for the secondary server and sends that instead. The
 * rebuilt email copies only the from address, the To, Cc and Bcc lists, the subject and the body
 * text passed in.
 */
package com.dravalia.smtp.util;

import java.util.List;

import javax.mail.internet.InternetAddress;

import org.apache.commons.mail.Email;
import org.apache.commons.mail.EmailException;
import org.apache.commons.mail.HtmlEmail;
import org.apache.commons.mail.SimpleEmail;

public class SafeSender {

	/**
	 * Sends the email with the primary SMTP server; on failure, rebuilds it
	 * and sends it with the secondary SMTP server.
	 */
	public static String safeSend(Email email, String message, String smtpPasswordSecondary) throws EmailException {

		String jobId;
		try {
			jobId = email.send();
		} catch (Exception e) {

			// Prints the message and up to two levels of cause before retrying.
			System.out.println(e.getMessage());
			if ((e.getCause() != null)) {
				Throwable theCause = e.getCause();
				System.out.println("Cause: " + theCause.getMessage());
				if ((theCause.getCause() != null)) {
					System.out.println("Cause: " + theCause.getCause().getMessage());
				}
			}

			System.out.println("Trying to send with secondary SMTP...");

			// Same kind of email as the original one: HtmlEmail or SimpleEmail
			Email htmlEmailSecondary = null;

			// Any Email that is not an HtmlEmail is rebuilt as a SimpleEmail.
			if (email instanceof HtmlEmail) {
				htmlEmailSecondary = new HtmlEmail();
			} else {
				htmlEmailSecondary = new SimpleEmail();
			}
			SmtpParmsUtil.setSecondarySmtpParameters(htmlEmailSecondary, smtpPasswordSecondary);
			if (!htmlEmailSecondary.isSSLOnConnect()) {
				// Upgrade the connection with STARTTLS whenever the server offers it
				htmlEmailSecondary.setStartTLSEnabled(true);
			}

			// The FROM personal name must be taken decoded:
			// setFrom will encode it again when sending.
			InternetAddress internetAddress = email.getFromAddress();

			String theFromAddress = internetAddress.toUnicodeString();

			Address address = new Address(theFromAddress);
			String emailAddress = address.getEmailAddress();
			String name = address.getName();

			if (name == null) {
				htmlEmailSecondary.setFrom(emailAddress);
			} else {
				htmlEmailSecondary.setFrom(emailAddress, name);
			}

			List<InternetAddress> toList = email.getToAddresses();
			// Empty or null lists are skipped rather than set.
			if (toList != null && !toList.isEmpty()) {
				htmlEmailSecondary.setTo(toList);
			}

			List<InternetAddress> ccList = email.getCcAddresses();
			if (ccList != null && !ccList.isEmpty()) {
				htmlEmailSecondary.setCc(ccList);
			}

			List<InternetAddress> bccList = email.getBccAddresses();
			if (bccList != null && !bccList.isEmpty()) {
				htmlEmailSecondary.setBcc(bccList);
			}

			htmlEmailSecondary.setSubject(email.getSubject());
			if (htmlEmailSecondary instanceof HtmlEmail) {
				((HtmlEmail) htmlEmailSecondary).setHtmlMsg(message);
			}
			else {
				((SimpleEmail) htmlEmailSecondary).setMsg(message);
			}

			// An exception here is not caught and reaches the caller.
			jobId = htmlEmailSecondary.send();
		}

		return jobId;
	}
}
