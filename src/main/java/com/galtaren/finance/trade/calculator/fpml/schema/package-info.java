/**
 * The FpML 5-3 reporting message classes that FPMLUtilsC builds and CachedJaxbHelper marshals,
 * bound with JAXB; all elements are in the FpML recordkeeping namespace.
 */
@XmlSchema(namespace = "http://www.fpml.org/FpML-5/recordkeeping", elementFormDefault = XmlNsForm.QUALIFIED)
@XmlAccessorType(XmlAccessType.FIELD)
package com.galtaren.finance.trade.calculator.fpml.schema;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlNsForm;
import javax.xml.bind.annotation.XmlSchema;
