package com.dranenor.framework;

/**
 * The recursive bound lets an implementer name its own type R alongside a value type V.
 */
public interface SelfTyped<R extends SelfTyped<R, V>, V>
{
	RunState resolveExecuteMethod();

	V getResult();
}
