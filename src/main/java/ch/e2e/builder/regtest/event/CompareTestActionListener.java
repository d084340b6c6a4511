package ch.e2e.builder.regtest.event;

import java.util.EventListener;

/**
 * This interface is used to listen for comparison events for testcases.
 */
public interface CompareTestActionListener extends EventListener {

    public void compareTestAdded(CompareTestActionEvent e);

    public void compareTestRemoved(CompareTestActionEvent e);
}
