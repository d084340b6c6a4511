/*
 * Wraps one OptionContainer for drag and drop under a single data flavor whose representation
 * class is OptionContainer, handing back the very object it was given.
 */
package ch.e2e.builder.regtest.gui;

import ch.e2e.test.OptionContainer;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.IOException;

/**
 * Transfers the options of a test suite (drag and drop in the test suite tree).
 */
public class OptionContainerTransferable implements Transferable {
  /**
   * The flavor is built from the OptionContainer class, with the class name as its human-readable
   * name.
   */
  public static final DataFlavor OPTION_CONTAINER_DATA_FLAVOR = new DataFlavor(OptionContainer.class, OptionContainer.class.getName());

  private OptionContainer optionContainer;

  public OptionContainerTransferable(OptionContainer optionContainer) {
    this.optionContainer = optionContainer;
  }

  public DataFlavor[] getTransferDataFlavors() {
    return new DataFlavor[] { OPTION_CONTAINER_DATA_FLAVOR };
  }

  public boolean isDataFlavorSupported(DataFlavor flavor) {
    return OPTION_CONTAINER_DATA_FLAVOR.equals(flavor);
  }

  public OptionContainer getTransferData(DataFlavor flavor)
         throws UnsupportedFlavorException, IOException {
    if (isDataFlavorSupported(flavor)) {
      return optionContainer;
    } else {
      // Any other flavor is rejected with UnsupportedFlavorException, as the Transferable contract
      // requires.
      throw new UnsupportedFlavorException(flavor);
    }
  }
}
