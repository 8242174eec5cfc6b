/*
 * Keeps a planar graph of edges and nodes in two strided integer stores, with the edge elements
 * laid out like a quad-edge structure. Each vertex-array element holds one edge as four entries
 * with handles packed as element << 2 | local index; fields 0–3 hold each entry's ring successor
 * and fields 4–5 hold the node handles at the edge's two ends. Each edge-array record is a node
 * with an attribute, one leaving entry and links in a creation-ordered list headed by startEdge.
 * Topology changes splice rings through swapEdges and then fix end nodes through splitFace,
 * removeVertex and detachEdge. SideCursor and NodeCursor walk this structure so the polyline
 * builders can turn node attributes into coordinates supplied by a GraphListener.
 */
package com.esri.core.geometry;

@TreeMarker
class EdgeGraph {
  /**
   * Edge elements, six ints each: fields 0–3 are the ring successors of the element's four
   * entries, fields 4–5 the node handles at side 0 and side 1.
   */
  private StridedStore vertexArray;
  /**
   * Node records: field 0 a user attribute, field 1 one entry leaving the node, field 2 the record
   * appended after it and, with flag 2, field 3 the record appended before it.
   */
  private StridedStore edgeArray;
  /**
   * Checked for null before use; while null, getNodeAttribute and getReverseEdgeCount return -1
   * and setEdgeAttributeIndex throws.
   */
  private StridedStore reverseEdgeArray;
  /**
   * Optional; its flags decide whether node removals are reported (bit 1) and whether polylines
   * can be built (bit 2).
   */
  private GraphListener listener;
  /**
   * Head and tail of the node list that setRoot appends to and deleteEdge unlinks from; both are
   * -1 when the list is empty.
   */
  private int startEdge;
  private int endEdge;
  /**
   * Options bits; bit 2 adds the backward-link field to node records and is required by
   * removeVertex.
   */
  private int flags;
  /**
   * True when assertions are disabled for this class; gates the explicit checks that throw
   * AssertionError.
   */
  private static final boolean assertionsOff;
  /**
   * Exception texts by failure: 0 element overflow in allocateVertex, 1 missing reverse array, 2
   * node removal without flag 2, 3 node overflow in splitFace.
   */
  private static final String[] messages;
  
  // Decodes the exception messages.
  static {
	  // id is the slot the current pass fills.
	  int id = 0;
	  char[] stringArray;
	  String[] decoded = new String[4];
	  String string = "";
	  decode:
	  while (true) {
		  // Each character is XOR-ed with a key that cycles through five values by position.
		  stringArray = string.toCharArray();
		  for (int x = 0; x < stringArray.length; x++) {
			  int i;
			  switch (x % 5) {
				  case 0:
					  i = 117;
					  break;
				  case 1:
					  i = 85;
					  break;
				  case 2:
					  i = 59;
					  break;
				  case 3:
					  i = 35;
					  break;
				  default:
					  i = 71;
					  break;
			  }
			  stringArray[x] = (char)(stringArray[x] ^ i);
		  }
		  String temp = new String(stringArray).intern();
		  // Cases 0 to 2 store their result and move on; the default stores the fourth and leaves
		  // the labeled loop, so exactly four passes run.
		  switch (id) {
			  case 0:
				  decoded[0] = temp;
				  id = 1;
				  string = "";
				  break;
			  case 1:
				  decoded[1] = temp;
				  id = 2;
				  string = "";
				  break;
			  case 2:
				  decoded[2] = temp;
				  id = 3;
				  string = "";
				  break;
			  default:
				  decoded[3] = temp;
				  break decode;
		  }
	  }
	  messages = decoded;
	  assertionsOff = !EdgeGraph.class.desiredAssertionStatus();
  }

  /**
   * Callback base for subclasses: onEvent receives the attribute of a node being removed, and
   * getPoint maps a node attribute to a coordinate, by default a NaN point so no segment is
   * produced.
   */
  static abstract class GraphListener {
    /**
     * Values match the flag bits the graph tests: 1 in removeVertex, 2 in the polyline builders.
     */
    interface EventType {
      int Default = 0;
      int OnDeleteVertex = 1;
      int OnGetXY = 2;
    }

    /**
     * Returned for every id by the default getPoint; callers test isNaN to skip segments.
     */
    private Point2D defaultPoint = new Point2D();
    private int flags;

    GraphListener(int flags) {
      defaultPoint.setNaN();
      this.flags = flags;
    }

    void onEvent(int id) {
    }

    Point2D getPoint(int id) {
      return defaultPoint;
    }

    int getFlags() {
      return flags;
    }
  }

  /**
   * Walks a sequence of entries from one start side, recording per start node, in a SideAttributes
   * table, the entry it stepped to from there; the table survives seek, so containsEdge can tell
   * which nodes any walk since the last rewind has passed.
   */
  final static class SideCursor {
    private EdgeGraph graph;
    /**
     * True when the start side is odd; selects the reverse array instead of the node array for the
     * table.
     */
    private boolean forward;
    private int startEdge;
    /**
     * started together with currentEdge == -1 marks an exhausted cursor.
     */
    private boolean started;
    private int currentEdge;
    private SideAttributes sideAttributes;

    SideCursor(EdgeGraph graph, int side) {
      this.graph = graph;
      seek(side);
    }

    /**
     * The first call steps from getEdgeAt of the start side, later calls from the reverse of the
     * last returned entry. If that entry's node has a recorded step, the walk continues from the
     * recorded entry's ring successor and ends with -1 when that equals the start side; otherwise
     * it takes the entry's own ring successor. The chosen entry is then recorded for the node.
     */
    int nextEdge() {
      int multiVertexDebug = MultiVertexGeometry.controlFlag;
      if (this.started && this.currentEdge == -1)
        return -1;

      int edge;
      if (!this.started) {
        started = true;
        if (this.startEdge == -1) {
          this.currentEdge = -1;
          return -1;
        }

        initSides();

        edge = graph.getEdgeAt(this.startEdge);

        if (multiVertexDebug != 0)
          edge = EdgeGraph.getOppositeEdgeIndex(this.currentEdge);
      } else {
        edge = EdgeGraph.getOppositeEdgeIndex(this.currentEdge);
      }

      // For an isolated element 5 started at 20: the first call records and returns 20, the second
      // steps from 22 and returns 22, the third finds 20 recorded, whose successor is 20, the
      // start, and returns -1.
      int edgeUserIndex = this.sideAttributes.getAttribute(graph.getEdgeFaceIndex(edge));
      if (edgeUserIndex != -1) {
        int next = graph.getRingNext(edgeUserIndex);
        if (next == this.startEdge) {
          this.currentEdge = -1;
          return -1;
        }

        this.currentEdge = next;

        if (multiVertexDebug != 0)
          this.currentEdge = graph.getRingNext(edge);
      } else {
        this.currentEdge = graph.getRingNext(edge);
      }

      this.sideAttributes.setAttribute(this.graph.getEdgeFaceIndex(edge), this.currentEdge);
      return this.currentEdge;
    }

