/*
 * Wraps an HtmlEmail and forwards almost every call to it unchanged, so callers build the message
 * exactly as they would with HtmlEmail. The constructor applies the primary server settings at
 * once and keeps the secondary password for later. Each call that sets the body also stores its
 * text. When send is called, it hands the wrapped email, that stored text and the secondary
 * password to SafeSender.safeSend, which retries through the secondary server if the primary send
 * throws. Only send takes that path; sendMimeMessage and the other calls act on the wrapped email
 * alone.
 */
package com.dravalia.smtp.util;

import java.io.File;
import java.net.URL;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Map;

import javax.activation.DataSource;
import javax.mail.Session;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;
import javax.naming.NamingException;

import org.apache.commons.mail.Email;
import org.apache.commons.mail.EmailAttachment;
import org.apache.commons.mail.EmailException;
import org.apache.commons.mail.HtmlEmail;
import org.apache.commons.mail.MultiPartEmail;

public class SafeHtmlEmail {
	/*
	 * Wrap a HtmlEmail and delegate its calls to the underlying HtmlEmail.
	 * Only choke for the send operation, where a fail over can be done
	 * to a secondary SMTP server if the main one is not operational.
	 */

	public HtmlEmail htmlEmail = null;
	/** We need to keep the message as wrapped HtmlEmail is not accessible*/
	private String message= null;
	/** We need to keep the secondary SMTP password as it may be used for failover */
	private String smtpPasswordSecondary = null;

	/**
	 * @param smtpPasswordPrimary Primary SMTP Password
	 * @param smtpPasswordSecondary Secondary SMTP Password (failover)
	 */
	public SafeHtmlEmail(String smtpPasswordPrimary, String smtpPasswordSecondary) {
		// The secondary password is not applied here because it is only needed if the primary send
		// fails; it is passed on to SafeSender at that point.
		this.smtpPasswordSecondary = smtpPasswordSecondary;

		htmlEmail = new HtmlEmail();
		// This runs before any caller setter, so a later setter on the same property replaces
		// whatever this call applied.
		SmtpParmsUtil.setPrimarySmtpParameters(htmlEmail, smtpPasswordPrimary);
	}

	/**
	 * Bcc recipients are stored on the wrapped email, and on failover SafeSender copies the Bcc
	 * list from it, so they reach the secondary send too.
	 */
	public Email addBcc(String email, String name, String charset) throws EmailException {
		return htmlEmail.addBcc(email, name, charset);
	}

	public Email addBcc(String email, String name) throws EmailException {
		return htmlEmail.addBcc(email, name);
	}

	public Email addBcc(String... recipients) throws EmailException {
		return htmlEmail.addBcc(recipients);
	}

	public Email addBcc(String email) throws EmailException {
		return htmlEmail.addBcc(email);
	}

	/**
	 * Like Bcc recipients, Cc recipients are copied into the failover email from the wrapped one.
	 */
	public Email addCc(String email, String name, String charset) throws EmailException {
		return htmlEmail.addCc(email, name, charset);
	}

	public Email addCc(String email, String name) throws EmailException {
		return htmlEmail.addCc(email, name);
	}

	public Email addCc(String... recipients) throws EmailException {
		return htmlEmail.addCc(recipients);
	}

	public Email addCc(String email) throws EmailException {
		return htmlEmail.addCc(email);
	}

	/**
	 * Headers stay on the wrapped email only. The failover email is rebuilt from the sender,
	 * recipients, subject and stored body, so it carries no custom headers.
	 */
	public void addHeader(String name, String value) {
		htmlEmail.addHeader(name, value);
	}

	/**
	 * Parts added here reach only the primary send, because the failover email holds just the
	 * stored body text.
	 */
	public Email addPart(MimeMultipart multipart, int position) throws EmailException {
		return htmlEmail.addPart(multipart, position);
	}

	public Email addPart(MimeMultipart multipart) throws EmailException {
		return htmlEmail.addPart(multipart);
	}

	public Email addPart(String partContent, String contentType) throws EmailException {
		return htmlEmail.addPart(partContent, contentType);
	}

