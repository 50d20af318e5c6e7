package com.huawei.basecloud.cloudsoa.security.storage;

/**
 * key label. A key label is made of <owner>.<id>@<provider>. The owner and the provider are
 * optional; without a provider the local provider is used. Cases: 1. key1: provider is local,
 * owner is empty, id is key1 2. bss.cfg@kms: provider is kms, owner is bss, id is cfg
 *
 */
public class KeyLabel {

  private static final char PROVIDER_SEP = '@';

  private static final char SEP = '.';

  private static final String DEFAULT_PROVIDER = "local";

  private String id;

  private String owner;

  private String provider = DEFAULT_PROVIDER;

  private String fullName;

  /**
   * parse a key name.
   *
   * @param label key label
   * @return key label
   */
  public static KeyLabel parse(String label) {
    // A null label throws a NullPointerException at trim(). Surrounding spaces are dropped before
    // the label is split.
    KeyLabel keyLabel = new KeyLabel();
    label = label.trim();
    keyLabel.fullName = label;

    // Only the first '@' counts, so "k@p@q" gets provider "p@q".
    int index = label.indexOf(PROVIDER_SEP);
    if (index < 0) {
      parseName(keyLabel, label);
    } else {
      parseName(keyLabel, label.substring(0, index));
      // "key1@" has an empty provider part, which keeps the default "local".
      parseProvider(keyLabel, label.substring(index + 1));
    }

    return keyLabel;
  }

  private static void parseName(KeyLabel label, String name) {

    // Only the first '.' counts: "a.b.c" gives owner "a" and id "b.c".
    int index = name.indexOf(SEP);
    if (index < 0) {
      // Without a '.', the owner stays null rather than empty.
      label.id = name;
      return;
    }

    label.owner = name.substring(0, index);
    label.id = name.substring(index + 1);
  }

  private static void parseProvider(KeyLabel label, String provider) {
    if (provider == null || provider.isEmpty()) {
      return;
    }
    label.provider = provider;
  }

  public String getId() {
    return id;
  }

  public String getProvider() {
    return provider;
  }

  public String getOwner() {
    return owner;
  }

  @Override
  public String toString() {
    // Returns the trimmed input as written, not a string rebuilt from its parts.
    return fullName;
  }
}