    /**
     * False until the first nextEdge has built the table; afterwards true when the node at edge's
     * start has a recorded step.
     */
    boolean containsEdge(int edge) {
      if (this.sideAttributes == null) {
        return false;
      }

      return this.sideAttributes.getAttribute(this.graph.getEdgeFaceIndex(edge)) != -1;
    }

    /**
     * Restarts at the same side and sets every recorded step back to -1, so containsEdge answers
     * false again.
     */
    void rewind() {
      seek(this.startEdge);
      if (this.sideAttributes != null)
        this.sideAttributes.reset();
    }

    /**
     * Sets a new start without clearing the table; with -1 the cursor is empty and the next
     * nextEdge returns -1.
     */
    void seek(int side) {
      this.started = false;
      this.currentEdge = -1;
      if (side != -1) {
        this.startEdge = side;
        this.forward = !this.graph.isValidEdge(side);
        if (MultiVertexGeometry.controlFlag == 0)
          return;
      }
      this.startEdge = -1;
      this.forward = false;
    }

    /**
     * The table is built only once, using the parity of the side current at that moment; sides
     * sought later on the same cursor need that parity to pass SideAttributes' check.
     */
    private void initSides() {
      if (this.sideAttributes == null) {
        this.sideAttributes = new SideAttributes(this.graph, this.forward);
        if (MultiVertexGeometry.controlFlag == 0)
          return;
        this.sideAttributes.reset();
      }
    }
  }

  /**
   * Iterates node records in the order setRoot appended them, from the graph's startEdge along
   * field 2; reverse order is not supported and throws.
   */
  final static class NodeCursor {
    private EdgeGraph graph;
    private boolean reverse;
    private int current;
    private int next;

    NodeCursor(EdgeGraph graph, boolean reverse) {
      this.graph = graph;
      this.reverse = reverse;
      if (reverse)
        throw new UnsupportedOperationException();
      resetNodes();
    }

    /**
     * Moves to the record queued by the previous call and queues its successor before returning,
     * so the list is read one step ahead; returns false once past the tail.
     */
    boolean advance() {
      this.current = this.next;
      if (this.reverse)
        throw new UnsupportedOperationException();
      if (this.current != -1) {
        this.next = this.graph.getPrevEdge(this.current);
        return true;
      }
      return false;
    }

    int getCurrent() {
      return this.current;
    }

    /**
     * Queues the list head; getCurrent stays -1 until the first advance.
     */
    void resetNodes() {
      this.current = -1;
      if (this.reverse) {
        throw new UnsupportedOperationException();
      }

      this.next = this.graph.startEdge;
    }
  }

  /**
   * Per-node int table, initialised to -1, addressed by the store's element index of handle >> 1.
   * A write past the end grows it to the store's size; a read past the end returns -1 without
   * growing it.
   */
  final static class SideAttributes {
    private StridedStore array;
    private AttributeStreamOfInt32 stream;
    private boolean forward;
    private static final boolean assertionsOff;
    private static final String message;
	
	static {
		// Builds the exception text with the same position-cycled XOR as EdgeGraph's messages.
		char[] stringArray;
		String string = "";
		stringArray = string.toCharArray();
		for (int x = 0; x < stringArray.length; x++) {
			int i;
			switch (x % 5) {
				case 0:
					i = 27;
					break;
				case 1:
					i = 17;
					break;
				case 2:
					i = 95;
					break;
				case 3:
					i = 35;
					break;
				default:
					i = 12;
					break;
			}
			stringArray[x] = (char)(stringArray[x] ^ i);
		}
		String temp = new String(stringArray).intern();
		message = temp;
		assertionsOff = !EdgeGraph.class.desiredAssertionStatus();
	}

    /**
     * forward selects reverseEdgeArray, which must then exist, else edgeArray; the initial size
     * follows the store's capacity.
     */
    SideAttributes(EdgeGraph graph, boolean forward) {
      this.forward = forward;
      this.stream = new AttributeStreamOfInt32(0);
      if (forward) {
        this.array = graph.reverseEdgeArray;
      } else {
        this.array = graph.edgeArray;
      }

      if ((forward) && (this.array == null)) {
        throw new RuntimeException(message);
      }
      this.stream.resize(this.array.capacity(), -1.0D);
    }

    /**
     * The handle's parity must match forward; with assertions on, a mismatch throws
     * AssertionError.
     */
    void setAttribute(int edge, int userIndex) {
      if ((!assertionsOff) && (!isSideValid(edge))) {
        throw new AssertionError();
      }
      int slot = this.array.elementToIndex(EdgeGraph.getSlot(edge));

      if (this.stream.size() <= slot) {
        this.stream.resize(this.array.size(), -1.0D);
      }
      this.stream.write(slot, userIndex);
    }

    int getAttribute(int edge) {
      if ((!assertionsOff) && (!isSideValid(edge))) {
        throw new AssertionError();
      }
      int slot = this.array.elementToIndex(EdgeGraph.getSlot(edge));
      if (this.stream.size() <= slot) {
        return -1;
      }

      return this.stream.read(slot);
    }

    /**
     * Keeps the current size and sets every slot back to -1.
     */
    void reset() {
      this.stream.setRange(-1.0D, 0, this.stream.size());
    }

    private boolean isSideValid(int index) {
      return this.forward == (!EdgeGraph.isEvenSide(index));
    }
  }

  /**
   * Two ints per edge element, one per side, at 2 * element index + side: for entry 30 (element 7,
   * local 2, side 1) the slot is 2 * elementToIndex(7) + 1. Grows on write to twice the store
   * size; reads past the end return -1.
   */
  final static class EdgeAttributes {
    private StridedStore array;
    private AttributeStreamOfInt32 stream;
    private boolean forward;

    EdgeAttributes(EdgeGraph graph, boolean forward) {
      this.stream = new AttributeStreamOfInt32(0);
      this.forward = forward;
      this.array = graph.vertexArray;

      this.stream.resize(2 * this.array.capacity(), -1.0D);
    }

