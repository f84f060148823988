package com.galtaren.xml;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.util.HashSet;
import java.util.Set;

import javax.servlet.ReadListener;
import javax.servlet.ServletInputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.junit.Test;

/**
 * The servlet writes the body of a request to a new Trade_&lt;time&gt;.xml file in the working
 * directory, as the servlet container hands the request to it.
 */
public class XMLWriterTest {

    @Test
    public void postedXmlIsWrittenToANewTradeFile() throws Exception {
        byte[] body = "<trade id=\"T1\"><amount>1000000</amount></trade>".getBytes("UTF-8");
        // Trade files already in the working directory are noted first, so that only the file this
        // request writes is counted and deleted.
        Set<String> before = tradeFiles();

        new XMLWriter().service(request("POST", body), response());

        Set<String> written = tradeFiles();
        written.removeAll(before);
        assertEquals(1, written.size());
        File file = new File(written.iterator().next());
        try {
            assertArrayEquals(body, Files.readAllBytes(file.toPath()));
        } finally {
            file.delete();
        }
    }

    private static Set<String> tradeFiles() {
        Set<String> names = new HashSet<String>();
        for (String name : new File(".").list()) {
            if (name.startsWith("Trade_") && name.endsWith(".xml")) names.add(name);
        }
        return names;
    }

    /**
     * The proxy answers only getMethod, getInputStream and getProtocol. Every other method returns
     * null, and a method with a primitive return type would throw NullPointerException on that
     * null.
     */
    private static HttpServletRequest request(final String method, byte[] body) {
        final ByteArrayInputStream in = new ByteArrayInputStream(body);
        final ServletInputStream sin = new ServletInputStream() {
            public int read() { return in.read(); }
            // Finished once every byte of the body has been read.
            public boolean isFinished() { return in.available() == 0; }
            public boolean isReady() { return true; }
            public void setReadListener(ReadListener l) { }
        };
        return (HttpServletRequest) Proxy.newProxyInstance(XMLWriterTest.class.getClassLoader(),
                new Class[] { HttpServletRequest.class }, (p, m, a) -> {
                    switch (m.getName()) {
                    case "getMethod": return method;
                    case "getInputStream": return sin;
                    case "getProtocol": return "HTTP/1.1";
                    default: return null;
                    }
                });
    }

    /**
     * Every response method returns null, so nothing sent back is checked. Only the file written
     * counts.
     */
    private static HttpServletResponse response() {
        return (HttpServletResponse) Proxy.newProxyInstance(XMLWriterTest.class.getClassLoader(),
                new Class[] { HttpServletResponse.class }, (p, m, a) -> null);
    }
}
