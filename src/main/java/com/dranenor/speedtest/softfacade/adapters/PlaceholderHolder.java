/*
 * An empty class with no fields or methods.
 */
package com.dranenor.speedtest.softfacade.adapters;

class PlaceholderHolder {

}
