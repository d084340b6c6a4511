/*
 * Drag-and-drop support for a JTree of tests. createTransferable wraps the first selected node in
 * a transferable chosen by its type. canImport decides, per data flavor, whether the node under
 * the drop point may receive it. importData turns an accepted MOVE drop into an event for every
 * registered TestTransferListener. The handler does not modify the tree itself; the listeners do.
 * Library membership is checked both through LibrariesRoot.isInLibraryTree and through the nodes'
 * own isInLibrary, which keeps drags from crossing between the libraries tree and ordinary suites.
 */
package ch.e2e.builder.regtest.gui;

import ch.e2e.builder.regtest.model.TreePathElement;
import ch.e2e.builder.regtest.testsuite.LibrariesRoot;
import ch.e2e.builder.regtest.testsuite.Library;
import ch.e2e.builder.regtest.testsuite.LibraryChildSuite;
import ch.e2e.builder.regtest.testsuite.TestSuiteOptions;
import ch.e2e.builder.regtest.testsuite.TestSuiteRoot;
import ch.e2e.builder.regtest.testsuite.Testcase;
import ch.e2e.builder.regtest.testsuite.TreeTestSuite;
import ch.e2e.test.OptionContainer;
import ch.e2e.test.Testable;

import java.awt.datatransfer.Transferable;

import javax.swing.JComponent;
import javax.swing.JTree;
import javax.swing.TransferHandler;
import javax.swing.event.EventListenerList;
import javax.swing.tree.TreePath;

public class TestTransferHandler extends TransferHandler {
    /**
     * Holds the listeners that fireMoveTest and fireMoveOptions notify. EventListenerList does not
     * reject duplicates, so a listener added twice is notified twice per drop.
     */
    private EventListenerList listeners = new EventListenerList();

    public void addTestTransferListener(TestTransferListener l) {
        listeners.add(TestTransferListener.class, l);
    }

    public void removeTestTransferListener(TestTransferListener l) {
        listeners.remove(TestTransferListener.class, l);
    }

    /**
     * Only MOVE is offered, so copy or link gestures cannot start from the tree. importData also
     * rejects any drop action other than MOVE.
     */
    public int getSourceActions(JComponent c) {
        return MOVE;
    }

    protected Transferable createTransferable(JComponent c) {
        // Non-tree components yield null, and Swing then starts no drag.
        if (c instanceof JTree == false) {
            return null;
        }

        JTree tree = (JTree) c;

        Transferable transferable = null;

        // getSelectionPath returns only the first selected path, so with several nodes selected
        // only one of them is dragged.
        TreePath path = tree.getSelectionPath();

        if (path != null) {
            Object component = path.getLastPathComponent();

            if (component instanceof Testcase) {
                Testcase testcase = (Testcase) component;

                // A testcase is draggable when it sits under the libraries tree or belongs to no
                // library at all. A testcase that belongs to a library but is shown outside the
                // libraries tree is not draggable.
                if (LibrariesRoot.isInLibraryTree(testcase) || testcase.isInLibrary() == false) {
                    transferable = new TestableTransferable.TestcaseTransferable(testcase);
                }
            }
            else if (component instanceof LibraryChildSuite) {
                // Library child suites get their own flavor, so canImport can limit them to drops
                // within the same library.
                transferable = new TestableTransferable.LibraryChildSuiteTransferable(
                        (LibraryChildSuite) component);
            }
            else if (component instanceof Library) {
                // libraries themselves cannot be dragged
            }
            else if (component instanceof TreeTestSuite) {
                // The Library branch comes first, so a Library node stops there even if it is also
                // a TreeTestSuite.
                TreeTestSuite testsuite = (TreeTestSuite) component;

                // The root suite and suites inside a library cannot be dragged.
                if (component instanceof TestSuiteRoot == false && testsuite.isInLibrary() == false) {
                    transferable = new TestableTransferable.TestsuiteTransferable(testsuite);
                }
            }
            else if (component instanceof OptionContainer) {
                // Option containers travel with a separate flavor that only TestSuiteOptions nodes
                // accept.
                transferable = new OptionContainerTransferable((OptionContainer) component);
            }
        }

        // Null when nothing is selected or the node matches no draggable rule.
        return transferable;
    }

