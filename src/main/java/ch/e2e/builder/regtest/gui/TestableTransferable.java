/*
 * Wraps one test object so it can move through AWT data transfer, such as drag and drop or the
 * clipboard. Each nested subclass fixes the object's type and passes its matching flavor to the
 * shared constructor, so every instance offers exactly two flavors: its own and the generic
 * Testable flavor. Flavor checks and data lookups both run against that two-entry array.
 */
package ch.e2e.builder.regtest.gui;

import ch.e2e.builder.regtest.testsuite.Library;
import ch.e2e.builder.regtest.testsuite.LibraryChildSuite;
import ch.e2e.builder.regtest.testsuite.Testcase;
import ch.e2e.builder.regtest.testsuite.TreeTestSuite;
import ch.e2e.test.Testable;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.IOException;

public abstract class TestableTransferable<T extends Testable> implements Transferable {
  /**
   * Each flavor carries its class as the representation class and the class name as its readable
   * name, so flavors for different classes never compare equal.
   */
  public static final DataFlavor LIBRARY_CHILD_SUITE_DATA_FLAVOR = new DataFlavor(LibraryChildSuite.class, LibraryChildSuite.class.getName());
  public static final DataFlavor LIBRARY_DATA_FLAVOR = new DataFlavor(Library.class, Library.class.getName());
  public static final DataFlavor TESTCASE_DATA_FLAVOR = new DataFlavor(Testcase.class, Testcase.class.getName());
  public static final DataFlavor TESTABLE_DATA_FLAVOR = new DataFlavor(Testable.class, Testable.class.getName());
  public static final DataFlavor TESTSUITE_DATA_FLAVOR = new DataFlavor(TreeTestSuite.class, TreeTestSuite.class.getName());

  private T testData;
  private DataFlavor[] flavors;

  /**
   * Being private, only the nested subclasses below can call this, which keeps each object paired
   * with its own type's flavor.
   */
  private TestableTransferable(T testable, DataFlavor flavor) {
    testData = testable;
    // The specific flavor comes first, then the generic one, following the Transferable order of
    // richest description first.
    flavors = new DataFlavor[] { flavor, TESTABLE_DATA_FLAVOR };
  }

  public DataFlavor[] getTransferDataFlavors() {
    // Returns a copy so callers cannot change the stored flavors.
    return flavors.clone();
  }

  public boolean isDataFlavorSupported(DataFlavor flavor) {
    for (DataFlavor supported : flavors) {
      if (supported.equals(flavor)) {
        return true;
      }
    }
    return false;
  }

  /**
   * The same object comes back for either of its two flavors, so a target that asks for
   * TESTABLE_DATA_FLAVOR accepts every kind. A TestcaseTransferable asked for
   * TESTSUITE_DATA_FLAVOR throws.
   */
  public T getTransferData(DataFlavor flavor)
         throws UnsupportedFlavorException, IOException {
    if (isDataFlavorSupported(flavor)) {
        return testData;
    } else {
        throw new UnsupportedFlavorException(flavor);
    }
  }

  public static class TestsuiteTransferable extends TestableTransferable<TreeTestSuite> {
    public TestsuiteTransferable(TreeTestSuite testsuite) {
      super(testsuite, TESTSUITE_DATA_FLAVOR);
    }
  }

  public static class TestcaseTransferable extends TestableTransferable<Testcase> {
    public TestcaseTransferable(Testcase testcase) {
      super(testcase, TESTCASE_DATA_FLAVOR);
    }
  }

  public static class LibraryTransferable extends TestableTransferable<Library> {
    public LibraryTransferable(Library library) {
      super(library, LIBRARY_DATA_FLAVOR);
    }
  }

  public static class LibraryChildSuiteTransferable extends TestableTransferable<LibraryChildSuite> {
    public LibraryChildSuiteTransferable(LibraryChildSuite testsuite) {
      super(testsuite, LIBRARY_CHILD_SUITE_DATA_FLAVOR);
    }
  }
}
