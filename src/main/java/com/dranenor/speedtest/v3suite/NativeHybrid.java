/*
 * Lets a Java object carry the address of its native counterpart as a long, with NULL_PTR (zero)
 * meaning none. NativeHybridMixin stores that value, and implementing classes forward to it.
 */
package com.dranenor.speedtest.v3suite;

import com.dranenor.annotations.NativeCallable;

@NativeCallable
public interface NativeHybrid {
    public static long NULL_PTR = 0;

    public long getNativeInstance();
    public long setNativeInstance(long ptr);

    @NativeCallable
    public class NativeHybridMixin implements NativeHybrid {

        /**
         * Volatile, so a pointer written on one thread is seen by reads on another.
         */
        private volatile long mNativePtr = NULL_PTR;

        @Override
        public long getNativeInstance() {
            return mNativePtr;
        }

        @Override
        public long setNativeInstance(long ptr) {
            // Returns the pointer it replaced, which is NULL_PTR on the first set.
            long oldPtr = mNativePtr;
            mNativePtr = ptr;
            return oldPtr;
        }
    }
}