	/**
	 * Reply-To addresses are not among the fields SafeSender copies, so they apply to the primary
	 * send only.
	 */
	public Email addReplyTo(String email, String name, String charset) throws EmailException {
		return htmlEmail.addReplyTo(email, name, charset);
	}

	public Email addReplyTo(String email, String name) throws EmailException {
		return htmlEmail.addReplyTo(email, name);
	}

	public Email addReplyTo(String email) throws EmailException {
		return htmlEmail.addReplyTo(email);
	}

	/**
	 * To recipients are copied into the failover email; an empty or null list is skipped there
	 * rather than set.
	 */
	public Email addTo(String email, String name, String charset) throws EmailException {
		return htmlEmail.addTo(email, name, charset);
	}

	public Email addTo(String email, String name) throws EmailException {
		return htmlEmail.addTo(email, name);
	}

	public Email addTo(String... recipients) throws EmailException {
		return htmlEmail.addTo(recipients);
	}

	public Email addTo(String email) throws EmailException {
		return htmlEmail.addTo(email);
	}

	/**
	 * Attachments, like embedded content, belong to the wrapped email and are not rebuilt on
	 * failover.
	 */
	public MultiPartEmail attach(DataSource aFileDS, String name, String description, String disposition)
			throws EmailException {
		return htmlEmail.attach(aFileDS, name, description, disposition);
	}

	public MultiPartEmail attach(DataSource aFileDS, String name, String description) throws EmailException {
		return htmlEmail.attach(aFileDS, name, description);
	}

	public MultiPartEmail attach(EmailAttachment attachment) throws EmailException {
		return htmlEmail.attach(attachment);
	}

	public MultiPartEmail attach(File file) throws EmailException {
		return htmlEmail.attach(file);
	}

	public MultiPartEmail attach(URL url, String name, String description, String disposition) throws EmailException {
		return htmlEmail.attach(url, name, description, disposition);
	}

	public MultiPartEmail attach(URL url, String name, String description) throws EmailException {
		return htmlEmail.attach(url, name, description);
	}

	/**
	 * Builds the MIME message of the wrapped email; sending it with sendMimeMessage bypasses the
	 * failover.
	 */
	public void buildMimeMessage() throws EmailException {
		htmlEmail.buildMimeMessage();
	}

	/**
	 * Returns the content ID that the HTML body uses to reference the embedded item.
	 */
	public String embed(DataSource dataSource, String cid, String name) throws EmailException {
		return htmlEmail.embed(dataSource, cid, name);
	}

	public String embed(DataSource dataSource, String cid) throws EmailException {
		return htmlEmail.embed(dataSource, cid);
	}

	public String embed(File file, String cid) throws EmailException {
		return htmlEmail.embed(file, cid);
	}

	public String embed(File file) throws EmailException {
		return htmlEmail.embed(file);
	}

	public String embed(String url, String cid) throws EmailException {
		return htmlEmail.embed(url, cid);
	}

	public String embed(URL url, String cid) throws EmailException {
		return htmlEmail.embed(url, cid);
	}

	@Override
	public boolean equals(Object obj) {
		if (obj instanceof SafeHtmlEmail) {
			return htmlEmail.equals(((SafeHtmlEmail) obj).htmlEmail);
		}
		return htmlEmail.equals(obj);
	}

	public List<InternetAddress> getBccAddresses() {
		return htmlEmail.getBccAddresses();
	}

	public List<InternetAddress> getCcAddresses() {
		return htmlEmail.getCcAddresses();
	}

	/**
	 * SafeSender reads this during failover and dereferences it, so a from address must be set
	 * before send.
	 */
	public InternetAddress getFromAddress() {
		return htmlEmail.getFromAddress();
	}

	public String getHostName() {
		return htmlEmail.getHostName();
	}

	public Session getMailSession() throws EmailException {
		return htmlEmail.getMailSession();
	}

	public MimeMessage getMimeMessage() {
		return htmlEmail.getMimeMessage();
	}

	public List<InternetAddress> getReplyToAddresses() {
		return htmlEmail.getReplyToAddresses();
	}

	public Date getSentDate() {
		return htmlEmail.getSentDate();
	}

