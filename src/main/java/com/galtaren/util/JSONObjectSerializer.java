/*
 * Converts objects to JSON bytes and back with a Jackson ObjectMapper. serialize writes through a
 * writer into an in-memory buffer, and deSerialize reads a byte array into the requested class.
 * Both log I/O failures and return null instead of throwing.
 */
package com.galtaren.util;

import com.galtaren.log.Log;
import com.galtaren.log.LogFactory;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;

import org.codehaus.jackson.map.ObjectMapper;

public class JSONObjectSerializer {
	 static Log log = LogFactory.getLog(JSONObjectSerializer.class);
	 static ObjectMapper objectMapper = new ObjectMapper();	

	 public static byte[] serialize(Object input){
		 // Builds its own mapper on each call instead of using the shared static one.
		 ObjectMapper objectMapper = new ObjectMapper();
		 ByteArrayOutputStream bos  = new ByteArrayOutputStream(1000);
		 try {
			OutputStreamWriter ow = new OutputStreamWriter(bos);
			objectMapper.writeValue(ow, input);
			return bos.toByteArray();
		 } catch (IOException e) {
			 log.error("Exception in JSON serialization "+input,e);
			 return null;
		 }	 	
	 }
	 
	 public static Object deSerialize(Class outClass, byte[] bytes){
			try {
				// Uses the shared static mapper; outClass decides the type that is built.
				Object output = objectMapper.readValue(new ByteArrayInputStream(bytes), outClass);
				return output;
			} catch(IOException e) {
				try {
					// Logs the failing input by decoding it as ISO-8859-1, in which every byte
					// maps to one character.
					log.error("Exception in JSON De serialization"+new String(bytes,"ISO-8859-1"),e);
				} catch (Exception e1) {
					log.error("Not able to do string Decoding ",e1);
				}
				return null;
			}
	  }
}
