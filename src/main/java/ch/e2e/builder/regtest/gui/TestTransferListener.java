/*
 * Callbacks that carry out tests or option containers moved by drag-and-drop.
 */
package ch.e2e.builder.regtest.gui;

import java.util.EventListener;

public interface TestTransferListener extends EventListener {
  void moveTest(TestTransferEvent transferEvent);
  void moveOptions(TestTransferEvent transferEvent);
}