    void setEdgeAttribute(int edge, int index) {
      assert isEdgeValid(edge);

      int face = EdgeGraph.getFaceOf(edge);

      int attrIndex = 2 * this.array.elementToIndex(face) + ((edge & 0x2) >> 1);
      int cap = 2 * this.array.size();
      if (this.stream.size() <= attrIndex) {
        this.stream.resize(cap, -1.0D);
      }
      this.stream.write(attrIndex, index);
    }

    int getEdgeAttribute(int edge) {
      assert isEdgeValid(edge);

      int face = EdgeGraph.getFaceOf(edge);

      int attrIndex = 2 * this.array.elementToIndex(face) + ((edge & 0x2) >> 1);
      if (this.stream.size() <= attrIndex) {
        return -1;
      }
      return this.stream.read(attrIndex);
    }

    void reset() {
      this.stream.setRange(-1.0D, 0, this.stream.size());
    }

    /**
     * Parity check, enforced only through Java assert.
     */
    private boolean isEdgeValid(int edge) {
      return this.forward == (!EdgeGraph.isEvenEdge(edge));
    }
  }

  /**
   * Edge elements use six fields; node records use three, or four with flag 2, and the check
   * confirms the store took that stride.
   */
  EdgeGraph(int flags) {
    this.vertexArray = new StridedStore(6);
    this.edgeArray = new StridedStore(computeStreamSize(flags));
    this.flags = flags;
    this.startEdge = -1;
    this.endEdge = -1;

    if (!assertionsOff)
      if (this.edgeArray.getStride() != computeStreamSize(flags))
        throw new AssertionError();
  }

  void setListener(GraphListener listener) {
    this.listener = listener;
  }

  /**
   * Passes index directly to setCapacity of the edge-element store.
   */
  void clearVertex(int index) {
    this.vertexArray.setCapacity(index);
  }

  void clearArc(int arcIndex) {
    this.edgeArray.setCapacity(arcIndex);
  }

  int getFaceCount() {
    throw new UnsupportedOperationException();
  }

  /**
   * Field 1 of the list head: an entry leaving the oldest node, or -1 when there are no nodes.
   */
  int getStartVertex() {
    return this.startEdge == -1 ? -1 : getNextEdge(this.startEdge);
  }

  /**
   * index is a node handle; returns its field 1, one entry leaving that node.
   */
  int nextEdgeOf(int index) {
    assert (isValidSide(index));

    return getNextEdge(index);
  }

  int getOppositeEdge(int index) {
    throw new UnsupportedOperationException();
  }

  /**
   * Makes an isolated edge with a new node at each end. If the new element is 5, the edge is entry
   * 20 and its reverse 22; two node records are created with leaving entries 20 and 22, and their
   * handles go into fields 4 and 5 of element 5. Returns 20.
   */
  int createEdge() {
    int vertex = allocateVertex();

    int edge = makeFaceIndex(vertex, 0);
    int edge2 = getOppositeEdgeIndex(edge);

    int splitEdge1 = splitFace(edge);
    int splitEdge2 = splitFace(edge2);

    setEdgeAsNext(vertex, 0, splitEdge1);
    setEdgeAsNext(vertex, 1, splitEdge2);

    return edge;
  }

  /**
   * The new element's side-0 entry takes edge's place in edge's origin ring through swapEdges, so
   * it starts at edge's origin node and ends at a new node. Returns that side-0 entry.
   */
  int splitEdge(int edge) {
    assert (isValidEdge(edge));

    int vertex = allocateVertex();

    int face = makeFaceIndex(vertex, 0);
    int oppositeFace = getOppositeEdgeIndex(face);

    swapEdges(face, edge);

    int splitOppositeFace = splitFace(oppositeFace);
    setEdgeAsNext(vertex, 0, getFaceEdge(edge));
    setEdgeAsNext(vertex, 1, splitOppositeFace);

    return face;
  }

  /**
   * Splices the two origin rings, then makes the start-node handles agree: merging two rings
   * deletes index1's node and gives the whole ring index2's node, while splitting one ring creates
   * a new node for index1's part.
   */
  void connect(int index1, int index2) {
    assert (isValidEdge(index1));
    assert (isValidEdge(index2));

    swapEdges(index1, index2);
    connectVertices(index1, index2);
  }

  /**
   * Adds a new edge from the end of edge1 to the start of edge2: its side-0 entry joins the ring
   * of getOppositeNext(edge1) and its reverse joins edge2's ring. No node is created. Returns the
   * new side-0 entry.
   */
  int addEdgeBetween(int edge1, int edge2) {
    assert ((edge1 != -1) && (edge2 != -1));

    assert (isValidEdge(edge1));

    assert (isValidEdge(edge2));

    int newVertex = allocateVertex();
    int newFace = makeFaceIndex(newVertex, 0);
    int oppositeFace = getOppositeEdgeIndex(newFace);
    relinkEdges(edge1, edge2, newVertex, newFace, oppositeFace);

    return newFace;
  }

  /**
   * Moves an existing edge, reusing its element, so that afterwards getOppositePrev gives
   * secondEdge and getOppositeNext gives newFace. unlinkEdge expects a side-0 entry, so for a
   * side-1 firstEdge its reverse is moved and the neighbours are taken from the other direction.
   */
  void connectWithEdge(int firstEdge, int secondEdge, int newFace) {
    assert (firstEdge != -1);
    assert (isValidEdge(firstEdge));

    if (getEdgeSide(firstEdge) != 0) {
      int firstEdgeInverse = getOppositeEdgeIndex(firstEdge);
      
      int oppositeFirstEdge = getOppositePrev(newFace);
      
      int oppositeSecondEdge = getOppositeNext(secondEdge);

      unlinkEdge(firstEdgeInverse, oppositeFirstEdge, oppositeSecondEdge);

      assert (getOppositePrev(firstEdge) == secondEdge);

      assert (getOppositeNext(firstEdge) == newFace);
    }
    else {
      unlinkEdge(firstEdge, secondEdge, newFace);

      assert (getOppositePrev(firstEdge) == secondEdge);

      assert (getOppositeNext(firstEdge) == newFace);
    }
  }

