/*
 * Chains horizontal-vertical datum transformation steps into one composite and applies them in
 * order to coordinate and height arrays, converting units between steps and at both ends. The
 * constructor copies the step list and merges each optional vertical coordinate system into its
 * spatial reference. getInverse rebuilds the chain reversed through the editor. transform caches
 * in m_fast_track whether unit conversion can be skipped, which later calls and the inverse reuse.
 * query_hvt_list_impl asks the projection engine for candidate chains between two coordinate
 * systems and wraps each entry through createImpl.
 */
package com.esri.core.geometry;

import com.esri.sde.sdk.pe.engine.PeCoordsys;
import com.esri.sde.sdk.pe.engine.PeGCSExtent;
import com.esri.sde.sdk.pe.engine.PeGeogcs;
import com.esri.sde.sdk.pe.engine.PeInteger;
import com.esri.sde.sdk.pe.engine.PeObject;
import com.esri.sde.sdk.pe.engine.PeTransform;
import com.esri.sde.sdk.pe.engine.PeVertcs;
import com.esri.sde.sdk.pe.engine.PeVerttran;
import com.esri.sde.sdk.pe.factory.PeFactory;
import com.esri.sde.sdk.pe.factory.PeHVTlistExtended;
import com.esri.sde.sdk.pe.factory.PeHVTlistExtendedEntry;
import com.esri.sde.sdk.pe.factory.PeHVTlistExtendedHVTs;

import java.util.ArrayList;
import java.util.List;

@HadoopSDKExcluded
final class CompositeHVDatumTransformationImpl extends CompositeHVDatumTransformation {

	/**
	 * Returns sr unchanged when either argument is null or sr already holds this exact vcs
	 * instance (a reference comparison); otherwise it builds a new spatial reference with vcs
	 * substituted.
	 */
	private static SpatialReference fix_sr_with_vcs(SpatialReference sr,
			VerticalCoordinateSystem vcs) {
		if (sr != null && vcs != null && sr.getVCS() != vcs)
			return SpatialReference.createWithNewVCS(sr, vcs, null);
		return sr;
	}

	/**
	 * The transforms list is copied, so later changes to the caller's list do not affect this
	 * chain. A null name leaves getName to build a name from the steps.
	 */
	CompositeHVDatumTransformationImpl(List<HVDatumTransformation> transforms,
			String name, SpatialReference input_sr, VerticalCoordinateSystem input_vcs,
			SpatialReference output_sr, VerticalCoordinateSystem output_vcs) {
		m_transforms.addAll(transforms);
		if (name != null) {
			m_name = name;
			m_name_is_set = true;
		} else {
			m_name_is_set = false;
		}
		// The stored references get the VCS merged in, while the raw VCS values are kept as well
		// so the getters and equals can still see an explicitly given VCS.
		m_input_sr = fix_sr_with_vcs(input_sr, input_vcs);
		m_output_sr = fix_sr_with_vcs(output_sr, output_vcs);
		m_input_vcs = input_vcs;
		m_output_vcs = output_vcs;
	}

  @Override
	public DatumTransformation.Type getType() {
		return DatumTransformation.Type.HV;
	}

  @Override
	public int count() {
		return m_transforms.size();
	}

  @Override
	public DatumTransformation createInverse() {
		return getInverse();
	}

  /**
   * Builds the reverse chain through the editor with addSteps(this, true) and swaps the input and
   * output references and VCSs. The cached fast-track flag is copied so the inverse need not check
   * units again.
   */
  @Override
	public CompositeHVDatumTransformation getInverse() {
		CompositeHVDatumTransformationEditor editor = new CompositeHVDatumTransformationEditor();
		editor.addSteps(this, true);

		editor.setInputSpatialReference(m_output_sr);
		editor.setInputVCS(m_output_vcs);
		editor.setOutputSpatialReference(m_input_sr);
		editor.setOutputVCS(m_input_vcs);

		CompositeHVDatumTransformation res = editor.create();
		((CompositeHVDatumTransformationImpl) res).m_fast_track = m_fast_track;
		return res;
	}

  @Override
  public HVDatumTransformation getStep(int index) {
    return m_transforms.get(index);
  }


