/*
 * Empty marker interface; it declares no methods for implementers.
 */
package com.bravavo.game.plugin;

public interface IAction_Plugin {
}
