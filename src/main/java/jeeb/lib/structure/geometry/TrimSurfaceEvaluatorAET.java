package jeeb.lib.structure.geometry;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import javax.media.j3d.GeometryArray;
import javax.media.j3d.PointArray;
import javax.media.j3d.TriangleStripArray;
import javax.vecmath.Point2f;
import javax.vecmath.Point3f;

import jeeb.lib.structure.geometry.nurbs.ControlPoint4f;
import jeeb.lib.structure.geometry.nurbs.ETEdge;
import jeeb.lib.structure.geometry.nurbs.NurbsSurface;
import jeeb.lib.structure.geometry.nurbs.SurfacePoint;
import jeeb.lib.structure.geometry.nurbs.TrimCurve;
import jeeb.lib.structure.geometry.nurbs.UVCoord2d;
import jeeb.lib.structure.geometry.nurbs.UVCoord3d;
import jeeb.lib.structure.geometry.nurbs.evaluator.TrimEvaluator;

/**
 * Tessellates a trimmed NURBS surface: a UV grid is classified against the trim loops with a
 * scanline edge table and active edge table, then kept cells are emitted as triangle strips.
 */
public class TrimSurfaceEvaluatorAET extends TrimEvaluator {

	public float EPSILON = 0.05f;
	public float length = 1f;

