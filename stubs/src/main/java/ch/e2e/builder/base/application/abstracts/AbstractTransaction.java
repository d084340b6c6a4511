/* Stand-in for the E2E Builder host application (ch.e2e.builder.base): plain stand-in, a piece of work
 * that the host runs on a target off the event thread (see DoTransactionEvent). */
package ch.e2e.builder.base.application.abstracts;

public abstract class AbstractTransaction {

    public abstract void doTransaction(Object target) throws Exception;
}
