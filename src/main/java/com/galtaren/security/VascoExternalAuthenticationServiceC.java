/*
 * Client for an external one-time-password server. Each public method builds a plain/text query
 * string and hands it to sendRequest, which prefixes the base URL from the user MBean.
 * sendRequestToVascoServer then opens either a hand-written TLS socket for https URLs or a
 * URLConnection for other URLs. Methods that need an answer read the returned reader line by line
 * and map the server's retCode into a Tuple of a status word (OK, INVALID, SERIAL_NOT_EXISTS or
 * UNKNOWN) and a code or value, returning the code 9999 on most failure paths. The create, free
 * and assign calls send requests without reading any reply, and the single shared instance keeps
 * no state besides the static logger.
 */
package com.galtaren.security;

import com.galtaren.log.Log;
import com.galtaren.log.LogFactory;
import com.galtaren.user.UserFactory;
import com.galtaren.util.Tuple;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.net.ConnectException;
import java.net.MalformedURLException;
import java.net.Socket;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.security.cert.X509Certificate;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.net.ssl.SSLParameters;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

/**
 * Vasco External Authentication Service Client. Out-bound Adapter for sending request to external Server 
 * for auth and token management.
 */
public class VascoExternalAuthenticationServiceC {
	
	/**
	 * Created eagerly when the class loads; with the private constructor below, getInstance always
	 * hands out this one object.
	 */
	private static final VascoExternalAuthenticationServiceC instance = new VascoExternalAuthenticationServiceC();
	
	private static Log log = LogFactory.getLog(VascoExternalAuthenticationServiceC.class);
	
	protected static final TrustManager[] trustAllCerts = new TrustManager[] { new X509TrustManager() {
			public java.security.cert.X509Certificate[] getAcceptedIssuers() {
				return null;
			}
			public void checkClientTrusted(X509Certificate[] certs, String authType) {
			}
			public void checkServerTrusted(X509Certificate[] certs, String authType) {
			}
		} };
	
	private VascoExternalAuthenticationServiceC(){		
	}
	
	public static VascoExternalAuthenticationServiceC getInstance(){		
		return instance;
	}
	
	/**
	 * Sends an OTP authentication request to the external server.
	 */
	public Tuple<String, String> sendAunthenticationRequest(String userName, String otp, String challenge, String app) {
		
		// Create request string
		String connectStr = (new StringBuffer(100)).append("?request=auth&").append("app=").append(encode(app))
		.append("&challenge=").append(encode(challenge)).append("&userId=").append(encode(userName)).append("&otp=").append(encode(otp)).append("&output=plain/text").toString();
		
		// maskOtp hides the otp value only in the log line; the request itself still carries the
		// plain value to the server.
		log.info("VascoEASC.sendAunthenticationRequest.INFO : Sending authentication request to VASCO server. Auth request : " + maskOtp(connectStr));
		BufferedReader in = sendRequest(connectStr);
		// sendRequest returns null when no base URL is configured or the connection failed, and
		// the code 9999 marks that case.
		if(in == null){
			log.error("VascoEASC.sendAunthenticationRequest.ERROR - Unable to send Authentication request.");
			return new Tuple("UNKNOWN", "9999");
		}		
 	
		String str;
		try {
	 		// Only lines starting with message are examined, so blank lines are skipped, as are
	 		// the HTTP status line and headers that the socket path passes through.
	 		while ((str = in.readLine()) != null) {
	 			str = str.trim();
	 			if(str.length() > 0){
	 				if(str.startsWith("message")){
	 					log.info("VascoEASC.sendAunthenticationRequest.Response : " + str);
	 					// Success is recognised by the text Operation Successful anywhere in the
	 					// message line, checked before any retCode, and it yields a null code.
	 					if(str.indexOf("Operation Successful") >= 0){
	 						in.close();
	 						return new Tuple("OK", null);						}
	 					int indx = str.indexOf("retCode=");
	 					if(indx > -1){
	 						// Takes everything after retCode= and drops the line's final
	 						// character, so a line ending in retCode=-1002; yields -1002.
	 						str = str.substring(indx + 8, str.length() - 1);
	 						// check for invalid otp / invalid challenge entered error codes.
	 						if(VascoExternalAuthenticationConstantsC.INVALID_OTP_ERRORCODES.contains(str)){
	 							return new Tuple("INVALID", str);
	 						}else{
			 					return new Tuple("UNKNOWN", str);
	 						}
	 					}else{
	 						// A message line with neither the success text nor retCode= ends the
	 						// call at once, without reading further lines.
	 						return new Tuple("UNKNOWN", "9999");	
	 					}
	 				}						
	 			}			
	 		}					
	 		log.info("VascoEASC.sendAunthenticationRequest.Response : " + "UNKNOWN");
	 		// The loop only ends when readLine returns null, so str is null here and the result is
	 		// UNKNOWN with a null code rather than 9999.
	 		return new Tuple("UNKNOWN", str);
			
		} catch (Exception e) {					
			log.error("VascoEASC.sendAunthenticationRequest failure. Connection " + maskOtp(connectStr) + " Failed. Root Cause : " , e);
		}
		return new Tuple("UNKNOWN", "9999");
	}
	
