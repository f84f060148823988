package com.galtaren.time;

import java.sql.Timestamp;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class IdcSimpleDateFormatTest {

    @Test
    public void theDbDateTimeFormatKeepsAnAfternoonHour() {
        Timestamp afternoon = Timestamp.valueOf("2020-03-05 13:05:09.0");
        assertEquals(afternoon.toString(),
                DateTimeFactory.newIdcSimpleDateFormat(IdcSimpleDateFormat.FORMAT_DATETIME_DB_2).format(afternoon));
    }
}
