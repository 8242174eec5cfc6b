package com.esri.core.geometry;

import java.util.ArrayList;

/**
* An octree for indexing three-dimensional Envelopes.
*
* Features and functionality:
* - maintains a mapping between 3D Envelopes and an integer key
* - can add duplicate Envelopes (must remove by element handle)
* - supports two query structures (QueryIterator and SortedQuery)
* - provides read-only access to the internal tree structure
*/
@TreeMarker
class OctTree
{
	/**
	* Creates a new OctTree with the given bounding box and maximum depth.
	*/
	OctTree(Envelope3D env, int maxDepth)
	{
		storeExtras = false;
		nodeChildren = new StridedIndexCollection(14);
		elementStorage = new StridedIndexCollection(4);
		entries = new ArrayList<Entry>(0);
		freeList = new AttributeStreamOfInt32(0);
		rootEnvelope = new Envelope3D();
		unionEnvelope = new Envelope3D();
		initialize(env, maxDepth);
	}

	/**
	* Creates a new OctTree with the given bounding box and maximum depth.
	*/
	OctTree(Envelope3D env, int maxDepth, boolean exactCounts)
	{
		storeExtras = exactCounts;
		if(exactCounts)
			nodeChildren = new StridedIndexCollection(15);
		else
			nodeChildren = new StridedIndexCollection(14);
		elementStorage = new StridedIndexCollection(4);
		entries = new ArrayList<Entry>(0);
		freeList = new AttributeStreamOfInt32(0);
		rootEnvelope = new Envelope3D();
		unionEnvelope = new Envelope3D();
		initialize(env, maxDepth);
	}

	/**
	* Removes all elements from the tree and resets with the given bounding box and maximum depth.
	*/
	void reset(Envelope3D env, int maxDepth)
	{
		nodeChildren.deleteAll(false);
		elementStorage.deleteAll(false);
		entries.clear();
		freeList.clear(false);
		initialize(env, maxDepth);
	}

	/**
	* Inserts an Envelope into the tree.
	*/
	int insert(int index, Envelope3D box)
	{
		if(rootNode == -1)
			initRoot();
		int s = -1;
		if (storeExtras)
			s = insertSplit(index, box, 0, rootEnvelope, rootNode, false, -1);
		else
			s = insertRecursive(index, box, 0, rootEnvelope, rootNode, false, -1);
		if(s == -1)
			return s;

		if(unionEnvelope.isEmpty())
			unionEnvelope.setCoords(box);
		else
			unionEnvelope.merge(box);

		return s;
	}

	/**
	* Inserts an Envelope near an existing Envelope already in the tree.
	*/
	int insertNear(int index, Envelope3D box, int nearIndex)
	{
		if(rootNode == -1)
			initRoot();

		int r = -1, s = -1;
		if (storeExtras)
			s = insertSplit(index, box, 0, rootEnvelope, rootNode, false, -1);
		else
		{
			r = rootNode;
			if (nearIndex != -1)
				r = getNodeOf(nearIndex);
			s = insertRecursive(index, box, getDepth(r), getNodeEnvelope(r), r, false, -1);
		}
		if(s == -1)
			return s;

		if(unionEnvelope.isEmpty())
			unionEnvelope.setCoords(box);
		else
			unionEnvelope.merge(box);

		return s;
	}

	/**
	* Removes an Envelope from the tree.
	*/
	void remove(int index)
	{
		if (storeExtras)				// removal is not supported when extras are stored
			throw new GeometryException(messages[0]);

		int r = getNodeOf(index);
		unlinkElement(index);
		releaseElement(index);
		int p = r;
		while(p != -1)
		{
			int refCount = getRefCount(p) - 1;
			setRefCount(p, refCount);
			int c = getParent(p);
			if(refCount == 0)
			{
				if (!assertionsOff)		//Assert
					assert(getEntryCount(p) == 0);
				if(p != rootNode)
				{
					int octant = getOctant(p);
					nodeChildren.deleteElement(p);
					setChild(c, octant, -1);
				}
			}
			p = c;
		}
	}

	/**
	* Returns the key of the Envelope referenced by the given element handle.
	*/
	int getCount(int index)
	{
		return getEntryKey(getEnvelopeIndex(index));
	}

	/**
	* Returns the key of the i'th Envelope in the tree.
	*/
	int getEntryIndex(int i)
	{
		return entries.get(i).key;
	}

	/**
	* Returns the Envelope referenced by the given element handle.
	*/
	Envelope3D getEnvelope(int index)
	{
		return getEntryBox(getEnvelopeIndex(index));
	}

	/**
	* Returns the i'th Envelope in the tree.
	*/
	Envelope3D getEntryEnvelope(int i)
	{
		return entries.get(i).envelope;
	}

