/*
 * Opens JDBC connections using the driver class and connection string read from the position
 * service configuration on each call.
 */
package com.galtaren.finance.positions.db;

import com.galtaren.finance.positions.configuration.PositionServiceConfigurationFactory;
import com.galtaren.log.Log;
import com.galtaren.log.LogFactory;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

public class DBConnConfigurationServiceC
{
	private static DBConnConfigurationServiceC dbConnInstance= new DBConnConfigurationServiceC();
	private static final Log dblog = LogFactory.getLog(Class.class);

	public static DBConnConfigurationServiceC getInstance(){
	    return dbConnInstance;
	}
	private DBConnConfigurationServiceC( )
	{

	}

	/**
	 * The method is static, so callers need no instance. If loading the driver class fails, the
	 * error is only logged and a connection is still attempted. That attempt then throws
	 * SQLException when no matching driver is registered.
	 */
	public static Connection getConnection() throws SQLException{
		try
		{
			Class.forName(PositionServiceConfigurationFactory.getPositionServiceConfigurationMBean().getJdbcClassName());
		}
		catch( Exception e )
		{
			dblog.error("Error occured while loading jdbc class",e);
		}
		return (DriverManager.getConnection(PositionServiceConfigurationFactory.getPositionServiceConfigurationMBean().getJdbcConnectionString()));
	}
}
