package com.galtaren.xml;

import com.galtaren.log.Log;
import com.galtaren.log.LogFactory;

import java.io.BufferedInputStream;
import java.io.FileOutputStream;
import java.io.PrintStream;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
* <b>Writes out XML from an HTTP Post to a file</b><p>
*
* @see javax.servlet.http.HttpServlet
*/
public class XMLWriter extends HttpServlet
{
    protected Log log = LogFactory.getLog("com.galtaren.xml.XMLWriter");

   /**
    * <b>Reads the body of the request and writes it to a file</b><p>
    *
    * @param  req      request
    * @param  resp     response
    */
    protected void doPost(HttpServletRequest req, HttpServletResponse resp)
    {
        log.debug("XMLWriter: doPost called");
        try
        {
            BufferedInputStream bis = new BufferedInputStream(req.getInputStream());
            // The name is relative, so the file lands in the working directory of the server
            // process.
            String fileName = "Trade_" + System.currentTimeMillis() + ".xml";

            log.debug("XMLWriter: output fileName is "+fileName);

            // Each read fills at most 10240 bytes and may return fewer, so only bytes_read bytes
            // of the buffer are written.
            byte[] b = new byte[10240];
            int bytes_read=0;

            PrintStream ps = new PrintStream(new FileOutputStream(fileName));
            while ((bytes_read = bis.read(b)) != - 1)
            {
                log.info("XMLWriter: bytes read: "+bytes_read);
                ps.write(b, 0, bytes_read);
            }

            ps.close();
            // PrintStream swallows IOExceptions and only checkError reports them; checking after
            // close also covers the final flush.
            if (ps.checkError())
            {
                log.error("XMLWriter: error writing output file " + fileName);
                resp.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
                return;
            }

            log.debug("XMLWriter:  wrote xml to output file " + fileName);
        }
        catch (Exception e)
        {
            log.error("XMLWriter: error in doPost", e);
            resp.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
        }
    }

   /**
    * <b>Handles a GET by passing it on to doPost</b><p>
    *
    * @param   req     request
    * @param   resp    response
    */
    protected void doGet(HttpServletRequest req, HttpServletResponse resp)
    {
        log.debug("XMLWriter: doGet called, redirecting to doPost");
        // GET takes the same path, so a GET with an empty body still creates an empty file.
        doPost(req,resp);
    }
}
