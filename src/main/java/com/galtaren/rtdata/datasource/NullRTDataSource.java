/*
 * Concrete data source with no behaviour of its own; everything comes from ExternalDataSourceC.
 */
package com.galtaren.rtdata.datasource;

import com.galtaren.rtdata.ExternalDataSource;

public class NullRTDataSource extends ExternalDataSourceC implements ExternalDataSource
{
}
