/*
 * Nesting levels that XmlConfigHandler tracks while walking its config XML.
 */
package com.dranenor.speedtestengine;

enum ParseState {
    Root,
    Client,
    Config,
    Servers,
    Server,
    Ad
}
