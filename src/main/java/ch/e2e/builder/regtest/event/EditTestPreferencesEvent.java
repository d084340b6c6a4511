package ch.e2e.builder.regtest.event;

import ch.e2e.builder.regtest.testsuite.Testcase;

import java.util.EventObject;

/** Event that is produced if the test preferences should be edited. */
public class EditTestPreferencesEvent extends EventObject {

    private Testcase test;

    public EditTestPreferencesEvent(Object source, Testcase test) {
        super(source);
        this.test = test;
    }

    public Testcase getTest() {
        return test;
    }

}
