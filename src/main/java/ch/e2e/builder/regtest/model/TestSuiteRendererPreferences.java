package ch.e2e.builder.regtest.model;

import ch.e2e.swing.renderer.RendererPreferences;

/**
 * Renderer preferences of the test suite tree: texts and icons come from its {@link TestSuiteRootTreeModel}.
 */
public class TestSuiteRendererPreferences extends RendererPreferences {

	public TestSuiteRendererPreferences(TestSuiteRootTreeModel treeModel) {
		// The given model is the one the renderer asks for texts and icons.
		super(treeModel);
	}
}
