/*
 * Tracks, per thread, a stack of rule execution frames, along with a property map, class loader,
 * stack-enable flag and pending breakpoint exception, all held in ThreadLocals. It runs rule sets,
 * rules, conditions and actions through that stack. Each execute method pushes a frame, checks for
 * a breakpoint, runs the target, then pops. On failure it wraps the error in
 * RuleExecutionException and still pops, so the stack stays balanced. Breakpoints live in one
 * static map shared by all threads and are consulted only while the static enable flag is on.
 * initThread saves the thread's state and installs a fresh one, and restoreThread puts the saved
 * one back, so they are called as a pair.
 */
package com.galtaren.rule;

import com.galtaren.log.Log;
import com.galtaren.log.LogFactory;
import com.galtaren.util.PropertyMap;

import java.util.EmptyStackException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.apache.commons.collections.ArrayStack;

public class RuleExecutionMonitor {

	/**
	 * Holds this thread's ArrayStack of RuleExecutionState frames; it is null until
	 * getExecutionStack creates one on first use.
	 */
	private static ThreadLocal executionStack = new ThreadLocal();
	private static ThreadLocal propertyMap = new ThreadLocal();
	private static ThreadLocal classLoader = new ThreadLocal();
	/**
	 * Per-thread RuleBreakpointException that isBreakpoint consults when the object reached is not
	 * itself in the breakpoint map.
	 */
	private static ThreadLocal breakpointException = new ThreadLocal();
	/**
	 * Per-thread Boolean; null is read as enabled by getStackEnabled, and when false every push
	 * and pop does nothing.
	 */
	private static ThreadLocal enableStack = new ThreadLocal();

	/**
	 * Unlike the ThreadLocals, the breakpoint map and its enable flag are static and shared by
	 * every thread; keys are the objects to stop at, or a RuleBreakpoint itself.
	 */
	private static Map breakpoints = new HashMap();
	private static boolean enableBreakpoints = false;

	private static Log log;

	/**
	 * Snapshot of all five thread-local values for the current thread, taken when the object is
	 * constructed; as an inner class it needs an enclosing RuleExecutionMonitor instance.
	 */
	public class RuleThreadState {

		/**
		 * getExecutionStack and getPropertyMap create empty values when absent, so the snapshot
		 * holds a non-null stack and map even on a fresh thread.
		 */
		protected ArrayStack stack = getExecutionStack();
		protected PropertyMap map = (PropertyMap) getPropertyMap();
		protected Object cls = classLoader.get();
		protected Object es = enableStack.get();
		protected Object bpe = breakpointException.get();

		// call this method to restore the state
		public void restoreState() {
			setExecutionStack(stack);
			setPropertyMap(map);
			classLoader.set(cls);
			enableStack.set(es);
			breakpointException.set(bpe);
		}
	}

	public static Log log() {
		if (log == null) {
			log = LogFactory.getLog(com.galtaren.rule.RuleExecutionMonitor.class);
		}
		return log;
	}

	// get the previous thread state
	private RuleThreadState getThreadState() {
		return new RuleThreadState();
	}

	/**
	 * Save off the old rule thread state and initialize a new state
	 */
	public static RuleThreadState initThread() {
		// A throwaway monitor instance exists only to construct the inner RuleThreadState, which
		// captures the state before it is cleared below.
		RuleThreadState oldState = new RuleExecutionMonitor().getThreadState();

		// Clearing to null rather than assigning new objects lets the getters create empty ones on
		// next use.
		clearExecutionStack();
		clearPropertyMap();
		setBreakpointException(null);
		setClassLoader(null);
		// Set explicitly to true so a saved false flag from the outer state does not carry into
		// the new one.
		setStackEnabled(true);

		return oldState;
	}

	/**
	 * Restore the previous rule thread state
	 *
	 * @param oldState
	 */
	public static void restoreThread(Object oldState) {
		// Anything that is not a RuleThreadState, including null, is ignored and the current state
		// is kept.
		if (oldState instanceof RuleThreadState) {
			((RuleThreadState) oldState).restoreState();
		}
	}

	public static void clearExecutionStack() {
		executionStack.set(null);
	}

	public static ArrayStack getExecutionStack() {
		if (executionStack.get() == null) {
			executionStack.set(new ArrayStack());
		}
		return (ArrayStack) executionStack.get();
	}

	private static void setExecutionStack(ArrayStack stack) {
		executionStack.set(stack);
	}

