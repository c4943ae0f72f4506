package jeeb.lib.util;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;

/**
 * A tab-separated text file read into memory: one row per line, one cell per tab-separated field.
 * Cells keep their text as written.
 */
public class CSVFile {

	private ArrayList<String[]> rows = new ArrayList<String[]>();
	private int colsCount = 0;

	/**
	 * Reads the whole file.
	 * 
	 * @param fileName
	 *            the file to read
	 * @throws IOException
	 *             a FileNotFoundException when the file is missing
	 */
	public CSVFile(String fileName) throws IOException {
		try (BufferedReader reader = new BufferedReader(new FileReader(fileName))) {
			String line;
			while ((line = reader.readLine()) != null) {
				String[] cells = line.split("\t", -1);
				rows.add(cells);
				colsCount = Math.max(colsCount, cells.length);
			}
		}
	}

	/**
	 * @return the number of rows (lines)
	 */
	public int getRowsCount() {
		return rows.size();
	}

	/**
	 * @return the number of cells of the widest row
	 */
	public int getColsCount() {
		return colsCount;
	}

	/**
	 * @param row
	 *            row index
	 * @param col
	 *            column index
	 * @return the cell's text, or "" where the row is shorter
	 */
	public String getData(int row, int col) {
		String[] cells = rows.get(row);
		return col < cells.length ? cells[col] : "";
	}
}
