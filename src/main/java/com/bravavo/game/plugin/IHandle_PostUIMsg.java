/*
 * Empty interface with no members; implementing it adds no methods.
 */
package com.bravavo.game.plugin;

public interface IHandle_PostUIMsg {
}
