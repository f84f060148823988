package com.galtaren.jsp;

import com.galtaren.classification.HierarchicalClassification;

/**
 * This interface describes the behaviour of generic classification information
 * of a JSPReport.
 */
public interface JSPReportClassification
    extends HierarchicalClassification
{
}
