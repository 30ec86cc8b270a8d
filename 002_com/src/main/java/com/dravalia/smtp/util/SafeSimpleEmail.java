/*
 * Wraps an Apache Commons Mail SimpleEmail so that callers build and send a plain-text message
 * through the same methods, with a fallback SMTP server on send. The constructor points the
 * wrapped email at the primary server through SmtpParmsUtil, and almost every method forwards
 * unchanged to that instance. Two calls add state: setMsg records the body text, and send hands
 * the wrapped email, that text and the secondary password to SafeSender.safeSend. setMsg must
 * therefore come before send for the fallback to have a body, and setter calls made after
 * construction override the primary settings on the wrapped email.
 */
package com.dravalia.smtp.util;

import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Map;

import javax.mail.Authenticator;
import javax.mail.Session;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;
import javax.naming.NamingException;

import org.apache.commons.mail.Email;
import org.apache.commons.mail.EmailException;
import org.apache.commons.mail.SimpleEmail;

/**
 * Cette classe simule l'utilisation d'un objet mail de la classe SimpleEmail 
 * auquel elle déporte directement tous les appels
 * en y ajoutant la possibilité d'utiliser dans la méthode <code>send</code>
 * sur Exception un serveur SMTP de secours.
 *  
 */

public class SafeSimpleEmail {
	
	/**
	 * Public, so callers can reach the wrapped email directly; anything set on it that way
	 * bypasses this class, including the body captured by setMsg.
	 */
	public SimpleEmail simpleEmail = null;
	/**
	 * Null until setMsg runs; send passes it to SafeSender as it is, null included.
	 */
	private String message = null;
	/**
	 * Held only to be passed to SafeSender.safeSend; the primary password is used once in the
	 * constructor and is not stored.
	 */
	private String smtpPasswordSecondary = null;

    /**
     * The SafeSimpleEmail constructor.
     *
     * <p>Creates the wrapped email with the primary SMTP server parameters. The secondary
     * password is kept for the fallback server used by <code>send</code>.</p>
     */

	public SafeSimpleEmail(String smtpPasswordPrimary, String smtpPasswordSecondary) {
		super();
		this.smtpPasswordSecondary = smtpPasswordSecondary;
		// The SimpleEmail must exist before SmtpParmsUtil configures it; host, port, username,
		// STARTTLS and the UTF-8 charset all come from the primary branch there.
		simpleEmail = new SimpleEmail();
		SmtpParmsUtil.setPrimarySmtpParameters(simpleEmail, smtpPasswordPrimary);
	}

	/**
	 * Like all the add and set methods that return Email, this returns the wrapped SimpleEmail,
	 * not this wrapper, so a chained call such as addTo(...).setMsg(...) runs on SimpleEmail
	 * directly and its body is not captured for send.
	 */
	public Email addBcc(String email, String name, String charset) throws EmailException {
		return simpleEmail.addBcc(email, name, charset);
	}

	public Email addBcc(String email, String name) throws EmailException {
		return simpleEmail.addBcc(email, name);
	}

	public Email addBcc(String... emails) throws EmailException {
		return simpleEmail.addBcc(emails);
	}

	public Email addBcc(String email) throws EmailException {
		return simpleEmail.addBcc(email);
	}

	public Email addCc(String email, String name, String charset) throws EmailException {
		return simpleEmail.addCc(email, name, charset);
	}

	public Email addCc(String email, String name) throws EmailException {
		return simpleEmail.addCc(email, name);
	}

	public Email addCc(String... emails) throws EmailException {
		return simpleEmail.addCc(emails);
	}

	public Email addCc(String email) throws EmailException {
		return simpleEmail.addCc(email);
	}

	public void addHeader(String name, String value) {
		simpleEmail.addHeader(name, value);
	}

	public Email addReplyTo(String email, String name, String charset) throws EmailException {
		return simpleEmail.addReplyTo(email, name, charset);
	}

	public Email addReplyTo(String email, String name) throws EmailException {
		return simpleEmail.addReplyTo(email, name);
	}

	public Email addReplyTo(String email) throws EmailException {
		return simpleEmail.addReplyTo(email);
	}

	public Email addTo(String email, String name, String charset) throws EmailException {
		return simpleEmail.addTo(email, name, charset);
	}

	public Email addTo(String email, String name) throws EmailException {
		return simpleEmail.addTo(email, name);
	}

	/**
	 * Forwards the whole array in one call; Commons Email rejects a null or empty array with an
	 * EmailException.
	 */
	public Email addTo(String... emails) throws EmailException {
		return simpleEmail.addTo(emails);
	}