	@Override
	public GeometryArray evaluateSurface(NurbsSurface surface, int segU, int segV) {

		// Default step
		double step = 0;
		// A value of -1 for either count derives it from computeStep; otherwise step stays 0 and
		// is never used.
		if (segU == -1 || segV == -1) {
			step = computeStep(surface);
		}

		// U parameter - Interval info
		float[] uKnots = surface.getUKnots();
		// The valid parameter range runs from the knot at index degree to the knot at
		// length-degree-1, e.g. degree 3 with 8 knots gives indices 3 and 4.
		int uMinIdx = surface.getUKnotVector().getDegree();
		int uMaxIdx = uKnots.length
				- surface.getUKnotVector().getDegree() - 1;
		float u = uKnots[uMinIdx];
		float maxU = uKnots[uMaxIdx];
		if (segU == -1) {
			// E.g. range 1.0 and step 0.3 give ceil(3.33)=4 segments, so uStep is 0.25. A flat
			// surface gives an infinite step, and one segment.
			segU = (int) Math.max(1, Math.ceil((maxU - u) / step));
		}
		float uStep = (maxU - u) / ((float) segU);

		// V parameter - Interval info
		float[] vKnots = surface.getVKnots();
		int vMinIdx = surface.getVKnotVector().getDegree();
		int vMaxIdx = vKnots.length
				- surface.getVKnotVector().getDegree() - 1;
		float v = vKnots[vMinIdx];
		float maxV = vKnots[vMaxIdx];
		if (segV == -1) {
			segV = (int) Math.max(1, Math.ceil((maxV - v) / step));
		}
		float vStep = (maxV - v) / ((float) segV);

		// Trim Loops
		List<TrimCurve> trim = surface.getTrimCurves();

		// Get Inverted trim
		boolean inverted = false;
		// Only the first loop's inverted flag is read, and it applies to every loop.
		if (!trim.isEmpty()) {
			inverted = trim.get(0).isInverted();
		}

		// Build edge table
		LinkedList<ETEdge>[] et = new LinkedList[segV + 1];
		for (int i = 0; i < trim.size(); i++) {

			// For each Loop
			UVCoord2d[] lines = trim.get(i).getCoordinates();
			for (int k = 1; k < lines.length; k++) {
				int previous = k - 1;
				// Trim vertices are snapped to the nearest grid index, so edges are stored in grid
				// units.
				int u1 = (int) Math.round((lines[previous].x - u) / uStep);
				int v1 = (int) Math.round((lines[previous].y - v) / vStep);
				int u2 = (int) Math.round((lines[k].x - u) / uStep);
				int v2 = (int) Math.round((lines[k].y - v) / vStep);
				ETEdge e = new ETEdge(i, previous, u1, v1, u2, v2);
				// Horizontal edges are skipped because they never cross a row.
				if (!e.horizontal) {
					// edge is not horizontal, so put it into bucket with index
					// of vmin
					if (et[e.vmin] == null) {
						et[e.vmin] = new LinkedList<ETEdge>();
					}
					et[e.vmin].add(e);
				}
			}
		}

		// Sorting each row in the et
		for (int k = 0; k < et.length; k++) {
			if (et[k] != null) {
				Collections.sort(et[k]);
			}
		}

		// Activate Edge Table by moving edges from ET to AET
		LinkedList<ETEdge> aet = new LinkedList<ETEdge>();

		// Cycle all interval values
		SurfacePoint[][] grid = new SurfacePoint[segU + 1][segV + 1];
		for (int j = 0; j <= segV; j++) {
			u = uKnots[uMinIdx];

			// move all Edges from the current row of the ET to the AET
			if (et[j] != null) {
				for (ETEdge e : et[j]) {
					// A new edge object is added so the umin stepping below changes the AET entry,
					// not the bucket.
					aet.add(new ETEdge(e));
				}
			}

			// now we have all edges in AET, we have to find those that belongs
			// to the current row
			// loop over AET
			for (int k = aet.size() - 1; k >= 0; k--) {
				ETEdge e = aet.get(k);
				// The upper end of an edge is exclusive, so it leaves at its vmax row.
				if (e.vmax == j) {
					aet.remove(k);
				}
			}

			Collections.sort(aet); // the AET should have edges sorted from left
			// to right so
			// active spans can be determined

			// loop over the row spans
			for (int i = 0; i <= segU; i++) {
				// Even-odd rule: an odd number of edges to the right of column i puts the point
				// inside a loop.
				int counter = 0;

				for (ETEdge e : aet) {
					if (e.umin > i)
						counter++;
				}

				boolean isTrimmed = false;
				if (inverted) {
					isTrimmed = (counter % 2 == 0);
				} else {
					isTrimmed = (counter % 2 != 0);

				}

				// +1 marks a point to drop and -1 a point kept for triangles; later code tests
				// only the sign.
				grid[i][j] = new SurfacePoint(i, j, u, v);
				if (isTrimmed) {
					grid[i][j].setTrimmed(+1);
				} else {
					grid[i][j].setTrimmed(-1);
				}
				u += uStep;
			}

			// update values of uMin in AET
			for (ETEdge e : aet) {
				// Advance each edge's u by its inverse slope for the next row.
				e.umin += e.mInverse;
			}

			v += vStep;
		}

		//
		// Because of round off error, some of the trimmed value are placed in
		// the wrong position
		// We have to test all trimmed value if in the hall there is an error
		// and change it
		//
		for (int j = 1; j < segV; ++j) {
			for (int i = 1; i < segU; ++i) {

				// A kept point next to a dropped one is moved onto the nearest trim-curve point of
				// the first dropped neighbour found. The outer test guarantees choosen is set.
				if (grid[i][j].getTrimmed() < 0) {
					if (grid[i][j - 1].getTrimmed() >= 0
							|| grid[i][j + 1].getTrimmed() >= 0
							|| grid[i - 1][j].getTrimmed() >= 0
							|| grid[i - 1][j - 1].getTrimmed() >= 0
							|| grid[i - 1][j + 1].getTrimmed() >= 0
							|| grid[i + 1][j].getTrimmed() >= 0
							|| grid[i + 1][j - 1].getTrimmed() >= 0
							|| grid[i + 1][j + 1].getTrimmed() >= 0) {

						// This point should be an extreme point (one of the 4
						// side)
						// and should be the inside surface, but because of
						// round
						// off error it is in the wrong spot
						// Let's change its position

						// Check all near point to find a good x,y

						SurfacePoint choosen = null;
						if (grid[i][j - 1].getTrimmed() >= 0) {
							choosen = grid[i][j - 1];
						} else if (grid[i][j + 1].getTrimmed() >= 0) {
							choosen = grid[i][j + 1];
						} else if (grid[i - 1][j].getTrimmed() >= 0) {
							choosen = grid[i - 1][j];
						} else if (grid[i - 1][j - 1].getTrimmed() >= 0) {
							choosen = grid[i - 1][j - 1];
						} else if (grid[i - 1][j + 1].getTrimmed() >= 0) {
							choosen = grid[i - 1][j + 1];
						} else if (grid[i + 1][j].getTrimmed() >= 0) {
							choosen = grid[i + 1][j];
						} else if (grid[i + 1][j - 1].getTrimmed() >= 0) {
							choosen = grid[i + 1][j - 1];
						} else if (grid[i + 1][j + 1].getTrimmed() >= 0) {
							choosen = grid[i + 1][j + 1];
						}

						// Find closest point
						double d = 50000;
						UVCoord3d nearPt = new UVCoord3d(0, 0, 0);
						for (int idx = 0; idx < trim.size(); ++idx) {
							UVCoord2d nearPt1 = trim.get(idx).nearestPoint(
									choosen.getX(), choosen.getY(),
									uKnots[uMinIdx], uKnots[uMaxIdx],
									vKnots[vMinIdx], vKnots[vMaxIdx]);
							double d1 = trim.get(idx).distance2D(choosen.getX(),
									choosen.getY(), nearPt1.x, nearPt1.y);
							if (d1 < d) {
								d = d1;
								nearPt = new UVCoord3d(nearPt1.x, nearPt1.y, 0);

							}
						}

						grid[i][j].setX(nearPt.x);
						grid[i][j].setY(nearPt.y);
					}
				}
			}
		}

		//
		// Build TriangleStrip
		//
		int dim = (segU + 1) * (segV + 1);

		// x and y carry the UV coordinates and z the drop/keep flag.
		PointArray pa = new PointArray(dim, GeometryArray.COORDINATES);
		int current = 0;
		for (int j = 0; j <= segV; j++) {
			for (int i = 0; i <= segU; i++) {

				float x = (float) grid[i][j].getX();
				float y = (float) grid[i][j].getY();
				pa.setCoordinate(current, new Point3f(x, y, grid[i][j]
						.getTrimmed()));
				current++;

			}

		}

		int nStrips = 0;
		int nVertexInCurrentStrip = 0;
		LinkedList<Integer> nVertexPerStrip = new LinkedList<Integer>();
		LinkedList<Point3f> vertexList = new LinkedList<Point3f>();
		LinkedList<Point2f> uvList = new LinkedList<Point2f>();

		int i = 0;
		int j = 0;
		int offset = 0;
		// offsetAbove is the same column one row up; each strip pairs row j with row j+1, which is
		// why rows run only to segV-1.
		int offsetAbove = offset + segU + 1;
		Point3f pt = new Point3f();
		pa.getCoordinate(offset, pt);
		Point3f ptAbove = new Point3f();
		pa.getCoordinate(offsetAbove, ptAbove);
		boolean stripInitialized = false;
		while (j < segV) {

			if (i <= segU) {

				//
				// We are searching for first trimmed position
				//
				if (stripInitialized == false) {
					// Two vertices or fewer make no triangle, so they are removed from both lists
					// to keep them the same length.
					if (nVertexInCurrentStrip > 0) {
						if (nVertexInCurrentStrip > 2) {
							nVertexPerStrip.add(nVertexInCurrentStrip);
							++nStrips;
						}
						// We didn't find a valid triangle, so delete the
						// triangle fan
						else {
							for (int k = 0; k < nVertexInCurrentStrip; ++k) {
								vertexList.removeLast();
								uvList.removeLast();
							}

						}
					}

					// Skip dropped points to find where the next strip starts.
					while (pt.z >= 0 && i <= segU) {
						++offset;
						++offsetAbove;
						++i;
						pt = new Point3f();
						pa.getCoordinate(offset, pt);
					}
					ptAbove = new Point3f();
					// Clamp so reading above the last row stays inside the array.
					if (offsetAbove >= pa.getVertexCount()) {
						offsetAbove = pa.getVertexCount() - 1;
					}
					pa.getCoordinate(offsetAbove, ptAbove);
					stripInitialized = true;
					nVertexInCurrentStrip = 0;
				}

				//
				// We found a trimmed position
				//
				if (i <= segU) {
					// A column adds a bottom/top vertex pair only when both points are kept.
					if (pt.z <= -1 && ptAbove.z <= -1) {
						//
						// We have to build new Triangle Strip starting from
						// offset
						// Normally we have 2 vertices for each position
						//
						Point3f p1 = surface.pointOnSurface(pt.x, pt.y);
						++nVertexInCurrentStrip;
						vertexList.add(p1);
						// Only v is scaled by length in the texture coordinates.
						uvList.add(new Point2f(pt.x, pt.y * length));

						Point3f p2 = surface.pointOnSurface(ptAbove.x,
								ptAbove.y);
						++nVertexInCurrentStrip;
						vertexList.add(p2);
						uvList.add(new Point2f(ptAbove.x, ptAbove.y * length));

					}
					++i;
					++offset;
					++offsetAbove;
					pt = new Point3f();
					pa.getCoordinate(offset, pt);
					ptAbove = new Point3f();
					if (offsetAbove >= pa.getVertexCount()) {
						offsetAbove = pa.getVertexCount() - 1;
					}
					pa.getCoordinate(offsetAbove, ptAbove);

					// The strip ends once either point of the next column is dropped.
					if (pt.z >= 0 || ptAbove.z >= 0) {
						stripInitialized = false;
					}

				}
			} else {
				// offset is not reset: after segU+1 steps it already points at the first point of
				// the next row.
				i = 0;
				++j;
				stripInitialized = false;
			}

		}

		//
		// Do we have an opened strip; as above, two vertices or fewer are removed
		//
		if (nVertexInCurrentStrip > 2) {
			nVertexPerStrip.add(nVertexInCurrentStrip);
			++nStrips;
		} else {
			for (int k = 0; k < nVertexInCurrentStrip; ++k) {
				vertexList.removeLast();
				uvList.removeLast();
			}
		}
		int[] nVertexPerStripArray = new int[nVertexPerStrip.size()];
		for (int m = 0; m < nVertexPerStrip.size(); m++) {
			nVertexPerStripArray[m] = nVertexPerStrip.get(m).intValue();
		}

		// The vertex count must equal the sum of the per-strip counts.
		TriangleStripArray tsa = new TriangleStripArray(vertexList.size(),
				TriangleStripArray.COORDINATES
						| TriangleStripArray.TEXTURE_COORDINATE_2,
				nVertexPerStripArray);

		for (int n = 0; n < vertexList.size(); ++n) {
			Point3f pt3f = vertexList.get(n);
			tsa.setCoordinate(n, pt3f);
			Point2f uv = uvList.get(n);
			tsa.setTextureCoordinate(n, uv);
		}

		return tsa;

	}

