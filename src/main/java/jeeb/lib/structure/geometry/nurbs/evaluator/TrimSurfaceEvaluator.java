package jeeb.lib.structure.geometry.nurbs.evaluator;

import java.util.LinkedList;
import java.util.List;

import javax.media.j3d.GeometryArray;
import javax.media.j3d.PointArray;
import javax.media.j3d.TriangleStripArray;
import javax.vecmath.Point3f;

import jeeb.lib.structure.geometry.nurbs.ControlPoint4f;
import jeeb.lib.structure.geometry.nurbs.NurbsSurface;
import jeeb.lib.structure.geometry.nurbs.SurfacePoint;
import jeeb.lib.structure.geometry.nurbs.TrimCurve;
import jeeb.lib.structure.geometry.nurbs.UVCoord2d;
import jeeb.lib.structure.geometry.nurbs.UVCoord3d;

/**
 * Samples a trimmed NURBS surface on a uniform (u, v) grid and returns triangle strips that leave
 * out every grid cell touching a trimmed point.
 */
public class TrimSurfaceEvaluator extends TrimEvaluator
{

	/** The epsilon. */
	public float EPSILON = 0.05f; /*
										 * de 0 (pas bon) à 1
										 * (parfait) recommandé
										 * 0.05 !!
										 */

