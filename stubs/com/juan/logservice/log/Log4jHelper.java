// Stand-in for the maker's log service library class com.juan.logservice.log.Log4jHelper (not served by
// any registry): log4j 1.2 loggers writing to a file in the application's files folder.
package com.juan.logservice.log;

import com.juan.logservice.Log4jApplication;

import org.apache.log4j.FileAppender;
import org.apache.log4j.Logger;
import org.apache.log4j.PatternLayout;

import java.io.File;
import java.io.IOException;

public class Log4jHelper {

    /** the logger called name, appending to file (in the files folder) with the layout pattern */
    public static Logger getLogger(String name, String file, String pattern) throws IOException {
        Logger logger = Logger.getLogger(name);
        String path = new File(Log4jApplication.getApplication().getFilesDir(), file).getPath();
        if (logger.getAppender(path) == null) {
            // one event per line
            FileAppender appender = new FileAppender(new PatternLayout(pattern + "%n"), path, true);
            appender.setName(path);
            logger.addAppender(appender);
        }
        return logger;
    }
}
