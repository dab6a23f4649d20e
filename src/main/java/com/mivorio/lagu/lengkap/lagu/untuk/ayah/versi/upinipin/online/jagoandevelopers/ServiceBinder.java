package com.mivorio.lagu.lengkap.lagu.untuk.ayah.versi.upinipin.online.jagoandevelopers;

import android.app.Service;
import android.os.Binder;

import java.lang.ref.WeakReference;

/** The binder both AudioService and AudioCacheService return; its reference may yield null once the service is gone. */
public class ServiceBinder<T extends Service> extends Binder {
    public final WeakReference<T> serviceRef;

    public ServiceBinder(T service) {
        serviceRef = new WeakReference<T>(service);
    }
}