	/**
	 * {@inheritDoc}
	 * 
	 * @see jeeb.lib.structure.geometry.nurbs.evaluator.TrimEvaluator#evaluateSurface(jeeb.lib.structure.geometry.nurbs.NurbsSurface,
	 *      int, int)
	 */
	@Override
	public GeometryArray evaluateSurface(NurbsSurface surface, int segU,
			int segV)
	{

		// The step is only computed when a segment count is -1; an explicit count in both
		// directions ignores it.
		double step = 0.0d;
		if (segU == -1 || segV == -1)
		{
			step = computeStep(surface);
		}
		float[] uKnots = surface.getUKnots();
		// The usable parameter range runs from knots[degree] to knots[length - degree - 1]; for
		// example, degree 3 with 8 knots uses indices 3 to 4.
		int uMinIdx = surface.getUKnotVector().getDegree();
		int uMaxIdx = uKnots.length - surface.getUKnotVector().getDegree() - 1;
		float u = uKnots[uMinIdx];
		float maxU = uKnots[uMaxIdx];
		if (segU == -1)
		{
			// A flat surface gives an infinite step, and one segment.
			segU = (int) Math.max(1, Math.ceil((maxU - u) / step));
		}
		float uStep = (maxU - u) / segU;

		float[] vKnots = surface.getVKnots();
		int vMinIdx = surface.getVKnotVector().getDegree();
		int vMaxIdx = vKnots.length - surface.getVKnotVector().getDegree() - 1;
		float v = vKnots[vMinIdx];
		float maxV = vKnots[vMaxIdx];
		if (segV == -1)
		{
			segV = (int) Math.max(1, Math.ceil((maxV - v) / step));
		}
		float vStep = (maxV - v) / segV;

		List<TrimCurve> trim = surface.getTrimCurves();
		boolean inverted = false;
		if (!trim.isEmpty())
		{
			inverted = trim.get(0).isInverted();
		}

		SurfacePoint[][] grid = new SurfacePoint[segU + 1][segV + 1];
		for (int j = 0; j <= segV; j++)
		{
			u = uKnots[uMinIdx];
			for (int i = 0; i <= segU; i++)
			{
				// -- recherche des trim curve englobantes :
				boolean isTrimmed = false;
				int trimmingIdx = -1;
				int trimmed = -1;
				UVCoord3d bMin = new UVCoord3d(0.0d, 0.0d, 0.0d);
				UVCoord3d bMax = new UVCoord3d(0.0d, 0.0d, 0.0d);
				for (int idx = 0; idx < trim.size(); idx++)
				{
					// Each enclosing curve flips the state: a point inside one curve is trimmed,
					// and a point inside two nested curves is kept again.
					if (trim.get(idx).isInside(u, v))
					{
						// exemple : si u,v est dans les limites de deux
						// trimCurves
						isTrimmed = !isTrimmed;
						// alors on garde la boundingBox la plus petite englobe
						// les deux autres
						// exemple : si u,v est dans la première, on va tester
						// si il est dans la deuxième, si oui elle plus petite
						// et on la garde
						if (trimmingIdx == -1)
						{
							bMin.x = trim.get(idx).getBoxMin().x;
							bMin.y = trim.get(idx).getBoxMin().y;
							bMax.x = trim.get(idx).getBoxMax().x;
							bMax.y = trim.get(idx).getBoxMax().y;
							trimmingIdx = idx;
							trimmed = idx;
						}
						else
						{
							// A later curve replaces the chosen one only if its box lies within
							// the current box, so the innermost nested curve wins; with equal
							// boxes the later index wins.
							if (trim.get(idx).getBoxMin().x >= bMin.x
									&& trim.get(idx).getBoxMax().x <= bMax.x
									&& trim.get(idx).getBoxMin().y >= bMin.y
									&& trim.get(idx).getBoxMax().y <= bMax.y)
							{
								bMin.x = trim.get(idx).getBoxMin().x;
								bMin.y = trim.get(idx).getBoxMin().y;
								bMax.x = trim.get(idx).getBoxMax().x;
								bMax.y = trim.get(idx).getBoxMax().y;
								trimmingIdx = idx;
								trimmed = idx;
							}
						}
					}
				}
				// trimmingIdx keeps the innermost curve even for an even count; only the trimmed
				// flag is cleared.
				if (!isTrimmed)
				{
					trimmed = -1; // point non trimmé (= hors trimming curves)
				}
				grid[i][j] = new SurfacePoint(i, j, u, v);
				grid[i][j].setTrimmingIdx(trimmingIdx);
				grid[i][j].setTrimmed(trimmed);
				u += uStep;
			}
			v += vStep;
		}

		// -- on recalcule les points près des bords de la trimcurves
		for (int j = 1; j < segV; j++)
		{
			// Starting at 1 and stopping before segU and segV keeps all eight neighbours in range,
			// so the outer ring of the grid is never moved.
			for (int i = 1; i < segU; i++)
			{
				// Snapping changes only x and y, never the trimmed flags, so points moved earlier
				// do not alter later neighbour tests.
				if (grid[i][j].getTrimmed() < 0) // si non trimmé
				{
					if (grid[i][j - 1].getTrimmed() >= 0
							|| grid[i][j + 1].getTrimmed() >= 0
							|| grid[i - 1][j].getTrimmed() >= 0
							|| grid[i - 1][j - 1].getTrimmed() >= 0
							|| grid[i - 1][j + 1].getTrimmed() >= 0
							|| grid[i + 1][j].getTrimmed() >= 0
							|| grid[i + 1][j - 1].getTrimmed() >= 0
							|| grid[i + 1][j + 1].getTrimmed() >= 0)
					{
						SurfacePoint choosen = null;
						// The neighbour is taken in this fixed priority order; being trimmed, it
						// was never snapped and still sits on its grid position.
						if (grid[i][j - 1].getTrimmed() >= 0)
						{
							choosen = grid[i][j - 1];
						}
						else if (grid[i][j + 1].getTrimmed() >= 0)
						{
							choosen = grid[i][j + 1];
						}
						else if (grid[i - 1][j].getTrimmed() >= 0)
						{
							choosen = grid[i - 1][j];
						}
						else if (grid[i - 1][j - 1].getTrimmed() >= 0)
						{
							choosen = grid[i - 1][j - 1];
						}
						else if (grid[i - 1][j + 1].getTrimmed() >= 0)
						{
							choosen = grid[i - 1][j + 1];
						}
						else if (grid[i + 1][j].getTrimmed() >= 0)
						{
							choosen = grid[i + 1][j];
						}
						else if (grid[i + 1][j - 1].getTrimmed() >= 0)
						{
							choosen = grid[i + 1][j - 1];
						}
						else if (grid[i + 1][j + 1].getTrimmed() >= 0)
						{
							choosen = grid[i + 1][j + 1];
						}
						// on a choisi le point trimmé le plus proche du point
						// bord
						// (en dehors de la trim curve) on calcule son point le
						// plus proche sur la trim curve
						double d = 50000d;
						UVCoord3d nearPt = new UVCoord3d(0.0d, 0.0d, 0.0d);
						// Every trim curve is tried, and the closest nearest point over all curves
						// wins.
						for (int idx = 0; idx < trim.size(); idx++)
						{
							UVCoord2d nearPt2d = trim.get(idx).nearestPoint(
									choosen.getX(), choosen.getY(),
									uKnots[uMinIdx], uKnots[uMaxIdx],
									vKnots[vMinIdx], vKnots[vMaxIdx]);
							double d2 = trim.get(idx).distance2D(choosen.getX(),
									choosen.getY(), nearPt2d.x, nearPt2d.y);
							if (d2 < d)
							{
								d = d2;
								nearPt = new UVCoord3d(nearPt2d.x, nearPt2d.y,
										0.0d);
							}
						}
						grid[i][j].setX(nearPt.x);
						grid[i][j].setY(nearPt.y);
					}
				}
			}
		}

		// -- Put all informations in a PointArray for TriangleStripArray
		// construction (more quicly)
		// z holds the trimming index (< 0 when the point is not trimmed)
		int dim = (segU + 1) * (segV + 1);
		// Row-major store: point (i, j) sits at j * (segU + 1) + i; with segU = 4, point (2, 1) is
		// at 7.
		PointArray pa = new PointArray(dim, GeometryArray.COORDINATES);
		int current = 0;
		for (int j = 0; j <= segV; j++)
		{
			for (int i = 0; i <= segU; i++)
			{
				float x = (float) grid[i][j].getX();
				float y = (float) grid[i][j].getY();
				pa.setCoordinate(current, new Point3f(x, y, grid[i][j]
						.getTrimmed()));
				current++;
			}
		}

		// -- Create The TriangleStripArray
		int nStrips = 0;
		int nVertexInCurrentStrip = 0;
		LinkedList<Integer> nVertexPerStrip = new LinkedList<Integer>();
		LinkedList<Point3f> vertexList = new LinkedList<Point3f>();
		// -- triangularisation row by row
		int i = 0;
		int j = 0;
		int offset = 0;
		// The same column one row up; with segU = 4, offset 7 pairs with 12.
		int offsetAbove = offset + segU + 1;
		Point3f pt = new Point3f();
		pa.getCoordinate(offset, pt);
		Point3f ptAbove = new Point3f();
		pa.getCoordinate(offsetAbove, ptAbove);

		boolean stripInitialized = false;
		// offset is never reset: once i passes segU it already points at the first vertex of the
		// next row.
		while (j < segV)
		{
			// dans la ligne (segU+1)
			if (i <= segU)
			{
				if (!stripInitialized)
				{
					// ajouter l'ancienne strip à la liste des strips si elle
					// comporte au moins 3 vertices (via le compteur
					// nVertexInCurrentStrip)
					// sinon ne rien faire (et réinitialiser le compteur plus
					// bas)
					if (nVertexInCurrentStrip > 0)
					{
						// Java 3D needs at least 3 vertices per strip; vertices come in pairs, so
						// a 2-vertex strip forms no triangle and its vertices are removed.
						if (nVertexInCurrentStrip > 2)
						{
							nVertexPerStrip.add(nVertexInCurrentStrip);
							nStrips++;
						}
						else
						{
							// supprimer les vertices de cette strip dans la
							// LinkedList<Point3f>
							for (int k = 0; k < nVertexInCurrentStrip; k++)
							{
								vertexList.removeLast();
							}
						}
					}
					// tant que notre pointe est trimmé
					// (et offset<nombre de vertices dans la iPointArray)
					while (pt.z >= 0.f && i <= segU)
					{
						offset++;
						offsetAbove++;
						i++;
						pt = new Point3f();
						pa.getCoordinate(offset, pt);
					}
					// terminer l'initialisation de la strip
					// (= créer son pointAbove)
					ptAbove = new Point3f();

					// On the last strip row the final step reaches one past the end, so
					// offsetAbove is clamped to keep getCoordinate in range.
					if (offsetAbove >= pa.getVertexCount())
					{
						offsetAbove = pa.getVertexCount() - 1;
					}

					pa.getCoordinate(offsetAbove, ptAbove);
					stripInitialized = true;
					// le compteur de vertex de la strip revient à zero
					nVertexInCurrentStrip = 0;
				}
				// Skipping trimmed points may have run past the end of the row.
				if (i <= segU)
				{
					// -- un point est non trimmé si z<=-1
					if (pt.z <= -1.0f && ptAbove.z <= -1.0f) // si les deux
					// points sont non
					// trimmés, on
					// garde le
					// triangle de la
					// strip.
					{
						// z <= -1 marks an untrimmed point; each kept column adds its lower then
						// its upper vertex, so a strip zigzags between the two rows.
						Point3f p1 = surface.pointOnSurface(pt.x, pt.y);
						nVertexInCurrentStrip++;
						vertexList.add(p1);
						Point3f p2 = surface.pointOnSurface(ptAbove.x,
								ptAbove.y);
						nVertexInCurrentStrip++;
						vertexList.add(p2);
					}

					// -- On travaille dans une ligne de la grille
					i++;
					offset++;
					offsetAbove++;
					pt = new Point3f();
					pa.getCoordinate(offset, pt);
					ptAbove = new Point3f();
					if (offsetAbove >= pa.getVertexCount())
					{
						offsetAbove = pa.getVertexCount() - 1;
					}
					// A trimmed point in either row of the next column closes the strip, so no
					// triangle spans a trimmed point.
					pa.getCoordinate(offsetAbove, ptAbove);
					// si z est trimmé
					if (pt.z >= 0.f || ptAbove.z >= 0.f)
					{
						// si un des deux est trimmé, on créé un nouveau
						// TriangleStrip
						stripInitialized = false;
					}
				}
			}
			else
			// on a atteint la fin de la ligne
			// on repositionne en bordure gauche et on décide de créer une
			// nouvelle strip
			{
				// offset needs no update here; it already points at the start of row j + 1.
				i = 0;
				j++;
				// on initialisera une nouvelle strip
				stripInitialized = false;
			}
		}
		// -- on rajoute une fois pour l'ultime vertexStrip
		// As in the loop, a strip of two vertices or fewer is removed.
		if (nVertexInCurrentStrip > 2)
		{
			nVertexPerStrip.add(nVertexInCurrentStrip);
			nStrips++;
		}
		else
		{
			for (int k = 0; k < nVertexInCurrentStrip; k++)
			{
				vertexList.removeLast();
			}
		}

		// -- Convert the LinkedList<Integer> into an Int[] long
		// nVertexPerStrip.size()
		int[] nVertexPerStripArray = new int[nVertexPerStrip.size()];
		for (int m = 0; m < nVertexPerStrip.size(); m++)
		{
			nVertexPerStripArray[m] = nVertexPerStrip.get(m).intValue();
		}

		// -- set TriangleStripArray geometries

		TriangleStripArray tsa = new TriangleStripArray(vertexList.size(),
				GeometryArray.COORDINATES, nVertexPerStripArray);

		// Vertices must stay in the order they were appended so the per-strip counts line up.
		for (int n = 0; n < vertexList.size(); n++)
		{
			Point3f pt3f = vertexList.get(n);
			tsa.setCoordinate(n, pt3f);
		}

		return tsa;
	}

