// Stand-in for FirebaseUI Storage's FirebaseImageLoader: Glide reads a StorageReference's bytes.
package com.firebase.ui.storage.images;

import android.support.annotation.NonNull;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.MultiModelLoaderFactory;
import com.bumptech.glide.signature.ObjectKey;
import com.google.android.gms.tasks.Task;
import com.google.firebase.storage.StorageReference;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

public class FirebaseImageLoader implements ModelLoader<StorageReference, InputStream> {

    public static class Factory implements ModelLoaderFactory<StorageReference, InputStream> {

        @NonNull
        @Override
        public ModelLoader<StorageReference, InputStream> build(@NonNull MultiModelLoaderFactory factory) {
            return new FirebaseImageLoader();
        }

        @Override
        public void teardown() {
        }
    }

    @Override
    public LoadData<InputStream> buildLoadData(@NonNull StorageReference reference, int width, int height,
                                               @NonNull Options options) {
        return new LoadData<>(new ObjectKey(reference), new StorageFetcher(reference));
    }

    @Override
    public boolean handles(@NonNull StorageReference reference) {
        return true;
    }

    private static class StorageFetcher implements DataFetcher<InputStream> {

        private final StorageReference mReference;

        StorageFetcher(StorageReference reference) {
            mReference = reference;
        }

        /**
         * The in-memory storage completes its task at once.
         */
        @Override
        public void loadData(@NonNull Priority priority, @NonNull DataCallback<? super InputStream> callback) {
            Task<byte[]> task = mReference.getBytes(Long.MAX_VALUE);
            if (task.isSuccessful()) {
                callback.onDataReady(new ByteArrayInputStream(task.getResult()));
            } else {
                callback.onLoadFailed(task.getException());
            }
        }

        @Override
        public void cleanup() {
        }

        /**
         * Empty here, while FirebaseUI cancels its running download; the in-memory read has
         * already finished by the time this could be called.
         */
        @Override
        public void cancel() {
        }

        @NonNull
        @Override
        public Class<InputStream> getDataClass() {
            return InputStream.class;
        }

        @NonNull
        @Override
        public DataSource getDataSource() {
            // FirebaseUI's fetcher reports REMOTE, since its bytes come over the network; this
            // stub reports LOCAL.
            return DataSource.LOCAL;
        }
    }
}
