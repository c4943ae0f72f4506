package jeeb.lib.structure.geometry;

import java.awt.Paint;
import java.util.Vector;

import javax.vecmath.Point3f;

/**
 * Represent a 3D polygon which is a face of a B-rep
 *
 */
public class Polygon3D extends Mesh{
	
	/**
	 * These are single shared instances, not new copies per use. RECTANGLE and SQUAREYZ hold the
	 * same unit square centred at the origin in the YZ plane; SQUAREXY is that square in XY.
	 */
	public static final Polygon3D 
	  RECTANGLE = new Polygon3D(new Point3f[]{new Point3f(0,-.5f,-.5f),new Point3f(0,.5f,-.5f),new Point3f(0,.5f,.5f),new Point3f(0,-.5f,.5f)}),
	  SQUAREYZ = new Polygon3D(new Point3f[]{new Point3f(0,-.5f,-.5f),new Point3f(0,.5f,-.5f),new Point3f(0,.5f,.5f),new Point3f(0,-.5f,.5f)}),
	  SQUAREXY = new Polygon3D(new Point3f[]{new Point3f(-.5f,-.5f,0),new Point3f(.5f,-.5f,0),new Point3f(.5f,.5f,0),new Point3f(-.5f,.5f,0)});
	/**
	 * the texture on this polygon
	 */
	Paint texture;


	/**
	 * default constructor to use if the pts are not defined on the same level
	 * @param pts
	 */
	public Polygon3D(Point3f[] pts) {
		super(pts);
		setTexture(null);
	}
	
	/**
	 * construct a Polygon3D from a vector of points
	 * @param pts
	 * 			a vector of Point3f
	 */
	public Polygon3D(Vector pts){
		// toArray gives a new array. Every element must be a Point3f, or an ArrayStoreException is
		// thrown.
		points = (Point3f[]) pts.toArray(new Point3f[0]);
		texture = null;
	}
	
	/**
	 * default constructor to use if the pts are not defined on the same level
	 * @param pts
	 * @param txtr
	 */
	public Polygon3D(Point3f[] pts, Paint txtr) {
		super(pts);
		setTexture(txtr);
	}


	/**
	 * gets the texture on this polygon
	 * @return the texture
	 */
	public Paint getTexture() {
		return texture;
	}

	/**
	 * set the texture on this polygon to the parameter
	 * @param txtr it can be null
	 */
	public void setTexture(Paint txtr){
		texture = txtr;
	}
}