	public Email addTo(String email) throws EmailException {
		return simpleEmail.addTo(email);
	}

	/**
	 * Commons Email builds the MimeMessage here; getMimeMessage and sendMimeMessage depend on it
	 * having run.
	 */
	public void buildMimeMessage() throws EmailException {
		simpleEmail.buildMimeMessage();
	}

	public boolean equals(Object obj) {
		if (obj instanceof SafeSimpleEmail) {
			return simpleEmail.equals(((SafeSimpleEmail) obj).simpleEmail);
		}
		return simpleEmail.equals(obj);
	}

	public List<InternetAddress> getBccAddresses() {
		return simpleEmail.getBccAddresses();
	}

	public List<InternetAddress> getCcAddresses() {
		return simpleEmail.getCcAddresses();
	}

	public InternetAddress getFromAddress() {
		return simpleEmail.getFromAddress();
	}

	public String getHostName() {
		return simpleEmail.getHostName();
	}

	public Session getMailSession() throws EmailException {
		return simpleEmail.getMailSession();
	}

	/**
	 * Returns the message built by buildMimeMessage, null before that.
	 */
	public MimeMessage getMimeMessage() {
		return simpleEmail.getMimeMessage();
	}

	public List<InternetAddress> getReplyToAddresses() {
		return simpleEmail.getReplyToAddresses();
	}

	public Date getSentDate() {
		return simpleEmail.getSentDate();
	}

	public String getSmtpPort() {
		return simpleEmail.getSmtpPort();
	}

	public int getSocketConnectionTimeout() {
		return simpleEmail.getSocketConnectionTimeout();
	}

	public int getSocketTimeout() {
		return simpleEmail.getSocketTimeout();
	}

	public String getSslSmtpPort() {
		return simpleEmail.getSslSmtpPort();
	}

	public String getSubject() {
		return simpleEmail.getSubject();
	}

	public List<InternetAddress> getToAddresses() {
		return simpleEmail.getToAddresses();
	}

	/**
	 * The hash code is the wrapped SimpleEmail's, not one computed from this wrapper's fields.
	 */
	public int hashCode() {
		return simpleEmail.hashCode();
	}

	public boolean isSSL() {
		return simpleEmail.isSSL();
	}

	public boolean isSSLCheckServerIdentity() {
		return simpleEmail.isSSLCheckServerIdentity();
	}

	public boolean isSSLOnConnect() {
		return simpleEmail.isSSLOnConnect();
	}

	public boolean isSendPartial() {
		return simpleEmail.isSendPartial();
	}

	public boolean isStartTLSEnabled() {
		return simpleEmail.isStartTLSEnabled();
	}

	public boolean isStartTLSRequired() {
		return simpleEmail.isStartTLSRequired();
	}

	public boolean isTLS() {
		return simpleEmail.isTLS();
	}
	
	/**
	 * Elle se comporte de la même façon que la méthode send() de SimpleEmail
	 * mais utilise le serveur secondaire en cas d'échec du serveur primaire.
	 * 
	 * @see org.apache.commons.mail.SimpleEmail#send()
	 * @see com.dravalia.smtp.util.SafeSender#safeSend(SimpleEmail, String, String)
	 */
	public String send() throws EmailException {
		// The return value and any EmailException come straight from SafeSender.safeSend, which
		// receives the wrapped email with whatever primary settings and recipients the caller gave
		// it.
		return SafeSender.safeSend(simpleEmail, message, smtpPasswordSecondary);
	}

	/**
	 * Sends through whatever server is set on the wrapped email with no fallback, and needs
	 * buildMimeMessage to have run first.
	 */
	public String sendMimeMessage() throws EmailException {
		return simpleEmail.sendMimeMessage();
	}

	/**
	 * Replaces the primary username and password set in the constructor; the secondary password
	 * held here is unaffected.
	 */
	public void setAuthentication(String userName, String password) {
		simpleEmail.setAuthentication(userName, password);
	}

	/**
	 * Replaces the authenticator that the constructor's setAuthentication call created from the
	 * primary credentials.
	 */
	public void setAuthenticator(Authenticator newAuthenticator) {
		simpleEmail.setAuthenticator(newAuthenticator);
	}

	public Email setBcc(Collection<InternetAddress> aCollection) throws EmailException {
		return simpleEmail.setBcc(aCollection);
	}

	public Email setBounceAddress(String email) {
		return simpleEmail.setBounceAddress(email);
	}

