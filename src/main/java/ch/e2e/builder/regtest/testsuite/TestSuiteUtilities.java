package ch.e2e.builder.regtest.testsuite;

import ch.e2e.builder.base.project.E2EBuilderProject;
import ch.e2e.test.OptionContainer;
import ch.e2e.test.Utilities;
import ch.e2e.test.options.Option;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Moves and deletes the data of test cases: the reference data under
 * {@code regressiontest/reference/<suite path>} and the source data under
 * {@code regressiontest/source/<suite path>}.
 * <p>
 * The data of a test case are the files and folders its options (of the test action and its
 * compares) point to below the reference or source folder of its suite, and for a recorded test
 * case ({@code run.testcase.test.operation}, {@code run.testcase.test.testcase}) the files
 * {@code <operation>/<test name>.*} of the source folder, beside the files its operation shares
 * with other test cases (template, adapter templates).
 */
public final class TestSuiteUtilities {
	private static final TestSuiteUtilities INSTANCE = new TestSuiteUtilities();
	private static final List<String> TESTCASE_FILE_EXTENSIONS = Arrays.asList("request", "testcase", "httpheader", "adapters");

	private TestSuiteUtilities() {
	}

	public static TestSuiteUtilities getInstance() {
		return INSTANCE;
	}

	public void moveTestcaseData(final Testcase testcase, final File oldReferenceFolder, final File newReferenceFolder,
			final File oldSourceFolder, final File newSourceFolder) throws IOException {
		// paths resolved by a run become relative to the folders of the suite again, so they follow the move
		Utilities.insertProperties(testcase);
		moveOptionData(testcase, "reference.folder", oldReferenceFolder, newReferenceFolder);
		if (!oldSourceFolder.equals(newSourceFolder)) {
			moveOptionData(testcase, "source.folder", oldSourceFolder, newSourceFolder);
			moveSourceFiles(testcase, oldSourceFolder, newSourceFolder);
		}
	}

	/**
	 * Deletes the reference and source data of a test case.
	 */
	void deleteTestcaseData(final Testcase testcase, final File referenceFolder, final File sourceFolder) {
		for (String path : findOptionData(testcase, "reference.folder", referenceFolder))
			deleteWithEmptyParents(new File(referenceFolder, path));
		for (String path : findOptionData(testcase, "source.folder", sourceFolder))
			deleteWithEmptyParents(new File(sourceFolder, path));
		File operationFolder = getOperationFolder(testcase, sourceFolder);
		String testName = getOptionValue(testcase, "run.testcase.test.testcase");
		if (operationFolder != null && operationFolder.isDirectory()) {
			for (File file : listFiles(operationFolder))
				if (isTestcaseFile(file, testName))
					file.delete();
			if (!holdsTestcaseFiles(operationFolder))
				deleteWithEmptyParents(operationFolder);
		}
	}

	private void moveOptionData(final Testcase testcase, final String folderProperty, final File oldFolder, final File newFolder) throws IOException {
		if (oldFolder.equals(newFolder))
			return;
		for (String path : findOptionData(testcase, folderProperty, oldFolder)) {
			File oldData = new File(oldFolder, path);
			if (oldData.exists()) {
				move(oldData, new File(newFolder, path));
				Utilities.deleteEmptyParents(oldData);
			}
		}
		repointOptions(testcase, oldFolder, newFolder);
	}

	private void moveSourceFiles(final Testcase testcase, final File oldSourceFolder, final File newSourceFolder) throws IOException {
		File oldOperationFolder = getOperationFolder(testcase, oldSourceFolder);
		if (oldOperationFolder == null || !oldOperationFolder.isDirectory())
			return;
		File newOperationFolder = getOperationFolder(testcase, newSourceFolder);
		String testName = getOptionValue(testcase, "run.testcase.test.testcase");
		boolean moved = false;
		for (File file : listFiles(oldOperationFolder)) {
			if (isTestcaseFile(file, testName)) {
				move(file, new File(newOperationFolder, file.getName()));
				moved = true;
			}
		}
		if (!moved)
			return;
		boolean stillUsed = holdsTestcaseFiles(oldOperationFolder);
		for (File file : listFiles(oldOperationFolder)) {
			if (file.isFile() && !isPerTestcaseFile(file)) {
				File target = new File(newOperationFolder, file.getName());
				if (!target.exists())
					Files.copy(file.toPath(), target.toPath());
			}
		}
		if (!stillUsed)
			deleteWithEmptyParents(oldOperationFolder);
	}

