/*
 * Rule action that describes an email message: sender, To and CC addresses, subject, body, extra
 * MIME body parts, and whether it is sent asynchronously. For both recipient lists, single setters
 * sit next to add methods and whole-collection setters. The interface only declares accessors, so
 * sending is left to implementations, along with a list of formatter keys marked non-display.
 */
package com.galtaren.rule;

import java.util.ArrayList;
import java.util.Collection;

import javax.mail.BodyPart;

public interface SendEmailAction extends RuleAction {

    public String getFrom();

    public void setFrom(String from);

    public Collection getTos();

    public void setTo(String to);

    public void addTos(String to);

    public void setTos(Collection tos);

    public Collection getCCs();

    public void setCC(String cc);

    public void addCCs(String cc);

    public void setCCs(Collection ccs);

    public String getSubject();

    public void setSubject(String subject);

    public String getBody();

    public void setBody(String body);

    public ArrayList getNonDisplayFormaterKeyList();

    public void setNonDisplayFormaterKeyList(ArrayList list);

    public BodyPart[] getBodyParts();

    public void setBodyParts(BodyPart[] bodyParts);

    public boolean isSendEmailAsynchronously();

    public void setSendEmailAsynchronously(boolean b);
}
