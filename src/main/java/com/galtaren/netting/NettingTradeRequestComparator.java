package com.galtaren.netting;

import com.galtaren.log.Log;
import com.galtaren.log.LogFactory;
import com.galtaren.netting.model.NettingTradeRequest;

import java.util.Comparator;

/**
 * Orders trade requests by sequence id ascending.
 */
public class NettingTradeRequestComparator implements
		Comparator<NettingTradeRequest> {

	private static Log log = LogFactory
	.getLog(NettingTradeRequestComparator.class);

	@Override
	public int compare(NettingTradeRequest rp1, NettingTradeRequest rp2) {
		// within the same sequence id, a request whose sequence number ends with "B" sorts last
		try {
			// Returns 0 when both requests share the sequence id and both or neither end with "B",
			// including a request compared with itself.
			if (rp1.getSequenceId() == rp2.getSequenceId()) {
				boolean b1 = rp1.getSequenceNumber() != null && rp1
						.getSequenceNumber().endsWith("B");
				boolean b2 = rp2.getSequenceNumber() != null && rp2
						.getSequenceNumber().endsWith("B");
				return b1 == b2 ? 0 : (b1 ? 1 : -1);
			} else
				return rp1.getSequenceId() > rp2.getSequenceId()?1:-1;

		} catch (Exception e) {
			log.error(
					"RPC.compare : Exception while comparing request pojos. rp1="
							+ rp1 + ",rp2=" + rp2, e);
		}
		// Reached only after an exception, such as a null request, so the failing pair sorts first
		// instead of aborting the sort.
		return -1;
	}

}
