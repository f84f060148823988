/*
 * Two timing samples printed to standard output without assertions. One prints the seconds between
 * two parsed timestamps, and the other compares lookup times in a small and a large
 * ConcurrentHashMap.
 */
package com.galtaren.test;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class SampleTestCaseC extends TestCaseC {
    public SampleTestCaseC(String aName) {
        super(aName);
    }

    public void testsample1() throws ParseException {
        String d1 = "2011-01-05 13:15:31";
        // When parsing with yy, a year with more than two digits such as "2011" is taken
        // literally.
        DateFormat formatter = new SimpleDateFormat("yy-MM-dd HH:mm:ss");
         Date date = formatter.parse(d1);
        d1 = "2011-01-02 15:59:00";
        Date date1 = formatter.parse(d1);
        // 5 Jan 13:15:31 minus 2 Jan 15:59:00 is 3 days less 9809 s, so 249391.0 is printed when
        // the default zone has no clock change between the two times.
        System.out.print((date.getTime()-date1.getTime())/1000.0);
    }

    public void testSample() {
        try {
            Map<String, Integer> map1 = new ConcurrentHashMap<String, Integer>(100);
            for (int i = 0; i < 100; i++) {
                map1.put("Key1"+i, i);
            }

            Map<String, Integer> map2 = new ConcurrentHashMap<String, Integer>(100000);
            for (int i = 0; i < 100000; i++) {
                map2.put("Key1"+i, i);
            }

            long now = System.nanoTime();
            for (int i = 0; i < 100; i++) {
                // "Key199" is present, from i = 99; the elapsed time is printed in raw
                // nanoseconds.
                map1.get("Key199");
            }
            System.out.println("Time1 is "+(System.nanoTime() - now));

            now = System.nanoTime();
            for (int i = 0; i < 100; i++) {
                // "Key19999" is present, from i = 9999, so both loops time hits.
                map2.get("Key19999");
            }
            System.out.println("Time2 is "+(System.nanoTime() - now));
        }
        catch (Exception e) {
            e.printStackTrace();
            fail();
        }
    }

}
