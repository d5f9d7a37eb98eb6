/*
 * Declares a package-private class that has no members and no behavior.
 */
package com.dranenor.speedtestengine;

class EmptyHelper {
}
