/*
 * An exception whose message carries the optional text, the cause's message and the cause's full
 * printed stack trace, so the detail travels as plain text.
 */
package com.galtaren.rtdata;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * An exception thrown by the realtime data server package. This class is portable/serializable
 * to the client.
 *
 *
 * @clientCloneable
 */
public class RTDataException
   extends Exception
{
	public RTDataException(String aMessage)
	{
		super(aMessage);
	}

	public RTDataException(Exception anException)
	{
		this(null, anException);
	}

	public RTDataException(String aMessage, Exception anException)
	{
		super(_stackTrace(aMessage, anException));
	}

	private static String _stackTrace(String aMessage, Exception anException)
	{
		StringWriter swri = new StringWriter();
		PrintWriter out = new PrintWriter(swri);
		// anException must not be null, since its trace is printed first. A message "load failed"
		// with cause message "timeout" gives "load failed\ntimeout\n" followed by the trace.
		anException.printStackTrace(out);

		StringBuilder buff = new StringBuilder(128);

		if (aMessage != null)
			buff.append(aMessage + '\n');

		buff.append(anException.getMessage());
		buff.append('\n');
		buff.append(swri.getBuffer().toString());

		return buff.toString();
	}
}
