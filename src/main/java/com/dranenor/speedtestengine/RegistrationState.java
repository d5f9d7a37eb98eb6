/*
 * Registration states; ordinals follow declaration order.
 */
package com.dranenor.speedtestengine;

enum RegistrationState {
    Unregistered,
    Registering,
    Waiting,
    Loaded
}
