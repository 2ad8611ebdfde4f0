/*
 * Stand-in for asit.moa.client.sign.SignReference of the MOA client library (not served by any registry):
 * one data object to sign: its reference, structure, transforms and meta information.
 */
package asit.moa.client.sign;

import iaik.ixsil.algorithms.Transform;

public class SignReference {

  private MetaInfo metaInfo;
  private String reference;
  private int structure;
  private Transform[] transformations;

  public void setMetaInfo(MetaInfo metaInfo) {
    this.metaInfo = metaInfo;
  }

  public MetaInfo getMetaInfo() {
    return metaInfo;
  }

  public void setReference(String reference) {
    this.reference = reference;
  }

  public String getReference() {
    return reference;
  }

  /** @param structure 0: detached, 1: enveloping. */
  public void setStructure(int structure) {
    this.structure = structure;
  }

  public int getStructure() {
    return structure;
  }

  public void setTransformations(Transform[] transformations) {
    this.transformations = transformations;
  }

  public Transform[] getTransformations() {
    return transformations;
  }
}
