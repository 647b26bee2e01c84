package com.myapp.downloader.util;

/**
 * 异步任务状态
 */
public enum TaskStatus {
    /**
     * 未执行过任务
     */
    PENDING,
    /**
     * 正在执行任务
     */
    RUNNING,
    /**
     * 任务已完成
     */
    FINISHED;
}
