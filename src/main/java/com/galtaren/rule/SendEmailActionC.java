package com.galtaren.rule;

import com.galtaren.exception.IdcException;
import com.galtaren.exception.IdcIllegalArgumentException;
import com.galtaren.exception.IdcObjectNotFoundException;
import com.galtaren.persistence.CustomField;
import com.galtaren.session.IdcSessionContext;
import com.galtaren.session.IdcSessionManager;
import com.galtaren.system.mail.SendEmailC;
import com.galtaren.user.User;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.StringTokenizer;

import javax.mail.BodyPart;

/**
 * An action that sends email
 */
public class SendEmailActionC extends SetPropertiesActionC implements SendEmailAction
{
    private static final String DEFAULT_DECIMAL_PATTERN = "###,###,###,###,###,##0.00";
    private String from;
    private String tos;
    private String ccs;
    private String emailSubject;
    private String body;
    private BodyPart[] bodyParts;
    private ArrayList nonDisplayFormaterKeyList;
    private boolean sendEmailAsynchronously = true;

    /**
     * Reset non-persistent fields to the state they were in when
     * newly instantiated.  This method is called to avoid storing
     * redundant information when this object is cached.
     */
    @Override
    public void resetTransients()
    {
        super.resetTransients();
    }

    /**
     * Whether the email is sent asynchronously.
     *
     * @return true if the email is sent asynchronously
     */
    @Override
    public boolean isSendEmailAsynchronously()
    {
        return sendEmailAsynchronously;
    }

    /**
     * Set whether the email is sent asynchronously.
     *
     * @param newValue true to send the email asynchronously
     */
    @Override
    public void setSendEmailAsynchronously(boolean newValue)
    {
        sendEmailAsynchronously = newValue;
    }

    /**
     * Get the name of the sender.
     *
     * @return The from String
     */
    @Override
    public String getFrom()
    {
        return from;
    }

    /**
     * Set the name of the sender.
     *
     * @param _from The from String
     */
    @Override
    public void setFrom(String _from)
    {
        from = _from;
    }

    /**
     * Get the alternative attachment if any.
     *
     * @return The alternative attachment if any.
     */
    @Override
    public BodyPart[] getBodyParts()
    {
        return bodyParts;
    }

    /**
     * Set the alternative body if any.
     *
     * @param _bodyParts The alternative attachment if any.
     */
    @Override
    public void setBodyParts(BodyPart[] _bodyParts)
    {
        bodyParts = _bodyParts;
    }

    /**
     * Get NonDisplayElementNameList list.
     *
     * @return nonDisplayFormaterKeyList
     */
    @Override
    public ArrayList getNonDisplayFormaterKeyList()
    {
        return nonDisplayFormaterKeyList;
    }

    /**
     * Set NonDisplayElementNameList list.
     *
     * @param _nonDisplayFormaterKeyList AnonDisplayElementNameList
     */
    @Override
    public void setNonDisplayFormaterKeyList(ArrayList _nonDisplayFormaterKeyList)
    {
        nonDisplayFormaterKeyList = _nonDisplayFormaterKeyList;
    }

    /**
     * @return the recipients
     */
    @Override
    public Collection getTos()
    {
        // Splits the stored comma-joined string on each call, so the returned list is a fresh copy
        // and changing it does not change the recipients. Empty tokens are dropped, so "a,,b"
        // yields two entries.
        ArrayList list = new ArrayList();

        if (tos != null)
        {
            StringTokenizer tk = new StringTokenizer(tos, ",");

            while (tk.hasMoreTokens())
            {
                list.add(tk.nextToken());
            }
        }

        return list;
    }

    /**
     * Convenience method to set a single recipient
     *
     * @param name The recipient
     */
    @Override
    public void setTo(String name)
    {
        // Replaces every recipient. A value that itself contains commas is later split into
        // several recipients by getTos.
        tos = name;
    }

    /**
     * Add a recipient to the list of recipients.
     *
     * @param name The recipient
     */
    @Override
    public void addTos(String name)
    {
        // Appends with a comma separator unless nothing is stored yet. A null name is appended as
        // the text "null".
        if ((tos == null) || (tos.length() == 0))
        {
            tos = name;
        }
        else
        {
            StringBuilder newTos = new StringBuilder(tos);
            newTos.append(',').append(name);
            tos = newTos.toString();
        }
    }