    public boolean canImport(TransferSupport support) {
        // Only drops onto a tree qualify; paste-style imports and other drop locations are
        // refused.
        if (support.isDrop() == false
                || support.getDropLocation() instanceof JTree.DropLocation == false) {
            return false;
        }

        boolean canImport = false;

        JTree.DropLocation dropLocation = (JTree.DropLocation) support.getDropLocation();
        TreePath dropPath = dropLocation.getPath();

        // A null path means the drop point is on no node, and canImport stays false.
        if (dropPath != null) {
            Object dropComponent = dropPath.getLastPathComponent();

            try {

                // Flavors are tested in a fixed order, and the first one the transferable supports
                // decides the outcome.
                if (support.isDataFlavorSupported(TestableTransferable.TESTCASE_DATA_FLAVOR)) {
                    // The dragged object is read during the drag to judge the target. Any failure
                    // here lands in the catch and leaves canImport false.
                    Testcase testcase = (Testcase) support.getTransferable().getTransferData(
                            TestableTransferable.TESTCASE_DATA_FLAVOR);

                    // A testcase cannot be dropped on itself. The target must be a TreePathElement
                    // so that its library membership can be checked.
                    if (testcase.equals(dropComponent) == false
                            && dropComponent instanceof TreePathElement) {
                        boolean targetInLibrary = LibrariesRoot
                                .isInLibraryTree((TreePathElement) dropComponent);
                        boolean sourceInLibrary = LibrariesRoot.isInLibraryTree(testcase);

                        // When both source and target are in the libraries tree, the drop is
                        // allowed only onto a Library node or a testcase whose getLibrary equals
                        // the source's. For example, a testcase of library A dropped on library
                        // B's node gives false.
                        if (targetInLibrary && sourceInLibrary) {
                            if (dropComponent instanceof Library) {
                                canImport = testcase.getLibrary().equals(
                                        ((Library) dropComponent).getLibrary());
                            }
                            else if (dropComponent instanceof Testcase) {
                                canImport = testcase.getLibrary().equals(
                                        ((Testcase) dropComponent).getLibrary());
                            }
                        }
                        else if (targetInLibrary == false && sourceInLibrary == false) {
                            // When neither side is in the libraries tree, the target may be any
                            // non-root suite that neither is nor lies in a library, or a testcase
                            // not in a library. Mixed cases, where one side is in the libraries
                            // tree and the other is not, skip both branches and stay false.
                            canImport = dropComponent instanceof TestSuiteRoot == false
                                    && ((dropComponent instanceof TreeTestSuite
                                            && ((TreeTestSuite) dropComponent).isLibrary() == false
                                            && ((TreeTestSuite) dropComponent).isInLibrary() == false) || (dropComponent instanceof Testcase && ((Testcase) dropComponent)
                                            .isInLibrary() == false));
                        }
                    }

                }
                else if (support.isDataFlavorSupported(TestableTransferable.TESTSUITE_DATA_FLAVOR)) {
                    TreeTestSuite testsuite = (TreeTestSuite) support.getTransferable()
                            .getTransferData(TestableTransferable.TESTSUITE_DATA_FLAVOR);

                    if (testsuite.equals(dropComponent) == false) {
                        if (dropComponent instanceof TreeTestSuite) {
                            TreeTestSuite dropTestsuite = ((TreeTestSuite) dropComponent);

                            // A suite target must be outside every library. A suite marked as
                            // library may only go onto a sibling sharing its tree parent or onto
                            // that parent itself. Any other suite is refused when its isDescendant
                            // reports true for the target.
                            canImport = dropTestsuite.isLibrary() == false
                                    && dropTestsuite.isInLibrary() == false
                                    && LibrariesRoot.isInLibraryTree(dropTestsuite) == false
                                    && ((testsuite.isLibrary()
                                    && (testsuite.getTreeParent().equals(
                                            dropTestsuite.getTreeParent()) || testsuite
                                            .getTreeParent().equals(dropTestsuite))) || (
                                    testsuite.isLibrary() == false && testsuite
                                            .isDescendant(dropTestsuite) == false));
                        }
                        else if (dropComponent instanceof Testcase) {
                            Testcase dropTestcase = (Testcase) dropComponent;

                            // The same rules apply to a testcase target. The testcase's tree
                            // parent takes the place of the suite's parent, and both library
                            // checks are made on the testcase.
                            canImport = LibrariesRoot.isInLibraryTree(dropTestcase) == false
                                    && dropTestcase.isInLibrary() == false
                                    && ((testsuite.isLibrary()
                                    && (testsuite.getTreeParent().equals(
                                            dropTestcase.getTreeParent()) || testsuite
                                            .getTreeParent().equals(dropTestcase))) || (
                                    testsuite.isLibrary() == false && testsuite
                                            .isDescendant(dropTestcase) == false));
                        }
                    }
                }
                else if (support.isDataFlavorSupported(TestableTransferable.LIBRARY_CHILD_SUITE_DATA_FLAVOR)) {
                    LibraryChildSuite testsuite = (LibraryChildSuite) support.getTransferable()
                            .getTransferData(TestableTransferable.LIBRARY_CHILD_SUITE_DATA_FLAVOR);

                    if (testsuite.equals(dropComponent) == false) {
                        // A library child suite may land only on its own Library node, or on a
                        // testcase in the libraries tree with the same library. In either case it
                        // is refused when isDescendant reports true for the target. The cast to
                        // TreePathElement is reached only after one of those two checks succeeded.
                        canImport = ((dropComponent instanceof Library && testsuite.getLibrary()
                                .equals(((Library) dropComponent).getLibrary())) || (dropComponent instanceof Testcase
                                && LibrariesRoot.isInLibraryTree((Testcase) dropComponent) && testsuite
                                .getLibrary().equals(((Testcase) dropComponent).getLibrary())))
                                && testsuite.isDescendant((TreePathElement) dropComponent) == false;
                    }
                }

                else if (support
                        .isDataFlavorSupported(OptionContainerTransferable.OPTION_CONTAINER_DATA_FLAVOR)) {
                    if (dropComponent instanceof TestSuiteOptions) {
                        OptionContainer container = (OptionContainer) support.getTransferable()
                                .getTransferData(
                                        OptionContainerTransferable.OPTION_CONTAINER_DATA_FLAVOR);

                        Testable owner = container.getOwner();

                        // Three conditions must hold: the container must belong to a
                        // TreeTestSuite, the target must not already have a key equal to the
                        // container's type, and the target must not be the owning suite's own
                        // options. Dropping options where they already are is therefore refused.
                        canImport = owner instanceof TreeTestSuite
                                && ((TestSuiteOptions) dropComponent).getKeys().contains(
                                        container.getType()) == false
                                && (dropComponent.equals(((TreeTestSuite) owner)
                                        .getTestSuiteOptions()) == false);
                    }
                }
            }
            catch (Exception ex) {
                // Any failure while reading transfer data is printed, and the drop is treated as
                // not importable.
                ex.printStackTrace();
            }
        }
        return canImport;
    }

