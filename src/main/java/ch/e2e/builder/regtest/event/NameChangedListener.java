package ch.e2e.builder.regtest.event;

import java.util.EventListener;

/**
 * This listener listens for name changes in a testsuite/testcase.
 */
public interface NameChangedListener extends EventListener {

    /**
     * @param e the event
     */
    public void nameChanged(NameChangedEvent e);

}
