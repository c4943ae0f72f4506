package jeeb.lib.structure.geometry;

import java.util.ArrayList;
import java.util.Arrays;

import javax.vecmath.AxisAngle4d;
import javax.vecmath.Matrix4f;
import javax.vecmath.Point3f;
import javax.vecmath.Vector3d;
import javax.vecmath.Vector4f;

import jeeb.lib.structure.geometry.nurbs.BasicNurbsSurface;
import jeeb.lib.structure.geometry.nurbs.ControlNet;
import jeeb.lib.structure.geometry.nurbs.ControlPoint4f;
import jeeb.lib.structure.geometry.nurbs.NurbsCurve;
import jeeb.lib.structure.geometry.nurbs.util.InterpolationException;
import jeeb.lib.structure.geometry.nurbs.util.NurbsCreator;

/**
 * represent an Extruded NurbsSurface computed from a projection curve moved along a {@link NurbsCurve} trajectory
 * The projection curve is placed at each step (according to a v position of ]0,1]) along the {@link #trajectory}
 * The Extrude need a {@link #trajectory} represented with {@link #controlPoints} which is not computed and used only if computeMesh() is called or if 
 * some modification is made on controlPoints
 * The Extrude need a {@link #projection} which may be modified
 *
 */
public abstract class ExtrudedNurbs extends Nurbs{

	/**
	 * the computed trajectory according to {@link #controlPoints}		
	 */
	protected transient NurbsCurve trajectory;

	/**
	 * the used projection
	 */
	protected transient NurbsCurve projection;

	/**
	 * the control point for the trajectory
	 */
	ArrayList<Point3f> controlPoints;

	/**
	 * scale values, one for each added trajectory control point
	 */
	ArrayList<Float> scaleProjection;

	/**
	 * Default constructor
	 * You must set trajectory and profile if you use this constructor.
	 */
	public ExtrudedNurbs(){
		super();
		controlPoints = new ArrayList<Point3f>();
		scaleProjection = new ArrayList<Float>();
	}

	/**
	 * Clone constructor
	 * trajectory and profile are not copied
	 * @param nurbs
	 * 			the source ExtrudedNurbs
	 */
	public ExtrudedNurbs(ExtrudedNurbs nurbs) {
		super(nurbs);
		// ArrayList.clone copies only the list. Both objects share the same Point3f instances, so
		// in-place edits such as normalizeTrajectory or transformTrajectory show in both.
		controlPoints = 
			(ArrayList<Point3f>) nurbs.controlPoints.clone();
		scaleProjection = (ArrayList<Float>) nurbs.scaleProjection.clone();
	}

	/**
	 * sets the trajectory
	 * @param trajectory
	 * 			the curve
	 */
	public void setTrajectory(NurbsCurve trajectory){
		this.trajectory = trajectory;
	}

	/**
	 * sets the profile
	 * @param projection
	 * 			the curve
	 */
	public void setProjection(NurbsCurve projection){
		this.projection = projection;
	}

	/**
	 * gets the profile
	 * @return the current profile
	 */
	public NurbsCurve getProjection(){
		return projection;
	}

	/**
	 * gets the trajectory
	 * @return the current trajectory
	 */
	public NurbsCurve getTrajectory(){
		return trajectory;
	}

	@Override
	public double getTrajectoryLength(){
		// Sums the straight segments between consecutive control points, not the arc length of the
		// curve. Example: (0,0,0),(3,4,0),(3,4,1) gives 5 + 1 = 6. An empty or single-point list
		// gives 0.
		Point3f previous = null;
		float trajectoryLength = 0f;
		for (Point3f ctrlPt : controlPoints) {
			if(previous != null)
				trajectoryLength += ctrlPt.distance(previous);
			previous = ctrlPt;
		}
		return trajectoryLength;
	}

	@Override
	public void normalizeTrajectory() {	 
		Point3f firstControlPoint = null;
		// translate to (0,0,0)
		for (Point3f ctrlPt : controlPoints) {
			if(firstControlPoint == null){
				// The first point is copied before it is zeroed; keeping the reference would
				// subtract (0,0,0) from every later point.
				firstControlPoint = new Point3f(ctrlPt);
				ctrlPt.set(0,0,0);
			}else{
				ctrlPt.sub(firstControlPoint);
				// Divides by the current length, which is left unchanged. Example with length 6:
				// (3,4,0) becomes (0.5, 0.667, 0). A length of 0 yields infinite or NaN
				// coordinates.
				ctrlPt.x /=length;
				ctrlPt.y /=length;
				ctrlPt.z /=length;
			}
		}		
	}

	@Override
	public void transformTrajectory(Matrix4f transform) {
		for (Point3f ctrlPt : controlPoints) {
			// Transforms the stored points in place; length is not recomputed.
			transform.transform(ctrlPt);
		}
	}