	/**
	 * @return the paths, relative to the folder, of the data the test case's options point to below the folder
	 */
	private List<String> findOptionData(final Testcase testcase, final String folderProperty, final File folder) {
		List<String> result = new ArrayList<>();
		String placeholder = "${" + folderProperty + "}/";
		String folderPath = normalize(folder.getAbsolutePath()) + '/';
		for (Option option : getOptions(testcase)) {
			String value = toPath(option.getValue());
			String relative = null;
			if (value == null)
				continue;
			else if (value.startsWith(placeholder))
				relative = value.substring(placeholder.length());
			else if (value.startsWith(folderPath))
				relative = value.substring(folderPath.length());
			if (relative != null && !relative.isEmpty() && !result.contains(relative))
				result.add(relative);
		}
		return result;
	}

	/** Options holding absolute paths in the old folder follow the data to the new folder. */
	private void repointOptions(final Testcase testcase, final File oldFolder, final File newFolder) {
		String oldPath = normalize(oldFolder.getAbsolutePath());
		for (Option option : getOptions(testcase)) {
			String path = toPath(option.getValue());
			if (path != null && (path.equals(oldPath) || path.startsWith(oldPath + '/')))
				option.setValueWithoutNotification(option.toValue(new File(newFolder, path.substring(oldPath.length())).getAbsolutePath()));
		}
	}

	private String toPath(final Object value) {
		if (value == null)
			return null;
		String path = normalize(value instanceof File ? ((File) value).getPath() : value.toString());
		String projectFolder = E2EBuilderProject.getProjectFolderName();
		if (projectFolder != null)
			path = path.replace("${project.folder}", normalize(projectFolder));
		return path;
	}

	private String normalize(final String path) {
		return path.replace('\\', '/');
	}

	static List<Option> getOptions(final Testcase testcase) {
		List<Option> options = new ArrayList<>();
		addOptions(testcase.getTest(), options);
		for (OptionContainer compare : testcase.getCompares())
			addOptions(compare, options);
		return options;
	}

	private static void addOptions(final OptionContainer container, final List<Option> options) {
		options.addAll(container.getOptions().values());
		options.addAll(container.getAdvancedOptions().values());
	}

	private File getOperationFolder(final Testcase testcase, final File sourceFolder) {
		String operation = getOptionValue(testcase, "run.testcase.test.operation");
		return operation == null || getOptionValue(testcase, "run.testcase.test.testcase") == null ? null : new File(sourceFolder, operation);
	}

	private String getOptionValue(final Testcase testcase, final String key) {
		Option option = testcase.getTest().getOptions().get(key);
		if (option == null)
			option = testcase.getTest().getAdvancedOptions().get(key);
		return option == null || option.getEffectiveValue() == null ? null : option.getEffectiveValue().toString();
	}

	private boolean isPerTestcaseFile(final File file) {
		String name = file.getName();
		return file.isFile() && TESTCASE_FILE_EXTENSIONS.contains(name.substring(name.lastIndexOf('.') + 1));
	}

	private boolean isTestcaseFile(final File file, final String testName) {
		return isPerTestcaseFile(file) && file.getName().substring(0, file.getName().lastIndexOf('.')).equals(testName);
	}

	private boolean holdsTestcaseFiles(final File folder) {
		for (File file : listFiles(folder))
			if (isPerTestcaseFile(file))
				return true;
		return false;
	}

	private File[] listFiles(final File folder) {
		File[] files = folder.listFiles();
		return files == null ? new File[0] : files;
	}

	void move(final File source, final File target) throws IOException {
		if (target.exists())
			delete(target);
		target.getParentFile().mkdirs();
		Files.move(source.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
	}

	/** Deletes a file or a folder with its content. */
	void delete(final File file) {
		if (file.isDirectory())
			for (File child : listFiles(file))
				delete(child);
		if (file.exists() && !file.delete())
			System.err.println("Failed to delete '" + file.getPath() + "'.");
	}

	private void deleteWithEmptyParents(final File file) {
		delete(file);
		Utilities.deleteEmptyParents(file);
	}
}
