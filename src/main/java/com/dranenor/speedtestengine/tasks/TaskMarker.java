/*
 * Empty package-private class with no members.
 */
package com.dranenor.speedtestengine.tasks;

class TaskMarker {
}
