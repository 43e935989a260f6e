/*
 * Posts a byte array or a file's contents as the raw body of an HTTP POST to the URL fixed at
 * construction, and returns the first line of the server's reply. Each upload opens a fresh
 * HttpURLConnection into the shared conn field and sets 20-second timeouts and headers. It then
 * writes the body in steps of at most 1024 bytes, reports the fraction sent to the optional
 * listener, and appends a closing boundary line. The Content-Type comes from the file suffix
 * through getMIMEType, except in the plain byte-array upload, which always sends image/jpg.
 */
package obbetia.net;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;

public class HttpFileUploader
{
	  URL connectURL;
	  /**
	   * Holds the connection of the latest upload; each upload call overwrites it.
	   */
	  HttpURLConnection conn = null;
	  /**
	   * The body ends with CRLF, "--", BOUNDARY, "--" and CRLF, which is 2+2+5+2+2 = 13 bytes, and
	   * the Content-Length sums count exactly these 13 bytes on top of the payload.
	   */
	  static final String BOUNDARY =  "*****"; 
	  static final String LINE_END = "\r\n";
	  static final String TWO_HYPHENS = "--";
	  HttpFileUploaderListener listener = null;

	  public HttpFileUploader(String urlString)
	  { 
		  // A malformed URL leaves connectURL null, and the exception is only printed; each upload then
		  // returns "".
		  connectURL = null;
		  conn = null;
	
	    try
	    { 
	    	connectURL = new URL(urlString);
	    }
	    catch (MalformedURLException mue)
	    {
		mue.printStackTrace();
	    } 
	  } 
	
	public void setListener(HttpFileUploaderListener listener){
		this.listener = listener;
	}
	/**
	 * Compares the suffix ignoring case, so "JPG" and "jpeg" both give image/jpg; any other
	 * suffix, including "", falls back to application/octet-stream.
	 */
	private String getMIMEType(String suffix){
			if(suffix.toLowerCase().equals("jpg") ||  suffix.toLowerCase().equals("jpeg")){
				return "image/jpg";
			}

			if(suffix.toLowerCase().equals("gif") ){
				return "image/gif";
			}

			if(suffix.toLowerCase().equals("png") ){
				return  "image/png";
			}
			if(suffix.toLowerCase().equals("3gp") ){
				return "video/3gp";
			}
			if( suffix.toLowerCase().equals("mp4")){
				return "video/mp4";
			}
			if(suffix.toLowerCase().equals("mp3")){
				return "audio/mp3";
			}
			return "application/octet-stream";
	}

	/**
	 * Sends data with a fixed image/jpg Content-Type and no filename header. For 2500 bytes the
	 * loop writes 1024, 1024 and 452 bytes and reports 0.4096, 0.8192 and 1.0; an empty array
	 * skips the loop and never calls the listener. Returns the reply's first line, or null when
	 * the reply body is empty.
	 */
	public  String upload(byte[] data) throws IOException
	{
		DataOutputStream dos = null;
		BufferedReader instream = null;
		if (connectURL == null)
			return "";
		try
		{
			conn = (HttpURLConnection) connectURL.openConnection();
			
		}catch(IOException e){
			e.printStackTrace();
			return "";
		}
		conn.setDoOutput(true);
		conn.setReadTimeout(20 * 1000); 
		conn.setConnectTimeout(20 * 1000); // 设置连接超时时间为20秒		
		try {
			conn.setRequestMethod("POST");
		} catch (ProtocolException e) {
			e.printStackTrace();
		}
		if(conn!=null)
	      {
	    	  //setup propertie
	    	  
	    	  
	    	  conn.setRequestProperty("Content-Type","image/jpg");
	    	  // The declared length is the payload plus the 13 trailer bytes, so 1000 bytes of
	    	  // data give 1013.
	    	  conn.setRequestProperty("Content-Length",String.valueOf(BOUNDARY.length()
	    			  +data.length
	    			  +(LINE_END.length()+TWO_HYPHENS.length())*2));
	    	  conn.setRequestProperty("Connection",  "Keep-Alive");
	    	  
	    	  

	    	  dos = new DataOutputStream(conn.getOutputStream());
	    	  int sent=0;
			  int len;
			  while(sent < data.length){
				  if(data.length-sent > 1024){
					  len = 1024;
				}else{
					len = data.length-sent;
				}
				  dos.write(data,sent,len);
				  sent += len;
				  if(listener!=null){
					  listener.onUpload((float)sent/data.length);
				  }
			  }
	    	  


		  /*
		   * files /parameters post end.
		   * */
	      dos.writeBytes(LINE_END);
	      dos.writeBytes(TWO_HYPHENS+ BOUNDARY +TWO_HYPHENS+LINE_END);

	      dos.flush();
	      dos.close();

	      // Reading the reply completes the exchange; an HTTP error status makes getInputStream
	      // throw an IOException, which reaches the caller.
	      InputStream is = conn.getInputStream();
	      instream = new BufferedReader(new InputStreamReader(is));

	      String returnString = instream.readLine();
	      instream.close();
	      conn.disconnect();
	      return returnString;

	      
	    }
		return "";
	
	}