	/**
	* Returns the union of the Envelopes inserted into the tree.
	*/
	Envelope3D getUnionEnvelope()
	{
		return unionEnvelope;
	}

	/**
	* Returns the root bounding box of the tree.
	*/
	Envelope3D getRootEnvelope()
	{
		return rootEnvelope;
	}

	/**
	* Returns the depth of a node in the tree.
	*/
	int getDepth(int node)
	{
		return getLevel(node);
	}

	/**
	* Returns the maximum depth of the tree.
	*/
	int getMaxDepth()
	{
		return maxDepth;
	}

	/**
	* Returns the Envelope of a node in the tree.
	*/
	Envelope3D getNodeEnvelope(int node)
	{
		Envelope3D eb = new Envelope3D();
		eb.setCoords(rootEnvelope);
		if(node == rootNode)
			return eb;

		// determine the octants of the node and its ancestors
		AttributeStreamOfInt32 node_tree = new AttributeStreamOfInt32(0);
		int n = node;
		do
		{
			node_tree.add(getOctant(n));
			n = getParent(n);
		}
		while(n != rootNode);
		int nsize = node_tree.size();
		if (!assertionsOff)		//Assert
			assert(nsize == getDepth(node));

		for(int i = 0; i < nsize; i++)
		{
			int d = node_tree.getLast();
			node_tree.removeLast();
			if(d == 0) {
				eb.xmin = 0.5 * (eb.xmin + eb.xmax);
				eb.ymin = 0.5 * (eb.ymin + eb.ymax);
				eb.zmin = 0.5 * (eb.zmin + eb.zmax);
			}
			else if(d == 1) {
				eb.xmax = 0.5 * (eb.xmin + eb.xmax);
				eb.ymin = 0.5 * (eb.ymin + eb.ymax);
				eb.zmin = 0.5 * (eb.zmin + eb.zmax);
			}
			else if(d == 2) {
				eb.xmax = 0.5 * (eb.xmin + eb.xmax);
				eb.ymax = 0.5 * (eb.ymin + eb.ymax);
				eb.zmin = 0.5 * (eb.zmin + eb.zmax);
			}
			else if(d == 3) {
				eb.xmin = 0.5 * (eb.xmin + eb.xmax);
				eb.ymax = 0.5 * (eb.ymin + eb.ymax);
				eb.zmin = 0.5 * (eb.zmin + eb.zmax);
			}
			else if(d == 4) {
				eb.xmin = 0.5 * (eb.xmin + eb.xmax);
				eb.ymin = 0.5 * (eb.ymin + eb.ymax);
				eb.zmax = 0.5 * (eb.zmin + eb.zmax);
			}
			else if(d == 5) {
				eb.xmax = 0.5 * (eb.xmin + eb.xmax);
				eb.ymin = 0.5 * (eb.ymin + eb.ymax);
				eb.zmax = 0.5 * (eb.zmin + eb.zmax);
			}
			else if(d == 6) {
				eb.xmax = 0.5 * (eb.xmin + eb.xmax);
				eb.ymax = 0.5 * (eb.ymin + eb.ymax);
				eb.zmax = 0.5 * (eb.zmin + eb.zmax);
			}
			else {
				// octant 7
				eb.xmin = 0.5 * (eb.xmin + eb.xmax);
				eb.ymax = 0.5 * (eb.ymin + eb.ymax);
				eb.zmax = 0.5 * (eb.zmin + eb.zmax);
			}
		}
		return eb;
	}

	/**
	* Returns the node that holds the given element.
	*/
	int getNodeSlot(int index)
	{
		return getNodeOf(index);
	}

	/**
	* Returns the number of Envelopes in the tree.
	*/
	int getSize()
	{
		if(rootNode == -1)
			return 0;
		if ((!assertionsOff) && (getRefCount(rootNode) != entries.size() - freeList.size()))//Assert
			throw new AssertionError();
		return getRefCount(rootNode);
	}

	/**
	* Returns the number of Envelopes stored in a node and its descendants.
	*/
	int getNodeCount(int node)
	{
		return getRefCount(node);
	}

	/**
	* Returns the number of Envelopes stored in a node, using the leaf count when extras are stored.
	*/
	int getPointCount(int node)
	{
		if (!storeExtras)
			return getRefCount(node);
		return getLeafCount(node);
	}

