package com.galtaren.xml.mapping;

import com.galtaren.log.Log;
import com.galtaren.log.LogFactory;
import com.galtaren.time.IdcDateTime;

import java.io.Writer;
import java.util.HashMap;

import org.exolab.castor.xml.MarshalListener;
import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.util.SAX2MapHandler;
import org.w3c.dom.Node;
import org.xml.sax.HandlerBase;

/**
 * Marshaller that wraps every failure in XMLException after logging it. It holds the mapping and
 * settings; each call marshals through a Castor marshaller made for its target with them. A date
 * time that the mapping doesn't name (an entity's created date time) is left out: Castor would walk
 * its properties, and its first date of the month is a new date time each time, without end.
 */
public class IfsMarshaller extends Marshaller {
	
	protected Log log = LogFactory.getLog(this.getClass());

	private boolean validation = true;

	private static final MarshalListener DATE_TIMES_LEFT_OUT = new MarshalListener() {
		public boolean preMarshal(Object object) {
			return !(object instanceof IdcDateTime);
		}

		public void postMarshal(Object object) {
		}
	};

	public IfsMarshaller() {
		super(new HandlerBase());
	}

	public void setValidation(boolean validate) {
		super.setValidation(validate);
		validation = validate;
	}

	private Marshaller configured(Marshaller target) {
		target.setResolver(getResolver());
		target.setValidation(validation);
		target.setMarshalListener(DATE_TIMES_LEFT_OUT);
		return target;
	}

	public void marshalToDOM(Object object, Node node) throws XMLException{
		try {
			configured(new Marshaller(node)).marshal(object);
		}
		catch (Exception e) {
			log.error("IfsMarshaller.marshalToDOM: " + e.getMessage(), e);
			throw new XMLException(e);
		}
	}

	public void marshalToWriter(Object object, Writer writer) throws XMLException {
		try {
			configured(new Marshaller(writer)).marshal(object);
		}
		catch (Exception e) {
			log.error(
				"IfsMarshaller.marshalToWriter.ERROR : " + e.getMessage() + ",object=" + object, e);
			throw new XMLException(e);
		}
	}

	public void marshalToHashMap(Object object, HashMap map) throws XMLException {
		try {
			configured(new Marshaller(new SAX2MapHandler(map))).marshal(object);
		}
		catch (Exception e) {
			log.error("IfsMarshaller.marshalToHashMap: " + e.getMessage(), e);
			throw new XMLException(e);
		}		
	}
}
