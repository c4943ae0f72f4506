package jeeb.lib.structure;

import java.io.Serializable;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;

import javax.vecmath.AxisAngle4f;
import javax.vecmath.Matrix4f;
import javax.vecmath.Point3f;
import javax.vecmath.Vector3f;
import javax.vecmath.Vector4f;

import jeeb.lib.math.InlineMath;
import jeeb.lib.structure.geometry.Mesh;
import jeeb.lib.structure.geometry.TubeNurbs;
import jeeb.lib.util.ProgressDispatcher;

/**
 * Basic useful oparations on archi scale nodes to built the integrated scale.
 */
public class DefaultGeometryBuilder implements ArchiGeomBuilder,Serializable{

	/**
	 * Angle defaults are in degrees and are converted with Math.toRadians when read. The insertion
	 * Y and Z defaults apply only to nodes with a direct bearer. The local X default applies only
	 * to nodes with a predecessor in their complex.
	 */
	public float defaultRotBearerXAngle = 0; // default insertion rotation (X Local)

	public float defaultRotBearerYAngle = 0; // default insertion rotation (Y Local)

	public float defaultRotBearerZAngle = 0; // default insertion rotation (Z Local)

	public float defaultRotLocalXAngle = 0; // default local rotation (X Local)

	public float defaultRotLocalYAngle = 0; // default local rotation (Y Local)

	public float defaultRotLocalZAngle = 0; // default local rotation (Z Local)

	/**
	 * Fallbacks used when no length or width attribute is found up the complex chain, and for
	 * leaves in integrateGeometryScales.
	 */
	public float defaultLength = 1; // default length 

	public float defaultWidth = 1; // default width

	public boolean splineOrientation = false;
	

	/**
	 * Filled only by integrateGeometryScales and keyed by item id. They are cleared at the start
	 * of each call, so they hold the results of the last call only.
	 */
	private HashMap<Integer, Float> lengthNodes;
	private HashMap<Integer, Float> widthNodes;
	/**
	 * Shared progress counter: computeGeometry resets it to 0, while integrateGeometryScales
	 * continues from the current value.
	 */
	private int progress;

	/**
	 * In degrees; converted with Math.toRadians before comparing with the angle between direction
	 * vectors.
	 */
	private float deltaColinear = 5; // tolerance angle between the nurbs control points in degree

	private float defaultOrthotropyAngle = 0; // default orthotropy (bending) angle in degree

	/**
	 * Keyed by node type; every node of a type with an entry is given this same Mesh instance.
	 */
	private  HashMap<ArchiScaleType, Mesh> defaultMesh = new HashMap<ArchiScaleType, Mesh>();

	/**
	 * Creates a new building integration
	 */
	public DefaultGeometryBuilder() {
		lengthNodes = new HashMap<Integer, Float>();
		widthNodes = new HashMap<Integer, Float>();	
		}

	/**
	 * Set the default mesh associated to the given scale
	 * 
	 * @param type
	 *            scale type as ArchiScaleType
	 * @param defaultMesh
	 *            mesh instance
	 */
	public void setDefaultMesh(ArchiScaleType type, Mesh defaultMesh) {
		// A later call for the same type replaces the earlier mesh.
		this.defaultMesh.put(type, defaultMesh);
	}


	/**
	 * Sets the default local Y angle for the 1D elements
	 * 
	 * @param nodes
	 *            Collection of selected node
	 * @param angle
	 *            the default angle
	 */
	public void setDefaultLocalYAngle(Collection<ArchiNode> nodes, float angle) {
		// Overwrites any existing value, unlike setDefaultLength and setDefaultWidth. The
		// attribute key comes from the static ArchiNode field, so rename attributes before calling
		// this.
		for (ArchiNode node : nodes) {
			node.set(ArchiNode.defaultRotLocalYAttribute, Float.valueOf(angle));
		}
	}

	/**
	 * Sets the default local X angle for the 1D elements
	 * 
	 * @param nodes
	 *            Collection of selected node
	 * @param angle
	 *            the default angle
	 */
	public void setDefaultLocalXAngle(Collection<ArchiNode> nodes, float angle) {
		for (ArchiNode node : nodes) {
			node.set(ArchiNode.defaultRotLocalXAttribute, Float.valueOf(angle));
		}
	}

	/**
	 * Sets the default local Z angle for the 1D elements
	 * 
	 * @param nodes
	 *            Collection of selected node
	 * @param angle
	 *            the default angle
	 */
	public void setDefaultLocalZAngle(Collection<ArchiNode> nodes, float angle) {
		for (ArchiNode node : nodes) {
			node.set(ArchiNode.defaultRotLocalZAttribute, Float.valueOf(angle));
		}
	}

	/**
	 * Sets the default insertion angle along Y axis
	 * 
	 * @param nodes
	 *            Collection of selected node
	 * @param angle
	 *            the default angle
	 */
	public void setDefaultInsertionYAngle(Collection<ArchiNode> nodes, float angle) {
		for (ArchiNode node : nodes) {
			node.set(ArchiNode.defaultRotBearerYAttribute, Float.valueOf(angle));
		}
	}

	/**
	 * Sets the default insertion angle along X axis
	 * 
	 * @param nodes
	 *            Collection of selected node
	 * @param angle
	 *            the default angle
	 */
	public void setDefaultInsertionXAngle(Collection<ArchiNode> nodes, float angle) {
		for (ArchiNode node : nodes) {
			node.set(ArchiNode.defaultRotBearerXAttribute, Float.valueOf(angle));
		}
	}

	/**
	 * Sets the default insertion angle along Z axis
	 * 
	 * @param nodes
	 *            Collection of selected node
	 * @param angle
	 *            the default angle
	 */
	public void setDefaultInsertionZAngle(Collection<ArchiNode> nodes, float angle) {
		for (ArchiNode node : nodes) {
			node.set(ArchiNode.defaultRotBearerZAttribute, Float.valueOf(angle));
		}
	}

	/**
	 * Sets the specified length for nodes without a length
	 * 
	 * @param nodes
	 *            Collection of selected node
	 * @param length
	 *            the default length
	 */
	public void setDefaultLength(Collection<ArchiNode> nodes, float length) {
		// Existing values are kept; only nodes lacking the attribute get the default.
		for (ArchiNode node : nodes) {
			if(node.get(ArchiNode.defaultLengthAttribute)==null)
				node.set(ArchiNode.defaultLengthAttribute, Float.valueOf(length)); 
		}
	}

