/*
 * Pairs a content type with an action label for one kind of file.
 */
package org.norneto.ftp.mime;

public class MimeInfo {
	public String contentType;
	public String action;
	
	public MimeInfo(String contentType, String action) {
		this.contentType = contentType;
		this.action = action;
	}
}
