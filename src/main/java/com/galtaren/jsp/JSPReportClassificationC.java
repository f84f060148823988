package com.galtaren.jsp;

import com.galtaren.classification.HierarchicalClassificationC;

/**
 * Implementation class for JSPReportClassification.
 */
public class JSPReportClassificationC
extends HierarchicalClassificationC
implements JSPReportClassification
{
}
