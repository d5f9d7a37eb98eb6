/*
 * Declares an empty package-private class with no fields or methods.
 */
package com.dranenor.speedtestengine;

class UnusedPlaceholder2 {

}