	/**
	 * Transforms vert_count points in place, starting at the given offsets in coords and heights.
	 * Each step first converts the values from the previous step's units (or from the input
	 * reference, for the first step) to its own units and then runs. The last step's output is
	 * then converted to the output reference.
	 */
	void transform(double[][] coords, int start_index_coords, double[] heights,
			int start_index_heights, int vert_count) {
		if (count() == 0 && (m_input_sr == null || m_output_sr == null))
			return;

		if (m_transforms.isEmpty()) {
			// just changing units
			HVDatumTransformationImpl.transform_units(m_input_sr, m_input_vcs,
					m_output_sr, m_output_vcs, coords, start_index_coords, heights,
					start_index_heights, vert_count);
			return;
		}

		// This is a working copy of the cache, written back only at the end, so an exception
		// midway leaves m_fast_track unchanged.
		int fast_track = m_fast_track; // 1 = true, 0 = false, -1 = check_needed
		// On the fast path, the steps run back to back with no unit conversion before, between or
		// after them.
		if (fast_track == 1) {
			int n = m_transforms.size();
			for (int i = 0; i < n; i++) {
				HVDatumTransformationImpl.single_transform_fast_track(m_transforms.get(i), coords,
						start_index_coords, heights, start_index_heights, vert_count);
			}
			return;
		}

		GeogtranWrapper.UnitParams inputParams = new GeogtranWrapper.UnitParams();
		// The input units are read only while the fast-track state is still unknown, for
		// comparison with what the steps expect.
		if (fast_track == -1) { // check if units are the same for input and output
			inputParams.init_from_gcs_and_vcs((SpatialReferenceImpl) m_input_sr, (VerticalCoordinateSystemImpl) m_input_vcs);
		}

		GeogtranWrapper.UnitParams outputParams = new GeogtranWrapper.UnitParams();

		{
			int n = m_transforms.size();
			for (int i = 0; i < n; i++) {
				// change units from input units to transformation units
				// example: km to m
				if (i == 0) {
					HVDatumTransformationImpl.transform_inputs(m_input_sr, m_input_vcs, m_transforms.get(0),
							coords, start_index_coords, heights, start_index_heights, vert_count,
							outputParams);

					if (fast_track == -1) { // check if units are the same for input and output
						if (inputParams != outputParams)
							fast_track = 0;
					}
					// inputParams now describes the units the values are in, ready for
					// single_transform.
					inputParams.assign(outputParams);

				} else {
					// change units from current units to new transformation units
					HVDatumTransformationImpl.transform_inputs(inputParams, m_transforms
							.get(i - 1), m_transforms.get(i), coords, start_index_coords,
							heights, start_index_heights, vert_count, outputParams);

					if (fast_track == -1) { // check if units are the same for input and output
						if (inputParams != outputParams)
							fast_track = 0;
					}

					inputParams.assign(outputParams);
				}

				HVDatumTransformationImpl.single_transform(inputParams, m_transforms.get(i),
							coords, start_index_coords, heights, start_index_heights,
							vert_count, outputParams);

				// outputParams holds the units after this step, so copying it lets the next step's
				// conversion start from them.
				inputParams.assign(outputParams);
			}

			// This is the final conversion from the last step's units into the output reference
			// and VCS.
			HVDatumTransformationImpl.transform_inputs(inputParams, m_transforms
					.get(m_transforms.size() - 1), m_output_sr, m_output_vcs, coords,
					start_index_coords, heights, start_index_heights, vert_count);
		}

		// If no mismatch has been seen yet, the final units are compared with those of the output
		// reference, and any difference disables the fast path.
		if (fast_track == -1) { // check if units are the same for input and output
			outputParams.init_from_gcs_and_vcs((SpatialReferenceImpl) m_output_sr, (VerticalCoordinateSystemImpl) m_output_vcs);
			if (!inputParams.equals(outputParams)) {
				fast_track = 0;
			}
		}
		// A check that found no mismatch caches 1, so later calls skip all unit conversion.
		m_fast_track = fast_track == 0 ? 0 : 1;
	}

  @Override
	public int hashCode() {
		// The hash covers only the steps, which equals also requires to match, so equal objects
		// always hash alike.
		int hash = 1973;
		for (int i = 0; i < m_transforms.size(); i++) {
			hash = NumberUtils.hashCombine(hash, m_transforms.get(i).hashCode());
		}

		return hash;
	}

