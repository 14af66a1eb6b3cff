package com.zalroren.esb.socket.file;

import com.zalroren.base.collections.ConfigurationProperties;
import com.zalroren.base.core.InstanceFactoryRegistrant;
import com.zalroren.base.core.SystemInitializationTask;

/**
 * Provides a common means for all dispatch policies to load into a registry.
 */
public abstract class DispatchPolicyBase
  implements InstanceFactoryRegistrant, Dispatcher,
  SystemInitializationTask
{
  /**
   * Constructor for subclasses.
   */
  protected DispatchPolicyBase()
  {
      super();
  }

  /**
   * Registers this policy with the dispatch policy registry.
   *
   * @param config -
   *           the configuration object
   * @return boolean -
   *         always true
   */
  public boolean performSystemInitializationTask(ConfigurationProperties config)
  {
      // Registers this instance itself as the factory registrant during system initialization; the
      // result is always true, so a policy never fails startup.
      DispatchPolicyRegistry.registerPolicy(this);
      return (true);
  }
}
