/*
 * Utilization entity that adds the date it covers to the base utilization, registered with the
 * serializer under a short name.
 */
package com.galtaren.finance.creditLimit;

import com.galtaren.spaces.serialize.ClassSerializer;
import com.galtaren.time.IdcDate;

@ClassSerializer(name = "dcu")
public class DailyCreditUtilizationC extends CreditUtilizationC implements DailyCreditUtilization
{
	private IdcDate date;

	public IdcDate getDate()
	{
		return date;
	}

	public void setDate(IdcDate date)
	{
		this.date = date;
	}

	@Override
	public String toString()
	{
		// Format is DCU.namespace-short-name.objectID#hashCode; a missing namespace prints null.
		return new StringBuilder(80).append("DCU").append('.').append(
				getNamespace()!=null?getNamespace().getShortName():null).append('.').append(getObjectID()).append('#').append(hashCode()).toString();
	}
}