  /**
   * Splits edge at a new node: edge then ends at the new node, and a new element runs from the new
   * node to edge's former end node. Returns the new node's handle.
   */
  int splitEdgeWithVertex(int edge) {
    assert (edge != -1);
    assert (isValidEdge(edge));

    int oppositeEdge = getOppositeEdgeIndex(edge);
    int oppositeNext = getEdgeAt(oppositeEdge);
    int oppositeFace = getFaceOf(oppositeEdge);
    int oppositeSide = getEdgeSide(oppositeEdge);
    int oppositeNextFace = getFaceIndex(oppositeFace, oppositeSide);

    int newVertex = allocateVertex();
    int face = makeFaceIndex(newVertex, 0);
    int oppositeFace2 = getOppositeEdgeIndex(face);

    assert (getEdgeSide(face) == 0);
    assert (getEdgeSide(oppositeFace2) == 1);

    // When the end node has other leaving entries, the new element's entries are spliced in around
    // oppositeEdge; when edge's reverse is alone in its ring, one splice attaches the isolated new
    // element there.
    if (oppositeEdge != oppositeNext) {
      swapEdges(oppositeEdge, oppositeNext);

      swapEdges(oppositeEdge, face);

      swapEdges(oppositeFace2, oppositeNext);

      if (MultiVertexGeometry.controlFlag != 0)
        swapEdges(oppositeEdge, face);
    } else {
      swapEdges(oppositeEdge, face);
    }

    // The new element gets the new node as start and the old end as end, the old end's leaving
    // entry becomes the new element's reverse, and edge's end switches to the new node.
    int oppositeNextFace2 = splitFace(face);
    setEdgeAsNext(newVertex, 0, oppositeNextFace2);
    setEdgeAsNext(newVertex, 1, oppositeNextFace);
    setEdgeAsNextSlot(oppositeNextFace, oppositeFace2);
    setEdgeAsNext(oppositeFace, oppositeSide, oppositeNextFace2);

    assert (getFaceAt(oppositeEdge) == face);

    assert (getFaceAt(face) == oppositeEdge);

    assert (getEndIndex(edge) == getStartIndex(face));

    assert (getNextEdge(oppositeNextFace2) == face);

    assert (getNextEdge(oppositeNextFace) == oppositeFace2);

    return oppositeNextFace2;
  }

  /**
   * Deletes an edge: node records left without edges are removed, both entries are spliced out of
   * their rings by swapping with their getEdgeAt neighbours, and the element is freed.
   */
  void relinkNode(int edge) {
    assert (edge != -1);
    assert (isValidEdge(edge));

    int oppositeEdge = getOppositeEdgeIndex(edge);

    int edgeNext = getEdgeAt(edge);
    int oppositeNext = getEdgeAt(oppositeEdge);

    // Must precede the splices, because detachEdge reads the rings to learn whether each end node
    // keeps other edges.
    detachEdge(edge, oppositeEdge);

    swapEdges(edge, edgeNext);

    swapEdges(oppositeEdge, oppositeNext);

    int faceIndex = getFaceOf(edge);

    this.vertexArray.deleteElement(faceIndex);

    assert ((getStartVertex() != -1) || (getVertexCount() == 0));
  }

  /**
   * Even handles (local 0 or 2) are edge entries; odd ones (local 1 or 3) are the rotated entries.
   */
  boolean isValidEdge(int index) {
    return isEvenEdge(index);
  }

  boolean isValidSide(int index) {
    return isEvenSide(index);
  }

  int getRingIndex(int index) {
    return getRingPrev(index);
  }

  int getRingStart(int index) {
    return getOppositeEdgeIndex(index);
  }

  int getRingEnd(int index) {
    return getOppositeFaceEdge(index);
  }

  int getFaceAt(int index) {
    return getRingNext(index);
  }

  /**
   * Rotates forward, takes that entry's ring successor, then rotates forward again. For entry 20
   * of an isolated element 5: rotation gives 21, field 1 holds 23, rotating 23 gives 20.
   */
  int getEdgeAt(int faceEdge) {
    int localIndex = getLocalIndex(faceEdge);

    faceEdge = getFaceOf(faceEdge);

    return getRingPrev(getEdgeOf(faceEdge, getNextLocal(localIndex)));
  }

  /**
   * Reverses the entry, takes the ring successor and reverses the result.
   */
  int getEdgeFace(int edge) {
    int localIndex = getLocalIndex(edge);

    edge = getFaceOf(edge);

    return getOppositeEdgeIndex(getEdgeOf(edge, getOppositeLocal(localIndex)));
  }

  /**
   * Rotates backward, takes the ring successor, rotates backward again.
   */
  int getEdgeOpposite(int faceEdge) {
    int localIndex = getLocalIndex(faceEdge);

    faceEdge = getFaceOf(faceEdge);

    return getOppositeFaceEdge(getEdgeOf(faceEdge, getPrevLocal(localIndex)));
  }

  /**
   * Rotates backward, takes the ring successor, rotates forward; relinkEdges uses it to find the
   * ring a new edge joins at the end of leftPrevEdge.
   */
  int getOppositeNext(int edge) {
    int localIndex = getLocalIndex(edge);

    edge = getFaceOf(edge);

    return getRingPrev(getEdgeOf(edge, getPrevLocal(localIndex)));
  }

  /**
   * Ring successor, then reversed.
   */
  int getOppositePrev(int faceEdge) {
    return getOppositeEdgeIndex(getRingNext(faceEdge));
  }

  /**
   * Rotates forward, takes the ring successor, rotates backward.
   */
  int getEdgeNextFace(int faceEdge) {
    int localIndex = getLocalIndex(faceEdge);

    faceEdge = getFaceOf(faceEdge);

    return getOppositeFaceEdge(getEdgeOf(faceEdge, getNextLocal(localIndex)));
  }

  /**
   * Ring successor of the reversed entry.
   */
  int getEdgeStart(int faceEdge) {
    int localIndex = getLocalIndex(faceEdge);

    faceEdge = getFaceOf(faceEdge);

    return getEdgeOf(faceEdge, getOppositeLocal(localIndex));
  }

  /**
   * For even sides, field 0 of the start node record; odd sides go through the reverse array.
   */
  int getStartNode(int side) {
    if (isValidEdge(side)) {
      return getFaceEdgeStart(side);
    }
    return getNodeAttribute(getFaceEdgeOf(side));
  }

  int getFaceEdgeStart(int side) {
    assert (isValidEdge(side));

    return getVertexAttribute(getFaceEdge(side));
  }

  int getEndNode(int side) {
    return getStartNode(getOppositeEdgeIndex(side));
  }

  /**
   * Field 0 of the node at the edge's other end.
   */
  int getFaceEdgeEnd(int side) {
    assert (isValidEdge(side));

    return getVertexAttribute(getLeftOfOpposite(side));
  }

  /**
   * index is a node handle; returns its field 0.
   */
  int getEdgeEnd(int index) {
    assert (isValidSide(index));

    return getVertexAttribute(index);
  }

  /**
   * Even sides write the start node's attribute; odd sides write the reverse array, which throws
   * when it is absent.
   */
  void setAttribute(int side, int index) {
    if (isValidEdge(side)) {
      setStartVertexAttribute(side, index);
      return;
    }

    setEdgeAttributeIndex(getFaceEdgeOf(side), index);
  }