	/**
	 * Connect with Vasco server and read the input stream.
	 * @param connectStr full request URL
	 * @return reader on the server response, or null if the https request failed
	 * @throws IOException 
	 */
	private BufferedReader sendRequestToVascoServer(String connectStr) throws IOException{
		boolean isHttpsProtocol = false;
		BufferedReader in = null;
		URL url = null;
		// Only a lower-case https prefix selects the socket path; every other URL goes through
		// URLConnection.
		if(connectStr != null && connectStr.startsWith("https")){		
			isHttpsProtocol = true;
		}		
		if(isHttpsProtocol){	
			Socket s = null;
			String tempStr = connectStr.substring(8, connectStr.length());
			String host = tempStr.substring(0, tempStr.indexOf('/'));
			String path = tempStr.substring(tempStr.indexOf('/'));
			try {
				// The port is always 443, and the Host header below repeats it.
				int port = 443;
				// get the default https factory, which validates the server certificate.
				SSLSocketFactory factory = (SSLSocketFactory) SSLSocketFactory.getDefault();
				s = factory.createSocket(host, port);
				SSLParameters sslParams = ((SSLSocket) s).getSSLParameters();
				// HTTPS endpoint identification makes the handshake also check that the
				// certificate matches host, not only that it chains to a trusted issuer.
				sslParams.setEndpointIdentificationAlgorithm("HTTPS");
				((SSLSocket) s).setSSLParameters(sslParams);
				s.setKeepAlive(false);
				// A minimal HTTP/1.0 GET is written by hand in ISO-8859-1. Connection: Close lets
				// the server end the stream after its reply, so the callers' readLine loops reach
				// null.
				Writer out = new OutputStreamWriter(s.getOutputStream(), "ISO-8859-1");
				// Send the header
				out.write("GET " + path + " HTTP/1.0\r\n");
				out.write("Host: " + host + ":443\r\n");
				out.write("Connection: Close\r\n");
				out.write("\r\n");
				out.flush();
				// The reader yields the raw response, with the status line and headers before the
				// body.
				InputStreamReader ir = new InputStreamReader(s.getInputStream(), "ISO-8859-1");
				in = new BufferedReader(ir);
			} catch (Exception e) {
				// The failure is not rethrown: in stays null, so the method returns null and
				// sendRequest passes that on.
				e.printStackTrace();
			} finally {
				// the socket must stay open while the returned reader is read.
				if(s != null && in == null){
					s.close();
				}
			}
		}else{
			// A malformed URL or a refused connection throws from here and is classified by
			// sendRequest.
			url = new URL(connectStr);
			URLConnection urlConn = url.openConnection();
			urlConn.setDoInput(true);
			urlConn.setDoOutput(true);
			urlConn.setUseCaches(false);
			
	 		// With doOutput set, opening and closing the output stream with no body makes an HTTP
	 		// connection send a POST with an empty body, while the parameters stay in the URL
	 		// query.
	 		DataOutputStream output = new DataOutputStream(urlConn.getOutputStream());
	 		output.flush();
			output.close();		 
	 		DataInputStream stream = new DataInputStream(urlConn.getInputStream());
			in = new BufferedReader(new InputStreamReader(stream));
		}
		return in;
	}
	
	/**
	 * Sends create user request to external server.
	 */
	public void sendCreateUserRequest(String userName){
		// Create request string
		String dataParam = (new StringBuilder(100)).append("?request=createUser&").append("userId=").append(encode(userName))
		.append("&phoneNr=&output=plain/text").toString();
		
		log.info("VascoEASC.sendCreateUserRequest.INFO : Sending create User request to VASCO server. Request : " + dataParam);
		// The returned reader is never read, so a failure shows up only in sendRequest's error
		// log.
		sendRequest(dataParam);
	}
	
