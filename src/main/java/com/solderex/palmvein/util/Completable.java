package com.solderex.palmvein.util;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;
import java.util.function.Supplier;

/**
 * 异步任务 (CompletableFuture)
 */
public class Completable {
    private final CompletableFuture<?> future;

    private Completable(CompletableFuture<?> future) {
        this.future = future;
    }

    public static Completable supplyAsync(Supplier<?> supplier, Executor executor) {
        return new Completable(CompletableFuture.supplyAsync(supplier, executor));
    }

    public static Completable allOf(Completable... completables) {
        CompletableFuture<?>[] futures = new CompletableFuture<?>[completables.length];
        for (int i = 0; i < completables.length; i++) {
            futures[i] = completables[i].future;
        }
        return new Completable(CompletableFuture.allOf(futures));
    }

    public Object get() throws InterruptedException, ExecutionException {
        return future.get();
    }
}