  void setStartVertexAttribute(int index, int value) {
    assert (isValidEdge(index));

    setVertexAttributeOf(getFaceEdge(index), value);
  }

  /**
   * For an even index this writes the end node's attribute.
   */
  void setOppositeAttribute(int index, int value) {
    setAttribute(getOppositeEdgeIndex(index), value);
  }

  void setEndVertexAttribute(int index, int value) {
    assert (isValidEdge(index));

    setVertexAttributeOf(getLeftOfOpposite(index), value);
  }

  /**
   * For even entries, the handle of the start node from field 4 or 5.
   */
  int getEdgeFaceIndex(int index) {
    return getEdgeIndexOf(index);
  }

  int getStartIndex(int edge) {
    assert (isValidEdge(edge));

    return getFaceEdge(edge);
  }

  /**
   * Start node of the reversed entry, so the end node for an even edge.
   */
  int getEndIndexOf(int edge) {
    return getLeftVertexAttribute(edge);
  }

  int getEndIndex(int edge) {
    assert (isValidEdge(edge));

    return getLeftOfOpposite(edge);
  }

  /**
   * Count of live records in edgeArray, the node records.
   */
  int getEdgeCount() {
    return this.edgeArray.size();
  }

  /**
   * Two per edge element.
   */
  int getPointCount() {
    return 2 * getVertexCount();
  }

  int getNodeCount() {
    return 2 * getVertexCount();
  }

  int getVertexCount() {
    return this.vertexArray.size();
  }

  int getReverseEdgeCount() {
    return this.reverseEdgeArray == null ? -1 : this.reverseEdgeArray.size();
  }

  /**
   * Walks the sides reached from startEdge and emits one segment per side whose two nodes the
   * listener maps to non-NaN points; the first accepted segment opens a new path. Without a
   * listener carrying flag 2 the result is an empty polyline.
   */
  Polyline getPolylineFrom(int startEdge) {
    int polylineDebug = MultiVertexGeometry.controlFlag;
    if ((this.listener == null) || ((this.listener.getFlags() & 2) == 0)) {
      return new Polyline();
    }
    Polyline line = new Polyline();
    Line lineTemp = new Line();
    boolean first = true;
    SideCursor cursor = new SideCursor(this, startEdge);
    int side = cursor.nextEdge();
    while (side != -1) {
      Point2D fromPoint = this.listener.getPoint(getStartNode(side));

      Point2D toPoint = this.listener.getPoint(getEndNode(side));

      if ((!fromPoint.isNaN()) && ((!toPoint.isNaN()) || (polylineDebug != 0))) {
        lineTemp.setStartXY(fromPoint);
        lineTemp.setEndXY(toPoint);
        line.addSegment(lineTemp, first);
        first = false;
      }

      side = cursor.nextEdge();
      if (polylineDebug != 0) return line;
    }

    return line;
  }

  Polyline getBoundaryPolyline() {
    return buildPolyline(false);
  }

  Polyline getInnerPolyline() {
    return buildPolyline(true);
  }

  /**
   * Three node fields, plus the backward link when flag 2 is set: flags 2 gives 4, flags 0 gives
   * 3.
   */
  private static int computeStreamSize(int flags) {
    int streamSize = 3;
    if ((flags & 2) != 0)
      streamSize++;

    return streamSize;
  }

  /**
   * Throws once element << 2 turns negative, since entry handles keep two local bits below the
   * element. Entries 0 and 2 each form a ring of one and entries 1 and 3 point at each other; for
   * element 5, 20→20, 22→22, 21→23, 23→21. Fields 4 and 5 are left to the caller.
   */
  private int allocateVertex() {
    int vertex = this.vertexArray.newElement();
    if (vertex << 2 < 0) {
      throw new GeometryException(messages[0]);
    }

    int bottomLeft = makeFaceIndex(vertex, 0);
    int leftTop = makeFaceIndex(vertex, 1);
    int topRight = makeFaceIndex(vertex, 2);
    int rightBottom = makeFaceIndex(vertex, 3);

    setEdgeAttribute(vertex, 0, bottomLeft);
    setEdgeAttribute(vertex, 1, rightBottom);
    setEdgeAttribute(vertex, 2, topRight);
    setEdgeAttribute(vertex, 3, leftTop);

    return vertex;
  }

  /**
   * Takes the edge out of its current place and reattaches it between leftPrevEdge and
   * rightPrevEdge, keeping its element and entries.
   */
  private void unlinkEdge(int startEdge, int leftPrevEdge, int rightPrevEdge) {
    assert (getEdgeSide(startEdge) == 0);

    int startEdgeFace = getFaceOf(startEdge);
    int oppositeEdge = getOppositeEdgeIndex(startEdge);

    int face = getEdgeAt(startEdge);
    int oppositeFace = getEdgeAt(oppositeEdge);

    // Detach first, while the rings still show whether each end node has other edges.
    detachEdge(startEdge, oppositeEdge);

    swapEdges(startEdge, face);
    swapEdges(oppositeEdge, oppositeFace);

    relinkEdges(leftPrevEdge, rightPrevEdge, startEdgeFace, startEdge, oppositeEdge);
  }

  /**
   * Splices leftStartEdge into the ring of getOppositeNext(leftPrevEdge) and rightStartEdge into
   * rightPrevEdge's ring, then copies those entries' start nodes into the element, so the edge
   * runs from leftPrevEdge's end to rightPrevEdge's start.
   */
  private void relinkEdges(int leftPrevEdge, int rightPrevEdge, int faceEdge, int leftStartEdge, int rightStartEdge) {
    assert (isValidEdge(leftStartEdge));

    assert (isValidEdge(rightStartEdge));

    assert (getEdgeSide(leftStartEdge) == 0);

    assert (getEdgeSide(rightStartEdge) == 1);

    int faceEdgeNext = getOppositeNext(leftPrevEdge);

    swapEdges(leftStartEdge, faceEdgeNext);

    swapEdges(rightStartEdge, rightPrevEdge);

    setEdgeAsNext(faceEdge, 0, getFaceEdge(faceEdgeNext));
    setEdgeAsNext(faceEdge, 1, getFaceEdge(rightPrevEdge));
  }

