/*
 * Stand-in for the patch model of the system-model library (outside code): the kind of a patch
 * package.
 */
package model.patchmodel;

public enum PatchType
{
    SINGLETON, BUNDLE, SYSTEM_PATCH;
}