	/**
	 * Sends Assign serial request to external server.
	 */
	public void sendAssignSerialToUserRequest(String serial, String userName){
		// The free request for the user is always sent first, and the assign request follows only
		// when serial is non-empty; neither reply is read.
		String dataParam = (new StringBuilder(100)).append("?request=free&").append("userId=").append(encode(userName)).append("&output=plain/text").toString();
		log.info("VascoEASC.sendAssignSerialToUserRequest.INFO : Sending free Serial request to VASCO server. Request : " + dataParam);
		sendRequest(dataParam);
		
		if(serial != null && serial.length() > 0){
			dataParam = (new StringBuilder(100)).append("?request=assign&").append("userId=").append(encode(userName)).append("&").append(
					"serial=").append(encode(serial)).append("&output=plain/text").toString();
			log.info("VascoEASC.sendAssignSerialToUserRequest.INFO : Sending Assign Serial to User request to VASCO server. Request : " + dataParam);
			sendRequest(dataParam);
		}
	}
	
	/**
	 * Sends the request parameters to the configured external authentication server.
	 * @param dataParam request query string
	 */
	private BufferedReader sendRequest(String dataParam){
		// The query string is appended as is, so the configured URL must end exactly where
		// ?request= can follow.
		String initUrl = UserFactory.getUserMBean().getExternalAuthServerURL();
		if(initUrl == null){
			log.error("VascoEASC.sendRequest.ERROR - External Authentication Server is not defined.");
			return null;
		}
		String connectStr =  (new StringBuilder(initUrl)).append(dataParam).toString();
		
		try {
			BufferedReader in = sendRequestToVascoServer(connectStr);
			return in;
		} catch (MalformedURLException e) {
			log.error("VascoEASC.sendRequest : CallBack failure. Root Cause : Connection URL" + maskOtp(connectStr) + " not proper.");
		} catch (ConnectException e) {
			log.error("VascoEASC.sendRequest : CallBack failure. Root Cause : Connection " + maskOtp(connectStr) + " Failed. Request TimeOut.");
		}catch(Exception e){
			log.error("VascoEASC.sendRequest failure. Connection " + maskOtp(connectStr) + " Failed. Root Cause : " , e);
		}
		return null;
	}
	
	/**
	 * Sends request to external server for resetting the token.
	 */
	public Tuple<String, String>/*retCode(0 on success)*/ sendUserTokenResetRequest(String userName){
		// Create request string
		String connectStr = (new StringBuffer(100)).append("?request=reset&").append("app=vdsTokenBlob1&userId=").append(encode(userName)).append("&output=plain/text").toString();
		log.info("VascoEASC.sendUserTokenResetRequest.INFO : Sending User Token RESET request to VASCO server. Request : " + connectStr);
		BufferedReader in = sendRequest(connectStr);
		if(in == null){
			log.error("VascoEASC.sendUserTokenResetRequest.ERROR - Unable to send User Token Reset request.");
			return new Tuple("UNKNOWN", "9999");
		}		
 	
		String str;
		try {
	 		while((str = in.readLine()) != null){
	 			log.info("VascoEASC.sendUserTokenResetRequest.Response : " + str);
	 			// Lines without retCode=, such as blank lines or HTTP headers, are skipped.
	 			if(str.indexOf("retCode=") < 0){
	 				continue;
	 			}
	 			String responseStr = "UNKNOWN";
	 			// Only the first response line carrying a retCode decides the result. Every branch
	 			// returns, so later lines are never read.
	 			Map<String, String> propertyMap = parseResponse(str);
	 			String retCode = propertyMap.get("retCode");
	 			if(retCode != null && "0".equals(retCode)){
	 				responseStr = "OK";
					return new Tuple(responseStr, retCode);
	 			}else{
	 				// retCode can still be missing on a line that contains retCode=, for example
	 				// when its value is empty, because parseResponse drops that field.
	 				if(retCode == null){
	 					responseStr = "UNKNOWN";
	 					retCode = "9999";
						return new Tuple(responseStr, retCode);
	 				}else{
	 					return new Tuple("UNKNOWN", retCode);
	 				}	 				
	 			}
	 			
	 		}				
		}catch (Exception e) {					
			log.error("VascoEASC.sendUserTokenResetRequest failure. Connection " + connectStr + " Failed. Root Cause : " , e);
			return new Tuple("UNKNOWN", "9999");
		}
		// Reached when the stream ends without any line containing retCode=.
		return new Tuple("UNKNOWN", "9999");
	}
	
