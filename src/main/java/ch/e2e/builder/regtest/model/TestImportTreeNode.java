package ch.e2e.builder.regtest.model;

import ch.e2e.builder.regtest.testsuite.TraceTestcase;
import ch.e2e.swing.TreeObject;

import java.util.Collection;

import javax.swing.tree.TreePath;

public interface TestImportTreeNode
    extends TreeObject {

    /**
     * Typ-Offset fuer Namenskonflikte.
     */
    public final static int NAME_CONFLICT = 150;

//---  Testsuite-Methoden  -------------------------------------------------------
	/**
	 * Kann der Test Selektiert (importiert) werden.
	 * 
	 * @return boolean
	 */
	public abstract boolean isSelectable();

	/**
	 * Setzt den Auswahlmodus fuer Testsuites.
	 * 
	 * @param selectionMode boolean
	 */
    public abstract void setTestSuitSelectionMode(boolean selectionMode);

	/**
	 * Pfade fuer Vergleich mit existierenden Pfaden erzeugen.
	 * 
	 * @return Collection&lt;TreePath&gt;
	 */
	public abstract Collection<TreePath> getSelectablePaths();

	/**
	 * Setzt die bereits existierenden Namen.
	 * 
	 * @param existingNames Collection&lt;String&gt;
	 */
    public abstract void setExistingNames(Collection<String> existingNames);

	/**
	 * Setzt die bereits existierenden Pfade.
	 *
	 * @param existingPaths Collection&lt;String&gt;
	 * @param srcPath String
	 */
    public abstract void setExistingPaths(Collection<String> existingPaths, String srcPath);

	/**
	 * Name des Testfalls pruefen.
	 * 
	 * @param str String nicht manipulierter Name des Testfalls
	 */
    public abstract void checkNames(String str);

	/**
	 * Enthaelt dieser Testfall Namenskonflikte.
	 * 
	 * @return boolean
	 */
    public abstract boolean hasNameConflict();

	/**
	 * Namenskonflikte einsammeln.
	 * 
	 * @return Collection&lt;TraceTestcase&gt;
	 */
	public abstract Collection<TraceTestcase> findNameConflicts();

}