	/**
	 * Sets the specified width for nodes without a width
	 * 
	 * @param nodes
	 *            Collection of selected node
	 * @param width
	 *            the default width
	 */
	public void setDefaultWidth(Collection<ArchiNode> nodes, float width) {
		for (ArchiNode node : nodes) {
			if(node.get(ArchiNode.defaultWidthAttribute)==null)
				node.set(ArchiNode.defaultWidthAttribute,Float.valueOf(width));
		}
	}
	/**
	 * Set name of the original attribute for local rotation angle along x axis
	 * 
	 * @param attributeName
	 *            original attribute name
	 */
	public void setLocalXAngleAttribute(String attributeName) {
		// Static field: the new name applies to every ArchiNode and every builder, not just this
		// instance.
		ArchiNode.defaultRotLocalXAttribute = attributeName;
	}

	/**
	 * Set name of the original attribute for local rotation angle along Y axis
	 * 
	 * @param rollAngleAttribute
	 *            original attribute name
	 */
	public void setLocalYAngleAttribute(String rollAngleAttribute) {
		ArchiNode.defaultRotLocalYAttribute = rollAngleAttribute;
	}

	/**
	 * Set name of the original attribute for local rotation angle along Z axis
	 * 
	 * @param attributeName
	 *            original attribute name
	 */
	public void setLocalZAngleAttribute(String attributeName) {
		ArchiNode.defaultRotLocalZAttribute = attributeName;
	}

	/**
	 * Set name of the original attribute for insertion rotation angle along X
	 * axis
	 * 
	 * @param attributeName
	 *            original attribute name
	 */
	public void setInsertionXAngleAttribute(String attributeName) {
		ArchiNode.defaultRotBearerXAttribute = attributeName;
	}

	/**
	 * Set name of the original attribute for insertion rotation angle along Y
	 * axis
	 * 
	 * @param rollAngleAttribute
	 *            original attribute name
	 */
	public void setInsertionYAngleAttribute(String rollAngleAttribute) {
		ArchiNode.defaultRotBearerYAttribute = rollAngleAttribute;
	}

	/**
	 * Set name of the original attribute for insertion rotation angle along Z
	 * axis
	 * 
	 * @param attributeName
	 *            original attribute name
	 */
	public void setInsertionZAngleAttribute(String attributeName) {
		ArchiNode.defaultRotBearerZAttribute = attributeName;
	}

	/**
	 * Set name of the original attribute for length
	 * 
	 * @param attributeName
	 *            original attribute name
	 */
	public void setLengthAttribute(String attributeName) {
		ArchiNode.defaultLengthAttribute = attributeName;

	}

	/**
	 * Set name of the original attribute for width
	 * 
	 * @param attributeName
	 *            original attribute name
	 */
	public void setWidthAttribute(String attributeName) {
		ArchiNode.defaultWidthAttribute = attributeName;
	}