	  /**
	   * Writes the same body as upload(byte[]), but the Content-Type and a Content-Disposition
	   * filename come from filePath. The name is the text after the last "/" and the suffix the
	   * text after the last ".", so "a/IMG_1.JPG" sends image/jpg with filename IMG_1.JPG.
	   */
	  public  String upload(byte[] data,String filePath) throws IOException
	{
		DataOutputStream dos = null;
		BufferedReader instream = null;
		if (connectURL == null)
			return "";
		try
		{
			conn = (HttpURLConnection) connectURL.openConnection();
			
		}catch(IOException e){
			e.printStackTrace();
			return "";
		}
		conn.setDoOutput(true);
		conn.setReadTimeout(20 * 1000); // 读取超时时间
		conn.setConnectTimeout(20 * 1000); // 设置连接超时时间为20秒
		try {
			conn.setRequestMethod("POST");
		} catch (ProtocolException e) {
			e.printStackTrace();
		}
		if(conn!=null)
	      {
	    	  //setup propertie
				String filename = getFileName(filePath);
				String suffix = getSuffix(filePath);
	    	  
	    	  conn.setRequestProperty("Content-Type",getMIMEType(suffix));
	    	  conn.setRequestProperty("Content-Length",String.valueOf(BOUNDARY.length()
	    			  +data.length
	    			  +(LINE_END.length()+TWO_HYPHENS.length())*2));
	    	  conn.setRequestProperty("Connection",  "Keep-Alive");
	    	  conn.setRequestProperty("Content-Disposition","attachment;filename="+filename);
	    	  

	    	  dos = new DataOutputStream(conn.getOutputStream());
	    	  int sent =0;
			  int len =0;
			  while(sent < data.length){
				  if(data.length-sent > 1024){
					  len = 1024;
				}else{
					len = data.length-sent;
				}
				  dos.write(data,sent,len);
				  sent += len;
				  if(listener!=null){
					  listener.onUpload((float)sent/data.length);
				  }
			  }

	      dos.writeBytes(LINE_END);
	      dos.writeBytes(TWO_HYPHENS+ BOUNDARY +TWO_HYPHENS+LINE_END);

	      dos.flush();
	      dos.close();

	      InputStream is = conn.getInputStream();
	      instream = new BufferedReader(new InputStreamReader(is));

	      String returnString = instream.readLine();
	      instream.close();
	      conn.disconnect();
	      return returnString;

	      
	    }
		return "";
	
	} 
	
