/*
 * Gives bound clients a Binder that holds the service passed to the constructor only weakly;
 * clients read the service back through serviceReference.get().
 */
package com.mivorio.dev22397.app21851;

import android.os.Binder;

import java.lang.ref.WeakReference;

/**
 * The binder every bound service of the app returns from onBind. It holds only a weak reference, so
 * a client that keeps the binder does not keep a destroyed service alive; get() may return null.
 */
public class ServiceBinder<T>
extends Binder {

	public final WeakReference<T> serviceReference;

	public ServiceBinder(final T service)
	{
		serviceReference = new WeakReference<T>(service);
	}
}