	/**
	 * Positions and orients every descendant of the root in one pass. A node's bearer, predecessor
	 * and complex geometries are read while it is processed, so those nodes must come before it in
	 * the descendant order.
	 */
	@Override
	public void computeGeometry(ArchiTree tree) {
		ArchiNode traceNode=null;
		if (tree.getRoot() == null)
			return;

		System.out.println(" *********** Computing geometry ******* ");
		try {
			Collection<ArchiNode> allNode = tree.getDescendants(tree.getRoot());
			// The range allows three steps per node; this loop advances one step per node.
			ProgressDispatcher.setMinMax(0, allNode.size()*3);
			progress =0;
			SimpleGeometry containerNodeGeometry = null; 
			SimpleGeometry predecessorNodeGeometry = null;
			float currentDistance = 0;
			double currentOffset = 0;
			for (ArchiNode currentNode: allNode ) {
				// Kept so the error message can name the node that threw.
				traceNode=currentNode;

				// 0 initial local info
				ArchiNode previousNode = null;
				ArchiNode containerNode = null;
				ArchiNode bearerNode = null;
				ArchiNode predecessorNode = null;
				
				// create geometry data if needed
				SimpleGeometry simpleGeometry = currentNode.getGeometry();
				SimpleGeometry bearerSimpleGeometry = null;
				// Nodes without geometry get a MeshGeometry, so the default mesh and width
				// matching below can apply to them.
				if(simpleGeometry==null){
					simpleGeometry = new MeshGeometry();
					currentNode.setGeometry(simpleGeometry);
				}
				
				// The root keeps previousNode null and so starts from the default frame at the
				// origin.
				if( currentNode!=tree.getRoot()){
					// Reference node priority: bearer first, then predecessor in axis, then
					// complex.
					bearerNode = currentNode.getDirectBearer();
					predecessorNode = currentNode.getPredecessorInAxis();
					containerNode = currentNode.getDirectComplex();
					// set the local parrent
					if (bearerNode != null) 
						previousNode = bearerNode;
					else if (predecessorNode != null)
						previousNode = predecessorNode;
					else
						previousNode = containerNode;
				}

				// 1 default geometrical attributes
				computeLengthAndWidth(currentNode,predecessorNode);

				// 2 compute the distance
				Vector4f currentPosition = null;
				Matrix4f currentMatrix = null;
				// Reset for each node: both are declared outside the loop and tested further down,
				// so a value from the previous node must not carry over.
				containerNodeGeometry = null; 
				predecessorNodeGeometry = null;
				
				// Only nodes continuing an axis (no bearer) get a distance: predecessor distance
				// plus predecessor length, e.g. 2.0 + 1.5 gives 3.5. Branches keep whatever
				// distance their geometry already holds.
				if(bearerNode==null && predecessorNode!=null){
					// From here on predecessorNode is the predecessor's last base component, and
					// that node is also the one used in the type check for width matching below.
					predecessorNode = predecessorNode.getLastBaseComponentElement();
					predecessorNodeGeometry = predecessorNode.getGeometry();
					
					if(predecessorNodeGeometry!=null) {
						currentDistance = (float) (predecessorNodeGeometry.getDistance()+predecessorNodeGeometry.getLength());
						simpleGeometry.setDistance(currentDistance);
					}
				}

				// 3-1 compute the initial position or orientation on nurbs support => compute orientation

				ArchiNode axisComplex = currentNode.getAxisComplex();
				// On a NURBS axis support the frame comes from the spline, and steps 3-2 to 5 are
				// skipped for this node, including the translation and the constraint.
				if(axisComplex!=null &&
						axisComplex.getGeometry()!=null	&&
						axisComplex.getGeometry() instanceof NurbsGeometry){
					computeSplineOrientation(currentNode,axisComplex);
				} else {
					if ( previousNode !=null ){
						if ( bearerNode !=null ){ // use bearer for initial position
							// The node is inserted on the bearer's last base component. Without a
							// Double offset attribute the offset is the bearer length, so the node
							// starts at the bearer's top: position (1,0,0), unit direction (0,0,1)
							// and length 2 give (1,0,2).
							bearerNode = bearerNode.getLastBaseComponentElement();
							bearerSimpleGeometry = bearerNode.getGeometry();
							if(bearerSimpleGeometry!=null) {
								if(currentNode.get(ArchiNode.defaultOffsetAttribute)!=null && currentNode.get(ArchiNode.defaultOffsetAttribute) instanceof Double)
									currentOffset = (Double) currentNode.get(ArchiNode.defaultOffsetAttribute);						
								else
									currentOffset = bearerSimpleGeometry.getLength();

								currentPosition = bearerSimpleGeometry.getPosition();
								Vector4f direction = bearerSimpleGeometry.getDirection(false);
								direction.scale((float)currentOffset);
								currentPosition.add(direction);
								// Works on a copy so the in-place changes below cannot alter the
								// bearer's matrix.
								currentMatrix = (Matrix4f) bearerSimpleGeometry.getTransformation().clone();

							}
						}
						else {
							if ( containerNode !=null){
								containerNodeGeometry = containerNode.getGeometry();
								if(containerNodeGeometry!=null) {
									currentPosition = containerNodeGeometry.getPosition();
									currentMatrix = containerNodeGeometry.getTransformation();
								}
							}
							if(predecessorNode!=null) {
								if(predecessorNodeGeometry!=null) {
									// With a complex, the complex's position and frame are kept;
									// without one, the node starts at the predecessor's top with
									// its orientation.
									if(containerNode==null){	
										currentMatrix = (Matrix4f) predecessorNodeGeometry.getTransformation().clone();
										currentPosition = predecessorNodeGeometry.getTopPosition();
									}

									// For same-type neighbours the predecessor's top width is set
									// to this node's bottom width, so the two meshes meet with
									// matching widths.
									if(simpleGeometry instanceof MeshGeometry &&
											predecessorNodeGeometry instanceof MeshGeometry &&
											predecessorNode.getType().equals(currentNode.getType())	) {
										((MeshGeometry)predecessorNodeGeometry).setTop_width(((MeshGeometry)simpleGeometry).getBottom_width());
									}
								}
							}
						}
					}
					else {
						// With no reference node the node starts at the origin with identity times
						// rotY(-π/2), which turns column 0, the main direction, to +Z.
						currentPosition = new Vector4f();
						currentMatrix = new Matrix4f();
						currentMatrix.setIdentity();
						Matrix4f rotation = new Matrix4f();
						rotation.rotY((float) -Math.PI/2);
						currentMatrix.mul(rotation);

					}

					// 3-2 add position local translation (if available)
					if(currentNode.get("XX")!=null){

						Vector4f previousPosition = null;
						// XX implies YY and ZZ, all Doubles; a missing or non-Double value throws
						// and ends the whole pass.
						currentPosition.x = ((Double) currentNode.get("XX")).floatValue();
						currentPosition.y = ((Double) currentNode.get("YY")).floatValue();
						currentPosition.z = ((Double) currentNode.get("ZZ")).floatValue();
						if(previousNode!=null){
							SimpleGeometry previousNodeGeometry = previousNode.getGeometry();
							if(previousNodeGeometry!=null) {
								previousPosition = previousNodeGeometry.getTopPosition();
							}
						}
						// The node spans from the previous node's top to the given point: previous
						// top (0,0,1) and point (0,0,3) give length 2, and the position is moved
						// back to (0,0,1).
						if ( previousPosition != null){
							Vector4f direction = new Vector4f(currentPosition);
							direction.w=0;
							direction.sub(previousPosition);
							float length = direction.length(); 
							simpleGeometry.setLength(length);

							currentPosition.sub( direction );

							direction.normalize();
							// Rebuilds the frame: column 0 is the main direction, column 2 is
							// direction × secondary direction, column 1 is direction × column 2.
							// If the secondary direction is parallel to the main one, columns 1
							// and 2 become zero.
							currentMatrix.setColumn(0, direction);
							Vector4f secondaryDir = simpleGeometry.getSecondaryDirection();

							Vector3f normal = new Vector3f();
							normal.cross( new Vector3f(direction.x, direction.y, direction.z),
									new Vector3f(secondaryDir.x, secondaryDir.y, secondaryDir.z)
									);
							currentMatrix.setColumn(2,new Vector4f(normal.x,normal.y,normal.z,0));

							Vector3f secondaryDir3 = new Vector3f();
							secondaryDir3.cross( new Vector3f(direction.x, direction.y, direction.z),
									new Vector3f(normal.x, normal.y, normal.z)
									);

							currentMatrix.setColumn(1,new Vector4f(secondaryDir3.x,secondaryDir3.y,secondaryDir3.z,0));
						}
					}
					else {
						// 4 compute the orientation

						if(isOrientationReset(currentNode)){ // if the node is considered as having no predecesseur
							// Same starting frame as a node with no reference, but the position
							// found in step 3-1 is kept.
							currentMatrix = new Matrix4f();
							currentMatrix.setIdentity();
							Matrix4f rotation = new Matrix4f();
							rotation.rotY((float) -Math.PI/2);
							currentMatrix.mul(rotation);
						}

						// get the orientation at insertion position
						if ( bearerNode !=null ){ // use bearer for initial position		
							// The insertion matrix, which is the bearer frame times the X, Y and Z
							// insertion rotations, replaces the bearer-derived frame. It is
							// applied only when step 3-1 found a frame.
							Matrix4f insertionMatrix = computeInsertionTransformation(currentNode);
							if(insertionMatrix!=null && currentMatrix!=null){
								currentMatrix = insertionMatrix; // bearer matrix/direction is replaced
								// Unless insertion-on-center is true, the base is shifted by half
								// the bearer's average width, e.g. width 0.4 moves it by 0.2.
								if(currentNode.get(ArchiNode.defaultInsertionOnCenterAttribute)==null ||
										(currentNode.get(ArchiNode.defaultInsertionOnCenterAttribute)!=null &&
										!(Boolean)currentNode.get(ArchiNode.defaultInsertionOnCenterAttribute) ) ){
									double translationOffset = bearerSimpleGeometry.getAverageWidth()/2;

									Vector4f mainDirection = new Vector4f();
									currentMatrix.getColumn(0, mainDirection );
									Vector4f bearerDirection = bearerSimpleGeometry.getDirection(false);								
									Vector3f offsetTranslation = InlineMath.projectOnPlane(
											new Vector3f(bearerDirection.x, bearerDirection.y, bearerDirection.z),
											new Vector3f(mainDirection.x, mainDirection.y, mainDirection.z)		
											);

									// A squared length of at most 0.01 (length 0.1 or less) is too
									// short to give a direction, so the projection against column
									// 2 is used instead, negated.
									if (offsetTranslation.lengthSquared()<=0.01){ 
										Vector4f secondaryDirection = new Vector4f();
										currentMatrix.getColumn(2, secondaryDirection );
										offsetTranslation = InlineMath.projectOnPlane(
												new Vector3f(bearerDirection.x, bearerDirection.y, bearerDirection.z),
												new Vector3f(secondaryDirection.x, secondaryDirection.y, secondaryDirection.z)			
												);
										offsetTranslation.negate();

									}

									offsetTranslation.normalize();
									offsetTranslation.scale((float)translationOffset);
									currentPosition.x +=offsetTranslation.x;
									currentPosition.y +=offsetTranslation.y;
									currentPosition.z +=offsetTranslation.z;

								}
							}
						}

						// Bending and deviation are premultiplied, so they rotate about world
						// axes. The local rotation is postmultiplied, so it acts in the node's own
						// frame. Rotations do not commute, so this order shapes the result.
						Matrix4f bendingMatrix = computeBendingTransformation(currentNode,currentMatrix);

						if(bendingMatrix!=null && currentMatrix!=null){
							bendingMatrix.mul(currentMatrix);
							currentMatrix = bendingMatrix;
						}

						Matrix4f deviationMatrix = computeDeviationTransformation(currentNode);
						if(deviationMatrix!=null && currentMatrix!=null){
							deviationMatrix.mul(currentMatrix);
							currentMatrix = deviationMatrix;
						}

						// add the compute local rotation
						Matrix4f orientationMatrix = computeLocalTransformation(currentNode);
						if(orientationMatrix!=null && currentMatrix!=null){
							currentMatrix.mul(orientationMatrix);
							
						}
						
						// Runs last so that it sets columns 1 and 2 after all other rotations.
						if( isNormalUp(currentNode)) {
							normalUpTransformation(currentMatrix);
						}
					}

					//  5 Affectation of geometry 
					if ( (currentMatrix == null)||(currentPosition == null) )
						continue;
					// Nodes without a frame or position were skipped just above, which also skips
					// their default mesh and progress step. The translation is set last, replacing
					// any translation copied from the bearer or insertion matrix.
					currentMatrix.setTranslation( new Vector3f(currentPosition.x, currentPosition.y, currentPosition.z));
					simpleGeometry.setTransformation(currentMatrix);
					// Applied after the transformation is set, so the constraint tests and
					// transforms the final geometry.
					computeConstraint(currentNode);
				}


				// Add default mesh if any
				if(	simpleGeometry instanceof MeshGeometry &&
						defaultMesh.get(currentNode.getType()) !=null
						){
					Mesh mesh = defaultMesh.get(currentNode.getType());
					((MeshGeometry)simpleGeometry).setMesh(mesh);
				}



				ProgressDispatcher.setValue(progress);
				progress++;
			}
		} catch (Exception e) {
			// Any exception ends the whole pass: traceNode names the failing node, and later nodes
			// keep their previous geometry.
			System.err.println("computeGeometry error "+traceNode);
			e.printStackTrace();
			}
	}

