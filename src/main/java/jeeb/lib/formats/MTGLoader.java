/*
 * Parses an MTG file, read through CSVFile as a grid of cells, into an ArchiTree. load walks the
 * rows; stateChanged switches section on CLASSES, DESCRIPTION, FEATURES and MTG header rows, and
 * each other non-empty row goes to that section's reader. Classes rows map a symbol letter to a
 * scale and features rows map feature names to types, so both sections must precede the MTG rows
 * that look them up. In the MTG section the ENTITY or TOPO header fixes the feature columns, then
 * each row's topology code creates nodes linked to earlier ones found through per-column id lists,
 * and the row's features are attached. In dynamic mode nodes and values are stamped with the row's
 * date and per-date snapshots come from MTGDatedArchiTree.
 */
package jeeb.lib.formats;

import java.io.FileNotFoundException;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.vecmath.Vector4f;

import jeeb.lib.structure.ArchiNode;
import jeeb.lib.structure.ArchiScaleType;
import jeeb.lib.structure.ArchiTree;
import jeeb.lib.structure.MeshGeometry;
import jeeb.lib.util.BlankRemover;
import jeeb.lib.util.CSVFile;
import jeeb.lib.util.Log;
import jeeb.lib.util.ProgressDispatcher;
import jeeb.lib.util.StatusDispatcher;

/**
 * Parse state lives in instance fields carried from row to row, so one instance holds the reading
 * of one file.
 */
public class MTGLoader implements ArchiTreeFileLoader {

	private String mtgFilename;

	/* Reading assistors */
	private ReadState currentState;
	/**
	 * Set by load from the CSV grid; every row and column loop is bounded by them.
	 */
	private int colCount, rowCount;
	private CSVFile csvFile;
	/**
	 * Keyed by the first character of each CLASSES symbol only, while lookups use the whole letter
	 * group from the topology regex, so a class written with more letters is not found and its
	 * code is skipped.
	 */
	private HashMap<String, Integer> symbolScaleMap;
	/**
	 * Feature name with all whitespace removed to its type; an unrecognised type string is stored
	 * as null, which readFeatures handles like text.
	 */
	private HashMap<String, FeatureType> featuresTypeMap;
	/**
	 * Header text as written to its column, filled from the ENTITY or TOPO row; its size also
	 * fixes how many topology columns there are.
	 */
	private HashMap<String, Integer> featuresIndexMap;
	/**
	 * Maps each scale type to the first equal instance seen, so nodes of one class share a single
	 * ArchiScaleType object.
	 */
	private HashMap<ArchiScaleType, ArchiScaleType> typeBDD;

	private ArchiTree mtgTree;

	private int currentIdVtx;

	/**
	 * Current topology states during reading MTG file.<br>
	 * Reset when a new plant is read.
	 */
	private Vector<Vector<Integer>> vectorVtxIDReferenceByColumn;

	/**
	 * Section of the file being read; it changes only on a section header row and persists across
	 * rows.
	 */
	private enum ReadState {
		NONE, CLASSES, DESCRIPTION, FEATURES, MTG
	};

	/**
	 * DATE is recognised in FEATURES rows, but readFeatures stores such values as the raw string,
	 * like ALPHA.
	 */
	private enum FeatureType {
		INT, ALPHA, REAL, DATE
	};


