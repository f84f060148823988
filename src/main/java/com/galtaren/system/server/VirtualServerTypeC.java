/*
 * Concrete virtual server type; all its state comes from its named entity base.
 */
package com.galtaren.system.server;

import com.galtaren.persistence.NamedEntityC;

public class VirtualServerTypeC extends NamedEntityC implements VirtualServerType {

	public VirtualServerTypeC() {
		super();
	}

}
