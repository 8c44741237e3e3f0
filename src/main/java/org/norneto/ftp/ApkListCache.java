/*
 * Saves a list of files to a plain text file and loads it back. save writes a header line and then
 * one absolute path per line, and read skips that first line and makes a File from each later
 * line. One static lock is shared by all instances and guards background saves.
 */
package org.norneto.ftp;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.ReentrantLock;

public class ApkListCache {

	public List<File> apkFiles = new ArrayList<File>();
	
	/**
	 * Becomes false when read finds a file with at least a header line, even if no paths follow
	 * it. A missing file or a directory leaves it true.
	 */
	public boolean empty = true;
	
	static ReentrantLock lock = new ReentrantLock();
	
	public static void asyncSave(final ApkListCache listInfo, final File dataFile){
		Thread t = new Thread(){
			@Override
			public void run() {
				// tryLock does not wait, so if another save holds the lock, this save is dropped
				// rather than queued.
				if(lock.tryLock()){
					try{
						save(listInfo, dataFile);
					}finally{
						lock.unlock();
					}
				}
			}
		};
		t.start();
	}
	
	public static void save(ApkListCache listInfo, File dataFile){
		PrintWriter writer = null;
		FileOutputStream fo = null;
		try {
			fo = new FileOutputStream(dataFile);
			writer = new PrintWriter(new OutputStreamWriter(fo));
			writer.println("-1;-1");// header line, skipped when reading
			for(File f : listInfo.apkFiles){
				writer.println(f.getAbsolutePath());
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}finally{
			// The writer is closed before the stream so that its buffered lines are flushed into
			// the file first.
			close(writer);
			close(fo);
		}
	}
	
	public static ApkListCache read(File dataFile){
		ApkListCache result = new ApkListCache();
		if(dataFile.isDirectory() || !dataFile.exists()){
			return result;
		}
		FileInputStream in = null;
		BufferedReader reader = null;
		try {
			in = new FileInputStream(dataFile);
			reader = new BufferedReader(new InputStreamReader(in));
			String line = reader.readLine();
			if(line != null){
				result.empty = false;
				line = reader.readLine();
				while(line != null){
					result.apkFiles.add(new File(line));
					line = reader.readLine();
				}
			}
		} catch (FileNotFoundException e) {
			// Read errors are only printed, so the caller gets whatever paths were read before the
			// failure.
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}finally{
			close(reader);
			close(in);
		}
		return result;
	}
	
	public static void close(Closeable c){
		if(c != null){
			try {
				c.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	
}
