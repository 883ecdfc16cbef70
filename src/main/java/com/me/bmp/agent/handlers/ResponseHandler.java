/*
 * Empty class: it declares no fields or methods.
 */
package com.me.bmp.agent.handlers;

public class ResponseHandler {
}