	public Email setCc(Collection<InternetAddress> aCollection) throws EmailException {
		return simpleEmail.setCc(aCollection);
	}

	/**
	 * Overrides the UTF-8 charset applied by the constructor.
	 */
	public void setCharset(String newCharset) {
		simpleEmail.setCharset(newCharset);
	}

	public void setContent(MimeMultipart aMimeMultipart) {
		simpleEmail.setContent(aMimeMultipart);
	}

	public void setContent(Object aObject, String aContentType) {
		simpleEmail.setContent(aObject, aContentType);
	}

	public void setDebug(boolean d) {
		simpleEmail.setDebug(d);
	}

	public Email setFrom(String email, String name, String charset) throws EmailException {
		return simpleEmail.setFrom(email, name, charset);
	}

	public Email setFrom(String email, String name) throws EmailException {
		return simpleEmail.setFrom(email, name);
	}

	public Email setFrom(String email) throws EmailException {
		return simpleEmail.setFrom(email);
	}

	public void setHeaders(Map<String, String> headers) {
		simpleEmail.setHeaders(headers);
	}

	/**
	 * Overrides the host the constructor took from SmtpParms.HOSTNAME.
	 */
	public void setHostName(String aHostName) {
		simpleEmail.setHostName(aHostName);
	}

	public void setMailSession(Session session) {
		simpleEmail.setMailSession(session);
	}

	public void setMailSessionFromJNDI(String jndiName) throws NamingException {
		simpleEmail.setMailSessionFromJNDI(jndiName);
	}

	/**
	 * Elle se comporte de la même façon que la méthode setMsg() de SimpleEmail
	 * et garde le message pour un envoi par le serveur secondaire.
	 * 
	 * @see org.apache.commons.mail.SimpleEmail#setMsg(String)
	 */
	public Email setMsg(String msg) throws EmailException {
		// Stored before the delegate call, so if SimpleEmail.setMsg rejects the text with an
		// EmailException the field still holds it.
		message = msg;
		return simpleEmail.setMsg(msg);
	}

	public void setPopBeforeSmtp(boolean newPopBeforeSmtp, String newPopHost, String newPopUsername,
			String newPopPassword) {
		simpleEmail.setPopBeforeSmtp(newPopBeforeSmtp, newPopHost, newPopUsername, newPopPassword);
	}

	public Email setReplyTo(Collection<InternetAddress> aCollection) throws EmailException {
		return simpleEmail.setReplyTo(aCollection);
	}

	public void setSSL(boolean ssl) {
		simpleEmail.setSSL(ssl);
	}

	public Email setSSLCheckServerIdentity(boolean sslCheckServerIdentity) {
		return simpleEmail.setSSLCheckServerIdentity(sslCheckServerIdentity);
	}

	public Email setSSLOnConnect(boolean ssl) {
		return simpleEmail.setSSLOnConnect(ssl);
	}

	public Email setSendPartial(boolean sendPartial) {
		return simpleEmail.setSendPartial(sendPartial);
	}

	public void setSentDate(Date date) {
		simpleEmail.setSentDate(date);
	}

	/**
	 * Takes an int, while getSmtpPort returns the port as a String, as in Commons Email.
	 */
	public void setSmtpPort(int aPortNumber) {
		simpleEmail.setSmtpPort(aPortNumber);
	}

	public void setSocketConnectionTimeout(int socketConnectionTimeout) {
		simpleEmail.setSocketConnectionTimeout(socketConnectionTimeout);
	}

	public void setSocketTimeout(int socketTimeout) {
		simpleEmail.setSocketTimeout(socketTimeout);
	}

	public void setSslSmtpPort(String sslSmtpPort) {
		simpleEmail.setSslSmtpPort(sslSmtpPort);
	}

	public Email setStartTLSEnabled(boolean startTlsEnabled) {
		return simpleEmail.setStartTLSEnabled(startTlsEnabled);
	}

	public Email setStartTLSRequired(boolean startTlsRequired) {
		return simpleEmail.setStartTLSRequired(startTlsRequired);
	}

	public Email setSubject(String aSubject) {
		return simpleEmail.setSubject(aSubject);
	}

	public void setTLS(boolean withTLS) {
		simpleEmail.setTLS(withTLS);
	}

	public Email setTo(Collection<InternetAddress> aCollection) throws EmailException {
		return simpleEmail.setTo(aCollection);
	}

	public String toString() {
		return simpleEmail.toString();
	}

	public void updateContentType(String contentType) {
		simpleEmail.updateContentType(contentType);
	}
}
