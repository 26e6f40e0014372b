/*
 * Empty listener interface that declares no methods.
 */
package com.valtavik.utils;

public interface ISimpleResultListener
{
}
