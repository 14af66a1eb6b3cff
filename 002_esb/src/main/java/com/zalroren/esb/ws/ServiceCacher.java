/*
 * Keeps one process-wide, eagerly created instance that maps WSDL URLs to parsed OperationCache
 * objects, so each URL is normally parsed once. cache warms the map and only records failures.
 * fetchOperation parses on demand and turns failures or unknown operation names into
 * ParseWsDefinitionException.
 */
package com.zalroren.esb.ws;

import com.zalroren.common.system.ESBUtils;
import com.zalroren.esb.exceptions.ResFlowException;
import com.zalroren.esb.exceptions.runtime.ParseWsDefinitionException;

import java.util.concurrent.ConcurrentHashMap;

public class ServiceCacher 
{
	
	private ConcurrentHashMap<String, OperationCache> _serviceCache;
	
	private static final ServiceCacher _cacher = new ServiceCacher();
	
	private ServiceCacher() 
	{
		_serviceCache = new ConcurrentHashMap<String, OperationCache>();
	}
	
	public static ServiceCacher cacher() 
	{
		return _cacher;
	}
	
	public void cache(String url)
	{
		OperationCache cache = _serviceCache.get(url);
		if (cache == null) 
		{
			try 
			{
				cache = new OperationCache(url);
				// Only successfully constructed caches are stored, so a URL that failed is parsed
				// again on the next call.
				_serviceCache.put(url, cache);
			} catch (Exception e) 
			{
				ESBUtils.recordException(e);
			}
		}
	}
	
	public OperationInfo fetchOperation(String url, String operName) throws ResFlowException 
	{
		OperationCache cache = _serviceCache.get(url);
		if (cache == null) 
		{
			try 
			{
				cache = new OperationCache(url);
				_serviceCache.put(url, cache);
			} catch (Exception e) 
			{
				throw new ParseWsDefinitionException("Can't parse wsdl file: " + url, e);
			}			
		}
		
		OperationInfo info = cache.getOperation(operName);
		if (info == null) 
		{
			throw new ParseWsDefinitionException("Operation " + operName + " doesn't exist in wsdl file " + url);
		}
		
		return info;
	}
	
	
}
