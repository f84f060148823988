package com.galtaren.rtdata.handler;

import com.galtaren.log.Log;
import com.galtaren.log.LogFactory;
import com.galtaren.persistence.Entity;
import com.galtaren.rtdata.DataHandler;
import com.galtaren.rtdata.HandlerController;
import com.galtaren.rtdata.RTDataEntityC;
import com.galtaren.rtdata.RTMessage;

import org.eclipse.persistence.indirection.ValueHolder;
import org.eclipse.persistence.indirection.ValueHolderInterface;

/**
 * DataHandlerC: base class for DataHandlers. A DataHandler is owned by a
 * HandlerController; the default handle passes the message through unchanged.
 */

public class DataHandlerC
	extends
		RTDataEntityC
	implements
		DataHandler {
	/*used to make the handlerController weak so that the HandlerController
	 *  does not get blocked from being garbage collected
	 */
	private ValueHolderInterface handlerController = new ValueHolder();

	/**
	 * The owner, held only through the ValueHolder, is the HandlerController.
	 */
	public HandlerController getHandlerController() {
		return (HandlerController) getOwner();
	}

	public Log getLog() {
		// The log name depends on the FQName, so set the owner before first use.
		if (this.log == null) {
			this.log =
				LogFactory.getLog(
					"com.galtaren.rtdata.handler." + getFQName());

		}
		return this.log;
	}

	/**
	 * Sets the owner object for this object. Owner for a DataHandler is its
	 * HandlerController
	 */
	public void setOwner(Entity dh) {
		// The cast makes a non-HandlerController owner fail here.
		handlerController.setValue((HandlerController) dh);
		super.setOwner(dh);
	}

	/**
	 * Returns the fully qualified name of this entity: the HandlerController's
	 * FQName followed by this handler, or the class name when there is no
	 * HandlerController.
	 */
	public String getFQName() {
		// Cached on first call; an owner set later does not change it unless fqname is cleared.
		if (this.fqname == null) {

			HandlerController hc = getHandlerController();

			if (hc != null) {
				this.fqname = hc.getFQName() + '.' + this.toString();
			} else {
				this.fqname = getClass().getName();
			}
		}
		return this.fqname;
	}

	public Entity getOwner() {
		return (Entity) handlerController.getValue();
	}

	/* (non-Javadoc)
	 * @see com.galtaren.rtdata.DataHandler#handle(com.galtaren.rtdata.RTMessage)
	 */
	public RTMessage handle(RTMessage rtmsg) {
		return rtmsg;
	}

	public void stop() {
	}

	public void start() {
	}

}
