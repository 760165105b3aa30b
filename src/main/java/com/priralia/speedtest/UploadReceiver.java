/*
 * Reads, on its own thread, the server's progress reports for an upload from the socket the Upload
 * writes to. Each report is one line that the code parses as count,last.fraction. receive() reads
 * up to 24 bytes, cuts out the first line and rewinds the stream to just past it. The counts are
 * summed in totalSize, and the integer part of the second field is added to WrapperKlasse's
 * current upload size. A read that ends while measure is false stops receive(), and after it
 * returns run() closes the stream and the socket.
 */
package com.priralia.speedtest;

import android.util.Log;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.net.Socket;
import java.net.SocketException;
import java.util.Date;

/**************************************
 *  
 *  Diese Klasse empfaengt die vom
 *  Controllserver geschickten Daten
 *  zur Upload-Messung
 */

public class UploadReceiver extends Thread{
    
    Socket sock;

    private int totalSize;
    private int recvSize;
    private int lastSize;

    BufferedInputStream bir;

    private byte[] buf;

    private boolean running;
    private boolean measure;
    private boolean first;
    private boolean canceled;

    Date date;

    public UploadReceiver (Socket sock) {
        this.sock     = sock;
        this.running  = true;
        // One read takes at most 24 bytes, so a report line must fit here, newline included, to be
        // split out.
        this.buf      = new byte[24];
        this.totalSize  = 0;
        this.measure   = false;
        this.first     = false;
        this.canceled  = false;
    }
    
    public void setRunning(boolean bool){
        this.running = bool;
    }
    
    void receive(){
    	int r = 0;
        try{
            this.bir        = new BufferedInputStream(sock.getInputStream());
            
            while(this.running) {
                // The mark limit equals the buffer size, so reset() after a read of at most 24
                // bytes is still valid.
                bir.mark(buf.length);
                r = bir.read(buf);
                // A read that completes while measure is false, or the end of the stream, ends
                // receive(), and run() then disconnects.
                if(!measure || r < 0) return;
                if(r>0) {
                    try{
                        /* Zeile im Format "empfangen,letzte.xxx" auswerten */
                        String in      = new String(buf, 0, r);
                        // With no newline, indexOf gives -1 and substring throws a
                        // StringIndexOutOfBoundsException, which is caught below; the bytes
                        // already read are then consumed without a reset.
                        int mark       = in.indexOf("\n");
                        in             = in.substring(0, mark);

                        // The stream goes back to the mark and on past this line, so the next
                        // read starts at the next report.
                        if(mark>0) {
                            bir .reset();
                            bir .skip(mark + 1);
                        }

                        String[]tmp = in.split(",", 2);
                        if(r > 0) {
                            try{
                                recvSize  = Integer.parseInt(tmp[0]);
                                lastSize  = Integer.parseInt(tmp[1].substring(0, tmp[1].indexOf(".")));
                                totalSize += recvSize;
                                WrapperKlasse.addCurrentUploadSize(lastSize);
                                // The first report after setMeasure() is added and then wiped, so
                                // totalSize and the shared current size restart from 0.
                                if (first) {
                                    totalSize = 0;
                                    WrapperKlasse.setCurrentUploadSize(0);
                                    first = false;
                                }
                            } catch(NumberFormatException ex){
                                Log.e("ERROR", ex.getMessage());
                                ex.printStackTrace();
                            }
                        }
                    } catch(IndexOutOfBoundsException ex) {
                        Log.e("ERROR", ex.getMessage());
                        ex.printStackTrace();
                    }
                }
            }
        } catch(SocketException ex) {
            if (!canceled) {
            Log.e("ERROR", "ERROR: executing receive() of UploadReceiver, "+ex.getMessage() + " Port: "+ this.sock.getPort());
            ex.printStackTrace();
            WrapperKlasse.errorLogging(3, 90, "ERROR: executing receive() of UploadReceiver, "+ex.getMessage(),System.currentTimeMillis());
            }
        } catch(IOException ex) {
        	disconnect();
            if (!canceled) {
            Log.e("ERROR", "ERROR: executing receive() of UploadReceiver, "+ex.getMessage() + " Port: "+ this.sock.getPort());
            ex.printStackTrace();
            WrapperKlasse.errorLogging(3, 90, "ERROR: executing receive() of UploadReceiver, "+ex.getMessage(),System.currentTimeMillis());
            }
        }
    }
    
    public int getSize () {
    	return totalSize;
    }

    public void setMeasure(boolean val) {
        // val is not read: measuring is always switched on and the reset on the first report is
        // armed.
        measure = true;
        first   = true;
    }

    /**
     * bir is null if receive() never ran, and the NullPointerException is then ignored. The loop
     * repeats close() until the socket reports itself closed.
     */
    public void disconnect() {
    	running  = false;
    	canceled = true;
    	try {
    		bir.close();
    		while(  !(this.sock.isClosed())){
    			sock.close();
    		}
    	} catch (NullPointerException ex) {
    		//nix machen
    	} catch (IOException ex) {
    		Log.e("ERROR", "ERROR: executing disconnet() of UploadReceiver, "+ex.getMessage());
    		WrapperKlasse.errorLogging(3, 90, "ERROR: executing disconnet() of UploadReceiver, "+ex.getMessage(), System.currentTimeMillis());
    	}
    }
    
    /**
     * disconnect() runs once receive() returns, whether it stopped on a flag, end of stream or a
     * caught IOException.
     */
    public void run() {
        this.receive();
        this.disconnect();
    }
}