	/**
	* Returns the number of Envelopes intersecting a bounding box in the tree.
	* If an upper limit is optionally given, and the limit is reached, the function
	* terminates early and returns the limit value.
	*
	* @param box The bounding box of interest.
	*
	* @param tol The tolerance for intersection (may be 0).
	*
	* @param limit The maximum number to return (or 0 if no limit).
	*/
	int countIntersecting(Envelope3D box, double tol, int limit)
	{
		if(rootNode == -1)
			return 0;

		Envelope3D eb = new Envelope3D();
		eb.setCoords(box);
		eb.inflate(tol, tol, tol);

		AttributeStreamOfInt32 heads = new AttributeStreamOfInt32(0);
		ArrayList<Envelope3D> envs = new ArrayList<Envelope3D>(0);
		heads.add(rootNode);
		envs.add(new Envelope3D(rootEnvelope.xmin, rootEnvelope.ymin, rootEnvelope.zmin, rootEnvelope.xmax, rootEnvelope.ymax, rootEnvelope.zmax));
		Envelope3D[] children = new Envelope3D[8];
		children[0] = new Envelope3D();
		children[1] = new Envelope3D();
		children[2] = new Envelope3D();
		children[3] = new Envelope3D();
		children[4] = new Envelope3D();
		children[5] = new Envelope3D();
		children[6] = new Envelope3D();
		children[7] = new Envelope3D();

		Envelope3D mb = new Envelope3D();
		int c = 0;
		while(heads.size() > 0)
		{
			int node = heads.getLast();
			mb.setCoords(envs.get(envs.size() - 1));
			heads.removeLast();
			envs.remove(envs.size() - 1);

			boolean split = false;
			if(eb.contains(mb))
			{
				c += getNodeCount(node);
				if(limit > 0 && c >= limit)
					return limit;	//early out
			}
			else if(eb.isIntersecting(mb))
			{
				int p = getFirstElement(node);
				while(p != -1)
				{
					int index = getEnvelopeIndex(p);
					if(getEntryBox(index).isIntersecting(eb))
					{
						c++;
						if(limit > 0 && c >= limit)
							return limit;	//early out
					}
					p = getNextOf(p);
				}
				int level = getDepth(node);
				if(level + 1 <= maxDepth)
					split = true;
			}

			if(split)
			{
				computeOctants(mb, children);
				for(int iChild = 0; iChild < 8; ++iChild)
				{
					int child = getChild(node, iChild);
					if(child != -1)
					{
						if(getNodeCount(child) > 0)
						{
							boolean intersects = eb.isIntersecting(children[iChild]);
							if(intersects)
							{
								heads.add(child);
								envs.add(new Envelope3D(children[iChild].xmin, children[iChild].ymin, children[iChild].zmin, children[iChild].xmax, children[iChild].ymax, children[iChild].zmax));
							}
						}
					}
				}
			}
		}
		return c;
	}

	/**
	* Returns true if any Envelope in the tree intersects the given box inflated by tol.
	*
	* @param box The bounding box of interest.
	*
	* @param tol The tolerance for intersection (may be 0).
	*/
	boolean intersects(Envelope3D box, double tol)
	{
		return countIntersecting(box, tol, 1) >= 1;
	}

	/**
	* Begins iterating over any elements that intersect a given query geometry using the tolerance.
	*/
	QueryIterator queryGeometry(Geometry geometry, double tol)
	{
		return new QueryIterator(this, geometry, tol);
	}

	/**
	* Begins iterating over any elements that intersect a given query envelope using the tolerance.
	*/
	QueryIterator queryEnvelope(Envelope3D env, double tol)
	{
		return new QueryIterator(this, env, tol);
	}

	/**
	* Begins iterating over queried elements. New query must be reset to an envelope or geometry.
	*/
	QueryIterator newQuery()
	{
		return new QueryIterator(this);
	}

	/**
	* Begins iterating over sorted queried elements.
	*/
	SortedQuery sortedQueryGeometry(Geometry geometry, double tol)
	{
		return new SortedQuery(this.queryGeometry(geometry, tol));
	}

	/**
	* Begins iterating over sorted queried elements.
	*/
	SortedQuery sortedQueryEnvelope(Envelope3D env, double tol)
	{
		return new SortedQuery(this.queryEnvelope(env, tol));
	}

	/**
	* Begins a sorted query that must be reset to an envelope or geometry.
	*/
	SortedQuery sortedQueryAll()
	{
		return new SortedQuery(newQuery());
	}