	// create a new stack
	public static void newExecutionStack() {
		executionStack.set(new ArrayStack());
	}

	// return the current rule execution state
	public static RuleExecutionState getExecutionState() {
		// The top frame is the innermost rule set, rule or action now running; an empty stack
		// yields null.
		ArrayStack as = getExecutionStack();
		if (as.empty()) {
			return null;
		}

		return (RuleExecutionState) as.peek();
	}

	/**
	 * Return rule property map for the current thread.
	 */
	public static Map getPropertyMap() {
		if (propertyMap.get() == null) {
			propertyMap.set(new PropertyMap());
		}
		return (Map) propertyMap.get();
	}

	private static void setPropertyMap(PropertyMap map) {
		propertyMap.set(map);
	}

	/** clear all global properties for the current thread */
	public static void clearPropertyMap() {
		propertyMap.set(null);
	}

	/**
	 * Return global property for the current thread
	 */
	public static Object getProperty(String name) {
		return getPropertyMap().get(name);
	}

	/**
	 * Set global property for the current thread
	 */
	public static void setProperty(String name, Object object) {
		getPropertyMap().put(name, object);
	}

	/**
	 * Push a new top level rule state
	 */
	public static void push(RuleSet rs, Rule r, RuleAction a) {
		// A null rule set or rule is taken from the current top frame, so a nested frame inherits
		// its context; for example, with (RS1, R1, none) on top, push(null, null, A) pushes (RS1,
		// R1, A).
		if (getStackEnabled()) {
			if (rs == null)
				rs = getCurrentRuleSet();
			if (r == null)
				r = getCurrentRule();
			getExecutionStack().push(new RuleExecutionStateC(rs, r, a));

			if (log().isDebugEnabled()) {
				log().debug("Push rule state: " + ((RuleExecutionState) getExecutionStack().peek()).printState());
			}
		}
	}

	public static void push(final RuleAction action) {
		if (getStackEnabled()) {
			push(getCurrentRuleSet(), getCurrentRule(), action);
		}
	}

	/**
	 * Pushes a frame holding only the rule set; rule and action are null and nothing is inherited
	 * from the frame below.
	 */
	public static void push(final RuleSet rs) {
		if (getStackEnabled()) {
			getExecutionStack().push(new RuleExecutionStateC(rs, null, null));
			if (log().isDebugEnabled()) {
				log().debug("Push rule state: " + ((RuleExecutionState) getExecutionStack().peek()).printState());
			}
		}
	}

	/**
	 * Inherits the rule set from the top frame and leaves the action null.
	 */
	public static void push(final Rule rule) {
		if (getStackEnabled()) {
			push(getCurrentRuleSet(), rule, null);
		}
	}

	public static void pop() {
		if (getStackEnabled()) {
			try {
				// Popping an empty stack throws EmptyStackException, which is swallowed below, so
				// popping an empty stack does nothing.
				RuleExecutionState state = (RuleExecutionState) getExecutionStack().pop();

				if (LogFactory.getTimingLog().isInfoEnabled() || log().isDebugEnabled()) {
					// Milliseconds since the frame was created; a frame pushed at 1000 and popped
					// at 1250 gives 250.
					long elapsedTime = System.currentTimeMillis() - state.getTimestamp();

					if (log().isDebugEnabled()) {
						log().debug("Pop rule state: " + state.printState() + " Elapsed Time: " + elapsedTime);
					}
				}
			} catch (EmptyStackException es) {
				// ignore
			}
		}
	}

	public static Rule getCurrentRule() {
		if (getExecutionState() != null) {
			return getExecutionState().getRule();
		}
		return null;
	}

	public static RuleSet getCurrentRuleSet() {
		if (getExecutionState() != null) {
			return getExecutionState().getRuleSet();
		}
		return null;
	}

	public static ClassLoader getClassLoader() {
		if (classLoader.get() == null) {
			// When no loader has been set for this thread, the thread's context class loader is
			// used.
			return Thread.currentThread().getContextClassLoader();
		}
		return (ClassLoader) classLoader.get();
	}

	public static void setClassLoader(ClassLoader clsLoader) {
		classLoader.set(clsLoader);
	}

	public static Class classForName(String className) throws ClassNotFoundException {
		ClassLoader ldr = getClassLoader();
		Class cls = ldr.loadClass(className);
		if (log().isDebugEnabled()) {
			log().debug("Load class: " + className);
		}
		return cls;
	}