	/**
	 * Compute step to have a good triangularisation
	 * 
	 * @param surface
	 * @return the step
	 */
	public float computeStep(NurbsSurface surface)
	{
		// pts[k][l] is indexed by derivative order k in u and l in v.
		ControlPoint4f[][][][] pts = surface.surfaceDerivCpts(2, 0,
				surface.getUKnotVector().getN(), 0, surface.getVKnotVector()
						.getN());

		float max1 = 0.0f;
		// Each derivative order in a direction shortens the control net by one, hence the reduced
		// bounds.
		int l1 = pts[2][0].length - 2;
		int l2 = pts[2][0][0].length;
		for (int idx1 = 0; idx1 < l1; idx1++)
		{
			for (int idx2 = 0; idx2 < l2; idx2++)
			{
				ControlPoint4f tmp = pts[2][0][idx1][idx2];
				// The length includes w, so it is taken on homogeneous coordinates.
				float d = (float) Math.sqrt(tmp.x * tmp.x + tmp.y * tmp.y
						+ tmp.z * tmp.z + tmp.w * tmp.w);
				if (d > max1)
				{
					max1 = d;
				}
			}
		}

		float max2 = 0.0f;
		l1 = pts[1][1].length - 1;
		l2 = pts[1][1][0].length - 1;
		for (int idx1 = 0; idx1 < l1; idx1++)
		{
			for (int idx2 = 0; idx2 < l2; idx2++)
			{
				ControlPoint4f tmp = pts[1][1][idx1][idx2];
				float d = (float) Math.sqrt(tmp.x * tmp.x + tmp.y * tmp.y
						+ tmp.z * tmp.z + tmp.w * tmp.w);
				if (d > max2)
				{
					max2 = d;
				}
			}
		}

		float max3 = 0.0f;
		l1 = pts[0][2].length;
		l2 = pts[0][2][0].length - 2;
		for (int idx1 = 0; idx1 < l1; idx1++)
		{
			for (int idx2 = 0; idx2 < l2; idx2++)
			{
				ControlPoint4f tmp = pts[0][2][idx1][idx2];
				float d = (float) Math.sqrt(tmp.x * tmp.x + tmp.y * tmp.y
						+ tmp.z * tmp.z + tmp.w * tmp.w);
				if (d > max3)
				{
					max3 = d;
				}
			}
		}

		float max = 0.0f;
		l1 = pts[0][0].length;
		l2 = pts[0][0][0].length;
		for (int idx1 = 0; idx1 < l1; idx1++)
		{
			for (int idx2 = 0; idx2 < l2; idx2++)
			{
				ControlPoint4f tmp = pts[0][0][idx1][idx2];
				float d = (float) Math.sqrt(tmp.x * tmp.x + tmp.y * tmp.y
						+ tmp.z * tmp.z + tmp.w * tmp.w);
				if (d > max)
				{
					max = d;
				}
			}
		}

		// Smallest weight; the large start value is replaced by any real weight.
		float min = 1.0E10f;
		l1 = pts[0][0].length;
		l2 = pts[0][0][0].length;
		for (int idx1 = 0; idx1 < l1; idx1++)
		{
			for (int idx2 = 0; idx2 < l2; idx2++)
			{
				ControlPoint4f tmp = pts[0][0][idx1][idx2];

				float d = tmp.w;
				if (d < min)
				{
					min = d;
				}
			}
		}

		// °C'= \epsilon.min[D(w)]/(1+max[D(w)]);

		float epsilon_tmp_w = (min * EPSILON) / (1 + max);

		float k1 = max1 + 2 * max2 + max3;
		double k2 = 3 * Math.sqrt(epsilon_tmp_w / (2 * k1));
		double k3 = Math.sqrt(2) / 2;
		// Example: EPSILON 0.05, min 1, max 9 gives 0.005; k1 = 10 gives k2 ≈ 0.0474, and the step
		// is ≈ 0.0335, so a range of 1 needs 30 segments.
		return (float) (k2 * k3);
	}

}