	/**
	 * Compute the constraint associated with the current node if any
	 * @param currentNode node to be evaluated
	 */
	private void computeConstraint(ArchiNode currentNode) {
		// The attribute must hold a GeometryConstraint; the transform runs only when isConstrained
		// accepts the node's geometry.
		GeometryConstraint constraint= null;
		// compute the constraint associated with the current node if any
		if(currentNode.get(ArchiNode.defaultGeometricalConstraintAttribute)!=null)
			constraint = (GeometryConstraint) currentNode.get(ArchiNode.defaultGeometricalConstraintAttribute);
		if(constraint!=null&& constraint.isConstrained(currentNode.getGeometry()))
		constraint.transform(currentNode.getGeometry());
	}

	/*
	 * Compute length and width of the geometry of the given node and its component
	 * 
	 * @param ArchiNode currentNode
	 * @param ArchiNode predecessorNode 
	 */
	private void computeLengthAndWidth(ArchiNode currentNode, ArchiNode predecessorNode) {
		// Width starts from the predecessor's average width. Length and width are then overwritten
		// at each level up the complex chain that has an attribute, so the outermost level with a
		// value wins.
		SimpleGeometry simpleGeometry = currentNode.getGeometry();

		float current_length  =  this.defaultLength;
		float current_width = this.defaultWidth;

		// This is outside the try, so a predecessor without geometry throws to computeGeometry's
		// handler.
		if ( predecessorNode !=null )
			current_width = (float)predecessorNode.getGeometry().getAverageWidth();
		ArchiNode currentComplex = currentNode;
		Float complexLength = null;
		Float complexWidth = null;

		try{
			// Seek using topology : complex length / numberOfDescendants
			while (currentComplex != null) {
				complexLength = getLength(currentComplex);
				complexWidth = getWidth(currentComplex);
				Collection<ArchiNode> components = currentComplex.getAllComponents(new EqualScaleCondition(currentNode.getScale()));
				if (complexLength != null && components != null)
					complexLength = complexLength / components.size();
				if (complexLength != null)
					current_length = complexLength;
				if (complexWidth != null)
					current_width = complexWidth;
				currentComplex = currentComplex.getComplex();
			}
		}catch(Exception e){
			// On failure the values found so far are still stored.
			e.printStackTrace();
		}

		simpleGeometry.setLength(current_length);
		simpleGeometry.setAverageWidth(current_width);

	}

	/**
	 * Utility function to get the graduation attribute length for a given node
	 * 
	 * @param node
	 *            Archinode
	 * @return node attribute length
	 */
	public Float getLength(ArchiNode node) {
		// The value is parsed from its string form; a non-numeric value throws
		// NumberFormatException.
		NodeAttribute original_length_attribute = node.getAttribute(ArchiNode.defaultLengthAttribute);
		if (original_length_attribute != null) {
			return Float.parseFloat(original_length_attribute.getValue().toString());
		}
		return null;
	}

