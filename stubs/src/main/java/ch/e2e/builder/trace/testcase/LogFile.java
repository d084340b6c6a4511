/* Stand-in for the trace module of the E2E Builder (ch.e2e.builder.trace): the response log of a
 * recorded test case (response.log). Small working replacement, not the original. */
package ch.e2e.builder.trace.testcase;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;

/**
 * A log file written while a recorded test case was run.
 */
public class LogFile {
    private final File file;

    public LogFile(File file) {
        this.file = file;
    }

    public File getFile() {
        return file;
    }

    public boolean exists() {
        return file.isFile();
    }

    /**
     * @return the lines of the log (read byte per character), empty if there is no log
     * @throws IOException if the log cannot be read
     */
    public List<String> readLines() throws IOException {
        return exists() ? Files.readAllLines(file.toPath(), StandardCharsets.ISO_8859_1) : Collections.<String>emptyList();
    }

    public String toString() {
        return file.getPath();
    }
}