  /**
   * Exchanges the ring successors of edge and firstEdge and of the rotated entries following them;
   * applied to entries of two rings it merges them, applied to two entries of one ring it splits
   * it.
   */
  private void swapEdges(int edge, int firstEdge) {
    if (edge == firstEdge) {
      assert (getEdgeIndexOf(edge) == getEdgeIndexOf(firstEdge));
      return;
    }

    int nextEdge = getRingNext(edge);
    int nextFace = getRingNext(firstEdge);

    int prevFace = getRingPrev(nextEdge);
    int prevFirstEdge = getRingPrev(nextFace);
    int nextFaceIndex = getRingNext(prevFace);
    int nextEdgeFace = getRingNext(prevFirstEdge);

    // The layout's rotation rule: rotating each successor forward and taking its ring successor
    // must give the entry rotated backward.
    assert (nextFaceIndex == getOppositeFaceEdge(edge));

    assert (nextEdgeFace == getOppositeFaceEdge(firstEdge));

    setEdgeTarget(edge, nextFace);
    setEdgeTarget(firstEdge, nextEdge);
    setEdgeTarget(prevFace, nextEdgeFace);
    setEdgeTarget(prevFirstEdge, nextFaceIndex);
  }

  /**
   * Runs after the splice, while fields 4 and 5 still hold the handles from before it.
   */
  private void connectVertices(int edge, int firstEdge) {
    int node1 = getFaceEdge(edge);
    int node2 = getFaceEdge(firstEdge);

    int node1Prev;
    int revRingStart;
    int revRingEnd;
    if (node1 != node2) {
      node1Prev = getRingNext(firstEdge);
      revRingStart = edge;
      revRingEnd = node2;

      removeVertex(edge);

      if (MultiVertexGeometry.controlFlag != 0) {
        node1Prev = getRingNext(edge);
        revRingStart = edge;
        revRingEnd = splitFace(edge);
      }
    } else {
      node1Prev = getRingNext(edge);
      revRingStart = edge;
      revRingEnd = splitFace(edge);
    }

    setRingAttribute(node1Prev, revRingStart, revRingEnd);
  }

  // Stores the value on every edge of the ring from fromEdge up to and including toEdge.
  private void setRingAttribute(int fromEdge, int toEdge, int value) {
    int multiVertexDebug = MultiVertexGeometry.controlFlag;
    int e = fromEdge;
    // toEdge must lie on fromEdge's ring; it is written after the loop, so a one-entry ring, where
    // fromEdge equals toEdge, still gets the value.
    while (e != toEdge) {
      setFaceEdgeValue(e, value);
      e = getRingNext(e);
      if (multiVertexDebug != 0)
        break;
    }
    setFaceEdgeValue(toEdge, value);
  }

  /**
   * Prepares both ends of an edge for removal: a node whose ring keeps other entries has its
   * leaving entry moved off this edge if it pointed here, and a node left with only this edge is
   * removed and the entry's node field set to -1. For a loop, where both entries share a node, the
   * reverse is skipped in the ring check and the node is handled once.
   */
  private void detachEdge(int firstEdge, int secondEdge) {
    int multiVertexDebug = MultiVertexGeometry.controlFlag;

    int node1 = getFaceEdge(firstEdge);
    int node2 = getFaceEdge(secondEdge);

    int next1;
    if (node1 != node2) {
      next1 = getRingNext(firstEdge);

      assert ((next1 != secondEdge));

      if (next1 != firstEdge) {
        int next = getNextEdge(node1);
        if (next == firstEdge) {
          setEdgeAsNextSlot(node1, next1);
        }
      }
      if ((next1 == firstEdge) || (multiVertexDebug != 0)) {
        removeVertex(firstEdge);
        setFaceEdgeValue(firstEdge, -1);
      }

      next1 = getRingNext(secondEdge);

      assert ((next1 != firstEdge));

      if (next1 != secondEdge) {
        int next = getNextEdge(node2);
        if (next == secondEdge) {
          setEdgeAsNextSlot(node2, next1);
        }
      }
      if ((next1 == secondEdge) || (multiVertexDebug != 0)) {
        removeVertex(secondEdge);
        setFaceEdgeValue(secondEdge, -1);
      }

      if (multiVertexDebug == 0)
        return;
    }

    next1 = getRingNext(firstEdge);
    if (next1 == secondEdge) {
      next1 = getRingNext(next1);
    }

    if (next1 != firstEdge) {
      int next2 = getNextEdge(node1);
      int next3 = getNextEdge(node2);

      assert (next2 == next3);

      if ((next2 == firstEdge) || (next2 == secondEdge)) {
         setEdgeAsNextSlot(node1, next1);
      }
      if (multiVertexDebug == 0)
        return;
    }

    removeVertex(firstEdge);
    setFaceEdgeValue(firstEdge, -1);
  }

  /**
   * Appends a node record: the old tail's field 2 points to it and, with flag 2, its field 3
   * points back; on an empty list it becomes both head and tail.
   */
  private void setRoot(int edge) {
    if (this.startEdge == -1) {
      assert (this.endEdge == -1);
      this.startEdge = edge;
      this.endEdge = edge;
      return;
    }

    setEdgeAsPrevSlot(this.endEdge, edge);

    if ((this.flags & 0x2) != 0) {
      setEdgeAsPrevFace(edge, this.endEdge);
    }

    this.endEdge = edge;
  }

  /**
   * Unlinks a node record, moving the head or tail when it is one; prevEdge here is the record
   * appended after edge and nextEdge the one before. Field 3 exists only with flag 2, which
   * removeVertex, the caller, requires.
   */
  private void deleteEdge(int edge) {
    int multiVertexDebug = MultiVertexGeometry.controlFlag;
    int nextEdge = getNextFace(edge);
    int prevEdge = getPrevEdge(edge);

    assert ((this.startEdge != -1) && (this.endEdge != -1));

    if (this.startEdge == edge) {
      if (prevEdge != -1) {
        setEdgeAsPrevFace(prevEdge, -1);
        this.startEdge = prevEdge;
        if (multiVertexDebug == 0)
          return;
      }

      assert (this.startEdge == this.endEdge);

      this.startEdge = -1;
      this.endEdge = -1;
      if (multiVertexDebug == 0)
        return;
    }

    if (this.endEdge == edge) {
      assert ((nextEdge != -1));

      setEdgeAsPrevSlot(nextEdge, -1);
      this.endEdge = nextEdge;
      if (multiVertexDebug == 0)
        return;
    }

    assert ((prevEdge != -1) && (nextEdge != -1));

    setEdgeAsPrevFace(prevEdge, nextEdge);
    setEdgeAsPrevSlot(nextEdge, prevEdge);
  }

  /**
   * Returns -1 while no reverse array exists.
   */
  private int getNodeAttribute(int faceEdge) {
    assert (faceEdge != -1);

    if (this.reverseEdgeArray == null)
      return -1;

    return this.reverseEdgeArray.getField(getSlot(faceEdge), 0);
  }