	/**
	 * Iterator over the elements whose Envelopes intersect the query envelope.
	 */
	static final class QueryIterator 
	{
		/**
		* Returns the next Envelope in a partial scan.
		*
		* There is no guarantee regarding the order of Envelopes
		* returned using this function.
		*/
		int next()
		{
			if(nodeStack.size() == 0)
				return -1;
			int index = -1;
			currentNode = nextNode;
			boolean found = false;
			Envelope3D[] children = null;
			while(found == false)
			{
				if(currentNode != -1)
				{
					int envIndex = tree.getEnvelopeIndex(currentNode);
					Envelope3D eb = tree.getEntryBox(envIndex);
					if(eb.isIntersecting(queryEnvelope))
					{
						found = true;
						break;
					}
					currentNode = tree.getNextOf(currentNode);
				}

				if(currentNode == -1)
				{
					index = nodeStack.getLast();
					Envelope3D eb = envelopeStack.get(envelopeStack.size() - 1);
					if(children == null)
					{
						children = new Envelope3D[8];
						children[0] = new Envelope3D();
						children[1] = new Envelope3D();
						children[2] = new Envelope3D();
						children[3] = new Envelope3D();
						children[4] = new Envelope3D();
						children[5] = new Envelope3D();
						children[6] = new Envelope3D();
						children[7] = new Envelope3D();
					}
					computeOctants(eb, children);

					nodeStack.removeLast();
					envelopeStack.remove(envelopeStack.size() - 1);
					for(int iChild = 0; iChild < 8; ++iChild)
					{
						int child = tree.getChild(index, iChild);
						if(child != -1)
						{
							if(tree.getNodeCount(child) > 0)
							{
								boolean intersects = children[iChild].isIntersecting(queryEnvelope);
								if(intersects)
								{
									Envelope3D env = new Envelope3D();
									env.setCoords(children[iChild]);
									nodeStack.add(child);
									envelopeStack.add(env);
								}
							}
						}
					}

					assert(nodeStack.size() <= 8 * (tree.maxDepth - 1));
					if(nodeStack.size() == 0)
						return -1;
					currentNode = tree.getFirstElement(nodeStack.get(nodeStack.size() - 1));
				}
			}

			nextNode = tree.getNextOf(currentNode);
			return currentNode;
		}

		/**
		* Resets the iterator to query within a new region.
		*/
		void resetTo(Geometry geom, double tol)
		{
			nodeStack.resize(0);
			envelopeStack.clear();
			currentNode = -1;
			nextNode = -1;

			geom.queryLooseEnvelope3D(queryEnvelope);
			queryEnvelope.inflate(tol, tol, tol);
			if(tree.rootNode != -1)
			{
				if(queryEnvelope.isIntersecting(tree.rootEnvelope))
				{
					nodeStack.add(tree.rootNode);
					envelopeStack.add(tree.rootEnvelope);
					nextNode = tree.getFirstElement(tree.rootNode);
				}
			}
		}

		/**
		* Resets the iterator to query within a new Envelope.
		*/
		void resetToEnvelope(Envelope3D env, double tol)
		{
			nodeStack.resize(0);
			envelopeStack.clear();
			currentNode = -1;
			nextNode = -1;

			queryEnvelope.setCoords(env);
			queryEnvelope.inflate(tol, tol, tol);
			if(tree.rootNode != -1)
			{
				if(queryEnvelope.isIntersecting(tree.rootEnvelope))
				{
					nodeStack.add(tree.rootNode);
					envelopeStack.add(tree.rootEnvelope);
					nextNode = tree.getFirstElement(tree.rootNode);
				}
			}
		}

		QueryIterator(OctTree _tree, Envelope3D env, double tol)
		{
			tree = _tree;
			queryEnvelope = new Envelope3D();
			nodeStack = new AttributeStreamOfInt32(0);
			envelopeStack = new ArrayList<Envelope3D>(0);
			resetToEnvelope(env, tol);
		}

		QueryIterator(OctTree _tree, Geometry geom, double tol)
		{
			tree = _tree;
			queryEnvelope = new Envelope3D();
			nodeStack = new AttributeStreamOfInt32(0);
			envelopeStack = new ArrayList<Envelope3D>(0);
			resetTo(geom, tol);
		}

		QueryIterator(OctTree _tree)
		{
			tree = _tree;
			queryEnvelope = new Envelope3D();
			nodeStack = new AttributeStreamOfInt32(0);
			envelopeStack = new ArrayList<Envelope3D>(0);
		}

		private OctTree tree;
		private AttributeStreamOfInt32 nodeStack;
		private ArrayList<Envelope3D> envelopeStack;
		private Envelope3D queryEnvelope;
		private int currentNode;
		private int nextNode;
	}

	/**
	* Collects the results of a query and returns them sorted by element key.
	*/
	static final class SortedQuery
	{
		/**
		* Returns the next Envelope in a sorted scan.
		*/
		int next()
		{
			if(position == -1)
			{
				for(int i = cursor.next(); i != -1; i = cursor.next())
					sortedIndices.add(i);
				sorter.sort(sortedIndices, 0, sortedIndices.size(), new NodeValueSorter(cursor.tree));
			}

			if(position == sortedIndices.size() - 1)
				return -1;

			position++;
			return sortedIndices.get(position);
		}

		/**
		* Resets the iterator to query within a new region.
		*/
		void reset(Geometry geom, double tol)
		{
			cursor.resetTo(geom, tol);
			sortedIndices.resize(0);
			position = -1;
		}

