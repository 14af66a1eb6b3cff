package com.zalroren.esb.socket.file;

import com.zalroren.base.core.InstanceFactory;
import com.zalroren.base.core.InstanceFactoryRegistrant;
import com.zalroren.esb.socket.file.common.ConnectionException;

/**
 * List of registered named dispatch policy instance factories.
 */
public class DispatchPolicyRegistry
{
   /**
    * The name of the registry factory containing instances of dispatch
    * policies.
    */
   public static final String REGISTRY_NAME = "Dispatch Policies";

   /**
    * Shared by all callers; the registry is static, so registrations last for the life of the
    * class.
    */
   private static InstanceFactory factory =
         new InstanceFactory(REGISTRY_NAME, 10);

   /**
    * Constructor.
    */
   public DispatchPolicyRegistry()
   {
      super();
   }

   /**
    * Queries the registry to determine whether a registration exists which can
    * be used to create/obtain the instance associated with the specified id.
    *
    * @param id a String
    * @return a boolean
    */
   public static boolean containsPolicy(String id)
   {
      return (factory.containsKey(id));
   }

   /**
    * Returns the factory holding the registered policies.
    *
    * @return the factory.
    */
   protected static InstanceFactory getFactory()
   {
      return factory;
   }

   /**
    * Returns the dispatch policy for the given namedId.
    *
    * @param namedId the named id
    * @return the dispatch policy
    * @throws ConnectionException -
    *            if no policy is registered for the id
    */
   public static Dispatcher getPolicy(String namedId)
      throws ConnectionException
   {
      // A null result from the factory is turned into a ConnectionException, so callers never
      // receive null.
      Dispatcher filter = (Dispatcher) factory.manufactureInstance(namedId);
      if (filter == null)
      {
         throw new ConnectionException(
            "No dispatch policy registered for message: " + namedId);
      }
      return filter;
   }

   /**
    * Registers the given registrant as the definition for instances of the
    * dispatch policy.
    *
    * @param registrant
    *           the registrant
    */
   public static void registerPolicy(InstanceFactoryRegistrant registrant)
   {
      getFactory().registerObject(registrant);
   }

   /**
    * Registers the given class as an instance creator for instances of the
    * dispatch policy.
    *
    * @param policyClass
    *           the class
    */
   public static void registerPolicyClass(Class policyClass)
   {
      getFactory().registerClass(policyClass);
   }
}
