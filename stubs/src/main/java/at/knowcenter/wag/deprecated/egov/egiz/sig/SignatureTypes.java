/*
 * Stand-in for at.knowcenter.wag.deprecated.egov.egiz.sig.SignatureTypes of the old PDF-AS API (not served by any registry):
 * the signature profiles of the settings (sig_obj.types.PROFILE=on).
 */
package at.knowcenter.wag.deprecated.egov.egiz.sig;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

import at.knowcenter.wag.deprecated.egov.egiz.cfg.SettingsReader;
import at.knowcenter.wag.deprecated.egov.egiz.exceptions.SignatureTypesException;

public final class SignatureTypes {

  private static final String PREFIX = "sig_obj.types.";

  private final List<SignatureTypeDefinition> definitions = new ArrayList<SignatureTypeDefinition>();

  private SignatureTypes() {
    TreeSet<String> types = new TreeSet<String>();
    for (String key : SettingsReader.getSettings().stringPropertyNames()) {
      if (key.startsWith(PREFIX) && "on".equalsIgnoreCase(SettingsReader.getSetting(key))) {
        types.add(key.substring(PREFIX.length()));
      }
    }
    for (String type : types) {
      definitions.add(new SignatureTypeDefinition(type, SettingsReader.getSetting("sig_obj." + type + ".description")));
    }
  }

  /** @throws SignatureTypesException if the settings define no profile. */
  public static SignatureTypes getInstance() throws SignatureTypesException {
    SignatureTypes types = new SignatureTypes();
    if (types.definitions.isEmpty()) {
      throw new SignatureTypesException("No signature profile configured.");
    }
    return types;
  }

  public List<SignatureTypeDefinition> getSignatureTypeDefinitions() {
    return definitions;
  }

  public SignatureTypeDefinition getSignatureTypeDefinition(String type) {
    for (SignatureTypeDefinition definition : definitions) {
      if (definition.getType().equals(type)) {
        return definition;
      }
    }
    return null;
  }
}
