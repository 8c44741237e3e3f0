/*
 * Maps file-name extensions to content types and action labels through a static table filled once
 * when the class loads. getMimeInfo cuts the extension out of a name with getExt, lowercases it
 * and looks it up, and returns null when the name has no dot or no entry matches.
 */
package org.norneto.ftp.mime;

import java.util.HashMap;
import java.util.Map;

public class MimeMapping {
	/**
	 * Keys must be lowercase because lookups lowercase the extension first, and a repeated put for
	 * a key replaces the earlier entry. Lookups return the map's own MimeInfo objects, so changing
	 * a returned object's public fields changes what later lookups see.
	 */
	private static final Map<String, MimeInfo> mimeMap = new HashMap<String, MimeInfo>();
	
	static {
		// Runs once at class load, so the table is full before any lookup.
		init();
	}
	private static void init() {
		// 播放
		mimeMap.put("midi", new MimeInfo("audio/x-midi", "播放"));
		mimeMap.put("mid", new MimeInfo("audio/x-midi", "播放"));
		mimeMap.put("mp1", new MimeInfo("audio/x-mpeg", "播放"));
		mimeMap.put("mp2", new MimeInfo("audio/x-mpeg", "播放"));
		mimeMap.put("mp3", new MimeInfo("audio/x-mpeg", "播放"));
		mimeMap.put("3gp", new MimeInfo("video/3gpp", "播放"));
		mimeMap.put("3gpp", new MimeInfo("video/3gpp", "播放"));
		mimeMap.put("avi", new MimeInfo("video/x-msvideo", "播放"));
		mimeMap.put("mp4", new MimeInfo("video/mp4", "播放"));
		mimeMap.put("mpeg", new MimeInfo("video/mpeg", "播放"));
		mimeMap.put("mpg", new MimeInfo("video/mpeg", "播放"));
		mimeMap.put("wav", new MimeInfo("audio/x-wav", "播放"));
		mimeMap.put("rm", new MimeInfo("application/vnd.rn-realmedia", "播放"));
		mimeMap.put("wmv", new MimeInfo("video/x-ms-wmv", "播放"));
		mimeMap.put("swf", new MimeInfo("application/x-shockwave-flash", "播放"));
		
		// 查看
		mimeMap.put("htm", new MimeInfo("text/html", "查看"));
		mimeMap.put("html", new MimeInfo("text/html", "查看"));
		mimeMap.put("txt", new MimeInfo("text/plain", "查看"));
		mimeMap.put("pdf", new MimeInfo("application/pdf", "查看"));
		mimeMap.put("xht", new MimeInfo("application/xhtml+xml", "查看"));
		mimeMap.put("xhtml", new MimeInfo("application/xhtml+xml", "查看"));
		mimeMap.put("xml", new MimeInfo("application/xml", "查看"));
		mimeMap.put("xsl", new MimeInfo("application/xml", "查看"));
		mimeMap.put("xslt", new MimeInfo("application/xslt+xml", "查看"));
		mimeMap.put("gif", new MimeInfo("image/gif", "查看"));
		mimeMap.put("jpg", new MimeInfo("image/jpeg", "查看"));
		mimeMap.put("jpeg", new MimeInfo("image/jpeg", "查看"));
		mimeMap.put("png", new MimeInfo("image/png", "查看"));
		mimeMap.put("zip", new MimeInfo("application/zip", "查看"));
		mimeMap.put("doc", new MimeInfo("application/vnd.ms-word", "查看"));
		mimeMap.put("xls", new MimeInfo("application/vnd.ms-excel", "查看"));
		mimeMap.put("ppt", new MimeInfo("application/powerpoint", "查看"));
		mimeMap.put("vsd", new MimeInfo("application/x-visio", "查看"));
		
		// 安装
		mimeMap.put("apk", new MimeInfo("application/vnd.android.package-archive", "安装"));
	}
	
	/**
	 * Example: "Song.MP3" gives "MP3", which becomes "mp3" and finds the audio/x-mpeg entry, while
	 * "README" has no dot and yields null.
	 */
	public static MimeInfo getMimeInfo(String name) {
		MimeInfo mimeInfo;
		String ext = getExt(name);
		if (ext != null) {
			ext = ext.toLowerCase();
			mimeInfo = mimeMap.get(ext);
		} else {
			mimeInfo = null;
		}
		return mimeInfo;
	}
	
	public static String getExt(String path) {
		String ext = null;
		// Only the last dot counts: "a.tar.gz" gives "gz", and "file." gives an empty string,
		// which matches no key.
		int pos = path.lastIndexOf(".");
		if (pos >= 0) {
			ext = path.substring(pos + 1);
		}
		return ext;
	}
}
