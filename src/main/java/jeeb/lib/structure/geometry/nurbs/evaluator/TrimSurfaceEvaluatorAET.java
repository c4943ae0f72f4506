/*
 * Tessellates a trimmed NURBS surface into a Java 3D TriangleStripArray by sampling a uniform
 * (u,v) grid over the valid knot range. The grid size comes from the caller's segment counts or
 * from a step derived from second-derivative control points in computeStep. Trim polylines are
 * snapped to grid nodes and swept row by row with an edge table and an active edge table, and the
 * parity of edge crossings marks each node trimmed or kept. Kept nodes beside trimmed ones are
 * moved onto the nearest trim-curve point. Each pair of adjacent rows is then turned into strips
 * over runs of kept columns, evaluated with pointOnSurface.
 */
package jeeb.lib.structure.geometry.nurbs.evaluator;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import javax.media.j3d.GeometryArray;
import javax.media.j3d.PointArray;
import javax.media.j3d.TriangleStripArray;
import javax.vecmath.Point3f;

import jeeb.lib.structure.geometry.nurbs.ControlPoint4f;
import jeeb.lib.structure.geometry.nurbs.ETEdge;
import jeeb.lib.structure.geometry.nurbs.NurbsSurface;
import jeeb.lib.structure.geometry.nurbs.SurfacePoint;
import jeeb.lib.structure.geometry.nurbs.TrimCurve;
import jeeb.lib.structure.geometry.nurbs.UVCoord2d;
import jeeb.lib.structure.geometry.nurbs.UVCoord3d;


public class TrimSurfaceEvaluatorAET extends TrimEvaluator{

	/**
	 * Tolerance read by computeStep: epsilonW grows linearly with it and the step with its square
	 * root, so quadrupling it doubles the step.
	 */
	public float EPSILON = .05f;
	