	public String getSmtpPort() {
		return htmlEmail.getSmtpPort();
	}

	/**
	 * Timeouts, like every connection setting here, apply to the primary attempt only.
	 */
	public int getSocketConnectionTimeout() {
		return htmlEmail.getSocketConnectionTimeout();
	}

	public int getSocketTimeout() {
		return htmlEmail.getSocketTimeout();
	}

	public String getSslSmtpPort() {
		return htmlEmail.getSslSmtpPort();
	}

	public String getSubType() {
		return htmlEmail.getSubType();
	}

	/**
	 * The subject read here is the one copied into the failover email.
	 */
	public String getSubject() {
		return htmlEmail.getSubject();
	}

	public List<InternetAddress> getToAddresses() {
		return htmlEmail.getToAddresses();
	}

	@Override
	public int hashCode() {
		return htmlEmail.hashCode();
	}

	public boolean isBoolHasAttachments() {
		return htmlEmail.isBoolHasAttachments();
	}

	public boolean isSSL() {
		return htmlEmail.isSSL();
	}

	public boolean isSSLCheckServerIdentity() {
		return htmlEmail.isSSLCheckServerIdentity();
	}

	public boolean isSSLOnConnect() {
		return htmlEmail.isSSLOnConnect();
	}

	public boolean isSendPartial() {
		return htmlEmail.isSendPartial();
	}

	public boolean isStartTLSEnabled() {
		return htmlEmail.isStartTLSEnabled();
	}

	public boolean isStartTLSRequired() {
		return htmlEmail.isStartTLSRequired();
	}

	public boolean isTLS() {
		return htmlEmail.isTLS();
	}

	/**
	 * Hands the wrapped email, the body text last stored by setHtmlMsg, setMsg or setTextMsg, and
	 * the secondary password to SafeSender.safeSend. It returns the string from whichever send
	 * succeeded, and an exception from the secondary attempt propagates to the caller.
	 */
	public String send() throws EmailException {
		String jobId = SafeSender.safeSend(htmlEmail, message, smtpPasswordSecondary);
		return jobId;
	}

	/**
	 * Sends the wrapped email's built message directly, with no retry through the secondary
	 * server.
	 */
	public String sendMimeMessage() throws EmailException {
		return htmlEmail.sendMimeMessage();
	}

	/**
	 * Changes the credentials for the primary attempt only; the secondary attempt is configured
	 * from the password given to the constructor instead.
	 */
	public void setAuthentication(String userName, String password) {
		htmlEmail.setAuthentication(userName, password);
	}

	public Email setBcc(Collection<InternetAddress> aCollection) throws EmailException {
		return htmlEmail.setBcc(aCollection);
	}

	public void setBoolHasAttachments(boolean boolHasAttachments) {
		htmlEmail.setBoolHasAttachments(boolHasAttachments);
	}

	public Email setBounceAddress(String email) {
		return htmlEmail.setBounceAddress(email);
	}

	public Email setCc(Collection<InternetAddress> aCollection) throws EmailException {
		return htmlEmail.setCc(aCollection);
	}

	public void setCharset(String newCharset) {
		htmlEmail.setCharset(newCharset);
	}

	public void setContent(MimeMultipart aMimeMultipart) {
		htmlEmail.setContent(aMimeMultipart);
	}

	public void setContent(Object aObject, String aContentType) {
		htmlEmail.setContent(aObject, aContentType);
	}

	public void setDebug(boolean debug) {
		htmlEmail.setDebug(debug);
	}

	public Email setFrom(String email, String name, String charset) throws EmailException {
		return htmlEmail.setFrom(email, name, charset);
	}

	public Email setFrom(String email, String name) throws EmailException {
		return htmlEmail.setFrom(email, name);
	}

	public Email setFrom(String email) throws EmailException {
		return htmlEmail.setFrom(email);
	}

	public void setHeaders(Map<String, String> headers) {
		htmlEmail.setHeaders(headers);
	}

	/**
	 * Like the port, SSL and TLS setters, this affects only the primary attempt; the failover
	 * email gets its settings from SmtpParmsUtil.setSecondarySmtpParameters.
	 */
	public void setHostName(String aHostName) {
		htmlEmail.setHostName(aHostName);
	}

