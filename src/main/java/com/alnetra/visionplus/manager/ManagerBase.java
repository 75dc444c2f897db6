/*
 * Abstract class with no members, so subclasses inherit no behavior from it.
 */
package com.alnetra.visionplus.manager;

public abstract class ManagerBase
{
}