  /**
   * Two chains are equal when their classes match, their steps are equal in order and each end
   * matches. The presence of each reference and VCS must agree. The spatial references are then
   * compared, and a VCS is compared directly only when its end has no spatial reference, since a
   * stored reference already carries its VCS.
   */
  @Override
	public boolean equals(Object other) {
		if (other == this)
			return true;

		if (other == null)
			return false;

		if (other.getClass() != getClass())
			return false;

		CompositeHVDatumTransformationImpl o = (CompositeHVDatumTransformationImpl) other;
		if (o.getType() != this.getType())
			return false;

		if (m_transforms.size() != o.m_transforms.size())
			return false;

		for (int i = 0; i < m_transforms.size(); i++) {
			if (!m_transforms.get(i).equals(o.m_transforms.get(i)))
				return false;
		}

		if ((m_input_sr != null) != (o.m_input_sr != null))
			return false;

		if ((m_input_vcs != null) != (o.m_input_vcs != null))
			return false;

		if ((m_output_sr != null) != (o.m_output_sr != null))
			return false;

		if ((m_output_vcs != null) != (o.m_output_vcs != null))
			return false;

		if (m_input_sr != null && !m_input_sr.equals(o.m_input_sr))
			return false;

		if (m_input_sr == null && m_input_vcs != null
				&& !m_input_vcs.equals(o.m_input_vcs))
			return false;

		if (m_output_sr != null && !m_output_sr.equals(o.m_output_sr))
			return false;

		if (m_output_sr == null && m_output_vcs != null
				&& !m_output_vcs.equals(o.m_output_vcs))
			return false;

		return true;
	}

	/**
	 * Returns composite chains between the geographic systems of srSrc and srDst, optionally
	 * limited to extent_of_interest. A max_entries of 0 or less puts no cap on the result list. A
	 * max_entries of intMax or more still sends a count of 0 to the engine.
	 */
	static List<DatumTransformation> query_hvt_list_impl(
			SpatialReference srSrc,
			SpatialReference srDst,
			Envelope2D extent_of_interest,
			int max_entries,
			boolean skip_unusable_entries) {
		SpatialReference gcsIn = srSrc.getGCS();
		SpatialReference gcsOut = srDst.getGCS();

		PeCoordsys peGeogcsIn = ((SpatialReferenceImpl) gcsIn).getPECoordSys();
		PeCoordsys peGeogcsOut = ((SpatialReferenceImpl) gcsOut).getPECoordSys();

    VerticalCoordinateSystemImpl vcsIn = ((SpatialReferenceImpl) gcsIn).getVCSimpl();
    VerticalCoordinateSystemImpl vcsOut = ((SpatialReferenceImpl) gcsOut).getVCSimpl();
    
		PeGCSExtent ppeGCSExtent = null;
		if (!extent_of_interest.isEmpty()) {
			Envelope2D envelope2D = new Envelope2D(extent_of_interest);

			// A projected source extent is projected into its GCS first, so the engine receives
			// geographic bounds.
			if (!envelope2D.isEmpty()
					&& srSrc.getCoordinateSystemType() == SpatialReference.Type.Projected) {
				Envelope envelope = new Envelope(envelope2D);
				ProjectionTransformation proj_transform = ProjectionTransformation
						.createEx(srSrc, gcsIn, null);

				envelope = (Envelope) OperatorProject.local().execute(
						envelope, proj_transform, null);

				envelope.queryEnvelope2D(envelope2D);
			}

			if (!envelope2D.isEmpty()) 	{
				double pmLongitude = ((PeGeogcs) peGeogcsIn).getPrimem()
						.getLongitude();
				double conversionFactor = ((PeGeogcs) peGeogcsIn).getUnit()
						.getUnitFactor();
				// The extent carries the prime meridian longitude and the angular unit factor of
				// the source GCS.
				ppeGCSExtent = new PeGCSExtent(envelope2D.xmin, envelope2D.ymin,
						envelope2D.xmax, envelope2D.ymax, pmLongitude,
						conversionFactor);
			}

		}

		int count = max_entries;

		if (count >= NumberUtils.intMax())
			count = 0;

		ArrayList<DatumTransformation> result_array = new ArrayList<DatumTransformation>();
		
		// Bit 1 of options stays set only when unusable entries are to be skipped; the other bits
		// are passed unchanged.
		int options = 3;
		if (skip_unusable_entries) {
			assert (options & 1) != 0;
		} else {
			options &= ~1;
		}
		
		// The loop runs at most two passes. When the first pass skipped an entry, the list is
		// requested again with count 0 and filtered once more. For example, with max_entries 5, a
		// first reply of 5 entries with 2 unusable keeps 3, and the second pass can then fill up
		// to 5.
		for(int iter = 0; iter < 2; iter++) {
			result_array.clear();
			PeInteger numEntries = new PeInteger(count);
			PeHVTlistExtendedEntry[] gtTransformEx = PeHVTlistExtended.getHVTlist(
					peGeogcsIn, vcsIn == null ? null : vcsIn.getPeVerticalCoordSys(),
					peGeogcsOut, vcsOut == null ? null : vcsOut.getPeVerticalCoordSys(),
					4, 
					3, 
					3, 
					options,
					ppeGCSExtent, numEntries);

			boolean skipped = false;
			if (gtTransformEx != null && numEntries.val > 0) {
				// The capacity is the smaller of the cap and the number of returned entries, or
				// just the returned count when there is no cap.
				result_array.ensureCapacity(
					max_entries > 0 ? Math.min(max_entries, numEntries.val) : numEntries.val
				);

				for (int i = 0, n = numEntries.val; i < n; i++) {
					CompositeHVDatumTransformation compositeGT = createImpl(gcsIn,
						gcsOut, gtTransformEx[i]);
          
					if (skip_unusable_entries && compositeGT.referencesMissingData()) {
            skipped = true;
            continue;
          }

					result_array.add(compositeGT);

					// Collection stops as soon as max_entries usable chains are held.
					if (max_entries > 0 && result_array.size() == max_entries) {
						break;
					}
				}
			}
			
			if (!skipped)  {
        break;
      }
      
			count = 0;
		}

		return result_array;
	}

