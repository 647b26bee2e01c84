/*
 * Callable base that holds the parameter array WorkerCallable passes to doInBackground.
 */
package com.myapp.downloader.util;

import java.util.concurrent.Callable;

abstract class ParamsCallable<Params, Result> implements Callable<Object> {
    Params[] args;
}
