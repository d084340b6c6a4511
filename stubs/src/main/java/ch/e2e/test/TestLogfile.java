/* Stand-in for the maker's test library (ch.e2e.test): the log file a test suite run writes its outcomes to. */
package ch.e2e.test;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.nio.charset.StandardCharsets;

public class TestLogfile {
    private final File logfile;
    private boolean append;

    /**
     * @param append false: the first line logged replaces an existing file; true: lines are added to it
     */
    public TestLogfile(File logfile, boolean append) {
        this.logfile = logfile;
        this.append = append;
    }

    public File getLogfile() {
        return logfile;
    }

    public boolean exists() {
        return logfile.exists();
    }

    /** Deletes the file; the next line logged starts a new one. */
    public synchronized boolean delete() {
        return logfile.delete();
    }

    /** Appends one line. */
    public synchronized void log(String line) {
        logfile.getParentFile().mkdirs();
        try (Writer writer = new FileWriter(logfile, StandardCharsets.UTF_8, append)) {
            writer.write(line);
            writer.write(System.lineSeparator());
            append = true;
        } catch (IOException e) {
            System.err.println("Could not write log file '" + logfile + "': " + e.getMessage());
        }
    }

    @Override
    public String toString() {
        return logfile.getName();
    }
}
