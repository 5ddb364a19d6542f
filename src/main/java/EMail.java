/**
 * Plain holder of mail fields, including an optional attachment and its type.
 */
class EMail {
	String recipient, sender, sendername, subject, message, attachment, attachmenttype;
}
