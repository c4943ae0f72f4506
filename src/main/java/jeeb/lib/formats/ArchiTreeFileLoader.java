package jeeb.lib.formats;

import jeeb.lib.structure.ArchiTree;

/**
 * Reads a file into an {@link ArchiTree}.
 */
public interface ArchiTreeFileLoader {

	/**
	 * @return the tree read from the file
	 * @throws Exception
	 *             when the file is missing or cannot be read
	 */
	public ArchiTree load() throws Exception;
}