    @Override
    public boolean referencesMissingData()
    {
        // The chain references missing data when any one of its steps does; an empty chain never
        // does.
        if (m_transforms.size() == 0)
            return false;

        for (HVDatumTransformation t: m_transforms)
        {
            if (t.referencesMissingData())
            {
                return true;
            }
        }
        return false;
    }

  /**
   * An explicit name wins. Otherwise the step names are joined with " + ", with "~" before each
   * inverted step, so steps A and an inverted B give "A + ~B".
   */
  @Override
	public String getName() {
		if (m_name_is_set)
			return m_name;

		if (m_transforms.size() == 0)
			return "";

		StringBuilder result = new StringBuilder();
		for (HVDatumTransformation t: m_transforms) {
			if (result.length() > 0)
				result.append(" + ");

			if (t.isInverted())
				result.append('~');

			result.append(t.getName());
		}
		return result.toString();
	}

  @Override
  public boolean nameIsSet() {
    return m_name_is_set;
  }

  @Override
	public SpatialReference getInputSpatialReference()
	{
		return m_input_sr;
	}

  @Override
	public VerticalCoordinateSystem getInputVCS()
	{
		return m_input_vcs;
	}

  @Override
	public SpatialReference getOutputSpatialReference()
	{
		return m_output_sr;
	}

  @Override
	public VerticalCoordinateSystem getOutputVCS()
	{
		return m_output_vcs;
	}

  /**
   * Checks srFrom against the input end and srTo against the output end. With a stored reference,
   * both the horizontal GCS and the vertical part must be equal; without one, only the vertical
   * part is compared with the stored VCS.
   */
  @Override
	public boolean isMatchingTransformation(SpatialReference srFrom, SpatialReference srTo) {
    SpatialReference sr1 = this.getInputSpatialReference();
    if (sr1 != null)
    {
        if (!srFrom.getGCS().equalHorizontal(sr1))
            return false;

        if (!srFrom.equalVertical(sr1))
            return false;
    }
    else
    {
        VerticalCoordinateSystem vcs1 = this.getInputVCS();
        if (!srFrom.equalVertical(vcs1))
            return false;
    }

    SpatialReference sr2 = this.getOutputSpatialReference();
    if (sr2 != null)
    {
        if (!srTo.getGCS().equalHorizontal(sr2))
            return false;

        if (!srTo.equalVertical(sr2))
            return false;

    }
    else
    {
        VerticalCoordinateSystem vcs2 = this.getOutputVCS();
        if (!srTo.equalVertical(vcs2))
            return false;
    }

    // Got here, we are good!.
    return true;
	}
	
