/* Stand-in for the application server's logging levels (host product, not rebuilt): the DEBUG level the project logs at. */
package com.fensalor.logging;

import java.util.logging.Level;

public class Level2 extends Level {

    private static final long serialVersionUID = 1L;

    public static final Level2 DEBUG = new Level2("DEBUG", 500);

    public static final Level2 ERROR = new Level2("ERROR", 950);

    public static final Level2 FATAL = new Level2("FATAL", 1100);

    protected Level2(String name, int value) {
        super(name, value);
    }
}
