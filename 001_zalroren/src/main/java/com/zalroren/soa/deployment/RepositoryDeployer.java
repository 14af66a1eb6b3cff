package com.zalroren.soa.deployment;

/**
 * The repository of deployed classes, such as authentication policies.
 */
public class RepositoryDeployer {

	/**
	 * The single instance is made when the class loads.
	 */
	private static final RepositoryDeployer instance = new RepositoryDeployer();

	private RepositoryDeployer() {
	}

	public static RepositoryDeployer getInstance() {
		return instance;
	}

	/**
	 * @return the class loader of the thread, or of this library when it has none.
	 */
	public ClassLoader getClassLoader() {
		ClassLoader loader = Thread.currentThread().getContextClassLoader();
		// Threads with no context loader fall back to the loader of this class.
		return loader != null ? loader : RepositoryDeployer.class.getClassLoader();
	}
}
