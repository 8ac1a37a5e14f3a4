package com.fensalor.esb.base.logging;

import com.fensalor.esb.base.util.io.IOUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public class FileLogAnalyzer {

    public static final String LOG_HEAD = "\u0002";

    public static File searchLogByPrefix(final File logDir, final Date startDate, final Date endDate, String ... prefix) throws IOException, ParseException {
        String head = LoggerManager.getPrefix(prefix);
        List<FileInputStream> logFiles = null;
        if (!logDir.isDirectory()) {
            logFiles = new ArrayList<FileInputStream>(1);
            logFiles.add(new FileInputStream(logDir));
        } else {
            logFiles = filterFile(logDir, startDate, endDate);
        }
        File tempFile = null;
        try {
            tempFile = File.createTempFile("esbtemp", ".log");
            writeLogToFile(logFiles, startDate, endDate, head, tempFile);
        } finally {
            for (FileInputStream in : logFiles) {
                    try {
                        in.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
            }
        }
        return tempFile;
    }

    private static void writeLogToFile(final List<FileInputStream> logFiles, final Date startDate, final Date endDate, String head, final File destFile) throws IOException, ParseException {
        PrintStream out = null;
        BufferedReader reader = null;
        // widen the time range by one second on each side
        Date rangeStart = null;
        Date rangeEnd = null;
        if (startDate != null) {
            rangeStart = new Date(startDate.getTime() - 1000l);
        }
        if (endDate != null) {
            rangeEnd = new Date(endDate.getTime() + 1000l);
        }
        try {
            out = new PrintStream(new FileOutputStream(destFile), false, "utf-8");
            for (FileInputStream in : logFiles) {
                reader = new BufferedReader(new InputStreamReader(in, "utf-8"));
                String line = null;
                boolean lastMatch = false;
                while ((line = reader.readLine()) != null) {
                    if (line.startsWith(head)) {
                        Date logDate = parseDateFromLogLine(line);
                        if (rangeStart != null && logDate.before(rangeStart)) {
                            continue;
                        }
                        if (rangeEnd != null && logDate.after(rangeEnd)) {
                            return;
                        }
                        out.println(line.substring(line.indexOf('|') + 1));
                        lastMatch = true;
                    } else if (line.startsWith(LOG_HEAD)) {
                        lastMatch = false;
                    } else if (lastMatch) {
                        out.println(line);
                    }
                }
            }
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (out != null) {
                    try {
                        out.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
            }
        }
    }

    private static List<FileInputStream> filterFile(File logDir, final Date startDate, final Date endDate) {
        File[] logFiles = logDir.listFiles(new FileFilter() {
            public boolean accept(File file) {
                if (file.getName().endsWith(".log")) {
                    return true;
                }
                return false;
            }
        });
        List<FileInputStream> resultFiles = new ArrayList<FileInputStream>(logFiles.length);
        List<Date> logStartDates = new ArrayList<Date>(logFiles.length);
        for (File file : logFiles) {
            FileInputStream in = null;
            try {
                in = new FileInputStream(file);
                Date logStartDate = getStartLogDate(in);
                if (logStartDate != null && (endDate == null || !logStartDate.after(endDate))) {
                    in.getChannel().position(0l);
                    resultFiles.add(in);
                    logStartDates.add(logStartDate);
                } else {
                    in.close();
                }
            } catch (Throwable t) {
                t.printStackTrace();
                if (in != null) {
                    try {
                        in.close();
                    } catch (IOException ioe) {
                    }
                }
            }
        }
        int len = logStartDates.size();
        for (int i = 0; i < len; i++) {
            for (int j = i + 1; j < len; j++) {
                Date d1 = logStartDates.get(i);
                Date d2 = logStartDates.get(j);
                if (d1.after(d2)) {
                    Collections.swap(logStartDates, i, j);
                    Collections.swap(resultFiles, i, j);
                }
            }
        }
        if (startDate != null) {
            //get the last log file before startDate
            int len1 = logStartDates.size();
            for (int i = 1; i < len1; i++) {
                if (logStartDates.get(i).before(startDate)) {
                    IOUtil.close(resultFiles.remove(0));
                }
            }
        }
        return resultFiles;
    }

    private static Date getStartLogDate(FileInputStream logFile) throws IOException, ParseException {
        byte[] buf = new byte[200];
        int len = logFile.read(buf);
        if (len > 0) {
            String line = new String(buf, 0, len);
            if (line != null && line.startsWith(LOG_HEAD)) {
                return parseDateFromLogLine(line);
            }
        }
        return null;
    }

    private static Date parseDateFromLogLine(String line) throws ParseException {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
        int index = line.indexOf('|') + 1;
        String dateStr = line.substring(index, index + 23);
        return dateFormat.parse(dateStr);
    }

}