    /**
     * Set the list of recipients to a new list.
     *
     * @param names A list of String recipients
     */
    @Override
    public void setTos(Collection names)
    {
        // Passing null throws rather than clearing the list. Passing an empty collection stores
        // "", which execute then rejects as having no recipient.
        if (names != null)
        {
            StringBuilder toBuf = new StringBuilder(64);

            for (int i = 0; i < names.size(); i++)
            {
                // Elements are read by index through an ArrayList cast, so any other Collection
                // type throws ClassCastException, and a non-String element throws as well.
                String to = (String) ((ArrayList) names).get(i);

                if (i > 0)
                {
                    toBuf.append(',');
                }

                toBuf.append(to);
            }

            tos = toBuf.toString();
        }
        else
        {
            throw new IdcIllegalArgumentException("SendEmailActionC: illegal recipient <" + names + "> specified");
        }
    }

    /**
     * @return the CC recipients
     */
    @Override
    public Collection getCCs()
    {
        ArrayList list = new ArrayList();

        if (ccs != null)
        {
            StringTokenizer tk = new StringTokenizer(ccs, ",");

            while (tk.hasMoreTokens())
            {
                list.add(tk.nextToken());
            }
        }

        return list;
    }

    /**
     * Convenience method to set a single CC recipient
     *
     * @param name The recipient
     */
    @Override
    public void setCC(String name)
    {
        ccs = name;
    }

    /**
     * Add a recipient to the list of CC recipients.
     *
     * @param name The recipient
     */
    @Override
    public void addCCs(String name)
    {
        // Behaves like addTos, but for the CC list.
        if ((ccs == null) || (ccs.length() == 0))
        {
            ccs = name;
        }
        else
        {
            StringBuilder newCCs = new StringBuilder(ccs);
            newCCs.append(',').append(name);
            ccs = newCCs.toString();
        }
    }

    /**
     * Set the list of CC recipients to a new list.
     *
     * @param names A list of String recipients
     */
    @Override
    public void setCCs(Collection names)
    {
        // Same rules as setTos: null throws, and the argument must be an ArrayList of Strings.
        if (names != null)
        {
            StringBuilder toBuf = new StringBuilder(32);

            for (int i = 0; i < names.size(); i++)
            {
                String to = (String) ((ArrayList) names).get(i);

                if (i > 0)
                {
                    toBuf.append(',');
                }

                toBuf.append(to);
            }

            ccs = toBuf.toString();
        }
        else
        {
            throw new IdcIllegalArgumentException("SendEmailActionC: illegal CC recipient <" + names + "> specified");
        }
    }

    @Override
    public String getSubject()
    {
        return emailSubject;
    }

    @Override
    public void setSubject(String subject)
    {
        emailSubject = subject;
    }

    @Override
    public String getBody()
    {
        return body;
    }

    @Override
    public void setBody(String body)
    {
        this.body = body;
    }

    /**
     * Execute this rule action
     */
    @Override
    public void execute(Object subject) throws IdcException
    {
        // Only the To list is required. From, CC, subject and body may be null; expandString
        // passes a null value through unchanged.
        if ((tos == null) || (tos.length() == 0))
        {
            throw new IdcException("SendEmailAction: no recipient specified");
        }

        // collect custom field values
        HashMap expandedProps = getCustomFieldProps(subject);
		// expand all elements
		String fromExpanded = expandString(from, subject, expandedProps);
		String toExpanded = expandString(tos, subject, expandedProps);
		String ccExpanded = expandString(ccs, subject, expandedProps);
		String subjectExpanded = expandString(emailSubject, subject, expandedProps);
		String bodyExpanded = expandString(body, subject, expandedProps);

        try
        {
            // A non-null body takes precedence. The bodyParts array is only sent when no text body
            // is set.
            if (bodyExpanded != null)
            {
                SendEmailC.sendEmail(sendEmailAsynchronously, fromExpanded, toExpanded, ccExpanded, subjectExpanded, bodyExpanded);
            }
            else
            {
                SendEmailC.sendEmail(sendEmailAsynchronously, fromExpanded, toExpanded, ccExpanded, subjectExpanded, bodyParts);
            }
        }
        catch (Exception e)
        {
            // Every failure, including one raised while queuing an asynchronous send, is logged
            // and rethrown wrapped in an IdcException.
            log.warn("SendEmailAction: error sending email message", e);
            throw new IdcException("SendEmailAction: error sending email message", e);
        }
    }

