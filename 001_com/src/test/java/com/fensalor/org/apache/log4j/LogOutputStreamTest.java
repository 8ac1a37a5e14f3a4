/*
 * Checks that LogOutputStream turns written bytes into log4j records. An in-memory appender on
 * logger "test.los" stores each event as its level and rendered message. The stream is then
 * written, flushed and closed, and the stored list must hold exactly two WARN records with the
 * trailing CR/LF bytes removed.
 */
package com.fensalor.org.apache.log4j;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.AppenderSkeleton;
import org.apache.log4j.spi.LoggingEvent;
import org.junit.Test;

public class LogOutputStreamTest {

    @Test
    public void eachFlushLogsOneRecordWithoutTrailingLineBreaks() throws Exception {
        final List<String> records = new ArrayList<String>();
        org.apache.log4j.Logger target = org.apache.log4j.Logger.getLogger("test.los");
        target.setLevel(org.apache.log4j.Level.INFO);
        target.addAppender(new AppenderSkeleton() {
            protected void append(LoggingEvent event) {
                records.add(event.getLevel() + " " + event.getRenderedMessage());
            }

            public void close() {
            }

            public boolean requiresLayout() {
                return false;
            }
        });

        LogOutputStream out = new LogOutputStream("test.los", Level.WARN);
        out.write("first line\r\n\n".getBytes());
        out.flush();
        out.write("second".getBytes());
        out.close();
        // Exactly two records are expected: one for the text flushed before close and one for
        // "second". A flush after close must therefore log neither that text again nor an empty
        // record.
        out.flush();

        assertEquals(2, records.size());
        assertEquals("WARN first line", records.get(0));
        assertEquals("WARN second", records.get(1));
    }
}