	/**
	 * Utility function to get the width length attribute for a given node
	 * 
	 * @param node
	 *            Archinode
	 * @return node attribute width
	 */
	public Float getWidth(ArchiNode node) {
		NodeAttribute original_width_attribute = node.getAttribute(ArchiNode.defaultWidthAttribute);
		if (original_width_attribute != null) {
			return Float.parseFloat(original_width_attribute.getValue().toString());
		}
		return null;
	}

	/**
	 * Z_AXIS is treated as vertical by bending, deviation and normal-up.
	 */
	private static final Vector3f X_AXIS = new Vector3f(1,0,0);
	private static final Vector3f Y_AXIS = new Vector3f(0,1,0);
	private static final Vector3f Z_AXIS = new Vector3f(0,0,1);
	/**
	 * Compute the bending rotation applied to the current matrix from the orthotropy angle
	 * @param currentNode current node
	 * @param currentMatrix current transformation
	 * @return rotation matrix, or null when there is no bending
	 */
	private Matrix4f computeBendingTransformation(ArchiNode currentNode,Matrix4f currentMatrix) {
		if(currentMatrix!=null){
			Matrix4f rotation = new Matrix4f();
			float bendingAngle = getCurrentOrthoTropicAngle(currentNode);
			 
			if(bendingAngle ==0) // no bending
				return null;
			
			Vector4f direction = new Vector4f();
			currentMatrix.getColumn(0, direction);
			Vector3f direction3f = new Vector3f(InlineMath.getArray(direction));
			Vector3f rot = new Vector3f();
			
			// The bending axis is direction × Z, so the node tilts within the vertical plane
			// holding its direction. A direction nearly opposite Z (dot below -0.99), or exactly
			// along Z, has no such plane: it gives no rotation, and null is returned.
			float dotZz = direction3f.dot(Z_AXIS);
			rot.cross(direction3f, Z_AXIS);
			if(dotZz<-0.99 || rot.lengthSquared()==0)
				System.out.println (" Z is parallel to main axis");
			else{
				rot.normalize();
			
				AxisAngle4f axisAngle = new AxisAngle4f(rot,bendingAngle);
				rotation.set(axisAngle);
				return rotation;
			}
		}
		return null;
	}
	/**
	 * Compute the rotation applied around the vertical Z axis
	 * @param currentNode current node
	 * @return rotation matrix
	 */
	private Matrix4f computeDeviationTransformation(ArchiNode currentNode){
		// There is no default: without the attribute the angle is 0 and no rotation is returned.
		float devAngle = getCurrentRotHorizontalPlane(currentNode);
		if(devAngle==0)
			return null;
		Matrix4f rotation = new Matrix4f();
		AxisAngle4f axisAngle = new AxisAngle4f(Z_AXIS,devAngle);
		rotation.set(axisAngle);
		return rotation;
	}
	
	/**
	 * Return the current local orthotropy angle for the current node
	 * 
	 * @param currentNode
	 *            current node
	 * @return local orthotropy angle in radiant
     *
	 */
	private float getCurrentOrthoTropicAngle(ArchiNode currentNode) {
		// Reads degrees from the attribute or the default field and returns radians.
		float currentAngle=0;
		NodeAttribute attribute = currentNode.getAttribute(ArchiNode.defaultOrthotropyAttribute);
		if(attribute!=null)
			currentAngle = Float.parseFloat(attribute.getValue().toString());
		else currentAngle= defaultOrthotropyAngle;
		return (float) Math.toRadians(currentAngle);	
	}