	/**
	 * The stored copy becomes the failover body, and the last of setHtmlMsg, setMsg and setTextMsg
	 * wins: after setTextMsg("hi") and then setHtmlMsg("<b>hi</b>"), the secondary send gets
	 * "<b>hi</b>".
	 */
	public HtmlEmail setHtmlMsg(String aHtml) throws EmailException {
		// message is not accessible
		this.message = aHtml;
		return htmlEmail.setHtmlMsg(aHtml);
	}

	public void setMailSession(Session aSession) {
		htmlEmail.setMailSession(aSession);
	}

	public void setMailSessionFromJNDI(String jndiName) throws NamingException {
		htmlEmail.setMailSessionFromJNDI(jndiName);
	}

	/**
	 * This also overwrites the stored copy. Because the wrapped email is an HtmlEmail, failover
	 * passes this text to setHtmlMsg, so it is sent as the HTML body.
	 */
	public Email setMsg(String msg) throws EmailException {
		// message is not accessible
		this.message = msg;
		return htmlEmail.setMsg(msg);
	}

	public void setPopBeforeSmtp(boolean newPopBeforeSmtp, String newPopHost, String newPopUsername,
			String newPopPassword) {
		htmlEmail.setPopBeforeSmtp(newPopBeforeSmtp, newPopHost, newPopUsername, newPopPassword);
	}

	public Email setReplyTo(Collection<InternetAddress> aCollection) throws EmailException {
		return htmlEmail.setReplyTo(aCollection);
	}

	public void setSSL(boolean ssl) {
		htmlEmail.setSSL(ssl);
	}

	public Email setSSLCheckServerIdentity(boolean sslCheckServerIdentity) {
		return htmlEmail.setSSLCheckServerIdentity(sslCheckServerIdentity);
	}

	public Email setSSLOnConnect(boolean ssl) {
		return htmlEmail.setSSLOnConnect(ssl);
	}

	public Email setSendPartial(boolean sendPartial) {
		return htmlEmail.setSendPartial(sendPartial);
	}

	public void setSentDate(Date date) {
		htmlEmail.setSentDate(date);
	}

	public void setSmtpPort(int aPortNumber) {
		htmlEmail.setSmtpPort(aPortNumber);
	}

	public void setSocketConnectionTimeout(int socketConnectionTimeout) {
		htmlEmail.setSocketConnectionTimeout(socketConnectionTimeout);
	}

	public void setSocketTimeout(int socketTimeout) {
		htmlEmail.setSocketTimeout(socketTimeout);
	}

	public void setSslSmtpPort(String sslSmtpPort) {
		htmlEmail.setSslSmtpPort(sslSmtpPort);
	}

	public Email setStartTLSEnabled(boolean startTlsEnabled) {
		return htmlEmail.setStartTLSEnabled(startTlsEnabled);
	}

	public Email setStartTLSRequired(boolean startTlsRequired) {
		return htmlEmail.setStartTLSRequired(startTlsRequired);
	}

	public void setSubType(String aSubType) {
		htmlEmail.setSubType(aSubType);
	}

	public Email setSubject(String aSubject) {
		return htmlEmail.setSubject(aSubject);
	}

	public void setTLS(boolean withTLS) {
		htmlEmail.setTLS(withTLS);
	}

	/**
	 * The same storage rule applies: on failover this plain text becomes the HTML body of the
	 * rebuilt HtmlEmail, since only one text is kept.
	 */
	public HtmlEmail setTextMsg(String aText) throws EmailException {
		// message is not accessible
		this.message = aText;
		return htmlEmail.setTextMsg(aText);
	}

	/**
	 * Replaces the To list of the wrapped email, and that whole list is what failover copies.
	 */
	public Email setTo(Collection<InternetAddress> aCollection) throws EmailException {
		return htmlEmail.setTo(aCollection);
	}

	@Override
	public String toString() {
		return htmlEmail.toString();
	}

	public void updateContentType(String contentType) {
		htmlEmail.updateContentType(contentType);
	}
}