	/**
	 * A segment count of -1 requests an automatic count from computeStep; any other value is used
	 * directly.
	 */
	@Override
	public GeometryArray evaluateSurface(NurbsSurface nurbsSurf, int segmU, int segmV){
		
        long t1 = System.currentTimeMillis();

		double stepX = 0d;
		double stepY = 0d;
		
		// One step serves both directions but is applied only to a count that is -1.
		if(segmU == -1 || segmV == -1){
			float step = computeStep(nurbsSurf);
			stepX = step;
			stepY = step;
		}
		
		float[] uk = nurbsSurf.getUKnots();
		int uk0 = nurbsSurf.getUKnotVector().getDegree();
		// The valid range runs from knot index degree to length-degree-1; a degree-2 vector of 7
		// knots uses knots 2 through 4.
		int uk1 = uk.length - nurbsSurf.getUKnotVector().getDegree() - 1;
		float umin = uk[uk0];
		float umax = uk[uk1];
		if(segmU == -1){
			// Example: a range of 1.0 with step 0.3 gives ceil(3.33) = 4 segments, so ustep =
			// 0.25. A flat surface gives an infinite step, and one segment.
			segmU = (int)Math.max(1, Math.ceil((umax - umin) / stepX));
		}
		float ustep = (umax - umin) / segmU;
		
		float[] vk = nurbsSurf.getVKnots();
		int vk0 = nurbsSurf.getVKnotVector().getDegree();
		int vk1 = vk.length - nurbsSurf.getVKnotVector().getDegree() - 1;
		float vmin = vk[vk0];
		float vmax = vk[vk1];
		if(segmV == -1){
			segmV = (int)Math.max(1, Math.ceil((vmax - vmin) / stepY));
		}
		float vstep = (vmax - vmin) / segmV;
		
		List<TrimCurve> trim = nurbsSurf.getTrimCurves();
		// The first trim curve's flag alone sets the parity rule for every curve.
		boolean inverted = false;
		if(!trim.isEmpty()){
			inverted = trim.get(0).isInverted();
		}
		
		// edge table: non-horizontal trim edges bucketed by their lowest grid row
		LinkedList<ETEdge>[] et = (LinkedList<ETEdge>[]) new LinkedList[segmV + 1];
		for (int i = 0; i < trim.size(); i++) {
			UVCoord2d[] lines = trim.get(i).getCoordinates();
			for (int k = 1; k < lines.length; k++) {
				// Trim vertices are snapped to the nearest grid node.
				int u1 = (int) Math.round((lines[k - 1].x - umin) / ustep);
				int v1 = (int) Math.round((lines[k - 1].y - vmin) / vstep);
				int u2 = (int) Math.round((lines[k].x - umin) / ustep);
				int v2 = (int) Math.round((lines[k].y - vmin) / vstep);

				ETEdge e = new ETEdge(i, k - 1, u1, v1, u2, v2);
				// A horizontal edge lies along a row and never crosses a scanline, so it is left
				// out; the others are bucketed by their lower snapped row.
				if(!e.horizontal){
					if(et[e.vmin] == null){
						et[e.vmin] = new LinkedList<ETEdge>();
					}
					et[e.vmin].add(e);
				}
			}
		}
		for (int i = 0; i < et.length; i++) {
			if(et[i] != null){
				Collections.sort(et[i]);
			}
		}

		// scanline over the rows with an active edge table; crossing parity decides trimming
		LinkedList<ETEdge> aet = new LinkedList<ETEdge>();
		SurfacePoint[][] sp = new SurfacePoint[segmU + 1][segmV + 1];
		for (int j = 0; j <= segmV; j++) {
			float u = umin;
			if(et[j] != null){
				for (ETEdge n : et[j]) {
					aet.add(new ETEdge(n));
				}
			}
			// An edge is dropped at its top row before that row is sampled, so a vertex shared by
			// two consecutive edges is counted once.
			for(int i = aet.size() - 1; i >= 0; i--){
				ETEdge e = aet.get(i);
				if(e.vmax == j){
					aet.remove(i);
				}
			}
			// The crossing count below tests each edge on its own, so it does not depend on this
			// order.
			Collections.sort(aet);
			for (int k = 0; k <= segmU; k++) {
				// counter is the number of active edges crossing the row to the right of column k;
				// crossings at 3 and 7 with k = 5 give 1, odd, so the node is trimmed unless
				// inverted.
				int counter = 0;
				for(ETEdge n : aet){
					if(n.umin > k){
						counter++;
					}
				}
				boolean isTrimmed = false;
				if(inverted){
					isTrimmed = counter % 2 == 0;
				} else {
					isTrimmed = counter % 2 != 0;
				}
				// vmin grows by vstep after every row, so here it holds the current row's v; later
				// code reads the lower bound from vk[vk0].
				sp[k][j] = new SurfacePoint(k, j, u, vmin);
				// Trimmed nodes get 1 and kept nodes -1; later passes test only the sign.
				if(isTrimmed){
					sp[k][j].setTrimmed(1);
				} else {
					sp[k][j].setTrimmed(-1);
				}
				u += ustep;
			}
			// Each edge's u crossing moves by its inverse slope for the next row.
			for (ETEdge e : aet) {
				e.umin += e.mInverse;
			}
			vmin += vstep;
		}
		
		
		
		

		// snap kept points bordering trimmed ones onto the nearest trim curve point
		double maxDist = 50000d;
		// Only interior nodes are visited, so all eight neighbours exist; border nodes keep their
		// grid position.
		for (int j = 1; j < segmV; j++) {
			 for (int i = 1; i < segmU; i++) {
				 if(sp[i][j].getTrimmed() < 0){
					 if(sp[i][j - 1].getTrimmed() >= 0
							 || sp[i][j + 1].getTrimmed() >= 0
							 || sp[i - 1][j].getTrimmed() >= 0
							 || sp[i - 1][j - 1].getTrimmed() >= 0
							 || sp[i - 1][j + 1].getTrimmed() >= 0
							 || sp[i + 1][j].getTrimmed() >= 0
							 || sp[i + 1][j - 1].getTrimmed() >= 0
							 || sp[i + 1][j + 1].getTrimmed() >= 0){
						 // The first trimmed neighbour in this order is the reference; trimmed
						 // nodes are never moved, so its coordinates are still grid values.
						 SurfacePoint choosen = null;
						 if(sp[i][j - 1].getTrimmed() >= 0){
							 choosen = sp[i][j - 1];
						 } else if(sp[i][j + 1].getTrimmed() >= 0){
							 choosen = sp[i][j + 1];
						 } else if(sp[i - 1][j].getTrimmed() >= 0){
							 choosen = sp[i - 1][j];
						 } else if(sp[i - 1][j - 1].getTrimmed() >= 0){
							 choosen = sp[i - 1][j - 1];
						 } else if(sp[i - 1][j + 1].getTrimmed() >= 0){
							 choosen = sp[i - 1][j + 1];
						 } else if(sp[i + 1][j].getTrimmed() >= 0){
							 choosen = sp[i + 1][j];
						 } else if(sp[i + 1][j - 1].getTrimmed() >= 0){
							 choosen = sp[i + 1][j - 1];
						 } else if(sp[i + 1][j + 1].getTrimmed() >= 0){
							 choosen = sp[i + 1][j + 1];
						 }
						 // The nearest point over all trim curves wins, starting from maxDist as
						 // the best distance.
						 double dist = maxDist;
						 UVCoord3d nearPt = new UVCoord3d(0d, 0d, 0d);
						 for (int k = 0; k < trim.size(); k++) {
							 UVCoord2d np = trim.get(k).nearestPoint(choosen.getX(), choosen.getY(), uk[uk0], uk[uk1], vk[vk0], vk[vk1]);
							 double d = trim.get(k).distance2D(choosen.getX(), choosen.getY(), np.x, np.y);
							 if(d < dist){
								 dist = d;
								 nearPt = new UVCoord3d(np.x, np.y, 0d);
							 }
						 }
						 // Only u and v change; the flag stays -1, so the moved node still enters
						 // strips.
						 sp[i][j].setX(nearPt.x);
						 sp[i][j].setY(nearPt.y);
					 }
				 }
			 }
		}
		int dim = (segmU + 1) * (segmV + 1);
		
		// x and y hold (u,v) and z the trim flag, row by row, so node (i,j) sits at j*(segmU+1)+i
		// and the node above it segmU+1 further on.
		PointArray pa = new PointArray(dim, GeometryArray.COORDINATES);
		int current = 0;
		for (int j = 0; j <= segmV; j++) {
			for (int i = 0; i <= segmU; i++) {
				float x = (float) sp[i][j].getX();
				float y = (float) sp[i][j].getY();
				pa.setCoordinate(current, new Point3f(x, y, sp[i][j].getTrimmed()));
				current++;
			}
		}
		
		int nStrips = 0;
		int nVertexInCurrentStrip = 0;
		LinkedList<Integer> nVertexPerStrip = new LinkedList<Integer>();
		LinkedList<Point3f> vertexList = new LinkedList<Point3f>();
		int i = 0;
		int j = 0;
		int offset = 0;
		int offsetAbove = offset + segmU + 1;
		Point3f pt = new Point3f();
		pa.getCoordinate(offset, pt);
		Point3f ptAbove = new Point3f();
		pa.getCoordinate(offsetAbove, ptAbove);
		boolean stripInitialized = false;
		
		// build triangle strips from runs of kept points in each pair of rows
		while(true) {

			// Rows are used in pairs j and j+1, so the last lower row is segmV-1.
			if(j >= segmV){
				break;
			}
			// Past the last column offset already points at the next row's first node, so only i
			// is reset; ending the strip keeps it from wrapping across rows.
			if(i > segmU){
				j++;
				i = 0;
				stripInitialized = false;
				continue;
			}

			if(!stripInitialized){
				// Vertices come in pairs, so a strip with more than two spans at least two columns
				// and gives two triangles; shorter strips are taken back off vertexList.
				if(nVertexInCurrentStrip > 0){
					if(nVertexInCurrentStrip > 2){
						nVertexPerStrip.add(nVertexInCurrentStrip);
						nStrips++;
					} else {
						for (int k = 0; k < nVertexInCurrentStrip; k++) {
							vertexList.removeLast();
						}
					}
				}
				// Skips trimmed nodes in the lower row until a kept one or the row end.
				while(true) {
					if(pt.z < 0 || i > segmU){
						break;
					}
					offset++;
					offsetAbove++;
					i++;
					pt = new Point3f();
					pa.getCoordinate(offset, pt);
				}
				ptAbove = new Point3f();
				// At the end of the last row pair the upper index would reach one past the last
				// node, so it is clamped.
				if(offsetAbove >= pa.getVertexCount()){
					offsetAbove = pa.getVertexCount() - 1;
				}
				pa.getCoordinate(offsetAbove, ptAbove);
				stripInitialized = true;
				nVertexInCurrentStrip = 0;
			}

			if(i <= segmU){

				// A column adds vertices only when both nodes are kept, lower first, so the strip
				// zigzags between the two rows.
				if(pt.z <= -1f && ptAbove.z <= -1f){
					Point3f p1 = nurbsSurf.pointOnSurface(pt.x, pt.y);
					nVertexInCurrentStrip++;
					vertexList.add(p1);

					Point3f p2 = nurbsSurf.pointOnSurface(ptAbove.x, ptAbove.y);
					nVertexInCurrentStrip++;
					vertexList.add(p2);
				}


				i++;
				offset++;
				offsetAbove++;
				pt = new Point3f();
				pa.getCoordinate(offset, pt);
				ptAbove = new Point3f();
				if(offsetAbove >= pa.getVertexCount()){
					offsetAbove = pa.getVertexCount() - 1;
				}
				pa.getCoordinate(offsetAbove, ptAbove);

				// A trimmed node in the next column ends the strip; the next pass closes it and
				// searches for the next kept node.
				if(pt.z >= 0 || ptAbove.z >= 0){
					stripInitialized = false;
				}
			}
		}
		
		// The last strip, too, is kept only with more than two vertices.
		if(nVertexInCurrentStrip > 2){
			nVertexPerStrip.add(nVertexInCurrentStrip);
			nStrips++;
		} else {
			for (int k = 0; k < nVertexInCurrentStrip; k++) {
				vertexList.removeLast();
			}
		}
		int[] nVertexPerStripArray = new int[nVertexPerStrip.size()];
		for (int m = 0; m < nVertexPerStrip.size(); m++) {
			nVertexPerStripArray[m] = nVertexPerStrip.get(m).intValue();
		}
		
		// The strip counts tell Java 3D how to split the flat vertex list into strips.
		TriangleStripArray tsa = new TriangleStripArray(vertexList.size(), GeometryArray.COORDINATES, nVertexPerStripArray);
		for (int n = 0; n < vertexList.size(); n++) {
			Point3f pt3f = vertexList.get(n);
			tsa.setCoordinate(n, pt3f);
		}
		
        long t2 = System.currentTimeMillis();
        long diff = t2 - t1;
        // Elapsed time is printed to standard output on every call.
        System.out.println("Total time AET (ms): " + diff);

		return tsa;
	}
	