	/**
	 * add a new control point on global scale ]0,1] at the end of the control points list.
	 * <br> warnings :
	 * 1-/ point3f must be in global referential [(0,0,0)-(1,1,1)]
	 * 2-/ if point3f is in scaled referential [(0,0,0)-(x,y,z)] according to the base position of point3f : for this case
	 * please use {@link #setControlPoints(ArrayList)} to set coordinate of the control point from the base position of the
	 * nurbs curve.
	 * The addition of this point add a point in the curve, so the length of the curve is updated
	 * @param point 
	 * 			representing the point used for the control (must be in global referential [(0,0,0)-(1,1,1)]
	 * @param diameterAtPoint
	 * 			the scale stored for this point
	 */
	public void addGlobalTrajectoryControlPoint(Point3f point,float diameterAtPoint) {
		// The point is stored by reference, not copied. Length is recomputed from the unscaled
		// points, so it measures the normalized polyline.
		controlPoints.add(point);
		// add the new scale
		scaleProjection.add(diameterAtPoint);
		// update length
		this.length = (float) this.getTrajectoryLength();
	}
	/**
	 * @see #addGlobalTrajectoryControlPoint(Point3f, float)
	 * an addition with diameterAtPoint = 1f (no scale)
	 * @param point
	 */
	@Override
	public void addGlobalTrajectoryControlPoint(Point3f point){
		addGlobalTrajectoryControlPoint(point, 1f);
	}

	/**
	 * gets the control points
	 * @return
	 * 		 {@link #controlPoints}
	 */
	@Override
	public ArrayList<Point3f> getControlPoints() {
		return controlPoints;
	}

	/**
	 * set the control point list of the extruded surface according to the parameter
	 * @param pt
	 * 			the new {@link #controlPoints}
	 */
	@Override
	public void setControlPoints(ArrayList<Point3f> pt) {
		controlPoints = pt;
		// The list is adopted as given, so later changes to it by the caller alter this
		// trajectory; length is refreshed only here.
		this.length = (float) this.getTrajectoryLength();
	}

	/**
	 * gets the controlpoints scaled to length
	 * @return 
	 * 		  control point list scaled
	 */
	@Override
	public ArrayList<Point3f> getScaledControlPoint() {
		ArrayList<Point3f> controlScaledPoints = new ArrayList<Point3f>();
		for (Point3f ctrlPt : controlPoints) {
			// Builds new points, so the stored control points keep their normalized values.
			// Example with length 2: (0.5,0,1) becomes (1,0,2).
			Point3f scaledPoint = new Point3f(ctrlPt.x*length, ctrlPt.y*length, ctrlPt.z*length);
			controlScaledPoints.add(scaledPoint);
		}
		return controlScaledPoints;
	}

	/**
	 * compute the Nurbs curve trajectory using for equivalent global interpolation control points
	 * the controlPoints of this current extrudedSurface
	 */
	protected void computeTrajectory(){
		// when only two points are set
		if(controlPoints.size() == 2){
			// The midpoint is inserted into controlPoints itself, so the list keeps three points
			// and later calls skip this branch. scaleProjection is not extended. Example:
			// (0,0,0),(2,0,0) gains (1,0,0).
			Point3f firstPt = (Point3f) controlPoints.get(0).clone();
			Point3f secondPt  = (Point3f) controlPoints.get(1).clone();
			// translate secondPoint to firstPoint Referential
			secondPt.sub(firstPt);
			// make furtherPoint the middle of this two point
			secondPt.scale(0.5f);
			firstPt.add(secondPt);
			// add controlPoint before last point
			controlPoints.add(1,firstPt);	
		}

		// Degree-2 interpolation runs only with three or more points. With fewer, or on
		// InterpolationException, trajectory keeps its previous value, which may be null.
		if(controlPoints.size() >= 3){
			// do the global curve interpolation based on the scaled control points
			ArrayList<Point3f> controlScaledPoints = getScaledControlPoint();	
			try {
				// copyOf with Point3f[].class turns the Object[] from toArray into a typed array.
				Point3f[] cptPoints = Arrays.copyOf(
						controlScaledPoints.toArray(),controlScaledPoints.size(),Point3f[].class);
				
				trajectory = NurbsCreator.globalCurveInterpolation(cptPoints, 2);
			} catch (InterpolationException e) {
				e.printStackTrace();
				return;
			} 
		}
	}

	@Override
	public Vector4f getPositionAt(float distanceFromTheBasePosition){
		// The trajectory is rebuilt on every call. Setting w = 1 makes the result a homogeneous
		// position.
		computeTrajectory();
		Vector4f pos = new Vector4f(trajectory.pointOnCurve(distanceFromTheBasePosition));
		pos.w = 1;
		return pos;
	}

