/*
 * Sets up an extruded NURBS whose projection comes from NurbsCreator, built from origin and 0.5.
 */
package jeeb.lib.structure.geometry;

import jeeb.lib.structure.geometry.nurbs.util.NurbsCreator;

public class TubeNurbs extends ExtrudedNurbs {

	public TubeNurbs() 
	{
		super();
		this.projection = NurbsCreator.createFullCircleQuad9(origin, 0.5f);
	}
	
	public TubeNurbs(TubeNurbs nurbs) 
	{
		super(nurbs);
		// Plain assignment, so the copy and the source share one projection object.
		projection = nurbs.projection;
	}

}
