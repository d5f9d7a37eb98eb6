/*
 * Declares an empty package-private class with no fields or methods.
 */
package com.dranenor.speedtest.renderer;

class EmptyRenderHolder {
}