	/**
	 * get the current tranformation between Origin3D.xVec and his new transformed vector for a specific position of the trajectory
	 * the tranformation is the rotation which alow the new vector position.
	 * WARNINGS : Here we transform only the xVEc one of origin, to transform all apply the matrix on origin.xMat ,origin.yMat , origin.zMat, for
	 * apply the position ( a translation on all of them not only on xVec)
	 * @param distanceFromTheBasePosition
	 *          the position in parameter (a parametter of the nurbs)
	 * @return
	 * 			the resulting matrix in the repair in (0,0,0)[0,0,0]
	 */
	@Override
	public Matrix4f getLocalTransformationAt(float   distanceFromTheBasePosition) {
		computeTrajectory();
		Point3f[] derivatives = trajectory.derivativesOnCurve(distanceFromTheBasePosition, 2);
		Vector3d firstDerivative = new Vector3d(
				derivatives[1].x,
				derivatives[1].y,
				derivatives[1].z);
		firstDerivative.normalize();
		// Builds a rotation taking origin.xVec onto the normalized first derivative,
		// with no translation. When the two vectors are parallel the cross product is zero.
		double angle = firstDerivative.angle(origin.xVec);
		Vector3d rotAxis = new Vector3d();
		rotAxis.cross(origin.xVec, firstDerivative);   
		AxisAngle4d axisAngle = new AxisAngle4d(rotAxis, angle);
		Matrix4f rotation = new Matrix4f();
		rotation.set(axisAngle);
		return rotation;
	}

	/**
	 * computes the NurbsSurface which is the an extruded shape surface based on a specific trajectory (here {@link #trajectory}) and a section 
	 * curve define as {@link #projection}).
	 *<p>
	 *To do that, we assume to believe that surface is based on a curve and the trajectory so, it is define by several control points = a control net.<br>
	 *so we first compute the trajectory with {@link #computeTrajectory()}
     * for all points n of the control point list of the section curve<br>
     *    ─for all points i of the control point list of the trajectory curve<br>
     *    	──compute the rotation which aligns the z axis of the origin to the first derivative of the trajectory at v = i / number of points<br>
     *   	──apply this rotation to the control point of the section<br>
     *   	──translate the rotated point by the position of the trajectory control point<br>
     * 
	 */
	// TODO : second derivate may be used for localtransfo on getLocalTransformationAt()
	@Override
	public void computeSurface() {
		// the surface is expressed as a tensor product
		//
		//      Σ(n)    Σ(i)   ( Nn(u)   Ni(v)  Cn,i )
		// S(u, v)  =   
		//     
		//
		// the trajectory is sampled using parameter
		// v = v(i) = i / max number of points

		computeTrajectory();

		// Leaves nurbsSurface unchanged when no trajectory or projection is available.
		if(trajectory == null || projection == null)
			return;

		ControlPoint4f[] cpProj  = projection.getControlPoints();
		ControlPoint4f[] cpTraj  = trajectory.getControlPoints();
		// The net is indexed [profile][trajectory], matching the u knots and degree taken from
		// projection and the v ones taken from trajectory.
		ControlPoint4f[][] cps = new ControlPoint4f[cpProj.length][cpTraj.length];

		for (int i = 0; i < cpProj.length; i++) {
			for (int j = 0; j < cpTraj.length; j++) {

				ControlPoint4f cp = new ControlPoint4f();

				Point3f currentCpProj = 
					cpProj[i].getPoint3f();

				// v = j / count stays below 1: with 4 trajectory control points the samples are 0,
				// 0.25, 0.5 and 0.75.
				Point3f[] derivatives = trajectory.derivativesOnCurve(
						(float)j / (float)cpTraj.length , 2);

				Vector3d firstDerivative = new Vector3d(
						derivatives[1].x,
						derivatives[1].y,
						derivatives[1].z);

				// Not normalized here, since the angle does not depend on the vector's length.
				double angle = firstDerivative.angle(origin.zVec);
				Vector3d rotAxis = new Vector3d();
				rotAxis.cross(origin.zVec, firstDerivative);   


				AxisAngle4d axisAngle = new AxisAngle4d(rotAxis, angle);
				Matrix4f rotation = new Matrix4f();
				rotation.set(axisAngle);

				rotation.transform(currentCpProj);


				cp.x = currentCpProj.x+ cpTraj[j].x;
				cp.y = currentCpProj.y+ cpTraj[j].y;
				cp.z = currentCpProj.z+ cpTraj[j].z;
				// The weights of both curves are replaced by 1.
				cp.w = 1f;

				cps[i][j] = cp;
			}
		}

		nurbsSurface = new BasicNurbsSurface(
				new ControlNet(cps), 
				projection.getKnots(),
				trajectory.getKnots(), 
				projection.getDegree(), 
				trajectory.getDegree());
	}
}
