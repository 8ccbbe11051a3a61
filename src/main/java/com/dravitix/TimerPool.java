/*
 * An ObjectPool, built with 16, whose newObject creates fresh Arrow instances.
 */
package com.dravitix;

public class TimerPool extends ObjectPool {

	public TimerPool() {
		super(16);
	}
	
	@Override
	public Object newObject() {
		return newArrow();
	}
	
	public Arrow newArrow() {
		return new Arrow();
	}
}
