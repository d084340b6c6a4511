package ch.e2e.builder.regtest.testsuite;

import ch.e2e.builder.regtest.model.TreePathElement;
import ch.e2e.test.E2ETestSuiteTemplate;
import ch.e2e.test.E2ETestSuiteTemplateFactory;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

/**
 * The "Libraries" node of the test suite tree: the libraries in the folder
 * {@code regressiontest/testsuite/libraries}, one per sub-folder holding a {@code testsuite.xml}
 * with the root element {@code library}.
 */
public class LibrariesRoot implements TreePathElement, Iterable<Library> {
	public static final int LIBRARIES = 3;

	private File librariesFolder;
	private final List<Library> libraries = new ArrayList<>();

	/**
	 * @param projectHome the folder of the opened project
	 */
	public void setRootFolder(final File projectHome) {
		librariesFolder = new File(projectHome, "regressiontest/testsuite/libraries");
	}

	public File getLibrariesFolder() {
		return librariesFolder;
	}

	/**
	 * Reads the libraries from the libraries folder again.
	 */
	public void reload() throws Exception {
		libraries.clear();
		File[] folders = librariesFolder == null ? null : librariesFolder.listFiles(File::isDirectory);
		if (folders == null)
			return;
		Arrays.sort(folders);
		for (File folder : folders) {
			File libraryFile = new File(folder, "testsuite.xml");
			if (libraryFile.isFile()) {
				try {
					E2ETestSuiteTemplate template = E2ETestSuiteTemplateFactory.getInstance().getTemplate(libraryFile, false);
					if (template.isLibrary())
						libraries.add(new Library(template, this));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		sort();
	}

	public void add(final Library library) {
		libraries.add(library);
		sort();
	}

	public void remove(final TreeTestSuite library) {
		libraries.remove(library);
	}

	private void sort() {
		libraries.sort(Comparator.comparing(Library::getName, String.CASE_INSENSITIVE_ORDER));
	}

	public Iterator<Library> iterator() {
		return libraries.iterator();
	}

	/**
	 * @return true if the element belongs to the Libraries tree (its chain of tree parents reaches the Libraries node)
	 */
	public static boolean isInLibraryTree(final TreePathElement element) {
		Object node = element;
		while (node instanceof TreePathElement) {
			if (node instanceof LibrariesRoot)
				return true;
			node = ((TreePathElement) node).getTreeParent();
		}
		return false;
	}

	/**
	 * @return the library of the Libraries tree that holds the element (or is the element), else null
	 */
	static Library findLibrary(final TreePathElement element) {
		Object node = element;
		while (node instanceof TreePathElement) {
			if (node instanceof Library && ((Library) node).isLibrary())
				return (Library) node;
			node = ((TreePathElement) node).getTreeParent();
		}
		return null;
	}

	@Override
	public List<Library> getChildList() {
		return libraries;
	}

	public int getType() {
		return LIBRARIES;
	}

	public Object getTreeParent() {
		return null;
	}

	@Override
	public String toString() {
		return "Libraries";
	}
}
