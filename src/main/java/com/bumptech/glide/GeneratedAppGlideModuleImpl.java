/*
 * Ties Glide to the app's own classes. Component registration is forwarded to a LibroGlideModule
 * instance, and the request-manager factory builds GlideRequests. Because every RequestManager
 * Glide creates is then a GlideRequests, GlideApp.with can cast the result of Glide.with to that
 * type.
 */
package com.bumptech.glide;

import android.content.Context;
import android.support.annotation.NonNull;

import com.bumptech.glide.manager.Lifecycle;
import com.bumptech.glide.manager.RequestManagerRetriever;
import com.bumptech.glide.manager.RequestManagerTreeNode;
import com.dratebex.infrastructure.image.GlideRequests;
import com.dratebex.infrastructure.image.LibroGlideModule;

import java.util.Collections;
import java.util.Set;

/**
 * What Glide's annotation processor would generate (it is off): Glide finds this class by name and
 * gets from it the app's module and the factory of GlideRequests.
 */
final class GeneratedAppGlideModuleImpl extends GeneratedAppGlideModule {

    /**
     * One module instance for the life of this object; registerComponents only forwards to it.
     */
    private final LibroGlideModule mAppGlideModule = new LibroGlideModule();

    @Override
    public void registerComponents(@NonNull Context context, @NonNull Glide glide, @NonNull Registry registry) {
        mAppGlideModule.registerComponents(context, glide, registry);
    }

    @NonNull
    @Override
    Set<Class<?>> getExcludedModuleClasses() {
        // An empty set means no other module class is excluded.
        return Collections.emptySet();
    }

    @NonNull
    @Override
    RequestManagerRetriever.RequestManagerFactory getRequestManagerFactory() {
        return new RequestManagerRetriever.RequestManagerFactory() {
            @NonNull
            @Override
            public RequestManager build(@NonNull Glide glide, @NonNull Lifecycle lifecycle,
                                        @NonNull RequestManagerTreeNode treeNode, @NonNull Context context) {
                // Glide calls this for each new RequestManager, so each one is a GlideRequests.
                return new GlideRequests(glide, lifecycle, treeNode, context);
            }
        };
    }
}