		/**
		* Resets the iterator to query within a new region.
		*/
		void resetEnvelope(Envelope3D env, double tol)
		{
			cursor.resetToEnvelope(env, tol);
			sortedIndices.resize(0);
			position = -1;
		}

		SortedQuery(QueryIterator _cursor)
		{
			sorter = new IndexSorter();
			sortedIndices = new AttributeStreamOfInt32(0);
			cursor = _cursor;
			position = -1;
		}

		private class NodeValueSorter extends IndexValueSort
		{
				public NodeValueSorter(OctTree tree)
				{
					this.tree = tree;
				}

			@Override
			public void userSort(int start, int end, AttributeStreamOfInt32 index)
			{
				index.sort(start, end);
			}

			@Override
			public double getValue(int key)
			{
				return tree.getCount(key);
			}

				private OctTree tree;
		}

		int position;
		private IndexSorter sorter;
		private AttributeStreamOfInt32 sortedIndices;
		private QueryIterator cursor;
	}

	static final class Entry
	{
		Entry(int key, Envelope3D env)
		{
			this.key = key;
			envelope = new Envelope3D();
			envelope.setCoords(env);
		}

		int key;
		Envelope3D envelope;
	}

	private void initialize(Envelope3D box, int depth)
	{
		if(depth < 0 || depth > 127)
			throw new IllegalArgumentException(messages[1]);
		maxDepth = depth;

		rootEnvelope.setCoords(box);
		rootNode = nodeChildren.newElement();
		unionEnvelope.setEmpty();
		rootNode = -1;
	}

	private int insertRecursive(int id, Envelope3D eb, int d, Envelope3D cellEnvelope, int n, boolean split, int p)
	{
		if(cellEnvelope.contains(eb))
		{
			if(!split)
			{
				for(int i = n; i != -1; i = getParent(i))
					setRefCount(i, getRefCount(i) + 1);
			}
		}
		else
		{
			if(!assertionsOff && split)					//Assert
				throw new AssertionError();
			if(d == 0)
				return -1;
			return insertRecursive(id, eb, 0, rootEnvelope, rootNode, split, p);
		}

		Envelope3D cellEnv = new Envelope3D();
		cellEnv.setCoords(cellEnvelope);
		int node = n;
		Envelope3D[] childEnvs = new Envelope3D[8];
		childEnvs[0] = new Envelope3D();
		childEnvs[1] = new Envelope3D();
		childEnvs[2] = new Envelope3D();
		childEnvs[3] = new Envelope3D();
		childEnvs[4] = new Envelope3D();
		childEnvs[5] = new Envelope3D();
		childEnvs[6] = new Envelope3D();
		childEnvs[7] = new Envelope3D();
		while(true)
		{
			boolean selected = false;
			if(d >= maxDepth || isUnderfull(node))
				break;

			// Compute children envelopes.
			computeOctants(cellEnv, childEnvs);

			for(int i = 0; i < 8; ++i)
			{
				if(childEnvs[i].contains(eb))
				{
					selected = true;
					int pChild = getChild(node, i);
					if(pChild == -1)
						pChild = newChildNode(node, i);
					setRefCount(pChild, getRefCount(pChild) + 1);
					node = pChild;
					cellEnv.setCoords(childEnvs[i]);
					break;
				}
			}

			if(!selected)	//no child octant contains the Envelope
				break;
			++d;
		}

		return insertNode(id, eb, d, cellEnv, node, split, n, p, -1);
	}

