package jeeb.lib.structure.geometry;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;

import javax.media.j3d.TriangleStripArray;
import javax.vecmath.Matrix4f;
import javax.vecmath.Point3f;
import javax.vecmath.Vector4f;

import jeeb.lib.structure.geometry.nurbs.NurbsSurface;

/**
 * Represent a {@link NurbsSurface} which can be computed from a profile curve and trajectory
 *
 */
public abstract class Nurbs implements ParametricGeometry , Serializable {

	/**
	 * precompute nurbsSurface of this extrude
	 */
	protected transient NurbsSurface   nurbsSurface = null;

	/**
	 * the origin used on local computation
	 */
	protected transient Origin3D  origin = new Origin3D();

	/**
	 * how many segment along the u position (0,1]
	 */
	int segU = 8;

	/**
	 * how many segments along the v position (0,1], multiplied by the length
	 */
	int segV = 2;

	/**
	 * default length of this surface
	 */
	float length = 1f;

	/**
	 * default constructor for Extrude geometry
	 */
	public Nurbs() {
		super();

		// init
		nurbsSurface = null;
		// On deserialization this Serializable class's constructor and initializers are not run,
		// so the transient origin and nurbsSurface are null.
		origin = new Origin3D();
		segU = 8;
		segV = 2;
	}

	/**
	 * clone constructor
	 * PLEASE NOTE that the origin is not cloned but the reference is copied
	 * @param nurbs
	 */
	public Nurbs(Nurbs nurbs) {
		super();

		nurbsSurface = null;
		// The same Origin3D is shared, so changing it affects both surfaces.
		origin = nurbs.origin;
		segU = nurbs.segU;
		segV = nurbs.segV;
		length = nurbs.length;
	}

	/**
	 * sets the number of u segments to use during rendering
	 * @param segU
	 */
	public void setSegU(int segU) {
		this.segU = segU;
	}

	/**
	 * sets the number of v segments to use during rendering
	 * @param segV 
	 */
	public void setSegV(int segV) {
		this.segV = segV;
	}

	/**
	 * gets the position of this surface at a specific parameter position (0,1] 
	 * @param distanceFromTheBasePosition
	 * @return
	 */
	public abstract Vector4f getPositionAt(float distanceFromTheBasePosition);

	/**
	 * sets the length of the nurbs
	 * @param length
	 */
	public void setLength(float length) {
		this.length = length;
	}

	/**
	 * gets the length of this nurbs
	 * @return
	 */
	public float getLength(){
		return length;
	}

	/**
	 * add a new global trajectory control point
	 * @param point ]0,1] of the global curve
	 */
	public abstract void addGlobalTrajectoryControlPoint(Point3f point);

	/**
	 * normalize trajectory controlPoint to (0,0,0)
	 * /!\ DO NOT modify length /!\
	 */
	public abstract void normalizeTrajectory();

	/**
	 * gets the actual length of the trajectory curve
	 * @return
	 * 			the length
	 */
	public abstract double getTrajectoryLength();

	/**
	 * transform global trajectory control point by a transform matrix
	 * @param transform
	 */
	public abstract void transformTrajectory(Matrix4f transform);

	/**
	 * gets the control points
	 * @return
	 * 		  control point list
	 */
	public abstract Collection<Point3f> getControlPoints();

	/**
	 * gets the controlpoints scaled to length
	 * @return 
	 * 		  control point list scaled
	 */
	public abstract ArrayList<Point3f> getScaledControlPoint();

	/**
	 * set the control point list of the extruded surface according to the parameter
	 * @param pt
	 */
	public abstract void setControlPoints(ArrayList<Point3f> pt);

	/**
	 * compute the mesh of the {@link #nurbsSurface}
	 */
	@Override
	public Mesh computeMesh(){
		// The surface is rebuilt on every call. If nurbsSurface is still null afterwards, no mesh
		// is made and null is returned.
		computeSurface();
		if(nurbsSurface != null){
			TrimSurfaceEvaluatorAET trimSurfaceEvaluator = new TrimSurfaceEvaluatorAET();
			trimSurfaceEvaluator.length = length;
			// The v segment count scales with length and is truncated: segV 2 with length 3.7
			// gives 7 segments, and lengths under 0.5 give 1.
			TriangleStripArray          array = 
				(TriangleStripArray)trimSurfaceEvaluator.evaluateSurface(
						nurbsSurface,segU,Math.max(1, (int)(segV*length)));
			return MeshBuilder.build(array);
		}
		return null;
	}


	/**
	 * compute the {@link #nurbsSurface} surface
	 */
	protected abstract void computeSurface();
	
	/**
	 * this method compute the local transformation for a specific parameter which can be apply to matrix for transform this matrix according to several parameter
	 * of the surface
	 * @param distanceFromTheBasePosition
	 * @return
	 */
	public abstract Matrix4f getLocalTransformationAt(float distanceFromTheBasePosition);
}