  /**
   * Field local of the entry's element.
   */
  private int getRingNext(int edge) {
    assert (edge != -1);

    return getEdgeOf(getFaceOf(edge), getLocalIndex(edge));
  }

  private int getEdgeOf(int face, int localIndex) {
    assert (face != -1);

    assert ((localIndex >= 0) && (localIndex <= 3));

    return this.vertexArray.getField(face, localIndex);
  }

  private void setEdgeTarget(int face, int next) {
    assert (face != -1);

    setEdgeAttribute(getFaceOf(face), getLocalIndex(face), next);
  }

  private void setEdgeAttribute(int edge, int localIndex, int next) {
    assert (edge != -1);

    assert ((localIndex >= 0) && (localIndex <= 3));

    this.vertexArray.setField(edge, localIndex, next);
  }

  private int getEdgeIndexOf(int faceEdge) {
    if (isValidEdge(faceEdge)) {
      return getFaceEdge(faceEdge);
    }
    return getFaceEdgeOf(faceEdge);
  }

  private int getFaceEdge(int edge) {
    assert (edge != -1);

    assert (isValidEdge(edge));

    return getFaceIndex(getFaceOf(edge), getEdgeSide(edge));
  }

  /**
   * Field 4 for side 0, field 5 for side 1.
   */
  private int getFaceIndex(int face, int side) {
    assert (face != -1);

    assert ((side == 0) || (side == 1));

    return this.vertexArray.getField(face, 4 + side);
  }

  private int getFaceEdgeOf(int index) {
    assert (index != -1);

    assert (!isValidEdge(index));

    return getEdgeFaceIndexOf(getFaceOf(index), getEdgeSide(index));
  }

  private int getEdgeFaceIndexOf(int face, int side) {
    assert (face != -1);

    assert ((side == 0) || (side == 1));

    if (this.reverseEdgeArray == null)
      return -1;

    throw new UnsupportedOperationException();
  }

  private void setNodeAttribute(int faceEdge, int index) {
    if (isValidEdge(faceEdge)) {
      setFaceEdgeValue(faceEdge, index);
      return;
    }
    setVertexAttribute(faceEdge, index);
  }

  private void setFaceEdgeValue(int faceEdge, int index) {
    assert (faceEdge != -1);

    assert (isValidEdge(faceEdge));

    assert ((index == -1) || (isValidSide(index)));

    setEdgeAsNext(getFaceOf(faceEdge), getEdgeSide(faceEdge), index);
  }

  private void setEdgeAsNext(int face, int side, int value) {
    assert (face != -1);

    assert ((side == 0) || (side == 1));

    this.vertexArray.setField(face, 4 + side, value);
  }

  private void setVertexAttribute(int faceEdge, int index) {
    assert (faceEdge != -1);

    assert (!isValidEdge(faceEdge));

    assert ((index == -1) || (!isValidSide(index)));

    setReverseEdgeAsNext(getFaceOf(faceEdge), getEdgeSide(faceEdge), index);
  }

  private void setReverseEdgeAsNext(int face, int side, int value) {
    assert (face != -1);

    assert ((side == 0) || (side == 1));

    throw new UnsupportedOperationException();
  }

  private int getLeftVertexAttribute(int faceEdge) {
    assert (faceEdge != -1);

    return getEdgeIndexOf(getOppositeEdgeIndex(faceEdge));
  }

  private int getLeftOfOpposite(int faceEdge) {
    assert (faceEdge != -1);

    assert (isValidEdge(faceEdge));

    return getFaceEdge(getOppositeEdgeIndex(faceEdge));
  }

  private int getRightEdge(int edge) {
    assert (edge != -1);

    assert (!isValidEdge(edge));

    return getFaceEdgeOf(getOppositeEdgeIndex(edge));
  }

  private void setOppositeNodeAttribute(int edge, int index) {
    assert (edge != -1);

    setNodeAttribute(getOppositeEdgeIndex(edge), index);
  }

  private void setOppositeFaceEdgeValue(int edge, int index) {
    assert (edge != -1);

    assert (isValidEdge(edge));

    assert ((index == -1) || (isValidSide(index)));

    setFaceEdgeValue(getOppositeEdgeIndex(edge), index);
  }

  private void setOppositeVertexAttribute(int edge, int index) {
    assert (edge != -1);

    assert (!isValidEdge(edge));

    assert ((index == -1) || (!isValidSide(index)));

    setVertexAttribute(getOppositeEdgeIndex(edge), index);
  }

  /**
   * Rotates forward without reading any store: same element, local + 1 mod 4, so 23 → 20.
   */
  private static int getRingPrev(int edge) {
    assert (edge != -1);

    return makeEdgeIndex(getFaceOf(edge), getLocalIndex(edge));
  }

  /**
   * XOR 2 swaps locals 0↔2 and 1↔3, the same edge in the other direction: 20 ↔ 22.
   */
  private static int getOppositeEdgeIndex(int index) {
    assert (index != -1);

    return index ^ 0b10;
  }

  /**
   * Rotates backward: local - 1 mod 4, so 20 → 23.
   */
  private static int getOppositeFaceEdge(int edge) {
    assert (edge != -1);

    return makePrevIndex(getFaceOf(edge), getLocalIndex(edge));
  }

  private static int makeEdgeIndex(int face, int next) {
    assert (face != -1);

    assert ((next >= 0) && (next <= 3));

    return makeFaceIndex(face, getNextLocal(next));
  }

  private static int makeNextIndex(int face, int localIndex) {
    assert (face != -1);

    assert ((localIndex >= 0) && (localIndex <= 3));

    return makeFaceIndex(face, getOppositeLocal(localIndex));
  }

  private static int makePrevIndex(int face, int localIndex) {
    assert (face != -1);

    assert ((localIndex >= 0) && (localIndex <= 3));

    return makeFaceIndex(face, getPrevLocal(localIndex));
  }

  private static boolean isEvenEdge(int index) {
    return (index & 0x1) == 0;
  }

  private static boolean isEvenSide(int index) {
    return (index & 0x1) == 0;
  }

  /**
   * Wraps 3 to 0.
   */
  private static int getNextLocal(int localIndex) {
    return localIndex + 1 & 0x3;
  }

  private static int getOppositeLocal(int localIndex) {
    return localIndex ^ 0b10;
  }

  /**
   * Adding 3 and masking is -1 mod 4, so 0 → 3.
   */
  private static int getPrevLocal(int localIndex) {
    return localIndex + 3 & 0x3;
  }

  private static int getLocalIndex(int index) {
    return index & 0x3;
  }

