/*
 * Static network checks and helpers: TCP reachability of a host:port, a size check on a URL's
 * content, a CDN cache-hit test on the X-Cache header, redirect resolution, a short GET, picking
 * the machine's IPv4 address and formatting an int as a dotted address. Most failures are caught
 * inside the method and turned into false, NET_RES_UNAVAILABLE, null or the input URL instead of
 * being thrown. A bad port number in checkConnect is not caught.
 */
package obbetia.net;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.NetworkInterface;
import java.net.Socket;
import java.net.SocketException;
import java.net.URL;
import java.net.URLConnection;
import java.net.UnknownHostException;
import java.util.Enumeration;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

import obbetia.logger.Logger;

public class NetUtils{
	/**
	 * Codes that checkURL returns.
	 */
	public class NetError{
		public static final int NET_NOERROR = 0;
		public static final int NET_RES_UNAVAILABLE = 1;
		public static final int NET_RES_TEMP_UNAVAILABLE = 2;
	}


	/**
	 * Splits address at its last ":" when that is not the first character, so "example.com:8080"
	 * connects to example.com on port 8080 and "example.com" to port 80. A non-numeric port throws
	 * NumberFormatException. timeout is in milliseconds, and true means the connect finished; the
	 * socket is closed again at once.
	 */
	public static boolean checkConnect(String address,int timeout){
		Socket socket = new Socket();
		int port = 80;
		String host = address;
		int pos = address.lastIndexOf(":");
		if( pos > 0){
			String portString = address.substring(pos+1);
			port = Integer.parseInt(portString);
			host = address.substring(0,pos);
		}
		
		try{
			socket.connect(new InetSocketAddress(host,port),timeout);
		}catch( UnknownHostException e){
			return false;
		}catch( IOException e){
			return false;
		}
		boolean isAvailable = socket.isConnected();
		try{
			socket.close();
		}catch( IOException e){
			e.printStackTrace();
		}
		return isAvailable;
	}
	
	/**
	 * Counts the resource as available only when its declared Content-Length is at least 50 and a
	 * single read of the body returns at least 50 bytes; an unknown length of -1 fails the first
	 * test. Any exception, such as a malformed URL, gives NET_RES_UNAVAILABLE.
	 */
	public static int checkURL(String url){
		try{
			URL urlConn = new URL(url);
			HttpURLConnection connection = (HttpURLConnection)urlConn.openConnection();
			
			
			int length = connection.getContentLength();
			if(length < 50){
				connection.disconnect();
				Logger.error("length:"+length+" is not valid");
				return NetError.NET_RES_UNAVAILABLE;
			}
			
			byte [] buffer = new byte[50];
			int readBytes = connection.getInputStream().read(buffer);
			connection.disconnect();
			if(readBytes < 50){
				return NetError.NET_RES_UNAVAILABLE;
			}
			
			return NetError.NET_NOERROR;
		}catch(Exception e){
			Logger.error(e.toString());
			return NetError.NET_RES_UNAVAILABLE;
		}

	}

	
	/**
	 * Takes the lowest byte as the first part, so 0x0100A8C0 gives 192.168.0.1. Masking with 0xFF
	 * keeps each part in 0..255 even for negative input.
	 */
	public static String intToIp(int ipInt)  
	{  
	        StringBuilder sb = new StringBuilder();  
	        sb.append(ipInt & 0xFF).append(".");  
	        sb.append((ipInt >> 8) & 0xFF).append(".");  
	        sb.append((ipInt >> 16) & 0xFF).append(".");  
	        sb.append((ipInt >> 24) & 0xFF);  
	        return sb.toString();  
	}  
	
