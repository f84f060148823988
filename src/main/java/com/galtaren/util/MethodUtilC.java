/*
 * Finds and calls a public method by name, choosing it from the runtime classes of the arguments.
 * invoke builds a type signature from the arguments and asks getMethod for a method. getMethod
 * first tries an exact public lookup and, if that fails, scans all public methods for the first
 * whose name, arity and parameter types accept the arguments. invoke then calls that method, or
 * throws NoSuchMethodException when nothing matches.
 */
package com.galtaren.util;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

public class MethodUtilC {
	
	/**
	 * Each parameter's runtime class becomes the lookup signature; a null element has a null type,
	 * which any non-primitive parameter accepts, and primitive parameters match only their wrapper types.
	 */
	protected static Class[] getParameterTypes(Object[] parameters) {
		int size = parameters.length;
		Class parameterTypes[] = new Class[size];
		for (int i = 0;i<size;i++) {
			parameterTypes[i] = parameters[i] == null ? null : parameters[i].getClass();	
		}
		return parameterTypes;
	}
	
	protected static Method getMethod(Object object,String methodName,Class parameterTypes[]) {
		Method method = null;
		Class clazz = null;
		// A Class argument is searched itself, so static methods of that class can be reached; any
		// other object is searched through its runtime class.
		if (object instanceof Class)
			clazz = (Class)object;
		else
			clazz = object.getClass();
		try {
			method = clazz.getMethod(methodName, parameterTypes);
		}catch(NoSuchMethodException nsme ) {
			// Exact lookup fails when an argument's class is a subclass of the declared parameter
			// type, for example an ArrayList passed for a List parameter; the scan below accepts
			// that case.
			Method methods[] = clazz.getMethods();
			method = getMethod(methodName,methods,parameterTypes);
		}
		return method;
	}
	
	public static Method getMethod(String methodName,Method methods[],Class parameterTypes[]) {
		Method method = null;
		for (int i = 0;i<methods.length;i++) {
			Class candidateParameterTypes[] = methods[i].getParameterTypes();
			// The first match in getMethods order wins, and that order is unspecified, so two
			// overloads that both accept the arguments may resolve either way.
			if (methodName.equals(methods[i].getName()) && 
				Modifier.isPublic(methods[i].getModifiers()) &&  
				parameterTypes.length == candidateParameterTypes.length &&  
				isAssignable(candidateParameterTypes,parameterTypes)) {
				method = methods[i];
				break;
			}		
		}
		return method;
	}

	protected static boolean isAssignable(Class superClasses[],Class subClasses[]) {
		boolean isAssignable = true;
		for (int i = 0;i<superClasses.length;i++) {
			isAssignable &= subClasses[i] == null ? !superClasses[i].isPrimitive() : superClasses[i].isAssignableFrom(subClasses[i]);
		}
		return isAssignable;
	}
	
	public static Object invoke(Object object,String methodName,Object parameters[]) throws InvocationTargetException,IllegalAccessException,NoSuchMethodException {
		Object result = null;
		Method method = getMethod(object,methodName,getParameterTypes(parameters));
		if (method == null)
			throw new NoSuchMethodException(methodName);
		result = method.invoke(object,parameters);
		return result;
	}
	
	/**
	 * Wraps a single argument; a null arg matches any non-primitive parameter.
	 */
	public static Object invoke(Object object,String methodName,Object arg) throws InvocationTargetException,IllegalAccessException,NoSuchMethodException {
		return invoke(object, methodName,new Object[]{arg});
	}
}
