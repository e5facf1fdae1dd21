/*
 * Stand-in for the system model (outside code): the common base of the entities of a system
 * configuration (hosts and homes). Also the anchor of the model's build stamp "generated_on".
 */
package model;

public class BaseClass
{
}