	/**
	 * Date of the MTG row being read, reset to null at the start of every row and read by
	 * createNode and readFeatures.
	 */
	private Date currentDate = null;
	/**
	 * Every distinct row date in order, only allocated in dynamic mode; getScenario builds one
	 * snapshot per entry.
	 */
	private TreeSet<Date> dates = null;
	private boolean dynamic = false;

	
	/**
	 * Create a new MTG loader.
	 * @param filename MTG file name.
	 */
	public MTGLoader(String filename) {
		mtgFilename = filename;
		currentState = ReadState.NONE;
		featuresTypeMap = new HashMap<String, FeatureType>();
		featuresIndexMap = new HashMap<String, Integer>();
		typeBDD = new HashMap<ArchiScaleType, ArchiScaleType> ();

		// The scene root sits above every plant; the tree cache is switched on before any node is
		// added.
		mtgTree = new ArchiTree();
		mtgTree.setEnableCache(true);
		mtgTree.setRoot(new ArchiNode(ArchiScaleType.SCENE));

		currentIdVtx = 1;
		vectorVtxIDReferenceByColumn = new Vector<Vector<Integer>>();
		symbolScaleMap = new HashMap<String, Integer>();
	}

	
	/**
	 * Create a new MTG loader.
	 * @param filename MTG file name.
	 * @param dynamic true to read a dated MTG.
	 */
	public MTGLoader(String filename, boolean dynamic) {
		mtgFilename = filename;
		currentState = ReadState.NONE;
		featuresTypeMap = new HashMap<String, FeatureType>();
		featuresIndexMap = new HashMap<String, Integer>();
		typeBDD = new HashMap<ArchiScaleType, ArchiScaleType> ();
		this.dynamic=dynamic;
		if(!dynamic) {
			mtgTree = new ArchiTree();
			mtgTree.setEnableCache(true);
			mtgTree.setRoot(new ArchiNode(ArchiScaleType.SCENE));
		}
		else {
			mtgTree = new MTGDatedArchiTree();
			mtgTree.setEnableCache(true);
			// The root is dated at the epoch so any later date's snapshot includes it.
			mtgTree.setRoot(new MTGDatedArchiNode(new Date(0),ArchiScaleType.SCENE));
			dates = new TreeSet<Date>();
		}

		currentIdVtx = 1;
		vectorVtxIDReferenceByColumn = new Vector<Vector<Integer>>();
		symbolScaleMap = new HashMap<String, Integer>();
	}


	public ArchiTree getArchiTree() {
		return mtgTree;
	}