	// return a string representing the rule execution stack
	public static String displayStackTrace() {
		ArrayStack stack = getExecutionStack();
		StringBuilder sb = new StringBuilder(256);
		sb.append("\n\n*************************\nRule Stack Trace:\n");
		// ArrayStack.peek(i) counts down from the top, so the innermost frame prints first and the
		// outermost rule set last.
		for (int i = 0; i < stack.size(); i++) {
			sb.append('\t');
			sb.append(((RuleExecutionState) stack.peek(i)).printState());
			sb.append('\n');
		}
		sb.append("\n*************************\n\n");

		return sb.toString();
	}

	// log the current execution stack
	public static void logStackTrace() {
		log().debug(displayStackTrace());
	}

	// execute a rule set
	public static void executeRuleSet(RuleSet ruleSet, Object subject) throws RuleExecutionException {
		try {
			// The frame is pushed before the breakpoint check, so a stop sees this rule set as
			// current.
			push(ruleSet);
			if (isBreakpoint(ruleSet)) {
				// The breakpoint exception is thrown and caught in place and never leaves the
				// method; proceed runs before the rule set executes.
				try {
					RuleBreakpointException be = new RuleBreakpointException();
					be.setBreakpoint(ruleSet);
					throw be;
				} catch (RuleBreakpointException rbe) {
					rbe.proceed();
				}
			}
			ruleSet.execute(subject);
			pop();
		} catch (Exception e) {
			// An error already of type RuleExecutionException passes through unwrapped, so a
			// failure deep in nested rules is logged and wrapped only once, at the innermost
			// level.
			if (!(e instanceof RuleExecutionException)) {
				log().error("RuleExecutionMonitor.executeAction.ERROR : Ruleset : " + ruleSet, e);
				e = new RuleExecutionException(e, ruleSet, null, subject);
			}
			// The exception skipped the pop in the try block, so this pop removes the frame pushed
			// above and keeps the stack balanced for callers.
			pop();
			throw (RuleExecutionException) e;
		}
	}

	// execute an action
	public static void executeAction(RuleAction action, Object subject) throws RuleExecutionException {
		if (!action.isActive()) {
			log().debug("Skip inactive action: " + action);
			return;
		}

		try {
			push(action);
			if (isBreakpoint(action)) {
				try {
					RuleBreakpointException be = new RuleBreakpointException();
					be.setBreakpoint(action);
					throw be;
				} catch (RuleBreakpointException rbe) {
					rbe.proceed();
				}
			}
			action.execute(subject);
			pop();
		} catch (Exception e) {
			if (!(e instanceof RuleExecutionException)) {
				log().error("RuleExecutionMonitor.executeAction.ERROR : Rule Action : " + action + " Rule : "
						+ action.getRule(), e);
				// getCurrentRule reads the top frame, which here is normally this action's own
				// frame carrying the rule it inherited.
				e = new RuleExecutionException(e, getCurrentRule(), action, subject);
			}
			pop();
			throw (RuleExecutionException) e;
		}
	}

	// execute a rule condition
	public static boolean executeCondition(Rule rule, Object subject) throws RuleExecutionException {
		if (!rule.isActive()) {
			log().debug("Skip inactive rule: " + rule);
			return false;
		}

		try {
			// No frame is pushed for a condition, so during isMatch the current rule is whatever
			// the caller's frame holds.
			if (isBreakpoint(rule)) {
				try {
					RuleBreakpointException be = new RuleBreakpointException();
					be.setBreakpoint(rule);
					throw be;
				} catch (RuleBreakpointException rbe) {
					rbe.proceed();
				}
			}

			boolean result = rule.isMatch(subject);
			return result;
		} catch (Exception e) {
			if (!(e instanceof RuleExecutionException)) {
				log().error("RuleExecutionMonitor.executeCondition.ERROR : Rule : " + rule, e);
				e = new RuleExecutionException(e, rule, subject);
			}
			throw (RuleExecutionException) e;
		}
	}

	// execute a rule condition
	public static boolean executeCondition(RuleCondition condition, Object subject) {
		// Unlike the Rule overload, this one has no active check and no exception wrapping;
		// anything isMatch throws propagates unchanged.
		if (isBreakpoint(condition)) {
			try {
				RuleBreakpointException be = new RuleBreakpointException();
				be.setBreakpoint(condition);
				throw be;
			} catch (RuleBreakpointException rbe) {
				rbe.proceed();
			}
		}

		boolean result = condition.isMatch(subject);
		return result;
	}

