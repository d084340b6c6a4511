package ch.e2e.builder.regtest.tools;

import ch.e2e.builder.trace.testcase.LogFile;

import java.io.IOException;

/**
 * Reads the response log of a recorded test case.
 */
public class ResponseLogReader {
    /** Level of the entries written while a test case is traced. */
    private static final String TRACE_LEVEL = "TRACE";

    private final LogFile logFile;

    public ResponseLogReader(LogFile logFile) {
        this.logFile = logFile;
    }

    /**
     * @return true if the log holds trace entries: lines with the level word TRACE
     *         (e.g. <code>2024-05-02 10:15:01 TRACE sending request</code>)
     */
    public boolean containsTrace() {
        boolean result = false;
        if (logFile != null && logFile.exists()) {
            try {
                for (String line : logFile.readLines()) {
                    for (String word : line.trim().split("\\s+")) {
                        result = result || word.equals(TRACE_LEVEL) || word.equals("[" + TRACE_LEVEL + "]");
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return result;
    }
}