	/**
	 * Builds the lookup table for $name expansion. A field value of the form "$prop" is replaced
	 * by the subject's prop property; any other value is stored as is. An empty String value is
	 * stored as is.
	 */
	private HashMap getCustomFieldProps(Object subject)
	{
		/*
		 * store the current values of the custom fields into a HashMap (key,
		 * value). These objects will be used later when performing
		 * expansion.
		 */
		HashMap props = new HashMap(getCustomFields().size());

		Iterator it = getCustomFields().entrySet().iterator();

		while (it.hasNext())
		{
			Map.Entry item = (Map.Entry) it.next();
			Object value = ((CustomField)item.getValue()).getValue();

			/*
			 * if the value starts with a $, then look it up on the subject
			 * object.
			 */
			if (value instanceof String && ((String) value).startsWith("$"))
			{
				String prop = ((String) value).substring(1);
				value = getParameter(subject, prop);
			}

			// store value in prop Map
			props.put(item.getKey(), value);
		}

		return props;
	}

	/**
	 * Expands $name references in value. If the whole string is a single "$prop", it is first
	 * looked up on the subject. Any other $name is then taken from props. Unknown names are left
	 * as written.
	 */
	private String expandString(String value, Object subject, HashMap props)
	{
		if (value == null)
		{
			return value;
		}

		// if doesn't contain any properties to expand, return string.
		int pos = value.indexOf('$');
		int lastPos = value.lastIndexOf('$');
		if (pos == -1) {
			return value;
		}

		// so, is $ the beginning of entire string?
		// if yes, get parameter value.
		// if no, check if $ occurs any where in the string
		if (pos == 0 && lastPos == 0 && value.matches("\\S+"))
		{
			try
			{
				Object beanValue = getParameter(subject, value.substring(1));
				if (beanValue == null)
				{
					if (log.isDebugEnabled())
					{
						log.debug("    failed looking up property " + value
								+ " on object " + subject);
					}

					// If the lookup yields null, the text is returned unexpanded, for example
					// "$amount". If the lookup throws, "" is returned instead.
					return value;
				}
				else
				{
					if (log.isDebugEnabled())
					{
						log.debug("    looking up property " + value
								+ " on object " + subject);
					}
                    value = beanValue.toString();
				}
			}
			catch (Exception e)
			{
				if (log.isDebugEnabled())
				{
					log.debug("    error looking up property " + value
							+ " on object " + subject, e);
				}

				return "";
			}
		}

        /*
         * if after trying to get a parameter, $ is not found, then return
		 * parameter value.
		 */
		pos = value.indexOf('$');
		if (pos == -1)
		{
			return value;
		}

		// ok, time to take each $name to get the value from props
		StringBuilder result = new StringBuilder(value.length());
		boolean inDollarBlock = false;
		StringBuilder key = new StringBuilder(20);

		for (int i = 0; i < value.length(); i++)
		{
			char ch = value.charAt(i);
            if (!inDollarBlock)
            {
                if (ch == '$')
                {
                    // entering the state of expanding $name
                    inDollarBlock = true;
                }
                else
                {
                    result.append(ch);
                }
            }
            else
            {
                // A name is made only of letters and digits. The first other character ends it and
                // is copied to the output, so in "$qty." the name is qty and the "." follows the
                // value.
                if (Character.isLetterOrDigit(ch))
                {
                    key.append(ch);
                }
                else
                {
					if (props.containsKey(key.toString()))
                    {
						// all found, do some expansion!!
                        Object expandedProp = props.get(key.toString());
						String sE = null;
                        // if the value parses as a number, format it unless its key
                        // is listed in nonDisplayFormaterKeyList
                        if (expandedProp != null)
                        {
                            if (sE == null)
                            {
                                try
                                {
                                    // A value that parses as a double is reformatted, for example
                                    // 1234.5 becomes "1,234.50" with the default pattern. A value
                                    // that does not parse keeps its toString form.
                                    Double num = new Double(expandedProp.toString());
                                    // Numbers are formatted when no exclusion list is set, or when
                                    // the key is not in it. A listed key keeps its raw text.
                                    if ((nonDisplayFormaterKeyList != null) && (!(nonDisplayFormaterKeyList.contains(key.toString()))))
                                    {
                                        sE = getDecimalFormat(props).format(num);
                                    }
                                    else if (nonDisplayFormaterKeyList == null)
                                    {
                                        sE = getDecimalFormat(props).format(num);
                                    }
                                }
                                catch (Exception ex)
                                {
                                }
                            }
                            if (sE == null)
                            {
                                sE = expandedProp.toString();
                            }
                            result.append(sE);
                        }

						if (log.isDebugEnabled())
						{
                            log.debug("    expanded key <" + key + "> to <" + sE + '>');
						}
                    }
                    else
                    {
                        if (log.isDebugEnabled())
                        {
							log.debug("     error expanding property " + key);
						}

						result.append('$').append(key);
					}

					result.append(ch);
					inDollarBlock = false;
					key = new StringBuilder(20);
				}
            }
        }

        // if still expanding and end of string found, then attempt to expand anyway
        if (inDollarBlock)
        {
            if (props.containsKey(key.toString()))
            {
                // all found, do some expansion!!
                Object expandedProp = props.get((key.toString()));

				// append the value unformatted
				if (expandedProp != null)
				{
					result.append(expandedProp.toString());
				}

                if (log.isDebugEnabled())
                {
                    log.debug("    expanded key <" + key + "> to <" + expandedProp + '>');
                }
            }
            else
            {
                if (log.isDebugEnabled())
                {
                    log.debug("     error expanding property " + key);
                }

                result.append('$').append(key);
            }
        }

		return result.toString();
	}

