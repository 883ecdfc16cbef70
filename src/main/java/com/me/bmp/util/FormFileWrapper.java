/*
 * Presents a file on disk through the Struts FormFile interface, so code that handles uploads can
 * take a local file. The name, size and data come from the file itself. The content type is kept
 * in a field set through setContentType, and the size and name setters do nothing. destroy deletes
 * the file.
 */
package com.me.bmp.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.struts.upload.FormFile;

public class FormFileWrapper implements FormFile {

    private final File file;    
    private String type = null;
    private Logger logger = Logger.getLogger("BMPConfigurationLogger");

    public FormFileWrapper(File file) {
        this.file = file;
    }

    public String getContentType() {
        return type;
    }

    public void setContentType(String s) { type = s; }

    public int getFileSize() {
        return (int)file.length();
    }

    public void setFileSize(int i) {
    }

    @Override
    public String getFileName() {
        return file.getName();
    }

    public void setFileName(String s) {
    }

    public byte[] getFileData() throws IOException {
    	// The buffer is sized from the file length at call time. The loop reads until the buffer
    	// is full or the stream ends. A read error is logged, and the buffer is still returned
    	// with whatever was read before it.
    	byte[] buffer = new byte[(int) file.length()];
    	FileInputStream fileInputStream = null;
    	try{
	        fileInputStream = new FileInputStream(file);
	        int offset = 0;
	        int count;
	        while (offset < buffer.length
	                && (count = fileInputStream.read(buffer, offset, buffer.length - offset)) != -1) {
	            offset += count;
	        }
        }
        catch(Exception ex){
            logger.log(Level.SEVERE, " --- Exception Occurred in FormFileWrapper --- ",ex);
        }finally{
        	if(fileInputStream!=null){
        		fileInputStream.close();
        	}
        }
        return buffer;
    }

    @Override
    public InputStream getInputStream() throws IOException {
        // Each call opens a new stream that the caller must close.
        return new FileInputStream(file);
    }

    public void destroy() {
        // A failed delete is reported as a RuntimeException naming the file.
        if (!file.delete()) {
            throw new RuntimeException("File " + file.getName() + " can't be deleted");
        }
    }
}
