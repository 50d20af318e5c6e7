package com.huawei.basecloud.cloudsoa.security.storage;

import com.huawei.basecloud.cloudsoa.security.exception.KeyProviderException;

import java.security.Security;
import java.util.List;

import org.bouncycastle.jce.provider.BouncyCastleProvider;

/**
 * auto load all kinds of key provider.
 *
 */
public class KeyStorageBootstrap {
  private List<KeyProvider> providers;

  public void setProviders(List<KeyProvider> providers) {
    this.providers = providers;
  }

  /**
   * add security provider and key provider.
   *
   * @throws KeyProviderException if key provider is not legal
   */
  public void start() throws KeyProviderException {
    // register sec provider
    Security.addProvider(new BouncyCastleProvider());

    // BouncyCastle is registered even when no key providers are set.
    if (providers == null) {
      return;
    }

    // register key provider
    for (KeyProvider provider : providers) {
      // The first provider whose load fails stops the loop; providers loaded before it stay
      // registered.
      KeyStorage.getInstance().addProvider(provider);
    }
  }

  /**
   * destroy all key providers.
   */
  public void stop() {
    if (providers == null) {
      return;
    }

    // Only the providers in this list are destroyed, and they stay registered in KeyStorage.
    for (KeyProvider provider : providers) {
      provider.destroy();
    }
  }
}