	/**
	 * Compute the spline integration but not on node directly but on objects
	 * 
	 * @param tree
	 *            integrated model
	 */
	public void computeSplineInterpolation2(ArchiTree tree) {
		// for all individual node with graduation difference (i.e. axe vegetatif
		// elementaire)
		try {
			// spline axis
			Collection<ArchiNode> allNode = tree.getDescendants(tree.getRoot());
			// Only top-level nodes, or nodes at axis scale, that have components get a tube. It is
			// a straight three-point line along local X, e.g. length 4 gives points at 0, 2 and 4,
			// and it wraps the old geometry.
			for (ArchiNode currentNode: allNode) {
				SimpleGeometry currentNodeGeometry = currentNode.getGeometry();

				if (currentNodeGeometry != null) {

					if (!currentNode.hasComplex() || currentNode.getScale()==ArchiScaleType.AXIS.getScale()) { // spline
						// axes only		
						if (currentNode.hasComponents()) { // has sub elements(subspline)	

							float currentLength= (float) currentNodeGeometry.getLength();		

							TubeNurbs nurbs = new TubeNurbs();	
							nurbs.addGlobalTrajectoryControlPoint( new Point3f(0,0,0),1);
							nurbs.addGlobalTrajectoryControlPoint( new Point3f(0.5f*currentLength,0,0),1);
							nurbs.addGlobalTrajectoryControlPoint( new Point3f(currentLength,0,0),1);

							TubeGeometry tubeGeometry = new TubeGeometry(currentNodeGeometry,nurbs);
							currentNode.setGeometry(tubeGeometry);

						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			}
	}

	/**
	 * Compute the spline integration
	 * 
	 * @param tree
	 *            integrated model
	 */
	public void computeSplineInterpolation(ArchiTree tree) {
		// for all individual node with graduation difference (i.e. axe vegetatif
		// elementaire)
		try {
			// spline axis
			Collection<ArchiNode> allNode = tree.getDescendants(tree.getRoot());

			SimpleGeometry containerNodeGeometry = null; 

			// Works upward from each leaf. The first component of a complex creates the complex's
			// tube and adds the leaf's base point. Later components must be visited after it,
			// because the cast to TubeGeometry needs that tube.
			for (ArchiNode currentNode: allNode) {
				SimpleGeometry currentNodeGeometry = currentNode.getGeometry();
				
				if (currentNodeGeometry != null) {

					Vector4f currentPosition = currentNodeGeometry.getPosition();		
					
						if (!currentNode.hasComponents()) { // has no sub elements (leaf of the spline)
							for (ArchiNode axisComplex = currentNode.getComplex(); (axisComplex != null); )  {
								// Scale values at or below the plant scale end the walk, so those
								// levels get no tube.
								if(axisComplex.getScale() <= ArchiScaleType.PLANT.getScale()) break; // stop propagation

								containerNodeGeometry = axisComplex.getGeometry();

								if(axisComplex.getFirstComponentElement()==currentNode) {
									TubeNurbs nurbs = new TubeNurbs();	
									TubeGeometry tubeGeometry = new TubeGeometry(containerNodeGeometry,nurbs);
									axisComplex.setGeometry(tubeGeometry);
									containerNodeGeometry = tubeGeometry;						

									tubeGeometry.addControlPoints( new Point3f(currentPosition.x,currentPosition.y,currentPosition.z),1);
								}
								Vector4f topPosition = currentNodeGeometry.getTopPosition();
								Point3f transformedPosition = new Point3f(topPosition.x,topPosition.y,topPosition.z);
								
								// add control point to the support
								if(axisComplex.getLastComponentElement()!=currentNode &&
										(currentNode.getDirectRamifications()==null ||
										currentNode.getDirectRamifications().isEmpty()) ){										
									// A non-last component without ramifications adds its top
									// point only when its direction turns more than deltaColinear
									// degrees from its predecessor's. The last component and
									// components with ramifications always add it.
									ArchiNode predecessor = currentNode.getPredecessorInAxis();					
									if(predecessor!=null) {
										Vector4f predecessorDirection = predecessor.getGeometry().getDirection(false);
										Vector4f currentDirection = currentNode.getGeometry().getDirection(false);
										if(predecessorDirection.angle(currentDirection)>Math.toRadians(deltaColinear))
											((TubeGeometry) containerNodeGeometry).addControlPoints( transformedPosition,1);
									}
								} else 	
									// or add control point to the support at the end
									((TubeGeometry) containerNodeGeometry).addControlPoints(transformedPosition,1);
								
								// Moves up one level. The point added there is still this leaf's
								// top, while the checks use the complex's own place among its
								// siblings.
								currentNode = axisComplex;
								axisComplex = currentNode.getComplex();
							}
						}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Builds the frame with lookAt between the support points at the node's distance and at
	 * distance plus length (distance 2 and length 1 sample 2 and 3), using the support normal as
	 * up. Only a TubeGeometry support is used; otherwise the transformation is left as is.
	 */
	public void computeSplineOrientation(ArchiNode currentNode,ArchiNode axisComplex ) {		
		System.out.println(" *********** Computing spline orientation ******* ");
		try {
			SimpleGeometry currentNodeGeometry = currentNode.getGeometry();
			if (currentNodeGeometry != null && axisComplex != null) {
				SimpleGeometry containerNodeGeometry = axisComplex.getGeometry();
				if (containerNodeGeometry instanceof TubeGeometry) {

					Vector4f currentPosition = containerNodeGeometry.getPositionAt((float)currentNodeGeometry.getDistance());
					Vector4f currentTopPosition = containerNodeGeometry.getPositionAt((float)(currentNodeGeometry.getDistance())+(float) currentNodeGeometry.getLength());
					Vector4f normal = containerNodeGeometry.getNormal();

					Vector3f up = new Vector3f(normal.x,normal.y,normal.z);
					Matrix4f currentMatrix = InlineMath.lookAt(new Point3f(currentPosition.x, currentPosition.y, currentPosition.z),
							new Point3f(currentTopPosition.x, currentTopPosition.y, currentTopPosition.z),up);
					currentNodeGeometry.setTransformation(currentMatrix);

				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}		

	}

	/**
	 * Return the Z angle of the insertion angle The angle follows the relative
	 * gradient change between the current and its bearer point. This angle is in
	 * radian.
	 * 
	 * @param currentNode
	 *            current node to test
	 * @return the z angle for the insertion on the bearer axe
	 */
	public float getCurrentRotBearerZAngle(ArchiNode currentNode) {
		// The default applies only with a direct bearer; otherwise the angle is 0.
		float currentAngle=0;
		NodeAttribute attribute = currentNode.getAttribute(ArchiNode.defaultRotBearerZAttribute);
		if (attribute != null)
			currentAngle = Float.parseFloat(attribute.getValue().toString());
		else if (currentNode.getDirectBearer() != null)
			currentAngle =defaultRotBearerZAngle;
		return (float) Math.toRadians( currentAngle);
	}

	/**
	 * Return the X angle of the insertion angle The angle follows the relative
	 * gradient change between the current and its bearer point. This angle is in
	 * radian.
	 * 
	 * @param currentNode
	 *            current node to test
	 * @return the X angle for the insertion on the bearer axe
	 */
	public float getCurrentRotBearerXAngle(ArchiNode currentNode) {
		float currentAngle=0;
		NodeAttribute attribute = currentNode
		.getAttribute(ArchiNode.defaultRotBearerXAttribute);
		if (attribute != null)
			currentAngle = Float.parseFloat(attribute.getValue().toString());
		else if (currentNode.getDirectBearer() != null) {
			// Without an attribute, branches are spread evenly: each earlier same-type
			// ramification adds 360/n degrees, where n counts all the bearer's ramifications. With
			// four ramifications of one type, the third gets 180 degrees.
			int nbRamif = currentNode.getDirectBearer().getRamifications().size();      	      

			Collection<ArchiNode> ramifs = currentNode.getDirectBearer().getRamifications();

			for ( ArchiNode node : ramifs ){
				if(node.equals(currentNode)) break;
				if(node.getType().equals(currentNode.getType()))
					currentAngle += 360.0f/nbRamif;

			}

		}		
		return (float) Math.toRadians( currentAngle);
	}

	/**
	 * Return the Y angle of the insertion angle The angle follows the relative
	 * gradient change between the current and its bearer point. This angle is in
	 * radian.
	 * 
	 * @param currentNode
	 *            current node to test
	 * @return the Y angle for the insertion on the bearer axe
	 */
	public float getCurrentRotBearerYAngle(ArchiNode currentNode) {
		float currentAngle=0;
		NodeAttribute attribute = currentNode
		.getAttribute(ArchiNode.defaultRotBearerYAttribute);
		if (attribute != null) {
			currentAngle = Float.parseFloat(attribute.getValue().toString());
		} else {
			if (currentNode.getDirectBearer() != null)
				currentAngle= defaultRotBearerYAngle;
		}
		return (float)  Math.toRadians( currentAngle);
	}

	public float getCurrentRotLocalZAngle(ArchiNode currentNode) {
		float currentAngle=0;
		NodeAttribute attribute = currentNode.getAttribute(ArchiNode.defaultRotLocalZAttribute);
		if (attribute != null)
			currentAngle = Float.parseFloat(attribute.getValue().toString());
		else currentAngle= defaultRotLocalZAngle;		
		return (float) Math.toRadians( currentAngle);
	}

	/**
	 * Return the X angle of the local angle The angle follows the relative
	 * gradient change between the current and its bearer point. This angle is in
	 * radian.
	 * 
	 * @param currentNode
	 *            current node to test
	 * @return the X angle for the local rotation
	 */
	public float getCurrentRotLocalXAngle(ArchiNode currentNode) {
		float currentAngle=0;
		NodeAttribute attribute = currentNode.getAttribute(ArchiNode.defaultRotLocalXAttribute);
		if (attribute != null) {
			currentAngle = Float.parseFloat(attribute.getValue().toString());
		} else {
			// The first node in its complex gets 0; later ones get the default.
			if (currentNode.getPredecessorInComplex() != null) {
				currentAngle = defaultRotLocalXAngle;
			} else {
				currentAngle = 0;
			}
		}
		return (float) Math.toRadians( currentAngle);
	}

	/**
	 * Return the Y angle of the local angle The angle follows the relative
	 * gradient change between the current and its bearer point. This angle is in
	 * radian.
	 * 
	 * @param currentNode
	 *            current node to test
	 * @return the Y angle for the local rotation
	 */
	public float getCurrentRotLocalYAngle(ArchiNode currentNode) {
		float currentAngle=0;
		NodeAttribute attribute = currentNode.getAttribute(ArchiNode.defaultRotLocalYAttribute);
		if (attribute != null)
			currentAngle = Float.parseFloat(attribute.getValue().toString());
		else currentAngle= defaultRotLocalYAngle;		
		return (float) Math.toRadians( currentAngle);
	}

	/**
	 * Return the horizontal plane deviation on the horizontal plane. This angle is in
	 * radian.
	 * 
	 * @param currentNode
	 *            current node to test
	 * @return  horizontal plane rotation angle
	 */
	public float getCurrentRotHorizontalPlane(ArchiNode currentNode) {

		float currentAngle=0;
		NodeAttribute attribute = currentNode.getAttribute(ArchiNode.defaultRotHorizontalPlaneAttribute);
		if (attribute != null)
			currentAngle = Float.parseFloat(attribute.getValue().toString());	
		return (float) Math.toRadians( currentAngle);
	}
	
	/**
	 * Return the boolean indicating that the current node must trigger a normal up transformation
	 * 
	 * @param currentNode
	 *            current node to test
	 * @return True if the current node must trigger the update of the normal vector
	 */
	public boolean isNormalUp(ArchiNode currentNode) {
		NodeAttribute attribute = currentNode.getAttribute(ArchiNode.defaultNormalUpAttribute);
		// The value must be a Boolean, or a ClassCastException is thrown.
		if (attribute != null)
			return (Boolean) attribute.getValue();
		return false;
	}
	
	/**
	 * Return the boolean indicating that the current node must be ignored for orientation computation. 
	 * <p>
	 * This case is for example when the associated node is pointed using a xx yy and zz location
	 * without real predecessor
	 * </p>
	 * @param currentNode
	 *            current node to test
	 * @return True if the current node must be ignored for orientation
	 */
	public boolean isOrientationReset(ArchiNode currentNode) {

		NodeAttribute attribute = currentNode.getAttribute(ArchiNode.defaultOrientationResetAttribute);
		// The value must be a Boolean, or a ClassCastException is thrown.
		if (attribute != null)
			return (Boolean) attribute.getValue();
		return false;
	}

	
	
	/**
	 * Change the current matrix to an 'up' oriented matrix.
	 * @param currentMatrix
	 *            the matrix to update
	 */
	public void normalUpTransformation(Matrix4f currentMatrix) {
		// Keeps column 0 and rebuilds the others around world Z: column 2 is the normalized
		// projection of the old normal using the plane normal dir × Z, and column 1 is dir ×
		// column 2. A direction exactly along Z gives no plane, and the matrix is kept.
		if(currentMatrix==null)
			return;

		Vector4f dirTmp = new Vector4f();
		currentMatrix.getColumn(0,dirTmp);
		dirTmp.normalize();
		Vector3f dir = new Vector3f(dirTmp.x, dirTmp.y, dirTmp.z);

		Vector4f normalTmp = new Vector4f();
		currentMatrix.getColumn(2,normalTmp);
		normalTmp.normalize();
		Vector3f normal = new Vector3f(normalTmp.x, normalTmp.y, normalTmp.z);

		Vector3f planeNormal =  new Vector3f();
		planeNormal.cross(dir, Z_AXIS);
		if(planeNormal.lengthSquared()==0)
			return;

		Vector3f projection = InlineMath.projectOnPlane(planeNormal, normal);
		projection.normalize();

		Vector3f crossProjNormal = new Vector3f();
		crossProjNormal.cross(dir, projection);		

		currentMatrix.setColumn(2, projection.x, projection.y, projection.z,0);
		currentMatrix.setColumn(1, crossProjNormal.x, crossProjNormal.y, crossProjNormal.z,0);
		
	}
	
	/**
	 * Return the local transformation at izero position including all defined rotation
	 * @param currentNode current node
	 * @return local rotation matrix
	 */
	public Matrix4f computeLocalTransformation(ArchiNode currentNode) {

		// Applied as Rx·Ry·Rz in the node's frame. Zero angles are skipped, so identity is
		// returned when all three are zero.
		float localZAngle = getCurrentRotLocalZAngle(currentNode);
		float localYAngle = getCurrentRotLocalYAngle(currentNode);
		float localXAngle = getCurrentRotLocalXAngle(currentNode);
		Matrix4f currentMatrix = new Matrix4f();
		currentMatrix.setIdentity();
		Matrix4f rotation = new Matrix4f();
		if (localXAngle != 0) {
			rotation.rotX(  localXAngle);
			currentMatrix.mul(rotation);
		}
		if (localYAngle != 0) {
			rotation.setIdentity();
			rotation.rotY( localYAngle);
			currentMatrix.mul(rotation);
		}
		if (localZAngle != 0) {
			rotation.setIdentity();
			rotation.rotZ(localZAngle);
			currentMatrix.mul(rotation);
		}		
		return currentMatrix;
	}

	/**
	 * Compute the insertion matrix from the bearer transformation and the
	 * insertion angles
	 * 
	 * @param currentNode
	 *            current node
	 * @return the insertion matrix, or null when the node has no bearer
	 */
	public Matrix4f computeInsertionTransformation(ArchiNode currentNode) {

		try {

			ArchiNode bearer = currentNode.getDirectBearer();
			if (bearer == null)
				return null;

			float insertionZAngle = getCurrentRotBearerZAngle(currentNode);
			float insertionXAngle = getCurrentRotBearerXAngle(currentNode);
			float insertionYAngle = getCurrentRotBearerYAngle(currentNode);

			// The bearer geometry must be set; otherwise the exception is printed and null
			// returned. The copy leaves the bearer's matrix untouched, and its translation is
			// later replaced by the node position.
			Matrix4f bearerMatrix =  bearer.getGeometry().getTransformation();
			Matrix4f currentMatrix =  new Matrix4f(bearerMatrix);

			Matrix4f rotation = new Matrix4f();
			if (insertionXAngle != 0) {
				rotation.rotX(  insertionXAngle);
				currentMatrix.mul(rotation);
			}
			if (insertionYAngle != 0) {
				rotation.setIdentity();
				rotation.rotY( insertionYAngle);
				currentMatrix.mul(rotation);
			}
			if (insertionZAngle != 0) {
				rotation.setIdentity();
				rotation.rotZ(insertionZAngle);
				currentMatrix.mul(rotation);
			}		
			return currentMatrix;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Move iterativly from the smallest scale node to the main root node and vice
	 * versa and jump the not defined integration scales
	 * 
	 * @param tree
	 *            tree to integrate
	 * @param scaleArray
	 *            list of the evaluated scale
	 * @throws Exception
	 *             throw an exception when there is a problem during the
	 *             processing
	 */
	public void integrateGeometryScales(ArchiTree tree, Object[] scaleArray) throws Exception {

		// Two passes over scaleArray, whose entries must be Short. -1 marks an unset value, so an
		// attribute equal to -1 counts as missing.
		int currentIdScale;
		int nbScale = scaleArray.length;

		lengthNodes.clear();
		widthNodes.clear();

		// For each scale from the smaller one to the bigger one
		for (currentIdScale = 0; currentIdScale < scaleArray.length; currentIdScale++) {

			// Fetch all node belonging to the local scale
			Collection<ArchiNode> subjects = tree.getRoot().getDescendants(
					new EqualScaleCondition(((Short) scaleArray[currentIdScale]).shortValue()));


			// Top-down pass: a complex's values must already be in the maps, so its scale must
			// come before its components' scale in scaleArray. Length is split evenly (6 over 3
			// components gives 2), and width is inherited unchanged. Inherited values win over the
			// node's own attributes.
			for (ArchiNode currentNode : subjects) {

				float current_length = -1;
				float current_width = -1;

				ArchiNode complex = currentNode.getComplex();
				if (currentNode != tree.getRoot() && complex != null) {
					Float complexLength = lengthNodes.get(complex.getItemId());
					Float complexWidth = widthNodes.get(complex.getItemId());
					if (complexLength != null) {
						current_length = complexLength / complex.getComponents().size();
					}
					if (complexWidth != null)
						current_width = complexWidth;
				}				

				NodeAttribute original_length_attribute = currentNode
				.getAttribute(ArchiNode.defaultLengthAttribute);
				NodeAttribute original_width_attribute = currentNode
				.getAttribute(ArchiNode.defaultWidthAttribute);

				if (original_length_attribute != null && current_length == -1) {
					current_length = Float.parseFloat(original_length_attribute
							.getValue()
							.toString());
				}
				if (original_width_attribute != null && current_width == -1) {
					current_width = Float.parseFloat(original_width_attribute
							.getValue()
							.toString());
				}

				// Set the already computed values -width and length- except if
				// there have been already set
				if (current_length != -1)
					lengthNodes.put(currentNode.getItemId(), current_length);
				if (current_width != -1)
					widthNodes.put(currentNode.getItemId(), current_width);

				// For leaf node apply default value after user
				if ((current_width == -1 || current_length == -1) && !currentNode.hasComponents()) {
					// Only leaves get defaults here; complexes left unset are filled in the second
					// pass from their components.
					if (current_width == -1)
						widthNodes.put(currentNode.getItemId(), defaultWidth);
					if (current_length == -1)
						lengthNodes.put(currentNode.getItemId(), defaultLength);
				}
				ProgressDispatcher.setValue(progress);
				progress++;
			}
		}

		// For each scale from the bigger one to the smaller one

		for (currentIdScale = nbScale - 1; currentIdScale >= 0; currentIdScale--) {

			// Fetch all node belonging to the local scale
			Collection<ArchiNode> subjects = tree.getRoot().getDescendants(
					new EqualScaleCondition(((Short) scaleArray[currentIdScale]).shortValue())); 

			// Bottom-up pass: a missing length is the sum of the components' lengths (1, 2 and 3
			// give 6), and a missing width is that of the last component holding both values.
			// Components missing either value are ignored.
			for (ArchiNode currentNode : subjects) {

				float current_length = -1;
				float current_width = -1;

				Float length = lengthNodes.get(currentNode.getItemId());
				Float width = widthNodes.get(currentNode.getItemId());
				if (length != null)
					current_length = length;
				if (width != null)
					current_width = width;

				if (current_width == -1 || current_length == -1) {
					Collection<ArchiNode> decomposition = currentNode.getComponents();

					float integral_length = defaultLength;
					float integral_width = defaultWidth;
					// Compute length sum and last width of component nodes

					if (decomposition != null)
					{
						// A null components collection keeps the defaults; an empty one gives
						// length 0 and the default width.
						integral_length = 0;
						ArchiNode seekNode;
						for (Iterator<ArchiNode> i = decomposition.iterator(); i.hasNext();) {
							seekNode = i.next();

							if (lengthNodes.get(seekNode.getItemId()) != null
									&& widthNodes.get(seekNode.getItemId()) != null) {
								integral_length += lengthNodes.get(seekNode.getItemId());
								integral_width = widthNodes.get(seekNode.getItemId());
							}
						}
					}
					if (current_width == -1)
						current_width = integral_width;

					if (current_length == -1)
						current_length = integral_length;
				}

				// After this pass every node at the listed scales has both entries.
				lengthNodes.put(currentNode.getItemId(), current_length);
				widthNodes.put(currentNode.getItemId(), current_width);

				ProgressDispatcher.setValue(progress);
				progress++;
			}
		}
	}

	/**
	 * @return the lengths found by the last integrateGeometryScales call, by node item id
	 */
	public HashMap<Integer, Float> getLengthNodes() {
		return lengthNodes;
	}

	/**
	 * @return the widths found by the last integrateGeometryScales call, by node item id
	 */
	public HashMap<Integer, Float> getWidthNodes() {
		return widthNodes;
	}

}
