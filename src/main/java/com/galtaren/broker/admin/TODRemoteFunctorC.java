package com.galtaren.broker.admin;

import com.galtaren.log.Log;
import com.galtaren.log.LogFactory;
import com.galtaren.session.RemoteTransactionNotification;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The {@code TODRemoteFunctorC} class receives remote commit events and, when TODs are removed,
 * removes them from the stream schedule cache.
 *
 */
public class TODRemoteFunctorC implements RemoteTransactionNotification {
	/**
	 * Logger
	 */
	protected Log log = LogFactory.getLog(getClass());

	/**
	 * Handles a remote commit notification.
	 * 
	 * @param props The event properties
	 */
	@Override
	public void onCommit(HashMap props) {
		// The event name may be missing; the debug lines below print "empty" for a null event.
		String event = (String) props.get("event");

		if (log.isDebugEnabled())
			log.debug("called inside TODFunctorC with event : " + (event == null ? "empty" : event));

		if (log.isDebugEnabled())
			log.debug("called inside TODFunctorC : " + props);

        // With assertions off, a null event reaches the check below and is ignored.
        assert event != null;
		// Only "removed" events are acted on; any other event is only logged.
		if ("removed".equals(event)) {
			@SuppressWarnings("unchecked")
			ArrayList<String> todsList = (ArrayList<String>) props.get("Removed_tods");
			// The cast requires the configured schedule service to be StreamScheduleServiceC,
			// otherwise it throws ClassCastException.
			StreamScheduleService scheduleService = AdminFactory.getInstance().getStreamScheduleService();
			((StreamScheduleServiceC)scheduleService).removeCurrencyPairsFromCache(todsList);
		}
	}
}
