/*
 * Stores the cookie JSON built by DataHelper as Base64 text in a fixed-name file at the external
 * storage root, and reads it back and decodes it when single sign-on is enabled.
 */
package com.cisco.dft.oauth.database;

import android.content.Context;
import android.os.Environment;
import android.util.Base64;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;

public class FileUtils {
	
	private String mFileName = "ciscodft.txt";
	public FileUtils(Context ctx){
		
	}
	
	private File getPath(){
		return Environment.getExternalStorageDirectory();
	}
	
	boolean delete(){
		File myFile = new File(getPath(), mFileName);
		return myFile.delete();
	}
	
	void storeCookie(String response){
		try
		{
			File myFile = new File(getPath(), mFileName);
			String data = Base64.encodeToString(response.getBytes(), Base64.DEFAULT);
			
			// The stream is not opened in append mode, so any existing file is overwritten with
			// the new data.
			myFile.createNewFile();
			FileOutputStream fileoutputStream = new FileOutputStream(myFile);
			try {
				OutputStreamWriter myOutWriter =new OutputStreamWriter(fileoutputStream);
				myOutWriter.append(data);
				myOutWriter.close();
			} finally {
				fileoutputStream.close();
			}
		}catch(Exception e)
		{
			System.out.println(" Error is"+e.toString());
		}
	}
	
	
	String readCookie(){
		File myFile = new File(Environment.getExternalStorageDirectory(), mFileName);

		int i = -1;
		StringBuffer text = new StringBuffer();
		try {
			FileInputStream fileInputStream = new FileInputStream (myFile);
		try {
		// Reads one byte at a time; casting each byte to char works because Base64 output is
		// ASCII.
		while ((i = fileInputStream.read()) != -1)
		{
			text.append((char)i);
		}       
		} finally {
		fileInputStream.close();
		}
		
		}catch(Exception ex){}
		// A read error is swallowed, so whatever text was read before the failure is decoded.
		byte[] valueDecoded= Base64.decode(text.toString().getBytes(), Base64.DEFAULT);
		
		
		return new String(valueDecoded);
	}
}
