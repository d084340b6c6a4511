package ch.e2e.builder.regtest.gui;

import ch.e2e.builder.regtest.testsuite.TestSuiteOptions;
import ch.e2e.test.OptionContainer;
import ch.e2e.test.Testable;

import java.util.EventObject;

/**
 * <dl><dt><b>Source code information:</b></dt><dd>
 * Class {@code ch.e2e.builder.regtest.gui.TestTransferEvent.java}<br>
 * Event object for test and testsuite changes.
 * </dd></dl>
 */
public class TestTransferEvent extends EventObject {

    private Testable           testToMove;
    private Testable           testBefore;
    private OptionContainer    optionContainer;
    private TestSuiteOptions   newOptions;
    
    /**
     * Creates a new TestTransferEvent which is fired when options where changed.
     *
     * @param source The object on which the Event occurred.
     * @param optionContainer    Container with old settings
     * @param newOptions         Container with new settings
     */
    public TestTransferEvent (Object source,
                               OptionContainer optionContainer,
                               TestSuiteOptions newOptions) {
        super (source);
        this.optionContainer = optionContainer;
        this.newOptions = newOptions;
    }

    /**
     * Creates a new TestTransferEvent which is fired when a test (suite)
     * should be moved.
     *
     * @param source The object on which the Event occurred.
     * @param testToMove The test (suite) to move.
     * @param testBefore   the test before which the test (suite) will be inserted.
     */
    public TestTransferEvent(Object source, Testable testToMove, Testable testBefore) {
        super( source);
        this.testToMove = testToMove;
        this.testBefore = testBefore;
    }

    /**
     * Gets the Test to acts on.
     *
     * @return The test to act on.
     */
    public Testable getTestToMove() {
        return testToMove;
    }

    public Testable getTestBefore() {
		return testBefore;
	}
    /**
     * The OptionsContainer which was changed.
     *
     * @return The changed option containter
     */
    public OptionContainer getOptionContainer() {
        return optionContainer;
    }

    /**
     * The new settings for the container.
     *
     * @return container with new settings.
     */
    public TestSuiteOptions getNewOptions() {
        return newOptions;
    }

} // TestTransferEvent
