package com.galtaren.xml.mapping;

import com.galtaren.log.Log;
import com.galtaren.log.LogFactory;

import java.io.Writer;
import java.util.HashMap;

import org.apache.xml.serialize.Serializer;
import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.util.SAX2MapHandler;
import org.w3c.dom.Node;

/**
 * Marshaller that wraps every failure in XMLException after logging it.
 */
public class IfsMarshaller extends Marshaller {
	
	protected Log log = LogFactory.getLog(this.getClass());

	public void marshalToDOM(Object object, Node node) throws XMLException{
		try {
			setNode(node);
			marshal(object);
		}
		catch (Exception e) {
			log.error("IfsMarshaller.marshalToDOM: " + e.getMessage(), e);
			throw new XMLException(e);
		}
	}

	public void marshalToWriter(Object object, Writer writer) throws XMLException {
		try {
			Serializer ser = getSerializer();
			ser.setOutputCharStream(writer);
			// The serializer is rebuilt per call and pointed at the given writer before
			// marshalling.
			setHandler(ser.asDocumentHandler());
			marshal(object);
		}
		catch (Exception e) {
			log.error(
				"IfsMarshaller.marshalToWriter.ERROR : " + e.getMessage() + ",object=" + object, e);
			// A failed serializer is discarded so that it is not reused in a half-written state.
			setSerializer(null);
			throw new XMLException(e);
		}
	}

	public void marshalToHashMap(Object object, HashMap map) throws XMLException {
		try {
			SAX2MapHandler handler = new SAX2MapHandler(map);
			setHandler(handler);
			marshal(object);	
		}
		catch (Exception e) {
			log.error("IfsMarshaller.marshalToHashMap: " + e.getMessage(), e);
			throw new XMLException(e);
		}		
	}
}