	// execute a rule
	public static void executeRule(Rule rule, Object subject) throws RuleExecutionException {
		if (!rule.isActive()) {
			log().debug("Skip inactive rule: " + rule);
			return;
		}

		try {
			// push(Rule) takes the rule set from the frame beneath, normally the one pushed by
			// executeRuleSet.
			push(rule);
			if (isBreakpoint(rule)) {
				try {
					RuleBreakpointException be = new RuleBreakpointException();
					be.setBreakpoint(rule);
					throw be;
				} catch (RuleBreakpointException rbe) {
					rbe.proceed();
				}
			}

			rule.execute(subject);
			pop();
		} catch (Exception e) {
			if (!(e instanceof RuleExecutionException)) {
				log().error("RuleExecutionMonitor.executeRule.ERROR : Rule : " + rule, e);
				e = new RuleExecutionException(e, rule, subject);
			}
			pop();
			throw (RuleExecutionException) e;
		}
	}

	public static void clearBreakpoints() {
		breakpoints.clear();
	}

	public static void setBreakpoint(Object breakpoint) {
		if (breakpoint != null) {
			breakpoints.put(breakpoint, breakpoint);
		}
	}

	// note: you can't set multiple breakpoints of the same class and name
	// since breakpoints is a map and all breakpoints are returned in the type
	// RuleBreakpoint
	// you should retrieve the breakpoints and iterate over the values to see
	// all of the RuleBreakpoints
	public static void setBreakpoint(RuleBreakpoint breakpoint) {
		if (breakpoint != null) {
			Object bp = breakpoint.getBreakpoint();
			// The target object is the map key only while the breakpoint is enabled; otherwise the
			// RuleBreakpoint is its own key, staying listed without matching the target in
			// isBreakpoint.
			if ((bp == null) || (!breakpoint.isEnabled())) {
				bp = breakpoint;
			}
			breakpoints.put(bp, breakpoint);
		}
	}

	public static void clearBreakpoint(Object breakpoint) {
		if (breakpoint != null) {
			breakpoints.remove(breakpoint);
		}
	}

	public static void clearBreakpoint(RuleBreakpoint breakpoint) {
		if (breakpoint != null) {
			// Both possible keys are removed because setBreakpoint may have stored the entry under
			// the target or under the breakpoint itself.
			Object bp = breakpoint.getBreakpoint();
			if (bp != null) {
				breakpoints.remove(bp);
			}
			breakpoints.remove(breakpoint);
		}
	}

	public static Map getBreakpoints() {
		return breakpoints;
	}

	public static void resetBreakpoints() {
		// re-add all breakpoints that are in the enabled state
		Map bps = new HashMap(getBreakpoints());

		// Iterates a copy so that any changes reset or add make to the shared map during the loop
		// cannot disturb the iterator.
		Iterator it = bps.values().iterator();
		while (it.hasNext()) {
			Object obj = it.next();
			if (obj instanceof RuleBreakpoint) {
				RuleBreakpoint rb = (RuleBreakpoint) obj;
				rb.reset();
				// Only breakpoints that still have a target after reset are added back.
				if (rb.getBreakpoint() != null) {
					rb.add();
				}
			}
		}
	}

	public static void setEnableBreakpoints(boolean flag) {
		enableBreakpoints = flag;
	}

	public static boolean getEnableBreakpoints() {
		return enableBreakpoints;
	}

	public static boolean getStackEnabled() {
		// Unset means enabled, so threads that never went through initThread still record frames.
		if (enableStack.get() == null) {
			return true;
		}
		return (Boolean) enableStack.get();
	}

	public static void setStackEnabled(boolean value) {
		enableStack.set((value) ? Boolean.TRUE : Boolean.FALSE);
	}

	public static RuleBreakpointException getBreakpointException() {
		return (RuleBreakpointException) breakpointException.get();
	}

	public static void setBreakpointException(RuleBreakpointException be) {
		breakpointException.set(be);
	}

	// return whether or not this object is a breakpoint
	protected static boolean isBreakpoint(Object object) {
		// The static flag is checked first, so with breakpoints off no lookup is done at all.
		if (!enableBreakpoints) {
			return false;
		}
		if (breakpoints.containsKey(object)) {
			return true;
		}

		// Failing a direct match, a pending breakpoint exception on this thread decides through
		// isNextBreakpoint.
		if (getBreakpointException() != null) {
			return getBreakpointException().isNextBreakpoint(
					object);
		}

		return false;
	}

}
