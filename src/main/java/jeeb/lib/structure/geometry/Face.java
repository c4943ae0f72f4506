package jeeb.lib.structure.geometry;

import com.sun.j3d.utils.geometry.GeometryInfo;
import com.sun.j3d.utils.geometry.Stripifier;

import javax.vecmath.Point3d;
import javax.vecmath.Point3f;
import javax.vecmath.Vector3d;

/**
 * defines a geometrical Face of a B_RepObject
 *
 */
public abstract class Face {
	
	/**
	 * the points which defines this face
	 */
	protected Point3d[] points = null;
	/**
	 * internal states of this geometry
	 */
	protected boolean isTriangulated = false;
	
	/**
	 * constructor for a Face Object which creates the Face from an array of point3f
	 * @param pts the points to use
	 */
	public Face(Point3f[] pts){
		// Points are copied, so later edits to the caller's array do not reach the face. Exactly
		// three points mark the face as already triangulated.
		points = new Point3d[pts.length];
		int i = 0;
		for (Point3f pt : pts) {
			points[i] = new Point3d();
			points[i].x = pt.x;
			points[i].y = pt.y;
			points[i].z = pt.z;
			i++;
		}
		
		if(points.length == 3)
			isTriangulated = true;
	}
	
	/**
	 * constructor for a Face Object which creates the Face from an array of point3d
	 * @param pts the points to use
	 */
	public Face(Point3d[] pts){
		points = new Point3d[pts.length];
		int i = 0;
		for (Point3d pt : pts) {
			points[i] = new Point3d();
			points[i].x = pt.x;
			points[i].y = pt.y;
			points[i].z = pt.z;
			i++;
		}
		
		if(points.length == 3)
			isTriangulated = true;
	}
	
	/**
	 * add a point3f to this Face (to the finish of the array)
	 * @param p the point to add 
	 */
	public void addPoint(Point3f p){ 
		Point3d pt = new Point3d(p.x,p.y,p.z);
		addPoint(pt);
	}

	/**
	 * add a point3d to this Face (to the finish of the array)
	 * @param p the point to add 
	 */
	public void addPoint(Point3d p){
		// Any added point clears the triangulated state. The array is reallocated and copied, one
		// point longer, on each call.
		isTriangulated = false;
		
		if(points != null){
			Point3d[] oldPoints = points;
			points = new Point3d[oldPoints.length + 1];
			int i = 0;
			for (Point3d pt : oldPoints) {
				points[i] = new Point3d();
				points[i].x = pt.x;
				points[i].y = pt.y;
				points[i].z = pt.z;
				i++;
			}
		}else
			points = new Point3d[1];

		// add the new point at the finish of the points array
		points[points.length-1] = new Point3d();
		points[points.length-1].x = p.x;
		points[points.length-1].y = p.y;
		points[points.length-1].z = p.z;
	}
	
	/**
	 * this method calculates if a line coming from P with a direction D will touch the local Face (intersection)
	 * @param P the first input of the line
	 * @param D the axis (or direction) of the line
	 * @return true if the line and the face touch 
	 */
	public boolean intersectLine(Point3d P,Vector3d D){
		/// if the mesh is not triangulated, we triangulate it
		if(!isTriangulated)
			triangulate();
	
		// Triangles are taken as separate triples t, t+1, t+2. A triangle is hit only if d <= 0
		// on all three edges, so the result depends on vertex winding; d = 0 counts as a hit.
		int nbIntersection = 0;
		Vector3d E = new Vector3d();
		Vector3d H = new Vector3d();
		Vector3d F = new Vector3d();
		double d;
		/// tests all triangle for an eventual intersection
		for (int t = 0; t < points.length - 2; t += 3) {
			// for each edge computes E (the edge), H (P relative to the edge start) and d = H . (E ^ D)
			// with . representing the dot product, ^ the cross product
			int j = 2 ;
			int i = 0 ;
			// j = i++ walks the edges (2,0), (0,1), (1,2) of the triangle starting at t.
			for (i = 0; i < 3; j = i++) {				
				E.x = points[t+i].x-points[t+j].x;
				E.y = points[t+i].y-points[t+j].y;
				E.z = points[t+i].z-points[t+j].z;
				H.x = P.x-points[t+j].x;
				H.y = P.y-points[t+j].y;
				H.z = P.z-points[t+j].z;
				F.cross(E, D);
				d = H.dot(F);
				// if one of the determinants is > ZERO then it's certain that there isn't intersection
				// so we quit this iteration to test an other triangle
				if(d > 0) break;
			}
			// if we have passed all the three edges ie if i == 3 for this triangle there is an intersection
			if(i==3)
				nbIntersection ++;		
		}
		
		return (nbIntersection > 0);
	}
	
	/**
	 * this method triangulate this object 
	 * @return true if the Face is triangulated, false if not (mostly caused by a face with less than 3 vertices)
	 */
	public boolean triangulate(){
		// With fewer than three points, points stay unchanged and intersectLine then finds no
		// triangle.
		if(points == null || points.length < 3)
			return false;
		
		GeometryInfo geom = new GeometryInfo(GeometryInfo.POLYGON_ARRAY);
		geom.setCoordinates(points);
		geom.setStripCounts(new int[] { points.length });
		Stripifier strip = new Stripifier();
		strip.stripify(geom);
		// The strips are turned back into separate triangles of one winding, since a strip's
		// winding alternates; points is replaced by their vertices, three per triangle.
		geom.convertToIndexedTriangles();
		points = new Point3d[geom.getGeometryArray().getVertexCount()];
		for (int i = 0; i < points.length; i++)
			points[i] = new Point3d();
		/// rewrite points to all of the triangle points ==> triangulated
		geom.getGeometryArray().getCoordinates(0,points);
		isTriangulated = true;
		return true;
	}
}
