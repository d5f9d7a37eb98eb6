/*
 * The three actions a server selection can take: favorite, autoselect or change server.
 */
package com.dranenor.speedtest.softfacade.fragments;

enum ServerSelectionAction {
    Favorite,
    Autoselect,
    ChangeServer;
}
