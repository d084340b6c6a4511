package ch.e2e.builder.regtest.event;

import java.util.EventObject;

/**
 * This event is produced if the difference pane is to be refreshed in order to
 * generate new differences (compared to the time when it was open the last
 * time).
 */
public class RefreshDiffPaneEvent extends EventObject {

    public RefreshDiffPaneEvent(Object source) {
        super(source);
    }

}
