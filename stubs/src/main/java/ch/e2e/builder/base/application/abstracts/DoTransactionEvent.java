/* Stand-in for the E2E Builder host application (ch.e2e.builder.base): plain stand-in, asks the host
 * (E2EBuilder) to run a transaction on a target in a new thread. */
package ch.e2e.builder.base.application.abstracts;

import java.util.EventObject;

public class DoTransactionEvent extends EventObject {

    private final AbstractTransaction transaction;
    private final Object target;

    public DoTransactionEvent(Object source, AbstractTransaction transaction, Object target) {
        super(source);
        this.transaction = transaction;
        this.target = target;
    }

    public AbstractTransaction getTransaction() {
        return transaction;
    }

    public Object getTarget() {
        return target;
    }
}