	/**
	 * Pattern choice goes in this order: a "DecimalFormat" custom field, then the session user's
	 * display preference, then DEFAULT_DECIMAL_PATTERN. A new format is resolved for every number
	 * that is expanded.
	 */
	protected DecimalFormat getDecimalFormat(HashMap props)
	{
		/*
		 * Order of processing: Check property first, set value in DecimalFormat
		 * object and return it.
		 */
		DecimalFormat format = null;
		String pattern = (String) props.get("DecimalFormat");
		if (pattern == null)
		{
			// did not find prop, can we get data from user
			try
			{
				User user = getUser();

				if (user != null)
				{
					// The preference's format is used as returned. A null display preference
					// throws here and falls back to the default pattern.
					format = user.getDisplayPreference().getDecimalFormat();

					if (log.isDebugEnabled())
					{
						log.debug(" using user decimal format " + format);
					}
				}
				else
				{
					// if cannot get user, then use default
					format = new DecimalFormat(
							SendEmailActionC.DEFAULT_DECIMAL_PATTERN);

					if (log.isDebugEnabled())
					{
						log.debug(" using default decimal format "
								+ SendEmailActionC.DEFAULT_DECIMAL_PATTERN);
					}
				}
			}
			catch (Exception e)
			{
				// fall back to the default format
				format = new DecimalFormat(
						SendEmailActionC.DEFAULT_DECIMAL_PATTERN);

				if (log.isDebugEnabled())
				{
					log.debug(" using default decimal format "
							+ SendEmailActionC.DEFAULT_DECIMAL_PATTERN);
				}
			}

		}
		else
		{
			// The pattern comes from the "DecimalFormat" custom field. An invalid pattern throws
			// IllegalArgumentException out of expandString.
			format = new DecimalFormat(pattern);

			if (log.isDebugEnabled())
			{
				log.debug(" using supplied decimal format " + pattern);
			}
		}

		return format;
	}

    /**
     * Returns the current session's user, which may be null. Any failure getting the session or
     * user becomes IdcObjectNotFoundException.
     */
    protected User getUser()
            throws IdcObjectNotFoundException
    {
        User user = null;
        IdcSessionManager mgr = null;
        IdcSessionContext ctxt = null;

        try
        {
            mgr = IdcSessionManager.getInstance();
            ctxt = mgr.getSessionContext();
            user = (User) ctxt.getUser();
        }
        catch (Exception e)
        {
            if (log.isDebugEnabled())
            {
                log.debug("QueryService: error when getting a user", e);
                log.debug("QueryService:   IdcSessionC->current thread = " + Thread.currentThread());
                log.debug("QueryService:   IdcSessionC->sess mgr = " + mgr);
                log.debug("QueryService:   IdcSessionC->sess ctxt = " + ctxt);
                log.debug("QueryService:   IdcSessionC->user = " + user);
            }

            throw new IdcObjectNotFoundException();
        }

        return user;
    }
}