	/**
	 * Gives null when not dynamic or when the copy throws, after printing the stack trace.
	 */
	private ArchiTree getArchiTreeForDate(Date date) {
		if(dynamic) {
			try {
				return ((MTGDatedArchiTree)mtgTree).getTreeForDate(date);
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		}
		else 
			return null;
	}

	/**
	 * Each value is an independent copy for its date; if any copy throws, the whole result is null
	 * rather than a partial map.
	 */
	public TreeMap<Date, ArchiTree> getScenario() {
		if(dynamic) {
			TreeMap<Date, ArchiTree> scenario = new TreeMap<Date, ArchiTree>();
			for(Date d : dates) {
				try {
					scenario.put(d, ((MTGDatedArchiTree)mtgTree).getTreeForDate(d));
				} catch (Exception e) {
					e.printStackTrace();
					return null;
				}
			}
			return scenario;
		}
		else
			return null;
	}

	/**
	 * Errors are rethrown with a 1-based line number. In dynamic mode the result is the snapshot
	 * for the earliest date, not the full tree, and dates.first() throws if no data row had a date.
	 */
	@Override
	public ArchiTree load() throws Exception {
		// Declared outside the try so the catch blocks can report the failing line, converted to
		// 1-based.
		int currentRow = 0;
		try {
			StatusDispatcher.print("Parsing");
			csvFile = new CSVFile(mtgFilename);

			colCount = csvFile.getColsCount();
			rowCount = csvFile.getRowsCount();

			ProgressDispatcher.setMinMax(0,rowCount);

			while (currentRow < rowCount) {
				// Empty rows are skipped, and header rows are consumed by stateChanged, which sets
				// the state the following rows are read under.
				if (!isEmptyRow(currentRow) && !stateChanged(currentRow)) {
					switch (currentState) {
					case CLASSES:
						readClassesRow(currentRow);
						break;
					case DESCRIPTION:
						readDescriptionRow(currentRow);
						break;
					case FEATURES:
						readFeaturesTypesRow(currentRow);
						break;
					case MTG:
						readMTGRow(currentRow);
						break;

					default:
						break;
					}
				}

				++currentRow;
				ProgressDispatcher.setValue(currentRow);
			}
		}
		catch (FileNotFoundException e) {
			Log.println(Log.MISSING, "MTGLoader.loadFile()",
					"MTG file not found : " + mtgFilename);
			throw new Exception("MTG file not found : " + mtgFilename);
		}
		catch (Exception e) {
			Log.println(Log.MISSING, "MTGLoader.loadFile()",
					"Parse error at line : " + (currentRow + 1));
			throw new Exception("Parse error at line : " + (currentRow + 1) +'\n'+ e.toString());
		}

		if(dynamic) {
			return getArchiTreeForDate(dates.first());
		}
		else
			return mtgTree;
	}

	private void readMTGRow(int currentRow) throws Exception {
		// Cleared first so a node or value never takes the date of an earlier row.
		currentDate=null;
		String currentMTGNode = csvFile.getData(currentRow, 0);

		// The topology header row defines feature columns and reference vectors and creates no
		// node.
		if (currentMTGNode.startsWith("ENTITY") || currentMTGNode.startsWith("TOPO")) {
			readMTGColumnHeader(currentRow);
			if(dynamic) {
				// Dynamic reading needs a column headed exactly Date, since readDate looks that
				// name up.
				if( !featuresIndexMap.containsKey("Date") ) {
					throw new Exception("Dynamic MTG should have a Date feature");
				}
			}
			return;
		}

		// charPos is never advanced, so the '^' test below always checks the cell's first
		// character.
		int currentCol = 0;
		int charPos = 0;
		if(dynamic) {
			// The date is read before any node is created so that createNode can stamp it. A row
			// without a readable date adds no date.
			currentDate = readDate(currentRow);
			if (currentDate != null)
				dates.add(currentDate);
		}
		try {
			ArchiNode currentNode = null;
			ArchiNode previousNode = null;
			// Only the first non-empty cell holds the topology code; its column is the node's
			// nesting column.
			while (currentCol < colCount) {
				currentMTGNode = csvFile.getData(currentRow, currentCol);
				currentMTGNode = currentMTGNode.trim();
				if (currentMTGNode.length() != 0) {
					/* Attributes referring to the previous node of the column */
					if(dynamic && currentMTGNode.startsWith("*")) {
						currentNode = findPreviousNodeOnColumn(currentCol, -1, "*", false);
					}
					else { 
						// Group 1 is a run of '/', '+' or '<', group 2 the class letters and group
						// 3 the index; for example "/P1<U2" yields ("/", "P", "1") then ("<", "U",
						// "2"), and a leading '^' is outside every match.
						Pattern pattern = Pattern.compile("([\\/\\+\\<\\<<]+)([a-zA-Z]+)([0-9]+)");
						Matcher matcher = pattern.matcher(currentMTGNode);
						while (matcher.find()) {
							if (matcher.groupCount() == 3) {
								String classeNode = matcher.group(2);/*[a-z][A-Z]+*/
								String indexNode = matcher.group(3);/*[0-9]+*/
								/* skip node if class node is not well recognized */
								if ((symbolScaleMap.get(classeNode) == null) || (symbolScaleMap.get(classeNode).intValue() < 0))
									continue;

								String relationType = matcher.group(1);
								short currentScale = symbolScaleMap.get(classeNode).shortValue();
								// A plant hangs from the scene root, and clearing every column's
								// references keeps later lookups from reaching the previous
								// plant's nodes.
								if(currentScale == ArchiScaleType.PLANT.getScale()) {
									/*New plant */
									previousNode = mtgTree.getRoot();
									/* Reset reference vector */
									for (Vector<Integer> idVector : vectorVtxIDReferenceByColumn) {
										idVector.clear();
									}
								} else if (previousNode == null) {
									/* When line start with '^', new component start */
									if (currentMTGNode.charAt(charPos) == '^')
										previousNode = findPreviousNodeOnColumn(currentCol, currentScale, relationType, true);
									else if (currentCol > 0)
										previousNode = findPreviousNodeOnColumn(currentCol - 1, currentScale, relationType, false);
								}
								// An index too large for int throws NumberFormatException, which
								// stops the load with this row's line number.
								int index = Integer.parseInt(indexNode);
								ArchiScaleType currentType = new ArchiScaleType(matcher.group(2),currentScale);
								if( typeBDD.get(currentType) != null)
									currentType = typeBDD.get(currentType);
								else
									typeBDD.put(currentType, currentType);
								// "<<" fills a run of successors: after U3, "<<U6" creates U4, U5
								// and U6, each following the last. An index not above the previous
								// one creates nothing, and the previous node must carry the Index
								// that createNode stores.
								if(relationType.equals("<<")) {
									int prevIndex = (Integer)previousNode.get("Index");
									prevIndex++;
									for(int i=prevIndex; i<=index;i++) {
										currentNode = createNode(classeNode, i, currentType);
										mtgTree.addSuccessor(previousNode, currentNode);
										previousNode = currentNode;
									}
								}
								else {
									currentNode = createNode(classeNode, index, currentType);
									if (relationType.equals("<")) {
										mtgTree.addSuccessor(previousNode, currentNode);
									}
									else if (relationType.equals("/")) {
										mtgTree.addComponent(previousNode, currentNode);
									}
									/* Ramification or Relay ("+") */
									else if (relationType.equals("+")) {
										// A '^' before "+" marks a relay: the node is flagged and
										// linked as a successor instead of a ramification.
										if (currentMTGNode.charAt(0) != '^') {
											mtgTree.addRamification(previousNode, currentNode);
										}
										else {
											currentNode.set(ArchiNode.defaultRelayAttribute, Boolean.TRUE);
											mtgTree.addSuccessor(previousNode, currentNode);		
										}
									}
									else
										throw new Exception("Bad link format : " + relationType);
								}

								/* Reference node according to column */
								vectorVtxIDReferenceByColumn.get(currentCol)
								.add(Integer.valueOf(currentNode.getItemId()));

								/* For next traversal */
								previousNode = currentNode;
								++currentIdVtx;
							}
							else
								throw new Exception("Bad format : " + currentMTGNode);
						}
					}

					// Features attach to the last node created in the row, or to the "*" target.
					if (currentNode != null) {
						readFeatures(currentNode, currentRow);
					}
					// The first non-empty cell ends the scan; the remaining cells are read as
					// features by column index.
					break;
				}
				currentCol++;
			}
		}
		catch(Exception e) {
			throw e;
		}
	}

	/**
	 * Index is stored undated in both modes, which is what the "<<" lookup reads. In dynamic mode a
	 * node of a row without a date is dated at the epoch, like the root, so it is in every snapshot.
	 */
	private ArchiNode createNode(String classeNode, int index, ArchiScaleType currentType) {
		ArchiNode currentNode;
		if(dynamic)
			currentNode = new MTGDatedArchiNode(currentDate != null ? currentDate : new Date(0),currentType);
		else
			currentNode = new ArchiNode(currentType);

		// Index is stored undated in both modes, which is what the "<<" lookup reads.
		currentNode.setType(currentType);

		/* Add name and index separately */
		currentNode.setName(classeNode);
		currentNode.set("Index", Integer.valueOf(index));
		return currentNode;
	}

	/**
	 * Any error, such as a bad number, is rethrown, so loading stops with the row's line number.
	 */
	private void readFeatures(ArchiNode currentNode, int currentRow) throws Exception {
		try {
			Float xx = null, yy = null, zz = null;
			// A '.' decimal separator is set explicitly so REAL parsing does not follow the
			// default locale's separator.
			DecimalFormat df = new DecimalFormat();
			DecimalFormatSymbols dfs = new DecimalFormatSymbols();
			dfs.setDecimalSeparator('.');
			df.setDecimalFormatSymbols(dfs);

			for (Map.Entry<String, Integer> e : featuresIndexMap.entrySet()) {
				String data = csvFile.getData(currentRow, e.getValue().intValue());
				// Empty cells store nothing, so the node keeps no attribute for that feature.
				if (data == null || data.length() == 0)
					continue;
				
				// XX, YY and ZZ are matched on the header as written and are still stored below as
				// ordinary attributes of their declared type.
				if (e.getKey().equals("XX")) {
					xx = Float.valueOf(data);
				}
				if (e.getKey().equals("YY")) {
					yy = Float.valueOf(data);
				}
				if (e.getKey().equals("ZZ")) {
					zz = Float.valueOf(data);
				}
				String key = e.getKey();
				// Whitespace is removed to match the keys stored by readFeaturesTypesRow; the
				// stored attribute uses this cleaned name.
				key = key.replaceAll("\\s+", "");
				// In dynamic mode a value is stored under the row date when there is one; a row
				// without a date stores it undated, seen by every snapshot that has no dated set.
				if(featuresTypeMap.get(key) == FeatureType.INT ) {
					data = data.trim();
					if(dynamic && currentDate!= null)
						((MTGDatedArchiNode)currentNode).set(currentDate, key, Integer.valueOf(data));
					else
						currentNode.set(key, Integer.valueOf(data));
				}
				else if( featuresTypeMap.get(key) == FeatureType.REAL) {
					double value = 0;
					try {
						data = data.trim();
						// A comma is turned into a dot so "1,5" parses as 1.5; a value with a dot
						// is parsed as it is.
						if (data.contains(".")) {
						    value = df.parse(data).doubleValue();
						} else if (data.contains(",")) {
							data = data.replace(',', '.');
						    value = df.parse(data).doubleValue();
						}
						else
							value = df.parse(data).doubleValue();
					}
					catch( Exception exp) {
						throw new Exception("Bad REAL format : " + exp.getMessage());
					}
					if(dynamic && currentDate!= null)
						((MTGDatedArchiNode)currentNode).set(currentDate, key, Double.valueOf(value));
					else
						currentNode.set(key, Double.valueOf(value));
				}
				else {
					if(dynamic && currentDate!= null)
						((MTGDatedArchiNode)currentNode).set(currentDate, key, data);
					else 
						currentNode.set(key, data);
				}
			}

			// A position is added only when all three coordinates were present, as a point with w
			// = 1.
			if (xx != null && yy != null && zz != null) {
				MeshGeometry geomAttribute = new MeshGeometry();
				geomAttribute.setPosition(new Vector4f(xx.floatValue(), yy.floatValue(), zz.floatValue(), 1));
				currentNode.addSimpleGeometry(geomAttribute);
			}
		}
		catch (Exception e) {
			throw e;
		}
	}

	/**
	 * Expects day/month/four-digit year, such as "15/03/2004"; a missing column, null cell or
	 * unparsable text prints a message and gives null, leaving the row undated.
	 */
	private Date readDate(int currentRow) {
		try {
			int indexDate = featuresIndexMap.get("Date").intValue();
			String dateString = csvFile.getData(currentRow, indexDate);
			if(dateString == null)
				return null;
			SimpleDateFormat formatter = new SimpleDateFormat("dd/MM/yyyy");
			return formatter.parse(dateString);
		} catch (Exception e) {
			System.out.println("Error : "+e.getMessage());
			return null;
		}
	}


	/**
	 * Scans this column's references from newest to oldest. Scale -1 takes the newest. "/" needs a
	 * coarser (smaller) scale, "<" and "<<" the same scale, and "+" takes any node from another
	 * column or a same-scale node in the same column. If nothing matches, the oldest node examined
	 * is returned; an empty column gives null.
	 */
	private ArchiNode findPreviousNodeOnColumn(int col, int scale, String relationType, boolean sameColumn) {
		ArchiNode previousNode = null;

		Vector<Integer> vtxIdCollection = vectorVtxIDReferenceByColumn.get(col);

		for (int i = vtxIdCollection.size() - 1; i >= 0; i--) {
			int vtxId = vtxIdCollection.get(i);
			previousNode = mtgTree.getNode(vtxId);
			// A null node from getNode is accepted only for scale -1 or for "+" searched in
			// another column.
			if (
					(scale == -1)
					|| (relationType.equals("/") && previousNode != null && previousNode.getScale() < scale)
					|| (relationType.startsWith("<") && previousNode != null && previousNode.getScale() == scale)
					|| (relationType.equals("+") && (!sameColumn || previousNode != null && previousNode.getScale() == scale))
					)
				break;
		}
		return previousNode;
	}

	private void readMTGColumnHeader(int currentRow) {
		// Column 0 is skipped because it starts the topology, and headers beginning with "#" are
		// not feature columns.
		for (int currentCol = 1; currentCol < colCount; ++currentCol) {
			String currentHeader = csvFile.getData(currentRow, currentCol);
			if ((currentHeader.length() != 0) && !currentHeader.startsWith("#")) {
				featuresIndexMap.put(currentHeader, Integer.valueOf(currentCol));
			}
		}

		// One reference vector per topology column.
		int nbMTGTopologyColumn = colCount - featuresIndexMap.size();

		for (int i = 0; i < nbMTGTopologyColumn; i++) {
			vectorVtxIDReferenceByColumn.add(new Vector<Integer>());
		}
	}

	/**
	 * The type cell must match exactly; "DD/MM/YY" maps to DATE and any other text to null.
	 */
	private void readFeaturesTypesRow(int currentRow) {
		String currentFeatureName = csvFile.getData(currentRow, 0);
		currentFeatureName = currentFeatureName.replaceAll("\\s+", "");

		// ALPHA, INT, DD/MM/YY, REAL etc...
		String currentFeatureType = csvFile.getData(currentRow, 1);

		FeatureType currentType = null;
		if (currentFeatureType.equals("INT")) {
			currentType = FeatureType.INT;
		} else if (currentFeatureType.equals("ALPHA")) {
			currentType = FeatureType.ALPHA;
		} else if (currentFeatureType.equals("REAL")) {
			currentType = FeatureType.REAL;
		} else if (currentFeatureType.equals("DD/MM/YY")) {
			currentType = FeatureType.DATE;
		}

		featuresTypeMap.put(currentFeatureName, currentType);
	}

	/**
	 * Rows of the DESCRIPTION section are read and ignored.
	 */
	private void readDescriptionRow(int currentRow) {
	}

	/**
	 * Example: symbol cell "U" with scale cell "2" maps U to 2; a repeated symbol overwrites, and
	 * a non-numeric scale throws and stops the load.
	 */
	private void readClassesRow(int currentRow) {
		String currentSymbol = csvFile.getData(currentRow, 0);
		currentSymbol = BlankRemover.trim(currentSymbol);
		String currentScale = csvFile.getData(currentRow, 1);
		currentScale = BlankRemover.trim(currentScale);
		int scale = Integer.valueOf(currentScale);

		symbolScaleMap.put(currentSymbol.substring(0, 1), scale);
	}


	/**
	 * A row is empty only when every one of its cells has length zero.
	 */
	private boolean isEmptyRow(int currentRow) {
		for (int c = 0; c < colCount; ++c) {
			String currentCell = csvFile.getData(currentRow, c);

			if (currentCell.length() != 0)
				return false;
		}
		return true;
	}

	/**
	 * Rows starting with CODE, and any other text, go to the current section's reader; SYMBOL,
	 * LEFT and NAME rows are column titles, skipped without a state change. Matching is by prefix,
	 * so text after the keyword is ignored.
	 */
	private boolean stateChanged(int currentRow) {
		String checkState = csvFile.getData(currentRow, 0);

		if (!checkState.startsWith("CODE")) {
			if (checkState.startsWith("CLASSES")) {
				currentState = ReadState.CLASSES;
				return true;
			} else if (checkState.startsWith("DESCRIPTION")) {
				currentState = ReadState.DESCRIPTION;
				return true;
			} else if (checkState.startsWith("FEATURES")) {
				currentState = ReadState.FEATURES;
				return true;
			} else if (checkState.startsWith("MTG")) {
				currentState = ReadState.MTG;
				return true;
			} else if (checkState.startsWith("SYMBOL") || checkState.startsWith("LEFT")
					|| checkState.startsWith("NAME")) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Loads a sample file from a relative path and prints the resulting node listing.
	 */
	public static void main(String[] args) {
		MTGLoader mtgLoader = new MTGLoader("./data/mtg/relai.mtg");
		try {
			mtgLoader.load();
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		ArchiTree tree = mtgLoader.getArchiTree();

		try {
			System.out.println(mtgLoader.getArchiTree().printNodes(tree.getRoot(), ""));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	/**
	 * True when nodes and values are dated and load returns the earliest-date snapshot.
	 */
	public boolean isDynamic() {
		return dynamic;
	}

}