	private int insertSplit(int id, Envelope3D eb, int d, Envelope3D cellEnvelope, int n, boolean split, int p)
	{
		if((!assertionsOff) && (!split && rootNode != n))//Assert
			throw new AssertionError();

		AttributeStreamOfInt32 nodeStack;
		ArrayList<Envelope3D> envelopeStack;
		AttributeStreamOfInt32 levelStack;
		Envelope3D[] childEnvs;
		Envelope3D cellEnv;
		int chain = -1;

		if(!split)
		{
			if(!cellEnvelope.contains(eb))
				return -1;
			setRefCount(n, getRefCount(n) + 1);
			setLeafCount(n, getLeafCount(n) + 1);
		}

		double boxSize = Math.max(Math.max(eb.getWidth(), eb.getHeight()), eb.getDepth());

		// Traverse the cells that the Envelope overlaps.
		nodeStack = new AttributeStreamOfInt32(0);
		envelopeStack = new ArrayList<Envelope3D>(0);
		levelStack = new AttributeStreamOfInt32(0);
		nodeStack.add(n);
		envelopeStack.add(new Envelope3D(cellEnvelope.xmin, cellEnvelope.ymin, cellEnvelope.zmin, cellEnvelope.xmax, cellEnvelope.ymax, cellEnvelope.zmax));
		levelStack.add(d);

		childEnvs = new Envelope3D[8];
		childEnvs[0] = new Envelope3D();
		childEnvs[1] = new Envelope3D();
		childEnvs[2] = new Envelope3D();
		childEnvs[3] = new Envelope3D();
		childEnvs[4] = new Envelope3D();
		childEnvs[5] = new Envelope3D();
		childEnvs[6] = new Envelope3D();
		childEnvs[7] = new Envelope3D();
		cellEnv = new Envelope3D();

		while(nodeStack.size() > 0)
		{
			// get (and remove) next node and envelope from the stack
			int node = nodeStack.getLast();
			cellEnv.setCoords(envelopeStack.get(envelopeStack.size() - 1));
			int level = levelStack.getLast();
			nodeStack.removeLast();
			envelopeStack.remove(envelopeStack.size() - 1);
			levelStack.removeLast();

			boolean expand = false;
			if(level + 1 < maxDepth)
			{
				if(!isUnderfull(node))
				{
					// only expand a node when the new Envelope is at most half as large
					// as the cell size
					double cellSize = Math.max(Math.max(cellEnv.getWidth(), cellEnv.getHeight()), cellEnv.getDepth()) / 2.0;
					if(boxSize <= cellSize)
						expand = true;
				}
			}

			if(expand)
			{
				// add the overlapped children to the stack
				computeOctants(cellEnv, childEnvs);

				boolean found = false;
				for(int i = 0; i < 8; ++i)
				{
					found = childEnvs[i].contains(eb);
					if(found)
						break;
				}

				for(int i = 0; i < 8; ++i)
				{
					if(found)
					{
						if (childEnvs[i].contains(eb))
						{
							int pChild = getChild(node, i);
							if(pChild == -1)
								pChild = newChildNode(node, i);
							nodeStack.add(pChild);
							Envelope3D env = new Envelope3D();
							env.setCoords(childEnvs[i]);
							envelopeStack.add(env);
							levelStack.add(level + 1);
							setRefCount(pChild, getRefCount(pChild) + 1);
							setLeafCount(pChild, getLeafCount(pChild) + 1);
							break;
						}
					}
					else
					{
						if (childEnvs[i].isIntersecting(eb))
						{
							int pChild = getChild(node, i);
							if(pChild == -1)
								pChild = newChildNode(node, i);
							nodeStack.add(pChild);
							Envelope3D env = new Envelope3D();
							env.setCoords(childEnvs[i]);
							envelopeStack.add(env);
							levelStack.add(level + 1);
							setRefCount(pChild, getRefCount(pChild) + 1);
						}
					}
				}
			}
			else
			{
				// store the Envelope in this node
				chain = insertNode(id, eb, level, cellEnv, node, split, n, p, chain);
				split = false;
			}
		}
		return 0;
	}

	private int insertNode(int id, Envelope3D eb, int d, Envelope3D cellEnv, int node, boolean split, int startNode, int element, int chain)
	{
		// first and last elements of the node's element list
		int first = getFirstElement(node);
		int last = getLastElement(node);

		int entry = -1;
		if(split)				// re-linking an element that is already in the tree
		{
			if((!assertionsOff) && (element == -1))//Assert
				throw new AssertionError();
			if(node == startNode)
				return element;
			unlinkElement(element);
			entry = element;
		}
		else
		{
			if(chain == -1)
			{
				entry = allocateSlot();
				setEntry(getEnvelopeIndex(entry), id, eb);
			}
			else
			{
				if((!assertionsOff) && (!storeExtras))//Assert
					throw new AssertionError();
				entry = copyElement(chain);
			}
		}
		if((!assertionsOff) && split && entry != element)						//Assert
			throw new AssertionError();

		setNodeOf(entry, node);
		if(last != -1)
		{
			setPrevOf(entry, last);
			setNextOf(last, entry);
		}
		else
		{
			if(!assertionsOff && first != -1)//Assert
				throw new AssertionError();
			setFirstElement(node,entry);
		}
		setLastElement(node, entry);
		setEntryCount(node, getEntryCount(node) + 1);

		if(isMergeable(node))
			propagateInsert(d, cellEnv, node);

		return entry;
	}