	/**
	 * Derives a uniform parameter step from bounds on the second-derivative control nets and the
	 * weights, scaled by EPSILON. E.g. EPSILON 0.05, min weight 1 and max norm 9 give epsilonW
	 * 0.005; with a derivative sum of 10, lambdaW is about 0.0474 and the step is about 0.0335.
	 */
	public float computeStep(NurbsSurface surface) 
	{

		ControlPoint4f[][][][] pts = surface.surfaceDerivCpts(2, 0,
				surface.getUKnotVector().getN(), 0, surface.getVKnotVector().getN());

		float max1 = 0;
		// Only the first length-2 rows are scanned for the second u-derivative.
		int l1 = pts[2][0].length - 2;
		int l2 = pts[2][0][0].length;
		ControlPoint4f tmp;
		float d;
		for (int idx1 = 0; idx1 < l1; ++idx1) {
			for (int idx2 = 0; idx2 < l2; ++idx2) {

				tmp = pts[2][0][idx1][idx2];
				d = (float) Math.sqrt(tmp.x * tmp.x + tmp.y * tmp.y + tmp.z
						* tmp.z + tmp.w * tmp.w);
				if (d > max1) {
					max1 = d;
				}

			}
		}

		float max2 = 0;
		l1 = pts[1][1].length - 1;
		l2 = pts[1][1][0].length - 1;
		for (int idx1 = 0; idx1 < l1; ++idx1) {
			for (int idx2 = 0; idx2 < l2; ++idx2) {

				tmp = pts[1][1][idx1][idx2];
				d = (float) Math.sqrt(tmp.x * tmp.x + tmp.y * tmp.y + tmp.z
						* tmp.z + tmp.w * tmp.w);
				if (d > max2) {
					max2 = d;
				}

			}
		}

		float max3 = 0;
		l1 = pts[0][2].length;
		l2 = pts[0][2][0].length - 2;
		for (int idx1 = 0; idx1 < l1; ++idx1) {
			for (int idx2 = 0; idx2 < l2; ++idx2) {

				tmp = pts[0][2][idx1][idx2];
				d = (float) Math.sqrt(tmp.x * tmp.x + tmp.y * tmp.y + tmp.z
						* tmp.z + tmp.w * tmp.w);
				if (d > max3) {
					max3 = d;
				}

			}
		}

		float max = 0;
		l1 = pts[0][0].length;
		l2 = pts[0][0][0].length;
		for (int idx1 = 0; idx1 < l1; ++idx1) {
			for (int idx2 = 0; idx2 < l2; ++idx2) {

				tmp = pts[0][0][idx1][idx2];
				d = (float) Math.sqrt(tmp.x * tmp.x + tmp.y * tmp.y + tmp.z
						* tmp.z + tmp.w * tmp.w);
				if (d > max) {
					max = d;
				}

			}
		}

		// This is the smallest control-point weight; larger norms or curvature give a smaller
		// step.
		float min = 10e9f;
		l1 = pts[0][0].length;
		l2 = pts[0][0][0].length;
		for (int idx1 = 0; idx1 < l1; ++idx1) {
			for (int idx2 = 0; idx2 < l2; ++idx2) {
				tmp = pts[0][0][idx1][idx2];
				if (tmp.w < min)
					min = tmp.w;
			}
		}

		float epsilonW = (min * EPSILON) / (1 + max);

		// Compute Step
		double lambdaW = 3f * Math.sqrt(epsilonW / (2f * (max1 + 2 * max2
				+ max3)));
		double step = Math.sqrt(2.0f) / 2.0f * lambdaW;

		return (float) step;
	}
}
