package com.talvolin.connekt.binnenvaart.service;

import android.app.Application;

import com.octo.android.robospice.SpiceService;
import com.octo.android.robospice.persistence.CacheManager;
import com.octo.android.robospice.persistence.exception.CacheCreationException;
import com.octo.android.robospice.persistence.retrofit.GsonRetrofitObjectPersisterFactory;

/**
 * Base CachedSpiceService class for the application.
 * Specifies a global thread count for all subclasses as well as caching behavior for online requests.
 */
public class AFLCachedSpiceService extends SpiceService {

	@Override
	public int getThreadCount()
	{
		return 3;
	}

	@Override
	public CacheManager createCacheManager(Application application) throws CacheCreationException
	{
		CacheManager cacheManager = new CacheManager();
		GsonRetrofitObjectPersisterFactory gsonObjectPersisterFactory = new GsonRetrofitObjectPersisterFactory(
				application
		);

		cacheManager.addPersister(gsonObjectPersisterFactory);

		return cacheManager;
	}
}