	/**
	 * Streams the file at filepath from disk instead of holding it in memory. A missing file makes
	 * the FileInputStream constructor throw FileNotFoundException out of the method, so the
	 * finally below only covers the steps after the file is open.
	 */
	public String upload(String filepath)throws IOException{
	    DataOutputStream dos = null;
	    BufferedReader instream= null;
		if (connectURL == null)
			return "";
		try
	    { 
	    	conn = (HttpURLConnection) connectURL.openConnection();
	    } 
	    catch (IOException ioe)
	    { 
			ioe.printStackTrace();
			return "";
	    }
	    conn.setDoOutput(true);
		conn.setReadTimeout(20 * 1000); // 读取超时时间
		conn.setConnectTimeout(20 * 1000); // 设置连接超时时间为20秒
		
		try {
			conn.setRequestMethod("POST");
		} catch (ProtocolException e1) {
			e1.printStackTrace();
		}
	    if(conn!=null)
	    {
	    	  String filename = filepath;
	    	  int pos = filename.lastIndexOf("/");
	    	  filename = filename.substring(pos +1);
	    	  // Without a "." lastIndexOf gives -1, so the suffix is the whole name, which
	    	  // getMIMEType then maps like any other suffix.
	    	  String suffix = filename.substring(filename.lastIndexOf(".")+1);

	    	  FileInputStream fis = null;
	    	  File file = new File(filepath);
	    	  fis = new FileInputStream(file);
	    	  try {
			  // Read once, before streaming; the Content-Length and every progress fraction use
			  // this value.
			  long file_len = file.length();


	    	  conn.setRequestProperty("Content-Type",getMIMEType(suffix));
	    	  conn.setRequestProperty("Content-Length",String.valueOf(BOUNDARY.length()
	    			  +file_len
	    			  +(LINE_END.length()+TWO_HYPHENS.length())*2));
	    	  conn.setRequestProperty("Connection",  "Keep-Alive");
	    	  conn.setRequestProperty("Content-Disposition","attachment;filename="+filename);

	    	  dos = new DataOutputStream(conn.getOutputStream());
	    	  byte []inputBuffer = new byte[1024];
	    	  int len;
	    	  long sent=0;
	    	  // read returns -1 at end of file, and the loop also stops on 0. Each chunk is
	    	  // printed and reported as sent/file_len.
	    	  while( (len = fis.read(inputBuffer,0,1024)) >0){
	    			dos.write(inputBuffer,0,len);
	    			sent += len;
	    			System.out.println("File uploaded:" +(float)sent/file_len );
					if(listener!=null){
						  listener.onUpload((float)sent/file_len);
					  }
	    		}


		  /*
		   * files /parameters post end.
		   * */
	      dos.writeBytes(LINE_END);
	      dos.writeBytes(TWO_HYPHENS+ BOUNDARY +TWO_HYPHENS+LINE_END);

	      dos.flush();
	      dos.close();

	      InputStream is = conn.getInputStream();
	      instream = new BufferedReader(new InputStreamReader(is));

	      String returnString = instream.readLine();
	      instream.close();
	      // The finally still runs after this return, closing the file and dropping the connection
	      // once the reply line has been read.
	      return returnString;
	    	  } finally {
	    		  // the file, and the connection whatever its streams have come to
	    		  fis.close();
	    		  conn.disconnect();
	    	  }
		}//if(conn!=null)
		return "";
	}

	
	/**
	 * Takes the text after the last "/" and then after its last ".", so "dir/photo.png" gives
	 * "png" and "README" gives "README".
	 */
	private String getSuffix(String filePath){
												  String filename = filePath;
    	  int pos = filename.lastIndexOf("/");
    	  filename = filename.substring(pos +1);
    	  String suffix = filename.substring(filename.lastIndexOf(".")+1);
		  return suffix;
	}

	/**
	 * Returns the text after the last "/", or the whole path when it has no "/"; backslashes are
	 * not treated as separators.
	 */
	private String getFileName(String filePath){
												  String filename = filePath;
    	  int pos = filename.lastIndexOf("/");
		  return filename.substring(pos+1);
    	  
	}
	
	
	/**
	 * Uploads a file from the working directory and prints the first line of the server's reply.
	 */
	public static void main(String [] args)
	{
		HttpFileUploader hfu = new HttpFileUploader("http://203.0.113.10/sns/imgupload.ashx");
		try{
				String uploadurl =  hfu.upload("IMG_2360.JPG");
				System.out.println(uploadurl);
		} catch (IOException e)
			{
			e.printStackTrace();
		}
	}

	/**
	 * Receives the fraction of the body sent after each chunk is written, ending at 1.0.
	 */
	public static interface HttpFileUploaderListener{
		void onUpload(float progress);
	}
}