	 /**
	  * Returns true only when the first X-Cache header of the GET reply contains "HIT", compared
	  * case-sensitively. A missing header, an error or any other value logs and gives false. The
	  * finally shuts down the client's connections on every path, including the early return.
	  */
	 public static boolean  checkCDNURL(String url){
		 HttpClient httpclient = new DefaultHttpClient();  
		 HttpGet httpget = new HttpGet(url);  
		    //获取返回对象  
		    try {  
				HttpResponse response = httpclient.execute(httpget);
				Header [] cacheheaders = response.getHeaders("X-Cache");
				String xCache = "";
				if( cacheheaders!= null && cacheheaders.length > 0){
					xCache = cacheheaders[0].getValue();
				}
				if( xCache.contains("HIT") ){
					return true;
				}	
				
		    } catch (Exception e) {  
		    	System.out.println("Read HTTP error");
		    } finally {
		    	httpclient.getConnectionManager().shutdown();
		    }
		    Logger.error("CDN resource not hitted");
		    return false;
	 }
	/**
	 * getResponseCode sends the request and follows redirects, which HttpURLConnection does by
	 * default within one protocol, so getURL then holds the final address. Any failure returns
	 * source unchanged.
	 */
	public static String getRedirectURL(String source){
        try {
            URL url = new URL(source);
            HttpURLConnection connection = (HttpURLConnection) url
                    .openConnection();
            connection.setDoOutput(true);    
			connection.setReadTimeout(20000);
			connection.setConnectTimeout(20000);
			connection.getResponseCode();
			String redirectURL = connection.getURL().toString();
			if(redirectURL.equals("")){
				return source;
			}
            return redirectURL;
        } catch (Exception e) {
        }
        return source;
	}


	public static String sendGetRequest(String endpoint, String requestParameters){
		String result = null;
		if (endpoint.startsWith("http://")){
			// 发送GET请求
			try{    
				StringBuffer buffer= new StringBuffer();
				String urlStr = endpoint;
				if(requestParameters !=null && requestParameters.length() >0){
					urlStr += ("?"+requestParameters);
				}
			
				URL url = new URL(urlStr);
				URLConnection conn = url.openConnection();

			// 读取URL的响应
				InputStream rd = conn.getInputStream();

				byte []bs = new byte[1024];
				int readLen = rd.read(bs,0,1024);
				
				
				rd.close();
				result = new String(bs,0,Math.max(readLen,0),"gbk");
			} catch (Exception e) {
				e.printStackTrace();
			}    
		}

		return result;
	}

	/**
	 * Returns the first IPv4 address that is neither site-local nor loopback and stops the search
	 * there. Otherwise it returns the last site-local IPv4 address seen, or null when there is
	 * none. Addresses containing ":" are skipped, which leaves out IPv6.
	 */
	public static String getIp(){
		String localip = null;// 本地IP，如果没有配置外网IP则返回它 
               String netip = null;// 外网IP 
 
               Enumeration<NetworkInterface> netInterfaces; 
               try {
                       netInterfaces = NetworkInterface.getNetworkInterfaces(); 
                       InetAddress ip = null; 
                       boolean found = false;// 是否找到外网IP 
                       while (netInterfaces.hasMoreElements() && !found) {
                               NetworkInterface ni = netInterfaces.nextElement(); 
                               Enumeration<InetAddress> address = ni.getInetAddresses(); 
                               while (address.hasMoreElements()) {
                                       ip = address.nextElement(); 
                                       if (!ip.isSiteLocalAddress() 
                                                       && !ip.isLoopbackAddress()// 外网IP 
                                                       && ip.getHostAddress().indexOf(":") == -1) {
                                              netip = ip.getHostAddress(); 
                                               found = true; 
                                               break; 
                                       } else if (ip.isSiteLocalAddress() 
                                                       && !ip.isLoopbackAddress()// 内网IP 
                                                       && ip.getHostAddress().indexOf(":") == -1) {
                                               localip = ip.getHostAddress(); 
                                       }
                               }
                       }
       
               } catch (SocketException e) {
            	   e.printStackTrace();
               }
       
               if (netip != null && !"".equals(netip)) {
                       return netip; 
               } else {
                      return localip; 
               } 
     }
    /**
     * Prints whether a CDN URL answers with a cache hit.
     */
    public static void main(String[] args){ 
		boolean succeeded=  checkCDNURL("http://cdn.example/interface/dynPicUrl.jsp?id=131b170430b68e78a79527A6");
		System.out.println("check url:"+succeeded);

	}
}
