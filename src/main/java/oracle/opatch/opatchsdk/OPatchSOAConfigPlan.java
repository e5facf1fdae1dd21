/*
 * Choices of SOA composite configuration plan: base composite, or none.
 */
package oracle.opatch.opatchsdk;

public enum OPatchSOAConfigPlan
{
  BASE_COMPOSITE_CONFIG_PLAN,
  NONE_CONFIG_PLAN
}