	private void unlinkElement(int element)
	{
		if((!assertionsOff) && (element == -1))	//Assert
			throw new AssertionError();
		int node = getNodeOf(element);
		int first = getFirstElement(node);
		int last = getLastElement(node);
		int prev = getPrevOf(element);
		int next = getNextOf(element);
		if((!assertionsOff) && (first == -1 || last == -1))		//Assert
			throw new AssertionError();

		if(first == element)
		{
			if(next != -1)
			{
				setPrevOf(next, -1);
			}
			else
			{
				if((!assertionsOff) && (first != last))		//Assert
					throw new AssertionError();
				if((!assertionsOff) && (getEntryCount(node) != 1))//Assert
					throw new AssertionError();
				setLastElement(node, -1);
			}
			setFirstElement(node, next);
		}
		else
		{
			if(last == element)
			{
				if((!assertionsOff) && (prev == -1))//Assert
					throw new AssertionError();
				if((!assertionsOff) && (getEntryCount(node) < 2))	//Assert
					throw new AssertionError();
				setNextOf(prev, -1);
				setLastElement(node, prev);
			}
			else
			{
				if((!assertionsOff) && (next == -1 || prev == -1))		//Assert
					throw new AssertionError();
				if((!assertionsOff) && (getEntryCount(node) < 3))//Assert
					throw new AssertionError();
				setPrevOf(next, prev);
				setNextOf(prev, next);
			}
		}
		setPrevOf(element, -1);
		setNextOf(element, -1);
		setEntryCount(node, getEntryCount(node)-1);
		if((!assertionsOff) && (getEntryCount(node) < 0))	//Assert
			throw new AssertionError();
	}

	private boolean isMergeable(int x)
	{
		if(getEntryCount(x) != maxEntries)
			return false;
		if(!isLeaf(x))
			return false;
		return true;
	}

	private void propagateInsert(int depth, Envelope3D cellEnv, int x)
	{
		// Re-inserts the elements of a node so they can move down to its children.
		Envelope3D cellEnv2 = new Envelope3D();
		if((!assertionsOff) && (x == -1))//Assert
			throw new AssertionError();
		int p = getFirstElement(x);
		int index = -1;
		int c = -1;
		if((!assertionsOff) && (p == -1))//Assert
			throw new AssertionError();
		do
		{
			index = getEnvelopeIndex(p);
			c = getEntryKey(index);
			cellEnv2.setCoords(getEntryBox(index));
			int next = getNextOf(p);
			if(!storeExtras)
				insertRecursive(c, cellEnv2, depth, cellEnv, x, true, p);
			else
				insertSplit(c, cellEnv2, depth, cellEnv, x, true, p);
			p = next;
		}
		while(p != -1);
	}

	private boolean isUnderfull(int n)
	{
		if(getEntryCount(n) < maxEntries && isLeaf(n))
			return true;
		return false;
	}

	private boolean isLeaf(int x)
	{
		if(getChild(x,0) != -1 || getChild(x,1) != -1 || getChild(x,2) != -1 || getChild(x,3) != -1
			|| getChild(x,4) != -1 || getChild(x,5) != -1 || getChild(x,6) != -1 || getChild(x,7) != -1)
			return false;
		return true;
	}

	private int newChildNode(int pParent, int q)
	{
		int p = nodeChildren.newElement();
		setChild(pParent, q, p);
		setRefCount(p, 0);
		setEntryCount(p, 0);
		setParent(p, pParent);
		int level = getLevel(pParent);
		setOctant(p, level + 1, q);
		if(storeExtras)
			setLeafCount(p, 0);
		return p;
	}

	private void initRoot()
	{
		rootNode = nodeChildren.newElement();
		setRefCount(rootNode, 0);
		setEntryCount(rootNode, 0);
		setOctant(rootNode, 0, 0);
		if(storeExtras)
			setLeafCount(rootNode, 0);
	}

	private int allocateSlot()
	{
		int s = elementStorage.newElement();
		int index = -1;
		if(freeList.size() > 0)
		{
			index = freeList.get(freeList.size() - 1);
			freeList.removeLast();
		}
		else
		{
			index = entries.size();
			entries.add(null);
		}
		setEnvelopeIndex(s, index);
		return s;
	}

	private int copyElement(int other)
	{
		int s = elementStorage.newElement();
		int index = getEnvelopeIndex(other);
		setEnvelopeIndex(s, index);
		return s;
	}

	private void releaseElement(int element)
	{
		int index = getEnvelopeIndex(element);
		freeList.add(index);

		elementStorage.deleteElement(element);
	}

	private int getChild(int n, int x)
	{
		return nodeChildren.getField(n, x);
	}

	private void setChild(int n, int x, int c)
	{
		nodeChildren.setField(n, x, c);
	}

	private int getFirstElement(int x)
	{
		return nodeChildren.getField(x, 8);
	}

	private void setFirstElement(int x, int p)
	{
		nodeChildren.setField(x, 8, p);
	}

	private int getLastElement(int x)
	{
		return nodeChildren.getField(x, 9);
	}

	private void setLastElement(int x, int n)
	{
		nodeChildren.setField(x, 9, n);
	}

	private int getOctant(int x)
	{
		return nodeChildren.getField(x, 10) & slotMask;
	}