    public boolean importData(TransferSupport support) {
        // Only basic checks are repeated here; the detailed rules live in canImport, which Swing
        // consults before offering the drop.
        if (support.isDrop() == false || support.getDropAction() != MOVE
                || support.getDropLocation() instanceof JTree.DropLocation == false) {
            return false;
        }

        boolean imported = false;

        JTree.DropLocation dl = (JTree.DropLocation) support.getDropLocation();
        TreePath dropPath = dl.getPath();

        if (dropPath != null) {
            Object dropComponent = dropPath.getLastPathComponent();

            try {

                // The general testable flavor is checked rather than the testcase, suite or
                // child-suite flavors, so one branch serves every transferable that offers it.
                if (support.isDataFlavorSupported(TestableTransferable.TESTABLE_DATA_FLAVOR)) {
                    if (dropComponent instanceof Testable) {
                        Testable toMove = (Testable) support.getTransferable().getTransferData(
                                TestableTransferable.TESTABLE_DATA_FLAVOR);

                        // The move itself is left to the listeners. imported becomes true once the
                        // event is fired, even if no listener is registered.
                        fireMoveTest(toMove, (Testable) dropComponent);
                        imported = true;
                    }
                }
                else if (support
                        .isDataFlavorSupported(OptionContainerTransferable.OPTION_CONTAINER_DATA_FLAVOR)) {
                    if (dropComponent instanceof TestSuiteOptions) {
                        OptionContainer container = (OptionContainer) support.getTransferable()
                                .getTransferData(
                                        OptionContainerTransferable.OPTION_CONTAINER_DATA_FLAVOR);

                        // As with tests, the listeners perform the move of the container into the
                        // target options.
                        fireMoveOptions(container, (TestSuiteOptions) dropComponent);
                        imported = true;
                    }
                }
            }
            catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return imported;
    }

    private void fireMoveTest(Testable testcase, Testable dropTestcase) {
        // Each listener gets its own event, with this handler as source, the dragged testable and
        // the drop target.
        for (TestTransferListener l : listeners.getListeners(TestTransferListener.class)) {
            l.moveTest(new TestTransferEvent(this, testcase, dropTestcase));
        }
    }

    private void fireMoveOptions(OptionContainer container, TestSuiteOptions dropContainer) {
        // Options events carry the dragged container and the TestSuiteOptions node it was dropped
        // on.
        for (TestTransferListener l : listeners.getListeners(TestTransferListener.class)) {
            l.moveOptions(new TestTransferEvent(this, container, dropContainer));
        }
    }
}
