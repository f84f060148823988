package com.galtaren.system.versioncontrol;

import com.galtaren.util.Factory;

/**
 * Factory for version control entities.
 */
public class VcFactory extends Factory {
  /**
   * Instance the static factory methods delegate to.
   */
  protected static VcFactory current = new VcFactory();

  /**
   * Creates a new VcFactory object.
   */
  protected VcFactory() {
    super();
  }

  /**
   * @return PlatformVersion
   */
  protected PlatformVersion _newPlatformVersion() {
    return new PlatformVersionC();
  }

  /**
   * Creates a new, empty platform version.
   *
   * @return PlatformVersion
   */
  public static PlatformVersion newPlatformVersion() {
    // Callers go through the current instance, so replacing the protected static current with a
    // subclass changes the type every caller gets.
    return current._newPlatformVersion();
  }
}