	private int getLevel(int x)
	{
		return nodeChildren.getField(x, 10) >> levelShift;
	}

	private void setOctant(int x, int level, int c)
	{
		if ((!assertionsOff) && (c < 0 || c > 7))											//Assert
			throw new AssertionError();

		int value = (level << levelShift) | c;
		nodeChildren.setField(x, 10, value);
	}

	private int getEntryCount(int x)
	{
		return nodeChildren.getField(x, 11);
	}

	private void setEntryCount(int x, int c)
	{
		nodeChildren.setField(x, 11, c);
	}

	private int getRefCount(int x)
	{
		return nodeChildren.getField(x, 12);
	}

	private void setRefCount(int x, int c)
	{
		nodeChildren.setField(x, 12, c);
	}

	private int getParent(int x)
	{
		return nodeChildren.getField(x, 13);
	}

	private void setParent(int x, int s)
	{
		nodeChildren.setField(x, 13, s);
	}

	private int getLeafCount(int x)
	{
		return nodeChildren.getField(x, 14);
	}

	private void setLeafCount(int x, int c)
	{
		nodeChildren.setField(x, 14, c);
	}

	private int getEnvelopeIndex(int x)
	{
		return elementStorage.getField(x, 0);
	}
	private void setEnvelopeIndex(int x, int i)
	{
		elementStorage.setField(x, 0, i);
	}

	private int getPrevOf(int x)
	{
		return elementStorage.getField(x, 1);
	}

	private int getNextOf(int x)
	{
		return elementStorage.getField(x, 2);
	}

	private void setPrevOf(int x, int p)
	{
		elementStorage.setField(x, 1, p);
	}

	private void setNextOf(int x, int n)
	{
		elementStorage.setField(x, 2, n);
	}

	private int getNodeOf(int x)
	{
		return elementStorage.getField(x, 3);
	}

	private void setNodeOf(int x, int h)
	{
		elementStorage.setField(x, 3, h);
	}

	private int getEntryKey(int x)
	{
		return entries.get(x).key;
	}

	private Envelope3D getEntryBox(int x)
	{
		return entries.get(x).envelope;
	}

	private void setEntry(int x, int k, Envelope3D b)
	{
		entries.set(x, new Entry(k, b));
	}

	private static void computeOctants(Envelope3D eb, Envelope3D[] childEB)
	{
		double xMid = 0.5 * (eb.xmin + eb.xmax);
		double yMid = 0.5 * (eb.ymin + eb.ymax);
		double zMid = 0.5 * (eb.zmin + eb.zmax);

		childEB[0].setCoords(xMid, yMid, zMid, eb.xmax, eb.ymax, eb.zmax); //ppp
		childEB[1].setCoords(eb.xmin, yMid, zMid, xMid, eb.ymax, eb.zmax); //npp
		childEB[2].setCoords(eb.xmin, eb.ymin, zMid, xMid, yMid, eb.zmax); //nnp
		childEB[3].setCoords(xMid, eb.ymin, zMid, eb.xmax, yMid, eb.zmax); //pnp

		childEB[4].setCoords(xMid, yMid, eb.zmin, eb.xmax, eb.ymax, zMid); //ppn
		childEB[5].setCoords(eb.xmin, yMid, eb.zmin, xMid, eb.ymax, zMid); //npn
		childEB[6].setCoords(eb.xmin, eb.ymin, eb.zmin, xMid, yMid, zMid); //nnn
		childEB[7].setCoords(xMid, eb.ymin, eb.zmin, eb.xmax, yMid, zMid); //pnn
	}

	private StridedIndexCollection nodeChildren;
	private StridedIndexCollection elementStorage;
	private ArrayList<Entry> entries;
	private AttributeStreamOfInt32 freeList;
	private Envelope3D rootEnvelope;
	private Envelope3D unionEnvelope;
	private int rootNode;
	private boolean storeExtras;
	private int maxDepth;

	private int maxEntries = Math.max(9, 8 - 1);
	private int slotMask = (1 << 3) - 1;
	private int levelShift = 3;

	private static final boolean assertionsOff;

	static
	{
		assertionsOff = !OctTree.class.desiredAssertionStatus();
	}

	private static final String[] messages;

	static
	{
		// the messages are stored XOR-encoded with a five-value key
		String[] encoded = { "", "" };
		String[] decoded = new String[2];
		for(int index = 0; index < encoded.length; ++index)
		{
			char[] toDecode = encoded[index].toCharArray();
			for(int i = 0; i < toDecode.length; ++i)
				toDecode[i] = (char)(toDecode[i]^(i%5==0?0x56:(i%5==1?0x22:(i%5==2?6:(i%5==3?14:0x51)))));
			decoded[index] = new String(toDecode).intern();
		}
		messages = decoded;
	}
}
