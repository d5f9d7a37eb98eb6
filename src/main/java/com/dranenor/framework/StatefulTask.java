/*
 * Lets callers poll a task's RunState and then read its result of type V.
 */
package com.dranenor.framework;

/**
 * A task whose run state can be read, and whose result is read once that state is Done_Ok.
 * The recursive bound lets an implementer name its own type R alongside a value type V.
 */
public interface StatefulTask<R extends StatefulTask<R, V>, V>
{
	RunState getState();

	V getResult();
}