	/**
	 * 
	 * @return Serial Number
	 */
	public Tuple<String, String>/*Serial for OK status*/ getTokenSerial(String userName){
		
		String dataParam = (new StringBuilder(100)).append("?request=getUserTokenSerial&").append("userId=").append(encode(userName)).append("&output=plain/text").toString();
		
		log.info("VascoEASC.getUserTokenSerial.INFO : Sending Get User Token Serial request to VASCO server. Request : " + dataParam);
		BufferedReader in = sendRequest(dataParam);
		if(in == null){
			log.error("VascoEASC.getUserTokenSerial.ERROR - Unable to send Get User Token Serial Request.");
			return new Tuple("UNKNOWN", "9999");
		}		
 	
		String str;
		try {
	 		while((str = in.readLine()) != null){
	 			log.info("VascoEASC.getUserTokenSerial.Response : " + str);
	 			Map<String, String> propertyMap = parseResponse(str);
	 			String retCode = propertyMap.get("retCode");
	 			// The first line with retCode 0 wins, and its UserFToken value is returned, or
	 			// null if that key is absent. Lines with other codes are ignored, so a failure
	 			// code still ends as UNKNOWN 9999 once the stream runs out.
	 			if(retCode != null && "0".equals(retCode)){
	 				String serial = propertyMap.get("UserFToken");
	 				return new Tuple("OK", serial);
	 			}
	 		}				
		}catch (Exception e) {					
			log.error("VascoEASC.sendUserTokenResetRequest failure. Connection " + dataParam + " Failed. Root Cause : " , e);
			return new Tuple("UNKNOWN", "9999");
		}
		return new Tuple("UNKNOWN", "9999");
	}
	
	/**
	 * Retreives user Name for the token serial.
	 * @param serial
	 * @return
	 */
	public Tuple<String, String>/*User name for OK status*/ getUserForToken(String serial){
		
		String dataParam = (new StringBuilder(100)).append("?request=getUserForToken&").append("serial=").append(encode(serial)).append("&output=plain/text").toString();
		
		log.info("VascoEASC.getTokenSerialFromUser.INFO : Sending Get User from Token Serial request to VASCO server. Request : " + dataParam);
		BufferedReader in = sendRequest(dataParam);
		if(in == null){
			log.error("VascoEASC.getTokenSerialFromUser.ERROR - Unable to send Get User from Token Serial Request.");
			return new Tuple("UNKNOWN", "9999");
		}		
 	
		String str;
		try {
	 		while((str = in.readLine()) != null){
	 			log.info("VascoEASC.getTokenSerialFromUser.Response : " + str);
	 			Map<String, String> propertyMap = parseResponse(str);
	 			String retCode = propertyMap.get("retCode");
	 			// Only codes 0 and -1002 end the loop; any other retCode is ignored and reading
	 			// continues to the end of the stream.
	 			if(retCode != null){
		 			if("0".equals(retCode)){
		 				String usrName = propertyMap.get("tokenFUser");
		 				return new Tuple("OK", usrName);
		 			}else if("-1002".equals(retCode)){
		 				return new Tuple("SERIAL_NOT_EXISTS", null);
		 			}
	 			}
	 		}				
		}catch (Exception e) {					
			log.error("VascoEASC.getTokenSerialFromUser failure. Connection " + dataParam + " Failed. Root Cause : " , e);
			return new Tuple("UNKNOWN", "9999");
		}
		return new Tuple("UNKNOWN", "9999");
	}
	
	/**
	 * Splits on ; and then on =, keeping only fields with exactly one = and text after it. For
	 * example, retCode=0;UserFToken=AB12 gives two entries, while retCode= or a=b=c is dropped,
	 * and a repeated key keeps its last value. A null line gives an empty map.
	 */
	private Map<String/*Key*/, String/*value*/> parseResponse(String str){
		if(str == null){
			return new ConcurrentHashMap<String, String>(1);
		}
		String[] properties = str.split(";");
		Map<String, String> propertyMap = new ConcurrentHashMap<String, String>(1);
		if(properties.length > 0){
			for (String property : properties) {
				String[] keyVal = property.split("=");
				if(keyVal.length == 2){
					propertyMap.put(keyVal[0], keyVal[1]);
				}
			}
		}
		return propertyMap;
	}
	
	/**
	 * URL-encodes a request parameter value; null is kept as null.
	 */
	private static String encode(String value){
		// StringBuilder.append then writes the four letters null into the query, so a missing
		// parameter is sent as that text.
		if(value == null){
			return null;
		}
		try {
			return URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			// Every Java platform must support UTF-8, so in practice this branch, which returns
			// the unencoded value, does not run.
			return value;
		}
	}
	
	/**
	 * Hides the one-time password in a request string before it is logged.
	 */
	private static String maskOtp(String request){
		// The pattern is a regex that replaces each value after otp= up to the next &, so
		// &otp=123456&output=plain/text becomes &otp=****&output=plain/text.
		return request == null ? null : request.replaceAll("otp=[^&]*", "otp=****");
	}
}