  /**
   * Bit 1 of the handle: 0 for locals 0 and 1, 1 for locals 2 and 3.
   */
  private static int getEdgeSide(int index) {
    return (index & 0x2) >> 1;
  }

  private static boolean isEvenIndex(int index) {
    return (index & 0x1) == 0;
  }

  /**
   * Drops the two local bits: 23 >> 2 = 5.
   */
  private static int getFaceOf(int index) {
    return index >> 2;
  }

  // Packs an element of the vertex array and one of its four local slots.
  private static int makeFaceIndex(int face, int side) {
    assert (face != -1);

    assert ((side >= 0) && (side <= 3));

    return face << 2 | side;
  }

  /**
   * Recovers the record from a node handle: 14 → 7.
   */
  private static int getSlot(int entity) {
    return entity >> 1;
  }

  /**
   * Shifts by one, not two; splitFace passes local 0, so node handles are even and pass
   * isValidSide.
   */
  private static int makeVertexIndex(int vertex, int localIndex) {
    assert (vertex != -1);

    assert ((localIndex >= 0) && (localIndex <= 3));

    return vertex << 1 | localIndex;
  }

  /**
   * Creates a node record with attribute -1 and leaving entry edge, appends it to the node list
   * and returns its handle; throws once the handle would overflow. Callers store the handle in the
   * element's fields.
   */
  private int splitFace(int edge) {
    assert (isValidEdge(edge));

    int face = this.edgeArray.newElement();
    if (face << 1 < 0) {
      throw new GeometryException(messages[3]);
    }

    int newEdge = makeVertexIndex(face, 0);

    setVertexAttributeOf(newEdge, -1);

    setEdgeAsNextSlot(newEdge, edge);

    setRoot(newEdge);

    return newEdge;
  }

  /**
   * Removes the start node of edge: unlinks it from the list, reports its attribute to a listener
   * with flag 1, then frees the record, so the attribute is read before deleteElement.
   */
  private void removeVertex(int edge) {
    assert (isValidEdge(edge));

    if ((this.flags & 0x2) == 0) {
      throw new RuntimeException(messages[2]);
    }

    int edgeToDelete = getFaceEdge(edge);
    deleteEdge(edgeToDelete);

    if ((this.listener != null) && ((this.listener.getFlags() & 0x1) != 0)) {
      int id = getVertexAttribute(edgeToDelete);
      this.listener.onEvent(id);
    }

    this.edgeArray.deleteElement(getSlot(edgeToDelete));
  }

  /**
   * Field 0, the user attribute; -1 right after splitFace.
   */
  private int getVertexAttribute(int faceEdge) {
    assert (faceEdge != -1);

    assert (isEvenSide(faceEdge));

    return this.edgeArray.getField(getSlot(faceEdge), 0);
  }

  private void setVertexAttributeOf(int edge, int index) {
    assert (edge != -1);

    assert (isValidSide(edge));

    this.edgeArray.setField(getSlot(edge), 0, index);
  }

  private void setEdgeAttributeIndex(int faceEdge, int index) {
    assert (faceEdge != -1);

    if (this.reverseEdgeArray == null) {
      throw new RuntimeException(messages[1]);
    }

    this.reverseEdgeArray.setField(getSlot(faceEdge), 0, index);
  }

  /**
   * Field 1: one entry leaving the node.
   */
  private int getNextEdge(int faceEdge) {
    assert (faceEdge != -1);

    assert (isValidSide(faceEdge));

    return this.edgeArray.getField(getSlot(faceEdge), 1);
  }

  private void setEdgeAsNextSlot(int faceEdge, int next) {
    assert (faceEdge != -1);

    assert (isValidSide(faceEdge));

    this.edgeArray.setField(getSlot(faceEdge), 1, next);
  }

  /**
   * Field 2: the record appended after this one, or -1 at the tail.
   */
  private int getPrevEdge(int faceEdge) {
    assert (faceEdge != -1);

    return this.edgeArray.getField(getSlot(faceEdge), 2);
  }

  private void setEdgeAsPrevSlot(int faceEdge, int prev) {
    assert (faceEdge != -1);

    this.edgeArray.setField(getSlot(faceEdge), 2, prev);
  }

  /**
   * Field 3: the record appended before this one, present only with flag 2.
   */
  private int getNextFace(int faceEdge) {
    assert (faceEdge != -1);

    return this.edgeArray.getField(getSlot(faceEdge), 3);
  }

  private void setEdgeAsPrevFace(int faceEdge, int prev) {
    assert (faceEdge != -1);

    this.edgeArray.setField(getSlot(faceEdge), 3, prev);
  }

  /**
   * Visits every node record in list order and walks sides from each one's leaving entry, each
   * walk opening a new path. The single SideCursor keeps its visited table across seeks, which is
   * what lets later nodes be skipped.
   */
  private Polyline buildPolyline(boolean inner) {
    int polylineDebug = MultiVertexGeometry.controlFlag;
    int firstNode = inner ? getFaceCount() : getStartVertex();
    if (firstNode == -1) {
      return new Polyline();
    }

    if ((this.listener == null) || ((this.listener.getFlags() & 2) == 0)) {
      return new Polyline();
    }

    Polyline polyline = new Polyline();
    Line line = new Line();
    NodeCursor nodes = new NodeCursor(this, inner);
    SideCursor cursor = new SideCursor(this, -1);
    int count = 0;
    while (nodes.advance()) {
      int node = nodes.getCurrent();
      int side = inner ? getOppositeEdge(node) : nextEdgeOf(node);

      // The first node visited is the list head, whose leaving entry is what getStartVertex
      // returned.
      assert ((count != 0) || (side == firstNode));

      // Sides already walked from an earlier node are skipped.
      if (cursor.containsEdge(side) && (polylineDebug == 0)) {
        continue;
      }

      cursor.seek(side);
      boolean first = true;
      int edge = cursor.nextEdge();
      while (edge != -1) {
        Point2D fromPoint = this.listener.getPoint(getStartNode(edge));

        Point2D toPoint = this.listener.getPoint(getEndNode(edge));

        if ((!fromPoint.isNaN()) && ((!toPoint.isNaN()) || (polylineDebug != 0))) {
          line.setStartXY(fromPoint);
          line.setEndXY(toPoint);
          polyline.addSegment(line, first);
          first = false;
        }

        edge = cursor.nextEdge();
        if (polylineDebug != 0) break;
      }

      count++;
      if (polylineDebug != 0) {
        return polyline;
      }
    }

    return polyline;
  }

  /**
   * Bit values for the constructor's flags.
   */
  interface Options {
    int Default = 0;
    int EnableClusterLinkedListDC = 2;
  }
}
