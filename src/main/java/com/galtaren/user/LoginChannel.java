/*
 * Integer codes for login channels; UNDEFINED, at -1, lies outside the positive codes 1 to 4.
 */
package com.galtaren.user;

public interface LoginChannel {
	
	static final int FXINSIDE_DOTNET = 1;
	static final int FIX_API = 2;
	static final int FXI_API = 3;
	
	static final int CLIENT_SDK_JAVA = 4;
	
	
	static int UNDEFINED = -1;

}