  @Override
	public boolean validateTransformation(SpatialReference srFrom, SpatialReference srTo) {
    PeGeogcs gcs1 = null;
    PeVertcs vcs1 = null;
    PeGeogcs gcs2 = null;
    PeVertcs vcs2 = null;

    // When both arguments are null, the chain's own input and output references are validated
    // instead.
    if (srFrom == null && srTo == null)
    {
        srFrom = this.getInputSpatialReference();
        srTo = this.getOutputSpatialReference();
    }

    if (srFrom != null && srTo != null)
    {
        SpatialReference geom_gcs1 = srFrom.getGCS();
        SpatialReference geom_gcs2 = srTo.getGCS();
        // A side without a GCS cannot be validated, so an IllegalArgumentException is thrown.
        if (geom_gcs1 == null || geom_gcs2 == null)
            throw new IllegalArgumentException("validateTransformation");

        VerticalCoordinateSystem geom_vcs1 = srFrom.getVCS();
        VerticalCoordinateSystem geom_vcs2 = srTo.getVCS();

        gcs1 = (PeGeogcs)((SpatialReferenceImpl)geom_gcs1).getPECoordSys();

        vcs1 = null;
        if (geom_vcs1 != null)
          vcs1 = ((VerticalCoordinateSystemImpl) geom_vcs1).getPeVerticalCoordSys();

        gcs2 = (PeGeogcs)((SpatialReferenceImpl)geom_gcs2).getPECoordSys();

        vcs2 = null;
        if (geom_vcs2 != null)
          vcs2 = ((VerticalCoordinateSystemImpl) geom_vcs2).getPeVerticalCoordSys();

        // If either side lacks a VCS, both VCSs are cleared, which also leaves out the vertical
        // steps below.
        if (vcs1 == null || vcs2 == null) {
					vcs1 = null;
          vcs2 = null;
        }
    }

    // There is fixed room for 16 steps. dirs holds 1 for an inverted step and 0 otherwise, aligned
    // with transforms by num.
    PeTransform[] transforms = new PeTransform[16];
    int[] dirs = new int[16];
    int num = 0;
    
    for (HVDatumTransformation t: m_transforms) {
        PeVerttran vt = ((HVDatumTransformationImpl) t).getPeVerttran();
        PeObject object = null;
        // A step with a vertical transform is kept only when a source VCS is present. Other steps
        // contribute their geographic transform, and a step with neither is omitted.
        if (vt != null) {
          if (vcs1 != null)
            object = vt;
        } else {
          object = ((HVDatumTransformationImpl) t).getPeGeogtran();
        }

        if (object != null) {
          transforms[num] = (PeTransform) object;
        } else {
          continue;
        }

        dirs[num] = t.isInverted() ? 1 : 0;
        num++;
    }

    return PeFactory.hvChainValidate(gcs1, vcs1, gcs2, vcs2, transforms, dirs, num);
	}

	/**
	 * Builds a composite from one engine list entry, with each step inverted when its direction is
	 * nonzero. The geographic references are set as the ends only when both are non-null. An entry
	 * with zero steps gives null.
	 */
	static CompositeHVDatumTransformationImpl createImpl(SpatialReference gcsIn,
			SpatialReference gcsOut, PeHVTlistExtendedEntry gtTransformEx) {
		assert (gtTransformEx != null);
		CompositeHVDatumTransformationEditor editor = new CompositeHVDatumTransformationEditor();

		int steps = gtTransformEx.getSteps();
		if (steps != 0) {
			PeHVTlistExtendedHVTs[] gts = gtTransformEx.getEntries();
			for (int i = 0; i < steps; i++) {
				boolean invert = gts[i].getDirection() != 0;
				HVDatumTransformation g = HVDatumTransformation.create(gts[i]
						.getTransform(), invert);
				editor.add(g);
			}

			if (gcsIn != null && gcsOut != null) {
			  assert(gcsIn.getCoordinateSystemType() == SpatialReference.Type.Geographic);
			  assert(gcsOut.getCoordinateSystemType() == SpatialReference.Type.Geographic);

			  editor.setInputSpatialReference(gcsIn);
			  editor.setOutputSpatialReference(gcsOut);
			}
			return (CompositeHVDatumTransformationImpl) editor.create();
		}

		return null;
	}
  
  /**
   * Returns the internal list itself, so changes made through it alter this chain.
   */
  List<HVDatumTransformation> getTransforms() {
    return m_transforms;
  }
  
	/**
	 * These steps are applied in list order by transform and read in reverse by getInverse through
	 * the editor.
	 */
	private List<HVDatumTransformation> m_transforms = new ArrayList<HVDatumTransformation>();
	private SpatialReference m_input_sr;
	private VerticalCoordinateSystem m_input_vcs;
	private SpatialReference m_output_sr;
	private VerticalCoordinateSystem m_output_vcs;
	private String m_name;
	private boolean m_name_is_set;
	/**
	 * Set by transform after its first full pass and copied by getInverse.
	 */
	private int m_fast_track = -1; // 1 = true, 0 = false, -1 = unknown
}