	/**
	 * Combines the largest norms of the [2][0], [1][1] and [0][2] derivative nets, the largest
	 * control point norm and the smallest weight into one step.
	 */
	public float computeStep(NurbsSurface s){
		
		ControlPoint4f[][][][] pts = s.surfaceDerivCpts(2, 0, s.getUKnotVector().getN(), 0, s.getVKnotVector().getN());
		
		float max1 = 0f;
		int l1 = pts[2][0].length - 2;
		int l2 = pts[2][0][0].length;
		for (int i = 0; i < l1; i++) {
			for (int j = 0; j < l2; j++) {
				ControlPoint4f tmp = pts[2][0][i][j];
				// The norm includes w, so it measures the homogeneous point.
				float d = (float) Math.sqrt(tmp.x * tmp.x + tmp.y * tmp.y + tmp.z * tmp.z + tmp.w * tmp.w);
				if(d > max1){
					max1 = d;
				}
			}
		}
		
		float max2 = 0f;
		l1 = pts[1][1].length - 1;
		l2 = pts[1][1][0].length - 1;
		for (int i = 0; i < l1; i++) {
			for (int j = 0; j < l2; j++) {
				ControlPoint4f tmp = pts[1][1][i][j];
				float d = (float) Math.sqrt(tmp.x * tmp.x + tmp.y * tmp.y + tmp.z * tmp.z + tmp.w * tmp.w);
				if(d > max2){
					max2 = d;
				}
			}
		}
		
		float max3 = 0f;
		l1 = pts[0][2].length;
		l2 = pts[0][2][0].length - 2;
		for (int i = 0; i < l1; i++) {
			for (int j = 0; j < l2; j++) {
				ControlPoint4f tmp = pts[0][2][i][j];
				float d = (float) Math.sqrt(tmp.x * tmp.x + tmp.y * tmp.y + tmp.z * tmp.z + tmp.w * tmp.w);
				if(d > max3){
					max3 = d;
				}
			}
		}
		
		float max = 0f;
		l1 = pts[0][0].length;
		l2 = pts[0][0][0].length;
		for (int i = 0; i < l1; i++) {
			for (int j = 0; j < l2; j++) {
				ControlPoint4f tmp = pts[0][0][i][j];
				float d = (float) Math.sqrt(tmp.x * tmp.x + tmp.y * tmp.y + tmp.z * tmp.z + tmp.w * tmp.w);
				if(d > max){
					max = d;
				}
			}
		}
		
		// min ends as the smallest weight among the control points.
		float min = 1e10f;
		l1 = pts[0][0].length;
		l2 = pts[0][0][0].length;
		for (int i = 0; i < l1; i++) {
			for (int j = 0; j < l2; j++) {
				ControlPoint4f tmp = pts[0][0][i][j];
				if(tmp.w < min){
					min = tmp.w;
				}
			}
		}
		
		// Example: min weight 1, EPSILON 0.05 and max 9 give epsilonW = 0.005; with max1 + 2*max2
		// + max3 = 10, lambdaW = 3*sqrt(0.005/20), about 0.0474, and the step is about 0.0335.
		float epsilonW = min * EPSILON / (1 + max);
		
		double lambdaW = 3d * Math.sqrt(epsilonW / (2 * (max1 + 2 * max2 + max3)));
		
		// With this factor a square cell of side step has a diagonal of lambdaW.
		double step = (Math.sqrt(2) / 2) * lambdaW;
		
		float result = (float) step;
		
		System.out.println("computed step --> " + result);
		
		return result;
	}
	
}
